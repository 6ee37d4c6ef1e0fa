/*
 * Shows one dubbing page of a course and runs the download of the course's dubbing pack. The page
 * preview request plays the page video, from the local cache if present, and fills the performance
 * count and a horizontal recent list. A paged rank list supports pull-to-refresh and load-more. A
 * separate download-detail request checks cached videos and sets `status`, which decides what the
 * goto_dubbing button does: retry, recheck, prompt and download, pause, or open
 * SingleDubbingActivity. Progress broadcasts, the "checkFile" broadcast and lifecycle hooks keep
 * `status`, the button image and the progress overlay in step.
 */
package com.zendabex.student.dubbing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dubbing.adapter.AllRankAdapter;
import com.zendabex.student.dubbing.adapter.RankAdapter;
import com.zendabex.student.dubbing.adapter.RankListItemDecoration;
import com.zendabex.student.dubbing.bean.DubbingPagePreview;
import com.zendabex.student.dubbing.bean.PageRank;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.homepage.bean.DownloadDetail;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.DubbingVideo;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

/**
 * 分页预览
 */

public class DubbingChapterDetailActivity extends BaseActivity {


    /**
     * Custom player for the page video, prepared in initData only while `videoUrl` is empty; its
     * position is saved on pause and restored on resume.
     */
    private DubbingVideo videoview;
    ListView listview;
    RecyclerView recyclerview;
    SmartRefreshLayout smartRefreshLayout;
    ImageView back;
    TextView tv_page;
    TextView no_rank;
    TextView duration;
    ImageView goto_dubbing;
    ImageView goto_dubbing_progress;
    TextView dubbing_num;

    /**
     * Adapter over `datas`, which holds every rank row loaded so far; getRankList appends each
     * page and clears the list only when skip is 0.
     */
    AllRankAdapter allRankAdapter;
    List<PageRank.Rank> datas = new ArrayList<>();

    /**
     * Both values come from the launching intent and are replaced in onNewIntent; together they
     * build the preview and rank request paths.
     */
    String pageId;
    int page;
    /**
     * Page size for rank requests; a response shorter than this turns load-more off.
     */
    int limit = 20;
    /**
     * Empty until the first preview response arrives, which prepares the video once; onNewIntent
     * sets it back to null so the next page's video is loaded.
     */
    String videoUrl;
    String video_name_cn;

    /**
     * Playback position in milliseconds, written in onPause and kept across recreation through the
     * saved-state bundle under "currentPosition".
     */
    int currentPosition;
    /**
     * Passed to the first preview request and cleared when it succeeds; OnWifiDisconnect also
     * reads and clears it to skip one Wi-Fi-disabled event.
     */
    boolean isFirst = true;
    DubbingPagePreview dubbingPagePreview;
    /**
     * Written by checkFile, downloadVideo, onProgressUpDate, onStop and the case-1 and case-3
     * click branches; the goto_dubbing click switches on it.
     */
    int status = 0;//未下载0，正在校验状态1，暂停下载2，正在下载3，已下载4
    VideoCacheUtils videoCacheUtils;
    /**
     * checkFile appends every source's per-role videos and page video here, then checks the whole
     * list against the local cache.
     */
    List<String> urls = new ArrayList<>();
    /**
     * Null until the download request succeeds; once set, getFileUrl reuses it and skips the
     * network.
     */
    DownloadDetail downloadDetail;
    /**
     * Keyed by `video_name_cn`; a true value means the first-download prompt was already shown for
     * that course.
     */
    ConfigFileUtils downloadAlertSp;
    TextView video_name;
    FileCheckBroadcastReceiver fileCheckBroadcastReceiver;
    Handler handler = new Handler();
    PageRank pageRank;
    /**
     * Holds saved download progress under "<md5 of zip url>_progress"; it is opened only inside
     * getFileUrl's success callback, so downloadVideo and setProgress depend on that request
     * having succeeded.
     */
    ConfigFileUtils sharedPreferences;
    ViewGroup rank_rl;
    /**
     * Created once so that initView, which onNewIntent runs again, does not stack a second
     * decoration on the recycler view.
     */
    RankListItemDecoration rankListItemDecoration;
    BaseActivity.ActivityRefreshReceiver refreshReceiver;


