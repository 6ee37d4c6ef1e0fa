/*
 * Runs a follow-along speaking practice: it loads one page of subtitle sentences, lets the student
 * replay each sentence's clip and record it, and submits the scored recordings. In normal use
 * initData fetches the sentence list from the server and checks it against the cached lrc file;
 * teacher preview uses the intent's list as given. setUpDubbingView then builds the adapter and
 * opens the first row, and playVideo moves the open row on tap or scroll. The open row's views are
 * kept in shared fields. submit averages the scores, merges the per-row wav and xml files on a
 * background thread, and either posts the practice or hands homework to ScoreCheckActivity. After
 * a successful submit, the per-row files are cleared by the request listener, onActivityResult or
 * the delete broadcast.
 */
package com.zendabex.student.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.GuideReciteDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.task.adapter.DubbingNoViewHolderAdapter;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.ui.CanStopListView;
import com.zendabex.student.ui.DubbingVideoView;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.LrcParse;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MergeUtil;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.bean.LRC;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open row's child views are kept in fields so that playVideo can collapse and grey out the
 * previous row before expanding the next one. These fields are first filled by the delayed block
 * in setUpDubbingView, so playVideo must tolerate them still being null.
 */
public class DubbingActivity extends BaseShowMedalActivity {
    /**
     * Comes first from the intent's "datas" extra. Outside teacher preview, initData replaces it
     * with the server list and drops rows that have no subtitle. Its size is the number of scored
     * rows that submit requires and the number of per-row files it merges.
     */
    List<DubbingBean.Result> dubbingList;
    /**
     * A config file stored under the config path as dubbing_needcheck; gotoCheck writes true under
     * the task id before opening the score check screen.
     */
    ConfigFileUtils dubbingSp;
    String taskId;

    private TextView video_name;
    private DubbingVideoView videoView;
    WordClickTextView textView;
    TextView submit;
    private CanStopListView listView;
    ImageView back;
    ViewGroup title_rl;
    ImageView mark;
    ViewGroup use_network;
    ImageView dubbing_question;
    private DubbingNoViewHolderAdapter adapter;
    /**
     * The playback position captured in onPause; onResume seeks back to it unless it is zero.
     */
    int historyTime;
    private String video_name_text;
    /**
     * Set only in setUpDubbingView, from whether the first row's clip is already in the cache
     * directory. When it is false, the temporary network-use banner is shown.
     */
    boolean isLocal;
    private String video_name_text_cn;
    String lrcPath;
    /**
     * The expandable area of the row that is currently open; playVideo compares a tapped row
     * against it to skip reopening the same row.
     */
    ExpandableLayout openedView;
    int openedIndex;
    int score;
    /**
     * Recomputed on every scroll callback; true once the last list item is at least partly
     * visible.
     */
    boolean isEnd;
    String courseId;
    int page;
    String messageId;
    boolean isHomework;
    boolean isTeacherPreview;
    ViewGroup score_ll;
    ViewGroup index_ll;
    TaskModel model;
    boolean isScorll;
    /**
     * Holds only the current page and is passed to commitPractice as the list of practised pages.
     */
    ArrayList<Integer> pages;

