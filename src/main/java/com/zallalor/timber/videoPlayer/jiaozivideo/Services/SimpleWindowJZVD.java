/*
 * Runs a floating video window on StandOutWindow that plays a list of media paths in order in a
 * ScalableVideoView. onCreate copies the list, index and resume position from static fields of
 * ActivityVideoPlayer. createAndAttachView inflates the layout, binds the buttons and starts the
 * first video through initViews and playVideo. playVideo prepares the source, onPrepared starts
 * playback and applies any pending seek, and onCompletion moves to the next index or stops the
 * service at the end of the list. The fullscreen button passes the list, index and position back
 * to ActivityVideoPlayer and stops the window.
 */
package com.zallalor.timber.videoPlayer.jiaozivideo.Services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.zallalor.timber.R;
import com.zallalor.timber.videoPlayer.jiaozivideo.ActivityVideoPlayer;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.util.ArrayList;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SimpleWindowJZVD extends StandOutWindow implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    View layout;

    ScalableVideoView textureView;
    ImageView play, prev, next, close, fullscreen,scale,windowSizeView;
    TextView title;
    RelativeLayout controls;
    FrameLayout root;
    JZVideoPlayerStandard jzVideoPlayerStandard;

    ArrayList<String> mediaItemArrayPaths;
    /**
     * Resume position handed over from the activity; -1 means no seek is pending, and it is reset
     * to -1 after onPrepared applies it or a video completes.
     */
    float seekValue = -1;
    boolean isPlaying = true;
    /**
     * pos indexes mediaItemArrayPaths for the current video; old_pos is kept in step with it by
     * the next, prev and completion handlers.
     */
    int pos;
    int old_pos;
    /**
     * Set by the next and prev buttons and cleared in onPrepared; while it is true, onCompletion
     * does not advance on its own.
     */
    boolean isForceNextPrev = false;
    ScalableType scaletype = ScalableType.FIT_CENTER;
    /**
     * Position saved on pause and sought back to on resume, so pausing at 12000 resumes at 12000.
     */
    int length;

    Context context;

    /**
     * Divisor for the window's width and height, cycled 2, 3, 4, 2 by toggleWindowSize.
     */
    int windowSize = 2;

    @Override
    public void onCreate() {
        super.onCreate();

        // These fields must be filled here, before createAndAttachView, because initViews calls
        // playVideo, which reads them.
        mediaItemArrayPaths = ActivityVideoPlayer.mediaItemArrayPaths;
        seekValue = ActivityVideoPlayer.seekValue;
        pos = ActivityVideoPlayer.pos;
        old_pos = pos;


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    @Override
    public String getAppName() {
        return "SimpleWindow";
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is inflated into the given frame.
        layout = inflater.inflate(R.layout.simple_tiny_jzvd, frame, true);

        // initViews already starts preparing the first video, so the listeners below are attached
        // after playback setup begins.
        initViews();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceUtils.stopService(SimpleWindowJZVD.class);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textureView.isPlaying()){
                    play.setImageResource(R.drawable.jz_play_normal);
                    textureView.pause();
                    length =textureView.getCurrentPosition();
                }else {
                    play.setImageResource(R.drawable.jz_pause_normal);
                    textureView.seekTo(length);
                    textureView.start();
                }
            }
        });
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current position goes along as the "seek" extra so the activity can resume
                // at the same point.
                seekValue = textureView.getCurrentPosition();
                Intent i = new Intent(getApplicationContext(), ActivityVideoPlayer.class);
                i.putExtra("favouritepaths", mediaItemArrayPaths);
                i.putExtra("pos", pos);
                i.putExtra("seek", seekValue);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
                // Stopped only after startActivity, so the activity receives the list, index and
                // position first.
                ServiceUtils.stopService(SimpleWindowJZVD.class);



            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches increment pos; the else branch first records pos in old_pos.
                if (old_pos == pos) {
                    pos++;
                } else {
                    old_pos = pos;
                    pos++;
                }
                // Stepping past the last item closes the window instead of wrapping around.
                if (pos < mediaItemArrayPaths.size() && pos >= 0) {
                    isForceNextPrev = true;
                    playVideo();
                } else {
                    ServiceUtils.stopService(SimpleWindowJZVD.class);

                }
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (old_pos == pos) {
                    pos--;
                } else {
                    old_pos = pos;
                    pos--;
                }
                // Only the lower bound is checked here, because this handler only decreases pos.
                if (pos >= 0) {
                    isForceNextPrev = true;
                    playVideo();
                } else {
                    ServiceUtils.stopService(SimpleWindowJZVD.class);

                }
            }
        });
        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScale();
            }
        });
        windowSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWindowSize();
            }
        });

    }

    void toggleWindowSize(){
        try {
            if (windowSize == 2){
                windowSize = 3;
            }else if (windowSize == 3){
                windowSize = 4;
            }else if (windowSize == 4){
                windowSize = 2;
            }
            // With windowSize 3 on a 1080 by 1920 screen, the window becomes 360 by 640; the scale
            // type is set again after the resize.
            updateViewLayout(0, new StandOutWindow.StandOutLayoutParams(0, ScreenUtils.getScreenWidth() / windowSize, ScreenUtils.getScreenHeight() / windowSize, Integer.MIN_VALUE, Integer.MIN_VALUE));
            textureView.setScalableType(scaletype);
        }catch (Exception e){
            Log.e("Ex",e.toString());
        }

    }

    /**
     * Called from playVideo on every change of pos, so the buttons' enabled state always follows
     * the current index.
     */
    void setnextandprev() {
        setNext();
        setPrev();
    }

    void setNext() {
        // For a list of 3 with pos 2, pos + 1 equals the size, so next is disabled.
        if (pos + 1 < mediaItemArrayPaths.size()) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }

    void setPrev() {
        if (pos - 1 >= 0) {
            prev.setEnabled(true);
        } else {
            prev.setEnabled(false);
        }
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {

        // Acting only on ACTION_UP makes one touch toggle the controls once, not on each move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showControls();
        }
        return super.onTouchBody(id, window, view, event);
    }

    /**
     * Toggles the controls; when they are shown, a hide is posted for 3000 ms later.
     */
    void showControls() {
        if (controls.getVisibility() == View.GONE) {
            controls.setVisibility(View.VISIBLE);
            controls.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controls.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            controls.setVisibility(View.GONE);
        }
    }

    void initViews() {
        textureView = layout.findViewById(R.id.textureview);
        play = layout.findViewById(R.id.play_tiny);
        next = layout.findViewById(R.id.next_tiny);
        prev = layout.findViewById(R.id.prev_tiny);
        close = layout.findViewById(R.id.close_tiny);
        controls = layout.findViewById(R.id.tiny_controls);
        root = layout.findViewById(R.id.root_tiny);
        title = layout.findViewById(R.id.title_tiny);
        fullscreen = layout.findViewById(R.id.backtofull_tiny);
        windowSizeView = layout.findViewById(R.id.window_size);
        scale = layout.findViewById(R.id.scale_tiny);


        // Runs last because playVideo uses title, next, prev, controls and textureView found
        // above.
        playVideo();
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
        // The window opens at a third of the screen width and height.
        return new StandOutWindow.StandOutLayoutParams(id, ScreenUtils.getScreenWidth() / 3, ScreenUtils.getScreenHeight() / 3, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public int getFlags(int id) {
        // Adds body dragging and keeps the window from taking focus.
        return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to close the SimpleWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification closes this window.
        return StandOutWindow.getCloseIntent(this, SimpleWindowJZVD.class, id);
    }

    @Override
    public boolean onClose(int id, Window window) {
        try {


            if (textureView != null) {
                textureView.stop();
                textureView.release();
                // Nulling the view makes a repeated close skip stop and release, and onCompletion
                // checks it for null.
                textureView = null;
            }
        } catch (Exception e) {
            Log.e("Ex", e.toString());
        }
        ServiceUtils.stopService(SimpleWindowJZVD.class);
        return super.onClose(id, window);
    }

    private void playVideo() {
        try {
            // An index outside the list throws here, and the catch below stops the service.
            String url = mediaItemArrayPaths.get(pos);
            title.setText(FileUtils.getFileName(url));
            setnextandprev();
            textureView.setDataSource(url);
            textureView.setOnCompletionListener(this);
            // Playback continues in onPrepared once the source is ready; completion is reported to
            // onCompletion.
            textureView.prepare(this);
            showControls();
        } catch (Exception e) {
            e.printStackTrace();
            ServiceUtils.stopService(SimpleWindowJZVD.class);
        }
    }

    void toggleScale(){
        try {
            // Cycles FIT_CENTER, FIT_XY, CENTER_CROP, then back; the icon shows the mode the next
            // tap selects.
            if (scaletype == ScalableType.FIT_CENTER){
                scaletype = ScalableType.FIT_XY;
                scale.setImageResource(R.drawable.jz_crop);
                textureView.setScalableType(scaletype);
            }else if (scaletype == ScalableType.FIT_XY){
                scaletype = ScalableType.CENTER_CROP;
                scale.setImageResource(R.drawable.jz_fit);
                textureView.setScalableType(scaletype);
            }else if (scaletype == ScalableType.CENTER_CROP){
                scaletype = ScalableType.FIT_CENTER;
                scale.setImageResource(R.drawable.jz_stretch);
                textureView.setScalableType(scaletype);
            }
        }catch (Exception e){
            Log.e("Ex",e.toString());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A pending seek is dropped when a video ends, so it is not applied to the next one.
        if (seekValue != -1) {
            seekValue = -1;
        }
        // Skips auto-advance right after a button has changed the video.
        if (!isForceNextPrev) {
            if (old_pos == pos) {
                pos++;
            } else {
                old_pos = pos;
                pos++;
            }
            if (pos < mediaItemArrayPaths.size() && pos >= 0) {
                // The view may already be released by onClose, so stop is called only while it
                // exists.
                if (textureView != null) {
                    textureView.stop();
                }
                playVideo();
            } else {

                ServiceUtils.stopService(SimpleWindowJZVD.class);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            isForceNextPrev = false;
            // Seeks right after starting, rounding the float position, so 45000.4 becomes 45000;
            // the seek is used once, then cleared.
            if (!textureView.isPlaying()) {
                textureView.start();
                if (seekValue != -1) {
                    textureView.seekTo(Math.round(seekValue));
                    seekValue = -1;
                }
            }
        } catch (Exception e) {
            Log.e("Ex", e.toString());
        }
    }
}
