/*
 * Lets the user pick an image from the gallery or take a photo, crops it to a square with UCrop,
 * and reports the result to native code. The intent extra "type" chooses the source: "1" opens a
 * GET_CONTENT picker, and "2" opens the camera after a permission check. Each result arrives in
 * onActivityResult, which sends gallery and camera images into cropPhoto and the cropped output
 * into writeFileByBitmap. Every outcome goes out through AndroidNDKHelper as "receiveCallBack",
 * with status "0" on success, "1" on failure or cancel and "2" when camera permission is refused,
 * and the activity finishes after each report.
 */
package newsdk.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.platform.unitils.FileProvider;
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

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    private String mCameraImagePath;
    private Uri mCameraUri;

    /*相册*/
    private static final int PHOTOS = 666;
    /*相机*/
    private static final int CAMERA = 699;
    /*按比缩放截取图片大小*/
    private String width;
    private String height;
    /*截取图片压缩比例*/
    private String compress;

    public String type;

    public Uri uritempFile;

    /**
     * True from API 29 (Android 10), where the photo target is created through MediaStore instead
     * of a file path.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    public static final int CODE_FOR_CAMERA2 = 38502;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            // With no "type", or with a value other than "1" or "2", no picker or camera is
            // launched.
            onClipImage();
        }
    }

    /*裁剪图片*/
    public void onClipImage() {
        if (type != null) {
            if (type.equals("1")) {
                getPicFromAlbm();
            } else if (type.equals("2")) {
                /*判断相机权限*/
                if (checkCameraPermission()) {
                    getPicFromCamera();
                    BTLog.i(TAG,"CAMERA: 有权限");
                } else {
                    BTLog.i(TAG,"CAMERA: 请求权限");
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, CODE_FOR_CAMERA2);
                }
            }
        }
    }

    private boolean checkCameraPermission() {
        int hasCamera = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        // 0 is PackageManager.PERMISSION_GRANTED.
        return (hasCamera == 0);
    }

    /**
     * 版本适配
     */
    private void getPicFromCamera() {
        BTLog.i(TAG,"CAMERA: getPicFromCamera");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = null;
            if (isAndroidQ) {
                uri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        BTLog.i(TAG, "packageName: " + getPackageName());
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".avatarfileprovider", photoFile);
                    } else {
                        uri = Uri.fromFile(photoFile);
                    }
                }
            }
            // Stored because the camera writes to EXTRA_OUTPUT, and the CAMERA case in
            // onActivityResult reads the image from this field. If uri is null, the camera is not
            // started.
            mCameraUri = uri;
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAMERA);
            }
        } catch (Exception e) {
            BTLog.e(TAG,"getPicFromCamera-Exception: " + e.getMessage());
            cropFailedCallBack();
            finish();
        }

    }

    /**
     * 创建图片地址uri,用于保存拍照后的照片 Android 10以后使用这种方法
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        ContentValues values = new ContentValues();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * 自定义文件路径 Android 10以前用这种方法
     */
    private File createImageFile() throws IOException {
        // The file is named by a timestamp with second resolution and no extension, so two
        // captures in the same second share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()){
            storageDir.mkdir();
        }
        File tempFile = new File(storageDir,timeStamp);
        return tempFile;
    }

    /*从相册选择图片*/
    private void getPicFromAlbm() {
        // The picker returns the chosen image's uri in the result intent's data, which the PHOTOS
        // case reads.
        Intent pin = new Intent("android.intent.action.GET_CONTENT");
        pin.setType("image/*");
        startActivityForResult(pin, PHOTOS);
    }

    /*使用UCrop裁剪图片*/
    private void cropPhoto(Uri inputUri) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true); //隐藏下边工具栏
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//设置输出的格式是jpg
        options.setFreeStyleCropEnabled(true); //默认是false 比例裁剪

        //设置输出的名
        uritempFile = Uri.parse("file:///" +
                BaseSdk.instances.gameactivity.getFilesDir().getAbsolutePath() + "/small.jpg");
        BTLog.i(TAG,"cropPhoto: " + uritempFile);

        // The frame starts at 1:1, but free-style cropping lets the user change it. Output is
        // capped at 200 by 200 pixels, and the result comes back with UCrop.REQUEST_CROP.
        UCrop.of(inputUri, uritempFile)
                .withAspectRatio(1f, 1f) //剪裁比例
                .withMaxResultSize(200, 200)//输出的最大值
                .withOptions(options)
                .start(this);
    }


    // 根据Bitmap转化的文件写入文件
    public void writeFileByBitmap(Bitmap bitmap) {
        // The PNG always lands at cropImageFile/cropImage.png and replaces the previous one, since
        // the output stream truncates any existing file.
        String appDir = BaseSdk.instances.gameactivity.getFilesDir().getAbsolutePath() + "/cropImageFile";
        File appDirFile = new File(appDir);
        File avatarCipher = new File(appDirFile, "cropImage.png");
        if (!appDirFile.exists()){
            appDirFile.mkdirs();
        }
        try
        {
            avatarCipher.createNewFile();
            FileOutputStream out = new FileOutputStream(avatarCipher);
            //这里根据传过来的压缩比例进行压缩
            if (compress == null || compress.length() == 0){
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, Integer.parseInt(compress), out);
            }
            out.flush();
            out.close();
            HashMap<String, Object> resMap = new HashMap<String, Object>();
            // The File object itself, not a path string, is put under "imagePath" for
            // SDKHelper.callBack.
            resMap.put("imagePath",avatarCipher);
            cropSuccessCallBack(resMap);
            finish();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            BTLog.e(TAG, "FileNotFoundException: " + e.toString());
            cropFailedCallBack();
            finish();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            BTLog.e(TAG, "IOException: " + e.toString());
            cropFailedCallBack();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputStream inputStream;
        BTLog.i(TAG,"onActivityResult: requestCode: "+requestCode+"---resultCode: "+resultCode);
        /*处理结果为失败：用户关闭图片选择或者取消裁剪界面*/
        if (resultCode != RESULT_OK) {
            cropFailedCallBack();
            finish();
            if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                BTLog.e(TAG,"cropPhoto-cropError:" +cropError);
            }
        } else {
            switch (requestCode) {
                case PHOTOS:
                    // A null result intent throws NullPointerException here, which is only
                    // printed.
                    try {
//                      拿到盛放照片路径的uri变量
                        Uri uri = data.getData();
                        this.cropPhoto(uri);
                        BTLog.i(TAG,"PHOTOS: 成功");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case CAMERA:
                    try {
                        // The image is read from the target saved in getPicFromCamera rather than
                        // from data.
                        Uri uri = mCameraUri;
                        this.cropPhoto(uri);
                        BTLog.i(TAG,"CAMERA: 成功");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    BTLog.i(TAG,"cropPhoto-resultUri: "+resultUri);
                    // writeFileByBitmap reports success or failure itself. A FileNotFoundException
                    // from openInputStream is an IOException and lands in the catch below.
                    try {
                        /*读取裁剪后的图片*/
                        inputStream = getContentResolver().openInputStream(resultUri);
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        writeFileByBitmap(bitmap);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        BTLog.e(TAG, "IOException: " + e.toString());
                        cropFailedCallBack();
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled permission dialog can deliver empty arrays; those are ignored and the
        // activity stays open.
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == CODE_FOR_CAMERA2){
                if (permissions[0].equals("android.permission.CAMERA")
                        && grantResults[0] == 0) {             // 启动权限
                    getPicFromCamera();
                    BTLog.i(TAG,"CAMERA: 同意权限");
                } else {
                    BTLog.e(TAG,"CAMERA: 拒绝权限");
                    // Refusal is reported with status "2" rather than the failure status used
                    // elsewhere.
                    JSONObject jsobj = SDKHelper.callBack("42", "2",  "", null);
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsobj);
                    finish();
                }
            }
        }
    }



    /**
     * Status "1", used for cancel, crop error and I/O failure.
     */
    private void cropFailedCallBack() {
        JSONObject jsobj = SDKHelper.callBack("42", "1",  "", null);
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsobj);
    }

    /**
     * Status "0", carrying the map with the cropped image file.
     */
    private void cropSuccessCallBack(HashMap res) {
        JSONObject jsobj = SDKHelper.callBack("42", "0",  "", res);
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsobj);
    }

}
