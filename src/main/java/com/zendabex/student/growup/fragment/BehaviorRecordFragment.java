/*
 * Shows a student's daily usage duration as line charts and daily practice counts as bar charts,
 * each with a daily view and a Monday-to-Sunday weekly view that two text buttons switch between.
 * When the view is created, per-user record lists are read from ChartCacheUtils, keyed by the
 * userId in the config file. The server is then asked only for records from the last cached date
 * onward. Each response is merged into the list and turned into a date-to-value map, which feeds
 * the daily chart. The map is then folded into weekly sums for the weekly chart, and the merged
 * list is saved back to the cache. The two requests run independently and only share the date
 * formatters, so their callbacks may finish in either order.
 */
package com.zendabex.student.growup.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zendabex.student.R;
import com.zendabex.student.growup.bean.BehaviorRecordBean;
import com.zendabex.student.growup.bean.PracticeRecordBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ChartCacheUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行为记录
 */
public class BehaviorRecordFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onViewCreated, so it is ready for the network, cache and
     * config calls made there.
     */
    Activity context;
    BehaviorRecordBean behaviorRecordBean;
    ArrayList<BehaviorRecordBean.BehaviorRecord> behaviorDatas;
    /**
     * Keyed by "yyyy-MM-dd" date strings, the same format sdf produces, so chart code can look up
     * any calendar day directly; the value is that day's usage, which the formatters treat as
     * seconds.
     */
    Map<String, Integer> behavior_map;

    LineChart lineChart;
    LineDataSet lineSet;
    LineData lineData;
    LineChart lineChart2;
    BarChart barChart2;

    /**
     * Its result list is merged into practiceDatas, which stays ordered oldest first because the
     * first record's date is treated as the start of service.
     */
    PracticeRecordBean practiceRecordBean;
    ArrayList<PracticeRecordBean.PracticeRecord> practiceDatas;
    /**
     * Filled in the practice callback; a date missing from the map means no practice that day and
     * is drawn as zero.
     */
    Map<String, Integer> practice_map;
    BarChart barChart;
    BarDataSet barSet;
    BarData barData;

    TextView every_day;
    TextView every_week;
    /**
     * Maps a userId to that user's full record list, so several accounts on one device keep
     * separate histories; it may be null when nothing has been saved yet.
     */
    HashMap<String, ArrayList<BehaviorRecordBean.BehaviorRecord>> behaviorCache;
    HashMap<String, ArrayList<PracticeRecordBean.PracticeRecord>> practiceCache;
    /**
     * Opened on the app's config file only to read "userId"; an empty string is the key used when
     * no id is stored.
     */
    ConfigFileUtils sp;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout_* attributes on the layout's root are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_behavior_record, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lineChart = view.findViewById(R.id.linechart);
        lineChart2 = view.findViewById(R.id.linechart2);
        barChart = (BarChart) view.findViewById(R.id.barchart);
        barChart2 = (BarChart) view.findViewById(R.id.barchart2);
        every_day = (TextView) view.findViewById(R.id.every_day);
        every_week = (TextView) view.findViewById(R.id.every_week);

        // Both caches may come back null; the request methods and callbacks check for this before
        // reading or writing them.
        behaviorCache = ChartCacheUtils.getBehaviorRecordCache(context);
        practiceCache = ChartCacheUtils.getPracticeRecordCache(context);
        sp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");

        // Shown by each chart until setData is called, which happens only after a successful
        // response.
        lineChart.setNoDataText("暂无数据");
        lineChart2.setNoDataText("暂无数据");
        barChart.setNoDataText("暂无数据");
        barChart2.setNoDataText("暂无数据");

        LogUtils.e("onViewCreated");
        // Each chart's initial visibility comes from the layout until the first button click,
        // except barChart2, which initBarChart hides.
        initData();
        setListener();
    }

    /**
     * Used by all axis formatters to detect where the year changes between neighbouring labels.
     */
    SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
    /**
     * Parses record dates and formats map keys, so lookups line up only while the server sends
     * dates in this exact pattern.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 设置监听
     */
    private void setListener() {
        every_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setType(0);
            }
        });
        every_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setType(1);
            }
        });
    }

    /**
     * 是否按照日期查看
     *
     * @param type 0-日 1-周
     */
    private void setType(int type) {
        switch (type) {
            case 0:
                lineChart.setVisibility(View.VISIBLE);
                lineChart2.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                barChart2.setVisibility(View.GONE);
                every_day.setBackgroundResource(R.drawable.shape_everyday);
                every_week.setBackgroundResource(R.color.transparent);
                every_day.setTextColor(getResources().getColor(R.color.text_11a7fe));
                every_week.setTextColor(getResources().getColor(R.color.text_ffffff));
                break;
            case 1:
                lineChart.setVisibility(View.GONE);
                lineChart2.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.GONE);
                barChart2.setVisibility(View.VISIBLE);
                every_day.setBackgroundResource(R.color.transparent);
                every_week.setBackgroundResource(R.drawable.shape_everyday);
                every_day.setTextColor(getResources().getColor(R.color.text_ffffff));
                every_week.setTextColor(getResources().getColor(R.color.text_11a7fe));
                break;
        }
    }

    /**
     * Fresh maps are created on every view creation, so values from a previous view instance never
     * leak into the sums.
     */
    private void initData() {
        behavior_map = new HashMap<>();
        practice_map = new HashMap<>();
        getUseTime();
        getPracticeTimes();
    }

    /**
     * Loads practice counts incrementally: only days from the last cached date onward are
     * requested, then merged with the cache before the daily and weekly bar charts are drawn.
     */
    private void getPracticeTimes() {
        String practiceTime = "";
        if (practiceCache != null && practiceCache.get(sp.getString("userId", "")) != null) {
            practiceDatas = practiceCache.get(sp.getString("userId", ""));
            if (practiceDatas != null && practiceDatas.size() != 0) {
                // The newest cached date becomes serviceDateStart, so the server resends that day,
                // whose count may have changed, plus any later days.
                practiceTime = practiceDatas.get(practiceDatas.size() - 1).getDate();
            }
        }
        // Without a cached date no query is added and the full history is requested.
        MyHttpUtils.requestGet(context, true, Constants.BaseUrl + "/v1/analyze/practice_times" + (TextUtils.isEmpty(practiceTime) ? "" : ("?serviceDateStart=" + practiceTime)), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The reply can arrive after the fragment is detached, and getResources() in the
                // chart code would then throw IllegalStateException.
                if (!isAdded()) return;
                practiceRecordBean = GsonUtils.fromJson(data, PracticeRecordBean.class);
                // With no cache the server list is adopted as is; this list is later stored in the
                // cache.
                if (practiceDatas == null) {
                    practiceDatas = practiceRecordBean.getResult();
                } else {
                    // The response starts at the cached last day, so that stale record is dropped
                    // and replaced by the fresh copy; when the response is empty it is kept so the
                    // day is not lost.
                    if (practiceRecordBean.getResult().size() != 0 && practiceDatas.size() != 0)
                        practiceDatas.remove(practiceDatas.size() - 1);
                    practiceDatas.addAll(practiceRecordBean.getResult());
                }
                // If a date still appears twice, the later record wins because put overwrites.
                for (int j = 0; j < practiceDatas.size(); j++) {
                    PracticeRecordBean.PracticeRecord practiceRecord = practiceDatas.get(j);
                    practice_map.put(practiceRecord.getDate(), practiceRecord.getTimes());
                }
                initBarChart();

                // Number of weeks since the first record, used to decide how many weekly bars to
                // draw.
                int serviceDay = 0;
                try {
                    PracticeRecordBean.PracticeRecord serviceRecord = practiceDatas.get(0);
                    Date serviceDate = sdf.parse(serviceRecord.getDate());
                    // Milliseconds are cut to whole days by long division, then divided by 7f and
                    // rounded up; for example, a first record 10 days ago gives 10/7 = 1.43, which
                    // becomes 2.
                    serviceDay = ((int) Math.ceil((System.currentTimeMillis() - serviceDate.getTime()) / 1000 / 60 / 60 / 24 / 7f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Floors the count so at least seven weeks (indexes 0 to 6) are always built.
                if (serviceDay < 6) serviceDay = 6;

                Calendar calendar = Calendar.getInstance();
                // Rebuilt from scratch because the whole merged history is summed again on every
                // response.
                practiceByWeek.clear();
                // Runs oldest first: i = 0 is serviceDay weeks back and i = serviceDay is the
                // current week, so list indexes match x positions on the weekly chart.
                for (int i = 0; i <= serviceDay; i++) {
                    calendar.setTime(new Date());
                    // Resets to midnight so the Monday found below and the six-day steps stay on
                    // day boundaries.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    // With Monday as the first day of the week, setting DAY_OF_WEEK moves to this
                    // week's Monday; on a Sunday that is six days back.
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());  //周一
                    // For example, serviceDay 6 and i 0 move 42 days back, giving the Monday six
                    // weeks before this one.
                    calendar.add(Calendar.DAY_OF_MONTH, (i - serviceDay) * 7); //往前推 (serviceDay - i) 周
                    WeekDate weekDate = new WeekDate();
                    weekDate.setDate(sdf.format(calendar.getTime()));
                    // The Monday's value is added first, and the inner loop adds Tuesday through
                    // Sunday; days with no record add nothing.
                    Integer sum = 0;
                    if (practice_map.get(sdf.format(calendar.getTime())) != null)
                        sum += practice_map.get(sdf.format(calendar.getTime()));
                    for (int i1 = 0; i1 < 6; i1++) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                        if (practice_map.get(sdf.format(calendar.getTime())) != null) {
                            sum += practice_map.get(sdf.format(calendar.getTime()));
                        }
                    }
                    // Each WeekDate holds the Monday's date string and the total for that week,
                    // which the axis formatter later reads back by index.
                    weekDate.setTime(sum);
                    practiceByWeek.add(weekDate);
                }
                initBarChartByWeek();

                // Created only if none was loaded, so other users' entries in an existing cache
                // are kept when this user's list is replaced.
                if (practiceCache == null) practiceCache = new HashMap<>();
                practiceCache.put(sp.getString("userId", ""), practiceDatas);
                ChartCacheUtils.savePracticeRecord(context, practiceCache);
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * Same incremental fetch, merge, weekly summing and caching as the practice request, applied
     * to usage duration and the two line charts.
     */
    private void getUseTime() {
        String behaviorTime = "";
        if (behaviorCache != null && behaviorCache.get(sp.getString("userId", "")) != null) {
            behaviorDatas = behaviorCache.get(sp.getString("userId", ""));
            if (behaviorDatas != null && behaviorDatas.size() != 0) {
                // The last cached service date is sent as serviceDateStart so only that day and
                // later ones are returned.
                behaviorTime = behaviorDatas.get(behaviorDatas.size() - 1).getServiceDate();
            }
        }
        LogUtils.e("开始获取用户时长:" + behaviorDatas);
        MyHttpUtils.requestGet(context, true, Constants.BaseUrl + "/v1/analyze/service_length" + (TextUtils.isEmpty(behaviorTime) ? "" : ("?serviceDateStart=" + behaviorTime)), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("获取使用时长返回:" + data);
                // Skips all work if the fragment was detached while the request was pending.
                if (!isAdded()) return;
                behaviorRecordBean = GsonUtils.fromJson(data, BehaviorRecordBean.class);
                if (behaviorDatas == null) {
                    behaviorDatas = behaviorRecordBean.getResult();
                } else {
                    // The returned range begins with the cached last day, so its old record is
                    // removed before appending, unless nothing came back.
                    if (behaviorRecordBean.getResult().size() != 0 && behaviorDatas.size() != 0)
                        behaviorDatas.remove(behaviorDatas.size() - 1);
                    behaviorDatas.addAll(behaviorRecordBean.getResult());
                }
                for (int i = 0; i < behaviorDatas.size(); i++) {
                    BehaviorRecordBean.BehaviorRecord behaviorRecord = behaviorDatas.get(i);
                    behavior_map.put(behaviorRecord.getServiceDate(), behaviorRecord.getServiceTime());
                }
                initLineChart();

                // Whole weeks since the first record, rounded up exactly as in the practice
                // callback; an empty list or bad date leaves 0.
                int serviceDay = 0;
                try {
                    BehaviorRecordBean.BehaviorRecord serviceRecord = behaviorDatas.get(0);
                    Date serviceDate = sdf.parse(serviceRecord.getServiceDate());
                    serviceDay = ((int) Math.ceil((System.currentTimeMillis() - serviceDate.getTime()) / 1000 / 60 / 60 / 24 / 7f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                // At least seven weekly points are produced.
                if (serviceDay < 6) serviceDay = 6;
                behaviorByWeek.clear();
                for (int i = 0; i <= serviceDay; i++) {
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());  //周一
                    // Steps back (serviceDay - i) whole weeks from this week's Monday.
                    calendar.add(Calendar.DAY_OF_MONTH, (i - serviceDay) * 7); //往前推 (serviceDay - i) 周
                    int sum = 0;
                    WeekDate weekDate = new WeekDate();
                    weekDate.setDate(sdf.format(calendar.getTime()));
                    // Adds Monday, then Tuesday through Sunday in the loop below; days missing
                    // from the map count as zero.
                    if (behavior_map.get(sdf.format(calendar.getTime())) != null)
                        sum += behavior_map.get(sdf.format(calendar.getTime()));
                    for (int i1 = 0; i1 < 6; i1++) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                        if (behavior_map.get(sdf.format(calendar.getTime())) != null) {
                            sum += behavior_map.get(sdf.format(calendar.getTime()));
                        }
                    }
                    weekDate.setTime(sum);
                    behaviorByWeek.add(weekDate);
                }
                initLineChartByWeek();

                // Stores the merged list under the current user and writes the whole cache map
                // back to storage.
                if (behaviorCache == null) behaviorCache = new HashMap<>();
                behaviorCache.put(sp.getString("userId", ""), behaviorDatas);
                ChartCacheUtils.saveBehaviorRecord(context, behaviorCache);
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * 使用时长数据统计
     */
    List<WeekDate> behaviorByWeek = new ArrayList<>();
    /**
     * 训练次数
     */
    List<WeekDate> practiceByWeek = new ArrayList<>();

    /**
     * One weekly point: date is that week's Monday as "yyyy-MM-dd", and time is the summed daily
     * values, meaning seconds for usage or counts for practice.
     */
    public class WeekDate {
        private String date;
        private Integer time;

        public String getDate() {
            return date;
        }

        public Integer getTime() {
            return time;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTime(Integer time) {
            this.time = time;
        }
    }

    /**
     * 每日使用时长折线图
     */
    private void initLineChart() {
        // Builds the daily usage line chart: one point per day from the first record's day up to
        // today, where x = serviceDay is today.
        List<Entry> values = new ArrayList<>();

        int serviceDay = 0;
        try {
            BehaviorRecordBean.BehaviorRecord serviceRecord = behaviorDatas.get(0);
            Date serviceDate = sdf.parse(serviceRecord.getServiceDate());
            // Whole days since the first record plus one, with no rounding up; a record 3 days ago
            // gives 4, which is then raised to 6.
            serviceDay = ((int) ((System.currentTimeMillis() - serviceDate.getTime()) / 1000 / 60 / 60 / 24)) + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ensures at least seven points (x 0 to 6), covering today and the six days before it.
        if (serviceDay < 6) serviceDay = 6;
        for (int i = 0; i <= serviceDay; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Point i is today minus (serviceDay - i) days, so the time of day does not matter
            // when it is formatted to a date key.
            calendar.add(Calendar.DAY_OF_MONTH, i - serviceDay);
            int time = 0;
            // A missing date gives null from the map, and unboxing it into int throws; the empty
            // catch keeps time at 0 for that day.
            try {
                time = behavior_map.get(sdf.format(calendar.getTime()));
            } catch (Exception e) {
            }
            values.add(new Entry(i, time));
        }

        lineSet = new LineDataSet(values, "描述");
        lineSet.setCircleColor(getResources().getColor(R.color.text_ffba27));
        lineSet.setColor(getResources().getColor(R.color.text_ffba27));
        lineSet.setCircleRadius(5f);
        lineSet.setDrawCircleHole(false);
        lineSet.setValueTextSize(10f);
        lineChart.setDrawBorders(true);
        lineChart.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));

        lineData = new LineData(lineSet);
        lineData.setDrawValues(true);
        lineData.setHighlightEnabled(false);
        lineData.setValueTextColor(getResources().getColor(R.color.text_ffba27));
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int h = (int) (entry.getY() / 3600f);
                int m = Math.round((entry.getY() - (h * 3600)) / 60f);
                if (h != 0)
                    return h + "h" + m + "min";
                else return m + "min";
            }
        });
        lineChart.setData(lineData);

        // Pinch and double-tap zooming are turned off for the user; the only zoom is the one
        // applied programmatically at the end.
        lineChart.setPinchZoom(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setVisibleXRange(0, 6);
        //设置x轴属性
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));
        // Captured so the axis formatter can turn an x index back into the same date the data loop
        // used.
        final int finalDays = serviceDay;
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Label for x is today minus (finalDays - x) days: "今天" for today, otherwise
                // MM/dd, with the year added when the day before is in a different year, which
                // marks 1 January.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, (int) value - finalDays);
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                String res = "";
                if (sdf.format(calendar.getTime()).equals(sdf.format(new Date()))) {
                    res = "今天";
                } else {
                    res = sdf.format(calendar.getTime());
                    Date date = calendar.getTime();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    // x = 0 is never given a year because it has no earlier point on the chart.
                    if (value >= 1 && !yearSdf.format(date).equals(yearSdf.format(calendar.getTime()))) {
                        res = yearSdf.format(date) + "-" + res;
                    }
                }
                // Turns the dashes from both patterns into slashes, so a year-prefixed label reads
                // yyyy/MM/dd.
                return res.replace("-", "/");
            }
        });
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawLabels(false);
        yAxis.setGridColor(getResources().getColor(R.color.bgc_30c8fd));
        YAxis yAxis2 = lineChart.getAxisRight();
        yAxis2.setEnabled(false);
        lineChart.setDescription(null);
        lineChart.setVisibleXRange(0, 6);
        lineChart.getLegend().setEnabled(false);
        lineChart.animateX(300);
        // Zooms so about six day intervals fill the width; for example, serviceDay 30 gives a zoom
        // factor of 5, and the rest of the range is reached by scrolling.
        if (serviceDay > 6) {
            lineChart.zoom((float) serviceDay / 6, 0, 0, 0);
        }
        // Scrolls to the last x value so today is visible when the chart opens.
        lineChart.moveViewToX(serviceDay);

        lineChart.postInvalidate();
    }

    /**
     * Draws behaviorByWeek as the weekly usage line chart, with x equal to the list index; nothing
     * is drawn while there are no usage records.
     */
    private void initLineChartByWeek() {
        List<Entry> values = new ArrayList<>();
        if (behaviorDatas.size() == 0) return;

        for (int i = 0; i < behaviorByWeek.size(); i++) {
            values.add(new Entry(i, behaviorByWeek.get(i).getTime()));
        }

        LineDataSet set1 = new LineDataSet(values, "描述");
        set1.setCircleColor(getResources().getColor(R.color.text_ffba27));
        set1.setColor(getResources().getColor(R.color.text_ffba27));
        // These two calls run after the previous pair, so the weekly line is drawn in this second
        // color.
        set1.setCircleColor(getResources().getColor(R.color.text_fb8fa1));
        set1.setColor(getResources().getColor(R.color.text_fb8fa1));
        set1.setCircleRadius(5f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(8f);
        lineChart2.setDrawBorders(true);
        lineChart2.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));

        LineData data = new LineData(set1);
        data.setDrawValues(true);
        data.setHighlightEnabled(false);
        data.setValueTextColor(getResources().getColor(R.color.text_fb8fa1));
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int h = (int) (entry.getY() / 3600f);
                // Same hours and minutes split as the daily chart; value and entry.getY() hold the
                // same number here.
                int m = Math.round((value - (h * 3600)) / 60f);
                if (h != 0)
                    return h + "h" + m + "min";
                else return m + "min";
            }
        });
        lineChart2.setData(data);

        lineChart2.setPinchZoom(true);
        lineChart2.setDoubleTapToZoomEnabled(false);
        lineChart2.setScaleXEnabled(false);
        lineChart2.setScaleYEnabled(false);
        lineChart2.setVisibleXRange(0, 6);
        //设置x轴属性
        XAxis xAxis = lineChart2.getXAxis();
        xAxis.setXOffset(-20);
        // Six labels, combined with the offset above, keep the two-line week labels from crowding
        // each other.
        xAxis.setLabelCount(6);
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Indexes outside the list get an empty label; otherwise the first line is the
                // week's Monday and the second is its Sunday, or "今天" for the week still in
                // progress.
                Calendar calendar = Calendar.getInstance();
                String res = "";
                if (value < 0 || value >= behaviorByWeek.size()) return res;
                try {
                    calendar.setTime(sdf.parse(behaviorByWeek.get((int) value).getDate()));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
                    res = sdf2.format(calendar.getTime());
                    calendar.add(Calendar.DAY_OF_MONTH, 6);
                    // Adds the year when the previous week's Monday falls in a different year;
                    // index 0 has no previous week and is skipped.
                    if (value >= 1 && !yearSdf.format(sdf.parse(behaviorByWeek.get((int) value).getDate())).equals(yearSdf.format(sdf.parse(behaviorByWeek.get((int) value - 1).getDate())))) {
                        res = yearSdf.format(sdf.parse(behaviorByWeek.get((int) value).getDate())) + "/" + res;
                    }

                    // The calendar now stands at Sunday 00:00 of that week, so "今天" appears while
                    // the current time has not passed that moment.
                    if (System.currentTimeMillis() <= calendar.getTime().getTime()) {
                        res += "\n今天";
                    } else res += "\n" + sdf2.format(calendar.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return res.replace("-", "/");
            }
        });
        YAxis yAxis = lineChart2.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawLabels(false);
        yAxis.setGridColor(getResources().getColor(R.color.bgc_30c8fd));
        YAxis yAxis2 = lineChart2.getAxisRight();
        yAxis2.setEnabled(false);
        lineChart2.setDescription(null);
        lineChart2.getLegend().setEnabled(false);
        lineChart2.animateX(300);
        // With more than six weeks, zooms by size / 6 so about six weeks fit on screen, then
        // scrolls to the newest week.
        if (behaviorByWeek.size() > 6) {
            lineChart2.zoom((float) behaviorByWeek.size() / 6, 1, 0, 0);
        }
        lineChart2.moveViewToX(behaviorByWeek.size());

        lineChart2.postInvalidate();
    }

    /**
     * 每日训练次数柱状图
     */
    private void initBarChart() {
        // Runs on each practice response and hides the weekly bar chart, so the daily bars show
        // until the week button is pressed.
        barChart2.setVisibility(View.GONE);
        List<BarEntry> barEntries = new ArrayList<>();
        int serviceDay = 0;
        // With no practice records the first-date lookup is skipped and the chart falls back to
        // the minimum seven days.
        if (practiceDatas.size() != 0) {
            try {
                PracticeRecordBean.PracticeRecord serviceRecord = practiceDatas.get(0);
                Date serviceDate = sdf.parse(serviceRecord.getDate());
                // Whole days since the first record plus one; the division is already integral, so
                // ceil leaves it unchanged.
                serviceDay = ((int) Math.ceil((System.currentTimeMillis() - serviceDate.getTime()) / 1000 / 60 / 60 / 24)) + 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Bars run from x = 1 to x = serviceDay, so a minimum of 7 always shows today and the six
        // days before it.
        if (serviceDay < 7) serviceDay = 7;
        for (int i = 1; i <= serviceDay; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Bar i is today minus (serviceDay - i) days; for example, serviceDay 7 gives today-6
            // at x = 1 and today at x = 7.
            calendar.add(Calendar.DAY_OF_MONTH, i - serviceDay);
            int time = 0;
            try {
                // A day with no record unboxes null, throws, and stays 0 thanks to the empty
                // catch.
                time = practice_map.get(sdf.format(calendar.getTime()));
            } catch (Exception e) {
            }
            barEntries.add(new BarEntry(i, time));
        }
        barSet = new BarDataSet(barEntries, "描述");
        barSet.setBarShadowColor(getResources().getColor(R.color.transparent));
        barSet.setValueTextColor(getResources().getColor(R.color.text_fb8fa1));
        barSet.setColor(getResources().getColor(R.color.text_fb8fa1));
        barData = new BarData(barSet);
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Counts are whole numbers, so the label drops the float's decimal part.
                return "" + (int) value;
            }
        });
        barData.setHighlightEnabled(false);
        barData.setValueTextSize(12f);
        barData.setDrawValues(true);
        barData.setBarWidth(0.5f);
        barChart.setData(barData);

        //设置参数属性
        barChart.setPinchZoom(true);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDrawBorders(true);
        barChart.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));
        XAxis xAxis = barChart.getXAxis(); // 获取 x 轴的标记
        // Starts the axis at 0.5 because x values begin at 1 here, unlike the line chart, so the
        // first half-width bar is not cut off.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setLabelCount(7);
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  // 设置 x 轴标记的方向
        // Captured so labels map x back to the same dates the bars were built from; the labels
        // follow the same rules as the daily line chart.
        final int finalDays = serviceDay;
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, (int) value - finalDays);
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                String res = "";
                if (sdf.format(calendar.getTime()).equals(sdf.format(new Date()))) {
                    res = "今天";
                } else {
                    res = sdf.format(calendar.getTime());
                    Date date = calendar.getTime();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    if (value >= 1 && !yearSdf.format(date).equals(yearSdf.format(calendar.getTime()))) {
                        res = yearSdf.format(date) + "-" + res;
                    }
                }
                return res.replace("-", "/");
            }
        });

        YAxis yAxis = barChart.getAxisLeft();//设置y轴
        yAxis.setAxisMinimum(0f);//设置y轴最小值
        yAxis.setDrawLabels(false);//设置不显示轴上的值
        yAxis.setGridColor(getResources().getColor(R.color.bgc_30c8fd));
        yAxis.setTextColor(getResources().getColor(R.color.text_fb8fa1));

        YAxis yAxisRight = barChart.getAxisRight();//右侧y轴
        yAxisRight.setEnabled(false);//不显示右侧y轴

        barChart.setDescription(null);//设置数据描述
        barChart.getLegend().setEnabled(false);   // Hide the legend,设置法例，也就是图例
        barChart.animateY(300);
        // Zooms by serviceDay / 7 so about seven bars fit on one screen, then scrolls to today's
        // bar at the right end.
        if (serviceDay > 7) {
            barChart.zoom((float) serviceDay / 7, 0, 0, 0);
        }
        barChart.moveViewToX(serviceDay);

        barChart.postInvalidate();
    }

    /**
     * Draws practiceByWeek as the weekly practice bar chart, with x equal to the list index; the
     * callback always fills at least seven weeks before calling this.
     */
    private void initBarChartByWeek() {
        List<BarEntry> values = new ArrayList<>();
        if (practiceByWeek.size() == 0) return;

        for (int i = 0; i < practiceByWeek.size(); i++) {
            values.add(new BarEntry(i, practiceByWeek.get(i).getTime()));
        }

        BarDataSet barSet2 = new BarDataSet(values, "描述");
        barSet2.setBarShadowColor(getResources().getColor(R.color.transparent));
        barSet2.setColor(getResources().getColor(R.color.text_ae8ce2));
        BarData data = new BarData(barSet2);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Weekly totals are whole counts, so they are shown without decimals.
                return "" + (int) entry.getY();
            }
        });
        data.setHighlightEnabled(false);
        data.setValueTextSize(12f);
        data.setDrawValues(true);
        data.setBarWidth(0.5f);
        data.setValueTextColor(getResources().getColor(R.color.text_ae8ce2));
        barChart2.setData(data);

        //设置参数属性
        barChart2.setPinchZoom(true);
        barChart2.setDoubleTapToZoomEnabled(false);
        barChart2.setScaleXEnabled(false);
        barChart2.setScaleYEnabled(false);
        barChart2.setDrawBorders(true);
        barChart2.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));
        barChart2.invalidate();

        XAxis xAxis2 = barChart2.getXAxis(); // 获取 x 轴的标记
        xAxis2.setDrawGridLines(false);
        // Labels only at whole x values, so every label maps to an exact index in practiceByWeek.
        xAxis2.setGranularity(1f);
        xAxis2.setLabelCount(7);
        xAxis2.setTextColor(getResources().getColor(R.color.text_727471));
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);  // 设置 x 轴标记的方向

        xAxis2.setDrawAxisLine(false);
        xAxis2.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                String res = "";
                try {
                    // Labels are built as in the weekly line chart: Monday on the first line, then
                    // Sunday's date or "今天" once Sunday 00:00 has not yet passed.
                    calendar.setTime(sdf.parse(practiceByWeek.get((int) value).getDate()));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
                    res = sdf2.format(calendar.getTime());
                    calendar.add(Calendar.DAY_OF_MONTH, 6);
                    if (value >= 1 && !yearSdf.format(sdf.parse(practiceByWeek.get((int) value).getDate())).equals(yearSdf.format(sdf.parse(practiceByWeek.get((int) value - 1).getDate())))) {
                        // The year is joined with a dash that becomes a slash in the final
                        // replace, giving the same yyyy/MM/dd form as the other charts.
                        res = yearSdf.format(sdf.parse(practiceByWeek.get((int) value).getDate())) + "-" + res;
                    }

                    if (System.currentTimeMillis() <= calendar.getTime().getTime()) {
                        res += "\n今天";
                    } else res += "\n" + sdf2.format(calendar.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return res.replace("-", "/");
            }
        });

        YAxis yAxis2 = barChart2.getAxisLeft();//设置y轴
        yAxis2.setAxisMinimum(0f);//设置y轴最小值
        yAxis2.setDrawLabels(false);//设置不显示轴上的值
        yAxis2.setGridColor(getResources().getColor(R.color.bgc_30c8fd));
        YAxis yAxisRight2 = barChart2.getAxisRight();//右侧y轴
        yAxisRight2.setEnabled(false);//不显示右侧y轴

        barChart2.setDescription(null);//设置数据描述
        barChart2.getLegend().setEnabled(false);   // Hide the legend,设置法例，也就是图例
        barChart2.animateY(300);
        // More than seven weeks are zoomed by size / 7 so about seven bars are visible, then the
        // view scrolls to the current week.
        if (practiceByWeek.size() > 7) {
            barChart2.zoom((float) practiceByWeek.size() / 7, 0, 0, 0);
        }
        barChart2.moveViewToX(practiceByWeek.size());

        barChart2.postInvalidate();
    }

}
