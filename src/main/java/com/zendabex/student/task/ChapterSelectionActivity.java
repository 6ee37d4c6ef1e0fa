/*
 * Shows one course's video above three tabs: chapter pages to dub, after-class exercises, and a
 * study-analysis pane. Course detail comes either from a JSON intent extra or from the presenter.
 * setCourseInfo then downloads and parses the English subtitle into `contents`, the per-page data
 * that dubbing launches index by grid position. The integer `status` tracks the optional dubbing
 * package. checkFile moves it from unchecked to checking, then to ready or finished; the download
 * button, progress broadcasts and wifi changes move it between downloading, paused and finished.
 * Medals arrive by local broadcast and are shown on video pause, on return to portrait, on resume
 * or on back.
 */
package com.zendabex.student.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.homepage.StudyStatusActivity;
import com.zendabex.student.homepage.adapter.HomeworkGuidanceAdapter;
import com.zendabex.student.homepage.adapter.LessonAdapter;
import com.zendabex.student.homepage.bean.Data;
import com.zendabex.student.homepage.bean.DownloadDetail;
import com.zendabex.student.homepage.bean.PreciseGuidanceBean;
import com.zendabex.student.homepage.bean.StudyStatusBean;
import com.zendabex.student.medal.MedalDetailDialog;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.medal.MedalDialogQueue;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.receiver.VideoMedalReceiver;
import com.zendabex.student.task.adapter.ChapterSelectAdapter;
import com.zendabex.student.task.adapter.PracticeSelectAdapter;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.CourseDetailBean;
import com.zendabex.student.task.bean.Cover;
import com.zendabex.student.task.bean.PracticeBean;
import com.zendabex.student.task.bean.PracticeData;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.task.presenter.ChapterSelectPresenter;
import com.zendabex.student.task.view.ChapterSelectView;
import com.zendabex.student.ui.ChapterVideoView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.CourseHistoryUtils;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.LrcParse;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MedalReportUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.zendabex.student.video.bean.LRC;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.util.DensityUtil;

/**
 * The activity is also the item-click listener for exercises and is passed into
 * PracticeSelectAdapter's constructor. Its onItemClick picks the exercise screen from the tapped
 * item's type.
 */
public class ChapterSelectionActivity extends BaseActivity implements ChapterSelectView, AdapterView.OnItemClickListener {


    RadioGroup radio_group;
    RadioButton tab_chapter_select, tab_exercise, tab_analyze;
    ChapterVideoView videoview;
    ChapterSelectPresenter mPresenter;

    GridView gridview, practice;
    ScrollView analyze;
    ViewGroup root, chapter_select_bg;

    String video_name_text, video_name_en_text, imageUrl;

    CourseDetailBean courseDetailBean;
    ImageView chapter_download_bottom, chapter_download_top;
    ViewGroup download_rl;
    String videoPath;
    String lrcPath;
    String courseId;
    View download_status;
    AnimationSet downloadAnimation; //下载动画
    ChapterSelectAdapter adapter;
    List<Cover> datas;
    List<ContentSelectBean> contents;
    ImageView no_course;
    ListView listview;
    StudyStatusBean studyStatusBean;
    ViewGroup precise_guidance_ll;
    ListView precise_guidance_listview;
    ViewGroup no_guidance;
    TextView tip, guidance_text;
    TextView guidance_exp, guidance_coin;
    HomeworkGuidanceAdapter preciseGuidanceAdapter;
    LessonAdapter studyStatusAdapter;
    PreciseGuidanceBean preciseGuidanceBean;
    PracticeBean practiceBean;
    PracticeSelectAdapter practiceAdapter;

    /**
     * checkFile sets 1 and then 0, 2 or 4. onProgressUpDate sets 3, 2 or 4. A paused download or a
     * wifi loss returns it to 2. The download button's click handler switches on this value.
     */
    int status = 0; //0未检查，1检查中，2请求成功，3下载中，4完成
    CustomAlertDialog disconnectAlertDialog;
    VideoCacheUtils videoCacheUtils;

    AlphaAnimation alphaAnimation;
    TranslateAnimation translateAnimation;
    /**
     * Set when a "video" guidance item replays the course from the start. changeScreen reads and
     * clears it on the way back to portrait, seeking to guidancePosition, the position saved
     * before the replay.
     */
    boolean isGuidance = false;
    int guidancePosition = 0;

    ConfigFileUtils progressSp, zip_UrlSp;
    DownloadDetail downloadDetail;

    GuideDialog guideDialog;
    /**
     * Grid position of the last chapter sent to DubbingActivity. onActivityResult uses it to mark
     * that cover as opened.
     */
    int clickIndex;
    /**
     * Read from the intent; onCreate turns 0 (also the default when absent) into -1. -1 means no
     * dubbing version: no package check, no download controls, no course history, and no analysis
     * tab.
     */
    int number;
    /**
     * Defaults to -1 when the extra is missing. Values 0, 1 and 2 pick the background image, and
     * the value is also spliced into exercise icon resource names.
     */
    int collectionLevel;
    /**
     * Blocks a second initData while one is running; both subtitle callbacks in setCourseInfo
     * clear it.
     */
    boolean isIniting = false;

    /**
     * Video position in milliseconds to restore in onStart; -1 means nothing to restore.
     */
    int playTime = -1;

    /**
     * True only between onResume and onPause, so a pause of the video shows medals only while this
     * screen is visible.
     */
    private boolean isFront = false;

    Handler handler = new Handler();
    private VideoMedalReceiver videoMedalReceiver;
    /**
     * Filled by VideoMedalReceiver and emptied (set to null) by showMedalDialog, so each batch of
     * medals is shown once.
     */
    private ArrayList<MedalBean> medalList;
    private ImageView view_bg;

