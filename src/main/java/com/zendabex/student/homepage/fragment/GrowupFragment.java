/*
 * Draws three history charts for the signed-in user: daily usage time as a line chart, daily
 * practice counts as a bar chart, and homework scores as a second line chart. Each series has a
 * per-user list cached by ChartCacheUtils under the "userId" preference. On each load, the date of
 * the last cached record is sent as serviceDateStart, and the response is merged into that list.
 * The merged list is then saved back and its chart is rebuilt. The three requests run
 * independently, so each chart is drawn from its own callback in whatever order the responses
 * arrive.
 */
package com.zendabex.student.homepage.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.growup.bean.BehaviorRecordBean;
import com.zendabex.student.growup.bean.PracticeRecordBean;
import com.zendabex.student.growup.bean.ResultRecord;
import com.zendabex.student.growup.bean.ResultRecordBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ChartCacheUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowupFragment extends BaseFragment {
    LineChart lineChart, lineChart2;
    BarChart barChart;
    ArrayList<BehaviorRecordBean.BehaviorRecord> behaviorDatas;   //用户使用time缓存
    /**
     * Each cache map is keyed by the "userId" string from sp and maps to that user's records in
     * date order; the last element supplies the next serviceDateStart.
     */
    HashMap<String, ArrayList<BehaviorRecordBean.BehaviorRecord>> behaviorCache;
    ArrayList<PracticeRecordBean.PracticeRecord> practiceDatas;   //做题数缓存
    HashMap<String, ArrayList<PracticeRecordBean.PracticeRecord>> practiceCache;
    ArrayList<ResultRecord> datas;   //成绩信息缓存
    HashMap<String, ArrayList<ResultRecord>> cache;
    BehaviorRecordBean behaviorRecordBean;
    PracticeRecordBean practiceRecordBean;
    ResultRecordBean resultRecordBean;
    /**
     * Only getResultRecord uses this field; the other two requests use local variables of the same
     * name. The value stays set between calls and is read again in the result callback.
     */
    String serviceDateStart = "";
    /**
     * Dates in every record and every lookup key go through this pattern, so map keys and chart
     * days match only when both sides use the yyyy-MM-dd form.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
    /**
     * Date string to value for the usage and practice charts; both maps are recreated in initData
     * before the requests start.
     */
    Map<String, Integer> behavior_map, practice_map;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and AutoUtils.auto then adjusts its sizes
        // before the view is returned.
        View view = View.inflate(context, R.layout.fragment_growup, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, all three series are requested again, so new
        // records after the cached tail are appended.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lineChart = view.findViewById(R.id.linechart);
        lineChart2 = view.findViewById(R.id.linechart2);
        barChart = view.findViewById(R.id.barchart);
        lineChart.setNoDataText("暂无数据");
        lineChart2.setNoDataText("暂无数据");
        barChart.setNoDataText("暂无数据");
        // The caches must be loaded before initData, because each request method reads its cache
        // to choose serviceDateStart.
        behaviorCache = ChartCacheUtils.getBehaviorRecordCache(context);
        practiceCache = ChartCacheUtils.getPracticeRecordCache(context);
        cache = ChartCacheUtils.getResultRecordCache(context);
        initData();
    }

    /**
     * The maps are reset before the requests, so a callback never sees values from an earlier
     * round that the new merged list has replaced.
     */
    private void initData() {
        behavior_map = new HashMap<>();
        practice_map = new HashMap<>();
        getUseTime();
        getPracticeTimes();
        getResultRecord();
    }

    //获取练习次数
    private void getPracticeTimes() {
        String serviceDateStart = "";
        // Without a cache entry for this user, serviceDateStart stays empty, and the request below
        // omits the parameter.
        if (practiceCache != null && practiceCache.get(sp.getString("userId", "")) != null) {
            practiceDatas = practiceCache.get(sp.getString("userId", ""));
            if (practiceDatas != null && practiceDatas.size() != 0)
                serviceDateStart = practiceDatas.get(practiceDatas.size() - 1).getDate();
        }
        // The query string is added only when a start date exists, for example
        // "?serviceDateStart=" followed by the last cached date.
        MyHttpUtils.requestGet(context, true, Constants.BaseUrl + "/v1/analyze/practice_times" +
                        (TextUtils.isEmpty(serviceDateStart) ? "" : ("?serviceDateStart=" + serviceDateStart)),
                "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult error) {
                        MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        practiceRecordBean = GsonUtils.fromJson(response, PracticeRecordBean.class);
                        // With no cached list, the response list becomes the data as is.
                        if (practiceDatas == null) {
                            practiceDatas = practiceRecordBean.getResult();
                        } else {
                            // When the response has records and the cache is non-empty, the last
                            // cached record is dropped before appending. That record is the day
                            // sent as serviceDateStart, so that day now comes from the response.
                            // An empty response leaves the cache unchanged.
                            if (practiceRecordBean.getResult().size() != 0 && practiceDatas.size() != 0)
                                practiceDatas.remove(practiceDatas.size() - 1);
                            practiceDatas.addAll(practiceRecordBean.getResult());
                        }
                        //放入map中
                        for (int i = 0; i < practiceDatas.size(); i++) {
                            PracticeRecordBean.PracticeRecord record = practiceDatas.get(i);
                            practice_map.put(record.getDate(), record.getTimes());
                        }
                        initBarChart();
                        // The merged list is stored under the current user and written out after
                        // the chart is drawn.
                        if (practiceCache == null) practiceCache = new HashMap<>();
                        practiceCache.put(sp.getString("userId", ""), practiceDatas);
                        ChartCacheUtils.savePracticeRecord(context, practiceCache);
                    }
                });
    }

    //获取使用时长
    private void getUseTime() {
        String serviceDateStart = "";
        // Same flow as getPracticeTimes, keyed on getServiceDate instead of getDate.
        if (behaviorCache != null && behaviorCache.get(sp.getString("userId", "")) != null) {
            behaviorDatas = behaviorCache.get(sp.getString("userId", ""));
            if (behaviorDatas != null && behaviorDatas.size() != 0)
                serviceDateStart = behaviorDatas.get(behaviorDatas.size() - 1).getServiceDate();
        }
        LogUtils.e("开始获取用户时长:" + behaviorDatas);
        MyHttpUtils.requestGet(context, true, Constants.BaseUrl + "/v1/analyze/service_length" +
                        (TextUtils.isEmpty(serviceDateStart) ? "" : ("?serviceDateStart=" + serviceDateStart)),
                "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult error) {
                        MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        behaviorRecordBean = GsonUtils.fromJson(response, BehaviorRecordBean.class);
                        if (behaviorDatas == null) {
                            behaviorDatas = behaviorRecordBean.getResult();
                        } else {
                            // As in getPracticeTimes, the cached tail record is dropped only when
                            // the response is non-empty.
                            if (behaviorRecordBean.getResult().size() != 0 && behaviorDatas.size() != 0)
                                behaviorDatas.remove(behaviorDatas.size() - 1);
                            behaviorDatas.addAll(behaviorRecordBean.getResult());
                        }
                        //放入map中
                        for (int i = 0; i < behaviorDatas.size(); i++) {
                            BehaviorRecordBean.BehaviorRecord record = behaviorDatas.get(i);
                            // The stored value is getServiceTime, which the line chart's value
                            // formatter treats as seconds.
                            behavior_map.put(record.getServiceDate(), record.getServiceTime());
                        }
                        initLineChart();
                        if (behaviorCache == null) behaviorCache = new HashMap<>();
                        behaviorCache.put(sp.getString("userId", ""), behaviorDatas);
                        ChartCacheUtils.saveBehaviorRecord(context, behaviorCache);
                    }
                });
    }

    /**
     * 初始化BarChart的显示样式
     */
    private void initBarChart() {
        // One bar per calendar day, from the first practice record's date through today. Days
        // without a record get height 0.
        List<BarEntry> entries = new ArrayList<>();
        int days = 0;
        if (practiceDatas.size() != 0) {
            PracticeRecordBean.PracticeRecord record = practiceDatas.get(0);
            try {
                Date rec = sdf.parse(record.getDate());
                // The millisecond difference is divided by one day in integer arithmetic, so
                // partial days are cut off. For example, a first record 10 days and some hours ago
                // gives 10, and adding 1 includes today, giving 11 bars.
                days = (int) Math.ceil((System.currentTimeMillis() - rec.getTime()) / (24 * 3600 * 1000));
                days += 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // At least 7 bars, so a new user still sees a full week ending today.
        if (days < 7)
            days = 7;
        for (int i = 1; i <= days; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Bar i stands for today minus (days - i) days, so x = days is today and x = 1 is the
            // earliest day.
            calendar.add(Calendar.DATE, i - days);
            int ll = 0;
            try {
                // A date missing from the map makes get return null, and intValue then throws. The
                // empty catch leaves the height at 0.
                ll = practice_map.get(sdf.format(calendar.getTime())).intValue();
            } catch (Exception e) {
            }
            entries.add(new BarEntry(i, ll));
        }

        BarDataSet dataSet = new BarDataSet(entries, "描述");
        dataSet.setBarShadowColor(getResources().getColor(R.color.transparent));  //立柱阴影
        dataSet.setValueTextColor(getResources().getColor(R.color.text_fb8fa1));
        dataSet.setColor(getResources().getColor(R.color.text_fb8fa1));
        BarData barData = new BarData(dataSet);
        // Shows counts as whole numbers above each bar.
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });
        barData.setHighlightEnabled(false);
        barData.setValueTextSize(12f);
        barData.setDrawValues(true);
        barData.setBarWidth(0.5f);
        barChart.setData(barData);
        //x，y两轴放缩
        barChart.setPinchZoom(true);
        //是否支持双击全屏显示
        barChart.setDoubleTapToZoomEnabled(false);
        //x轴是否支持缩放
        barChart.setScaleXEnabled(false);
        //y轴是否支持缩放
        barChart.setScaleYEnabled(false);

        barChart.setDrawBorders(true);
        barChart.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));

        XAxis xAxis = barChart.getXAxis();
        //x 轴显示值个数
        xAxis.setAxisMinimum(0.5f);
        xAxis.setLabelCount(7);
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));
        //不显示网格线
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A copy of days is needed because the anonymous formatter can capture only effectively
        // final locals.
        int finalDays = days;
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Inverts the mapping used for the bars: axis value v is today minus (finalDays -
                // v) days.
                calendar.add(Calendar.DATE, (int) value - finalDays);
                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                String text = "";
                if (format.format(calendar.getTime()).equals(format.format(new Date())))
                    text = "今天";
                else {
                    String text2 = format.format(calendar.getTime());
                    Date date = calendar.getTime();
                    // The calendar is moved back one day to test for a year change. Only the first
                    // of January differs in year from its previous day, so only that label gets
                    // the year prefix, as year/01/01, where other days show month/day.
                    calendar.add(Calendar.DATE, -1);
                    if (value >= 1 && !yearSdf.format(date).equals(yearSdf.format(calendar.getTime()))) {
                        text = yearSdf.format(date) + "-" + text2;
                    } else text = text2;
                }
                return text.replace("-", "/");
            }
        });


        YAxis leftAxis = barChart.getAxisLeft();
        //y轴最小基线为0
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawLabels(false);
        leftAxis.setGridColor(getResources().getColor(R.color.bgc_30c8fd));
        leftAxis.setTextColor(getResources().getColor(R.color.text_fb8fa1));
        //右侧Y轴隐藏
        barChart.getAxisRight().setEnabled(false);

        barChart.setDescription(null);
        barChart.getLegend().setEnabled(false);
        barChart.animateY(300);
        // Zooming by days/7 leaves about 7 bars visible at once; for 14 days the zoom factor is 2.
        if (days > 7)
            barChart.zoom(days / 7f, 0, 0, 0);
        // Scrolls the view to the last bar, which is today.
        barChart.moveViewToX(days);
        barChart.postInvalidate();
    }

    /**
     * 初始化LineChart的显示样式
     */
    private void initLineChart() {
        List<Entry> entries = new ArrayList<>();
        int days = 0;
        try {
            BehaviorRecordBean.BehaviorRecord record = behaviorDatas.get(0);
            Date rec = sdf.parse(record.getServiceDate());
            // Whole days elapsed from the first usage record, plus 1. An empty list or an
            // unparsable date throws here, and days stays 0.
            days = (int) ((System.currentTimeMillis() - rec.getTime()) / (24 * 3600 * 1000));
            days += 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the minimum of 6 and the loop running from 0 to days inclusive, the line always has
        // at least 7 points.
        if (days < 6) days = 6;
        for (int i = 0; i <= days; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Point i stands for today minus (days - i) days, so x = days is today and x = 0 is
            // the earliest day.
            calendar.add(Calendar.DATE, i - days);
            int ll = 0;
            try {
                // Unboxing a null Integer for a date with no record throws, and the catch leaves
                // 0.
                ll = behavior_map.get(sdf.format(calendar.getTime()));
            } catch (Exception e) {
            }
            LogUtils.e("useTime:" + ll);
            entries.add(new Entry(i, ll));
        }
        LineDataSet dataSet = new LineDataSet(entries, "描述");
        dataSet.setCircleColor(getResources().getColor(R.color.text_ffba27));
        dataSet.setColor(getResources().getColor(R.color.text_ffba27));
        dataSet.setCircleRadius(5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(10f);
        lineChart.setDrawBorders(true);
        lineChart.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));
        ChartData<ILineDataSet> lineData = new LineData(dataSet);
        lineData.setDrawValues(true);
        lineData.setHighlightEnabled(false);
        lineData.setValueTextColor(getResources().getColor(R.color.text_ffba27));
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The Y value is split into hours and rounded minutes. For example, 5430 gives 1
                // hour and round(2030 / 60) = 34, shown as "1h34min"; 300 gives "5min".
                int hour = (int) (entry.getY() / 3600);
                int min = Math.round((entry.getY() - (hour * 3600)) / 60);
                if (hour != 0)
                    return hour + "h" + min + "min";
                else
                    return min + "min";
            }
        });
        lineChart.setData((LineData) lineData);
        //x，y两轴放缩
        lineChart.setPinchZoom(true);
        //是否支持双击全屏显示
        lineChart.setDoubleTapToZoomEnabled(false);
        //x轴是否支持缩放
        lineChart.setScaleXEnabled(false);
        //y轴是否支持缩放
        lineChart.setScaleYEnabled(false);
        //x轴可见范围为0到6
        lineChart.setVisibleXRange(0, 6);

        XAxis xAxis = lineChart.getXAxis();
        //不显示网格线
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //不显示坐标轴线
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));
        int finalDays = days;
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Same day mapping as the data points, so the label under x = finalDays is "今天".
                calendar.add(Calendar.DATE, (int) value - finalDays);
                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                String text = "";
                if (format.format(calendar.getTime()).equals(format.format(new Date())))
                    text = "今天";
                else {
                    String text2 = format.format(calendar.getTime());
                    Date date = calendar.getTime();
                    calendar.add(Calendar.DATE, -1);
                    // Adds the year only when the day before lies in a different year, that is, on
                    // the first of January.
                    if (value >= 1 && !yearSdf.format(date).equals(yearSdf.format(calendar.getTime())))
                        text = yearSdf.format(date) + "-" + text2;
                    else text = text2;
                }
                return text.replace("-", "/");
            }
        });


        YAxis leftAxis = lineChart.getAxisLeft();
        //y轴最小基线为0
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setGridColor(getResources().getColor(R.color.bgc_30c8fd));
        //右侧Y轴隐藏
        lineChart.getAxisRight().setEnabled(false);

        lineChart.setDescription(null);
        lineChart.setVisibleXRange(0, 6);
        lineChart.getLegend().setEnabled(false);
        lineChart.animateX(300);
        // A zoom factor of days/6 leaves about 7 points visible; moveViewToX then scrolls to today
        // at the right edge.
        if (days > 6)
            lineChart.zoom(days / 6f, 0, 0, 0);
        lineChart.moveViewToX(days);
        lineChart.postInvalidate();
    }

    /**
     * 初始化LineChart2的显示样式
     */
    private void initResultRecordLineChart() {
        // Unlike the other two charts, the x index here is the position in datas, not a day offset
        // from today. Labels therefore read each date back from the list.
        LogUtils.e("datas.size():" + datas.size());
        // Pads the list to 7 entries with score-0 records on the days before the first record. For
        // 3 records starting on day D, len is 3 and four records for D-1 through D-4 are inserted
        // at the front.
        if (datas.size() < 7) {
            Calendar calendar = Calendar.getInstance();
            try {
                ResultRecord record = datas.get(0);
                Date it = sdf.parse(record.getDate());
                calendar.setTime(it);
            } catch (Exception e) {
                // Reached when datas is empty or its first date does not parse. A score-0 record
                // for today is appended, and the loop below then adds 6 earlier days.
                e.printStackTrace();
                calendar.setTime(new Date());
                ResultRecord record = new ResultRecord();
                record.setScore(0);
                record.setDate(sdf.format(calendar.getTime()));
                datas.add(record);
            }
            // The count is taken once, because the loop grows the list while inserting at index 0.
            int len = datas.size();
            for (int i = 0; i < 7 - len; i++) {
                calendar.add(Calendar.DATE, -1);
                ResultRecord record = new ResultRecord();
                record.setScore(0);
                record.setDate(sdf.format(calendar.getTime()));
                datas.add(0, record);
            }
        }
        List<Entry> entries = new ArrayList<>();
        // Each point uses its list index as x and its score as y, so records must already be in
        // date order.
        for (int i = 0; i < datas.size(); i++) {
            entries.add(new Entry(i, datas.get(i).getScore()));
        }

        LineDataSet dataSet = new LineDataSet(entries, "描述");
        dataSet.setCircleColor(getResources().getColor(R.color.text_55da5b));
        dataSet.setColor(getResources().getColor(R.color.text_55da5b));
        dataSet.setCircleRadius(5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(12f);
        lineChart2.setDrawBorders(true);
        lineChart2.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) entry.getY() + "";
            }
        });
        LineData lineData = new LineData(dataSet);
        lineData.setDrawValues(true);
        lineData.setValueTextColor(getResources().getColor(R.color.text_55da5b));
        lineData.setHighlightEnabled(false);
        lineChart2.setData(lineData);
        //x，y两轴放缩
        lineChart2.setPinchZoom(true);
        //是否支持双击全屏显示
        lineChart2.setDoubleTapToZoomEnabled(false);
        //x轴是否支持缩放
        lineChart2.setScaleXEnabled(false);
        //y轴是否支持缩放
        lineChart2.setScaleYEnabled(false);
        //是否显示背景网格线
        lineChart2.setDrawGridBackground(false);
        //x轴可见范围为0到6
        lineChart2.setVisibleXRange(0, 6);

        XAxis xAxis = lineChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //不显示网格线
        xAxis.setDrawGridLines(false);
        //x 轴显示值个数
        xAxis.setLabelCount(6);
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                try {
                    // Value v labels the record at index v; if its date fails to parse, the
                    // calendar keeps the current time.
                    calendar.setTime(sdf.parse(datas.get((int) value).getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String text = "";
                if (format.format(calendar.getTime()).equals(format.format(new Date())))
                    text = "今天";
                else {
                    // Dropping the first 5 characters of yyyy-MM-dd leaves MM-dd.
                    String text2 = format.format(calendar.getTime()).substring(5);
                    if (value >= 1) {
                        try {
                            // The year is added on its own line when the previous record falls in
                            // a different year, which also covers gaps that span New Year.
                            if (!yearSdf.format(format.parse(datas.get((int) value - 1).getDate())).equals(yearSdf.format(calendar.getTime())))
                                text = yearSdf.format(calendar.getTime()) + "\n" + text2;
                            else text = text2;
                        } catch (ParseException e) {
                            e.printStackTrace();
                            text = text2;
                        }
                    } else text = text2;
                }
                return text.replace("-", "/");
            }
        });


        YAxis leftAxis = lineChart2.getAxisLeft();
        //y轴最小基线为0
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawLabels(false);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "";
            }
        });
        leftAxis.setGridColor(getResources().getColor(R.color.bgc_30c8fd));

        //右侧Y轴隐藏
        lineChart2.getAxisRight().setEnabled(false);
        lineChart2.setDescription(null);
        // Zooming by size/6 leaves about 7 points visible, and moveViewToX scrolls to the newest
        // record.
        if (datas.size() > 6)
            lineChart2.zoom(datas.size() / 6f, 0, 0, 0);
        lineChart2.getLegend().setEnabled(false);
        //x轴动画
        lineChart2.animateX(300);

        lineChart2.moveViewToX(datas.size());
        lineChart2.postInvalidate();
    }

    /**
     * Same cache-then-request flow as the other two series. Here the start date is kept in the
     * field, and the response replaces cached records by date instead of dropping only the tail.
     */
    public void getResultRecord() {
        if (cache != null && cache.get(sp.getString("userId", "")) != null) {
            datas = cache.get(sp.getString("userId", ""));
            if (datas != null && datas.size() != 0) {
                serviceDateStart = datas.get(datas.size() - 1).getDate();
            }
        }
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/analyze/homeworks" +
                        (TextUtils.isEmpty(serviceDateStart) ? "" : ("?serviceDateStart=" + serviceDateStart)),
                "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult error) {
                        MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        resultRecordBean = GsonUtils.fromJson(response, ResultRecordBean.class);
                        if (datas == null) {
                            datas = resultRecordBean.getResult();
                        } else {
                            // For a non-empty response, every record whose date equals
                            // serviceDateStart is removed, scanning from the end down to index 1,
                            // before the new records are appended.
                            if (resultRecordBean.getResult().size() != 0)
                                for (int i = datas.size() - 1; i > 0; i--) {
                                    if (serviceDateStart.equals(datas.get(i).getDate()))
                                        datas.remove(i);
                                }
                            datas.addAll(resultRecordBean.getResult());
                        }
                        // The merged list is saved before initResultRecordLineChart runs, so the
                        // zero-score padding added there is not part of this save call.
                        if (cache == null) cache = new HashMap<>();
                        cache.put(sp.getString("userId", ""), datas);
                        ChartCacheUtils.saveResultRecord(context, cache);
                        initResultRecordLineChart();
                    }
                });
    }
}
