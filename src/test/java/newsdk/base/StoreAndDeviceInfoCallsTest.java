/*
 * Checks the game calls that read or store data: the key-value store, device identifiers and info,
 * memory, locale, network link, screen brightness, file paths and the checkMethod lookup. Each
 * test starts a fresh game, sets up the device through Robolectric shadows or the JVM locale,
 * makes a bridge call with GameDriver.call, and compares the string it returns, which is often
 * JSON, with what was set up. The store calls go through BTUserDefault, so a value set by a call
 * can also be read directly with that class.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.mivino.GameTemplate.GameTemplate;
import com.platform.main.sdk.save.BTUserDefault;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class StoreAndDeviceInfoCallsTest {
    private GameTemplate game;

    @Before
    public void setUp() throws Exception {
        game = GameDriver.startGame();
    }

    @Test
    public void theKeyValueStoreKeepsValues() {
        GameDriver.call("setStringForKey", "{\"key\":\"best\",\"value\":\"9000\"}");
        assertEquals("9000", GameDriver.call("getStringForKey", "{\"key\":\"best\"}"));
        assertEquals("9000", new BTUserDefault(game).getStringForKey("best"));
        // A key that was never set reads back as an empty string, not null.
        assertEquals("", GameDriver.call("getStringForKey", "{\"key\":\"never\"}"));
        GameDriver.call("setUnityCommandLineArguments", "{\"commandLine\":\"-force-gles30\"}");
        // The command-line call has no key of its own; its value is stored under
        // GraphicsDeviceType, in the same store.
        assertEquals("-force-gles30", GameDriver.call("getStringForKey", "{\"key\":\"GraphicsDeviceType\"}"));
        GameDriver.call("flush", "{}");
        // After flush, the store no longer has the key set at the start, so it reads back empty
        // like a key that was never set.
        assertEquals("", GameDriver.call("getStringForKey", "{\"key\":\"best\"}"));
    }

    @Test
    public void deviceIdsAndInfo() throws Exception {
        // The phone-state permission has to be granted before the IMEI can be read; the same ID
        // also appears in getExtraStat further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("861234567890123", GameDriver.call("getIMEI", "{}"));
        // The answer must match DeviceUuidFactory's UUID for this context.
        assertEquals(DeviceUuidFactory.getUUID(game).toString(), GameDriver.call("getUuid", "{}"));
        JSONObject info = new JSONObject(GameDriver.call("getDeviceInfo", "{}"));
        assertEquals("com.mivino.GameTemplate", info.getString("PackageName"));
        JSONObject extra = new JSONObject(GameDriver.call("getExtraStat", "{}"));
        assertEquals("861234567890123", extra.getString("IMEI"));
        assertTrue(extra.has("android_id"));
        // This only checks that the answer is a JSON object with a SensorName string; the value
        // itself is not checked.
        new JSONObject(GameDriver.call("getSensorInfo", "{}")).getString("SensorName");
    }

    @Test
    public void memoryLocaleAndLink() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        memory.totalMem = 4096L * 1024 * 1024;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        JSONObject info = new JSONObject(GameDriver.call("getMemoryInfo", "{}"));
        // Memory is reported in kilobytes: 512 MiB is 536870912 bytes, and dividing by 1024 gives
        // 524288; in the same way 4096 MiB becomes 4194304.
        assertEquals("524288", info.getString("availMem"));
        assertEquals("4194304", info.getString("totalMem"));

        // This changes the JVM-wide default locale, so any later test in the same JVM that reads
        // it will see Japan.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JP", GameDriver.call("getLocaleCountryCode", "{}"));
        // The SDK's _localeInfo field is emptied so that the answer reflects the Japanese locale
        // set above, giving JPY and "ja".
        BaseSdk.instances._localeInfo = "";
        JSONObject locale = new JSONObject(GameDriver.call("getLocaleInfo", "{}"));
        assertEquals("JPY", locale.getString("CurrencyCode"));
        assertEquals("ja", locale.getString("Language_Script"));

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        link.setMtu(1500);
        // The link properties are attached to the active network, which is where getLinkProperties
        // reads them from.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        JSONObject linkInfo = new JSONObject(GameDriver.call("getLinkProperties", "{}"));
        assertEquals("wlan0", linkInfo.getString("InterfaceName"));
        assertEquals(1500, linkInfo.getInt("Mtu"));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), null);
        // When the active network has no link properties, the answer is an empty JSON object, not
        // an error.
        assertEquals("{}", GameDriver.call("getLinkProperties", "{}"));
    }

    @Test
    public void screenBrightnessIsSetAndRead() {
        GameDriver.call("setMainScreenBrightness", "{\"brightness\":\"0.4\"}");
        assertEquals("0.4", GameDriver.call("getMainScreenBrightness", "{}"));
        GameDriver.call("setMainScreenBrightness", "{\"brightness\":\"3\"}");
        // A brightness above the range is capped: "3" is stored and read back as "1.0".
        assertEquals("1.0", GameDriver.call("getMainScreenBrightness", "{}"));
    }

    @Test
    public void pathsAndFiles() throws Exception {
        String ca = GameDriver.call("getCaPath", "{}");
        // The CA path points to a real file that holds PEM certificate text.
        assertTrue(new String(Files.readAllBytes(new File(ca).toPath()), StandardCharsets.US_ASCII).startsWith("-----BEGIN CERTIFICATE-----"));
        // getFileData returns the file's bytes as Base64; decoding them gives the game's JSON
        // config.
        String config = new String(Base64.decode(GameDriver.call("getFileData", "{\"filename\":\"platform/game_config.json\"}"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals("gametemplate", new JSONObject(config).getString("gn"));
        assertEquals(game.getFilesDir().getAbsolutePath(), GameDriver.call("getWritablePath", "{}"));
        assertEquals(game.getFilesDir().getAbsolutePath(), GameDriver.call("getFilesDir", "{}"));
        assertTrue(new File(GameDriver.call("getSDCardPath", "{}")).isDirectory());
        // The OBB name is built as the given name, then ".1.", then the package name, then ".obb",
        // inside that package's folder under Android/obb.
        assertTrue(GameDriver.call("generateSaveFileName", "{\"obbName\":\"patch\"}")
                .endsWith("/Android/obb/com.mivino.GameTemplate/patch.1.com.mivino.GameTemplate.obb"));
    }

    @Test
    public void checkMethodTellsWhetherTheSdkHasTheCall() {
        // "0" means the call exists and "1" means it does not; this is the reverse of a true/false
        // flag.
        assertEquals("0", GameDriver.call("checkMethod", "{\"funcName\":\"getUserInformation\"}"));
        assertEquals("1", GameDriver.call("checkMethod", "{\"funcName\":\"noSuchCall\"}"));
    }
}
