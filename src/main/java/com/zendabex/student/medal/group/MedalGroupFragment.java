/*
 * Shows one medal group: its name and a list of medal icons, built from a MedalPageBean and a
 * total medal count passed in through fragment arguments. Tapping a medal first fetches the user's
 * study days from the server. On a successful reply it opens a MedalDetailDialog with the medal,
 * the group's jump target, the total count and those days. The adapter is kept across view
 * recreation and refilled rather than rebuilt.
 */
package com.zendabex.student.medal.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.medal.MedalDetailDialog;
import com.zendabex.student.medal.adapter.MedalAdapter;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.medal.bean.MedalPageBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalGroupFragment extends BaseFragment {


    //奖牌组名
    private TextView groupName;
    //奖牌集合
    private RecyclerView medalList;

    //奖牌列表适配器
    private MedalAdapter adapter;


    private MedalPageBean pageBean;

    //上一个Fragment 传递的奖牌总数数据
    private int medalNum = 0;

    /**
     *  创建奖牌组页面
     * @param medalNum
     * @param pagerBean
     * @return
     */
    public static MedalGroupFragment newInstance(int medalNum, MedalPageBean pagerBean) {
        // Data goes through the arguments Bundle, which the framework restores with the fragment;
        // onCreate reads it back under the same keys.
        Bundle args = new Bundle();
        args.putParcelable("medalPageBean", pagerBean);
        args.putInt("medalNum", medalNum);
        MedalGroupFragment frament = new MedalGroupFragment();
        frament.setArguments(args);
        return frament;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传递过来的奖牌数据
        Bundle bundle = getArguments();
        // Without arguments, pageBean stays null and medalNum stays 0, and onViewCreated then
        // leaves the list and the name empty.
        if (bundle != null) {
            pageBean = bundle.getParcelable("medalPageBean");
            medalNum = bundle.getInt("medalNum");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_medal_group, container, false);
        AutoUtils.auto(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化view
        groupName = view.findViewById(R.id.medal_group_name);
        medalList = view.findViewById(R.id.medal_list);

        //加载列表
        if (pageBean != null) {
            // The fragment instance can outlive its view. A second onViewCreated reuses the
            // adapter, refills and refreshes it, then attaches it to the new RecyclerView.
            if (adapter == null) {
                adapter = new MedalAdapter(context, pageBean.getAchievement());
                adapter.setItemClickListener(new MedalAdapter.MedalOnItemClickListener() {
                    @Override
                    public void onItemClick(MedalBean medal) {
                        //展示奖牌明细
                        String url = Constants.BaseUrl + "/v1/users/user_days";
                        // Each tap sends a fresh request, and the dialog is built only when the
                        // reply arrives.
                        MyHttpUtils.requestGet(context, url, "", new OnRequestListener<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // Replies that isSuccess rejects are dropped, with no dialog and
                                // no message.
                                if (MyHttpUtils.isSuccess(s)) {
                                    try {
                                        JSONObject datas = new JSONObject(s);
                                        // days is read from the reply's result object; optInt
                                        // yields 0 when the key is absent.
                                        new MedalDetailDialog(context, medal)
                                                .setJumpTarget(pageBean.getJump())
                                                .setMedalCount(medalNum)
                                                .setStudyDays(datas.optJSONObject("result").optInt("days"))
                                                .show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onFail(ErrorResult errorResult) {
                                // network_fail is passed as the fallback message for a failed
                                // request.
                                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                            }
                        });


                    }
                });
            } else {
                adapter.setMedals(pageBean.getAchievement());
                adapter.notifyDataSetChanged();
            }
            medalList.setAdapter(adapter);
            //设置奖牌组名
            groupName.setText(pageBean.getGroup_name());
        }

    }
}