    /**
     * Binds the views, writes the page label, video name and duration, and wires back, refresh and
     * load-more. It needs `page`, `video_name_cn` and `videoCacheUtils` to be set first, and it
     * must run before initData because getRankList uses `allRankAdapter`.
     */
    private void initView() {
        videoview = (DubbingVideo) findViewById(R.id.videoview);
        listview = (ListView) findViewById(R.id.listview);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        back = (ImageView) findViewById(R.id.back);
        tv_page = findViewById(R.id.page);
        no_rank = findViewById(R.id.no_rank);
        duration = (TextView) findViewById(R.id.duration);
        goto_dubbing = (ImageView) findViewById(R.id.goto_dubbing);
        goto_dubbing_progress = findViewById(R.id.goto_dubbing_progress);
        dubbing_num = findViewById(R.id.dubbing_num);
        rank_rl = findViewById(R.id.rank_rl);
        video_name = findViewById(R.id.video_name);
        videoview.setActivity(context);
        videoview.setNeedBigPlay(false);
        tv_page.setText("P" + page);
        video_name.setText(video_name_cn);

        // The "duration" extra is in milliseconds; minutes are truncated and the remaining seconds
        // are rounded to the nearest whole second.
        int durationg = getIntent().getIntExtra("duration", 0);
        int minute = (int) (durationg / 1000 / 60f);
        int second = Math.round((durationg - minute * 1000 * 60) / 1000f);
        // Rounding can reach 60 seconds, so it carries into minutes: 119700 ms gives minute 1 and
        // a remainder of 59.7 s, which rounds to 60, so the label becomes "02:00". 125600 ms gives
        // "02:06".
        if (second >= 60) {
            minute++;
            second -= 60;
        }
        // A negative extra leaves the label unchanged; values below ten get a leading zero.
        if (minute >= 0 && second >= 0) {
            duration.setText((minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second)));
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Restores the loop choice that the loop listener in setListener persists under
        // "needLoop".
        videoview.setLoop(sp.getBoolean("needLoop", false));
        allRankAdapter = new AllRankAdapter(context, datas, R.layout.item_dubbing_allrank, videoCacheUtils);
        listview.setAdapter(allRankAdapter);
        // A grid with one span in horizontal orientation lays the recent entries out as a single
        // scrolling row.
        recyclerview.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false));
        if (rankListItemDecoration == null) {
            rankListItemDecoration = new RankListItemDecoration(10);
            recyclerview.removeItemDecoration(rankListItemDecoration);
            recyclerview.addItemDecoration(rankListItemDecoration);
        }

        smartRefreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh reruns initData, which re-requests the preview and the download detail
        // and reloads ranks from skip 0.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        // Uses the number of rows already loaded as the offset, so with 40 rows loaded the next
        // request asks for skip=40.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getRankList(datas.size());
            }
        });

    }


    /**
     * Starts three requests that run independently: the download detail (getFileUrl), the page
     * preview, and the first rank page. The preview callback fills the count label and the recent
     * list, and starts the video on its first success only.
     */
    private void initData() {
        getFileUrl();
        MyHttpUtils.requestGet(context, isFirst, Constants.BaseUrl + "/v1/dubbing/pages/" + pageId, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取分页预览返回:" + result);
                isFirst = false;
                dubbingPagePreview = GsonUtils.fromJson(result, DubbingPagePreview.class);
                // At a million or more, the count is shown in millions with one decimal: 1,234,567
                // becomes 12.34567, rounds to 12, then becomes 1.2, giving "1.2M". 3,000,000 gives
                // 3.0, which has no fraction, so it shows "3M". Above 99 whole units it falls back
                // to integer division, so 150,000,000 shows "150M".
                if (dubbingPagePreview.getResult().getCount() > 999999) {
                    BigDecimal bigDecimal = new BigDecimal(Math.round(dubbingPagePreview.getResult().getCount() / 100000d) / 10d);
                    if (bigDecimal.intValue() > 99) {
                        dubbing_num.setText("已有" + dubbingPagePreview.getResult().getCount() / 1000000 + "M次配音表演");
                    } else {
                        if (bigDecimal.doubleValue() - bigDecimal.intValue() == 0) {
                            dubbing_num.setText("已有" + bigDecimal.intValue() + "M次配音表演");
                        } else {
                            dubbing_num.setText("已有" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M次配音表演");
                        }
                    }
                } else if (dubbingPagePreview.getResult().getCount() > 999) {
                    BigDecimal bigDecimal = new BigDecimal(Math.round(dubbingPagePreview.getResult().getCount() / 100d) / 10d);
                    if (bigDecimal.intValue() > 99) {
                        dubbing_num.setText("已有" + dubbingPagePreview.getResult().getCount() / 1000 + "K次配音表演");
                    } else {
                        if (bigDecimal.doubleValue() - bigDecimal.intValue() == 0) {
                            dubbing_num.setText("已有" + bigDecimal.intValue() + "K次配音表演");
                        } else {
                            dubbing_num.setText("已有" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "K次配音表演");
                        }
                    }
                } else {
                    dubbing_num.setText("已有" + dubbingPagePreview.getResult().getCount() + "次配音表演");
                }


                // A new RankAdapter is built on every preview success from the recent list plus
                // intent extras; it shares `videoCacheUtils` with the rank adapter.
                RankAdapter rankAdapter = new RankAdapter(context, dubbingPagePreview.getResult().getRecent(), getIntent().getStringExtra("courseId"), pageId, page, getIntent().getStringExtra("share_image"), video_name_cn, videoCacheUtils);
                recyclerview.setAdapter(rankAdapter);
                // The video is prepared only once per page, so a pull-to-refresh does not restart
                // playback.
                if (TextUtils.isEmpty(videoUrl)) {
                    videoUrl = dubbingPagePreview.getResult().getPageVideo();

                    // The cached copy lives at cache dir / video_name_cn / courseId / last URL
                    // segment of the page video. If present, it is played through a FileProvider
                    // URI under the "<package>.provider" authority; otherwise the remote URL is
                    // streamed.
                    File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + getIntent().getStringExtra("courseId") + "/" + dubbingPagePreview.getResult().getPageVideo().substring(dubbingPagePreview.getResult().getPageVideo().lastIndexOf("/") + 1));
                    if (file.exists()) {
                        LogUtils.e("本地视频");
                        videoview.prepare(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
                    } else {
                        videoview.prepare(Uri.parse(dubbingPagePreview.getResult().getPageVideo()));
                    }

                    videoview.start();
                }
            }
        });
        // Issued immediately and does not wait for the preview response.
        getRankList(0);
    }


    /**
     * Fetches the course download detail at most once per activity instance; later calls go
     * straight to checkFile with the stored detail.
     */
    private void getFileUrl() {
        if (downloadDetail == null) {
            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/download/dubbing/" + getIntent().getStringExtra("courseId"), "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                    // Going back to 0 makes the next goto_dubbing click retry this request.
                    status = 0;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("获取下载返回:" + result);
                    downloadDetail = GsonUtils.fromJson(result, DownloadDetail.class);
                    // Opened here, before checkFile, because checkFile may call setProgress, which
                    // reads this config.
                    sharedPreferences = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/downloadProgress");

                    checkFile(downloadDetail);
                }
            });
        } else {
            checkFile(downloadDetail);
        }
    }

    /**
     * Collects the course's video URLs, wipes the course's cache when its zip URL has changed,
     * checks the cache, reports failed URLs, and then sets `status` to 4 when complete or 2
     * otherwise.
     */
    private void checkFile(DownloadDetail downloadDetail) {
        // For each source, its per-role videos are added before its page video.
        for (int i = 0; i < downloadDetail.getResult().getSource().size(); i++) {
            DownloadDetail.DownloadSource downloadSource = downloadDetail.getResult().getSource().get(i);
            for (int j = 0; j < downloadSource.getDownload_info_video().size(); j++) {
                DownloadDetail.DownLoadInfo infoVideo = downloadSource.getDownload_info_video().get(j);
                urls.add(infoVideo.getDubbing_info_video());
            }
            urls.add(downloadSource.getPage_video());
        }

        status = 1;

        // The "zip_url" config is keyed by course name; when its value differs from the current
        // course download URL, the cached files are stale.
        String oldCourseFileUrl = ConfigFileUtils.getInstance(context, "zip_url").getString(video_name_cn, "");

        if (!oldCourseFileUrl.equals(downloadDetail.getResult().getCourse_download_url())) {
            // The course sub-folder is cleared first, then the whole course-name folder, and then
            // that folder itself is deleted.
            FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + downloadDetail.getResult().getCourse()));
            FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn));
            FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn);
        }
        // Returns the URLs whose cached files fail the check under "video_name_cn/course"; a
        // non-empty result is reported to the server.
        List<String> errorUrls = VideoCacheUtils.checkVideo(context, video_name_cn + "/" + downloadDetail.getResult().getCourse(), urls);
        if (errorUrls != null && errorUrls.size() != 0) {
            MyHttpUtils.uploadVideoError(context, errorUrls, downloadDetail.getResult().getCourse());
        }


        // Only a non-null empty list counts as fully cached; a null result is treated like missing
        // files and goes to status 2.
        if (errorUrls != null && errorUrls.size() == 0) {
            status = 4;
            MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing);
        } else {
            status = 2;
            MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
            setProgress();
        }

    }


    /**
     * Wires the goto_dubbing state machine, the rank item clicks and persistence of the loop
     * setting.
     */
    private void setListener() {
        goto_dubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    // The detail is unknown, so this shows a checking notice and starts the
                    // download-detail request again.
                    case 0:
                        ToastUtils.show(context, getString(R.string.checking_file_status));
                        getFileUrl();
                        break;
                    // Re-runs the cache check synchronously on the URLs gathered by checkFile and
                    // moves to 4 or 2 without a network call.
                    case 1:
                        ToastUtils.show(context, getString(R.string.checking_file_status));
                        List<String> errorUrls = videoCacheUtils.checkVideo(context, video_name_cn + "/" + downloadDetail.getResult().getCourse(), urls);
                        if (errorUrls != null && errorUrls.size() == 0) {
                            MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing);
                            status = 4;
                        } else {
                            status = 2;
                            MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
                        }
                        break;
                    // On the first tap per course, a dialog is shown whose cancel-slot button
                    // carries the download label and calls alertWifi, while the confirm-slot
                    // button only dismisses. Later taps go straight to alertWifi.
                    case 2:
                        if (!downloadAlertSp.getBoolean(video_name_cn, false)) {
                            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                            customAlertDialog.setTitleText("请先下载本课程配音包，获得更佳配音体验");
                            customAlertDialog.setCancelText("立即下载");
                            customAlertDialog.setConfirmText("取消");
                            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    alertWifi();
                                }
                            });
                            customAlertDialog.show();
                            // Recorded as soon as the dialog is shown, so it never appears again
                            // for this course even if the user dismisses it.
                            downloadAlertSp.edit().putBoolean(video_name_cn, true).commit();
                        } else {
                            alertWifi();
                        }
                        break;
                    // Pauses the running download; a later tap in state 2 resumes it through
                    // alertWifi.
                    case 3:
                        videoCacheUtils.stopDownload();
                        ToastUtils.show(context, getString(R.string.download_pause));
                        status = 2;
                        break;
                    // Logs the click event, then opens the dubbing screen with this page's sources
                    // and cached video lists.
                    case 4:
                        Map<String, Object> map = new HashMap<>();
                        map.put("course_name", getIntent().getStringExtra("courseNameEn"));
                        map.put("page", page);
                        CollectorUtils.OnEvent(context, "go_dubbing_click", map);
                        // If the preview has not loaded yet, this reloads the page and returns
                        // without navigating; the user must tap again.
                        if (dubbingPagePreview == null) {
                            initData();
                            return;
                        }
                        // Disabled to block a second launch from repeated taps; onResume makes it
                        // clickable again.
                        goto_dubbing.setClickable(false);
                        Intent intent = new Intent(context, SingleDubbingActivity.class);
                        List<Source> sources = new ArrayList<>();
                        List<String> urls = new ArrayList<>();
                        List<String> allUrls = new ArrayList<>();
                        // `allUrls` receives only the per-role dubbing videos of the source whose
                        // page id matches this page.
                        for (int j = 0; j < downloadDetail.getResult().getSource().size(); j++) {
                            DownloadDetail.DownloadSource downloadSource = downloadDetail.getResult().getSource().get(j);
                            if (pageId.equals(downloadSource.getPage_id())) {
                                for (int k = 0; k < downloadSource.getDownload_info_video().size(); k++) {
                                    DownloadDetail.DownLoadInfo infoVideo = downloadSource.getDownload_info_video().get(k);
                                    allUrls.add(infoVideo.getDubbing_info_video());
                                }
                                LogUtils.e("allUrls.size:" + allUrls.size());
                            }
                        }

                        // Sources with role "-" are skipped; the local `urls` shadows the field
                        // and stays index-aligned with `sources`.
                        for (int i = 0; i < dubbingPagePreview.getResult().getSources().size(); i++) {
                            Source source = dubbingPagePreview.getResult().getSources().get(i);
                            if (!"-".equals(source.getRole())) {
                                sources.add(source);
                                urls.add(source.getUrl());
                            }
                        }
                        // The casts hold because both lists were created as ArrayList just above.
                        intent.putParcelableArrayListExtra("sources", (ArrayList<? extends Parcelable>) sources);
                        intent.putStringArrayListExtra("allUrls", (ArrayList<String>) allUrls);
                        intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);

                        intent.putExtra("page", page);
                        intent.putExtra("pageId", pageId);
                        intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                        intent.putExtra("share_image", getIntent().getStringExtra("share_image"));
                        intent.putExtra("video_name_cn", video_name_cn);
                        startActivity(intent);
                        break;
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectorUtils.OnEvent(context, "dubbing_rank_click");
                // Opening a rank entry goes through onLeave, so an active download asks before it
                // is paused; request code 1 matches the check in onActivityResult.
                onLeave(false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) dialog.dismiss();
                        Intent intent = new Intent(context, UserProductionDetailActivity.class);
                        intent.putExtra("dubbingId", datas.get(position).getDubbingId());
                        intent.putExtra("page", page);
                        intent.putExtra("pageId", pageId);
                        intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                        intent.putExtra("userId", datas.get(position).getUserId());
                        intent.putExtra("share_image", getIntent().getStringExtra("share_image"));
                        intent.putExtra("video_name_cn", video_name_cn);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        });

        // Saves every loop toggle so initView can restore it next time.
        videoview.setOnLoopChangedListener(new DubbingVideo.OnLoopChangedListener() {
            @Override
            public void onChanged(boolean isLoop) {
                sp.edit().putBoolean("needLoop", isLoop).commit();
            }
        });
    }

    // Runs the action at once when nothing is downloading, otherwise asks before pausing the download
    private void onLeave(boolean isBack, DialogInterface.OnClickListener listener) {
        // With nothing downloading, the listener is called directly with a null dialog and `which`
        // set to 1, which is why both callers null-check the dialog before dismissing it.
        if (videoCacheUtils.downloadMap.size() == 0) {
            listener.onClick(null, 1);
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            // `isBack` picks the back wording or the leave wording for the title and the confirm
            // label.
            customAlertDialog.setTitleText("现在" + (isBack ? "返回" : "离开") + "下载将暂停，确定现在" + (isBack ? "返回" : "离开") + "？");
            customAlertDialog.setCancelText("继续下载");
            customAlertDialog.setConfirmText("确认" + (isBack ? "返回" : "离开"));
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The caller's action runs first, and the download is stopped after it.
                    listener.onClick(dialog, which);
                    videoCacheUtils.stopDownload();
                }
            });
            customAlertDialog.show();
        }
    }

    /**
     * On Wi-Fi this downloads at once; on mobile data it warns with the remaining size first; with
     * no network it shows a notice and stops any download.
     */
    private void alertWifi() {
        if (NetworkUtils.isWifiConnected(context)) {
            downloadVideo();
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            // The partial download is "<md5 of zip url>.zip.tmp" in the course folder; its length
            // is subtracted so a resumed download quotes only the bytes left.
            File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn, MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + ".zip.tmp");
            long cur = 0;
            if (file.exists()) {
                cur = file.length();
            }
            // For example, a zip of 157,286,400 bytes with 52,428,800 already written leaves
            // 104,857,600 bytes, which is shown as 100 MB. The cancel-slot button again continues
            // the download.
            customAlertDialog.setTitleText("当前正在使用移动网络，下载该配音包需要约" + (int) ((downloadDetail.getResult().getZip_size() - cur) / 1024 / 1024d) + "MB流量，建议在wifi环境下载");
            customAlertDialog.setCancelText("继续下载");
            customAlertDialog.setConfirmText("取消");
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadVideo();
                }
            });
            customAlertDialog.show();
        } else {
            ToastUtils.show(context, "网络连接已断开");
            videoCacheUtils.stopDownload();
        }
    }

    /**
     * Marks the state as downloading, swaps the button image, and queues the course zip under
     * `video_name_cn`, which is the same name that onProgressUpDate filters on.
     */
    private void downloadVideo() {
        // Without the detail there is no zip URL, so this only starts fetching it; the user has to
        // trigger the download again.
        if (downloadDetail == null) {
            getFileUrl();
            return;
        }
        status = 3;
        MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
        String courseUrl = MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url());
        // A non-zero saved fraction means a partial download exists, so a resume notice is shown.
        if (!(sharedPreferences.getFloat(courseUrl + "_progress", 0) == 0)) {
            ToastUtils.show(context, getString(R.string.download_resume));
        }
        // Queues the course zip, keyed by `video_name_cn`, in `videoCacheUtils`.
        videoCacheUtils.addDownload(video_name_cn, downloadDetail.getResult().getCourse_download_url());

    }


    /**
     * Reacts to Wi-Fi state changes carried in the intent. When Wi-Fi is disabled during a
     * download, it pauses the download and offers to continue on mobile data.
     */
    @Override
    protected void OnWifiDisconnect(Intent intent) {
        super.OnWifiDisconnect(intent);
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        switch (wifiState) {

            case WifiManager.WIFI_STATE_DISABLED:
                // The first disabled event seen while `isFirst` is still true is ignored and
                // clears the flag.
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // With nothing in the download map, there is nothing to pause and no dialog is
                // shown.
                if (videoCacheUtils.downloadMap.size() == 0) return;
                videoCacheUtils.stopDownload();
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                // Builds the same remaining-size estimate as alertWifi from the .zip.tmp length;
                // choosing to continue calls downloadVideo, which restarts the download on the
                // current network.
                File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn, MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + ".zip.tmp");
                long cur = 0;
                if (file.exists()) {
                    cur = file.length();
                }
                customAlertDialog.setTitleText("当前正在使用移动网络，下载该配音包需要约" + (int) ((downloadDetail.getResult().getZip_size() - cur) / 1024 / 1024d) + "MB流量，建议在wifi环境下载");
                customAlertDialog.setCancelText("继续下载");
                customAlertDialog.setConfirmText("取消");
                customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadVideo();
                    }
                });
                customAlertDialog.show();
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                LogUtils.e("wifi连接上了");
                break;
        }
    }


    /**
     * Order matters here: the extras and `videoCacheUtils` are set before initView, which uses
     * them, and initView runs before initData, which needs the rank adapter. The listeners are
     * attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needListenerNetWork = true;
        needListenerProgress = true;
        super.onCreate(savedInstanceState);
        LogUtils.e("DubbingChapterDetailActivity   onCreate");
        // Restores the playback position after recreation; onResume seeks to it.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
        }
        refreshReceiver = new ActivityRefreshReceiver();
        // Listens on the local "refreshranklist" action through the base class receiver; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refreshranklist"));
        setContentView(R.layout.activity_dubbing_chapter_detail);
        pageId = getIntent().getStringExtra("pageId");
        page = getIntent().getIntExtra("page", 0);
        videoCacheUtils = new VideoCacheUtils(context);
        video_name_cn = getIntent().getStringExtra("video_name_cn");
        fileCheckBroadcastReceiver = new FileCheckBroadcastReceiver();
        // The "checkFile" receiver is registered on the context and unregistered in onDestroy.
        registerReceiver(fileCheckBroadcastReceiver, new IntentFilter("checkFile"));
        downloadAlertSp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/isFirstDownload");

        // Runs once here; onNewIntent repeats initView and initData but not setListener.
        initView();
        initData();
        setListener();


    }

    /**
     * Finishes at once when nothing is downloading; otherwise it asks first and stops the download
     * on confirm.
     */
    @Override
    public void onBackPressed() {
        onLeave(true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Seeks to the saved position shifted by 10 ms: back 10 when the position is above 10, forward
     * 10 otherwise, so a saved position of 0 resumes at 10.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
        // Checks the saved position to choose whether to seek back or forward by 10 ms.
        if (currentPosition > 10) {
            videoview.seekTo(currentPosition - 10);
        } else {
            videoview.seekTo(currentPosition + 10);
        }
        // Undoes the setClickable(false) made when SingleDubbingActivity was launched.
        goto_dubbing.setClickable(true);
    }




    /**
     * Requests one page of `limit` rank rows starting at `skip`, appends them to `datas`, updates
     * load-more and the empty-state label, and then resizes the rank container after the layout
     * settles.
     */
    private void getRankList(int skip) {
        // A zero offset means a fresh load, so old rows are cleared and the list is notified
        // before the request.
        if (skip == 0) {
            datas.clear();
            allRankAdapter.notifyDataSetChanged();
        }


        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/dubbing/pages/" + pageId + "/rank?skip=" + skip + "&limit=" + limit, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取分页排行榜返回:" + result);
                pageRank = GsonUtils.fromJson(result, PageRank.class);

                if (pageRank.getResult() != null) {
                    // Load-more stays enabled only after a full page: with limit 20, a page of 15
                    // rows, or no result at all, disables it and shows the all-loaded notice.
                    if (pageRank.getResult().size() >= limit) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                        ToastUtils.show(context, "已加载全部数据");
                    }
                } else {
                    smartRefreshLayout.setEnableLoadMore(false);
                    ToastUtils.show(context, "已加载全部数据");
                }
                if (pageRank.getResult() != null) {
                    datas.addAll(pageRank.getResult());
                }
                // The notify is posted to the main-thread handler rather than called directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        allRankAdapter.notifyDataSetChanged();
                    }
                });

                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();

                if (datas.size() == 0) {
                    no_rank.setVisibility(View.VISIBLE);
                } else {
                    no_rank.setVisibility(View.GONE);
                }

                // Waits 300 ms so rank_rl has been laid out and its getTop and getHeight are
                // valid.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e(DensityUtil.getScreenHeight() + "            getTop:" + rank_rl.getTop() + "       " + rank_rl.getHeight() + "               " + smartRefreshLayout.getTop() + "        " + BaseActivity.getNavigationBarHeight(context));
                        // `leftHeight` is the screen height minus rank_rl's and the refresh
                        // layout's tops, plus the navigation bar height and 20 scaled units. When
                        // rank_rl is shorter than that, it gets that fixed height; otherwise it
                        // wraps its content.
                        int leftHeight = DensityUtil.getScreenHeight() - rank_rl.getTop() - smartRefreshLayout.getTop() + BaseActivity.getNavigationBarHeight(context) + AutoUtils.getPercentHeightSize(20);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rank_rl.getHeight() >= leftHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : leftHeight);
                        rank_rl.setLayoutParams(layoutParams);
                    }
                }, 300);


            }
        });
    }

    /**
     * Handles the "checkFile" broadcast by re-running getFileUrl, which rechecks the cache and
     * resets `status`.
     */
    public class FileCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The check is posted to a handler on the thread that runs onReceive instead of
            // running inside onReceive itself.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getFileUrl();
                }
            });
        }
    }




    /**
     * Reloads the rank list from offset 0, keeping the preview and the video as they are.
     */
    @Override
    protected void refresh() {
        getRankList(0);
    }

    /**
     * Unregisters both receivers and stops any running download before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(fileCheckBroadcastReceiver);
        if (videoCacheUtils.downloadMap.size() != 0) {
            videoCacheUtils.stopDownload();
        }
        if (refreshReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Reuses this instance for another page: the new intent replaces the old one, so later
     * getIntent calls see the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Clearing it lets initData prepare and start the new page's video.
        videoUrl = null;
        pageId = intent.getStringExtra("pageId");
        page = intent.getIntExtra("page", 0);
        datas.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                allRankAdapter.notifyDataSetChanged();
            }
        });
        // Rebinds the views and recreates the adapter over the same, now empty, `datas`;
        // `downloadDetail` is kept, so getFileUrl skips its request.
        initView();
        initData();
    }

    /**
     * Leaving the foreground pauses any active download and sets the state to paused, so the next
     * button tap offers to resume.
     */
    @Override
    protected void onStop() {
        if (videoCacheUtils.downloadMap.size() != 0) {
            videoCacheUtils.stopDownload();
            ToastUtils.show(context, getString(R.string.download_pause));
            status = 2;
        }
        super.onStop();
    }




    /**
     * A result code of 1 from the rank detail screen (request 1) triggers a recheck of the
     * downloaded files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            getFileUrl();
        }
    }

    /**
     * Saves the playback position before pausing, so onResume and onSaveInstanceState have a
     * current value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        currentPosition = videoview.getCurrentPosition();
        videoview.pause();
        CollectorUtils.onPause(this);
    }


    /**
     * Saves the playback position under "currentPosition" so onCreate can restore it after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPosition);
    }


    /**
     * Handles progress broadcasts only for this course's `video_name_cn`. State 0 (progress) sets
     * `status` to 3 and updates the overlay; state 1 sets 2; state 2 (success) stops the
     * downloader and sets 4; state 3 (failure) shows a notice and sets 2. Other values, including
     * the default -1, are ignored.
     */
    @Override
    protected void onProgressUpDate(Intent intent) {
        super.onProgressUpDate(intent);
        String name = intent.getStringExtra("name");
        int state = intent.getIntExtra("status", -1);
        // Called on `video_name_cn`, which must be non-null; the extra name may be null.
        if (video_name_cn.equals(name)) {
            switch (state) {
                case 0:
                    setProgress();
                    MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
                    status = 3;
                    break;
                case 1:
                    MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
                    status = 2;
                    break;
                case 2:
                    ToastUtils.showSuccess(context, getString(R.string.download_success));
                    videoCacheUtils.stopDownload();
                    MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing);
                    status = 4;
                    break;
                case 3:
                    ToastUtils.show(context, name + "课程下载失败");
                    status = 2;
                    break;

            }

        }

    }

    /**
     * Draws the partial-progress overlay over goto_dubbing from the saved progress fraction. It
     * does nothing until `downloadDetail` exists and hides the overlay when no progress is saved.
     */
    private void setProgress() {
        if (downloadDetail != null) {
            String courseUrl = MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url());
            if (!(sharedPreferences.getFloat(courseUrl + "_progress", 0) == 0f)) {
                goto_dubbing_progress.setVisibility(View.VISIBLE);
                // The stored value is a fraction from 0 to 1, truncated here to a whole percent,
                // so 0.505 becomes 50.
                int progress = (int) (sharedPreferences.getFloat(courseUrl + "_progress", 0) * 100);
                int width = 0;
                // Picks frame i where 3.3·i < progress < 3.3·(i+1), with width 54 + 11·i: progress
                // 50 gives frame 15 and width 219. Progress 2 matches no i, so the width stays 0
                // and the image is not changed.
                for (int i = 1; i <= 30; i++) {
                    if ((3.3f * i < progress && 3.3f * (i + 1) > progress)) {
                        width = 54 + 11 * i;
                        MyBitmapUtils.display(goto_dubbing_progress, ResIdUtil.getMipmapResId(context, "download_dubbing_progress_" + i));
                        break;
                    }
                }

                // The size and margins go through AutoUtils so they scale with the screen; the
                // height is always 134 scaled units, and only the width follows progress.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(width), AutoUtils.getPercentHeightSize(134));
                layoutParams.topMargin = AutoUtils.getPercentHeightSize(10);
                layoutParams.leftMargin = AutoUtils.getPercentWidthSize(9);
                layoutParams.rightMargin = AutoUtils.getPercentWidthSize(9);
                goto_dubbing_progress.setLayoutParams(layoutParams);
            } else {
                goto_dubbing_progress.setVisibility(View.GONE);
            }
        }
    }


}
