/*
 * Binds each course collection to a list row: the row shows the collection name above a grid whose
 * cells are drawn by HomepageCourseAdapter from that collection's course list. Tapping a cell
 * routes by the course's paid status. Status 1 opens chapter selection with the course details as
 * Intent extras. Any other status shows a notice and starts ActivationActivity for a result with
 * request code 1 on the hosting Activity. Padding views add space only above the first row and
 * below the last.
 */
package com.zendabex.student.homepage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.homepage.bean.HomepageCourseBean;
import com.zendabex.student.task.ChapterSelectionActivity;
import com.zendabex.student.utils.ToastUtils;

import java.util.List;

public class CollectionAdapter extends MyBaseAdapter<HomepageCourseBean.Result> {

    /**
     * Kept as an Activity rather than a plain Context because startActivityForResult is needed so
     * the activation result comes back to the host screen.
     */
    Activity activity;

    public CollectionAdapter(Activity context, List<HomepageCourseBean.Result> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.activity = context;
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, HomepageCourseBean.Result result, int position) {
        // Rows are recycled, so both visibility branches must run on every bind; otherwise padding
        // shown for a first or last row would stay visible on a reused middle row.
        if (position == 0) {
            viewHolder.getView(R.id.top_padding).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.top_padding).setVisibility(View.GONE);
        }
        if (position == mDatas.size() - 1) {
            viewHolder.getView(R.id.bottom_padding).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.bottom_padding).setVisibility(View.GONE);
        }

        GridView gridView = viewHolder.getView(R.id.gridview);
        TextView level_name = viewHolder.getView(R.id.level_name);

        level_name.setText(result.getCollectionName());
        // A new grid adapter and click listener are built on every bind, so the grid always
        // reflects the collection at this position.
        HomepageCourseAdapter gridView_adapter = new HomepageCourseAdapter(mContext, result.getList(), R.layout.item_homepage_course_grid);
        gridView.setAdapter(gridView_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes the same list that was handed to the grid adapter, so
                // i maps straight to the tapped course.
                HomepageCourseBean.HomepageCourse info = result.getList().get(i);

                if (info.getPaidStatus() == 1) {
                    Intent intent = new Intent(mContext, ChapterSelectionActivity.class);
                    intent.putExtra("courseId", info.getCourseId());
                    intent.putExtra("number", info.getNum());
                    intent.putExtra("course_image", info.getAvatar());
                    intent.putExtra("video_name_cn", info.getTitleCn());
                    intent.putExtra("video_name", info.getTitleEn());
                    // Maps the level string to an int extra: "高级" gives 1, "中级" gives 2 and
                    // anything else gives 0; a null level would throw here.
                    if (info.getLevel().equals("高级")) {
                        intent.putExtra("collectionLevel", 1);
                    } else if (info.getLevel().equals("中级")){
                        intent.putExtra("collectionLevel", 2);
                    } else {
                        intent.putExtra("collectionLevel", 0);
                    }

                    mContext.startActivity(intent);
                } else {
                    // Statuses 0 and 2 show different toasts and any other non-1 status shows
                    // none, but all of them still go on to activation.
                    if (info.getPaidStatus() == 0) {
                        ToastUtils.show(activity, "课程未激活");
                    } else if (info.getPaidStatus() == 2) {
                        ToastUtils.show(activity, "该课程已过期，请重新购买。");
                    }
                    Intent intent = new Intent(mContext, ActivationActivity.class);
                    activity.startActivityForResult(intent, 1);
                }
            }
        });
    }
}
