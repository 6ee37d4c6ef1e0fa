/*
 * Runs one exam as a pager of question pages built from the ExamBean passed in the launching
 * Intent, with forward swiping locked until a page allows it. Each recognized question becomes a
 * page, and each cloze question gets a second read-aloud page that shares the same Question
 * object. Pages report answer changes through one shared listener, which unlocks navigation and
 * writes the updated exam to a per-user JSON cache. The next button steps through pages and, once
 * every page is finished, confirms, submits and routes to a result or status screen based on the
 * server's exam status. currentFragment tracks the visible page and is stopped on page change,
 * pause and back.
 */
package com.zendabex.student.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.exam.adapter.ExamAdapter;
import com.zendabex.student.exam.adapter.ExamTransformer;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.exam.bean.ExamBean;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.exam.fragment.ClozeFragment;
import com.zendabex.student.exam.fragment.ClozeReadFragment;
import com.zendabex.student.exam.fragment.ExamFragment;
import com.zendabex.student.exam.fragment.GrammaticalChoiceFragment;
import com.zendabex.student.exam.fragment.ListenChoosePictureFragment;
import com.zendabex.student.exam.fragment.ListenChooseSentenceFragment;
import com.zendabex.student.exam.fragment.ListenChooseWordFragment;
import com.zendabex.student.exam.fragment.ReadSentenceFragment;
import com.zendabex.student.exam.fragment.SpellSentenceFragment;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.CanStopViewPager;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.ExamUtils;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExamActivity extends BaseActivity {


    ImageView back;
    TextView title;
    TextView index;
    TextView next;
    CanStopViewPager viewPager;

    String examId;
    ExamBean examBean;
    ExamAdapter adapter;
    /**
     * Pager pages in exam order, one per question plus one extra read page after each cloze page,
     * so an index here equals the pager position.
     */
    List<ExamFragment> fragments;
    /**
     * The page currently shown. Most handlers read it, so it must be set before the first answer
     * callback or click arrives.
     */
    ExamFragment currentFragment;

    /**
     * Position of the last finished page found while building pages, or -1 when none is finished
     * and the exam starts at page 0.
     */
    private int firstIndex = -1;
    /**
     * Set when the submit dialog opens and cleared on cancel, success or failure, so repeated
     * clicks cannot open a second dialog or send a second submit.
     */
    boolean isSubmiting;


    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        index = (TextView) findViewById(R.id.index);
        next = (TextView) findViewById(R.id.next);
        viewPager = (CanStopViewPager) findViewById(R.id.viewpager);
        // ViewPager keeps two pages on each side alive, so neighbouring question fragments are not
        // destroyed on every swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(AutoUtils.getPercentWidthSize(40));
        viewPager.setPageTransformer(false, new ExamTransformer());
        // Starts locked, so forward swiping only works after the answer listener or onPageSelected
        // calls setCanNext(true).
        viewPager.setCanNext(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        // examBean must be present, because initAfterInitData dereferences it right away without a
        // null check.
        examId = getIntent().getStringExtra("examId");
        examBean = (ExamBean) getIntent().getSerializableExtra("data");

        // findView must run first, because initAfterInitData writes to the title, index and pager
        // views.
        findView();
        initAfterInitData();
        setListener();
    }

    /**
     * Builds one fragment per question, picks the page to resume at, and sets the header and the
     * visibility of the next button.
     */
    private void initAfterInitData() {
        fragments = new ArrayList<>();

        // Holds the type names already seen, so only the first page of each type group is marked
        // for the transition page.
        Set<String> typeCnSet = new HashSet<>();
        int typeSum = examBean.getResult().size();

        for (int i = 0; i < examBean.getResult().size(); i++) {
            for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                ExamFragment fragment = null;
                Bundle bundle = new Bundle();
                // A type string with no case leaves fragment null, so those questions get no page
                // and never change firstIndex, but their group still counts in typeSum.
                switch (examBean.getResult().get(i).getTypeCn()) {
                    case "连词成句并朗读":
                        fragment = new SpellSentenceFragment();
                        break;
                    case "完形填空并朗读":
                        fragment = new ClozeFragment();
                        break;
                    case "听音选图":
                        fragment = new ListenChoosePictureFragment();
                        break;
                    case "听音选词":
                        fragment = new ListenChooseWordFragment();
                        break;
                    case "朗读句子":
                        fragment = new ReadSentenceFragment();
                        break;
                    case "听音选择答句":
                        fragment = new ListenChooseSentenceFragment();
                        break;
                    case "语法选择":
                        fragment = new GrammaticalChoiceFragment();
                        break;
                }

                // Every question in one group gets the same arc. For example, with four groups,
                // group index 2 gets (int)(2 / 4.0 * 360) = 180 degrees.
                if (fragment != null) {

                    // progress arc: position of the question type over a full circle
                    fragment.setArc((int) (i * 1.0 / typeSum * 360.0));

                    // the first question of each type shows the transition page
                    if (!typeCnSet.contains(examBean.getResult().get(i).getTypeCn())) {
                        // Only a value of 0 is raised to 1, so any other stored value is kept. The
                        // flag is written into the shared Question, so it also ends up in the
                        // cached JSON.
                        if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                            examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                        }
                        typeCnSet.add(examBean.getResult().get(i).getTypeCn());
                    }
                    bundle.putString("narration", examBean.getResult().get(i).getNarration());
                    bundle.putString("narrationEn", examBean.getResult().get(i).getNarrationEn());
                    // Each page gets its own Bundle holding the group's narrations and its
                    // Question.
                    bundle.putSerializable("question", (Serializable) examBean.getResult().get(i).getContent().get(j));
                    fragment.setTypeCn(examBean.getResult().get(i).getTypeCn());
                    fragment.setIndexInType(j + 1);
                    fragment.setExamId(examId);
                    fragment.setSumByType(examBean.getResult().get(i).getContent().size());
                    fragment.setArguments(bundle);
                    fragment.setAnswerStatusListener(answerChangedListener);

                    fragments.add(fragment);
                    // A later finished page overwrites the value, so firstIndex ends at the last
                    // finished page in build order, not at the first.
                    if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                        firstIndex = fragments.size() - 1;
                    }

                    // Cloze questions get a second page, placed right after this one, for the
                    // read-aloud step.
                    if (fragment.getTypeCn().equals("完形填空并朗读")) {

                        String narration = examBean.getResult().get(i).getNarration();
                        // The narration must hold at least one line break. The first line goes to
                        // the cloze page and the second to the read page.
                        String[] narrations = narration.split("\n");
                        bundle.putString("narration", narrations[0]);
                        fragment.setArguments(bundle);

                        ClozeReadFragment clozeReadFragment = new ClozeReadFragment();
                        clozeReadFragment.setTypeCn(examBean.getResult().get(i).getTypeCn());
                        // Copies the cloze bundle, including the question and narrationEn, and
                        // then replaces only the narration.
                        Bundle readBundle = new Bundle(bundle);
                        readBundle.putString("narration", narrations[1]);
                        clozeReadFragment.setArguments(readBundle);
                        // The read page always shows 10 / 10 in the header, whatever the group
                        // size.
                        clozeReadFragment.setIndexInType(10);
                        clozeReadFragment.setExamId(examId);
                        clozeReadFragment.setSumByType(10);
                        clozeReadFragment.setAnswerStatusListener(answerChangedListener);
                        // Passes the same Question object the cloze page holds, so answers on
                        // either page update one shared object.
                        clozeReadFragment.setQuestion(examBean.getResult().get(i).getContent().get(j));
                        fragments.add(clozeReadFragment);
                        // When the cloze question is finished, firstIndex moves to its read page,
                        // so resuming starts after both pages.
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            firstIndex = fragments.size() - 1;
                        }
                    }
                }
            }
        }
        // The header starts with the first page's type and its position within its group.
        if (fragments.size() != 0) {
            title.setText(fragments.get(0).getTypeCn());
            index.setText(fragments.get(0).getIndexInType() + " / " + fragments.get(0).getSumByType());
        }


        adapter = new ExamAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        if (firstIndex != -1) {
            // Resume at the page after the last finished one. For example, with 5 pages and pages
            // 0–2 finished, firstIndex is 2 and page 3 is shown. When the last page is finished it
            // stays current, and ViewPager clamps firstIndex + 1 to the last item.
            if (firstIndex == fragments.size() - 1) {
                currentFragment = fragments.get(firstIndex);
            } else {
                currentFragment = fragments.get(firstIndex + 1);
            }
            // The 200 ms delay lets the adapter attach pages before the jump. setCurrentItem also
            // fires onPageSelected.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(firstIndex + 1);
                    currentFragment.resume();
                }
            }, 200);
        } else {
            // Fresh start: page 0 is resumed at once without waiting for a page-selected event.
            currentFragment = fragments.get(0);
            currentFragment.resume();
            // When the first page shows a transition, no question audio is played now.
            if (examBean.getResult().get(0).getContent().get(0).getNeedTransition() != 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the three listening types play their question audio on entry.
                        if ("听音选图".equals(currentFragment.getTypeCn())
                                || "听音选词".equals(currentFragment.getTypeCn())
                                || "听音选择答句".equals(currentFragment.getTypeCn())) {
                            currentFragment.speechQuestion();
                        }
                    }
                }, 200);
            }
        }
        // Transition pages hide both the progress counter and the next button.
        if (currentFragment.getQuestion().getNeedTransition() == 1) {
            index.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            index.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }

        VideoUtils.volumeIsLow(context);
    }

    /**
     * One listener shared by all pages. It maps a page's answer status to navigation state and
     * writes the changed Question back into examBean and the cache file.
     */
    ExamFragment.AnswerChangedListener answerChangedListener = new ExamFragment.AnswerChangedListener() {
        @Override
        public void onChanged(int status, Exam.Question question) {

            // Status 1 and 3 unlock swiping with the active button image, and 3 also resets the
            // label to the next-question text. Status 2 keeps the active image but locks swiping.
            // Any other value locks swiping and shows the disabled image.
            if (status == 1) {
                viewPager.setCanNext(true);
                next.setBackgroundResource(R.mipmap.exam_next);
            } else if (status == 2) {
                viewPager.setCanNext(false);
                next.setBackgroundResource(R.mipmap.exam_next);
            } else if (status == 3) {
                viewPager.setCanNext(true);
                next.setBackgroundResource(R.mipmap.exam_next);
                next.setText("下一题");
            } else {
                viewPager.setCanNext(false);
                next.setBackgroundResource(R.mipmap.exam_next_disable1);
            }

            // The counter comes from currentFragment, not from the page that sent the callback.
            index.setText(currentFragment.getIndexInType() + " / " + currentFragment.getSumByType());
            if (question.getNeedTransition() == 1) {
                index.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
            } else {
                index.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);

            }

            // replace the answered question in the exam and cache the exam locally
            for (int j = 0; j < examBean.getResult().size(); j++) {
                // Only groups whose type matches the current page are searched, and a question
                // matches by equal question text or, failing that, by equal paragraph.
                Exam exam = examBean.getResult().get(j);
                if (exam.getTypeCn().equals(currentFragment.getTypeCn())) {
                    for (int k = 0; k < exam.getContent().size(); k++) {
                        Exam.Question questionBack = exam.getContent().get(k);
                        // Questions with empty text never match here, so paragraph-based questions
                        // fall through to the paragraph check.
                        if (!TextUtils.isEmpty(questionBack.getQuestion())
                                && questionBack.getQuestion().equals(question.getQuestion())) {

                            // Removing and re-inserting at k keeps the question at the same
                            // position in the group.
                            exam.getContent().remove(k);
                            exam.getContent().add(k, question);
                            // The whole exam is rewritten on every match. The file name is the
                            // userId directly followed by the examId, plus .json, inside the exam
                            // cache directory.
                            FileUtils.stringSaveFile(GsonUtils.objectToJson(examBean), Constants.getExamCachePath(context)
                                    + "/" + sp.getString("userId", "") + examId + ".json");

                            // Pushing j to the end and breaking stops both loops, so only the
                            // first matching question is replaced.
                            j = examBean.getResult().size();
                            break;
                        }
                        if (questionBack.getParagraph() != null && question.getParagraph() != null
                                && questionBack.getParagraph().equals(question.getParagraph())) {

                            exam.getContent().remove(k);
                            exam.getContent().add(k, question);
                            // Logs the full exam JSON before saving it.
                            LogUtils.e("保存的json:" + GsonUtils.objectToJson(examBean));
                            FileUtils.stringSaveFile(GsonUtils.objectToJson(examBean), Constants.getExamCachePath(context)
                                    + "/" + sp.getString("userId", "") + examId + ".json");

                            j = examBean.getResult().size();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Wires the back arrow, the page-change handling and the next button.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stops the page being left before switching, so its playback does not overlap the
                // new page.
                if (currentFragment != null) {
                    currentFragment.stop();
                }
                currentFragment = fragments.get(position);
                // A read page always follows its cloze page, so position - 1 is its cloze page,
                // and it takes that page's current Question.
                if (currentFragment instanceof ClozeReadFragment) {
                    ((ClozeReadFragment) currentFragment).setQuestion(fragments.get(position - 1).getQuestion());
                }
                currentFragment.resume();
                title.setText(currentFragment.getTypeCn());
                if (currentFragment.getQuestion().getNeedTransition() == 1) {
                    index.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);
                } else {
                    index.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
                // A finished page unlocks swiping and shows the counter and the button even when
                // it is a transition page.
                if (currentFragment.getQuestion().isFinished()) {
                    viewPager.setCanNext(true);
                    next.setBackgroundResource(R.mipmap.exam_next);
                    index.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                } else {
                    // A cloze page that is not last shows the active image while swiping stays
                    // locked, because the next button drives its steps.
                    if (currentFragment.getTypeCn().equals("完形填空并朗读") && position != fragments.size() - 1) {
                        viewPager.setCanNext(false);
                        next.setBackgroundResource(R.mipmap.exam_next);
                    } else {
                        viewPager.setCanNext(false);
                        next.setBackgroundResource(R.mipmap.exam_next_disable1);
                    }
                }
                // Reattaches the shared listener for any page that has none.
                if (currentFragment.getAnswerStatusListener() == null) {
                    currentFragment.setAnswerStatusListener(answerChangedListener);
                }
                // The last page's button reads as the finish label, and every other page reads as
                // the next-question label.
                if (position == fragments.size() - 1) {
                    next.setText("完成");
                } else {
                    next.setText("下一题");
                    // Cloze pages that are not last are resumed a second time here.
                    if (currentFragment.getTypeCn().equals("完形填空并朗读")) {
                        currentFragment.resume();
                    }
                }
                index.setText(currentFragment.getIndexInType() + " / " + currentFragment.getSumByType());
                // Listening types play their question audio each time their page is selected.
                if ("听音选图".equals(currentFragment.getTypeCn())
                        || "听音选词".equals(currentFragment.getTypeCn())
                        || "听音选择答句".equals(currentFragment.getTypeCn())) {
                    currentFragment.speechQuestion();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // On a finished page, the button advances or submits. On an unfinished page, it steps a
        // cloze question or shows a toast.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment.getQuestion().isFinished()) {
                    // Ignored while the confirm dialog is open or a submit is in flight.
                    if (isSubmiting) {
                        return;
                    }
                    currentFragment.stop();
                    boolean isFinished = true;
                    // Every page must be finished. A read page shares its cloze page's Question,
                    // so both report the same state.
                    for (int i = 0; i < fragments.size(); i++) {
                        if (!fragments.get(i).getQuestion().isFinished()) {
                            isFinished = false;
                            break;
                        }
                    }
                    // Submitting is offered only on the last page and only when nothing is
                    // unfinished.
                    if (isFinished && viewPager.getCurrentItem() == fragments.size() - 1) {
                        isSubmiting = true;
                        CustomAlertDialog dialog = new CustomAlertDialog(context);
                        dialog.setTitleText("确认提交试卷，\n提交后无法撤回");
                        dialog.setConfirmText("确认提交");
                        dialog.setCancelText("返回修改");
                        dialog.setCancelListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isSubmiting = false;
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                currentFragment.stop();
                                // Sends the whole exam, then on success deletes the cache and asks
                                // the server whether the exam has ended.
                                ExamUtils.submit(context, examId, examBean, new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        ToastUtils.show(context, "提交成功");
                                        isSubmiting = false;

                                        // Deletes the per-user cache file that the answer listener
                                        // writes.
                                        FileUtils.removeFile(Constants.getExamCachePath(context)
                                                + "/" + sp.getString("userId", "") + examId + ".json");
                                        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/exam/status?eid=" + examId,
                                                "", new OnRequestListener<String>() {

                                                    @Override
                                                    public void onSuccess(String response) {
                                                        LogUtils.e("获取考试状态返回:" + response);
                                                        // Tells other screens to refresh before navigating
                                                        // away.
                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ExamRefresh"));
                                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
                                                        ExamStatusBean bean = GsonUtils.fromJson(response, ExamStatusBean.class);
                                                        // An ended exam opens the result overview. Otherwise
                                                        // the status screen opens, with endTime and
                                                        // isFromList forwarded from the launching Intent.
                                                        if (bean.getResult().isEnd()) {
                                                            Intent intent = new Intent(context, ExamResultOverviewActivity.class);
                                                            intent.putExtra("examId", examId);
                                                            intent.putExtra("isFromExam", true);
                                                            intent.putExtra("courseNameEn", getIntent().getStringExtra("courseNameEn"));
                                                            startActivity(intent);
                                                        } else {
                                                            Intent intent = new Intent(context, ExamStatusActivity.class);
                                                            intent.putExtra("subtitle", bean.getResult().getSubtitle());
                                                            intent.putExtra("endTime", getIntent().getStringExtra("endTime"));
                                                            intent.putExtra("isFinished", bean.getResult().isFinished());
                                                            intent.putExtra("isFromExam", true);
                                                            intent.putExtra("isFromList", getIntent().getBooleanExtra("isFromList", false));
                                                            startActivity(intent);
                                                        }
                                                        // Result code 1 is set on both status outcomes, so
                                                        // the caller gets the same code even when the status
                                                        // request fails.
                                                        setResult(1);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onFail(ErrorResult errorResult) {
                                                        // The answers are already submitted, so a failed
                                                        // status request still closes the exam screen.
                                                        MyHttpUtils.onError(context, errorResult, "网络有问题，请重新上传");
                                                        setResult(1);
                                                        finish();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFail(ErrorResult errorResult) {
                                        // Clearing the flag lets the user press the button again
                                        // to retry the submit.
                                        isSubmiting = false;
                                        MyHttpUtils.onError(context, errorResult, "网络有问题，请重新上传");
                                    }
                                });
                            }
                        });
                        dialog.show();
                    } else if (viewPager.getCurrentItem() == fragments.size() - 1) {
                        ToastUtils.show(context, "先做完这道题，才能交卷哦。");
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } else {
                    if (currentFragment.getTypeCn().equals("完形填空并朗读")) {
                        if (currentFragment instanceof ClozeFragment) {
                            // ClozeFragment.next() returns true when the pager should move on to
                            // the following page.
                            boolean isNext = ((ClozeFragment) currentFragment).next();
                            // The counter is re-read after next() so the header shows the
                            // fragment's index after the step.
                            index.setText(currentFragment.getIndexInType() + " / " + currentFragment.getSumByType());
                            if (isNext) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        } else {
                            // An unfinished read page cannot be skipped with the button.
                            ToastUtils.show(context, "先做完这道题，才能交卷哦。");
                        }
                    } else {

                        ToastUtils.show(context, "先做完这道题，才能进入下一题哦");
                    }
                }
            }
        });

    }

    /**
     * Built during field initialization on the main thread, so the delayed Runnables posted from
     * initAfterInitData run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * super is not called, so only the dialog's exit button finishes the activity. Choosing to
     * continue only dismisses the dialog, and the stopped page is not resumed here.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            currentFragment.stop();
        }
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitleText("你还没有完成考试哦，一鼓作气完成所有题目吧！");
        dialog.setConfirmText("继续做题");
        dialog.setCancelText("退出");
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stops the current page's playback whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentFragment != null) {
            currentFragment.stop();
        }
    }
}
