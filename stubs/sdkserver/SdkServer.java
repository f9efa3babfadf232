// Stand-in for the SDK's game backend (sdkapi.php on api.sdk.example / api.gamesdk.example) and the QQ (graph.qq.com) and Weibo (api.weibo.com) OAuth endpoints, which can't be had here; a real build talks to the real servers.
package sdkserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.*;

/** http 代理形式请求与 https CONNECT（TLS 用 KEYSTORE）；状态全在内存，回答由请求与状态算出 */
public class SdkServer {

    public static final String KEYSTORE = "target/stub-server.jks";
    static final char[] PASS = "changeit".toCharArray();
    static final String B = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
    static final SecureRandom RND = new SecureRandom();
    /** QQ / 微博授权页后面那个第三方用户 */
    public static final String QQ_OPENID = hex(16).toUpperCase(), QQ_UNIONID = "UID_" + hex(12),
            WEIBO_UID = "" + (5000000000L + RND.nextInt(999999999)), THIRD_NAME = "stub_user";

    public static class Account {
        public final int uid = ++lastUid;
        public String name, password, phone, realname, idcard, birthday = "";
        public boolean disabled;
    }

    static int lastUid = 10000;
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), tokens = new HashMap<>();
    static final Set<String> authCodes = new HashSet<>();
    static final Map<String, Map<String, Object>> configs = new HashMap<>();
    static final Map<String, Object[]> versions = new HashMap<>();
    static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    static final List<Map<String, String>> roles = new ArrayList<>();
    static final List<String> PAGES = Arrays.asList("pay", "moreapp", "paylog", "pack", "manage", "bbs", "contact", "notice");
    static SdkServer running;
    static SSLContext tls;

    final ServerSocket server;
    final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "sdkserver");
        t.setDaemon(true);
        return t;
    });

    SdkServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // 关闭
                }
            }
        });
    }

    /** 启动（已在跑就沿用），并让本 JVM 的 http 与 https 请求都经它走 */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) running = new SdkServer(0);
        String host = InetAddress.getLoopbackAddress().getHostAddress(), port = "" + running.port();
        for (String p : new String[]{"http.", "https."}) {
            System.setProperty(p + "proxyHost", host);
            System.setProperty(p + "proxyPort", port);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("sdkserver on port " + new SdkServer(Integer.parseInt(args[0])).port());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    void serve(Socket socket) {
        try (Socket c = socket) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String[] rl = head(in);
            if ("CONNECT".equals(rl[0])) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket t = (SSLSocket) tls().getSocketFactory().createSocket(c, rl[1].split(":")[0], c.getPort(), true);
                t.setUseClientMode(false);
                in = t.getInputStream();
                out = t.getOutputStream();
                rl = head(in);
            }
            String body = new String(in.readNBytes(Integer.parseInt(rl[3])), StandardCharsets.UTF_8);
            String target = rl[1].replaceFirst("^https?://[^/?]*", "");
            int q = target.indexOf('?');
            Map<String, String> f = new LinkedHashMap<>();
            form(q < 0 ? "" : target.substring(q + 1), f);
            form(body, f);
            String path = q < 0 ? target : target.substring(0, q), reply, status = "200 OK";
            try {
                reply = route(path, f);
            } catch (Exception e) {
                // 请求让服务端出错：如真服务器一样答 500
                reply = json("code", 0, "msg", "" + e);
                status = "500 Internal Server Error";
            }
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (reply.startsWith("<") ? "text/html" : "application/json")
                    + "; charset=utf-8\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(b);
            out.flush();
        } catch (Exception e) {
            // 对方断开
        }
    }

    /** KEYSTORE 的 TLS 上下文，第一次 CONNECT 时建好，之后沿用 */
    static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream k = new FileInputStream(KEYSTORE)) {
                ks.load(k, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASS);
            // 默认提供者：Robolectric 下为 Conscrypt（SunJSSE 在其下初始化失败）
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    /** 读到空行：{方法, 目标, 版本, Content-Length} */
    static String[] head(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; b.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) b.append((char) c);
        Matcher m = Pattern.compile("(?i)\ncontent-length:\\s*(\\d+)").matcher(b);
        return (b.toString().split("\r\n")[0] + " " + (m.find() ? m.group(1) : "0")).split(" ");
    }

    /** 表单或查询串；params（URL 编码的 Base64 JSON）的字段补进来，不盖已有的 */
    static void form(String s, Map<String, String> f) {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        String p = f.remove("params");
        if (p != null) {
            if (p.matches("(?s).*%[0-9A-Fa-f]{2}.*")) p = dec(p);
            String j = new String(Base64.getMimeDecoder().decode(p), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(j);
            while (m.find()) f.putIfAbsent(unescape(m.group(1)), m.group(3) != null ? unescape(m.group(3)) : m.group(2));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String enc(Object s) {
        return URLEncoder.encode("" + s, StandardCharsets.UTF_8);
    }

    static String unescape(String s) {
        return Pattern.compile("\\\\(?:u(\\p{XDigit}{4})|(.))").matcher(s).replaceAll(r -> Matcher.quoteReplacement(
                r.group(1) != null ? "" + (char) Integer.parseInt(r.group(1), 16) : r.group(2)));
    }

    static String json(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(v instanceof Number || v instanceof Boolean ? v : q(v));
        }
        return b.append('}').toString();
    }

    static String q(Object o) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return b.append('"').toString();
    }

    static String hex(int bytes) {
        return String.format("%0" + 2 * bytes + "x", new java.math.BigInteger(8 * bytes, RND));
    }

    // ---------------- 测试与示例用的设置、读取

    /** 某 appid 的 getloginkey 配置，可改（值为 Integer、String 或 Boolean） */
    public static synchronized Map<String, Object> config(String appid) {
        return configs.computeIfAbsent(appid, k -> {
            Object[] d = {"bbs", 1, "kefu", "800000000", "oneregister", 1, "phoneregister", 1, "manage", 1, "moreapp", 1,
                    "pack", 1, "paylog", 1, "qq_appid", "101000001", "qq_appsecret", "stubqqsecret", "sina_appid", "2000000001",
                    "sina_appsecret", "stubsinasecret", "thirdstatus", 1, "qqlogin", 1, "weibologin", 1, "weixinlogin", 1,
                    "closelogin", 0, "closepay", 0, "closereg", 0, "isshiming", 0, "isopenshiming", 0, "gonggaostatus", 0,
                    "gonggaourl", B + "ac=notice&appid=" + k, "isbandingphone", 0, "isShowCustomerServiceCenter", true,
                    "gversion", "1.0", "suspensionBall", "1", "isUseUnionId", "0", "qqloginurl", ""};
            Map<String, Object> c = new LinkedHashMap<>();
            for (int i = 0; i < d.length; i += 2) c.put((String) d[i], d[i + 1]);
            return c;
        });
    }

    /** version 的回答：该 appid 最新的版本号与 apk 地址 */
    public static synchronized void setVersion(String appid, int version, String url) {
        versions.put(appid, new Object[]{version, url});
    }

    public static synchronized Account addAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        accounts.put(name, a);
        return a;
    }

    public static synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** checkcode 最后“发”到这个手机号或邮箱的验证码 */
    public static synchronized String lastCode(String phoneOrMail) {
        return codes.get(phoneOrMail);
    }

    /** 用户在 QQ / 微博授权页同意后得到的 code（用一次） */
    public static synchronized String authCode() {
        String c = hex(8);
        authCodes.add(c);
        return c;
    }

    /** 订单默认未付；只有测试自己调这个才算已付 */
    public static synchronized void setPaid(String cporderid) {
        orders.get(cporderid).put("paid", "1");
    }

    public static synchronized Map<String, String> order(String cporderid) {
        return orders.get(cporderid);
    }

    public static synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    public static synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(accounts, sessions, codes, tokens, configs, versions, orders)) m.clear();
        authCodes.clear();
        roles.clear();
    }

    // ---------------- 回答

    static synchronized String route(String path, Map<String, String> f) {
        String t = f.getOrDefault("access_token", ""), tk = tokens.getOrDefault(t, "");
        switch (path) {
            case "/oauth2.0/authorize":
            case "/oauth2/authorize": {
                String r = f.getOrDefault("redirect_uri", ""), s = f.get("state");
                r += (r.contains("?") ? "&" : "?") + "code=" + authCode() + (s == null ? "" : "&state=" + s);
                // The real QQ and Weibo authorize pages make the user sign in and agree before
                // redirecting with a code; this stub skips both and returns at once a page whose
                // single "allow" link already carries a fresh code and the echoed state.
                return page("authorize", link("allow", r));
            }
            case "/oauth2.0/token":
                // Real OAuth servers bind each code to the client that asked for it and check
                // redirect_uri and grant_type; here any code from authCode() is accepted once by
                // either provider, and only the code and the client_id/client_secret pair are
                // checked.
                if (!authCodes.remove(f.get("code")) || !client(f, "qq")) {
                    return "callback( " + json("error", 100019) + " );";
                }
                // Tokens issued here never expire or get revoked, even though the reply states an
                // expires_in, unlike the real QQ and Weibo tokens; only reset() clears them.
                tokens.put(t = hex(16), "qq " + f.get("client_id"));
                return "access_token=" + t + "&expires_in=7776000&refresh_token=" + hex(16);
            case "/oauth2.0/me":
                return tk.startsWith("qq ") ? "callback( " + json("client_id", tk.substring(3), "openid", QQ_OPENID).replace("}",
                        "1".equals(f.get("unionid")) ? ",\"unionid\":" + q(QQ_UNIONID) + "}" : "}") + " );"
                        : "callback( " + json("error", 100016) + " );";
            case "/user/get_user_info":
                return tk.equals("qq " + f.get("oauth_consumer_key")) && QQ_OPENID.equals(f.get("openid"))
                        ? json("ret", 0, "msg", "", "nickname", THIRD_NAME) : json("ret", 100016, "msg", "bad token");
            case "/oauth2/access_token":
                if (!authCodes.remove(dec(f.getOrDefault("code", ""))) || !client(f, "sina")) {
                    return json("error", "invalid_grant", "error_code", 21325);
                }
                tokens.put(t = hex(16), "wb");
                return json("access_token", t, "expires_in", "157679999", "uid", WEIBO_UID);
            case "/2/users/show.json":
                // The real Weibo users/show reply carries many more profile fields, such as
                // screen_name and avatar URLs; this stub returns only id and name.
                return tk.equals("wb") && WEIBO_UID.equals(f.get("uid"))
                        ? json("id", Long.parseLong(WEIBO_UID), "name", THIRD_NAME)
                        : json("error", "invalid_access_token", "error_code", 21332);
        }
        if (path.endsWith(".apk")) return "stand-in apk " + path;
        String ac = f.getOrDefault("ac", ""), appid = f.getOrDefault("appid", ""), to = f.getOrDefault("email", "");
        String u = f.getOrDefault("username", ""), pw = f.getOrDefault("password", "");
        Account a = user(f), o = owner(to);
        switch (ac) {
            case "getloginkey": {
                Map<String, Object> c = new LinkedHashMap<>(config(appid));
                if ("".equals(c.get("qqloginurl"))) {
                    c.put("qqloginurl", "https://graph.qq.com/oauth2.0/authorize?client_id=" + c.get("qq_appid")
                            + "&response_type=code&redirect_uri=" + enc("http://api.gamesdk.example/sdkapi.php") + "&state=1");
                }
                List<Object> kv = new ArrayList<>();
                c.forEach((k, v) -> Collections.addAll(kv, k, v));
                return json(kv.toArray());
            }
            case "version": {
                Object[] v = versions.get(appid);
                int mine = Integer.parseInt(f.getOrDefault("version", "0"));
                return v != null && (Integer) v[0] > mine ? json("code", 1, "version", v[0], "url", v[1]) : json("code", 0, "version", mine, "url", "");
            }
            case "login":
            case "sinalogin":
            case "qqlogin":
            case "wxlogin":
                return login(ac, u, pw);
            case "reg":
                return register(u, pw, null);
            case "quickRegister": {
                String n;
                do n = "gm" + (100000 + RND.nextInt(900000)); while (accounts.containsKey(n));
                return json("code", 1, "username", n, "password", hex(4));
            }
            case "checkcode": {
                // type 3 注册、2 绑定、其它为找回密码
                String type = f.getOrDefault("type", "");
                if (!to.matches("\\d{5,15}|[^@\\s]+@[^@\\s]+")) return json("code", -4);
                if ("3".equals(type) ? o != null : "2".equals(type) ? o != null && o != a : o == null) return json("code", -1);
                codes.put(to, String.format("%06d", RND.nextInt(1000000)));
                return json("code", 1);
            }
            case "reg_phone":
                if (!codeOk(u, f.get("code"))) return json("code", -1111);
                if (owner(u) != null) return json("code", -1112);
                codes.remove(u);
                return register(u, pw, u);
            case "reset":
                if (o == null || !codeOk(to, f.get("checkcode")) || pw.isEmpty() || !pw.equals(f.get("password2"))) return json("code", -1);
                if (pw.equals(o.password)) return json("code", -2);
                o.password = pw;
                codes.remove(to);
                return json("code", 1);
            case "bindaccount":
                if (a == null || !codeOk(to, f.get("code"))) return json("code", -1);
                if (o != null && o != a) return json("code", -2);
                a.phone = to;
                codes.remove(to);
                return json("code", 1);
            case "shiming": {
                String name = f.getOrDefault("realname", "").trim(), id = f.getOrDefault("idcard", "").toUpperCase(), bd = birthday(id);
                int code = a == null ? 0 : name.isEmpty() ? 4 : bd == null ? 5 : 1;
                for (Account x : accounts.values()) {
                    if (code == 1 && x != a && id.equals(x.idcard)) code = 6;
                }
                if (code == 1) {
                    a.realname = name;
                    a.idcard = id;
                    a.birthday = bd;
                }
                return code == 1 ? json("code", code, "birthday", bd) : json("code", code);
            }
            case "logout":
                return json("code", sessions.values().removeIf(u::equals) | sessions.remove(u) != null ? 1 : 0);
            case "barurl":
                return json("code", 1, "bbsUrl", B + "ac=bbs&appid=" + appid, "moreappUrl", B + "ac=moreapp&appid=" + appid,
                        "paylogUrl", B + "ac=paylog&appid=" + appid);
            case "roleinfo": {
                if (a == null) return json("code", -1);
                Map<String, String> r = new LinkedHashMap<>(f);
                r.put("username", a.name);
                roles.add(r);
                return json("code", 1);
            }
            case "pay_order":
                return payOrder(a, f);
            case "chkorder": {
                Map<String, String> x = orders.get(f.get("cporderid"));
                return json("code", x != null && "1".equals(x.get("paid")) ? 1 : 0, "orderid", f.getOrDefault("cporderid", ""));
            }
        }
        return PAGES.contains(ac) ? webPage(ac, a, f) : json("code", 0, "msg", "unknown ac " + ac);
    }

    /** client_id 与 client_secret 是某个 appid 配置里的那一对 */
    static boolean client(Map<String, String> f, String p) {
        config("");
        return configs.values().stream().anyMatch(c -> dec(f.getOrDefault("client_id", "")).equals(c.get(p + "_appid"))
                && dec(f.getOrDefault("client_secret", "")).equals(c.get(p + "_appsecret")));
    }

    /** sessionid（或放在 username 里的 sessionid）对应的账号 */
    static Account user(Map<String, String> f) {
        String n = sessions.get(f.getOrDefault("sessionid", ""));
        return accounts.get(n != null ? n : sessions.getOrDefault(f.getOrDefault("username", ""), ""));
    }

    /** 以这个手机号或邮箱为名、或绑定了它的账号 */
    static Account owner(String to) {
        for (Account o : accounts.values()) {
            if (!to.isEmpty() && (to.equals(o.name) || to.equals(o.phone))) return o;
        }
        return null;
    }

    static boolean codeOk(String to, String code) {
        return code != null && code.equals(codes.get(to));
    }

    static String login(String ac, String u, String pw) {
        Account a = accounts.get(u);
        boolean ok;
        if (ac.equals("login")) {
            ok = a != null && a.password.equals(pw);
        } else if (ac.equals("wxlogin")) {
            ok = !u.isEmpty() && !pw.isEmpty() && (a == null || a.password.equals(pw));
        } else {
            // password 是这里发的 token；用户名为 sina_/qq_ 加（或截短的）uid、openid、unionid
            String id = u.substring(u.indexOf('_') + 1), tk = tokens.getOrDefault(pw, "");
            ok = !id.isEmpty() && (ac.equals("sinalogin") ? tk.equals("wb") && WEIBO_UID.startsWith(id)
                    : tk.startsWith("qq ") && (QQ_OPENID.startsWith(id) || QQ_UNIONID.startsWith(id)));
        }
        if (!ok) return json("code", -1);
        if (a == null) a = addAccount(u, pw);
        return a.disabled ? json("code", -10) : session(a);
    }

    static String register(String u, String pw, String phone) {
        if (u.isEmpty() || pw.isEmpty()) return json("code", 0);
        if (accounts.containsKey(u)) return json("code", -3);
        Account a = addAccount(u, pw);
        a.phone = phone;
        return session(a);
    }

    static String session(Account a) {
        String sid = hex(16);
        sessions.put(sid, a.name);
        return json("code", 1, "uid", a.uid, "username", a.name, "sessionid", sid, "isshiming", a.idcard == null ? 0 : 1,
                "ischeck", a.phone == null ? 0 : 1, "birthday", a.birthday);
    }

    /** 身份证号（18 位含校验位，或 15 位）里的生日 yyyy-MM-dd；号码不对为 null */
    static String birthday(String id) {
        String d;
        if (id.matches("\\d{15}")) {
            d = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dX]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            if (id.charAt(17) != "10X98765432".charAt(sum % 11)) return null;
            d = id.substring(6, 14);
        } else {
            return null;
        }
        try {
            return LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE).toString();
        } catch (Exception e) {
            return null;
        }
    }

    static String payOrder(Account a, Map<String, String> f) {
        String way = f.getOrDefault("paytype", ""), id = f.getOrDefault("cporderid", "");
        Map<String, String> o = orders.get(id);
        if (a == null || id.isEmpty() || o != null && !a.name.equals(o.get("username"))) {
            return way.startsWith("heepay") ? json("token_id", "error") : way.equals("alipay") ? "" : json("code", -1, "url", "");
        }
        if (o == null) o = newOrder(a, f);
        String bill = "B" + hex(8);
        o.put("billno", bill);
        o.put("paytype", way);
        switch (way) {
            case "heepaywx":
            case "heepayzfb":
                return json("token_id", bill + "_" + hex(8), "agent_id", "1660000", "billno", bill,
                        "paytype", way.equals("heepaywx") ? "30" : "22", "cporderid", id);
            case "alipay":
                return "out_trade_no=" + bill + "&total_amount=" + o.get("money") + "&subject=" + enc(o.get("productname")) + "&cporderid=" + enc(id);
            case "18zfwx":
                return json("code", 200, "url", "weixin://wap/pay?prepayid=" + bill);
            default:
                return json("code", 1, "billno", bill);
        }
    }

    static Map<String, String> newOrder(Account a, Map<String, String> f) {
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : new String[]{"cporderid", "appid", "money", "productname", "serverId", "charId", "callbackInfo"}) {
            o.put(k, f.getOrDefault(k, ""));
        }
        o.put("username", a.name);
        o.put("paid", "0");
        orders.put(o.get("cporderid"), o);
        return o;
    }

    static String page(String title, String body) {
        return "<html><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** href 原样（& 不转义），测试取出即可交给 shouldOverrideUrlLoading */
    static String link(String text, String href) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    /** 各对话框加载的网页，带着对话框拦截的链接 */
    static String webPage(String ac, Account a, Map<String, String> f) {
        String appid = f.getOrDefault("appid", ""), kefu = "" + config(appid).get("kefu"), close = link("close", B + "ac=zfb_callback&op-close");
        String apk = link("game_" + appid, "http://api.gamesdk.example/download/game_" + enc(appid) + ".apk"), logout = link("logout", B + "ac=manage&op=logout");
        StringBuilder b = new StringBuilder();
        if (ac.equals("notice")) return page(ac, apk + link("close", B + "ac=dismiss"));
        if (ac.equals("moreapp") || ac.equals("bbs")) return page(ac, apk);
        if (ac.equals("contact")) return page(ac, link(kefu, "mqqwpa://im/chat?chat_type=wpa&uin=" + enc(kefu)) + link("call", "tel:" + enc(kefu)));
        if (a == null) return page(ac, "<p>not signed in</p>" + close);
        if (ac.equals("pay")) {
            String id = f.getOrDefault("cporderid", "");
            if (id.isEmpty()) f.put("cporderid", id = "Q" + hex(8)); // 快捷支付不带订单号：本页新开一单
            Map<String, String> o = orders.get(id);
            if (o == null || !a.name.equals(o.get("username"))) o = newOrder(a, f);
            String qs = "&cporderid=" + enc(id) + "&appid=" + enc(appid) + "&money=" + enc(o.get("money")) + "&sessionid=" + enc(f.get("sessionid"));
            for (String way : new String[]{"heepaywx", "heepayzfb", "alipay", "18zfwx", "shengpay"}) {
                b.append(link(way, "http://quickpay_" + way + ":paytype=" + way + qs));
            }
            b.append(link("back", B + "ac=zfb_callback-cporderid-" + enc(id) + "&out_trade_no=" + enc(o.getOrDefault("billno", id))
                    + "&result=" + ("1".equals(o.get("paid")) ? "success" : "fail")));
            return page((o.get("productname") + " " + o.get("money")), b + close + logout);
        }
        if (ac.equals("paylog")) {
            for (Map<String, String> o : orders.values()) {
                if (a.name.equals(o.get("username"))) b.append("<p>" + o.get("cporderid") + " " + o.get("money") + " paid:" + o.get("paid") + "</p>");
            }
            return page(ac, b.toString());
        }
        return page(ac, (a.name + " " + a.uid + " phone:" + a.phone + " idcard:" + (a.idcard != null)) + logout);
    }
}
