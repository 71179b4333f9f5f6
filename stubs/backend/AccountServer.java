/*
 * Part of the backend stand-in (see Backend): the account server of the account SDK
 * (com.branefen). It keeps accounts, logs them in by name and password (RSA-encrypted with the
 * key pair whose public half the app ships), registers them by name, by phone with an SMS code, by
 * Facebook token or fast, and serves the user-centre pages, checking each signed request's sign.
 * From the second wrong password in a row, an account's logins need the digits of the last
 * captcha image it drew.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    /** The apps the server knows, app id -> app key. */
    public final Map<String, String> apps = new HashMap<>();
    /** Accounts by name: their password and current token. */
    public final Map<String, String[]> accounts = Collections.synchronizedMap(new HashMap<>());
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<>());
    /** The digits of the last captcha image the server drew. */
    public volatile String lastCaptcha = "";
    /** Failed logins in a row, by account name; from the second on, a login needs the captcha. */
    private final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<>());
    /** While true the account server is down: every request to it fails with status 503. */
    public volatile boolean down;
    private final Random random = new Random();
    private final String base;
    private final PrivateKey privateKey;

    AccountServer(String base, String privateKeyPem) throws Exception {
        this.base = base;
        apps.put("YOUR_APP_ID", "YOUR_APP_KEY");
        String der = privateKeyPem.replaceAll("-----[A-Z ]+-----|\\s", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(der)));
    }

    /** The answer to path (below /account/), or null when there is no such endpoint. */
    String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "gettime":
                return new JSONObject().put("time", System.currentTimeMillis() / 1000).toString();
            case "getswitch": {
                JSONObject on = new JSONObject().put("isshowicon", 1).put("status", 1).put("msg", "");
                JSONObject login = new JSONObject().put("weixin", on).put("guestuser", on).put("userlogin", on).put("userreg", on)
                        .put("encrypt", new JSONObject().put("isshowicon", 0).put("status", 1).put("msg", ""));
                return new JSONObject().put("login", login).toString();
            }
            case "getagreeversion": {
                JSONObject data = new JSONObject().put("status", 1).put("version", "1")
                        .put("agreeUrl", base + "web/useragree").put("userAgree", base + "web/useragree")
                        .put("userPrivacy", base + "web/privacy");
                return new JSONObject().put("errornu", 0).put("data", data).toString();
            }
            case "login":
                return login(form);
            case "fastreg": {
                String name = "sdk" + (100000 + random.nextInt(900000));
                String password = Integer.toString(100000 + random.nextInt(900000));
                accounts.put(name, new String[]{password, ""});
                return new JSONObject().put("errornu", 0).put("errordesc", "").put("username", name).put("password", password).toString();
            }
            case "phonecode": {
                String code = Integer.toString(1000 + random.nextInt(9000));
                smsCodes.put(form.get("mobilenum"), code);
                System.out.println("backend: SMS to " + form.get("mobilenum") + ": " + code);
                return result(0, "");
            }
            case "checkcode":
                return smsMatches(form) ? result(0, "") : result(1, "The SMS code is wrong");
            default:
                break;
        }
        if (path.startsWith("universal/")) {
            return universal(path.substring("universal/".length()), form);
        }
        if (path.startsWith("web/")) {
            return page(path.substring(4), form);
        }
        return null;
    }

    private static String result(int errornu, String errordesc) throws JSONException {
        return new JSONObject().put("errornu", errornu).put("errordesc", errordesc).toString();
    }

    private boolean smsMatches(Map<String, String> form) {
        String sent = smsCodes.get(form.get("mobilenum"));
        return sent != null && sent.equals(form.get("code"));
    }

    private String password(Map<String, String> form) {
        String password = form.get("password");
        if (password == null) {
            return password;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String login(Map<String, String> form) throws JSONException {
        if (!apps.containsKey(form.get("appid"))) {
            return result(1001, "Unknown app");
        }
        String action = form.get("action");
        String name = form.get("username");
        if ("fb".equals(action)) {
            name = "fb_" + form.get("fbtoken");
            accounts.putIfAbsent(name, new String[]{"", ""});
            return loggedIn(name, "");
        }
        String password = password(form);
        if ("mobilereg".equals(action)) {
            if (!smsMatches(form)) {
                return result(1010, "The SMS code is wrong");
            }
            name = form.get("mobilenum");
        }
        if ("register".equals(action) || "mobilereg".equals(action)) {
            if (name == null || password == null || password.isEmpty()) {
                return result(1002, "Name and password are needed");
            }
            if (accounts.containsKey(name)) {
                return result(1003, "The account exists already");
            }
            accounts.put(name, new String[]{password, ""});
            return loggedIn(name, password);
        }
        String[] account = name == null ? null : accounts.get(name);
        int failed = failures.getOrDefault(name, 0);
        if (failed >= 2 && !lastCaptcha.equals(form.get("code"))) {
            return new JSONObject(result(1006, "Please enter the verification code")).put("code", 1).toString();
        }
        if (account == null || !account[0].equals(password)) {
            failures.put(name, failed + 1);
            return new JSONObject(result(1005, "Wrong account name or password")).put("code", failed + 1 >= 2 ? 1 : 0).toString();
        }
        failures.remove(name);
        return loggedIn(name, password);
    }

    /** A new captcha: four digits drawn as seven-segment figures, as a PNG. */
    public byte[] captchaImage() throws java.io.IOException {
        lastCaptcha = String.format("%04d", random.nextInt(10000));
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(88, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 88, 32);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < 4; i++) {
            int on = segments[lastCaptcha.charAt(i) - '0'];
            int x = 6 + i * 20;
            int[][] bars = {{x, 3, 12, 3}, {x + 11, 3, 3, 13}, {x + 11, 15, 3, 14}, {x, 26, 12, 3},
                    {x - 1, 15, 3, 14}, {x - 1, 3, 3, 13}, {x, 14, 12, 3}};
            for (int b = 0; b < 7; b++) {
                if ((on & (1 << b)) != 0) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private String loggedIn(String name, String password) throws JSONException {
        String token = UUID.randomUUID().toString();
        accounts.get(name)[1] = token;
        return new JSONObject(result(0, "")).put("username", name).put("userpwd", password).put("token", token).put("code", 0).toString();
    }

    private String nameOf(String token) {
        synchronized (accounts) {
            for (Map.Entry<String, String[]> entry : accounts.entrySet()) {
                if (token != null && !token.isEmpty() && token.equals(entry.getValue()[1])) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /** The universal web request, module/action: the account's own data. */
    private String universal(String moduleAction, Map<String, String> form) throws JSONException {
        String name = nameOf(form.get("token"));
        if (name == null) {
            return new JSONObject().put("errornu", 1).put("errordesc", "Not logged in").toString();
        }
        JSONObject data = new JSONObject().put("username", name).put("isRealname", 1).put("guardianStatus", 1);
        return new JSONObject(result(0, "")).put("request", moduleAction).put("username", name).put("data", data).toString();
    }

    /** True when the form's sign is Utils.getSign's over the other fields with the app's key. */
    public boolean signed(Map<String, String> form) {
        return Backend.signed(form, apps.get(form.get("appid")));
    }

    private String page(String page, Map<String, String> form) {
        String body;
        if (page.equals("usercenter")) {
            String name = nameOf(form.get("token"));
            body = !signed(form) ? "<h1>Bad sign</h1>" : name == null ? "<h1>Not logged in</h1>"
                    : "<h1>User center</h1><p>" + name + "</p><a href=\"" + base + "web/usercenter?close=1\">close</a>";
        } else {
            body = "<h1>" + page + "</h1>";
        }
        return "<html><body>" + body + "</body></html>";
    }
}
