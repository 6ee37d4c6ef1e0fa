/*
 * Shows a graded exam one question per ViewPager page. onCreate reads "firstIndex" and the "exams"
 * result from the intent, sets up the pager, then initData turns every question of every exam
 * section into its own result fragment, picking the fragment class from the section's type string
 * and skipping types it does not list. The title and the "i / n" counter come from each fragment's
 * type name, its position within its section, and the section size. A page change stops the
 * previous fragment and resumes the new one. The next and prev buttons step through pages, except
 * that the cloze fragment first steps within its own question, and onPause stops the current
 * fragment.
 */
package com.zendabex.student.exam;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.exam.adapter.ExamAdapter;
import com.zendabex.student.exam.adapter.ExamTransformer;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.exam.bean.ExamResultBean;
import com.zendabex.student.exam.fragment.ClozeResultFragment;
import com.zendabex.student.exam.fragment.ExamResultFragment;
import com.zendabex.student.exam.fragment.GrammaticalChoiceResultFragment;
import com.zendabex.student.exam.fragment.ListenChoosePictureResultFragment;
import com.zendabex.student.exam.fragment.ListenChooseSentenceResultFragment;
import com.zendabex.student.exam.fragment.ListenChooseWordResultFragment;
import com.zendabex.student.exam.fragment.ReadSentenceResultFragment;
import com.zendabex.student.exam.fragment.SpellSentenceResultFragment;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExamResultActivity extends BaseActivity {

    ImageView back;
    TextView title;
    TextView index;
    TextView next;
    TextView prev;
    ViewPager viewpager;

    List<ExamResultFragment> fragments;
    /**
     * The fragment whose stop and resume this activity drives; it stays null until a page is
     * selected or the delayed start for page 0 runs, and both buttons do nothing while it is null.
     */
    ExamResultFragment currentFragment;
    Handler handler  = new Handler();
    /**
     * A position in the flat fragments list across all sections, not an index within one section.
     */
    int firstIndex;

    ExamAdapter adapter;
    ExamResultBean.Result exams;

    /**
     * 初始化view控件
     */
    private void finView(){
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        index = findViewById(R.id.index);
        next = findViewById(R.id.next);
        prev = findViewById(R.id.prev);
        viewpager = findViewById(R.id.viewpager);
        // Keeps two pages on each side alive so that neighbouring result fragments are not
        // destroyed while the user swipes; the margin is 57 scaled to screen width by AutoUtils.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setPageMargin(AutoUtils.getPercentWidthSize(57));
        viewpager.setPageTransformer(false, new ExamTransformer());
    }

    /**
     * 生成fragment
     */
    private void initData(){
        fragments = new ArrayList<>();
        Set<String> types = new HashSet<>();
        // Sections are flattened in order. For example, with 3 and 2 recognised questions the list
        // holds 5 fragments, and the fifth has indexInType 2 and sumByType 2, shown as "2 / 2".
        // Questions whose section type matches no case get no fragment, so pager positions count
        // only recognised questions.
        for (int j = 0; j < exams.getContent().size(); j++) {
            Exam e = exams.getContent().get(j);
            for (int i = 0; i < e.getContent().size(); i++) {
                ExamResultFragment f = null;
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", (Serializable) e.getContent().get(i));
                switch (e.getTypeCn()) {
                    case "完形填空并朗读":
                        f = new ClozeResultFragment();
                        break;
                    case "朗读句子":
                        f = new ReadSentenceResultFragment();
                        break;
                    case "听音选词":
                        f = new ListenChooseWordResultFragment();
                        break;
                    case "听音选图":
                        f = new ListenChoosePictureResultFragment();
                        break;
                    case "听音选择答句":
                        f = new ListenChooseSentenceResultFragment();
                        break;
                    case "语法选择":
                        f = new GrammaticalChoiceResultFragment();
                        break;
                    case "连词成句并朗读":
                        f = new SpellSentenceResultFragment();
                        break;
                }
                if (f != null) {
                    if (!types.contains(e.getTypeCn())) {
                        types.add(e.getTypeCn());
                    }
                    // The section's narration is stored in every question's bundle, so each page
                    // can show it without access to the section.
                    bundle.putString("narration", e.getNarration());
                    // 当前类型的名称
                    f.setTypeCn(e.getTypeCn());
                    // 当前类型的下标
                    f.setIndexInType(i + 1);
                    // 当前类型的总数量
                    f.setSumByType(e.getContent().size());
                    f.setArguments(bundle);
                    fragments.add(f);
                }
            }
        }
        // Page 0 never fires onPageSelected when the adapter is set, so the title and counter for
        // the first page are filled in here.
        if (fragments.size() != 0) {
            title.setText(fragments.get(0).getTypeCn());
            index.setText(fragments.get(0).getIndexInType() + " / " + fragments.get(0).getSumByType());
        }
        adapter = new ExamAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        if(firstIndex != 0){
            // The listener from setListener is registered before this runs. setCurrentItem then
            // fires onPageSelected, which sets currentFragment, the title and the counter for
            // firstIndex.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewpager.setCurrentItem(firstIndex);
                    fragments.get(firstIndex).initFirstIndex();
                    fragments.get(firstIndex).resume();
                }
            },100);
        }else{
            // For page 0 no page-change event occurs, so this runnable sets currentFragment itself
            // and passes the question's text to speech before initialising and resuming it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragments.size() == 0) {
                        return;
                    }
                    currentFragment = fragments.get(0);
                    currentFragment.speech(currentFragment.getQuestion().getQuestion());
                    fragments.get(firstIndex).initFirstIndex();
                    fragments.get(firstIndex).resume();
                }
            },200);
        }
    }

    /**
     * 设置监听器
     */
    private void setListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops the outgoing fragment before the new one is resumed.
                if (currentFragment != null) {
                    currentFragment.stop();
                }
                currentFragment = fragments.get(position);
                currentFragment.resume();
                title.setText(currentFragment.getTypeCn());
                index.setText(currentFragment.getIndexInType() + " / " + currentFragment.getSumByType());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == null) {
                    return;
                }
                // For the cloze type, next() returns false once it cannot move further inside its
                // question, and only then does the pager turn. On the last page a toast is shown
                // instead.
                if (currentFragment.getTypeCn().equals("完形填空并朗读")) {
                    // 完形填空类型先在题内切换，切换到头时才翻页
                    if (!((ClozeResultFragment) currentFragment).next()) {
                        if (viewpager.getCurrentItem() != fragments.size() - 1) {
                            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                        } else {
                            ToastUtils.show(context, "已经是最后一个了");
                        }
                    }
                } else {
                    if (viewpager.getCurrentItem() != fragments.size() - 1) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                    } else {
                        ToastUtils.show(context, "已经是最后一个了");
                    }
                }
                // The counter is read again from whichever fragment is current afterwards, which
                // covers steps that stay on the same page and so fire no onPageSelected.
                index.setText(currentFragment.getIndexInType() + " / " + currentFragment.getSumByType());
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == null) {
                    return;
                }
                // prev uses the same rule as next: the cloze fragment steps back inside its
                // question first, and page 0 shows a toast instead of turning.
                if (currentFragment.getTypeCn().equals("完形填空并朗读")) {
                    // 完形填空类型先在题内切换，切换到头时才翻页
                    if (!((ClozeResultFragment) currentFragment).prev()) {
                        if (viewpager.getCurrentItem() == 0 || fragments.size() == 0) {
                            ToastUtils.show(context, "已经是第一个了");
                        } else {
                            viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                        }
                    }
                } else {
                    if (viewpager.getCurrentItem() == 0 || fragments.size() == 0) {
                        ToastUtils.show(context, "已经是第一个了");
                    } else {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                    }
                }
                index.setText(currentFragment.getIndexInType() + " / " + currentFragment.getSumByType());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        // Intent values are read first and the views are found before initData, because initData
        // reads exams and firstIndex and writes to the title, index and viewpager; the listeners
        // are attached last.
        firstIndex = getIntent().getIntExtra("firstIndex", 0);
        exams = (ExamResultBean.Result) getIntent().getSerializableExtra("exams");
        finView();
        initData();
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // currentFragment may still be null if the activity pauses before the delayed start has
        // run.
        if (currentFragment != null) {
            currentFragment.stop();
        }
    }

}
