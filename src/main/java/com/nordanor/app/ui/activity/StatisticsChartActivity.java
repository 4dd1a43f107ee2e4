/*
 * Shows monthly vehicle statistics in three pager tabs and fetches them for the selected month.
 * The month changes through the previous and next buttons or a month picker. Each change updates
 * the date button and the static currentMonth, then getStatisticChart posts a request. A
 * successful reply is stored in the static jsonresult, which getJsonResult exposes, and the pager
 * is told to rebuild its pages. A progress HUD covers every request until uiSuccess or uiError
 * dismisses it.
 */
package com.nordanor.app.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.fragments.AverageFuelChartFragment;
import com.nordanor.app.ui.fragments.TotalDistanceFragment;
import com.nordanor.app.ui.fragments.TotalOilConsumptionFragment;
import com.nordanor.app.ui.uview.DateMonthPickerDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.pagetitle.TabPageIndicator;
import com.zhengtong.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class StatisticsChartActivity extends BaseFragmentActivity {
    /**
     * Tab titles must stay in the same order as the fragments added to dataFragment, because
     * getCount uses this array's length and getItem indexes dataFragment by the same position.
     */
    private static final String[] CONTENT = new String[]{"平均油耗", "总里程", "耗油总量",};
    ArrayList<Fragment> dataFragment = new ArrayList<Fragment>();
    AverageFuelChartFragment averageFuelChartFragment;
    TotalDistanceFragment totalDistanceFragment;
    TotalOilConsumptionFragment totalOilConsumptionFragment;
    private InfoPagerAdapter mAdapter;
    private ViewPager mPager;
    private Button preMonth, date, nextMonth;
    SimpleDateFormat formater;
    /**
     * Being static, the month and the last reply are shared by every instance and outlive the
     * activity.
     */
    static String currentMonth;
    static JsonResult jsonresult;
    private DateMonthPickerDialog dateMonthPickerDialog;
    private ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statisticschart_pager);
        setNavTitle("统计报表");
        showNavLeftButton(R.string.goback);

        // The previous and next buttons parse the button text with the "yyyy-MM" formater, so
        // formatMonth must produce that pattern.
        currentMonth = Utils.formatMonth(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay());
        // These are locals that shadow the fields, so the fragments are held only in dataFragment.
        AverageFuelChartFragment averageFuelChartFragment = new AverageFuelChartFragment();
        TotalDistanceFragment totalDistanceFragment = new TotalDistanceFragment();
        TotalOilConsumptionFragment totalOilConsumptionFragment = new TotalOilConsumptionFragment();

        dataFragment.add(averageFuelChartFragment);
        dataFragment.add(totalDistanceFragment);
        dataFragment.add(totalOilConsumptionFragment);


        preMonth = (Button) findViewById(R.id.preMonth);
        date = (Button) findViewById(R.id.date);
        nextMonth = (Button) findViewById(R.id.nextMonth);

        mAdapter = new InfoPagerAdapter(getSupportFragmentManager(), this);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);
        date.setText(currentMonth);
        formater = new SimpleDateFormat("yyyy-MM");
        // Both month buttons share this calendar, but each click resets it from the button text,
        // so no state carries over between clicks.
        final Calendar calendar = Calendar.getInstance();
        preMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    calendar.setTime(formater.parse(date.getText().toString()));

                    // Calendar rolls the year, so month 01 minus one gives month 12 of the
                    // previous year.
                    calendar.add(Calendar.MONTH, -1);
                    String month = formater.format(calendar.getTime());

                    currentMonth = month;
                    StatisticsChartActivity.this.date.setText(month);
                    getStatisticChart();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        date.setOnClickListener(new DateClickListener());
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    calendar.setTime(formater.parse(date.getText().toString()));

                    calendar.add(Calendar.MONTH, +1);
                    String month = formater.format(calendar.getTime());
                    // Both sides parse to the first day of their month; the check is strict, so
                    // the current month stays reachable while any later month is refused before
                    // the request is sent.
                    if (formater.parse(month).getTime() > formater.parse(Utils.formatMonth(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay())).getTime()) {
                        Toast.makeText(StatisticsChartActivity.this, "您选择的查询时间已超出当前月份范围！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    currentMonth = month;
                    StatisticsChartActivity.this.date.setText(month);
                    getStatisticChart();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        getStatisticChart();
    }

    private void getStatisticChart() {
        // The HUD is dismissed in uiSuccess and uiError, whichever the reply reaches.
        mProgressHUD = ProgressHUD.show(this, false, null);
        String params = PackagePostData.getMonthStatistics(MyApplication.getObjId(), currentMonth);
        // 事件5：月统计数据
        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.monthStatistics, mJsonHandler);
        mNetWorkThread.postAuth(params);
    }

    @Override
    public void uiSuccess(JsonResult jsonresult) {
        super.uiSuccess(jsonresult);
        mProgressHUD.dismiss();
        switch (jsonresult.eventId) {

            case EventId.monthStatistics:
                if (jsonresult.result == 0) {
                    // The parameter shadows the static field, so the class-qualified name is
                    // needed to store the reply.
                    StatisticsChartActivity.jsonresult = jsonresult;
                    // getItemPosition returns POSITION_NONE, so this makes the pager rebuild every
                    // page rather than keep the current views.
                    mPager.getAdapter().notifyDataSetChanged();
                } else {
                    Toast.makeText(this, jsonresult.resultNote, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    public JsonResult getJsonResult() {
        return jsonresult;
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    @Override
    public void uiError(int eventId, String error) {
        super.uiError(eventId, error);
        // The HUD is dismissed here as well, so a failed request does not leave it on screen.
        mProgressHUD.dismiss();
    }

    public interface GetTextViewListener {
        void setTextView(String time, String num);
        void error();
    }

    private class DateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The picker is built once, starting at today's date, and is reused on later clicks.
            if (dateMonthPickerDialog == null) {
                dateMonthPickerDialog = new DateMonthPickerDialog(StatisticsChartActivity.this, new DateListener(), Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

            }
            dateMonthPickerDialog.showDate(dateMonthPickerDialog);
        }
    }

    private class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {
                // A picked month after the current one is refused; if parsing fails, the exception
                // is logged and the picked month is still applied.
                if (formater.parse(Utils.formatMonth(year, monthOfYear, 1)).getTime() > formater.parse(Utils.formatMonth(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay())).getTime()) {
                    Toast.makeText(StatisticsChartActivity.this, "您选择的查询时间已超出当前月份范围！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The day is fixed at 1, so the text matches the month-only format the buttons parse.
            date.setText(Utils.formatMonth(year, monthOfYear, 1));
            currentMonth = date.getText().toString();
            getStatisticChart();
        }
    }

    public class InfoPagerAdapter extends FragmentPagerAdapter {
        private String currentMonth;
        private final Set<String> tags = new HashSet<String>();
        private Context mContext;

        public InfoPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the prebuilt instance; FragmentPagerAdapter asks for it only when no
            // fragment is already attached for that position.
            return dataFragment.get(position);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged recreates the
            // page views with the new data.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }

    }

    /**
     * This holds one day's values: the day, fuel per distance, mileage and fuel used.
     */
    public static class StatisticData {
        public Date day;
        public double hKMFuel;
        public double dayMile;
        public double dayFuel;
    }

}
