/*
 * Loads the per-lesson study situation for one course from "/v2/analyze/situation/{courseId}" and
 * shows it as a lesson list. The data is loaded when the view is created, when the fragment is
 * shown again, and on retry(). studyStatusBean holds the last result: onFail checks it to decide
 * whether to show the full-screen error, and taps read it to open StudyStatusActivity for the
 * chosen lesson.
 */
package com.zendabex.student.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.homepage.StudyStatusActivity;
import com.zendabex.student.homepage.adapter.LessonAdapter;
import com.zendabex.student.homepage.bean.StudyStatusBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

//学习情况
public class StudyStatusFragment extends BaseFragment {

    ListView listview;
    LessonAdapter adapter;
    /**
     * Null until the first successful load. Both the adapter and the click handler read its lesson
     * list.
     */
    StudyStatusBean studyStatusBean;
    String courseId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_study_status, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview = view.findViewById(R.id.listview);
        // Without arguments, courseId stays null and string concatenation puts "null" in the
        // request path.
        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
        }
        initData();
        setListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A show/hide switch does not recreate the view, so the list is reloaded each time the
        // fragment becomes visible.
        if (!hidden){
            initData();
        }
    }

    @Override
    protected void retry() {
        super.retry();
        initData();
    }

    private void initData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/situation/" + courseId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取学习情况列表返回:" + result);
                hideNetworkError();
                studyStatusBean = GsonUtils.fromJson(result, StudyStatusBean.class);
                // A new adapter is built on each success, keeping the displayed rows aligned with
                // the list the click handler indexes.
                adapter = new LessonAdapter(context, studyStatusBean.getResult().getLessonList(), R.layout.item_study_status);
                listview.setAdapter(adapter);
            }

            @Override
            public void onFail(ErrorResult result) {
                // A failed reload keeps the list already shown, and the full-screen error appears
                // only before the first success.
                if (studyStatusBean == null){
                    showNetworkError();
                }
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
        });
    }

    private void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, StudyStatusActivity.class);
                // The title joins "课时" with the lesson's sort number and page. For example, sort 3
                // and page "Unit 1" give "课时3 Unit 1".
                intent.putExtra("title", "课时" + studyStatusBean.getResult().getLessonList().get(position).getSort() + " " + studyStatusBean.getResult().getLessonList().get(position).getPage());
                intent.putExtra("lessonId", studyStatusBean.getResult().getLessonList().get(position).getLessonId());
                startActivity(intent);
            }
        });
    }
}
