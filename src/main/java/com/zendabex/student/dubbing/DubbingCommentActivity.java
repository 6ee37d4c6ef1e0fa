/*
 * Shows one root comment on a dubbing together with its paged list of replies, and lets the user
 * like the root comment, play its voice clip, and post text or voice replies. Most header data
 * arrives as Intent extras, while replies are fetched from the server and appended into the shared
 * datas list that the adapter renders. The reply target (userId, nickName and the CommentView
 * cache key) starts as the root comment's author and switches when a reply row is tapped. On
 * leaving, a result with the new reply count is returned when something changed, or the user's
 * homepage is opened instead.
 */
package com.zendabex.student.dubbing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.adapter.CommentDetialAdapter;
import com.zendabex.student.dubbing.bean.CommentBean;
import com.zendabex.student.dubbing.bean.CommentReplyBean;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.CommentView;
import com.zendabex.student.ui.VoiceImage;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the root comment's audio in mediaPlayer and lets the adapter play reply audio, and each
 * side stops the other before playing.
 */
public class DubbingCommentActivity extends BaseActivity {

    ListView listview;
    ImageView back;
    TextView title;
    SmartRefreshLayout smartRefreshLayout;
    ScrollView scrollView;
    TextView username;
    TextView date;
    TextView voice_duration;
    ImageView avatar;
    ImageView voice_comment_image;
    TextView comment_num;
    TextView praise_num;
    TextView text_comment;
    ViewGroup voice_comment;
    ViewGroup comment;
    ViewGroup praise;
    VoiceImage voice_comment_voice;
    ImageView praise_image;

