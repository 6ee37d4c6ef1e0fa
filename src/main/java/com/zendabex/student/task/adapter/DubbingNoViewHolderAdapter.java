/*
 * Drives a list of dubbing sentences in which each row shows a subtitle and lets the user play the
 * original video clip, record and score their own reading with a speech evaluator, and replay that
 * recording. The constructor restores earlier scores from stored practice history into results,
 * scores and khOptTypes, keyed by row index, but only when the row's wav file still exists.
 * getView inflates a new row on every call and wires click listeners that share one MediaPlayer,
 * the video view and the fields recordImageView, imageView, waveLineView, button_parent and
 * listView. stop() uses those shared fields to reset the icons, halt playback and cancel a running
 * evaluation. getResult merges all per-row results into one and expects every row to be scored
 * first.
 */
package com.zendabex.student.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.ui.CanStopListView;
import com.zendabex.student.ui.DubbingVideoView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * 配音列表适配器,不使用ViewHolder
 */
public class DubbingNoViewHolderAdapter extends BaseAdapter {


    /**
     * Sentence rows; each bean also caches the coloured subtitle through setSpannable once that
     * row has a result.
     */
    List<DubbingBean.Result> datas;

    Activity context;
    ConfigFileUtils sp;
    int page;
    SpeechEvaluator evaluator;
    /**
     * Index of the row whose original clip was last started; compared with a row's position to
     * allow word clicks and to decide between pausing and switching clips.
     */
    public int playingIndex;


    TryCatchMediaPlayer mediaPlayer;
    DubbingVideoView myVideoView;

    /**
     * Row index as a string mapped to total_score times 20, truncated by the int cast; a
     * total_score of 4.37 is stored as 87.
     */
    Map<String, Integer> scores;
    /**
     * Row index as a string mapped to the value KHScoreUtils.fix builds from that row's result.
     */
    Map<String, KHScoreUtils.KHScoreBean> khOptTypes;


    public boolean isRecording;
    /**
     * Set to true by getView whenever it builds a row that already has a score, and never cleared
     * in the code shown.
     */
    public boolean isRecorded;
    public boolean isOnPause;

    Handler handler;
    OnRunableStopListener runableStopListener;

    XmlResultParser resultParser;
    /**
     * Set to true when the user taps the wave view to end a recording early.
     */
    boolean clickStop = false;

    boolean isHomework;
    /**
     * One evaluation result per row, sized to the data in the constructor; an entry stays null
     * until that row is scored.
     */
    public Result[] results;
    /**
     * stop() restores button_parent, waveLineView and imageView only when they are non-null.
     */
    ViewGroup button_parent;
    WaveLineView waveLineView;
    public ImageView imageView;




    /**
     * Read from the "config" preferences in the constructor and used as part of the
     * practice-history lookup.
     */
    String userId;
    public void setOnRunableStopListener(OnRunableStopListener runableStopListener) {
        this.runableStopListener = runableStopListener;
    }


    String messageId;
    /**
     * Callback with a single onStop method, stored through setOnRunableStopListener.
     */
    public interface OnRunableStopListener {
        void onStop();
    }

    TextView submit;

    String courseId;
    String video_name_text_cn;
    String fileName = "";

