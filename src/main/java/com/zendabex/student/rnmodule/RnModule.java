/*
 * Bridges React Native calls to native screens under the module name "router": closing the current
 * activity, reading the teacher's display name from a config store, opening an exercise preview
 * and opening the homework notice screen. Each method acts on whatever activity React Native
 * reports as current at call time. previewTopic turns the JS map into JSON, maps its "type" to a
 * HomeworkType, picks an exercise activity for it and attaches the parsed "content" list as
 * "datas". Subclasses such as ReLauncherModule reuse all of these methods under their own module
 * name.
 */
package com.zendabex.student.rnmodule;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zendabex.student.homework.HomeWorkNoticeActivity;
import com.zendabex.student.homework.bean.HomeworkNoticeBean;
import com.zendabex.student.task.DubbingActivity;
import com.zendabex.student.task.ExerciseDailyActivity;
import com.zendabex.student.task.ExerciseJudgeActivity;
import com.zendabex.student.task.ExerciseListenAndFindActivity;
import com.zendabex.student.task.ExerciseMatchActivity;
import com.zendabex.student.task.ExercisePictureActivity;
import com.zendabex.student.task.ExerciseRewriteActivity;
import com.zendabex.student.task.ExerciseSpellWordsActivity;
import com.zendabex.student.task.ReciteContentPreviewActivity;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.task.bean.HomeworkType;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RnModule extends ReactContextBaseJavaModule {

    public RnModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "router";
    }

    @ReactMethod
    public void backToNative() {
        // Finishing the current activity hands control back to whatever screen sits below it in
        // the back stack.
        Activity activity = getCurrentActivity();
        activity.finish();
    }

    /**
     * 获取老师姓名
     */
    @ReactMethod
    public void getTeacherName(Callback callback) {
        Activity activity = getCurrentActivity();
        // This store's path comes from Constants.getConfigPath plus "/config", so it is not the
        // plain "config" store that the relauncher writes to.
        ConfigFileUtils fileUtils = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
        // The nickname is preferred; if it is absent trueName is used, and if both are absent an
        // empty string is returned.
        String teacherName = fileUtils.getString("nickname", fileUtils.getString("trueName", ""));
        // The callback is invoked error-first: null as the error, then the name.
        callback.invoke(null, teacherName);
    }

    @ReactMethod
    public void previewTopic(ReadableMap data) {
        Activity activity = getCurrentActivity();
        try {
            JSONObject dataJSON = MapUtil.toJSONObject(data);
            LogUtils.e("获取题目预览数据：" + dataJSON.toString());
            // If "type" is missing or no activity is current, the call does nothing.
            if (dataJSON.has("type") && null != activity) {
                // The type is lower-cased before the enum lookup, so "Match" resolves to match; an
                // unknown name throws IllegalArgumentException, which the catch below handles.
                HomeworkType enumType = HomeworkType.valueOf(dataJSON.getString("type").toLowerCase());
                Intent intent = null;
                switch (enumType) {
                    case worddict:
                        intent = new Intent(activity, ExercisePictureActivity.class);
                        break;
                    case match:
                        intent = new Intent(activity, ExerciseMatchActivity.class);
                        break;
                    case spellwords:
                        intent = new Intent(activity, ExerciseSpellWordsActivity.class);
                        break;
                    case listenandfind:
                        intent = new Intent(activity, ExerciseListenAndFindActivity.class);
                        break;
                    case dialogue:
                        intent = new Intent(activity, ExerciseDailyActivity.class);
                        break;
                    case rewrite:
                        intent = new Intent(activity, ExerciseRewriteActivity.class);
                        break;
                    case trueorfalse:
                        intent = new Intent(activity, ExerciseJudgeActivity.class);
                        break;
                    case repeat:
                        intent = new Intent(activity, DubbingActivity.class);
                        break;
                    case recitation:
                        intent = new Intent(activity, ReciteContentPreviewActivity.class);
                        break;
                }
                String topicJson = dataJSON.optString("content");
                // Dubbing-style types (repeat, recitation) carry a DubbingBean.Result list plus
                // page and course name, while every other type gets a parcelable QuestionBean list
                // under the same "datas" key.
                if (enumType.ordinal() == HomeworkType.repeat.ordinal() || enumType.ordinal() == HomeworkType.recitation.ordinal()) {
                    intent.putExtra("datas", GsonUtils.fromJsonArray(topicJson, DubbingBean.Result.class));
                    intent.putExtra("page", dataJSON.optInt("page"));
                    intent.putExtra("courseName", dataJSON.optString("courseName"));
                } else {
                    intent.putParcelableArrayListExtra("datas", GsonUtils.fromJsonArray(topicJson, QuestionBean.class));
                }
                //以老师的角度去预览题目
                intent.putExtra("isTeacherPreview",true);
                activity.startActivity(intent);
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享作业通知
     */
    @ReactMethod
    public void shareTaskNotice(ReadableMap map) {
        Activity activity = getCurrentActivity();
        // Without a current activity or a map, the call returns without doing anything.
        if (null == activity || null == map) return;

        // Each notice field is read from the map as a string and copied into the bean passed to
        // the notice screen.
        HomeworkNoticeBean noticeBean = new HomeworkNoticeBean();
        noticeBean.setCourseAvatar(map.getString("courseAvatar"));
        noticeBean.setCourseName(map.getString("courseName"));
        noticeBean.setPage(map.getString("page"));
        noticeBean.setTeacherName(map.getString("teacherName"));
        noticeBean.setClassName(map.getString("className"));
        noticeBean.setCreateTime(map.getString("createTime"));
        noticeBean.setEndTime(map.getString("endTime"));
        noticeBean.setType(map.getString("type"));
        noticeBean.setCount(map.getString("count"));
        Intent noticeIntent = new Intent(activity, HomeWorkNoticeActivity.class);
        noticeIntent.putExtra("data", noticeBean);
        activity.startActivity(noticeIntent);
        // The calling activity is finished after the notice screen starts, so going back from the
        // notice does not return to it.
        activity.finish();
    }
}
