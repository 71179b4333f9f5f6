/*
 * Lets the user pick an image from the gallery (type "1") or take one with the camera (type "2"),
 * crops it with the UCrop library, writes it out as a PNG and reports the result to native code.
 * onClipImage starts the flow; the host activity must forward onRequestPermissionsResult and
 * onActivityResult here, because each step continues only from those callbacks. mCameraUri carries
 * the photo location from the camera launch to its result, and compress carries the request's
 * quality value to writeFileByBitmap. Each outcome ends in cropSuccessCallBack or
 * cropFailedCallBack, which send a "receiveCallBack" message.
 */
package com.platform.unitils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;

/**
 * 头像裁剪功能
 */
public class CropImageView extends FunctionBase{

    /**
     * Request code passed to requestPermission for the camera and matched again in
     * onRequestPermissionsResult.
     */
    public static final int CODE_FOR_CAMERA2 = 38502;
    public static final int CODE_FOR_WRITE = 39048;

    private String width;
    private String height;
    private String compress;

    /**
     * Only the first getInstance call creates the object, so later calls ignore their activity
     * argument.
     */
    private static CropImageView _instance = null;

    /**
     * Fixed when the object is built; on Q and later the photo target is a MediaStore row, not a
     * file path.
     */
    private boolean isAndroidQ = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    private static final String TAG = "CropImageView";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
     * results apart by them.
     */
    private static final int CAMERA = 699;
    private static final int PHOTOS_CROP = 678;
    private static final int PHOTOS = 666;

    /**
     * Set just before the camera is launched and read when its result arrives; it stays null if no
     * target could be created.
     */
    private Uri mCameraUri;
    private String mCameraImagePath;

    public static CropImageView getInstance(Activity activity){
        if (_instance == null){
            _instance = new CropImageView(activity);
        }
        return _instance;
    }

    public CropImageView(Activity activity){
        super(activity);
    }

    /**
     * optString returns an empty string for a missing key, so a missing or unknown type matches
     * neither branch and no callback is sent.
     */
    public void onClipImage(JSONObject prms){
        String type = prms.optString("type");
        height = prms.optString("height");
        width = prms.optString("width");
        // Kept as a string and only parsed when the cropped image is written.
        compress = prms.optString("compress");

        if (type != null) {
            if (type.equals("1")) {
                getPicFromAlbm();
            } else if (type.equals("2")){

                // Without the permission the flow pauses here and resumes from
                // onRequestPermissionsResult with CODE_FOR_CAMERA2.
                if (BaseSdk.instances.checkPermission(Manifest.permission.CAMERA)){
                    getPicFromCamera();
                    BTLog.d(TAG, "CAMERA: 有权限");
                } else {
                    BTLog.d(TAG, "CAMERA: 请求权限");
                    BaseSdk.instances.requestPermission(Manifest.permission.CAMERA , CODE_FOR_CAMERA2);
                }
            }
        }
    }

    /**
     * The camera writes the full photo to photoUri; the result intent is not used for the image,
     * which is why the URI is stored in mCameraUri.
     */
    private void getPicFromCamera() {
        try {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri photoUri = null;
            if (isAndroidQ) {
                photoUri = createImageUri();
            } else {

                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If createImageFile threw, photoUri stays null, so no camera is launched and no
                // callback is sent.
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        BTLog.i(TAG, "packageName: " + activity.getPackageName());
                        //兼容Android7.0使用共享文件的方式
                        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".avatarfileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }

            }
            mCameraUri = photoUri;
            if (photoUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Grants the camera app write access to the content URI it was given.
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                activity.startActivityForResult(captureIntent, CAMERA);
            }
        } catch (Exception e) {
            // Any exception during launch is reported to native code as a failure.
            BTLog.e(TAG, "getPicFromCamera-Exception: " + e.getMessage());
            cropFailedCallBack();
        }

    }

    /**
     * 创建一条图片地址uri,用于保存拍照后的照片
     *
     * @return 图片的uri
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        // Inserts an empty row into the external image collection when external storage is
        // mounted, otherwise into the internal one; the returned URI is where the camera writes.
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Only builds the path; the file itself is created when the camera writes to it.
     */
    private File createImageFile() throws IOException {

        //创建用来保存照片的文件
        String imgSuffix = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()){
            storageDir.mkdir();
        }
        //临时文件
        File tempFile = new File(storageDir, imgSuffix);

