/*
 * Turns the English words in the view's text into tappable spans that open a DictionaryDialog for
 * the tapped word. Each setText overload stores the text as a SpannableString, splits it into
 * words with a letter regex, finds each word's range in order, and attaches a ClickableSpan that
 * carries the word's match index. When highlighting is on, words that WordDataManager reports as
 * keywords also get a dashed-underline ReplacementSpan. On a tap the span reads the word from the
 * selection, asks the optional listener, sends events using the WordGuideBean stored under that
 * index, and pauses a BaseActivity host while the dialog is open. xfWordMap and source are read
 * only at click time, so they can be set before or after setText.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.DictionaryDialog;
import com.zendabex.student.dictionary.WordDataManager;
import com.zendabex.student.dictionary.bean.WordGuideBean;
import com.zendabex.student.resultxmlparse.entity.Word;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可点击类型的TextView
 */
public class WordClickTextView extends AppCompatTextView {

    /**
     * Spans are added to this object in place; a SpannableString passed to setText is the caller's
     * own instance.
     */
    private SpannableString mSpannableString;  //显示的SpannableString
    /**
     * Set by every setText call from its highlight argument, and read by setClickSpan to decide
     * whether keywords get the dotted underline.
     */
    private boolean needLine;
    private OnWordClickListener mOnWordClickListener;
    private Context context;
    private String source;
    /**
     * Keyed by a word's position in regex match order, the same index given to getClickableSpan;
     * if null, clicks still open the dialog but send no word_click event.
     */
    private Map<Integer, WordGuideBean> xfWordMap;

    public interface OnWordClickListener {
        boolean onWordClick();
    }

    public WordClickTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WordClickTextView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取可以点击的Span
     */
    private ClickableSpan getClickableSpan(final int i) {
        // The span captures i, the word's index among all matches, so the click handler can look
        // up xfWordMap without searching the text again.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                TextView textView = (TextView) widget;
                // The word's bounds come from the selection, which LinkMovementMethod sets to the
                // touched span's range before calling onClick; -1 means no selection and the click
                // is ignored.
                int wordStart = textView.getSelectionStart();
                int wordEnd = textView.getSelectionEnd();
                // 当前选中的单词
                if (!TextUtils.isEmpty(getText()) && wordStart != -1 && wordEnd != -1) {
                    String word = textView.getText().subSequence(wordStart, wordEnd).toString().trim();
                    if (TextUtils.isEmpty(word)) {
                        return;
                    }
                    // A null listener, or one returning true, lets the dialog open; returning
                    // false vetoes it.
                    if (mOnWordClickListener == null || mOnWordClickListener.onWordClick()) {
                        try {

                            // Every accepted click logs check_interpretation, while word_click
                            // below needs a WordGuideBean for this index.
                            CollectorUtils.OnEvent(context, "check_interpretation");
                            WordGuideBean wordGuideBean = null;
                            if (xfWordMap != null) {
                                LogUtils.e("单词点击：", i + "," + xfWordMap.size());
                                wordGuideBean = xfWordMap.get(i);
                                //单词点击打点
                                if (wordGuideBean != null) {
                                    Map<String, Object> param = new HashMap<>();
                                    if (!TextUtils.isEmpty(source)) {
                                        param.put("source", source);
                                    }

                                    String type = "";
                                    Word word1 = wordGuideBean.word;
                                    int dp_message = word1.dp_message;
                                    // total_score is scaled by 20 and truncated before the
                                    // comparison with 60; for example 2.9 becomes 58 and is tagged
                                    // <60, while 3.0 becomes 60 and is tagged >=60.
                                    int total_score = (int) (word1.total_score * 20);
                                    // A dp_message of 16 is tagged miss whatever the score; any
                                    // other nonzero value leaves type empty, so the event carries
                                    // only source, and is skipped if source is empty too.
                                    if (dp_message == 16) {
                                        type = "miss";
                                    } else if (dp_message == 0 && total_score < 60) {
                                        type = "<60";
                                    } else if (dp_message == 0) {
                                        type = ">=60";
                                    }
                                    if (!TextUtils.isEmpty(type)) {
                                        param.put("type", type);
                                    }
                                    if (param.size() > 0) {
                                        CollectorUtils.OnEvent(context, "word_click", param);
                                    }
                                }
                            }

                            // wordGuideBean is null when xfWordMap is unset or has no entry for i,
                            // and the dialog is still built with it.
                            DictionaryDialog dictionaryDialog = new DictionaryDialog(getContext(), word, wordGuideBean);
                            // Pause runs before show and resume in the dismiss listener, pairing
                            // them for each dialog on a BaseActivity host; other contexts skip
                            // both.
                            if(context instanceof BaseActivity){
                                ((BaseActivity)context).pause();
                            }
                            dictionaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(context instanceof BaseActivity){
                                        ((BaseActivity)context).resume();
                                    }
                                }
                            });
                            dictionaryDialog.show();
                        } catch (Exception e) {
                            // Any exception from logging or building the dialog is only printed,
                            // so the tap does nothing visible.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Left empty so ClickableSpan's default link colour and underline are not applied;
            // words keep the text's own styling.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };
        return clickableSpan;
    }

