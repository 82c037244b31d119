/*
 * Every request goes to one loopback HttpServer whose handler turns the exchange into a Req,
 * routes it by method and by its first two path segments while holding the instance lock, and
 * writes back the JSON or PNG result, or the status and body of a thrown Fail. All state lives per
 * port: the Store, the bearer tokens and the version override, and reset replaces all of it at
 * once. Only one server per port exists in the JVM. A copy of this class in another class loader
 * reaches that server through a JMX MBean registered under the port's name, so start must come
 * before reset, setAppVersion or stop, and stop unregisters the MBean.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Backend stand-in for the ForToGo Company app. A small REST server (JDK HttpServer + Gson) that
 * does the work of every endpoint the app's Retrofit interfaces call, on an in-memory state
 * loaded from the seed file (default stubs/server/seed.json, or -Dstubserver.seed=...).
 *
 * <p>Tests: {@code StubServer.start(8089)} (in-process, daemon threads), {@link #reset()},
 * {@link #setAppVersion(String)}, {@link #stop()}. Alone: {@code main} on port 8089 or args[0].
 */
public final class StubServer {
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final int port;
    private final HttpServer http;
    private final ExecutorService pool;
    /** Set when the server runs in another class loader (another Robolectric sandbox): calls go there. */
    private final ObjectName remote;
    private final Map<String, String> tokens = new HashMap<>();
    private Store store;
    private String appVersion;

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("stub server on http://localhost:" + port + "/");
        new CountDownLatch(1).await();
    }

    /** Starts the server on localhost:port, or resets and returns the one already running there. */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null && running.remote != null && !ManagementFactory.getPlatformMBeanServer().isRegistered(running.remote)) {
            running = null; // the other class loader's server was stopped
        }
        if (running == null) {
            ObjectName name = jmxName(port);
            synchronized (ManagementFactory.class) {
                if (!ManagementFactory.getPlatformMBeanServer().isRegistered(name)) {
                    StubServer s = new StubServer(port);
                    RUNNING.put(port, s);
                    return s;
                }
            }
            running = new StubServer(port, name); // started by a copy of this class in another class loader
            RUNNING.put(port, running);
        }
        running.reset();
        return running;
    }

    /** A JMX handle on the running server, reachable from every class loader of the JVM. */
    public interface ControlMBean {
        void reset();
        void changeAppVersion(String version); // not setAppVersion: JMX would take that for an attribute
        void stop();
    }

    private final class Control implements ControlMBean {
        public void reset() {
            StubServer.this.reset();
        }

        public void changeAppVersion(String version) {
            StubServer.this.setAppVersion(version);
        }

        public void stop() {
            StubServer.this.stop();
        }
    }

    private static ObjectName jmxName(int port) {
        try {
            return new ObjectName("stubserver:type=StubServer,port=" + port);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object call(String operation, Object... args) {
        String[] types = new String[args.length];
        Arrays.fill(types, String.class.getName());
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(remote, operation, args, types);
        } catch (JMException e) {
            throw new IllegalStateException("stub server on port " + port + ": " + operation + " failed", e);
        }
    }

    private StubServer(int port, ObjectName remote) {
        this.port = port;
        this.remote = remote;
        http = null;
        pool = null;
    }

    private StubServer(int port) {
        this.port = port;
        this.remote = null;
        reset();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + port);
            t.setDaemon(true);
            return t;
        });
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen on port " + port, e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new Control(), ControlMBean.class), jmxName(port));
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the seed: fresh state, dates recomputed from today, no signed-in tokens, seed version. */
    public synchronized void reset() {
        if (remote != null) {
            call("reset");
            return;
        }
        store = Store.load(Path.of(System.getProperty("stubserver.seed", "stubs/server/seed.json")), LocalDate.now());
        tokens.clear();
        appVersion = null;
    }

    /** The version GetAppVersion reports until the next reset (the seed has the installed 4.4.2). */
    public synchronized void setAppVersion(String version) {
        if (remote != null) call("changeAppVersion", version);
        else appVersion = version;
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port, this);
        }
        if (remote != null) {
            call("stop");
            return;
        }
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(jmxName(port));
        } catch (JMException ignored) {
            // already gone
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A failed request: status code and JSON body. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(body.toString(), null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    /** Error body as the app reads it (Settings.REQUEST_ERROR_MESSAGE / REQUEST_ERROR_ERRORS). */
    private static Fail fail(int code, String message, String errors) {
        JsonObject b = Store.obj("Success", false, "Message", message);
        if (errors != null) b.addProperty("Errors", errors);
        return new Fail(code, b);
    }

    private static Fail fail(int code, String message) {
        return fail(code, message, null);
    }

    /** OAuth error body of the token endpoint. */
    private static Fail oauth(String error, String description) {
        return new Fail(400, Store.obj("error", error, "error_description", description));
    }

    private static final class Req {
        final String method;
        final List<String> segs = new ArrayList<>();
        final HttpExchange ex;
        final Map<String, List<String>> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final String body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type == null ? !body.trim().startsWith("{") : type.toLowerCase().startsWith("application/x-www-form-urlencoded");
            if (form) parseForm(body);
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery());
        }

        private void parseForm(String text) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : null;
        }

        /** The form field, null when absent. */
        String f(String name) {
            List<String> v = form.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String required(String name) {
            String v = f(name);
            if (blank(v)) throw fail(400, "Il campo " + name + " è obbligatorio.", name + ": campo obbligatorio");
            return v.trim();
        }

        int intField(String name, int def) {
            String v = f(name);
            if (blank(v)) return def;
            try {
                int n = Integer.parseInt(v.trim());
                if (n < 0) throw new NumberFormatException();
                return n;
            } catch (NumberFormatException e) {
                throw fail(400, "Il campo " + name + " non è un numero valido.", name + ": " + v);
            }
        }

        /** "true"/"false"; null when absent or empty. */
        Boolean boolField(String name) {
            String v = f(name);
            if (blank(v)) return null;
            if (v.trim().equalsIgnoreCase("true")) return true;
            if (v.trim().equalsIgnoreCase("false")) return false;
            throw fail(400, "Il campo " + name + " deve essere true o false.", name + ": " + v);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // falls through
            }
            throw fail(400, "Il corpo della richiesta deve essere un oggetto JSON.");
        }

        /** The server's own address as the client sees it, e.g. http://localhost:8089/ */
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (blank(host) ? "localhost:" + ex.getLocalAddress().getPort() : host) + "/";
        }
    }

    private void handle(HttpExchange ex) {
        int code;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex);
            Object result;
            synchronized (this) {
                result = route(r);
            }
            code = 200;
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/png";
            } else {
                out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            code = 400; // a JSON body of the wrong shape (Gson's getAs... calls)
            out = GSON.toJson(fail(400, "Richiesta non valida: " + e.getMessage()).body).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(fail(500, "Errore interno: " + e).body).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            os.write(out);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    /** Paths are matched on their first two segments, case-insensitively; "//" counts as "/". */
    private Object route(Req r) {
        String a = r.seg(0) == null ? "" : r.seg(0).toLowerCase();
        String b = r.seg(1) == null ? "" : r.seg(1).toLowerCase();
        String m = r.method;
        String p = r.seg(2);
        switch (a + "/" + b) {
            case "settings/getappversion": expect(m, "GET"); return version(r.seg(2), r.seg(3));
            case "token/": expect(m, "POST"); return token(r);
            case "account/forgotpassword": expect(m, "POST"); return forgotPassword(r);
            case "account/changepassword": expect(m, "POST"); return changePassword(r, auth(r));
            case "user/updateuser": expect(m, "POST"); return updateUser(r, auth(r), p);
            case "company/getassociatedcompanies": expect(m, "GET"); return companies(r, auth(r));
            case "company/getorderenabledbyid": expect(m, "GET"); return ok(ownCompany(auth(r), p).ordersEnabled);
            case "company/setorderenabledbyid": expect(m, "POST"); return setOrdersEnabled(r, auth(r));
            case "company/getcompanydetailswithenabledapp": expect(m, "GET"); return menu(auth(r), p);
            case "company/todisablecategorycompany": expect(m, "PUT"); return categoryAvailability(r, auth(r), p);
            case "company/todisableaggiuntecompany": expect(m, "PUT"); return optionAvailability(r, auth(r), p, true);
            case "company/todisablevariationcompany": expect(m, "PUT"); return optionAvailability(r, auth(r), p, false);
            case "product/updateproductavailability": expect(m, "POST"); return productAvailability(r, auth(r));
            case "product/updateproductforcompanyapp": expect(m, "POST"); return updateProduct(r, auth(r));
            case "order/getpagedordersforcompany": expect(m, "POST"); return pagedOrders(r, auth(r), statusFilter(r.f("Status")));
            case "order/getordersforcompanybystatelist": expect(m, "POST"); return pagedOrders(r, auth(r), stateListFilter(r));
            case "order/getdeliveredordersforcompany": expect(m, "POST"); return deliveredOrders(r, auth(r));
            case "order/getorderdetailbyid": expect(m, "GET"); return ok(store.orderDetail(ownOrder(auth(r), p), r.base()));
            case "order/confirmorderbyid": expect(m, "POST"); return confirmOrder(r, auth(r));
            case "order/callcouriers": expect(m, "POST"); return callCouriers(r, auth(r));
            case "order/setorderdeliveredbyidrest": expect(m, "POST"); return setDelivered(r, auth(r));
            case "order/getpagedprenotazioniforcompany": expect(m, "POST"); return pagedBookings(r, auth(r));
            case "order/getsommaprenotazionimeseforcompany": expect(m, "POST"); return monthTotals(r, auth(r));
            case "order/getprenotazionedetailbyid": expect(m, "GET"); return bookingDetail(r, auth(r), p);
            case "order/confirmprenotazionefromcompany": expect(m, "POST"); return confirmBooking(r, auth(r));
            case "order/cancelprenotazionefromcompany": expect(m, "POST"); return cancelBooking(r, auth(r));
            default:
                if (a.equals("logo") && !b.isEmpty() && r.segs.size() == 2) {
                    expect(m, "GET");
                    return logo(r.seg(1));
                }
                throw fail(404, "Nessuna risorsa corrisponde a /" + String.join("/", r.segs) + ".");
        }
    }

    private static void expect(String method, String wanted) {
        if (!method.equals(wanted)) throw fail(405, "Metodo " + method + " non consentito: usare " + wanted + ".");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ok(Object content) {
        return Store.obj("Success", true, "Content", content);
    }

    /** BaseResponseModel: Content with Key, Value (the push trigger) and Status (a message shown to the user). */
    private JsonObject base(Store.Company c, String status) {
        JsonObject content = trigger(c);
        content.addProperty("Status", status);
        return ok(content);
    }

    /** Key/Value of the list replies: the app hands them to OneSignal as an in-app trigger. */
    private JsonObject trigger(Store.Company c) {
        long n = store.orders.stream().filter(o -> o.company.equals(c.id) && Store.awaiting(o)).count();
        return Store.obj("Key", "OrdiniInAttesa", "Value", String.valueOf(n));
    }

    // ---------------------------------------------------------------- auth and access

    private Store.User auth(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) throw fail(401, "Authorization has been denied for this request.");
        return store.user(userId);
    }

    private Store.Company ownCompany(Store.User u, String id) {
        if (blank(id)) throw fail(400, "Il campo Id_Company è obbligatorio.", "Id_Company: campo obbligatorio");
        Store.Company c = store.company(id.trim());
        if (c == null) throw fail(404, "Azienda " + id + " non trovata.");
        if (!u.companies.contains(c.id)) throw fail(403, "L'azienda " + c.name + " non è associata a questo utente.");
        return c;
    }

    private Store.Order ownOrder(Store.User u, String id) {
        if (blank(id)) throw fail(400, "Il campo Id_Order è obbligatorio.", "Id_Order: campo obbligatorio");
        Store.Order o = store.order(u, id.trim());
        if (o == null) throw fail(404, "Ordine " + id + " non trovato.");
        return o;
    }

    private Store.Booking ownBooking(Store.User u, String id) {
        if (blank(id)) throw fail(400, "Il campo id è obbligatorio.", "id: campo obbligatorio");
        Store.Booking b = store.booking(u, id.trim());
        if (b == null) throw fail(404, "Prenotazione " + id + " non trovata.");
        return b;
    }

    // ---------------------------------------------------------------- auth endpoints

    private JsonObject version(String client, String os) {
        JsonObject v = store.version;
        if (client == null || os == null || !client.equalsIgnoreCase(v.get("ClientType").getAsString())
                || !os.equalsIgnoreCase(v.get("OperatingSystem").getAsString())) {
            throw fail(404, "Nessuna versione per " + client + "/" + os + ".");
        }
        JsonObject content = v.deepCopy();
        if (appVersion != null) content.addProperty("Version", appVersion);
        return ok(content);
    }

    /** The AuthModel fields, under the names Gson gives AuthModel's own fields. */
    private static JsonObject userJson(Store.User u, boolean withPassword) {
        JsonObject j = Store.obj("UserId", u.id, "userName", u.email, "name", u.name, "lastName", u.lastName, "email", u.email,
                "PhoneNumber", u.phone, "ruoli", u.role, "PrinterEnabled", u.printerEnabled);
        if (withPassword) j.addProperty("password", u.password);
        return j;
    }

    private JsonObject token(Req r) {
        if (!"password".equals(r.f("grant_type"))) throw oauth("unsupported_grant_type", "grant_type deve essere \"password\".");
        String username = r.f("username"), password = r.f("password"), client = r.f("ClientType");
        if (blank(username) || blank(password)) throw oauth("invalid_request", "Nome utente e password sono obbligatori.");
        Store.User u = store.userByEmail(username);
        if (u == null || !u.password.equals(password)) throw oauth("invalid_grant", "Il nome utente o la password non sono corretti.");
        if (!blank(client) && !client.trim().equalsIgnoreCase(u.role)) {
            throw oauth("invalid_client", "L'utente non può accedere come " + client + ".");
        }
        byte[] raw = new byte[32];
        RANDOM.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        // A token stays valid here until reset clears this map or the server stops, unlike the
        // lifetime the reply reports in expires_in.
        tokens.put(token, u.id);
        JsonObject j = userJson(u, true);
        j.addProperty("access_token", token);
        j.addProperty("token_type", "bearer");
        j.addProperty("expires_in", 1209599);
        return j;
    }

    private static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() == 12 && d.startsWith("39") ? d.substring(2) : d;
    }

    private JsonObject forgotPassword(Req r) {
        String email = r.required("Email"), phone = digits(r.required("PhoneNumber"));
        Store.User u = store.userByEmail(email);
        if (u == null || !digits(u.phone).equals(phone)) {
            throw fail(400, "Nessun utente con questa email e questo numero di telefono.");
        }
        // No mail is sent here; only the reply text says that instructions were sent.
        return ok("Abbiamo inviato a " + u.email + " le istruzioni per reimpostare la password.");
    }

    private JsonObject changePassword(Req r, Store.User u) {
        String old = r.required("OldPassword"), neu = r.required("NewPassword"), confirm = r.required("ConfirmPassword");
        if (!old.equals(u.password)) throw fail(400, "La password attuale non è corretta.", "OldPassword: password errata");
        if (neu.length() < 6) throw fail(400, "La nuova password deve avere almeno 6 caratteri.", "NewPassword: minimo 6 caratteri");
        if (!neu.equals(confirm)) throw fail(400, "La nuova password e la conferma non coincidono.", "ConfirmPassword: non coincide");
        if (neu.equals(old)) throw fail(400, "La nuova password deve essere diversa da quella attuale.", "NewPassword: uguale alla attuale");
        u.password = neu;
        return ok("Password modificata.");
    }

    private JsonObject updateUser(Req r, Store.User u, String guid) {
        if (blank(guid)) throw fail(400, "L'id dell'utente è obbligatorio.");
        if (!u.id.equals(guid) || (!blank(r.f("id")) && !u.id.equals(r.f("id").trim()))) {
            throw fail(403, "Non è possibile modificare un altro utente.");
        }
        String name = r.f("Name"), lastName = r.f("LastName"), email = r.f("Email"), phone = r.f("PhoneNumber");
        if (name != null && blank(name)) throw fail(400, "Il nome non può essere vuoto.", "Name: campo obbligatorio");
        if (lastName != null && blank(lastName)) throw fail(400, "Il cognome non può essere vuoto.", "LastName: campo obbligatorio");
        if (email != null) {
            if (!EMAIL.matcher(email.trim()).matches()) throw fail(400, "Email non valida.", "Email: " + email);
            Store.User other = store.userByEmail(email);
            if (other != null && other != u) throw fail(400, "Email già usata da un altro utente.", "Email: già in uso");
        }
        if (phone != null && !phone.trim().matches("\\d{9,10}")) {
            throw fail(400, "Numero di telefono non valido: servono 9 o 10 cifre.", "PhoneNumber: " + phone);
        }
        if (name != null) u.name = name.trim();
        if (lastName != null) u.lastName = lastName.trim();
        if (email != null) u.email = email.trim();
        if (phone != null) u.phone = phone.trim();
        JsonObject j = userJson(u, false);
        j.addProperty("Success", true);
        return j;
    }

    // ---------------------------------------------------------------- company and menu

    private JsonObject companies(Req r, Store.User u) {
        JsonArray list = new JsonArray();
        for (String id : u.companies) list.add(Store.companyItem(store.company(id), r.base()));
        return ok(list);
    }

    private JsonObject setOrdersEnabled(Req r, Store.User u) {
        Store.Company c = ownCompany(u, r.f("Id_Company"));
        Boolean enabled = r.boolField("OrdersEnabled");
        if (enabled == null) throw fail(400, "Il campo OrdersEnabled è obbligatorio.", "OrdersEnabled: campo obbligatorio");
        c.ordersEnabled = enabled;
        return ok(enabled);
    }

    private JsonObject menu(Store.User u, String companyId) {
        Store.Company c = ownCompany(u, companyId);
        JsonObject content = trigger(c);
        content.add("Items", Store.menu(c));
        return ok(content);
    }

    private static boolean jsonBool(JsonObject j, String key) {
        JsonElement e = j.get(key);
        if (e == null || e.isJsonNull()) throw fail(400, "Il campo " + key + " è obbligatorio.", key + ": campo obbligatorio");
        String v = e.isJsonPrimitive() ? e.getAsString() : "";
        if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
            throw fail(400, "Il campo " + key + " deve essere true o false.", key + ": " + e);
        }
        return Boolean.parseBoolean(v);
    }

    private static String jsonString(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String requiredString(JsonObject j, String key) {
        String v = jsonString(j, key);
        if (blank(v)) throw fail(400, "Il campo " + key + " è obbligatorio.", key + ": campo obbligatorio");
        return v.trim();
    }

    private static String availability(boolean on) {
        return on ? "disponibile" : "non disponibile";
    }

    private JsonObject categoryAvailability(Req r, Store.User u, String companyId) {
        Store.Company c = ownCompany(u, companyId);
        JsonObject body = r.json();
        boolean enabled = jsonBool(body, "Enabled");
        String id = requiredString(body, "Id");
        for (Store.Category cat : c.menu) {
            if (!cat.id.equalsIgnoreCase(id)) continue;
            for (Store.Product p : cat.products) p.available = enabled;
            return base(c, "Categoria " + cat.name + " " + availability(enabled) + " (" + cat.products.size() + " prodotti).");
        }
        throw fail(404, "Categoria " + id + " non trovata in " + c.name + ".");
    }

    /** The products the change applies to: all of the company with EnabledAll, else the one in Id_Product. */
    private static List<Store.Product> targets(Store.Company c, JsonObject body) {
        List<Store.Product> list = new ArrayList<>();
        JsonElement all = body.get("EnabledAll");
        if (all != null && !all.isJsonNull() && jsonBool(body, "EnabledAll")) {
            for (Store.Category cat : c.menu) list.addAll(cat.products);
        } else {
            String pid = requiredString(body, "Id_Product");
            Store.Product p = Store.product(c, pid);
            if (p == null) throw fail(404, "Prodotto " + pid + " non trovato in " + c.name + ".");
            list.add(p);
        }
        return list;
    }

    /** An add-on (Id = Id_Ingrediente) or a variation value (Id = Id_Valore), in one product or, with EnabledAll, in all. */
    private JsonObject optionAvailability(Req r, Store.User u, String companyId, boolean addon) {
        Store.Company c = ownCompany(u, companyId);
        JsonObject body = r.json();
        boolean enabled = jsonBool(body, "Enabled");
        String id = requiredString(body, "Id");
        String name = null;
        int n = 0;
        for (Store.Product p : targets(c, body)) {
            if (addon) {
                for (Store.Addon a : p.addons) {
                    if (a.id.equalsIgnoreCase(id)) { a.enabled = enabled; name = a.name; n++; }
                }
            } else {
                for (Store.Variation v : p.variations) {
                    for (Store.Value val : v.values) {
                        if (val.id.equalsIgnoreCase(id)) { val.enabled = enabled; name = v.type + " " + val.value; n++; }
                    }
                }
            }
        }
        String what = addon ? "Aggiunta " : "Variazione ";
        if (n == 0) throw fail(404, what + id + " non trovata.");
        return base(c, what + name + " " + availability(enabled) + " (" + n + (n == 1 ? " prodotto)." : " prodotti)."));
    }

    /** A product of one of the user's companies, with that company. */
    private Object[] ownProduct(Store.User u, String id) {
        for (String cid : u.companies) {
            Store.Company c = store.company(cid);
            Store.Product p = Store.product(c, id);
            if (p != null) return new Object[]{c, p};
        }
        throw fail(404, "Prodotto " + id + " non trovato.");
    }

    private JsonObject productAvailability(Req r, Store.User u) {
        JsonObject body = r.json();
        Object[] cp = ownProduct(u, requiredString(body, "Id"));
        Store.Product p = (Store.Product) cp[1];
        p.available = jsonBool(body, "Disponibile");
        return base((Store.Company) cp[0], "Prodotto " + p.name + " " + availability(p.available) + ".");
    }

    /** A price as the app writes it: "6.50", "6,50", "1.234,50", "€ 2,00". */
    private static double price(String text, String field) {
        String t = text == null ? "" : text.replace("€", "").replace("\u00a0", "").trim();
        if (t.contains(",")) t = t.replace(".", "").replace(',', '.');
        try {
            double v = Double.parseDouble(t);
            if (v < 0 || Double.isNaN(v) || Double.isInfinite(v)) throw new NumberFormatException();
            return Store.round(v);
        } catch (NumberFormatException e) {
            throw fail(400, "Prezzo non valido: " + text + ".", field + ": " + text);
        }
    }

    private static boolean present(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull();
    }

    /** Validates everything first, then applies; absent fields and lists keep their values. */
    private JsonObject updateProduct(Req r, Store.User u) {
        JsonObject body = r.json();
        Object[] cp = ownProduct(u, requiredString(body, "Id"));
        Store.Product p = (Store.Product) cp[1];
        String nome = jsonString(body, "Nome"), descr = jsonString(body, "Descrizione");
        if (nome != null && blank(nome)) throw fail(400, "Il nome del prodotto non può essere vuoto.", "Nome: campo obbligatorio");
        Double prezzo = present(body, "Prezzo") ? price(jsonString(body, "Prezzo"), "Prezzo") : null;
        Boolean available = present(body, "Disponibile") ? jsonBool(body, "Disponibile") : null;
        List<Runnable> changes = new ArrayList<>();
        JsonElement adds = body.get("Aggiunte");
        for (JsonElement e : adds != null && adds.isJsonArray() ? adds.getAsJsonArray() : new JsonArray()) {
            JsonObject a = e.getAsJsonObject();
            String id = jsonString(a, "Id_Ingrediente"), n = jsonString(a, "Nome");
            if (blank(id)) continue;
            Store.Addon target = p.addons.stream().filter(x -> x.id.equalsIgnoreCase(id)).findFirst()
                    .orElseThrow(() -> fail(400, "Aggiunta " + id + " non presente nel prodotto " + p.name + ".", "Aggiunte: " + id));
            Double pr = present(a, "Prezzo") ? price(jsonString(a, "Prezzo"), "Aggiunte.Prezzo") : null;
            Boolean en = present(a, "Enabled") ? jsonBool(a, "Enabled") : null;
            Integer prio = present(a, "Aggiuntepriority") ? a.get("Aggiuntepriority").getAsInt() : null;
            changes.add(() -> {
                if (!blank(n)) target.name = n.trim();
                if (pr != null) target.price = pr;
                if (en != null) target.enabled = en;
                if (prio != null) target.priority = prio;
            });
        }
        JsonElement vars = body.get("Variazioni");
        for (JsonElement e : vars != null && vars.isJsonArray() ? vars.getAsJsonArray() : new JsonArray()) {
            JsonElement vals = e.getAsJsonObject().get("Valori");
            for (JsonElement ve : vals != null && vals.isJsonArray() ? vals.getAsJsonArray() : new JsonArray()) {
                JsonObject v = ve.getAsJsonObject();
                String id = jsonString(v, "Id_Valore"), n = jsonString(v, "Valore");
                if (blank(id)) continue;
                Store.Value target = p.variations.stream().flatMap(x -> x.values.stream()).filter(x -> x.id.equalsIgnoreCase(id))
                        .findFirst().orElseThrow(() -> fail(400, "Variazione " + id + " non presente nel prodotto " + p.name + ".", "Variazioni: " + id));
                Double pr = present(v, "Prezzo") ? price(jsonString(v, "Prezzo"), "Variazioni.Prezzo") : null;
                Boolean en = present(v, "Enabled") ? jsonBool(v, "Enabled") : null;
                changes.add(() -> {
                    if (!blank(n)) target.value = n.trim();
                    if (pr != null) target.price = pr;
                    if (en != null) target.enabled = en;
                });
            }
        }
        if (nome != null) p.name = nome.trim();
        if (prezzo != null) p.price = prezzo;
        if (descr != null) p.description = descr.trim();
        if (available != null) p.available = available;
        changes.forEach(Runnable::run);
        return base((Store.Company) cp[0], "Prodotto " + p.name + " aggiornato.");
    }

    // ---------------------------------------------------------------- orders

    /** Status "" (or absent) = the orders awaiting confirmation: paid or pay-on-delivery. */
    private static Predicate<Store.Order> statusFilter(String status) {
        if (blank(status)) return Store::awaiting;
        return o -> o.status.equalsIgnoreCase(status.trim());
    }

    /** Any of the repeated StatusList fields; none = every state. */
    private static Predicate<Store.Order> stateListFilter(Req r) {
        List<String> states = new ArrayList<>();
        for (String key : new String[]{"StatusList", "StatusList[]"}) {
            List<String> v = r.form.get(key);
            if (v != null) for (String s : v) if (!blank(s)) states.add(s.trim());
        }
        if (states.isEmpty()) return o -> true;
        return o -> states.stream().anyMatch(s -> s.equalsIgnoreCase(o.status));
    }

    /** "dd-MM-yyyy" (also "dd/MM/yyyy", "yyyy-MM-dd", or with a time after a space); null when blank. */
    private static LocalDate day(String text, String field) {
        if (blank(text)) return null;
        String t = text.trim().split("[ T]")[0];
        for (String pattern : new String[]{"d-M-uuuu", "d/M/uuuu", "uuuu-M-d"}) {
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT));
            } catch (DateTimeParseException ignored) {
                // next pattern
            }
        }
        throw fail(400, "Data non valida: " + text + " (formato gg-mm-aaaa).", field + ": " + text);
    }

    /** Company, DataDa/DataA (inclusive days), EmailUtente, PagamentoConsegna and ConFattura. */
    private List<Store.Order> orders(Req r, Store.Company c, Predicate<Store.Order> status) {
        LocalDate from = day(r.f("DataDa"), "DataDa"), to = day(r.f("DataA"), "DataA");
        String email = r.f("EmailUtente");
        Boolean cod = r.boolField("PagamentoConsegna"), invoice = r.boolField("ConFattura");
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (!o.company.equals(c.id) || !status.test(o)) continue;
            LocalDate d = o.when.toLocalDate();
            if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            if (!blank(email) && !store.customer(o.customer).email.equalsIgnoreCase(email.trim())) continue;
            if (cod != null && o.payOnDelivery != cod) continue;
            if (invoice != null && (o.invoice != null) != invoice) continue;
            list.add(o);
        }
        list.sort(Comparator.comparing((Store.Order o) -> o.when).thenComparing(o -> o.number));
        return list;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int skip = r.intField("Skip", 0), take = r.intField("Take", 30);
        return list.subList(Math.min(skip, list.size()), (int) Math.min((long) skip + take, list.size()));
    }

    private JsonObject pagedOrders(Req r, Store.User u, Predicate<Store.Order> status) {
        Store.Company c = ownCompany(u, r.f("Id_Company"));
        List<Store.Order> list = orders(r, c, status);
        JsonArray items = new JsonArray();
        for (Store.Order o : page(list, r)) items.add(store.orderItem(o, r.base()));
        JsonObject content = trigger(c);
        content.add("OrderList", items);
        content.addProperty("Count", list.size());
        content.addProperty("OrdersEnabled", c.ordersEnabled);
        return ok(content);
    }

    /** Newest first; TotaleOrdini sums the SubTotale of all matching orders (the app sums SubTotale for today). */
    private JsonObject deliveredOrders(Req r, Store.User u) {
        Store.Company c = ownCompany(u, r.f("Id_Company"));
        List<Store.Order> list = orders(r, c, o -> Store.DELIVERED.equals(o.status));
        list.sort(Comparator.comparing((Store.Order o) -> o.when).reversed());
        double total = 0;
        for (Store.Order o : list) total += Store.subtotal(o);
        JsonArray items = new JsonArray();
        for (Store.Order o : page(list, r)) items.add(store.deliveredItem(o, r.base()));
        return ok(Store.obj("Percentage", c.percentage, "TotaleOrdini", Store.round(total), "Count", list.size(),
                "OrdersEnabled", c.ordersEnabled, "OrderList", items));
    }

    private JsonObject confirmOrder(Req r, Store.User u) {
        Store.Order o = ownOrder(u, r.f("Id_Order"));
        if (!Store.awaiting(o)) {
            throw fail(400, "L'ordine N. " + o.number + " non è in attesa di conferma (" + Store.label(o) + ").");
        }
        o.status = Store.CONFIRMED;
        return ok("Ordine N. " + o.number + " confermato.");
    }

    private JsonObject callCouriers(Req r, Store.User u) {
        Store.Order o = ownOrder(u, r.f("Id_Order"));
        if (!Store.CONFIRMED.equals(o.status)) {
            throw fail(400, "Si possono chiamare i corrieri solo per un ordine confermato (N. " + o.number + ": " + Store.label(o) + ").");
        }
        if (!o.deliverable) throw fail(400, "L'ordine N. " + o.number + " non è da consegnare: nessun corriere da chiamare.");
        o.status = Store.PREPARED;
        o.courierNote = r.f("NoteCorrieri");
        return base(store.company(o.company), "Corrieri chiamati per l'ordine N. " + o.number + ".");
    }

    private JsonObject setDelivered(Req r, Store.User u) {
        Store.Order o = ownOrder(u, r.f("Id_Order"));
        List<String> from = List.of(Store.CONFIRMED, Store.PREPARED, Store.ACCEPTED, Store.DELIVERING);
        if (!from.contains(o.status)) {
            throw fail(400, "L'ordine N. " + o.number + " non può essere segnato come consegnato (" + Store.label(o) + ").");
        }
        o.status = Store.DELIVERED;
        return ok("Ordine N. " + o.number + " consegnato.");
    }

    // ---------------------------------------------------------------- table bookings

    private JsonObject pagedBookings(Req r, Store.User u) {
        Store.Company c = ownCompany(u, r.f("Id_Company"));
        LocalDate from = day(r.f("DataDa"), "DataDa"), to = day(r.f("DataA"), "DataA");
        List<Store.Booking> list = new ArrayList<>();
        int accepted = 0, people = 0;
        for (Store.Booking b : store.bookings) {
            LocalDate d = b.when.toLocalDate();
            if (!b.company.equals(c.id) || (from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            list.add(b);
            if (Store.B_CONFIRMED.equals(b.status)) {
                accepted++;
                people += b.seats;
            }
        }
        list.sort(Comparator.comparing((Store.Booking b) -> b.when).thenComparing(b -> b.number));
        JsonArray items = new JsonArray();
        for (Store.Booking b : page(list, r)) items.add(store.bookingItem(b, r.base()));
        long requested = store.bookings.stream().filter(b -> b.company.equals(c.id) && Store.B_REQUESTED.equals(b.status)).count();
        return ok(Store.obj("Key", "PrenotazioniInAttesa", "Value", String.valueOf(requested), "persona", String.valueOf(people),
                "NPrenotazioniAccettate", String.valueOf(accepted), "OrderList", items, "Count", list.size(),
                "OrdersEnabled", c.ordersEnabled));
    }

    /** Annullate: cancelled by the customer, or by the restaurant after confirming; Rifiutate: requests refused. */
    private JsonObject monthTotals(Req r, Store.User u) {
        Store.Company c = ownCompany(u, r.f("Id_Company"));
        int year = r.intField("Anno", -1), month = r.intField("Mese", -1);
        if (year < 1 || month < 1 || month > 12) throw fail(400, "Anno e Mese sono obbligatori (Mese da 1 a 12).", "Anno/Mese");
        int cancelled = 0, confirmed = 0, waiting = 0, refused = 0, people = 0;
        for (Store.Booking b : store.bookings) {
            if (!b.company.equals(c.id) || b.when.getYear() != year || b.when.getMonthValue() != month) continue;
            switch (b.status) {
                case Store.B_CONFIRMED: confirmed++; people += b.seats; break;
                case Store.B_REQUESTED: waiting++; break;
                case Store.B_CANCELLED_REST: if (b.refused) refused++; else cancelled++; break;
                default: cancelled++;
            }
        }
        return ok(Store.obj("PrenotazioniAnnullate", String.valueOf(cancelled), "PrenotazioniConfermate", String.valueOf(confirmed),
                "PrenotazioniInAttesa", String.valueOf(waiting), "PrenotazioniRifiutate", String.valueOf(refused),
                "persona", String.valueOf(people)));
    }

    /** Slots of the booking's day (company hours), other than its own, where its seats still fit. */
    private List<String> freeTimes(Store.Booking b) {
        Store.Tables t = store.company(b.company).tables;
        List<String> times = new ArrayList<>();
        if (t == null) return times;
        LocalTime close = LocalTime.parse(t.close);
        for (LocalTime s = LocalTime.parse(t.open); !s.isAfter(close); s = s.plusMinutes(t.step)) {
            LocalDateTime slot = LocalDateTime.of(b.when.toLocalDate(), s);
            if (!slot.equals(b.when)) {
                int taken = 0;
                for (Store.Booking o : store.bookings) {
                    if (o != b && o.company.equals(b.company) && Store.B_CONFIRMED.equals(o.status) && o.when.equals(slot)) taken += o.seats;
                }
                if (taken + b.seats <= t.seats) times.add(s.format(Store.TIME));
            }
            if (s.plusMinutes(t.step).isBefore(s)) break; // past midnight
        }
        return times;
    }

    private JsonObject bookingDetail(Req r, Store.User u, String id) {
        Store.Booking b = ownBooking(u, id);
        return ok(store.bookingDetail(b, r.base(), freeTimes(b)));
    }

    private JsonObject confirmBooking(Req r, Store.User u) {
        Store.Booking b = ownBooking(u, r.f("id"));
        if (!Store.B_REQUESTED.equals(b.status) && !Store.B_CONFIRMED.equals(b.status)) {
            throw fail(400, "La prenotazione N. " + b.number + " non si può confermare (" + Store.label(b) + ").");
        }
        String wanted = r.f("NuovoOrario");
        boolean wasConfirmed = Store.B_CONFIRMED.equals(b.status);
        if (!blank(wanted)) {
            String w = wanted.trim();
            String hhmm = w.length() > 5 ? w.substring(w.length() - 5) : (w.length() == 4 ? "0" + w : w);
            if (!freeTimes(b).contains(hhmm)) {
                throw fail(400, "L'orario " + wanted + " non è disponibile per la prenotazione N. " + b.number + ".", "NuovoOrario: " + wanted);
            }
            b.when = LocalDateTime.of(b.when.toLocalDate(), LocalTime.parse(hhmm));
        } else if (wasConfirmed) {
            return ok("La prenotazione N. " + b.number + " era già confermata.");
        }
        b.status = Store.B_CONFIRMED;
        return ok((wasConfirmed ? "Prenotazione N. " + b.number + " spostata al " : "Prenotazione N. " + b.number + " confermata per il ")
                + b.when.format(Store.DATE_TIME) + ".");
    }

    /** A request becomes refused, a confirmed booking cancelled by the restaurant. */
    private JsonObject cancelBooking(Req r, Store.User u) {
        Store.Booking b = ownBooking(u, r.f("id"));
        if (Store.B_REQUESTED.equals(b.status)) {
            b.status = Store.B_CANCELLED_REST;
            b.refused = true;
            return ok("Prenotazione N. " + b.number + " rifiutata.");
        }
        if (Store.B_CONFIRMED.equals(b.status)) {
            b.status = Store.B_CANCELLED_REST;
            b.refused = false;
            return ok("Prenotazione N. " + b.number + " annullata.");
        }
        throw fail(400, "La prenotazione N. " + b.number + " è già " + Store.label(b).toLowerCase() + ".");
    }

    // ---------------------------------------------------------------- logos

    private byte[] logo(String file) {
        String id = file.toLowerCase().endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        Store.Company c = store.company(id);
        if (c == null) throw fail(404, "Logo " + file + " non trovato.");
        return Png.square(c.logoColor == null ? "#9E9E9E" : c.logoColor, 64);
    }
}
