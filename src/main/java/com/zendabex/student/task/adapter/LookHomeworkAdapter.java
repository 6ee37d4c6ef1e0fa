/*
 * Shows a read-aloud sentence with each scored word coloured by its score, and optionally shows
 * the sentence score. The text has its carriage returns turned into line breaks and is prefixed
 * with four spaces. Each scored word is found in a lower-cased copy of that text, searching
 * forward from the end of the previous match, and a span is widened to the next space or letter.
 * The spans go onto a new WordClickTextView that replaces the root's children on every bind.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.HomeworkBean;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.ui.span.FontColorSpan;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.regex.Pattern;

public class LookHomeworkAdapter extends MyBaseAdapter<HomeworkBean.Sentence> {

    /**
     * Matches exactly one ASCII letter, and it is used to stop widening a word's span.
     */
    Pattern pattern = Pattern.compile("^[a-zA-Z]$");
    boolean needShowScore;

    public LookHomeworkAdapter(Context context, List<HomeworkBean.Sentence> datas, int layoutId, boolean needShowScore) {
        super(context, datas, layoutId);
        this.needShowScore = needShowScore;
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, HomeworkBean.Sentence sentence, int position) {
        WordClickTextView content = (WordClickTextView) viewHolder.getView(R.id.content);
        TextView score = (TextView) viewHolder.getView(R.id.score);
        ViewGroup viewGroup = (ViewGroup) viewHolder.getView(R.id.root);
        String textCener;
        // Two or more carriage returns make the first and last index differ, and each one becomes
        // a blank line plus a four-space indent. A single carriage return becomes a plain newline,
        // and with none both indexes are -1, so nothing changes.
        if (sentence.getContent().indexOf("\r") != sentence.getContent().lastIndexOf("\r")) {
            textCener = sentence.getContent().replace("\r", "\n\n    ");
        } else {
            textCener = sentence.getContent().replace("\r", "\n");
        }
        if (content != null) {
            // The root is emptied and rebuilt in a fixed order: the new content view first, then
            // the score view after it.
            viewGroup.removeAllViews();
        }
        content = new WordClickTextView(mContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.rightMargin = AutoUtils.getPercentWidthSize(62);
        param.leftMargin = AutoUtils.getPercentWidthSize(62);
        // Weight 1 lets the text take the row width left beside the score. The side margins and
        // text size are scaled through AutoUtils.
        param.weight = 1;
        content.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
        content.setLayoutParams(param);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(50));
        viewGroup.addView(content);
        viewGroup.addView(score);
        Spannable textD = new SpannableString("    " + textCener);
        // lower-cased copy used to locate each scored word in the text
        String textCener2 = "    " + textCener.toLowerCase();
        // The running total and word count feed the average used later when the sentence score is
        // 0.
        int wordSize = 0;
        double allScore = 0;
        int pos = 0;
        for (int i = 0; i < sentence.getSentences().size(); i++) {
            for (int j = 0; j < sentence.getSentences().get(i).size(); j++) {
                String blank = sentence.getSentences().get(i).get(j).getContent().toLowerCase();
                // Entries whose content is sil, silv or fil are skipped, so they are neither
                // coloured nor counted.
                if (blank.equals("sil") || blank.equals("silv") || blank.equals("fil")) {
                    continue;
                }
                double scoreDouble = sentence.getSentences().get(i).get(j).getScore();
                // Searching from pos makes a repeated word match its next occurrence rather than
                // the first one. The score and count are added even when the word is not found.
                int start = textCener2.indexOf(blank, pos);
                int end = textCener2.indexOf(blank, pos) + blank.length();
                allScore = allScore + scoreDouble;
                wordSize++;
                if (textCener2.indexOf(blank, pos) != -1) {
                    // An opening straight or curly double quote just before the word is pulled
                    // into the coloured span.
                    if (start > 0) {
                        if ("\"".equals("" + textCener2.charAt(start - 1)) || "“".equals("" + textCener2.charAt(start - 1))) {
                            start = start - 1;
                        }
                    }
                    pos = end;
                    // Widens the span over trailing characters that are neither a space nor a
                    // letter. For example, in "    hello, world", "hello" matches at 4 to 9. The
                    // comma at 9 extends the span to 10, the space at 10 stops it, and pos becomes
                    // 10 for the next search.
                    while (end < textCener2.length() && pos <= textCener2.length() - 1 && !" ".equals("" + textCener2.charAt(pos))
                            && !pattern.matcher("" + textCener2.charAt(pos)).matches()) {
                        end++;
                        pos++;
                    }
                    // Words scoring 60 or more get text_28b2fe, scores above 0 get text_fe4824,
                    // and 0 or below stays grey.
                    if (scoreDouble >= 60) {
                        FontColorSpan span = new FontColorSpan(mContext.getResources().getColor(R.color.text_28b2fe));
                        textD.setSpan(span, start, pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (scoreDouble > 0) {
                        FontColorSpan span = new FontColorSpan(mContext.getResources().getColor(R.color.text_fe4824));
                        textD.setSpan(span, start, pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        FontColorSpan span = new FontColorSpan(mContext.getResources().getColor(R.color.text_7a7988));
                        textD.setSpan(span, start, pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        content.setText(textD);
        if (needShowScore) {
            // The sentence score is truncated to int. If it is 0, the mean word score is used
            // instead: scores 80, 70 and 55 give 205 / 3 = 68.33, shown as 68. With no counted
            // words, 0.0 / 0.0 is NaN, which casts to 0.
            int scoreNow = (int) (sentence.getScore());
            if (scoreNow == 0) {
                scoreNow = (int) (allScore / (double) wordSize);
            }
            if (scoreNow >= 60) {
                score.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
            } else if (scoreNow > 0) {
                score.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            } else {
                score.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
            }
            // The score is followed by the literal suffix 分.
            score.setText(scoreNow + "分");
            score.setVisibility(View.VISIBLE);
        } else {
            score.setVisibility(View.GONE);
        }

    }
}
