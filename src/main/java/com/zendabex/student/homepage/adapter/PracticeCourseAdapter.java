/*
 * Binds each practice course to a row showing its titles, cover, a lock icon for unpaid courses
 * and a shortened practice count. Only the first row shows the top spacer view.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.PracticeCourseListBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.math.BigDecimal;
import java.util.List;

public class PracticeCourseAdapter extends MyBaseAdapter<PracticeCourseListBean.PracticeCourseList> {


    public PracticeCourseAdapter(Context context, List<PracticeCourseListBean.PracticeCourseList> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, PracticeCourseListBean.PracticeCourseList bean, int position) {
        View top_padding = holder.getView(R.id.top_padding);
        TextView cn = (TextView) holder.getView(R.id.course_name_cn);
        TextView en = (TextView) holder.getView(R.id.course_name_en);
        TextView num = (TextView) holder.getView(R.id.num);
        ImageView image = (ImageView) holder.getView(R.id.image);
        ImageView lock = (ImageView) holder.getView(R.id.lock);
        num.setText(""+bean.getPractice_count());
        cn.setText(bean.getTitleCn());
        en.setText(bean.getTitleEn());
        MyBitmapUtils.display(image,bean.getAvatar());
        if (position == 0) {
            top_padding.setVisibility(View.VISIBLE);
        } else {
            top_padding.setVisibility(View.GONE);
        }
        // Only paidStatus 1 hides the lock; every other value shows it.
        if (bean.getPaidStatus() == 1) {
            lock.setVisibility(View.GONE);
        } else {
            lock.setVisibility(View.VISIBLE);
        }
        // Counts of a million or more become M: the count is rounded to tenths of a million, e.g.
        // 1,234,567 gives v 12, then 1.2, shown as 1.2M, and 2,000,000 gives 2.0, shown as 2M.
        // Above 99 million the whole-million quotient is used, e.g. 150,000,000 shows 150M.
        if (bean.getPractice_count()>999999L){
            double v =Math.round((double)bean.getPractice_count()/(double)100000);
            BigDecimal bigDecimal = new BigDecimal(v/10);
            if (bigDecimal.intValue()>99){
                num.setText(bean.getPractice_count()/1000000L+"M");
            }else {
                if(bigDecimal.doubleValue()-bigDecimal.intValue()==0){
                    num.setText(bigDecimal.intValue()+"M");
                }else {
                    // setScale with HALF_UP trims the binary error of new BigDecimal(double), so
                    // 1.2 prints as 1.2 rather than a long fraction.
                    num.setText(bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+"M");
                }
            }
        }else if (bean.getPractice_count()>999L){
            double v =Math.round((double)bean.getPractice_count()/(double)100);
            BigDecimal bigDecimal = new BigDecimal(v/10);
            if (bigDecimal.intValue()>99){
                num.setText(bean.getPractice_count()/1000L+"K");
            }else {
                if(bigDecimal.doubleValue()-bigDecimal.intValue()==0){
                    num.setText(bigDecimal.intValue()+"K");
                }else {
                    num.setText(bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+"K");
                }
            }
        }else {
            // Counts of 999 or less show as plain numbers.
            num.setText(""+bean.getPractice_count());
        }
    }

}
