/*
 * Stand-in for the app's backend, which can't be had: a small working replacement that keeps real state
 * in memory (accounts, captcha/SMS codes, favourites, diamonds, orders, render tasks), reads its templates
 * from templates.json and answers in the shapes and codes the app reads. Billing is a stand-in (every order
 * stays unpaid) and so is the render step (the "video" is the task's pictures joined behind a header).
 * JDK only. Start: java stubs/server/BackendServer.java [port [data-file]]  (default 8765, bound to 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    static final int OK = 10000;
    static final String MV = "/filemanage2/public/filemanage/file/"; // music-template lists (MusicAEFragment's typeUrl/url paths)
    static final SecureRandom RND = new SecureRandom();
    static final byte[] MP4_STUB = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    static Map<String, Object> data;
    static List<Map<String, Object>> cats, tpls;
    static final Map<String, Acct> accts = new HashMap<>();
    static final Map<String, String> captchas = new HashMap<>();
    static final Map<String, String[]> sms = new HashMap<>();
    static final Map<String, Map<String, Object>> orders = new HashMap<>();
    static final Map<String, Task> tasks = new HashMap<>();
    static Path files;
    static String base;
    static int port, seq = 10000;

    static class Acct {
        String uid, name, phone = "", nick, head = "", token = "", ip = "";
        int type, money;
        long created = now(), last;
        final Set<String> favs = new LinkedHashSet<>(), paid = new LinkedHashSet<>();
    }

    static class Task {
        String guid, file;
        List<Path> images = new ArrayList<>();
        boolean water;
        int polls;
    }

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path df = Path.of(args.length > 1 ? args[1] : "stubs/server/templates.json");
        if (!Files.exists(df)) df = Path.of("templates.json");
        data = c(new Json(Files.readString(df)).value());
        cats = c(data.get("categories"));
        tpls = c(data.get("templates"));
        files = Files.createTempDirectory("backend-stub");
        Files.createDirectories(files.resolve("upload"));
        Files.createDirectories(files.resolve("render"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> w = Files.walk(files)) {
                w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException ignored) { }
        }));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", BackendServer::handle);
        s.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "  data: " + df.toAbsolutePath() + "  files: " + files);
    }

    // ---------------------------------------------------------------- HTTP
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
            if (path.startsWith("/files/")) { file(ex, path.substring(7)); return; }
            Map<String, Object> p = params(ex);
            if (path.startsWith("/web/")) { web(ex, path.substring(5), p); return; }
            Object r = api(path, p, ex);
            if (r == null) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, "application/json;charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<String, Object> p = body.startsWith("{") ? c(new Json(body).value()) : new LinkedHashMap<>();
        if (!body.startsWith("{")) form(body, p);
        form(ex.getRequestURI().getRawQuery(), p);
        return p;
    }

    static void form(String q, Map<String, Object> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        ex.sendResponseHeaders(status, head ? -1 : b.length);
        if (!head) ex.getResponseBody().write(b);
    }

    // ---------------------------------------------------------------- API
    static Object api(String path, Map<String, Object> p, HttpExchange ex) throws Exception {
        switch (path) {
            case "/api/v4/getutctime": return r(OK, "ok", "utctime", now());
            case "/api/v4/getappid": return r(OK, "ok", "appid", "YOUR_WECHAT_APP_ID");
            case "/api/v4/imgverify": return imgverify(p);
            case "/api/v4/smsverify": return smsverify(p);
            case "/api/v4/loginquick": return loginquick(p, ex);
            case "/api/v4/loginappwechat": return loginBy("wx_", s(p, "wechatcode"), 2, "WeChat user", "", ex);
            case "/api/v4/loginappqq": return loginBy("qq_", s(p, "openid"), 3, s(p, "nickname"), s(p, "headportrait"), ex);
            case "/api/v4/loginaccelerate": return loginBy("ok_", s(p, "accesstoken"), 4, "", "", ex);
            case "/api/v4/virtualactregister": return loginBy("guest_", s(p, "deviceid"), 0, "Guest", "", ex);
            case "/api/v4/memprofile": { Acct a = acct(p); return a == null ? r(sess(p), "login expired, please log in again") : loginData(a); }
            case "/api/v4/changenick": return changenick(p);
            case "/api/v4/changeheadportrait": return changehead(p);
            case "/api/v4/payorderparm": return payorderparm(p);
            case "/api/v4/payh5order": case "/api/v4/payapporder": return payorder(p, path.endsWith("h5order"));
            case "/api/v4/payorderstate": {
                Map<String, Object> o = orders.get(s(p, "orderno"));
                if (o == null || !s(o, "account").equals(s(p, "account"))) return r(20001, "order not found");
                return r(20000, "order not paid yet");
            }
            case "/api/v4/material/type-data": return typeData(p, "videoae");
            case MV + "typeData": return typeData(p, "mvae2");
            case "/api/v4/material/app-page-data": {
                String type = s(p, "type").isEmpty() ? "videoae" : s(p, "type");
                int limit = p.containsKey("page_limit") ? (int) num(p, "page_limit") : 30;
                return list(tpls.stream().filter(t -> type(t).equals(type)).sorted(byNum("updatetime")).limit(limit), acct(p));
            }
            case "/api/v4/material/app-data": return appData(p, "videoae");
            case MV + "appData": return appData(p, "mvae2");
            case "/api/v4/material/search": {
                String k = s(p, "keywords").trim().toLowerCase();
                return list(tpls.stream().filter(t -> !k.isEmpty() && type(t).equals("videoae") && s(t, "name").toLowerCase().contains(k))
                        .sorted(byNum("views")), acct(p));
            }
            case "/api/v4/material/one-data": {
                Map<String, Object> t = tpl(s(p, "id"));
                return t == null ? r(60001, "template not found") : r(OK, "ok", "data", item(t, acct(p)));
            }
            case "/api/v4/material/favourite": return favourite(p);
            case "/api/v4/material/user-favourite": {
                Acct a = acct(p);
                if (a == null) return r(sess(p), "please log in", "data", List.of());
                List<String> ids = new ArrayList<>(a.favs);
                Collections.reverse(ids);
                return list(ids.stream().map(BackendServer::tpl).filter(Objects::nonNull), a);
            }
            case "/api/v4/material/h5-share": {
                Map<String, Object> t = tpl(s(p, "id"));
                if (t == null) return r(60001, "template not found");
                String id = s(t, "id");
                return r(OK, "ok", "share", obj("image", base + "/files/cover/" + id + ".png", "link", base + "/web/share.html?id=" + id, "title", t.get("name")));
            }
            case "/api/statistic": {
                Map<String, Object> t = tpl(s(p, "id"));
                String tag = s(p, "tag").equals("export") ? "exports" : s(p, "tag");
                if (t == null || !(tag.equals("views") || tag.equals("exports") || tag.equals("shares")))
                    return obj("code", 60001, "data", List.of(), "msg", "unknown template or tag");
                t.put(tag, num(t, tag) + 1);
                return obj("code", OK, "data", List.of(), "msg", "ok");
            }
            case "/api/v4/material/check-paid": {
                Acct a = acct(p);
                return r(OK, "ok", "is_paid", a != null && a.paid.contains(s(p, "id")) ? "1" : "0");
            }
            case "/api/v4/material/user-paid": {
                Acct a = acct(p);
                if (a == null) return r(sess(p), "please log in");
                return r(OK, "ok", "user_paid", a.paid.stream().map(Long::parseLong).toList());
            }
            case "/api/v4/material/virtual-money": return spend(p);
            case "/api/v4/material/image-upload": return upload(p);
            case "/api/v4/material/ae-server/handle": return createTask(p);
            case "/api/v4/material/ae-server/result": return taskResult(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts
    static Object imgverify(Map<String, Object> p) throws IOException {
        String dev = s(p, "deviceid");
        if (dev.isEmpty()) return r(18001, "deviceid missing");
        int len = (int) Math.max(4, Math.min(8, p.containsKey("length") ? num(p, "length") : 4));
        String code = digits(len);
        captchas.put(dev, code);
        System.out.println("[captcha] device " + dev + ": " + code);
        return r(OK, "data:image/png;base64," + Base64.getEncoder().encodeToString(captcha(code)));
    }

    static Object smsverify(Map<String, Object> p) {
        String dev = s(p, "deviceid"), acc = s(p, "account");
        if (!acc.matches("1\\d{10}")) return r(18001, "invalid phone number");
        if (!captchaOk(p)) return r(18002, "wrong image code");
        String code = digits(4);
        sms.put(dev + "|" + acc, new String[]{code, String.valueOf(now() + 600)});
        System.out.println("[SMS] to " + acc + ": your login code is " + code + " (valid 10 minutes)");
        return r(OK, "code sent");
    }

    static Object loginquick(Map<String, Object> p, HttpExchange ex) {
        String dev = s(p, "deviceid"), acc = s(p, "account"), key = dev + "|" + acc;
        if (!captchaOk(p)) return r(18002, "wrong image code");
        String[] c = sms.get(key);
        if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(s(p, "smscode").trim())) return r(18003, "wrong or expired SMS code");
        sms.remove(key);
        captchas.remove(dev);
        Acct a = accts.computeIfAbsent(acc, k -> newAcct(k, 1, "User" + k.substring(k.length() - 4), ""));
        a.phone = acc;
        return login(a, ex);
    }

    static Object loginBy(String prefix, String key, int type, String nick, String head, HttpExchange ex) {
        if (key.isEmpty()) return r(18004, "login credential missing");
        String name = prefix + (type == 3 ? key : md5(key).substring(0, 12));
        Acct a = accts.computeIfAbsent(name, k -> newAcct(k, type, nick.isEmpty() ? "User" + k.substring(k.length() - 4) : nick, head));
        if (type == 3 && !nick.isEmpty()) a.nick = nick;
        if (type == 3 && !head.isEmpty()) a.head = head;
        return login(a, ex);
    }

    static Acct newAcct(String name, int type, String nick, String head) {
        Acct a = new Acct();
        a.uid = String.valueOf(++seq);
        a.name = name;
        a.type = type;
        a.nick = nick;
        a.head = head;
        a.money = (int) num(data, "start_diamonds");
        System.out.println("[account] created " + name + " (uid " + a.uid + ")");
        return a;
    }

    static Object login(Acct a, HttpExchange ex) {
        a.token = md5(a.name + RND.nextLong() + System.nanoTime());
        a.last = now();
        a.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        return loginData(a);
    }

    static Object changenick(Map<String, Object> p) {
        Acct a = acct(p);
        if (a == null) return r(sess(p), "please log in");
        if (s(p, "nickname").isBlank()) return r(18005, "nickname empty");
        a.nick = s(p, "nickname").trim();
        return r(OK, "ok");
    }

    static Object changehead(Map<String, Object> p) throws IOException {
        Acct a = acct(p);
        if (a == null) return r(sess(p), "please log in");
        Map<?, ?> up = (Map<?, ?>) upload(Map.of("image", s(p, "headportrait")));
        if (!Objects.equals(up.get("code"), OK)) return up;
        a.head = (String) up.get("image_origin");
        return r(OK, "ok", "head_portrait", a.head);
    }

    static boolean captchaOk(Map<String, Object> p) {
        String c = captchas.get(s(p, "deviceid"));
        return c != null && c.equalsIgnoreCase(s(p, "imgcode").trim());
    }

    static Map<String, Object> loginData(Acct a) {
        return r(OK, "ok", "userinfo", obj("accounttype", a.type, "bindemail", "", "bindmobile", a.phone, "createtime", a.created,
                "head_portrait", a.head.isEmpty() ? base + "/files/avatar/" + a.uid + ".png" : a.head, "ispwd", 0, "lastloginip", a.ip,
                "lastlogintime", a.last, "nickname", a.nick, "nowtime", now(), "uid", a.uid, "username", a.name, "usertoken", a.token,
                "vip", List.of(), "vip_deadline", 0, "vip_valid", 0, "virtual_money", a.money));
    }

    /** 10000 for a valid account + token; 19004 unknown account, 18018 no token, 18019 stale token. */
    static int sess(Map<String, Object> p) {
        Acct a = accts.get(s(p, "account"));
        if (a == null) return 19004;
        String t = s(p, "usertoken");
        return t.isEmpty() ? 18018 : t.equals(a.token) ? OK : 18019;
    }

    static Acct acct(Map<String, Object> p) { return sess(p) == OK ? accts.get(s(p, "account")) : null; }

    // ---------------------------------------------------------------- payments (stand-in: orders stay unpaid)
    static Object payorderparm(Map<String, Object> p) {
        long pkg = num(p, "packageid");
        double price = Double.parseDouble(s(p, "orderprice").isEmpty() ? "0" : s(p, "orderprice"));
        List<Map<String, Object>> l = c(data.get(pkg == 9999 ? "diamond_packages" : "vip_packages"));
        if (l.stream().noneMatch(v -> (pkg == 9999 || num(v, "packageId") == pkg) && Double.parseDouble(s(v, "price")) == price)) return r(20002, "unknown package or price");
        String pack = Json.write(obj("packageid", pkg, "orderprice", price, "issued", now()));
        return r(OK, "ok", "paypack", Base64.getUrlEncoder().encodeToString(pack.getBytes(StandardCharsets.UTF_8)));
    }

    static Object payorder(Map<String, Object> p, boolean h5) {
        if (!accts.containsKey(s(p, "account"))) return r(19004, "please log in");
        Map<String, Object> pack;
        try {
            pack = c(new Json(new String(Base64.getUrlDecoder().decode(s(p, "orderpackinfo")), StandardCharsets.UTF_8)).value());
        } catch (RuntimeException e) {
            return r(20003, "invalid orderpackinfo");
        }
        String method = s(p, "paymethod");
        if (!h5 && !method.equals("alipay") && !method.equals("weixinpay")) return r(20004, "unsupported paymethod");
        String no = "SO" + now() + (++seq);
        String price = String.format("%.2f", Double.parseDouble(s(pack, "orderprice")));
        orders.put(no, obj("account", s(p, "account"), "packageid", pack.get("packageid"), "price", price, "paymethod", method,
                "virtual_money", num(p, "virtual_money"), "state", "unpaid"));
        System.out.println("[order] " + no + " " + method + " " + price + " for " + s(p, "account") + " (stays unpaid)");
        if (h5) return r(OK, "ok", "orderno", no, "paygateway", base + "/web/pay.html?orderno=" + no);
        // The Alipay app SDK expects the sign field to hold an RSA signature computed over the
        // other parameters. Here sign is a fixed word and no sign_type is sent, so the Alipay
        // client cannot verify this order string.
        if (method.equals("alipay"))
            return r(OK, "ok", "orderno", no, "paygateway", "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                    + no + "&total_amount=" + price + "&subject=package" + s(pack, "packageid") + "&sign=stand-in");
        // WeChat Pay issues a real prepayid from its own order API. Here the prepayid is built
        // locally as "wx" plus the order number, so WeChat knows no such payment.
        String nonce = md5(no + RND.nextLong()).substring(0, 16), ts = String.valueOf(now());
        // WeChat Pay's app signature hashes the sorted fields followed by "&key=" and the
        // merchant's API key. This hash covers the sorted fields but leaves the key out, so WeChat
        // would reject the signature.
        String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=0000000000&prepayid=wx" + no + "&timestamp=" + ts).toUpperCase();
        return r(OK, "ok", "orderno", no, "payappurl", obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "0000000000", "prepayid", "wx" + no,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
    }

    // ---------------------------------------------------------------- templates
    static Object typeData(Map<String, Object> p, String def) {
        String type = s(p, "type").isEmpty() ? def : s(p, "type");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> k : cats) {
            if (!s(k, "type").equals(type)) continue;
            String id = s(k, "id");
            out.add(obj("appkey", "", "count", String.valueOf(inCat(k).count()), "icon", base + "/files/icon/" + id + "_p.png",
                    "icon_checked", base + "/files/icon/" + id + "_p.png", "icon_unchecked", base + "/files/icon/" + id + "_n.png",
                    "id", id, "name", k.get("name"), "name_en", k.get("name_en"), "type", type, "updatetime", s(k, "updatetime")));
        }
        return r(OK, "ok", "data", out);
    }

    static Object appData(Map<String, Object> p, String def) {
        Map<String, Object> k = cat(s(p, "category"));
        if (k == null || !s(k, "type").equals(s(p, "type").isEmpty() ? def : s(p, "type"))) return r(60002, "category not found", "data", List.of());
        return list(inCat(k).sorted(byNum(Boolean.TRUE.equals(k.get("hot")) ? "views" : "updatetime")), acct(p));
    }

    /** Templates of a category; a "hot" category holds every template of its type. */
    static Stream<Map<String, Object>> inCat(Map<String, Object> k) {
        boolean hot = Boolean.TRUE.equals(k.get("hot"));
        return tpls.stream().filter(t -> type(t).equals(s(k, "type")) && (hot || s(t, "category").equals(s(k, "id"))));
    }

    static Object favourite(Map<String, Object> p) {
        Acct a = acct(p);
        if (a == null) return r(sess(p), "please log in");
        Map<String, Object> t = tpl(s(p, "id"));
        if (t == null) return r(60001, "template not found");
        String id = s(t, "id");
        boolean add = s(p, "favourite").equals("1");
        if (add ? a.favs.add(id) : a.favs.remove(id)) t.put("favourites", Math.max(0, num(t, "favourites") + (add ? 1 : -1)));
        return r(OK, add ? "added to favourites" : "removed from favourites");
    }

    static Object spend(Map<String, Object> p) {
        Acct a = acct(p);
        if (a == null) return r(sess(p), "please log in");
        String id = s(p, "id");
        if (tpl(id) == null) return r(60001, "template not found");
        long cost = num(p, "virtual_money");
        if (cost <= 0) return r(64003, "invalid amount");
        if (a.money < cost) return r(64001, "not enough diamonds", "remain_virtual_money", a.money);
        a.money -= cost;
        a.paid.add(id);
        System.out.println("[diamonds] " + a.name + " spent " + cost + " on " + id + " (" + s(p, "action_type") + ", direct_use " + s(p, "direct_use") + "), left " + a.money);
        return r(OK, "ok", "remain_virtual_money", a.money);
    }

    static Map<String, Object> item(Map<String, Object> t, Acct a) {
        String id = s(t, "id");
        return obj("id", id, "name", t.get("name"), "file", base + "/files/tpl/" + id + ".zip", "cover", base + "/files/cover/" + id + ".png",
                "video", base + "/files/preview/" + id + ".mp4", "updatetime", s(t, "updatetime"), "width", t.get("width"), "height", t.get("height"),
                "picture_need", t.get("picture_need"), "text_need", t.get("text_need"), "video_need", t.get("video_need"),
                "views", s(t, "views"), "shares", s(t, "shares"), "favourites", s(t, "favourites"), "is_vip", s(t, "is_vip"),
                "is_favourite", a != null && a.favs.contains(id) ? "1" : "0", "is_paid", a != null && a.paid.contains(id) ? "1" : "0",
                "tpl_type", s(t, "tpl_type"), "server_guid", s(t, "server_guid"), "server_effects", t.get("server_effects"));
    }

    static Object list(Stream<Map<String, Object>> l, Acct a) { return r(OK, "ok", "data", l.map(t -> item(t, a)).toList()); }

    static Comparator<Map<String, Object>> byNum(String k) { return Comparator.comparingLong((Map<String, Object> t) -> num(t, k)).reversed(); }

    static Map<String, Object> tpl(String id) { return tpls.stream().filter(t -> s(t, "id").equals(id)).findFirst().orElse(null); }

    static Map<String, Object> cat(String id) { return cats.stream().filter(k -> s(k, "id").equals(id)).findFirst().orElse(null); }

    static String type(Map<String, Object> t) { Map<String, Object> k = cat(s(t, "category")); return k == null ? "" : s(k, "type"); }

    // ---------------------------------------------------------------- server-side render (stand-in renderer)
    static Object upload(Map<String, Object> p) throws IOException {
        String b64 = s(p, "image");
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) return r(61001, "image missing or not Base64");
        String ext = img.length > 3 && (img[0] & 0xff) == 0x89 && img[1] == 'P' ? "png" : (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8 ? "jpg" : "bin";
        String name = "u" + (++seq);
        Files.write(files.resolve("upload/" + name + "." + ext), img);
        String origin = base + "/files/upload/" + name + "." + ext;
        Object fx = p.get("server_effects");
        if (!(fx instanceof List<?> l) || l.isEmpty()) return r(OK, "ok", "image_origin", origin, "image", origin);
        // The effects are not rendered here: the "processed" picture is a copy of the original.
        Files.write(files.resolve("upload/" + name + "_fx." + ext), img);
        return r(OK, "ok", "image_origin", origin, "image", base + "/files/upload/" + name + "_fx." + ext);
    }

    static Object createTask(Map<String, Object> p) {
        String guid = s(p, "server_guid");
        if (guid.equals("0") || tpls.stream().noneMatch(t -> s(t, "server_guid").equals(guid))) return r(61404, "unknown server_guid");
        Task t = new Task();
        t.guid = guid;
        t.water = num(p, "water") != 0;
        if (!(p.get("images") instanceof List<?> imgs) || imgs.isEmpty()) return r(61002, "no images");
        for (Object u : imgs) {
            String n = String.valueOf(u).substring(String.valueOf(u).lastIndexOf('/') + 1);
            Path f = files.resolve("upload").resolve(n);
            if (n.isEmpty() || n.contains("..") || !Files.isRegularFile(f)) return r(61003, "image not uploaded here: " + u);
            t.images.add(f);
        }
        String id = "t" + (++seq) + md5(guid + RND.nextLong()).substring(0, 8);
        tasks.put(id, t);
        System.out.println("[render] task " + id + " for " + guid + ": " + t.images.size() + " image(s), water " + t.water);
        return r(OK, "ok", "task_id", id);
    }

    static Object taskResult(Map<String, Object> p) throws IOException {
        String id = s(p, "task_id");
        Task t = tasks.get(id);
        if (t == null) return r(61404, "task not found");
        if (++t.polls <= 2) return r(61420, "rendering");
        if (t.file == null) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(("STAND-IN RENDER\nguid=" + t.guid + "\nwater=" + (t.water ? 1 : 0) + "\nimages=" + t.images.size() + "\n").getBytes());
            for (Path f : t.images) o.write(Files.readAllBytes(f));
            t.file = id + ".mp4";
            Files.write(files.resolve("render/" + t.file), o.toByteArray());
        }
        return r(OK, "ok", "video_url", base + "/files/render/" + t.file);
    }

    // ---------------------------------------------------------------- files (placeholders + stored uploads/results)
    static void file(HttpExchange ex, String rest) throws IOException {
        int sl = rest.indexOf('/');
        String kind = sl < 0 ? "" : rest.substring(0, sl), name = rest.substring(sl + 1), stem = name.replaceAll("\\.[^.]*$", "");
        byte[] b = null;
        String type = "image/png";
        Map<String, Object> t = tpl(stem);
        switch (kind) {
            case "cover" -> { if (t != null) b = png((int) num(t, "width") / 4, (int) num(t, "height") / 4, rgb(s(t, "color"))); }
            case "preview" -> { if (t != null) { b = MP4_STUB; type = "video/mp4"; } }
            case "tpl" -> { if (t != null) { b = zip(t); type = "application/zip"; } }
            case "avatar" -> b = png(64, 64, 0x404040 | (stem.hashCode() & 0x7f7f7f));
            case "icon" -> {
                Map<String, Object> k = cat(stem.replaceAll("_[np]$", ""));
                if (k != null) b = png(48, 48, stem.endsWith("_p") ? rgb(s(k, "color")) : 0xBDBDBD);
            }
            case "upload", "render" -> {
                Path f = files.resolve(kind).resolve(name);
                if (!name.contains("/") && !name.contains("..") && Files.isRegularFile(f)) {
                    b = Files.readAllBytes(f);
                    type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
                }
            }
            default -> { }
        }
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
        else send(ex, 200, type, b);
    }

    static byte[] zip(Map<String, Object> t) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry("config.json"));
            Map<String, Object> cfg = new LinkedHashMap<>(t);
            cfg.remove("color");
            cfg.put("type", type(t));
            z.write(Json.write(cfg).getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("cover.png"));
            z.write(png((int) num(t, "width") / 4, (int) num(t, "height") / 4, rgb(s(t, "color"))));
        }
        return o.toByteArray();
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        return encode(img);
    }

    static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The captcha: the code's digits drawn from a 3x5 pixel font, scaled 4x, on a light ground with noise dots. */
    static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(18 * code.length() + 8, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0xF2F2F2);
        for (int i = 0; i < code.length(); i++) {
            int ox = 5 + 18 * i, oy = 2 + RND.nextInt(7), col = RND.nextInt(0x60) << 16 | RND.nextInt(0x60) << 8 | RND.nextInt(0xA0);
            String g = FONT[code.charAt(i) - '0'];
            for (int j = 0; j < 15; j++)
                if (g.charAt(j) == '1') for (int dy = 0; dy < 4; dy++) for (int dx = 0; dx < 4; dx++) img.setRGB(ox + j % 3 * 4 + dx, oy + j / 3 * 4 + dy, col);
        }
        for (int i = 0; i < 60; i++) img.setRGB(RND.nextInt(img.getWidth()), RND.nextInt(30), RND.nextInt(0xFFFFFF));
        return encode(img);
    }

    static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    static int rgb(String hex) { return hex.startsWith("#") ? Integer.parseInt(hex.substring(1), 16) : 0x9E9E9E; }

    // ---------------------------------------------------------------- web pages
    static void web(HttpExchange ex, String name, Map<String, Object> p) throws IOException {
        String html = switch (name) {
            case "terms.html" -> page("用户协议 Terms of Service", "<p>本服务为模板视频制作工具。使用即表示您同意：仅上传您有权使用的照片与视频；不得制作违法内容；"
                    + "会员与钻石为虚拟商品，购买后不予退还。</p><p>This service turns your photos into short videos from templates. Upload only material you may use; "
                    + "VIP time and diamonds are virtual goods.</p>");
            case "privacy.html" -> page("隐私政策 Privacy Policy", "<p>我们收集：手机号（登录）、设备标识（验证码与统计）、您上传用于制作视频的图片（制作完成后删除）。"
                    + "我们不出售您的个人信息。</p><p>We collect your phone number (sign-in), a device id (codes and statistics) and the pictures you upload "
                    + "for a render. We do not sell personal data.</p>");
            case "feedback.html" -> page("投诉反馈 Feedback", "<p id=q></p><form method=post action=feedback><input type=hidden name=q id=qv>"
                    + "<textarea name=text rows=6 style='width:100%' placeholder='请描述您的问题 Describe the problem'></textarea>"
                    + "<p><input name=contact placeholder='联系方式 Contact (optional)' style='width:100%'></p><button>提交 Send</button></form>"
                    + "<script>var s=decodeURIComponent(location.search.substring(1));document.getElementById('q').textContent=s;"
                    + "document.getElementById('qv').value=s;</script>");
            case "feedback" -> {
                System.out.println("[feedback] (" + s(p, "q") + ") " + s(p, "text") + " / contact: " + s(p, "contact"));
                yield page("投诉反馈 Feedback", "<p>感谢您的反馈！Thank you, your feedback was received.</p>");
            }
            case "logout.html" -> page("注销账号 Cancel account", "<p>注销后账号的会员、钻石与作品将被清除且无法恢复。如需注销，请联系客服，客服核实身份后为您办理。</p>"
                    + "<p>Cancelling the account erases its VIP time, diamonds and works. Contact customer service to cancel it.</p>"
                    + "<button onclick='if(window.android)android.fdUserAccountLoginOut()'>联系客服 Contact customer service</button>");
            case "vip.html" -> cashier(false);
            case "vip_half.html" -> cashier(true);
            case "pay.html" -> page("支付 Payment", "<p id=o></p><p>支付为替身服务，订单保持未支付。Billing is a stand-in: this order stays unpaid.</p>"
                    + "<script>document.getElementById('o').textContent=location.search.substring(1)</script>");
            case "share.html" -> {
                Map<String, Object> t = tpl(s(p, "id"));
                yield t == null ? null : page(esc(s(t, "name")), "<img src='" + base + "/files/cover/" + s(t, "id") + ".png' style='width:60%'>"
                        + "<p>" + esc(s(t, "name")) + " · " + s(t, "views") + " views</p><video controls src='" + base + "/files/preview/" + s(t, "id") + ".mp4'></video>");
            }
            default -> null;
        };
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes());
        else send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** VIP cashier (full page or half sheet); its buttons call the app's "android" bridge (BuyInJavaScript). */
    static String cashier(boolean half) {
        StringBuilder vip = new StringBuilder(), dia = new StringBuilder();
        for (Map<String, Object> v : BackendServer.<List<Map<String, Object>>>c(data.get("vip_packages")))
            vip.append("<button onclick='buy({packageId:").append(num(v, "packageId")).append(",vipPrice:").append(num(v, "price")).append("})'>")
                    .append(esc(s(v, "name"))).append(" ¥").append(num(v, "price")).append("</button>");
        for (Map<String, Object> d : BackendServer.<List<Map<String, Object>>>c(data.get("diamond_packages")))
            dia.append("<button onclick='buy({packageId:9999,diamondPrice:").append(num(d, "price")).append(",diamondNum:").append(num(d, "num"))
                    .append("})'>").append(num(d, "num")).append(" 钻石 diamonds ¥").append(num(d, "price")).append("</button>");
        return page(half ? "开通会员" : "会员中心 VIP", "<p id=u></p><p><button onclick='tab(\"vip\")'>会员 VIP</button> "
                + "<button onclick='tab(\"diamond\")'>钻石 Diamonds</button></p><div id=vip>" + vip + "</div><div id=diamond>" + dia + "</div>"
                + "<p><button onclick='if(B)android.onActivityClose()'>关闭 Close</button></p><script>var B=!!window.android,J=JSON.stringify,half="
                + half + ";function user(){try{var s=B?android.fdAppNativeUserInfo():'';return s?JSON.parse(s).userinfo:null}catch(e){return null}}"
                + "function tab(t){document.getElementById('vip').style.display=t=='vip'?'':'none';document.getElementById('diamond').style.display="
                + "t=='vip'?'none':'';if(B)android.fdChangeTab(J({screenType:half?'half':'full',payType:t}))}"
                + "function buy(o){if(!B)return;if(!user())android.fdAppLogin();else android.fdAppNativePay(J(o))}"
                + "function show(u){document.getElementById('u').innerHTML=u?(u.nickname+' · 钻石 '+u.virtual_money+(u.vip_valid==1?' · VIP':'')).replace(/</g,'&lt;')"
                + ":'未登录 Not logged in <button onclick=\"if(B)android.fdAppLogin()\">登录 Log in</button>'}"
                + "function getUserInfo(d){show(d&&d.userinfo)}show(user());tab('vip')</script>");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content='width=device-width,initial-scale=1'><title>" + title
                + "</title><style>body{font-family:sans-serif;margin:16px;color:#222}button{display:block;margin:8px 0;padding:10px;width:100%;"
                + "background:#FF5A5F;color:#fff;border:0;border-radius:6px}</style></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;"); }

    // ---------------------------------------------------------------- small helpers
    static long now() { return System.currentTimeMillis() / 1000; }

    static String digits(int n) { StringBuilder b = new StringBuilder(); while (b.length() < n) b.append(RND.nextInt(10)); return b.toString(); }

    static String md5(String s) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T c(Object o) { return (T) o; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> r(int code, String message, Object... kv) {
        Map<String, Object> m = obj("code", code, "message", message);
        m.putAll(obj(kv));
        return m;
    }

    /** A field as text: numbers without a trailing ".0", missing as "". */
    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String k) {
        try {
            return (long) Double.parseDouble(s(m, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/** A small JSON reader (to Map/List/String/Long/Double/Boolean/null) and writer. */
class Json {
    final String s;
    int i;

    Json(String s) { this.s = s; }

    Object value() {
        ws();
        char ch = s.charAt(i);
        if (ch == '{') {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            if (next('}')) return m;
            do { ws(); String k = str(); ws(); expect(':'); m.put(k, value()); } while (next(','));
            expect('}');
            return m;
        }
        if (ch == '[') {
            i++;
            List<Object> l = new ArrayList<>();
            if (next(']')) return l;
            do l.add(value()); while (next(','));
            expect(']');
            return l;
        }
        if (ch == '"') return str();
        for (String w : new String[]{"true", "false", "null"})
            if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
        int j = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(j, i);
        if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + j);
        return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    boolean next(char ch) { ws(); if (i < s.length() && s.charAt(i) == ch) { i++; return true; } return false; }

    void expect(char ch) { if (!next(ch)) throw new IllegalArgumentException("expected '" + ch + "' at " + i); }

    String str() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char ch; (ch = s.charAt(i++)) != '"'; ) {
            if (ch != '\\') { b.append(ch); continue; }
            ch = s.charAt(i++);
            switch (ch) {
                case 'n' -> b.append('\n');
                case 't' -> b.append('\t');
                case 'r' -> b.append('\r');
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                default -> b.append(ch);
            }
        }
        return b.toString();
    }

    static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }

    static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) { b.append(sep); quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object e : c) { b.append(sep); write(b, e); sep = ","; }
            b.append(']');
        } else if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) b.append(d.longValue());
        else if (o == null || o instanceof Number || o instanceof Boolean) b.append(o);
        else quote(b, o.toString());
    }

    static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        b.append('"');
    }
}
