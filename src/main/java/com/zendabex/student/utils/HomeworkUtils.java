/*
 * Shared helpers for practice and homework screens. They turn speech evaluation results into
 * colored text, comments and per-word click data, count repeated low scores to suggest earphones,
 * and open the matching exercise screen. setSpan, hasBadWordPronunciation and setWordClickInfo
 * skip the same words, so colors and click indexes line up with the words found in the text.
 * Homework navigation chains async requests: pick the first unfinished page, then load subtitle
 * contents, nothing, or the course question list before starting the activity. The optional
 * listener then gets a task id or the failure.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dictionary.bean.WordGuideBean;
import com.zendabex.student.exam.bean.XmlWordContent;
import com.zendabex.student.homepage.bean.RemainTime;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.homework.bean.HomeworkDetailBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.resultxmlparse.entity.Word;
import com.zendabex.student.task.ContentSelectActivity;
import com.zendabex.student.task.DubbingActivity;
import com.zendabex.student.task.ExerciseDailyActivity;
import com.zendabex.student.task.ExerciseJudgeActivity;
import com.zendabex.student.task.ExerciseListenAndFindActivity;
import com.zendabex.student.task.ExerciseMatchActivity;
import com.zendabex.student.task.ExercisePictureActivity;
import com.zendabex.student.task.ExerciseRewriteActivity;
import com.zendabex.student.task.ExerciseSpellWordsActivity;
import com.zendabex.student.task.HomeworkContentSelectActivity;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.CourseDetailBean;
import com.zendabex.student.task.bean.HomeworkType;
import com.zendabex.student.task.bean.PracticeBean;
import com.zendabex.student.task.bean.PracticeData;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.ui.WordClickTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 练习与作业的公共逻辑：评测结果的显示（单词着色、评语、单词点击）、噪音提示、进入练习和下一个作业
 */
public class HomeworkUtils {

    /**
     * 单词得分（百分制）低于此分为读得不好
     */
    public static final int PASS_SCORE = 60;
    /**
     * 单句练习连续几次低分后提示戴耳机
     */
    static final int NOISY_TIMES_SENTENCE = 3;
    /**
     * 整段练习一次低分就提示戴耳机
     */
    static final int NOISY_TIMES_PARAGRAPH = 1;

    /**
     * Low-score run counters, indexed by the type passed to showNoisyDialog, so type must be 0 to
     * 2. They are static, so a run carries across calls and screens until a pass or a shown dialog
     * resets it.
     */
    private static final int[] lowScoreTimes = new int[3];

    /**
     * 讯飞评测结果中的静音、填充词，不是单词
     */
    static boolean isSilence(Word word) {
        // Lowercased first, so upper-case markers match too.
        String content = word.content.toLowerCase();
        return content.equals("sil") || content.equals("silv") || content.equals("fil");
    }

    /**
     * 单词颜色：漏读或 0 分为灰色，不及格红色，其余蓝色
     */
    static int wordColor(int score, boolean missed) {
        // A missed word wins over its score. The score is on the 0–100 scale, e.g. 45 gives the
        // red color and 75 the blue one.
        if (missed || score == 0) {
            return R.color.text_c3c3c9;
        } else if (score < PASS_SCORE) {
            return R.color.text_fe4824;
        }
        return R.color.text_24b8fe;
    }

    private static int colorSpan(Context context, SpannableString span, String lowerText, String word, int from, int colorRes) {
        int index = lowerText.indexOf(word.toLowerCase(), from);
        // A word that is not found leaves the cursor unchanged, so later words are still searched
        // from the same point and this word stays uncolored.
        if (index == -1) {
            return from;
        }
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The index just past the match becomes the next search start.
        return index + word.length();
    }

    /**
     * 按评测结果给文本中的单词着色（按单词顺序在文本中依次查找）
     */
    public static void setSpan(Context context, ArrayList<Sentence> sentences, SpannableString span) {
        // Lowercased once so every search is case-insensitive. Spans still go on the original text
        // at the same offsets.
        String lowerText = span.toString().toLowerCase();
        int from = 0;
        for (Sentence sentence : sentences) {
            for (Word word : sentence.words) {
                // Silence markers and words with dp_message 32 are skipped here, and the same
                // filter is used in hasBadWordPronunciation and setWordClickInfo.
                if (isSilence(word) || word.dp_message == 32) {
                    continue;
                }
                // total_score is multiplied by 20 and truncated to the 0–100 scale of wordColor,
                // e.g. 2.5 becomes 50, below PASS_SCORE, so red. dp_message 16 marks the word as
                // missed.
                int score = (int) (word.total_score * 20);
                from = colorSpan(context, span, lowerText, word.content, from, wordColor(score, word.dp_message == 16));
            }
        }
    }

