/*
 * Callbacks a class ranking screen implements; ClassRankPresenter calls only showClassRank and
 * onClassQuit.
 */
package com.zendabex.student.homepage.view;

import com.zendabex.student.homepage.bean.ClassRankBean;

public interface ClassRankView {

    void showRankPosition(int position);
    void showClassRank(ClassRankBean classRankBean);
    void onClassQuit();
    void showEmpty();//排行榜无数据

}
