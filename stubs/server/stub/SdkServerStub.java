/*
 * Stand-in for the SDK's sign-in and billing server, which can't be had here. One small HTTP
 * server on loopback, started in-process by the tests and the example, that keeps its members in
 * memory, checks what it is sent (passwords, the last code sent to a mobile, whose game user a
 * game user is, an 18-character ID) and answers each /sdkapi/ path that ApiClient posts to in the
 * reply shape the matching ResultCode parser reads: code 0 is success, other codes carry a message.
 * It also serves plain GETs: an avatar image, the update apk and one redirect to it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class SdkServerStub {

    public static class Member {
        public String id, username, password, mobile = "", email = "", nickname, memkey = "", realName = "", cardNo = "";
        public final List<GameUser> gameUsers = new ArrayList<GameUser>();
    }

    public static class GameUser {
        public String gameUserid, gameUsername, gameid;
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    /** Bodies received by addRoleInfo, sdkData and findByEmail, for a caller to read. */
    public final List<JSONObject> roles = new ArrayList<JSONObject>();
    public final List<JSONObject> stats = new ArrayList<JSONObject>();
    public final List<String> mailsSent = new ArrayList<String>();
    private int nextId = 1000;
    private int redPoints;
    private int latestVersionCode;
    private String latestUrl = "", latestMethod = "";
    private final byte[] apk = new byte[200 * 1024];

    public SdkServerStub() throws IOException {
        random.nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- seeding and reading, as a test or the example does ----

    public synchronized Member addMember(String username, String password, String mobile, String email) {
        Member m = new Member();
        m.id = String.valueOf(nextId++);
        m.username = username;
        m.password = password;
        m.mobile = mobile;
        m.email = email;
        m.nickname = username;
        members.put(username, m);
        return m;
    }

    public synchronized GameUser addGameUser(Member m, String gameid, String gameUsername) {
        GameUser g = new GameUser();
        g.gameUserid = String.valueOf(nextId++);
        g.gameUsername = gameUsername;
        g.gameid = gameid;
        m.gameUsers.add(g);
        return g;
    }

    public synchronized Member member(String username) {
        return members.get(username);
    }

    /** The last code "sent" to a mobile, as the player reads it from the SMS. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void setRedPoints(int count) {
        redPoints = count;
    }

    /** A newer version: the version check answers path (served here) and method to clients below it. */
    public synchronized void setLatestVersion(int versionCode, String path, String method) {
        latestVersionCode = versionCode;
        latestUrl = url() + path;
        latestMethod = method;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            if (path.equals("/files/avatar.png")) {
                body = avatar();
            } else if (path.equals("/files/game.apk")) {
                body = apk;
            } else if (path.equals("/files/redirect")) {
                ex.getResponseHeaders().add("Location", "/files/game.apk");
                status = 302;
                body = new byte[0];
            } else if (path.startsWith("/sdkapi/")) {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject in = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                JSONObject out;
                synchronized (this) {
                    out = answer(path.substring("/sdkapi/".length()), in);
                }
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            status = 400;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String api, JSONObject in) throws JSONException {
        String gameid = in.optString("gameid");
        Member m;
        switch (api) {
            case "members/sendSMS":
            case "members/sendVoiceVerifyCode": {
                String mobile = in.optString("mobile");
                if (!mobile.matches("1[3-9]\\d{9}")) {
                    return fail("手机号码不正确");
                }
                codes.put(mobile, String.format("%04d", random.nextInt(10000)));
                return ok("验证码已发送").put("mobile", mobile);
            }
            case "members/loginMobile": {
                String mobile = in.optString("mobile");
                if (!checkCode(mobile, in.optString("code"))) {
                    return fail("验证码错误");
                }
                JSONArray data = new JSONArray();
                for (Member each : members.values()) {
                    if (mobile.equals(each.mobile)) {
                        data.put(userJson(each));
                    }
                }
                return ok("登录成功").put("data", data);
            }
            case "members/loginNAndP": {
                String username = in.optString("username");
                String password = in.optString("password");
                m = members.get(username);
                if (m != null) {
                    if (!m.password.equals(password)) {
                        return fail("密码错误");
                    }
                    JSONArray games = new JSONArray();
                    for (GameUser g : m.gameUsers) {
                        if (g.gameid.equals(gameid)) {
                            games.put(new JSONObject().put("gameUserid", g.gameUserid)
                                    .put("gameUsername", g.gameUsername).put("gameid", g.gameid));
                        }
                    }
                    return ok("登录成功").put("ismobile", "NO").put("gameUserVoList", games).put("userInfo", userJson(m));
                }
                // a mobile number logs in to the members bound to it that share the password
                JSONArray fans = new JSONArray();
                boolean bound = false;
                for (Member each : members.values()) {
                    if (username.equals(each.mobile)) {
                        bound = true;
                        if (each.password.equals(password)) {
                            fans.put(userJson(each));
                        }
                    }
                }
                if (!bound) {
                    return fail("帐号不存在");
                }
                return fans.length() == 0 ? fail("密码错误") : ok("登录成功").put("ismobile", "YES").put("fanUserVoList", fans);
            }
            case "members/loginGame": {
                m = byId(in.optString("userId"));
                GameUser game = null;
                for (int i = 0; m != null && i < m.gameUsers.size(); i++) {
                    if (m.gameUsers.get(i).gameUserid.equals(in.optString("gameUserid"))) {
                        game = m.gameUsers.get(i);
                    }
                }
                if (game == null) {
                    return fail("游戏帐号不属于该用户");
                }
                m.memkey = token();
                return ok("登录成功").put("memkey", m.memkey).put("gameUserid", game.gameUserid)
                        .put("gameUsername", game.gameUsername);
            }
            case "members/newMembers": {
                String username;
                do {
                    username = "yxf" + (100000 + random.nextInt(900000));
                } while (members.containsKey(username));
                return ok("").put("username", username).put("password", token().substring(0, 8));
            }
            case "members/regMembers": {
                String username = in.optString("username");
                String password = in.optString("password");
                if (username.length() < 6 || password.length() < 6) {
                    return fail("帐号和密码至少6位");
                }
                if (members.containsKey(username)) {
                    return fail("该帐号已被注册");
                }
                m = addMember(username, password, "", "");
                addGameUser(m, gameid, username);
                return ok("注册成功").put("membersLoginVo", userJson(m));
            }
            case "members/getMember": {
                m = members.get(in.optString("username"));
                if (m == null) {
                    return fail("帐号不存在");
                }
                return ok("").put("userid", m.id).put("username", m.username).put("mobile", m.mobile).put("email", m.email);
            }
            case "password/sendSMS": {
                m = members.get(in.optString("username"));
                if (m == null) {
                    return fail("帐号不存在");
                }
                if (m.mobile.isEmpty()) {
                    return fail("该帐号未绑定手机");
                }
                codes.put(m.mobile, String.format("%04d", random.nextInt(10000)));
                return ok("验证码已发送").put("mobile", m.mobile).put("username", m.username);
            }
            case "password/findByMobile": {
                m = members.get(in.optString("username"));
                if (m == null || m.mobile.isEmpty() || !m.mobile.equals(in.optString("mobile"))) {
                    return fail("手机号与帐号不匹配");
                }
                if (!checkCode(m.mobile, in.optString("code"))) {
                    return fail("验证码错误");
                }
                if (in.optString("password").length() < 6) {
                    return fail("密码至少6位");
                }
                m.password = in.optString("password");
                return ok("密码修改成功");
            }
            case "password/findByEmail": {
                m = members.get(in.optString("username"));
                if (m == null || m.email.isEmpty() || !m.email.equals(in.optString("email"))) {
                    return fail("邮箱与帐号不匹配");
                }
                mailsSent.add(m.email);
                return ok("重置密码邮件已发送");
            }
            case "members/nameAuth": {
                m = byId(in.optString("userId"));
                if (m == null) {
                    return fail("用户不存在");
                }
                if (in.optString("realName").isEmpty() || !in.optString("cardNo").matches("\\d{17}[\\dXx]")) {
                    return fail("身份证号码不正确");
                }
                m.realName = in.optString("realName");
                m.cardNo = in.optString("cardNo");
                return ok("认证成功").put("realName", m.realName).put("cardNo", m.cardNo);
            }
            case "members/addRoleInfo": {
                if (byId(in.optString("userid")) == null) {
                    return fail("用户未登录");
                }
                if (in.optString("roleid").isEmpty() || in.optString("serverid").isEmpty()) {
                    return fail("角色信息不完整");
                }
                roles.add(in);
                return ok("角色信息已提交");
            }
            case "redPoint/getRedPointStatus":
                if (byId(in.optString("userId")) == null) {
                    return fail("用户不存在");
                }
                return ok("").put("status", String.valueOf(redPoints));
            case "proclamation/getLatestVersion": {
                int current;
                try {
                    current = Integer.parseInt(in.optString("currentVersion"));
                } catch (NumberFormatException e) {
                    return fail("版本号不正确");
                }
                if (latestVersionCode > current) {
                    return ok("发现新版本").put("latestVersion", String.valueOf(latestVersionCode))
                            .put("url", latestUrl).put("method", latestMethod);
                }
                return ok("已是最新版本");
            }
            case "statistics/sdkData":
                if (byId(in.optString("userid")) == null) {
                    return fail("用户不存在");
                }
                stats.add(in);
                return ok("");
            default:
                return fail("未知接口 " + api);
        }
    }

    private boolean checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private Member byId(String id) {
        for (Member m : members.values()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private JSONObject userJson(Member m) throws JSONException {
        return new JSONObject().put("id", m.id).put("username", m.username).put("password", m.password)
                .put("mobile", m.mobile).put("email", m.email).put("nickname", m.nickname)
                .put("memkey", m.memkey).put("flag", "0").put("headImg", url() + "/files/avatar.png");
    }

    private String token() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", 0).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("message", message);
    }

    private static byte[] avatar() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, 0x3F7FBF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
