/*
 * Binds one dubbing course's chapter pages into list rows. Each row shows the page label,
 * formatted duration, cover image, a lock or expired badge, and the avatar and nickname of the
 * page's hot dubbing entry. MyBaseAdapter provides mContext and mDatas, and convert fills a single
 * row from one CoursePage. The badge depends on a paid status given once for the whole course, not
 * per page. Tapping the avatar opens the hot entry's production detail with the page and course
 * context, or shows a toast when the page has none.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.dubbing.bean.DubbingCoursePage;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TimeUilts;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SelectChapterAdapter extends MyBaseAdapter<DubbingCoursePage.CoursePage> {
    /**
     * Course-wide: 1 shows no badge, 2 shows the expired badge, and any other value shows the
     * lock.
     */
    int paidStatus;
    private String courseId;
    String video_name_cn;

    public SelectChapterAdapter(Context context, List<DubbingCoursePage.CoursePage> mData, int layoutId,
                                int paidStatus,String courseId,String video_name_cn) {
        super(context, mData, layoutId);
        this.paidStatus = paidStatus;
        this.courseId = courseId;
        this.video_name_cn = video_name_cn;
    }

    @Override
    public void convert(MyBaseViewHolder holder, final DubbingCoursePage.CoursePage coursePage, int position) {
        ImageView iv_image = (ImageView) holder.getView(R.id.image);
        ImageView lock = (ImageView) holder.getView(R.id.lock);
        ImageView expired = (ImageView) holder.getView(R.id.expired);
        TextView page = (TextView) holder.getView(R.id.page);
        TextView duration = (TextView) holder.getView(R.id.duration);

        ImageView avatar = (ImageView) holder.getView(R.id.avatar);
        TextView nickname = (TextView) holder.getView(R.id.nickname);


        // The lock is hidden with INVISIBLE so it keeps its space, while the expired badge uses
        // GONE.
        if (paidStatus == 1) {
            lock.setVisibility(View.INVISIBLE);
            expired.setVisibility(View.GONE);
        } else if (paidStatus == 2) {
            expired.setVisibility(View.VISIBLE);
            lock.setVisibility(View.INVISIBLE);
        } else {
            expired.setVisibility(View.GONE);
            lock.setVisibility(View.VISIBLE);
        }
        // Page number 3, for example, shows as "P3".
        page.setText("P" + coursePage.getPage());
        coursePage.getDuration();
        duration.setText(TimeUilts.formatDuration(coursePage.getDuration()));
        ViewGroup root = (ViewGroup) holder.getView(R.id.root);

        if (TextUtils.isEmpty(coursePage.getAvatar())) {
            MyBitmapUtils.display(iv_image, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(iv_image, coursePage.getAvatar());
        }

        // A null hot entry gets the default photo and an empty nickname, so a recycled row never
        // keeps the previous page's user.
        if(coursePage.getHot()!=null) {
            if (TextUtils.isEmpty(coursePage.getHot().getAvatar())) {
                MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
            } else {
                MyBitmapUtils.display(avatar, coursePage.getHot().getAvatar());
            }
        } else {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        }
        if(coursePage.getHot()!=null) {
            nickname.setText(coursePage.getHot().getNickname());
        } else {
            nickname.setText("");
        }

        MyBitmapUtils.display(iv_image, coursePage.getCover());
        // The cast needs root's layout params to be RelativeLayout.LayoutParams; otherwise it
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) root.getLayoutParams());
        // The first row gets a 30-unit top margin, the last a 30-unit bottom margin, and the rest
        // zero. Every branch sets both margins, which resets recycled rows. A one-item list takes
        // only the first branch, so it gets no bottom margin.
        if (position == 0) {
            layoutParams.topMargin = AutoUtils.getPercentHeightSize(30);
            layoutParams.bottomMargin = AutoUtils.getPercentHeightSize(0);
        } else if (position == mDatas.size() - 1) {
            layoutParams.topMargin = AutoUtils.getPercentHeightSize(0);
            layoutParams.bottomMargin = AutoUtils.getPercentHeightSize(30);
        } else {
            layoutParams.topMargin = AutoUtils.getPercentHeightSize(0);
            layoutParams.bottomMargin = AutoUtils.getPercentHeightSize(0);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // An empty dubbingId is treated the same as a missing hot entry: a toast appears
                // and nothing opens.
                if(coursePage.getHot() == null || TextUtils.isEmpty(coursePage.getHot().getDubbingId())){
                    ToastUtils.show(mContext, "去配音，争第一吧！");
                }else{
                    // Unlike the rank list, this also sends the page's videoUrl and uses the page
                    // cover as share_image.
                    Intent intent = new Intent(mContext, UserProductionDetailActivity.class);
                    intent.putExtra("pageId", coursePage.getPageId());
                    intent.putExtra("page", coursePage.getPage());
                    intent.putExtra("dubbingId", coursePage.getHot().getDubbingId());
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("videoUrl", coursePage.getVideo());
                    intent.putExtra("userId", coursePage.getHot().getUserId());
                    intent.putExtra("video_name_cn", video_name_cn);
                    intent.putExtra("share_image", coursePage.getCover());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    public String time(int position) {
        return "";
    }
}
