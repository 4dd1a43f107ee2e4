/*
 * Shows the vehicle's trouble-code history in a paged list whose footer serves as status line,
 * progress indicator and retry button. onCreate sets getNext false and requests page 0, so the
 * scroll listener cannot ask for a page before the first reply arrives. Each successful reply
 * restores getNext, takes the paging counters from the server and appends the page. Result 11 ends
 * loading with the server's note. Other results, and transport errors reported through uiError,
 * turn the footer into a retry button that re-requests the current pageNo.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.VehicleTroubleHisAdapter;
import com.nordanor.app.model.VehicleTroubleInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTroubleHisActivity extends BaseActivity {
    
    ListView         listview;
    MyFootView       footView;

    VehicleTroubleHisAdapter adapter;

    /**
     * Zero-based page of the last reply and the total page count. The next page is loaded only
     * while pageNo < pages - 1.
     */
    int              pages, pageNo;
    boolean          getNext = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicletroublehis);
        setNavTitle(getString(R.string.btn_histrouble));
        showNavLeftButton(R.string.goback);

        listview = (ListView) findViewById(R.id.listview);

        adapter = new VehicleTroubleHisAdapter(this);
        
        footView = new MyFootView(this);
        footView.showGetOverText("无内容！");
        footView.getRefreshButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getVehicleTroubleHis(pageNo);
            }
        });
        listview.addFooterView(footView, null, false);
        listview.setAdapter(adapter);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes when the last row, counting the footer, is visible. Example: with pages
                // 2, the reply for page 0 allows one more request for page 1; at pageNo 1 the
                // check 1 < 1 fails.
                if (totalItemCount == firstVisibleItem + visibleItemCount) {
                    if (pageNo < pages - 1 && getNext) {
                        getNext = false;
                        pageNo++;
                        getVehicleTroubleHis(pageNo);
                    }
                }
            }
        });

        // Blocks scroll-triggered loads until the first reply. pages is also still 0 here, which
        // blocks them as well.
        getNext = false;
        getVehicleTroubleHis(0);
    }

    /**
     * Replaces the footer text with a progress indicator for each request. The three empty strings
     * are passed as they are to the history request builder, and pageNo selects the page.
     */
    public void getVehicleTroubleHis(int pageNo) {
        
        footView.showGetingProgress();
        String param = PackagePostData
                .vehicleTroubleCodeHis(MyApplication.getObjId(), "", "", "", pageNo);

        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
                EventId.vehicleTroubleCodeHis, mJsonHandler);
        mNetWorkThread.postAuth(param);
    }

    @Override
    public void uiSuccess(JsonResult jr) {
        super.uiSuccess(jr);

        // Unlike the current-codes screen, this screen shows no progress overlay, so nothing needs
        // dismissing here.
        if (jr.result == 0) {
            showTroubleCodeHisList(jr);
        } else if (jr.result == 11){
            footView.showGetOverText(jr.resultNote);
        }else{
            footView.showRefreshButton(jr.resultNote);
        }
    }

    private void showTroubleCodeHisList(JsonResult rj) {
        // The counters come from the reply, and getNext is re-enabled only after a successful
        // page. A failed page therefore stops scroll loading until a retry succeeds.
        pageNo = rj.pageNo;
        pages = rj.pages;
        getNext = true;
        if (pageNo < pages - 1) {
            footView.showGetOverText("正在获取更多");
        } else {
            footView.showGetOverText(getResources().getString(R.string.getalldata));
        }

        try {
            JSONArray troubleCodeList = rj.detail.getJSONArray("troubleCodeList");
            int size = troubleCodeList.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = troubleCodeList.getJSONObject(i);
                String tcCode = object.getString("tcCode");
                String tcMsg = object.getString("tcMsg");
                String tcReportTime = object.getString("tcReportTime");
                String tcComment = object.getString("tcComment");
                // getString throws JSONException if this key is missing, which stops the loop and
                // skips notifyDataSetChanged for the whole page.
                String tcDisappearTime = object.getString("tcDisappearTime");

                VehicleTroubleInfo info = new VehicleTroubleInfo(tcCode, tcMsg, tcReportTime, tcComment,
                        tcDisappearTime);
                adapter.getData().add(info);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Transport failures arrive here, and the footer switches to the retry button with the error
     * text.
     */
    @Override
    public void uiError(int eventId, String error) {
        super.uiError(eventId, error);
        footView.showRefreshButton(error);
    }
}
