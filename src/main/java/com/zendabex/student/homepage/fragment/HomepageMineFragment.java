/*
 * Builds the profile tab for either a teacher or a student account, chosen by the isTeacher flag
 * in `sp`. onViewCreated binds the views, shows cached avatar and nickname, builds a toolbox grid
 * from resource arrays, loads the profile from /v1/users/main through initData, and attaches click
 * handlers. Toolbox and header taps pick a target activity into the shared `intent` field and
 * launch it, mostly with startActivityForResult and request code 1, so that a result code of 1
 * reloads the profile. The profile also reloads when the fragment is shown again and when
 * refresh() is called, and a local receiver listens for the "refreshMine" action while the view
 * exists.
 */
package com.zendabex.student.homepage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.student.view.ui.WeeklyListActivity;
import com.tallaria.student.view.ui.shop.ShopActivity;
import com.zendabex.student.R;
import com.zendabex.student.RNActivity;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dictionary.GlossaryActivity;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.exam.ExamListActivity;
import com.zendabex.student.family_account.FamilyAccountActivity;
import com.zendabex.student.flawsweeper.FlawSweeperActivity;
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.homepage.AnalyzeActivity;
import com.zendabex.student.homepage.ClassInfoActivity;
import com.zendabex.student.homepage.CoursesActivity;
import com.zendabex.student.homepage.DailyActivity;
import com.zendabex.student.homepage.HomeworkActivity;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.homepage.MyApplyActivity;
import com.zendabex.student.homepage.SettingsActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.homepage.adapter.ToolboxAdapter;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.MineUserBean;
import com.zendabex.student.medal.MedalBookActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.performance.PerformanceVideoListActivity;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-我的
 */
