/*
 * Runs a dialogue question: one prompt is read aloud, the student picks one reply from a list, and
 * each pick is checked and recorded. A tap on a list item compares its position with the
 * question's right-answer index, plays the correct or wrong sound, colours the item and adds an
 * Answer to the question's answer list. The canAnswer flag and the shared Handler hold back
 * further taps while the feedback shows. The prompt is played from a cached wav keyed by its MD5,
 * or spoken through the Iflytek speech utility. findView must run before the other methods,
 * because it binds the views, installs the listeners and creates the three players.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.flawsweeper.adapter.SimpleTextAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DialogueFragment extends BaseQuestionFragment {
	TextView questionText;
	ImageView answerAvatar;
	ImageView questionerImage;
	VoiceImage3 voiceImage;
	ListView answerListView;
	private SimpleTextAdapter matchAdapter;

	private ImageView selectedImage;

	/** 选中的条目view */
	private ViewGroup selectedItem;

	private TextView selectedText;

	TryCatchMediaPlayer speechPlayer;

	TryCatchMediaPlayer wrongPlayer;
	TryCatchMediaPlayer correctPlayer;

	/**
	 * Gate for taps: each tap clears it, a wrong pick sets it back after one second, and a right
	 * pick or the third distinct wrong pick leaves it false, which locks the list.
	 */
	boolean canAnswer = true;

	/**
	 * Shared by the delayed reset and the delayed reveal, so both run on the thread that created
	 * the fragment.
	 */
	Handler handler = new Handler();

	/** 已选过的错误答案 */
	Set<String> wrongAnswers = new HashSet<>();

	/**
	 * 正确的资源id
	 */
	private int trueIconRes;
	/**
	 * 错误的资源id
	 */
	private int falseIconRes;

	/**
	 * 是否对了，默认错
	 */
	boolean correct = false;

	/**
	 * Must run after the views are bound in findView, since it installs listeners on voiceImage
	 * and answerListView.
	 */
	private void setListener() {
		voiceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				speech(question.getAsk());
			}
		});
		answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				if (canAnswer) {
					canAnswer = false;
					// Every tap counts as one attempt, including a repeat of a wrong answer
					// already chosen.
					setAnswerCount(getAnswerCount() + 1);
					selectedItem = (ViewGroup) view.findViewById(R.id.itemview);
					selectedImage = (ImageView) view.findViewById(R.id.image);
					selectedText = (TextView) view.findViewById(R.id.text);
					// Creates the record list on first use so later taps always have a list to
					// append to.
					if (question.getAnswerList() == null) {
						question.setAnswerList(new ArrayList<Answer>());
					}

					// The right-answer index is 1-based and the list position i is 0-based; for
					// example, an index of 2 matches the tap at position 1.
					List<Answer> list = question.getAnswerList();
					// 判断是否选择正确
					if (question.getRightAnswerIndex() == i + 1) {
						questionItem.setRightAnswerText(question.getAnswers().get(i));
						correct = true;
						correctPlayer.start();
						// Only the image is checked for null; if the item layout has an image
						// view, it is expected to have the item and text views as well.
						if (selectedImage != null) {
							selectedItem.setBackgroundResource(R.drawable.shape_match_item_bg_true);
							selectedImage.setVisibility(View.VISIBLE);
							MyBitmapUtils.display(selectedImage, trueIconRes);
							selectedText.setTextColor(getResources().getColor(R.color.text_ffffff));
						}
						showResult(getAnswerCount());
						setFinished(true);
					} else {
						// 错了
						wrongPlayer.start();
						if (selectedImage != null) {
							selectedItem.setBackgroundResource(R.drawable.shape_match_item_bg_false);
							selectedImage.setVisibility(View.VISIBLE);
							MyBitmapUtils.display(selectedImage, falseIconRes);
							selectedText.setTextColor(getResources().getColor(R.color.text_ffffff));
						}

						// The set holds answer texts, so choosing the same wrong answer twice adds
						// it only once and does not move closer to the three-strike reveal.
						wrongAnswers.add(question.getAnswers().get(i));
						// With one or two distinct wrong answers, the item goes back to its
						// default look after 1000 ms and taps are accepted again.
						if (wrongAnswers.size() < 3) {
							//还未错三次
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 还原选中状态
									if (selectedImage != null) {
										selectedItem.setBackgroundResource(R.drawable.shape_match_item_bg_default);
										selectedImage.setVisibility(View.INVISIBLE);
										selectedText.setTextColor(context.getResources().getColor(com.zendabex.student.R.color.text_7a7988));
									}
									canAnswer = true;
								}
							}, 1000);
						}
					}
					// Every tap is recorded, right or wrong, as the answer text with a score of
					// 100 or 0 and a matching true flag.
					Answer answer = new Answer();
					answer.setAnswer(question.getAnswers().get(i));
					if (correct) {
						answer.setScore(100);
					} else {
						answer.setScore(0);
					}
					answer.setTrue(correct);

					list.add(answer);

					if (!correct) {
						// On the third distinct wrong answer canAnswer stays false, and after 1000
						// ms every option is marked right or wrong.
						if (wrongAnswers.size() == 3) {
							// 错误的时候答错三次,显示正确答案
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Walks the options by index and marks the one at the 1-based
									// right-answer index minus one as correct; every other option
									// is marked as wrong.
									for (int i = 0; i < question.getAnswers().size(); i++) {
										View view = answerListView.getChildAt(i);
										TextView answerText = (TextView) view.findViewById(R.id.text);
										answerText.setTextColor(context.getResources().getColor(com.zendabex.student.R.color.text_ffffff));
										View itemView = view.findViewById(R.id.itemview);
										ImageView imageView = (ImageView) view.findViewById(R.id.image);
										imageView.setVisibility(View.VISIBLE);
										if (i == question.getRightAnswerIndex() - 1) {
											// 设置为正确的背景和图标
											questionItem.setRightAnswerText(question.getAnswers().get(i));
											itemView.setBackgroundResource(R.drawable.shape_match_item_bg_true);
											MyBitmapUtils.display(imageView, trueIconRes);
										} else {
											// 设置为错误的背景和图标
											itemView.setBackgroundResource(R.drawable.shape_match_item_bg_false);
											MyBitmapUtils.display(imageView, falseIconRes);
										}
									}
									// The reveal counts as one more attempt, so three distinct
									// wrong taps end with a count of four when the result is
									// shown.
									setAnswerCount(getAnswerCount() + 1);
									showResult(getAnswerCount());
									setFinished(true);
								}
							}, 1000);
						}
					}
				}
			}
		});
	}

	/**
	 * Does nothing until a question has been set; the avatars fall back to a default photo when
	 * the questioner or respondent is empty.
	 */
	@Override
	public void initData() {
		if (question != null) {
			showQuestionInfo(questionItem);

			if (TextUtils.isEmpty(question.getQuestioner())) {
				MyBitmapUtils.display(questionerImage, R.mipmap.photo_normal);
			} else {
				MyBitmapUtils.display(questionerImage, question.getQuestioner());
			}

			if (TextUtils.isEmpty(question.getRespondent())) {
				MyBitmapUtils.display(answerAvatar, R.mipmap.photo_normal);
			} else {
				MyBitmapUtils.display(answerAvatar, question.getRespondent());
			}
			questionText.setText(question.getAsk());

			matchAdapter = new SimpleTextAdapter(context, question.getAnswers(), R.layout.item_match);
			answerListView.setAdapter(matchAdapter);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dialogue, container, false);
		AutoUtils.auto(rootView);
		return rootView;
	}

	@Override
	public void autoPlay() {
		// Waits 500 ms before reading the prompt, using a new Handler rather than the shared one.
		if (question != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					speech(question.getAsk());
				}
			}, 500);
		}
	}

	/**
	 * 播放
	 */
	private void speech(String text) {

		// Halts any synthesis or file playback already running, so two readings never overlap,
		// then restarts the voice animation.
		IflytekUtils.stop();
		voiceImage.stop();

		try {
			if (speechPlayer.isPlaying()) {
				speechPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		voiceImage.stop();
		voiceImage.start();
		// The cached file lives in the speech directory and is named by the MD5 of the text plus
		// .wav, so the same text always maps to the same file.
		if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
			speechPlayer.reset();
			try {
				speechPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
				speechPlayer.prepare();
				// Stops the voice animation when the cached file finishes playing.
				speechPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						voiceImage.stop();
					}
				});
				speechPlayer.start();
				IflytekUtils.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without a cached file the text is synthesized; only the completion callback is used,
			// and it stops the animation.
			IflytekUtils.speech(context, text, new SynthesizerListener() {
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
					voiceImage.stop();
				}

				@Override
				public void onEvent(int i, int i1, int i2, Bundle bundle) {

				}
			});
		}

	}

	@Override
	public void findView(View view) {
		typeNameText = (TextView) view.findViewById(R.id.type_name);
		tagText = (TextView) view.findViewById(R.id.tag);
		starLayout = (ViewGroup) view.findViewById(R.id.star_rl);
		star1 = (ImageView) view.findViewById(R.id.star1);
		star2 = (ImageView) view.findViewById(R.id.star2);
		star3 = (ImageView) view.findViewById(R.id.star3);
		answerListView = (ListView) view.findViewById(R.id.listview);
		voiceImage = (VoiceImage3) view.findViewById(R.id.voice);
		questionerImage = (ImageView) view.findViewById(R.id.questioner);
		questionText = (TextView) view.findViewById(R.id.question);
		answerAvatar = (ImageView) view.findViewById(R.id.answer_avatar);
		trueIconRes = R.mipmap.icon_true_white;
		falseIconRes = R.mipmap.icon_false_white;
		// Listeners are attached here, before the players exist; they only use the players when a
		// tap happens, by which point this method has finished.
		setListener();
		speechPlayer = new TryCatchMediaPlayer();
		wrongPlayer = new TryCatchMediaPlayer();
		correctPlayer = new TryCatchMediaPlayer();

		// Prepares the correct and wrong feedback sounds once, so a tap can start them at once; an
		// IOException is only logged, so the players may be left unprepared.
		try {
			Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689480");
			correctPlayer.setDataSource(context, uri);
			correctPlayer.prepare();
			uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689475");
			wrongPlayer.setDataSource(context, uri);
			wrongPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void stop() {
		// Stops only the spoken prompt and its animation; the feedback sounds keep playing.
		IflytekUtils.stop();
		if (voiceImage != null) {
			voiceImage.stop();
		}
		try {
			if (speechPlayer != null) {
				if (speechPlayer.isPlaying())
					speechPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops the prompt and both feedback sounds. Each player is checked for null because
	 * releasePlayers clears the fields.
	 */
	@Override
	public void stopAll() {
		IflytekUtils.stop();
		if (voiceImage != null) {
			voiceImage.stop();
		}
		try {
			if (speechPlayer != null) {
				if (speechPlayer.isPlaying())
					speechPlayer.stop();
			}
			if (wrongPlayer != null) {
				if (wrongPlayer.isPlaying())
					wrongPlayer.stop();
			}
			if (correctPlayer != null) {
				if (correctPlayer.isPlaying())
					correctPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Frees all three players and nulls the fields, so any later stop or stopAll skips them
	 * instead of touching released players.
	 */
	@Override
	public void releasePlayers() {
		if (speechPlayer != null) {
			speechPlayer.release();
			speechPlayer = null;
		}
		if (wrongPlayer != null) {
			wrongPlayer.release();
			wrongPlayer = null;
		}
		if (correctPlayer != null) {
			correctPlayer.release();
			correctPlayer = null;
		}

	}

}
