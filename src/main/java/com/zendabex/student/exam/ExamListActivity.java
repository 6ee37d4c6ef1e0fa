/*
 * Shows two exam lists, unfinished and finished, as fragments stacked in one FrameLayout and
 * switched by hiding and showing them rather than replacing them, so each keeps its view and
 * state. onCreate creates both fragment instances and wires the back button and two tab listeners.
 * On its first run, onStart adds both fragments under the tags "unfinished" and "finished", with
 * the finished one hidden. When the intent's "index" extra is 1, the finished fragment gets "open"
 * and the passed "homework" as arguments, and a delayed tap on the finished tab selects it.
 */
package com.zendabex.student.exam;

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
import com.zendabex.student.exam.fragment.FinishedExamFragment;
import com.zendabex.student.exam.fragment.UnfinishedExamFragment;

public class ExamListActivity extends BaseActivity {

    ImageView back;
    TextView unfinished_exam;
    TextView finished_exam;
    FrameLayout framelayout;
    FragmentManager fm;
    UnfinishedExamFragment unfinishedExamFragment;
    FinishedExamFragment finishedExamFragment;

    /**
     * onStart runs every time the activity comes back to the foreground, so this flag limits the
     * initial adds to the first run; adding a fragment instance that is already added throws.
     */
    boolean isFirst = true;

    /**
     * 初始化view控件
     */
    private void findView() {
        back = findViewById(R.id.back);
        unfinished_exam = findViewById(R.id.unfinished_exam);
        finished_exam = findViewById(R.id.finished_exam);
        framelayout = findViewById(R.id.framelayout);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tab adds its fragment only if no fragment with its tag exists yet, hides the other
        // fragment if that one exists, moves the highlight background and white text to itself,
        // then shows its fragment, all in one transaction.
        unfinished_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentByTag("unfinished") == null)
                    transaction.add(R.id.framelayout, unfinishedExamFragment, "unfinished");
                if (fm.findFragmentByTag("finished") != null) {
                    transaction.hide(finishedExamFragment);
                }
                unfinished_exam.setBackgroundResource(R.mipmap.history_homework_tab_select);
                unfinished_exam.setTextColor(getResources().getColor(R.color.text_ffffff));
                finished_exam.setBackgroundResource(R.color.transparent);
                finished_exam.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(unfinishedExamFragment);
                // commitAllowingStateLoss lets a tap commit even after the activity state is
                // saved; that change is then not kept if the state is restored.
                transaction.commitAllowingStateLoss();
            }
        });
        // Mirror of the unfinished tab with the roles swapped; any change to one handler normally
        // needs the same change here.
        finished_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentByTag("finished") == null)
                    transaction.add(R.id.framelayout, finishedExamFragment, "finished");
                if (fm.findFragmentByTag("unfinished") != null) {
                    transaction.hide(unfinishedExamFragment);
                }
                finished_exam.setBackgroundResource(R.mipmap.history_homework_tab_select);
                finished_exam.setTextColor(getResources().getColor(R.color.text_ffffff));
                unfinished_exam.setBackgroundResource(R.color.transparent);
                unfinished_exam.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(finishedExamFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_list);
        fm = getSupportFragmentManager();
        findView();
        finishedExamFragment = new FinishedExamFragment();
        unfinishedExamFragment = new UnfinishedExamFragment();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;

            // commitNow runs synchronously, so the unfinished fragment is already attached and
            // findable by its tag before the finished fragment's transaction begins; it is shown
            // as the default tab.
            fm.beginTransaction().add(R.id.framelayout, unfinishedExamFragment, "unfinished").show(unfinishedExamFragment).commitNowAllowingStateLoss();

            FragmentTransaction transaction = fm.beginTransaction();

            // Arguments are set before the fragment is added, so they are in place when it is
            // created.
            if(getIntent().getIntExtra("index",0) == 1){
                Bundle bundle = new Bundle();
                bundle.putBoolean("open", true);
                bundle.putSerializable("homework", getIntent().getSerializableExtra("homework"));
                finishedExamFragment.setArguments(bundle);
            }

            transaction.add(R.id.framelayout, finishedExamFragment, "finished").hide(finishedExamFragment);
            transaction.commitNowAllowingStateLoss();


            if(getIntent().getIntExtra("index",0) == 1){
                // The no-argument Handler posts to the main looper here; 200 ms later the tap runs
                // the same hide/show and restyling path as a user tap on the finished tab.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finished_exam.callOnClick();
                    }
                },200);
            }
        }

    }
}
