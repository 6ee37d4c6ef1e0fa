/*
 * Pager of content pages, each listing its texts through ContentSelectTextAdapter and carrying a
 * select icon. The selected list holds a run of consecutive pages in page order, and it starts
 * with page 0. A tap goes through onAddOrRemove, which keeps that run unbroken, caps it at 3 pages
 * and keeps the summed getLength() under 1000, showing a toast when a tap is refused. getSelected
 * hands out the live list itself.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendabex.student.R;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkContentSelectAdapter extends PagerAdapter {

    private Context context;
    private List<ContentSelectBean> datas;
    private ArrayList<ContentSelectBean> selected;


    public HomeworkContentSelectAdapter(Context context, List<ContentSelectBean> datas) {
        this.context = context;
        this.datas = datas;
        selected = new ArrayList<>();
        // The first page is preselected, so the constructor fails on an empty list.
        selected.add(datas.get(0));
    }

    /**
     * Finds a page by reference identity and not equals(), returning the last matching index, or
     * -1 if the bean is not among the pages.
     */
    private int getPageIndex(ContentSelectBean contentSelectBean) {
        int index = -1;
        for (int i = 0; i < datas.size(); i++) {
            if (contentSelectBean == datas.get(i)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    public ArrayList<ContentSelectBean> getSelected() {
        return selected;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_homework_content_select, null);
        ListView listView = (ListView) view.findViewById(R.id.content);
        final ImageView isSelected = (ImageView) view.findViewById(R.id.selected);
        ContentSelectTextAdapter contentSelectTextAdapter = new ContentSelectTextAdapter(context, datas.get(position).getContents(), R.layout.item_select_content_text);
        listView.setAdapter(contentSelectTextAdapter);
        // The icon shows the selection state at the moment the page is built, and clicks then
        // update it in place.
        if (selected.contains(datas.get(position))) {
            MyBitmapUtils.display(isSelected, R.mipmap.history_selected);
        } else {
            MyBitmapUtils.display(isSelected, R.mipmap.history_select);
        }
        isSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddOrRemove(isSelected, position);
            }
        });
        AutoUtils.auto(view);
        container.addView(view);
        return view;
    }

    private void onAddOrRemove(ImageView isSelected,int page) {
        // A selected page can be dropped only from either end of the run. With pages 2, 3 and 4
        // selected, tapping 3 shows cant_delete_center, while tapping 2 or 4 removes that page.
        if (selected.contains(datas.get(page))) {
            if (page == getPageIndex(selected.get(0)) || page == getPageIndex(selected.get(selected.size() - 1))) {
                selected.remove(datas.get(page));
                MyBitmapUtils.display(isSelected, R.mipmap.history_select);
            } else {
                ToastUtils.show(context, context.getString(R.string.cant_delete_center));
            }
        } else {
            // If every page has been dropped, the next tapped page is added with no adjacency or
            // length check.
            if (selected.size() == 0) {
                selected.add(datas.get(page));
                MyBitmapUtils.display(isSelected, R.mipmap.history_selected);
            } else {
                if (selected.size() >= 3) {
                    ToastUtils.show(context, context.getString(R.string.recite_content_oversize));
                } else {
                    // Sums the lengths of the pages already selected, to test the new total
                    // against the 1000 limit.
                    int count = 0;
                    for (int i = 0; i < selected.size(); i++) {
                        count = count + selected.get(i).getLength();
                    }
                    // A page just before the first selected one is inserted at the front, which
                    // keeps the list in page order. For example, with pages 3 and 4 selected at
                    // lengths 400 and 300, page 2 of length 250 gives 950 and is added, but length
                    // 300 gives exactly 1000 and is refused.
                    if (getPageIndex(selected.get(0)) - 1 == page) {
                        if (count + datas.get(page).getLength() < 1000) {
                            selected.add(0, datas.get(page));
                            MyBitmapUtils.display(isSelected, R.mipmap.history_selected);
                        } else {
                            ToastUtils.show(context, context.getString(R.string.recite_content_oversize));
                        }
                    } else if (getPageIndex(selected.get(selected.size() - 1)) + 1 == page) {
                        if (count + datas.get(page).getLength() < 1000) {
                            selected.add(datas.get(page));
                            MyBitmapUtils.display(isSelected, R.mipmap.history_selected);
                        } else {
                            ToastUtils.show(context, context.getString(R.string.recite_content_oversize));
                        }
                    } else {
                        // Any page that does not touch either end of the run is refused, so the
                        // selection never has a gap.
                        ToastUtils.show(context, context.getString(R.string.only_continuity_page));
                    }
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
