/*
 * Shows the current user's homework scores as a line chart with one point per dated record.
 * onViewCreated loads the per-user cache and config file, then initData requests records from the
 * newest cached date onward, merges them into the cached list, saves the cache and calls
 * initLineChart. initLineChart pads short lists with zero-score days and sets up the chart. Chart
 * entries use list indexes as x values, so the x-axis formatter looks up dates in datas by
 * position.
 */
package com.zendabex.student.growup.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zendabex.student.R;
import com.zendabex.student.growup.bean.ResultRecord;
import com.zendabex.student.growup.bean.ResultRecordBean;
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

public class ResultRecordFragment extends Fragment {
    /**
     * Set in onAttach and used for the cache, the config file and the HTTP request, so those calls
     * rely on the fragment being attached first.
     */
    Activity context;
    LineChart lineChart;
    /**
     * Points are drawn in list order: fetched records are appended at the end and padding days are
     * inserted at the front, so the last element is the newest date.
     */
    ArrayList<ResultRecord> datas;
    ResultRecordBean resultRecordBean;
    LineDataSet lineSet;
    LineData lineData;
    /**
     * Cached record lists keyed by the userId read from the config file.
     */
    HashMap<String, ArrayList<ResultRecord>> cache;
    ConfigFileUtils sp;

