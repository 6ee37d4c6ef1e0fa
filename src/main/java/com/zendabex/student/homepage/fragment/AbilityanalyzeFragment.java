/*
 * Fetches a course's ability analysis with a GET request and fills the screen from the response:
 * radar and chart images, a tip list, and a level badge with colour, title and sentence. The
 * course id and name come from the fragment arguments, so both must be present. Data loads when
 * the view is created, again each time the fragment is shown after being hidden, and on retry.
 * After a successful load the last result stays in a field, so a later failed refresh leaves the
 * old content up instead of the error page.
 */
package com.zendabex.student.homepage.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.homepage.adapter.AbilityTipAdapter;
import com.zendabex.student.homepage.bean.AbilityAnalyzeBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class AbilityanalyzeFragment extends BaseFragment {

    /**
     * View references are bound in onViewCreated and stay null before it runs.
     */
    TextView grade;
    TextView grade_description;
    ImageView grade_label;
    ImageView grade_image;
    ListView listview;
    ImageView grade_radar_image;
    String courseId;
    /**
     * Holds the last successful response; onFail checks whether it is null to decide if the error
     * page is needed.
     */
    AbilityAnalyzeBean abilityAnalyzeBean;
    AbilityTipAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_ability_analyze, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again, so shown data refreshes on every
        // switch back to it.
        if(!hidden)initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if the fragment was created without an arguments bundle; "courseName" from the
        // same bundle is read later for the description.
        courseId = getArguments().getString("courseId");
        grade = view.findViewById(R.id.grade);
        grade_description =  view.findViewById(R.id.grade_description);
        grade_label = view.findViewById(R.id.grade_label);
        grade_image = view.findViewById(R.id.grade_image);
        listview = view.findViewById(R.id.listview);
        grade_radar_image = view.findViewById(R.id.grade_radar_image);

        // Divider height is scaled from 90 design units by AutoUtils, matching the auto-scaled
        // layout.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(90));
        initData();
    }

    /**
     * Each call starts a new request; a success replaces the adapter, images and texts outright.
     */
    private void initData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl+"/v2/analyze/ability/"+ courseId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取能力分析返回:"+result);
                hideNetworkError();
                abilityAnalyzeBean = GsonUtils.fromJson(result,AbilityAnalyzeBean.class);
                MyBitmapUtils.display(grade_radar_image,abilityAnalyzeBean.getResult().getRadar());
                MyBitmapUtils.display(grade_image,abilityAnalyzeBean.getResult().getAbilityChart());
                adapter = new AbilityTipAdapter(context,abilityAnalyzeBean.getResult().getTips(), R.layout.item_ability_analyze);
                listview.setAdapter(adapter);
                // If the level is not 1 to 3, no case runs: color stays 0 and levelText empty, so
                // indexOf returns 0 and a zero-length span is set on whatever description text is
                // already shown.
                int color = 0;
                String levelText = "";
                switch (abilityAnalyzeBean.getResult().getLevel()){
                    case 1:
                        MyBitmapUtils.display(grade_label, R.mipmap.ability_analyze_grade_label_1);
                        color = context.getResources().getColor(R.color.text_0dc7b3);
                        grade.setTextColor(color);
                        levelText = "Lv1基础";
                        // A rank of 0 means no class rank: the sentence ends with a full stop
                        // instead of the rank.
                        grade_description.setText("根据系统评测，你在《"+getArguments().getString("courseName")+"》课程的学习中获得"+levelText+"的能力评定" + (abilityAnalyzeBean.getResult().getRank()!=0?"，目前班级排名"+abilityAnalyzeBean.getResult().getRank():"。"));
                        grade.setText("Lv1 基础");
                        break;
                    case 2:
                        MyBitmapUtils.display(grade_label, R.mipmap.ability_analyze_grade_label_2);
                        color = context.getResources().getColor(R.color.text_fecd24);
                        grade.setTextColor(color);
                        levelText = "Lv2良好";
                        grade_description.setText("根据系统评测，你在《"+getArguments().getString("courseName")+"》课程的学习中获得"+levelText+"的能力评定" + (abilityAnalyzeBean.getResult().getRank()!=0?"，目前班级排名"+abilityAnalyzeBean.getResult().getRank():"。"));
                        grade.setText("Lv2 良好");
                        break;
                    case 3:
                        MyBitmapUtils.display(grade_label, R.mipmap.ability_analyze_grade_label_3);
                        color = context.getResources().getColor(R.color.text_fd6479);
                        grade.setTextColor(color);
                        levelText = "Lv3优秀";
                        grade_description.setText("根据系统评测，你在《"+getArguments().getString("courseName")+"》课程的学习中获得"+levelText+"的能力评定" + (abilityAnalyzeBean.getResult().getRank()!=0?"，目前班级排名"+abilityAnalyzeBean.getResult().getRank():"。"));
                        grade.setText("Lv3 优秀");
                        break;
                }

                // The plain text is rebuilt as a Spannable so the level words and rank digits can
                // be coloured with the level colour.
                Spannable grade_description_spannable = new SpannableString(grade_description.getText().toString());
                int grade_description_text_id = grade_description_spannable.toString().indexOf(levelText);
                grade_description_spannable.setSpan(new ForegroundColorSpan(color),grade_description_text_id,grade_description_text_id+levelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if(abilityAnalyzeBean.getResult().getRank() != 0){
                    // The search starts past the end of the level text so digits inside it are
                    // skipped; with rank 1 and "Lv1基础", searching from the start would match the
                    // "1" in "Lv1".
                    int rank_description_number_id = grade_description_spannable.toString().indexOf(abilityAnalyzeBean.getResult().getRank()+"",grade_description_text_id+levelText.length()+1);
                    // The span covers exactly the rank's digits, e.g. rank 12 colours two
                    // characters.
                    grade_description_spannable.setSpan(new ForegroundColorSpan(color),rank_description_number_id,(abilityAnalyzeBean.getResult().getRank()+"").length()+rank_description_number_id,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                grade_description.setText(grade_description_spannable);
            }

            @Override
            public void onFail(ErrorResult result) {
                // The error page appears only when nothing was ever loaded; the error handler is
                // called either way.
                if(abilityAnalyzeBean==null) showNetworkError();
                MyHttpUtils.onError(context,result, context.getString(R.string.network_fail));
            }
        });
    }

    @Override
    protected void retry() {
        super.retry();
        // Retry, triggered through the base fragment, simply repeats the full request.
        initData();
    }
}
