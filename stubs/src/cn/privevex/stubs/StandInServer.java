/*
 * Stand-in for the app's two servers, which cannot be had here: the personal server
 * (https://203.0.113.10:9999/mobileapi/ plus its check-up list under /jktj/) and the doctor server
 * (https://203.0.113.20:9999/jnyl/mysdapi/). It answers the endpoints the app's screens call, in the
 * app's envelope {"statusCode":1,"message":...,"data":...} (another statusCode with a message when
 * the input is wrong), from state loaded from stubs/seed.json (or -Dprivevex.seed=<path>) and
 * changed by the requests. Personal requests other than log-in, send-code and reset-password need
 * the token issued by log-in (header "token" or "Authorization: Bearer <t>"), else HTTP 401.
 * Doctor requests name the person by ID number. Uploaded files are kept in a temporary directory
 * and served back under /upload/. Pages that only a WebView opens are not served.
 */
package cn.privevex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String PHONE = "手机";
    private static final String WRIST = "手环";
    private static final String AVATAR_DIR = "upload/avatar/";
    private static final long DAY = 24L * 3600 * 1000;
    private static final Pattern CIRCLE_INFO = Pattern.compile("group/(\\d+)\\.do");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final String[] SPORTS = {"Walk", "Run", "Ride", "Wrist"};

    private final HttpServer server;
    private final ExecutorService exchanges = Executors.newCachedThreadPool();
    private final JSONObject state;
    private final File uploadDir;
    private final SecureRandom random = new SecureRandom();

    /** A wrong request: HTTP 200 with statusCode 0 and the message, or another HTTP status. */
    static final class Fail extends RuntimeException {
        final int http;

        Fail(int http, String message) {
            super(message, null, false, false);
            this.http = http;
        }
    }

    /** One request: its parameters (query, form or multipart text), files, headers and reply message. */
    static final class Req {
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        HttpExchange ex;
        String base;
        String msg = "操作成功";

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }
    }

    private StandInServer(HttpServer server, JSONObject state, File uploadDir) {
        this.server = server;
        this.state = state;
        this.uploadDir = uploadDir;
    }

    public static StandInServer start(int port) throws IOException {
        String seedPath = System.getProperty("privevex.seed", "stubs/seed.json");
        JSONObject state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), UTF8), Feature.OrderedField);
        state.put("tokens", new JSONObject());
        long today = today0();
        for (JSONObject m : list(state, "motions")) {
            if (m.containsKey("daysAgo")) {
                m.put("startTime", today - m.getLongValue("daysAgo") * DAY + 8 * 3600 * 1000L);
                m.remove("daysAgo");
            }
        }
        File dir = Files.createTempDirectory("privevex-stub").toFile();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer s = new StandInServer(http, state, dir);
        http.createContext("/", s);
        // Requests are answered off the accepting thread, which then never waits on one, and each
        // reply closes its connection (see send), so no client reuses a kept-alive connection.
        http.setExecutor(s.exchanges);
        http.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        exchanges.shutdown();
    }

    public JSONObject getState() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in server at http://127.0.0.1:" + s.getPort() + "/");
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/") && !path.contains("..")) {
                File f = new File(uploadDir, path.substring("/upload/".length()));
                if (f.isFile()) {
                    send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF8));
                }
                return;
            }
            Req r = parse(ex);
            int http = 200;
            Map<String, Object> env = new LinkedHashMap<String, Object>();
            try {
                Object data;
                if (path.startsWith("/mobileapi/")) {
                    data = personal(r, path.substring("/mobileapi/".length()));
                } else if (path.startsWith("/jnyl/mysdapi/")) {
                    data = doctor(r, path.substring("/jnyl/mysdapi/".length()));
                } else if (path.startsWith("/jktj/") && path.substring(6).equals("mobileapi/gwytj/getTjlist.htm")) {
                    data = checkUps(r, auth(r));
                } else {
                    throw new Fail(404, "未知接口：" + path);
                }
                env.put("statusCode", 1);
                env.put("message", r.msg);
                env.put("data", data);
            } catch (Fail f) {
                http = f.http;
                env.put("statusCode", f.http == 200 ? 0 : f.http);
                env.put("message", f.getMessage());
                env.put("data", null);
            }
            send(ex, http, "application/json;charset=UTF-8",
                    JSON.toJSONString(env, SerializerFeature.WriteMapNullValue).getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null ? "127.0.0.1" : host) + "/";
        form(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String part : new String(buf.toByteArray(), LATIN1).split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (!m.find()) {
                    continue;
                }
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                byte[] raw = content.getBytes(LATIN1);
                if (part.substring(0, headEnd).contains("filename=")) {
                    r.files.put(m.group(1), raw);
                } else {
                    r.p.put(m.group(1), new String(raw, UTF8));
                }
            }
        } else {
            form(r, new String(buf.toByteArray(), UTF8));
        }
        return r;
    }

    private static void form(Req r, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static Fail fail(String message) {
        return new Fail(200, message);
    }

    // ------------------------------------------------------------------ personal server

    private Object personal(Req r, String p) throws IOException {
        if (p.equals("login/v1.do")) {
            return login(r);
        } else if (p.equals("sendAuthCodeByUsername.do")) {
            return sendCode(r);
        } else if (p.equals("login/resetPassword.do")) {
            return resetPassword(r);
        }
        JSONObject me = auth(r);
        long myId = me.getLongValue("id");
        if (p.equals("user/v2/fetchUserInfo.do")) {
            return profile(me);
        } else if (p.equals("user/upUserInfo.do")) {
            return updateProfile(r, me);
        } else if (p.equals("user/uploadAvatar.do")) {
            byte[] img = r.files.get("avatar");
            if (img == null || img.length == 0) {
                throw fail("请选择头像图片");
            }
            String rel = AVATAR_DIR + myId + ".jpg";
            save(rel, img);
            me.put("avatar", rel);
            r.msg = "头像上传成功";
            return rel;
        } else if (p.equals("user/idNo.do")) {
            return bindIdNo(r, me);
        } else if (p.equals("user/v1/upWristbandId.do")) {
            if (r.s("wristbandId").isEmpty()) {
                throw fail("手环编号不能为空");
            }
            me.put("wristbandId", r.s("wristbandId"));
            me.put("wristbandVersion", r.s("wristbandVersion"));
            r.msg = "手环绑定成功";
            return profile(me);
        } else if (p.equals("device/bind.do")) {
            if (r.s("deviceName").isEmpty() || r.s("deviceId").isEmpty()) {
                throw fail("设备名称和设备编号不能为空");
            }
            JSONObject devices = me.getJSONObject("devices");
            if (devices == null) {
                devices = new JSONObject(true);
                me.put("devices", devices);
            }
            devices.put(r.s("deviceName"), r.s("deviceId"));
            r.msg = "设备绑定成功";
            return devices;
        } else if (p.equals("jkjn/getIndex.do")) {
            return index(me);
        } else if (p.equals("motion/newSyncMotion.do")) {
            return uploadMotions(r, me, r.s("motionJson"), PHONE);
        } else if (p.equals("motion/syncWristbandMotion.do")) {
            return uploadMotions(r, me, r.s("json"), WRIST);
        } else if (p.equals("rank/list.do")) {
            return ranks(r, me, null);
        } else if (p.equals("group/rank.do")) {
            return ranks(r, me, ids(circle(r.l("groupId", -1)).getJSONArray("members")));
        } else if (p.startsWith("family/")) {
            return family(r, me, p.substring("family/".length()));
        } else if (p.equals("push/toFamilyUser.do")) {
            return remindFamily(r, me);
        } else if (p.startsWith("group/")) {
            return circles(r, me, p);
        } else if (p.startsWith("personArchives/")) {
            return hospitalRecords(r, me, p.substring("personArchives/".length()));
        } else if (p.equals("version/newest.do")) {
            JSONObject v = state.getJSONObject("version").clone();
            if (!v.getString("downloadUrl").startsWith("http")) {
                v.put("downloadUrl", r.base + v.getString("downloadUrl"));
            }
            return v;
        }
        throw new Fail(404, "未知接口：" + p);
    }

    private JSONObject auth(Req r) {
        String token = r.ex.getRequestHeaders().getFirst("token");
        String bearer = r.ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && bearer != null && bearer.startsWith("Bearer ")) {
            token = bearer.substring(7).trim();
        }
        Long id = token == null ? null : state.getJSONObject("tokens").getLong(token);
        JSONObject me = id == null ? null : user(id);
        if (me == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        return me;
    }

    private Object login(Req r) {
        if (r.s("username").isEmpty() || r.s("password").isEmpty()) {
            throw fail("用户名和密码不能为空");
        }
        JSONObject u = userByName(r.s("username"));
        if (u == null) {
            throw fail("用户不存在");
        }
        if (!u.getString("password").equals(r.p.get("password"))) {
            throw fail("密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        state.getJSONObject("tokens").put(token, u.getLongValue("id"));
        r.msg = "登录成功";
        JSONObject data = new JSONObject(true);
        data.put("token", token);
        return data;
    }

    private Object sendCode(Req r) {
        JSONObject u = userByName(r.s("username"));
        if (u == null) {
            throw fail("用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        u.put("authCode", code);
        r.msg = "验证码已发送至手机" + u.getString("mobile");
        return code;
    }

    private Object resetPassword(Req r) {
        JSONObject u = userByName(r.s("username"));
        if (u == null) {
            throw fail("用户不存在");
        }
        String pwd = r.s("newPassword");
        if (pwd.length() < 6 || pwd.length() > 20) {
            throw fail("密码长度应为 6~20 位");
        }
        if (u.getString("authCode") == null) {
            throw fail("请先获取验证码");
        }
        if (!u.getString("authCode").equals(r.s("authCode"))) {
            throw fail("验证码不正确");
        }
        u.remove("authCode");
        u.put("password", pwd);
        Iterator<Object> it = state.getJSONObject("tokens").values().iterator();
        while (it.hasNext()) {
            if (((Number) it.next()).longValue() == u.getLongValue("id")) {
                it.remove();
            }
        }
        r.msg = "密码重置成功，请重新登录";
        return null;
    }

    private Object updateProfile(Req r, JSONObject me) {
        JSONObject in;
        try {
            in = JSON.parseObject(r.s("userJson"));
        } catch (RuntimeException e) {
            in = null;
        }
        if (in == null) {
            throw fail("用户资料格式不正确");
        }
        if (in.containsKey("realName") && in.getString("realName").trim().isEmpty()) {
            throw fail("姓名不能为空");
        }
        for (String k : new String[]{"realName", "sex", "birthday", "height", "weight"}) {
            if (in.get(k) != null) {
                me.put(k, in.getString(k).trim());
            }
        }
        r.msg = "个人资料已保存";
        return profile(me);
    }

    private Object bindIdNo(Req r, JSONObject me) {
        String idNo = r.s("idNo").toUpperCase();
        if (!validIdNo(idNo)) {
            throw fail("身份证号码不正确");
        }
        for (JSONObject u : list(state, "users")) {
            if (idNo.equals(u.getString("idNo")) && u != me) {
                throw fail("该身份证号码已被其他账号绑定");
            }
        }
        me.put("idNo", idNo);
        r.msg = "身份证号码绑定成功";
        return idNo;
    }

    private Object index(JSONObject me) {
        long t0 = today0();
        double distance = 0;
        long calories = 0;
        for (JSONObject m : list(state, "motions")) {
            if (m.getLongValue("userId") == me.getLongValue("id") && m.getLongValue("startTime") >= t0) {
                distance += m.getDoubleValue("distance");
                calories += Math.round(m.getDoubleValue("calories"));
            }
        }
        List<Object[]> board = standings(t0, Long.MAX_VALUE, "", null);
        int place = -1;
        for (int i = 0; i < board.size(); i++) {
            if ((Long) board.get(i)[0] == me.getLongValue("id")) {
                place = i + 1;
            }
        }
        JSONObject motion = new JSONObject(true);
        motion.put("calorie", String.valueOf(calories));
        motion.put("distance", round(distance));
        motion.put("publicRank", String.valueOf(place));
        JSONArray records = new JSONArray();
        for (JSONObject h : mine(me, "hospitalRecords")) {
            JSONObject item = new JSONObject(true);
            item.put("title", h.getString("hospitalName") + " " + h.getString("date"));
            item.put("url", "personArchives/hospitalRecord.do?id=" + h.getLongValue("id"));
            records.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("healthRecords", records);
        data.put("motionData", motion);
        data.put("bannerList", new JSONArray());
        return data;
    }

    // ------------------------------------------------------------------ motions and ranks

    private Object uploadMotions(Req r, JSONObject me, String json, String source) {
        JSONArray in;
        try {
            in = JSON.parseArray(json);
        } catch (RuntimeException e) {
            in = null;
        }
        if (in == null || in.isEmpty()) {
            throw fail("没有可上传的运动数据");
        }
        int added = 0;
        for (int i = 0; i < in.size(); i++) {
            JSONObject o = in.getJSONObject(i);
            String type = WRIST.equals(source) ? "Wrist" : o.getString("sportsType");
            if (type != null && type.matches("\\d")) {
                type = SPORTS[Integer.parseInt(type) % SPORTS.length];
            }
            if (type == null || o.getDoubleValue("distance") < 0 || o.getDoubleValue("duration") < 0) {
                throw fail("运动数据不正确");
            }
            long start = o.getLongValue("startTime") > 0 ? o.getLongValue("startTime") : System.currentTimeMillis();
            boolean known = false;
            for (JSONObject m : list(state, "motions")) {
                known |= m.getLongValue("userId") == me.getLongValue("id") && m.getLongValue("startTime") == start
                        && type.equals(m.getString("sportsType"));
            }
            if (!known) {
                JSONObject m = new JSONObject(true);
                m.put("userId", me.getLongValue("id"));
                m.put("source", source);
                m.put("sportsType", type);
                m.put("distance", o.getDoubleValue("distance"));
                m.put("duration", o.getDoubleValue("duration"));
                m.put("calories", o.getDoubleValue("calories"));
                m.put("startTime", start);
                state.getJSONArray("motions").add(m);
                added++;
            }
        }
        r.msg = "上传成功";
        return added;
    }

    /** Entries {userId, distance, overspeed} of the users with motions in [from, to), farthest first. */
    private List<Object[]> standings(long from, long to, String source, Set<Long> who) {
        final Map<Long, Object[]> sums = new LinkedHashMap<Long, Object[]>();
        for (JSONObject m : list(state, "motions")) {
            long uid = m.getLongValue("userId");
            long t = m.getLongValue("startTime");
            if (t < from || t >= to || (who != null && !who.contains(uid))
                    || (!source.isEmpty() && !source.equals(m.getString("source")))) {
                continue;
            }
            Object[] e = sums.get(uid);
            if (e == null) {
                e = new Object[]{uid, 0.0, false};
                sums.put(uid, e);
            }
            double d = m.getDoubleValue("distance");
            double min = m.getDoubleValue("duration");
            String type = m.getString("sportsType");
            double limit = "Ride".equals(type) ? 0.75 : "Run".equals(type) ? 0.25 : "Walk".equals(type) ? 0.13333333333333333 : -1;
            e[1] = (Double) e[1] + d;
            e[2] = (Boolean) e[2] || (limit > 0 && min > 0 && d / min >= limit);
        }
        List<Object[]> board = new ArrayList<Object[]>(sums.values());
        Collections.sort(board, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                int c = Double.compare((Double) b[1], (Double) a[1]);
                return c != 0 ? c : Long.compare((Long) a[0], (Long) b[0]);
            }
        });
        return board;
    }

    private Object ranks(Req r, JSONObject me, Set<Long> who) {
        String days = r.s("days");
        long t0 = today0();
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        if (days.equals("yesterday")) {
            from = t0 - DAY;
            to = t0;
        } else if (days.equals("one") || days.equals("today")) {
            from = t0;
        } else if (days.equals("seven")) {
            from = t0 - 6 * DAY;
        } else if (!days.equals("all")) {
            throw fail("未知的排行时段：" + days);
        }
        String source = r.s("source");
        if (!source.isEmpty() && !source.equals(PHONE) && !source.equals(WRIST)) {
            throw fail("未知的数据来源：" + source);
        }
        List<Object[]> board = standings(from, to, source, who);
        int start = Math.max(0, r.i("start", 0));
        int limit = r.i("limit", 20);
        int myPlace = 0;
        JSONArray rankList = new JSONArray();
        for (int i = 0; i < board.size(); i++) {
            Object[] e = board.get(i);
            JSONObject u = user((Long) e[0]);
            if (u != null && u.getLongValue("id") == me.getLongValue("id")) {
                myPlace = i + 1;
            }
            if (u != null && i >= start && rankList.size() < limit) {
                JSONObject item = new JSONObject(true);
                item.put("userId", u.getLongValue("id"));
                item.put("name", person(u).getString("name"));
                item.put("image", str(u, "avatar"));
                item.put("distance", round((Double) e[1]));
                item.put("num", i + 1);
                item.put("overspeed", e[2]);
                rankList.add(item);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("rankNum", myPlace);
        data.put("rankList", rankList);
        return data;
    }

    // ------------------------------------------------------------------ family groups

    private Object family(Req r, JSONObject me, String p) {
        long myId = me.getLongValue("id");
        if (p.equals("list.do")) {
            JSONArray out = new JSONArray();
            for (JSONObject f : list(state, "families")) {
                if (has(f.getJSONArray("members"), myId)) {
                    out.add(familyJson(f, myId));
                }
            }
            return out;
        } else if (p.equals("create.do")) {
            String name = r.s("familyName");
            if (name.isEmpty()) {
                throw fail("家庭组名称不能为空");
            }
            JSONObject f = new JSONObject(true);
            f.put("id", nextId("families"));
            f.put("groupName", name);
            f.put("ownerId", myId);
            JSONArray members = new JSONArray();
            members.add(myId);
            f.put("members", members);
            state.getJSONArray("families").add(f);
            r.msg = "创建家庭组成功";
            return familyJson(f, myId);
        } else if (p.equals("getFamilyCareInfo.do")) {
            List<JSONObject> cares = new ArrayList<JSONObject>();
            for (JSONObject c : list(state, "cares")) {
                if (c.getLongValue("toUserId") == myId) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", c.getLongValue("id"));
                    item.put("title", c.getString("title"));
                    item.put("description", c.getString("content"));
                    item.put("fromName", person(user(c.getLongValue("fromUserId"))).getString("name"));
                    item.put("time", c.getString("time"));
                    cares.add(0, item);
                }
            }
            int limit = Math.max(1, r.i("limit", 15));
            return page(cares, (Math.max(1, r.i("page", 1)) - 1) * limit, limit);
        }
        JSONObject f = find("families", "id", r.l(p.equals("invitePerson.do") ? "familyId" : "id", -1));
        if (f == null) {
            throw fail("家庭组不存在");
        }
        JSONArray members = f.getJSONArray("members");
        if (!has(members, myId)) {
            throw fail("您不是该家庭组的成员");
        }
        boolean own = f.getLongValue("ownerId") == myId;
        if (p.equals("update.do")) {
            if (!own) {
                throw fail("只有创建者可以修改家庭组名称");
            }
            if (r.s("name").isEmpty()) {
                throw fail("家庭组名称不能为空");
            }
            f.put("groupName", r.s("name"));
            r.msg = "修改成功";
            return familyJson(f, myId);
        } else if (p.equals("quit.do")) {
            if (own) {
                state.getJSONArray("families").remove(f);
                r.msg = "已删除家庭组" + f.getString("groupName");
            } else {
                drop(members, myId);
                r.msg = "已退出家庭组" + f.getString("groupName");
            }
            return r.msg;
        } else if (p.equals("invitePerson.do")) {
            JSONObject u = userByName(r.s("username"));
            if (u == null) {
                throw fail("用户" + r.s("username") + "不存在");
            }
            if (has(members, u.getLongValue("id"))) {
                throw fail(u.getString("username") + "已在该家庭组中");
            }
            members.add(u.getLongValue("id"));
            r.msg = "邀请成功";
        } else if (!p.equals("familyPersons.do")) {
            throw new Fail(404, "未知接口：family/" + p);
        }
        JSONArray out = new JSONArray();
        for (Object id : members) {
            out.add(person(user(((Number) id).longValue())));
        }
        return out;
    }

    private JSONObject familyJson(JSONObject f, long myId) {
        JSONObject o = new JSONObject(true);
        o.put("id", f.getLongValue("id"));
        o.put("groupName", f.getString("groupName"));
        o.put("isOwn", f.getLongValue("ownerId") == myId);
        return o;
    }

    private Object remindFamily(Req r, JSONObject me) {
        JSONObject to = user(r.l("familyUserId", -1));
        boolean related = false;
        for (JSONObject f : list(state, "families")) {
            related |= to != null && has(f.getJSONArray("members"), me.getLongValue("id"))
                    && has(f.getJSONArray("members"), to.getLongValue("id"));
        }
        if (!related) {
            throw fail("该用户不是您的家人");
        }
        if (r.s("title").isEmpty() || r.s("content").isEmpty()) {
            throw fail("提醒的标题和内容不能为空");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", nextId("cares"));
        c.put("toUserId", to.getLongValue("id"));
        c.put("fromUserId", me.getLongValue("id"));
        c.put("title", r.s("title"));
        c.put("content", r.s("content"));
        c.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        state.getJSONArray("cares").add(c);
        r.msg = "提醒已发送";
        return c.getLongValue("id");
    }

    // ------------------------------------------------------------------ circles

    private Object circles(Req r, JSONObject me, String p) throws IOException {
        long myId = me.getLongValue("id");
        if (p.equals("group/list.do")) {
            JSONArray mine = new JSONArray();
            JSONArray others = new JSONArray();
            for (JSONObject c : list(state, "circles")) {
                (has(c.getJSONArray("members"), myId) ? mine : others).add(circleJson(c, myId));
            }
            JSONObject data = new JSONObject(true);
            data.put("myGroup", mine);
            data.put("groupCanJoin", others);
            return data;
        } else if (p.equals("group/search.do")) {
            String name = r.s("name").toLowerCase();
            if (name.isEmpty()) {
                throw fail("请输入健康圈名称");
            }
            JSONArray out = new JSONArray();
            for (JSONObject c : list(state, "circles")) {
                if (c.getString("name").toLowerCase().contains(name)
                        || cn.privevex.util.CharacterParser.getInstance().getSelling(c.getString("name")).contains(name)) {
                    out.add(circleJson(c, myId));
                }
            }
            return out;
        } else if (p.equals("group/save.do")) {
            String notice = r.p.containsKey("notice") ? r.s("notice") : r.s("type");
            if (r.s("name").isEmpty()) {
                throw fail("健康圈名称不能为空");
            }
            if (r.s("description").isEmpty()) {
                throw fail("健康圈描述不能为空");
            }
            JSONObject c;
            if (r.l("id", -1) == -1) {
                c = new JSONObject(true);
                c.put("id", nextId("circles"));
                c.put("photoPath", "");
                c.put("creatorId", myId);
                JSONArray members = new JSONArray();
                members.add(myId);
                c.put("members", members);
                state.getJSONArray("circles").add(c);
                r.msg = "创建成功";
            } else {
                c = circle(r.l("id", -1));
                if (c.getLongValue("creatorId") != myId) {
                    throw fail("只有创建者可以修改健康圈");
                }
                r.msg = "修改成功";
            }
            c.put("name", r.s("name"));
            c.put("description", r.s("description"));
            c.put("notice", notice);
            byte[] img = r.files.get("avatar");
            if (img != null && img.length > 0) {
                save(AVATAR_DIR + "g" + c.getLongValue("id") + ".jpg", img);
                c.put("photoPath", "g" + c.getLongValue("id") + ".jpg");
            }
            return circleJson(c, myId);
        }
        Matcher m = CIRCLE_INFO.matcher(p);
        JSONObject c = circle(m.matches() ? Long.parseLong(m.group(1)) : r.l("groupId", -1));
        JSONArray members = c.getJSONArray("members");
        if (m.matches()) {
            JSONArray users = new JSONArray();
            for (Object id : members) {
                users.add(person(user(((Number) id).longValue())));
            }
            JSONObject data = new JSONObject(true);
            data.put("group", circleJson(c, myId));
            data.put("userList", users);
            return data;
        } else if (p.equals("group/join.do")) {
            if (has(members, myId)) {
                throw fail("您已在该健康圈中");
            }
            members.add(myId);
            r.msg = "加入成功";
            return circleJson(c, myId);
        } else if (p.equals("group/quit.do")) {
            if (!has(members, myId)) {
                throw fail("您不在该健康圈中");
            }
            if (c.getLongValue("creatorId") == myId) {
                state.getJSONArray("circles").remove(c);
                r.msg = "已解散健康圈" + c.getString("name");
            } else {
                drop(members, myId);
                r.msg = "已退出健康圈" + c.getString("name");
            }
            return r.msg;
        }
        throw new Fail(404, "未知接口：" + p);
    }

    private JSONObject circle(long id) {
        JSONObject c = find("circles", "id", id);
        if (c == null) {
            throw fail("健康圈不存在");
        }
        return c;
    }

    private JSONObject circleJson(JSONObject c, long myId) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.getLongValue("id"));
        o.put("name", c.getString("name"));
        o.put("description", c.getString("description"));
        o.put("notice", str(c, "notice"));
        o.put("photoPath", str(c, "photoPath"));
        JSONObject creator = user(c.getLongValue("creatorId"));
        o.put("creatorName", creator == null ? "" : person(creator).getString("name"));
        o.put("isMy", has(c.getJSONArray("members"), myId));
        o.put("isOwn", c.getLongValue("creatorId") == myId);
        return o;
    }

    // ------------------------------------------------------------------ hospital visit records (personal)

    private Object hospitalRecords(Req r, JSONObject me, String p) throws IOException {
        if (p.equals("listHealthyRecord.do")) {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject h : mine(me, "hospitalRecords")) {
                out.add(recordJson(h));
            }
            return page(out, Math.max(0, r.i("start", 0)), r.i("limit", Integer.MAX_VALUE));
        }
        JSONObject h;
        if (p.equals("addHospitalRecord.do")) {
            h = new JSONObject(true);
            h.put("id", nextId("hospitalRecords"));
            h.put("userId", me.getLongValue("id"));
            h.put("images", new JSONArray());
        } else {
            h = find("hospitalRecords", "id", r.l("recordId", -1));
            if (h == null || h.getLongValue("userId") != me.getLongValue("id")) {
                throw fail("就诊记录不存在");
            }
        }
        if (p.equals("deleteHospitalRecord.do")) {
            state.getJSONArray("hospitalRecords").remove(h);
            r.msg = "删除成功";
            return h.getLongValue("id");
        } else if (p.equals("uploadImg.do")) {
            if (r.files.isEmpty()) {
                throw fail("请选择图片");
            }
            for (byte[] img : r.files.values()) {
                String rel = "upload/record/" + h.getLongValue("id") + "_" + h.getJSONArray("images").size() + ".jpg";
                save(rel, img);
                h.getJSONArray("images").add(rel);
            }
            r.msg = "图片上传成功";
            return recordJson(h);
        } else if (!p.equals("addHospitalRecord.do") && !p.equals("updateHospitalRecord.do")) {
            throw new Fail(404, "未知接口：personArchives/" + p);
        }
        if (r.s("hospitalName").isEmpty()) {
            throw fail("医院名称不能为空");
        }
        if (r.s("date").isEmpty()) {
            throw fail("就诊日期不能为空");
        }
        for (String k : new String[]{"hospitalName", "date", "medical", "result"}) {
            h.put(k, r.s(k));
        }
        if (p.equals("addHospitalRecord.do")) {
            state.getJSONArray("hospitalRecords").add(h);
        }
        r.msg = "保存成功";
        return recordJson(h);
    }

    private JSONObject recordJson(JSONObject h) {
        JSONObject o = h.clone();
        o.remove("userId");
        return o;
    }

    // ------------------------------------------------------------------ check-ups (jktj)

    private Object checkUps(Req r, JSONObject me) {
        String sfzh = r.s("sfzh");
        if (sfzh.isEmpty()) {
            throw fail("请先绑定身份证号码");
        }
        if (!validIdNo(sfzh)) {
            throw fail("身份证号码不正确");
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list(state, "checkUps")) {
            if (sfzh.equalsIgnoreCase(c.getString("sfzh"))) {
                JSONObject o = c.clone();
                o.put("url", r.base + "jktj/report/" + c.getLongValue("id") + ".htm");
                out.add(o);
            }
        }
        int size = Math.max(1, r.i("pageSize", 10));
        return page(out, (Math.max(1, r.i("page", 1)) - 1) * size, size);
    }

    // ------------------------------------------------------------------ doctor server

    private Object doctor(Req r, String p) {
        if (p.equals("mUser/mQueryPersonalRecordList_jmd.htm")) {
            String key = r.s("keyStr");
            if (key.isEmpty()) {
                throw fail("请输入身份证号码或姓名");
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject res : list(state, "residents")) {
                if (key.equalsIgnoreCase(res.getString("residentIDNum")) || res.getString("residentName").contains(key)) {
                    found.add(residentJson(res));
                }
            }
            int start = Math.max(0, r.i("nextID", 0));
            JSONArray items = page(found, start, Math.max(1, r.i("limit", 10)));
            JSONObject data = new JSONObject(true);
            data.put("nextID", start + items.size());
            data.put("list", items);
            return data;
        } else if (p.equals("wsClient/queryJzjlmx.htm")) {
            for (JSONObject v : list(state, "visits")) {
                if (v.getString("diagNo").equals(r.s("diagNo")) && v.getString("orgCode").equals(r.s("orgCode"))
                        && (r.s("typeCode").isEmpty() || v.getString("diagTypeCode").equals(r.s("typeCode")))) {
                    return paged(r, "list", list(v, "details"));
                }
            }
            throw fail("未找到该就诊记录");
        } else if (p.equals("mPersonalUser/mUpdateEvaluate.htm")) {
            JSONObject e = find("evaluations", "id", r.l("id", -1));
            if (e == null) {
                throw fail("评价不存在");
            }
            double score = r.s("score").matches("\\d+(\\.\\d*)?") ? Double.parseDouble(r.s("score")) : -1;
            if (score < 1 || score > 5) {
                throw fail("评分应为 1~5 分");
            }
            e.put("score", score);
            r.msg = "评价成功";
            return e;
        } else if (p.equals("mUser/setQRCode.htm")) {
            JSONObject res = resident(r.s("cardNo"));
            if (!r.s("residentID").isEmpty() && !r.s("residentID").equals(res.getString("residentID"))) {
                throw fail("居民档案与身份证号码不符");
            }
            if (str(res, "barcode").isEmpty()) {
                res.put("barcode", "JKK" + res.getString("residentID") + String.format("%010d", (long) random.nextInt(Integer.MAX_VALUE)));
            }
            r.msg = "电子健康卡申领成功";
            return barcode(res);
        } else if (p.equals("mUser/getQRCodeByIDCard.htm")) {
            JSONObject res = resident(r.s("cardNo"));
            if (str(res, "barcode").isEmpty()) {
                throw fail("尚未申领电子健康卡");
            }
            return barcode(res);
        }
        String idNum = r.s("idNum");
        JSONObject res = resident(idNum);
        if (p.equals("mPersonalUser/mGetPersonalIndexData.htm")) {
            JSONArray doctors = new JSONArray();
            for (Object id : res.getJSONArray("doctors")) {
                JSONObject d = find("doctors", "id", id);
                if (d == null) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("targetID", d.getString("id"));
                o.put("doctorName", d.getString("doctorName"));
                o.put("department", d.getString("department"));
                o.put("avatar", str(d, "avatar"));
                doctors.add(o);
            }
            JSONObject data = new JSONObject(true);
            data.put("hasSigned", res.getBooleanValue("signed"));
            data.put("doctorList", doctors);
            return data;
        } else if (p.equals("mPersonalUser/mGetHealthNewsAndEducationList.htm")) {
            int start = Math.max(0, r.i("nextID", 0));
            JSONArray items = page(list(state, "news"), start, Math.max(1, r.i("limit", 15)));
            JSONObject data = new JSONObject(true);
            data.put("newsList", items);
            data.put("nextID", String.valueOf(start + items.size()));
            return data;
        } else if (p.equals("mPersonalUser/mGetEvaluateListByidNum.htm")) {
            List<JSONObject> all = byIdNum("evaluations", "idNum", idNum);
            int start = 0;
            for (int i = 0; i < all.size() && r.l("nextID", 0) > 0; i++) {
                if (all.get(i).getLongValue("id") == r.l("nextID", 0)) {
                    start = i + 1;
                }
            }
            return page(all, start, Math.max(1, r.i("limit", 10)));
        } else if (p.equals("mPersonalUser/mGetHealthTreeData.htm")) {
            JSONArray out = new JSONArray();
            for (JSONObject t : byIdNum("tree", "idNum", idNum)) {
                JSONObject o = new JSONObject(true);
                o.put("itemType", t.getString("itemType"));
                o.put("itemName", t.getString("itemName"));
                o.put("count", t.getJSONArray("values").size());
                out.add(o);
            }
            return out;
        } else if (p.equals("mPersonalUser/mGetHealthTreeUserTagData.htm")) {
            for (JSONObject t : byIdNum("tree", "idNum", idNum)) {
                if (t.getString("itemType").equals(r.s("itemType"))) {
                    JSONArray out = new JSONArray();
                    for (JSONObject v : list(t, "values")) {
                        JSONObject o = new JSONObject(true);
                        o.put("date", v.getString("date"));
                        o.put("value", v.getString("value"));
                        o.put("unit", t.getString("unit"));
                        out.add(o);
                    }
                    return out;
                }
            }
            throw fail("没有该指标的数据：" + r.s("itemType"));
        } else if (p.equals("mServicePackage/mGetSPOrderInfoListByIdNum.htm")) {
            List<JSONObject> packs = new ArrayList<JSONObject>();
            for (JSONObject pack : byIdNum("packs", "idNum", idNum)) {
                JSONObject o = pack.clone();
                o.remove("items");
                packs.add(o);
            }
            JSONObject data = new JSONObject(true);
            data.put("list", packs);
            return data;
        } else if (p.equals("mServicePackage/mGetSPOrderInfoDetailsByIdNum.htm")) {
            for (JSONObject pack : byIdNum("packs", "idNum", idNum)) {
                if (pack.getString("fwbid").equals(r.s("packageID"))) {
                    JSONObject data = new JSONObject(true);
                    data.put("list", pack.getJSONArray("items"));
                    return data;
                }
            }
            throw fail("服务包不存在");
        } else if (p.equals("wsClient/queryJzml.htm")) {
            List<JSONObject> visits = new ArrayList<JSONObject>();
            for (JSONObject v : byIdNum("visits", "idNum", idNum)) {
                JSONObject o = v.clone();
                o.remove("details");
                visits.add(o);
            }
            Collections.sort(visits, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue("diagTime"), a.getLongValue("diagTime"));
                }
            });
            return paged(r, "list", visits);
        }
        throw new Fail(404, "未知接口：" + p);
    }

    private JSONObject resident(String idNum) {
        if (!validIdNo(idNum)) {
            throw fail("身份证号码不正确");
        }
        for (JSONObject res : list(state, "residents")) {
            if (idNum.equalsIgnoreCase(res.getString("residentIDNum"))) {
                return res;
            }
        }
        throw fail("未找到该身份证号码的居民档案");
    }

    private JSONObject residentJson(JSONObject res) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"residentID", "residentName", "sex", "residentIDNum", "nation"}) {
            o.put(k, res.getString(k));
        }
        o.put("jkbs", str(res, "barcode").isEmpty() ? "0" : "1");
        return o;
    }

    private JSONObject barcode(JSONObject res) {
        JSONObject data = new JSONObject(true);
        data.put("barcode", res.getString("barcode"));
        return data;
    }

    /** Pages by pageNo (0 and 1 are the first page) and pageSize. */
    private JSONObject paged(Req r, String key, List<JSONObject> all) {
        int size = Math.max(1, r.i("pageSize", 10));
        JSONObject data = new JSONObject(true);
        data.put(key, page(all, (Math.max(1, r.i("pageNo", 1)) - 1) * size, size));
        data.put("total", all.size());
        return data;
    }

    // ------------------------------------------------------------------ state helpers

    private static List<JSONObject> list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private List<JSONObject> byIdNum(String key, String field, String idNum) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list(state, key)) {
            if (idNum.equalsIgnoreCase(o.getString(field))) {
                out.add(o);
            }
        }
        return out;
    }

    private List<JSONObject> mine(JSONObject me, String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list(state, key)) {
            if (o.getLongValue("userId") == me.getLongValue("id")) {
                out.add(o);
            }
        }
        return out;
    }

    private JSONObject find(String key, String field, Object value) {
        for (JSONObject o : list(state, key)) {
            Object v = o.get(field);
            if (v != null && (v instanceof Number && value instanceof Number
                    ? ((Number) v).longValue() == ((Number) value).longValue() : v.toString().equals(String.valueOf(value)))) {
                return o;
            }
        }
        return null;
    }

    private long nextId(String key) {
        long max = 0;
        for (JSONObject o : list(state, key)) {
            max = Math.max(max, o.getLongValue("id"));
        }
        return max + 1;
    }

    private JSONObject user(long id) {
        return find("users", "id", id);
    }

    private JSONObject userByName(String name) {
        for (JSONObject u : list(state, "users")) {
            if (!name.isEmpty() && (name.equals(u.getString("username")) || name.equals(u.getString("mobile")))) {
                return u;
            }
        }
        return null;
    }

    /** A user as others see them (PersonalInfo): id, username, name, realName, sex, photoPath, sortLetters. */
    private static JSONObject person(JSONObject u) {
        JSONObject o = new JSONObject(true);
        String username = u.getString("username");
        String avatar = str(u, "avatar");
        o.put("id", u.getLongValue("id"));
        o.put("username", username);
        o.put("realName", str(u, "realName"));
        o.put("name", str(u, "realName").isEmpty() ? username : u.getString("realName"));
        o.put("sex", str(u, "sex"));
        o.put("mobile", str(u, "mobile"));
        o.put("photoPath", avatar.startsWith(AVATAR_DIR) ? avatar.substring(AVATAR_DIR.length()) : avatar);
        char first = Character.toUpperCase(username.charAt(0));
        o.put("sortLetters", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        return o;
    }

    /** The caller's own profile: the PersonalInfo fields plus idNo, avatar, wristband and devices. */
    private static JSONObject profile(JSONObject u) {
        JSONObject o = person(u);
        o.put("idNo", str(u, "idNo"));
        o.put("avatar", str(u, "avatar"));
        for (String k : new String[]{"birthday", "height", "weight", "wristbandId", "wristbandVersion"}) {
            o.put(k, str(u, k));
        }
        o.put("devices", u.getJSONObject("devices") == null ? new JSONObject() : u.getJSONObject("devices"));
        return o;
    }

    private static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    private static boolean has(JSONArray a, long id) {
        for (Object o : a) {
            if (((Number) o).longValue() == id) {
                return true;
            }
        }
        return false;
    }

    private static void drop(JSONArray a, long id) {
        Iterator<Object> it = a.iterator();
        while (it.hasNext()) {
            if (((Number) it.next()).longValue() == id) {
                it.remove();
            }
        }
    }

    private static Set<Long> ids(JSONArray a) {
        Set<Long> out = new HashSet<Long>();
        for (Object o : a) {
            out.add(((Number) o).longValue());
        }
        return out;
    }

    private static JSONArray page(List<JSONObject> all, int start, int limit) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < all.size() && out.size() < limit; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private void save(String relative, byte[] bytes) throws IOException {
        File f = new File(uploadDir, relative.substring("upload/".length()));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static long today0() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 18-character resident ID number with its ISO 7064 check character. */
    static boolean validIdNo(String s) {
        if (s == null || !s.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return Character.toUpperCase(s.charAt(17)) == "10X98765432".charAt(sum % 11);
    }
}