    public DubbingNoViewHolderAdapter(Activity context, List<DubbingBean.Result> data, DubbingVideoView myVideoView,
                                      String courseId, boolean isHomework, String messageId, TextView submit, ConfigFileUtils sp, int page,
                                      String video_name_text_cn) {

        this.datas = data;

        this.sp = sp;
        this.page = page;
        this.context = context;
        this.video_name_text_cn = video_name_text_cn;
        this.courseId = courseId;
        scores = new HashMap<>();
        khOptTypes = new HashMap<>();
        // One evaluator is created per adapter and shared by every row, so only one sentence can
        // be evaluated at a time.
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");

        mediaPlayer = new TryCatchMediaPlayer();

        this.myVideoView = myVideoView;


        handler = new Handler();
        resultParser = new XmlResultParser();

        this.isHomework = isHomework;
        // Sized before the loop so each index can be filled directly, and left null where no
        // usable history exists.
        results = new Result[data.size()];

        userId = ConfigFileUtils.getInstance(context, "config").getString("userId", "");
        for (int i = 0; i < data.size(); i++) {
            Result result = null;
            // Practice mode looks up history under the sub-key "_dubbing_"+page, and homework mode
            // looks it up under "_"+messageId+"_dubbing_"+page; in both cases the row index is the
            // item key.
            if (!TextUtils.isEmpty(PracticeHistoryUtils.queryHistory(context, courseId, userId, "_dubbing_" + page, "" + i))
                    && !isHomework) {//进行历史成绩匹配
                result = resultParser.parse(PracticeHistoryUtils.queryHistory(context, courseId, userId, "_dubbing_" + page, "" + i));//成绩对象
            } else if (!TextUtils.isEmpty(PracticeHistoryUtils.queryHistory(context, courseId, userId, "_" + messageId + "_dubbing_" + page, "" + i))
                    && isHomework) {//作业中有成绩
                result = resultParser.parse(PracticeHistoryUtils.queryHistory(context, courseId, userId, "_" + messageId + "_dubbing_" + page, "" + i));
            }
            // The recording path follows the same pattern as the history key, so for courseId c1,
            // page 2 and row 0 in practice mode it is "<pcm dir>/c1_dubbing_2_0.wav".
            String path;

            if (isHomework) {
                path = Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_" + i + ".wav";
            } else {
                path = Constants.getPcmPath(context, true) + "/" + courseId + "_dubbing_" + page + "_" + i + ".wav";
            }
            File audioFile = new File(path);


            // A history score is restored only when its audio file still exists, so a row whose
            // recording was deleted appears unscored and has to be recorded again.
            if (result != null && audioFile.exists()) {//判断历史成绩
                khOptTypes.put(i + "", KHScoreUtils.fix(context, result));
                results[i] = result;
                scores.put(i + "", (int) (result.total_score * 20));
            }
        }
        // If every row has a restored score, the submit button gets its active background; an
        // empty list also passes, because 0 >= 0.
        if (getScoreMap().size() >= data.size()) {
            submit.setBackgroundResource(R.mipmap.dubbing_submit);//所有句子都有录音成绩,显示提交按钮
        }
        this.messageId = messageId;
        this.submit = submit;
    }

    GuideDialog guideDialog = null;

