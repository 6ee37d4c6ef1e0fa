/*
 * Binds ability-analysis tips into list rows. Each tip's ability name, lower-cased, picks a mipmap
 * icon through ResIdUtil. Its sentence is split at an ASCII or full-width semicolon into a title
 * and a description, and the description is hidden when neither separator is present.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.AbilityAnalyzeBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ResIdUtil;

import java.util.List;

public class AbilityTipAdapter extends MyBaseAdapter<AbilityAnalyzeBean.Tip> {

    public AbilityTipAdapter(Context mContext, List<AbilityAnalyzeBean.Tip> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, AbilityAnalyzeBean.Tip tip, int position) {

        ImageView image = holder.getView(R.id.image);
        TextView title = holder.getView(R.id.title);
        TextView description = holder.getView(R.id.description);
        // The icon is looked up by resource name, so the lower-cased ability string must match a
        // mipmap name for an image to show.
        MyBitmapUtils.display(image, ResIdUtil.getMipmapResId(mContext, tip.getAbility().toLowerCase()));

        // The description is made visible on every bind, so only the no-separator branch below
        // hides it.
        description.setVisibility(View.VISIBLE);
        if (tip.getSentence().indexOf(";") != -1) {
            // A limit of -1 keeps trailing empty parts, so a sentence with the separator always
            // yields at least two elements; "Title;Body;x" shows "Title" and "Body" and drops the
            // rest.
            String[] sentences = tip.getSentence().split(";", -1);
            title.setText(sentences[0]);
            description.setText(sentences[1]);
        } else if (tip.getSentence().indexOf("；") != -1) {
            String[] sentences = tip.getSentence().split("；", -1);
            title.setText(sentences[0]);
            description.setText(sentences[1]);
        } else {
            title.setText(tip.getSentence());
            description.setVisibility(View.GONE);
        }
    }
}
