/*
 * Drives the full-screen activity and the SimpleWindowJZVD floating window under Robolectric,
 * using fake 10-second media and a shadow main looper that the tests advance by hand. The helpers
 * start the service from a recorded intent and set ActivityVideoPlayer's static handoff fields the
 * way the pop-out does. They also read the window's parameters and the stub's MediaPlayer by
 * reflection. Each test then checks playback position, list navigation, window sizing, touch
 * handling or teardown through the service's package-visible views.
 */
package com.zallalor.timber.videoPlayer.jiaozivideo.Services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayerStandard;

import com.blankj.utilcode.util.ScreenUtils;
import com.zallalor.timber.R;
import com.zallalor.timber.videoPlayer.jiaozivideo.ActivityVideoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class SimpleWindowJZVDTest {

    final Application app = RuntimeEnvironment.getApplication();
    final ArrayList<String> paths = new ArrayList<>(Arrays.asList("/m/a.mp4", "/m/b.mp4", "/m/c.mp4"));
    SimpleWindowJZVD service;

    {
        // Each path gets a 10000 ms duration and a 100 ms preparation delay, so one file needs 100
        // ms of looper time to prepare and then plays for 10 s.
        for (String path : paths) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 100));
        }
    }

    void open(Intent intent) {
        // Calling startCommand with flags 0 and startId 1 runs onStartCommand once. The 200 ms
        // idle covers the 100 ms preparation.
        service = Robolectric.buildService(SimpleWindowJZVD.class, intent).create().startCommand(0, 1).get();
        idle(200);
    }

    /**
     * Mimics the pop-out: it fills the static fields, lets show record a startService intent, then
     * replays that intent into a new service.
     */
    void open(int pos, float seek) {
        ActivityVideoPlayer.mediaItemArrayPaths = paths;
        ActivityVideoPlayer.pos = pos;
        ActivityVideoPlayer.seekValue = seek;
        StandOutWindow.show(app, SimpleWindowJZVD.class, 0);
        open(shadowOf(app).getNextStartedService());
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean stopped() {
        // Consumes one recorded stop, so each call answers whether a stop happened since the
        // previous check.
        return shadowOf(app).getNextStoppedService() != null;
    }

    WindowManager.LayoutParams params() {
        return ReflectionHelpers.getField(service.layout.getViewRootImpl(), "mWindowAttributes");
    }

    MediaPlayer player() {
        return ReflectionHelpers.getField(service.textureView, "player");
    }

    void touch(int action, float x, float y) {
        // Because the event is not offset, its raw coordinates equal x and y, and the drag code
        // reads the raw coordinates.
        service.layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void fullScreenPlaysItemFromSeekThenPopsOutToWindow() {
        ActivityVideoPlayer activity = Robolectric.buildActivity(ActivityVideoPlayer.class, new Intent()
                .putExtra("favouritepaths", paths).putExtra("pos", 1).putExtra("seek", 2500f)).setup().get();
        assertEquals("b.mp4", ((JZVideoPlayerStandard) activity.findViewById(R.id.videoplayer)).titleTextView.getText().toString());
        // There is no real surface, so the texture listener is called by hand before JZ's handler
        // thread is drained.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        shadowOf(JZMediaManager.instance().mMediaHandlerThread.getLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer).invokeInfoListener(3, 0);
        idle(0);
        activity.findViewById(R.id.popout).performClick();
        assertEquals(2500, ActivityVideoPlayer.seekValue, 100);
        assertTrue(activity.isFinishing());
        open(shadowOf(activity).getNextStartedService());
        assertEquals(ScreenUtils.getScreenWidth() / 3, params().width);
        assertEquals("b.mp4", service.title.getText().toString());
        assertTrue(service.textureView.getCurrentPosition() >= 2500);
        idle(3000);
        assertEquals(View.GONE, service.controls.getVisibility());
    }

    @Test
    public void playPauseResumesWhereItPausedAndScaleCyclesTypes() {
        open(0, -1);
        service.play.performClick();
        int paused = service.length;
        idle(1000);
        assertEquals(R.drawable.jz_play_normal, shadowOf(service.play.getDrawable()).getCreatedFromResId());
        service.play.performClick();
        assertTrue(paused > 0 && service.textureView.isPlaying());
        assertEquals(paused, service.textureView.getCurrentPosition());
        // A 1600 by 900 video size lets crop, fit and stretch produce different matrices. With a
        // zero video size, the stub's setScalableType returns without setting a transform.
        ReflectionHelpers.setField(shadowOf(player()), "videoWidth", 1600);
        ReflectionHelpers.setField(shadowOf(player()), "videoHeight", 900);
        HashSet<Object> seen = new HashSet<>();
        for (int icon : new int[] {R.drawable.jz_crop, R.drawable.jz_fit, R.drawable.jz_stretch}) {
            service.scale.performClick();
            assertEquals(icon, shadowOf(service.scale.getDrawable()).getCreatedFromResId());
            seen.add(service.textureView.getTransform(null));
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void nextPrevAndCompletionMoveThroughListAndCloseOutsideIt() {
        // Starting b.mp4 at 2000 ms leaves 8000 ms, so the 8000 ms idle ends on c.mp4, the last
        // item, where next is disabled.
        open(1, 2000);
        idle(8000);
        assertEquals("c.mp4", service.title.getText().toString());
        assertFalse(service.next.isEnabled());
        // The 10200 ms idle covers c.mp4's 100 ms preparation and its 10000 ms run. Completing the
        // last item stops the service.
        idle(10200);
        assertTrue(stopped());
        open(0, -1);
        assertFalse(service.prev.isEnabled());
        service.next.performClick();
        assertTrue(service.prev.isEnabled() && service.next.isEnabled());
        idle(10200);
        assertEquals("c.mp4", service.title.getText().toString());
        // Three prev clicks step from c to b, then to a, then past the start, which stops the
        // service.
        service.prev.performClick();
        service.prev.performClick();
        service.prev.performClick();
        assertTrue(stopped());
        // An index past the end of the list stops the service at once.
        open(3, -1);
        assertTrue(stopped());
    }

    @Test
    public void windowResizesTapsTogglesControlsAndDragsWithoutFocus() {
        open(0, -1);
        // Each click resizes the window to a third, then a quarter, then a half of the screen, in
        // both width and height.
        for (int size : new int[] {3, 4, 2}) {
            service.windowSizeView.performClick();
            idle(0);
            assertEquals(ScreenUtils.getScreenWidth() / size, service.layout.getWidth());
            assertEquals(ScreenUtils.getScreenHeight() / size, service.layout.getHeight());
        }
        assertNotEquals(0, params().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A tap with no movement toggles the controls, which start visible, to hidden.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, service.controls.getVisibility());
        // A drag from (5, 5) to (25, 35) moves the window by the raw deltas, from (0, 0) to (20,
        // 30), and leaves the controls visible.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, 25, 35);
        touch(MotionEvent.ACTION_UP, 25, 35);
        assertEquals(View.VISIBLE, service.controls.getVisibility());
        assertEquals(20, params().x);
        assertEquals(30, params().y);
    }

    @Test
    public void backToFullAndCloseReleasePlayerAndRemoveWindow() {
        open(2, -1);
        idle(1000);
        // Full screen starts the activity as a new task carrying the list, index 2 and the current
        // position as "seek", then stops the service.
        service.fullscreen.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals(paths, intent.getStringArrayListExtra("favouritepaths"));
        assertEquals(2, intent.getIntExtra("pos", 0));
        assertEquals(service.textureView.getCurrentPosition(), intent.getFloatExtra("seek", 0), 0);
        assertTrue(stopped());
        // The player is captured first because onDestroy releases it; END is the shadow's state
        // after release.
        MediaPlayer player = player();
        service.onDestroy();
        idle(0);
        assertFalse(service.layout.isAttachedToWindow());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        open(0, -1);
        service.close.performClick();
        assertTrue(stopped());
        open(0, -1);
        player = player();
        // Replaying the intent saved in the foreground notification must remove the window,
        // release the player and stop the service.
        service.onStartCommand(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent(), 0, 2);
        idle(0);
        assertFalse(service.layout.isAttachedToWindow());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(stopped());
    }
}
