/*
 * Shows the error book as two tabs, uncleared and cleared, each a fragment in one FrameLayout,
 * plus back and a link to the sweep report. Both fragments are created in onCreate and added to
 * the fragment manager once, in the first onStart, with the uncleared one shown and the cleared
 * one hidden. After that, a tab click hides one fragment and shows the other, adding it first if
 * its tag is missing, and restyles both tab labels.
 */
package com.zendabex.student.flawsweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.flawsweeper.exercise.DoneFlawSweeperFragment;
import com.zendabex.student.flawsweeper.exercise.UndoneFlawSweeperFragment;

/**
 * 错题本：未扫清 / 已扫清 两个页签，入口到扫雷报告
 */
public class FlawSweeperActivity extends BaseActivity {

    ImageView back;
    TextView undone;
    TextView done;
    TextView report;
    FrameLayout framelayout;
    FragmentManager fm;
    UndoneFlawSweeperFragment undoneFragment;
    DoneFlawSweeperFragment doneFragment;

    /**
     * Makes onStart add the two fragments only the first time the screen becomes visible, not on
     * each return from another screen.
     */
    boolean isFirst = true;

    private void findView() {
        back = findViewById(R.id.back);
        undone = findViewById(R.id.undone);
        done = findViewById(R.id.done);
        report = findViewById(R.id.report);
        framelayout = findViewById(R.id.framelayout);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FlawSweeperReportActivity.class));
            }
        });
        undone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookups keep the click working even if onStart has not added the
                // fragments yet. A missing fragment is added under its tag, and the other one is
                // hidden only when the manager holds it.
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentByTag("undone") == null)
                    transaction.add(R.id.framelayout, undoneFragment, "undone");
                if (fm.findFragmentByTag("done") != null) {
                    transaction.hide(doneFragment);
                }
                // The selected tab gets the highlighted background and white text. The other tab
                // goes back to a transparent background and the accent text colour.
                undone.setBackgroundResource(R.mipmap.history_homework_tab_select);
                undone.setTextColor(getResources().getColor(R.color.text_ffffff));
                done.setBackgroundResource(R.color.transparent);
                done.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(undoneFragment);
                // Committing with state loss allowed lets a click that comes after the state was
                // saved go through instead of throwing.
                transaction.commitAllowingStateLoss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the uncleared tab, with the roles swapped.
                FragmentTransaction transaction = fm.beginTransaction();
                if (fm.findFragmentByTag("done") == null)
                    transaction.add(R.id.framelayout, doneFragment, "done");
                if (fm.findFragmentByTag("undone") != null) {
                    transaction.hide(undoneFragment);
                }
                done.setBackgroundResource(R.mipmap.history_homework_tab_select);
                done.setTextColor(getResources().getColor(R.color.text_ffffff));
                undone.setBackgroundResource(R.color.transparent);
                undone.setTextColor(getResources().getColor(R.color.text_46e6fc));
                transaction.show(doneFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasFragment = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flawsweeper);
        // The manager and both fragment instances must exist before setListener and onStart use
        // them.
        fm = getSupportFragmentManager();
        findView();
        undoneFragment = new UndoneFlawSweeperFragment();
        doneFragment = new DoneFlawSweeperFragment();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            // commitNow applies each transaction at once, so both tags can be found immediately by
            // the click handlers. The cleared fragment is added already hidden.
            fm.beginTransaction().add(R.id.framelayout, undoneFragment, "undone").show(undoneFragment).commitNowAllowingStateLoss();
            fm.beginTransaction().add(R.id.framelayout, doneFragment, "done").hide(doneFragment).commitNowAllowingStateLoss();
        }
    }
}
