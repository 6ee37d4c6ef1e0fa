/*
 * Runs a cloze exercise: a paragraph with numbered blanks in a ClozeTextView and, below it, a row
 * of word choices for the blank being answered. The question's answers are turned from JSON into
 * the `questions` list of sub-items, and currentIndex picks the active blank. Tapping a choice
 * records it, scores it, sums the scores into the parent question, writes the list back into the
 * question and fills the blank. Tapping a blank in the paragraph, or calling next(), moves
 * currentIndex and rebuilds the choice row. Speech plays a cached wav file when one exists and
 * otherwise uses iFlytek synthesis.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.ui.ClozeTextView;
import com.zendabex.student.ui.ReWriteViewGroup;
import com.zendabex.student.ui.TransitionView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ClozeFragment extends ExamFragment {
    TextView tv_narration;
    ClozeTextView question_content;
    ViewGroup content;
    TransitionView transitionview;
    ViewGroup transiation;
    ReWriteViewGroup choose_word;
    ClozeTextView current_index;
    /**
     * 0-based index into questions; the screen shows currentIndex + 1, so index 0 appears as
     * "__1__".
     */
    int currentIndex = 0;
    ScrollView scrollview;
    TextView transition_text;
    List<Exam.Question> questions;
    /**
     * The click listeners built in addText call this with parent null and the choice's position,
     * so nothing here reads parent.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(selected!=null){
                selected.setBackgroundResource(R.mipmap.spell_sentence_selection_bg);
                selected.setTextColor(context.getResources().getColor(R.color.text_7a7988));
            }
            selected = (TextView) view;
            selected.setBackgroundResource(R.mipmap.spell_sentence_selected_bg);
            selected.setTextColor(context.getResources().getColor(R.color.text_ffffff));
            questions.get(currentIndex).setFinished(true);
            // The choice is stored 1-based: position 0 becomes 1. Zero means no choice, and
            // addText and onViewCreated rely on that.
            questions.get(currentIndex).setChose(position + 1);
            // The 1-based choice is compared directly with getRightAnswerIndex(). A match scores
            // 1.5, anything else 0.
            if (questions.get(currentIndex).getChose() == questions.get(currentIndex).getRightAnswerIndex()) {
                questions.get(currentIndex).setCs(1.5);
                setScore();
            } else {
                questions.get(currentIndex).setCs(0);
                setScore();
            }
            // A JSON round trip turns the typed list back into plain objects, so the parent
            // question keeps every blank's finished flag, choice and score.
            question.setAnswers(GsonUtils.fromJsonArray(GsonUtils.objectToJson(questions), Object.class));
            if (answerStatusListener != null) {
                setCurrentStatus();
            }

            // Puts the chosen word into blank currentIndex of the paragraph.
            question_content.replace(currentIndex, selected.getText().toString());
        }
    };
    /**
     * The highlighted choice view. addText sets it when the rebuilt blank already has an answer,
     * so the next tap can restore that view's normal style.
     */
    TextView selected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; AutoUtils.auto then scales the view's sizes to the screen.
        View view = View.inflate(context, R.layout.fragment_cloze, null);
        AutoUtils.auto(view);
        return view;
    }

    /**
     * Adds up every blank's score into the parent question. For example, three blanks with two
     * correct give 1.5 + 1.5 + 0 = 3.0. Nothing happens if question or questions is null.
     */
    private void setScore() {
        if (question != null && questions != null) {
            double cs = 0;
            for (int i = 0; i < questions.size(); i++) {
                cs = cs + questions.get(i).getCs();
            }
            question.setCs(cs);
        }
    }

    private void setCurrentStatus() {
        // Parses questions from the question here if they have not been parsed yet, so this also
        // works when resume() runs first.
        if (questions == null) {
            questions = GsonUtils.fromJsonArray(GsonUtils.gson.toJson(question.getAnswers()), Exam.Question.class);
        }
        boolean isFinished = true;
        for (int i = 0; i < questions.size(); i++) {
            if (!questions.get(i).isFinished()) {
                isFinished = false;
                break;
            }
        }
        // Reports 3 when every blank is finished and 2 otherwise. An empty list counts as
        // finished.
        if (isFinished) {
            answerStatusListener.onChanged(3, question);
        } else {
            answerStatusListener.onChanged(2, question);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        question_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }
        // A finished question never shows the transition cover. An unfinished one shows it only
        // when getNeedTransition() is 1.
        if (question.isFinished()) {
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            if (question.getNeedTransition() == 1) {
                transiation.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                transitionview.setArc(arc);
            } else {
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }
        }
        // Rebuilt from the stored answers each time the view is created, so choices saved earlier
        // by the click listener come back. At least one blank is needed, because index 0 is read
        // next.
        questions = GsonUtils.fromJsonArray(GsonUtils.gson.toJson(question.getAnswers()), Exam.Question.class);
        question_content.setText(question.getParagraph());
        current_index.setText("__" + (currentIndex + 1) + "__");
        addText(questions.get(currentIndex).getAnswers(), choose_word, onItemClickListener);
        // Fills every blank answered before. Since chose is 1-based, a chose of 2 puts
        // answers.get(1) into that blank.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getChose() > 0) {
                question_content.replace(i, questions.get(i).getAnswers().get(questions.get(i).getChose()-1).toString());
            }
        }
        // Position within this question type, such as blank 1 of 5.
        indexInType = currentIndex + 1;
        sumByType = questions.size();
        setListener();
    }

    private void findView(View view) {
        tv_narration = (TextView) view.findViewById(R.id.narration);
        question_content = (ClozeTextView) view.findViewById(R.id.question_content);
        content = (ViewGroup) view.findViewById(R.id.content);
        transitionview = (TransitionView) view.findViewById(R.id.transitionview);
        transiation = (ViewGroup) view.findViewById(R.id.transiation);
        choose_word = (ReWriteViewGroup) view.findViewById(R.id.choose_word);
        current_index = (ClozeTextView) view.findViewById(R.id.current_index);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        transition_text = (TextView) view.findViewById(R.id.transition_text);
        // With no previous type, only the start label is shown. Otherwise the completed-type line
        // comes first.
        if (TextUtils.isEmpty(preType)) {
            transition_text.setText("开始做" + typeCn);
        } else {
            transition_text.setText("已完成" + preType + "\n开始做" + typeCn);
        }
    }

    /**
     * Clears the row and builds one view per choice. The view at chose - 1 starts highlighted and
     * becomes selected; chose 0 highlights none.
     */
    private void addText(List<Object> answers, ReWriteViewGroup viewGroup, AdapterView.OnItemClickListener onItemClickListener) {
        viewGroup.removeAllViews();
        for (int i = 0; i < answers.size(); i++) {
            TextView textView;
            if (i == questions.get(currentIndex).getChose() - 1) {
                textView = getTextView(answers.get(i).toString(), true);
                selected = textView;
            } else {
                textView = getTextView(answers.get(i).toString(), false);
            }
            if (onItemClickListener != null) {
                // The loop index is copied into an effectively final local so the anonymous click
                // listener can use it as both position and id.
                int finalI = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(null, v, finalI, finalI);
                    }
                });
            }
            viewGroup.addView(textView);
        }
    }

    /**
     * Margins, padding and text size all go through AutoUtils.getPercentWidthSize, so they scale
     * with screen width.
     */
    private TextView getTextView(String text, boolean isSelected) {
        TextView textView = new TextView(context);
        ReWriteViewGroup.LayoutParams layoutParams = new ReWriteViewGroup.LayoutParams(ReWriteViewGroup.LayoutParams.WRAP_CONTENT, ReWriteViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = AutoUtils.getPercentWidthSize(10);
        layoutParams.leftMargin = AutoUtils.getPercentWidthSize(10);
        layoutParams.topMargin = AutoUtils.getPercentWidthSize(15);
        layoutParams.bottomMargin = AutoUtils.getPercentWidthSize(15);
        textView.setPadding(AutoUtils.getPercentWidthSize(20), AutoUtils.getPercentWidthSize(14), AutoUtils.getPercentWidthSize(20), AutoUtils.getPercentWidthSize(18));
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        if (isSelected) {
            textView.setBackgroundResource(R.mipmap.spell_sentence_selected_bg);
            textView.setTextColor(context.getResources().getColor(R.color.text_ffffff));
        } else {
            textView.setBackgroundResource(R.mipmap.spell_sentence_selection_bg);
            textView.setTextColor(context.getResources().getColor(R.color.text_7a7988));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        return textView;
    }

    private void setListener() {
        transitionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cover reveals the content. Setting needTransition to 2 keeps
                // onViewCreated from showing the cover again, because it only shows it for 1.
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                question.setNeedTransition(2);
                // Called without a null check, so a listener must be set before the cover is
                // tapped.
                answerStatusListener.onChanged(2, question);
                speechNarration();
            }
        });
        question_content.setOnTextClickListener(new ClozeTextView.OnTextClickListener() {
            @Override
            public boolean onTextClick(int index) {
                // Switches to the tapped blank, rebuilds its choice row, reports status and
                // scrolls to the bottom of that blank's text. It returns false.
                currentIndex = index;
                indexInType = currentIndex + 1;
                current_index.setText("__" + (currentIndex + 1) + "__");
                addText(questions.get(index).getAnswers(), choose_word, onItemClickListener);

                if (answerStatusListener != null) {
                    setCurrentStatus();
                }
                scrollview.scrollTo(0, question_content.getTextBottom(index));
                return false;
            }
        });
    }

    // Moves to the next unfinished blank; returns true once every blank is finished.
    public boolean next() {
        // Returns true at once when every blank is finished, without moving.
        boolean isFinished = true;
        for (int i = 0; i < questions.size(); i++) {
            if (!questions.get(i).isFinished()) {
                isFinished = false;
                break;
            }
        }
        if (isFinished) {
            return true;
        }
        // Steps one blank forward and wraps from the last blank to 0.
        if (currentIndex >= questions.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex = currentIndex + 1;
        }
        boolean isSetNext = false;
        // Looks forward from the new position for the first unfinished blank.
        for (int i = currentIndex; i < questions.size(); i++) {
            if (!questions.get(i).isFinished()) {
                currentIndex = i;
                isSetNext = true;
                break;
            }
        }
        // If nothing was found ahead, scans from 0 up to currentIndex - 2. For example, with 4
        // blanks, currentIndex 3 and only blank 0 unfinished, this picks 0. When currentIndex is
        // 0, the forward scan has already covered every blank.
        if (currentIndex != 0) {
            if (!isSetNext) {
                for (int i = 0; i < currentIndex - 1; i++) {
                    if (!questions.get(i).isFinished()) {
                        currentIndex = i;
                        isSetNext = true;
                        break;
                    }
                }
            }
        }
        // Moves by calling the paragraph's text-click listener, so the row, counter, status and
        // scroll update just as for a tap. It returns false even when no blank was picked.
        if (isSetNext) {
            indexInType = currentIndex + 1;
            question_content.getOnTextClickListener().onTextClick(currentIndex);
        }
        return false;
    }

    /**
     * Makes the same all-finished check as next() but changes nothing. An empty list returns true.
     */
    public boolean isFinishedAll() {
        boolean isFinished = true;
        for (int i = 0; i < questions.size(); i++) {
            if (!questions.get(i).isFinished()) {
                isFinished = false;
                break;
            }
        }
        return isFinished;
    }

    /**
     * The last text passed to speech().
     */
    String speechText = "";

    @Override
    public void resume() {
        super.resume();
        // Reports the current status again whenever the fragment resumes.
        setCurrentStatus();
    }

    @Override
    public void speech(String text) {
        super.speech(text);
        speechText = text;
        // Cached audio is named by the MD5 of the text in the speech folder. A cached file plays
        // through mediaPlayer and any iFlytek speech is stopped.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
            mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
            mediaPlayer.start();
            IflytekUtils.stop();
        } else {
            // Text equal to narrationEn is spoken through the iFlytek overload that takes an extra
            // true argument.
            if (!text.equals(narrationEn)) {
                IflytekUtils.speech(context, text, null);
            } else {
                IflytekUtils.speech(context, text, true, null);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Stops both the cached-audio player and iFlytek, since either one may be playing.
        mediaPlayer.stop();
        IflytekUtils.stop();
    }
}
