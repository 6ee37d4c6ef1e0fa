/*
 * Turns underscore runs in the text into tappable cloze blanks, paints each blank in a highlight
 * color, and underlines blanks on draw when their flag allows it. The setText overloads scan the
 * text, rewrite each run into spaces, and record each blank's character range in questionsIndex. A
 * run's digits are kept; a run without digits gets the next 1-based number in its middle. replace
 * later swaps one blank's characters for an answer, shifts the ranges of later blanks by the
 * length change, and rebuilds every span. drawLine reads questionsIndex against the current
 * layout, so ranges must change in the same step as the text, and click spans report a blank's
 * position to the registered listener.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every setText or replace rebuilds all spans from the current ranges, so plain text, spans and
 * questionsIndex stay in step.
 */
public class ClozeTextView extends AppCompatTextView {

    /**
     * Receives the 0-based blank position from each click span; while it is null, taps on blanks
     * do nothing.
     */
    OnTextClickListener onTextClickListener;

    /**
     * Matches exactly one decimal digit; the scanners test one character at a time, so a number
     * like 12 inside a run matches digit by digit.
     */
    Pattern pattern = Pattern.compile("^[0-9]$");

    /**
     * One map per blank in text order, with startIndex and exclusive endIndex as offsets into the
     * displayed text, plus needLine (1 underlined, 0 not) from the String path; drawLine treats a
     * missing needLine as 1.
     */
    List<Map<String, Integer>> questionsIndex = new ArrayList<>();

    /**
     * Filled only by setText(String, boolean): per blank, the start and exclusive end of the
     * digits found inside the run, or an empty map when the run had none.
     */
    List<Map<String, Integer>> numbersIndex = new ArrayList<>();

    /**
     * Top y of the layout line holding the last character of each underlined blank, cleared and
     * refilled on every draw.
     */
    List<Integer> bottoms = new ArrayList<>();

    /**
     * Holds the flag passed to the latest setText call.
     */
    private boolean needLine;


    public ClozeTextView(Context context) {
        super(context);
        // LinkMovementMethod is what delivers taps to the ClickableSpans set by setText and
        // replace.
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped blank from showing a selection background.
        setHighlightColor(0);
    }

