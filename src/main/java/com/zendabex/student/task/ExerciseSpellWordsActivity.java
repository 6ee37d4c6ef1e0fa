/*
 * Runs a spelling exercise: for each QuestionBean it shows the translation, speaks the word, and
 * lays the word's letters out shuffled in a grid. The learner taps tiles to build the word in a
 * row of blanks. setWord loads a question, advances currentIndex and installs a fresh adapter.
 * Each tap updates the ordered `selected` map and calls setSelected, which grades the attempt once
 * every tile is picked, records an Answer and either locks input or resets the tiles. After the
 * last question, setWord hands `datas` to a submit screen (homework) or a score screen (practice),
 * or goes back (teacher preview); homework progress is saved through HomeworkHistoryUtils and
 * resumed in findView.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.task.adapter.SpellWordsAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.ui.VoiceImage2;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ExerciseSpellWordsActivity extends BaseShowMedalActivity {
    /**
     * Questions for this run, taken from saved homework history or from the intent. The activity
     * changes answer counts, answered flags and answer lists on these beans, then passes the whole
     * list to the next screen.
     */
    ArrayList<QuestionBean> datas;

    View bg;
    ViewGroup root;
    ImageView back,back_homework;
    VoiceImage2 voice;
    ImageView delete;
    ImageView star1, star2, star3;
    ViewGroup star_rl;
    ViewGroup word_ll;
    TextView index;
    TextView next;
    //cn_meaning
    TextView cn_meaning;
    GridView gridview;
    //用于记录当前第几个题目
    int currentIndex = 0;
    SpellWordsAdapter adapter;
    /**
     * Tile backgrounds: selectResId for a tile not yet picked, selectedResId for a picked one.
     */
    int selectResId, selectedResId;

    boolean isHomework;
    boolean isTeacherPreview;


    /**
     * Grid position mapped to its letter. Keys are positions, not letters, so a repeated letter
     * such as both "l"s in "hello" can be picked separately. Insertion order is tap order, which
     * setSelected uses to build the attempt and delete uses to find the last pick.
     */
    LinkedHashMap<Integer, String> selected;
    /**
     * Letters of the current word in order; only its size is read, as the number of slots in the
     * answer row.
     */
    List<String> wordlist;
    /**
     * Shuffled copy of the letters that backs the grid adapter; grid positions and `selected` keys
     * index into this list.
     */
    List<String> wordlist_disorder;
    /**
     * Set to false once the current word is spelled correctly. This blocks further tile taps and
     * delete, and lets the next button advance.
     */
    boolean canTouch = true;
    TryCatchMediaPlayer mediaPlayer;
    TryCatchMediaPlayer errorMediaPlayer, rightMediaPlayer;
    //是否正在操作
    boolean operated;
    /**
     * True only while findView replays a saved correct answer, so setSelected neither bumps the
     * answer count, plays the success sound nor records a new Answer.
     */
    boolean isHistory;
    String taskId;
    //在页面相关
    private int inTime = (int) (System.currentTimeMillis() / 1000);
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_spell_words);
        // For homework with saved history, the stored list replaces the intent's "datas" so
        // earlier answers and flags are kept.
        taskId=getIntent().getStringExtra("taskId");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        if (isHomework&&HomeworkHistoryUtils.hasHistory(context,taskId)){
            datas=HomeworkHistoryUtils.getHistory(context,taskId);
        }else {
            datas = getIntent().getParcelableArrayListExtra("datas");
        }
        mediaPlayer = new TryCatchMediaPlayer();
        errorMediaPlayer = new TryCatchMediaPlayer();
        rightMediaPlayer = new TryCatchMediaPlayer();
        // The success and error clips are prepared once here so setSelected can call start() with
        // no delay. If an IOException occurs, the stack trace is printed and the activity carries
        // on.
        try {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131689480");
            rightMediaPlayer.setDataSource(context, uri);
            rightMediaPlayer.prepare();
            Uri uri2 = Uri.parse("android.resource://" + getPackageName() + "/2131689475");
            errorMediaPlayer.setDataSource(context, uri2);
            errorMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Restores the saved index of the question that was showing; setWord will load it again.
        // For homework with history, findView recomputes currentIndex and overrides this value.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }
        selectResId = R.mipmap.spellword_select;
        selectedResId = R.mipmap.spellword_selected;
        // findView must run after datas and the tile resources are set, because it calls setWord,
        // which reads both.
        findView();
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex is 0 only before the first setWord, when there is no word to
                // replay; otherwise this speaks the question on screen.
                if (currentIndex > 0) {
                    LogUtils.e("调用了");
                    speech(datas.get(currentIndex - 1).getWord());
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canTouch) {
                    return;
                }
                // A LinkedHashMap gives no direct access to its last entry, so the entries are
                // copied to a list and read from the end to undo the most recent pick.
                List<Map.Entry<Integer, String>> listMapEntry = new ArrayList<>(selected.entrySet());
                ListIterator<Map.Entry<Integer, String>> iterator = listMapEntry.listIterator(selected.size());
                if (iterator.hasPrevious()) {
                    Map.Entry<Integer, String> last = iterator.previous();
                    // Grid children exist only for visible rows, so the position is offset by the
                    // first visible one. If the tile is off screen, only the map entry is removed
                    // and its look is left as it is.
                    View go = gridview.getChildAt(last.getKey() - gridview.getFirstVisiblePosition());
                    if (go != null) {
                        TextView v1 = (TextView) go.findViewById(R.id.text);
                        v1.setBackgroundResource(selectResId);
                        v1.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }
                    selected.remove(last.getKey());
                    // Redraws the answer row without the removed letter and hides the delete
                    // button when nothing remains.
                    setSelected();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Learners cannot skip a question until it is solved (canTouch false); teacher
                // preview may advance at any time. setWord then loads the next question or leaves
                // the exercise.
                if (canTouch&&!isTeacherPreview) {
                    ToastUtils.show(context, getString(R.string.task_finish_current));
                } else {
                    setWord();
                }
            }
        });
    }

    /**
     * Clears all three stars and hides the row, ready for a new question.
     */
    private void hideStar() {
        star_rl.setVisibility(View.INVISIBLE);
        MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
    }

    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        back_homework = (ImageView) findViewById(R.id.back_homework);
        voice = (VoiceImage2) findViewById(R.id.voice);
        delete = (ImageView) findViewById(R.id.delete);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star_rl = (ViewGroup) findViewById(R.id.star_rl);
        word_ll = (ViewGroup) findViewById(R.id.word_ll);
        index = (TextView) findViewById(R.id.index);
        next = (TextView) findViewById(R.id.next);
        gridview = (GridView) findViewById(R.id.gridview);
        cn_meaning = (TextView) findViewById(R.id.cn_meaning);
        root = (ViewGroup) findViewById(R.id.root);
        bg = findViewById(R.id.bg);
        AutoUtils.auto(next);
        // Resume point for saved homework. `start` is the index of the last answered question, or
        // -1 if none. Example with 5 questions where 0 to 2 are answered: start is 2 and
        // currentIndex becomes 3, so setWord shows question 3. If the last answered question is
        // the final one (start 4), currentIndex stays at 4 so the final question is shown again
        // rather than moving on.
        if (isHomework&&HomeworkHistoryUtils.hasHistory(context,taskId)) {
            int start=-1;
            for (int i=datas.size()-1;i>=0;i--) {
               if (datas.get(i).isAnswered()){
                   start=i;
                   break;
               }
            }
            if (start==datas.size()-1&&datas.size()!=1){
                currentIndex=start;
            }else {
                currentIndex=start+1;
            }
            // When resuming on the final, not yet submitted question, its saved correct answer is
            // replayed after 200 ms. The delay gives the grid, filled by setWord below, time to
            // create the child views that getChildAt reads.
            if (isHomework&&currentIndex==datas.size()-1&&!datas.get(currentIndex).isSubmit()) {
                final int finalIndex = currentIndex;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isHistory = true;
                        String Word = datas.get(finalIndex).getWord();
                        if (adapter != null&&datas.get(finalIndex).isAnswered()) {
                            AdapterView.OnItemClickListener onItemClickListener = adapter.getOnItemClickListener();
                            // For each letter of the word, this taps the first grid position
                            // holding that letter that is not already picked, which rebuilds the
                            // word through the normal click path. It then shows the stars for the
                            // stored attempt count.
                            for (int i = 0; i < Word.length(); i++) {
                                for (int j = 0; j < wordlist_disorder.size(); j++) {
                                    if (wordlist_disorder.get(j).equals(Word.charAt(i) + "") && !selected.containsKey(new Integer(j))) {
                                        onItemClickListener.onItemClick(gridview, gridview.getChildAt(j - gridview.getFirstVisiblePosition()).findViewById(R.id.text), j, 0);
                                        break;
                                    }
                                }
                            }
                            setStar(datas.get(finalIndex).getAnswerCount());
                        }
                        isHistory = false;
                    }
                }, 200);
            }
        }
        // If the final question is already marked submitted, currentIndex is set past the end so
        // setWord goes straight to the submit or score screen. datas must be non-empty here.
        if (datas.get(datas.size()-1).isSubmit()){
            currentIndex=datas.size();
        }
        // Any exception while loading the first question is printed and the screen stays open.
        try {
            setWord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isHomework){
            back_homework.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        }else {
            back_homework.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        bg.setBackgroundResource(R.mipmap.spellword_top);
        MyBitmapUtils.display(delete, R.mipmap.spellword_delete);
        // In teacher preview the next button looks enabled from the start, matching its click
        // rule; otherwise it starts disabled.
        if (isTeacherPreview) {
            next.setBackgroundResource(R.mipmap.dubbing_submit);
        } else {
            next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        }
        root.setBackgroundColor(getResources().getColor(R.color.bgc_f2fbff));
        if (BaseActivity.isBezelLess(this)){
            whenBezelless();
        }
    }

    private void setWord() {
        if (datas.size() <= currentIndex) {
            if (isHomework) {
                // Marks the final question submitted and saves the list, so a later resume of this
                // homework jumps straight to submission (see findView).
                datas.get(datas.size()-1).setSubmit(true);
                HomeworkHistoryUtils.addHistory(context,taskId,datas);
                Intent intent=new Intent(context, HomeworkSubmitActivity.class);
                intent.putExtra("type",getIntent().getStringExtra("type"));
                intent.putParcelableArrayListExtra("datas",datas);
                intent.putExtra("courseId",getIntent().getStringExtra("courseId"));
                intent.putExtra("taskId",taskId);
                intent.putExtra("video_name_cn",getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name",getIntent().getStringExtra("video_name"));
                intent.putExtra("isContinue",getIntent().getBooleanExtra("isContinue",false));
                intent.putExtra("isHomework",isHomework);
                intent.putExtra("subtitle_1",getIntent().getStringExtra("subtitle_1"));
                intent.putExtra("subtitle_2",getIntent().getStringExtra("subtitle_2"));
                intent.putExtra("isHistory",getIntent().getBooleanExtra("isHistory",false));
                intent.putExtra("finishedHomeworkCount",getIntent().getIntExtra("finishedHomeworkCount",0));
                intent.putExtra("homeworkCount",getIntent().getIntExtra("homeworkCount",0));
                intent.putExtra("startPage",getIntent().getIntExtra("startPage",0));
                intent.putExtra("taskBlockId",getIntent().getStringExtra("taskBlockId"));
                intent.putExtra("endPage",getIntent().getIntExtra("endPage",0));
                // Request code 1 is handled in onActivityResult, which closes this screen
                // according to the submit screen's result.
                startActivityForResult(intent,1);
            } else {
                if (isTeacherPreview){
                    onBackPressed();
                } else {
                    Intent intent = new Intent(context, ExerciseSpellWordsScoreActivity.class);
                    intent.putExtra("courseId",
                            getIntent().getStringExtra("courseId"));
                    intent.putExtra("video_name_cn",
                            getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name",
                            getIntent().getStringExtra("video_name"));
                    intent.putParcelableArrayListExtra("datas",
                            datas);
                    intent.putExtra("isGui",
                            getIntent().getBooleanExtra("", getIntent()
                                    .getBooleanExtra("isGui", false)));
                    intent.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // Resets the per-question state: stars, delete button, picked tiles and the letter
            // lists.
            hideStar();
            delete.setVisibility(View.GONE);
            selected = new LinkedHashMap<>();
            String word = datas.get(currentIndex).getWord();
            wordlist = new ArrayList<>();
            wordlist_disorder = new ArrayList<>();
            List<String> list = new ArrayList<>();
            if(!isTeacherPreview) {
                next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
            }
            // Each character becomes one tile and one "_" slot; e.g. "cat" gives tiles c, a, t and
            // three blanks.
            for (int i = 0; i < word.length(); i++) {
                String ele = word.charAt(i) + "";
                list.add("_");
                wordlist.add(ele);
                wordlist_disorder.add(ele);
            }
            cn_meaning.setText(datas.get(currentIndex).getTranslate());
            cn_meaning.setVisibility(View.VISIBLE);
            LogUtils.e("中文意思:" + datas.get(currentIndex).getTranslate());
            canTouch = true;
            setWord_ll(list, wordlist.size());
            // Incremented only after the question has been read, so from here on currentIndex - 1
            // is the question on screen. On the third of five questions the label reads "3 / 5".
            currentIndex++;
            index.setText(currentIndex + " / " + datas.size());
            // Only the grid copy is shuffled. Positions reported by the adapter refer to this
            // shuffled order.
            Collections.shuffle(wordlist_disorder);
            adapter = new SpellWordsAdapter(context, wordlist_disorder, R.layout.item_spellword, isHomework, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!canTouch) {
                        return;
                    }
                    operated = true;
                    // Tapping a picked tile again unpicks it; the other picks keep their order. A
                    // new pick is always appended to the end of the built word.
                    if (selected.containsKey(new Integer(position))) {
                        selected.remove(new Integer(position));
                        view.setBackgroundResource(selectResId);
                        ((TextView) view).setTextColor(getResources().getColor(R.color.text_ffffff));
                    } else {
                        view.setBackgroundResource(selectedResId);
                        selected.put(new Integer(position), wordlist_disorder.get(position));
                        ((TextView) view).setTextColor(getResources().getColor(R.color.text_7a7988));
                    }
                    setSelected();
                }
            });
            gridview.setAdapter(adapter);
            // The guide dialog is shown once per install key "spellwords", and the word is spoken
            // only after it is dismissed; otherwise the word is spoken right away.
            if (GuideUtils.needGuide(context, "spellwords")) {
                List<GuideBean> guideList = new ArrayList<>();
                guideList.add(new GuideBean(R.mipmap.guide_practice_spellword, 0, 0, AutoUtils.getPercentWidthSize(1080), AutoUtils.getPercentHeightSize(1920)));
                GuideDialog guideDialog = new GuideDialog(context, guideList, R.style.MyDialogStyle);
                guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GuideUtils.setGuide(context, "spellwords");
                        speech(word);
                    }
                });
                guideDialog.show();
            } else {
                speech(word);
            }
            // On the last question the next button's label changes, since pressing it leads to
            // submission or completion.
            if (currentIndex == datas.size()) {
                if (isHomework){
                    next.setText("提交");
                } else {
                    next.setText("完成练习");
                }
            }
        }

    }

    private void speech(String word) {
        // Stops any synthesis, file playback and voice animation before starting again, so only
        // one pronunciation plays at a time.
        IflytekUtils.stop();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        voice.stop();
        voice.start();
        // A cached recording is looked up under the speech path, named by the word's MD5 hash plus
        // ".wav". If it exists, it is played locally; otherwise the word is synthesized through
        // IflytekUtils. Both paths stop the voice animation on completion.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(word) + ".wav")) {
            mediaPlayer.reset();
            try {
                LogUtils.e("播放本地单词");
                mediaPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(word) + ".wav");
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voice.stop();
                    }
                });
                mediaPlayer.start();
                IflytekUtils.stop();
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        } else {
            LogUtils.e("播放在线单词");
            IflytekUtils.speech(context, word, new SynthesizerListener() {

                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onSpeakPaused() {

                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    voice.stop();
                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        }
    }


    /**
     * Stars by attempt count: one attempt gives three stars, two gives two, three or more gives
     * one.
     */
    private void setStar(int cishu) {
        star_rl.setVisibility(View.VISIBLE);
        MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
        if (cishu < 3) {
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
        }
        if (cishu == 1) {
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star);
        }
    }

    /**
     * Builds the attempt from the picks in tap order and redraws the answer row, padding it with
     * blanks.
     */
    private void setSelected() {
        List<String> sl = new ArrayList<>();
        String word = "";
        for (Integer integer : selected.keySet()) {
            sl.add(selected.get(integer));
            word = word + selected.get(integer);
        }
        setWord_ll(sl, wordlist.size());
        if (sl.size() != 0) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        // Grading happens only when the pick count equals the word length. Each tile can be picked
        // once and there is one tile per letter, so this means every tile is used. Example: for
        // "cat", picks t, a, c give "tac", which is graded wrong.
        if (sl.size() == datas.get(currentIndex - 1).getWord().length()) {
            if (!isHistory) {
                // Every full attempt counts toward answerCount, except during history replay. The
                // star rating depends on this count.
                datas.get(currentIndex - 1).setAnswerCount(datas.get(currentIndex - 1).getAnswerCount() + 1);
            }
            if (word.equals(datas.get(currentIndex - 1).getWord())) {
                LogUtils.e("回答正确");
                next.setBackgroundResource(R.mipmap.dubbing_submit);
                // A correct attempt locks the tiles and delete. It shows the stars and marks the
                // question answered so resume logic can find it.
                canTouch = false;
                setStar(datas.get(currentIndex - 1).getAnswerCount());
                datas.get(currentIndex - 1).setAnswered(true);
                if(!isHistory) {
                    rightMediaPlayer.start();
                }
            } else {
                LogUtils.e("回答错误");
                final Handler handler = new Handler();
                // After a wrong attempt, the tiles stay visible for 500 ms, then a new adapter
                // redraws every tile as unpicked, `selected` is emptied and the row goes back to
                // blanks. The same shuffled order is kept.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < wordlist.size(); i++) {
                            list.add("_");
                        }
                        setWord_ll(list, wordlist.size());
                        adapter = new SpellWordsAdapter(context, wordlist_disorder, R.layout.item_spellword, isHomework, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (!canTouch) {
                                    return;
                                }
                                operated = true;
                                if (selected.containsKey(new Integer(position))) {
                                    selected.remove(new Integer(position));
                                    view.setBackgroundResource(selectResId);
                                    ((TextView) view).setTextColor(getResources().getColor(R.color.text_a9e9ff));
                                } else {
                                    view.setBackgroundResource(selectedResId);
                                    selected.put(new Integer(position), wordlist_disorder.get(position));
                                    ((TextView) view).setTextColor(getResources().getColor(R.color.text_7a7988));
                                }
                                setSelected();
                            }
                        });
                        selected.clear();
                        gridview.setAdapter(adapter);
                    }
                }, 500);
                if (!isTeacherPreview) {
                    next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
                }
                errorMediaPlayer.start();
            }
            // History replay stops here, so the saved answer list is not extended with a duplicate
            // entry.
            if (isHistory) {
                return;
            }
            // The answer list is created on first use; each full attempt appends one Answer scored
            // 100 if it matches the word exactly and 0 otherwise.
            if (datas.get(currentIndex - 1).getAnswerList()==null){
                datas.get(currentIndex - 1).setAnswerList(new ArrayList<Answer>());
            }
            List<Answer> alist = datas.get(currentIndex - 1).getAnswerList();
            Answer answer = new Answer();
            answer.setAnswer(word);
            if (word.equals(datas.get(currentIndex - 1).getWord())) {
                answer.setScore(100);
                datas.get(currentIndex - 1).setRightAnswerText(word);
            } else {
                answer.setScore(0);
            }
            answer.setTrue(word.equals(datas.get(currentIndex - 1).getWord()));
            alist.add(answer);
            // Homework progress is saved after every graded attempt, which is what findView
            // resumes from.
            if (isHomework){
                HomeworkHistoryUtils.addHistory(context,taskId,datas);
            }
        }
    }

    /**
     * Adds one letter cell to the answer row. Margins and text size come from AutoUtils percentage
     * sizes, so they scale with the screen.
     */
    private void addView(String s) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AutoUtils.getPercentWidthSize(3);
        lp.rightMargin = AutoUtils.getPercentWidthSize(3);
        textView.setLayoutParams(lp);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(66));
        textView.setText(s);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.text_ffffff));
        word_ll.addView(textView);
    }

    /**
     * Draws `len` cells: the first list.size() come from `list` and the rest are "_". For "cat"
     * with only "c" picked, this gives c _ _.
     */
    private void setWord_ll(List<String> list, int len) {
        word_ll.removeAllViews();
        for (int i = 0; i < len; i++) {
            if (i < list.size()) {
                addView(list.get(i));
            } else {
                addView("_");
            }
        }
    }

    /**
     * Used only when BaseActivity.isBezelLess reports true. It replaces the header background and
     * places the next button and star row at fixed top margins given in AutoUtils height units.
     */
    private void whenBezelless() {
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(1080),AutoUtils
        .getPercentHeightSize(1554));
        bg.setLayoutParams(layoutParams);
        bg.setBackgroundResource(R.mipmap.spellword_top_bezelless);
        RelativeLayout.LayoutParams nextparams=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(822)
        ,AutoUtils.getPercentHeightSize(161));
        nextparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nextparams.setMargins(0,AutoUtils.getPercentHeightSize(1856),0,0);
        next.setLayoutParams(nextparams);
        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0,AutoUtils.getPercentHeightSize(1647),0,0);
        star_rl.setLayoutParams(params1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:"+requestCode+"   resultCode:"+resultCode);
        // Result 1 from the submit screen is passed up to this activity's caller before closing;
        // result 2 closes this screen without setting a result.
        if (requestCode==1&&resultCode==1) {
            setResult(1);
            finish();
        }
        if (requestCode==1&&resultCode==2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmation dialog appears in homework, or in practice once a tile has been tapped;
        // teacher preview and untouched practice go straight back. In homework the button labelled
        // "确定" is the cancel button, which exits, while the confirm button only closes the dialog.
        if ((operated||isHomework)&&!isTeacherPreview) {
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            if (isHomework) {
                customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
                customAlertDialog.setCancelText("确定");
                customAlertDialog.setConfirmText("取消");
            } else {
                customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
                customAlertDialog.setCancelText("返回");
                customAlertDialog.setConfirmText("继续做题");
            }
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customAlertDialog.dismiss();
                    finish();
                }
            });
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if (isHomework) {
            // Adds the seconds spent since inTime to the running total stored under taskId, then
            // resets inTime so the same time is never counted twice.
            int inPage = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId,
                    (int) (inPage + (System.currentTimeMillis() / 1000
                            - inTime))).apply();
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        super.onPause();
        // Stops speech, animation and all three players so no audio continues in the background.
        IflytekUtils.stop();
        if (voice != null) {
            voice.stop();
        }
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if (errorMediaPlayer != null && errorMediaPlayer.isPlaying()) {
            errorMediaPlayer.stop();
        }
        if (rightMediaPlayer != null && rightMediaPlayer.isPlaying()) {
            rightMediaPlayer.stop();
        }
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the time count for homework tracking.
        inTime = (int) (System.currentTimeMillis() / 1000);
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index of the question on screen, which is one less than currentIndex because
        // setWord increments after loading. Math.max keeps it at 0 before any question has loaded.
        // Example: on question 3 it saves 2, and setWord reloads index 2.
        outState.putInt("currentIndex", Math.max(currentIndex - 1, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each player is released once and set to null, so a repeated call skips it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (errorMediaPlayer != null) {
            errorMediaPlayer.release();
            errorMediaPlayer = null;
        }
        if (rightMediaPlayer != null) {
            rightMediaPlayer.release();
            rightMediaPlayer = null;
        }
    }
}
