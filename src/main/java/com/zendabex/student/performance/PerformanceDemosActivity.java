/*
 * Plays performance demos passed in the "demos" Parcelable list extra in a VideoView, listing them
 * all with cover and title below. It starts the first one on creation, switches video when an item
 * is tapped and pauses in onPause.
 */
package com.zendabex.student.performance;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.PerformanceDemo;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.ArrayList;

/**
 * 表演示范：播放选中的示范视频，下方列出全部示范
 */
public class PerformanceDemosActivity extends BaseActivity {

    ImageView back;
    VideoView videoView;
    TextView title;
    ListView listview;
    ArrayList<PerformanceDemo> demos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_demos);
        // A missing extra becomes an empty list, so the list is empty and nothing starts playing.
        demos = getIntent().getParcelableArrayListExtra("demos");
        if (demos == null) {
            demos = new ArrayList<>();
        }
        back = findViewById(R.id.back);
        videoView = findViewById(R.id.videoview);
        title = findViewById(R.id.title);
        listview = findViewById(R.id.listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row shows the demo's cover image and title.
        listview.setAdapter(new MyBaseAdapter<PerformanceDemo>(context, demos, R.layout.item_performance_demo) {
            @Override
            public void convert(MyBaseViewHolder holder, PerformanceDemo item, int position) {
                MyBitmapUtils.display((ImageView) holder.getView(R.id.cover), item.getCover());
                ((TextView) holder.getView(R.id.title)).setText(item.getTitle());
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes demos, the same list the adapter displays.
                play(demos.get(position));
            }
        });
        // Autoplay is limited to the first demo, and only when the list is not empty.
        if (demos.size() > 0) {
            play(demos.get(0));
        }
    }

    private void play(PerformanceDemo demo) {
        title.setText(demo.getTitle());
        // Setting a new URI replaces whatever was playing, then start begins the new video.
        videoView.setVideoURI(Uri.parse(demo.getUrl()));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called after super.onPause; playback is paused whenever the activity leaves the
        // foreground.
        videoView.pause();
    }
}