    Handler handler = new Handler();
    /**
     * Seconds since the epoch when the screen last came to the foreground, used by onPause to add
     * the time spent to a homework's running total.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);
    /**
     * Becomes true once playback of the first row starts or the guide dialog is dismissed.
     */
    boolean canScorll = false;
    GuideDialog guideDialog;
    GuideReciteDialog scoreGuideDialog;
    /**
     * Checks once a second while the guide dialog is showing, keeping the video paused. When the
     * dialog is gone, it cancels itself, restarts the clip from position 0 and hides the title. If
     * the clip is streamed and the "number" extra is not -1, it also shows the network banner for
     * 4000 ms.
     */
    Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            if (guideDialog != null && guideDialog.isShowing()) {
                videoView.pause();
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
                videoView.seekTo(0);
                videoView.start();
                hideTitle();
                if (!isLocal && getIntent().getIntExtra("number", 0) != -1) {
                    use_network.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            use_network.setVisibility(View.GONE);
                        }
                    }, 4000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing);
        model = new TaskModelImp();
        // taskId and messageId both come from the "messageId" extra. taskId keys the stored
        // homework time and the dubbingSp flag; messageId goes into the homework file names.
        taskId = getIntent().getStringExtra("messageId");
        dubbingSp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/dubbing_needcheck");
        video_name_text = getIntent().getStringExtra("video_name");
        video_name_text_cn = getIntent().getStringExtra("video_name_cn");
        lrcPath = getIntent().getStringExtra("lrcPath");
        courseId = getIntent().getStringExtra("courseId");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        messageId = getIntent().getStringExtra("messageId");
        page = getIntent().getIntExtra("page", 0);
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        // In teacher preview this list is what gets shown. Otherwise initData overwrites it when
        // the server replies.
        dubbingList = (List<DubbingBean.Result>) getIntent().getSerializableExtra("datas");
        pages = new ArrayList<>();
        pages.add(page);
        // In preview the course id becomes the fixed value "just_preview". Every history key and
        // cache file name built from courseId is therefore separate from those of a real course.
        if (isTeacherPreview) {
            courseId = "just_preview";
            video_name_text = getIntent().getStringExtra("courseName");
        }
        findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.bgc_f2fbff));
        // Registered for the "deleteDubbingHistory" action, which this activity itself broadcasts
        // after a reward is granted.
        receiver = new DeleteDubbingHistoryReceiver();
        IntentFilter intentFilter = new IntentFilter("deleteDubbingHistory");
        registerReceiver(receiver, intentFilter);
        IntentFilter finished = new IntentFilter("homeworkFinishedReceiver");
        registerReceiver(finishedReceiver, finished);
        // findView must run before initData, because initData attaches a click listener to
        // videoView.
        findView();
        initData();
        setListener();
    }

    private void setListener() {
        dubbing_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help dialog is created on the first tap and reused on later taps.
                if (scoreGuideDialog == null) {
                    scoreGuideDialog = new GuideReciteDialog(context);
                    scoreGuideDialog.show();
                } else {
                    scoreGuideDialog.show();
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For homework, leaving needs confirmation. The dialog's cancel slot carries the
                // leave action and its confirm slot only dismisses the dialog, so the button text
                // is set to match those actions.
                if (isHomework) {
                    final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                    customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
                    customAlertDialog.setCancelText("确定");
                    customAlertDialog.setConfirmText("取消");
                    customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customAlertDialog.dismiss();
                            finish();
                        }
                    });
                    customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    customAlertDialog.show();
                } else {
                    // For non-homework practice, a back event is logged and the screen closes
                    // without asking. Teacher preview also deletes its cached files.
                    Map<String, Object> params = new HashMap<>();
                    params.put("action", "back");
                    params.put("type", "follow_up");
                    CollectorUtils.OnEvent(context, "practice_result", params);
                    if (isTeacherPreview) {
                        removePreviewCache();
                    }
                    finish();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter is null until setUpDubbingView has run, for example while the server
                // request is still pending; taps are ignored until then.
                if (adapter == null) {
                    return;
                }
                // In teacher preview, submit only discards the preview's files and exits; nothing
                // is sent.
                if (isTeacherPreview) {
                    removePreviewCache();
                    finish();
                    return;
                }
                if (adapter.isRecording) {
                    return;
                }
                // Every row must have a score first. With 5 rows and 4 scores, the toast is shown
                // and nothing is submitted.
                if (adapter.getScoreMap().size() < dubbingList.size()) {
                    ToastUtils.show(context, "请全部完成后再提交!");
                    return;
                }
                // Stops the adapter's playback before the merge starts reading the recorded files.
                adapter.stop();
                if (!isHomework) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("action", "submit");
                    params.put("type", "follow_up");
                    CollectorUtils.OnEvent(context, "practice_result", params);
                }
                submit();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the list snaps to the first visible row and opens it. The
                // snap is skipped during a recording so that the recording row stays open.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isEnd) {
                        isScorll = false;
                    }
                    if (!adapter.isRecording) {
                        listView.setSelection(listView.getFirstVisiblePosition());
                        View v2 = listView.getChildAt(0);
                        playVideo(v2, listView.getFirstVisiblePosition());
                    }
                    isScorll = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible item 5 plus 3 visible items against 8 in total gives
                // 8 >= 8, so the list counts as scrolled to the end.
                isEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while recording, so the open row cannot change mid-recording.
                if (adapter.isRecording) {
                    return;
                }
                listView.clearFocus();
                // At the end of the list, the tapped row is placed flush with the top. Otherwise
                // it is placed 70 pixels down from the top.
                if (isEnd) {
                    listView.setSelectionFromTop(position, 0);
                } else {
                    listView.setSelectionFromTop(position, 70);
                }
                playVideo(view, position);
            }
        });
    }

    /**
     * Teacher preview builds the view straight from the intent's list. Otherwise the list is built
     * only inside the success callback, so nothing is shown if the request fails.
     */
    private void initData() {
        if (isTeacherPreview) {
            setUpDubbingView();
        } else {
            // The request path is the course id followed by the page number.
            MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/practices/repeat/" + courseId + "/" + page, "", new OnRequestListener<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e("获取跟读信息返回:" + result);
                    DubbingBean dubbingBean = GsonUtils.fromJson(result, DubbingBean.class);
                    dubbingList = dubbingBean.getResult();
                    // The lrc entries are reduced to the non-empty lines of this page, and the
                    // server rows to those with a subtitle. The two lists can then be compared
                    // index by index.
                    Iterator<DubbingBean.Result> iterator = dubbingList.iterator();

                    List<LRC> list = LrcParse.parse(context, Constants.getLrcCacheDirPath(context) + "/" + MD5Utils.getMD5(lrcPath) + ".lrc");
                    Iterator<LRC> lrcIterator = list.iterator();
                    while (lrcIterator.hasNext()) {
                        LRC lrc = lrcIterator.next();
                        if (TextUtils.isEmpty(lrc.getContent()) || lrc.getPage() != page) {
                            lrcIterator.remove();
                        }
                    }
                    while (iterator.hasNext()) {
                        DubbingBean.Result bean = iterator.next();
                        if (TextUtils.isEmpty(bean.getSubtitle())) {
                            iterator.remove();
                        }
                    }
                    // A count mismatch is only logged. No content comparison is done, and the
                    // server list is still shown.
                    if (list.size() != dubbingList.size()) {
                        LogUtils.e("字幕文件和服务器跟读数量不一致");
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            LRC lrc = list.get(i);
                            final DubbingBean.Result bean = dubbingList.get(i);
                            // Lines are compared after removing carriage returns and trimming the
                            // ends, so line-ending differences alone do not count as a mismatch.
                            if (!bean.getSubtitle().replaceAll("\r", "").trim().equals(lrc.getContent().replaceAll("\r", "").trim())) {
                                LogUtils.e("字幕文件和服务器内容不一致");
                                LogUtils.e("服务器:" + bean.getSubtitle());
                                LogUtils.e("字幕文件:" + lrc.getContent());
                                // The flag is keyed by the lrc line text. A report is sent only
                                // when no flag exists for that text, and the flag is written only
                                // from the success callback.
                                final ConfigFileUtils lrcMistakeSp = ConfigFileUtils.getInstance(context, "lrcMistakeSp");
                                if (!lrcMistakeSp.getBoolean(lrc.getContent(), false)) {
                                    try {
                                        JSONObject content = new JSONObject();
                                        content.put("type", "lrcError");
                                        JSONObject lrcObject = new JSONObject();
                                        lrcObject.put("message", "字幕文件和服务器返回内容不一致");
                                        lrcObject.put("inServer", bean.getSubtitle());
                                        lrcObject.put("inLrc", lrc.getContent());
                                        lrcObject.put("page", page);
                                        lrcObject.put("courseId", courseId);
                                        lrcObject.put("courseName", R.id.course_name_cn);
                                        // Part of the mismatch report's payload, with the system
                                        // fixed as android.
                                        lrcObject.put("system", "android");
                                        content.put("content", lrcObject);
                                        final String content1 = lrc.getContent();
                                        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v2/upload/mistake", content.toString(), new OnRequestListener<String>() {
                                            @Override
                                            public void onSuccess(String result) {
                                                LogUtils.e("字幕不一致错误上传返回:" + result);
                                                lrcMistakeSp.edit().putBoolean(content1, true);
                                            }

                                            @Override
                                            public void onFail(ErrorResult errorResult) {

                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The loop stops after the first mismatch that has not been
                                    // reported yet, so each load sends at most one report.
                                    // Mismatches that already have a flag do not stop the loop.
                                    break;
                                }
                            }
                        }
                    }
                    // Runs whatever the outcome of the checks, so mismatches never block the
                    // practice.
                    setUpDubbingView();
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                }
            });
        }
        // A tap on the video hides the title bar only when videoView.isShowing is false.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isShowing) {
                    hideTitle();
                }
            }
        });
    }

    /**
     * Opens the first row in stages: it loads and pauses the first clip, after 100 ms it hides the
     * video controls, and after 500 ms it expands row 0. Another 600 ms later it may show the
     * first-use guide. The delays leave time for the list to lay out its children.
     */
    private void setUpDubbingView() {
        // The cache file name is the part of the first row's URL after its last '/', up to but not
        // including the URL's final character.
        String fileName = dubbingList.get(0).getDubbing_info_url().substring(dubbingList.get(0).getDubbing_info_url().lastIndexOf("/") + 1, dubbingList.get(0).getDubbing_info_url().length() - 1);
        // The local copy is looked for under the dubbing cache directory, then the Chinese video
        // name, then the course id.
        File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text_cn + "/" + courseId + "/" + fileName);

        if (file.exists()) {
            LogUtils.e("播放本地视频");
            isLocal = true;
            // A local clip is passed to the player as a content URI, using this package's
            // ".provider" authority.
            videoView.setVideoURI(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
        } else {
            isLocal = false;
            videoView.setVideoURI(Uri.parse(dubbingList.get(0).getDubbing_info_url()));
        }
        videoView.pause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.hide();
                video_name.setText(video_name_text);
            }
        }, 100);
        // The adapter gets the video view, the submit button and the config file, so its recording
        // and scoring state is what submit, the scroll handler and the lifecycle methods read
        // later.
        adapter = new DubbingNoViewHolderAdapter(context, dubbingList, videoView, courseId, isHomework, getIntent().getStringExtra("messageId"), submit, dubbingSp, page, video_name_text_cn);
        listView.setAdapter(adapter);
        adapter.setOnRunableStopListener(new DubbingNoViewHolderAdapter.OnRunableStopListener() {
            @Override
            public void onStop() {
                LogUtils.e("onStop");
            }
        });
        listView.setItemsCanFocus(false);
        // getChildAt(0) is null if the list has not laid out any row within 500 ms. In that case
        // the first row is not opened automatically.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
                final View view = listView.getChildAt(0);

                if (view != null) {
                    openedView = (ExpandableLayout) view.findViewById(R.id.openview);
                    textView = (WordClickTextView) view.findViewById(R.id.content);
                    score_ll = (ViewGroup) view.findViewById(R.id.score_ll);
                    mark = (ImageView) view.findViewById(R.id.mark);
                    index_ll = (ViewGroup) view.findViewById(R.id.index_ll);
                    final ImageView start_video = (ImageView) view.findViewById(R.id.start_video);
                    if (openedView != null) {
                        openedView.expand();
                        index_ll.setVisibility(View.VISIBLE);
                        videoView.seekTo(0);
                        // Playback starts right away only if the guide has already been created or
                        // is no longer needed. On a first visit the clip stays paused until
                        // guideRunnable restarts it after the guide closes.
                        if (guideDialog != null || !GuideUtils.needGuide(context, "dubbing")) {
                            // When the clip ends, the row's button switches back to the
                            // play-original icon.
                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                                }
                            });
                            videoView.start();
                            if (!isLocal && getIntent().getIntExtra("number", 0) != -1) {
                                use_network.setVisibility(View.VISIBLE);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        use_network.setVisibility(View.GONE);
                                    }
                                }, 4000);
                            }
                            canScorll = true;
                        } else {
                            videoView.pause();
                        }
                        hideTitle();
                        MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);
                        // The adapter gets the same icon view, so it can switch the icon when it
                        // starts or stops the clip itself.
                        adapter.imageView = start_video;
                        textView.setTextColor(getResources().getColor(R.color.text_7a7988));
                        // Score map keys are row indexes as strings, so "0" is the first row. The
                        // score area is shown only if that row has been scored before.
                        if (adapter != null && adapter.getScoreMap().get("0") != null) {
                            score_ll.setVisibility(View.VISIBLE);
                        }
                        mark.setVisibility(View.GONE);
                        // A spannable stored on the row (word-level marking) takes precedence.
                        // Otherwise the current text is set again as a plain string.
                        if (dubbingList.get(0).getSpannable() != null) {
                            textView.setText(dubbingList.get(0).getSpannable());
                        } else {
                            textView.setText(textView.getText().toString());
                        }

                        // The listener removes itself on its first update, so it fires only once.
                        openedView.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                            @Override
                            public void onExpansionUpdate(float expansionFraction, int state) {
                                openedView.setOnExpansionUpdateListener(null);
                            }
                        });
                        // The guide rectangles are taken from the on-screen positions of the play
                        // and record buttons. The extra 600 ms lets the expansion finish so that
                        // those positions are final.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (guideDialog == null && GuideUtils.needGuide(context, "dubbing")) {
                                    ImageView play_record = view.findViewById(R.id.play_record);
                                    ImageView start_record = view.findViewById(R.id.start_record);
                                    List<GuideBean> d = new ArrayList<>();
                                    int[] location = new int[2];
                                    start_video.getLocationOnScreen(location);
                                    // Each highlight is offset and sized in AutoUtils percentage
                                    // units, which scale the design pixel values to the screen.
                                    d.add(new GuideBean(R.mipmap.guide_dubbing_play_video, location[0] - AutoUtils.getPercentWidthSize(249), location[1] - AutoUtils.getPercentHeightSize(39), AutoUtils.getPercentWidthSize(540), AutoUtils.getPercentHeightSize(386)));
                                    start_record.getLocationOnScreen(location);
                                    d.add(new GuideBean(R.mipmap.guide_dubbing_start_record, location[0] - AutoUtils.getPercentWidthSize(266), location[1] - AutoUtils.getPercentHeightSize(39), AutoUtils.getPercentWidthSize(672), AutoUtils.getPercentHeightSize(449)));
                                    guideDialog = new GuideDialog(context, d);
                                    // Closing the guide records it as seen, so
                                    // GuideUtils.needGuide is false on later visits, and allows
                                    // scrolling.
                                    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            GuideUtils.setGuide(context, "dubbing");
                                            canScorll = true;
                                        }
                                    });
                                    guideDialog.setFullScreen(false);
                                    guideDialog.show();
                                    // Starts the once-a-second check that holds the video paused
                                    // until the guide is dismissed.
                                    handler.post(guideRunnable);
                                }
                            }
                        }, 600);
                    }
                }
            }
        }, 500);
    }

    /**
     * Does nothing if the view is null or already holds the open row. Otherwise it collapses the
     * previous row, rebinds the shared fields to the tapped row, and plays that row's clip.
     */
    private void playVideo(View view, int position) {
        if (view != null && openedView != view.findViewById(R.id.openview)) {
            // Stops whatever the adapter is playing before the clip source is switched.
            adapter.stop();
            if (openedView != null) {
                openedView.collapse();
                // The previous row gets its mark back only if its score text is non-empty, meaning
                // it was scored.
                if (score_ll.findViewById(R.id.score) != null && !TextUtils.isEmpty(((TextView) score_ll.findViewById(R.id.score)).getText().toString())) {
                    mark.setVisibility(View.VISIBLE);
                }
                index_ll.setVisibility(View.GONE);
                textView.setTextColor(getResources().getColor(R.color.text_c3c3c9));
                // Greys out the previous row and sets its text again as a plain string, dropping
                // any spans.
                textView.setText(textView.getText().toString(), false);
            }
            openedIndex = position;
            openedView = (ExpandableLayout) view.findViewById(R.id.openview);
            textView = (WordClickTextView) view.findViewById(R.id.content);
            mark = (ImageView) view.findViewById(R.id.mark);
            score_ll = (ViewGroup) view.findViewById(R.id.score_ll);
            index_ll = (ViewGroup) view.findViewById(R.id.index_ll);
            ImageView start_video = (ImageView) view.findViewById(R.id.start_video);
            if (openedView != null) {
                openedView.expand();
                index_ll.setVisibility(View.VISIBLE);
                // Uses the same file name rule as setUpDubbingView: text after the last '/', minus
                // the final character. Here isLocal is left unchanged.
                String fileName = dubbingList.get(position).getDubbing_info_url().substring(dubbingList.get(position).getDubbing_info_url().lastIndexOf("/") + 1, dubbingList.get(position).getDubbing_info_url().length() - 1);
                File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_text_cn + "/" + courseId + "/" + fileName);
                if (file.exists()) {
                    LogUtils.e("播放本地视频");
                    videoView.setVideoURI(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
                } else {
                    videoView.setVideoURI(Uri.parse(dubbingList.get(position).getDubbing_info_url()));
                }
                // Tells the adapter which row's clip is now playing.
                adapter.playingIndex = position;
                videoView.start();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                    }
                });
                hideTitle();
                MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);
                adapter.imageView = start_video;
                textView.setTextColor(getResources().getColor(R.color.text_7a7988));
                textView.setText(textView.getText().toString());
                // The score map is looked up by the row index as a string; for example, position 3
                // uses key "3".
                if (adapter != null & adapter.getScoreMap().get(position + "") != null) {
                    score_ll.setVisibility(View.VISIBLE);
                }
                mark.setVisibility(View.GONE);
                if (dubbingList.get(position).getSpannable() != null) {
                    textView.setText(dubbingList.get(position).getSpannable());
                }
            }
        }
    }

    /**
     * Only hides the bar; showTitle is the path that hides it again after a timeout.
     */
    private void hideTitle() {
        title_rl.setVisibility(View.GONE);
    }

    private void showTitle() {
        // Removing any pending hide first means repeated calls restart the 5000 ms countdown
        // instead of hiding early.
        title_rl.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideRunable);
        handler.postDelayed(hideRunable, 5000);
    }

    /**
     * Depends on isHomework, isTeacherPreview and video_name_text already being set by onCreate.
     * It chooses the back icon and submit label by mode.
     */
    private void findView() {
        video_name = (TextView) findViewById(R.id.tv_video_name);
        videoView = (DubbingVideoView) findViewById(R.id.videoview);
        listView = (CanStopListView) findViewById(R.id.listview);
        back = (ImageView) findViewById(R.id.homework_back);
        title_rl = (ViewGroup) findViewById(R.id.title_rl);
        use_network = (ViewGroup) findViewById(R.id.use_network);
        dubbing_question = (ImageView) findViewById(R.id.dubbing_question);
        videoView.setCanShowTitle(false);
        videoView.setCanShowPauseButton(false);
        videoView.setVideoName(video_name_text);
        videoView.canTouchProgress(false);
        videoView.hideProgress();
        submit = (TextView) findViewById(R.id.submit);
        if (isHomework) {
            back.setImageResource(R.mipmap.homework_back);
            submit.setText("提交");
        } else {
            back.setImageResource(R.mipmap.left_arrow);
            submit.setText("完成跟读");
        }
        // The button starts with the not-ready background; preview gets the submit background at
        // once, since its submit only exits.
        submit.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        if (isTeacherPreview) {
            submit.setBackgroundResource(R.mipmap.dubbing_submit);
        }
        videoView.setNeedShadow(false);
        videoView.needAlertWifi = false;

    }

    /**
     * Handles the reply to commitPractice in normal practice. For each row it deletes the recorded
     * wav and xml files and resets the practice history. It then shows the reward screen or a
     * success toast, and finishes with result 1.
     */
    OnRequestListener listener = new OnRequestListener<String>() {
        @Override
        public void onSuccess(String result) {
            LogUtils.e("提交跟读练习返回:" + result);
            for (int i = 0; i < dubbingList.size(); i++) {
                // In normal practice the row's history is removed and then added back with an
                // empty value. Homework history keys and file names also include the message id.
                if (!isHomework) {
                    PracticeHistoryUtils.removeHistory(context, courseId, "_dubbing_" + page, i + "");
                    FileUtils.removeFile(Constants.getXmlPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".xml");
                    FileUtils.removeFile(Constants.getPcmPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".wav");
                    PracticeHistoryUtils.addHistory(context, courseId, sp.getString("userId", ""), "_dubbing_" + page, i + "", "");
                } else {
                    PracticeHistoryUtils.addHistory(context, courseId, sp.getString("userId", ""), "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page, i + "", "");
                    FileUtils.removeFile(Constants.getHomeworkXmlPath(context), courseId + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page + "_" + i + ".xml");
                    FileUtils.removeFile(Constants.getHomeworkPcmPath(context), courseId + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page + "_" + i + ".wav");
                }
            }
            if (!isHomework) {
                TaskResultBean resultBean = GsonUtils.fromJson(result, TaskResultBean.class);
                // The reward screen opens only when an award exists and both its coin and
                // experience increases are non-zero. Otherwise a toast is shown and the method
                // returns after finishing.
                if (resultBean.getResult().getAward() != null && resultBean.getResult().getAward().getIncrease_coin() != 0 && resultBean.getResult().getAward().getIncrease_exp() != 0) {
                    Intent intent = new Intent(context, RewardActivity.class);
                    intent.putExtra("get_exp", resultBean.getResult().getAward().getIncrease_exp());
                    intent.putExtra("get_coin", resultBean.getResult().getAward().getIncrease_coin());
                    intent.putExtra("score", score);
                    intent.putExtra("isHomework", isHomework);
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                    intent.putExtra("extra_coin", resultBean.getResult().getAward().getExtra_coin());
                    intent.putExtra("extra_exp", resultBean.getResult().getAward().getExtra_exp());
                    intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                    intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                    intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    startActivity(intent);
                    // This broadcast also reaches this activity's own
                    // DeleteDubbingHistoryReceiver, which runs the same per-row cleanup again.
                    Intent deleteIntent = new Intent("deleteDubbingHistory");
                    sendBroadcast(deleteIntent);
                } else {
                    ToastUtils.showSuccess(getString(R.string.submit_success));
                    setResult(1);
                    finish();
                    return;
                }
            }
            // Clearing isRecorded stops finish from applying its own result check.
            adapter.isRecorded = false;
            LoadingDialog.dismissLoading();
            setResult(1);
            finish();
        }

        @Override
        public void onFail(ErrorResult errorResult) {
            // The loading dialog is dismissed and the shared network error handling reports the
            // failure; the recorded files are kept.
            LogUtils.e("提交失败2");
            LoadingDialog.dismissLoading();
            MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
        }
    };
    /**
     * Merged output paths, set in submit according to homework mode.
     */
    String allWavPath = "";
    String allXmlPath = "";
    /**
     * The xml wrapper before and after the rec_paper body. It is filled only while both values are
     * empty, so a second submit in the same activity reuses the wrapper from the first.
     */
    String head = "";
    String end = "";
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            hideTitle();
        }
    };

    /**
     * Averages the row scores and builds the per-row JSON. It then merges every row's wav into one
     * file and every row's xml body into one file on an io thread, and on the main thread either
     * opens the homework check or posts the practice.
     */
    private void submit() {
        score = 0;
        Set<String> keySet = adapter.getScoreMap().keySet();
        for (String key : keySet) {
            score += adapter.getScoreMap().get(key);
        }
        // An integer mean: row scores 80, 90 and 75 sum to 245, and 245 / 3 = 81.67 is truncated
        // to 81. With an empty map, 0 / 0 gives NaN, which casts to 0.
        score = (int) (score * 1f / adapter.getScoreMap().size());
        final ArrayList<String> pcmPaths = new ArrayList<>();
        final ArrayList<String> xmlPaths = new ArrayList<>();
        JSONArray infos = new JSONArray();
        // Builds one JSON object per entry in adapter.results. A JSONException on a row prints a
        // stack trace, and that row is left out of the array.
        for (int i = 0; i < adapter.results.length; i++) {
            try {
                Result result = adapter.results[i];
                KHScoreUtils.KHScoreBean scoreBean = adapter.getKhOptTypes().get(i + "");
                JSONObject sentence = new JSONObject();
                JSONArray sentences = new JSONArray();
                sentence.put("content", dubbingList.get(i).getSubtitle());
                // The engine's total score is scaled by 20, so 4.2 becomes 84 (cast to int here;
                // word scores below keep the fraction).
                sentence.put("score", (int) (result.total_score * 20f));
                sentence.put("iFlyScore", scoreBean.getiFlyScore());
                sentence.put("optType", scoreBean.getOptType());
                final String topicId = dubbingList.get(i).getTopicId();
                if (!TextUtils.isEmpty(topicId)) {
                    sentence.put("topicId", topicId);
                }
                // Each recognised sentence becomes an array of word objects, all inside the row's
                // "sentences" array.
                for (int j = 0; j < result.sentences.size(); j++) {
                    JSONArray words = new JSONArray();
                    Sentence sentence1 = result.sentences.get(j);
                    for (int v = 0; v < sentence1.words.size(); v++) {
                        JSONObject thisWords = new JSONObject();
                        String content = sentence1.words.get(v).content.toLowerCase();
                        // Word content is lowercased and entries reading sil, silv or fil are
                        // skipped.
                        if (content.equals("sil") || content.equals("silv") || content.equals("fil")) {
                            continue;
                        }
                        thisWords.put("content", content);
                        thisWords.put("score", sentence1.words.get(v).total_score * 20f);
                        words.put(thisWords);
                    }
                    sentences.put(words);
                }
                sentence.put("sentences", sentences);
                infos.put(sentence);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The file names follow the pattern the recorder used. For example, course c1, page 2, row
        // 0 gives c1_dubbing_2_0.wav; homework puts the message id after the course id.
        for (int i = 0; i < dubbingList.size(); i++) {
            if (isHomework) {
                pcmPaths.add(Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_" + i + ".wav");
            } else {
                pcmPaths.add(Constants.getPcmPath(context, true) + "/" + courseId + "_dubbing_" + page + "_" + i + ".wav");
            }
        }
        for (int i = 0; i < dubbingList.size(); i++) {
            if (isHomework) {
                xmlPaths.add(Constants.getHomeworkXmlPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_" + i + ".xml");
            } else {
                xmlPaths.add(Constants.getXmlPath(context, true) + "/" + courseId + "_dubbing_" + page + "_" + i + ".xml");
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sentences", infos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The merged files use the same prefix with the suffix _all instead of a row index.
        if (isHomework) {
            allWavPath = Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_all.wav";
            allXmlPath = Constants.getHomeworkXmlPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_all.xml";
        } else {
            allWavPath = Constants.getPcmPath(context, true) + "/" + courseId + "_dubbing_" + page + "_all.wav";
            allXmlPath = Constants.getXmlPath(context, true) + "/" + courseId + "_dubbing_" + page + "_all.xml";
        }

        // Merge all recordings into one wav and all result xmls into one xml, then continue once both exist
        Observable<Boolean> w1 = Observable.zip(Observable.fromIterable(pcmPaths).map(new Function<String, File>() {
            @Override
            public File apply(String s) throws Exception {

                return new File(s);
            }
        }).collect(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {

                return new ArrayList<>();
            }
        }, new BiConsumer<List<File>, File>() {
            @Override
            public void accept(List files, File file) throws Exception {
                files.add(file);
            }
        }).map(new Function<List<File>, String>() {
            @Override
            public String apply(List<File> files) throws Exception {
                // Any earlier merged wav is deleted first. The merge runs only if the new file is
                // created, but the path is returned either way.
                File file1 = new File(allWavPath);
                if (file1.exists()) {
                    file1.delete();
                }
                if (file1.createNewFile()) {
                    MergeUtil.mergeWav(files, file1);
                }
                return allWavPath;
            }
        }).toObservable(), Observable.fromIterable(xmlPaths).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) throws Exception {
                // Only xml files that pass this index test are merged; the accumulator below
                // recomputes the same indexes.
                String xmlString = FileUtils.fileToString(s);
                int startIndex = xmlString.indexOf(">", xmlString.indexOf("rec_paper"));
                int endIndex = xmlString.indexOf("/rec_paper");
                return startIndex != -1 && endIndex - 1 != -1;
            }
        }).collect(new Callable<StringBuilder>() {
            @Override
            public StringBuilder call() throws Exception {
                return new StringBuilder();
            }
        }, new BiConsumer<StringBuilder, String>() {
            @Override
            public void accept(StringBuilder stringBuilder, String s) throws Exception {
                // The head runs up to and including the '>' that follows the first "rec_paper".
                // The end starts one character before "/rec_paper", at the closing tag's '<'. Only
                // the text between them is appended from each file.
                String xmlString = FileUtils.fileToString(s);
                int startIndex = xmlString.indexOf(">", xmlString.indexOf("rec_paper"));
                int endIndex = xmlString.indexOf("/rec_paper") - 1;
                if (TextUtils.isEmpty(head) && TextUtils.isEmpty(end)) {
                    head = xmlString.substring(0, startIndex + 1);
                    end = xmlString.substring(endIndex);
                }
                String targer = xmlString.substring(startIndex + 1, endIndex);
                stringBuilder.append(targer);
            }
        }).map(new Function<StringBuilder, String>() {
            @Override
            public String apply(StringBuilder stringBuilder) throws Exception {
                // Writes the stored head, then all row bodies in row order, then the stored end,
                // as one merged xml.
                FileUtils.stringSaveFile(head + stringBuilder.toString() + end, allXmlPath);
                return allXmlPath;
            }
        }).toObservable(), new BiFunction<String, String, Boolean>() {
            @Override
            public Boolean apply(String wavPath, String xmlPath) throws Exception {
                File wavFile = new File(wavPath);
                File xmlFile = new File(xmlPath);
                // Emits true only when both merged files exist on disk.
                return wavFile.exists() && xmlFile.exists();
            }
        });
        // File merging runs on the io scheduler; the results are handled on the main thread so
        // that UI and navigation calls are allowed.
        w1.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean s) {
                ArrayList<String> xmls = new ArrayList<>();
                xmls.add(allXmlPath);
                ArrayList<String> records = new ArrayList<>();
                records.add(allWavPath);
                // Homework goes to the score check screen with both the per-row and merged paths.
                // Normal practice posts the merged files and the JSON through the model, and the
                // reply goes to listener.
                if (isHomework) {
                    LogUtils.e("dubbing content:" + object.toString());
                    gotoCheck(score, messageId, object.toString(), xmlPaths, pcmPaths, xmls, records);
                } else {
                    LogUtils.e("dubbing content:" + object.toString());
                    model.commitPractice(context, "repeat", score, courseId, pages, getIntent().getBooleanExtra("isGui", false), true, object, xmls, records, listener);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A failed merge or file read is logged and a retry toast is shown; nothing is
                // sent.
                LogUtils.e("合并文件失败:" + t);
                LoadingDialog.dismissLoading();
                ToastUtils.show(context, "提交失败,请重试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Marks the task as awaiting a check in dubbingSp, then opens ScoreCheckActivity with request
     * code 1. onActivityResult handles what it returns, and most navigation extras are passed
     * through unchanged.
     */
    public void gotoCheck(int score, String taskId, String content, ArrayList<String> xmlPaths, ArrayList<String> pcmPaths, ArrayList<String> xmls, ArrayList<String> records) {
        // commit writes the flag synchronously, before the next screen starts.
        dubbingSp.edit().putBoolean(taskId, true).commit();
        Intent intent = new Intent(context, ScoreCheckActivity.class);
        intent.putExtra("score", score);
        intent.putExtra("taskId", taskId);
        intent.putExtra("content", content);
        intent.putExtra("xmls", xmlPaths);
        intent.putExtra("page", page);
        intent.putExtra("courseId", courseId);
        intent.putExtra("records", pcmPaths);
        intent.putExtra("mergedXmls", xmls);
        intent.putExtra("mergedRecords", records);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("isHomework", isHomework);
        intent.putExtra("video_name_cn", video_name_text_cn);
        intent.putExtra("video_name", video_name_text);
        intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
        intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
        intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
        intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
        intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
        intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
        intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
        intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
        intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
        intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
        startActivityForResult(intent, 1);
    }

    DeleteDubbingHistoryReceiver receiver;

    /**
     * Runs the same per-row file deletion and history reset as the submit listener, using the user
     * id from the "config" file, and clears the adapter's recorded flag.
     */
    public class DeleteDubbingHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("执行了广播");
            ConfigFileUtils sp = ConfigFileUtils.getInstance(context, "config");
            String userId = sp.getString("userId", "");
            // Guarding on dubbingList covers a broadcast that arrives before the server list has
            // loaded.
            for (int i = 0; dubbingList != null && i < dubbingList.size(); i++) {
                if (!isHomework) {
                    PracticeHistoryUtils.removeHistory(context, courseId, "_dubbing_" + page, i + "");
                    FileUtils.removeFile(Constants.getXmlPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".xml");
                    FileUtils.removeFile(Constants.getPcmPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".wav");
                    PracticeHistoryUtils.addHistory(context, courseId, userId, "_dubbing_" + page, i + "", "");
                } else {
                    PracticeHistoryUtils.addHistory(context, courseId, userId, "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page, i + "", "");
                    FileUtils.removeFile(Constants.getHomeworkXmlPath(context), courseId + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page + "_" + i + ".xml");
                    FileUtils.removeFile(Constants.getHomeworkPcmPath(context), courseId + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page + "_" + i + ".wav");
                }
            }
            if (adapter != null) {
                adapter.isRecorded = false;
            }
        }
    }

    /**
     * Teacher preview always uses the non-homework paths, under the "just_preview" course id set
     * in onCreate.
     */
    private void removePreviewCache() {
        if (dubbingList != null) {
            for (int i = 0; i < dubbingList.size(); i++) {
                PracticeHistoryUtils.removeHistory(context, courseId, "_dubbing_" + page, i + "");
                FileUtils.removeFile(Constants.getXmlPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".xml");
                FileUtils.removeFile(Constants.getPcmPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".wav");
                PracticeHistoryUtils.addHistory(context, courseId, sp.getString("userId", ""), "_dubbing_" + page, i + "", "");
            }
        }
    }

    /**
     * Result 1 from the check screen means it was accepted. The per-row files and history are
     * cleared and this screen finishes with result 1. Result 2 just finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ConfigFileUtils sp = ConfigFileUtils.getInstance(context, "config");
        String userId = sp.getString("userId", "");
        if (requestCode == 1 && resultCode == 1) {
            if (dubbingList != null) {
                for (int i = 0; i < dubbingList.size(); i++) {
                    if (!isHomework) {
                        PracticeHistoryUtils.removeHistory(context, courseId, "_dubbing_" + page, i + "");
                        FileUtils.removeFile(Constants.getXmlPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".xml");
                        FileUtils.removeFile(Constants.getPcmPath(context, true), courseId + "_dubbing_" + page + "_" + i + ".wav");
                        PracticeHistoryUtils.addHistory(context, courseId, userId, "_dubbing_" + page, i + "", "");
                    } else {
                        PracticeHistoryUtils.addHistory(context, courseId, userId, "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page, i + "", "");
                        FileUtils.removeFile(Constants.getHomeworkXmlPath(context), courseId + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page + "_" + i + ".xml");
                        FileUtils.removeFile(Constants.getHomeworkPcmPath(context), courseId + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + page + "_" + i + ".wav");
                    }
                }
                // Clearing this prevents finish from setting the result itself.
                adapter.isRecorded = false;
            }
            LoadingDialog.dismissLoading();
            setResult(1);
            finish();
        }
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Any "homeworkFinishedReceiver" broadcast closes this screen. finish is posted to the
     * main-thread handler rather than called inside onReceive.
     */
    BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Playback and the adapter's audio are stopped before both receivers registered in
        // onCreate are unregistered.
        videoView.pause();
        if (adapter != null) {
            adapter.stop();
        }
        unregisterReceiver(receiver);
        unregisterReceiver(finishedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are passed to the video view; all other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return videoView.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Adds the seconds spent in the foreground to the homework's stored total. For example,
        // 120 stored plus 45 s gives 165, and inTime restarts so time is not counted twice.
        if (isHomework) {
            int oldTime = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId, (int) (oldTime + (System.currentTimeMillis() / 1000 - inTime))).commit();
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        // Saves the position before pausing. isOnPause lets the adapter know the screen is in the
        // background while its playback is stopped.
        historyTime = videoView.getCurrentPosition();
        videoView.pause();
        if (adapter != null) {
            adapter.isOnPause = true;
            adapter.stop();
        }
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Restarts foreground timing and seeks back to the saved position; the video is not
        // started again here.
        inTime = (int) (System.currentTimeMillis() / 1000);
        if (adapter != null) {
            adapter.isOnPause = false;
        }
        if (historyTime != 0) {
            videoView.seekTo(historyTime);
        }
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    public void finish() {
        // Normal practice with a recording made reports result 1 to the caller even when it leaves
        // without submitting.
        if (adapter != null && adapter.isRecorded && !isHomework) {
            setResult(1);
        }

        super.finish();
    }
}
