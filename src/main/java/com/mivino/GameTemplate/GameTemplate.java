/*
 * A cocos2d-x activity that forwards each lifecycle and system callback to an SDK wrapper, and
 * lets Lua scripts take or pick a photo. The static methods record a Lua callback id and a save
 * directory, then start the camera or the gallery through the static instance set in onCreate.
 * onActivityResult reads those fields back, decodes a downscaled bitmap, saves it as temp.jpg and
 * calls the Lua function with its path. onCreate must run before any other callback, because they
 * all dereference the SDK and the static instance.
 */
package com.mivino.GameTemplate;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import newsdk.base.SDKWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GameTemplate extends Cocos2dxActivity {
    /**
     * MIME type matching any image, used for the gallery pick and the crop request.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int NONE = 0;
    /**
     * onActivityResult and the launch methods use the literals 1, 2 and 3, which equal PHOTOHRAPH,
     * PHOTOZOOM and PHOTORESOULT.
     */
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTORESOULT = 3;
    public static final int PHOTOZOOM = 2;
    /**
     * Set in onCreate and null before it, so the static Lua-facing methods need the activity to
     * exist.
     */
    private static Cocos2dxActivity instance;
    /**
     * The next three fields are written by GetImageFromCamera or GetImageFromGallery and read
     * later in onActivityResult, so only the latest request's values are used.
     */
    private static String mSavePath;
    private static String mTmpPhotoFileName;
    public static int photoCallBackFunction;
    public ByteArrayOutputStream mPhotoStream;
    SDKWrapper sdk = null;

    static {
        try {
            System.loadLibrary("new_sdk");
            System.loadLibrary("cocos2dlua");
        } catch (UnsatisfiedLinkError e) {
            // As in SDKFactory: a missing native library is fatal only on Dalvik.
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                throw e;
            }
        }
    }

    public static Cocos2dxActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        this.sdk = SDKWrapper.getShare();
        this.sdk.onCreate(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        LuaGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
        // Asks for 5/6/5 red/green/blue bits, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    public static void GetImageFromCamera(int functionID, String dirPath) {
        photoCallBackFunction = functionID;
        mSavePath = dirPath;
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp gives each capture its own file in the external storage root, and
        // onActivityResult rebuilds the same path from this name.
        mTmpPhotoFileName = "temp" + System.currentTimeMillis() + ".jpg";
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mTmpPhotoFileName)));
        instance.startActivityForResult(i, 1);
    }

    public static void GetImageFromGallery(int functionID, String dirPath) {
        photoCallBackFunction = functionID;
        mSavePath = dirPath;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        instance.startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Uri uri = null;
            // A cancelled result skips all photo handling but still reaches the SDK forwarding
            // below.
            if (resultCode != RESULT_CANCELED) {
                if (requestCode == 1) {
                    // The camera writes to the EXTRA_OUTPUT file, so the image is read back from
                    // that file and the returned intent is ignored.
                    uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mTmpPhotoFileName));
                }
                if (requestCode == 2 && data != null) {
                    uri = data.getData();
                }
                if (uri != null) {
                    System.out.printf("\u037c\u01ac\ufffd\u0635\ufffd%s\n", new Object[]{uri.getPath()});
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass only fills outWidth and outHeight without allocating pixels,
                    // so the sample size is known before the real decode.
                    opts.inJustDecodeBounds = true;
                    InputStream is = getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    float pw = opts.outWidth;
                    float ph = opts.outHeight;
                    float destmen = 1024.0f;
                    // Sample down so the longer side is close to 1024 pixels
                    int scale = (int) ((ph > pw ? ph : pw) / destmen);
                    System.out.println(new StringBuilder().append("\u771f\u5b9e\u9ad8\u5ea6\uff1a").append(ph).append("\u5bbd\u5ea6:").append(pw).append("scale:").append(scale).toString());
                    // Example: a 3000x2000 image gives 3000/1024 = 2.93, truncated to 2. An
                    // 800x600 image gives 0, which is raised to 1 so the image is decoded at full
                    // size.
                    if (scale <= 0) {
                        scale = 1;
                    }
                    opts.inSampleSize = scale;
                    opts.inJustDecodeBounds = false;
                    is = getContentResolver().openInputStream(uri);
                    Bitmap photo = BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    // If decoding fails and photo is null, this throws, the catch prints the trace
                    // and the Lua callback is never made.
                    int w = photo.getWidth();
                    int h = photo.getHeight();
                    System.out.println(new StringBuilder().append("\u7f29\u7565\u56fe\u9ad8\u5ea6\uff1a").append(h).append("\u5bbd\u5ea6:").append(w).toString());
                    File file = new File(mSavePath);
                    file.mkdirs();
                    // A fixed name, so each new photo overwrites the previous temp.jpg.
                    File listFile = new File(mSavePath, "temp.jpg");
                    FileOutputStream fos = new FileOutputStream(listFile);
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    this.mPhotoStream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, this.mPhotoStream);
                    if (this.mPhotoStream != null) {
                        // The path is built by plain concatenation, so it names the saved file
                        // only when mSavePath ends with a separator.
                        String pathOfUser = new StringBuilder().append(mSavePath).append("temp.jpg").toString();
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(photoCallBackFunction, pathOfUser, pathOfUser.length());
                        // The callback id is released after one call, so each new photo request
                        // must pass a fresh id through the static methods.
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(photoCallBackFunction);
                    }
                } else {
                    System.out.printf("-------------------uri\u03aa\ufffd\ufffd", new Object[0]);
                }
            }
        } catch (Exception e3) {
            // Any I/O, decode or null error ends the photo handling here without notifying Lua.
            e3.printStackTrace();
        }
        // The SDK sees every result, including cancels and a photo that cannot be opened, decoded
        // or saved, before the base activity.
        this.sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        try {
            // A result with request code 3 gets no photo handling in onActivityResult: uri stays
            // null, only the log branch runs, and then the SDK sees it.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // The lifecycle overrides notify the SDK before the base activity, except
        // onWindowFocusChanged, which calls super first.
        this.sdk.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        this.sdk.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        this.sdk.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.sdk.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        this.sdk.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        this.sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.sdk.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.sdk.onKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty without calling super, so the back key never finishes the activity; the key still
     * reaches the SDK through onKeyDown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRestart() {
        this.sdk.onRestart();
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.sdk.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        this.sdk.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        this.sdk.onTrimMemory(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.sdk.onWindowFocusChanged(hasFocus);
    }
}
