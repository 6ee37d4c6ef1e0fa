/*
 * Fills each list row with one LRC line. It replaces any text view built earlier in that row's
 * root with a new WordClickTextView, then sets its margins, text size, colour and id. The text is
 * the line's spannable if it has one, or else its plain content with an indent.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.video.bean.LRC;

import java.util.List;

public class ContentSelectTextAdapter extends MyBaseAdapter<LRC> {

    public ContentSelectTextAdapter(Context context, List<LRC> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, LRC item, int position) {
        ViewGroup root = (ViewGroup) holder.getView(R.id.root);
        // The R.id.text id set below marks a row that was filled before. A recycled row is cleared
        // so it never holds two text views.
        if(holder.getView(R.id.text) != null){
            root.removeAllViews();
        }
        WordClickTextView text = new WordClickTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(49);
        params.rightMargin = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(49);
        text.setLayoutParams(params);

        // Sets the size in raw pixels, because AutoUtils already scales the value to the screen
        // width.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(43));
        text.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
        text.setId(R.id.text);
        root.addView(text);
        // Uses the styled spannable when present. Otherwise it shows the plain content indented by
        // four spaces.
        if(item.getSpannable()!=null){
            text.setText(item.getSpannable());
        }else {
            text.setText("    " + item.getContent());
        }
    }
}
