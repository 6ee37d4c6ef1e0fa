/*
 * Pager adapter in which each page shows the text lines of one ContentSelectBean, a "select this
 * page" toggle and a recite-history marker. Picks are kept in the shared selected list, which
 * onAddOrRemove keeps in page order and contiguous. A page can be added only next to the first or
 * last picked page, with at most three pages and a combined length under 1000. Only an end page
 * can be removed. getSelected hands out that same list, so callers see later changes.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.R;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentSelectAdapter extends PagerAdapter{

    private Context context;
    /**
     * Holds the picked beans in page order. getPageIndex looks them up by reference.
     */
    private ArrayList<ContentSelectBean> selected;
    private List<ContentSelectBean> datas;

    String courseId, userId;
    public ContentSelectAdapter(Context context, List<ContentSelectBean> datas, String courseId, String userId) {
        this.context = context;
        this.datas = datas;
        this.selected = new ArrayList<>();
        this.courseId = courseId;
        this.userId = userId;
    }

    /**
     * Scans every page and compares by reference, not equals. It returns the last matching index,
     * or -1 when the bean is not in datas.
     */
    private int getPageIndex(ContentSelectBean bean){
        int index = -1;
        for(int i=0; i< datas.size(); i++){
            if(bean == datas.get(i)){
                index = i;
            }
        }
        return index;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view itself is the key object that instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_content_select, null);
        ListView contentList = view.findViewById(R.id.content);
        ViewGroup selectThisView = view.findViewById(R.id.select_this);
        TextView selectTextView = view.findViewById(R.id.select_this_text);
        ImageView selectedView = view.findViewById(R.id.selected);
        ImageView historyView = view.findViewById(R.id.history);
        contentList.setAdapter(new ContentSelectTextAdapter(context, datas.get(position).getContents(), R.layout.item_select_content_text));


        // Pages can be destroyed and rebuilt, so the toggle state is restored here from the
        // selected list.
        if(selected.contains(datas.get(position))){
            selectedView.setVisibility(View.VISIBLE);
            selectTextView.setText("取消选择");
        }else{
            selectedView.setVisibility(View.GONE);
            selectTextView.setText("选择本页");
        }

        // Shows the marker when history exists under the key "_recite_" plus the page, with index
        // "0".
        Object psu = PracticeHistoryUtils.queryHistory(context, courseId, userId, "_recite_" + datas.get(position).getPage(), 0 + "");
        if(psu == null){
            historyView.setVisibility(View.GONE);
        }else{
            historyView.setVisibility(View.VISIBLE);
        }

        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The position captured here is the pager position, which onAddOrRemove uses to look up
        // the bean and its neighbours.
        selectThisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddOrRemove(selectedView, position, selectTextView);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Scales the inflated layout before it is added to the container.
        AutoUtils.auto(view);
        container.addView(view);
        return view;
    }

    private void onAddOrRemove(ImageView selectedView, int position, TextView selectTextView) {
        if(selected.contains(datas.get(position))){
            // Only the first or last picked page can be removed, so the run stays unbroken. A
            // single pick counts as both ends.
            if(position == getPageIndex(selected.get(0)) || position == getPageIndex(selected.get(selected.size()-1))){
                selected.remove(datas.get(position));
                selectedView.setVisibility(View.GONE);
                selectedView.setTag(null);
                selectTextView.setTag(null);
                selectTextView.setText("选择本页");
            }else{
                ToastUtils.show(context, context.getString(R.string.cant_delete_center));
            }

        }else{
            // The first pick can be any page.
            if(selected.size() == 0){
                selected.add(datas.get(position));
                selectedView.setVisibility(View.VISIBLE);
                selectedView.setTag(datas.get(position).getPage());
                selectTextView.setTag("select" + datas.get(position).getPage());

                selectTextView.setText("取消选择");
            }else{
                // With three pages already picked, any further add is refused.
                if(selected.size()>=3){
                    ToastUtils.show(context, context.getString(R.string.recite_content_oversize));
                }else {
                    // Adds up the lengths of the picked pages. The new page is refused if the
                    // total would reach 1000. For example, 600 + 400 is refused, but 600 + 399 is
                    // accepted.
                    int selectedTextSize = 0;
                    for(int i=0; i< selected.size(); i++){
                        selectedTextSize += selected.get(i).getLength();
                    }
                    // The page just before the first pick is inserted at index 0 to keep page
                    // order.
                    if(getPageIndex(selected.get(0))-1 == position ){
                        if (selectedTextSize + datas.get(position).getLength() >= 1000) {
                            ToastUtils.show(context, context.getString(R.string.recite_content_oversize));
                        } else {
                            selected.add(0, datas.get(position));
                            selectedView.setTag(datas.get(position).getPage());
                            selectedView.setVisibility(View.VISIBLE);
                            selectTextView.setTag("select" + datas.get(position).getPage());
                            selectTextView.setText("取消选择");
                        }
                    }else if(getPageIndex(selected.get(selected.size()-1))+1 == position){
                        if (selectedTextSize + datas.get(position).getLength() >= 1000) {
                            ToastUtils.show(context, context.getString(R.string.recite_content_oversize));
                        } else {
                            selected.add(datas.get(position));
                            selectedView.setTag(datas.get(position).getPage());
                            selectTextView.setTag("select" + datas.get(position).getPage());

                            selectedView.setVisibility(View.VISIBLE);
                            selectTextView.setText("取消选择");
                        }
                    }else{
                        // Any page that is not next to either end is refused.
                        ToastUtils.show(context, context.getString(R.string.only_continuity_page));
                    }

                }

            }
        }
    }

    /**
     * Returns the live field, not a copy.
     */
    public ArrayList<ContentSelectBean> getSelected(){
        return selected;
    }
}
