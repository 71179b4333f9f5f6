/*
 * Gathers facts about the device, the app and the network for an Android app, and adds helpers for
 * files, assets, hashing and preferences, all as static methods. getDeviceInfo is the main path:
 * it calls most of the other getters in turn and packs their results into one JSONObject, then
 * merges in crash fields saved under "GameCrashInfo". Several getters cache their first result in
 * static fields for the life of the process. getAppMemory also keeps a 30-second throttle and a
 * pid list it builds once. getUpSign sorts request parameters, joins them with a key and hashes
 * the text through getMD5.
 */
package newsdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.bt.http.HttpParams;
import com.platform.main.sdk.save.BTUserDefault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PlatformUtil {

	/**
	 * Cached Build.MODEL, filled on the first getModel call.
	 */
	private static String model = null;
	/**
	 * Cached ANDROID_ID. It becomes "" when the lookup gives null, so the setting is not queried
	 * again.
	 */
	private static String androidID = null;
	/**
	 * Summed PSS of the app's processes, as last computed by getAppMemory. It is returned
	 * unchanged while the 30-second window is open.
	 */
	static int appMemoryTotal = 0;
	/**
	 * Time of the last getAppMemory refresh, in seconds since the epoch; 0 means it has never
	 * refreshed.
	 */
	static long appMemoryTotalLastTime = 0;
	/**
	 * Cached "<n>Mb" text from getTotalExternalStorage; null until the first call.
	 */
	private static String M_TotalExternalStorage = null;
	/**
	 * 0 means the value is not known yet. A failed reflection also leaves 0, so the lookup runs
	 * again on every call until it succeeds.
	 */
	private static double s_BatteryCapacity = 0;
	/**
	 * null until getCpuFreqs has run once; after that it holds the map text.
	 */
	private static String s_cpuFreqs = null;
	/**
	 * An empty string means the resolution has not been measured yet.
	 */
	private static String m_resolutions = "";

	/**
	 * Pids of the processes whose name contains the package name. The list is built once and
	 * reused on later calls without being rebuilt.
	 */
	private static int[] pids;

	/**
	 * Returns "" for a null context. The result also stays "" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersionName(Context act) {
		if (act == null) {
			return "";
		}
		String pkName = getPackageName(act);
		String versionName = "";
		try {
			versionName = act.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Same package lookup as getVersionName, but returns the integer versionCode as decimal text.
	 */
	public static String getVersionCode(Context act) {
		if (act == null) {
			return "";
		}
		String pkName = getPackageName(act);
		String versionCode = "";
		try {
			versionCode = String.valueOf(act.getPackageManager().getPackageInfo(pkName, 0).versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getPackageName(Context act) {
		if (act == null) {
			return "";
		}
		String packageName = act.getApplicationContext().getPackageName();
		return packageName;
	}

	/**
	 * Asks ActivityManager for the OpenGL ES version in the device configuration, logs it and
	 * returns it.
	 */
	public static String getGLVersion(Activity act) {
		ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		BTLog.d("glversion", String.valueOf(info.getGlEsVersion()));
		return info.getGlEsVersion();
	}

	/**
	 * Reads only the first line of /proc/meminfo, cuts from "MemTotal:" onward and strips every
	 * non-digit, so "MemTotal:  3809276 kB" becomes "3809276". An I/O failure returns "".
	 */
	public static String getTotalMemory() {
		String memTotal = "";
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 2048);
			String memoryLine = br.readLine();
			String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
			br.close();
			memTotal = subMemoryLine.replaceAll("\\D+", "");
		} catch (IOException e) {
		}
		return memTotal;
	}

	/**
	 * Scans /proc/meminfo for the line starting with MemAvailable and returns its digits. If the
	 * line is absent or reading throws, the ActivityManager fallback below is used.
	 */
	public static String getAvailableMemory(Activity act) {
		try {
			String path = "/proc/meminfo";
			FileReader fileReader = new FileReader(path);
			BufferedReader br = new BufferedReader(fileReader);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("MemAvailable"))
					break;
			}
			br.close();
			fileReader.close();
			// line is null here when the loop reached the end of the file without a match, so
			// control falls through to the fallback.
			if (line != null) {
				Pattern pattern = Pattern.compile("[^0-9]");
				Matcher matcher = pattern.matcher(line);
				String availMem = matcher.replaceAll("");
				return availMem;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 读取 /proc/meminfo 失败时改用 ActivityManager
		ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// availMem is in bytes; dividing by 1024 gives kilobytes, the unit /proc/meminfo lists.
		// For example, 2147483648 bytes gives "2097152".
		return String.valueOf((int) (memoryInfo.availMem / 1024));
	}

	/**
	 * Returns the summed PSS of the app's processes and recomputes it at most once per 30 seconds.
	 * Inside the window it returns the cached appMemoryTotal without touching the system.
	 */
	public static String getAppMemory(Activity act) {
		long timestampInSeconds = System.currentTimeMillis() / 1000;
		// Example: last refresh at 1000 s and a call at 1029 s gives a difference of 29, so the
		// cached value is returned.
		if (timestampInSeconds - appMemoryTotalLastTime < 30) {
			return String.valueOf(appMemoryTotal);
		}
		try {

			// On API 28 and lower, the first call only stamps the time and returns 0. The first
			// real measurement therefore happens on a call made 30 s or more later.
			if (appMemoryTotalLastTime == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				appMemoryTotalLastTime = timestampInSeconds;
				return String.valueOf(appMemoryTotal);
			}
			appMemoryTotalLastTime = timestampInSeconds;
			ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);

			// Matching is by substring, so processes whose name begins with the package name and
			// adds a suffix after a colon are counted too.
			if (pids == null || pids.length <= 0) {
				List<Integer> pid = new ArrayList<Integer>();
				for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : am.getRunningAppProcesses()) {
					if (runningAppProcessInfo.processName.indexOf(act.getPackageName()) != -1)
						pid.add(runningAppProcessInfo.pid);
				}
				pids = new int[pid.size()];
				for (int i = 0; i < pid.size(); i++) {
					pids[i] = pid.get(i);
				}
			}
			// The total is reset before summing. If getProcessMemoryInfo throws, the total stays 0
			// and the timestamp has already moved, so 0 is served for the next 30 seconds.
			appMemoryTotal = 0;
			Debug.MemoryInfo[] self_mi = am.getProcessMemoryInfo(pids);
			for (int i = 0; i < self_mi.length; i++) {
				appMemoryTotal += self_mi[i].getTotalPss();
			}

		} catch (Exception e) {
		}

		return String.valueOf(appMemoryTotal);
	}

	/**
	 * Delegates to DeviceUuidFactory and returns "" when that call throws.
	 */
	public static String getUuid(Activity act) {
		String uuid = "";
		try {
			uuid = DeviceUuidFactory.getUUID(act).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Loads platform.ini from the assets as Properties and returns its "filename" entry. It gives
	 * null when the key is absent and "" when the file cannot be read.
	 */
	public static String getInstallFileName(Activity act) {

		String fileName = "";
		try {
			InputStreamReader inputStream2 = new InputStreamReader(act.getResources().getAssets().open("platform.ini"));
			Properties p = new Properties();
			p.load(inputStream2);
			inputStream2.close();
			fileName = p.getProperty("filename");
		} catch (Exception e) {
			BTLog.w("BTSDK_JAVA", "no platform.ini");
		}
		return fileName;
	}

	/**
	 * Classifies the active network as "wifi", "mobile_2G", "mobile_3G", "mobile_4G", "mobile",
	 * "unknown" or "none". Any exception keeps the starting value "none".
	 */
	public static String getNetwork(Activity act) {
		String network = "none";
		try {
			ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();
			if (null != info && info.isAvailable() && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					// The type name is compared exactly with "WIFI"; every other connected type
					// goes through the mobile subtype switch.
					if (info.getTypeName().equals("WIFI"))// 判断是否是WIFI网络
					{
						network = "wifi";
					} else // 判断是否是移动网络
					{
						String strSubTypeName = info.getSubtypeName();
						switch (info.getSubtype()) {
							//网络类型为GPRS或CDMA，说明是2G网络
							case TelephonyManager.NETWORK_TYPE_GPRS: {
								network = "mobile_2G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_EDGE: {
								network = "mobile_2G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_CDMA: {
								network = "mobile_2G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_1xRTT: {
								network = "mobile_2G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_IDEN: {
								network = "mobile_2G";
								break;

							}
							//网络类型为UMTS或HSDPA，说明是3G网络
							case TelephonyManager.NETWORK_TYPE_UMTS: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_HSDPA: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_HSUPA: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_HSPA: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_EVDO_0: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_EVDO_A: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_EVDO_B: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_EHRPD: {
								network = "mobile_3G";
								break;

							}
							case TelephonyManager.NETWORK_TYPE_HSPAP: {
								network = "mobile_3G";
								break;

							}
							// 网络类型为LTE，说明是4G网络
							case TelephonyManager.NETWORK_TYPE_LTE: {
								network = "mobile_4G";
								break;

							}
							// Subtypes not listed above land here. A name match on one of three 3G
							// standards gives "mobile_3G"; anything else gives the generic
							// "mobile".
							default: {
								if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")// 中国移动3G
										|| strSubTypeName.equalsIgnoreCase("WCDMA")// 中国联通3G
										|| strSubTypeName.equalsIgnoreCase("CDMA2000"))// 中国电信3G
								{
									network = "mobile_3G";
									break;

								} else {
									network = "mobile";
									break;

								}
							}
						}

					}

				} else {
					// Reached when the info reports connected but its state is not CONNECTED.
					network = "unknown";
				}
			} else {
				network = "none";
			}

		} catch (Exception e) {
		}
		return network;
	}

	public static String getIMEI(Activity act) {
		return DeviceUuidFactory.getIMEI(act);
	}

	public static String getModel() {
		if (model == null)
			model = android.os.Build.MODEL;
		return model;
	}

	/**
	 * The value is cached after the first call; a null from the settings provider is stored as "".
	 */
	public static String getAndroidID(Activity context) {
		if (androidID == null)
			androidID = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidID == null)
			androidID = "";
		return androidID;
	}

	/**
	 * Builds the device report, with every value stored as a string. Any exception that escapes a
	 * getter, such as the unchecked one from getScreenOffTimeout, stops the remaining puts: keys
	 * already added stay and later keys are missing.
	 */
	public static JSONObject getDeviceInfo(Activity act) {

		JSONObject back = new JSONObject();

		try {
			back.put("AppVersion", getVersionName(act));
			back.put("AppVersionCode", getVersionCode(act));
			back.put("PackageName", getPackageName(act));
			back.put("SystemVersion", Build.VERSION.RELEASE);
			back.put("Model", getModel());
			back.put("MemoryTotal", getTotalMemory());
			back.put("MemoryFree", getAvailableMemory(act));
			back.put("MemoryApp", getAppMemory(act));
			back.put("UUID", getUuid(act));
			back.put("Time", String.valueOf(BaseSdk.timeI));
			back.put("FileName", getInstallFileName(act));
			back.put("GLversion", getGLVersion(act));
			back.put("Network", getNetwork(act));
			back.put("IMEI", getIMEI(act));
			back.put("Ncpu", String.valueOf(getNumberOfCPUCores()));
			back.put("MaxFreq", getMaxCpuFreq());
			back.put("SystemFreeSize", String.valueOf(getAvailableSystemFreeSpace()));
			back.put("ExtendFreeSize", String.valueOf(getAvaliableExtendFreeSpace()));
			back.put("DeviceType", getDeviceType(act));
			back.put("LibraryArch", BaseSdk.getLibraryArchJava());
			back.put("CarrierName", getCarrierName(act));
			back.put("Resolution", getResolution(act));
			back.put("CpuAbi", android.os.Build.CPU_ABI);
			back.put("CpuAbi2", android.os.Build.CPU_ABI2);
			back.put("SupportedAbis", Arrays.asList(android.os.Build.SUPPORTED_ABIS).toString());
			back.put("CpuFreqs", getCpuFreqs());
			// Appends the unit text to the double from getBatteryCapacity, so 4000.0 becomes
			// "4000.0nWh"; 0.0 is reported when reflection failed.
			back.put("BatteryCapacity", getBatteryCapacity(act)+"nWh");
			back.put("BatteryPropertyCapacit", "" + getBatteryPropertyCapacit(act));
			back.put("TotalExternalStorage", getTotalExternalStorage());
			back.put("CpuName", getCpuName());
			back.put("ScreenOffTimeout", getScreenOffTimeout(act));
			back.put("DnsInfo", getDnsInfo(act));

			// Crash fields are stored as the text of one JSON object. Each key is copied over as a
			// string and replaces any key of the same name put above.
			String json = new BTUserDefault(act).getStringForKey("GameCrashInfo");
			if (json != null && json.length() > 0) {
				JSONObject crashInfo = new JSONObject(json);
				Iterator<String> iterator = crashInfo.keys();
				while (iterator.hasNext()) {
					String nameValuePair = iterator.next();
					back.put(nameValuePair, crashInfo.optString(nameValuePair));
					BTLog.i("DeviceInfo", nameValuePair + ":" + crashInfo.optString(nameValuePair));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		BTLog.i("DeviceInfo", back.toString());
		return back;
	}

	/**
	 * Converts the timeout from milliseconds to whole seconds, truncating, so 30000 gives "30". A
	 * missing setting is rethrown as an unchecked exception.
	 */
	public static String getScreenOffTimeout(Context context) {
		int timeout;

		try {
			timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			throw new RuntimeException(e);
		}
		return "" + timeout / 1000;
	}

	/**
	 * Returns the text after the first colon and its following whitespace on the first line of
	 * /proc/cpuinfo. The limit of 2 keeps any later colons inside the value. An I/O failure
	 * returns null.
	 */
	public static String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}

			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Total size of external storage in decimal megabytes (bytes / 1000 / 1000), cached after the
	 * first call. For example, 64000000000 bytes gives "64000Mb".
	 */
	public static String getTotalExternalStorage() {
		if (M_TotalExternalStorage != null)
			return M_TotalExternalStorage;
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSizeLong();
		long totalBlocks = stat.getBlockCountLong();
		long totalSize = blockSize * totalBlocks;
		// 将字节转换为人类可读的格式
		System.out.println("Total storage: " + totalSize / 1000 / 1000 + " Mb");

		return M_TotalExternalStorage = String.valueOf(totalSize / 1000 / 1000) + "Mb";
	}

	// 返回电池的瞬时电流
	public static int getBatteryPropertyCapacit(Context context) {
		BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		// BatteryManager reports this property in microamperes; the value can be negative while
		// the battery discharges.
		int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
		return capacity;
	}

	// 通过反射 PowerProfile 获取电池额定容量
	private static double getBatteryCapacity(Context context) {

		// Cache check; a stored 0 means the value is still unknown, so the reflection is tried
		// again.
		if (s_BatteryCapacity != 0)
			return s_BatteryCapacity;

		double capacity = 0;
		try {

			// Uses reflection on a hidden framework class. Any failure leaves capacity at 0 and
			// prints the stack trace.
			Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
			capacity = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(powerProfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s_BatteryCapacity = capacity;
	}

	/**
	 * Groups cores by their maximum frequency, in the kHz that sysfs lists, and renders the counts
	 * with Map.toString, for example "{1800000=4, 2400000=4}". HashMap order is unspecified. Cores
	 * whose file throws IOException are skipped, and the result is cached even when the map is
	 * empty.
	 */
	private static String getCpuFreqs() {
		if (s_cpuFreqs != null) {
			return s_cpuFreqs;
		}
		int numCores = Runtime.getRuntime().availableProcessors();
		Map<Long, Integer> cpuMaxFreqList = new HashMap<>();

		for (int i = 0; i < numCores; i++) {

			try {
				RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq", "r");
				String line = reader.readLine();

				long maxFreqCpu = Long.parseLong(line);
				if (cpuMaxFreqList.containsKey(maxFreqCpu)) {
					cpuMaxFreqList.put(maxFreqCpu, cpuMaxFreqList.get(maxFreqCpu) + 1);
				} else {
					cpuMaxFreqList.put(maxFreqCpu, 1);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return s_cpuFreqs = cpuMaxFreqList.toString();
	}

	/**
	 * Returns true only when the manifest requests android.permission.BLUETOOTH and either there
	 * is no adapter or its name is empty. It returns false when the permission is not requested,
	 * when the adapter has a name, or when the package is not found.
	 */
	public static boolean nothasBluetooth(Activity act) {
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] registedPermissions = packageInfo.requestedPermissions;
			if (!Arrays.asList(registedPermissions).contains("android.permission.BLUETOOTH")) {
				BTLog.w("BlueTooth:", "permissions not be granted");
				return false;
			} else {
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				if (ba == null) {
					BTLog.w("BlueTooth result1:", "true");
					return true;
				}

				String name = ba.getName();

				if (TextUtils.isEmpty(name)) {
					BTLog.i("BlueTooth result2:", "true");

					return true;
				} else {
					BTLog.i("BlueTooth result3:", "false");
					return false;
				}

			}
		} catch (NameNotFoundException e) {			
			BTLog.w("BlueTooth:", "NameNotFoundException");
		}
		return false;
	}

	/**
	 * Returns false while BaseSdk has no instance or game activity; otherwise returns whether the
	 * stored device type is "1".
	 */
	public static boolean isEmulator() {
		if (BaseSdk.instances == null || BaseSdk.instances.gameactivity == null)
			return false;
		return "1".equals(getDeviceType(BaseSdk.instances.gameactivity));
	}

	/**
	 * Decides "1" for an x86 or x86_64 ABI and "0" otherwise, but only on the first call. The
	 * value is saved in the private preferences file "BT_Info_DeviceType", and later calls return
	 * the stored value without checking the ABIs again.
	 */
	public static String getDeviceType(Activity act) {

		boolean isX86=false;
		if( Arrays.asList(android.os.Build.SUPPORTED_ABIS).contains("x86") || Arrays.asList(android.os.Build.SUPPORTED_ABIS).contains("x86_64"))
		{
			isX86=true;
		}
		SharedPreferences pref = act.getSharedPreferences("BT_Info_DeviceType", Activity.MODE_PRIVATE);
		String devicetype = pref.getString("devicetype", "");
		if(devicetype.isEmpty())
		{
			if(isX86)
				devicetype="1";
			else
				devicetype="0";
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("devicetype", devicetype);
			editor.commit();
		}
		BTLog.d("deviceType:",devicetype);
		
		return devicetype;
	}

	/**
	 * 获取CPU核数
	 *
	 * @return
	 */
	public static int getNumberOfCPUCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * 获取CPU最大频率【单位GHz】
	 *
	 * @return
	 */
	public static String getMaxCpuFreq() {
		// Reads each core's cpuinfo_max_freq in kHz, keeps the largest and formats it as GHz.
		// 2841600 gives 2.8416, which prints as "2.84". Any failure resets the value to 0, which
		// the "#.00" pattern prints as ".00" with no leading zero.
		int maxFreq = 0;
		try {
			for (int i = 0; i < getNumberOfCPUCores(); i++) {
				String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
				File cpuInfoMaxFreqFile = new File(filename);
				if (cpuInfoMaxFreqFile.exists()) {
					byte[] buffer = new byte[128];

					try (FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile)) {
						stream.read(buffer);
					}
					int endIndex;
					// Counts the leading ASCII digits, so the newline and the unused zero bytes of
					// the buffer are left out of the parsed text.
					for (endIndex = 0; buffer[endIndex] >= '0' && buffer[endIndex] <= '9' && endIndex < buffer.length; endIndex++) {
					}

					String str = new String(buffer, 0, endIndex);
					Integer freqBound = Integer.parseInt(str);
					if (freqBound > maxFreq) {
						maxFreq = freqBound;
					}
				}
			}
		} catch (Exception e) {
			maxFreq = 0;
		}
		DecimalFormat df = new DecimalFormat("#.00");
		String freq = df.format(maxFreq / 1000000.0);
		return freq;
	}

	/**
	 * 获取系统分区可用空间【单位KB】
	 *
	 * @return
	 */
	public static long getAvailableSystemFreeSpace() {
		// getFreeSpace returns bytes; dividing by 1024 gives kilobytes.
		long romFreeSpace = Environment.getDataDirectory().getFreeSpace() / 1024;
		System.out.println("romFreeSpace=" + romFreeSpace);
		return romFreeSpace;

	}

	/**
	 * 获取扩展SD卡存储空间
	 *
	 * @return
	 */
	public static long getAvaliableExtendFreeSpace() {
		// Returns free space on external storage in kilobytes when it is mounted, and 0 in any
		// other state.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 获取SDCard可用空间大小
			long SDFreeSpace = Environment.getExternalStorageDirectory().getFreeSpace() / 1024;
			System.out.println("SDFreeSpace=" + SDFreeSpace);
			return SDFreeSpace;
		} else {
			System.out.println("SD卡不存在");
			return 0;
		}
	}

	/**
	 * Tries the name as a filesystem path first and falls back to an asset with the same name. It
	 * sizes the buffer from available() and fills it with a single read. Returns null when both
	 * opens fail.
	 */
	public static byte[] readFile(String fileName,Context con) {
		byte[] buffer=null;
		try {
			InputStream fin =  null;
			
			try {
				fin = new FileInputStream(fileName);
			} catch (Exception e) {
				fin=con.getResources().getAssets().open(fileName);
			}
			
			int length = fin.available();
			 buffer = new byte[length];
			fin.read(buffer);
			fin.close();
		} catch (Exception e) {

		}
		return buffer;
	}
	
	/**
	 * Returns the file as Base64 with DEFAULT flags, which insert line breaks every 76 characters.
	 * It stays "" when encoding throws.
	 */
	public static String readFileWithEncode(String fileName,Context con) {
		String res="";
		try {
			byte[] buffer=	readFile(fileName, con);
			res =	Base64.encodeToString(buffer, Base64.DEFAULT);
			buffer.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Decodes the bytes with the platform default charset; an unreadable file gives "".
	 */
	public static String readFileWithString(String fileName,Context con) {
		String res="";
		byte[] buffer=	readFile(fileName, con);
		if(buffer!=null) {
			res =	new String(buffer);
			buffer.clone();
			return res;
		}else {
			return "";
		}
	}

	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, two characters per digest byte.
	 */
	public static String getMD5(String s) {
		char[] hexDigits ={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'}; 
	        try {
	        	byte[] btInput = s.getBytes("UTF-8");
	            MessageDigest mdInst = MessageDigest.getInstance("MD5");
	            mdInst.update(btInput);
	            byte[] digest = mdInst.digest();
	            int j = digest.length;
	            char str[] = new char[j * 2];
	            int k = 0;
	            for (int i = 0; i < j; i++)
	            {
	                byte byte0 = digest[i];
	                
	                // The mask drops the sign extension: byte 0xA7 becomes the int 0xFFFFFFA7, >>>
	                // 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, so "a" is written before "7".
	                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
	                str[k++] = hexDigits[byte0 & 0xf];
	            }            
	            return new String(str);
	        } catch (Exception e) {
	            e.printStackTrace();
	            return "";
	        }
	    
	}
	
	/**
	 * Feeds the file into the digest in 2048-byte chunks. Any failure to open or read the file
	 * returns "".
	 */
	public static String getFileMD5(String path) {
		File f = new File(path);
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[2048];
			int len = 0;
			FileInputStream fis = new FileInputStream(f);
			while ((len = fis.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
			fis.close();
		} catch (Exception e) {   
			e.printStackTrace();
			return "";
		}
		byte[] md5Bytes = md5.digest();
		// Padded to 32 hex digits, so a digest that begins with a zero keeps it.
		return String.format("%032x", new BigInteger(1, md5Bytes));
	}
	
	/**
	 * Sorts the entries by value in descending string order and joins them as key=value with no
	 * separator. It then appends key and hashes the result, so {a=1, b=2} with key "k" hashes
	 * "b=2a=1k". Collections.sort is stable, so entries with equal values keep their entrySet
	 * order.
	 */
	public static String getUpSign(HttpParams params, String key) {
		String sign = "";
		List<Entry<String, String>> entryList = new LinkedList<Map.Entry<String, String>>(params.entrySet());
		Collections.sort(entryList, new Comparator<Entry<String, String>>() {

			@Override
			public int compare(Entry<String, String> ele1, Entry<String, String> ele2) {
				return ele2.getValue().compareTo(ele1.getValue());
			}
		});
		for (int i = 0; i < entryList.size(); i++) {

			sign += entryList.get(i).getKey() + "=" + entryList.get(i).getValue();
		}
		LogUnitils.printLog("sign:\n" + sign);
		sign += key;
		return getMD5(sign);
	}
	
	/**
	 * Activity.getPreferences uses a file tied to the activity's class, so a value is shared only
	 * among calls made with the same activity class. A missing key gives "".
	 */
	protected static String readSharedPreferences(Activity ac, String key) {
		SharedPreferences preferences = ac.getPreferences(Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * commit writes the change synchronously before returning.
	 */
	protected static void setSharedPreferences(Activity ac, String key, String value) {
		SharedPreferences preferences = ac.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String  getCarrierName(Activity ac)
	{
		TelephonyManager telephonyManager = ((TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getSimOperatorName();
	}
	
	/**
	 * Copies an asset to toPath, creating a missing parent with mkdir, which creates only that one
	 * level. An existing file is truncated and overwritten. Returns 1 on success and 0 on any
	 * exception.
	 */
	public static int CopyAssets(Context context, String assetFileName, String toPath) {

		AssetManager assets = context.getAssets();
		try {
			
			InputStream in = assets.open(assetFileName);

			if (!new File(toPath).getParentFile().isDirectory()){
				new File(toPath).getParentFile().mkdir();
			}
			new File(toPath).createNewFile();
			OutputStream out = new FileOutputStream(toPath);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			return 1;
		} catch (Exception e) {
			BTLog.e("tag", "CopyAssets" + e.getMessage());
			return 0;
		}

	}

	/**
	 * Splits the name at its last '/', lists that asset folder and checks for the exact file name.
	 * "data/a.txt" lists "data" and looks for "a.txt"; a name with no slash lists the asset root
	 * "".
	 */
	public static boolean FileExistInAssets(String fileName, Context context) {
		try
		{
			String superPath = "";
			String file = fileName;
			if (fileName.lastIndexOf("/") >= 0) {
				superPath = fileName.substring(0, fileName.lastIndexOf("/"));
				file = fileName.substring(fileName.lastIndexOf("/") + 1);
			}
			List<String> filelist = Arrays.asList(context.getResources().getAssets().list(superPath));
			return filelist.contains(file);
		}catch(IOException e)
		{
			BTLog.e("tag", "FileExistInAssets" + e.getMessage());
			return false;
		}
		
	}


	/**
	 * Returns the real display size in pixels as "width*height", for example "1080*2400", cached
	 * after the first call.
	 */
	public static String getResolution(Context context)
	{
		if(!m_resolutions.isEmpty()) {
			return m_resolutions;
		}
		Point outSize=new Point();
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealSize(outSize);
		int x=outSize.x;
		int y=outSize.y;
		return m_resolutions=x+"*"+y;
	}
	
	/**
	 * Joins the active network's DNS server addresses with commas and keeps the trailing comma, so
	 * two servers give "A,B,". Any exception, for instance when there is no active network, gives
	 * "".
	 */
	public static String getDnsInfo(Context context){
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network network = connectivityManager.getActiveNetwork();
			LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
			List<InetAddress> dnsServers = linkProperties.getDnsServers();
			StringBuilder dnsServerInfo = new StringBuilder();
			for (InetAddress dnsServer : dnsServers) {
				dnsServerInfo.append(dnsServer.getHostAddress()).append(",");
			}
			BTLog.i("tag", "dnsServerInfo:" + dnsServerInfo.toString());
			BTLog.i("tag", "linkProperties:" + linkProperties.toString());
			return dnsServerInfo.toString();
		} catch (Exception e) {
			BTLog.i("tag", "getDnsInfo" + e.getMessage());
			return "";
		}
	}
	
}
