/*
 * Switches one container between an unfinished and a finished homework fragment. onCreate builds
 * both fragments through overridable hooks (layoutId, createUnfinishedFragment,
 * createFinishedFragment), so a subclass can swap the layout and the fragments. onStart adds both
 * fragments once, with unfinished shown and finished hidden, and the tab clicks then hide one and
 * show the other. An index extra of 1 opens the finished tab after a short delay and passes it the
 * homework extra.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.fragment.FinishedHomeworkFragment;
import com.zendabex.student.homepage.fragment.UnFinishedHomeworkFragment;

/**
 * 我的作业：未完成 / 已完成 两个页签，入口到历史作业
 */
public class HomeworkActivity extends BaseActivity {

    ImageView back;
    TextView unfinished_homework;
    TextView finished_homework;
    TextView history;
    FrameLayout framelayout;
    FragmentManager fm;
    Fragment unFinishedHomeworkFragment;
    Fragment finishedHomeworkFragment;

    /**
     * Guards the one-time fragment setup in onStart, since onStart runs again every time the
     * activity returns to the foreground.
     */
    boolean isFirst = true;

    private void findView() {
        back = findViewById(R.id.back);
        unfinished_homework = findViewById(R.id.unfinished_homework);
        finished_homework = findViewById(R.id.finished_homework);
        history = findViewById(R.id.history);
        framelayout = findViewById(R.id.framelayout);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The history view is optional; a layout without it gets no history entry.
        if (history != null) {
            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, HistoryHomeworkActivity.class));
                }
            });
        }
        unfinished_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fm.beginTransaction();
                // The fragment is added under its tag only if the tag lookup finds nothing, so
                // repeated taps never add it twice.
                if (fm.findFragmentByTag("unfinished") == null)
                    transaction.add(R.id.framelayout, unFinishedHomeworkFragment, "unfinished");
                if (fm.findFragmentByTag("finished") != null) {
                    transaction.hide(finishedHomeworkFragment);
                }
                // The selected tab gets the tab background and white text, and the other tab gets
                // a transparent background with the text_46e6fc colour.
                unfinished_homework.setBackgroundResource(R.mipmap.history_homework_tab_select);
                unfinished_homework.setTextColor(getResources().getColor(R.color.text_ffffff));
                finished_homework.setBackgroundResource(R.color.transparent);
                finished_homework.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(unFinishedHomeworkFragment);
                // Committing with state loss allowed means a tap after the state has been saved
                // does not throw.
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
                    transaction.hide(unFinishedHomeworkFragment);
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

    protected int layoutId() {
        return R.layout.activity_homework;
    }

    protected Fragment createUnfinishedFragment() {
        return new UnFinishedHomeworkFragment();
    }

    protected Fragment createFinishedFragment() {
        return new FinishedHomeworkFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        hasFragment = true;
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        fm = getSupportFragmentManager();
        findView();
        // The hooks run after setContentView and findView, and both fragments exist before
        // setListener wires the clicks that use them.
        unFinishedHomeworkFragment = createUnfinishedFragment();
        finishedHomeworkFragment = createFinishedFragment();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            // commitNow applies the add immediately, so the unfinished tag is already registered
            // when the tab handlers look it up.
            fm.beginTransaction().add(R.id.framelayout, unFinishedHomeworkFragment, "unfinished").show(unFinishedHomeworkFragment).commitNowAllowingStateLoss();

            // With index 1, the finished fragment gets open = true and the homework extra as
            // arguments before it is added below.
            if (getIntent().getIntExtra("index", 0) == 1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("open", true);
                bundle.putSerializable("homework", getIntent().getSerializableExtra("homework"));
                finishedHomeworkFragment.setArguments(bundle);
            }
            // Added hidden at once, so both tags exist from the start and the tab handlers only
            // toggle visibility.
            fm.beginTransaction().add(R.id.framelayout, finishedHomeworkFragment, "finished").hide(finishedHomeworkFragment).commitNowAllowingStateLoss();

            if (getIntent().getIntExtra("index", 0) == 1) {
                // The switch to the finished tab runs 200 ms later through the same click handler,
                // so tab styling and fragment visibility change together.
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