        return tempFile;
    }

    private void getPicFromAlbm() {
        Intent pin = new Intent("android.intent.action.GET_CONTENT");
        // Any image type can be picked; the chosen content URI comes back under PHOTOS.
        pin.setType("image/*");
        activity.startActivityForResult(pin, PHOTOS);
    }

    /**
     * Crop destination, reset on every cropPhoto call.
     */
    public Uri uritempFile;

    /**
     * The crop is locked to a 1:1 ratio and scaled down to at most 200 by 200 pixels, saved as
     * JPEG. UCrop reports back to the activity's onActivityResult under UCrop.REQUEST_CROP.
     */
    private void cropPhoto(Uri data) {

        UCrop.Options options =new UCrop.Options();
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setFreeStyleCropEnabled(true);
        // Always the same file in the game activity's files directory, so each crop overwrites the
        // previous one.
        uritempFile = Uri.parse("file:///" + BaseSdk.instances.gameactivity.getFilesDir().getAbsolutePath() + "/small.jpg");
        BTLog.i(TAG, "cropPhoto: "+uritempFile);

        UCrop.of(data, uritempFile)
                .withAspectRatio(1, 1)
                .withMaxResultSize(200, 200)
                .withOptions(options)
                .start(activity);

    }

    public void writeFileByBitmap(Bitmap bitmap){

        // Every result goes to cropImageFile/cropImage.png under the game activity's files
        // directory, replacing any earlier image.
        String base_dir = BaseSdk.instances.gameactivity.getFilesDir().getAbsolutePath() + "/" + "cropImageFile";
        File file = new File(base_dir);
        File dest = new File(file, "cropImage.png");

        if (!file.exists()){
            //区别于file.mkdir()
            file.mkdirs();
        }

        try {
            // createNewFile returns false when the file exists; opening the stream truncates it
            // anyway, so the old content is replaced.
            dest.createNewFile();//生产新文件，相同文件不重复创建
            try (FileOutputStream out = new FileOutputStream(dest)) {
                if (compress == null || compress.length() == 0){
                    //默认压缩质量为100
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    // A non-numeric value throws NumberFormatException, which reports failure below.
                    bitmap.compress(Bitmap.CompressFormat.PNG, Integer.parseInt(compress), out);
                }

                out.flush();
            }

            HashMap hashMap = new HashMap();
            // The value stored is the File object itself, not its path string.
            hashMap.put("imagePath", dest);
            cropSuccessCallBack(hashMap);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            BTLog.e(TAG, "FileNotFoundException: "+e.toString());
            cropFailedCallBack();

        } catch (IOException | NumberFormatException e) {

            e.printStackTrace();
            BTLog.e(TAG, "IOException: "+e.toString());
            cropFailedCallBack();

        }

    }

    /**
     * Gallery and camera results each lead into cropPhoto, and the crop result is decoded and
     * written out. Any result other than RESULT_OK, including a cancelled picker, reports failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        BTLog.i(TAG, "onActivityResult: requestCode: "+requestCode+"---resultCode: "+resultCode);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTOS) {
                // 如果是直接从相册获取
                try {
                    // If the picker returned no intent, the NullPointerException is only logged
                    // and no callback is sent.
                    cropPhoto(data.getData());
                    BTLog.i(TAG, "PHOTOS: 成功");
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            } else if (requestCode == CAMERA) {
                // 如果是调用相机拍照时
                try {
                    cropPhoto(mCameraUri);
                    BTLog.i(TAG, "CAMERA: 成功");
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Reads the destination URI that UCrop put into the result intent, which is
                // uritempFile.
                Uri resultUri = UCrop.getOutput(data);
                BTLog.i(TAG, "cropPhoto-resultUri: " + resultUri);

                try {
                    InputStream inputStream = activity.getContentResolver().openInputStream(resultUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    writeFileByBitmap(bitmap);
                    inputStream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    BTLog.e(TAG, "IOException: "+e.toString());
                    cropFailedCallBack();

                }

            }
        } else {
            // The failure callback goes out before any UCrop error is logged.
            cropFailedCallBack();

            // 裁剪出错
            if (resultCode == UCrop.RESULT_ERROR) {
                Throwable cropError = UCrop.getError(data);
                BTLog.e(TAG, "cropPhoto-cropError:"+cropError);
            }

        }
    }

    /**
     * Only the first permission and its grant result are checked; empty arrays return with no
     * callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (permissions.length <= 0 || grantResults.length <= 0){
            return;
        }
        switch (requestCode) {
            case CODE_FOR_CAMERA2:
                if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getPicFromCamera();
                    BTLog.d(TAG, "CAMERA: 同意权限");
                } else {
                    // A denial shows a short toast and ends the flow with a failure callback.
                    Toast.makeText(activity, "拒绝会导致无法使用相机", Toast.LENGTH_SHORT).show();
                    BTLog.e(TAG, "CAMERA: 拒绝权限");
                    cropFailedCallBack();
                }
                break;
            default:
                break;
        }
    }


    private void cropFailedCallBack() {
        // Status "1" marks failure, with no data attached.
        JSONObject retval = SDKHelper.callBack("42","1","",null);
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", retval);
    }

    private void cropSuccessCallBack(HashMap hashMap) {
        // Status "0" marks success, with the map holding the image file as data.
        JSONObject retval = SDKHelper.callBack("42","0","",hashMap);
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", retval);
    }

}
