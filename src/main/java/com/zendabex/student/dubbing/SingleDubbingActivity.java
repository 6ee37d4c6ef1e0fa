/*
 * Runs the single-line dubbing screen. Each row of a list is one line of the lesson, and the row
 * the user picks expands and plays its clip in the shared video view. Widget fields such as
 * textView, tv_score and mark always point at the row that is open now; playVideo collapses that
 * row and then rebinds the fields to the new one. The preview button averages the adapter's scores
 * into a JSON report and converts the recordings. It then uses FFmpeg commands to dub or transcode
 * every clip, joins the clips into one video and opens the preview screen. While this runs,
 * percentRunnable shows an estimated progress figure.
 */
package com.zendabex.student.dubbing;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.SinggleDubbingDialog;
import com.zendabex.student.dubbing.adapter.SingleDubbingAdapter;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.ffmpeg.FfmpegCommands;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.ui.DubbingVideo;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoUtils;
import com.zhy.autolayout.utils.AutoUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单配
 */
public class SingleDubbingActivity extends BaseActivity {

    ViewGroup content_ll, index_ll;
    ImageView play_record, start_video;
    ImageView mark, back;
    ImageView role_avatar;
    RelativeLayout label_avatar_rl;
    TextView submit, tip;
    /**
     * Ratio and per-tick increment used by percentRunnable to build the estimated synthesis
     * progress.
     */
    double progressRatio;
    TextView tv_score;
    double step;
    DubbingVideo videoview;
    /**
     * Clip URLs from the intent, indexed by list position in playVideo.
     */
    List<String> urls;

    String videoPath, lrcPath, video_name_cn;
    /**
     * Every clip of the video in playback order; clips whose URL matches a Source are dubbed with
     * the user's audio, and the rest are only transcoded.
     */
    private ArrayList<String> allUrls;
    ArrayList<Source> sources;
    WordClickTextView textView;

    String courseId;
    String pageId;
    int page;

    Handler handler = new Handler();
    /**
     * Video position saved in onPause and onSaveInstanceState, and restored in onCreate and
     * onResume.
     */
    int currentPosition;
    double score = 0;

    RelativeLayout relativeLayout;
    /**
     * Number of progress ticks, set on submit from the summed audio durations.
     */
    int totalCount;
    /**
     * Delay between progress ticks, passed to postDelayed as milliseconds.
     */
    int kTimerDuration = 1300;
    long kTotalAudioDuration;
    /**
     * Sum 0 + 1 + … + (totalCount − 1), so that the increments added by percentRunnable total
     * exactly 1.
     */
    int totalAddUpCount = 0;
    private int total_score;
    private double currentProgress = 0;

