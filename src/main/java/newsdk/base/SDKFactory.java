/*
 * Returns one shared InterfaceActivity implementation, created on the first call and cached in a
 * static field for every later call. It first copies a packaged asset into private storage, where
 * the native decrypt call writes the dex file, checks that file against a hash read from another
 * asset, marks it read-only and loads the release class from it. If anything in that path throws,
 * it tries the release class and then the debug class from the app's own class path. The native
 * library that supplies decrypt is loaded in the static initializer before any of this runs.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SDKFactory {

    /**
     * Cached result; once set, getSDK returns it without looking at the Activity passed in.
     */
    private static InterfaceActivity sdk = null;

    public static InterfaceActivity getSDK(Activity con) {

        if (sdk != null) {
            return sdk;
        }
        BTLog.init(con);
        try {
            try {

                // extPath is set before any copyDex call, because copyDex writes its decrypted
                // output to that path. The file name carries the app version code, so a new
                // version never reuses an older file.
                File dexDir = con.getDir("dex", Context.MODE_PRIVATE);
                String versionCode = PlatformUtil.getVersionCode(con);
                File file = new File(dexDir, "ext_" + versionCode + ".dex");
                extPath = file.getAbsolutePath();

                // Null when the hash asset is missing or unreadable. In that case the dex is
                // copied once and used without a hash check.
                String extMd5 = getExtMd5(con);

                // Up to five checks. A mismatch deletes the file so the next pass copies it again.
                // On the last pass (i == 1) the file is left as it is and loading goes on.
                for (int i = 5; i > 0; i--) {
                    if (extMd5 == null || extMd5.length() == 0) {
                        copyDex(con);
                        Log.e("BTSDK_JAVA", "extMd5 is null");
                        break;
                    }

                    // 文件不存在 - 拷贝
                    if (!file.exists()) {
                        Log.i("BTSDK_JAVA", "ext is not existed");
                        copyDex(con);
                    }

                    // 验证 MD5
                    String md5 = PlatformUtil.getFileMD5(extPath);
                    if (extMd5.equals(md5)) {
                        // MD5 一致
                        break;
                    }
                    // MD5 不一致
                    Log.e("BTSDK_JAVA", "extMd5 is different i = " + (i - 1));
                    if (i - 1 > 0) {
                        file.delete();
                    }
                }

                // make the extracted dex read-only before loading it
                ArrayList<String> cmd = new ArrayList<>();
                cmd.add("chmod");
                cmd.add("-w");
                cmd.add(extPath);
                Process p = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
                p.waitFor();
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    Log.d("Output", line);
                }

                String optimizedDirectory = con.getCacheDir().getAbsolutePath();

                // The app's class loader is the parent, so InterfaceActivity resolves to the same
                // type as in this class and the cast below succeeds.
                DexClassLoader cl = new DexClassLoader(extPath, optimizedDirectory, null, con.getClassLoader());

                Class<?> SDKClass = null;
                SDKClass = cl.loadClass(releaseClassName);
                sdk = (InterfaceActivity) SDKClass.newInstance();
                Log.d("BTSDK_JAVA", "use dex class");
            } catch (Exception e) {

            }
            // Reached only when the dex path threw or did not set sdk. Every exception there is
            // swallowed.
            if (sdk == null) {
                try {
                    Class<?> SDKClass = null;
                    SDKClass = Class.forName(releaseClassName);
                    sdk = (InterfaceActivity) SDKClass.newInstance();
                    Log.d("BTSDK_JAVA", "use class");
                } catch (Exception e) {

                }
            }
        } finally {
            // The debug class is tried last, and only if both earlier attempts left sdk null. The
            // method can still return null.
            if (sdk == null) {
                try {
                    Log.d("BTSDK_JAVA", "use test class");
                    Class<?> SDKClass = null;
                    SDKClass = Class.forName(debugClassName);
                    sdk = (InterfaceActivity) SDKClass.newInstance();
                } catch (Exception e) {

                }
            }
        }
        return sdk;
    }

    /**
     * Gives the class of the cached SDK, or null if getSDK has not yet produced one. The Context
     * is not used.
     */
    public static Class<?> getDispatcherSDK(Context con) {
        if (sdk != null) {
            return sdk.getClass();
        }
        return null;
    }

    static String extLibName = "ex.bt";
    static String extLibMd5 = "ex.hash";
    /**
     * Target path of the decrypted dex. getSDK sets it, and copyDex needs it already set.
     */
    static String extPath;

    /**
     * Clears and recreates the whole dex directory, so any older files there are removed. It then
     * streams the asset into a temporary file, has the native decrypt write the result to extPath,
     * and deletes the temporary file.
     */
    private static void copyDex(Context con) throws IOException {

        File dexDir = con.getDir("dex", Context.MODE_PRIVATE);
        delete(dexDir);
        dexDir.mkdir();

        File tmpFile = new File(dexDir, "tem.dex");
        InputStream in = con.getAssets().open(extLibName);

        FileOutputStream out = new FileOutputStream(tmpFile);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
        out.close();
        in.close();
        int i = decrypt(tmpFile.getAbsolutePath(), extPath);
        tmpFile.delete();
        Log.d("tag", "i=" + i);
    }

    /**
     * Reads only the first line of the hash asset. Any failure returns null instead of throwing.
     */
    static String getExtMd5(Context con) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getAssets().open(extLibMd5)));
            String ret = reader.readLine();
            reader.close();
            return ret;
        } catch (Exception ignored) {
        }
        return null;
    }

    static String releaseClassName = "newsdk.dispatcher.SDKDispatcher";
    static String debugClassName = "newsdk.test.dispatcher.SDKDispatcherTest";

    public static native int decrypt(String src_path, String dest_path);

    /**
     * Deletes depth-first: children go before their directory, because a non-empty directory
     * cannot be deleted. Null or missing paths are ignored.
     */
    static void delete(File f) {
        if (f == null) {
            return;
        }

        if (!f.exists()) {
            return;
        }

        if (f.isDirectory()) {
            for (File item : f.listFiles()) {
                delete(item);
            }
        }

        f.delete();
    }

    static {
        // decrypt needs this library. The load error is rethrown only on a VM that reports itself
        // as Dalvik, so on other VMs the class still loads.
        try {
            System.loadLibrary("new_sdk");
        } catch (UnsatisfiedLinkError e) {
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                throw e;
            }
        }
    }
}
