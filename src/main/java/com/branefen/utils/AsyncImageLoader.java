/*
 * Downloads an image file into Utils.getImgDir, then decodes it and shows it in an ImageView
 * through the static Handler. One shared instance is kept, and getLoader replaces its context with
 * the application context on every call. Decoded bitmaps are cached by image name as soft
 * references, so their memory can be reclaimed and the file is decoded again on a later lookup.
 */
package com.branefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class, and posted image work runs on that thread.
     */
    private static Handler handler = new Handler();
    private Map<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
    private Context context;
    private AsyncImageLoader() {
    }

    private static AsyncImageLoader mLoader;

    /**
     * Creates the instance lazily. The context is overwritten on each call, so getImgDir uses the
     * latest caller's application context.
     */
    public static AsyncImageLoader getLoader(Context context) {
        if (mLoader == null) {
            mLoader = new AsyncImageLoader();
        }
        mLoader.context = context.getApplicationContext();
        return mLoader;
    }

    /**
     * The cache is keyed by image name alone, not by directory. If decodeFile returns null, a
     * reference to null is stored, and the next lookup decodes again because get() yields null.
     */
    private Bitmap loadImage(String dir, String imgName) {
        Bitmap bitmap = null;
        if (mImageCache.containsKey(imgName)) {
            SoftReference<Bitmap> bitmapRef = mImageCache.get(imgName);
            bitmap = bitmapRef.get();
        }
        if (bitmap == null) {
            String fullImgPath = dir + File.separator + imgName;
            bitmap = BitmapFactory.decodeFile(fullImgPath);
            mImageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }

    public void setImage(ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 下载图片
     *
     * @param imageView
     * @param url
     * @param imgName
     */
    public void loadImage(final ImageView imageView, final String url, final String imgName) {
        final String dir = Utils.getImgDir(context);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onResponse(int statusCode, String responseBody) {
                // Only statusCode 0 counts as a finished download; any other code leaves the
                // ImageView unchanged.
                if (statusCode == 0) {//下载成功
                    onLoadComplete(imageView, dir, imgName);
                }
            }
        };
        HttpClient.defaultClient().downLoadFile(url, null, dir, imgName, callback);
    }

    private void onLoadComplete(final ImageView imageView, final String dir, final String imgName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks that the file exists on the handler's thread before decoding; a missing
                // file is skipped without a callback.
                if (Utils.fileIsExists(dir, imgName)) {
                    Bitmap bitmap = loadImage(dir, imgName);
                    setImage(imageView, bitmap);
                }
            }
        });
    }

}
