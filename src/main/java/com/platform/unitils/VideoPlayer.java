/*
 * Plays one video from an absolute file path or an app asset in a full-screen overlay on the
 * activity's root view, then reports how it ended through a callback. playVideo reads the JSON
 * options, creates the MediaPlayer and the overlay, and waits for the TextureView's surface. When
 * the surface appears, the player is bound to it, the prepare and size listeners are set and
 * preparation starts asynchronously. After preparation, playback starts and each video size change
 * reshapes the view for the chosen display mode. Errors, completion and a tap on the optional icon
 * all go through endPlay, which removes the overlay, releases the player and calls the callback.
 */
package com.platform.unitils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.platform.main.sdk.video.PlayVideoActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import newsdk.base.LogUnitils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends FunctionBase {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * Created with the first activity passed to getInstance; later calls return that same object
     * and ignore their argument.
     */
    private static VideoPlayer _instance = null;

    /**
     * These codes are the values handed to IPlayCallBack.endPlay.
     */
    public static final int PLAY_ERROR = -1;
    public static final int PLAY_FINISH = 0;
    private FrameLayout rootView = null;
    private TextureView mPlayView;
    private RelativeLayout playLayout;
    private MediaPlayer mediaPlayer;
    private Surface mSurface = null;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set on each playVideo call and read later by the video-size listener when it reshapes the
     * view.
     */
    public int mVideoMode = MODE_FITXY;  //1-居中裁剪 2-居中完整显示 3-拉伸铺满
    public static final int MODE_CENTER_CROP  = 1;
    public static final int MODE_CENTER_INSIDE = 2;
    public static final int MODE_FITXY  = 3;


    public static VideoPlayer getInstance(Activity activity){
        if (_instance == null){
            _instance = new VideoPlayer(activity);
        }
        return _instance;
    }

    public VideoPlayer(Activity activity){
        super (activity);
    }


    /**
     * Reads the JSON keys path, fit, mode, icon, iconX and iconY; a recognised mode overrides fit,
     * so fit "false" with mode "MODE_CENTER_CROP" gives crop, while an unknown mode keeps what fit
     * chose.
     */
    public void playVideo( JSONObject json, IPlayCallBack callback)
    {
        LogUnitils.printLog(TAG + "playVideo json="+ json);

        // The overlay matches its parent, so the screen size serves as the view size in the
        // transform math.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        rootView = getRootView();
        // Stored before the checks below, because the early-failure paths report through endPlay,
        // which calls this callback.
        this.callback = callback;

        if (rootView == null || json == null) {
            LogUnitils.printLog(TAG + "playVideo rootView or json is null");
            endPlay(PLAY_ERROR);
            return;
        }

        String path = json.optString("path");
        String fit = json.optString("fit");
        // Each video starts from the default stretch mode, whatever an earlier call chose.
        mVideoMode = MODE_FITXY;
        if ("false".equals(fit)) {
            mVideoMode = MODE_CENTER_INSIDE;
        }

        String mode = json.optString("mode");
        if ("MODE_CENTER_CROP".equals(mode) ) {
            mVideoMode = MODE_CENTER_CROP;
        } else if ("MODE_CENTER_INSIDE".equals(mode)) {
            mVideoMode = MODE_CENTER_INSIDE;
        } else if ("MODE_FITXY".equals(mode)) {
            mVideoMode = MODE_FITXY;
        }

        if (isNullOrEmpty(path)) {
            LogUnitils.printLog(TAG + "playVideo path is null");
            endPlay(PLAY_ERROR);
            return;
        }

        // Every occurrence of "assets/" is removed, so "assets/intro.mp4" becomes the asset name
        // "intro.mp4".
        if (path.startsWith("assets/")) {
            path = path.replace("assets/","");
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            // A leading slash means a filesystem path; anything else is opened as an asset through
            // a descriptor with its offset and length inside the APK, and that descriptor may be
            // closed once setDataSource returns.
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(path);
            }
            else {
                AssetFileDescriptor afd = activity.getAssets().openFd(path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "playVideo setDataSource e="+e.toString());
            endPlay(PLAY_ERROR);
            return;
        }

        playLayout = new RelativeLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(playLayout, layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mPlayView = new TextureView(activity);
            // Returning true consumes every touch, so taps do not reach views beneath the overlay.
            mPlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            RelativeLayout.LayoutParams framelayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            playLayout.addView(mPlayView, framelayout_params);
            playLayout.setBackgroundColor(Color.BLACK);                 //该背景最后变成了视频播放器的背景
            // Playback waits for this callback; prepareAsync is called only once the surface
            // exists.
            mPlayView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @SuppressLint("NewApi")
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    System.out.println("onSurfaceTextureAvailable");

                    mSurface = new Surface(surface);
                    mediaPlayer.setSurface(mSurface);
                    playSetListener();
                    mediaPlayer.prepareAsync();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    System.out.println("onSurfaceTextureSizeChanged");
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    System.out.println("onSurfaceTextureDestroyed");
                    // Only the Surface wrapper is released and cleared here.
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    System.out.println("onSurfaceTextureUpdated");
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for it.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUnitils.printLog(TAG + "onError whatError=" + what + " extra=" + extra);
                    endPlay(PLAY_ERROR);
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUnitils.printLog(TAG + "onCompletion");
                    endPlay(PLAY_FINISH);
                }
            });

        }

        // The icon is optional; without it the video plays alone.
        if (!json.has("icon")) return;

        String iconPath = null;
        int iconX = 0;
        int iconY = 0;
        try {
            iconPath = json.getString("icon");
            if (iconPath.startsWith("assets/")) {
               iconPath = iconPath.replace("assets/","");
            }
            // A missing coordinate reads as 0, placing the icon at the top-left corner.
            iconX = json.optInt("iconX");
            iconY = json.optInt("iconY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InputStream is = null;
        try {
            // Follows the same rule as the video path: a leading slash means a file, anything else
            // an asset.
            if (iconPath.startsWith("/")) {
                is = new FileInputStream(iconPath);
            } else {
                is = activity.getAssets().open(iconPath);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                // Not an image: the video plays without the icon, as with a missing file.
                throw new IOException("cannot decode " + iconPath);
            }

            ImageView img = new ImageView(activity);
            img.setImageBitmap(bitmap);
            // The size is scaled by getAdaptationScale, but the margins are raw pixels; a 100x50
            // bitmap on a 2272x1080 screen uses scale 1.6875 and becomes 168x84.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)(bitmap.getWidth() * getAdaptationScale()), (int)(bitmap.getHeight() * getAdaptationScale()));
            iconParams.leftMargin = iconX;
            iconParams.topMargin = iconY;
            playLayout.addView(img, iconParams);
            // The icon acts as a skip button and reports PLAY_FINISH, not an error.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endPlay(PLAY_FINISH);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (is!= null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both listeners are registered only from API 15 upward.
     */
    private void playSetListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // If the view or its texture is already gone, playback is ended as an error.
                    if (mPlayView == null || mPlayView.getSurfaceTexture() == null) {
                        endPlay(PLAY_ERROR);
                        return;
                    }
                    // The texture buffer is matched to the video's own pixel size before the view
                    // transform is recomputed.
                    mPlayView.getSurfaceTexture().setDefaultBufferSize(width, height);
                    updateTextureViewSize(width, height, mVideoMode);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (mPlayView == null || mPlayView.getSurfaceTexture() == null) {
                        endPlay(PLAY_ERROR);
                        return;
                    }
                    // The buffer size is set from the prepared video before start, so the first
                    // frames fill the buffer at full size.
                    mPlayView.getSurfaceTexture().setDefaultBufferSize(player.getVideoWidth(), player.getVideoHeight());
                    player.start();
                }
            });
        }
    }

    /**
     * Compares the current display with a 1136x640 reference and takes the smaller ratio, so
     * scaled content keeps its aspect ratio and fits on both axes; 2272x1080 gives 2.0 and 1.6875,
     * so it returns 1.6875.
     */
    public float  getAdaptationScale() {
        float defaultHeight = 640.0f;
        float defaultWidth = 1136.0f;

        WindowManager wm = activity.getWindowManager();
        float scaleWidth = wm.getDefaultDisplay().getWidth()  / defaultWidth;
        float scaleHeight = wm.getDefaultDisplay().getHeight()  / defaultHeight;

        return  (scaleWidth < scaleHeight) ? scaleWidth :scaleHeight;
    }

    private IPlayCallBack callback;

    public interface IPlayCallBack {
        public void endPlay(int errorCode);
    }

    /**
     * Removes the overlay, releases the player, then notifies; the two fields are nulled so a
     * repeated call skips those steps, but the callback runs on every call and must not be null.
     */
    private void endPlay(int errorCode) {

        if (rootView != null) {
            rootView.removeView(playLayout);
            rootView = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        callback.endPlay(errorCode);
    }

    /**
     * MODE_FITXY, like any other value, leaves the transform untouched, so the frame stays
     * stretched over the whole view.
     */
    public void updateTextureViewSize(int videoWidth, int videoHeight,int mode) {  //按显示模式更新视频view大小
        if (mode == MODE_CENTER_INSIDE)
        {
            updateTextureViewSizeCenter(videoWidth, videoHeight);
        }
        else if (mode == MODE_CENTER_CROP)
        {
            updateTextureViewSizeCenterCrop(videoWidth, videoHeight);
        }
    }

    /**
     * On a 1080x1920 screen with 1920x1080 video, sx is 0.5625 and sy is about 1.778; the larger
     * scale gives a 3413x1920 picture, which fills the height and has its sides cropped.
     */
    private void updateTextureViewSizeCenterCrop(int videoWidth, int videoHeight) {

        float sx = (float) mScreenWidth / (float) videoWidth;
        float sy = (float) mScreenHeight / (float) videoHeight;
        Matrix matrix = new Matrix();

        float maxScale = Math.max(sx, sy);
        //第1步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((mScreenWidth - videoWidth) / 2, (mScreenHeight - videoHeight) / 2);

        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale(videoWidth / (float) mScreenWidth, videoHeight / (float) mScreenHeight);

        //第3步,等比例放大或缩小,直到视频区的一边和View一边相等,另一边超出View的部分被裁剪
        matrix.postScale(maxScale, maxScale, mScreenWidth / 2, mScreenHeight / 2);

        // Only the drawing transform changes; the view keeps its full-screen bounds.
        mPlayView.setTransform(matrix);

        mPlayView.postInvalidate();
    }

    /**
     * Uses the smaller scale so the whole frame fits; with the same 1080x1920 screen and 1920x1080
     * video, 0.5625 gives 1080x607.5, with the black layout background showing above and below.
     */
    private void updateTextureViewSizeCenter(int videoWidth, int videoHeight) {
        float sx = (float) mScreenWidth / (float) videoWidth;
        float sy = (float) mScreenHeight / (float) videoHeight;

        Matrix matrix = new Matrix();
        //第1步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((mScreenWidth - videoWidth) / 2, (mScreenHeight - videoHeight) / 2);

        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale(videoWidth / (float) mScreenWidth, videoHeight / (float) mScreenHeight);

        //第3步,等比例放大或缩小,直到视频区的一边小于或等于View的另外一边。
        if (sx >= sy) {
            // sy is the smaller or equal ratio here, so the height is the limiting side.
            matrix.postScale(sy, sy, mScreenWidth / 2, mScreenHeight / 2);
        } else {
            matrix.postScale(sx, sx, mScreenWidth / 2, mScreenHeight / 2);
        }
        mPlayView.setTransform(matrix);

        mPlayView.postInvalidate();

    }

    /**
     * Compares exact classes, so a subclass of PlayVideoActivity returns false.
     */
    public boolean isPlayVideoActivity() {
        if (activity.getClass().equals(PlayVideoActivity.class)) {
            return true;
        }
        return false;
    }

}
