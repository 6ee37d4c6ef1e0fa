/*
 * Cloze passage for the result screen. It relies on ClozeTextView's questionsIndex, a list of maps
 * holding each question's startIndex, endIndex and needLine. When the text equals currentString
 * and question positions exist, setText keeps those positions and spans instead of letting the
 * parent rebuild them. replace rewrites one blank with its numbered answer and shifts the
 * positions of later questions. It also strips the numbers from the other answers and colours the
 * current answer, leaving other spans, such as the reading-score colours, in place.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.exam.bean.XmlWordContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 完形填空结果：填好正确答案的短文，可以叠加朗读评分的着色，当前题的答案高亮
 */
public class ClozeResultTextView extends ClozeTextView {

    /**
     * 填入全部正确答案后的短文
     */
    private String currentString;

    /**
     * 朗读评测的句子（按句、按词）
     */
    private ArrayList<ArrayList<XmlWordContent>> sentences;

    /**
     * The highlight spans this view added, tracked so that each replace removes only its own
     * highlight.
     */
    private final List<ForegroundColorSpan> answerSpans = new ArrayList<>();

    public ClozeResultTextView(Context context) {
        super(context);
    }

    public ClozeResultTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentString(String currentString) {
        this.currentString = currentString;
    }

    public void setSentences(ArrayList<ArrayList<XmlWordContent>> sentences) {
        this.sentences = sentences;
    }

    /**
     * 设置带评分着色的短文：文字与已填好的短文一致时保留各题位置
     */
    @Override
    public void setText(Spannable text, boolean needLine) {
        // When the text matches, questionsIndex stays valid and only the highlight record is
        // cleared, because the new Spannable carries its own spans. Any other text goes through
        // the parent.
        if (currentString != null && currentString.equals(text.toString()) && !questionsIndex.isEmpty()) {
            answerSpans.clear();
            setText(text, BufferType.SPANNABLE);
            postInvalidate();
        } else {
            super.setText(text, needLine);
        }
    }

    /**
     * 第 index 题所在行的顶部位置
     */
    @Override
    public int getTextBottom(int index) {
        Layout layout = getLayout();
        // Needs a laid-out view, since getLayout returns null before layout. The blank's start
        // offset is used, so a blank that wraps reports its first line.
        return layout.getLineTop(layout.getLineForOffset(questionsIndex.get(index).get("startIndex")));
    }

    /**
     * 替换第 index 题的内容，保留短文已有的着色
     */
    @Override
    public void replace(int index, String text, boolean needNumber, boolean needLine) {
        // Without spanned text or a filled passage, the parent's plain replacement is used.
        if (!(getText() instanceof Spanned) || currentString == null) {
            super.replace(index, text, needNumber, needLine);
            return;
        }
        // With numbering, question 0's answer "cat" becomes "1.cat".
        text = (needNumber ? index + 1 + "." + text : text);
        // 只给当前题画线
        for (int j = 0; j < questionsIndex.size(); j++) {
            questionsIndex.get(j).put("needLine", 0);
        }
        questionsIndex.get(index).put("needLine", 1);

        // Works on a copy, so the old highlight can be removed before any offsets move.
        SpannableStringBuilder val = new SpannableStringBuilder(getText());
        for (ForegroundColorSpan span : answerSpans) {
            val.removeSpan(span);
        }
        answerSpans.clear();
        Map<String, Integer> questionIndex = questionsIndex.get(index);
        int start = questionIndex.get("startIndex");
        int end = questionIndex.get("endIndex");
        val.replace(start, end, text);
        // Example: a blank at 10..13 holding "cat" is replaced by "1.cat". changeLength is 2,
        // endIndex becomes 15, and every later question shifts by 2.
        int changeLength = text.length() - (end - start);
        questionIndex.put("endIndex", end + changeLength);
        for (int i = index + 1; i < questionsIndex.size(); i++) {
            Map<String, Integer> map = questionsIndex.get(i);
            map.put("startIndex", map.get("startIndex") + changeLength);
            map.put("endIndex", map.get("endIndex") + changeLength);
        }
        // 其它题恢复为不带题号的答案
        for (int i = 0; i < questionsIndex.size(); i++) {
            if (i == index) {
                continue;
            }
            Map<String, Integer> map = questionsIndex.get(i);
            String old = val.subSequence(map.get("startIndex"), map.get("endIndex")).toString();
            String prefix = (i + 1) + ".";
            // A previous replace may have left "2." at the front of question 1's answer. Deleting
            // it shortens that answer and pulls every later position back by the prefix length, 2
            // characters here.
            if (old.startsWith(prefix)) {
                val.delete(map.get("startIndex"), map.get("startIndex") + prefix.length());
                map.put("endIndex", map.get("endIndex") - prefix.length());
                for (int k = i + 1; k < questionsIndex.size(); k++) {
                    Map<String, Integer> next = questionsIndex.get(k);
                    next.put("startIndex", next.get("startIndex") - prefix.length());
                    next.put("endIndex", next.get("endIndex") - prefix.length());
                }
            }
        }
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_28b2fe));
        // INCLUSIVE_EXCLUSIVE lets text inserted at the answer's start take the colour but not
        // text inserted after its end.
        val.setSpan(span, questionsIndex.get(index).get("startIndex"), questionsIndex.get(index).get("endIndex"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Recorded before setText, so the next replace can find and remove this highlight.
        answerSpans.add(span);
        setText(val, BufferType.SPANNABLE);
        postInvalidate();
    }
}
