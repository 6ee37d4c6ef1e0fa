package com.zendabex.student.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.fragment.FinishedHistoryHomeworkFragment;
import com.zendabex.student.homepage.fragment.UnFinishedHistoryHomeworkFragment;

/**
 * 历史作业（已归档班级的作业）：未完成 / 已完成 两个页签
 */
public class HistoryHomeworkActivity extends BaseActivity {

    ImageView back;
    TextView unfinished_homework;
    TextView finished_homework;
    FrameLayout framelayout;
    FragmentManager fm;
    UnFinishedHistoryHomeworkFragment unFinishedHistoryHomeworkFragment;
    FinishedHistoryHomeworkFragment finishedHomeworkFragment;

    boolean isFirst = true;

    private void findView() {
        back = findViewById(R.id.back);
        unfinished_homework = findViewById(R.id.unfinished_homework);
        finished_homework = findViewById(R.id.finished_homework);
        framelayout = findViewById(R.id.framelayout);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unfinished_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentByTag("unfinished") == null)
                    transaction.add(R.id.framelayout, unFinishedHistoryHomeworkFragment, "unfinished");
                if (fm.findFragmentByTag("finished") != null) {
                    transaction.hide(finishedHomeworkFragment);
                }
                unfinished_homework.setBackgroundResource(R.mipmap.history_homework_tab_select);
                unfinished_homework.setTextColor(getResources().getColor(R.color.text_ffffff));
                finished_homework.setBackgroundResource(R.color.transparent);
                finished_homework.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(unFinishedHistoryHomeworkFragment);
                transaction.commitAllowingStateLoss();
            }
        });
        finished_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentByTag("finished") == null)
                    transaction.add(R.id.framelayout, finishedHomeworkFragment, "finished");
                if (fm.findFragmentByTag("unfinished") != null) {
                    transaction.hide(unFinishedHistoryHomeworkFragment);
                }
                finished_homework.setBackgroundResource(R.mipmap.history_homework_tab_select);
                finished_homework.setTextColor(getResources().getColor(R.color.text_ffffff));
                unfinished_homework.setBackgroundResource(R.color.transparent);
                unfinished_homework.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(finishedHomeworkFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasFragment = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_homework);
        fm = getSupportFragmentManager();
        findView();
        unFinishedHistoryHomeworkFragment = new UnFinishedHistoryHomeworkFragment();
        finishedHomeworkFragment = new FinishedHistoryHomeworkFragment();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            fm.beginTransaction().add(R.id.framelayout, unFinishedHistoryHomeworkFragment, "unfinished").show(unFinishedHistoryHomeworkFragment).commitNowAllowingStateLoss();

            if (getIntent().getIntExtra("index", 0) == 1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("open", true);
                bundle.putSerializable("homework", getIntent().getSerializableExtra("homework"));
                finishedHomeworkFragment.setArguments(bundle);
            }
            fm.beginTransaction().add(R.id.framelayout, finishedHomeworkFragment, "finished").hide(finishedHomeworkFragment).commitNowAllowingStateLoss();

            if (getIntent().getIntExtra("index", 0) == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finished_homework.callOnClick();
                    }
                }, 200);
            }
        }
    }
}
