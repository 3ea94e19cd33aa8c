package server;

import com.fendabex.android.invest.model.BaseModel;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import server.State.Customer;

/**
 * Stand-in for the platform's API server, which cannot be had: a plain HTTP server on this
 * machine (the JDK's com.sun.net.httpserver, state in memory, seeded from seed.json) that answers
 * the app's endpoints in the JSON shapes of the app's own model classes, computed from the request
 * and the state. The envelope is meta.code/meta.message/data/timestamp: 200 for success, 400/404
 * with a message for failures, 401 for a missing or unknown token (header "Token"). Validation
 * codes are printed on the console. The bank's pages are not rebuilt: calls that answer with bank
 * HTML give a plain form whose submit URL is /bank/&lt;ticket&gt; on this server, and submitting it
 * completes the step. The server's own pages that the app opens by address are plain pages with
 * their title.
 * <p>
 * Start: {@code mvn -B -q compile exec:java -Dexec.args=8080}; in a test:
 * {@code StubServer s = new StubServer(0).start(); ... s.port() ... s.stop();}
 */
public final class StubServer {

    /** One endpoint: returns the payload for data, or a {@link Raw} answer. */
    interface Handler {
        Object handle(Ctx c) throws Exception;
    }

    /** A failure answered as meta.code with message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer that is not the JSON envelope: a file, a page or a redirect. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A step on the bank's side, run when its form is submitted. */
    interface BankAction {
        void run(Map<String, String> form);
    }

    private static final class Ticket {
        Customer who;
        String title, returnUrl, html;
        BankAction action;
        boolean done;
    }

    /** The server's own pages that the app opens by address: path and title, and for an address the bank's pages return to, the step done. */
    private static final String[][] PAGES = {
            {"/h5/about", "关于我们"}, {"/h5/guide", "新手指引"}, {"/h5/security", "安全保障"}, {"/h5/wechatservice", "微信客服"},
            {"/h5/lottery", "积分抽奖"}, {"/h5/riskassessment", "风险测评"}, {"/h5/transferqa", "转让常见问题"},
            {"/h5/transferguide", "转让指南"}, {"/h5/transferintro", "转让介绍"}, {"/h5/transferhelp", "转让帮助"},
            {"/h5/helpCenter", "帮助中心"}, {"/h5/memberCenter", "会员中心"}, {"/h5/jxbpay/activateaccount", "存管账户激活"},
            {"/personCenter/inviteFriends", "邀请好友"}, {"/api/personCenter/growth", "成长值"},
            {"/h5/jxbpay/openaccount/return", "开通银行存管账户", "银行存管账户已开通"},
            {"/h5/jxbPay/bindCardReturn", "绑定银行卡", "银行卡已绑定"},
            {"/jxbpay/withdrawresult", "提现", "提现已完成"},
            {"/jxbpay/paymentauthresult", "缴费授权", "缴费授权已完成"}};

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    final State state;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();

    /** Seed from stubs/server/seed.json under the working directory (the project root). */
    public StubServer(int port) throws IOException {
        this(port, Paths.get("stubs", "server", "seed.json"));
    }

