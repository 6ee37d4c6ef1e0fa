/*
 * Lazily created singleton that decides whether to show server notices and cached activity
 * dialogs, using per-key records in config files to limit repeats. checkMaintained and checkNotice
 * both GET the same settings notice endpoint: the first shows a dialog whose button exits the app
 * when the status is "maintained", and the second shows any other status until the user closes it
 * with the button for that day. showActivityDialog reads a cached frame.json, skips entries that
 * have ended, and shows each remaining entry once ever, once per day or once per login flag,
 * depending on its type. Day checks compare yyyy-MM-dd strings produced by a per-thread formatter.
 */
package com.zendabex.student.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.ActivityDialog;
import com.zendabex.student.dialog.NoticeDialog;
import com.zendabex.student.dialog.bean.ActivityInfoBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeUtils {
    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private volatile static NoticeUtils mInstance = null;
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own, created on first use in
     * getDateFormat.
     */
    private ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    private NoticeUtils() {
    }

    /**
     * 返回单例
     *
     * @return 单例
     */
    public static NoticeUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (mInstance == null) {
            synchronized (NoticeUtils.class) {
                if (mInstance == null) {
                    mInstance = new NoticeUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断当前日期是否在结束日期之前
     *
     * @param nowTime 当前时间
     * @param endTime 结束时间
     */
    private boolean beforeEndTime(Date nowTime, Date endTime) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(nowTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endTime);

        // Strictly before, so a time equal to the end time counts as ended.
        if (nowCalendar.before(endCalendar)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取SimpleDateFormat
     *
     * @return SimpleDateFormat
     */
    private SimpleDateFormat getDateFormat() {
        if (DateLocal.get() == null) {
            // The pattern yields only digits and dashes, which is the form isToday compares and
            // the records store.
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    /**
     * 是否为当天
     *
     * @param date 日期字符
     * @return boolean
     */
    private boolean isToday(String date) {
        // Today's date in the default time zone is compared as a string, so an empty or missing
        // record never matches and the notice counts as not yet shown today.
        String nowDate = getDateFormat().format(new Date());
        if (nowDate.equals(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将String转化为Date（格式：yyyy-MM-dd HH:mm:ss）
     *
     * @param date 需要转化的String
     */
    private Date strToDate(String date) {
        Date endDate = null;
        // Parses date and time in the default locale and time zone; on a ParseException the error
        // is printed and null is returned.
        SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            endDate = endSdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 检查维护通知
     */
    public void checkMaintained(Context context) {
        // The response must be a JSON object whose "result" object holds status, title and
        // content; request failures are ignored.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/settings/notice", "",
                new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.has("result")) {
                                JSONObject noticeObject = object.optJSONObject("result");
                                if (noticeObject == null) {
                                    return;
                                }
                                String status = noticeObject.optString("status");
                                String title = noticeObject.optString("title");
                                String content = noticeObject.optString("content");

                                // Status and content must both be non-empty; the title may be
                                // empty.
                                if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(content)) {
                                    if ("maintained".equals(status)) {
                                        new NoticeDialog(context, title, content, true)
                                                .setConfirmButton("退出APP", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The only way out of this dialog shown here is the
                                                        // button, which exits the whole app through
                                                        // MyApplication.
                                                        MyApplication._this.exitApp();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                    }
                });
    }

    /**
     * 检查通知
     */
    public void checkNotice(Activity context) {
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/settings/notice", "",
                new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.has("result")) {
                                JSONObject noticeObject = object.optJSONObject("result");
                                if (noticeObject == null) {
                                    return;
                                }
                                String status = noticeObject.optString("status");
                                String title = noticeObject.optString("title");
                                String content = noticeObject.optString("content");

                                if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(content)) {
                                    // Records are stored in common_config with the status string
                                    // as the key, so each distinct status has its own daily
                                    // record.
                                    final ConfigFileUtils configSP = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/common_config");
                                    String date = configSP.getString(status, "");
                                    //只提示当天未提示过的非维护通知
                                    if (!"maintained".equals(status) && !isToday(date)) {
                                        new NoticeDialog(context, title, content, false)
                                                .setConfirmButton("关闭并不再提醒", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String today = getDateFormat().format(new Date());
                                                        // commit writes synchronously, so the record exists
                                                        // before the next check runs.
                                                        configSP.edit().putString(status, today).commit();
                                                    }
                                                })
                                                .show();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                    }
                });
    }

    /**
     * 检查活动通知
     */
    public void showActivityDialog(Activity activity){
        // Without the cached file no activity dialog is shown at all.
        if (FileUtils.exists(Constants.getJsonCacheDirPath(activity) + "/frame.json")) {

            String json = FileUtils.fileToString(Constants.getJsonCacheDirPath(activity) + "/frame.json");
            // common_config holds the per-activity display records; config holds the login flag
            // used by the "login" type.
            ConfigFileUtils cache = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/common_config");
            ConfigFileUtils conf = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                // Each top-level value is read as text and parsed by GsonUtils into an
                // ActivityInfoBean; a JSONException stops all remaining entries.
                Iterator<String> it = jsonObject.keys();

                while (it.hasNext()) {
                    // 获得key
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    ActivityInfoBean data = GsonUtils.fromJson(value, ActivityInfoBean.class);

                    if (data != null) {
                        String type = data.getType();
                        String endAt = data.getEndAt();
                        String url = data.getUrl();
                        String img = data.getImg();

                        // 如果活动已结束，不显示活动
                        if (TextUtils.isEmpty(endAt) || !beforeEndTime(new Date(), strToDate(endAt))) {
                            continue;
                        }
                        // The record key hashes the entry key together with its end time, so a new
                        // end time for the same key starts a fresh record and the entry can show
                        // again.
                        String md5 = MD5Utils.getMD5(key + endAt);
                        if (!TextUtils.isEmpty(type)) {
                            switch (type) {
                                case "one":
                                    // The flag is written before the dialog is shown, so the entry
                                    // appears once for this key and end time.
                                    if (!cache.getBoolean(md5, false)) {
                                        cache.edit().putBoolean(md5, true).commit();
                                        new ActivityDialog(activity, img, url).show();
                                    }
                                    break;

                                case "eachday":
                                    // 获取已记录的日期
                                    String recDate = cache.getString(md5, "");
                                    // Same daily rule as checkNotice, but the date is stored as
                                    // soon as the dialog shows, not when it is closed.
                                    if (!isToday(recDate)) {
                                        String today = getDateFormat().format(new Date());
                                        // 记录日期
                                        cache.edit().putString(md5, today).commit();
                                        new ActivityDialog(activity, img, url).show();
                                    }
                                    break;

                                case "login":
                                    // The flag is cleared by the first login entry that sees it,
                                    // so with two login entries in one pass only the first is
                                    // shown.
                                    if (conf.getBoolean("new_login_show_activity", false)) {
                                        conf.edit().putBoolean("new_login_show_activity", false).commit();
                                        new ActivityDialog(activity, img, url).show();
                                    }
                                    break;

                                // Unknown types are never shown.
                                default:

                                    break;
                            }
                        } else {
                            // An entry with no type behaves like "one".
                            if (!cache.getBoolean(md5, false)) {
                                cache.edit().putBoolean(md5, true).commit();
                                new ActivityDialog(activity, img, url).show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
