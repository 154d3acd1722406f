/*
 * Plays one entry of a path list full screen with the JiaoZi player and, on request, hands
 * playback to a floating SimpleWindowJZVD window. The list, the index and the start position
 * arrive as intent extras and are kept in public static fields. The tests fill the same fields
 * before they start that window service, so the activity and the window share state through them.
 */
package com.zallalor.timber.videoPlayer.jiaozivideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.blankj.utilcode.util.FileUtils;
import com.zallalor.timber.R;
import com.zallalor.timber.videoPlayer.jiaozivideo.Services.SimpleWindowJZVD;

import java.util.ArrayList;

import wei.mark.standout.StandOutWindow;

public class ActivityVideoPlayer extends Activity {

    public static ArrayList<String> mediaItemArrayPaths;
    public static float seekValue = -1;
    public static int pos;

    JZVideoPlayerStandard jzVideoPlayerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mediaItemArrayPaths = getIntent().getStringArrayListExtra("favouritepaths");
        pos = getIntent().getIntExtra("pos", 0);
        seekValue = getIntent().getFloatExtra("seek", -1);
        String url = mediaItemArrayPaths.get(pos);
        jzVideoPlayerStandard = findViewById(R.id.videoplayer);
        jzVideoPlayerStandard.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, FileUtils.getFileName(url));
        // -1 means no start position. For example, a "seek" extra of 2500f becomes seekToInAdvance
        // 2500.
        if (seekValue != -1) {
            jzVideoPlayerStandard.seekToInAdvance = Math.round(seekValue);
        }
        jzVideoPlayerStandard.startVideo();
        findViewById(R.id.popout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is saved before finish() so that the window service, started on the
                // next line, can resume from this point.
                seekValue = jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
                StandOutWindow.show(ActivityVideoPlayer.this, SimpleWindowJZVD.class, 0);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the player does not consume the back key itself.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This releases the player on every pause, including the one that follows a pop-out.
        JZVideoPlayer.releaseAllVideos();
    }
}