    public StubServer(int port, Path seed) throws IOException {
        state = new State(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        new CustomerHandlers(this);
        new ShopHandlers(this);
        new MoneyHandlers(this);
        new AccountHandlers(this);
        for (String[] p : PAGES) {
            open(p[0], c -> page(p[1], p.length > 2 ? p[2] + "，请返回" : ""));
        }
        // the upgrade's package that a seed's upgradePackUrl may name (not installable)
        open("/download/invest.apk", c -> new Raw(200, "application/vnd.android.package-archive",
                ("invest " + state.seed.settings.appVersion.latestVersion).getBytes(StandardCharsets.UTF_8)));
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: port (default 8080, 0 = a free one) and the seed file (default stubs/server/seed.json). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1 ? new StubServer(port, Paths.get(args[1])) : new StubServer(port);
        server.start();
        System.out.println("[stub-server] API server stand-in on http://127.0.0.1:" + server.port());
    }

    /** An endpoint anyone may call; a known token still makes the caller known. */
    void open(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), h);
    }

    /** An endpoint for a logged-in customer: 401 without a known token. */
    void auth(String path, Handler h) {
        open(path, c -> {
            c.me();
            return h.handle(c);
        });
    }

    // ---- request ----
    static final class Ctx {
        final String method, path, base;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String token;
        Customer customer;

        Ctx(String method, String path, String base) {
            this.method = method;
            this.path = path;
            this.base = base;
        }

        String str(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String name) {
            String v = str(name);
            if (v == null) {
                throw new Fail(400, "缺少参数 " + name);
            }
            return v;
        }

        int integer(String name, int fallback) {
            String v = str(name);
            return v == null ? fallback : (int) Double.parseDouble(v);
        }

        double number(String name) {
            return Double.parseDouble(need(name));
        }

        boolean bool(String name) {
            return Boolean.parseBoolean(str(name));
        }

        Customer me() {
            if (customer == null) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            return customer;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        Ctx c = new Ctx(ex.getRequestMethod(), path, "http://" + (host != null ? host : "127.0.0.1:" + port()));
        Object answer;
        try {
            readParams(ex, c);
            String token = ex.getRequestHeaders().getFirst("Token");
            c.token = token != null ? token : c.str("Token");
            c.customer = c.token == null ? null : state.sessions.get(c.token);
            answer = dispatch(c);
        } catch (Fail f) {
            answer = envelope(c, f.code, f.getMessage(), null);
        } catch (NumberFormatException e) {
            answer = envelope(c, 400, "参数格式错误", null);
        } catch (Exception e) {
            e.printStackTrace();
            answer = envelope(c, 500, "服务器错误 " + e, null);
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : json(200, answer);
        System.out.println("[stub-server] " + c.method + " " + path + " -> " + (answer instanceof Raw ? raw.status : ((BaseModel<?>) answer).meta.code));
        if (raw.location != null) {
            ex.getResponseHeaders().set("Location", raw.location);
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    /** The path from "/api/" on, lower case: Retrofit paths without a leading slash land under the base URL's path. */
    private static String apiPath(String path) {
        int i = path.toLowerCase(Locale.ROOT).indexOf("/api/");
        return (i < 0 ? path : path.substring(i)).toLowerCase(Locale.ROOT);
    }

    private Object dispatch(Ctx c) throws Exception {
        if (c.path.startsWith("/bank/")) {
            return bank(c, c.path.substring(6));
        }
        if (c.path.startsWith("/files/")) {
            byte[] file = state.files.get(c.path.substring(7));
            if (file == null) {
                return new Raw(404, "text/plain", new byte[0]);
            }
            return new Raw(200, c.path.endsWith(".png") ? "image/png" : "image/jpeg", file);
        }
        Handler h = routes.get(apiPath(c.path));
        if (h == null) {
            return json(404, envelope(c, 404, "没有这个接口 " + c.path, null));
        }
        Object data = h.handle(c);
        return data instanceof Raw ? data : envelope(c, 200, "", data);
    }

    private static Raw json(int status, Object body) {
        return new Raw(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private BaseModel<Object> envelope(Ctx c, int code, String message, Object data) {
        BaseModel<Object> m = new BaseModel<>();
        m.meta = new BaseModel.Meta();
        m.meta.code = code;
        m.meta.message = message;
        if (code >= 200 && code < 300) {
            m.meta.appVersion = state.seed.settings.appVersion;
            // a package path on this server goes out as an address on it (the app takes only http addresses)
            if (m.meta.appVersion.upgradePackUrl != null && m.meta.appVersion.upgradePackUrl.startsWith("/")) {
                m.meta.appVersion = copy(m.meta.appVersion, BaseModel.Meta.AppVersion.class);
                m.meta.appVersion.upgradePackUrl = c.base + m.meta.appVersion.upgradePackUrl;
            }
        }
        m.data = data;
        m.timestamp = LocalDateTime.now().format(STAMP);
        return m;
    }

    /** Query string, then the body: JSON (as the app's interceptor sends it), form fields or multipart. */
    private static void readParams(HttpExchange ex, Ctx c) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, c.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json")) {
            Map<?, ?> json = GSON.fromJson(text, Map.class);
            for (Map.Entry<?, ?> e : json.entrySet()) {
                Object v = e.getValue();
                boolean whole = v instanceof Double && (Double) v == Math.rint((Double) v);
                c.params.put(String.valueOf(e.getKey()), whole ? String.valueOf(((Double) v).longValue()) : String.valueOf(v));
            }
        } else if (type.contains("multipart/form-data")) {
            multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), c);
        } else {
            form(text, c.params);
        }
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Parts of a multipart body read byte for byte (ISO-8859-1): files by field name, other fields as params. */
    private static void multipart(String body, String boundary, Ctx c) {
        for (String part : body.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                c.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                c.fileNames.put(name, fileName);
            } else if (name != null) {
                c.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        return i < 0 ? null : head.substring(i + name.length() + 3, head.indexOf('"', i + name.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- paging ----

    /**
     * Sets the paging fields that the list models share (pageIndex from 0, pageSize, totalCount,
     * totalPages, count, hasPreviousPage, hasNextPage) on data and returns the requested page.
     */
    static <T> List<T> page(Ctx c, Object data, List<T> all) {
        int size = Math.max(1, c.integer("pageSize", 10));
        int index = Math.max(0, c.integer("pageIndex", 0));
        int from = Math.min(all.size(), index * size);
        List<T> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        int pages = (all.size() + size - 1) / size;
        set(data, "pageIndex", index);
        set(data, "pageSize", size);
        set(data, "totalCount", all.size());
        set(data, "totalPages", pages);
        set(data, "count", page.size());
        set(data, "hasPreviousPage", index > 0);
        set(data, "hasNextPage", index + 1 < pages);
        return page;
    }

    /** The page, each item made into its model by convert. */
    static <T, R> List<R> page(Ctx c, Object data, List<T> all, Function<? super T, ? extends R> convert) {
        List<R> out = new ArrayList<>();
        for (T item : page(c, data, all)) {
            out.add(convert.apply(item));
        }
        return out;
    }

    /** The same-named fields (or map keys) of from, in a new object of a model class. */
    static <T> T copy(Object from, Class<T> to) {
        return GSON.fromJson(GSON.toJsonTree(from), to);
    }

    private static void set(Object data, String name, Object value) {
        try {
            Field f = data.getClass().getField(name);
            f.set(data, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- bank pages ----

    /**
     * The bank's page for one step: a plain form that posts to /bank/&lt;ticket&gt; on this server;
     * the post runs action (as the bank's notice to the platform would) and then goes on to
     * returnUrl, if one was given.
     */
    String bankPage(Ctx c, String title, String returnUrl, String fields, BankAction action) {
        Ticket t = new Ticket();
        t.who = c.me();
        t.title = title;
        t.returnUrl = returnUrl;
        t.action = action;
        String id = UUID.randomUUID().toString().replace("-", "");
        t.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><form method=\"post\" action=\"" + c.base + "/bank/" + id + "\">"
                + fields + "<p><button type=\"submit\">确定</button></p></form></body></html>";
        tickets.put(id, t);
        return t.html;
    }

    /** A plain page of this server: the title, and the text under it. */
    static Raw page(String title, String text) {
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }

    static String input(String label, String name, String type) {
        return "<p><label>" + label + " <input name=\"" + name + "\" type=\"" + type + "\"></label></p>";
    }

    static String bankSelect(State s) {
        StringBuilder b = new StringBuilder("<p><label>银行 <select name=\"bankCode\">");
        for (State.Bank bank : s.seed.banks) {
            b.append("<option value=\"").append(bank.bankCode).append("\">").append(bank.bankName).append("</option>");
        }
        return b.append("</select></label></p>").toString();
    }

    private Object bank(Ctx c, String id) {
        Ticket t = tickets.get(id);
        if (t == null) {
            return Raw.html("<p>页面已失效</p>");
        }
        if (c.method.equals("GET") && !t.done) {
            return Raw.html(t.html);
        }
        if (!t.done) {
            try {
                t.action.run(c.params);
            } catch (Fail f) {
                return Raw.html(t.html.replace("<form", "<p>" + f.getMessage() + "</p><form"));
            }
            t.done = true;
            System.out.println("[stub-server] bank step done: " + t.title + " for " + t.who.phone);
        }
        if (t.returnUrl != null) {
            Raw r = new Raw(302, "text/plain", new byte[0]);
            r.location = t.returnUrl;
            return r;
        }
        return Raw.html("<h3>" + t.title + "</h3><p>已完成</p>");
    }
}
