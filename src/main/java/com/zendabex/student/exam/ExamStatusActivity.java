/*
 * Shows an exam status page for an exam whose score cannot be seen yet. With isFinished it says
 * the paper is being graded and scores come out at endTime; otherwise it says the exam ended at
 * endTime without the student taking part. The isFromExam extra swaps the back button for a
 * homepage button and makes the back key do nothing.
 */
package com.zendabex.student.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideExamDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.task.BaseShowMedalActivity;
import com.zendabex.student.utils.MyBitmapUtils;

public class ExamStatusActivity extends BaseShowMedalActivity {
    ImageView back;
    TextView title;
    ImageView bg;
    ImageView question;
    TextView desc;
    TextView goto_homepage;

    private void findView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        bg = findViewById(R.id.bg);
        question = findViewById(R.id.question);
        desc = findViewById(R.id.desc);
        goto_homepage = findViewById(R.id.goto_homepage);
        if (getIntent().getBooleanExtra("isFinished",false)){
            title.setText("完成考试");
            MyBitmapUtils.display(bg,R.mipmap.exam_status_finished_bg);
            desc.setText("你已完成考试，试卷正在批改中\n考试成绩将于"+getIntent().getStringExtra("endTime")+"公布\n成绩会寄送到您的消息盒子\n记得查收哦");
        }else {
            title.setText("考试结束");
            // The help icon is hidden only in the time-over case.
            question.setVisibility(View.GONE);
            MyBitmapUtils.display(bg,R.mipmap.exam_status_timeover_bg);
            desc.setText("该场考试已于 "+getIntent().getStringExtra("endTime")+" 结束\n您未参加考试，不能查看成绩");
        }
        // Arriving straight from the exam leaves the homepage button as the only way out.
        if (getIntent().getBooleanExtra("isFromExam", false)){
            back.setVisibility(View.GONE);
            goto_homepage.setVisibility(View.VISIBLE);
        }else {
            back.setVisibility(View.VISIBLE);
            goto_homepage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_status);
        findView();
        setListener();
    }
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goto_homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the homepage without finishing this screen.
                Intent intent = new Intent(context, NewHomepageActivity.class);
                startActivity(intent);
            }
        });
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuideExamDialog(context).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isFromExam", false)){
            //考试结束进入时不响应返回键
        }else {
            super.onBackPressed();
        }
    }
}
