// Stand-in for ScalableVideoView, which no registry here serves: a scaling TextureView player.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener {

    final MediaPlayer player = new MediaPlayer();
    ScalableType scalableType = ScalableType.FIT_CENTER;
    Surface surface;

    /**
     * Here attrs only reaches TextureView. The library's view also reads its scalableType
     * attribute from attrs, while this stub always starts at FIT_CENTER.
     */
    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player.setOnVideoSizeChangedListener(this);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(String path) throws IOException {
        player.reset();
        player.setSurface(surface);
        player.setDataSource(path);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        float videoWidth = player.getVideoWidth(), videoHeight = player.getVideoHeight();
        float width = getWidth(), height = getHeight();
        if (videoWidth * videoHeight * width * height == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Only fit-center, crop and stretch are computed here, while the library derives a matrix
        // for each of its many types.
        if (scalableType != ScalableType.FIT_XY) {
            float scale = scalableType == ScalableType.FIT_CENTER
                    ? Math.min(width / videoWidth, height / videoHeight)
                    : Math.max(width / videoWidth, height / videoHeight);
            matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2, height / 2);
        }
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScalableType(scalableType);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setScalableType(scalableType);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
