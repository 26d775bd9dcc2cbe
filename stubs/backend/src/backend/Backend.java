// Part of a stand-in for the app's reporting backend, which cannot be had: the servers, routing,
// form parsing, JSON writing, login and the complaint calls.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    static final String API = "/merchant/public/api/";
    static final char[] PASSWORD = "backendpass".toCharArray();
    static final File DIR = new File("stubs/backend");
    private static boolean started;

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** Starts both servers once per JVM; returns quietly if their ports are already taken. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        final Throwable[] failure = new Throwable[1];
        // Started from a daemon thread, the servers' own threads are daemons and never keep a JVM alive.
        Thread t = new Thread(() -> {
            try {
                open();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null && !(failure[0] instanceof BindException)) {
            throw new IllegalStateException("backend did not start", failure[0]);
        }
        started = true;
    }

    private static void open() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "backend.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("backend.https.port", 443)), 50);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("backend.http.port", 80)), 50);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "backend");
            th.setDaemon(true);
            return th;
        });
        https.createContext("/", Backend::api);
        http.createContext("/", Backend::image);
        https.setExecutor(pool);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    // ---- HTTP ----

    private static void api(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath();
            if (!path.startsWith(API)) {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String call = path.substring(API.length());
            Map<String, String> p = params(x.getRequestURI().getRawQuery(), false);
            if (call.equals("survey/charts")) {
                String html = Reports.charts(Data.get(), p);
                send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(x.getRequestBody());
            p.putAll(params(new String(body, StandardCharsets.ISO_8859_1), true));
            Object answer;
            try {
                answer = answer(call, p);
            } catch (IllegalArgumentException e) {
                answer = fail(e.getMessage());
            }
            send(x, 200, "application/json", json(answer).getBytes(StandardCharsets.US_ASCII));
        } catch (RuntimeException e) {
            send(x, 200, "application/json", json(fail("Server error: " + e)).getBytes(StandardCharsets.US_ASCII));
        } finally {
            x.close();
        }
    }

    private static Object answer(String call, Map<String, String> p) {
        Data d = Data.get();
        switch (call) {
            case "user/reporting-login":
            case "user/feedbuck-reporting-login":
                return login(d, p);
            case "user/store-survey-results":
                return Reports.results(d, p);
            case "user/survey-comments":
                return Reports.comments(d, p);
            case "user/comment-details":
                return Reports.commentDetails(d, p);
            case "survey/participants-details":
                return Reports.participants(d, p);
            case "complaint/complaint-list":
                return complaintList(d, p);
            case "complaint/complaint-details":
                return complaintDetails(d, p);
            case "complaint/store-conversation":
                return write(d, p, "message", "Reply sent");
            case "complaint/save-note":
                return write(d, p, "note", "Note saved");
            case "complaint/set-reminder-status":
                return write(d, p, "reminder_date", "Reminder set");
            default:
                return fail("Unknown call " + call);
        }
    }

    private static void image(HttpExchange x) throws IOException {
        try {
            String path = URLDecoder.decode(x.getRequestURI().getRawPath(), "UTF-8").replaceFirst("^/+", "");
            File f = new File(DIR, "images/" + path);
            Data d = Data.get();
            if (!f.isFile() && (d.merchants.values().stream().anyMatch(m -> m.pic.equals(path))
                    || d.responses.values().stream().anyMatch(r -> r.selfie.equals(path)))) {
                f = new File(DIR, "images/placeholder.png"); // an issued path always gets an image
            }
            if (path.isEmpty() || path.contains("..") || !f.isFile()) {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            } else {
                send(x, 200, "image/png", Files.readAllBytes(f.toPath()));
            }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Form fields (form=true: '+' is a space) or the charts page's raw query, whose values the app
     * does not encode; each pair splits at its first '=', so "token=abc=" keeps the trailing '='.
     */
    static Map<String, String> params(String raw, boolean form) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq), form), eq < 0 ? "" : decode(pair.substring(eq + 1), form));
        }
        return m;
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> fail(String message) {
        return obj("success", false, "message", message);
    }

    /** JSON text in ASCII: every other character is written as a \\u escape. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Double) {
            b.append(Reports.num((Double) o));
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object e : (Collection<?>) o) {
                b.append(sep);
                write(b, e);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 32 || c > 126) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }

    // ---- login ----

    static Object login(Data d, Map<String, String> p) {
        String user = Reports.val(p, "username");
        String password = p.get("password") == null ? "" : p.get("password");
        if (user.isEmpty() || password.isEmpty()) {
            return fail("Please enter your username and password");
        }
        Data.Merchant m = null;
        for (Data.Merchant c : d.merchants.values()) {
            if (c.email.equalsIgnoreCase(user) || c.mobile.equals(user)) {
                m = c;
            }
        }
        if (m == null || !m.password.equals(password)) {
            return fail("Invalid username or password");
        }
        TreeSet<Integer> ids = new TreeSet<>();
        for (Data.Store s : d.stores.values()) {
            if (s.merchant == m.id) {
                ids.add(s.id);
            }
        }
        Map<String, Object> details = new LinkedHashMap<>();
        for (int id : ids) {
            Data.Store s = d.stores.get(id);
            List<Object> list = new ArrayList<>();
            for (Data.Survey v : d.surveys.values()) {
                if (v.stores.contains(id)) {
                    list.add(survey(d, v));
                }
            }
            details.put(String.valueOf(id), obj("name", s.name, "location", s.location, "survey_list", list));
        }
        return obj("success", true,
                "user", obj("user_id", m.id, "role", "merchant", "name", m.name, "email", m.email, "mobile", m.mobile,
                        "gender", m.gender, "dob", m.dob, "city", m.city, "address", m.address, "password", "",
                        "profile_pic", m.pic),
                "store_ids", new ArrayList<>(ids), "store_details", details);
    }

    private static Map<String, Object> survey(Data d, Data.Survey v) {
        StringBuilder all = new StringBuilder();
        for (int s : v.stores) {
            all.append(',').append(s);
        }
        long count = d.responses.values().stream().filter(r -> r.survey == v.id).count();
        String splitIds = "";
        List<Object> names = new ArrayList<>();
        if (v.type.equals("4")) {
            for (Data.Split s : d.splitsOf(v.id)) {
                splitIds += "," + s.id;
                names.add(obj("display", s.display));
            }
        }
        return obj("survey_id", v.id, "title", v.title, "type", v.type,
                "all_stores", "[" + (all.length() == 0 ? "" : all.substring(1)) + "]", "active_stores", all.toString(),
                "participants", String.valueOf(count), "created_at", v.created, "split_ids", splitIds,
                "display_name", json(names));
    }

    // ---- complaints ----

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static Map<String, Object> complaint(Data d, Data.Complaint c) {
        Data.Store s = d.stores.get(c.store);
        String last = "";
        for (String[] m : c.messages) {
            last = m[1].compareTo(last) > 0 ? m[1] : last;
        }
        return obj("complaint_id", c.id, "customer_id", c.customer, "customer_name", Reports.name(d, c.customer),
                "customer_status", c.customerStatus, "store_id", c.store, "store_name", s.name,
                "store_location", Reports.location(s), "merchant_id", s.merchant, "merchant_status", c.status,
                "status_star", c.star, "status_flag", c.flag, "reminder_date", c.reminder,
                "resolved_date", c.resolved, "complaint_code", c.category, "custom_complaint_subject", c.subject,
                "complaint_message", c.message, "contact_customer_with", c.contact,
                "conversation_created_at", last, "created_at", c.created, "updated_at", c.updated);
    }

    static Object complaintList(Data d, Map<String, String> p) {
        int merchant = Reports.id(Reports.val(p, "merchant_id"), "merchant_id");
        int store = Reports.id(Reports.val(p, "store_id"), "store_id");
        if (!d.merchants.containsKey(merchant)) {
            return fail("Unknown merchant");
        }
        if (store != 0 && (d.stores.get(store) == null || d.stores.get(store).merchant != merchant)) {
            return fail("Unknown store");
        }
        List<Data.Complaint> cs = new ArrayList<>();
        for (Data.Complaint c : d.complaints.values()) {
            Data.Store s = d.stores.get(c.store);
            if (s != null && s.merchant == merchant && (store == 0 || c.store == store)) {
                cs.add(c);
            }
        }
        cs.sort(Comparator.comparing((Data.Complaint c) -> c.created).thenComparingInt(c -> c.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Data.Complaint c : cs) {
            list.add(complaint(d, c));
        }
        return obj("success", true, "complaints", list);
    }

    private static Data.Complaint find(Data d, Map<String, String> p) {
        Data.Complaint c = d.complaints.get(Reports.id(Reports.val(p, "complaint_id"), "complaint_id"));
        if (c == null || d.stores.get(c.store) == null) {
            throw new IllegalArgumentException("Unknown complaint");
        }
        return c;
    }

    static Object complaintDetails(Data d, Map<String, String> p) {
        Data.Complaint c = find(d, p);
        List<String[]> ms = new ArrayList<>(c.messages);
        ms.sort(Comparator.comparing(m -> m[1]));
        List<String[]> ns = new ArrayList<>(c.notes);
        ns.sort(Comparator.comparing(n -> n[0]));
        List<Object> conversation = new ArrayList<>();
        for (String[] m : ms) {
            conversation.add(obj("sender", m[0], "message", m[2], "created_at", m[1]));
        }
        List<Object> notes = new ArrayList<>();
        for (String[] n : ns) {
            notes.add(obj("note", n[1], "created_at", n[0]));
        }
        return obj("success", true, "complaint", complaint(d, c), "conversation", conversation, "notes", notes);
    }

    /** store-conversation, save-note and set-reminder-status: each appends one record to the data file. */
    static Object write(Data d, Map<String, String> p, String field, String done) {
        Data.Complaint c = find(d, p);
        String v = Reports.val(p, field);
        if (field.equals("reminder_date")) {
            try {
                Data.append("reminder", String.valueOf(c.id), LocalDate.parse(v).toString(), now());
            } catch (DateTimeParseException e) {
                return fail("Bad reminder date, use yyyy-MM-dd");
            }
        } else if (v.isEmpty()) {
            return fail(field.equals("note") ? "Note is empty" : "Message is empty");
        } else if (field.equals("note")) {
            Data.append("note", String.valueOf(c.id), now(), v);
        } else {
            Data.append("message", String.valueOf(c.id), "store", now(), v);
        }
        return obj("success", true, "message", done);
    }
}
