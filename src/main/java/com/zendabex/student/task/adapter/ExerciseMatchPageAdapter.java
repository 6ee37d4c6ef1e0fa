/*
 * Supplies ViewPager pages, one per QuestionBean, each an inflated layout that shows the bean's
 * image URL. instantiateItem adds the page to the container and returns the view itself as the
 * page key. That is why isViewFromObject compares by identity and destroyItem casts the key back
 * to a View to remove it.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.R;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ExerciseMatchPageAdapter extends PagerAdapter{

    Context context;
    List<QuestionBean> datas;

    public ExerciseMatchPageAdapter(Context context,List<QuestionBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The count reads the list directly, so changes to the list must be followed by
        // notifyDataSetChanged.
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout is inflated without a parent so it can be added to the container explicitly
        // below. AutoUtils.auto then scales its sizes to the screen.
        View root = View.inflate(context, R.layout.item_exercise_match_pager, null);
        ImageView image = root.findViewById(R.id.image);
        MyBitmapUtils.display(image,datas.get(position).getImgUrl());
        AutoUtils.auto(root);
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
