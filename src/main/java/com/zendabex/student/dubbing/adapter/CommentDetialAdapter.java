/*
 * Binds rows of a dubbing comment list, showing each comment as either text or a voice clip, and
 * lets the author delete their own comments through a popup and an HTTP DELETE. One MyExoPlayer is
 * shared by all rows. currentVoice holds the path last switched to, and currentVoiceImage holds
 * the row animation tied to it, so convert can restore the animation when views are recycled. A
 * click on a voice row toggles or switches playback and notifies onMediaStartListener; a confirmed
 * delete removes the item locally and reports its id to onDeleteCommentListener. stop and release
 * pause playback and stop the animation, and release also releases the player.
 */
package com.zendabex.student.dubbing.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.DeleteCommentPopup;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.dubbing.bean.CommentBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.CommentView;
import com.zendabex.student.ui.VoiceImage;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class CommentDetialAdapter extends MyBaseAdapter<CommentBean.Comment> {
    /**
     * Compared with the reply target's user id; when they match, the reply prefix is left out.
     * This is separate from the id read from sp, which decides who may delete.
     */
    String userId;
    /**
     * A single player is shared by every row, so starting one clip replaces whatever was playing.
     */
    MyExoPlayer mediaPlayer;
    OnDeleteCommentListener onDeleteCommentListener;
    /**
     * Animation of the row whose clip was last started; it is stopped before another row starts,
     * so only one row animates at a time.
     */
    public VoiceImage currentVoiceImage;
    CommentView commentView;
    /**
     * Path recorded when a row starts a clip that is not the player's current path; it starts
     * empty.
     */
    String currentVoice = "";
    CommentView.OnRecordStartListener onMediaStartListener;
    Activity activity;
    /**
     * Config file at Constants.getConfigPath(activity) + "/config"; its "userId" entry marks which
     * comments belong to the signed-in user.
     */
    ConfigFileUtils sp;

    public CommentDetialAdapter(Activity context, List<CommentBean.Comment> list, int layoutId, String userId, CommentView commentView) {
        super(context, list, layoutId);
        mediaPlayer = new MyExoPlayer(context);
        this.activity = context;
        sp = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
        this.userId = userId;
        this.commentView = commentView;
    }

    /**
     * Maps full-width characters to half-width ones, one char for one char, so the length is
     * unchanged. The ideographic space U+3000 (12288) becomes a plain space, and U+FF01..U+FF5E
     * are shifted down by 65248 to ASCII 33..126; for example '！' (65281) becomes '!' (33). All
     * other characters are kept.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }

            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * Stops the current row animation, then pauses and releases the shared player; the release
     * call is what sets it apart from stop.
     */
    public void release() {
        if (currentVoiceImage != null) {
            currentVoiceImage.stop();
        }
        mediaPlayer.pause();
        mediaPlayer.release();
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener onDeleteCommentListener) {
        this.onDeleteCommentListener = onDeleteCommentListener;
    }

    public void setOnMediaStartListener(CommentView.OnRecordStartListener onMediaStartListener) {
        this.onMediaStartListener = onMediaStartListener;
    }

    /**
     * Pauses without releasing the player, then stops the animation of the last started row.
     */
    public void stop() {
        mediaPlayer.pause();
        if (currentVoiceImage != null) {
            currentVoiceImage.stop();
        }
    }

    /**
     * Binds one row. Views are reused, so each branch resets the visibility, text and listeners it
     * touches; the listeners capture this comment and position.
     */
    @Override
    public void convert(MyBaseViewHolder holder, CommentBean.Comment comment, int position) {
        ImageView avatar = (ImageView) holder.getView(R.id.avatar);
        ImageView voice_comment_image = (ImageView) holder.getView(R.id.voice_comment_image);
        TextView username = (TextView) holder.getView(R.id.username);
        TextView date = (TextView) holder.getView(R.id.date);

        TextView toSomebody = (TextView) holder.getView(R.id.toSomebody);
        TextView text_comment = (TextView) holder.getView(R.id.text_comment);
        VoiceImage voice_comment_voice = (VoiceImage) holder.getView(R.id.voice_comment_voice);
        ViewGroup voice_comment = (ViewGroup) holder.getView(R.id.voice_comment);
        TextView voice_duration = (TextView) holder.getView(R.id.voice_duration);
        ImageView menu = (ImageView) holder.getView(R.id.menu);
        voice_comment_voice.setSize(AutoUtils.getPercentWidthSize(29), AutoUtils.getPercentWidthSize(29));
        if (TextUtils.isEmpty(comment.getuInfo().getAvatar())) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, comment.getuInfo().getAvatar());
        }
        username.setText(comment.getuInfo().getNickname());
        date.setText(comment.getCreatedAt());
        // Reset first, because a recycled view may still be animating for another comment.
        voice_comment_voice.stop();
        // Restores the animation when this row's clip is still playing after scrolling, and makes
        // this view the one to stop later.
        if (mediaPlayer.isPlaying() && currentVoice.equals(comment.getVoice())) {
            voice_comment_voice.start();
            currentVoiceImage = voice_comment_voice;
        } else {
            voice_comment_voice.stop();
        }
        int length;
        // Milliseconds are rounded to whole seconds to pick the bubble width and image. For
        // example, 7400 ms gives 7, the ≤10 bucket, width 318; 20500 ms rounds to 21 and falls in
        // the last bucket, width 486.
        int seconds = Math.round(comment.getVoiceDuration() / 1000f);
        if (seconds <= 5) {
            length = AutoUtils.getPercentWidthSize(214);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice5);
        } else if (seconds <= 10) {
            length = AutoUtils.getPercentWidthSize(318);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice10);
        } else if (seconds <= 20) {
            length = AutoUtils.getPercentWidthSize(402);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice20);
        } else {
            length = AutoUtils.getPercentWidthSize(486);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_voice30);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, AutoUtils.getPercentHeightSize(50));
        voice_comment_image.setLayoutParams(params);

        // Visibility depends only on whether a reply exists; the text set below may still be
        // empty.
        if (comment.getReply() != null) {
            toSomebody.setVisibility(View.VISIBLE);
        } else {
            toSomebody.setVisibility(View.GONE);
        }

        // Content present means a text comment; otherwise the row is treated as voice.
        if (!TextUtils.isEmpty(comment.getContent())) {//文字
            text_comment.setVisibility(View.VISIBLE);
            voice_comment.setVisibility(View.GONE);
            toSomebody.setText("");
            // When the reply is aimed at this adapter's userId, the text is shown without the "回复"
            // prefix.
            if (comment.getReply() != null && userId.equals(comment.getReply().getUserId())) {
                text_comment.setText(ToDBC(comment.getContent()));
            } else if (comment.getReply() != null) {
                String str = "回复" + comment.getReply().getNickname() + ":";
                Spannable spannable = new SpannableString(ToDBC(str + comment.getContent()));
                // Colours only the prefix range 0..str.length(). ToDBC keeps the length, so the
                // range still lines up after conversion; for example, nickname "Amy" gives the
                // 6-char prefix "回复Amy:", and those 6 chars are coloured.
                spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_66ccff)), 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text_comment.setText(spannable);
            } else {
                // With no reply, the content is shown as is, without ToDBC.
                text_comment.setText(comment.getContent());
            }
        } else {//语音
            // For voice comments the prefix goes in the separate toSomebody view, following the
            // same userId rule as text.
            if (comment.getReply() != null && !userId.equals(comment.getReply().getUserId())) {
                toSomebody.setText("回复" + comment.getReply().getNickname() + ":");
            } else {
                toSomebody.setText("");
            }
            text_comment.setVisibility(View.GONE);
            voice_comment.setVisibility(View.VISIBLE);
            // Same rounding as the bucket choice, so 7400 ms is shown as 7".
            voice_duration.setText(Math.round(comment.getVoiceDuration() / 1000f) + "\"");
        }


        // The delete menu appears only when the stored "userId" equals the comment author's id; a
        // missing entry is compared as "".
        if (sp.getString("userId", "").equals(comment.getuInfo().getUserId())) {
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One popup is shared by all rows and created on first use.
                    if (deleteCommentPopWindow == null) {
                        deleteCommentPopWindow = new DeleteCommentPopup(activity);
                    }
                    // The listener is replaced on every click, so the delete acts on the row whose
                    // menu was tapped.
                    deleteCommentPopWindow.setListener(new DeleteCommentPopup.OnDeleteClickListener() {
                            @Override
                            public void onDeleteClick() {
                                String api = Constants.BaseUrl + "/v1/dubbing/comments/" + comment.getCommentId();
                                MyHttpUtils.requestDelete(mContext, api, "", new OnRequestListener<String>() {
                                    @Override
                                    public void onFail(ErrorResult errorResult) {
                                        MyHttpUtils.onError(mContext, errorResult, "删除评论失败");
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        LogUtils.e("删除评论返回:" + result);
                                        // The row is removed only when MyHttpUtils.isSuccess
                                        // accepts the response body.
                                        if (MyHttpUtils.isSuccess(result)) {
                                            ToastUtils.show(mContext, "删除评论成功");
                                            // Removes the item at the position captured at bind
                                            // time, refreshes the list, then passes the removed
                                            // comment's id to the listener.
                                            CommentBean.Comment remove = mDatas.remove(position);
                                            notifyDataSetChanged();
                                            if (onDeleteCommentListener != null) {
                                                onDeleteCommentListener.onDelete(remove.getCommentId());
                                            }
                                        } else {
                                            ToastUtils.show(mContext, "删除评论失败");
                                        }
                                    }
                                });
                            }
                        });
                    // Shown below the menu icon and shifted left by 165 percent-width units, then
                    // the soft keyboard of commentView is hidden.
                    deleteCommentPopWindow.showAsDropDown(menu, AutoUtils.getPercentWidthSize(-165), 0);
                    commentView.hideSoftInputFromWindow();
                }
            });
        } else {
            menu.setVisibility(View.GONE);
        }
        // Opens the author's homepage, passing avatar, nickname and user id as extras.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserHomepageActivity.class);
                intent.putExtra("avatar", comment.getuInfo().getAvatar());
                intent.putExtra("nickname", comment.getuInfo().getNickname());
                intent.putExtra("userId", comment.getuInfo().getUserId());
                mContext.startActivity(intent);

            }
        });
        voice_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same clip as the player's current path: pause it if it is playing, otherwise
                // prepare and start it again. currentVoice is left unchanged in this branch.
                if (mediaPlayer.getCurrentPath().equals(comment.getVoice())) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        currentVoiceImage.stop();
                    } else {
                        mediaPlayer.prepare(comment.getVoice());
                        mediaPlayer.setNeedLoop(false);
                        mediaPlayer.start();
                        voice_comment_voice.start();
                        currentVoiceImage = voice_comment_voice;
                        if (onMediaStartListener != null) {
                            onMediaStartListener.onRecordStart();

                        }
                    }
                } else {
                    // Different clip: prepare and start it with looping off, record its path in
                    // currentVoice, then move the animation from the previous row to this one.
                    mediaPlayer.prepare(comment.getVoice());
                    mediaPlayer.setNeedLoop(false);
                    mediaPlayer.start();
                    mediaPlayer.start();
                    currentVoice = comment.getVoice();
                    if (currentVoiceImage != null) {
                        currentVoiceImage.stop();
                    }
                    voice_comment_voice.start();
                    currentVoiceImage = voice_comment_voice;
                    if (onMediaStartListener != null) {
                        onMediaStartListener.onRecordStart();
                    }

                }
                // Replaced on each click, so when playback ends it stops the animation of the row
                // last clicked.
                mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                    @Override
                    public void onEnd() {
                        voice_comment_voice.stop();
                    }
                });
            }
        });

    }

    /**
     * Created in the menu click handler on first use and reused afterwards.
     */
    DeleteCommentPopup deleteCommentPopWindow;

    /**
     * Receives the id of a comment after the server confirms its deletion and the row has been
     * removed.
     */
    public interface OnDeleteCommentListener {
        void onDelete(String commentId);
    }
}
