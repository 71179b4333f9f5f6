/*
 * Exercises the game's image, screenshot, permission, language, PI-record and file-provider calls.
 * Each test starts the game and sends a named JSON call through GameDriver. It stands in for any
 * outside app by answering the oldest intent the game started for a result, then waits for the
 * reply in the Lua bridge, whose JSON part begins at the first '{' and names the result file. Test
 * pictures are solid red PNGs written to the external cache. MediaStoreStub plays the media store,
 * both for content Uris and for the screenshot watcher.
 */
package com.platform.unitils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivino.GameTemplate.GameTemplate;
import com.platform.clipimage.ClipImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import newsdk.activity.CropImageActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class ImagesLanguagePiTest {
    private GameTemplate game;

    @Before
    public void setUp() throws Exception {
        game = GameDriver.startGame();
    }


    /**
     * Writes a solid red PNG of width × height at quality 100 into the external cache. The size is
     * part of the file name, so pictures of different sizes never overwrite each other.
     */
    private File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(game.getExternalCacheDir(), "pick" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the oldest screen of another app (gallery, camera) that the activity started. */
    private static void answer(Activity caller, Intent data) {
        // caller must be the activity that started the intent, since the result is delivered to
        // it. The idle that follows lets the result's handling run before the test goes on.
        ShadowActivity.IntentForResult started = GameDriver.unhandled.remove(0);
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, data);
        GameDriver.idle();
    }

    @Test
    public void aPictureFromTheAlbumComesBackClipped() throws Exception {
        // Event 40 with a 64×64 target. Album must start ACTION_GET_CONTENT, and the 300×200
        // picture handed back must open ClipImageActivity and return as a 64×64 file.
        GameDriver.call("onClipImage", "{\"eventType\":\"40\",\"width\":64,\"height\":64}");
        GameDriver.tap("Album");
        assertEquals(Intent.ACTION_GET_CONTENT, GameDriver.unhandled.get(0).intent.getAction());
        answer(game, new Intent().setData(Uri.fromFile(picture(300, 200))));
        assertTrue(GameDriver.top() instanceof ClipImageActivity);
        GameDriver.tap("OK");
        String message = GameDriver.awaitMessage("\"ActionType\":\"40\"", "\"path\"");
        // The reply has text before its JSON, so parsing starts at the first '{'.
        Bitmap clipped = BitmapFactory.decodeFile(new JSONObject(message.substring(message.indexOf('{'))).getString("path"));
        assertEquals(64, clipped.getWidth());
        assertEquals(64, clipped.getHeight());

        // The picker's usual answer, a content Uri: its file is the DATA column.
        Cocos2dxLuaJavaBridge.received.clear();
        // received is cleared first so awaitMessage cannot match the first round's reply. Building
        // the stub registers it, so the content Uri below resolves to the 120×90 file; the clip
        // target is now 32.
        new MediaStoreStub().add(picture(120, 90).getAbsolutePath(), 1);
        GameDriver.call("onClipImage", "{\"eventType\":\"40\",\"width\":32,\"height\":32}");
        GameDriver.tap("Album");
        answer(game, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        GameDriver.tap("OK");
        message = GameDriver.awaitMessage("\"ActionType\":\"40\"", "\"path\"");
        assertEquals(32, BitmapFactory.decodeFile(new JSONObject(message.substring(message.indexOf('{'))).getString("path")).getWidth());
    }

    @Test
    public void aGalleryPictureForLuaIsSavedAndItsPathHandedToTheLuaFunction() throws Exception {
        // Lua passes a function id (7) and a directory. The picture is saved there as temp.jpg,
        // and the reply names function#7 with that path.
        String dir = game.getCacheDir().getAbsolutePath() + "/lua/";
        GameTemplate.GetImageFromGallery(7, dir);
        GameDriver.idle();
        answer(game, new Intent().setData(Uri.fromFile(picture(2048, 1024))));
        GameDriver.awaitMessage("function#7 " + dir + "temp.jpg");
        Bitmap saved = BitmapFactory.decodeFile(dir + "temp.jpg");
        // The 2048×1024 picture is expected back 1024 wide, half its width.
        assertEquals(1024, saved.getWidth());
    }

    @Test
    public void theCropScreenCropsAnAlbumPicture() throws Exception {
        // Type 1 opens CropImageActivity, which itself starts the picker, so the answer goes to
        // the crop screen and not to the game.
        GameDriver.call("openCropImageView", "{\"type\":\"1\"}");
        Activity crop = GameDriver.top();
        assertTrue(crop instanceof CropImageActivity);
        answer(crop, new Intent().setData(Uri.fromFile(picture(400, 300))));
        String message = GameDriver.awaitMessage("\"ActionType\":\"42\"", "\"errornu\":\"0\"");
        String path = new JSONObject(message.substring(message.indexOf('{'))).getString("imagePath");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // The 400×300 picture is expected back as a 200×200 crop, in reply 42 with errornu 0.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void aRefusedCameraAnswersTwo() {
        // Type 2 first asks for the camera permission. Denying it through
        // onRequestPermissionsResult with CODE_FOR_CAMERA2 must give reply 42 with errornu 2.
        GameDriver.call("openCropImageView", "{\"type\":\"2\"}");
        CropImageActivity crop = (CropImageActivity) GameDriver.top();
        assertEquals("android.permission.CAMERA", shadowOf(crop).getLastRequestedPermission().requestedPermissions[0]);
        crop.onRequestPermissionsResult(CropImageActivity.CODE_FOR_CAMERA2, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        GameDriver.awaitMessage("\"ActionType\":\"42\"", "\"errornu\":\"2\"");
    }

    @Test
    public void captureScreenGivesAPng() throws Exception {
        GameDriver.call("captureScreen", "{\"eventType\":\"41\"}");
        String message = GameDriver.awaitMessage("\"ActionType\":\"41\"");
        String path = new JSONObject(message.substring(message.indexOf('{'))).getString("path");
        assertTrue(path.endsWith(".png"));
        // Only the bounds are decoded, which is enough to compare the PNG's width with the
        // window's decor view.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(game.getWindow().getDecorView().getWidth(), bounds.outWidth);
    }

    @Test
    public void aScreenshotTakenWhileListeningTellsTheGame() {
        // Built before listening starts, so the watcher's queries reach this stub.
        MediaStoreStub media = new MediaStoreStub();
        GameDriver.call("systemScreenShot", "{\"isOpen\":\"1\"}");
        // DATE_ADDED is in seconds, so currentTimeMillis / 1000 + 1 dates the row one second ahead
        // of now.
        media.add("/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis() / 1000 + 1);
        GameDriver.awaitMessage("\"ActionType\":\"30\"", "Screenshot_1.png");
        // Turns the watcher off again at the end of the test.
        GameDriver.call("systemScreenShot", "{\"isOpen\":\"0\"}");
    }

    @Test
    public void checkPermissionAnswersTheRealState() {
        // Before any grant the reply is result 1; after the shadow application grants CAMERA, it
        // is result 0.
        GameDriver.call("checkPermission", "{\"permission\":\"CAMERA\"}");
        GameDriver.awaitMessage("\"ActionType\":\"32\"", "\"result\":\"1\"");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        GameDriver.call("checkPermission", "{\"permission\":\"CAMERA\"}");
        GameDriver.awaitMessage("\"ActionType\":\"32\"", "\"result\":\"0\"");
    }

    @Test
    public void setLanguageSwitchesTheAppsLocale() {
        // ja must become the ja_JP locale in the resources and be stored as ja under
        // locale_language in the multi_language preferences.
        GameDriver.call("setLanguage", "{\"language\":\"ja\"}");
        assertEquals(new Locale("ja", "JP"), game.getResources().getConfiguration().getLocales().get(0));
        assertEquals("ja", game.getSharedPreferences("multi_language", 0).getString("locale_language", ""));
    }

    @Test
    public void markTagLandsInThePiRecord() throws Exception {
        GameDriver.call("markTag", "{\"tag\":\"boss-fight\"}");
        // The tag is appended to files/pi/record.csv as a line ending ,tag,boss-fight. The same
        // record must also hold a sample entry.
        String record = new String(Files.readAllBytes(new File(game.getFilesDir(), "pi/record.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(record.contains(",tag,boss-fight\n"));
        assertTrue(record.contains(",sample,"));
    }

    @Test
    public void theFileProviderSharesOnlyItsRoots() throws Exception {
        // The provider's authority is the package name followed by .avatarfileprovider.
        String authority = game.getPackageName() + ".avatarfileprovider";
        File inside = new File(game.getFilesDir(), "share/a b.txt");
        inside.getParentFile().mkdirs();
        Files.write(inside.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(game, authority, inside);
        // A file under files/ maps to the files root with its space escaped as %20, and the Uri
        // opens back to the same content.
        assertEquals("content://" + authority + "/files/share/a%20b.txt", uri.toString());
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            // A file outside every root must be refused with IllegalArgumentException. A Uri whose
            // path climbs out with .. must fail to open with FileNotFoundException.
            FileProvider.getUriForFile(game, authority, new File("/etc/passwd"));
            fail("a file outside the roots was shared");
        } catch (IllegalArgumentException expected) {
        }
        try {
            game.getContentResolver().openInputStream(Uri.parse("content://" + authority + "/files/../../x"));
            fail("a path out of the root was opened");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    /** The media store's images, as the screenshot watcher queries them. */
    private static class MediaStoreStub extends ContentProvider {
        private final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
        /**
         * The last row added, as DATA then DATE_ADDED; it stays null until add is called.
         */
        private Object[] newest;

        MediaStoreStub() {
            // Registers this instance under the media authority as soon as it is built.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this);
        }

        void add(String path, long dateAdded) {
            newest = new Object[]{path, dateAdded};
            // Notifying the images Uri wakes any observer registered on it, and the idle lets that
            // observer query before add returns.
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            GameDriver.idle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query returns a new cursor holding at most the newest row. Projection,
            // selection and sort are ignored, so a query for one image id gets that same row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            if (newest != null) {
                cursor.addRow(newest);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
