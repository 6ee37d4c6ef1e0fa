/*
 * Shows scored homework results in a RecyclerView with three row layouts chosen by topic type. One
 * layout shows a word with stars and a colour by score. One shows a sentence coloured word by word
 * from per-word scores in its JSON content, collapsible to four lines. One rates a choice topic by
 * how many answers are stored under key "0" of its JSON content. getItemViewType maps the type
 * string through HomeworkType to 1, 2 or 3, onCreateViewHolder inflates the layout for that
 * number, and onBindViewHolder casts the holder by the same number, so these three mappings must
 * stay in step.
 */
package com.zendabex.student.flawsweeper.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.flawsweeper.bean.TopicBean;
import com.zendabex.student.homepage.bean.HomeworkBean;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.HomeworkName;
import com.zendabex.student.task.bean.HomeworkType;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.ui.span.FontColorSpan;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.MyBitmapUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private Activity activity;
    private ArrayList<TopicBean> topics;
    /**
     * Matches exactly one ASCII letter; the punctuation scan below stops at such a character.
     */
    private Pattern letterPattern = Pattern.compile("^[a-zA-Z]$");

    public ResultAdapter(Activity activity, ArrayList<TopicBean> topics) {
        this.activity = activity;
        this.topics = topics;
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        TopicBean topicBean = topics.get(position);
        // Label shows the 1-based index, so position 0 reads "第1题".
        holder.indexNumber.setText(MessageFormat.format("第{0}题", position + 1));
        holder.indexType.setText(HomeworkName.getName(topicBean.getTopicType()));
        // The same number chose the layout in onCreateViewHolder, so the cast below matches the
        // holder's class.
        int type = getItemViewType(position);
        if (type == 1) {
            final WordViewHolder wordViewHolder = (WordViewHolder) holder;
            wordViewHolder.wordText.setText(MessageFormat.format("{0}", topicBean.getRightAnswerText()));
            wordViewHolder.scoreText.setText(MessageFormat.format("{0}", topicBean.getScore()));
            // Each of the three stars is set on every bind, so a recycled holder never keeps old
            // stars, and the text colour set last wins. Score 85: star1 and star2 filled, star3
            // blank because 85 < 90, text text_28b2fe. Score 50: only star1, text text_fe4824.
            // Score 0: all blank, text grey.
            if (topicBean.getScore() > 0) {
                MyBitmapUtils.display(wordViewHolder.star1, R.mipmap.exercise_picture_star);
                wordViewHolder.wordText.setTextColor(activity.getResources().getColor(R.color.text_fe4824));
            } else {
                MyBitmapUtils.display(wordViewHolder.star1, R.mipmap.exercise_picture_star_blank);
                wordViewHolder.wordText.setTextColor(activity.getResources().getColor(R.color.text_7a7988));
            }

            if (topicBean.getScore() >= 60) {
                MyBitmapUtils.display(wordViewHolder.star2, R.mipmap.exercise_picture_star);
                wordViewHolder.wordText.setTextColor(activity.getResources().getColor(R.color.text_28b2fe));
            } else {
                MyBitmapUtils.display(wordViewHolder.star2, R.mipmap.exercise_picture_star_blank);
            }

            if (topicBean.getScore() >= 80) {
                if (topicBean.getScore() >= 90) {
                    MyBitmapUtils.display(wordViewHolder.star3, R.mipmap.exercise_picture_star);
                }else {
                    MyBitmapUtils.display(wordViewHolder.star3, R.mipmap.exercise_picture_star_blank);
                }
                wordViewHolder.wordText.setTextColor(activity.getResources().getColor(R.color.text_28b2fe));
            } else {
                MyBitmapUtils.display(wordViewHolder.star3, R.mipmap.exercise_picture_star_blank);
            }
        } else if (type == 2) {
            final SentenceViewHolder sentenceHolder = (SentenceViewHolder) holder;
            // Only the first parsed sentence is shown.
            HomeworkBean.Contents contents = GsonUtils.fromJson(topicBean.getContent(), HomeworkBean.Contents.class);
            final HomeworkBean.Sentence sentence = contents.getSentences().get(0);

            int wordCount = 0;
            String sentenceContent;
            // indexOf differs from lastIndexOf only when there are at least two "\r". Each one
            // then becomes a blank line and the final two characters are cut: "Hi.\rYo.\r" becomes
            // "Hi.\n\nYo.\n\n" and then "Hi.\n\nYo.". With a single "\r" it becomes one newline
            // and one character is cut.
            if (sentence.getContent().indexOf("\r") != sentence.getContent().lastIndexOf("\r")) {
                String tempString = sentence.getContent().replace("\r", "\n\n");
                sentenceContent = tempString.substring(0, tempString.length() - 2);
            } else {
                String tempString = sentence.getContent().replace("\r", "\n");
                sentenceContent = tempString.substring(0, tempString.length() - 1);
            }
            // sumPoint adds up the word scores for the fallback average below. index is a search
            // cursor, so a repeated word matches its next occurrence and not the first one again.
            double sumPoint = 0;
            int index = 0;

            Spannable spanContent = new SpannableString(sentenceContent);
            // Matching runs on this lower-cased copy, and the offsets it finds are applied as
            // spans to spanContent.
            String content = sentenceContent.toLowerCase();
            for (int i1 = 0; i1 < sentence.getSentences().size(); i1++) {//句子个数
                // Overwritten on each outer pass, so it ends as the size of the last inner list,
                // entries skipped below included. The fallback average divides by it.
                wordCount = sentence.getSentences().get(i1).size();
                for (int i2 = 0; i2 < sentence.getSentences().get(i1).size(); i2++) {//单词个数
                    String result = sentence.getSentences().get(i1).get(i2).getContent().toLowerCase();
                    // Entries with these three contents are neither scored nor located in the
                    // text.
                    if (!result.equals("sil") && !result.equals("silv") && !result.equals("fil")) {
                        final double points = sentence.getSentences().get(i1).get(i2).getScore();
                        int start = content.indexOf(result, index);
                        int end = content.indexOf(result, index) + result.length();
                        // Points are added even when the word is not found in the text.
                        sumPoint += points;
                        // When the word is not found, no span is set and the cursor stays where it
                        // was.
                        if (content.indexOf(result, index) != -1) {
                            // A straight or curly opening quote just before the word is included
                            // in its span.
                            if (start > 0) {
                                if ("\"".equals(content.charAt(start - 1) + "") || "“".equals(content.charAt(start - 1) + "")) {
                                    start = start - 1;
                                }
                            }
                            // extend the span over trailing punctuation up to the next space or letter
                            index = end;
                            while ((end < content.length()) && index <= content.length() - 1) {
                                if (!" ".equals(content.charAt(index) + ""))  {
                                    if (!letterPattern.matcher(content.charAt(index) + "").matches()) {
                                        index = index + 1;
                                        end = end + 1;
                                    }else {
                                        break;
                                    }
                                }else {
                                    break;
                                }
                            }
                            // Word colours: 60 or more text_28b2fe, above 0 text_fe4824, otherwise
                            // grey. The same bands are used for the score below.
                            if (points >= 60) {//单词分数大于等于60分
                                spanContent.setSpan(new FontColorSpan(activity.getResources().getColor(R.color.text_28b2fe)), start, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            } else if (points > 0) {
                                spanContent.setSpan(new FontColorSpan(activity.getResources().getColor(R.color.text_fe4824)), start, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            } else {
                                spanContent.setSpan(new FontColorSpan(activity.getResources().getColor(R.color.text_7a7988)), start, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
            sentenceHolder.sentencesText.setOnTextClickListener(new WordClickTextView.OnWordClickListener() {
                @Override
                public boolean onWordClick() {
                    return false;
                }
            });

            // The text is set at four lines first. The posted runnable runs after layout, so the
            // line count it reads reflects the bound text.
            sentenceHolder.sentencesText.setMaxLines(4);
            sentenceHolder.sentencesText.setText(spanContent, false);

            sentenceHolder.sentencesText.post(new Runnable() {
                @Override
                public void run() {
                    // Repeat topics always get up to 30 lines and no expand control. Other topics
                    // show the control only when the text needs more than four lines.
                    if (HomeworkType.valueOf(topicBean.getTopicType().toLowerCase()).equals(HomeworkType.repeat)) {
                        sentenceHolder.expandView.setVisibility(View.GONE);
                        sentenceHolder.sentencesText.setMaxLines(30);
                    }else {
                        if (sentenceHolder.sentencesText.getLineCount() <= 4) {
                            sentenceHolder.expandView.setVisibility(View.GONE);
                        }else {
                            sentenceHolder.expandView.setVisibility(View.VISIBLE);
                            sentenceHolder.sentencesText.setMaxLines(4);
                        }
                    }
                }
            });
            // The tag holds the toggle state: "opened" means expanded, and any other value, null
            // included, expands on tap. Collapsing sets the text again along with the four-line
            // limit.
            sentenceHolder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("opened".equals(sentenceHolder.expandView.getTag())) {
                        sentenceHolder.expandView.setTag("open");
                        sentenceHolder.expandImage.setImageResource(R.mipmap.arrow_down_light_blue);
                        sentenceHolder.sentencesText.setMaxLines(4);
                        sentenceHolder.sentencesText.setText(spanContent, false);
                    }else {
                        sentenceHolder.expandView.setTag("opened");
                        sentenceHolder.expandImage.setImageResource(R.mipmap.arrow_up_light_blue);
                        sentenceHolder.sentencesText.setMaxLines(30);
                    }
                }
            });
            // The sentence score is truncated to an int. If it is 0, the mean of the word points
            // is used: points 80, 70 and 90 in a single inner list give 240 / 3 = 80. If there are
            // no words, 0.0 / 0 is NaN, and casting NaN to int gives 0.
            int averageScore = (int) sentence.getScore();
            if (averageScore == 0) {
                averageScore = (int) (sumPoint / wordCount);
            }
            if (averageScore >= 60) {
                sentenceHolder.scoreText.setTextColor(activity.getResources().getColor(R.color.text_28b2fe));
            } else if (averageScore > 0) {
                sentenceHolder.scoreText.setTextColor(activity.getResources().getColor(R.color.text_fe4824));
            } else {
                sentenceHolder.scoreText.setTextColor(activity.getResources().getColor(R.color.text_7a7988));
            }
            sentenceHolder.scoreText.setText(MessageFormat.format("{0}", averageScore));
        }else {
            // Reached for view type 3.
            final ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
            choiceViewHolder.sentenceText.setText(topicBean.getRightAnswerText());

            try {
                // The content is parsed as a JSON object and only key "0" is read. Its string
                // value is parsed as an array of Answer, and the count is that array's size.
                // Without the key, the count text and stars are left as they were.
                JSONObject jsonObject = new JSONObject(topicBean.getContent());
                if (jsonObject.has("0")) {
                    int answerCount = GsonUtils.fromJsonArray(jsonObject.optString("0"), Answer.class).size();
                    choiceViewHolder.answerCountText.setText(MessageFormat.format("{0}次答对", answerCount));
                    MyBitmapUtils.display(choiceViewHolder.star1, R.mipmap.exercise_picture_star_blank);
                    MyBitmapUtils.display(choiceViewHolder.star2, R.mipmap.exercise_picture_star_blank);
                    MyBitmapUtils.display(choiceViewHolder.star3, R.mipmap.exercise_picture_star_blank);
                    // All three stars start blank and are then filled. A count of 1 gives three
                    // stars. A count of 2, or 0 for an empty array, falls into the next branch and
                    // gives two stars. A count of 3 or more gives one star and text_fe4824 text.
                    if (answerCount == 1) {
                        choiceViewHolder.answerCountText.setTextColor(activity.getResources().getColor(R.color.text_2dc9ff));
                        MyBitmapUtils.display(choiceViewHolder.star1, R.mipmap.exercise_picture_star);
                        MyBitmapUtils.display(choiceViewHolder.star2, R.mipmap.exercise_picture_star);
                        MyBitmapUtils.display(choiceViewHolder.star3, R.mipmap.exercise_picture_star);
                    }else if (answerCount < 3) {
                        choiceViewHolder.answerCountText.setTextColor(activity.getResources().getColor(R.color.text_2dc9ff));
                        MyBitmapUtils.display(choiceViewHolder.star1, R.mipmap.exercise_picture_star);
                        MyBitmapUtils.display(choiceViewHolder.star2, R.mipmap.exercise_picture_star);
                    }else {
                        choiceViewHolder.answerCountText.setTextColor(activity.getResources().getColor(R.color.text_fe4824));
                        MyBitmapUtils.display(choiceViewHolder.star1, R.mipmap.exercise_picture_star);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers must match getItemViewType; any other value returns no holder.
        if (viewType == 1) {
            return new WordViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_flawsweeper_result_worddict, parent, false));
        }else if (viewType == 2) {
            return new SentenceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_flawsweeper_result_sentences, parent, false));
        }else if (viewType == 3){
            return new ChoiceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_flawsweeper_result_choice, parent, false));
        }else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    public class WordViewHolder extends  ResultViewHolder{
        TextView wordText, scoreText;
        ImageView star1, star2, star3;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word);
            scoreText = itemView.findViewById(R.id.tv_score);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
        }
    }

    public class SentenceViewHolder extends ResultViewHolder {
        WordClickTextView sentencesText;
        TextView scoreText;
        ViewGroup expandView;
        ImageView expandImage;

        public SentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            sentencesText = itemView.findViewById(R.id.tv_sentences);
            scoreText = itemView.findViewById(R.id.tv_score);
            expandView = itemView.findViewById(R.id.expand_view);
            expandImage = itemView.findViewById(R.id.expand_image);
        }
    }

    public class ChoiceViewHolder extends ResultViewHolder {
        TextView sentenceText, answerCountText;
        ImageView star1, star2, star3;

        public ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            sentenceText = itemView.findViewById(R.id.tv_sentence);
            answerCountText = itemView.findViewById(R.id.tv_answer_count);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
        }
    }

    /**
     * Every row layout must contain index_number and index_type, because all three holders inherit
     * these lookups.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView indexNumber;
        TextView indexType;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            indexNumber = itemView.findViewById(R.id.index_number);
            indexType = itemView.findViewById(R.id.index_type);
        }
    }

    /**
     * HomeworkType.valueOf throws IllegalArgumentException for a lower-cased name that is not an
     * enum constant. Enum constants not listed here fall through to the base class, which returns
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (topics != null) {
            String type = topics.get(position).getTopicType();
            switch (HomeworkType.valueOf(type.toLowerCase())) {
                case trueorfalse:// 判断题
                case listenandfind:// 听音识词
                case dialogue:// 情景对话
                case match:// 匹配题
                case rewrite:
                case spellwords:// 拼写自测
                    return 3;
                case worddict://单词词典
                    return 1;
                case repeat:// 读句子
                case recitation:// 背课文
                    return 2;
            }
        }
        return super.getItemViewType(position);
    }

}