    /**
     * 考试结果：按保存的单词得分给文本着色
     */
    public static SpannableString getSpan(Context context, ArrayList<ArrayList<XmlWordContent>> sentences, String text) {
        // Unlike setSpan, saved scores go to wordColor unscaled and no word is treated as missed,
        // so only a zero score turns grey.
        SpannableString span = new SpannableString(text);
        String lowerText = text.toLowerCase();
        int from = 0;
        for (ArrayList<XmlWordContent> sentence : sentences) {
            for (XmlWordContent word : sentence) {
                from = colorSpan(context, span, lowerText, word.getContent(), from, wordColor(word.getScore(), false));
            }
        }
        return span;
    }

    /**
     * 是否有读得不好的单词（漏读或低于及格分）
     */
    public static boolean hasBadWordPronunciation(Result result) {
        // Returns at the first bad word found; an empty sentence list gives false.
        for (Sentence sentence : result.sentences) {
            for (Word word : sentence.words) {
                if (isSilence(word) || word.dp_message == 32) {
                    continue;
                }
                // Same ×20 scale as setSpan but without truncation, e.g. 2.9 gives 58, below 60.
                if (word.dp_message == 16 || word.total_score * 20 < PASS_SCORE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 评测结果的评语：先看录音异常，再按总分
     *
     * @param isWord 单词评测（不提示看红色单词）
     */
    public static String getTips(Result result, boolean isWord) {
        // Recording exceptions in except_info are checked before any score, in this order, so a
        // rejected or failed recording never gets a score-based comment. Calling equals on the
        // literal tolerates a null except_info.
        if ("28673".equals(result.except_info)) {
            return "没有听到声音，请大声朗读";
        } else if ("28676".equals(result.except_info) || result.is_rejected) {
            return "请按照内容认真朗读哦";
        } else if ("28680".equals(result.except_info)) {
            return "周围环境有点吵，请到安静的地方录音";
        } else if ("28690".equals(result.except_info)) {
            return "声音太大了，请离麦克风远一点";
        }
        // Score bands on the 0–100 scale: e.g. total_score 4.2 gives 84, the second band. isWord
        // only changes the text of the two lowest bands.
        int score = (int) (result.total_score * 20);
        if (score >= 90) {
            return "太棒了，发音非常标准！";
        } else if (score >= 80) {
            return "读得很好，继续保持！";
        } else if (score >= PASS_SCORE) {
            return isWord ? "不错哦，再读准一点就更好了" : "不错哦，注意红色单词的发音";
        }
        return isWord ? "多听几遍原音，再试一次吧" : "多听几遍原音，注意红色单词再试一次吧";
    }

    public static void showTips(TextView tip, Result result, boolean isWord) {
        tip.setText(getTips(result, isWord));
        tip.setVisibility(View.VISIBLE);
    }

    /**
     * 单词点击查词用的信息：文本中第 i 个单词对应的评测结果和录音
     */
    public static void setWordClickInfo(WordClickTextView textView, Result result, String recordPath) {
        // Keys run 0, 1, 2 over kept words only, so key i is the i-th colored word of the text as
        // long as every word is found. Every bean shares the same recording path.
        Map<Integer, WordGuideBean> map = new HashMap<>();
        int index = 0;
        for (Sentence sentence : result.sentences) {
            for (Word word : sentence.words) {
                if (isSilence(word) || word.dp_message == 32) {
                    continue;
                }
                WordGuideBean bean = new WordGuideBean();
                bean.word = word;
                bean.filePath = recordPath;
                map.put(index++, bean);
            }
        }
        textView.setXfWordMap(map);
    }

    /**
     * 连续低分时可能是环境嘈杂，提示戴耳机录音
     *
     * @param score 百分制得分
     * @param type  1：单句/单词练习，连续 3 次低分提示；2：整段练习，一次低分就提示
     * @return 是否显示了提示
     */
    public static boolean showNoisyDialog(GuideEarPhoneDialog dialog, int score, int type) {
        // A passing score ends the run for this type and zeroes its counter.
        if (score >= PASS_SCORE) {
            lowScoreTimes[type] = 0;
            return false;
        }
        lowScoreTimes[type]++;
        // Type 2 shows at the first low score; any other type needs three in a row. E.g. scores
        // 50, 40, 30 give counts 1, 2, 3, and the third call shows the dialog.
        int times = type == 2 ? NOISY_TIMES_PARAGRAPH : NOISY_TIMES_SENTENCE;
        if (lowScoreTimes[type] < times) {
            return false;
        }
        // Reset before showing, so the next dialog needs a fresh run of low scores.
        lowScoreTimes[type] = 0;
        dialog.show();
        return true;
    }

    /**
     * 剩余时间，如 "2 天 3 小时后截止"、"3 小时 20 分钟后截止"
     */
    public static String getEndTime(RemainTime remainTime) {
        // At 24 hours or more, days and leftover hours are shown and minutes are dropped, e.g. 51
        // hours gives "2 天 3 小时后截止". Below one hour, only minutes are shown.
        int hour = remainTime.getHour();
        if (hour >= 24) {
            return hour / 24 + " 天 " + hour % 24 + " 小时后截止";
        } else if (hour > 0) {
            return hour + " 小时 " + remainTime.getMinute() + " 分钟后截止";
        }
        return remainTime.getMinute() + " 分钟后截止";
    }

    /**
     * 练习类型对应的答题页，背诵、跟读另行处理
     */
    static Class<?> exerciseActivity(String type) {
        // Enum.valueOf on the lowercased type throws IllegalArgumentException when no HomeworkType
        // constant matches. Constants without a case return null.
        switch (HomeworkType.valueOf(type.toLowerCase())) {
            case worddict:
                return ExercisePictureActivity.class;
            case match:
                return ExerciseMatchActivity.class;
            case spellwords:
                return ExerciseSpellWordsActivity.class;
            case listenandfind:
                return ExerciseListenAndFindActivity.class;
            case dialogue:
                return ExerciseDailyActivity.class;
            case rewrite:
                return ExerciseRewriteActivity.class;
            case trueorfalse:
                return ExerciseJudgeActivity.class;
            case repeat:
                return DubbingActivity.class;
            default:
                return null;
        }
    }

    /**
     * Writes each question's list position into it in place and returns the same list, so the
     * index travels inside the parcelable extra.
     */
    private static ArrayList<QuestionBean> indexed(ArrayList<QuestionBean> datas) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setIndex(i);
        }
        return datas;
    }

    /**
     * 精准指导：进入课程的某个练习
     *
     * @param practiceData 该课程的练习题（类型与 type 相同），跟读、背诵时不用
     * @param page         跟读、背诵的页码
     */
    public static void gotoPractice(final Context context, PracticeData practiceData, String type, int page,
                                    final String courseId, final String courseName, final String courseNameEn) {
        // Recitation loads the subtitle sentences of just one page (start and end are both page)
        // before opening the content selector. Nothing opens if loading fails.
        if ("recitation".equalsIgnoreCase(type)) {
            loadContents(context, courseId, page, page, new OnRequestListener<ArrayList<ContentSelectBean>>() {
                @Override
                public void onSuccess(ArrayList<ContentSelectBean> contents) {
                    Intent intent = new Intent(context, ContentSelectActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putParcelableArrayListExtra("contents", contents);
                    intent.putExtra("video_name_cn", courseName);
                    intent.putExtra("video_name", courseNameEn);
                    context.startActivity(intent);
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                }
            });
            return;
        }
        // exerciseActivity runs before the repeat check, so an unmatched type throws here.
        Intent intent = new Intent(context, exerciseActivity(type));
        // Repeat works from the page number and needs no question list, so practiceData is not
        // checked.
        if ("repeat".equalsIgnoreCase(type)) {
            intent.putExtra("page", page);
            intent.putExtra("courseName", courseName);
        } else {
            // Other types need question data of the same type. Otherwise a toast is shown and no
            // screen opens.
            if (practiceData == null || !type.equalsIgnoreCase(practiceData.getType())) {
                ToastUtils.show(context, "该课程暂时没有这个练习");
                return;
            }
            intent.putParcelableArrayListExtra("datas", indexed(practiceData.getContent()));
        }
        intent.putExtra("courseId", courseId);
        intent.putExtra("video_name_cn", courseName);
        intent.putExtra("video_name", courseNameEn);
        context.startActivity(intent);
    }

    /**
     * 课程字幕中 startPage~endPage 的句子（背诵内容）
     */
    static void loadContents(final Context context, String courseId, final int startPage, final int endPage,
                             final OnRequestListener<ArrayList<ContentSelectBean>> listener) {
        // Two chained requests: first the course detail for the English subtitle URL, then the
        // subtitle file. A failure at either step goes to the listener's onFail.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/courses/" + courseId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                CourseDetailBean bean = GsonUtils.fromJson(result, CourseDetailBean.class);
                String lrcUrl = bean.getResult().getSubtitle_en();
                // The local file name is the MD5 of the URL, so the same subtitle URL always maps
                // to the same file name.
                MyHttpUtils.downloadLrcFile(context, lrcUrl, MD5Utils.getMD5(lrcUrl) + ".lrc", "正在下载字幕", new OnRequestListener<File>() {
                    @Override
                    public void onSuccess(File file) {
                        ArrayList<ContentSelectBean> contents = new ArrayList<>();
                        for (ContentSelectBean content : LrcParse.parseToContent(LrcParse.parse(context, file.getAbsolutePath()))) {
                            // Page bounds are inclusive, e.g. pages 2 to 3 keep sentences on both
                            // pages 2 and 3.
                            if (content.getPage() >= startPage && content.getPage() <= endPage) {
                                contents.add(content);
                            }
                        }
                        listener.onSuccess(contents);
                    }

                    @Override
                    public void onFail(ErrorResult errorResult) {
                        listener.onFail(errorResult);
                    }
                });
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    /**
     * 作业中第一个未完成的任务，skipTaskId 为刚提交的任务
     */
    static HomeworkDetailBean.Page nextUnfinished(HomeworkDetailBean bean, String skipTaskId, String[] type) {
        // Scans tasks, then their pages, in list order and returns the first unfinished page whose
        // task id is not skipTaskId. The owning task's type goes into type[0], a one-element array
        // used as an out value. Returns null, leaving type untouched, when every other page is
        // finished.
        for (HomeworkDetailBean.Task task : bean.getResult().getTaskList()) {
            for (HomeworkDetailBean.Page page : task.getPageList()) {
                if (!page.isFinished() && !page.getTaskId().equals(skipTaskId)) {
                    type[0] = task.getType();
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * 作业的任务数和已完成数
     */
    static int[] countTasks(HomeworkDetailBean bean) {
        // Counts pages, not tasks: e.g. two tasks with 3 and 2 pages, 4 of them finished, give {5,
        // 4}.
        int all = 0;
        int finished = 0;
        for (HomeworkDetailBean.Task task : bean.getResult().getTaskList()) {
            for (HomeworkDetailBean.Page page : task.getPageList()) {
                all++;
                if (page.isFinished()) {
                    finished++;
                }
            }
        }
        return new int[]{all, finished};
    }

    /**
     * 进入作业中下一个未完成的任务，都完成时提示
     */
    public static void gotoNextUnfinishedHomework(Context context, HomeworkDetailBean bean, String taskBlockId, String courseId,
                                                  OnRequestListener listener) {
        // Works on the already loaded bean with an empty skip id instead of fetching the homework
        // again.
        gotoNextUnfinished(context, bean, "", taskBlockId, courseId, listener);
    }

    /**
     * 查询作业后进入下一个未完成的任务；都完成时打开作业详情
     *
     * @param finishedTaskId 刚提交的任务 id（没有为空）
     */
    public static void gotoNextUnfinishedHomeworkByTaskBlockId(final Context context, final String finishedTaskId, final String taskBlockId,
                                                               final String courseId, final OnRequestListener listener) {
        // Fetches the homework for this block. finishedTaskId is skipped even if the response
        // still lists it as unfinished.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v5/homeworks/list/content?taskBlockId=" + taskBlockId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                HomeworkDetailBean bean = GsonUtils.fromJson(result, HomeworkDetailBean.class);
                // When nothing is left, the homework detail screen opens and the listener gets the
                // taskBlockId instead of a task id.
                if (nextUnfinished(bean, finishedTaskId, new String[1]) == null) {
                    Intent intent = new Intent(context, HomeworkDetailActivity.class);
                    intent.putExtra("taskBlockId", taskBlockId);
                    context.startActivity(intent);
                    if (listener != null) {
                        listener.onSuccess(taskBlockId);
                    }
                    return;
                }
                // The same search runs again inside gotoNextUnfinished, with the fetched bean and
                // the same skip id.
                gotoNextUnfinished(context, bean, finishedTaskId, taskBlockId, courseId, listener);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // The error is shown to the user here before it is forwarded to the listener.
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                if (listener != null) {
                    listener.onFail(errorResult);
                }
            }
        });
    }

    /**
     * The listener is a raw OnRequestListener, hence the suppression. On success it receives the
     * started task's id, or the taskBlockId when nothing is left.
     */
    @SuppressWarnings("unchecked")
    private static void gotoNextUnfinished(final Context context, HomeworkDetailBean bean, String skipTaskId, final String taskBlockId,
                                           final String courseId, final OnRequestListener listener) {
        String[] type = new String[1];
        final HomeworkDetailBean.Page page = nextUnfinished(bean, skipTaskId, type);
        if (page == null) {
            ToastUtils.show(context, "作业已全部完成");
            if (listener != null) {
                listener.onSuccess(taskBlockId);
            }
            return;
        }
        // Counts come from the same bean, so the skipped task counts as finished only if the bean
        // marks it so.
        int[] count = countTasks(bean);
        // The intent is filled with the shared extras before the type branch and completed inside
        // the async callbacks, which is why it is final.
        final Intent intent = new Intent();
        intent.putExtra("isHomework", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("taskBlockId", taskBlockId);
        intent.putExtra("taskId", page.getTaskId());
        intent.putExtra("messageId", page.getTaskId());
        intent.putExtra("type", type[0]);
        intent.putExtra("startPage", page.getStartPage());
        intent.putExtra("endPage", page.getEndPage());
        intent.putExtra("page", page.getStartPage());
        intent.putExtra("courseName", bean.getResult().getCourseName());
        intent.putExtra("video_name_cn", bean.getResult().getCourseName());
        intent.putExtra("video_name", bean.getResult().getCourseNameEn());
        intent.putExtra("homeworkCount", count[0]);
        intent.putExtra("finishedHomeworkCount", count[1]);
        final String taskType = type[0];
        // Recitation needs the sentences of the page range before HomeworkContentSelectActivity
        // can start.
        if ("recitation".equalsIgnoreCase(taskType)) {
            loadContents(context, courseId, page.getStartPage(), page.getEndPage(), new OnRequestListener<ArrayList<ContentSelectBean>>() {
                @Override
                public void onSuccess(ArrayList<ContentSelectBean> contents) {
                    intent.setClass(context, HomeworkContentSelectActivity.class);
                    intent.putParcelableArrayListExtra("contents", contents);
                    context.startActivity(intent);
                    if (listener != null) {
                        listener.onSuccess(page.getTaskId());
                    }
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                    if (listener != null) {
                        listener.onFail(errorResult);
                    }
                }
            });
            return;
        }
        // setClass gives the prebuilt intent its target screen from the task type.
        intent.setClass(context, exerciseActivity(taskType));
        // Repeat needs no question list and starts at once.
        if ("repeat".equalsIgnoreCase(taskType)) {
            context.startActivity(intent);
            if (listener != null) {
                listener.onSuccess(page.getTaskId());
            }
            return;
        }
        // Other exercises need the course's question list. The first PracticeData whose type
        // matches the task type is indexed and attached as datas.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/af/questions?courseId=" + courseId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                PracticeBean practiceBean = GsonUtils.fromJson(result, PracticeBean.class);
                for (PracticeData data : practiceBean.getResult().getData()) {
                    if (taskType.equalsIgnoreCase(data.getType())) {
                        intent.putParcelableArrayListExtra("datas", indexed(data.getContent()));
                        context.startActivity(intent);
                        if (listener != null) {
                            listener.onSuccess(page.getTaskId());
                        }
                        return;
                    }
                }
                // No data of this type: a toast is shown and onFail gets an empty ErrorResult, so
                // callers still receive a completion callback.
                ToastUtils.show(context, "获取作业内容失败");
                if (listener != null) {
                    listener.onFail(new ErrorResult());
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                if (listener != null) {
                    listener.onFail(errorResult);
                }
            }
        });
    }
}
