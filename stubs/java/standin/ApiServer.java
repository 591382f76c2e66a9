/*
 * Stand-in for the app's API server, which can't be had here. It is a small working replacement on
 * the JDK's HTTP server, run in-process on a free loopback port by the tests and the start, or on
 * its own through main(). It keeps accounts, tokens, SMS codes, profiles, sheets with their images
 * and exceptions, feedback, unread counts and search counts in memory, and reads its indicator
 * table, summary rules, articles and home rows from stubs/data. Every answer is computed from
 * what it was sent. Its lab-sheet reading is a plain stand-in: it takes "name=value" lines from a
 * QR code in the uploaded photo's pixels (decoded with javax.imageio and zxing), or from the JPEG's
 * comment segment, and flags them against the reference ranges in indicators.tsv; a photo without
 * any known indicator gets the failure status 2, and one with a "B超=..." line is a B-ultrasound
 * report (status 4). The summary (yf_solution) names each condition in rules.tsv that one of the
 * sheet's flagged indicators points to. The SMS gateway is a stand-in too: the code goes
 * back in repmsg.
 */
package standin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

    static final int STATUS_UNREADABLE = 2;
    static final int STATUS_B_ULTRASOUND = 4;

    static class User {
        String userid, phone = "", ptxt, username = "", explain = "", img = "";
    }

    static class Indicator {
        int caId, cateId;
        String name, enName, cateName, unit;
        Double low, high;
        String introduction, unusual, conservation, observation, purposes;
    }

    static class Exc {
        int ssid, caId, status;
        String title;
    }

    static class Sheet {
        int sid, status, unscramble, cateId, indexNum, shares;
        String owner, codeid, hospital = "", cateName = "", overview = "", samplingTime = "0000-00-00 00:00:00";
        long uTime, sTime;
        int isCut;
        byte[] jpeg;
        final List<Exc> exceptions = new ArrayList<>();
    }

    static class Feedback {
        int id, type;
        String content = "", reContent = "", did;
        long created;
    }

    static class Article {
        int aid, cateid, views;
        boolean hot;
        String title, description, created;
    }

    private final HttpServer http;
    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private final List<Indicator> indicators = new ArrayList<>();
    private final List<Article> articles = new ArrayList<>();
    private final List<String[]> homeRows = new ArrayList<>();
    private final List<String[]> rules = new ArrayList<>();

    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Sheet> sheets = new LinkedHashMap<>();
    private final Map<String, List<Feedback>> feedback = new HashMap<>();
    private final Map<Integer, List<Feedback>> sheetFeedback = new HashMap<>();
    private final Map<String, Integer> unreadFeedback = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> unreadSheetFeedback = new HashMap<>();
    private final Map<String, int[]> unreadSheets = new HashMap<>();
    private final Map<String, Integer> cameraModes = new HashMap<>();
    private final Map<String, String> pushClientIds = new HashMap<>();
    private final Map<String, String> selectedChannels = new HashMap<>();
    private final Map<Integer, Integer> searchCounts = new HashMap<>();
    private final Map<String, byte[]> heads = new HashMap<>();
    private int nextUserId = 1000, nextSid = 1, nextSsid = 1, nextFeedbackId = 1;

    private int updateVersion = -1, updateType = 3;
    private byte[] updateApk;
    private String uploadNote;
    private boolean canUpload = true;

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        loadData();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts on a free loopback port, with the data files under stubs/data (or -Dstandin.data). */
    public static ApiServer start() throws IOException {
        return new ApiServer(0, Paths.get(System.getProperty("standin.data", "stubs/data")));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Offers an update to clients older than versionCode: uptype 1 normal, 2 forced. */
    public synchronized void offerUpdate(int versionCode, int uptype, byte[] apk) {
        updateVersion = versionCode;
        updateType = uptype;
        updateApk = apk;
    }

    /** A maintenance note shown before upload, and whether uploads are open. */
    public synchronized void setUploadNote(String note, boolean uploadsOpen) {
        uploadNote = note;
        canUpload = uploadsOpen;
    }

    /** Every token given so far times out: the next request with one answers -1. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized String pushClientId(String did) {
        return pushClientIds.get(did);
    }

    /** The camera mode given to a device by its report, or null before it reported. */
    public synchronized Integer cameraMode(String did) {
        return cameraModes.get(did);
    }

    /** The uploaded photos, oldest first, each with its is_cut. */
    public synchronized List<String> uploads() {
        List<String> list = new ArrayList<>();
        for (Sheet s : sheets.values()) {
            list.add(s.owner + " is_cut=" + s.isCut + " bytes=" + s.jpeg.length);
        }
        return list;
    }

    public synchronized String selectedChannels(String did) {
        return selectedChannels.get(did);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(System.getProperty("standin.data", "stubs/data")));
        System.out.println("stand-in API server at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- data files

    private List<String[]> readTsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private void loadData() throws IOException {
        for (String[] r : readTsv("indicators.tsv")) {
            Indicator i = new Indicator();
            i.caId = Integer.parseInt(r[0]);
            i.name = r[1];
            i.enName = r[2];
            i.cateId = Integer.parseInt(r[3]);
            i.cateName = r[4];
            i.low = r[5].isEmpty() ? null : Double.valueOf(r[5]);
            i.high = r[6].isEmpty() ? null : Double.valueOf(r[6]);
            i.unit = r[7].trim();
            i.introduction = r[8];
            i.unusual = r[9];
            i.conservation = r[10];
            i.observation = r[11];
            i.purposes = r[12];
            indicators.add(i);
        }
        for (String[] r : readTsv("articles.tsv")) {
            Article a = new Article();
            a.aid = Integer.parseInt(r[0]);
            a.cateid = Integer.parseInt(r[1]);
            a.hot = "1".equals(r[2]);
            a.title = r[3];
            a.description = r[4];
            a.created = r[5];
            articles.add(a);
        }
        articles.sort((x, y) -> y.aid - x.aid);
        homeRows.addAll(readTsv("home.tsv"));
        rules.addAll(readTsv("rules.tsv"));
    }

    // ---------------------------------------------------------------- request handling

    static class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        String fileName;
        byte[] file;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** k=v&k=v, split on '&' and the first '=', with no percent-decoding (the client sends none). */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Multipart, read leniently: part headers may be run together on one line. */
    static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = end;
            if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILENAME.matcher(headers);
            if (fileName.find()) {
                req.fileName = fileName.group(1);
                req.file = content;
            } else if (name.find()) {
                req.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            req.path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            parseForm(ex.getRequestURI().getRawQuery(), req.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=([^;]+)").matcher(type);
                if (m.find()) {
                    parseMultipart(body, m.group(1).trim(), req);
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.p);
            }
            Object reply;
            synchronized (this) {
                reply = route(req);
            }
            if (reply instanceof byte[]) {
                send(ex, 200, req.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", (byte[]) reply);
            } else if (reply instanceof Html) {
                send(ex, 200, "text/html; charset=UTF-8", ((Html) reply).text.getBytes(StandardCharsets.UTF_8));
            } else if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private Object route(Req r) {
        String path = r.path;
        boolean guest = path.contains("incognito") || path.contains("guestsheethandle");
        if (path.startsWith("apiv2_sheethandle/") || path.startsWith("apiv2_guestsheethandle/")) {
            return sheetHandle(r, path.substring(path.indexOf('/') + 1), guest);
        }
        switch (path) {
            case "apiv1_code/authcode": return authCode(r);
            case "apiv1_code/ckauthcode": return checkCode(r);
            case "apiv1_reg": return register(r);
            case "apiv1_login": return login(r);
            case "apiv1_login/slogin": return socialLogin(r);
            case "apiv1_repwd": return resetPassword(r);
            case "apiv1_editpwd": return editPassword(r);
            case "apiv1_member/info": return memberInfo(r);
            case "apiv1_member/edit": return memberEdit(r);
            case "apiv1_member/edithead": return memberHead(r);
            case "apiv1_member/bindphone": return bindPhone(r);
            case "apiv1_token/updateptk":
                pushClientIds.put(r.get("did"), r.get("cid"));
                return v1(1, "");
            case "apiv1_cfg": return checkConfig(r);
            case "apiv1_cfg/sheeticon": return sheetIcons();
            case "apiv1_cfg/sheetstatusmsg": return statusMessages();
            case "apiv1_cfg/device": return device(r);
            case "apiv1_maintenance": return maintenance();
            case "apiv1_msg": return messages(r);
            case "apiv1_sheet/upload": case "apiv1_incognitosheet/upload": return upload(r, guest);
            case "apiv1_sheet/list": case "apiv1_incognitosheet/list": return sheetList(r, guest);
            case "apiv1_sheet/sheetdelete": case "apiv1_incognitosheet/sheetdelete": return sheetDelete(r, guest);
            case "apiv1_sheet/edit": case "apiv1_incognitosheet/edit": return sheetEdit(r, guest);
            case "apiv1_sheet/share": case "apiv1_incognitosheet/share": return sheetShare(r, guest);
            case "apiv1_solution/listjson": case "apiv1_incognitosolution/listjson": return solutionList(r, guest);
            case "apiv1_feedback": return sendFeedback(r);
            case "apiv1_feedback/list": return feedbackList(r);
            case "apiv1_sheet/feedback": return sendSheetFeedback(r);
            case "apiv1_incognitosheet/feedbacklist": return sheetFeedbackList(r);
            case "apiv2_article/list": return articlePage(r, a -> a.cateid == r.getInt("cateid"));
            case "apiv2_article/hotnews": return articlePage(r, a -> a.hot);
            case "apiv2_article/bigpicture": return articlePage(r, a -> a.cateid == 3);
            case "apiv2_article/selectcate":
                selectedChannels.put(r.get("did"), r.get("catelist"));
                return v2(1, "", null);
            case "apiv2_cfg/homerecommend": return homeRecommend();
            case "apiv1_search": return search(r);
            case "apiv1_search/hot": return hotSearch();
            case "apiv1_search/detail": return searchDetail(r);
            case "apiv1_agreement":
                return page("用户协议", "<p>欢迎使用化验单解读。上传的化验单仅用于为您解读指标，不会向第三方公开。</p>");
            case "apiv1_article/detail": return articlePageHtml(r, false);
            case "apiv1_review": return articlePageHtml(r, true);
            case "share/sheets": return sharePage(r);
            case "pregnancy_index": return page("B超检查", "<p>B超检查结果请以医生的解读为准。</p>");
            default: return files(path);
        }
    }

    private Object files(String path) {
        Matcher m = Pattern.compile("sheetimg/(?:small/)?(\\d+)\\.jpg").matcher(path);
        if (m.matches()) {
            Sheet s = sheets.get(Integer.parseInt(m.group(1)));
            return s == null ? null : s.jpeg;
        }
        if (path.startsWith("head/")) {
            return heads.get(path);
        }
        if (path.startsWith("img/") || path.startsWith("sheetimg/")) {
            try {
                return Files.readAllBytes(dataDir.resolve("placeholder.jpg"));
            } catch (IOException e) {
                return null;
            }
        }
        if (path.equals("download/app.apk")) {
            return updateApk;
        }
        return null;
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> v1(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("repstatus", code);
        m.put("status", code);
        m.put("repmsg", msg);
        return m;
    }

    static Map<String, Object> v2(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- accounts

    private User userByPhone(String phone) {
        for (User u : usersById.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user behind atk, or null. */
    private User user(Req r) {
        String id = tokens.get(r.get("atk"));
        return id == null ? null : usersById.get(id);
    }

    private Map<String, Object> loggedIn(User u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userid);
        Map<String, Object> m = v1(1, msg);
        m.put("token", token);
        m.put("userid", u.userid);
        m.put("ackout", "");
        return m;
    }

    private User newUser() {
        User u = new User();
        u.userid = String.valueOf(nextUserId++);
        usersById.put(u.userid, u);
        return u;
    }

    private boolean codeMatches(Req r, String reqmode) {
        String code = smsCodes.get(r.get("phone") + "|" + reqmode);
        return code != null && code.equals(r.get("code"));
    }

    private Object authCode(Req r) {
        String phone = r.get("phone");
        String mode = r.get("reqmode");
        if (!phone.matches("1\\d{10}")) {
            return v1(0, "手机号格式不正确");
        }
        boolean registered = userByPhone(phone) != null;
        if (("1".equals(mode) || "3".equals(mode)) && registered) {
            return v1(0, "该手机号已注册");
        }
        if ("2".equals(mode) && !registered) {
            return v1(0, "该手机号尚未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + mode, code);
        Map<String, Object> m = v1(1, "验证码：" + code);
        m.put("code", Integer.parseInt(code));
        return m;
    }

    private Object checkCode(Req r) {
        return codeMatches(r, r.get("reqmode")) ? v1(1, "验证成功") : v1(0, "验证码错误");
    }

    private Object register(Req r) {
        if (!codeMatches(r, "1")) {
            return v1(0, "验证码错误");
        }
        if (userByPhone(r.get("phone")) != null) {
            return v1(0, "该手机号已注册");
        }
        User u = newUser();
        u.phone = r.get("phone");
        u.ptxt = r.get("ptxt");
        smsCodes.remove(u.phone + "|1");
        return loggedIn(u, "注册成功");
    }

    private Object login(Req r) {
        User u = userByPhone(r.get("phone"));
        if (u == null || u.ptxt == null || !u.ptxt.equals(r.get("ptxt"))) {
            return v1(0, "手机号或密码错误");
        }
        return loggedIn(u, "登录成功");
    }

    private Object socialLogin(Req r) {
        String key = "social:" + r.get("platform") + ":" + r.get("usid");
        if (r.get("usid").isEmpty()) {
            return v1(0, "授权失败");
        }
        User u = null;
        for (Map.Entry<String, String> e : socialKeys.entrySet()) {
            if (e.getValue().equals(key)) {
                u = usersById.get(e.getKey());
            }
        }
        if (u == null) {
            u = newUser();
            socialKeys.put(u.userid, key);
            u.username = r.get("username");
            u.img = r.get("iconurl");
        }
        return loggedIn(u, "登录成功");
    }

    private final Map<String, String> socialKeys = new HashMap<>();

    private Object resetPassword(Req r) {
        User u = userByPhone(r.get("phone"));
        if (u == null || !codeMatches(r, "2")) {
            return v1(0, "验证码错误");
        }
        u.ptxt = r.get("newptxt");
        smsCodes.remove(u.phone + "|2");
        return v1(1, "密码已重置");
    }

    private Object editPassword(Req r) {
        User u = user(r);
        if (u == null) {
            return v1(-1, "登录过期");
        }
        if (u.ptxt == null || !u.ptxt.equals(r.get("oldptxt"))) {
            return v1(0, "原密码错误");
        }
        u.ptxt = r.get("newptxt");
        return v1(1, "修改成功");
    }

    private Object memberInfo(Req r) {
        User u = user(r);
        if (u == null) {
            return v1(-1, "登录过期");
        }
        Map<String, Object> m = v1(1, "");
        m.put("username", u.username);
        m.put("img", u.img);
        m.put("phone", u.phone);
        m.put("explain", u.explain);
        return m;
    }

    private Object memberEdit(Req r) {
        User u = user(r);
        if (u == null) {
            return v1(-1, "登录过期");
        }
        if (r.p.containsKey("username")) {
            u.username = r.get("username");
        }
        if (r.p.containsKey("explain")) {
            u.explain = r.get("explain");
        }
        return v1(1, "修改成功");
    }

    private Object memberHead(Req r) {
        User u = user(r);
        if (u == null) {
            return v1(-1, "登录过期");
        }
        if (r.file == null || r.file.length == 0) {
            return v1(0, "没有收到头像");
        }
        String path = "head/" + u.userid + "_" + (heads.size() + 1) + ".jpg";
        heads.put(path, r.file);
        u.img = baseUrl() + path;
        Map<String, Object> m = v1(1, "头像已更新");
        m.put("mem_img", u.img);
        return m;
    }

    private Object bindPhone(Req r) {
        User u = user(r);
        if (u == null) {
            return v1(-1, "登录过期");
        }
        // the client asks for a binding code as a register code (reqmode 1)
        if (!codeMatches(r, "1") && !codeMatches(r, "3")) {
            return v1(0, "验证码错误");
        }
        if (userByPhone(r.get("phone")) != null) {
            return v1(0, "该手机号已被绑定");
        }
        u.phone = r.get("phone");
        u.ptxt = r.get("ptxt");
        return v1(1, "绑定成功");
    }

    // ---------------------------------------------------------------- config and messages

    private Object checkConfig(Req r) {
        Map<String, Object> m = v1(1, "");
        Integer mode = cameraModes.get(r.get("did"));
        m.put("pztype", mode == null ? 0 : mode);
        if (updateApk != null && r.getInt("version") < updateVersion) {
            m.put("update", map("uptype", String.valueOf(updateType), "download", baseUrl() + "download/app.apk"));
        }
        return m;
    }

    private Object sheetIcons() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("repstatus", 1);
        m.put("repmsg", "");
        for (Indicator i : indicators) {
            m.put(String.valueOf(i.cateId), map("cate_id", i.cateId, "icon", baseUrl() + "img/cate/" + i.cateId + ".jpg"));
        }
        return m;
    }

    private Object statusMessages() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("repstatus", 1);
        m.put("repmsg", "");
        m.put("normal", "各项指标都在参考范围内，请继续保持。");
        m.put(String.valueOf(STATUS_UNREADABLE), "化验单无法识别，请重新拍摄清晰的照片");
        return m;
    }

    /** camera_mode 1 (auto capture) for cameras of two megapixels and more. */
    private Object device(Req r) {
        int mode = 0;
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(r.get("pixel_camera"));
        if (m.find() && Long.parseLong(m.group(1)) * Long.parseLong(m.group(2)) >= 2_000_000L) {
            mode = 1;
        }
        cameraModes.put(r.get("did"), mode);
        return map("status", 1, "data", map("camera_mode", mode));
    }

    private Object maintenance() {
        Map<String, Object> data = map("status", uploadNote == null ? 1 : 0, "canUpload", canUpload);
        if (uploadNote != null) {
            data.put("content", uploadNote);
        }
        return v2(1, "", data);
    }

    /** New notices since the last poll; reading resets them. */
    private Object messages(Req r) {
        String owner = owner(r, user(r) == null);
        analysePending(owner);
        int[] sheetsNew = unreadSheets.remove(owner);
        if (sheetsNew == null) {
            sheetsNew = new int[4];
        }
        Integer fb = unreadFeedback.get(owner);
        List<Object> perSheet = new ArrayList<>();
        Map<Integer, Integer> counts = unreadSheetFeedback.get(owner);
        if (counts != null) {
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                perSheet.add(map(String.valueOf(e.getKey()), e.getValue()));
            }
        }
        return map("status", 1, "data", map("feedback", fb == null ? 0 : fb, "sheet_0", sheetsNew[0],
                "sheet_1", sheetsNew[1], "sheet_2", sheetsNew[2], "sheet_3", sheetsNew[3], "sheetfeedback", perSheet));
    }

    // ---------------------------------------------------------------- sheets

    /** Logged-in calls belong to the user behind atk; guest calls to the device id. */
    private String owner(Req r, boolean guest) {
        if (!guest) {
            User u = user(r);
            return u == null ? null : "u:" + u.userid;
        }
        return "d:" + r.get("did");
    }

    private Sheet ownSheet(Req r, boolean guest) {
        Sheet s = sheets.get(r.getInt("sid"));
        String owner = owner(r, guest);
        return s != null && s.owner.equals(owner) ? s : null;
    }

    private Object upload(Req r, boolean guest) {
        String owner = owner(r, guest);
        if (owner == null) {
            return v1(-1, "登录过期");
        }
        if (r.file == null || r.file.length < 4 || (r.file[0] & 0xff) != 0xFF || (r.file[1] & 0xff) != 0xD8) {
            return v1(0, "请上传JPEG图片");
        }
        Sheet s = new Sheet();
        s.sid = nextSid++;
        s.owner = owner;
        s.jpeg = r.file;
        s.isCut = r.getInt("is_cut");
        s.uTime = now();
        s.codeid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sheets.put(s.sid, s);
        Map<String, Object> m = v1(1, "上传成功");
        m.put("sid", s.sid);
        m.put("cimgid", r.getInt("cimgid"));
        m.put("img", baseUrl() + "sheetimg/" + s.sid + ".jpg");
        m.put("img_small", baseUrl() + "sheetimg/small/" + s.sid + ".jpg");
        return m;
    }

    /** The reading: name=value lines in the JPEG comment segments, then in a QR code in the pixels. */
    static Map<String, String> sheetValues(byte[] jpeg) {
        Map<String, String> values = jpegComments(jpeg);
        addLines(qrText(jpeg), values);
        return values;
    }

    static void addLines(String text, Map<String, String> values) {
        for (String line : text.split("\\r?\\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /** The text of the QR code in the photo, or "" where there is none (or no picture). */
    static String qrText(byte[] jpeg) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (image == null) {
                return "";
            }
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (IOException | ReaderException | RuntimeException e) {
            return "";
        }
    }

    static Map<String, String> jpegComments(byte[] jpeg) {
        Map<String, String> values = new LinkedHashMap<>();
        int i = 2;
        while (i + 4 <= jpeg.length && (jpeg[i] & 0xff) == 0xFF) {
            int marker = jpeg[i + 1] & 0xff;
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            int length = ((jpeg[i + 2] & 0xff) << 8) | (jpeg[i + 3] & 0xff);
            if (marker == 0xFE && i + 2 + length <= jpeg.length) {
                addLines(new String(jpeg, i + 4, length - 2, StandardCharsets.UTF_8), values);
            }
            i += 2 + length;
        }
        return values;
    }

    private Indicator indicator(String nameOrEn) {
        for (Indicator i : indicators) {
            if (i.name.equals(nameOrEn) || i.enName.equalsIgnoreCase(nameOrEn)) {
                return i;
            }
        }
        return null;
    }

    private Indicator indicator(int caId) {
        for (Indicator i : indicators) {
            if (i.caId == caId) {
                return i;
            }
        }
        return null;
    }

    /** 1 high, 2 low, 4 positive, 0 within range. */
    static int flag(Indicator i, String value) {
        if (i.low == null) {
            return value.contains("阳") || value.contains("+") ? 4 : 0;
        }
        try {
            double v = Double.parseDouble(value.replaceAll("[^0-9.\\-]", ""));
            return v > i.high ? 1 : v < i.low ? 2 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void analysePending(String owner) {
        for (Sheet s : sheets.values()) {
            if (s.owner.equals(owner) && s.unscramble == 0 && s.status == 0 && s.sTime == 0) {
                analyse(s);
                int[] counts = unreadSheets.computeIfAbsent(owner, k -> new int[4]);
                counts[s.status == 0 ? 2 : 3]++;
            }
        }
    }

    private void analyse(Sheet s) {
        s.sTime = now();
        Map<String, String> values = sheetValues(s.jpeg);
        int known = 0;
        for (Map.Entry<String, String> e : values.entrySet()) {
            Indicator i = indicator(e.getKey());
            if (i == null) {
                continue;
            }
            if (known++ == 0) {
                s.cateId = i.cateId;
                s.cateName = i.cateName;
            }
            int status = flag(i, e.getValue());
            if (status != 0) {
                Exc x = new Exc();
                x.ssid = nextSsid++;
                x.caId = i.caId;
                x.title = i.name;
                x.status = status;
                s.exceptions.add(x);
            }
        }
        if (values.containsKey("hospital")) {
            s.hospital = values.get("hospital");
        }
        if (values.containsKey("B超")) {
            s.status = STATUS_B_ULTRASOUND;
            s.unscramble = 1;
            s.overview = values.get("B超");
            return;
        }
        if (known == 0) {
            s.status = STATUS_UNREADABLE;
            s.unscramble = 1;
            return;
        }
        s.indexNum = known;
        s.unscramble = 2;
        s.overview = s.exceptions.size() + "项异常指标";
    }

    private Map<String, Object> sheetJson(Sheet s) {
        Map<String, Object> m = map("sid", s.sid, "status", s.status, "unscramble", s.unscramble, "codeid", s.codeid,
                "hospital", s.hospital, "img", baseUrl() + "sheetimg/" + s.sid + ".jpg",
                "img_small", baseUrl() + "sheetimg/small/" + s.sid + ".jpg", "overview", s.overview,
                "u_time", s.uTime, "s_time", s.sTime, "cate_id", s.cateId, "cate_name", s.cateName,
                "sampling_time", s.samplingTime, "index_num", s.indexNum);
        int anomalies = 0;
        for (Exc x : s.exceptions) {
            if (x.status != 0) {
                anomalies++;
            }
        }
        m.put("anomaly_index_num", anomalies);
        m.put("yf_solution", summary(s));
        return m;
    }

    private static final String[] DIRECTIONS = {"", "偏高", "偏低", "阴性", "阳性", "异常"};

    /** {"<condition>":{"res":["白细胞偏高",…],"desc":"…"}} for each rule a flagged indicator meets. */
    private Map<String, Object> summary(Sheet s) {
        Map<String, Object> solution = new LinkedHashMap<>();
        for (String[] rule : rules) {
            List<String> reasons = new ArrayList<>();
            List<String> directions = java.util.Arrays.asList(rule[1].split(","));
            for (Exc x : s.exceptions) {
                String direction = x.title + DIRECTIONS[Math.max(0, Math.min(x.status, 5))];
                if (x.status != 0 && directions.contains(direction)) {
                    reasons.add(direction);
                }
            }
            if (!reasons.isEmpty()) {
                solution.put(rule[0], map("res", reasons, "desc", rule[2]));
            }
        }
        return solution;
    }

    /** Sheets after the given sid, and those the client still sees as analysing (notsolution). */
    private Object sheetList(Req r, boolean guest) {
        String owner = owner(r, guest);
        if (owner == null) {
            return v1(-1, "登录过期");
        }
        analysePending(owner);
        List<String> pending = java.util.Arrays.asList(r.get("notsolution").split(","));
        int after = r.getInt("sid");
        List<Object> list = new ArrayList<>();
        for (Sheet s : sheets.values()) {
            if (s.owner.equals(owner) && (s.sid > after || pending.contains(String.valueOf(s.sid)))) {
                list.add(sheetJson(s));
            }
        }
        Collections.reverse(list);
        Map<String, Object> m = v1(1, "");
        m.put("list", list);
        return m;
    }

    private Object sheetDelete(Req r, boolean guest) {
        Sheet s = ownSheet(r, guest);
        if (s == null) {
            return v1(guest || user(r) != null ? 0 : -1, "化验单不存在");
        }
        sheets.remove(s.sid);
        sheetFeedback.remove(s.sid);
        return v1(1, "删除成功");
    }

    private Object sheetEdit(Req r, boolean guest) {
        Sheet s = ownSheet(r, guest);
        if (s == null) {
            return v1(0, "化验单不存在");
        }
        String time = r.get("sampling_time").trim();
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        try {
            if (time.matches("\\d+")) {
                s.samplingTime = out.format(new java.util.Date(Long.parseLong(time) * 1000));
            } else {
                s.samplingTime = out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                        .parse(time.replaceAll("\\s+", " ")));
            }
        } catch (ParseException e) {
            return v1(0, "时间格式错误");
        }
        return v1(1, "修改成功");
    }

    private Object sheetShare(Req r, boolean guest) {
        Sheet s = ownSheet(r, guest);
        if (s == null) {
            return v1(0, "化验单不存在");
        }
        s.shares++;
        return v1(1, "");
    }

    private Object solutionList(Req r, boolean guest) {
        Sheet s = ownSheet(r, guest);
        if (s == null) {
            return v1(guest || user(r) != null ? 0 : -1, "化验单不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Exc x : s.exceptions) {
            if (x.status == 0) {
                continue;
            }
            Indicator i = indicator(x.caId);
            list.add(map("sid", s.sid, "ssid", x.ssid, "cate_id", x.caId, "status", x.status, "title", x.title,
                    "type", 1, "introduction", i == null ? "" : i.introduction,
                    "unusual_circumstances", i == null ? "" : i.unusual,
                    "conservation_focus", i == null ? "" : i.conservation,
                    "focus_of_observation", i == null ? "" : i.observation,
                    "test_purposes", i == null ? "" : i.purposes));
        }
        Map<String, Object> m = v1(1, "");
        m.put("list", list);
        return m;
    }

    private Object sheetHandle(Req r, String action, boolean guest) {
        Sheet s = ownSheet(r, guest);
        if (s == null) {
            return guest || user(r) != null ? v2(0, "化验单不存在", null) : v1(-1, "登录过期");
        }
        switch (action) {
            case "excplist": {
                List<Object> data = new ArrayList<>();
                for (Exc x : s.exceptions) {
                    data.add(map("ca_id", x.caId, "title", x.title, "status", x.status, "ssid", x.ssid));
                }
                return v2(1, "", data);
            }
            case "addexcp": {
                Indicator i = indicator(r.getInt("e_id"));
                if (i == null || r.getInt("status") < 1 || r.getInt("status") > 5) {
                    return v2(0, "没有这个指标", null);
                }
                for (Exc x : s.exceptions) {
                    if (x.caId == i.caId) {
                        return v2(0, "该指标已在列表中", null);
                    }
                }
                Exc x = new Exc();
                x.ssid = nextSsid++;
                x.caId = i.caId;
                x.title = i.name;
                x.status = r.getInt("status");
                s.exceptions.add(x);
                return v2(1, "", map("ssid", x.ssid));
            }
            case "deleteexcp":
            case "updateexcp": {
                Exc found = null;
                for (Exc x : s.exceptions) {
                    if (x.ssid == r.getInt("eid")) {
                        found = x;
                    }
                }
                if (found == null) {
                    return v2(0, "没有这个异常指标", null);
                }
                if (action.equals("deleteexcp")) {
                    s.exceptions.remove(found);
                } else {
                    Indicator named = indicator(r.get("new_title"));
                    if (named != null) {
                        found.caId = named.caId;
                        found.title = named.name;
                    } else if (!r.get("new_title").isEmpty()) {
                        found.title = r.get("new_title");
                    }
                    found.status = r.getInt("new_status");
                }
                return v2(1, "", null);
            }
            case "confirmresult":
                s.unscramble = 1;
                s.overview = sheetJson(s).get("anomaly_index_num") + "项异常指标";
                return v2(1, "", map("cate_id", s.cateId, "cate_name", s.cateName));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- feedback

    private Feedback feedbackItem(Req r, int type, String content) {
        Feedback f = new Feedback();
        f.id = nextFeedbackId++;
        f.type = type;
        if (type == 0) {
            f.content = content;
        } else {
            f.reContent = content;
        }
        f.did = r.get("did");
        f.created = now();
        return f;
    }

    private static List<Object> feedbackJson(List<Feedback> items) {
        List<Object> data = new ArrayList<>();
        if (items != null) {
            for (Feedback f : items) {
                data.add(map("id", f.id, "type", f.type, "content", f.content, "re_content", f.reContent,
                        "did", f.did, "created", f.created));
            }
        }
        return data;
    }

    private static String reply(String question) {
        return "您好，我们已收到您的留言“" + question + "”，会尽快为您解答。";
    }

    private Object sendFeedback(Req r) {
        if (!r.get("atk").isEmpty() && user(r) == null) {
            return v1(-1, "登录过期");
        }
        String content = r.get("content").trim();
        if (content.isEmpty()) {
            return v1(0, "留言内容不能为空");
        }
        String owner = owner(r, user(r) == null);
        List<Feedback> items = feedback.computeIfAbsent(owner, k -> new ArrayList<>());
        items.add(feedbackItem(r, 0, content));
        items.add(feedbackItem(r, 1, reply(content)));
        // the app reads the feedback list only when logged in, so only there is a reply unread
        if (user(r) != null) {
            unreadFeedback.merge(owner, 1, Integer::sum);
        }
        return v1(1, "留言成功");
    }

    private Object feedbackList(Req r) {
        String owner = owner(r, user(r) == null);
        unreadFeedback.remove(owner);
        return map("status", 1, "data", feedbackJson(feedback.get(owner)));
    }

    private Sheet sheetOfEitherOwner(Req r) {
        Sheet s = ownSheet(r, true);
        return s != null ? s : ownSheet(r, false);
    }

    private Object sendSheetFeedback(Req r) {
        Sheet s = sheetOfEitherOwner(r);
        String content = r.get("content").trim();
        if (s == null || content.isEmpty()) {
            return v1(0, s == null ? "化验单不存在" : "留言内容不能为空");
        }
        List<Feedback> items = sheetFeedback.computeIfAbsent(s.sid, k -> new ArrayList<>());
        items.add(feedbackItem(r, 0, content));
        items.add(feedbackItem(r, 1, reply(content)));
        unreadSheetFeedback.computeIfAbsent(s.owner, k -> new LinkedHashMap<>()).merge(s.sid, 1, Integer::sum);
        return v1(1, "留言成功");
    }

    private Object sheetFeedbackList(Req r) {
        Sheet s = sheetOfEitherOwner(r);
        if (s == null) {
            return v1(0, "化验单不存在");
        }
        Map<Integer, Integer> counts = unreadSheetFeedback.get(s.owner);
        if (counts != null) {
            counts.remove(s.sid);
        }
        Map<String, Object> m = v1(1, "");
        m.put("data", feedbackJson(sheetFeedback.get(s.sid)));
        return m;
    }

    // ---------------------------------------------------------------- find

    /** Newest first, ten a page; aid is the last item the client has, 0 for the first page. */
    private Object articlePage(Req r, java.util.function.Predicate<Article> which) {
        int after = r.getInt("aid");
        int size = r.getInt("size") > 0 ? r.getInt("size") : 10;
        List<Object> data = new ArrayList<>();
        for (Article a : articles) {
            if (which.test(a) && (after == 0 || a.aid < after) && data.size() < size) {
                data.add(map("aid", String.valueOf(a.aid), "head_img", baseUrl() + "img/article/" + a.aid + ".jpg",
                        "view", a.views, "title", a.title, "description", a.description, "created", a.created));
            }
        }
        return v2(1, "", data);
    }

    private Object homeRecommend() {
        List<Object> data = new ArrayList<>();
        for (String[] row : homeRows) {
            String url = "review".equals(row[3]) ? baseUrl() + "apiv1_review?aid=" + row[2] + "&c=0"
                    : baseUrl() + "apiv1_article/detail?aid=" + row[2];
            data.add(map("title", row[0], "desc", row[1], "head_img", baseUrl() + "img/article/" + row[2] + ".jpg",
                    "url", url, "model", row[3], "controller", row[4]));
        }
        return v2(1, "", data);
    }

    private Article article(int aid) {
        for (Article a : articles) {
            if (a.aid == aid) {
                return a;
            }
        }
        return null;
    }

    private static Html page(String title, String body) {
        return new Html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>");
    }

    private Object articlePageHtml(Req r, boolean review) {
        Article a = article(r.getInt("aid"));
        if (a == null) {
            return page("文章不存在", "");
        }
        a.views++;
        String share = "http://cpshare/?title=" + a.title + "&summary=" + a.description + "&pics="
                + baseUrl() + "img/article/" + a.aid + ".jpg";
        return page(a.title, "<p>" + a.description + "</p><p>" + (review ? "评测" : "文章") + "发布于" + a.created
                + "</p>" + ("1".equals(r.get("c")) ? "" : "<p><a id=\"share\" href=\"" + share + "\">分享</a></p>"));
    }

    private Object sharePage(Req r) {
        for (Sheet s : sheets.values()) {
            if (s.codeid.equals(r.get("codeid"))) {
                StringBuilder b = new StringBuilder("<p>" + s.hospital + " " + s.cateName + "</p><ul>");
                for (Exc x : s.exceptions) {
                    b.append("<li>").append(x.title).append(x.status == 1 ? " 偏高" : x.status == 2 ? " 偏低" : " 异常").append("</li>");
                }
                return page("化验单解读", b + "</ul>");
            }
        }
        return page("化验单不存在", "");
    }

    // ---------------------------------------------------------------- search

    private Object search(Req r) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<Object> data = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Indicator i : indicators) {
                if (i.name.contains(keyword) || i.enName.toLowerCase(Locale.ROOT).contains(keyword)) {
                    searchCounts.merge(i.caId, 1, Integer::sum);
                    data.add(map("name", i.name, "en_name", i.enName, "ca_id", i.caId, "cate_name", i.cateName,
                            "icon", baseUrl() + "img/cate/" + i.cateId + ".jpg"));
                }
            }
        }
        return v2(1, "", data);
    }

    /** The most searched indicators, then the table's order. */
    private Object hotSearch() {
        List<Indicator> sorted = new ArrayList<>(indicators);
        sorted.sort((a, b) -> searchCounts.getOrDefault(b.caId, 0) - searchCounts.getOrDefault(a.caId, 0));
        List<Object> data = new ArrayList<>();
        for (Indicator i : sorted.subList(0, Math.min(8, sorted.size()))) {
            data.add(map("ca_id", i.caId, "en_name", i.enName, "name", i.name));
        }
        return v2(1, "", data);
    }

    private Object searchDetail(Req r) {
        Indicator i = indicator(r.getInt("ca_id"));
        if (i == null) {
            i = indicator(r.get("name"));
        }
        if (i == null) {
            return v2(0, "没有这个指标", null);
        }
        String range = i.low == null ? "阴性" : i.low + "～" + i.high + " " + i.unit;
        return v2(1, "", "<h3>" + i.name + "（" + i.enName + "）</h3><p>参考范围：" + range + "</p><p>" + i.introduction
                + "</p><p>" + i.unusual + "</p>");
    }

    // ---------------------------------------------------------------- JSON

    /** Writes maps, lists, strings, numbers and booleans as JSON. */
    static final class Json {
        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int i = 0; i < ((List<?>) v).size(); i++) {
                    if (i > 0) {
                        b.append(',');
                    }
                    write(((List<?>) v).get(i), b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    switch (c) {
                        case '"': b.append("\\\""); break;
                        case '\\': b.append("\\\\"); break;
                        case '\n': b.append("\\n"); break;
                        case '\r': b.append("\\r"); break;
                        case '\t': b.append("\\t"); break;
                        default:
                            if (c < 0x20) {
                                b.append(String.format("\\u%04x", (int) c));
                            } else {
                                b.append(c);
                            }
                    }
                }
                b.append('"');
            }
        }
    }
}
