/*
 * A six-box numeric code entry view. Taps force the soft keyboard open, and key events fill the
 * boxes left to right while delete keys clear them from the right. A long press opens a paste
 * popup that replays clipboard digits through the same onKeyDown path. The filled-box count in
 * lenght is the shared state: it picks the next box and decides completion. When the sixth digit
 * lands, or enter is pressed with all boxes full and a listener set, the keyboard is hidden and
 * the listener gets the concatenated code. onCreateInputConnection returns null rather than a
 * connection, so the code relies on key events reaching onKeyDown.
 */
package com.zendabex.student.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CustomCodeInputView extends LinearLayout {

    private List<TextView> textViews;//View集合
    private InputMethodManager imm;
    /**
     * Number of filled boxes, kept between 0 and 6: the next digit goes to textViews.get(lenght),
     * and a delete clears index lenght-1.
     */
    private int lenght = 0;
    private OnInputEndListener listener;//输入结束监听
    /**
     * Used with matches(), so the whole clipboard text must be one to six ASCII digits: "123456"
     * passes, while "1234567" and "12a" fail.
     */
    Pattern pattern = Pattern.compile("[0-9]{1,6}");

    public interface OnInputEndListener {//输入结束监听类
        void onInputEnd(String code);
    }

    /**
     * initView runs before the handlers are attached, so textViews exists before any click or key
     * can reach it.
     */
    public CustomCodeInputView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setEnabled(true);
        setClickable(true);
        initView();
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHOW_FORCED opens the keyboard on a tap even though the view has no real input
                // connection.
                imm.showSoftInput(CustomCodeInputView.this, InputMethodManager.SHOW_FORCED);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A new popup and layout are built on every long press; its text item performs the
                // paste.
                final PopupWindow popupWindow = new PopupWindow(context);
                View view = View.inflate(context, R.layout.clipboard, null);
                TextView text = view.findViewById(R.id.text);
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence clip = clipboardManager.getText();
                        // A null clip becomes an empty string, which fails the pattern (it needs
                        // at least one digit), so the paste-error toast is shown.
                        String str = clip == null ? "" : clip.toString();
                        if(!pattern.matcher(str).matches()){
                            ToastUtils.show(context,context.getString(R.string.paste_error));
                        } else {
                            // Each character is replayed as a key press with a null event. Digits
                            // beyond the free boxes are dropped by onKeyDown: with 4 boxes filled,
                            // pasting "123" fills boxes 5 and 6, fires completion, and ignores the
                            // "3".
                            for(int i=0;i<str.length();i++){
                                // parseInt cannot fail here because the pattern has already
                                // guaranteed that every character is 0-9.
                                int num = Integer.parseInt(str.charAt(i)+"");
                                LogUtils.e("num:"+num);
                                switch (num){
                                    case 0:onKeyDown(KeyEvent.KEYCODE_0,null);
                                        break;
                                    case 1:onKeyDown(KeyEvent.KEYCODE_1,null);
                                        break;
                                    case 2:onKeyDown(KeyEvent.KEYCODE_2,null);
                                        break;
                                    case 3:onKeyDown(KeyEvent.KEYCODE_3,null);
                                        break;
                                    case 4:onKeyDown(KeyEvent.KEYCODE_4,null);
                                        break;
                                    case 5:onKeyDown(KeyEvent.KEYCODE_5,null);
                                        break;
                                    case 6:onKeyDown(KeyEvent.KEYCODE_6,null);
                                        break;
                                    case 7:onKeyDown(KeyEvent.KEYCODE_7,null);
                                        break;
                                    case 8:onKeyDown(KeyEvent.KEYCODE_8,null);
                                        break;
                                    case 9:onKeyDown(KeyEvent.KEYCODE_9,null);
                                        break;
                                }
                            }
                        }
                        // The popup is dismissed on both the error and the success path.
                        popupWindow.dismiss();
                    }
                });
                popupWindow.setContentView(view);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(null);
                // Positioned near the view's right edge and above its top, with both offsets
                // scaled through AutoUtils.
                popupWindow.showAtLocation(CustomCodeInputView.this,Gravity.NO_GRAVITY, CustomCodeInputView.this.getRight()-AutoUtils.getPercentWidthSize(130), CustomCodeInputView.this.getTop()-AutoUtils.getPercentHeightSize(100));
                return true;
            }
        });
    }



    /**
     * Builds the six display boxes, each disabled, with number input type and centred text; sizes
     * and text size come from AutoUtils percentage scaling.
     */
    private void initView() {
        textViews = new ArrayList<TextView>();
        for (int i = 0; i < 6; i++) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LayoutParams(AutoUtils.getPercentWidthSize(110),AutoUtils.getPercentHeightSize(136));
            // Neighbouring boxes are spaced 8+8=16 px apart, while the outer edges of the first
            // and last boxes get no margin.
            lp.leftMargin = 8;
            lp.rightMargin = 8;
            if(i==0)lp.leftMargin=0;
            if(i==5)lp.rightMargin=0;
            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
            textView.setLayoutParams(lp);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,AutoUtils.getPercentWidthSize(86));
            textView.setTextColor(getResources().getColor(R.color.text_ffffff));
            //设置背景
            textView.setBackgroundResource(R.mipmap.input_bg);
            textView.setText("");
            textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            textView.setEnabled(false);
            addView(textView);
            textViews.add(textView);
        }
        setOrientation(HORIZONTAL);//设置布局方向
        AutoUtils.auto(this);
    }

    /**
     * Empty boxes add "", so a partial entry yields a shorter string: with three digits typed,
     * "123".
     */
    public String getCaptcha() {
        String string="";
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            string+=textView.getText().toString();
        }
        return string;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        //设置输入框的模式时数字及完成键
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        // Requests a numeric keyboard with a Done action.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

                LogUtils.e("按键:"+keyCode);
                // Stays null for any non-digit key, which sends the key to the else branch below.
                String num = null;
                switch (keyCode) {//判断输入键位并赋值
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_NUMPAD_0:
                        num = "0";
                        break;
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_NUMPAD_1:
                        num = "1";
                        break;
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_NUMPAD_2:
                        num = "2";
                        break;
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_NUMPAD_3:
                        num = "3";
                        break;
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_NUMPAD_4:
                        num = "4";
                        break;
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_NUMPAD_5:
                        num = "5";
                        break;
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_NUMPAD_6:
                        num = "6";
                        break;
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_NUMPAD_7:
                        num = "7";
                        break;
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_NUMPAD_8:
                        num = "8";
                        break;
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_NUMPAD_9:
                        num = "9";
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER: {
                        // Enter only completes when all six boxes are full and a listener is set.
                        // Otherwise the case falls out of the switch with num null and is handled
                        // below like any other non-digit key.
                        if (lenght == textViews.size() && listener != null) {//隐藏输入法
                            imm.hideSoftInputFromWindow(getWindowToken(), 0);
                            listener.onInputEnd(getCaptcha());
                            return true;
                        }
                    }
                }
                // Every digit key is consumed, including once the boxes are full, when it changes
                // nothing.
                if (!TextUtils.isEmpty(num)) {
                    if (lenght < textViews.size()) {//判断是否输入满位
                        textViews.get(lenght).setText(num);
                        lenght++;
                        if (lenght == textViews.size()) {//隐藏输入法
                            imm.hideSoftInputFromWindow(getWindowToken(), 0);//如果输入满了，隐藏输入法
                            if (listener != null) {// 输入完成，回调
                                listener.onInputEnd(getCaptcha());
                            }
                        }
                    }
                } else {
                    // Forward delete, comma and backspace all remove the last entered digit. They
                    // are consumed even when nothing is left to remove.
                    if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL || keyCode == KeyEvent.KEYCODE_COMMA || keyCode == KeyEvent.KEYCODE_DEL) {
                        if (lenght > 0) {
                            lenght--;
                            textViews.get(lenght).setText("");
                        }
                        return true;
                    }
                    // Calls with a null event are consumed instead of reaching super.onKeyDown.
                    if (event == null) {
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                return true;

    }

    /**
     * With no listener, filling all six boxes only hides the keyboard, and enter does not
     * complete.
     */
    public void setOnInputEndListener(OnInputEndListener listener) {
        this.listener = listener;
    }
}
