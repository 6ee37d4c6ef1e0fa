/*
 * Shows the result of one grammar-choice exam question: the sentence with its blanks filled by the
 * correct words, score feedback when a spoken answer was graded, and the option list with the
 * right and chosen options coloured. onViewCreated binds the views, builds rightString, fills the
 * texts and the list, then schedules the option highlighting. Two buttons share the inherited
 * mediaPlayer. One plays the student's recording from question.getAudio(). The other plays a
 * synthesized reading of rightString, cached as a .wav file named by the MD5 of the text, and
 * fetched through IflytekUtils when that file is missing. currentPlayUrl records which source is
 * loaded, so a second tap on the same button stops playback instead of restarting it.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.exam.adapter.ListenChooseWordAdapter;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.SpeechImageView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语法选择结果
 */

public class GrammaticalChoiceResultFragment extends ExamResultFragment {
    TextView tv_narration;
    ListView listview;
    ListenChooseWordAdapter adapter;
    ViewGroup rl_button,ev_ll,record_ll;
    TextView tv_question,text,sentence;
    SpeechImageView record_play,question_voice_play;
    /**
     * Reruns the option highlighting every 200 ms until the needed list rows exist.
     */
    Handler handler = new Handler();//延时显示选项
    /**
     * Holds either the recording URL or the cached .wav path. The click handlers compare it with
     * their own source to choose between stopping and playing. It starts empty, so the first tap
     * always plays.
     */
    private String currentPlayUrl = "";//正在播放的音频地址
    /**
     * The question text with its blanks filled by the correct words. It is shown as the question
     * and is also the text that gets synthesized. An empty value means initRightWords has not
     * built it yet.
     */
    String rightString = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(context, R.layout.fragment_grammatical_choice_result,null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops playback and resets the icons before the player is released, because a released
        // player cannot be used again.
        stop();
        mediaPlayer.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first, since every later step writes to these views. initRightWords
        // must run before rightString is displayed.
        findView(view);
        initRightWords();
        if(!TextUtils.isEmpty(narration)){
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        }else{
            tv_narration.setVisibility(View.INVISIBLE);
        }
        tv_question.setText(rightString);
        sentence.setText(question.getQuestion());
        if(question.isFinished()){
            // The graded feedback panel needs four things: evaluation text, per-sentence data, a
            // first sentence with words, and cs equal to 2. Any other finished question hides the
            // panel.
            if(!TextUtils.isEmpty(question.getEvaluation())
                    && question.getSentences()!=null
                    && question.getSentences().get(0).getSentences() != null
                    && question.getCs()==2){
                ev_ll.setVisibility(View.VISIBLE);

                // Replaces the plain filled sentence with styled text that HomeworkUtils builds
                // from the first sentence's word data and rightString.
                tv_question.setText(HomeworkUtils.getSpan(context, question.getSentences().get(0).getSentences(),rightString));
                SpannableString span;
                // An es of 0 appends the five-character penalty label, coloured over indexes 0 to
                // 5. Any other value appends the four-character full-marks label, coloured over 0
                // to 4.
                if(question.getEs() == 0){
                    span = new SpannableString("（-1分）");
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_fe4824)),0,5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }else{
                    span = new SpannableString("（满分）");
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_28b2fe)),0,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tv_question.append(span);
                if(!TextUtils.isEmpty(question.getAudio())){
                    record_ll.setVisibility(View.VISIBLE);
                }else{
                    record_ll.setVisibility(View.GONE);
                }
            }else{
                ev_ll.setVisibility(View.GONE);
            }

        }else{
            // For an unanswered question the sentence is shown in the warning colour and the
            // recording row is hidden. The message depends on cs: 2 means a recording was
            // expected, so the missing recording costs one point.
            tv_question.setTextColor(context.getResources().getColor(R.color.text_fe4824));
            ev_ll.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            if(question.getCs() == 2){
                tv_question.setText("你没有录音，-1分");
                record_ll.setVisibility(View.GONE);
            }else{
                record_ll.setVisibility(View.GONE);
                tv_question.setText("你没有作答，不得分");
            }
        }
        // The adapter takes plain strings, so each answer object is turned into a string with
        // toString.
        List<String> answers = new ArrayList<>();
        for(int i=0;i<question.getAnswers().size();i++){
            answers.add(question.getAnswers().get(i).toString());
        }
        adapter = new ListenChooseWordAdapter(context,answers,R.layout.item_listen_choose_word);
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(40));
        listview.setAdapter(adapter);

        // The highlighting is delayed because the ListView has no child rows until after its first
        // layout pass.
        handler.postDelayed(delayedRunnable,200);
        setListener();
    }
    /**
     * 延时显示选项
     */
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any queued copy of this runnable before it may post itself again.
            handler.removeCallbacks(this);
            // chose and getRightAnswerIndex are 1-based, so the row index is the value minus one;
            // for example, chose 3 maps to child 2. A value of 0 or less means no option was
            // picked.
            if(question.getChose()>0){//选择了单词
                if(question.getChose() ==  question.getRightAnswerIndex()){//选择正确
                    View view = listview.getChildAt(question.getChose()-1);
                    if(view!=null){
                        TextView text = view.findViewById(R.id.text);
                        text.setTextColor(getResources().getColor(R.color.text_ffffff));
                        text.setBackgroundResource(R.mipmap.listen_choose_word_selected_right_green);
                    }else {
                        handler.postDelayed(this,200);
                    }
                }else{//选择错误
                    // On a wrong pick the correct row turns green and the chosen row gets the
                    // wrong-answer background. Each row retries on its own, and a rerun paints
                    // both rows again.
                    View viewRight = listview.getChildAt(question.getRightAnswerIndex()-1);
                    if(viewRight!=null){
                        TextView text = viewRight.findViewById(R.id.text);
                        text.setTextColor(getResources().getColor(R.color.text_ffffff));
                        text.setBackgroundResource(R.mipmap.listen_choose_word_selected_right_green);
                    }else {
                        handler.postDelayed(this,200);
                    }

                    View viewChose = listview.getChildAt(question.getChose()-1);
                    if(viewChose!=null){
                        TextView text = viewChose.findViewById(R.id.text);
                        text.setTextColor(getResources().getColor(R.color.text_ffffff));
                        text.setBackgroundResource(R.mipmap.listen_choose_word_selected_wrong);
                    }else {
                        handler.postDelayed(this,200);
                    }
                }
            }else{//没有选择单词
                // With no pick, only the correct option is marked.
                View view = listview.getChildAt(question.getRightAnswerIndex() - 1);
                if(view!=null){
                    TextView text = view.findViewById(R.id.text);
                    text.setTextColor(getResources().getColor(R.color.text_ffffff));
                    text.setBackgroundResource(R.mipmap.listen_choose_word_selected_right_green);
                }else {
                    handler.postDelayed(this,200);
                }
            }
        }
    };
    private void findView(View view) {
        tv_narration = view.findViewById(R.id.narration);
        listview = view.findViewById(R.id.listview);
        rl_button = view.findViewById(R.id.rl_button);
        ev_ll = view.findViewById(R.id.ev_ll);
        tv_question = view.findViewById(R.id.question);
        text = view.findViewById(R.id.text);
        sentence = view.findViewById(R.id.sentence);
        record_ll = view.findViewById(R.id.record_ll);
        record_play = view.findViewById(R.id.record_play);
        question_voice_play = view.findViewById(R.id.question_voice_play);
        record_play.setIdString("record_image");
    }

    private void initRightWords(){
        if(TextUtils.isEmpty(rightString)){
            String question = this.question.getQuestion();
            String rightWords = this.question.getAnswers().get(this.question.getRightAnswerIndex() - 1).toString().toLowerCase();
            String[] right = rightWords.split(";");
            for(int i=0;i<right.length;i++){
                int start = question.indexOf("_");
                // When there are more answer parts than blanks, the loop stops once no underscore
                // is left.
                if(start == -1){
                    break;
                }
                // If the run of underscores reaches the end of the string, j stays at the length,
                // so substring(j) is empty.
                int j=question.length();
                for(int k=start+1;k<question.length();k++){
                    if("_".equals(question.charAt(k)+"")){
                    }else{
                        j = k;
                        break;
                    }
                }
                // 只替换当前这一个空
                question = question.substring(0,start) + right[i] + question.substring(j);
            }
            // Computed only once; later calls keep this value.
            rightString = question.trim();
        }
    }

    private void setListener() {
        // Toggles playback of the student's recording. Taps do nothing when no audio URL exists.
        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(question.getAudio())){
                    IflytekUtils.stop();
                    // Stops only when the player is running this same recording. In any other case
                    // the recording is prepared and started, even if synthesized speech was
                    // playing.
                    if(mediaPlayer.isPlaying() && currentPlayUrl.equals(question.getAudio())){
                        mediaPlayer.stop();
                        record_play.stopLoading();
                        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                    }else{
                        try{
                            mediaPlayer.prepare(question.getAudio());
                            currentPlayUrl = question.getAudio();
                            mediaPlayer.start();
                            record_play.startLoading();
                            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                                @Override
                                public void onEnd() {
                                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                                }
                            });
                            mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                                @Override
                                public void onPrepare() {
                                    record_play.stopLoading();
                                    MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                                }
                            });
                            mediaPlayer.isFirst = false;
                            // The stop icon is shown at once. The onPrepare listener replaces the
                            // loading state with it once the player is ready.
                            MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                        }catch (Exception e){
                            // A failure is only printed, so the icons may be left in their new
                            // state.
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
        question_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the recording icon because the shared player is about to leave the
                // recording or stop.
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                // This path must be built exactly as speech builds it, or the toggle never matches
                // and every tap restarts playback.
                if(mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context)+ "/" + MD5Utils.getMD5(rightString)+".wav")){
                    mediaPlayer.stop();
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                }else {
                    speech(rightString);
                }

            }
        });

    }

    @Override
    public void speech(String text) {
        super.speech(text);
        // When the cached file exists it is toggled or played. Otherwise it is requested, and
        // speech is called again on success, so it plays if the file now exists.
        if(FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text)+".wav")){
            try{
                // A second request for the same text while it is playing stops it.
                if(mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text)+".wav")){
                    mediaPlayer.stop();
                }else{
                    IflytekUtils.stop();
                    // currentPlayUrl is set before prepare, so a tap arriving during preparation
                    // is already seen as this source.
                    currentPlayUrl = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text)+".wav";
                    mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text)+".wav");
                    mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                        @Override
                        public void onEnd() {
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        }
                    });
                    mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                        @Override
                        public void onPrepare() {
                            question_voice_play.stopLoading();
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                        }
                    });
                    mediaPlayer.isFirst = false;
                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    // In this branch the listeners are attached before start; in the recording
                    // branch start comes first.
                    mediaPlayer.start();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            // While the file is fetched, the original-sound button shows its stop icon and a
            // loading state.
            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
            IflytekUtils.getSpeechFile(context, text, new OnRequestListener() {
                @Override
                public void onSuccess(Object object) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    // Calls speech again with the same text; the file check then decides between
                    // playing and fetching once more.
                    speech(text);
                }
                @Override
                public void onFail(ErrorResult error) {
                    question_voice_play.stopLoading();
                    // On failure the loading state ends and the play icon returns.
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                }
            });
            question_voice_play.startLoading();
        }
    }

    @Override
    public void stop() {
        // Resets both buttons, cancels pending highlight retries, halts the shared player and
        // IflytekUtils, and makes the button bar visible. onDetach relies on this before it
        // releases the player.
        super.stop();
        record_play.stopLoading();
        question_voice_play.stopLoading();
        handler.removeCallbacks(delayedRunnable);
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
        mediaPlayer.stop();
        rl_button.setVisibility(View.VISIBLE);
        IflytekUtils.stop();
    }
}
