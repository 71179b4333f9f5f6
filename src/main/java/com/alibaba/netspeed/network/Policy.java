/*
 * Fetches a network-detection policy from an HTTPS endpoint, keeps it in static state and on disk,
 * and turns it into scheduled probe runs. syncPolicy builds a query from the policy key, the
 * cached policy version and device identifiers, then downloads a JSON response and passes it to
 * parsePolicy. parsePolicy applies the geo, log-credential and circle settings from every
 * response, then acts on its "action" field; a modify action builds a BusinessPolicy that is
 * cached in mBusinessPolicy and written to a file named after the policy key. A BusinessPolicy
 * keeps the destinations this device is sampled into and groups their targets into
 * PolicyExecuteUnits by interval. executeBusinessPolicy asks each unit to run, and a unit starts a
 * thread that calls executeOneTask for each target, while pullPolicy loops forever and re-syncs
 * once the circle has elapsed.
 */
package com.alibaba.netspeed.network;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy {

    /**
     * 别名 为了方便过滤
     */
    private static final String TAG = "ns-policy";

    /**
     * Wall-clock milliseconds of the last pull attempt, compared against by isPullPolicy;
     * resetPolicyPullTime sets it to 0 so that the next check is due.
     */
    static long mLastPolicyPullTime;
    /**
     * Seconds between periodic pulls; defaults to 600 and is replaced by the "circle" field of any
     * parsed response, including one reloaded from storage.
     */
    static int mCircle = 600;
    /**
     * Host of the policy endpoint; setPoilicyDomain replaces it only with a non-empty value.
     */
    private static String policyDomain = "er.ns.aliyuncs.com";

    /**
     * Contents of the ".policy" file, loaded lazily by getPolicy; nothing in this class writes
     * this field except that load.
     */
    private static JSONObject mPolicy;

    /**
     * Implemented in native code; setAppFrozen is called by parsePolicy for the "frozen" action,
     * and the other two are not called within this class.
     */
    native static private void setAppFrozen();
    native static public int appValid();
    native static private void updateSlsAkSk(String accessKeyId, String accessKeySecret);

    /**
     * Set by syncPolicyOnce after its first sync that had a non-empty key, so later calls return
     * early even if that request failed.
     */
    private static boolean hadSyncPolicy = false;
    /**
     * Blocks the calling thread for up to the 10 s connect and 20 s read timeouts; a non-200
     * response is ignored, and URL, IO and JSON errors are caught and printed, so callers get no
     * error signal.
     */
    public static void syncPolicy(String policyKey, String biz) {
        String urlPath = "https://" + getPolicyDomain()
                + "/policy" + "?policyKey=" + policyKey
                + "&policyVersion=" + getPolicyVersion()
                + "&aliyunId=" + Utils.getAliyunUid()
                + "&ipaAppId=" + Utils.getIpaAppId()
                + "&deviceId=" + Utils.getDeviceId()
                + "&sdkVer=" + Version.getVersion();
        // A null biz adds no parameter; pullPolicy passes "", which appends "&biz=" with an empty
        // value.
        if (biz != null) {
            urlPath = urlPath + "&biz=" + biz;
        }
        Log.i(TAG, "syncPolicy now");
        URL url;
        try {
            // Recorded before the connection is opened, so a failed or slow request still delays
            // the next periodic pull by a full circle.
            mLastPolicyPullTime = System.currentTimeMillis();
            url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setUseCaches(false);
            conn.connect();
            // Only status 200 reads the body; any other code just disconnects.
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                final byte[] buffer = new byte[10240];
                int len;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The 10240-byte buffer is only the chunk size; the loop keeps appending until
                // read returns -1, so the body can be any length.
                while ((len = in.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                in.close();
                String returnValue = new String(baos.toByteArray(), "utf-8");
                JSONObject policy = new JSONObject(returnValue);
                // parsePolicy returns true only when a modify response installed a new
                // BusinessPolicy; the other actions apply their side effects and nothing is
                // stored.
                if (Policy.parsePolicy(policy)) {
                    //just save the business policy
                    policy.remove("slsCred");
                    // parsePolicy has already passed both credential objects to Log; removing them
                    // keeps them out of the stored file, so a later reload through
                    // getBusinessPolicy does not re-apply them.
                    policy.remove("slsCredSg");
                    Policy.storeBusinessPolicy(policy);
                }
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Syncs with biz "inner" at most once per process, and only when Diagnosis.auxiliaryPolicy()
     * is true; with no policy key the flag stays false so a later call retries.
     */
    static void syncPolicyOnce() {
        if (!Diagnosis.auxiliaryPolicy()) {
            Log.w(TAG, "auxiliary turn off");
            return;
        }
        if (hadSyncPolicy) {
            return;
        }
        String policyKey = Crypto.getPolicyKey();
        if (!Utils.isEmpty(policyKey)) {
            syncPolicy(policyKey, "inner");
            hadSyncPolicy = true;
        }
    }

    /**
     * The file name ends with the policy key, so each key has its own stored business policy;
     * getBusinessPolicy and deletePolicy build the same path.
     */
    private static void storeBusinessPolicy (JSONObject obj) {
        String policyKey = Crypto.getPolicyKey();
        String pickup = Utils.getStoragePath() + "/.business_policy_" + policyKey;
        Utils.storeJsonObject(obj, pickup);
    }
    /**
     * Replaces the whole config file, so callers read it with getPersistentConfig, change fields
     * and save the full object back.
     */
    public static void savePersistentConfig (JSONObject obj) {
        String pickup = Utils.getStoragePath() + "/.persistent_config";
        Utils.storeJsonObject(obj, pickup);
    }

    public static JSONObject getPersistentConfig() {
        String pickup = Utils.getStoragePath() + "/.persistent_config";
        return Utils.readJsonObject(pickup);
    }

    /**
     * When getPersistentConfig returns null the time is dropped, so this method never creates the
     * config on its own.
     */
    public static void saveLastPolicyExecuteTime(long lastTime) {
        final JSONObject o = Policy.getPersistentConfig();
        if (o == null) {
            return;
        }
        try {
            o.put("lastPolicyExecuteTime", lastTime);
            Policy.savePersistentConfig(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when there is no config and when the key is missing or not a number, so
     * callers cannot tell those cases from a real 0.
     */
    public static long getLastPolicyExecuteTime() {
        final JSONObject o = Policy.getPersistentConfig();
        if (o != null) {
            try {
                return o.getLong("lastPolicyExecuteTime");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }
    /**
     * Address-family preference codes parsed from a destination's "prefer" string, copied to each
     * Target and set on every detect config.
     */
    static private final int PREFER_V4 = 0;
    static private final int PREFER_V6 = 1;
    static private final int ONLY_V4 = 2;
    static private final int ONLY_V6 = 3;

    // converts the old policy format into the destination/target format
    static JSONObject convertOldPolicy(JSONObject oldPolicy) {
        // Returns null unless both "methods" and "destination" are present and non-empty, and also
        // on any JSON error, including a wrongly typed field.
        if (oldPolicy == null) {
            return null;
        }
        try {
            if (!oldPolicy.has("methods")) {
                return null;
            }
            JSONArray methods = oldPolicy.getJSONArray("methods");
            if (methods.length() == 0) {
                return null;
            }
            if (!oldPolicy.has("destination")) {
                return null;
            }
            JSONArray destination = oldPolicy.getJSONArray("destination");
            if (destination.length() == 0) {
                return null;
            }
            JSONObject policy = new JSONObject();
            // The old "switch" string becomes "switcher"; BusinessPolicy treats only "on" in any
            // case, or a missing value, as enabled.
            if (oldPolicy.has("switch")) {
                policy.put("switcher", oldPolicy.getString("switch"));
            }
            if (oldPolicy.has("periodicity")) {
                policy.put("periodicity", oldPolicy.getBoolean("periodicity"));
            }
            if (oldPolicy.has("version")) {
                policy.put("version", oldPolicy.getInt("version"));
            }
            if (oldPolicy.has("whitelist")) {
                JSONArray whitelist = oldPolicy.getJSONArray("whitelist");
                JSONArray whitelistArray = new JSONArray();
                for (int i = 0; i < whitelist.length(); i++) {
                    whitelistArray.put(whitelist.getString(i));
                }
                policy.put("whitelist", whitelistArray);
            }
            // The top-level interval and ratio are copied into every converted destination; their
            // defaults of 600 and 10 match the ones Destination uses.
            int interval = oldPolicy.optInt("interval", 600);
            long expiration = oldPolicy.optLong("expiration", 2524608000L);
            int ratio = oldPolicy.optInt("ratio", 10);
            JSONArray destinationArray = new JSONArray();
            for (int i = 0; i < destination.length(); i++) {
                JSONObject destinationObject = destination.getJSONObject(i);
                String siteId = destinationObject.optString("siteId");
                // optString returns "" for a missing key, so an absent siteId becomes "public",
                // which BusinessPolicy treats as matching every device.
                if (siteId == null || siteId.equalsIgnoreCase("")) {
                    siteId = "public";
                }
                JSONObject newDst = new JSONObject();
                newDst.put("interval", interval);
                newDst.put("multiPort", true);
                newDst.put("ratio", ratio);
                newDst.put("siteId", siteId);
                JSONArray target = new JSONArray();
                if (destinationObject.has("ips")) {
                    JSONArray ips = destinationObject.getJSONArray("ips");
                    List<String> tcpTarget = new ArrayList<>();
                    List<String> pingTarget = new ArrayList<>();
                    List<String> mtrTarget = new ArrayList<>();
                    for (int j = 0; j < ips.length(); j++) {
                        String host = ips.getString(j);
                        if (host.contains(":")) {
                            tcpTarget.add(host);
                            continue;
                        }
                        if (host.contains("]:")) {
                            tcpTarget.add(host);
                            continue;
                        }
                        // Methods other than ping and mtr add nothing, so a plain host listed only
                        // under such methods produces no target.
                        for (int k = 0; k < methods.length(); k++) {
                            String method = methods.getString(k);
                            if (method.equalsIgnoreCase("ping")) {
                                pingTarget.add(host);
                            } else if (method.equalsIgnoreCase("mtr")) {
                                mtrTarget.add(host);
                            }
                        }
                    }
                    if (tcpTarget.size() > 0) {
                        StringBuilder s = new StringBuilder();
                        s.append("tcp://");
                        s.append(tcpTarget.get(0));
                        for (int k = 1; k < tcpTarget.size(); k++) {
                            s.append(",");
                            s.append(tcpTarget.get(k));
                        }
                        target.put(s.toString());
                    }
                    if (pingTarget.size() > 0) {
                        StringBuilder s = new StringBuilder();
                        s.append("ping://");
                        s.append(pingTarget.get(0));
                        for (int k = 1; k < pingTarget.size(); k++) {
                            s.append(",");
                            s.append(pingTarget.get(k));
                        }
                        target.put(s.toString());
                    }
                    if (mtrTarget.size() > 0) {
                        StringBuilder s = new StringBuilder();
                        s.append("mtr://");
                        s.append(mtrTarget.get(0));
                        for (int k = 1; k < mtrTarget.size(); k++) {
                            s.append(",");
                            s.append(mtrTarget.get(k));
                        }
                        target.put(s.toString());
                    }
                }
                // URLs are joined with commas and get no prefix, because Destination recognises
                // any scheme starting with "http" and keeps the whole string; an empty "urls"
                // array makes getString(0) throw, so the whole conversion returns null.
                if (destinationObject.has("urls")){
                    JSONArray urls = destinationObject.getJSONArray("urls");
                    StringBuilder s = new StringBuilder();
                    s.append(urls.getString(0));
                    for (int j = 1; j < urls.length(); j++) {
                        s.append(",");
                        s.append(urls.getString(j));
                    }
                    target.put(s.toString());
                }
                newDst.put("target", target);
                destinationArray.put(newDst);
            }
            policy.put("destination", destinationArray);
            return policy;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The business policy in use; set by parsePolicy for a modify action, cleared by deletePolicy
     * and restored from the stored file by getBusinessPolicy on a miss.
     */
    static private BusinessPolicy mBusinessPolicy;
    /**
     * Set true by priority "business" and false when priority is absent; any other value leaves it
     * as it was. Read through isBusinessFirst.
     */
    static private boolean mBusinessFirst = false;

    /**
     * Geo, credentials and circle are applied before the action is checked, so even "none" or
     * "delete" responses update them. Returns true only when a new BusinessPolicy was installed;
     * any Throwable is caught and yields false.
     */
    static boolean parsePolicy(JSONObject p) {
        try {
            Policy.parsePolicyGeo(p);
            Policy.parsePolicy4SlsCred(p);

            Policy.parsePolicyCircle(p);
            // A missing action returns false and changes nothing beyond the settings applied
            // above.
            String action = p.optString("action", null);
            if (action == null) {
                return false;
            }
            if (action.equalsIgnoreCase("none")) {
                return false;
            }
            // A once task runs at once from the single-level "policy" object and leaves the cached
            // and stored policy untouched, whereas a modify action reads the nested
            // "policy"."policy".
            if (action.equalsIgnoreCase("once")) {  //only run once
                JSONObject onceTask = p.optJSONObject("policy");
                executeOncePolicy(onceTask);
                return false;
            }
            // All three actions remove the stored file and clear the cache; only "frozen" also
            // calls into native code.
            if (action.equalsIgnoreCase("delete")
                    || action.equalsIgnoreCase("stop")
                    || action.equalsIgnoreCase("frozen")) {
                Policy.deletePolicy();
                if (action.equalsIgnoreCase("frozen")) {
                    setAppFrozen();
                }
                return false;
            }
            // modify -------------------
            JSONObject businessTask = p.optJSONObject("policy");
            if (businessTask == null) {
                return false;
            }
            // The outer "policy" object carries the log endpoint settings, and the business rules
            // sit one level deeper under its own "policy" key.
            Policy.parsePolicy4Sls(businessTask);
            businessTask = businessTask.optJSONObject("policy");
            if (businessTask == null) {
                return false;
            }
            // A modify policy that sets periodicity to false is rejected; one without the key is
            // accepted.
            if (businessTask.has("periodicity")) {
                boolean periodicity = businessTask.optBoolean("periodicity");
                if (!periodicity) {
                    Log.e(TAG, "the policy not once and not periodicity, check policy config");
                    return false;
                }
            }
            String priority = p.optString("priority", null);
            if (priority == null) {
                mBusinessFirst = false;
            } else if (priority.equalsIgnoreCase("business")) {
                mBusinessFirst = true;
            }
            // Replaces the cached policy; syncPolicy then stores the response, so
            // getBusinessPolicy can rebuild it in a new process.
            Policy.mBusinessPolicy = new BusinessPolicy(businessTask);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A fresh BusinessPolicy has units with lastExecuteTime 0, so every unit of a once task starts
     * immediately.
     */
    static private void executeOncePolicy(JSONObject p) {
        if (p == null) {
            return;
        }
        BusinessPolicy bp = new BusinessPolicy(p);
        Policy.executeBusinessPolicy(bp);
    }

    /**
     * The geo object is handed to the Channel delegate under "default", and its country id is kept
     * for site matching in BusinessPolicy.
     */
    static private void parsePolicyGeo(JSONObject p) {
        JSONObject j = p.optJSONObject("geo");
        if (j == null) {
            return;
        }
        Channel.ConnectivityManagerDelegate.setIpInfoWithCode("default", j);
        String ip_country_id = j.optString("ip_country_id");
        // optString returns "" rather than null for a missing key, so an absent id still stores an
        // empty country id.
        if (ip_country_id == null) {
            return;
        }
        Utils.setCountryId(ip_country_id);
    }

    /**
     * Each credential object is forwarded only when present; a missing key leaves the previously
     * set credentials in place.
     */
    static private void parsePolicy4SlsCred(JSONObject p) {
        if (p == null) {
            return;
        }
        JSONObject slsCred = p.optJSONObject("slsCred");
        if (slsCred != null) {
            Log.setSlsCred(slsCred);
        }
        JSONObject slsCredSg = p.optJSONObject("slsCredSg");
        if (slsCredSg != null) {
            Log.setOverseaCred(slsCredSg);
        }
    }

    /**
     * Each endpoint, project and logstore triple is applied only when all three are non-empty; a
     * partial set is ignored.
     */
    static private void parsePolicy4Sls(JSONObject p) {
        if (p == null) {
            return;
        }
        String ip_endpoint = p.optString("slsEndpoint");
        String ip_project = p.optString("slsProject");
        String ip_logstore = p.optString("slsLogstore");
        if (!Utils.isEmpty(ip_endpoint) && !Utils.isEmpty(ip_project) && !Utils.isEmpty(ip_logstore)) {
            Log.setSlsInfo(ip_endpoint, ip_project, ip_logstore);
        }
        String oversea_endpoint = p.optString("slsOverseaEndpoint");
        String oversea_project = p.optString("slsOverseaProject");
        String oversea_logstore = p.optString("slsOverseaLogstore");
        if (!Utils.isEmpty(oversea_endpoint) && !Utils.isEmpty(oversea_project) && !Utils.isEmpty(oversea_logstore)) {
            Log.setOverseaSlsInfo(oversea_endpoint, oversea_project, oversea_logstore);
        }
    }

    /**
     * Sent as the policyVersion query parameter; 0 when no policy is cached or stored.
     */
    static private int getPolicyVersion() {
        // On a cache miss this can read and parse the stored file, which runs parsePolicy on it
        // again.
        BusinessPolicy p = Policy.getBusinessPolicy();
        if (p != null) {
            return p.version;
        }
        return 0;
    }

    static boolean isBusinessFirst() {
        return mBusinessFirst;
    }

    static void resetPolicyPullTime() {
        mLastPolicyPullTime = 0;
    }

    /**
     * A missing "circle" keeps the current value, and a non-integer one falls back to it as well.
     */
    static private void parsePolicyCircle(JSONObject p) {
        if (p == null) {
            return;
        }
        if (p.has("circle")) {
            mCircle = p.optInt("circle", mCircle);
        }
    }

    /**
     * Due when the ex-net-info switch is on and more than mCircle seconds have passed, e.g. a last
     * pull at 1,000,000 ms with circle 600 is due after 1,600,000 ms.
     */
    static private boolean isPullPolicy() {
        if (!Utils.isExNetInfoEnable()) {
            return false;
        }
        final long now = System.currentTimeMillis();
        long t = mLastPolicyPullTime + mCircle * 1000;
        if (now > t) {
            return true;
        } else {
            return false;
        }
    }

    // polls the policy once a minute; never returns
    public static void pullPolicy() {
        // Checks every 60 s, so a pull happens within about a minute after it falls due; errors
        // from a sync are logged and the loop goes on. This never returns, so it needs a thread of
        // its own.
        while (true) {
            try {
                if (isPullPolicy()) {
                    final String policyKey = Crypto.getPolicyKey();
                    if (!Utils.isEmpty(policyKey)) {
                        syncPolicy(policyKey, "");
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "" + e.getMessage());
            }
            try {
                // An interrupt is only printed; the loop keeps running.
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the file only while the field is null, so a missing or unreadable file is retried on
     * every call.
     */
    static JSONObject getPolicy() {
        if (mPolicy == null) {
            String pickup = Utils.getStoragePath() + "/.policy";
            JSONObject json = Utils.readJsonObject(pickup);
            if (json != null) {
                mPolicy = json;
            }
        }
        return mPolicy;
    }

    /**
     * Returns null when there is no policy key, or when the stored file is missing or does not
     * parse into a modify policy; parsing it also reapplies its geo and circle settings.
     */
    static BusinessPolicy getBusinessPolicy() {
        if (mBusinessPolicy == null) {
            String policyKey = Crypto.getPolicyKey();
            if (policyKey == null || policyKey.equalsIgnoreCase(""))
                return null;
            String pickup = Utils.getStoragePath() + "/.business_policy_" + policyKey;
            JSONObject json = Utils.readJsonObject(pickup);
            if (json != null) {
                parsePolicy(json);
            }
        }
        return mBusinessPolicy;
    }
    static String getPolicyDomain() {
        return policyDomain;
    }
    /**
     * Ignores null or empty input so the endpoint host is never blanked.
     */
    static void setPoilicyDomain(String domain) {
        if (domain == null || domain.equalsIgnoreCase("")) {
            return;
        }
        policyDomain = domain;
    }

    /**
     * Removes the stored file for the current key and clears the cache, so getBusinessPolicy
     * returns null until a new modify policy arrives.
     */
    static void deletePolicy() {
        String policyKey = Crypto.getPolicyKey();
        String pickup = Utils.getStoragePath() + "/.business_policy_" + policyKey;
        Utils.deleteFile(pickup);
        mBusinessPolicy =  null;
    }


    /**
     * Holds one business policy after sampling: only destinations that match this device's site
     * and fall within their ratio are kept.
     */
    static class BusinessPolicy {
        public boolean switcher;
        public boolean periodicity;
        public int version;
        public String traceId;
        public ArrayList<String> whiteList = new ArrayList<>();
        public ArrayList<Destination> destinations = new ArrayList<>();

        /**
         * One execute unit per distinct interval in seconds; executeBusinessPolicy runs each of
         * them.
         */
        private Map<Integer, PolicyExecuteUnit> executeMap = new HashMap<>();

        public BusinessPolicy(JSONObject p) {
            // switcher defaults to on; when it is off the constructor stops after version, leaving
            // the lists empty so executeBusinessPolicy returns at once.
            String _switch = p.optString("switcher", "on");
            switcher = _switch.equalsIgnoreCase("on");
            periodicity = p.optBoolean("periodicity", false);
            version = p.optInt("version", 0);
            if (!this.switcher)
                return;
            traceId = p.optString("traceId", null);

            String deviceId = Utils.getDeviceId();
            // Buckets the device into 0..999 from its id's hash, e.g. hash -123456 gives 123456
            // and code 456; with ratio 10 only codes 0..10 are kept, 11 buckets out of 1000.
            int hashCode = deviceId.hashCode();
            if (hashCode < 0) {
                hashCode = -hashCode;
            }
            int code = hashCode % 1000;
            boolean inWhiteList = false;
            try {
                JSONArray j = p.optJSONArray("whitelist");
                if (j != null) {
                    for (int i = 0; i < j.length(); i++) {
                        String item = j.getString(i);
                        // A whitelisted device skips the ratio check for non-system destinations;
                        // every entry is stored in whiteList whether or not it matches.
                        if (item.equals(deviceId)) {
                            inWhiteList = true;
                        }
                        this.whiteList.add(item);
                    }
                }
                JSONArray destination = p.optJSONArray("destination");
                if (destination == null) {
                    return;
                }
                for (int i = 0; i < destination.length(); i++) {
                    JSONObject dst = destination.getJSONObject(i);
                    String siteId = dst.optString("siteId", "public");
                    String userSiteId = Utils.getSiteId();
                    // A "public" destination matches every device; otherwise it must equal the
                    // user's site id when one is set, or else the country id taken from geo.
                    if (!siteId.equalsIgnoreCase("public")) {
                        if (userSiteId != null && !userSiteId.equalsIgnoreCase("")) {
                            if (!userSiteId.equalsIgnoreCase(siteId)) {
                                continue;
                            }
                        } else {
                            String countryId = Utils.getCountryId();
                            if (!siteId.equalsIgnoreCase(countryId)) {
                                continue;
                            }
                        }
                    }
                    int ratio = dst.optInt("ratio", 10);
                    String ipaAid = dst.optString("ipaAid");
                    String reportType = dst.optString("reportType");
                    // System reports bucket the device again from Arrays.hashCode of the SHA-256
                    // of its id, only on API 19 and up. The result is written to code, so later
                    // destinations in the same loop compare against this value too.
                    if (reportType != null && reportType.equalsIgnoreCase("system")) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                                final byte[] digest = messageDigest.digest(deviceId.getBytes(StandardCharsets.UTF_8));
                                int hashCode2 = Arrays.hashCode(digest);
                                if (hashCode2 < 0) {
                                    hashCode2 = -hashCode2;
                                }
                                code = hashCode2 % 1000;
                            }
                        } catch (NoSuchAlgorithmException e) {
                            // Wrapped as a RuntimeException, which the JSONException handler below
                            // does not catch, so it leaves the constructor.
                            throw new RuntimeException(e);
                        }
                        // system reports ignore the whitelist
                        if (code > ratio) {
                            continue;
                        }
                    } else {
                        if (!inWhiteList) {
                            if (code > ratio) {
                                continue;
                            }
                        }
                    }
                    Destination destinationItem = new Destination(dst);
                    // Destinations whose targets all failed to parse are dropped and create no
                    // unit.
                    if (destinationItem.targets.size() > 0) {
                        this.destinations.add(destinationItem);
                        // destinations sharing an interval run in one execute unit
                        Integer key = destinationItem.interval;
                        // The first destination with a given interval creates the unit and gives
                        // it the policy's traceId; later ones only append their targets and
                        // reshuffle.
                        if (!executeMap.containsKey(key)) {
                            PolicyExecuteUnit peu = new PolicyExecuteUnit(destinationItem);
                            peu.traceId = this.traceId;
                            executeMap.put(key, peu);
                        } else {
                            PolicyExecuteUnit peu = executeMap.get(key);
                            peu.addList(destinationItem.targets);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Each unit checks its own interval and busy flag, so calling this repeatedly only starts
     * units that are due and idle; HashMap order decides the order they start in.
     */
    public static void executeBusinessPolicy(BusinessPolicy p) {
        if (!p.switcher) {
            return;
        }
        if (p.destinations.size() <= 0) {
            return;
        }
        for ( Integer i : p.executeMap.keySet() ) {
            PolicyExecuteUnit peu = p.executeMap.get(i);
            peu.execute();
        }
    }

    /**
     * Builds a detect config for the protocol, sets prefer and multiPort, tags src as "policy", or
     * as "oncePolicy" with taskId when a traceId is given, and starts it through Diagnosis;
     * context is the JSON object or null built by the execute unit.
     */
    static void executeOneTask(String protocol, String host,
                               String traceId, int prefer,
                               boolean multiPort, Object context) {
        DetectConfig config = null;
        // "http" also covers https targets, because Destination maps any scheme starting with
        // "http" to that protocol and passes the full URL as the host.
        switch (protocol.toLowerCase()) {
            case "http":
            case "httpping":
                config = new HttpConfig(null, host, null,
                        null, context);
                config.prefer = prefer;
                config.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startHttpPing((HttpConfig) config);
                break;
            case "ping":
                config = new PingConfig(null, host, 16, 10,
                        2000, null, context);
                config.prefer = prefer;
                config.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startPing((PingConfig) config);
                break;
            case "mtr":
                config = new MtrConfig(null, host, 30,
                        1, 10, 1000, null, context);
                config.prefer = prefer;
                config.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startMtr((MtrConfig) config);
                break;
            case "udp":
            case "quic":
                int uport;
                String h;
                String payload = "";
                // Bracketed form "[host]:port|payload": splitting on "[" or "]:" gives "", the
                // host and the rest, e.g. "[::1]:53|abc" gives host "::1", port 53 and payload
                // "abc"; fewer than three parts drops the task.
                if (host.startsWith("[")) {
                    String[] r = host.split("\\[|\\]\\:");
                    if (r.length < 3) {
                        return;
                    }
                    h = r[1];
                    r = r[2].split("\\|");
                    uport = Integer.parseInt(r[0]);
                    // Only udp takes a payload; quic ignores anything after "|".
                    if (protocol.toLowerCase().equalsIgnoreCase("udp")) {
                        if (r.length > 1) {
                            payload = r[1];
                        }
                    }
                } else {
                    String[] r = host.split(":");
                    h = r[0];
                    r = r[1].split("\\|");
                    uport = Integer.parseInt(r[0]);
                    if (protocol.toLowerCase().equalsIgnoreCase("udp")) {
                        if (r.length > 1) {
                            payload = r[1];
                        }
                    }
                }
                if (protocol.equalsIgnoreCase("udp")) {
                    config = new UdpDetectConfig(null, h, uport, payload, 10, 2000, null, context);
                } else if (protocol.equalsIgnoreCase("quic")) {
                    config = new QuicDetectConfig(null, h, uport, 10, 2000, null, context);
                }
                // Reached only with config set, since the case labels limit protocol to udp or
                // quic.
                config.prefer = prefer;
                config.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                if (protocol.equalsIgnoreCase("udp")) {
                    Diagnosis.startUdpDetect((UdpDetectConfig) config);
                } else if (protocol.equalsIgnoreCase("quic")) {
                    Diagnosis.startQuicDetect((QuicDetectConfig) config);
                }
                break;
            case "tcp":
            case "tcpping":
                // Same bracket split as udp without a payload, e.g. "[::1]:443" gives host "::1"
                // and port 443; a non-numeric port throws NumberFormatException to the caller.
                if (host.startsWith("[")) {
                    String[] r = host.split("\\[|\\]\\:");
                    if (r.length < 3) {
                        return;
                    }
                    config = new TcpPingConfig(null,
                            r[1],
                            Integer.parseInt(r[2]),
                            10, 2000, null, context);
                } else {
                    String[] r = host.split(":");
                    config = new TcpPingConfig(null,
                            r[0],
                            Integer.parseInt(r[1]),
                            10, 2000, null, context);
                }
                config.prefer = prefer;
                config.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startTcpPing((TcpPingConfig) config);
                break;
            case "dns":
            case "dnsa":
            case "dnsaaaa":
                // Both "dns" and "dnsa" query A records; only "dnsaaaa" queries AAAA.
                String type = "A";
                if (protocol.equalsIgnoreCase("dnsaaaa")) {
                    type = "AAAA";
                }
                config = new DnsConfig(null, null, host,
                        type, 3000, null, context);
                config.prefer = prefer;
                config.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startDns((DnsConfig) config);
                break;
            // Unknown protocols are only logged and start no detection.
            default:
                Log.e(TAG, "executeOneTask protocol: " + protocol + " no recognize");
                break;
        }
    }

    /**
     * Runs a set of targets that share an interval one after another on a new thread, at most once
     * per interval and never overlapping its own previous run.
     */
    static private class PolicyExecuteUnit {
        ArrayList<Target> list = new ArrayList<>();
        int interval;
        long lastExecuteTime;
        String traceId;
        /**
         * Volatile because the worker thread clears it while execute reads it on the caller's
         * thread.
         */
        volatile boolean executing;

        public PolicyExecuteUnit(Destination destination) {
            interval = destination.interval;
            lastExecuteTime = 0;
            executing = false;
            list.addAll(destination.targets);
            // shuffle so targets run in random order
            shuffleList();
        }

        /**
         * Swaps size random pairs of positions; for a list of zero or one item the order cannot
         * change.
         */
        private void shuffleList() {
            int size = this.list.size();
            Random rnd = new Random();
            for (int i = 0; i < size; i++) {
                int first = rnd.nextInt(size);
                int second = rnd.nextInt(size);
                Target temp = this.list.get(first);
                this.list.set(first, this.list.get(second));
                this.list.set(second, temp);
            }
        }

        /**
         * Null or empty input is ignored; otherwise the targets are appended and the whole list is
         * reshuffled.
         */
        public void addList(ArrayList<Target> t) {
            if (t == null || t.size() == 0) {
                return;
            }
            this.list.addAll(t);
            shuffleList();
        }

        public synchronized void execute() {
            // runs at most once per interval, and not while a previous run is in progress
            long now = System.currentTimeMillis();
            // If the clock went backwards, the last run time is pulled to now, so the unit waits a
            // full interval from now rather than for the old future time.
            if (now < lastExecuteTime) {
                lastExecuteTime = now;
            }
            // A new unit has lastExecuteTime 0, so its first call runs at once; after that, e.g.
            // interval 600 needs 600,000 ms since the last start.
            if (now < lastExecuteTime + interval * 1000) {
                return;
            }
            if (executing) {
                return;
            }
            // Set under the lock before the thread starts, so a concurrent caller sees the run as
            // in progress and returns.
            executing = true;
            lastExecuteTime = now;
            if (traceId != null && !traceId.equalsIgnoreCase("")) {
                Log.i(TAG, "run once policy execute unit: " + interval + ", traceId: " + traceId);
            } else {
                Log.i(TAG, "run policy execute unit: " + interval);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Spreads targets over the interval, clamped to 500..10000 ms, e.g. 600 s over
                    // 4 targets is 150000, which becomes 10000; the list is never empty because
                    // units are only built from destinations with targets.
                    int innerInterval = PolicyExecuteUnit.this.interval * 1000 / PolicyExecuteUnit.this.list.size();
                    if (innerInterval < 500) {
                        innerInterval = 500;
                    }
                    if (innerInterval > 10000) {
                        innerInterval = 10000;
                    }
                    for (int i = 0; i < PolicyExecuteUnit.this.list.size(); i++) {
                        Target t = PolicyExecuteUnit.this.list.get(i);
                        try {
                            String protocol = t.protocol;
                            // A target with several comma-separated hosts probes one of them,
                            // chosen at random, on each run.
                            String host = t.items.get(0);
                            if (t.items.size() > 1) {
                                Random random = new Random();
                                int r = random.nextInt(t.items.size());
                                host = t.items.get(r);
                            }
                            if (PolicyExecuteUnit.this.traceId != null && !PolicyExecuteUnit.this.traceId.equalsIgnoreCase("")) {
                                Log.i(TAG, "start detect " + host + "(at " + i + ") by protool " + protocol + " with interval " + innerInterval + " with traceId: " + PolicyExecuteUnit.this.traceId);
                            } else {
                                Log.i(TAG, "start detect " + host + "(at " + i + ") by protool " + protocol + " with interval " + innerInterval);
                            }
                            JSONObject p = null;
                            // A context object is passed only for system reports with a non-empty
                            // ipaAid; otherwise executeOneTask gets null.
                            if (t.ipaAid != null && !t.ipaAid.equalsIgnoreCase("")) {
                                if (t.reportType != null && t.reportType.equalsIgnoreCase("system")) {
                                    p = new JSONObject();
                                    p.put("ipaAid", t.ipaAid);
                                    p.put("reportType", t.reportType);
                                }
                            }
                            Policy.executeOneTask(protocol, host, PolicyExecuteUnit.this.traceId, t.prefer, t.multiPort, p);
                            // The pause follows every target, including the last, so executing
                            // stays true until that pause ends.
                            Thread.sleep(innerInterval);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared only after the whole list, so the next execute can start once the
                    // interval has also passed.
                    PolicyExecuteUnit.this.executing = false;
                }
            }).start();
        }
    }

    static private class Destination {
        public String siteId;
        public int ratio;
        public int interval;
        public boolean multiPort;
        public String ipaAid;
        public String reportType;
        public int prefer;
        public ArrayList<Target> targets = new ArrayList<>();

        public Destination(JSONObject p) {
            this.siteId = p.optString("siteId");
            this.ratio = p.optInt("ratio", 10);
            this.interval = p.optInt("interval", 600);
            this.multiPort = p.optBoolean("multiPort", true);
            this.ipaAid = p.optString("ipaAid");
            this.reportType = p.optString("reportType");
            // Any unrecognised value reaches the default label, which shares the preferv4 case, so
            // it means PREFER_V4.
            String _prefer = p.optString("prefer", "preferV4");
            _prefer = _prefer.toLowerCase();
            switch (_prefer) {
                default:
                case "preferv4":
                    this.prefer = PREFER_V4;
                    break;
                case "preferv6":
                    this.prefer = PREFER_V6;
                    break;
                case "onlyv4":
                    this.prefer = ONLY_V4;
                    break;
                case "onlyv6":
                    this.prefer = ONLY_V6;
                    break;
            }
            JSONArray t = p.optJSONArray("target");
            if (t == null) {
                return;
            }
            try {
                for (int j = 0; j < t.length(); j++) {
                    String _t = t.getString(j);
                    String[] r = _t.split("://");
                    if (r.length < 2) {
                        Log.e(TAG, "parse destination failed, target: " + _t);
                        continue;
                    }
                    String protocol = r[0];
                    String _target = r[1];
                    if (r[0].startsWith("http")) {
                        protocol = "http";
                        _target = _t;
                    }
                    r = _target.split(",");
                    Target target = new Target();
                    target.multiPort = this.multiPort;
                    target.protocol = protocol;
                    target.prefer = this.prefer;

                    target.ipaAid = this.ipaAid;
                    target.reportType = this.reportType;

                    for (String a : r) {
                        target.items.add(a);
                    }
                    if (target.items.size() > 0) {
                        this.targets.add(target);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One protocol with its candidate hosts, carrying the destination settings that executeOneTask
     * needs for each run.
     */
    static private class Target {
        public String protocol;
        public boolean multiPort;
        public int prefer;
        public ArrayList<String> items = new ArrayList<>();

        public String ipaAid;
        public String reportType;
    }
}
