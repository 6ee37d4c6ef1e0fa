/*
 * Shows a dictionary card for one word in a full-screen dialog. The constructor looks the word up
 * locally through WordDataManager, and initView fills either the found view or the not-found view,
 * adding a pronunciation-guide entry when a WordGuideBean with a word is supplied. When the word
 * has an id, checkInGlossary asks the server for the user's glossary. updateAddButton keeps the
 * inGlossary flag and the add/remove label in step, and addWord and removeWord change that state
 * through the server. onClick sends taps to playback, the detail screen, the glossary calls or
 * WordGuideDialog, and reports each action as a word_card_event, while one TryCatchMediaPlayer
 * serves all playback and is released in dismiss.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.dictionary.WordActivity;
import com.zendabex.student.dictionary.WordDataManager;
import com.zendabex.student.dictionary.bean.Word;
import com.zendabex.student.dictionary.bean.WordGuideBean;
import com.zendabex.student.dictionary.bean.WordResp;
import com.zendabex.student.dictionary.bean.WordRespResultBean;
import com.zendabex.student.dubbing.adapter.ParaphraseAdapter;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.VoiceImage3Small;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional callback, notified just before each pronunciation playback starts.
     */
    VoicePlayListener voicePlayListener;
    Context context;
    private VoiceImage3Small voiceImage;
    private TextView wordText,pronunciationText,moreButton,addWordButton,wordCenterText,wordGuideText;
    private ViewGroup wordFoundView,wordGuideButton,wordNotFoundView;
    private ListView listView;
    private ParaphraseAdapter paraphraseAdapter;
    private TryCatchMediaPlayer mediaPlayer;
    /**
     * Null when the local lookup for searchWord fails; this decides which view initView shows and
     * whether click listeners are registered at all.
     */
    private Word wordBean;
    /**
     * Server-side id of the word, used by the glossary requests; when it is null or empty, addWord
     * and removeWord send nothing.
     */
    private String wordId;
    /**
     * Mirrors whether the word is in the user's glossary; only updateAddButton and the glossary
     * scan change it, and the add button's click reads it to pick add or remove.
     */
    private boolean inGlossary = false;
    /**
     * Pronunciation result for this word; it must be set before initView runs to affect the
     * layout.
     */
    private WordGuideBean guideBean;
    private String searchWord;

    /**
     * Builds the card without guide data, so guideBean stays null and the guide button is hidden.
     */
    public DictionaryDialog(Context context, String searchWord) {
        super(context, R.style.mydialog);

        this.context = context;
        this.searchWord = searchWord;
        this.wordBean = WordDataManager.getWord(context,searchWord);
        this.mediaPlayer = new TryCatchMediaPlayer();

        initView();
    }

    /**
     * guideBean is assigned before initView because initView reads it to decide whether the guide
     * button is shown.
     */
    public DictionaryDialog(Context context, String searchWord,WordGuideBean guideBean) {
        super(context, R.style.mydialog);

        this.context = context;
        this.searchWord = searchWord;
        this.wordBean = WordDataManager.getWord(context,searchWord);
        this.guideBean = guideBean;
        this.mediaPlayer = new TryCatchMediaPlayer();

        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.dialog_dictionary, null);

        wordFoundView = view.findViewById(R.id.word_found_view);
        wordText = view.findViewById(R.id.word);
        pronunciationText = view.findViewById(R.id.pronunciation);
        voiceImage = view.findViewById(R.id.voice);
        listView = view.findViewById(R.id.listview);
        moreButton = view.findViewById(R.id.btn_more);
        addWordButton = view.findViewById(R.id.btn_add_word);
        wordGuideButton =  view.findViewById(R.id.btn_word_guide);
        wordGuideText =  view.findViewById(R.id.tv_word_guide);
        wordNotFoundView = view.findViewById(R.id.word_not_found_view);
        wordCenterText = view.findViewById(R.id.word_center);

        // The found branch fills the headword, pronunciation and list of meanings; otherwise only
        // the searched text is shown in the not-found view.
        if (wordBean != null) {
            wordNotFoundView.setVisibility(View.GONE);
            wordText.setText(wordBean.getW());
            pronunciationText.setText(wordBean.getP());
            paraphraseAdapter = new ParaphraseAdapter(context,wordBean.getI(),R.layout.item_paraphrase);
            listView.setAdapter(paraphraseAdapter);

            // Listeners are registered only when the word was found, so onClick can use wordBean
            // without a null check.
            setListeners();

            // The id is looked up by the dictionary headword from wordBean, not by the raw search
            // text.
            wordId = WordDataManager.getWordId(context,wordBean.getW());

            // Without an id no glossary request is made, so the add button keeps the visibility it
            // has in the layout.
            if (wordId != null) {
                checkInGlossary(wordId);
            }
        } else {
            wordNotFoundView.setVisibility(View.VISIBLE);
            wordCenterText.setText(searchWord);
        }

        if (guideBean != null && guideBean.word != null) {
            com.zendabex.student.resultxmlparse.entity.Word word = guideBean.word;

            int dp_message = word.dp_message;

            // total_score is scaled by 20 and truncated toward zero; for example, 2.9 becomes 58.
            int score = (int) (word.total_score*20);

            // The log multiplies beg_pos and end_pos by 10, and its labels treat the results as
            // milliseconds.
            LogUtils.e(MessageFormat.format("单词：{0}，单词得分：{1}，开始毫秒：{2}，结束毫秒：{3}，时长：{4}，是否漏读：{5}",
                       word.content,
                      score,
                      guideBean.word.beg_pos*10,
                      guideBean.word.end_pos*10,
                      (guideBean.word.end_pos - guideBean.word.beg_pos)*10,
                      dp_message == 16  ? "是" : "否"));

            // dp_message 16 shows the first guide text regardless of score. dp_message 0 with a
            // score below 60 shows the second. For example, 2.5 gives 50 and shows it, while 3.2
            // gives 64 and hides it.
            if (dp_message == 16) {
                wordGuideButton.setVisibility(View.VISIBLE);

                wordGuideText.setText(Html.fromHtml(context.getString(R.string.word_card_guide_1)));
            } else if (dp_message == 0 && score < 60) {
                wordGuideButton.setVisibility(View.VISIBLE);

                wordGuideText.setText(Html.fromHtml(context.getString(R.string.word_card_guide_2)));
            } else {
                wordGuideButton.setVisibility(View.GONE);
            }

            // When the guide entry is visible, the word card gets a fixed scaled height, side and
            // bottom margins, and is pinned to the bottom of its parent.
            if (wordGuideButton.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = AutoUtils.getPercentHeightSize(778);
                params.leftMargin = AutoUtils.getPercentWidthSize(26);
                params.rightMargin = AutoUtils.getPercentWidthSize(26);
                params.bottomMargin = AutoUtils.getPercentWidthSize(32);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                wordFoundView.setLayoutParams(params);
            }

        } else {
            wordGuideButton.setVisibility(View.GONE);
        }

        // A tap on the root view, outside the card, closes the dialog; the inner views swallow
        // their own taps in setListeners so that tapping the card does not.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // AutoUtils.auto scales the inflated sizes for the screen before the view becomes the
        // content.
        AutoUtils.auto(view);
        setContentView(view);
    }

    /**
     * Fetches the whole glossary list and scans it for wordId, then shows the add button with the
     * matching label.
     */
    private void checkInGlossary(final String wordId) {
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl+"/v1/glossary/get/list", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                // A response that fails isSuccess still falls through to show the button, with
                // inGlossary left as it was.
                if (MyHttpUtils.isSuccess(result)) {
                    WordRespResultBean bean = GsonUtils.fromJson(result,WordRespResultBean.class);
                    if (bean != null && bean.getResult() != null) {
                        List<WordResp> wordList = bean.getResult().getWordList();
                        if (wordList != null && wordList.size() > 0) {
                            // Linear scan that stops at the first entry whose id equals wordId.
                            for (int i = 0; i < wordList.size(); i++) {
                                if (wordId.equals(wordList.get(i).getWordId())) {
                                    inGlossary = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The button is revealed only after a response arrives, so its label is never
                // shown before membership is known.
                addWordButton.setVisibility(View.VISIBLE);
                updateAddButton(inGlossary);
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * An empty url means no recorded audio, so the text is spoken by the speech synthesizer;
     * otherwise the url is streamed through mediaPlayer. Both branches stop the other sound source
     * first, so two sounds never overlap.
     */
    private void playVoice(String url,String text) {
        if (TextUtils.isEmpty(url)) {
            IflytekUtils.stop();
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The voice icon animates from onSpeakBegin until speaking is paused or completes.
            IflytekUtils.speech(context, text, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                    voiceImage.start();
                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onSpeakPaused() {
                    voiceImage.stop();
                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    voiceImage.stop();
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        } else {
            IflytekUtils.stop();
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // reset returns the player to its idle state, which MediaPlayer requires before
            // setDataSource can be called again after earlier playback.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once; playback and the icon animation begin only in
                // onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        voiceImage.start();
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        voiceImage.stop();
                    }
                });
            } catch (IOException e) {
                // If setDataSource throws, the error is only printed, nothing plays and the icon
                // is not animated.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts {"word": wordId} and switches the card to the in-glossary state only when the server
     * reports success.
     */
    private void addWord() {
        if (!TextUtils.isEmpty(wordId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("word", wordId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/glossary/add/word", object.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String result) {
                    if (MyHttpUtils.isSuccess(result)) {
                        ToastUtils.show("加入成功");
                        updateAddButton(true);
                    }
                }

                @Override
                public void onFail(ErrorResult result) {
                    MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                }
            });
        }
    }

    /**
     * Posts the single id wrapped in a wordList array and switches the card back to the
     * not-in-glossary state on success.
     */
    private void removeWord() {
        if (!TextUtils.isEmpty(wordId)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(wordId);
            try {
                object.put("wordList", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/glossary/delete/word", object.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String result) {
                    if (MyHttpUtils.isSuccess(result)) {
                        ToastUtils.show("移出成功");
                        updateAddButton(false);
                    }
                }

                @Override
                public void onFail(ErrorResult result) {
                    MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                }
            });
        }
    }

    /**
     * The only method that sets both the flag and the label, so the two stay consistent.
     */
    private void updateAddButton(boolean state) {
        inGlossary = state;
        addWordButton.setText(context.getString(state ? R.string.word_card_remove : R.string.word_card_add));
    }

    private void setListeners() {
        // This dialog is the click handler for the voice icon, the more button, the add button and
        // the guide button, and onClick tells them apart by id.
        ViewSetUtils.setOnClick(this,voiceImage,moreButton,addWordButton ,wordGuideButton);

        // 拦截内容区的点击，避免关闭弹窗
        wordFoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        wordNotFoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * super.dismiss runs first, then speech is stopped and the player is released, so no audio
     * outlives the card; the more button also reaches this path.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        IflytekUtils.stop();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    public void setVoicePlayListener(VoicePlayListener listener) {
        this.voicePlayListener = listener;
    }

    /**
     * initView has already built the guide section in the constructor, so a later call only
     * changes what the guide dialog receives when the guide button is clicked.
     */
    public void setGuideBean(WordGuideBean guideBean) {
        this.guideBean = guideBean;
    }

    @Override
    public void onClick(View v) {
        // Holds the analytics event type; it stays empty for unhandled ids, so those clicks report
        // nothing.
        Map<String,Object> map = new HashMap<>();

        switch (v.getId()) {
            case R.id.voice:
                if (voicePlayListener != null) {
                    voicePlayListener.onVoicePlay();
                }

                // The headword is passed as well, so when the word has no audio url it is spoken
                // instead.
                playVoice(wordBean.getUrl(),wordBean.getW());
                break;
            case R.id.btn_more:
                map.put("type","jump_to_detail");

                Intent intent = new Intent(context,WordActivity.class);
                intent.putExtra("word",wordBean);
                intent.putExtra("clickSource","word_card");
                context.startActivity(intent);
                // Closing after starting the detail screen also releases the media player.
                dismiss();
                break;
            case R.id.btn_add_word:
                // The glossary state decides between remove and add; the label shown on the button
                // was set from the same flag.
                if (inGlossary) {
                    map.put("type","remove_from_glossary");
                    removeWord();
                } else {
                    map.put("type","add_to_glossary");
                    addWord();
                }
                break;
            case R.id.btn_word_guide:
                map.put("type","jump_to_guidance");
                WordGuideDialog wordGuideDialog = new WordGuideDialog(context,wordBean,guideBean);
                // The guide dialog is given a reference back to this card.
                wordGuideDialog.setDictionaryDialog(this);
                wordGuideDialog.show();
                break;
            default:
                break;
        }

        if (map.size() > 0) {
            CollectorUtils.OnEvent(context, "word_card_event",map);
        }
    }

    @Override
    public void show() {
        // Width and height are set to fill the screen before super.show, and the slide animation
        // is applied.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.anim_slide_bottom_in_out);
        super.show();
    }

    /**
     * Implemented by callers who want to know when pronunciation playback is triggered.
     */
    public interface VoicePlayListener {
        void onVoicePlay();
    }
}
