/*
 * Stand-in for the 4G MiFi router's HTTP JSON API (http://<router>/apiv1/<agent>), as spoken by
 * exinterface/CommonDevice and activity/DeviceSearchManager, for runs and tests on this machine.
 * Plain JDK, listens on 127.0.0.1 only; state is kept in memory and seen by the next read.
 *
 *   java stubs/router/StandInRouter.java --port 18080 [--model huddle|zoom] [--password P]
 *        [--battery N] [--charging 0|1] [--sim-state N] [--rf-status N] [--firmware-update]
 *        [--pin XXXX] [--puk XXXXXXXX]
 *
 * Then point the app at it: -Drouter.uri=http://127.0.0.1:PORT/ (or set GlobalVar.HTTPUri).
 * It prints each request it answers: agent, method, status.
 * In a test: StandInRouter r = new StandInRouter(opts); int port = r.start(); ... r.stop();
 * Requests: GET query = raw JSON after the first '?' (not URL-encoded), POST body = JSON,
 * Authorization: Basic base64("admin:<password>") (URL-safe or standard alphabet).
 */
package router;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class StandInRouter {

    /** Start options; the same as main's flags. */
    public static class Options {
        public int port = 0;                 // 0 = any free port
        public String model = "huddle";      // huddle | zoom
        public String password = "admin";
        public int battery = 80;             // 0..100
        public int charging = 0;             // 0 = not charging
        public int simState = 1;             // 0 none, 1 ready, 2 PIN lock on, 3 PUK needed, 4 blocked, 5 disabled
        public int rfStatus = 2;             // 0/1 = no network, other = connected
        public boolean firmwareUpdate = false;
        public String pin = "1234";
        public String puk = "12345678";

        public static Options parse(String[] a) {
            Options o = new Options();
            for (int i = 0; i < a.length; i++) {
                String f = a[i];
                if (f.equals("--firmware-update")) { o.firmwareUpdate = true; continue; }
                if (i + 1 >= a.length) throw new IllegalArgumentException("missing value for " + f);
                String v = a[++i];
                switch (f) {
                    case "--port": o.port = Integer.parseInt(v); break;
                    case "--model": o.model = v; break;
                    case "--password": o.password = v; break;
                    case "--battery": o.battery = Integer.parseInt(v); break;
                    case "--charging": o.charging = Integer.parseInt(v); break;
                    case "--sim-state": o.simState = Integer.parseInt(v); break;
                    case "--rf-status": o.rfStatus = Integer.parseInt(v); break;
                    case "--pin": o.pin = v; break;
                    case "--puk": o.puk = v; break;
                    default: throw new IllegalArgumentException("unknown flag " + f);
                }
            }
            if (!o.model.equalsIgnoreCase("huddle") && !o.model.equalsIgnoreCase("zoom"))
                throw new IllegalArgumentException("--model must be huddle or zoom");
            return o;
        }
    }

    /** MAC of the first online device: set it as the phone's ("localMac") to get "my phone". */
    public static final String PHONE_MAC = "02:11:22:33:44:01";
    public static final String SSID = "YesMiFi-Test", WIFI_PASSWORD = "12345678";

    private final Options opt;
    private final boolean zoom;
    private final long bootMillis = System.currentTimeMillis();
    private ServerSocket server;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
    private int port;

    // state
    private String password, pin;
    private int simState, pinAttempt = 3, pukAttempt = 10;
    private final List<Map<String, Object>> wifis = new ArrayList<>();   // ssid_name, password, encryption_mode
    private final List<Map<String, Object>> online = new ArrayList<>();  // device maps, key "wifiid" int
    private final List<Map<String, Object>> history = new ArrayList<>();
    private final List<Map<String, Object>> blocked = new ArrayList<>(); // mac_addr, name, wifiid
    private final List<Map<String, Object>> sms = new ArrayList<>();
    private final List<Integer> powerCommands = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public StandInRouter() { this(new Options()); }

    public StandInRouter(Options o) {
        opt = o;
        zoom = "zoom".equalsIgnoreCase(o.model);
        password = o.password;
        pin = o.pin;
        simState = o.simState;
        if (simState == 3) pinAttempt = 0;
        if (simState == 4) { pinAttempt = 0; pukAttempt = 0; }
        wifis.add(wifi(SSID));
        if (zoom) wifis.add(wifi(SSID + "-2"));
        Map<String, Object> phone = device(PHONE_MAC, "Test-Phone", "192.168.1.100", 1, 1800, 5242880L);
        Map<String, Object> laptop = device("02:11:22:33:44:02", "Test-Laptop", "192.168.1.101", 1, 600, 1536000L);
        Map<String, Object> old = device("02:11:22:33:44:03", "Old-Tablet", "192.168.1.102", 1, 7200, 3221225472L);
        old.put("start_time", "2024-05-01 08:00:00");
        online.add(phone);
        online.add(laptop);
        history.add(phone);
        history.add(laptop);
        history.add(old);
        sms.add(sms(1, "24/05/01,09:15:00", "TestNet", "Welcome to the stand-in router.", 0));
        sms.add(sms(2, "24/05/02,10:30:00", "+60123456789", "Your data plan renews tomorrow.", 1));
        sms.add(sms(3, "24/05/03,11:45:00", "22222", "Test message three.", 1));
    }

    private static Map<String, Object> wifi(String ssid) {
        return obj("ssid_name", ssid, "password", WIFI_PASSWORD, "encryption_mode", "wpa2");
    }

    private Map<String, Object> device(String mac, String name, String ip, int wifiid, int connSecs, long flow) {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bootMillis - connSecs * 1000L));
        return obj("mac_addr", mac, "name", name, "ip_addr", ip, "wifiid", wifiid, "conn0", connSecs,
                "data_flow", flow, "start_time", start);
    }

    private static Map<String, Object> sms(int id, String when, String from, String body, int unread) {
        return obj("sms_id", id, "sms_datetime", when, "sms_sender", from, "sms_body", body, "sms_read", unread);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1 (the option's port, or the port of a previous start) and serves; returns the port. */
    public synchronized int start() throws IOException {
        if (server != null) return port;
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port != 0 ? port : opt.port), 50);
        server = s;
        port = s.getLocalPort();
        Thread t = new Thread(() -> acceptLoop(s), "stand-in-router-accept");
        t.setDaemon(true);
        t.start();
        return port;
    }

    /** Stops answering: closes the listening socket and every open connection. start() again reopens the same port. */
    public void stop() {
        ServerSocket s;
        synchronized (this) { s = server; server = null; }
        try { if (s != null) s.close(); } catch (IOException ignored) { }
        synchronized (clients) {
            for (Socket c : clients) try { c.close(); } catch (IOException ignored) { }
            clients.clear();
        }
    }

    public int getPort() { return port; }
    /** Base URL for GlobalVar.HTTPUri / -Drouter.uri, e.g. http://127.0.0.1:18080/ */
    public String getUrl() { return "http://127.0.0.1:" + port + "/"; }

    // ---------------------------------------------------------------- observed state

    public synchronized String getPassword() { return password; }
    /** Simulates a password change made elsewhere (e.g. on the router's web page). */
    public synchronized void setPassword(String p) { password = p; }
    /** Last device_power command (0 off, 1 reboot), or -1 if none. */
    public synchronized int getLastPowerCommand() { return powerCommands.isEmpty() ? -1 : powerCommands.get(powerCommands.size() - 1); }
    public synchronized List<Integer> getPowerCommands() { return new ArrayList<>(powerCommands); }
    public synchronized List<String> getBlockedMacs() {
        List<String> l = new ArrayList<>();
        for (Map<String, Object> b : blocked) l.add((String) b.get("mac_addr"));
        return l;
    }
    /** Wi-Fi id 1.. : ssid_name, password, encryption_mode. */
    public synchronized Map<String, Object> getWifi(int wifiid) { return new LinkedHashMap<>(wifis.get(wifiid - 1)); }
    public synchronized int getSimState() { return simState; }
    public synchronized String getPin() { return pin; }
    public synchronized int getPinAttempts() { return pinAttempt; }
    public synchronized int getPukAttempts() { return pukAttempt; }
    public synchronized int getHistoryCount() { return history.size(); }
    /** Remaining SMS as id -> unread (1 = unread). */
    public synchronized Map<Integer, Integer> getSms() {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        for (Map<String, Object> s : sms) m.put((Integer) s.get("sms_id"), (Integer) s.get("sms_read"));
        return m;
    }
    /** Every answered request as "METHOD agent status", in order. */
    public synchronized List<String> getRequests() { return new ArrayList<>(requests); }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket c = s.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "stand-in-router-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!s.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket c) {
        try (Socket sock = c) {
            sock.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                Map<String, String> headers = new HashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int k = h.indexOf(':');
                    if (k > 0) headers.put(h.substring(0, k).trim().toLowerCase(Locale.ROOT), h.substring(k + 1).trim());
                }
                int len = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                byte[] body = in.readNBytes(len);
                int sp1 = line.indexOf(' '), sp2 = line.lastIndexOf(' ');
                String method = sp1 < 0 ? line : line.substring(0, sp1);
                String target = sp2 > sp1 ? line.substring(sp1 + 1, sp2) : line.substring(sp1 + 1);
                String version = sp2 > sp1 ? line.substring(sp2 + 1) : "HTTP/1.0";
                String[] resp = handle(method, target, headers.get("authorization"), new String(body, StandardCharsets.UTF_8));
                byte[] b = resp[1].getBytes(StandardCharsets.UTF_8);
                String conn = headers.getOrDefault("connection", "");
                boolean close = conn.equalsIgnoreCase("close") || (version.equals("HTTP/1.0") && !conn.equalsIgnoreCase("keep-alive"));
                String head = "HTTP/1.1 " + resp[0] + "\r\nContent-Type: application/json\r\nContent-Length: " + b.length
                        + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(b);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            clients.remove(c);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == '\n') return sb.toString();
            if (ch != '\r') sb.append((char) ch);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** Returns {status line tail, JSON body}. */
    synchronized String[] handle(String method, String target, String auth, String body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        if (query.startsWith("%")) try { query = URLDecoder.decode(query, "UTF-8"); } catch (Exception ignored) { }
        String agent = path.startsWith("/apiv1/") ? path.substring(7).replaceAll("/+$", "") : "";
        String[] r;
        if (!authorized(auth)) r = new String[]{"401 Unauthorized", "{\"errno\":401,\"errmsg\":\"Unauthorized\"}"};
        else {
            String text = body.trim().isEmpty() ? query : body;
            Map<String, Object> in;
            try { in = text.trim().isEmpty() ? new HashMap<>() : Json.parseObject(text); }
            catch (RuntimeException e) { in = null; }
            Map<String, Object> res = in == null ? null : agent(agent, in);
            if (in == null) r = new String[]{"400 Bad Request", "{\"errno\":400,\"errmsg\":\"bad json\"}"};
            else if (res == null) r = new String[]{"404 Not Found", "{\"errno\":404,\"errmsg\":\"Not Found\"}"};
            else {
                res.putIfAbsent("errno", 0);
                res.putIfAbsent("errmsg", ((Integer) res.get("errno")) == 0 ? "ok" : "failed");
                r = new String[]{"200 OK", Json.write(res)};
            }
        }
        requests.add(method + " " + agent + " " + r[0].substring(0, 3));
        System.out.println(agent + " " + method + " " + r[0]);
        return r;
    }

    private boolean authorized(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            String b = auth.substring(6).trim().replace('-', '+').replace('_', '/');
            while (b.length() % 4 != 0) b += "=";
            return new String(Base64.getDecoder().decode(b), StandardCharsets.UTF_8).equals("admin:" + password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- agents

    /** null = unknown agent (404). */
    private Map<String, Object> agent(String name, Map<String, Object> in) {
        switch (name) {
            case "device_info":
                return obj("name", zoom ? "Zoom 4G LTE" : "Huddle XS LTE", "model", zoom ? "STANDIN-ZOOM" : "STANDIN-HUDDLE",
                        "software", "1.0.0-standin", "hardware", "HW1.0", "compile", "2024-01-01 00:00:00",
                        "device_id", "000000000000001", "vendor", "StandIn");
            case "battery_info":
                return obj("power", opt.battery, "capacity", 2000, "state", 0, "charging_state", opt.charging);
            case "network_info":
                return obj("wifi", list(obj("wifiid", "1", "mac", "02:00:00:00:00:fe", "ipinfo", list(obj(
                        "ip_address", "100.64.10.20", "ip_type", "IPV4", "gateway_address", "100.64.10.1",
                        "primary_dns", "100.64.0.53", "second_dns", "100.64.0.54")))));
            case "sim_status": {
                boolean noSim = simState == 0;
                return obj("sim_state", simState, "rf_status", opt.rfStatus, "operator_name", noSim ? "" : "TestNet",
                        "MSISDN", noSim ? "" : "60123456789", "pin_attempt", String.valueOf(pinAttempt),
                        "puk_attempt", String.valueOf(pukAttempt), "signal_strength", noSim ? "0" : "-80");
            }
            case "wifi_status": {
                String id = str(in.get("wifiid"));
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < wifis.size(); i++) {
                    if (!id.equals("all") && !id.equals(String.valueOf(i + 1))) continue;
                    Map<String, Object> w = new LinkedHashMap<>();
                    w.put("wifiid", String.valueOf(i + 1));
                    w.putAll(wifis.get(i));
                    w.put("web_max_clients", zoom ? "16" : "10");
                    w.put("band", i == 0 ? "0" : "1");
                    w.put("power_status", 1);
                    l.add(w);
                }
                return l.isEmpty() ? err(1, "no such wifi") : obj("wifi", l);
            }
            case "wifi_config": {
                int id = num(in.get("wifiid"));
                if (id < 1 || id > wifis.size()) return err(1, "no such wifi");
                Map<String, Object> w = wifis.get(id - 1);
                for (String k : new String[]{"ssid", "password", "encryption_mode"})
                    if (in.containsKey(k)) w.put(k.equals("ssid") ? "ssid_name" : k, str(in.get(k)));
                return obj();
            }
            case "device_power":
                powerCommands.add(num(in.get("power")));
                return obj();
            case "online_user_count":
            case "user_history_count": {
                boolean on = name.startsWith("online");
                String id = str(in.get("wifiid"));
                return obj("wifi", list(obj("wifiid", id, on ? "online_user_count" : "user_history_count",
                        users(on ? online : history, id).size())));
            }
            case "online_user_info":
            case "user_history_info": {
                boolean on = name.startsWith("online");
                List<Map<String, Object>> l = users(on ? online : history, str(in.get("wifiid")));
                int i = num(in.get("user_index"));
                if (i < 1 || i > l.size()) return err(1, "no such user");
                Map<String, Object> d = l.get(i - 1);
                int secs = (int) Math.max(1, (System.currentTimeMillis() - bootMillis) / 1000 + (Integer) d.get("conn0"));
                Map<String, Object> r = obj("mac_addr", d.get("mac_addr"), "name", d.get("name"), "ip_addr", d.get("ip_addr"),
                        "conn_time", secs, "data_flow", d.get("data_flow"), "start_time", d.get("start_time"));
                if (!on) r.put("last_conn_time", secs);
                return r;
            }
            case "user_history":
                history.clear();
                return obj();
            case "block_user_list": {
                List<Object> l = new ArrayList<>();
                for (int i = 1; i <= wifis.size(); i++) {
                    List<Object> bl = new ArrayList<>();
                    for (Map<String, Object> b : blocked)
                        if ((Integer) b.get("wifiid") == i) bl.add(obj("mac_addr", b.get("mac_addr"), "name", b.get("name")));
                    l.add(obj("wifiid", String.valueOf(i), "block_list", bl));
                }
                return obj("wifi", l);
            }
            case "block_user": {
                String mac = str(in.get("mac_addr")).replace('-', ':').toLowerCase(Locale.ROOT);
                int id = Math.max(1, num(in.get("wifiid")));
                Map<String, Object> found = null;
                for (Map<String, Object> b : blocked) if (b.get("mac_addr").equals(mac)) found = b;
                if ("0".equals(str(in.get("block_user")))) {            // "0" = block
                    if (found != null) return err(8, "already blocked");
                    String nm = "";
                    for (Map<String, Object> d : history) if (d.get("mac_addr").equals(mac)) nm = (String) d.get("name");
                    for (Map<String, Object> d : online) if (d.get("mac_addr").equals(mac)) nm = (String) d.get("name");
                    blocked.add(obj("mac_addr", mac, "name", nm, "wifiid", id));
                } else {                                                  // "1" = unblock
                    if (found == null) return err(9, "not blocked");
                    blocked.remove(found);
                }
                return obj();
            }
            case "get_lan_status":
                if (!zoom) return null;
                return obj("lanport", list(obj("lan_id", 1, "lan_used", 0, "device_identifier", "Desktop-PC"),
                        obj("lan_id", 2, "lan_used", 1, "device_identifier", "")));
            case "lock_sim":
                return lockSim(in);
            case "change_sim_pin":
                if ((simState == 1 || simState == 2) && pin.equals(str(in.get("old_pin_code")))) {
                    pin = str(in.get("new_pin_code"));
                    return obj();
                }
                return err(1, "change pin failed");
            case "check_firmware_upgrade":
                return obj("firmware_state", opt.firmwareUpdate ? 1 : 0, "new_firmware_version", opt.firmwareUpdate ? "1.0.1-standin" : "");
            case "list_sms": {
                int max = in.containsKey("max_sms_count") ? num(in.get("max_sms_count")) : Integer.MAX_VALUE;
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : sms) if (l.size() < max) l.add(new LinkedHashMap<>(s));
                return obj("sms", l);
            }
            case "update_sms_status":
            case "delete_sms": {
                int id = num(in.get("sms_id"));
                for (Iterator<Map<String, Object>> it = sms.iterator(); it.hasNext(); ) {
                    Map<String, Object> s = it.next();
                    if ((Integer) s.get("sms_id") != id) continue;
                    if (name.equals("delete_sms")) it.remove(); else s.put("sms_read", 0);
                    return obj();
                }
                return err(1, "no such sms");
            }
            case "router_identity":                      // auth already matched the current password
                password = str(in.get("password"));
                return obj();
            default:
                return null;
        }
    }

    /** lock_state 0 = lock (PIN on, state 2), 1 = unlock (state 1); puk_code present = PUK mode, pin_code = new PIN. */
    private Map<String, Object> lockSim(Map<String, Object> in) {
        if (simState == 0 || simState == 5) return err(1, "no usable sim");
        int target = num(in.get("lock_state")) == 0 ? 2 : 1;
        String code = str(in.get("pin_code"));
        if (simState == 4) {
            // blocked: nothing accepted
        } else if (in.containsKey("puk_code")) {
            if (opt.puk.equals(str(in.get("puk_code")))) {
                pin = code; simState = target; pinAttempt = 3; pukAttempt = 10;
            } else if (--pukAttempt <= 0) {
                pukAttempt = 0; simState = 4;
            }
        } else if (simState != 3) {
            if (pin.equals(code)) {
                simState = target; pinAttempt = 3;
            } else if (--pinAttempt <= 0) {
                pinAttempt = 0; simState = 3; pukAttempt = 10;
            }
        }
        return obj("sim_state", simState, "pin_attempt", String.valueOf(pinAttempt), "puk_attempt", String.valueOf(pukAttempt));
    }

    private static List<Map<String, Object>> users(List<Map<String, Object>> all, String wifiid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> d : all) if (wifiid.equals("all") || wifiid.equals(String.valueOf(d.get("wifiid")))) l.add(d);
        return l;
    }

    private static Map<String, Object> err(int errno, String msg) { return obj("errno", errno, "errmsg", msg); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

    private static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o); }

    private static int num(Object o) {
        try { return (int) Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return -1; }
    }

    // ---------------------------------------------------------------- tiny JSON

    /** Objects -> LinkedHashMap, arrays -> List, numbers -> Long or Double, plus String, Boolean, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Map<String, Object> parseObject(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (!(v instanceof Map) || j.i != j.s.length()) throw new IllegalArgumentException("not a JSON object");
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) v;
            return m;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private char next() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            return s.charAt(i++);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
                do {
                    if (next() != '"') throw new IllegalArgumentException("key expected");
                    String k = string();
                    if (next() != ':') throw new IllegalArgumentException("':' expected");
                    m.put(k, value());
                } while ((c = next()) == ',');
                if (c != '}') throw new IllegalArgumentException("'}' expected");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                ws();
                if (i < s.length() && s.charAt(i) == ']') { i++; return l; }
                do l.add(value()); while ((c = next()) == ',');
                if (c != ']') throw new IllegalArgumentException("']' expected");
                return l;
            }
            if (c == '"') return string();
            int st = --i;
            while (i < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(st, i);
            if (w.equals("true")) return Boolean.TRUE;
            if (w.equals("false")) return Boolean.FALSE;
            if (w.equals("null")) return null;
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(write(o));
                return b.append(']').toString();
            }
            if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            StringBuilder b = new StringBuilder("\"");
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("--help")) {
            System.out.println("flags: --port N (0 = free port) --model huddle|zoom --password P --battery N --charging 0|1"
                    + " --sim-state N --rf-status N --firmware-update --pin XXXX --puk XXXXXXXX");
            return;
        }
        StandInRouter r = new StandInRouter(Options.parse(args));
        r.start();
        System.out.println(r.getUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