    /**
     * 按评测结果给字幕着色,并保存到数据中
     */
    final void setSpan(int position, Result result, WordClickTextView textView, boolean updateView) {
        // A new SpannableString is built from the plain subtitle on each call, so the colouring
        // from an earlier result never stacks on top of the new one.
        SpannableString subtitle = new SpannableString(datas.get(position).getSubtitle());
        HomeworkUtils.setSpan(context, result.sentences, subtitle);
        if (updateView) {
            textView.setText(subtitle);
        }
        // The coloured subtitle is stored on the bean because getView decides whether to expand
        // row 0 by checking getSpannable().
        datas.get(position).setSpannable(subtitle);
        // Only row 0 triggers a refresh, because getView expands and recolours row 0 alone when
        // its spannable is set.
        if (position == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 显示字词字典引导页
     */
    final void showWordDictionaryGuide() {
        // Builds a single guide image placed at half the screen height, with its other sizes
        // scaled by AutoUtils percentage values.
        List<GuideBean> lb = new ArrayList<>();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        lb.add(new GuideBean(R.mipmap.guide_word_dictionary, AutoUtils.getPercentWidthSize(200),
                height / 2, AutoUtils.getPercentWidthSize(687), AutoUtils.getPercentHeightSize(166)));
        guideDialog = new GuideDialog(context, lb);
        // Closing the guide records the "word_dictionary" flag through GuideUtils.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GuideUtils.setGuide(context, "word_dictionary");
            }
        });
        guideDialog.setFullScreen(false);
        guideDialog.show();
    }

    /**
     * Holds the parent passed to the most recent getView call; stop() casts it to CanStopListView
     * to turn scrolling back on.
     */
    private ViewGroup listView;

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, because rows have no separate identity.
        return position;
    }

    /**
     * Stops the user's recording playback and puts the play-record and original-sound icons back
     * to their idle images. Exceptions thrown by the player are printed and then ignored, so the
     * rest of the reset still runs.
     */
    public void stop() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recordImageView != null) {
            MyBitmapUtils.display(recordImageView, R.mipmap.dubbing_play_record);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(imageView, R.mipmap.dubbing_play_original_sound);
        }


        // The recording UI is torn down only while an evaluation is running: the wave view is
        // hidden, the buttons are shown again, list scrolling is re-enabled, isRecording is
        // cleared and the "scoring" loading dialog is dismissed.
        if (evaluator != null && evaluator.isEvaluating()) {

            if (waveLineView != null) {
                waveLineView.stopAnim();
                waveLineView.setVisibility(View.GONE);
            }
            if (button_parent != null) {
                button_parent.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                ((CanStopListView) listView).setCanScroll(true);
            }
            isRecording = false;
            evaluator.cancel();
            LoadingDialog.dismissLoading();
        }

    }

    /**
     * Merges the per-row results in row order. The first row supplies beg_pos, except_info and
     * is_rejected, sentences and content are appended row by row, time_len and end_pos are summed,
     * and total_score is averaged. Rows scoring 4.0 and 3.0 give a total_score of 3.5. A null
     * entry, or an empty array, ends in a NullPointerException.
     */
    public Result getResult() {
        Result last = null;
        String content = "";
        int time_len = 0;
        int endPos = 0;
        float totalScore = 0;
        for (int i = 0; i < results.length; i++) {
            if (last == null) {
                last = new Result();
                last.beg_pos = results[i].beg_pos;
                last.except_info = results[i].except_info;
                last.is_rejected = results[i].is_rejected;
                // The first row's sentences are copied into a new list so that the later addAll
                // calls do not grow results[0]'s own list.
                last.sentences = new ArrayList<>(results[i].sentences);
            } else {
                last.sentences.addAll(results[i].sentences);
            }
            content += results[i].content;
            time_len += results[i].time_len;
            totalScore += results[i].total_score;
            endPos += results[i].end_pos;
        }

        last.end_pos = endPos;
        last.content = content;
        last.time_len = time_len;
        last.total_score = totalScore / results.length;
        return last;
    }

    /**
     * Returns the adapter's own map rather than a copy, so any change a caller makes also changes
     * what the adapter holds.
     */
    public Map<String, KHScoreUtils.KHScoreBean> getKhOptTypes() {
        return khOptTypes;
    }

    public Map<String, Integer> getScoreMap() {
        return scores;
    }

    /**
     * The play-record icon of the row most recently built or clicked, which stop() resets to its
     * idle image.
     */
    private ImageView recordImageView;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        DubbingBean.Result lrc = datas.get(position);
        convertView = View.inflate(context, R.layout.item_dubbing, null);
        final View bg = convertView.findViewById(R.id.bg);
        final ViewGroup index_ll = (ViewGroup) convertView.findViewById(R.id.index_ll);
        final TextView voiceview_text = (TextView) convertView.findViewById(R.id.voiceview_text);
        final ExpandableLayout openview = (ExpandableLayout) convertView.findViewById(R.id.openview);
        final WordClickTextView content = (WordClickTextView) convertView.findViewById(R.id.content);

        final TextView current_item = (TextView) convertView.findViewById(R.id.current_item);
        final TextView sum_item = (TextView) convertView.findViewById(R.id.sum_item);

        final ViewGroup button_rl = (ViewGroup) convertView.findViewById(R.id.button_rl);

        final WaveLineView voiceview = (WaveLineView) convertView.findViewById(R.id.voiceview);

        final ViewGroup score_ll = (ViewGroup) convertView.findViewById(R.id.score_ll);
        final ImageView play_record = (ImageView) convertView.findViewById(R.id.play_record);

        final ImageView start_record = (ImageView) convertView.findViewById(R.id.start_record);
        final ImageView start_video = (ImageView) convertView.findViewById(R.id.start_video);

        final TextView score = convertView.findViewById(R.id.score);
        final TextView tip = convertView.findViewById(R.id.tip);

        ImageView mark = convertView.findViewById(R.id.mark);

        final TextView play_record_text = convertView.findViewById(R.id.play_record_text);

        RelativeLayout root = convertView.findViewById(R.id.root);

        // The last row gets a large extra bottom padding, while every other row has top padding
        // only.
        if (position == datas.size() - 1) {//最后一个
            root.setPadding(0, AutoUtils.getPercentHeightSize(46), 0, AutoUtils.getPercentHeightSize(850));
        } else {
            root.setPadding(0, AutoUtils.getPercentHeightSize(46), 0, 0);
        }

        bg.setBackgroundResource(R.drawable.task_item_bg);
        // Both fields are overwritten on each call, so they point at the most recently built row,
        // which may not be the row the user is working in.
        listView = parent;
        recordImageView = play_record;

        content.setText(lrc.getSubtitle(), false);
        content.setTextColor(content.getResources().getColor(R.color.text_c3c3c9));
        content.setSource("repeat");
        current_item.setText((position + 1) + "");

        sum_item.setText(datas.size() + "");

        // Rows start collapsed without animation; only row 0 is expanded, further down, and only
        // when it already has a coloured subtitle.
        openview.collapse(false);

        final View finalConvertView = convertView;
        voiceview.setVisibility(View.GONE);

        // The wave view acts as the stop button while recording: tapping it ends the evaluation so
        // it can be scored, hides the wave and its text, and shows the "正在打分..." loading dialog.
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//正在录音时按钮被点击
                clickStop = true;
                evaluator.stopEvaluating();
                voiceview.stopAnim();
                voiceview.setVisibility(View.GONE);
                voiceview_text.setVisibility(View.GONE);
                LoadingDialog.showLoadingWithText(context, "正在打分...");
            }
        });

        content.setOnTextClickListener(new WordClickTextView.OnWordClickListener() {
            @Override
            public boolean onWordClick() {
                // Word lookup is allowed only when no evaluation is running and this row is the
                // one whose clip was last played.
                if (!evaluator.isEvaluating() && playingIndex == position) {
                    return true;
                }
                return false;
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text of a collapsed row is forwarded to the ListView's item click
                // listener as a row click. This needs a listener to be set, because it is called
                // without a null check.
                if (!openview.isExpanded()) {
                    if (parent instanceof ListView) {
                        AdapterView.OnItemClickListener onItemClickListener = ((ListView) parent).getOnItemClickListener();
                        onItemClickListener.onItemClick((AdapterView<?>) parent, finalConvertView, position, position);
                    }

                }
            }
        });


        // The constructor fills scores and results for the same index together, so
        // results[position] is non-null whenever this row has a score.
        if (scores.get((position + "")) != null) {//如果已经有录音数据,设置录音数据
            isRecorded = true;
            SpannableString subtitle = new SpannableString(datas.get(position).getSubtitle());
            HomeworkUtils.setSpan(context, results[position].sentences, subtitle);
            datas.get(position).setSpannable(subtitle);
            HomeworkUtils.showTips(tip, results[position], false);
            play_record.setVisibility(View.VISIBLE);
            play_record_text.setVisibility(View.VISIBLE);
            score_ll.setVisibility(View.VISIBLE);

            score.setText(scores.get(position + "") + "");
        } else {
            play_record.setVisibility(View.INVISIBLE);
            play_record_text.setVisibility(View.INVISIBLE);
            score_ll.setVisibility(View.GONE);
            mark.setVisibility(View.GONE);
        }

        /**
         * 第一个字幕已有评分时默认展开
         */
        if (position == 0 && datas.get(position).getSpannable() != null) {

            // Recolours the subtitle from the stored result, switches to the darker text colour,
            // shows the index bar and expands row 0.
            SpannableString subtitle = new SpannableString(datas.get(position).getSubtitle());
            HomeworkUtils.setSpan(context, results[position].sentences, subtitle);

            content.setTextColor(context.getResources().getColor(R.color.text_7a7988));
            content.setText(subtitle);
            index_ll.setVisibility(View.VISIBLE);
            openview.expand();
        }
        // Uses the same recording path as the constructor, so word clicks inside this row can
        // refer to the user's saved audio.
        if (results[position] != null) {
            String savedPath;
            if (isHomework) {
                savedPath = Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_" + position + ".wav";
            } else {
                savedPath = Constants.getPcmPath(context, true) + "/" + courseId + "_dubbing_" + page + "_" + position + ".wav";
            }
            HomeworkUtils.setWordClickInfo(content, results[position], savedPath);
        }

        /**
         * 播放自己的录音
         */
        play_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts as a toggle. The video is paused first; if the shared player is already
                // playing, it is stopped and the icon reset, and otherwise this row's recording is
                // loaded into the player.
                Map<String, Object> map = new HashMap<>();
                map.put("type", "play");
                CollectorUtils.OnEvent(context, "follow_up_click", map);
                myVideoView.pause();

                recordImageView = play_record;

                MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // reset() puts the shared player back to its idle state so that a new data source
                // can be set after an earlier track.
                mediaPlayer.reset();
                try {
                    if (isHomework) {
                        mediaPlayer.setDataSource(Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_dubbing_" + page + "_" + position + ".wav");
                    } else {
                        mediaPlayer.setDataSource(Constants.getPcmPath(context, true) + "/" + courseId + "_dubbing_" + page + "_" + position + ".wav");
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                                }
                            });
                        }
                    });

                    // The icon shows "stop" while playback is running, and the completion listener
                    // switches it back to "play" when the track ends.
                    MyBitmapUtils.display(play_record, R.mipmap.dubbing_stop_record);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            LogUtils.e("播放完毕");
                            MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 开始评测
         */
        start_record.setOnClickListener(new DubbingNoViewHolderAdapterClosure5(this, position, voiceview, voiceview_text, button_rl,
                parent, start_video, play_record, lrc, tip, score_ll, score, play_record_text, content));

        start_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the click, then stops any recording that is playing so the original sound
                // and the user's recording never play at the same time.
                Map<String, Object> map = new HashMap<>();
                map.put("type", "play_source");
                CollectorUtils.OnEvent(context, "follow_up_click", map);

                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // While the video is playing, tapping this row's button pauses it. For any other
                // row, the shared media player is restarted and this row becomes playingIndex.
                if (myVideoView.isPlaying()) {
                    MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                    if (playingIndex == position) {
                        myVideoView.pause();
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.start();
                        playingIndex = position;
                    }

                } else {
                    MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);
                    // The cache file name is the text after the last "/" of the URL with its final
                    // character dropped; for ".../b.mp4?" it is "b.mp4".
                    String name = lrc.getDubbing_info_url().substring(lrc.getDubbing_info_url().lastIndexOf("/") + 1, lrc.getDubbing_info_url().length() - 1);
                    File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" +
                            video_name_text_cn + "/" + courseId + "/" + name);
                    // A cached copy under cache dir/video_name_text_cn/courseId is played through
                    // a FileProvider URI with the authority packageName+".provider"; when there is
                    // no cached copy, the URL is streamed directly.
                    if (file.exists()) {
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                        myVideoView.setVideoURI(uri);
                    } else {
                        myVideoView.setVideoURI(Uri.parse(lrc.getDubbing_info_url()));
                    }
                    // When the clip finishes, the original-sound button returns to its idle icon.
                    myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                        }
                    });
                    myVideoView.start();
                }

            }
        });
        // Scales the freshly inflated row with AutoUtils, because no view is ever recycled and
        // each row needs scaling once.
        AutoUtils.auto(convertView);

        final View finalConvertView1 = convertView;
        // Only a ListView parent gets the whole-row click that forwards to its item click
        // listener, using the position as both position and id.
        if (parent instanceof ListView) {
            finalConvertView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdapterView.OnItemClickListener onItemClickListener = ((ListView) parent).getOnItemClickListener();
                    onItemClickListener.onItemClick((AdapterView<?>) parent, finalConvertView1, position, position);
                }
            });
        }
        return finalConvertView1;
    }
}
