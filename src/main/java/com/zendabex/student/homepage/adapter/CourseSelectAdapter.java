/*
 * Shows a list of daily courses as clickable titles and reports the tapped course's range index to
 * a listener. The adapter keeps the list it was built with and refills that same list in
 * updateCourses, so the caller's list object changes too. A listener can be set at any time
 * through the chainable setListener. Taps made while no listener is set do nothing.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.DailyCourse;

import java.util.ArrayList;

public class CourseSelectAdapter extends RecyclerView.Adapter<CourseSelectAdapter.CourseViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied. getItemCount treats null as an empty list.
     */
    private final ArrayList<DailyCourse> courses;
    private OnCourseSelectListener listener;

    public interface OnCourseSelectListener{
        void onCourseSelected(int rangeIndex);
    }

    public OnCourseSelectListener getListener() {
        return listener;
    }

    public CourseSelectAdapter(Context context, ArrayList<DailyCourse> courses) {
        this.context = context;
        this.courses = courses;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_course,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the passed position. The click
        // handler keeps the course found here.
        int adapterPosition = holder.getAdapterPosition();
        DailyCourse course = courses.get(adapterPosition);

        TextView title = holder.itemView.findViewById(R.id.title);
        title.setText(course.getTitle());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Sends the course's range index, not its row position, so the receiver
                    // identifies the course by that value.
                    listener.onCourseSelected(course.getRangeIndex());
                }
            }
        });
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder{

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 刷新课程列表
     */
    public void updateCourses(ArrayList<DailyCourse> courses) {
        // Refills the existing list in place because the field is final. notifyDataSetChanged then
        // rebinds every visible row.
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }

    /**
     * Returns the adapter so construction and listener setup can be chained.
     */
    public CourseSelectAdapter setListener(OnCourseSelectListener listener) {
        this.listener = listener;
        return this;
    }
}