public class HomepageMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed as the first flag to requestGet on each profile load; cleared only in onSuccess, so
     * every load before the first successful one passes true and later loads pass false.
     */
    private boolean isFirst = true;
    /**
     * Holds the next activity to launch. Click handlers set it, one launch step starts it, then
     * resets it to null so a later tap that matches no case cannot start a stale intent.
     */
    Intent intent = null;
    ImageView avatar;
    ImageView avatarDecorView;
    TextView nickname, exp_num, homepage_star, class_name, statistics_number_1, statistics_label_1
            , statistics_number_2, statistics_label_2, statistics_number_3, statistics_label_3,
            statistics_number_4, statistics_label_4, school_name;
    ViewGroup mine_analyze, family_account, settings, activation;
    View analyze_arrow;
    private RecyclerView list_tools;
    /**
     * Last parsed profile response; null until the first successful load, which is why the honours
     * item checks it before reading the class name.
     */
    MineUserBean mineUserBean;
    /**
     * Created on the first tap on the class name and reused for later taps.
     */
    GroupApiImpl classInfoModel;
    GuideDialog guideDialog;
    /**
     * Registered in onViewCreated and unregistered and nulled in onDestroyView, so each
     * registration is paired with one removal per view lifetime.
     */
    BaseFragment.FragmentRefreshReceiver receiver;

    /**
     * Set only in the student branch from common_config "showExamBar"; when false, the student
     * toolbox drops the item whose label equals R.string.mine_my_exams. The teacher toolbox never
     * reads it.
     */
    private boolean isShowMyExam;

    /**
     * 控件初始化
     */
    private void findView(View view) {
        // Must run before initData and setListener, because both read the view fields assigned
        // here; avatar, nickname and toolbox are filled from cached values so the page is usable
        // before the network answer arrives.
        list_tools = (RecyclerView) view.findViewById(R.id.list_tools);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        avatarDecorView = (ImageView) view.findViewById(R.id.avatarDecorView);
        nickname = (TextView) view.findViewById(R.id.nickname);
        exp_num = (TextView) view.findViewById(R.id.exp_num);
        homepage_star = (TextView) view.findViewById(R.id.homepage_star);
        family_account = (ViewGroup) view.findViewById(R.id.family_account);
        settings = (ViewGroup) view.findViewById(R.id.settings);
        activation = (ViewGroup) view.findViewById(R.id.activation);
        class_name = (TextView) view.findViewById(R.id.class_name);
        school_name = (TextView) view.findViewById(R.id.school_name);
        statistics_number_1 = (TextView) view.findViewById(R.id.statistics_number_1);
        statistics_label_1 = (TextView) view.findViewById(R.id.statistics_label_1);
        statistics_number_2 = (TextView) view.findViewById(R.id.statistics_number_2);
        statistics_label_2 = (TextView) view.findViewById(R.id.statistics_label_2);
        statistics_number_3 = (TextView) view.findViewById(R.id.statistics_number_3);
        statistics_label_3 = (TextView) view.findViewById(R.id.statistics_label_3);
        statistics_number_4 = (TextView) view.findViewById(R.id.statistics_number_4);
        statistics_label_4 = (TextView) view.findViewById(R.id.statistics_label_4);
        analyze_arrow = view.findViewById(R.id.analyze_arrow);
        mine_analyze = (ViewGroup) view.findViewById(R.id.mine_analyze);

        // Opens the shop with plain startActivity, so returning from it never reaches
        // onActivityResult and does not reload the profile.
        view.findViewById(R.id.coinView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), ShopActivity.class));
            }
        });

        // A missing or empty cached avatar falls back to the bundled default image; the server
        // value later replaces it in onSuccess.
        if (TextUtils.isEmpty(sp.getString("avatar", ""))) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, sp.getString("avatar", ""));
        }
        nickname.setText(sp.getString("nickname", ""));
        // Each toolbox entry is a JSON object with labelName and resId, taken from parallel label
        // and icon arrays by the same index, so icon i must belong to label i; getResourceId(i, 0)
        // gives 0 when no resource is found at i.
        JSONArray array = new JSONArray();
        // Teacher layout hides the analysis row and class name, shows the school name, and reuses
        // the four statistics slots for homework, exam, class and student counts.
        if (sp.getBoolean("isTeacher", false)) {
            analyze_arrow.setVisibility(View.GONE);
            mine_analyze.setVisibility(View.GONE);
            class_name.setVisibility(View.GONE);
            school_name.setVisibility(View.VISIBLE);
            statistics_label_1.setText(getString(R.string.mine_homework_count));
            statistics_label_2.setText(getString(R.string.mine_exams_count));
            statistics_label_3.setText(getString(R.string.mine_classes_count));
            statistics_label_4.setText(getString(R.string.mine_students_count));
            String[] stringArray = getResources().getStringArray(R.array.teacher_toolbox_label);
            TypedArray iconArray = getResources().obtainTypedArray(R.array.teacher_toolbox_icon);
            for (int i = 0; i < stringArray.length; i++) {
                JSONObject object = new JSONObject();
                try {
                    object.put("labelName", stringArray[i]);
                    object.put("resId", iconArray.getResourceId(i, 0));
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Recycled once the loop is done; the TypedArray must not be read after this call.
            iconArray.recycle();
        } else {
            // Student layout shows the analysis row and class name, hides the school name, and
            // uses the four slots for studying time, homework time, word total and sentence total.
            isShowMyExam = common_config.getBoolean("showExamBar",false);
            analyze_arrow.setVisibility(View.VISIBLE);
            mine_analyze.setVisibility(View.VISIBLE);
            class_name.setVisibility(View.VISIBLE);
            school_name.setVisibility(View.GONE);
            statistics_label_1.setText(getString(R.string.mine_studying_time));
            statistics_label_2.setText(getString(R.string.mine_homework_time));
            statistics_label_3.setText(getString(R.string.mine_total_words));
            statistics_label_4.setText(getString(R.string.mine_total_sentence));
            String[] stringArray = getResources().getStringArray(R.array.student_toolbox_label);
            TypedArray iconArray = getResources().obtainTypedArray(R.array.student_toolbox_icon);
            for (int i = 0; i < stringArray.length; i++) {
                JSONObject object = new JSONObject();
                try {
                    // An item is kept unless it is the exam entry and the flag is off; for
                    // example, with showExamBar false and eight student labels of which one is the
                    // exam label, the adapter receives seven entries while the icon index still
                    // follows the label index.
                    if (isShowMyExam || !getString(R.string.mine_my_exams).equals(stringArray[i])){
                        object.put("labelName", stringArray[i]);
                        object.put("resId", iconArray.getResourceId(i, 0));
                        array.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            iconArray.recycle();
        }
        AutoUtils.auto(nickname);
        // Adds a bottom gap under every toolbox cell, 40 units scaled by AutoUtils to the screen
        // height.
        list_tools.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = AutoUtils.getPercentHeightSize(40);

            }
        });
        ToolboxAdapter adapter = new ToolboxAdapter(context, array);
        // Dispatches on the tapped item's tag, cast to String and compared with the label texts;
        // the tag must be a non-null String for the cast and switch, and a label with no case
        // leaves intent null so nothing launches.
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics are sent only when a case put a "type"; several entries launch their
                // activity without any event.
                Map<String, Object> collectorParams = new HashMap<>();
                switch ((String) v.getTag()) {
                    case "加油站":
                        collectorParams.put("type", "my_homework");
                        // Teachers get RNActivity with module "CheckHomework", passing token and
                        // userId from `sp` as "token" and "uid"; students get HomeworkActivity.
                        if (sp.getBoolean("isTeacher", false)) {
                            intent = new Intent(context, RNActivity.class);
                            intent.putExtra("token", sp.getString("token", ""));
                            intent.putExtra("uid", sp.getString("userId", ""));
                            intent.putExtra("module", "CheckHomework");
                        } else {
                            intent = new Intent(context, HomeworkActivity.class);
                        }
                        break;
                    case "错题本":
                        collectorParams.put("type", "flaw_sweeper");
                        intent = new Intent(context, FlawSweeperActivity.class);
                        break;
                    case "生词本":
                        collectorParams.put("type", "glossary");
                        intent = new Intent(context, GlossaryActivity.class);
                        break;
                    case "每日微课":
                        intent = new Intent(context, DailyActivity.class);
                        break;
                    case "我的配音":
                        collectorParams.put("type", "my_dubbing");
                        intent = new Intent(context, UserHomepageActivity.class);
                        intent.putExtra("avatar", sp.getString("avatar", ""));
                        intent.putExtra("nickname", sp.getString("nickname", ""));
                        intent.putExtra("userId", sp.getString("userId", ""));
                        break;
                    case "我的考试":
                        collectorParams.put("type", "my_exam");
                        intent = new Intent(context, ExamListActivity.class);
                        break;
                    case "我的表演":
                        intent = new Intent(context, PerformanceVideoListActivity.class);
                        break;
                    case "我的课程":
                        collectorParams.put("type", "my_course");
                        intent = new Intent(context, CoursesActivity.class);
                        intent.putExtra("isMine", true);
                        break;
                    case "学习周报":
                        intent = new Intent(context, WeeklyListActivity.class);
                        break;
                    case "我的荣誉":
                        collectorParams.put("type", "my_medal");
                        intent = new Intent(context, MedalBookActivity.class);
                        // hasClass is true only once a profile has loaded and its class name is
                        // non-empty; before the first successful load it is false.
                        intent.putExtra("hasClass", (mineUserBean != null && !TextUtils.isEmpty(mineUserBean.getResult().getClassName())));
                        break;
                    case "我的班级":
                        // Only teachers get an intent here (RNActivity with module "ManageClass");
                        // for students this entry sets nothing, so the tap launches nothing.
                        if (sp.getBoolean("isTeacher", false)) {
                            intent = new Intent(context, RNActivity.class);
                            intent.putExtra("token", sp.getString("token", ""));
                            intent.putExtra("uid", sp.getString("userId", ""));
                            intent.putExtra("module", "ManageClass");
                        }
                        break;
                    case "装扮中心":
                        intent = new Intent(context, ShopActivity.class);
                        break;
                }
                // Request code 1 ties this launch to onActivityResult, where result 1 reloads the
                // profile.
                if (intent != null) {
                    startActivityForResult(intent, 1);
                    intent = null;
                }
                if (collectorParams.size() > 0) {
                    CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                }
            }
        });
        list_tools.setAdapter(adapter);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Called from onViewCreated, on being shown again, from refresh and on result 1. The
        // avatar frame comes from the cached "user_avatar_frame" value: INVISIBLE (keeping its
        // space) when empty, otherwise shown and loaded.
        if (TextUtils.isEmpty(sp.getString("user_avatar_frame", ""))) {
            avatarDecorView.setVisibility(View.INVISIBLE);
        } else {
            avatarDecorView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(avatarDecorView, sp.getString("user_avatar_frame", ""));
        }

        // Empty second string argument; the response arrives in the listener below, which writes
        // into views that findView has already bound.
        MyHttpUtils.requestGet(context, isFirst, Constants.BaseUrl + "/v1/users/main", "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                // On failure the views keep their earlier values and isFirst stays true, so the
                // next load passes true again.
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String str) {
                LogUtils.e("获取个人信息返回:" + str);
                isFirst = false;
                // Result and its user object are read without null checks, so the response must
                // contain both for the lines below to work.
                mineUserBean = GsonUtils.fromJson(str, MineUserBean.class);
                if (TextUtils.isEmpty(mineUserBean.getResult().getUser().getAvatar())) {
                    MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
                } else {
                    MyBitmapUtils.display(avatar, mineUserBean.getResult().getUser().getAvatar());
                }
                // Level is formatted into the mine_level string resource rather than shown bare.
                exp_num.setText(getString(R.string.mine_level, mineUserBean.getResult().getUser().getLevel()));
                // Concatenating with an empty string turns the coin value into text for setText.
                homepage_star.setText(mineUserBean.getResult().getUser().getCoin() + "");
                nickname.setText(mineUserBean.getResult().getUser().getUserName());
                // Teacher flag is read again from `sp` at response time, and picks the same slot
                // meaning that findView used for the labels.
                if (sp.getBoolean("isTeacher", false)) {
                    school_name.setText(mineUserBean.getResult().getSchoolName());
                    statistics_number_1.setText(mineUserBean.getResult().getHomework());
                    statistics_number_2.setText(mineUserBean.getResult().getExams());
                    statistics_number_3.setText(mineUserBean.getResult().getClasses());
                    statistics_number_4.setText(mineUserBean.getResult().getStudents());
                } else {
                    // With no class the label shows the join prompt; a tap on it then goes through
                    // onClick, where an empty group list opens the join page.
                    if (TextUtils.isEmpty(mineUserBean.getResult().getClassName())) {
                        class_name.setText(context.getString(R.string.mine_join_class_label));
                    } else {
                        class_name.setText(mineUserBean.getResult().getClassName());
                    }
                    statistics_number_1.setText(mineUserBean.getResult().getStudyingTime());
                    statistics_number_2.setText(mineUserBean.getResult().getTotalHomework());
                    statistics_number_3.setText(mineUserBean.getResult().getTotalWords());
                    statistics_number_4.setText(mineUserBean.getResult().getTotalSentence());
                }
            }
        });
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // Sends taps on the avatar, class name, analysis row, family account, settings and
        // activation to onClick in this class.
        ViewSetUtils.setOnClick(this, avatar, class_name, mine_analyze, family_account, settings,
                activation);
    }

    /**
     * Request code 1 is shared by toolbox and header launches. Result 1 reloads the profile,
     * result 2 shows the activation success toast, and any other pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            initData();
        } else if (requestCode == 1 && resultCode == 2) {
            ToastUtils.showSuccess(context, getResources().getString(R.string.activation_success));
        }
    }

    @Override
    public void onClick(View v) {
        // Final so the asynchronous class-name callback can still add its "type" entry after this
        // method has returned.
        final Map<String, Object> collectorParams = new HashMap<>();
        switch (v.getId()) {
            case R.id.activation:
                collectorParams.put("type", "activation");
                CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                intent = new Intent(context, ActivationActivity.class);
                break;
            // Launches at once and clears intent, so the shared launch step at the end finds null
            // and does not start a second copy.
            case R.id.avatar:
                collectorParams.put("type", "user_info");
                CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                intent = new Intent(context, UserInfoActivity.class);
                startActivityForResult(intent, 1);
                intent = null;
                break;
            case R.id.class_name:
                // Answer arrives later in the callback, which sets intent and calls plain
                // startActivity there; the switch sets no intent for this case, so the trailing
                // launch step has nothing new to start and returning from these pages does not
                // reload the profile.
                if (classInfoModel == null)
                    classInfoModel = new GroupApiImpl();
                classInfoModel.getUserGroupsWithCache(context, false, new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        ToastUtils.show(context, getString(R.string.get_myclass_error));
                    }

                    @Override
                    public void onSuccess(String str) {
                        LogUtils.e("获取班级信息返回:" + str);
                        if (MyHttpUtils.isSuccess(str)) {
                            GroupBean bean = GsonUtils.fromJson(str, GroupBean.class);
                            // No groups leads to the join page with only the "join_class" event;
                            // otherwise only the first group in the list is used.
                            if (bean.getResult().size() == 0) {
                                CollectorUtils.OnEvent(context, "join_class");
                                intent = new Intent(context, JoinClassActivity.class);
                            } else {
                                collectorParams.put("type", "my_class");
                                CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                                GroupBean.GroupInfo groupInfo = bean.getResult().get(0);
                                // "active" opens class info with id, size, teacher, organisation
                                // and group name; "pending" opens the application page with invite
                                // code and creation time; any other status shows a toast and
                                // returns before launching, leaving intent null.
                                if ("active".equals(groupInfo.getStatus())) {
                                    intent = new Intent(context, ClassInfoActivity.class);
                                    intent.putExtra("groupId",
                                            groupInfo.getGroupId());
                                    intent.putExtra("groupAmount", groupInfo.getGroupAmount());
                                    intent.putExtra("teacherName", groupInfo.getTeacherName());
                                    intent.putExtra("orgName", groupInfo.getOrgName());
                                    intent.putExtra("groupName", groupInfo.getGroupName());
                                } else if ("pending".equals(groupInfo.getStatus())) {
                                    intent = new Intent(context, MyApplyActivity.class);
                                    intent.putExtra("orgName", groupInfo.getOrgName());
                                    intent.putExtra("groupName", groupInfo.getGroupName());
                                    intent.putExtra("class_code", groupInfo.getInviteCode());
                                    intent.putExtra("apply_time", groupInfo.getCreatedAt());
                                    intent.putExtra("groupId", groupInfo.getGroupId());
                                } else {
                                    ToastUtils.show(context, getString(R.string.not_join_class));
                                    return;
                                }

                            }
                            // Reached for the join page and for both known statuses; intent is
                            // cleared right after so the shared field is empty again.
                            startActivity(intent);
                            intent = null;
                        } else {
                            // A response that isSuccess rejects gets the same error toast as a
                            // network failure.
                            ToastUtils.show(context, getString(R.string.get_myclass_error));
                        }

                    }
                });
                break;
            case R.id.mine_analyze:
                collectorParams.put("type", "analyze");
                CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                intent = new Intent(context, AnalyzeActivity.class);
                break;
            case R.id.family_account:
                collectorParams.put("type", "family_account");
                CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                intent = new Intent(context, FamilyAccountActivity.class);
                break;
            case R.id.settings:
                collectorParams.put("type", "setting");
                CollectorUtils.OnEvent(context, "profile_page_click", collectorParams);
                intent = new Intent(context, SettingsActivity.class);
                break;
        }
        // Starts the intent set by the activation, analysis, family account or settings case with
        // request code 1, then clears it.
        if (intent != null) {
            startActivityForResult(intent, 1);
            intent = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; AutoUtils then scales the whole tree to the screen before it is
        // returned.
        View view = View.inflate(context, R.layout.fragment_homepage_mine, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible reloads; becoming hidden does nothing.
        if (!hidden)
            initData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receiver is created and registered for "refreshMine" before the views are bound, and
        // removed again in onDestroyView.
        receiver = new FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, new IntentFilter("refreshMine"));
        // findView has to come before initData, because initData writes into the avatar frame and
        // other views assigned there.
        findView(view);
        initData();
        setListener();
        // When GuideUtils reports the "ShopFeature" guide as needed, dialog 6 is shown and, on
        // dismissal, the guide is recorded with GuideUtils.setGuide.
        if (GuideUtils.needGuide(context, "ShopFeature")) {
            guideDialog = new GuideDialog(context, 6);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GuideUtils.setGuide(context, "ShopFeature");
                }
            });
            guideDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        // Null check and reset stop a second unregister when the view is destroyed again without a
        // new registration.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Runs the same reload as initData: avatar frame from `sp`, then the profile request.
        initData();
    }
}
