/*
 * Loads the precise-guidance result for one course from "/v2/analyze/guidance/{courseId}" and
 * shows either an award panel (tip, experience and coin gains) or a list of guidance items. The
 * data is reloaded when the view is created, on refresh(), on retry(), and whenever the fragment
 * becomes visible again. A successful load may also show a one-time guide dialog. Tapping a
 * "video" item opens chapter selection in video mode. Any other item needs the course's practice
 * list, which is fetched on the first such tap, cached in practiceBean and reused by later taps
 * before HomeworkUtils.gotoPractice opens the exercise.
 */
package com.zendabex.student.homepage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.homepage.adapter.HomeworkGuidanceAdapter;
import com.zendabex.student.homepage.bean.Data;
import com.zendabex.student.homepage.bean.PreciseGuidanceBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.ChapterSelectionActivity;
import com.zendabex.student.task.bean.PracticeBean;
import com.zendabex.student.task.bean.PracticeData;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

//精准指导
public class PreciseGuidanceFragment extends BaseFragment {

    ListView listview;
    ViewGroup no_guidance;
    TextView tip;
    TextView guidance_exp;
    TextView guidance_coin;
    HomeworkGuidanceAdapter adapter;
    /**
     * Last parsed guidance response, null until the first success. onFail checks it to decide
     * whether to show the full-screen error, and item clicks read their Data from its list.
     */
    PreciseGuidanceBean preciseGuidanceBean;
    String courseId;
    String courseName;
    String courseNameEn;
    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    BaseFragment.FragmentRefreshReceiver receiver;

    /**
     * Practice list for the course, null until the first non-video tap succeeds; it is then kept
     * for the rest of the fragment's life.
     */
    PracticeBean practiceBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // AutoUtils.auto rescales the inflated view's sizes to the current screen.
        View view = View.inflate(context, R.layout.fragment_precise_guidance, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview = view.findViewById(R.id.listview);
        no_guidance = view.findViewById(R.id.no_guidance);
        tip = view.findViewById(R.id.tip);
        guidance_exp = view.findViewById(R.id.guidance_exp);
        guidance_coin = view.findViewById(R.id.guidance_coin);
        // The fragment needs arguments holding courseId, courseName and courseNameEn. courseId
        // builds both request URLs, and all three are passed on when opening videos or practice.
        courseId = getArguments().getString("courseId");
        courseName = getArguments().getString("courseName");
        courseNameEn = getArguments().getString("courseNameEn");



        receiver = new FragmentRefreshReceiver();
        // Listens for local broadcasts with the action "preciseGuidance". The matching unregister
        // is in onDestroy.
        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(receiver, new IntentFilter("preciseGuidance"));

        // A design size of 27 is scaled to the screen height before it is used as the gap between
        // items.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(27));
        initData();
        setListener();
    }

    @Override
    public void refresh() {
        super.refresh();
        initData();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A show/hide tab switch does not recreate the view, so the data is reloaded here each time
     * the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/guidance/" + courseId, "", new OnRequestListener<String>() {

            @Override
            public void onFail(ErrorResult result) {
                // The error view replaces the content only when nothing has loaded yet. If an
                // earlier result exists it stays on screen, and the user only sees the message
                // from MyHttpUtils.onError.
                if (preciseGuidanceBean == null){
                    showNetworkError();
                }
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取精准指导返回:" + result);
                preciseGuidanceBean = GsonUtils.fromJson(result, PreciseGuidanceBean.class);
                hideNetworkError();
                // A non-null award means the award panel is shown and the list is hidden. For
                // example, increase_exp 5 shows "经验+5".
                if (preciseGuidanceBean.getResult().getAward() != null) {
                    no_guidance.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    tip.setText(preciseGuidanceBean.getResult().getAward().getTip());
                    guidance_exp.setText("经验+" + preciseGuidanceBean.getResult().getAward().getIncrease_exp());
                    guidance_coin.setText("可币+" + preciseGuidanceBean.getResult().getAward().getIncrease_coin());
                } else {
                    listview.setVisibility(View.VISIBLE);
                    no_guidance.setVisibility(View.GONE);
                    // A fresh adapter is built on every success, so the list always mirrors the
                    // latest data list that the click handler also reads.
                    adapter = new HomeworkGuidanceAdapter(context, preciseGuidanceBean.getResult().getDataList(), R.layout.item_precise_guidance);
                    listview.setAdapter(adapter);
                }
                //设置新手引导


                if (GuideUtils.needGuide(context, "preciseGuideance")) {
                    List<GuideBean> beans = new ArrayList<>();
                    beans.add(new GuideBean(R.mipmap.guide_precise_guideance, AutoUtils.getPercentWidthSize(100), AutoUtils.getPercentHeightSize(617),
                            AutoUtils.getPercentWidthSize(899), AutoUtils.getPercentHeightSize(414)));
                    GuideDialog guideDialog = new GuideDialog(context, beans);
                    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GuideUtils.setGuide(context, "preciseGuideance");
                        }
                    });
                    guideDialog.show();
                }

            }
        });
    }

    private void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same data list that was handed to the adapter. The list is
                // only visible when there is no award, so clicks always come from that list.
                final Data data = preciseGuidanceBean.getResult().getDataList().get(position);
                if (data.getType().equals("video")){ //看视频
                    Intent intent = new Intent(context, ChapterSelectionActivity.class);
                    intent.putExtra("watchvideo",true);
                    intent.putExtra("courseId",courseId);
                    // Video mode is opened at collectionLevel 0, with the English and Chinese
                    // course names as the video names.
                    intent.putExtra("collectionLevel",0);
                    intent.putExtra("video_name",courseNameEn);
                    intent.putExtra("video_name_cn",courseName);
                    startActivity(intent);
                }else{
                    if(practiceBean!=null){
                        PracticeData gotoData = null;
                        // The loop picks the first practice entry whose lower-cased type equals
                        // the item's type. For example, with entries "Read" and "Listen", an item
                        // of type "listen" selects the second. If nothing matches, gotoData is
                        // left as the last entry checked, and it stays null when the list is
                        // empty.
                        for(int i=0;i<practiceBean.getResult().getData().size();i++){
                            gotoData = practiceBean.getResult().getData().get(i);
                            if(gotoData.getType().toLowerCase().equals(data.getType())){
                                break;
                            }
                        }
                        HomeworkUtils.gotoPractice(context,gotoData,data.getType(),data.getPage(),courseId,courseName,courseNameEn);
                        // Returning here means the network fetch below only runs while no practice
                        // list is cached.
                        return;
                    }
                    MyHttpUtils.requestGet(
                            context,
                            Constants.BaseUrl+"/v1/af/questions?"+"courseId="+courseId,
                            "",
                            new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.e("获取课后作业返回:"+result);
                                    // The parsed list is cached so later taps skip this request.
                                    practiceBean = GsonUtils.fromJson(result, PracticeBean.class);
                                    PracticeData gotoData = null;
                                    for(int i=0;i<practiceBean.getResult().getData().size();i++){
                                        gotoData = practiceBean.getResult().getData().get(i);
                                        if(gotoData.getType().toLowerCase().equals(data.getType())){
                                            break;
                                        }
                                    }
                                    HomeworkUtils.gotoPractice(context,gotoData,data.getType(),data.getPage(),courseId,courseName,courseNameEn);
                                }

                                @Override
                                public void onFail(ErrorResult result) {
                                    // On failure practiceBean stays null, so the next tap tries
                                    // the request again.
                                    MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                                }
                            });

                }
            }
        });
    }
}
