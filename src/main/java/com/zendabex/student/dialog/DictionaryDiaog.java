/*
 * Shows a full-screen dialog for one dictionary word: the constructor looks up the entry with
 * DictionaryUtils.getWord, inflates and fills the layout, then binds the button listeners. Tapping
 * the voice button notifies an optional StartSpeakListener and plays the word, either from a
 * cached wav file whose name is an MD5 of the text or, when no such file exists, through iFlytek
 * speech synthesis. Tapping outside the content closes the dialog, while the "more" area opens
 * DictionaryActivity with the same word and then closes it. Every dismissal stops synthesis.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.dubbing.adapter.ParaphraseAdapter;
import com.zendabex.student.task.DictionaryActivity;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.DictionaryUtils;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;

public class DictionaryDiaog extends Dialog {
	Context context;
	String text;
	/**
	 * Optional callback, set after construction; when null the voice button just plays the word.
	 */
	StartSpeakListener speakListener;
	
	DictionaryUtils.Word word;
	TextView wordView, pronounceView;
	ImageView voiceButton;
	ListView paraphraseList;
	ParaphraseAdapter paraphraseAdapter;
	TryCatchMediaPlayer player;
	ViewGroup moreLayout;

	public DictionaryDiaog(Context context, String text) {
		super(context, R.style.mydialog);
		this.context = context;
		this.text = text;
		LogUtils.e("text:" + text);
		// The word must be loaded before initView, which reads it to fill the title, pronunciation
		// and paraphrase list.
		word = DictionaryUtils.getWord(context, text);
		// Created before initView so the voice button listener bound there always has a player to
		// use.
		player = new TryCatchMediaPlayer();
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.dialog_dictionary, null);
		wordView = (TextView) view.findViewById(R.id.word);
		pronounceView = (TextView) view.findViewById(R.id.an);
		voiceButton =  (ImageView) view.findViewById(R.id.an_voice);
		paraphraseList = (ListView) view.findViewById(R.id.listview);
		moreLayout = (ViewGroup) view.findViewById(R.id.more);
		
		wordView.setText(word.getWord());
		// Only the first pronunciation entry is shown.
		pronounceView.setText((CharSequence) word.getPronounce().get(0));
		paraphraseAdapter = new ParaphraseAdapter(context, word.getParaphrase(), R.layout.item_paraphrase);
		paraphraseList.setAdapter(paraphraseAdapter);
		
		// Swallow clicks on the content so they don't reach the outer view
		view.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		// Clicks on the root view land outside the content area, because the window is full
		// screen, and dismiss the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		AutoUtils.auto(view);
		setContentView(view);
		
		bindListeners();
	}
	private void playWord(String text,int flag) {
		// Stops synthesis and any playing file first, so two voices never overlap.
		IflytekUtils.stop();
		if(player.isPlaying()){
			player.stop();
		}
		// Flag 0 appends "_an", so "apple" looks up the MD5 of "apple_an" plus ".wav" in the
		// speech folder; the only caller passes 0.
		String textIndex = text + (flag == 0 ? "_an" : "");
		if(FileUtils.exists(Constants.getSpeechPath(context)+"/"+MD5Utils.getMD5(textIndex)+".wav")){
			// The player is reused across clicks, so it must be reset before a new data source is
			// set.
			player.reset();
			try {
				player.setDataSource(Constants.getSpeechPath(context)+"/"+MD5Utils.getMD5(textIndex)+".wav");
				player.prepare();
				player.start();
				IflytekUtils.stop();
			} catch (IOException e) {
				// A read or prepare failure is only logged; there is no fallback to synthesis in
				// this case.
				e.printStackTrace();
			}
			
		}
		else{
			// Synthesizes the plain text, without the "_an" suffix; every callback is empty, so
			// completion and errors go unnoticed.
			IflytekUtils.speech(context, text,
					new SynthesizerListener() {

						@Override
						public void onSpeakBegin() {
						}

						@Override
						public void onSpeakPaused() {
						}

						@Override
						public void onSpeakResumed() {
						}

						@Override
						public void onSpeakProgress(int arg0, int arg1, int arg2) {
						}

						@Override
						public void onEvent(int arg0, int arg1, int arg2,
								Bundle arg3) {
						}

						@Override
						public void onBufferProgress(int arg0, int arg1,
								int arg2, String arg3) {
						}

						@Override
						public void onCompleted(SpeechError arg0) {
						}
					});
		}
	}
  private void bindListeners() {
	  voiceButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(speakListener != null){
				speakListener.startSpeak();
			}
			playWord(word.getWord(), 0);
		}
	});
	  moreLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,DictionaryActivity.class);
			// The whole Word object travels in the intent under the "word" key.
			intent.putExtra("word", word);
			context.startActivity(intent);
			dismiss();
		}
	});
}
  
  @Override
	public void show() {
		// 获取dialog的window
		Window window = getWindow();
		// 获取window的属性
		WindowManager.LayoutParams wl = window.getAttributes();
		// 宽度和屏幕的宽度一致
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 高度和屏幕的高度一致
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		// 写入属性
		window.setAttributes(wl);
		// 设置窗口动画
		window.setWindowAnimations(R.style.historyDialogAnimation);
		// Window size and animation are set before super.show so they take effect on the first
		// display.
		super.show();
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every way the dialog closes (outside tap, the "more" area, back), so synthesis
		// never outlives it.
		IflytekUtils.stop();
	}
  public void setSpeakListener(StartSpeakListener listener){
	  this.speakListener = listener;
  }
  public interface StartSpeakListener{
	  public void startSpeak();
  }
}
