/*
 * Shows another student's performances by overriding both parent hooks with the Serializable
 * "user" extra: its nickname builds the title and its id is the one queried; without the extra,
 * both are empty.
 */
package com.zendabex.student.performance;

import com.zendabex.student.homepage.bean.User;

/**
 * 某个同学的表演视频（intent 中带 user）
 */
public class PersonalVideoListActivity extends PerformanceVideoListActivity {

    private User getVideoUser() {
        return (User) getIntent().getSerializableExtra("user");
    }

    @Override
    protected String getPageTitle() {
        return getVideoUser() == null ? "" : getVideoUser().getNickname() + "的表演";
    }

    @Override
    protected String getVideoUserId() {
        return getVideoUser() == null ? "" : getVideoUser().getUserId();
    }
}