    private List<WordInfo> getWordInfo(SpannableString tv) {
        // Returns one range per regex match, in match order; each search starts where the previous
        // word ended, so repeated words map to successive occurrences, e.g. in "go go" the ranges
        // are [0,2) and [3,5).
        List<String> words = splitWord(tv);
        List<WordInfo> wordInfos = new ArrayList<>();
        int preIndex = 0;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            int index = tv.toString().indexOf(word, preIndex);
            preIndex = index + word.length();
            WordInfo wordInfo = new WordInfo();
            wordInfo.setStart(index);
            wordInfo.setEnd(preIndex);
            wordInfos.add(wordInfo);
        }
        return wordInfos;
    }

    /**
     * 设置可点击的Span
     */
    private void setClickSpan(SpannableString style) {
        // The index i passed to getClickableSpan is the word's position in this list, and it must
        // line up with the keys the caller puts in xfWordMap.
        List<WordInfo> words = getWordInfo(style);
        for (int i = 0; i < words.size(); i++) {
            WordInfo wordInfo = words.get(i);
            if(needLine){
                // The keyword lookup runs once per word on each setText call, and only when
                // highlighting was requested.
                if(WordDataManager.isKeyword(context, style.subSequence(wordInfo.getStart(), wordInfo.getEnd()).toString())){
                    style.setSpan(new DottedUnderlineSpan(style.subSequence(wordInfo.getStart(), wordInfo.getEnd()).toString()), wordInfo.getStart(), wordInfo.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            style.setSpan(getClickableSpan(i), wordInfo.getStart(), wordInfo.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private List<String> splitWord(SpannableString style) {
        // Empty text yields an empty list, so no spans are added.
        if (TextUtils.isEmpty(style.toString())) {
            return new ArrayList<>();
        }
        List<String> words = new ArrayList();
        // A match is a run of ASCII letters followed either by an apostrophe and more letters,
        // keeping contractions such as don't whole, or by a word boundary; letters directly
        // followed by a digit or underscore, as in abc1, do not match.
        Pattern pattern = Pattern.compile("[a-zA-Z]+('[a-zA-Z]+|\\b)");
        Matcher matcher = pattern.matcher(style.toString());
        while (matcher.find()) {
            words.add(matcher.group(0));
        }
        return words;
    }


    /**
     * 单词点击事件
     */
    public void setOnTextClickListener(OnWordClickListener listener) {
        mOnWordClickListener = listener;
    }

    /**
     * Used only as the source parameter of word_click events; a null or empty value omits it.
     */
    public void setSource(String source){
        this.source = source;
    }

    /**
     * 设置TextView的内容
     */
    public void setText(String text) {
        // Plain strings always get keyword underlining.
        setText(text, true);
    }

    public void setXfWordMap(Map<Integer, WordGuideBean> xfWordMap) {
        this.xfWordMap = xfWordMap;
    }

    public void setText(String text, boolean highlight) {
        needLine = highlight;
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the selection highlight that the movement method leaves on the tapped word.
        setHighlightColor(Color.TRANSPARENT);
        // A new SpannableString is built on each call, so spans from earlier text are dropped.
        mSpannableString = new SpannableString(text);
        setClickSpan(mSpannableString);
        super.setText(mSpannableString, BufferType.NORMAL);
    }

    public void setText(Spannable spannable) {
        setText(spannable, true);
    }

    public void setText(Spannable spannable, boolean highlight) {
        needLine = highlight;
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        // A SpannableString argument is used as is and receives the spans directly; any other
        // Spannable is copied first, keeping its existing spans.
        if (spannable instanceof SpannableString) {
            mSpannableString = (SpannableString) spannable;
        } else {
            mSpannableString = new SpannableString(spannable);
        }
        setClickSpan(mSpannableString);
        super.setText(mSpannableString, BufferType.NORMAL);
    }

    /**
     * Draws a keyword's text itself and adds a dashed line under it; the width it reports is just
     * the text width, so layout does not change.
     */
    private class DottedUnderlineSpan extends ReplacementSpan {
        private float mSpanLength;
        /**
         * The underline length is measured once, with the first draw's paint, and then reused.
         */
        private boolean mLengthIsCached = false;
        private String mSpan;

        private Paint linePaint;
        private int mWidth;

        public DottedUnderlineSpan(String span) {  //下划线的长度根据传入的文本测量
            mSpan = span;
            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            // Dash, gap and stroke sizes go through AutoUtils percent scaling, so they follow the
            // screen size.
            linePaint.setPathEffect(new DashPathEffect(new float[]{AutoUtils.getPercentWidthSize(15), AutoUtils.getPercentWidthSize(8)}, 0));
            linePaint.setStrokeWidth(AutoUtils.getPercentHeightSize(4));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            // The text has to be drawn here because a ReplacementSpan replaces the default drawing
            // of its range.
            canvas.drawText(text, start, end, x, y, paint);
            if (!mLengthIsCached) {
                mSpanLength = paint.measureText(mSpan);
                mLengthIsCached = true;
            }

            // The line takes the text colour only when that colour equals text_c3c3c9; any other
            // text colour gives a text_7a7988 line.
            if(context.getResources().getColor(R.color.text_c3c3c9) == paint.getColor()){
                linePaint.setColor(paint.getColor());
            }else {
                linePaint.setColor(context.getResources().getColor(R.color.text_7a7988));
            }

            Path path = new Path();
            // The line starts at x, below baseline y by the same scaled 4 used for the stroke
            // width, and runs the cached text length.
            path.moveTo(x, y + AutoUtils.getPercentHeightSize(4));
            path.lineTo(x + mSpanLength, y + AutoUtils.getPercentHeightSize(4));
            canvas.drawPath(path, linePaint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Leaves fm untouched and returns the measured text width, so the span takes the same
            // horizontal space as the plain word.
            mWidth = (int) paint.measureText(text, start, end);
            int size = mWidth;
            return size;
        }
    }

    /**
     * Half-open range [start, end) of one word in the text, as passed to setSpan.
     */
    public class WordInfo {
        private int start;
        private int end;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
}
