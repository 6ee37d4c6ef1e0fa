/*
 * Hosts two record tabs, behaviour records and result records, as fragments in R.id.content and
 * switches between them by hiding one and showing the other. Fragments are first looked up by tag
 * so that instances the framework restored are reused rather than duplicated. Creation also starts
 * TimerService with the "TimerService.growup" action. The behaviour tab is added at startup, while
 * the result tab is added only on its first tap.
 */
package com.zendabex.student.growup;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.growup.fragment.BehaviorRecordFragment;
import com.zendabex.student.growup.fragment.ResultRecordFragment;
import com.zendabex.student.service.TimerService;

public class GrowupActivity extends BaseActivity {
    ImageView back;
    TextView behavior_record, result_record;
    BehaviorRecordFragment behaviorRecordFragment;
    ResultRecordFragment resultRecordFragment;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growup);
        fragmentManager = getFragmentManager();
        // After recreation the framework restores fragments that were already added, so a lookup
        // by tag returns that instance, and a new one is built only when none exists.
        behaviorRecordFragment = (BehaviorRecordFragment) fragmentManager.findFragmentByTag("behaviorRecord");
        if (behaviorRecordFragment == null) {
            behaviorRecordFragment = new BehaviorRecordFragment();
        }
        resultRecordFragment = (ResultRecordFragment) fragmentManager.findFragmentByTag("resultRecord");
        if (resultRecordFragment == null) {
            resultRecordFragment = new ResultRecordFragment();
        }

        Intent intent = new Intent(context, TimerService.class);
        intent.setAction("TimerService.growup");
        // From API 26 a service started from the app must be started with startForegroundService;
        // below that, plain startService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        // initView reads fragmentManager and behaviorRecordFragment, and setListener uses the
        // views initView finds, so these calls must stay in this order after the lookups above.
        initView();
        setListener();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        behavior_record = (TextView) findViewById(R.id.behavior_record);
        result_record = (TextView) findViewById(R.id.result_record);

        // Skipping the add when the tag is already present keeps a restored behaviour fragment
        // from being added a second time.
        if (fragmentManager.findFragmentByTag("behaviorRecord") == null) {
            fragmentManager.beginTransaction().add(R.id.content, behaviorRecordFragment, "behaviorRecord").commit();
        }
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        behavior_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tab is already showing, the click does nothing, leaving both the
                // transaction and the tab styling untouched.
                if (behaviorRecordFragment.isVisible()) {
                    return;
                }
                fragmentManager.beginTransaction().hide(resultRecordFragment).show(behaviorRecordFragment).commit();

                // The selected tab gets the inbox_info_tab background with white text, and the
                // other tab gets message_tab_bg with the text_2dd5ff colour.
                behavior_record.setBackgroundResource(R.mipmap.inbox_info_tab);
                behavior_record.setTextColor(getResources().getColor(R.color.text_ffffff));
                result_record.setBackgroundResource(R.drawable.message_tab_bg);
                result_record.setTextColor(getResources().getColor(R.color.text_2dd5ff));
            }
        });

        result_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap the result fragment is added and the behaviour fragment hidden
                // in one transaction. commit runs asynchronously, so isVisible is still false just
                // after it, and control falls through to the hide/show and the tab styling below.
                if (fragmentManager.findFragmentByTag("resultRecord") == null) {
                    fragmentManager.beginTransaction().add(R.id.content, resultRecordFragment, "resultRecord").hide(behaviorRecordFragment).commit();
                }
                if (resultRecordFragment.isVisible()) {
                    return;
                }
                fragmentManager.beginTransaction().hide(behaviorRecordFragment).show(resultRecordFragment).commit();

                result_record.setBackgroundResource(R.mipmap.inbox_info_tab);
                result_record.setTextColor(getResources().getColor(R.color.text_ffffff));
                behavior_record.setBackgroundResource(R.drawable.message_tab_bg);
                behavior_record.setTextColor(getResources().getColor(R.color.text_2dd5ff));
            }
        });
    }
}