    /**
     * With n = totalCount, progressRatio = n / (n² − n(n−1)/2) = 2/(n+1), and tick t adds
     * (n−t)·ratio/n. Ticks t = 0..n therefore sum to 1. For n = 4 the ratio is 0.4 and the steps
     * are 0.4, 0.3, 0.2, 0.1, 0, so the dialog shows 40%, 70%, 90%, then 95%, 95%. Display is
     * capped at 95% until the real work dismisses the dialog.
     */
    Runnable percentRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any pending post of itself first so that only one tick chain runs at a time.
            handler.removeCallbacks(this);
            progressRatio = totalCount * 1.0 / (totalCount * totalCount - totalAddUpCount);
            step = (totalCount * progressRatio - tickCount * progressRatio) / totalCount;
            currentProgress += step;
            if (currentProgress > 0.95) {
                LoadingDialog.showLoadingWithText(context, "正在合成视频:95%");
            } else {
                LoadingDialog.showLoadingWithText(context, "正在合成视频:" + (int) (currentProgress * 100) + "%");
            }
            if (tickCount < totalCount) {
                handler.postDelayed(this, kTimerDuration);
                tickCount++;
            } else {
                LoadingDialog.showLoadingWithText(context, "正在合成视频:95%");
                handler.removeCallbacks(this);
            }
        }
    };
    ListView listview;
    SingleDubbingAdapter adapter;
    /**
     * Scrolling flag; it is cleared when scrolling stops.
     */
    boolean isScorll;
    /**
     * True while the last list item, the footer, is on screen; this stops the idle-scroll snap so
     * the user can reach the preview button.
     */
    boolean isEnd;
    /**
     * Position of the row opened last by playVideo.
     */
    int openedIndex;
    SinggleDubbingDialog singgleDubbingDialog;
    /**
     * Looks up the layout views and builds the footer that holds the preview button, which
     * initData and setListener both need.
     */
    private void findView() {
        back = findViewById(R.id.back);
        listview = findViewById(R.id.listview);
        videoview = findViewById(R.id.videoview);

        //底部view
        relativeLayout = new RelativeLayout(context);
        // Sizes and padding are given in fixed pixels and then scaled by the AutoUtils.auto calls
        // below.
        AbsListView.LayoutParams relativeLayout_layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                443);
        relativeLayout.setLayoutParams(relativeLayout_layoutParams);
        relativeLayout.setPadding(0, 97, 0, 199);

        submit = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(809,
                147);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        submit.setLayoutParams(params);
        submit.setGravity(Gravity.CENTER);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52);
        submit.setTextColor(getResources().getColor(R.color.text_ffffff));
        submit.setText("预览配音");
        submit.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        AutoUtils.auto(submit);
        relativeLayout.addView(submit);
        AutoUtils.auto(relativeLayout);

        // Loop state is read from preferences; the loop-changed listener in setListener writes it
        // back.
        videoview.setLoop(sp.getBoolean("singleDubbingNeedLoop", false));
        videoview.setActivity(context);
    }

    private void initData() {
        urls = getIntent().getStringArrayListExtra("urls");
        // The adapter shares the video view and the submit button, and it owns the scores, results
        // and recording player that the listeners read.
        adapter = new SingleDubbingAdapter(context, sources, R.layout.item_single_dubbing, videoview, courseId, page, submit);
        listview.setAdapter(adapter);
        // The footer becomes the last list position, which is why the item click handler ignores
        // position count − 1.
        listview.addFooterView(relativeLayout);
        // Delayed so the list has laid out its children; before layout getChildAt(0) returns null
        // and the first row would not open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(0);
                View view = listview.getChildAt(0);
                if (view != null) {
                    // Binds the cached row widgets to row 0 the same way playVideo does for later
                    // rows.
                    adapter.openedView = view.findViewById(R.id.openview);
                    adapter.currentView = view;

                    textView = view.findViewById(R.id.content);
                    content_ll = view.findViewById(R.id.content_ll);
                    role_avatar = view.findViewById(R.id.role_avatar);
                    label_avatar_rl = view.findViewById(R.id.label_avatar_rl);
                    tv_score = view.findViewById(R.id.score);
                    tip = view.findViewById(R.id.tip);
                    mark = view.findViewById(R.id.mark);
                    index_ll = view.findViewById(R.id.index_ll);
                    play_record = view.findViewById(R.id.play_record);
                    start_video = view.findViewById(R.id.start_video);
                    adapter.stop();
                    if (adapter.openedView != null) {
                        adapter.openedView.expand();
                        tv_score.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.VISIBLE);
                        mark.setVisibility(View.GONE);
                        index_ll.setVisibility(View.VISIBLE);
                        Source source = sources.get(0);
                        if (!TextUtils.isEmpty(source.getUrl())) {
                            // A local cache file is looked up at cache dir / video_name_cn /
                            // courseId / the URL text after its last slash, minus its final
                            // character. For "x/y/clip1" the name used is "clip".
                            File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + getIntent().getStringExtra("video_name_cn") + "/" + getIntent().getStringExtra("courseId") + "/" + source.getUrl().substring(source.getUrl().lastIndexOf("/") + 1, source.getUrl().length() - 1));
                            if (file.exists()) {
                                // A cached file is played through FileProvider with authority
                                // packageName + ".provider"; otherwise the URL is streamed.
                                videoview.prepare(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
                            } else {
                                videoview.prepare(Uri.parse(source.getUrl()));
                            }
                        }
                        videoview.start();
                        MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);
                        textView.setTextColor(getResources().getColor(R.color.text_7a7988));
                        textView.setMaxLines(10);
                        setMarginTop(true);
                        label_avatar_rl.setVisibility(View.VISIBLE);
                        role_avatar.setVisibility(View.INVISIBLE);
                        // One-shot listener: it removes itself on the first expansion update.
                        adapter.openedView.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                            @Override
                            public void onExpansionUpdate(float expansionFraction, int state) {
                                adapter.openedView.setOnExpansionUpdateListener(null);
                            }
                        });
                        if (sources.get(0).getSpan() != null) {
                            textView.setText(sources.get(0).getSpan());
                        }
                        // Tells the adapter which row is playing.
                        adapter.playingIndex = 0;
                    }
                }
            }
        }, 500);
    }

    /**
     * Switches the open row. The first block still uses the cached fields of the old row to
     * collapse it and reset its icons; the fields are then rebound to the new row, which is
     * expanded, and its clip is prepared and started once ready.
     */
    private void playVideo(View view, int position) {
        if (view != null) {
            adapter.stop();
            if (adapter.openedView != null) {
                adapter.openedView.collapse();
                tv_score.setVisibility(View.GONE);
                tip.setVisibility(View.GONE);
                index_ll.setVisibility(View.GONE);
                // The mark is shown on a collapsed row only if that row already has score text.
                if (!TextUtils.isEmpty(tv_score.getText().toString())) {
                    mark.setVisibility(View.VISIBLE);
                }
                textView.setTextColor(getResources().getColor(R.color.text_c3c3c9));
                textView.setMaxLines(2);
                setMarginTop(false);
                label_avatar_rl.setVisibility(View.GONE);
                role_avatar.setVisibility(View.VISIBLE);
                // Setting the plain string drops the span styling while the row is collapsed; it
                // is put back from Source.getSpan() when the row opens.
                textView.setText(textView.getText().toString());
                MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
            }

            openedIndex = position;
            adapter.openedView = view.findViewById(R.id.openview);
            adapter.currentView = view;

            textView = view.findViewById(R.id.content);
            content_ll = view.findViewById(R.id.content_ll);
            label_avatar_rl = view.findViewById(R.id.label_avatar_rl);
            role_avatar = view.findViewById(R.id.role_avatar);
            tv_score = view.findViewById(R.id.score);
            tip = view.findViewById(R.id.tip);
            mark = view.findViewById(R.id.mark);
            index_ll = view.findViewById(R.id.index_ll);
            start_video = view.findViewById(R.id.start_video);
            play_record = view.findViewById(R.id.play_record);

            if (adapter.openedView != null) {
                adapter.openedView.expand();
                index_ll.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                mark.setVisibility(View.GONE);
                MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);
                textView.setTextColor(getResources().getColor(R.color.text_7a7988));
                textView.setMaxLines(10);
                setMarginTop(true);
                role_avatar.setVisibility(View.INVISIBLE);
                label_avatar_rl.setVisibility(View.VISIBLE);
                // Cleared while the new clip loads so that the next end event, which onEnd
                // swallows, does not reset the play icon; onPrepare sets it back to true.
                needOnEnd = false;
                // Uses urls by position, whereas initData reads the URL from sources.get(0).
                if (!TextUtils.isEmpty(urls.get(position))) {
                    File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + getIntent().getStringExtra("video_name_cn") + "/" + getIntent().getStringExtra("courseId") + "/" + urls.get(position).substring(urls.get(position).lastIndexOf("/") + 1, urls.get(position).length() - 1));
                    if (file.exists()) {
                        videoview.prepare(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
                    } else {
                        videoview.prepare(Uri.parse(urls.get(position)));
                    }
                }
                // Playback starts only after the player reports it has prepared.
                videoview.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                    @Override
                    public void onPrepare() {
                        videoview.start();
                        videoview.hideBigPlay();
                        needOnEnd = true;
                    }
                });
                if (sources.get(position).getSpan() != null) {
                    textView.setText(sources.get(position).getSpan());
                }
                adapter.playingIndex = position;
            }
        }
    }

    boolean needOnEnd = true;

    /**
     * Sizes the buffer from available() and fills it with one read call; returns null on
     * IOException.
     */
    public static byte[] readAudioFile(Context context, String fileName) {
        try {
            InputStream in = new FileInputStream(new File(fileName));
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wires the back button, preview button, list scroll and tap, and the video start, end and
     * loop callbacks.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleDubbingActivity.this.onBackPressed();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectorUtils.OnEvent(context, "dubbing_preview_click");
                // Preview needs a score for every line; the adapter's score map must hold at least
                // as many entries as there are sources.
                if (adapter.scores.size() < sources.size()) {
                    ToastUtils.show(context, "请完成所有配音再提交");
                    return;
                }
                videoview.pause();
                adapter.stop();
                Set<String> strings = adapter.scores.keySet();
                Iterator<String> iterator = strings.iterator();
                // Averages the adapter scores and truncates the result: 80, 90 and 75 give 81.67,
                // so total_score is 81.
                score = 0;
                while (iterator.hasNext()) {
                    score += adapter.scores.get(iterator.next());
                }
                score = score / (double) adapter.scores.size();
                total_score = (int) score;
                JSONArray jsonArray = new JSONArray();
                // Builds one JSON object per line with the subtitle, the scaled score, the KH
                // score fields and a nested array of words for each sentence.
                for (int i = 0; i < adapter.results.length; i++) {
                    Result mResult = adapter.results[i];
                    KHScoreUtils.KHScoreBean khScoreBean = adapter.getKhOptTypes().get("" + i);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", sources.get(i).getSubtitle());
                        // The result score is scaled by 20 and truncated, so 4.2 gives 84.
                        jsonObject.put("score", (int) (mResult.total_score * 20));
                        jsonObject.put("iFlyScore", khScoreBean.getiFlyScore());
                        jsonObject.put("optType", khScoreBean.getOptType());
                        JSONArray jsonArray1 = new JSONArray();
                        for (int j = 0; j < mResult.sentences.size(); j++) {
                            JSONArray jsonArray2 = new JSONArray();
                            Sentence sentence = mResult.sentences.get(j);
                            for (int k = 0; k < sentence.words.size(); k++) {
                                JSONObject jsonObject1 = new JSONObject();
                                String content = sentence.words.get(k).content.toLowerCase();
                                // The tokens sil, silv and fil are left out of the per-word
                                // scores.
                                if (!content.equals("sil") && !content.equals("silv") && !content.equals("fil")) {
                                    jsonObject1.put("content", content);
                                    jsonObject1.put("score", (sentence.words.get(k).total_score * 20));
                                    jsonArray2.put(jsonObject1);
                                }
                            }
                            jsonArray1.put(jsonArray2);
                        }
                        jsonObject.put("sentences", jsonArray1);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sentences", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Flags this page's practice history for upload before the video is built.
                PracticeHistoryUtils.needUpload(context, courseId, "_single_dubbing_" + page);
                List<String> pcmList = new ArrayList<>();
                kTotalAudioDuration = 0;
                totalAddUpCount = 0;
                for (int i = 0; i < sources.size(); i++) {
                    // One wav per line, named single_dubbing_{courseId}_{page}_{index}.wav, the
                    // same name pattern used when the dialog deletes drafts.
                    pcmList.add(Constants.getDubbingPcmPath(context) + "/" + "single_dubbing_" + courseId + "_" + page + "_" + i + ".wav");
                    kTotalAudioDuration += sources.get(i).getDuration();
                }
                // Tick count scales the summed duration by 2.3 and divides it by the tick delay: a
                // sum of 13000 gives 23 ticks posted 1300 apart.
                totalCount = (int) (kTotalAudioDuration * 2.3 / kTimerDuration);
                for (int i = 0; i < totalCount; i++) {
                    totalAddUpCount += i;
                }
                LoadingDialog.showLoadingWithText(context, "正在合成视频:0%");
                currentProgress = 0;
                step = 0;
                // Progress starts before the conversion, and every exit path below removes it
                // again.
                handler.post(percentRunnable);
                LogUtils.e("开始转成acc" + System.currentTimeMillis());
                // The success path reads the converted audio back as .aac files with the same base
                // names.
                VideoUtils.wavToM4aList(context, pcmList, new VideoUtils.SuccessOrErrorListener() {
                    @Override
                    public void success() {
                        // 合成
                        LogUtils.e("结束转成acc" + System.currentTimeMillis());
                        LogUtils.e("开始时间:" + System.currentTimeMillis());
                        try {
                            ArrayList<String> results = new ArrayList<>();
                            // Walks the clips in playback order and finds the first Source whose
                            // URL equals this clip's URL; index stays −1 when none matches.
                            for (int i = 0; i < allUrls.size(); i++) {
                                int index = -1;
                                for (int j = 0; j < sources.size(); j++) {
                                    if (sources.get(j).getUrl().equals(allUrls.get(i))) {
                                        index = j;
                                        break;
                                    }
                                }
                                if (index != -1){
                                    // A matching clip uses its cached video and that line's
                                    // recording; temp.mp4 is one scratch file that is overwritten
                                    // for each clip.
                                    String videoPath = Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + courseId + "/" + allUrls.get(i).substring(allUrls.get(i).lastIndexOf("/")+1, allUrls.get(i).length() - 1);
                                    String temp = Constants.getDubbingVideoCacheDirPath(context) + "/temp.mp4";
                                    String audioPath = Constants.getDubbingPcmPath(context) + "/" + "single_dubbing_" + courseId + "_" + page + "_" + index + ".aac";
                                    LogUtils.e("开始取出视频:" + System.currentTimeMillis());
                                    // A missing cached clip aborts the whole synthesis, stopping
                                    // progress and closing the dialog.
                                    if (!new File(videoPath).exists()) {
                                        ToastUtils.show(context, "合成失败");
                                        handler.removeCallbacks(percentRunnable);
                                        LoadingDialog.dismissLoading();
                                        return;
                                    }
                                    RxFFmpegInvoke.getInstance().runCommand(FfmpegCommands.extractVideo(videoPath, temp), null);
                                    LogUtils.e("结束取出视频:" + System.currentTimeMillis());
                                    int duration = 0;
                                    // Output test{i}.mp4 is numbered by clip position, so the
                                    // results list keeps playback order for the join.
                                    String targetVideoPath = Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + "test" + i + ".mp4";
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    try {
                                        mediaPlayer.setDataSource(videoPath);
                                        mediaPlayer.prepare();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // MediaPlayer duration in milliseconds becomes whole seconds
                                    // by integer division: 4700 gives 4, which is passed to the
                                    // merge command.
                                    duration = mediaPlayer.getDuration();
                                    duration = duration / 1000;
                                    mediaPlayer.release();
                                    String[] commands = FfmpegCommands.mergeVideoAudio(temp, audioPath, duration, targetVideoPath);
                                    LogUtils.e("开始视频音频合成:" + System.currentTimeMillis());
                                    RxFFmpegInvoke.getInstance().runCommand(commands, null);
                                    LogUtils.e("结束视频音频合成:" + System.currentTimeMillis());
                                    LogUtils.e("视频音频合成成功");
                                    results.add(targetVideoPath);
                                } else {
                                    LogUtils.e("开始视频转码:" + System.currentTimeMillis());
                                    String videoPath = Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + courseId + "/" + allUrls.get(i).substring(allUrls.get(i).lastIndexOf("/")+1, allUrls.get(i).length() - 1);
                                    if (!new File(videoPath).exists()) {
                                        ToastUtils.show(context, "合成失败");
                                        handler.removeCallbacks(percentRunnable);
                                        LoadingDialog.dismissLoading();
                                        return;
                                    }
                                    RxFFmpegInvoke.getInstance().runCommand(FfmpegCommands.transcodeVideo(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + courseId + "/" + allUrls.get(i).substring(allUrls.get(i).lastIndexOf("/")+1, allUrls.get(i).length() - 1), Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + "test" + i + ".mp4"), null);
                                    LogUtils.e("结束视频转码:" + System.currentTimeMillis());
                                    results.add(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + "test" + i + ".mp4");
                                }
                            }
                            // 最终合成
                            String string = Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + "dubbing.mp4";
                            // Joins the per-clip files in list order into dubbing.mp4, the path
                            // passed on to the preview screen.
                            RxFFmpegInvoke.getInstance().runCommand(FfmpegCommands.concatVideos(results, string), null);
                            // Stopping the progress, closing the dialog and launching the next
                            // screen are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.removeCallbacks(percentRunnable);
                                    LoadingDialog.dismissLoading();
                                    Intent intent = new Intent(context, SingleDubbingPreviewActivity.class);
                                    intent.putExtra("page", page);
                                    intent.putExtra("courseId", courseId);
                                    intent.putExtra("tv_score", total_score);
                                    // Passes the full per-line JSON report built before the
                                    // conversion.
                                    intent.putExtra("content", jsonObject.toString());
                                    intent.putExtra("pageId", pageId);
                                    intent.putExtra("allUrls", allUrls);
                                    intent.putExtra("videoPath", Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + "dubbing.mp4");
                                    intent.putExtra("share_image", getIntent().getStringExtra("share_image"));
                                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                    intent.putParcelableArrayListExtra("sources", sources);
                                    // Grade bands: 85 and up gives A, 70–84 gives B, 60–69 gives
                                    // C, anything lower gives D; 81 gives B.
                                    String grade = "D";
                                    if (total_score >= 85) {
                                        grade = "A";
                                    } else if (total_score >= 70) {
                                        grade = "B";
                                    } else if (total_score >= 60) {
                                        grade = "C";
                                    }
                                    intent.putExtra("grade", grade);
                                    // Request code 1; onActivityResult closes this screen when the
                                    // preview returns result code 1.
                                    startActivityForResult(intent, 1);
                                    LogUtils.e("停止时间:" + System.currentTimeMillis());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeCallbacks(percentRunnable);
                            LoadingDialog.dismissLoading();
                        }
                    }

                    @Override
                    public void error() {
                        ToastUtils.show(context, "视频合成失败...");
                        handler.removeCallbacks(percentRunnable);
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling is not acted on while a recording is being evaluated.
                if (adapter.isEvaluating) return;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops away from the end, the list snaps to the first visible
                    // row and opens it.
                    if (!isEnd) {
                        isScorll = false;
                        listview.setSelection(listview.getFirstVisiblePosition());
                        View child = listview.getChildAt(0);
                        playVideo(child, listview.getFirstVisiblePosition());
                    }
                    isScorll = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last visible item reaches the total count, which includes the
                // footer.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isEvaluating) return;
                // The footer sits at the last position and does not open a row.
                if (position == parent.getCount() - 1) {
                    return;
                }
                // Only a tap on a row other than the open one, compared by the openview tag,
                // switches rows. Away from the end, the row is placed 130 scaled units below the
                // top; at the end it is aligned to the top.
                if (adapter.openedView != null && adapter.openedView.getTag() != view.findViewById(R.id.openview).getTag()) {
                    if (isEnd) {
                        listview.setSelectionFromTop(position, 0);
                    } else {
                        listview.setSelectionFromTop(position, AutoUtils.getPercentHeightSize(130));
                    }
                    playVideo(view, position);
                }
            }
        });
        videoview.setOnStartListener(new DubbingVideo.OnStartListener() {
            @Override
            public void onStart() {
                // Starting the original video stops any recording playback and resets that row's
                // record icon.
                if (adapter.recordPlayer.isPlaying()) {
                    adapter.recordPlayer.stop();
                    if (adapter.currentPlayRecord != null) {
                        MyBitmapUtils.display(adapter.currentPlayRecord, R.mipmap.dubbing_play_record);
                    }
                }
            }
        });
        videoview.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
            @Override
            public void onEnd() {
                // The first end event after a row switch only sets the flag back; later end events
                // show the play-original icon.
                if (needOnEnd) {
                    MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                } else {
                    needOnEnd = true;
                }
            }
        });
        videoview.setOnLoopChangedListener(new DubbingVideo.OnLoopChangedListener() {
            @Override
            public void onChanged(boolean needLoop) {
                // Saves the loop choice that findView reads back on the next launch.
                sp.edit().putBoolean("singleDubbingNeedLoop", needLoop).commit();
            }
        });
    }

    /**
     * Replaces the content block's layout params; an open row gets 144/150 scaled top and bottom
     * margins, a collapsed row 56/70.
     */
    private void setMarginTop(boolean needMax) {
        if (content_ll != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (needMax) {
                params.topMargin = AutoUtils.getPercentHeightSize(144);
                params.bottomMargin = AutoUtils.getPercentHeightSize(150);
            } else {
                params.topMargin = AutoUtils.getPercentHeightSize(56);
                params.bottomMargin = AutoUtils.getPercentHeightSize(70);
            }
            content_ll.setLayoutParams(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the preview screen also closes this screen.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    /**
     * Tick counter advanced by percentRunnable until it reaches totalCount.
     */
    int tickCount;

    @Override
    public void onBackPressed() {
        // Back asks first when the adapter requests the dialog; otherwise it leaves normally.
        if (adapter.needShowDialog){
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved video position so onResume can seek back to it.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
        }
        setContentView(R.layout.activity_single_dubbing);
        // Reads the intent extras before findView and initData, which use sources, courseId and
        // page.
        videoPath = getIntent().getStringExtra("videoPath");
        lrcPath = getIntent().getStringExtra("lrcPath");
        courseId = getIntent().getStringExtra("courseId");
        pageId = getIntent().getStringExtra("pageId");
        page = getIntent().getIntExtra("page", 0);
        sources = getIntent().getParcelableArrayListExtra("sources");
        allUrls = getIntent().getStringArrayListExtra("allUrls");
        video_name_cn = getIntent().getStringExtra("video_name_cn");
        // Order matters: findView creates submit and the footer, initData hands them to the
        // adapter, and setListener needs both.
        findView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Frees the video player and the adapter's players when the screen is destroyed.
        if (videoview != null) {
            videoview.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed while a recording is evaluated or played back.
        if ((adapter.isEvaluating || adapter.isRecordPlaying()) && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Remembers where the video stopped before pausing it and stopping the adapter.
        currentPosition = videoview.getCurrentPosition();
        videoview.pause();
        adapter.stop();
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
        super.onResume();
        CollectorUtils.onResume(this);
        // Seeks 10 behind the saved position, or 10 ahead when it is 10 or less: 5000 gives 4990,
        // 0 gives 10.
        if (currentPosition > 10) {
            videoview.seekTo(currentPosition - 10);
        } else {
            videoview.seekTo(currentPosition + 10);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPosition);
    }

    /**
     * The dialog is built once and reused. Continue only closes it, save draft finishes and keeps
     * the files, and delete draft removes the history and files and then finishes.
     */
    public void showDialog(){
        if (singgleDubbingDialog == null){
            singgleDubbingDialog = new SinggleDubbingDialog(context);
            singgleDubbingDialog.setTitleText("配音未完成\n是否要放弃配音？");
            singgleDubbingDialog.setChoice1Text("继续配音");
            singgleDubbingDialog.setChoice1Listener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    singgleDubbingDialog.dismiss();
                }
            });
            singgleDubbingDialog.setChoice2Text("保存草稿");
            singgleDubbingDialog.setChoice2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            singgleDubbingDialog.setChoice3Text("删除草稿并返回");
            singgleDubbingDialog.setChoice3Listener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除分数文件,内容,pcm,wav文件
                    for (int i = 0 ; i < sources.size(); i++) {
                        // For each line, removes its practice history and the four recording
                        // files: .pcm, 16000.pcm, .wav and 16000.wav.
                        PracticeHistoryUtils.removeHistory(context, courseId, "_single_dubbing_" + page, "" + i);
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/" + "single_dubbing_" + courseId + "_" + page + "_" + i + ".pcm");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/" + "single_dubbing_" + courseId + "_" + page + "_" + i + "16000.pcm");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/" + "single_dubbing_" + courseId + "_" + page + "_" + i +".wav");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/" + "single_dubbing_" + courseId + "_" + page + "_" + i + "16000.wav");
                    }
                    // Also deletes the per-clip test{i}.mp4 files made during synthesis.
                    for (int i = 0 ; i < allUrls.size(); i++) {
                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + "test" + i + ".mp4");
                    }
                    finish();
                }
            });
        }
        singgleDubbingDialog.show();
    }
}