    /**
     * Date of the newest cached record; it stays empty when nothing is cached, which makes the
     * request carry no query parameter and fetch every record.
     */
    String serviceDateStart = "";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result_record, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lineChart = (LineChart) view.findViewById(R.id.linechart);
        cache = ChartCacheUtils.getResultRecordCache(context);
        sp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        lineChart.setNoDataText("暂无数据");
        initData();
    }

    /**
     * 获取初始化数据
     */
    private void initData() {
        // The same userId lookup is used both to read and to write the cache, so records of
        // different users stay apart.
        if (cache != null && cache.get(sp.getString("userId", "")) != null) {
            datas = cache.get(sp.getString("userId", ""));
            if (datas.size() != 0) {
                serviceDateStart = datas.get(datas.size() - 1).getDate();
            }
        }
        // Builds the URL as .../v1/analyze/homeworks?serviceDateStart=<last cached date> when a
        // cached date exists, otherwise without a query string.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/analyze/homeworks" + (TextUtils.isEmpty(serviceDateStart) ? "" : "?serviceDateStart=" + serviceDateStart), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("获取结果记录返回:" + data);
                resultRecordBean = GsonUtils.fromJson(data, ResultRecordBean.class);
                if (datas == null) {
                    datas = resultRecordBean.getResult();
                } else {
                    // Old records are removed only when the response is non-empty, so an empty
                    // reply keeps the cached last day instead of deleting it.
                    if (resultRecordBean.getResult().size() != 0) {
                        // Drops cached records dated serviceDateStart so the fetched records for
                        // that date replace them instead of appearing twice; the loop runs
                        // backwards so each removal leaves the indexes still to be visited
                        // unchanged.
                        for (int i = datas.size() - 1; i >= 0; i--) {
                            if (serviceDateStart.equals(datas.get(i).getDate())) {
                                datas.remove(i);
                            }
                        }
                    }
                    datas.addAll(resultRecordBean.getResult());
                }

                if (cache == null) {
                    cache = new HashMap<>();
                }
                // Stores the merged list under the current user and persists the whole map before
                // any drawing.
                cache.put(sp.getString("userId", ""), datas);
                ChartCacheUtils.saveResultRecord(context, cache);
                // A response can arrive after the fragment is detached, and initLineChart calls
                // getResources, which needs an attached fragment.
                if (isAdded()) initLineChart();
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // Nothing is drawn on failure, so the chart keeps showing its no-data text.
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }
        });
    }


    private void initLineChart() {
        LogUtils.e("datas.size():" + datas.size());
        // Lists with fewer than 7 records are padded with zero-score days so the chart always
        // spans at least a week.
        if (datas.size() < 7) {
            Calendar calendar = Calendar.getInstance();
            try {
                // On an empty list get(0) throws, which sends control to the catch branch.
                ResultRecord record = datas.get(0);
                calendar.setTime(sdf.parse(record.getDate()));
            } catch (Exception e) {
                e.printStackTrace();

                // Seeds the list with one zero-score record for today, so the padding loop counts
                // back from today.
                calendar.setTime(new Date());
                ResultRecord record = new ResultRecord();
                record.setScore(0);
                record.setDate(sdf.format(calendar.getTime()));
                datas.add(record);
            }

            // The size is read once before the loop because the loop grows datas.
            int size = datas.size();
            // For example, 3 records starting on day D get 4 records inserted in front, dated D-1
            // through D-4 and ending up in order D-4 to D-1.
            for (int i = 0; i < 7 - size; i++) {
                calendar.add(Calendar.DATE, -1);
                ResultRecord record = new ResultRecord();
                record.setScore(0);
                record.setDate(sdf.format(calendar.getTime()));
                datas.add(0, record);
            }
        }

        List<Entry> lineList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // X is the list index and Y is the score; the x-axis formatter relies on this mapping.
            lineList.add(new Entry(i, datas.get(i).getScore()));
        }

        lineSet = new LineDataSet(lineList, "描述");
        lineSet.setCircleColor(getResources().getColor(R.color.text_55da5b));//设置曲线值的圆点颜色
        lineSet.setColor(getResources().getColor(R.color.text_55da5b));//显示颜色
        lineSet.setCircleRadius(5f);//设置圆点大小
        lineSet.setDrawCircleHole(false);//曲线中点的显示空心效果 不显示中点的大圆点内部的小圆点
        lineSet.setValueTextSize(12f);

        lineChart.setDrawBorders(true);
        lineChart.setBorderColor(getResources().getColor(R.color.bgc_30c8fd));
        lineSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Shows each point's score as a whole number.
                return ((int) entry.getY()) + "";
            }
        });

        lineData = new LineData(lineSet);
        lineData.setDrawValues(true);//显示值
        lineData.setValueTextColor(getResources().getColor(R.color.text_55da5b));
        lineData.setHighlightEnabled(false);//关闭点击高亮显示
        lineChart.setData(lineData);

        lineChart.setPinchZoom(true);//  设置x轴和y轴能否同时缩放。默认是否
        lineChart.setDoubleTapToZoomEnabled(false);//设置是否可以通过双击屏幕放大图表。默认是true
        lineChart.setScaleXEnabled(false);//禁止x轴放大缩小
        lineChart.setScaleYEnabled(false);//禁止y轴放大缩小
        lineChart.setDrawGridBackground(false);

        // Allows at most 6 x-intervals in view at a time, which is 7 points.
        lineChart.setVisibleXRange(0, 6);//设置显示个数

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  //x轴显示在下面
        xAxis.setDrawGridLines(false);                  //不画x轴垂直线
        xAxis.setLabelCount(6);                 //x轴标签个数
        xAxis.setTextColor(getResources().getColor(R.color.text_727471));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar calendar = Calendar.getInstance();
                try {
                    // If parsing fails, the calendar stays at the current time, so the label comes
                    // out as today.
                    calendar.setTime(sdf.parse(datas.get((int) value).getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                LogUtils.e(sdf2.format(calendar.getTime()) + "   " + sdf2.format(new Date()));
                String showTime;
                if (sdf2.format(calendar.getTime()).equals(sdf2.format(new Date()))) {
                    showTime = "今天";
                } else {
                    // Cuts the "yyyy-" prefix to leave "MM-dd", which is shown as "MM/dd" after
                    // the final replace.
                    showTime = sdf2.format(calendar.getTime()).substring(5);

                    // The year is added on its own line only when it differs from the previous
                    // point's year; the first point never gets one.
                    if (value >= 1) {
                        try {
                            if (!yearSdf.format(sdf2.parse(datas.get((int) (value - 1)).getDate())).equals(yearSdf.format(calendar.getTime())))
                                showTime = yearSdf.format(calendar.getTime()) + "\n" + showTime;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return showTime.replace("-", "/");
            }
        });

        YAxis yAxisLeft = lineChart.getAxisLeft();
        // Keeps the scale starting at 0 so that zero-score padding days sit on the axis.
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setDrawLabels(false);

        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "";
            }
        });
        yAxisLeft.setGridColor(getResources().getColor(R.color.bgc_30c8fd));

        YAxis yAxisRight = lineChart.getAxisRight(); //获取Y轴右边的轴线
        yAxisRight.setEnabled(false);

        lineChart.setDescription(null);
        if (datas.size() > 6) {
            // Widens the chart so about 6 intervals are visible; for example, 12 points give an
            // x-scale of 2, and the rest can be scrolled to.
            lineChart.zoom((float) datas.size() / 6, 0f, 0, 0);
        }
        lineChart.getLegend().setEnabled(false);//不显示图例
        lineChart.animateX(300);
        // Scrolls to the right end so that the newest records are shown first.
        lineChart.moveViewToX(datas.size());
        lineChart.postInvalidate();
    }


}