    public ClozeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Same tap setup as the one-argument constructor, so views created from XML also react to
        // blanks.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is drawn first so the underlines from drawLine lie on top of it.
        super.onDraw(canvas);
        drawLine(canvas);
    }

    /**
     * Draws one short stroke under each character of each underlined blank rather than one stroke
     * per blank, so a blank that wraps is underlined on every line it touches.
     */
    private synchronized void drawLine(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // Per-character advance widths of the plain text; widths[i] lines up with text offset i
        // and sets the stroke length under that character.
        float[] widths = new float[getText().toString().length()];
        textPaint.getTextWidths(getText().toString(), widths);
        Layout layout = getLayout();
        // getBaseline() is the first line's baseline, including top padding; adding it to each
        // line's top approximates that line's baseline.
        int Ybaseline = this.getBaseline();
        bottoms.clear();
        for (int j = 0; j < questionsIndex.size(); j++) {
            Map<String, Integer> questionIndex = questionsIndex.get(j);
            //没有分行则画线or分行就是1则画线
            if (questionsIndex.get(j).get("needLine") == null || questionsIndex.get(j).get("needLine") == 1) {
                // Covers offsets startIndex to endIndex-1; a blank at 2..7 gets five strokes, at
                // offsets 2 through 6.
                for (int i = questionIndex.get("startIndex"); i < questionIndex.get("endIndex"); i++) {
                    Rect lineBound = new Rect();
                    layout.getLineBounds(layout.getLineForOffset(i), lineBound);    //得到下划线y坐标
                    int Y = lineBound.top;
                    // getPrimaryHorizontal is relative to the layout, so getPaddingLeft is added
                    // below to reach view coordinates.
                    int X = (int) layout.getPrimaryHorizontal(i);   //得到下划线x坐标
                    Paint p = new Paint();
                    p.reset();
                    p.setStyle(Paint.Style.STROKE);
                    // Stroke thickness and the gap below the baseline both come from AutoUtils
                    // scaling a base value of 4.
                    p.setStrokeWidth(AutoUtils.getPercentHeightSize(4));
                    p.setColor(getResources().getColor(R.color.text_7a7988));
                    p.setAntiAlias(true);
                    Path path = new Path();
                    // Start and end share one y, giving a horizontal stroke from the character's
                    // left edge across its advance width.
                    path.moveTo((float) (X + getPaddingLeft()), Y + Ybaseline + AutoUtils.getPercentHeightSize(4));
                    path.lineTo(X + getPaddingLeft() + widths[i], Y + Ybaseline + AutoUtils.getPercentHeightSize(4));
                    canvas.drawPath(path, p);
                    // Only a blank's last character records its line, so bottoms gets one entry
                    // per underlined blank, in blank order.
                    if (i == questionIndex.get("endIndex") - 1) {
                        bottoms.add(Y);
                    }
                }
            }

        }
    }

    /**
     * 过滤掉标点符号
     */
    public static String filtration(String str) throws Exception {
        // Character class of ASCII and full-width punctuation and quote marks; each match is
        // deleted, not replaced by a space.
        String regEx = "[‘；：”“’.,!！…。，、？?\"']";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Trimming runs after removal, so ", Hi." becomes " Hi" and then "hi"; inner spaces
        // between words are kept.
        return m.replaceAll("").trim().toLowerCase();
    }

    public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
        this.onTextClickListener = onTextClickListener;
    }

    public OnTextClickListener getOnTextClickListener() {
        return onTextClickListener;
    }

    /**
     * Prefixes the 1-based number and leaves every blank's underline flag as it was.
     */
    public void replace(int index, String text) {
        replace(index, text, true, true);
    }

    /**
     * Returns the same line top that drawLine records in bottoms; index must be a valid blank and
     * getLayout() must be non-null.
     */
    public int getTextBottom(int index) {
        Map<String, Integer> questionIndex = questionsIndex.get(index);
        Layout layout = getLayout();
        Rect lineBound = new Rect();
        layout.getLineBounds(layout.getLineForOffset(questionIndex.get("endIndex") - 1), lineBound);
        return lineBound.top;
    }

    /**
     * Swaps blank index's characters for text and moves every later blank by the length difference
     * before rebuilding spans; existing spans are discarded because the text is read back as a
     * plain String.
     */
    public void replace(int index, String text, boolean needNumber, boolean needLine) {
        StringBuilder val = new StringBuilder(getText().toString());

        // The addition happens before concatenation: index 2 with "cat" gives "3.cat".
        text = (needNumber ? index + 1 + "." + text : text);
        if (!needLine) {
            //如果说不分行，之前绘画线段的集合全部置为false，且当前点击项置为true
            for (int j = 0; j < questionsIndex.size(); j++) {
                questionsIndex.get(j).put("needLine", 0);
            }
            questionsIndex.get(index).put("needLine", 1);
        }
        Map<String, Integer> questionIndex = questionsIndex.get(index);
        val.replace(questionIndex.get("startIndex").intValue(), //
                questionIndex.get("endIndex").intValue(), text);//替换字符串

        // New length minus old range length: a 5-char range at 2..7 replaced by "1.apple" gives
        // +2, so endIndex goes from 7 to 9.
        int changeLength = text.length() - (questionIndex.get("endIndex").intValue() - questionIndex.get("startIndex").intValue());
        questionIndex.put("endIndex", questionIndex.get("endIndex") + changeLength);

        SpannableString spannableString = new SpannableString(val.toString());
        //之后问题的坐标变化
        for (int i = index + 1; i < questionsIndex.size(); i++) {
            // In that example a later blank at 10..15 moves to 12..17; earlier blanks sit before
            // the edit and keep their offsets.
            Map<String, Integer> integerIntegerMap = questionsIndex.get(i);
            integerIntegerMap.put("startIndex", integerIntegerMap.get("startIndex") + changeLength);
            integerIntegerMap.put("endIndex", integerIntegerMap.get("endIndex") + changeLength);

        }
        for (int i = 0; i < questionsIndex.size(); i++) {
            Map<String, Integer> integerIntegerMap = questionsIndex.get(i);
            // Color and click spans cover exactly [startIndex, endIndex) of each blank, using the
            // freshly shifted ranges.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_28b2fe)), integerIntegerMap.get("startIndex"), integerIntegerMap.get("endIndex"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int finalI = i;
            // finalI fixes the blank's position when the span is built; since every call rebuilds
            // all spans, positions always match blank order.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The listener's boolean result is not used.
                    if (onTextClickListener != null)
                        onTextClickListener.onTextClick(finalI);


                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); //去除超链接的下划线
                }
            }, integerIntegerMap.get("startIndex"), integerIntegerMap.get("endIndex"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Text and spans are installed together, then postInvalidate schedules onDraw so the
        // underlines follow the new offsets.
        super.setText(spannableString, BufferType.NORMAL);
        postInvalidate();
    }

    /**
     * A String argument selects this overload over TextView's CharSequence one, so plain strings
     * are scanned for blanks and underlined.
     */
    public void setText(String text) {
        setText(text, true);
    }

    /**
     * Clears both index lists and rebuilds them. Example: "I __1__ go" becomes "I   1   go", with
     * the digit kept and a blank at 2..7; "a ____ b" becomes "a   1   b", where the run is now "
     * 1  " as blank 1 at 2..7.
     */
    public void setText(String text, boolean needLine) {
        this.needLine = needLine;
        numbersIndex.clear();
        questionsIndex.clear();
        int startIndex = 0;
        int endIndex = 0;
        StringBuilder str = new StringBuilder(text);
        // Continues while an underscore was found and endIndex is below the original text length
        // minus one; endIndex counts in the rewritten builder, which can be longer than text.
        do {
            // Searches from the previous blank's end, so an inserted number is never read as part
            // of a new run.
            startIndex = str.toString().indexOf("_", endIndex);

            if (startIndex != -1) {
                Map<String, Integer> numberIndex = new HashMap<>();
                endIndex = startIndex;
                int arrIndex = 0;
                boolean hasLine = true;
                for (int i = startIndex; i < str.toString().length(); i++) {
                    char charAt = str.toString().charAt(i);
                    // Each underscore extends the run; endIndex is kept one past it.
                    if ("_".equals(charAt + "")) {
                        endIndex = i + 1;
                        // A run that reaches the last character has no closing non-digit, so it is
                        // finished here: underscores after its digits become spaces.
                        if (i == str.toString().length() - 1 && arrIndex != 0) {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - arrIndex; j++) {
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }
                            str.replace(arrIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                        } else if (i == str.toString().length() - 1 && arrIndex == 0) {
                            // A digit-free run that ends the text gets spaces with its number
                            // inserted, and endIndex grows by the number's length.
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - startIndex; j++) {
                                if (j == (endIndex - startIndex) / 2) {
                                    whiteSpaceStr = whiteSpaceStr + (questionsIndex.size() + 1);
                                }
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }
                            str.replace(startIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            endIndex = endIndex + (questionsIndex.size() + 1 + "").length();
                        }

                    } else if (!pattern.matcher("" + str.toString().charAt(i)).matches()) {
                        // The first character that is neither an underscore nor a digit ends the
                        // run; when digits were seen, only the underscores after them (arrIndex to
                        // endIndex) become spaces.
                        if (arrIndex != 0) {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - arrIndex; j++) {
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }
                            str.replace(arrIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            break;
                        } else {
                            // A run of 4 underscores as blank 1 becomes two spaces, "1", two
                            // spaces: five characters, one more than the run.
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - startIndex; j++) {
                                if (j == (endIndex - startIndex) / 2) {
                                    whiteSpaceStr = whiteSpaceStr + (questionsIndex.size() + 1);

                                }
                                whiteSpaceStr = whiteSpaceStr + " ";

                            }
                            LogUtils.e("startIndex:" + startIndex + "   endIndex：" + endIndex);


                            str.replace(startIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            // The replacement is longer than the run by exactly the number's digit
                            // count, so this keeps endIndex at the end of the rewritten blank.
                            endIndex = endIndex + (questionsIndex.size() + 1 + "").length();
                            break;
                        }
                    } else {
                        // Only the first digit blanks the leading underscores; the replacement has
                        // the same length, so no offsets move.
                        if (hasLine) {
                            numberIndex.put("startIndex", i);
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - startIndex; j++) {
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }
                            str.replace(startIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            hasLine = false;

                        }
                        // arrIndex is i+1 and so never 0, which lets arrIndex != 0 elsewhere mean
                        // a digit was seen.
                        arrIndex = i + 1;
                        endIndex = i + 1;
                        numberIndex.put("endIndex", i + 1);

                    }

                }
                // Added even when empty, so numbersIndex stays index-aligned with questionsIndex.
                numbersIndex.add(numberIndex);

                Map<String, Integer> integerIntegerMap = new HashMap<>();

                integerIntegerMap.put("startIndex", startIndex);
                integerIntegerMap.put("endIndex", endIndex);
                // With needLine false, drawLine underlines no blank until replace is called with
                // needLine false, which turns on only the replaced blank.
                if (needLine) {
                    integerIntegerMap.put("needLine", 1);
                } else {
                    integerIntegerMap.put("needLine", 0);

                }
                questionsIndex.add(integerIntegerMap);


            }
        } while (startIndex != -1 && endIndex < text.length() - 1);
        SpannableString spannableString = new SpannableString(str.toString());
        LogUtils.e("spannableString:" + spannableString.toString());

        for (int i = 0; i < questionsIndex.size(); i++) {
            Map<String, Integer> integerIntegerMap = questionsIndex.get(i);

            // Every blank gets the same highlight color and a click span over [startIndex,
            // endIndex).
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_28b2fe)), integerIntegerMap.get("startIndex"), integerIntegerMap.get("endIndex"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int finalI = i;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (onTextClickListener != null)
                        onTextClickListener.onTextClick(finalI);


                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); //去除超链接的下划线
                }
            }, integerIntegerMap.get("startIndex"), integerIntegerMap.get("endIndex"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }


        super.setText(spannableString, BufferType.NORMAL);
    }

    /**
     * Called on a tap on a blank with its 0-based order in the text; this view does not read the
     * returned boolean.
     */
    public interface OnTextClickListener {
        /**
         * 文本点击
         */
        boolean onTextClick(int position);
    }


    /**
     * Takes Spannable arguments; spans already on the argument are dropped because only its
     * characters are used.
     */
    public void setText(Spannable text) {
        setText(text, true);
    }

    /**
     * Runs the same underscore scan as the String version but records no digit ranges and no
     * needLine key, so drawLine underlines every blank from this path.
     */
    public void setText(Spannable text, boolean needLine) {
        this.needLine = needLine;
        numbersIndex.clear();
        questionsIndex.clear();
        String originalText = text.toString();
        int startIndex = 0;
        int endIndex = 0;
        StringBuilder str = new StringBuilder(originalText);
        // Besides the String version's checks, stops once startIndex or endIndex reaches the
        // original text length.
        do {
            // Searches the live builder from the previous blank's end.
            startIndex = str.indexOf("_", endIndex);
            if (startIndex != -1) {
                endIndex = startIndex;
                int arrIndex = 0;
                boolean hasLine = true;
                for (int i = startIndex; i < str.length(); i++) {
                    char charAt = str.charAt(i);
                    if ("_".equals("" + charAt)) {
                        endIndex = i + 1;
                        if (i == str.toString().length() - 1 && arrIndex != 0) {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - arrIndex; j++) {
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }
                            str.replace(arrIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                        } else if (i == str.toString().length() - 1 && arrIndex == 0) {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - startIndex; j++) {
                                if (j == (endIndex - startIndex) / 2) {
                                    whiteSpaceStr = whiteSpaceStr + (questionsIndex.size() + 1);

                                }
                                whiteSpaceStr = whiteSpaceStr + " ";

                            }

                            str.replace(startIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）

                            endIndex = endIndex + (questionsIndex.size() + 1 + "").length();
                        }

                    } else if (!pattern.matcher("" + str.charAt(i)).matches()) {
                        if (arrIndex != 0) {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - arrIndex; j++) {
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }
                            str.replace(arrIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            break;
                        } else {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - startIndex; j++) {
                                if (j == (endIndex - startIndex) / 2) {
                                    whiteSpaceStr = whiteSpaceStr + (questionsIndex.size() + 1);

                                }
                                whiteSpaceStr = whiteSpaceStr + " ";

                            }
                            LogUtils.e("startIndex:" + startIndex + "   endIndex：" + endIndex);

                            str.replace(startIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            endIndex = endIndex + (questionsIndex.size() + 1 + "").length();
                            break;
                        }
                    } else {
                        if (hasLine) {
                            String whiteSpaceStr = "";
                            for (int j = 0; j < endIndex - startIndex; j++) {
                                whiteSpaceStr = whiteSpaceStr + " ";
                            }

                            str.replace(startIndex, endIndex, whiteSpaceStr);//空格填充填空题（没有下划线）
                            hasLine = false;

                        }
                        arrIndex = i + 1;
                        endIndex = i + 1;

                    }

                }

                // Only the range is stored; the absent needLine reads as null, which drawLine
                // treats as underlined.
                Map<String, Integer> integerIntegerMap = new HashMap<>();

                integerIntegerMap.put("startIndex", startIndex);
                integerIntegerMap.put("endIndex", endIndex);

                questionsIndex.add(integerIntegerMap);


            }
        } while (startIndex != -1 && startIndex < originalText.length() && endIndex < originalText.length());
        SpannableString spannableString = new SpannableString(str.toString());

        for (int i = 0; i < questionsIndex.size(); i++) {
            Map<String, Integer> integerIntegerMap = questionsIndex.get(i);
            // Spans here are INCLUSIVE_INCLUSIVE, unlike the INCLUSIVE_EXCLUSIVE spans of the
            // String path and replace.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_28b2fe)), integerIntegerMap.get("startIndex"), integerIntegerMap.get("endIndex"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            int finalI = i;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (onTextClickListener != null)
                        onTextClickListener.onTextClick(finalI);


                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); //去除超链接的下划线
                }
            }, integerIntegerMap.get("startIndex"), integerIntegerMap.get("endIndex"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }


        // postInvalidate queues a redraw so drawLine runs against the new ranges.
        super.setText(spannableString, BufferType.NORMAL);
        postInvalidate();
    }


}
