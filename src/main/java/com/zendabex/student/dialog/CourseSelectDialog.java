/*
 * Shows a bottom sheet with two lists: levels, and the courses of the chosen level. Picking a
 * level swaps in a new course adapter built from that level's courses. Picking a course passes its
 * id to the registered listener, if there is one, and closes the sheet. The course list starts out
 * with the first level's courses, so the list passed in must hold at least one level or
 * `list.get(0)` throws. The callbacks read the `listener` field only when a course is clicked, so
 * `setListener` may be called after construction.
 */
package com.zendabex.student.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zendabex.student.R;
import com.zendabex.student.homepage.adapter.CourseSelectAdapter;
import com.zendabex.student.homepage.adapter.LevelSelectAdapter;
import com.zendabex.student.homepage.bean.DailyCourse;
import com.zendabex.student.homepage.bean.DailyCourseLevel;

import java.util.ArrayList;

public class CourseSelectDialog {

    private final BottomSheetDialog dialog;
    /**
     * Read at click time rather than captured when the adapters are built, so a listener set after
     * construction still receives selections.
     */
    private CourseSelectDialog.OnCourseSelectedListener listener;

    public CourseSelectDialog(Context context, ArrayList<DailyCourseLevel> list){
        dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_course, null);
        RecyclerView levelView = view.findViewById(R.id.levelList);
        RecyclerView courseView = view.findViewById(R.id.courseList);
        levelView.setAdapter(new LevelSelectAdapter(context, list).setListener(new LevelSelectAdapter.OnLevelSelectListener() {
            @Override
            public void onLevelSelected(ArrayList<DailyCourse> courses) {
                // A new adapter is built for each level tap, so the course list always shows only
                // the tapped level's courses.
                courseView.setAdapter(new CourseSelectAdapter(context, courses).setListener(new CourseSelectAdapter.OnCourseSelectListener() {
                    @Override
                    public void onCourseSelected(int id) {
                        if (listener != null){
                            listener.onSelect(id);
                        }
                        dialog.dismiss();
                    }
                }));
            }
        }));
        // Fills the course list before any level is tapped; its callback behaves exactly like the
        // one installed on each level change.
        courseView.setAdapter(new CourseSelectAdapter(context, list.get(0).getList()).setListener(new CourseSelectAdapter.OnCourseSelectListener() {
            @Override
            public void onCourseSelected(int id) {
                if (listener != null){
                    listener.onSelect(id);
                }
                dialog.dismiss();
            }
        }));
        // The view must become the sheet's content first, because it has no parent until then and
        // `getParent()` would return null.
        dialog.setContentView(view);
        ((ViewGroup) view.getParent()).setBackground(new ColorDrawable(
                Color.TRANSPARENT));
    }

    public CourseSelectDialog.OnCourseSelectedListener getListener() {
        return listener;
    }

    /**
     * Returns this so it can be chained after the constructor and before `show()`.
     */
    public CourseSelectDialog setListener(CourseSelectDialog.OnCourseSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(){
        dialog.show();
    }

    public interface OnCourseSelectedListener{
        void onSelect(int id);
    }
}
