package com.example.m3000j.chitvabiz.server;

// Replacement of the app's backend server, for running and testing the app here: the in-memory
// store that the calls change and read. Tests reach it through BackendServer.store().

import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** Base URL of the server, e.g. http://127.0.0.1:41234. */
    public final String base;
    /** The read-only data of data.json (provinces, blog, FAQ, flyers, newest version ...). */
    public final JsonObject data;
    /** Messages shown by Splash: {id, text, isCancelable, button (JSON array as a string), gravity}. */
    public final List<JsonObject> startupMessages = new ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();    // lower-case userName -> user
    public final Map<String, User> tokens = new HashMap<>();         // access token -> user
    public final Map<String, String> codes = new HashMap<>();        // phone number -> last SMS code
    public final Map<String, byte[]> files = new HashMap<>();        // uploaded files by name
    public final List<Biz> businesses = new ArrayList<>();
    /** The Jalali day (yyyyMMdd) the server counts as today (JalaliCalendar's today; settable). */
    public int today;

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public static class User {
        public String userName, password, phoneNumber;
        public boolean phoneConfirmed;
        public Biz biz;
        public int staffId;
        public final Set<String> playerIds = new HashSet<>();
    }

    /** One business (salon) and everything it owns. Records are the JSON the calls send and read. */
    public static class Biz {
        public int id;
        /** Sign-up state read by Splash and LoginUser: 2 phone to confirm ... 10 done (see Api). */
        public int status = 2;
        /** Wallet balance (Toman). */
        public long charge;
        public JsonObject info = new JsonObject();
        public JsonObject bank = new JsonObject();
        public final Map<Integer, String> documents = new LinkedHashMap<>(); // type -> url
        public JsonObject cover;                                             // {image, status}
        public final List<JsonObject> images = new ArrayList<>();            // {image, status}
        public final Map<Integer, JsonObject> staff = new LinkedHashMap<>();
        public final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        public final Map<Integer, JsonObject> services = new LinkedHashMap<>();
        public final Map<Integer, JsonObject> clients = new LinkedHashMap<>();
        /** Appointments and time reservations: one record per booked service. */
        public final Map<Integer, JsonObject> appointments = new LinkedHashMap<>();
        public final Map<Integer, JsonObject> portfolio = new LinkedHashMap<>();
        public final List<JsonObject> transactions = new ArrayList<>();
        public final List<JsonObject> charges = new ArrayList<>();
        public final List<JsonObject> settlements = new ArrayList<>();
        public final List<JsonObject> notifications = new ArrayList<>();
        public final List<JsonObject> messages = new ArrayList<>();          // support chat
        public final List<JsonObject> reviews = new ArrayList<>();
        public final List<JsonObject> payments = new ArrayList<>();          // open charge payments
        public final List<String> logs = new ArrayList<>();
        /** Salon hours: weekday (1..7) -> times, Jalali day (yyyyMMdd) -> times. */
        public JsonObject weekTimes = new JsonObject(), dayTimes = new JsonObject();
        public String description;
        /** The reference code given at registration (a staff member's code of another business). */
        public String referenceCode;
        public JsonObject currentFilter;
        /** Changes whenever an appointment changes (loadTime of apiGetAppointments). */
        public long changed = System.currentTimeMillis();
        /** Support replies not yet read by the business. */
        public int unreadMessages;

        public void touch() {
            changed = Math.max(changed + 1, System.currentTimeMillis());
        }

        /** Raises the sign-up status to at least the given one (steps only move it forward). */
        public void step(int status) {
            this.status = Math.max(this.status, status);
        }
    }

    public Store(String base) {
        this.base = base;
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("data.json not on the classpath", e);
        }
        for (JsonElement m : data.getAsJsonArray("startupMessages"))
            startupMessages.add(m.getAsJsonObject());
        JalaliCalendar now = new JalaliCalendar();
        today = now.getYear() * 10000 + now.getMonth() * 100 + now.getDay();
        // The pictures that data.json names (flyer backgrounds, blog pictures, bank logos) are
        // plain one-colour images made here, one colour each.
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("/files/([\\w.-]+)").matcher(data.toString());
        while (named.find())
            files.put(named.group(1), plainImage(named.group(1)));
    }

    private static byte[] plainImage(String name) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, 320, 320);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- for tests and the calls

    public synchronized int newId() {
        return nextId++;
    }

    public synchronized User user(String userName) {
        return userName == null ? null : users.get(userName.trim().toLowerCase());
    }

    /** The business of a user (owner or staff member). */
    public synchronized Biz biz(String userName) {
        User u = user(userName);
        return u == null ? null : u.biz;
    }

    /** The last SMS code sent to a phone number. */
    public synchronized String code(String phoneNumber) {
        return codes.get(phoneNumber);
    }

    /** Adds a startup message (Splash shows those newer than the app's lastMessage); returns its id. */
    public synchronized int addStartupMessage(String text, boolean isCancelable, String buttonJson, String gravity) {
        JsonObject m = new JsonObject();
        m.addProperty("id", newId());
        m.addProperty("text", text);
        m.addProperty("isCancelable", isCancelable);
        m.addProperty("button", buttonJson);
        m.addProperty("gravity", gravity);
        startupMessages.add(m);
        return m.get("id").getAsInt();
    }

    /** Adds a notification to a business (type 1 appointment, 2 message; see Notifications). */
    public synchronized JsonObject addNotification(Biz biz, int type, int target, String title, String value, String content, boolean requireAck) {
        JsonObject data = new JsonObject();
        data.addProperty("target", target);
        data.addProperty("type", type);
        data.addProperty("title", title);
        data.addProperty("value", value);
        data.addProperty("content", content);
        data.addProperty("requireAck", requireAck);
        JsonObject n = new JsonObject();
        n.addProperty("id", newId());
        n.add("data", data);
        n.addProperty("isVisited", false);
        n.addProperty("date", dayText(today));
        biz.notifications.add(n);
        return n;
    }

    /** A support reply to the business's chat. */
    public synchronized JsonObject addSupportReply(Biz biz, String name, String text) {
        JsonObject m = message(text, name, false);
        biz.messages.add(m);
        biz.unreadMessages++;
        return m;
    }

    /** A client's review of the business. */
    public synchronized JsonObject addReview(Biz biz, String name, double rate, String content) {
        JsonObject r = new JsonObject();
        r.addProperty("id", newId());
        r.addProperty("name", name);
        r.addProperty("image", (String) null);
        r.addProperty("rate", rate);
        r.addProperty("date", dayText(today));
        r.addProperty("content", content);
        r.addProperty("entityId", String.valueOf(biz.id));
        biz.reviews.add(r);
        return r;
    }

    /** Pays an open charge payment (apiPayCreate), as the payment gateway would: the wallet gets its amount. */
    public synchronized void payCharge(Biz biz, JsonObject payment) {
        biz.payments.remove(payment);
        biz.charge += payment.get("amount").getAsLong();
        JsonObject c = new JsonObject();
        c.add("id", payment.get("id"));
        c.addProperty("title", "Wallet charge");
        c.addProperty("dayOfYear", today);
        c.addProperty("timeOfDay", new SimpleDateFormat("HH:mm").format(new Date()));
        c.add("amount", payment.get("amount"));
        c.addProperty("description", "Online payment");
        biz.charges.add(c);
    }

    /**
     * Books a service for a client (what a client's booking does on the real server):
     * status 2 waits for the business, 4 confirmed, 8 finished ... (Operations.getStatusName).
     */
    public synchronized JsonObject addAppointment(Biz biz, int staffId, int clientId, int serviceId, int dayOfYear, String startTime, int duration, int status) {
        JsonObject a = new JsonObject();
        a.addProperty("id", newId());
        a.addProperty("groupId", a.get("id").getAsInt());
        book(biz, a, staffId, clientId, serviceId, -1, dayOfYear, minutes(startTime), duration);
        a.addProperty("status", status);
        a.addProperty("isTimeReservation", false);
        a.addProperty("issuedByClient", true);
        a.addProperty("internalNote", "");
        biz.appointments.put(a.get("id").getAsInt(), a);
        biz.touch();
        return a;
    }

    /**
     * Sets a booked service's staff member, client, service, price (of the time price with the
     * given id, else the service's first) and time.
     */
    void book(Biz biz, JsonObject a, int staffId, int clientId, int serviceId, int timePriceId, int dayOfYear, int start, int duration) {
        JsonObject service = biz.services.get(serviceId);
        JsonObject client = biz.clients.get(clientId);
        a.addProperty("staffId", staffId);
        a.addProperty("clientId", clientId);
        a.addProperty("clientName", client == null ? null : str(client, "fullName"));
        a.addProperty("serviceId", serviceId);
        a.addProperty("serviceName", service == null ? null : str(service, "name"));
        for (String color : new String[]{"backgroundColor", "textColor", "borderColor"})
            a.addProperty(color, service == null ? null : str(service, color));
        JsonObject tp = null;
        for (JsonElement x : service == null ? new JsonArray() : array(service, "timePrices"))
            if (tp == null || num(x.getAsJsonObject(), "id", 0) == timePriceId && timePriceId > 0)
                tp = x.getAsJsonObject();
        a.addProperty("timePriceId", tp == null ? null : num(tp, "id", 0));
        a.addProperty("price", tp == null || !tp.has("price") ? 0 : tp.get("price").getAsLong());
        a.addProperty("priceType", tp == null || !tp.has("priceType") ? 0 : tp.get("priceType").getAsInt());
        a.addProperty("dayOfYear", dayOfYear);
        a.addProperty("startTime", hm(start));
        a.addProperty("endTime", hm(start + duration));
    }

    // ---------------------------------------------------------------- helpers

    JsonObject message(String text, String name, boolean fromCurrentUser) {
        JsonObject m = new JsonObject();
        m.addProperty("id", newId());
        m.addProperty("createDate", (dayText(today) + " " + new SimpleDateFormat("HH:mm").format(new Date())).trim());
        m.addProperty("text", text);
        m.addProperty("name", name);
        m.addProperty("fromCurrentUser", fromCurrentUser);
        return m;
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    String newCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code); // the real server sends it by SMS
        return code;
    }

    /** Keeps an uploaded file and returns its URL on this server. */
    String keepFile(byte[] bytes) {
        String name = newId() + "-" + newToken().substring(0, 8) + ".jpg";
        files.put(name, bytes);
        return base + "/files/" + name;
    }

    /** Absolute URL for a data path such as /files/x.jpg. */
    String abs(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    /** Weekday of a Jalali day as the app sends it (JalaliCalendar.getDayOfWeek() + 1). */
    static int weekday(int dayOfYear) {
        JalaliCalendar c = new JalaliCalendar();
        c.set(dayOfYear / 10000, dayOfYear / 100 % 100, dayOfYear % 100);
        return c.getDayOfWeek() + 1;
    }

    /** Days from one Jalali day to another (the app's PersianCalendarUtils day numbers). */
    static int daysBetween(int from, int to) {
        return PersianCalendarUtils.jalaliToJdn(to / 10000, to / 100 % 100, to % 100)
                - PersianCalendarUtils.jalaliToJdn(from / 10000, from / 100 % 100, from % 100);
    }

    /** yyyy/MM/dd of a Jalali yyyyMMdd ("" when unknown). */
    static String dayText(int day) {
        return day == 0 ? "" : String.format("%04d/%02d/%02d", day / 10000, day / 100 % 100, day % 100);
    }

    static int minutes(String time) {
        if (time == null || time.isEmpty())
            return -1;
        String[] p = time.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    /** "HH:mm", with 24:00 written as "00:00" as the timeline reads it. */
    static String hm(int minutes) {
        minutes = ((minutes % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int num(JsonObject o, String key, int def) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsInt() : def;
        } catch (Exception e) {
            return def;
        }
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
