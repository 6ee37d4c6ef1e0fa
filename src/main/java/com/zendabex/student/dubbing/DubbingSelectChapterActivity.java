/*
 * Shows the page list of one dubbing course. onCreate reads courseId, paidStatus and display
 * strings from the launching intent, builds the views, then fetches the pages over HTTP. The
 * response fills the list adapter, cover image, video count and a shortened play count.
 * onNewIntent and retry run the same fetch again with the latest courseId and paidStatus. Tapping
 * a page opens the detail screen only when paidStatus is 1 and otherwise sends the user to
 * activation, while scrolling cross-fades the large title into a top bar.
 */
package com.zendabex.student.dubbing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dubbing.adapter.SelectChapterAdapter;
import com.zendabex.student.dubbing.bean.DubbingCoursePage;
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;

/**
 * 课程分页界面
 */
public class DubbingSelectChapterActivity extends BaseActivity {
    NestedScrollView scrollView;
    ListView listview;
    ImageView cover;
    ImageView back;
    TextView title;
    TextView top_title;
    TextView chapter_level;
    TextView chapter_count;
    TextView act_count;
    View top_title_bg;
    /**
     * Last parsed response. It stays null until a fetch succeeds; onFail checks it to choose
     * between a full error screen and a message, and item clicks index into its rv list.
     */
    DubbingCoursePage dubbingCoursePage;
    SelectChapterAdapter adapter;
    String courseId;
    GuideDialog guideDialog;
    /**
     * From the toasts below: 1 means usable, 0 not activated, 2 expired.
     */
    int paidStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_select_chapter);
        //获取上一页面传递的courseId
        courseId=getIntent().getStringExtra("courseId");
        // A missing extra gives 0, so the course is treated as not activated.
        paidStatus = getIntent().getIntExtra("paidStatus", 0);
        // initView must come first, because the network callback writes into views that initView
        // looks up.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // courseId is replaced only when the new intent carries a non-empty one; otherwise the
        // previous course is fetched again. setIntent makes later getIntent reads, such as
        // courseName for the adapter and click extras, use the new intent.
        if(!TextUtils.isEmpty(intent.getStringExtra("courseId"))){
            courseId=intent.getStringExtra("courseId");
            setIntent(intent);
        }
        // Unlike courseId, paidStatus is always overwritten, falling back to 0 when absent.
        paidStatus = intent.getIntExtra("paidStatus", 0);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void retry() {
        super.retry();
        initData();
    }

    private void initData() {
        // GET on BaseUrl + /v2/dubbing/courses/{courseId}/pages with an empty third argument.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/dubbing/courses/" + courseId + "/pages", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取分页列表返回"+result);
                hideNetworkError();
                 // Overwrites the field; if parsing yields null, nothing is drawn and a later
                 // failure will show the error screen.
                 dubbingCoursePage = GsonUtils.fromJson(result, DubbingCoursePage.class);
                if(dubbingCoursePage!=null&&dubbingCoursePage.getResult()!=null){
                     // A new adapter is built on each success with the current paidStatus and
                     // courseId.
                     adapter = new SelectChapterAdapter(context, dubbingCoursePage.getResult().getRv(), R.layout.item_select_chapter,paidStatus,courseId,getIntent().getStringExtra("courseName"));
                    listview.setAdapter(adapter);
                    MyBitmapUtils.display(cover, dubbingCoursePage.getResult().getImg());
                    chapter_count.setText("共" + dubbingCoursePage.getResult().getVideoCnt() + "个视频");
                    // Above 999999 the count is shown in millions to one decimal. For 1,250,000:
                    // 1250000/100000 = 12.5, rounded to 13, divided by 10 gives 1.3, so "1.3M".
                    // From 100M up, integer division is used instead, so 123,456,789 gives "123M".
                    if(dubbingCoursePage.getResult().getCount()>999999){
                        double temp = Math.round(dubbingCoursePage.getResult().getCount()/100000d);
                        BigDecimal bigDecimal = new BigDecimal(temp/10);
                        if(bigDecimal.intValue()> 99){
                            act_count.setText(dubbingCoursePage.getResult().getCount()/1000000+"M次表演");
                        }else {
                            // Whole values drop the decimal: 2,000,000 gives 20/10 = 2.0, and the
                            // difference 0 prints "2M".
                            if (bigDecimal.doubleValue() - bigDecimal.intValue() == 0) {
                                act_count.setText(bigDecimal.intValue() + "M次表演");
                            } else {
                                // setScale(1, HALF_UP) trims the binary noise that new
                                // BigDecimal(double) carries from values like 1.3.
                                act_count.setText(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M次表演");
                            }
                        }
                    }else if(dubbingCoursePage.getResult().getCount()>999){
                        double temp = Math.round(dubbingCoursePage.getResult().getCount()/100d);
                        BigDecimal bigDecimal = new BigDecimal(temp/10);
                        if(bigDecimal.intValue()>99){
                            act_count.setText(dubbingCoursePage.getResult().getCount()/1000+"K次表演");
                        }else {
                            if (bigDecimal.doubleValue() - bigDecimal.intValue() == 0) {
                                act_count.setText(bigDecimal.intValue() + "K次表演");
                            } else {
                                act_count.setText(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "K次表演");
                            }
                        }
                    }
                    else {
                        // Counts of 999 or less are shown raw.
                        act_count.setText( dubbingCoursePage.getResult().getCount() + "次表演");
                    }
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // A full error screen appears only when nothing has loaded yet; otherwise earlier
                // data stays visible and only the error handler reports.
                if(dubbingCoursePage==null){
                    showNetworkError();
                }
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }
        });
    }

    private void initView() {
        scrollView = findViewById(R.id.scrollView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        top_title=findViewById(R.id.top_title);
        top_title_bg=findViewById(R.id.top_title_bg);
        listview = findViewById(R.id.listview);
        cover = findViewById(R.id.bg);
        chapter_level=findViewById(R.id.chapter_level);
        chapter_count=findViewById(R.id.chapter_count);
        act_count=findViewById(R.id.act_count);
        String courseTitle = getIntent().getStringExtra("courseName");
        title.setText(courseTitle);
        top_title.setText(courseTitle);
        chapter_level.setText(getIntent().getStringExtra("level"));
        // The guide is keyed by "SelectChapter"; dismissing it records the key so it is not shown
        // again.
        if(GuideUtils.needGuide(context, "SelectChapter")) {
            guideDialog = new GuideDialog(context, 5);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    GuideUtils.setGuide(context, "SelectChapter");
                }
            });
            guideDialog.show();
        }
        // While the guide key is still unset, touches are consumed, so the list can neither scroll
        // nor be clicked under the dialog.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(GuideUtils.needGuide(context, "SelectChapter")) {
                 return true;
                }
                return false;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into the same rv list the adapter was
                // built from.
                if(paidStatus == 1) {
                    Intent intent = new Intent(context, DubbingChapterDetailActivity.class);
                    intent.putExtra("pageId",dubbingCoursePage.getResult().getRv().get(position).getPageId());
                    intent.putExtra("page",dubbingCoursePage.getResult().getRv().get(position).getPage());
                    intent.putExtra("courseId",courseId);
                    intent.putExtra("duration",dubbingCoursePage.getResult().getRv().get(position).getDuration());
                    intent.putExtra("share_image",dubbingCoursePage.getResult().getRv().get(position).getCover());
                    intent.putExtra("video_name_cn",getIntent().getStringExtra("courseName"));
                    intent.putExtra("video_name_en",getIntent().getStringExtra("courseNameEn"));
                    intent.putExtra("videoUrl",dubbingCoursePage.getResult().getRv().get(position).getVideo());
                    startActivity(intent);
                }else{
                    if (paidStatus == 0){
                        ToastUtils.show(context, "课程未激活");
                    }else if (paidStatus == 2){
                        ToastUtils.show(context, "该课程已过期，请重新购买。");
                    }
                    // Any paidStatus other than 1 opens activation with request code 1. Values
                    // other than 0 and 2 do so without a toast.
                    Intent intent = new Intent(context,ActivationActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fade distance: 450 design units scaled to the screen height by AutoUtils.
        float offest = AutoUtils.getPercentHeightSize(450)*1.0f;
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
               // Inside the fade range alpha = scrollY/offest; for example, with offest 450 and
               // scrollY 225, the top bar is at 0.5 and the large title at 0.5. Past the range the
               // bar is fully opaque and the title hidden.
               if(scrollY==0){
                   top_title.setAlpha(0f);
                   top_title_bg.setAlpha(0f);
                   title.setAlpha(1f);
               }else if(scrollY>0&&scrollY<=offest){
                   float alpha = scrollY/offest;
                   top_title.setAlpha(alpha);
                   top_title_bg.setAlpha(alpha);
                   title.setAlpha(1-alpha);
               }else {
                   top_title.setAlpha(1);
                   top_title_bg.setAlpha(1f);
                   title.setAlpha(0f);
               }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Only request 1 with result 2 counts as activation success and shows a toast;
                // other results are ignored.
                if (resultCode == 2) {
                    //激活成功
                    ToastUtils.showSuccess(context, getResources().getString(R.string.activation_success));
                }
                break;
            default:
                break;
        }
    }
}
