/*
 * Plays a sequence of splash screens from the platform/logo assets over the activity, then reports
 * completion to the native side. showLogoView attaches a full-screen layout, lists and sorts the
 * image and video files, and starts showSplashAnimation, which picks the file at index_logo. An
 * image runs a fade-in, hold and fade-out chain whose last listener calls showSplashAnimation
 * again; a video removes the overlay and starts PlayVideoActivity. When no file is left,
 * logoFinishCallBack removes the overlay, resets the index and sends the finish message.
 */
package com.platform.main.sdk.scene;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.platform.main.sdk.bean.SplashBean;
import com.platform.main.sdk.video.PlayVideoActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newsdk.base.BTLog;
import newsdk.base.InterfaceSDK;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BTShowLogo {

    /**
     * Position in LogoFiles of the next file to show; advanced once per file whether it plays or
     * is skipped, and reset to 0 only by logoFinishCallBack.
     */
    private int index_logo = 0;
    /**
     * Total seconds an image stays on screen, both fades included; logoRetain reads it when the
     * fade-in ends.
     */
    private int secondIndex = 3;
    private List<SplashBean> LogoFiles;
    /**
     * True from showLogoView until logoFinishCallBack.
     */
    public boolean isShowing;

    private Activity mActivity;                             //initialization parameter
    private WindowManager mWindowManager_logo;
    private LinearLayout mLinearLayout_logo;                //logo screen
    private LayoutParams mLayoutParams;
    private ImageView iv_logo;

    public BTShowLogo(Activity activity) {
        mActivity = activity;
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_STARTING,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
            PixelFormat.TRANSLUCENT);
        iv_logo = new ImageView(mActivity);
        mLinearLayout_logo = new LinearLayout(mActivity);
        mLinearLayout_logo.addView(iv_logo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
            , LayoutParams.MATCH_PARENT));
        mWindowManager_logo = mActivity.getWindowManager();
    }

    public void showLogoView(JSONObject prms) {
        isShowing = true;

        /**Keep the activity's current system UI visibility*/
        mLayoutParams.systemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        // A view can have only one parent, so it is detached first; adding it again while still
        // attached would throw.
        ViewGroup vg = ((ViewGroup) mLinearLayout_logo.getParent());
        if (vg != null) {
            vg.removeView(mLinearLayout_logo);
        }
        mActivity.addContentView(mLinearLayout_logo, mLayoutParams);
        // The list is null when the asset folder lists no entries, and empty when no name matches.
        LogoFiles = getSplashFileBean();
        if(LogoFiles == null || LogoFiles.size() ==0){
            logoFinishCallBack();
        }else{
            // SplashBean's own ordering decides the play order.
            Collections.sort(LogoFiles);
            for (SplashBean mSplashBean : LogoFiles) {
                BTLog.d("tag", "--所有信息-------" + mSplashBean.toString());
            }
            showSplashAnimation();
        }
    }

    /**Remove splash views*/
    private void removeLogoView() {
        try {
            if (mWindowManager_logo != null && mLinearLayout_logo != null) {
                ViewGroup vg = ((ViewGroup) mLinearLayout_logo.getParent());
                if (vg != null) {
                    vg.removeView(mLinearLayout_logo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**splash screen callback*/
    public void logoFinishCallBack() {
        removeLogoView();
        isShowing = false;
        index_logo = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ActionType", InterfaceSDK.kShowLogoFinish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the finish action through AndroidNDKHelper under the "receiveCallBack" name; the
        // catch covers only put, so the message is sent even if put fails.
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
    }

    /**Splash screen fade in animation*/
    private Animation logoFadeIn() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(900);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.startAnimation(logoRetain());
            }
        });
        return alphaAnimation;
    }

    /**Splash screen hold animation*/
    private Animation logoRetain() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        // The hold fills what the two 900 ms fades leave of secondIndex seconds: with 3 it lasts
        // 3000 - 1800 = 1200 ms, and with the minimum of 2 taken from a file name it lasts 200 ms.
        alphaAnimation.setDuration(secondIndex * 1000 - 900 * 2);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.startAnimation(logoFadeOut());
            }
        });
        return alphaAnimation;
    }

    /**Splash Screen Fade Out Animation*/
    private Animation logoFadeOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(900);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the fade-out advances the sequence by showing the file at index_logo,
                // which showNextLogoByImg has already moved on.
                showSplashAnimation();
            }
        });
        return alphaAnimation;
    }

    /**List the splash files found in the assets*/
    private List<SplashBean> getSplashFileBean() {
        AssetManager am = mActivity.getResources().getAssets();
        List<SplashBean> fileList = new ArrayList<SplashBean>();
        try {
            String[] fileName = am.list("platform" + File.separator + "logo");
            if (fileName == null || fileName.length == 0) {
                return null;
            } else {
                for (int i = 0; i < fileName.length; i++) {
                    // The extension runs from the last dot and is compared case-sensitively; a
                    // name with no dot makes substring throw, and the outer catch then returns the
                    // files collected so far.
                    String fileType = fileName[i].substring(fileName[i].lastIndexOf("."));
                    if (fileType.equals(".mp4") || fileType.equals(".png") || fileType.equals(".jpg")) {
                        SplashBean mSplashBean = new SplashBean();
                        mSplashBean.setFileName(fileName[i]);
                        mSplashBean.setLogoType(fileType);
                        // The base name splits on "_" into index, scale and seconds: "2_2_5.png"
                        // gives index 2, scale 2 and 5 seconds, "1.jpg" sets only the index, and
                        // parts after the third are ignored. A part that is not a number throws
                        // and ends the scan like a missing dot.
                        String[] index = fileName[i].substring(0, fileName[i].lastIndexOf(".")).split("_");
                        for (int j = 0; j < index.length; j++) {
                            if (j == 0) {
                                mSplashBean.setIndex(Integer.parseInt(index[0]));
                            } else if (j == 1) {
                                mSplashBean.setScale(Integer.parseInt(index[1]));
                            } else if (j == 2) {
                                mSplashBean.setSecond(Integer.parseInt(index[2]));
                            }
                        }
                        fileList.add(mSplashBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**Show Splash Animation*/
    private void showSplashAnimation() {
        // Runs at the start and after each file; once the index passes the last file it ends the
        // sequence.
        if (iv_logo != null && LogoFiles.size() > index_logo) {
            BTLog.d("tag", "0---------name:" + LogoFiles.get(index_logo).getFileName());
            String logoType = LogoFiles.get(index_logo).getLogoType();
            switch (logoType) {
                case ".jpg":
                case ".png":
                    showNextLogoByImg();
                    break;
                case ".mp4":
                    showNextLogoAnimationByVideo();
                    break;
            }
        } else {
            logoFinishCallBack();
        }
    }

    /**Show the next splash screen by image*/
    private void showNextLogoByImg() {
        try {
            secondIndex = 3;
            ImageView.ScaleType target = ImageView.ScaleType.FIT_XY;
            int backgroundColor = Color.WHITE;
            // This overwrites the default of 3 just above with the value from the file name, when that
            // leaves time for the two 900 ms fades.
            if (LogoFiles.get(index_logo).getSecond() >= 2) {
                secondIndex = LogoFiles.get(index_logo).getSecond();
            }
            AssetManager am = mActivity.getResources().getAssets();
            InputStream is = am.open("platform" + "/logo/" + LogoFiles.get(index_logo).getFileName());
            Bitmap bmp = BitmapFactory.decodeStream(is);
            // Scale 2 fits the whole image inside the screen and fills the bands left over with
            // the colour of its top-left pixel; any other value stretches it to the screen on
            // white.
            if (LogoFiles.get(index_logo).getScale() == 2) {
                target = ImageView.ScaleType.FIT_CENTER;
                backgroundColor = bmp.getPixel(0, 0);
            }
            is.close();
            iv_logo.setImageBitmap(bmp);
            iv_logo.startAnimation(logoFadeIn());
            iv_logo.setScaleType(target);
            mLinearLayout_logo.setBackgroundColor(backgroundColor);
            // The index moves on now, before the animations end, so the fade-out's call to
            // showSplashAnimation picks the following file.
            index_logo = index_logo + 1;
        } catch (IOException e) {
            // A missing or unreadable file is skipped: the index moves on and the next file is
            // tried at once, with no animation.
            System.out.println("未找到" + LogoFiles.get(index_logo).getFileName());
            index_logo = index_logo + 1;
            showSplashAnimation();
        }
    }

    /**Show next splash screen by video*/
    private void showNextLogoAnimationByVideo() {
        try {
            String path = "platform" + "/logo/" + LogoFiles.get(index_logo).getFileName();
            AssetManager am = mActivity.getResources().getAssets();
            // Opening and closing the stream only checks that the asset exists before the overlay
            // is removed; a missing file falls to the catch and is skipped.
            InputStream is = am.open(path);
            is.close();
            // The overlay comes off before the video starts; index_logo is not reset, so a later
            // showLogoView call resumes from the file after the video.
            removeLogoView();
            JSONObject json = new JSONObject();
            json.put("path", path);
            json.put("mode", "MODE_CENTER_CROP");
            index_logo = index_logo + 1;
            Intent intent = new Intent(mActivity, PlayVideoActivity.class);
            intent.putExtra("prms", json.toString());
            mActivity.startActivity(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // Zero for both animations starts the video activity with no transition.
                mActivity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            System.out.println("未找到" + index_logo + ".mp4视频");
            index_logo = index_logo + 1;
            showSplashAnimation();
        }
    }

}