    CommentReplyBean commentReplyBean;
    /**
     * Backing list shared with the adapter; getComments(0) clears it and paging appends to it, so
     * its size is also the skip offset for the next page.
     */
    List<CommentBean.Comment> datas = new ArrayList<>();
    CommentDetialAdapter adapter;
    CommentView commentView;
    /**
     * Page size. A page shorter than this turns off load-more.
     */
    int limit = 20;
    /**
     * Id of the root comment, taken from the "commentId" extra, used for likes, the default reply
     * target and the returned result.
     */
    String rootCommentId;
    int commentNum;
    /**
     * userId and nickName hold the current reply target and are sent in the "reply" object of each
     * submitted comment; a row tap switches them to that reply's author.
     */
    String userId;
    String nickName;
    /**
     * Set after a like, delete or successful reply so that finish or back returns commentNum and
     * rootCommentId to the caller.
     */
    private boolean needResult;
    MyExoPlayer mediaPlayer;
    String voiceUrl;
    int duration;
    int _praise_num;
    boolean isLike;
    /**
     * True after at least one reply was posted here; together with the "isMessage" extra it sends
     * the user to a homepage on exit.
     */
    boolean isCommented = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_comment);
        // Extras missing from the Intent give null strings, 0 counts and false for isLike, so the
        // header shows zero counts and an unliked icon.
        rootCommentId = getIntent().getStringExtra("commentId");
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickname");
        voiceUrl = getIntent().getStringExtra("voice");
        commentNum = getIntent().getIntExtra("comments", 0);
        duration = getIntent().getIntExtra("duration", 0);
        _praise_num = getIntent().getIntExtra("likes", 0);
        isLike = getIntent().getBooleanExtra("isLike", false);

        // Created before findView because findView sets its hint and hands it to the adapter.
        commentView = new CommentView(context);
        // "canComment" defaults to true, so the input bar shows unless the caller disables it.
        if (getIntent().getBooleanExtra("canComment", true))
            commentView.show(rootCommentId);
        // A dubbing by a teacher hides the bar for any viewer whose stored "isTeacher" flag is
        // false, even if it was just shown.
        if (getIntent().getBooleanExtra("dubbingIsTeacher", false) && !configFileUtils.getBoolean("isTeacher", false)) {
            commentView.hide();
        }
        mediaPlayer = new MyExoPlayer(context);


        // Order matters: findView builds the adapter that getComments(0) notifies, and setListener
        // needs the adapter and views found here.
        findView();
        getComments(0);
        setListener();
    }

    /**
     * Binds the header views and fills them from the Intent extras, creates the reply adapter and
     * wires pull-to-refresh, load-more and the scroll touch handling.
     */
    private void findView() {
        listview = findViewById(R.id.listview);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        scrollView = findViewById(R.id.scrollView);
        username = findViewById(R.id.username);
        date = findViewById(R.id.date);
        voice_duration = findViewById(R.id.voice_duration);
        avatar = findViewById(R.id.avatar);
        voice_comment_image = findViewById(R.id.voice_comment_image);
        comment_num = findViewById(R.id.comment_num);
        praise_num = findViewById(R.id.praise_num);
        text_comment = findViewById(R.id.text_comment);
        voice_comment = findViewById(R.id.voice_comment);
        comment = findViewById(R.id.comment);
        praise = findViewById(R.id.praise);
        praise_image = findViewById(R.id.praise_image);
        voice_comment_voice = findViewById(R.id.voice_comment_voice);

        setCommentNum(commentNum);
        username.setText(getIntent().getStringExtra("nickname"));
        commentView.setHint("回复" + getIntent().getStringExtra("nickname") + ":");
        // Sets the voice animation view to a square of 29 scaled width units.
        voice_comment_voice.setSize(AutoUtils.getPercentWidthSize(29), AutoUtils.getPercentWidthSize(29));
        if (TextUtils.isEmpty(getIntent().getStringExtra("avatar"))) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, getIntent().getStringExtra("avatar"));
        }
        if (getIntent().getBooleanExtra("isLike", false)) {
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praised);
        } else {
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praise);
        }
        date.setText(getIntent().getStringExtra("date"));
        comment_num.setText(getIntent().getIntExtra("comments", 0) + "");

        praise_num.setText(_praise_num + "");
        voice_duration.setText(duration + "\"");
        // Picks the bar length and image for the voice clip from its length in seconds, e.g.
        // duration 7 fails the <=5 test and hits <=10, giving 318 scaled units and the
        // comment_voice10 image; anything over 20 uses the longest bar.
        int width;
        if (duration <= 5) {
            width = AutoUtils.getPercentWidthSize(214);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice5);
        } else if (duration <= 10) {
            width = AutoUtils.getPercentWidthSize(318);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice10);
        } else if (duration <= 20) {
            width = AutoUtils.getPercentWidthSize(402);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice20);
        } else {
            width = AutoUtils.getPercentWidthSize(486);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice30);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, AutoUtils.getPercentHeightSize(50));
        voice_comment_image.setLayoutParams(layoutParams);

        // A non-empty "content" extra marks a text comment, so the voice bar is hidden; otherwise
        // the voice bar is shown.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
            voice_comment.setVisibility(View.GONE);
            text_comment.setVisibility(View.VISIBLE);
            text_comment.setText(getIntent().getStringExtra("content"));
        } else {
            voice_comment.setVisibility(View.VISIBLE);
            text_comment.setVisibility(View.GONE);
        }

        adapter = new CommentDetialAdapter(context, datas, R.layout.item_comment, getIntent().getStringExtra("userId"), commentView);
        listview.setAdapter(adapter);

        smartRefreshLayout.setEnableLoadMore(true);
        // Refresh reloads from offset 0, which also resets the reply target to the root author.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getComments(0);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Passing the current row count as skip asks the server for the rows after those
                // already shown, e.g. 20 rows gives skip=20.
                getComments(datas.size());
            }
        });

        // Touching the scroll area stores the draft and hides the keyboard; returning false leaves
        // the touch to the ScrollView so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                commentView.cache();
                commentView.hideSoftInputFromWindow();
                return false;
            }
        });
    }

    /**
     * Loads one page of replies to the root comment starting at skip; skip 0 first empties the
     * list and points the input back at the root comment's author.
     */
    private void getComments(final int skip) {
        if (skip == 0) {
            datas.clear();
            adapter.notifyDataSetChanged();
            // cache() runs before the key changes, so whatever it stores goes under the previous
            // target's key, and the root id is then set as the new key.
            commentView.cache();
            commentView.setCacheKey(rootCommentId);
            commentView.clear();
            commentView.setHint("回复" + getIntent().getStringExtra("nickname") + ":");
            userId = getIntent().getStringExtra("userId");
            commentView.clear();
        }
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/dubbing/comments/" + getIntent().getStringExtra("commentId") + "?limit=" + limit + "&skip=" + skip, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取评论回复返回:" + result);
                commentReplyBean = GsonUtils.fromJson(result, CommentReplyBean.class);
                // On the first page, when the caller passed a "comment" extra, that reply is moved
                // to the top. The loop runs from the end and stops above index 0 because a match
                // at index 0 is already first; e.g. a match at index 5 is removed and inserted at
                // 0.
                if (skip == 0 && getIntent().getSerializableExtra("comment") != null) {
                    CommentBean.Comment comment = (CommentBean.Comment) getIntent().getSerializableExtra("comment");
                    for (int i = commentReplyBean.getResult().size() - 1; i > 0; i--) {
                        CommentBean.Comment isComment = commentReplyBean.getResult().get(i);
                        if (isComment.getCommentId().equals(comment.getCommentId())) {
                            CommentBean.Comment commentIsFirst = commentReplyBean.getResult().remove(i);
                            commentReplyBean.getResult().add(0, commentIsFirst);
                            break;
                        }
                    }
                }
                // Appends rather than replaces, so a page 0 load depends on the clear done above.
                datas.addAll(commentReplyBean.getResult());
                adapter.notifyDataSetChanged();
                // Both finish calls run on every response because this one callback serves refresh
                // and load-more alike.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // Runs 500 ms later, after the adapter has been notified, passing the row count at
                // that moment.
                listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setListViewHeight(listview, adapter, datas.size());
                    }
                }, 500);
                // A short page means the end was reached, e.g. 13 results with limit 20 stop
                // further load-more; a full page of 20 keeps it on.
                if (commentReplyBean.getResult().size() < limit) {
                    smartRefreshLayout.setEnableLoadMore(false);
                } else {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }
        });

    }

    /**
     * Updates both the title, which reads as the number of replies, and the counter next to the
     * comment icon.
     */
    private void setCommentNum(int commentNum) {
        title.setText("共" + commentNum + "条回复");
        comment_num.setText(commentNum + "");
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.hideSoftInputFromWindow();
                finish();
            }
        });

        // The input bar's own back action behaves like the back arrow: hide the keyboard, then
        // finish.
        commentView.setOnBackListener(new CommentView.OnBackListener() {
            @Override
            public void back() {
                commentView.hideSoftInputFromWindow();
                finish();
            }
        });

        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like that is already set stops here with a toast, so the request below is only
                // sent while isLike is false.
                if (isLike) {
                    ToastUtils.show(context, getString(R.string.already_liked));
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (isLike) {
                        jsonObject.put("type", "unlike");
                    } else {
                        jsonObject.put("type", "like");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts to the root comment's like endpoint; the count and icon change only after
                // a reply that MyHttpUtils.isSuccess accepts.
                MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/dubbing/comments/" + rootCommentId + "/like", jsonObject.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult errorResult) {
                        if (isLike) {
                            MyHttpUtils.onError(context, errorResult, "取消点赞失败");
                        } else {
                            MyHttpUtils.onError(context, errorResult, "点赞失败");
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("评论点赞返回:" + result);
                        if (MyHttpUtils.isSuccess(result)) {
                            PraiseBean praiseBean = GsonUtils.fromJson(result, PraiseBean.class);
                            if (isLike) {
                                ToastUtils.show(context, "取消点赞成功");
                                _praise_num -= 1;
                                MyBitmapUtils.display(praise_image, R.mipmap.rank_praise);
                                isLike = false;
                            } else {
                                // Counts the like locally, e.g. 3 likes become 4, instead of
                                // reading the count from the response.
                                _praise_num += 1;
                                MyBitmapUtils.display(praise_image, R.mipmap.rank_praised);
                                isLike = true;
                            }
                            // Lets the caller know the header changed when this screen closes.
                            needResult = true;
                            praise_num.setText(_praise_num + "");
                        } else {
                            if (isLike) {
                                ToastUtils.show(context, "取消点赞失败");
                            } else {
                                ToastUtils.show(context, "点赞失败");
                            }
                        }
                    }
                });
            }
        });

        // Tapping the comment icon replies to the root comment after the same teacher and class
        // checks used for row taps.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("dubbingIsTeacher", false) && !configFileUtils.getBoolean("isTeacher", false)) {
                    ToastUtils.show(context, "你暂时无法评论老师的配音哦~");
                    return;
                }
                if (!getIntent().getBooleanExtra("canComment", true)) {
                    ToastUtils.show(context, "你和" + nickName + "用户还不是一个班的同学哟，暂时无法评论。");
                    return;
                }
                // Saves the draft under the current key, then switches the key, hint and userId
                // back to the root author before opening the keyboard.
                commentView.cache();
                commentView.setCacheKey(rootCommentId);
                commentView.clear();
                commentView.setHint("回复" + getIntent().getStringExtra("nickname") + ":");
                userId = getIntent().getStringExtra("userId");
                commentView.toggleSoftInput();
            }
        });

        commentView.setOnSendClick(new CommentView.OnSendClick() {
            @Override
            public void onClick(final int type, final String textComment, final String voicePath, final long voiceDuration) {
                // Final so the upload callback can add voiceFileId and voiceDuration to the same
                // body built here.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("rootCommentId", rootCommentId);
                    JSONObject reply = new JSONObject();
                    // The reply object names whoever is currently targeted, the root author or the
                    // author of a tapped reply, while the avatar always comes from the root
                    // author's extras.
                    reply.put("userId", userId);
                    reply.put("nickname", nickName);
                    reply.put("avatar", getIntent().getStringExtra("avatar"));
                    jsonObject.put("reply", reply);
                    commentView.hideSoftInputFromWindow();
                    if (type == 0) {
                        LogUtils.e("提交文字评论:" + textComment);
                        jsonObject.put("content", textComment);
                        submitComment(jsonObject.toString());
                    } else {
                        // An empty recording path stops the send with a prompt to record first.
                        if (TextUtils.isEmpty(voicePath)) {
                            ToastUtils.show(context, "请先录音");
                            return;
                        }
                        LogUtils.e("提交语音评论" + voicePath);
                        // Uploads under the "dub_comment" kind; the new file id is read from
                        // result.fileId in the response and sent along with the duration in the
                        // comment body.
                        MyHttpUtils.uploadFile(context, voicePath, "dub_comment", new OnRequestListener<String>() {
                            @Override
                            public void onFail(ErrorResult errorResult) {
                                MyHttpUtils.onError(context, errorResult, "上传语音评论文件失败!");
                            }

                            @Override
                            public void onSuccess(String result) {
                                LoadingDialog.dismissLoading();
                                LogUtils.e("上传语音评论文件返回:" + result);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(result);
                                    JSONObject jsonObject2 = jsonObject1.getJSONObject("result");
                                    jsonObject.put("voiceFileId", jsonObject2.getString("fileId"));
                                    jsonObject.put("voiceDuration", voiceDuration);
                                    submitComment(jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping a reply row makes that reply's author the target and keys the draft by that
        // reply's id, after the same teacher and class checks as the comment icon.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getIntent().getBooleanExtra("dubbingIsTeacher", false) && !configFileUtils.getBoolean("isTeacher", false)) {
                    ToastUtils.show(context, "你暂时无法评论老师的配音哦~");
                    return;
                }
                if (!getIntent().getBooleanExtra("canComment", true)) {
                    ToastUtils.show(context, "你和" + nickName + "用户还不是一个班的同学哟，暂时无法评论。");
                    return;
                }
                userId = datas.get(position).getuInfo().getUserId();
                nickName = datas.get(position).getuInfo().getNickname();
                commentView.cache();
                commentView.setCacheKey(datas.get(position).getCommentId());
                commentView.clear();
                commentView.setHint("回复" + datas.get(position).getuInfo().getNickname() + ":");
                // Switches the input to type 1, and the keyboard opens below only when the input
                // is in type 0.
                commentView.setType(1);
                if (commentView.type == 0) {
                    commentView.showSoftInputFromWindow();
                }
            }
        });

        voice_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the root clip: pauses if playing, otherwise stops any reply audio in the
                // adapter and plays voiceUrl once from a fresh prepare.
                if (mediaPlayer.isPlaying()) {
                    voice_comment_voice.stop();
                    mediaPlayer.pause();
                } else {
                    adapter.stop();
                    mediaPlayer.prepare(voiceUrl);
                    mediaPlayer.setNeedLoop(false);
                    mediaPlayer.start();
                    voice_comment_voice.start();
                }
            }
        });

        // When the adapter starts reply audio, the root clip and its animation are stopped so only
        // one sound plays at a time.
        adapter.setOnMediaStartListener(new CommentView.OnRecordStartListener() {
            @Override
            public void onRecordStart() {
                mediaPlayer.pause();
                voice_comment_voice.stop();
            }
        });

        // After the adapter deletes a reply, lowers the local count, e.g. 5 becomes 4, and marks
        // the result as needed.
        adapter.setOnDeleteCommentListener(new CommentDetialAdapter.OnDeleteCommentListener() {
            @Override
            public void onDelete(String commentId) {
                commentNum -= 1;
                comment_num.setText(commentNum + "");
                needResult = true;
                // If the deleted reply was the current reply target, the draft is cleared and the
                // target goes back to the root comment.
                if (commentId.equals(commentView.getCacheKey())) {
                    commentView.clear();
                    commentView.setCacheKey(rootCommentId);
                    commentView.setHint("");
                    commentView.setType(1);
                    userId = getIntent().getStringExtra("userId");
                }
            }
        });

        // Opens the root author's homepage using the avatar, nickname and userId extras.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("avatar", getIntent().getStringExtra("avatar"));
                intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
                intent.putExtra("userId", getIntent().getStringExtra("userId"));
                context.startActivity(intent);
            }
        });

    }

    /**
     * Posts a finished reply body to the dubbing named by the "dubbingId" extra and refreshes the
     * list on success.
     */
    private void submitComment(String params) {
        LogUtils.e("提交评论参数:" + params);
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/dubbing/" + getIntent().getStringExtra("dubbingId") + "/comment", params, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, "提交评论出错");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("提交评论返回:" + result);
                // commentView is set to null in onDestroy, so a response that arrives after the
                // screen is gone is ignored here.
                if (commentView == null) {
                    return;
                }
                if (MyHttpUtils.isSuccess(result)) {
                    needResult = true;
                    // Reloads from the first page so the new reply appears, which also resets the
                    // reply target to the root author.
                    getComments(0);
                    commentView.clear();
                    // Pre-increment updates the field before display, e.g. 4 replies become 5 and
                    // the title shows 5.
                    setCommentNum(++commentNum);
                    ToastUtils.showSuccess(context, getString(R.string.comment_success));
                    commentView.setType(1, false);
                    isCommented = true;
                } else {
                    ToastUtils.show(context, "提交评论出错");
                }
            }
        });
    }

    /**
     * After a reply posted from a message entry ("isMessage"), opens the current user's homepage
     * from the stored "userId" instead of returning a result; otherwise returns commentNum and
     * rootCommentId with result code 1 when something changed.
     */
    @Override
    public void finish() {
        if (isCommented && getIntent().getBooleanExtra("isMessage", false)) {
            Intent intent = new Intent(context, UserHomepageActivity.class);
            intent.putExtra("userId", sp.getString("userId", ""));
            intent.putExtra("isComment", true);
            startActivity(intent);
            super.finish();
        } else {
            if (needResult) {
                Intent intent = new Intent();
                intent.putExtra("commentNum", commentNum);
                intent.putExtra("rootCommentId", rootCommentId);
                setResult(1, intent);
            }
            super.finish();
        }
    }

    /**
     * Follows the same two paths as finish, but also passes the stored nickname and avatar to the
     * homepage, and uses the normal back handling in the second path.
     */
    @Override
    public void onBackPressed() {
        if (isCommented && getIntent().getBooleanExtra("isMessage", false)) {
            Intent intent = new Intent(context, UserHomepageActivity.class);
            intent.putExtra("userId", sp.getString("userId", ""));
            intent.putExtra("nickname", sp.getString("nickname", ""));
            intent.putExtra("avatar", sp.getString("avatar", ""));
            intent.putExtra("isComment", true);
            startActivity(intent);
            super.finish();
        } else {
            if (needResult) {
                Intent intent = new Intent();
                intent.putExtra("commentNum", commentNum);
                intent.putExtra("rootCommentId", rootCommentId);
                setResult(1, intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        CollectorUtils.onResume(this);
        super.onResume();
    }

    /**
     * Stops reply audio when the screen leaves the foreground; any exception is only printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
        try {
            adapter.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the draft, releases the input bar and both players. commentView is nulled first so
     * late network callbacks can detect it, and all steps share one try so an exception skips the
     * steps after it.
     */
    @Override
    protected void onDestroy() {
        try {
            commentView.saveCache();
            commentView.hide();
            commentView.release();
            commentView = null;
            mediaPlayer.pause();
            adapter.stop();
            adapter.release();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
