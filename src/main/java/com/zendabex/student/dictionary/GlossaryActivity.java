/*
 * Shows the user's saved words. Each onResume fetches the list, refills datas, refreshes the
 * adapter and toggles the empty view and the edit button. Edit flips select mode; remove posts the
 * adapter's selected ids and, on success, leaves select mode and fetches again. Voice taps from
 * the adapter play audio through one player at a time, with playingView tracking which row's
 * animation to stop. onPause stops playback.
 */
package com.zendabex.student.dictionary;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dictionary.bean.WordResp;
import com.zendabex.student.dictionary.bean.WordRespResultBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.VoiceImage3Small;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 生词本：收藏的单词列表，点读发音，进入单词详情，编辑模式下批量移出
 */
public class GlossaryActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView edit;
    TextView remove;
    ListView listview;
    View no_data;

    DictionaryWordAdapter adapter;
    /**
     * Shared with the adapter and cleared and refilled in place, so the adapter always sees the
     * same list object.
     */
    List<WordResp> datas = new ArrayList<>();
    /**
     * setSelectMode keeps this flag, the button text, the remove visibility and the adapter in
     * step.
     */
    boolean selectMode;
    /**
     * At most one player exists at a time; play releases the previous one first.
     */
    TryCatchMediaPlayer mediaPlayer;
    VoiceImage3Small playingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glossary);
        back = findViewById(R.id.back);
        edit = findViewById(R.id.edit);
        remove = findViewById(R.id.remove);
        listview = findViewById(R.id.listview);
        no_data = findViewById(R.id.no_data);
        adapter = new DictionaryWordAdapter(context, datas, R.layout.item_glossary, remove);
        adapter.setVoiceListener(new DictionaryWordAdapter.VoiceClickListener() {
            @Override
            public void onVoiceClick(VoiceImage3Small voiceImage3Small, String url, String word) {
                play(voiceImage3Small, url);
            }
        });
        listview.setAdapter(adapter);
        // Starts hidden, matching the initial selectMode of false.
        remove.setVisibility(View.GONE);
        remove.setClickable(false);
        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        remove.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the list every time the page returns
        // to the front.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                setSelectMode(!selectMode);
                break;
            case R.id.remove:
                // Sends whatever ids the adapter reports; removeWords ignores an empty selection.
                removeWords(adapter.getSelectedWordIds());
                break;
        }
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Example: in normal mode a tap passes true, so the text becomes 完成 and remove shows; a
        // second tap returns the text to 编辑 and hides remove.
        edit.setText(selectMode ? "完成" : "编辑");
        remove.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        adapter.setSelectMode(selectMode);
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/glossary/get/list", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("生词本返回:" + result);
                hideNetworkError();
                WordRespResultBean bean = GsonUtils.fromJson(result, WordRespResultBean.class);
                // The list is cleared before the response is checked, so a result without a word
                // list shows as empty instead of keeping old rows.
                datas.clear();
                if (bean != null && bean.getResult() != null && bean.getResult().getWordList() != null) {
                    datas.addAll(bean.getResult().getWordList());
                }
                adapter.notifyDataSetChanged();
                // Edit is hidden when the list is empty, so select mode cannot be entered with
                // nothing to select.
                no_data.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                edit.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFail(ErrorResult result) {
                // The error view pairs with retry below, which runs getData again.
                showNetworkError();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    private void removeWords(List<String> wordIds) {
        if (wordIds.size() == 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            // Body is {"wordList": [ids...]}; put can throw JSONException, which the catch below
            // handles.
            object.put("wordList", new JSONArray(wordIds));
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/glossary/delete/word", object.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String result) {
                    ToastUtils.show("移出成功");
                    // On success the page leaves select mode before reloading, so removed words
                    // disappear and the checkboxes go away.
                    setSelectMode(false);
                    getData();
                }

                @Override
                public void onFail(ErrorResult result) {
                    MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play(final VoiceImage3Small view, String url) {
        // Stops any word already playing, so a new tap replaces the old sound and resets the old
        // row's animation.
        stopPlay();
        try {
            mediaPlayer = new TryCatchMediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback and the row animation start together, only after asynchronous
                    // preparation completes.
                    mp.start();
                    view.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    view.stop();
                }
            });
            // Set before prepareAsync, so stopPlay can reset this row even if preparation never
            // finishes.
            playingView = view;
            // Prepares asynchronously, so loading the url does not block the UI thread.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        if (playingView != null) {
            playingView.stop();
        }
        if (mediaPlayer != null) {
            // The player is released and nulled, so a second stopPlay does nothing to it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void retry() {
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page stops the sound and resets the row animation.
        stopPlay();
    }
}