    /**
     * Any "preciseGuidance" local broadcast reloads the analysis pane; the watch-video path in
     * onCreate sends one after the guidance is removed on the server.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getCourseAndPreciseGuidance();
        }
    };


    /**
     * 查询是否有配音包
     */
    private void checkFile() {
        // Setting 1 before the request makes further taps on the download button only show a
        // "checking" toast until the answer arrives.
        status = 1;
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/download/dubbing/" + courseId, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                status = 0;
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("查询" + video_name_text + "返回:" + s);
                if (MyHttpUtils.isSuccess(s)) {
                    downloadDetail = GsonUtils.fromJson(s, DownloadDetail.class);
                    // Gathers, for every source, each dubbing clip URL plus the page video URL,
                    // the full set the local cache must hold for the package to count as present.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < downloadDetail.getResult().getSource().size(); i++) {
                        DownloadDetail.DownloadSource source = downloadDetail.getResult().getSource().get(i);
                        for (int j = 0; j < source.getDownload_info_video().size(); j++) {
                            list.add(source.getDownload_info_video().get(j).getDubbing_info_video());
                        }
                        list.add(source.getPage_video());
                    }
                    // When the stored package URL for this course name differs from the server's,
                    // the old cache folders are wiped and the saved progress for the new URL's MD5
                    // key is reset to 0. This method never writes zip_UrlSp.
                    if (!zip_UrlSp.getString(video_name_text, "").equals(downloadDetail.getResult().getCourse_download_url())) { //url地址更改
                        FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text + "/" + courseId));
                        FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text));
                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text);
                        progressSp.edit().putFloat(MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + "_progress", 0).commit();
                    }

                    // checkVideo's result decides the state. An empty list means every file is
                    // cached, giving 4 (finished). A non-empty list is reported to the server and
                    // gives 2 (ready to download). A null result also gives 2, with nothing
                    // reported.
                    List<String> list1 = videoCacheUtils.checkVideo(context, video_name_text + "/" + courseId, list);
                    if (list1 != null && list1.size() != 0) {
                        //上传查询异常名单
                        MyHttpUtils.uploadVideoError(context, list1, downloadDetail.getResult().getCourse());
                    }
                    if (list1 != null && list1.size() == 0) { //有配音包
                        // The finished-state UI update is queued on the calling thread's looper
                        // rather than run inline. It also records progress 1.0 so later resume
                        // checks see a complete package.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                status = 4;
                                progressSp.edit().putFloat(MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + "_progress", 1.0f).commit();
                                download_status.setBackgroundResource(R.mipmap.chapter_download_finished);
                                chapter_download_top.setVisibility(View.GONE);
                                chapter_download_bottom.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        status = 2;
                    }
                } else {   //查询配音包出错
                    // Returning to 0 lets the next tap on the download button retry checkFile.
                    status = 0;
                    ToastUtils.show(context, "查询" + video_name_text + "失败，请点击重新查询");
                }
            }
        });
    }


    private void findView() {
        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        tab_chapter_select = (RadioButton) findViewById(R.id.tab_chapter_select);
        tab_exercise = (RadioButton) findViewById(R.id.tab_exercise);
        practice = (GridView) findViewById(R.id.practice);
        gridview = (GridView) findViewById(R.id.gridview);
        root = (ViewGroup) findViewById(R.id.root);
        download_rl = (ViewGroup) findViewById(R.id.download_rl);

        view_bg = (ImageView) findViewById(R.id.view_bg);
        chapter_download_bottom = (ImageView) findViewById(R.id.chapter_download_bottom);
        chapter_download_top = (ImageView) findViewById(R.id.chapter_download_top);
        download_status = findViewById(R.id.download_status);
        chapter_select_bg = (ViewGroup) findViewById(R.id.chapter_select_bg);
        videoview = (ChapterVideoView) findViewById(R.id.videoview);
        analyze = (ScrollView) findViewById(R.id.analyze);
        tab_analyze = (RadioButton) findViewById(R.id.tab_analyze);
        no_course = (ImageView) findViewById(R.id.no_course);
        listview = (ListView) findViewById(R.id.listview);
        precise_guidance_ll = (ViewGroup) findViewById(R.id.precise_guidance_ll);
        precise_guidance_listview = (ListView) findViewById(R.id.precise_guidance_listview);
        no_guidance = (ViewGroup) findViewById(R.id.no_guidance);
        tip = (TextView) findViewById(R.id.tip);
        guidance_text = (TextView) findViewById(R.id.guidance_text);
        guidance_exp = (TextView) findViewById(R.id.guidance_exp);

        guidance_coin = (TextView) findViewById(R.id.guidance_coin);


        LogUtils.e("number:" + number);
        // Because onCreate maps 0 to -1 before findView runs, any course without a dubbing number,
        // and every teacher account, loses the analysis tab.
        if (number < 0 || sp.getBoolean("isTeacher", false)) {
            tab_analyze.setVisibility(View.GONE);
        }
        videoview.setNeedShadow(false);

        // Values other than 0, 1 or 2, such as the default -1, leave the background image unset.
        switch (collectionLevel) {
            case 0:
                MyBitmapUtils.display(view_bg, R.mipmap.book_junior_bg);
                break;
            case 1:
                MyBitmapUtils.display(view_bg, R.mipmap.book_senior_bg);
                break;
            case 2:
                MyBitmapUtils.display(view_bg, R.mipmap.book_intermediate_bg);
                break;
        }


        // AutoUtils from the autolayout library rescales the three tab buttons to the current
        // screen.
        AutoUtils.auto(tab_chapter_select);
        AutoUtils.auto(tab_exercise);
        AutoUtils.auto(tab_analyze);


    }

    /**
     * Chains two requests: the lesson situation list first, then the guidance list only when at
     * least one lesson exists. Callers are the analysis tab, the "preciseGuidance" receiver and
     * the guidance-removal callback, so the pane is rebuilt each time.
     */
    private void getCourseAndPreciseGuidance() {
        //请求课程学习情况列表
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/situation/" + courseId, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("获取学习情况列表返回:" + s);
                if (!MyHttpUtils.isSuccess(s)) {
                    return;
                }
                studyStatusBean = GsonUtils.fromJson(s, StudyStatusBean.class);
                // No lessons: show the placeholder image and hide the whole guidance block; the
                // guidance request is skipped entirely.
                if (studyStatusBean.getResult().getLessonList().size() == 0) { //暂无课程学习记录
                    no_course.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    MyBitmapUtils.display(no_course, R.mipmap.analyze_no_practice);
                    //隐藏精准指导
                    precise_guidance_ll.setVisibility(View.GONE);
                } else {
                    no_course.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    studyStatusAdapter = new LessonAdapter(context, studyStatusBean.getResult().getLessonList(), R.layout.item_study_status);
                    listview.setAdapter(studyStatusAdapter);

                    //请求精准指导列表
                    precise_guidance_ll.setVisibility(View.VISIBLE);
                    MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/guidance/" + courseId, "", new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult result) {
                            MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtils.e("获取精准指导返回:" + s);
                            if (!MyHttpUtils.isSuccess(s)) {
                                return;
                            }
                            preciseGuidanceBean = GsonUtils.fromJson(s, PreciseGuidanceBean.class);
                            //显示完成评测奖励
                            if (preciseGuidanceBean.getResult().getAward() != null) {
                                no_guidance.setVisibility(View.VISIBLE);
                                guidance_text.setVisibility(View.GONE);
                                tip.setText(preciseGuidanceBean.getResult().getAward().getTip());
                                guidance_exp.setText("经验+" + preciseGuidanceBean.getResult().getAward().getIncrease_exp());
                                guidance_coin.setText("可币+" + preciseGuidanceBean.getResult().getAward().getIncrease_coin());
                                //经验数为0,隐藏评测指导奖励
                                if (preciseGuidanceBean.getResult().getAward().getIncrease_exp() != 0) {
                                    precise_guidance_ll.setVisibility(View.VISIBLE);
                                } else {
                                    precise_guidance_ll.setVisibility(View.GONE);
                                }
                            } else {
                                //精准指导
                                guidance_text.setVisibility(View.VISIBLE);
                                precise_guidance_ll.setVisibility(View.VISIBLE);
                                precise_guidance_listview.setVisibility(View.VISIBLE);
                                no_guidance.setVisibility(View.GONE);
                            }

                            // A null list hides only the list view, leaving the block as set
                            // above.
                            if (preciseGuidanceBean.getResult().getDataList() == null) {
                                precise_guidance_listview.setVisibility(View.GONE);
                            } else {
                                //显示或隐藏整个模块
                                if (preciseGuidanceBean.getResult().getDataList().size() == 0 && preciseGuidanceBean.getResult().getAward() == null) {
                                    precise_guidance_ll.setVisibility(View.GONE);
                                } else {
                                    precise_guidance_ll.setVisibility(View.VISIBLE);
                                }
                                preciseGuidanceAdapter = new HomeworkGuidanceAdapter(context, preciseGuidanceBean.getResult().getDataList(), R.layout.item_precise_guidance);
                                precise_guidance_listview.setAdapter(preciseGuidanceAdapter);

                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Loads the exercise list once, when the exercise tab is first opened, and gives each item an
     * icon found by name. For example, type "Match" at level 1 gives mipmap "practice_match_1_1".
     * A recite entry is then inserted at index 0, so grid positions run one ahead of the server's
     * order.
     */
    private void getPractice() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/af/questions?courseId=" + courseId, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("获取课后作业返回:" + s);
                if (!MyHttpUtils.isSuccess(s)) {
                    return;
                }
                practiceBean = GsonUtils.fromJson(s, PracticeBean.class);

                for (int i = 0; i < practiceBean.getResult().getData().size(); i++) {
                    PracticeData data = practiceBean.getResult().getData().get(i);
                    data.setResId(ResIdUtil.getMipmapResId(context, "practice_" + data.getType().toLowerCase() + "_" + (collectionLevel) + "_1"));
                }

                //跟读的数据源
                PracticeData data = new PracticeData(courseId, "practice_recite");
                data.setResId(ResIdUtil.getMipmapResId(context, "practice_recite_" + (collectionLevel) + "_1"));
                practiceBean.getResult().getData().add(0, data);

                practiceAdapter = new PracticeSelectAdapter(context, practiceBean.getResult().getData(), R.layout.item_practice_after_class, ChapterSelectionActivity.this);
                practice.setAdapter(practiceAdapter);
            }
        });
    }

    /**
     * Needs a network and pauses the video first. The grid position indexes both `contents` and
     * the cover list, so the two must line up page for page. Both branches start DubbingActivity
     * with request code 1 and record clickIndex for onActivityResult.
     */
    private void gotoDubbing(final int position) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            videoview.pause();
            // A warning appears only on a non-wifi network while the package is not finished.
            // Example: status 4 on mobile data skips the dialog, since no large download is
            // pending.
            if (!NetworkUtils.isWifiConnected(context) && status != 4) {
                new CustomAlertDialog(context).setTitleText(context.getResources().getString(R.string.no_wifi)).setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        Intent intent10 = new Intent(context, DubbingActivity.class);
                        intent10.putExtra("videoPath", videoPath);
                        intent10.putExtra("lrcPath", courseDetailBean.getResult().getSubtitle_en());
                        intent10.putExtra("video_name", video_name_en_text);
                        intent10.putExtra("video_name_cn", video_name_text);
                        intent10.putExtra("courseId", courseId);
                        intent10.putExtra("content", contents.get(position));
                        intent10.putExtra("needRecord", true);
                        intent10.putExtra("number", number);
                        intent10.putExtra("page", courseDetailBean.getResult().getCoverList().get(position).getPage());
                        startActivityForResult(intent10, 1);
                        clickIndex = position;
                    }
                }).show();
            } else {
                clickIndex = position;
                Intent intent = new Intent(context, DubbingActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("lrcPath", courseDetailBean.getResult().getSubtitle_en());
                intent.putExtra("video_name", video_name_en_text);
                intent.putExtra("video_name_cn", video_name_text);
                intent.putExtra("courseId", courseId);
                intent.putExtra("number", number);
                intent.putExtra("content", contents.get(position));
                intent.putExtra("page", courseDetailBean.getResult().getCoverList().get(position).getPage());
                intent.putExtra("needRecord", true);
                startActivityForResult(intent, 1);
            }
        } else {
            ToastUtils.show(context, getString(R.string.network_fail));
        }
    }


    /**
     * 获取课程信息
     */
    private void initData() {
        // Set before either path; only setCourseInfo's subtitle callbacks clear it.
        isIniting = true;
        String jsonString = getIntent().getStringExtra("jsonString");
        // With no JSON passed in, the presenter is asked to load the course for courseId;
        // otherwise the JSON is parsed here and handed to setCourseInfo directly.
        if (TextUtils.isEmpty(jsonString)) {
            mPresenter.getCourseInfo(context, courseId);
        } else {
            CourseDetailBean bean = GsonUtils.fromJson(jsonString, CourseDetailBean.class);
            Map<String, String> covers = bean.getResult().getCovers();
            if (covers != null) {
                // Orders page keys numerically, so "1","10","2" become 1, 2, 10 rather than the
                // string order 1, 10, 2. Every key must parse as an int or compare throws
                // NumberFormatException.
                Map<String, String> map = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return Integer.parseInt(o1) - Integer.parseInt(o2);
                    }
                });
                for (String str : covers.keySet()) {
                    map.put(str, covers.get(str).toString());
                }
                // One Cover per page in ascending page order; this list becomes the chapter grid's
                // data and the source of each launch's "page" extra.
                List<Cover> list = new ArrayList<Cover>();
                for (String i : map.keySet()) {
                    Cover cover = new Cover();
                    cover.setPage(Integer.parseInt(i));
                    cover.setImageUrl(map.get(i).toString());
                    list.add(cover);
                }
                bean.getResult().setCovers(map);
                bean.getResult().setCoverList(list);
            }
            setCourseInfo(bean);
        }

        // Only dubbing versions (number not -1) check for a package; others hide every download
        // control.
        if (number != -1) { //配音版本,检查课程包
            checkFile();
        } else {
            download_status.setVisibility(View.GONE);
            chapter_download_top.setVisibility(View.GONE);
            chapter_download_bottom.setVisibility(View.GONE);
        }
    }


    /**
     * Runs the listener at once when nothing is queued or the current download is already
     * cancelled, passing a null dialog and which = 1, so listeners must not touch the dialog
     * argument. Otherwise it asks first; isBack only switches the wording between "return" and
     * "leave". On confirm the listener runs before the download is stopped.
     */
    private void onLeave(boolean isBack, final DialogInterface.OnClickListener lisntener) {
        if (videoCacheUtils.downloadMap.size() == 0) { //没有下载动作
            lisntener.onClick(null, 1);
        } else if (!videoCacheUtils.cancelable.isCancelled()) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitleText("现在" + (isBack ? "返回" : "离开") + "下载将暂停，确定现在" + (isBack ? "返回" : "离开") + "？");
            dialog.setCancelText("继续下载");
            dialog.setConfirmText("确认" + (isBack ? "返回" : "离开"));
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    lisntener.onClick(di, i);

                    videoCacheUtils.stopDownload();
                    stopDownloadAnimation();
                }
            });
            dialog.show();
        } else {
            lisntener.onClick(null, 1);
        }
    }

    private void setListener() {


        videoview.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In portrait, or when opened only to watch the video, the player's back button
                // acts as system back; in landscape it just rotates back to portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||getIntent().getBooleanExtra("watchvideo",false)) {
                    onBackPressed();
                } else {
                    changeScreen();
                }
            }
        });

        videoview.setFullscreenOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoPath is set only by setCourseInfo, so fullscreen is refused until the
                // course has loaded.
                if (TextUtils.isEmpty(videoPath)) {
                    ToastUtils.show(context, "未获取到视频地址!");
                    return;
                }
                changeScreen();

                // The first fullscreen entry shows a guide. After 300 ms the video pauses and its
                // controls are shown for 300000 ms (5 minutes) so they sit under the guide.
                // Dismissing the guide hides the controls and marks the guide as seen.
                if (GuideUtils.needGuide(context, "chapter_video")) {//全屏播放引导
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoview != null) {
                                if (videoview.isPlaying()) {
                                    videoview.pause();
                                }
                                videoview.show(300000);

                            }
                            guideDialog = new GuideDialog(context, 3, R.style.MyDialogStyle);
                            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (videoview != null) {
                                        videoview.hide();
                                    }
                                    GuideUtils.setGuide(context, "chapter_video");
                                }
                            });
                            guideDialog.show();


                        }
                    }, 300);
                }
            }
        });


        // Starting playback reports a watch event; pausing offers pending medals, but only while
        // this screen is in front.
        videoview.setOnPlayerStartAndPauseListener(new ChapterVideoView.OnPlayerStartAndPauseListener() {
            @Override
            public void onStageChange(boolean isStart) {
                if (isStart) {
                    //上传观看视频的数据
                    MedalReportUtils.watchVideoReport(context);
                } else {
                    if (isFront) {
                        showMedalDialog();
                    }
                }
            }
        });




        // The chapter tab starts initData only when no course is loaded and no load is running,
        // and the exercise tab fetches once. The analysis tab refetches on every selection.
        // onCreate checks the chapter tab, which selects it as the starting tab.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_chapter_select:
                        analyze.setVisibility(View.GONE);
                        chapter_select_bg.setVisibility(View.VISIBLE);
                        gridview.setVisibility(View.VISIBLE);
                        practice.setVisibility(View.GONE);
                        if (courseDetailBean == null && !isIniting) {
                            initData();
                        }
                        break;
                    case R.id.tab_exercise:
                        analyze.setVisibility(View.GONE);
                        chapter_select_bg.setVisibility(View.VISIBLE);
                        gridview.setVisibility(View.GONE);
                        practice.setVisibility(View.VISIBLE);
                        if (practiceBean == null) {
                            getPractice();
                        }
                        break;
                    case R.id.tab_analyze:
                        analyze.setVisibility(View.VISIBLE);
                        chapter_select_bg.setVisibility(View.GONE);
                        getCourseAndPreciseGuidance();


                        break;
                }
            }
        });


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // contents comes from the parsed subtitle; without it there is nothing to hand
                // DubbingActivity, so the tap is refused.
                if (contents == null || contents.size() == 0) {
                    ToastUtils.show(context, "字幕文件下载失败,无法配音");
                    return;
                }
                // With a download queued, the user must confirm leaving, which stops it, before
                // dubbing starts.
                if (videoCacheUtils.downloadMap.size() != 0) {
                    onLeave(false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoDubbing(position);
                        }
                    });
                } else {
                    gotoDubbing(position);
                }

            }
        });


        download_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value of status maps to one action: check, wait, offer download, pause, or
                // report done.
                switch (status) {
                    case 0:
                        ToastUtils.show(context, "开始检查文件...");
                        checkFile();
                        break;
                    case 1:
                        ToastUtils.show(context, "正在检查文件...");
                        break;
                    case 2: //开始下载
                        // Starting needs a network and the detail from checkFile; wifi gets a
                        // plain offer, other networks get a data-cost warning.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.show(context, context.getResources().getString(R.string.network_error));
                            return;
                        }
                        if (downloadDetail != null) {
                            if (NetworkUtils.isWifiConnected(context)) {
                                CustomAlertDialog dialog = new CustomAlertDialog(context);
                                dialog.setTitleText("下载故事学习包，学习体验更佳，跟读配音更流畅哟~");
                                dialog.setCancelText("取消");
                                dialog.setConfirmText("立即下载");
                                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                    }
                                });
                                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        CollectorUtils.OnEvent(context, "download_course");
                                        di.dismiss();
                                        startDownload();
                                    }
                                });
                                dialog.show();
                            } else { //流量网络提示
                                CustomAlertDialog dialog = new CustomAlertDialog(context);
                                // The remaining size is the package size minus the bytes already
                                // in the partial .zip.tmp, in whole MB. Example: 52428800 total
                                // with 10485760 on disk gives 40. The labels are swapped here, so
                                // the cancel listener, shown as "download now", is the one that
                                // starts the download.
                                File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text, MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + ".zip.tmp");
                                long size = 0;
                                if (file.exists()) {
                                    size = file.length();
                                }
                                dialog.setTitleText("下载故事学习包，学习体验更佳，但您正在使用移动网络，下载该学习包需要约" + ((downloadDetail.getResult().getZip_size() - size) / 1024 / 1024) + "MB流量");
                                dialog.setCancelText("立即下载");
                                dialog.setConfirmText("取消");
                                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                    }
                                });
                                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                        startDownload();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            ToastUtils.show(context, "未获取到下载信息...");
                        }
                        break;
                    // Pausing sets 2, so the next tap goes back through the download offer and
                    // resumes.
                    case 3:
                        videoCacheUtils.pause();
                        stopDownloadAnimation();
                        status = 2;
                        ToastUtils.show(context, getString(R.string.download_pause));
                        break;
                    case 4:
                        ToastUtils.show(context, "您已完成故事学习包的下载啦，现在使用跟读可获得绝佳体验~");
                        break;
                }
            }
        });
        // The download area follows the player's progress bar, but only appears in portrait; in
        // landscape it stays hidden.
        videoview.setOnProgressStatusChange(new ChapterVideoView.OnProgressStatusChange() {
            @Override
            public void statusChange(boolean isShow) {
                if (isShow) {
                    //竖屏时显示下载区域
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        download_rl.setVisibility(View.VISIBLE);
                    }

                } else {
                    download_rl.setVisibility(View.GONE);
                }
            }
        });

        // Dubs the line now playing. The current position is saved first, and request code 5 makes
        // onActivityResult keep it, so onStart seeks back there. The name, number and needRecord
        // extras are copied from this activity's own intent rather than from the loaded course.
        videoview.setOnDubbingClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentSelectBean content = videoview.getCurrentContent();
                if (content != null) {
                    playTime = videoview.getCurrentPosition();
                    Intent intent = new Intent(context, DubbingActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("content", content);
                    intent.putExtra("page", content.getPage());
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("fromVideo", true);
                    intent.putExtra("number", getIntent().getIntExtra("number", 0));
                    intent.putExtra("needRecord", getIntent().getBooleanExtra("needRecord", false));

                    startActivityForResult(intent, 5);
                } else {
                    ToastUtils.show(context, "暂未播放到跟读内容!");
                }

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                videoview.pause();
                //跳转到课时学习情况页
                Intent intent = new Intent(context, StudyStatusActivity.class);
                // The title is "课时" followed by the lesson's sort value, a space and its page.
                intent.putExtra("title", "课时" + studyStatusBean.getResult().getLessonList().get(position).getSort() + " " + studyStatusBean.getResult().getLessonList().get(position).getPage());
                intent.putExtra("lessonId", studyStatusBean.getResult().getLessonList().get(position).getLessonId());
                startActivity(intent);

            }
        });

        //精准指导列表条目点击事件
        precise_guidance_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A "video" item rotates to fullscreen and replays from 0, keeping the old
                // position for changeScreen to restore. It then asks the server to drop this
                // guidance, refreshing the pane only on success. Other types open the matching
                // exercise; when no type matches, practiceData ends as the last entry scanned.
                final Data data = preciseGuidanceBean.getResult().getDataList().get(position);
                if (data.getType().equals("video")) {
                    changeScreen();
                    isGuidance = true;
                    guidancePosition = videoview.getCurrentPosition();
                    videoview.seekTo(0);
                    //删除观看视频的精准指导
                    MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/remove/" + courseId, "", new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult result) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtils.e("删除观看视频返回:" + s);
                            getCourseAndPreciseGuidance();
                        }
                    });


                } else {
                    videoview.pause();
                    PracticeData practiceData = null;
                    if (practiceBean != null) {
                        for (int i = 0; i < practiceBean.getResult().getData().size(); i++) {
                            practiceData = practiceBean.getResult().getData().get(i);
                            if (practiceData.getType().toLowerCase().equals(data.getType())) {
                                break;
                            }
                        }
                        HomeworkUtils.gotoPractice(context, practiceData, data.getType(), data.getPage(), courseId, courseDetailBean.getResult().getCourseName(), courseDetailBean.getResult().getCourseNameEn());
                    } else {
                        // Exercises not loaded yet: fetch them and build the exercise grid just as
                        // getPractice does, then run the same type lookup. courseDetailBean must
                        // be set, since the course names are read from it.
                        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/af/questions?courseId=" + courseId, "", new OnRequestListener<String>() {
                            @Override
                            public void onFail(ErrorResult result) {
                                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                            }

                            @Override
                            public void onSuccess(String s) {
                                LogUtils.e("获取课后作业返回:" + s);
                                practiceBean = GsonUtils.fromJson(s, PracticeBean.class);
                                for (int j = 0; j < practiceBean.getResult().getData().size(); j++) {
                                    PracticeData item = practiceBean.getResult().getData().get(j);
                                    item.setResId(ResIdUtil.getMipmapResId(context, "practice_" + item.getType().toLowerCase() + "_" + (collectionLevel) + "_1"));
                                }

                                //跟读的数据源
                                PracticeData reciteData = new PracticeData(courseId, "practice_recite");
                                reciteData.setResId(ResIdUtil.getMipmapResId(context, "practice_recite_" + (collectionLevel) + "_1"));
                                practiceBean.getResult().getData().add(0, reciteData);

                                practiceAdapter = new PracticeSelectAdapter(context, practiceBean.getResult().getData(), R.layout.item_practice_after_class, ChapterSelectionActivity.this);
                                practice.setAdapter(practiceAdapter);

                                PracticeData practiceData = null;
                                for (int i = 0; i < practiceBean.getResult().getData().size(); i++) {
                                    practiceData = practiceBean.getResult().getData().get(i);
                                    if (practiceData.getType().toLowerCase().equals(data.getType())) {
                                        break;
                                    }
                                }

                                HomeworkUtils.gotoPractice(context, practiceData, data.getType(), data.getPage(), courseId, courseDetailBean.getResult().getCourseName(), courseDetailBean.getResult().getCourseNameEn());


                            }
                        });


                    }


                }
            }
        });


    }


    /**
     * WifiManager.EXTRA_WIFI_STATE carries the new wifi state; only the disabled and enabled
     * states act on downloads.
     */
    @Override
    protected void OnWifiDisconnect(Intent intent) {
        super.OnWifiDisconnect(intent);
        int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        switch (extra) {
            case WifiManager.WIFI_STATE_DISABLED: //wifi关闭
                LogUtils.e("wifi关闭");
                // Waits 2 seconds before checking, then branches. If another network (for example
                // mobile data) is up, a queued download is paused, status becomes 2 and the
                // data-cost dialog appears. With no network at all the download is stopped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            if (videoCacheUtils.downloadMap.size() != 0) {
                                videoCacheUtils.pause();
                                stopDownloadAnimation();
                                status = 2;
                                disconnectAlertDialog = new CustomAlertDialog(context);
                                File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text, MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + ".zip.tmp");
                                long size = 0;
                                if (file.exists()) {
                                    size = file.length();
                                }
                                disconnectAlertDialog.setTitleText("下载故事学习包，学习体验更佳，但您正在使用移动网络，下载该学习包需要约" + ((downloadDetail.getResult().getZip_size() - size) / 1024 / 1024) + "MB流量");
                                disconnectAlertDialog.setCancelText("立即下载");
                                disconnectAlertDialog.setConfirmText("取消");
                                disconnectAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        // The queue is copied, stopped and then put back, so after
                                        // stopDownload downloadMap still holds the same entries.
                                        // Later checks, such as wifi returning or onResume, can
                                        // then offer to resume.
                                        LinkedHashMap cloneMap = (LinkedHashMap) videoCacheUtils.downloadMap.clone();
                                        videoCacheUtils.stopDownload();
                                        stopDownloadAnimation();
                                        videoCacheUtils.downloadMap = (LinkedHashMap) cloneMap.clone();
                                        di.dismiss();
                                    }
                                });
                                disconnectAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                        videoCacheUtils.startDownload();
                                        startDownloadAnimation();
                                    }
                                });
                                disconnectAlertDialog.show();
                            }
                        } else {
                            videoCacheUtils.stopDownload();
                            stopDownloadAnimation();
                        }
                    }
                }, 2000);

                break;
            case WifiManager.WIFI_STATE_DISABLING: //wifi关闭中
                LogUtils.e("wifi关闭中");
                break;
            // When wifi returns with queued work, any open data-cost dialog is closed and the user
            // is asked whether to resume.
            case WifiManager.WIFI_STATE_ENABLED: //wifi连接上了
                LogUtils.e("wifi连接上了");
                if (videoCacheUtils.downloadMap.size() != 0) {
                    if (disconnectAlertDialog != null) {
                        disconnectAlertDialog.dismiss();
                    }
                    CustomAlertDialog dialog = new CustomAlertDialog(context);
                    dialog.setTitleText("有未完成任务，是否继续下载？");
                    dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                            videoCacheUtils.startDownload();
                            startDownloadAnimation();
                        }
                    });
                    dialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                        }
                    });
                    dialog.show();


                }
                break;
            case WifiManager.WIFI_STATE_ENABLING: //wifi开启中
                LogUtils.e("wifi开启中");
                break;
            case WifiManager.WIFI_STATE_UNKNOWN: //wifi未知
                LogUtils.e("wifi未知");
                break;
        }
    }


    /**
     * Requires downloadDetail from checkFile. Saved progress is keyed by the MD5 of the package
     * URL plus "_progress"; a non-zero value only changes the toast to "resuming". The download is
     * queued under the course's Chinese name, which onProgressUpDate matches against.
     */
    private void startDownload() {

        ToastUtils.show(context, "开始下载...");
        startDownloadAnimation(); //开始动画
        String pathMD5 = MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url());

        float progress = progressSp.getFloat(pathMD5 + "_progress", 0);
        if (progress != 0) {
            ToastUtils.show(context, getString(R.string.download_resume));
        }
        videoCacheUtils.addDownload(video_name_text, downloadDetail.getResult().getCourse_download_url());
    }


    /**
     * 开启下载按钮上下浮动动画
     */
    private void startDownloadAnimation() {
        // The set is built once: a 360 ms drop from -30 px to 0 combined with a fade-in, both
        // repeating forever. Later calls cancel and reset the same set before restarting it on the
        // top arrow.
        if (downloadAnimation == null) {
            downloadAnimation = new AnimationSet(true);//开启公用一个插值器


            translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -30f, Animation.ABSOLUTE, 0);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setDuration(360);


            alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setDuration(360);

            downloadAnimation.addAnimation(translateAnimation);
            downloadAnimation.addAnimation(alphaAnimation);
        } else {
            downloadAnimation.cancel();
            downloadAnimation.reset();
        }

        chapter_download_top.startAnimation(downloadAnimation);
    }

    /**
     * 停止下载按钮上下浮动动画
     */
    private void stopDownloadAnimation() {
        // The null check covers a stop before any start; the set and both child animations are
        // cancelled.
        if (downloadAnimation != null) {
            downloadAnimation.cancel();
            alphaAnimation.cancel();
            translateAnimation.cancel();
        }
    }


    /**
     * Toggles by the current orientation. To landscape: the video container fills the parent and
     * the download area hides. To portrait: the container gets a height scaled from 607 design
     * units, and a guidance replay returns to its saved position, paused.
     */
    public void changeScreen() {
        //取出当前的横竖屏的模式,判断是横屏还是竖屏
        int ori = this.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //切换为横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LogUtils.e("屏幕高度" + DensityUtil.getScreenHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            findViewById(R.id.fl).setLayoutParams(params);
            videoview.showFullWindow();
            download_rl.setVisibility(View.GONE);

            LogUtils.e("高度：" + videoview.getHeight());

        } else {
            //切换为竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(607));
            findViewById(R.id.fl).setLayoutParams(params);
            videoview.showSmallWindow();

            download_rl.setVisibility(View.VISIBLE);
            LogUtils.e("高度：" + videoview.getHeight());
            if (isGuidance) {
                videoview.seekTo(guidancePosition);
                videoview.pause();
                isGuidance = false;
                "".split("");
            }


            // Back in portrait with the video not playing, pending medals are shown.
            if (!videoview.isPlaying()) {
                //显示勋章获取提示框
                showMedalDialog();
            }
            // In multi-window mode on Android N and later, returning to portrait also runs the
            // base back handling directly, bypassing this class's onBackPressed, so the activity
            // closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (context.isInMultiWindowMode()) {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5 comes from the player's dubbing button; returning early keeps playTime so
        // onStart resumes where dubbing began.
        if (requestCode == 5) {
            return;
        }

        // From a chapter dubbing (request 1): result 1 re-attaches the adapter to redraw the grid,
        // result 2 marks the chapter opened. getChildAt takes an index relative to the first
        // visible cell; clickIndex 7 with first visible 4 gives child 3, and an off-screen cell
        // yields null and is skipped.
        if (requestCode == 1 && resultCode == 1) {
            gridview.setAdapter(adapter);
        } else if (requestCode == 1 && resultCode == 2) {
            datas.get(clickIndex).setOpened(true);
            View view = gridview.getChildAt(clickIndex - gridview.getFirstVisiblePosition());
            if (view != null) {
                view.findViewById(R.id.history).setVisibility(View.GONE);
            }
        }

        // Only ContentSelectActivity (request 2) with result 1 supplies a resume position and
        // subtitle language; every other request except 5 clears playTime.
        if (requestCode == 2 && resultCode == 1) {
            if (data != null) {
                playTime = data.getIntExtra("playTime", -1);
                videoview.setIsShowEn(data.getBooleanExtra("isShowingEn", false));
            }
        } else {
            playTime = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Opened only to watch the video, back closes the screen at once, whatever the
        // orientation.
        if (getIntent().getBooleanExtra("watchvideo",false)) {
            finish();
            return;
        }
        int orientation = this.getResources().getConfiguration().orientation;
        LogUtils.e("Backkkkkk:" + orientation);
        // Landscape back returns to portrait. In portrait, a queued download needs confirmation,
        // and pending medals are shown instead of leaving. medalList is null after
        // showMedalDialog, so the next back exits.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeScreen();
        } else {
            if (videoCacheUtils.downloadMap.size() != 0) {
                onLeave(true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else if (medalList != null) {
                videoview.pause();
                showMedalDialog();
            } else {
                super.onBackPressed();
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the player controls again after each rotation.
        videoview.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so they already hold these values while the base class's
        // onCreate runs.
        needListenerProgress = true;
        needListenerNetWork = true;
        darkStatubar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_selection);
        courseId = getIntent().getStringExtra("courseId");
        collectionLevel = getIntent().getIntExtra("collectionLevel", -1);
        number = getIntent().getIntExtra("number", 0);
        // Both local receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("preciseGuidance"));
        videoMedalReceiver = new VideoMedalReceiver(new VideoMedalReceiver.OnMedalReceiveListener() {
            @Override
            public void onReceiveMedal(ArrayList<MedalBean> medals) {
                if (medals != null) {
                    medalList = medals;
                }
            }
        });
        LocalBroadcastManager.getInstance(context).registerReceiver(videoMedalReceiver, new IntentFilter("showvideomedal"));

        // 0 comes from a missing extra as well as an explicit 0, and both become -1, the
        // no-dubbing sentinel.
        if (number == 0) {
            number = -1;
        }


        // playTime is saved only while the video plays, so its presence means playback should
        // resume at that point.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("playTime", -1) != -1) {
                playTime = savedInstanceState.getInt("playTime", -1);
            }
        }

        LogUtils.e("onCreate");
        mPresenter = new ChapterSelectPresenter(this);
        // Two separate preference files: one for each course's package URL, one for download
        // progress keyed by URL MD5.
        zip_UrlSp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/zip_url");
        progressSp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/downloadProgress");
        videoCacheUtils = new VideoCacheUtils(context);
        // findView reads number and collectionLevel, so it must run after they are taken from the
        // intent; setListener needs the views findView binds.
        findView();
        setListener();

        // Watch-only mode opens straight in landscape. The first full-screen pause tells the
        // server the guidance video was watched. isFirst turns false only on success, so a failed
        // request retries on the next pause, and success broadcasts a guidance refresh.
        if (getIntent().getBooleanExtra("watchvideo", false)) {
            changeScreen();
            videoview.setOnFullPauseClick(new View.OnClickListener() {

                boolean isFirst = true;
                @Override
                public void onClick(View v) {
                    if (!isFirst) return;
                    MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/remove/" + courseId, "", new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult result) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtils.e("删除观看视频返回:" + s);
                            isFirst = false;
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("preciseGuidance"));
                        }
                    });
                }
            });
        }

        //默认选中章节选择
        radio_group.check(R.id.tab_chapter_select);
        LogUtils.e("radio_group check onCreate");

    }



    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(videoMedalReceiver);
        handler.removeCallbacks(null);
        super.onDestroy();
    }

    /**
     * 把练习集合中的问题填到Intent中
     */
    private void sendQuestion(Intent intent, int position) {
        // Each question gets its list index before the list is attached as parcelables under
        // "datas". position is a grid position, so it already includes the recite entry at index
        // 0.
        if (practiceBean.getResult().getData().get(position) != null) {
            ArrayList<QuestionBean> data = practiceBean.getResult().getData().get(position).getContent();
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setIndex(i);
            }
            intent.putParcelableArrayListExtra("datas", data);
        }
    }

    /**
     * 练习条目点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each known exercise type opens its own screen with its questions, and all of them share
        // request code 3 and the common extras added at the end. The recite entry downloads the
        // subtitle and opens ContentSelectActivity with request code 2 itself. Unknown types only
        // show a "coming soon" toast.
        boolean isStartActivity = true;
        Intent intent = null;
        switch (practiceBean.getResult().getData().get(position).getType().toLowerCase()) {
            case "dialogue":
                intent = new Intent(context, ExerciseDailyActivity.class);
                sendQuestion(intent, position);
                break;
            case "worddict":
                intent = new Intent(context, ExercisePictureActivity.class);
                sendQuestion(intent, position);
                break;
            case "rewrite":
                intent = new Intent(context, ExerciseRewriteActivity.class);
                sendQuestion(intent, position);
                break;
            case "match":
                intent = new Intent(context, ExerciseMatchActivity.class);
                sendQuestion(intent, position);
                break;
            case "listenandfind":
                intent = new Intent(context, ExerciseListenAndFindActivity.class);
                sendQuestion(intent, position);
                break;
            case "practice_recite":
                // The recite flow needs the subtitle URL from the course detail, so nothing
                // happens before the course has loaded.
                if (courseDetailBean == null) {
                    return;
                }
                LoadingDialog.showLoading(context);
                MyHttpUtils.downloadLrcFile(context, courseDetailBean.getResult().getSubtitle_en(),
                        MD5Utils.getMD5(courseDetailBean.getResult().getSubtitle_en()) + ".lrc",
                        "正在下载字幕", new OnRequestListener<File>() {
                            @Override
                            public void onFail(ErrorResult result) {
                                LoadingDialog.dismissLoading();
                                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                                LogUtils.e("result:" + result.getCode());
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The downloaded subtitle is parsed into timed lines and then into
                                // the per-page content list that ContentSelectActivity receives.
                                List<LRC> parse = LrcParse.parse(context, file.getAbsolutePath());
                                for (int i = 0; i < parse.size(); i++) {
                                    LogUtils.e("解析字幕文件:" + parse.get(i).getPage() + "    " + parse.get(i).getTime());
                                }
                                ArrayList<ContentSelectBean> parseToContent = LrcParse.parseToContent(parse);
                                Intent intent = new Intent(context, ContentSelectActivity.class);
                                intent.putExtra("courseId", courseId);
                                intent.putParcelableArrayListExtra("contents", parseToContent);
                                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                                startActivityForResult(intent, 2);
                                LoadingDialog.dismissLoading();
                            }
                        });
                isStartActivity = false;
                break;
            case "trueorfalse":
                intent = new Intent(context, ExerciseJudgeActivity.class);
                sendQuestion(intent, position);
                break;
            case "spellwords":
                intent = new Intent(context, ExerciseSpellWordsActivity.class);
                sendQuestion(intent, position);
                break;
            default:
                ToastUtils.show(context, "敬请期待...");
                isStartActivity = false;
                break;
        }
        if (isStartActivity) {
            intent.putExtra("courseId", courseId);
            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoview.isPlaying()) {
            // Only a playing video leaves a position to restore; otherwise -1 stops onStart from
            // seeking.
            playTime = videoview.getCurrentPosition();
        } else {
            playTime = -1;
        }
        isFront = false;
        videoview.pause();
        CollectorUtils.onPause(this);
    }

    /**
     * Download broadcasts carry the task name and a status code: 0 downloading, 1 paused or
     * cancelled, 2 finished, 3 failed. Each is mapped onto this screen's status.
     */
    @Override
    protected void onProgressUpDate(Intent intent) {
        super.onProgressUpDate(intent);

        String name = intent.getStringExtra("name");
        int Downlaodstatus = intent.getIntExtra("status", -1);
        // Broadcasts for other courses are ignored, matched by the name that startDownload queued.
        if (name.equals(video_name_text)) {
            switch (Downlaodstatus) {
                case 0:
                    status = 3;
                    // The percentage, raised to at least 9 and shown as 110 at 100, is only logged
                    // here.
                    float progress = progressSp.getFloat(MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + "_progress", 0);
                    if (progress != 0) {
                        int p = (int) (progressSp.getFloat(MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + "_progress", 0) * 100);
                        if (p < 9)
                            p = 9;
                        LogUtils.e("下载进度:" + (p == 100 ? 110 : p));
                    }
                    break;
                case 1:
                    status = 2;
                    // If the task is still in the queue it was paused; otherwise it was cancelled.
                    if (videoCacheUtils.downloadMap.containsKey(name)) {
                        ToastUtils.show(context, name + getString(R.string.download_pause));
                    } else {
                        ToastUtils.show(context, name + "下载取消");
                    }
                    break;
                case 2:
                    status = 4;
                    ToastUtils.showSuccess(context, name + "下载完成");
                    stopDownloadAnimation();
                    download_status.setBackgroundResource(R.mipmap.chapter_download_finished);
                    chapter_download_top.setVisibility(View.GONE);
                    chapter_download_bottom.setVisibility(View.GONE);
                    break;
                case 3:
                    status = 2;
                    // The failure toast appears only on wifi; on other networks status just
                    // returns to 2 without a message.
                    if (NetworkUtils.isWifiConnected(context)) {
                        ToastUtils.show(context, name + "下载失败");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        CollectorUtils.onResume(this);
        // onStop pauses any queued download, so returning with work still queued asks whether to
        // resume it or drop it.
        if (videoCacheUtils.downloadMap.size() != 0) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitleText(getString(R.string.out_download_pause));
            dialog.setCancelText("返回");
            dialog.setConfirmText("继续下载");
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    startDownload();
                }
            });
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    videoCacheUtils.stopDownload();
                    stopDownloadAnimation();
                }
            });
            dialog.show();
        }

        //显示勋章获取提示框
        showMedalDialog();
    }

    private void showMedalDialog() {
        // Medals wait while the video is fullscreen. The list is cleared before the 500 ms delayed
        // show, so repeated calls from pause, rotation, resume or back never queue the same medals
        // twice.
        if (medalList != null && videoview != null && !videoview.isFullScreen()) {
            final List dialogs = new ArrayList<>();

            for (MedalBean medal : medalList) {
                dialogs.add(new MedalDetailDialog(context, medal).setShareMode(true));
            }
            medalList = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MedalDialogQueue.getInstance().addDialogs(dialogs).show();
                }
            }, 500);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saved only while playing, matching the check in onCreate that restores it.
        if (videoview.isPlaying()) {
            outState.putInt("playTime", videoview.getCurrentPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e("onStart:" + playTime);
        // Seeks to the remembered position and hides the controls.
        if (playTime != -1) {
            videoview.seekTo(playTime);
            videoview.hide();

        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen pauses queued downloads; onResume then offers to continue.
        if (videoCacheUtils.downloadMap.size() != 0) {
            videoCacheUtils.pause();
            stopDownloadAnimation();
        }


        super.onStop();
    }

    @Override
    public void setCourseInfo(CourseDetailBean bean) {
        // Receives the loaded course, from the parsed JSON or from the presenter's request. It
        // stores the video URL and names, records course history for dubbing versions only, then
        // downloads the subtitle to build the chapter grid. A null cover list stops here, before
        // the video or subtitle is set.
        courseDetailBean = bean;
        lrcPath = bean.getResult().getSubtitle_en();
        if (number != -1) {
            CourseHistoryUtils.setHistory(context, configFileUtils.getString("userId", ""), courseDetailBean.getResult().getImg(), courseId, getIntent().getStringExtra("video_name_cn"), collectionLevel);
        }

        videoPath = courseDetailBean.getResult().getVideo();
        video_name_en_text = bean.getResult().getCourseNameEn();

        video_name_text = bean.getResult().getCourseName();
        videoview.setVideoName(video_name_text);
        imageUrl = bean.getResult().getImg();


        datas = bean.getResult().getCoverList();

        if (datas == null) {
            ToastUtils.show(context, "暂无配音!");
            return;
        }

        // The URI is set and then paused at once, so the video does not start until the user plays
        // it.
        videoview.setVideoURI(Uri.parse(videoPath));
        videoview.pause();

        // The subtitle is cached under the MD5 of its URL plus ".lrc". Only once it parses do
        // `contents` and the chapter grid exist, so chapter taps work only after this callback.
        MyHttpUtils.downloadLrcFile(context, bean.getResult().getSubtitle_en(), MD5Utils.getMD5(bean.getResult().getSubtitle_en()) + ".lrc", "正在下载字幕", new OnRequestListener<File>() {
            @Override
            public void onSuccess(File result) {
                LogUtils.e("下载字幕文件返回");
                try {
                    List<LRC> parse = LrcParse.parse(new FileInputStream(result));
                    contents = LrcParse.parseToContent(parse);
                    adapter = new ChapterSelectAdapter(context, datas, R.layout.item_dubbing_select, courseId, collectionLevel);
                    gridview.setAdapter(adapter);
                    List<GuideBean> guideList = new ArrayList<>();
                    // guideDialog must be null, so this never stacks on the fullscreen guide. The
                    // first-run guide covers download and exercises for dubbing versions,
                    // exercises only otherwise. If it was already seen, dubbing versions may still
                    // get the download-only guide. Coordinates are design units scaled by
                    // AutoUtils.
                    if (guideDialog == null && GuideUtils.needGuide(context, "chapter_3.0.7")) {
                        if (number != -1) {
                            guideList.add(new GuideBean(R.mipmap.guide_chapter_download_2, AutoUtils.getPercentWidthSize(148), AutoUtils.getPercentHeightSize(54), AutoUtils.getPercentWidthSize(887), AutoUtils.getPercentWidthSize(313)));
                            guideList.add(new GuideBean(R.mipmap.guide_chapter_practice_1, AutoUtils.getPercentWidthSize(156), AutoUtils.getPercentHeightSize(623), AutoUtils.getPercentWidthSize(711), AutoUtils.getPercentHeightSize(305)));
                            guideList.add(new GuideBean(R.mipmap.guide_chapter_practice_2, AutoUtils.getPercentWidthSize(127), AutoUtils.getPercentHeightSize(623), AutoUtils.getPercentWidthSize(895), AutoUtils.getPercentHeightSize(305)));

                        } else {
                            guideList.add(new GuideBean(R.mipmap.guide_chapter_practice_1, AutoUtils.getPercentWidthSize(390), AutoUtils.getPercentHeightSize(623), AutoUtils.getPercentWidthSize(711), AutoUtils.getPercentHeightSize(305)));
                        }
                        guideDialog = new GuideDialog(context, guideList);
                        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface di) {
                                GuideUtils.setGuide(context, "chapter_3.0.7");
                                if (number != -1) {
                                    GuideUtils.setGuide(context, "chapter_download3.0.7");
                                }
                            }
                        });
                        guideDialog.show();
                    } else if (guideDialog == null && GuideUtils.needGuide(context, "chapter_download3.0.7")) {
                        if (number != -1) {
                            guideList.add(new GuideBean(R.mipmap.guide_chapter_download_2, AutoUtils.getPercentWidthSize(148), AutoUtils.getPercentHeightSize(54), AutoUtils.getPercentWidthSize(887), AutoUtils.getPercentWidthSize(313)));
                            guideDialog = new GuideDialog(context, guideList);
                            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface di) {
                                    GuideUtils.setGuide(context, "chapter_download3.0.7");
                                }
                            });
                            guideDialog.show();
                            LogUtils.e("guideDialog.show()2");
                        }
                    }
                    // Gives the player its English subtitle and course id once the grid is built.
                    videoview.setEnSubtitle(bean.getResult().getSubtitle_en(), bean.getResult().getCourseId());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Cleared on both success and failure, so switching back to the chapter tab can
                // retry initData if no course was stored.
                isIniting = false;
            }

            @Override
            public void onFail(ErrorResult result) {
                ToastUtils.show(context, "下载字幕文件失败!");
                isIniting = false;
            }
        });
    }
}
