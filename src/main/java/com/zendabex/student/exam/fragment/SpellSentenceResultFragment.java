/*
 * Shows the graded result of a sentence-ordering question. onViewCreated splits the correct
 * sentence and the student's answer into words, draws the answer as colored word tiles in
 * selectedwords through addText and getTextView, and picks a result panel from whether the
 * question is finished and whether the word counts match. setListener wires two buttons that share
 * the inherited mediaPlayer: one plays a synthesized reading of the correct sentence through
 * speech, the other plays the student's recording. currentPlayUrl remembers which source was
 * loaded last, so tapping the same button again stops it. stop and onDetach reset both button
 * icons and halt playback.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.ReWriteViewGroup;
import com.zendabex.student.ui.SpeechImageView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.StringUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpellSentenceResultFragment extends ExamResultFragment {
    ViewGroup ll1;
    TextView tv_narration;
    ReWriteViewGroup selectedwords;
    ReWriteViewGroup selectionwords;
    /**
     * Words of the correct sentence, replaced in onViewCreated; addText compares answer words
     * against it index by index.
     */
    List<String> rightStrings = new ArrayList<>();
    ViewGroup ev_ll;
    ViewGroup record_ll;
    SpeechImageView record_play;

    SpeechImageView question_voice_play;
    ViewGroup rl_button;
    TextView text;
    ViewGroup start_record_ll;
    TextView right_answer;
    TextView tv_question;
    /**
     * Words of the student's answer; stays the initial empty list when the question has no answer
     * text.
     */
    List<String> answerStrings = new ArrayList<>();
    Handler handler=new Handler();
    /**
     * Path or URL last given to mediaPlayer.prepare; the click handlers and speech compare against
     * it to choose between stopping and starting. It starts empty, so the first tap always starts
     * playback.
     */
    String currentPlayUrl = "";
    /**
     * When nonzero, single-character tiles get a fixed width and this height; at zero every tile
     * wraps its content.
     */
    int textHeight;
    /**
     * Clears wordGroup and adds one tile per string. A tile is green only when rightStrings has at
     * least as many entries and the word at the same index matches. For example, rightStrings [I,
     * like, cats] and strings [I, cats, like] give green, error, error. When strings is longer,
     * every tile is error-colored, and the size check also keeps rightStrings.get(i) in range.
     */
    private void addText(final List<String> strings, final ReWriteViewGroup wordGroup, View.OnClickListener itemOnClickListener) {
        wordGroup.removeAllViews();
        for (int i = 0; i < strings.size(); i++) {
            TextView view=null;
            if(rightStrings.size() < strings.size()){
                view = getTextView(strings.get(i),false);
            }else{
                if(strings.get(i).equals(rightStrings.get(i))){
                    view = getTextView(strings.get(i),true);
                }else{
                    view = getTextView(strings.get(i),false);
                }
            }
            if(itemOnClickListener!=null){
                view.setOnClickListener(itemOnClickListener);
            }
            // Tiles stay hidden unless the answer and correct word counts are equal. INVISIBLE
            // still reserves their space, so the line layout and underlines are the same either
            // way.
            if(answerStrings==null || answerStrings.size()!=rightStrings.size()){
                view.setVisibility(View.INVISIBLE);
            }
            wordGroup.addView(view);
        }

        // draw an underline for each line of words once the group has been laid out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay lets the group lay out its new tiles before its line heights
                // are read. ll1 is cleared first, so repeated calls do not stack extra underlines.
                List<Integer> mLineHeight = wordGroup.getmLineHeight();
                ll1.removeAllViews();
                for (int i = 0; i < mLineHeight.size(); i++) {
                    View view=new View(context);
                    view.setBackgroundResource(R.color.bgc_2dc9ff);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AutoUtils.getPercentHeightSize(2));
                    // With no tiles, each underline uses the fixed marginTop instead of a line
                    // height.
                    if(selectedwords.getChildCount()==0){
                        params.topMargin=marginTop;
                    }else{
                        params.topMargin=mLineHeight.get(i)-AutoUtils.getPercentHeightSize(10)+(i+1)*AutoUtils.getPercentHeightSize(2);
                    }
                    view.setLayoutParams(params);
                    ll1.addView(view);
                }
            }
        },200);
    }

    /**
     * Binds every view field; it must run before setListener or any code that touches these
     * fields.
     */
    private void findView(View view) {
        tv_narration = (TextView) view.findViewById(R.id.narration);
        ll1=(ViewGroup)view.findViewById(R.id.ll1);
        selectedwords = (ReWriteViewGroup)view.findViewById(R.id.selectedwords);
        selectionwords = (ReWriteViewGroup)view.findViewById(R.id.selectionwords);

        rl_button = (ViewGroup) view.findViewById(R.id.rl_button);
        start_record_ll = (ViewGroup) view.findViewById(R.id.start_record_ll);
        record_ll = (ViewGroup) view.findViewById(R.id.record_ll);
        record_play = (SpeechImageView) view.findViewById(R.id.record_play);
        ev_ll = (ViewGroup) view.findViewById(R.id.ev_ll);
        tv_question = (TextView) view.findViewById(R.id.question);
        text = (TextView) view.findViewById(R.id.text);
        question_voice_play = (SpeechImageView) view.findViewById(R.id.question_voice_play);
        right_answer = (TextView) view.findViewById(R.id.right_answer);
        record_play.setIdString("record_image");
    }

    /**
     * Builds one word tile. flag picks the green background or the error background, and the text
     * is white in both cases. Margins, padding and the 52-unit text size all scale with screen
     * width, so tiles keep their proportions across devices.
     */
    private TextView getTextView(String text,boolean flag) {
        TextView textView=new TextView(context);
        ReWriteViewGroup.LayoutParams layoutParams;
        // Single-character words get a fixed 179-unit width once textHeight is known; longer words
        // wrap their content.
        if(text.length()==1 && textHeight!=0){
            layoutParams=new ReWriteViewGroup.LayoutParams(AutoUtils.getPercentWidthSize(179),textHeight);
        }else{
            layoutParams=new ReWriteViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.rightMargin=AutoUtils.getPercentWidthSize(12);
        layoutParams.leftMargin=AutoUtils.getPercentWidthSize(12);
        layoutParams.topMargin=AutoUtils.getPercentWidthSize(15);
        layoutParams.bottomMargin=AutoUtils.getPercentWidthSize(15);
        textView.setPadding(AutoUtils.getPercentWidthSize(20),AutoUtils.getPercentWidthSize(18),AutoUtils.getPercentWidthSize(20),AutoUtils.getPercentWidthSize(18));
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        if(flag){
            textView.setBackgroundResource(R.mipmap.spell_sentence_selected_bg_green);
            textView.setTextColor(context.getResources().getColor(R.color.text_ffffff));
        }else{
            textView.setBackgroundResource(R.mipmap.spell_sentence_selected_error);
            textView.setTextColor(context.getResources().getColor(R.color.text_ffffff));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,AutoUtils.getPercentWidthSize(52));
        return textView;
    }

    /**
     * Attaches the two playback buttons. Both use the one mediaPlayer, so each handler resets the
     * other button's icon or spinner before acting.
     */
    private void setListener() {
        question_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                record_play.stopLoading();
                // Tapping while the cached file for this question is playing stops it and clears
                // the prepare callback. Any other state goes through speech, which toggles, plays
                // the cache, or downloads.
                if (mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(question.getQuestion()) + ".wav")) {
                    mediaPlayer.stop();
                    question_voice_play.stopLoading();
                    mediaPlayer.setOnPrepareListener(null);
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                } else {
                    speech(question.getQuestion());
                }
            }
        });
        record_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question_voice_play.stopLoading();
                // A question without recorded audio makes this button do nothing.
                if (!TextUtils.isEmpty(question.getAudio())) {
                    if (mediaPlayer.isPlaying() && currentPlayUrl.equals(question.getAudio())) {
                        mediaPlayer.stop();
                        record_play.stopLoading();
                        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                    } else {
                        // Stops the synthesizer so only the recording is heard.
                        IflytekUtils.stop();
                        try {
                            currentPlayUrl = question.getAudio();
                            mediaPlayer.prepare(question.getAudio());
                            LogUtils.e("getAudio:" + question.getAudio());
                            mediaPlayer.start();
                            record_play.startLoading();
                            // The spinner started below keeps running until the player reports it
                            // is prepared; then it is swapped for the stop icon.
                            mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                                @Override
                                public void onPrepare() {
                                    record_play.stopLoading();
                                    MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                                }
                            });
                            mediaPlayer.isFirst = false;
                            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                                @Override
                                public void onEnd() {
                                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                                }
                            });
                            // Shows the stop icon right away and resets the original-sound button,
                            // which this playback has replaced.
                            MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the container passed in is not used.
        return View.inflate(context, R.layout.fragment_spell_sentence_result, null);
    }

    @Override
    public void onDetach() {
        // stop runs before release because it still calls into mediaPlayer and resets the button
        // views.
        super.onDetach();
        stop();
        mediaPlayer.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the question data is written into them.
        findView(view);
        right_answer.setText(question.getQuestion());
        tv_narration.setText(narration);
        // The correct word order comes from the question text, which is also shown as the right
        // answer above.
        rightStrings = StringUtils.sentenceSplit(question.getQuestion());
        if (!TextUtils.isEmpty(question.getAnswer())) {
            answerStrings = StringUtils.sentenceSplit(question.getAnswer());
        }
        // Three outcomes follow: a finished question, an unfinished one whose answer has every
        // word placed, and everything else.
        if (question.isFinished()) {
            addText(answerStrings, selectedwords,null);
            // getCs() == 2 opens the evaluation panel: the highlighted sentence, then a score
            // label.
            if (question.getCs() == 2) {
                ev_ll.setVisibility(View.VISIBLE);
                tv_question.setText(HomeworkUtils.getSpan(context,question.getSentences().get(0).getSentences(), question.getQuestion()));
                SpannableString spannableString;
                // getEs() 0 appends minus two points and 1 appends minus one, both in red. Any
                // other value appends full marks in blue. Each span covers its whole label: 5
                // characters for the penalties, 4 for full marks.
                if (question.getEs() == 0) {
                    spannableString = new SpannableString("（-2分）");
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_fe4824)), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (question.getEs() == 1) {
                    spannableString = new SpannableString("（-1分）");
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_fe4824)), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    spannableString = new SpannableString("（满分）");
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_2dc9ff)), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tv_question.append(spannableString);
                // The recording panel appears only when there is audio to play.
                if (TextUtils.isEmpty(question.getAudio())) {
                    record_ll.setVisibility(View.GONE);
                } else {
                    record_ll.setVisibility(View.VISIBLE);
                }
            } else {
                ev_ll.setVisibility(View.GONE);
            }
        } else if(answerStrings.size()==rightStrings.size()){
            addText(answerStrings,selectedwords,null);
            ev_ll.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            record_ll.setVisibility(View.GONE);
            tv_question.setText("你没有录音，-2分");
            tv_question.setTextColor(context.getResources().getColor(R.color.text_fe4824));
        }else{
            LogUtils.e("size:"+ Arrays.asList("It is very cold and windy today".split(" ")).size());
            addText(Arrays.asList("It is very cold and windy today".split(" ")),selectedwords,null);
            // The panel shows only the "no answer, no points" message; the explanation text and
            // recording controls are hidden.
            ev_ll.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            record_ll.setVisibility(View.GONE);
            tv_question.setText("你没有作答，不得分");
            tv_question.setTextColor(context.getResources().getColor(R.color.text_fe4824));
        }

        // Listeners are attached last, after the question-dependent views are filled in.
        setListener();
    }

    /**
     * Cached speech lives in the speech directory under the MD5 of the text plus ".wav". If that
     * file exists, it stops the synthesizer and either stops the same file if it is playing or
     * prepares and plays it. Otherwise it downloads the file first.
     */
    @Override
    public void speech(String text) {
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
            try {
                IflytekUtils.stop();
                // A second call for the file that is already playing acts as a stop toggle.
                if (mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
                    mediaPlayer.stop();
                } else {
                    currentPlayUrl = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav";
                    mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
                    mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                        @Override
                        public void onEnd() {
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        }
                    });
                    // The prepare callback clears the spinner and switches the icon to stop.
                    mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                        @Override
                        public void onPrepare() {
                            question_voice_play.stopLoading();
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                        }
                    });
                    mediaPlayer.isFirst = false;
                    // Icons switch to the playing state before start, so the button reacts at
                    // once.
                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Both icons return to idle while the file is fetched; the spinner starts once the
            // request is issued.
            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
            IflytekUtils.getSpeechFile(context, text, new OnRequestListener() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                }

                @Override
                public void onSuccess(Object response) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    // Calls speech again after a successful fetch, expecting the cache branch to
                    // find the file and play it.
                    speech(text);
                }
            });
            question_voice_play.startLoading();
        }
    }

    /**
     * Called from onDetach and by callers of the base class. It runs the base stop, then returns
     * both buttons to idle and silences the synthesizer and the player.
     */
    @Override
    public void stop() {
        super.stop();
        record_play.stopLoading();
        question_voice_play.stopLoading();
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
        IflytekUtils.stop();
        mediaPlayer.stop();
    }

    /**
     * Of its callbacks, only onCompleted acts: it puts both buttons back to their idle icons.
     */
    SynthesizerListener synthesizerListener=new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            MyBitmapUtils.display(question_voice_play,R.mipmap.exam_play_original_sound);
            MyBitmapUtils.display(record_play,R.mipmap.exam_play_record);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Top margin given to each underline while selectedwords has no tiles.
     */
    int marginTop;
}
