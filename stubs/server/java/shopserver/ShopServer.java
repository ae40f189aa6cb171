// Shop server replacement for tests and local runs: answers the app's 67 index.php?m=..&c=..&a=.. calls from
// in-memory state seeded by shopserver/data.json, and serves the images, HTML pages and uploads its answers link to.
// Java API for tests: start(port), baseUrl(), stop(), lastSmsCode(phone), merchantSetOrderState(orderId, state),
// endSession(phone), main.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object data;

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    static Fail fail(String msg) {
        return new Fail(0, msg, null);
    }

    /** A successful answer with its own msg. */
    static class Ok {
        final Object data;
        final String msg;

        Ok(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Store.User userOpt() {
            return store.byToken(s("token"));
        }

        Store.User user() {
            Store.User u = userOpt();
            if (u == null) throw new Fail(10, "请先登录", null);
            return u;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Store store = new Store();
    final Account account = new Account(this);
    final Shop shop = new Shop(this);
    final Trade trade = new Trade(this);
    private HttpServer http;

    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopserver");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        s.store.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        return s;
    }

    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return store.lastSms.get(phone);
    }

    /** Moves an order into a state only a merchant reaches (2 备货, 3 发货, 6 失效, 8 退货, refund outcomes ...). */
    public synchronized void merchantSetOrderState(String orderId, int state) {
        Store.Order o = shop.order(orderId, null);
        if (o == null || state < 0 || state > 10) throw new IllegalArgumentException("order " + orderId + " state " + state);
        o.state = state;
        if (state == 3 && o.invoiceNum.isEmpty()) {
            o.invoiceName = "顺丰速运";
            o.invoiceNum = "SF" + o.number;
        }
        if (state == 6 || state == 7 || state == 8) shop.settleBack(o, "订单退款");
    }

    /** Ends the user's session on the server side: the token handed out before is no longer known; a new login gets another. */
    public synchronized void endSession(String phone) {
        Store.User u = store.byPhone(phone);
        u.token = Long.toHexString(store.rnd.nextLong()) + u.id;
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server at " + s.baseUrl());
    }

    // ---- http ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            parse(ex.getRequestURI().getRawQuery(), r);
            if (path.equals("/index.php")) {
                readBody(ex, r);
                String body;
                synchronized (this) {
                    body = api(r);
                }
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path, r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private String api(Req r) {
        Map<String, Object> env = new java.util.LinkedHashMap<>();
        try {
            if (!r.s("m").equalsIgnoreCase("shopapi")) throw fail("接口不存在");
            String c = r.s("c").toLowerCase(), a = r.s("a").toLowerCase();
            Object res = c.equals("user") ? account.call(a, r) : c.equals("trade") ? trade.call(a, r) : shop.call(c + "/" + a, r);
            env.put("code", 1);
            env.put("msg", res instanceof Ok ? ((Ok) res).msg : "操作成功");
            env.put("data", res instanceof Ok ? ((Ok) res).data : res);
        } catch (Fail f) {
            env.put("code", f.code);
            env.put("msg", f.getMessage());
            env.put("data", f.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            env.put("code", 0);
            env.put("msg", "服务器错误");
            env.put("data", null);
        }
        return GSON.toJson(env);
    }

    private static void parse(String q, Req r) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                r.p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        byte[] body = out.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else parse(new String(body, StandardCharsets.ISO_8859_1), r);
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), content);
                    r.fileNames.put(name.group(1), file.group(1));
                } else {
                    r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream o = ex.getResponseBody();
            o.write(body);
        }
    }

    // ---- served files: /img/NAME.png, /qr/CODE.png, /page/KEY, /goods/ID, /mail/ID, /share?a=&id=, /upload/NAME ----

    private void serveFile(HttpExchange ex, String path, Req r) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        String html = null, type = "image/png";
        byte[] bytes = null;
        synchronized (this) {
            if (path.startsWith("/img/") && name.endsWith(".png")) {
                bytes = png(name.hashCode());
            } else if (path.startsWith("/qr/") && name.endsWith(".png") && store.byInvite(name.replace(".png", "")) != null) {
                bytes = qrPng(name.replace(".png", ""));
            } else if (path.startsWith("/upload/") && store.uploads.containsKey(name)) {
                bytes = store.uploads.get(name).bytes;
                type = store.uploads.get(name).type;
            } else if (path.startsWith("/page/") && store.seed.pages.containsKey(name)) {
                Store.User u = r.userOpt();
                html = page(store.seed.pages.get(name).get("title"), store.seed.pages.get(name).get("html")
                        + (u != null ? "<p>" + escape(store.display(u)) + "，欢迎您！</p>" : ""));
            } else if (path.startsWith("/goods/") && store.goods(name) != null) {
                Store.Goods g = store.goods(name);
                html = page(g.title, g.detail + "<p><img src=\"" + store.img("goods" + g.id + "_1") + "\" width=\"100%\"/></p>");
            } else if (path.startsWith("/mail/")) {
                for (Store.Mail m : store.seed.mails) if (m.id.equals(name)) html = page(m.title, "<p>" + escape(m.content) + "</p>");
            } else if (path.equals("/share")) {
                Store.Goods g = store.goods(r.s("id"));
                html = page("分享", g != null && r.s("a").equals("goodsdet") ? escape(g.title) : "打开App查看" + escape(r.s("a")) + " " + escape(r.s("id")));
            }
        }
        if (html != null) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        else if (bytes != null) send(ex, 200, type, bytes);
        else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static byte[] png(int seed) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (seed | 0x808080) & 0xFFFFFF);
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text as a QR code (zxing), 174 px square. */
    static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 174, 174);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            return encode(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }
}
