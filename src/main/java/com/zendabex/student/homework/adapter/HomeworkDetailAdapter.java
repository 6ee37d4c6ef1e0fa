/*
 * Binds each homework task of a detail screen into a collapsible row: a header whose label comes
 * from the task type, and a nested ListView that shows the task's pages through
 * HomeworkDetailScoreAdapter. Tapping the header toggles the nested list and records the state in
 * the list's tag, so a later bind restores it. It then passes the row's convert view to the
 * listener given to the constructor. Tapping a finished page builds an Intent from the course
 * fields passed to the constructor and that page's id, pages and score, and starts one of two
 * review activities chosen by the task type.
 */
package com.zendabex.student.homework.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.homework.bean.HomeworkDetailBean;
import com.zendabex.student.message.bean.Action;
import com.zendabex.student.task.LookHomeworkActivity;
import com.zendabex.student.task.LookOtherHomeworkActivity;
import com.zendabex.student.task.bean.HomeworkType;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class HomeworkDetailAdapter extends MyBaseAdapter<HomeworkDetailBean.Task> {
    /**
     * taskListView点击事件
     */
    View.OnClickListener onClickListener;
    Activity activity;
    /**
     * 用来判断是历史作业还是当前作业
     */
    boolean isHistory;
    String courseId;

    /**
     * courseName, getCourseNameEn and createAt are copied into each review Intent, and createAt
     * fills both the commit_at and create_at extras.
     */
    String courseName;
    String getCourseNameEn;
    String createAt;
    /**
     * endTime only goes into the Homework subtitle built on a page click, and not into any Intent
     * extra.
     */
    String endTime;
    String taskBlockId;


    public HomeworkDetailAdapter(Activity activity, List<HomeworkDetailBean.Task> mList, int layoutId,String courseId, String courseName,String getCourseNameEn, String createAt,String endTime,String taskBlockId,boolean isHistory, View.OnClickListener onClickListener) {
        super(activity, mList, layoutId);
        this.activity = activity;
        this.courseName = courseName;
        this.getCourseNameEn = getCourseNameEn;
        this.createAt = createAt;
        this.endTime = endTime;
        this.courseId = courseId;
        this.taskBlockId = taskBlockId;
        this.isHistory = isHistory;
        this.onClickListener = onClickListener;
    }

    @Override
    public void convert(final MyBaseViewHolder holder, final HomeworkDetailBean.Task task, int position) {
        final TextView typeName = (TextView) holder.getView(R.id.type_name);
        final ViewGroup bg = (ViewGroup) holder.getView(R.id.bg);
        final ImageView xiala = (ImageView) holder.getView(R.id.xiala);
        final ListView homework_listview = (ListView) holder.getView(R.id.homework_listview);
        HomeworkDetailScoreAdapter homeworkDetailScoreAdapter =
                new HomeworkDetailScoreAdapter(mContext, task.getPageList(), R.layout.item_homework_detail_score);

        homework_listview.setAdapter(homeworkDetailScoreAdapter);

        // The tag written by the header click decides the expanded or collapsed look on rebind.
        // With no tag yet, neither branch runs, and the list and images stay as the layout or an
        // earlier bind left them.
        if ("opened".equals(homework_listview.getTag())) {
            homework_listview.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(xiala, R.mipmap.homework_detail_xiala_selected);
            bg.setBackgroundResource(R.mipmap.homework_detail_item_bg_selected);
            LogUtils.e("opened");
        }
        if ("closed".equals(homework_listview.getTag())) {
            LogUtils.e("closed");
            homework_listview.setVisibility(View.GONE);
            MyBitmapUtils.display(xiala, R.mipmap.homework_detail_xiala);
            bg.setBackgroundResource(R.mipmap.homework_detail_item_bg);
        }
        //控制是否显示listView
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the current visibility rather than the tag, so an untagged row
                // counts as closed unless its list is already VISIBLE. Each branch writes the
                // matching tag for the next bind.
                if (homework_listview.getVisibility() == View.VISIBLE) {
                    homework_listview.setVisibility(View.GONE);
                    MyBitmapUtils.display(xiala, R.mipmap.homework_detail_xiala);
                    bg.setBackgroundResource(R.mipmap.homework_detail_item_bg);
                    homework_listview.setTag("closed");
                } else {
                    homework_listview.setVisibility(View.VISIBLE);
                    MyBitmapUtils.display(xiala, R.mipmap.homework_detail_xiala_selected);
                    bg.setBackgroundResource(R.mipmap.homework_detail_item_bg_selected);
                    homework_listview.setTag("opened");
                }
                //传入一个参数，用来判断点击了哪个itemView
                if (onClickListener != null) {
                    onClickListener.onClick(holder.getConvertView());
                }
            }
        });
        // Enum valueOf on the lowercased type throws IllegalArgumentException when no HomeworkType
        // constant matches. A matching constant that has no case below leaves typeName with its
        // earlier text.
        switch (HomeworkType.valueOf(task.getType().toLowerCase())) {
            case repeat:
                typeName.setText("逐句跟读");
                break;
            case recitation:
                typeName.setText("长段背诵");
                break;
            case spellwords:
                typeName.setText("随机拼词");
                break;
            case trueorfalse:
                typeName.setText("判断对错");
                break;
            case match:
                typeName.setText("看图找句");
                break;
            case rewrite:
                typeName.setText("听写句子");
                break;
            case dialogue:
                typeName.setText("日常用语");
                break;
            case worddict:
                typeName.setText("看图学词");
                break;
            case listenandfind:
                typeName.setText("听句找图");
                break;

        }
        // The position here is the index in this task's page list, and it shadows the outer row
        // position of convert.
        homework_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Unfinished pages show no score in the nested list, and tapping one opens
                // nothing.
                if (!task.getPageList().get(position).isFinished()) {
                    return;
                }

                // Of the Homework built here, only getDuration() is read below, for the duration
                // extra.
                Homework homework = new Homework();
                Action action = new Action();
                action.setCourseId(courseId);
                // The Action's task block id comes from the page's task id, not from the adapter's
                // taskBlockId field.
                action.setTaskBlockId(task.getPageList().get(position).getTaskId());

                action.setStartPage(task.getPageList().get(position).getStartPage());
                action.setEndPage(task.getPageList().get(position).getEndPage());
                homework.setAction(action);
                homework.setType(task.getType());
                homework.setCourseName(courseName);
                homework.setCreatedAt(createAt);
                homework.setSubtitle(endTime);
                homework.setStartPage(task.getPageList().get(position).getStartPage());
                homework.setEndPage(task.getPageList().get(position).getEndPage());

                // repeat and recitation open LookHomeworkActivity, and the seven other listed
                // types open LookOtherHomeworkActivity with the same set of extras. A type without
                // a case here starts nothing.
                switch (HomeworkType.valueOf(task.getType().toLowerCase())) {
                    case repeat:
                    case recitation:
                        Intent intent = new Intent(mContext, LookHomeworkActivity.class);
                        intent.putExtra("homeworkId", task.getPageList().get(position).getHwId());
                        intent.putExtra("type", task.getType().toLowerCase());
                        intent.putExtra("commit_at", createAt);
                        intent.putExtra("create_at", createAt);
                        intent.putExtra("startPage", task.getPageList().get(position).getStartPage());
                        intent.putExtra("endPage", task.getPageList().get(position).getEndPage());
                        // The score extra is the page's getScore() value as it is, unlike the
                        // truncated whole number shown in the nested list.
                        intent.putExtra("score", task.getPageList().get(position).getScore());
                        intent.putExtra("course_name", courseName);
                        intent.putExtra("course_name_en", getCourseNameEn);
                        intent.putExtra("duration", homework.getDuration());
                        mContext.startActivity(intent);
                        break;

                    case spellwords:
                    case trueorfalse:
                    case match:
                    case rewrite:
                    case dialogue:
                    case worddict:
                    case listenandfind:
                        Intent intent1 = new Intent(mContext, LookOtherHomeworkActivity.class);
                        intent1.putExtra("homeworkId", task.getPageList().get(position).getHwId());
                        intent1.putExtra("type", task.getType().toLowerCase());
                        intent1.putExtra("commit_at", createAt);
                        intent1.putExtra("create_at", createAt);
                        intent1.putExtra("startPage", task.getPageList().get(position).getStartPage());
                        intent1.putExtra("endPage", task.getPageList().get(position).getEndPage());
                        intent1.putExtra("score", task.getPageList().get(position).getScore());
                        intent1.putExtra("course_name", courseName);
                        intent1.putExtra("course_name_en", getCourseNameEn);
                        intent1.putExtra("duration", homework.getDuration());
                        mContext.startActivity(intent1);
                        break;

                }

            }
        });

    }
}
