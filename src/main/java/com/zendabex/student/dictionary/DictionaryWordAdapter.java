/*
 * Binds each WordResp row of the word list: a section header shown only when a title is present,
 * the word, its pronunciation, its first interpretation, a voice button and a check icon. In
 * select mode a row tap adds or removes the word id in selectedWordIds and enables the submit
 * button only while at least one id is held. Outside select mode a tap opens WordActivity for that
 * word. setSelectMode switches modes and rebinds every row, and voice taps go to the listener
 * given through setVoiceListener.
 */
package com.zendabex.student.dictionary;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dictionary.bean.WordResp;
import com.zendabex.student.ui.VoiceImage3Small;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词列表data
 */
public class DictionaryWordAdapter extends MyBaseAdapter<WordResp> {
    private boolean selectMode = false;    //默认非选择模式
    /**
     * Holds word ids compared with equals, so rows that share an id are shown checked or unchecked
     * together. getSelectedWordIds hands out this same list object, so the caller sees each toggle
     * as it happens.
     */
    private ArrayList<String> selectedWordIds; //选中的单词ids
    private Context activityContext;
    /**
     * Belongs to the hosting screen; the adapter only switches its clickable state and background
     * to match whether any word is selected.
     */
    private TextView submitButton;
    private VoiceClickListener voiceListener;
    public DictionaryWordAdapter(Context context, List<WordResp> mItems, int mLayoutID,TextView submitButton) {
        super(context, mItems, mLayoutID);
        this.activityContext = context;
        this.submitButton = submitButton;
        selectedWordIds = new ArrayList<>();
    }

    @Override
    public void convert(MyBaseViewHolder holder, final WordResp wordResp, int position) {
        final TextView section_title = holder.getView(R.id.section_title);
        final VoiceImage3Small voiceImage3Small = holder.getView(R.id.voice);
        TextView word = holder.getView(R.id.word);
        TextView pronunciation = holder.getView(R.id.pronunciation);
        TextView interpretation = holder.getView(R.id.interpretation);
        final ImageView btn_check = holder.getView(R.id.btn_check);
        View click_root = holder.getView(R.id.click_root);
        // Sets the voice icon size to 86 by 72 in the scaled layout units of AutoUtils, so it
        // matches across screen sizes.
        voiceImage3Small.setSize(AutoUtils.getPercentWidthSize(86),AutoUtils.getPercentHeightSize(72));
        // Rows are recycled, so both branches set visibility; otherwise a reused row could keep
        // another row's header.
        if(TextUtils.isEmpty(wordResp.getSection_title())){
            section_title.setVisibility(View.GONE);
        }else{
            section_title.setVisibility(View.VISIBLE);
        	section_title.setText(wordResp.getSection_title());
        }

        // When the word is null, the word, pronunciation and interpretation views keep whatever
        // text they already had.
        if(wordResp.getWord() != null){
        	word.setText(wordResp.getWord().getW());
			pronunciation.setText(wordResp.getWord().getP());
			List<String> interpretations = wordResp.getWord().getI();
			// Only the first interpretation is shown. The list itself must be non-null, because
			// size() is called on it directly.
			if(interpretations.size() > 0){
			    interpretation.setText(interpretations.get(0));
            }
		}
        // The check icon is visible only in select mode, and every bind reapplies it after
        // setSelectMode calls notifyDataSetChanged.
        if (selectMode) {
            btn_check.setVisibility(View.VISIBLE);
        } else {
            btn_check.setVisibility(View.GONE);
        }

        // The icon is chosen from the selection list on every bind, so a recycled row shows its
        // own word's state and not the previous one.
        if (selectedWordIds.contains(wordResp.getWordId())) {
            btn_check.setImageResource(R.mipmap.glossary_selected);
        } else {
            btn_check.setImageResource(R.mipmap.glossary_select);
        }
        click_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //选择模式
                    if (selectedWordIds.contains(wordResp.getWordId())) {
                        // 去除选中
                        btn_check.setImageResource(R.mipmap.glossary_select);
                        // remove(Object) drops the first equal id, which is the only one, because
                        // an id is added only when it is absent.
                        selectedWordIds.remove(wordResp.getWordId());
                    } else {
                        // 未选中，选中
                        btn_check.setImageResource(R.mipmap.glossary_selected);
                        selectedWordIds.add(wordResp.getWordId());
                    }
                    // Submit state is recomputed after every toggle. For example, deselecting the
                    // only selected word leaves size 0 and disables the button.
                    if (selectedWordIds.size() > 0) {
                        //按钮可以点击
                        submitButton.setClickable(true);
                        submitButton.setBackgroundResource(R.mipmap.dubbing_submit);
                    } else {
                        //按钮不可以点击
                        submitButton.setClickable(false);
                        submitButton.setBackgroundResource(R.mipmap.dubbing_cant_submit);
                    }
                } else {
                    //查看单词详情
                    final Intent intent = new Intent(activityContext, WordActivity.class);
                    // Word is Serializable, so it travels in the Intent as a Serializable extra
                    // under the key "word".
                    intent.putExtra("word", wordResp.getWord());
					intent.putExtra("clickSource", "glossary");
                    activityContext.startActivity(intent);
                }
            }
        });
        voiceImage3Small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored until a listener is set, and also when the row has no word.
                if(null != voiceListener && wordResp.getWord() != null){
                    voiceListener.onVoiceClick(voiceImage3Small,wordResp.getWord().getUrl(),wordResp.getWord().getW());
                }
            }
        });
    }

    public interface VoiceClickListener{
        void onVoiceClick(VoiceImage3Small voiceImage3Small,String url,String word);
    }

    public ArrayList<String> getSelectedWordIds() {
        return selectedWordIds;
    }

    /**
     * Turning select mode off clears all selected ids and disables submit before the rebind.
     * Turning it on keeps any existing selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedWordIds.clear();
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        }
        notifyDataSetChanged();
    }

    public void setVoiceListener(VoiceClickListener voiceListener){
        this.voiceListener = voiceListener;
    }
}
