package com.zendabex.student.flawsweeper;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.flawsweeper.exercise.DoneFlawSweeperFragment;
import com.zendabex.student.flawsweeper.exercise.UndoneFlawSweeperFragment;

/**
 * 错题本：未做、已做两个列表
 */
public class FlawSweeperActivity extends BaseActivity {
    private final Fragment undoneFragment = new UndoneFlawSweeperFragment();
    private final Fragment doneFragment = new DoneFlawSweeperFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        TextView undone = tab(tabs, "未做");
        TextView done = tab(tabs, "已做");
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(tabs);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        getSupportFragmentManager().beginTransaction()
                .add(container.getId(), undoneFragment).add(container.getId(), doneFragment).hide(doneFragment).commit();
        undone.setOnClickListener(v -> getSupportFragmentManager().beginTransaction().show(undoneFragment).hide(doneFragment).commit());
        done.setOnClickListener(v -> getSupportFragmentManager().beginTransaction().show(doneFragment).hide(undoneFragment).commit());
    }

    private TextView tab(LinearLayout tabs, String text) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setPadding(40, 30, 40, 30);
        tabs.addView(tab);
        return tab;
    }
}
