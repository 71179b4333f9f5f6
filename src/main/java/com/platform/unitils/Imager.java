/*
 * Lets the user choose an album image or a camera photo through an overlay, sends its path to
 * ClipImageActivity for cropping, and returns the cropped path to native code. Width, height and
 * action type are stored from each request, and capturePath is kept from the camera launch to its
 * result. onActivityResult must be forwarded here and moves the flow from pick or capture to crop,
 * and then to the callback. captureScreen reuses the same callback for a PNG of the window.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.platform.clipimage.ClipImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Imager extends FunctionBase {
    /**
     * Built once by getInstance; later activity arguments are ignored.
     */
    private static Imager _instance = null;

    private int imageHeight;
    private int imageWidth;

    /**
     * Non-null while the chooser overlay is shown; onClipImage returns early then, so only one
     * overlay exists at a time.
     */
    private View clipImageSelectView;

    public static final int START_ALBUM_REQUESTCODE = 128;
    public static final int CAMERA_WITH_DATA = 129;
    public static final int CROP_RESULT_CODE = 130;
    /**
     * Set by startCapture and read when CAMERA_WITH_DATA returns.
     */
    public String capturePath;

    private String imageActionType;
    private FrameLayout rootView = null;

    public static Imager getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new Imager(activity);
        }
        return _instance;
    }

    public Imager(Activity activity) {
        super(activity);
    }

    /**
     * eventType wins over ActionType; if neither key exists, the previous request's type is kept.
     * optInt gives 0 for a missing width or height.
     */
    public void onClipImage(JSONObject prms) {
        rootView = getRootView();
        System.out.println("onClipImage");
        if (clipImageSelectView != null) {
            return;
        }
        if (prms.has("eventType")) {
            imageActionType = prms.optString("eventType");
        }else if (prms.has("ActionType")) {
            imageActionType = prms.optString("ActionType");
        }

        imageWidth = prms.optInt("width");
        imageHeight = prms.optInt("height");

        LayoutInflater fInflater = LayoutInflater.from(activity);
        // The layout is looked up by name through findResID.
        clipImageSelectView = fInflater.inflate(findResID("clipimageselect", "layout"), null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout shieldevent = (RelativeLayout) clipImageSelectView.findViewById(findIdRes("shieldevent"));
        // Touching outside the choices closes the overlay without picking anything, and no
        // callback is sent; returning true consumes the touch.
        shieldevent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rootView.removeView(clipImageSelectView);
                clipImageSelectView = null;
                return true;
            }
        });
        final View albumView = clipImageSelectView.findViewById(findIdRes("album"));
        final View captureView = clipImageSelectView.findViewById(findIdRes("capture"));
        // One listener serves both buttons; after the chosen activity starts, the overlay is
        // removed and the field cleared so the next request can show it again.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == albumView) {
                    startAlbum();
                } else if (v == captureView) {
                    startCapture();
                }
                rootView.removeView(clipImageSelectView);
                clipImageSelectView = null;
            }
        };
        albumView.setOnClickListener(listener);
        captureView.setOnClickListener(listener);
        rootView.addView(clipImageSelectView, layoutParams);
    }

    /**
     * When no app handles GET_CONTENT it tries ACTION_PICK on the external image collection; if
     * that also fails, nothing is reported.
     */
    private void startAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            activity.startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // 打开本地相册
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, START_ALBUM_REQUESTCODE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

    }

    private void startCapture() {
        // 调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strBeginDate = sdf.format(new Date());
        // The photo goes to the external cache directory, named by its yyyyMMddHHmmss timestamp
        // with a .jpg ending.
        capturePath = activity.getExternalCacheDir() + "/" + strBeginDate + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        activity.startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    public void startCropImageActivity(String path) {
        // CROP_RESULT_CODE is the request code, so the cropped result reaches onActivityResult
        // under it.
        ClipImageActivity.startActivity(activity, path, imageWidth, imageHeight, CROP_RESULT_CODE);
    }

    /**
     * The same action type is sent under both keys. path may be null or "create_bitmap_error" as
     * well as a file path.
     */
    public void imageCallBack(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ActionType", imageActionType);
            jsonObject.put("eventType", imageActionType);
            jsonObject.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);

    }

    /**
     * Runs at once: it draws the decor view into a bitmap, saves it as a PNG and sends the path
     * with the action type taken from prms.
     */
    public void captureScreen(JSONObject prms) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        System.out.println("captureScreen");
        if (prms.has("eventType")) {
            imageActionType = prms.optString("eventType");
        }else if (prms.has("ActionType")) {
            imageActionType = prms.optString("ActionType");
        }
        imageWidth = prms.optInt("width");
        imageHeight = prms.optInt("height");

        Bitmap bitmap = getBitmapFromView(view);
        String path = saveBitmap(bitmap);

        imageCallBack(path);
    }

    /**
     * A view of zero width or height gives a null bitmap, and so does any exception while drawing.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = null;
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width != 0 && height != 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Lays the view out at the origin with its current size before drawing it onto the
                // ARGB_8888 canvas.
                view.layout(0, 0, width, height);
                view.draw(canvas);
            }
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes to the external cache directory under a yyyyMMddHHmmss timestamp with a .png ending.
     * A null bitmap, such as one from a zero-size view, throws inside compress and returns
     * "create_bitmap_error" instead of a path.
     */
    public String saveBitmap(Bitmap mBitmap) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strBeginDate = sdf.format(new Date());
        String path = activity.getExternalCacheDir() + "/" + strBeginDate + ".png";
        File f = new File(path);
        try {
            f.createNewFile();
        } catch (IOException e) {
            System.out.println("在保存图片时出错：" + e.toString());
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } catch (Exception e) {
            try {
                fOut.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            return "create_bitmap_error";
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * file URIs return their path directly; any other scheme is looked up in the content resolver.
     */
    public String getFilePath(Uri mUri) {
        try {
            if (mUri.getScheme().equals("file")) {
                return mUri.getPath();
            } else {
                return getFilePathByUri(mUri);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        Cursor cursor = activity.getContentResolver().query(mUri, null, null, null, null);
        try {
            // The path is the DATA column of the first row; an empty result has none.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Any non-OK result ends the flow silently. A camera photo and an album pick each go to the
     * crop screen, and the crop result's "crop_image" extra is sent back through imageCallBack.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                startCropImageActivity(new File(capturePath).getAbsolutePath());
                break;
            case START_ALBUM_REQUESTCODE:
                // The album URI is resolved to a file path, which may be null, before cropping.
                String sdString = getFilePath(data.getData());
                startCropImageActivity(sdString);
                break;
            case CROP_RESULT_CODE:
                String path = data.getStringExtra("crop_image");
                imageCallBack(path);
                break;

            default:
                break;
        }

    }

}
