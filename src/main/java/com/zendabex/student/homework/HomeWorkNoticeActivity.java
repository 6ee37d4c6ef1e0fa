/*
 * Shows a homework notice card from a HomeworkNoticeBean passed in the intent under "data". It
 * fills the course avatar and the text views from the bean's getters, and its back button finishes
 * the activity.
 */
package com.zendabex.student.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homework.bean.HomeworkNoticeBean;
import com.zendabex.student.utils.MyBitmapUtils;

/**
 * 作业通知：老师布置作业后展示（可分享给家长）的作业卡片
 */
public class HomeWorkNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_notice);
        // Gives null when the intent has no "data" extra, and the cast throws ClassCastException
        // if the extra holds another Serializable type.
        HomeworkNoticeBean bean = (HomeworkNoticeBean) getIntent().getSerializableExtra("data");
        ImageView back = findViewById(R.id.back);
        // The back listener is set before the null check, so the screen can still be closed when
        // no bean arrived.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no bean, every view keeps what the layout defines.
        if (bean == null) {
            return;
        }
        // page and count are Strings, so setText shows them as given and never reads them as
        // resource ids; a null getter value leaves that view empty.
        MyBitmapUtils.display((ImageView) findViewById(R.id.course_avatar), bean.getCourseAvatar());
        ((TextView) findViewById(R.id.course_name)).setText(bean.getCourseName());
        ((TextView) findViewById(R.id.page)).setText(bean.getPage());
        ((TextView) findViewById(R.id.teacher_name)).setText(bean.getTeacherName());
        ((TextView) findViewById(R.id.class_name)).setText(bean.getClassName());
        ((TextView) findViewById(R.id.create_time)).setText(bean.getCreateTime());
        ((TextView) findViewById(R.id.end_time)).setText(bean.getEndTime());
        ((TextView) findViewById(R.id.type)).setText(bean.getType());
        ((TextView) findViewById(R.id.count)).setText(bean.getCount());
    }
}
