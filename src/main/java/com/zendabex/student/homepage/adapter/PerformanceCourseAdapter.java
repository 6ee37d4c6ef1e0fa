/*
 * Shows a list of performance courses, each with its cover, title, work count, level and a nested
 * list of at most three top entries. Callers fill the data through setCourses, which replaces the
 * list, or appendCourses, which adds to it. Both ignore null input and lists whose first element
 * is null, then notify the RecyclerView to rebind every row. onBindViewHolder builds a fresh
 * PerformanceTop3Adapter for each row and sends taps on the title or cover to the course screen.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.PerformanceCourse;
import com.zendabex.student.homepage.bean.PerformanceCourseAndHot;
import com.zendabex.student.homepage.bean.PerformanceTop3;
import com.zendabex.student.performance.PerformanceCourseActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class PerformanceCourseAdapter extends RecyclerView.Adapter<PerformanceCourseAdapter.PerformanceCourseViewHolder> {
    private final Context context;
    /**
     * Stays null until the first accepted set or append; getItemCount reports 0 while it is null,
     * so onBindViewHolder is never asked for a row before data exists.
     */
    private List<PerformanceCourseAndHot> courses;


    public PerformanceCourseAdapter(Context context) {
        this.context = context;
    }

    public void appendCourses(List<PerformanceCourseAndHot> courses) {
        if(courses == null){
            return;
        }
        if(courses.size() > 0 && courses.get(0) == null){
            return;
        }
        // Created lazily on the first append; if setCourses ran first, addAll writes into the list
        // the caller passed there, which must then be modifiable.
        if (this.courses == null) {
            this.courses = new ArrayList<>();
        }
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PerformanceCourseViewHolder holder, int position) {
        PerformanceCourseAndHot courseAndHot = courses.get(position);
        PerformanceCourse course = courseAndHot.getCourse();
        List<PerformanceTop3> top3List = courseAndHot.getHot();
        holder.titleView.setText(course.getName());
        Glide.with(context).load(course.getCover()).into(holder.coverView);
        // MessageFormat applies locale number formatting to a numeric total, so a total of 1234
        // shows as 1,234 in an English locale.
        holder.numberView.setText(MessageFormat.format("已有{0}个作品", course.getTotal()));
        holder.levelView.setText(course.getLevel());
        // Top3列表
        if (top3List != null && top3List.size() > 0) {
            holder.emptyView.setVisibility(View.GONE);
            holder.top3ListView.setVisibility(View.VISIBLE);
            // A recycled holder already carries the decoration from its last bind; removing it
            // first keeps a single spacing decoration, otherwise each rebind would stack another
            // 18-unit bottom offset.
            if (holder.top3ListView.getItemDecorationCount() > 0) {
                holder.top3ListView.removeItemDecorationAt(0);
            }
            holder.top3ListView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.bottom = AutoUtils.getPercentHeightSize(18);
                }
            });
            // subList is a view of the first three entries, e.g. five entries show ranks 1 to 3
            // only.
            if (top3List.size() > 3) {
                holder.top3ListView.setAdapter(new PerformanceTop3Adapter(context, top3List.subList(0, 3)));
            } else {
                holder.top3ListView.setAdapter(new PerformanceTop3Adapter(context, top3List));
            }
        } else {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.top3ListView.setVisibility(View.GONE);
        }

        // Both the title and the cover open the course screen, passing the course number under the
        // key courseId.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PerformanceCourseActivity.class).putExtra("courseId", course.getNumber()));
            }
        });

        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PerformanceCourseActivity.class).putExtra("courseId", course.getNumber()));
            }
        });

    }

    @NonNull
    @Override
    public PerformanceCourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PerformanceCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_performance_course, parent, false));
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it, by the caller or by
     * appendCourses, show up here.
     */
    public void setCourses(List<PerformanceCourseAndHot> courses){
        if(courses == null){
            return;
        }
        if(courses.size() > 0 && courses.get(0) == null){
            return;
        }
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(courses != null){
            return courses.size();
        }else {
            return 0;
        }
    }


    static class PerformanceCourseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;
        TextView numberView;
        TextView levelView;

        RecyclerView top3ListView;

        TextView emptyView;

        public PerformanceCourseViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.courseTitleView);
            this.coverView = itemView.findViewById(R.id.coverView);
            this.numberView = itemView.findViewById(R.id.numberView);
            this.levelView = itemView.findViewById(R.id.levelView);
            this.top3ListView = itemView.findViewById(R.id.top3ListView);
            this.emptyView = itemView.findViewById(R.id.emptyView);
        }
    }
}
