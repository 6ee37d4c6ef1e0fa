/*
 * Each JSONObject row holds a sentence text under "content", per-word results under "sentences"
 * and an overall "score". convert colours each scored word in the text by its score, shows the
 * overall score followed by "分", and gives the last row bottom padding. Words are matched from
 * left to right with a moving cursor p, so a repeated word maps to its next occurrence. When
 * setRecords and setXmls have supplied entries for the row, the row's XML is parsed and passed
 * with its recording to HomeworkUtils.setWordClickInfo, and play taps go to OnVoicePlayListener
 * with the row position.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.ui.span.FontColorSpan;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按得分给句子中的单词着色
 */
public class ScoreCheckAdapter extends MyBaseAdapter<JSONObject>{

	XmlResultParser xmlResultParser = new XmlResultParser();

	/**
	 * Both lists are read by row position, in step with mDatas.
	 */
	private ArrayList<String> records, xmls;
	private OnVoicePlayListener onVoicePlayListener;
	/**
	 * Matches exactly one ASCII letter and is used to stop extending a word's span.
	 */
	Pattern pattern = Pattern.compile("^[a-zA-Z]$");//单个英文字符

	Context context;

	public ScoreCheckAdapter(Context context, List<JSONObject> datas, int layoutId) {
		super(context, datas, layoutId);

		this.context = context;

	}

	public void setOnVoicePlayListener(OnVoicePlayListener onVoicePlayListener) {
		this.onVoicePlayListener = onVoicePlayListener;
	}

	public void setRecords(ArrayList<String> records) {
		this.records = records;
	}

	public void setXmls(ArrayList<String> xmls) {
		this.xmls = xmls;
	}

	@Override
	public void convert(MyBaseViewHolder holder, JSONObject t, final int position) {

		final WordClickTextView content = holder.getView(R.id.content);
		TextView score = holder.getView(R.id.score);
		final ViewGroup root = holder.getView(R.id.root);
		final ImageView play = (ImageView) holder.getView(R.id.play);

		if (position == mDatas.size() - 1){
			root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(100));
		}else {
			root.setPadding(0, 0, 0, 0);
		}

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onVoicePlayListener){
					onVoicePlayListener.onPlayClick(play, position);
				}
			}
		});

		try {

			String c = t.getString("content");
			// Matching runs on the lower-cased copy, and the indexes it finds are used for spans
			// on the original text c.
			String cc = c.toLowerCase();
            
            Spannable spannableString = new SpannableString(c);


			JSONArray sentences = t.getJSONArray("sentences");
			// p is the search cursor. Each matched word moves it past itself and any trailing
			// characters, so later words are searched only to the right.
			int p = 0;
			for (int i = 0; i < sentences.length(); i++) {

				JSONArray sentence = sentences.getJSONArray(i);
				//读短句
				for (int j = 0; j < sentence.length(); j++) {
					JSONObject json = sentence.getJSONObject(j);
					String contents = json.getString("content");//单词或静音标记
					// Silence and filler entries are skipped without moving p.
					if (contents.equals("sil") || contents.equals("silv") || contents.equals("fil"))continue;

					int score_ = json.getInt("score");

					// current is the first occurrence at or after p and end is just past it. When
					// there is no occurrence, the word gets no span and p stays put.
					int current = cc.indexOf(contents, p);
					int end = cc.indexOf(contents, p) + contents.length();

					if (cc.indexOf(contents, p) != -1) {//包含

						int start;
						//定位到开始和结束的位置
						if (current > 0) {//这个字母的前面还有字母
							// The span starts one character earlier only when that character is a
							// straight or curly opening quote, so the quote takes the word's
							// colour.
							String before_ = cc.charAt(current - 1) + "";
							if ("\"".equals(before_) || "“".equals(before_)) {//只有是引号才能
								start = current -1;
							}else {
								start = current;
							}
						}else {//第一个字母
							start = current;
						}

						// end and p then move right over characters that are neither a space nor a
						// single letter. For "hello, world" and the word "hello", end goes from 5
						// to 6 and the span covers "hello,". The loop stops one character before
						// the end of the text.
						p = end;
						//根据空格定位结束位置 如果字母后面是空格
						while (end < cc.length() && p < cc.length() - 1  && (!" ".equals(cc.charAt(p) + "")
                                && !pattern.matcher(cc.charAt(p) + "").matches())) {
							end++;
							p++;
						}

						//根据得分不同改变颜色
						if (score_ >= 60) {
							// Word bands: 60 and up, 1 to 59, and 0 or less each get their own
							// colour.
							spannableString.setSpan(new FontColorSpan(context.getResources().getColor(R.color.text_28b2fe)), start,
									end,
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						}else {
							if (score_ > 0) {
								spannableString.setSpan(new FontColorSpan(context.getResources().getColor(R.color.text_fe4824)), start,
										end,
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							}else {
								spannableString.setSpan(new FontColorSpan(context.getResources().getColor(R.color.text_7a7988)), start,
										end,
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							}
						}
					}
				}
			}

			content.setText(spannableString);
			//点击重点词播放录音
			if (null != records && null != records.get(position) && null != xmls && null != xmls.get(position)){
				String xmlString = FileUtils.fileToString(xmls.get(position));
				Result result = xmlResultParser.parse(xmlString);
				HomeworkUtils.setWordClickInfo(content, result, records.get(position));
			}

			// The overall score uses the same three bands as the words.
			int score_ = t.getInt("score");
			Spannable spannableString_ = new SpannableString(score_ + "分");
			if (score_ >= 60){
				spannableString_.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_28b2fe)), 0,
						spannableString_.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}else {
				if (score_ > 0) {
					spannableString_.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0,
							spannableString_.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}else {
					spannableString_.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_7a7988)), 0,
							spannableString_.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			score.setText(spannableString_);

		}catch (JSONException e){
			// A missing key or wrong JSON type ends binding here, and the steps already applied
			// stay on the row.
			e.printStackTrace();
		}


	}

	/**
	 * Receives the tapped play icon and its row position.
	 */
	public interface OnVoicePlayListener{
		void onPlayClick(ImageView img, int position);
	}

}
