/*
 * Shows a paged list of vehicles found by plate number, alias, province or city, or by the current
 * city name, and opens a vehicle's map or detail screen when a row is tapped. On start it searches
 * by the app's city name; the search button later picks the mode from the radio group and the
 * province and city dialogs. Every request goes through doSearchName or doSearch, which post to
 * the network thread; uiSuccess and uiError get the reply, and showSearchList appends rows to the
 * adapter and the shared VehiclesManager. Paging relies on pageNo, pages, getNext and
 * dispatchScroll, which the scroll listener reads before asking for the next page.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.VehicleInfo;
import com.nordanor.app.model.VehicleSearchAdapter;
import com.nordanor.app.model.VehiclesManager;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.AllCitylistDialog;
import com.nordanor.app.ui.dialog.AllProvincelistDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.map.Mark;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

//车辆快速搜索界面
public class VehicleSearchActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private MyFootView footView;
	private Button reTry;
	private RadioGroup changSearch;
	private Button btnSearch;
	private MyEditText keyWordEt;
	private ListView searchResult;
	private VehicleSearchAdapter searchResultAdapter;
	private LinearLayout cityLayout;
	private Button textprovince;
	private Button textcity;
	private String curprovinceName;
	private String curprovinceId = "";
	private String curcityId = "";
	private int changSearchStyle;// 0 车牌号 1 车辆别名 2区域 3城市名
	private AllProvincelistDialog provincelistDialog;// 所有省份对话框
	private AllCitylistDialog citylistDialog;// 对应省份下所有城市对话框
	/**
	 * Zero-based index of the last page loaded, and the page count, both copied from the server
	 * reply in showSearchList.
	 */
	private int pageNo = 0;
	private int pages = 0;
	private boolean getNext = true;// 是否可以获取下一页信息
	private boolean dispatchScroll;// 是否挂接滚动监听器
	private String resultName;
	private String resultType, resultKey;// 列表所示结果的查询条件，翻页沿用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_search);
		setNavTitle(getString(R.string.vehicle_search));
		showNavLeftButton();
		// 列表底部根布局
		footView = new MyFootView(this);
		// 列表底部当前什么都没有
		footView.showGetOverText("无内容！");
		// The footer's refresh button gets this activity as listener; onClick repeats the failed
		// request when it is pressed.
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(this);
		// 获取顶栏组件
		changSearch = (RadioGroup) this.findViewById(R.id.rg_changsearch);
		changSearch.setOnCheckedChangeListener(this);
		btnSearch = (Button) this.findViewById(R.id.searchquickbtn);
		btnSearch.setOnClickListener(this);
		keyWordEt = (MyEditText) this.findViewById(R.id.searchquicktext);
		keyWordEt.setHint(R.string.input);
		cityLayout = (LinearLayout) this.findViewById(R.id.citylayout);
		textprovince = (Button) this.findViewById(R.id.text_province);
		textprovince.setOnClickListener(this);
		textcity = (Button) this.findViewById(R.id.text_city);
		textcity.setOnClickListener(this);
		// 获取列表
		searchResult = (ListView) this.findViewById(R.id.searchquickList);
		// The footer is added before setAdapter, which older ListView versions need, and passing
		// false makes it unselectable so row taps never reach it.
		searchResult.addFooterView(footView, null, false);
		searchResultAdapter = new VehicleSearchAdapter(this);
		searchResultAdapter.setVehicleListItemClickListener(detailListener);
		searchResult.setAdapter(searchResultAdapter);

		searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VehicleInfo row = searchResultAdapter.getItem(position);
				// A vehicle with a mark in the car layer opens the single-vehicle map; an owned
				// vehicle without one opens the detail screen; any other vehicle only shows a
				// toast.
				Mark mark = (Mark) VehiclesManager.getInstance().getCarLayer()
						.get(row.objId);
				if (mark != null) {
					Intent intent = new Intent(VehicleSearchActivity.this,
							MySingleVehilceMapActivity.class);
					intent.putExtra("objId", row.objId);
					intent.putExtra("title", row.showname);
					startActivity(intent);
				} else if (row.isOwner == 1) {
					Toast.makeText(VehicleSearchActivity.this, "没有位置信息,直接进入详细",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(VehicleSearchActivity.this,
							MyVehicleDetailActivity.class);
					intent.putExtra("objId", row.objId);
					intent.putExtra("title", row.showname);
					intent.putExtra("hasExtStatus", row.hasExtStatus);
					startActivity(intent);
				} else {
					Toast.makeText(VehicleSearchActivity.this, "此车没有位置信息!", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		// 监听列表滑动
		searchResult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A request starts only when the last row is visible and another page exists. With
				// pages = 3, pages 0 and 1 load more, while page 2 stops. getNext is cleared at
				// once so repeated scroll events don't send the same page twice, and uiSuccess
				// sets it again.
				if (dispatchScroll
						&& totalItemCount == (firstVisibleItem + visibleItemCount)
						&& pageNo < pages - 1 && getNext) {
					getNext = false;
					// Style 3 is the city-name search started by reset, so later pages reuse
					// resultName instead of the keyword field.
					if(changSearchStyle == 3)
						doSearchName(3, resultName, pageNo + 1);
					else
						doSearch(changSearchStyle, keyWordEt.getText()
								.toString(), pageNo + 1);
				}
			}
		});
		reset();
		initDialog();
	}

	private void initDialog() {
		provincelistDialog = new AllProvincelistDialog(this);
		provincelistDialog.setOnItemOnclickListener(new AllProvincelistDialog.OnItemOnclickListener() {

			@Override
			public void onItemClick(String provinceId, String provinceName) {
				// Picking the province already chosen is ignored; a new one loads its cities and
				// clears the chosen city.
				if (!curprovinceId.equals(provinceId)) {
					citylistDialog.doSearch(provinceId);
					setCityInfo(provinceId, provinceName, "", true);
				}
			}
		});
		citylistDialog = new AllCitylistDialog(this);
		citylistDialog.setOnItemOnclickListener(new AllCitylistDialog.OnItemOnclickListener() {

			@Override
			public void onItemClick(String id, String name) {
				// Passing the name as cityName makes setCityInfo treat this as a city and keep the
				// province.
				setCityInfo(id, name, name, false);
			}
		});
	}

	/**
	 * Clears the shared vehicle list and layer and starts a city-name search for page 0. The
	 * adapter is cleared after the request is sent, and the reply comes back through uiSuccess
	 * later.
	 */
	private void reset() {
		VehiclesManager.getInstance().clearList();
		VehiclesManager.getInstance().clearLayer();
		keyWordEt.setText("");
		keyWordEt.clearComposingText();
		resultName = MyApplication.getCityName();
		changSearchStyle = 3;
		// 去掉城市名末尾的“市”
		int suffixIndex = resultName.indexOf("市");
		// Cuts at the first "市" only when it is not the first character, so "杭州市" becomes "杭州",
		// while a name without it stays unchanged.
		if(suffixIndex > 0)
			resultName = resultName.substring(0, suffixIndex);
		doSearchName(3, resultName, 0);
		searchResultAdapter.clear();
		searchResultAdapter.notifyDataSetChanged();
	}

	private void doSearchName(int changSearchStyle, String keyword, int pageNo) {
		String conditionType = "cityName";
		// Only page 0 records the condition; later pages reuse resultType and resultKey, so paging
		// stays on the list being shown.
		if (pageNo == 0) {
			resultType = conditionType;
			resultKey = keyword;
		}
		// Called before mNetWorkThread is replaced by the new request's thread.
		cancelNetThread();
		footView.showGetingProgress();
		String msg = PackagePostData.searchVehicle(resultType, resultKey,
				pageNo);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				26, mJsonHandler);
		mNetWorkThread.postAuth(msg);
	}

	/**
	 * Styles 0 and 1 send the typed keyword; for style 2 the keyword argument is ignored and the
	 * city id is used, or the province id when no city is chosen.
	 */
	private void doSearch(int changSearchStyle, String keyword, int pageNo) {
		String conditionType = "";
		if (changSearchStyle == 0)
			conditionType = "lpno";
		else if (changSearchStyle == 1)
			conditionType = "idName";
		else if ("".equals(curcityId)) {
			conditionType = "provinceId";
			keyword = curprovinceId;
		} else {
			conditionType = "cityId";
			keyword = curcityId;
		}
		if (pageNo == 0) {
			resultType = conditionType;
			resultKey = keyword;
		}
		cancelNetThread();
		footView.showGetingProgress();
		String msg = PackagePostData.searchVehicle(resultType, resultKey,
				pageNo);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				26, mJsonHandler);
		mNetWorkThread.postAuth(msg);
	}

	/**
	 * Region mode passes when the province button no longer shows its placeholder text; the other
	 * modes pass when the keyword field is not empty.
	 */
	private boolean check() {
		return (changSearchStyle == 2) ? !getString(R.string.search_province)
				.equals(textprovince.getText().toString()) : (!keyWordEt
				.getText().toString().equals(""));
	}

	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && v.getWindowToken() != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(reTry)) {
			// the failed page: the next one, or the first when no row is shown
			int failed = searchResultAdapter.getCount() == 0 ? 0 : pageNo + 1;
			if (changSearchStyle == 3)
				doSearchName(3, resultName, failed);
			else
				doSearch(changSearchStyle, keyWordEt.getText().toString(), failed);
		} else if (v.equals(btnSearch)) {
			// The mode is read again from the radio group, because reset leaves changSearchStyle
			// at 3 while a radio button is still checked.
			if (changSearch.getCheckedRadioButtonId() == R.id.rb_vehicleNo) {
				changSearchStyle = 0;
			} else if (changSearch.getCheckedRadioButtonId() == R.id.rb_vehicleAlias) {
				changSearchStyle = 1;
			} else
				changSearchStyle = 2;
			if (check()) {
				// Scroll paging stays off until showSearchList receives page 0, so the list clear
				// below can't set off a next-page request for the previous results.
				dispatchScroll = false;
				hideSoftKeyboard(keyWordEt);
				searchResultAdapter.clear();
				searchResultAdapter.notifyDataSetChanged();
				doSearch(changSearchStyle, keyWordEt.getText().toString(), 0);
			} else {
				if (changSearchStyle == 2) {
					Toast.makeText(this, R.string.vehicle_search_toast1,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.vehicle_search_toast,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.equals(textprovince)) {
			provincelistDialog.show();
		} else if (v.equals(textcity)) {
			// The city dialog needs a province first; curprovinceName stays null until setCityInfo
			// stores one.
			if (curprovinceName == null) {
				Toast.makeText(v.getContext(), "请选择省份", Toast.LENGTH_SHORT)
						.show();
			} else {
				citylistDialog.show();
			}
		}
	}

	private void showSearchList(JsonResult jr) {
		try {
			pageNo = jr.pageNo;
			pages = jr.pages;
			// A page-0 reply begins a new result, so the shared vehicle list and layer are cleared
			// and scroll paging is turned on.
			if (pageNo == 0) {
				dispatchScroll = true;
				VehiclesManager.getInstance().clearList();
				VehiclesManager.getInstance().clearLayer();
			}
			JSONArray group = jr.detail.getJSONArray("objList");
			int count = group.length();
			// The row count before this page is added; setSelection below scrolls to it. With 20
			// rows loaded and 20 more added, row 20, the first new row, is shown.
			int lastPageCount = searchResultAdapter.getCount();
			for (int i = 0; i < count; i++) {
				VehicleInfo info = new VehicleInfo(VehicleInfo.ModelCar);
				JSONObject item = group.getJSONObject(i);
				info.objId = item.getString("objId");
				info.objType = item.getString("objType");
				info.idName = item.getString("idName");
				info.isOwner = item.getInt("isOwner");
				info.corpName = item.getString("corpName");
				
				if(item.has("ispublic"))
					info.ispublic = item.getString("ispublic");
				
				info.curUser = item.getString("curUser");
				info.productName = item.getString("productName");
				info.color = item.getString("color");
				info.lpno = item.getString("lpno");
				info.picture = MyApplication.getVehicle_picUrl()
						+ item.getString("picture");
				info.serviceTypeDesc = item.getString("serviceTypeDesc");
				info.onlineStatus = item.getInt("onlineStatus");
				// Degrees are stored as integer millionths: 116.397428 becomes 116397428, and the
				// cast truncates any further digits.
				info.longitude = (int) (item.getDouble("longitude") * 1E6);
				info.latitude = (int) (item.getDouble("latitude") * 1E6);
				info.direction = item.getInt("direction");
				info.speed = item.getDouble("speed");
				String extStatus = item.getString("hasExtStatus");
				// An empty hasExtStatus string leaves the field at its default instead of making
				// Integer.valueOf throw.
				if (!extStatus.equals(""))
					info.hasExtStatus = Integer.valueOf(extStatus);
				// With an empty alias the plate number is used as the shown name.
				info.showname = (TextUtils.isEmpty(info.idName)) ? info.lpno : info.idName;
				
				info.state = Utils.getOnlineState(info.onlineStatus);
				searchResultAdapter.getData().add(info);
				VehiclesManager.getInstance().addLayer(info);
			}
			searchResultAdapter.notifyDataSetChanged();
			searchResult.setSelection(lastPageCount);
			if (pageNo < pages - 1)
				footView.showGetOverText("上拉显示更多！");// 获取更多数据
			else {
				if (count == 0)
					footView.showGetOverText(getString(R.string.searchnodata));// 未搜索到数据
				else
					footView.showGetOverText(getString(R.string.getnomoredata));// 已获取所有数据
			}
		} catch (Exception e) {
			e.printStackTrace();
			footView.showGetOverText(getString(R.string.errjsondata));// 返回的数据解析出错
		}
	}

	public void setCityInfo(String id, String name, String cityName,
			boolean clearCity) {
		// An empty cityName means a province choice: the id and name go to the province fields,
		// and clearCity also resets the city. Otherwise id is taken as the city id.
		if (cityName.equals("")) {
			curprovinceId = id;
			curprovinceName = name;
			textprovince.setText(curprovinceName);
			if (clearCity) {
				textcity.setText(R.string.search_city);
				curcityId = "";
			}
		} else {
			curcityId = id;
			textcity.setText(name);
		}
		Log.e("test", "title: " + cityName + " cityName: " + name);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This only switches which input is visible and sets the mode; no search runs until the
		// search button is pressed.
		if (checkedId == R.id.rb_vehicleNo) {
			cityLayout.setVisibility(View.GONE);
			keyWordEt.setVisibility(View.VISIBLE);
			changSearchStyle = 0;
		} else if (checkedId == R.id.rb_vehicleAlias) {
			cityLayout.setVisibility(View.GONE);
			keyWordEt.setVisibility(View.VISIBLE);
			changSearchStyle = 1;
		} else {
			keyWordEt.setVisibility(View.GONE);
			cityLayout.setVisibility(View.VISIBLE);
			changSearchStyle = 2;
		}
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		// getNext is set again on every successful reply, so scrolling can ask for the next page.
		// Result 0 is a list, 11 shows its note with no retry button, and any other code offers a
		// retry.
		getNext = true;
		if (jr.result == 0)
			showSearchList(jr);
		else if (jr.result == 11)
			footView.showGetOverText(jr.resultNote);
		else {
			footView.showRefreshButton(jr.resultNote);
		}
	}

	@Override
	public void uiError(int eventId, String error) {
		// A network error shows the retry button with the error text; onClick then works out which
		// page to request again.
		footView.showRefreshButton(error);
	}

	/**
	 * Opens the detail screen for the row's vehicle whether or not it has a map mark, unlike the
	 * row click handler.
	 */
	VehicleSearchAdapter.VehicleListItemClickListener detailListener = new VehicleSearchAdapter.VehicleListItemClickListener() {

		@Override
		public void onClick(String objId, String title, int hasExtStatus) {
			Intent intent = new Intent(VehicleSearchActivity.this,
					MyVehicleDetailActivity.class);
			intent.putExtra("objId", objId);
			intent.putExtra("title", title);
			intent.putExtra("hasExtStatus", hasExtStatus);
			startActivity(intent);
		}
	};
}
