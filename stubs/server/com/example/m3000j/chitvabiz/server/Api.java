package com.example.m3000j.chitvabiz.server;

// Replacement of the app's backend server, for running and testing the app here: one method per
// HttpBase member, reading and changing the Store.

import com.example.m3000j.chitvabiz.server.BackendServer.Errors;
import com.example.m3000j.chitvabiz.server.BackendServer.Part;
import com.example.m3000j.chitvabiz.server.BackendServer.Req;
import com.example.m3000j.chitvabiz.server.BackendServer.Res;
import com.example.m3000j.chitvabiz.server.Store.Biz;
import com.example.m3000j.chitvabiz.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.example.m3000j.chitvabiz.server.Store.array;
import static com.example.m3000j.chitvabiz.server.Store.hm;
import static com.example.m3000j.chitvabiz.server.Store.minutes;
import static com.example.m3000j.chitvabiz.server.Store.num;
import static com.example.m3000j.chitvabiz.server.Store.str;

class Api {

    /** Calls made before login (or by the WebView / browser, which carry no token). */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "apiLogin", "apiRegister", "apiRequestCode", "apiConfirmPhone", "apiRecoverPassword",
            "apiPlayerId", "apiCheckMessage", "apiCheckUpdates", "apiGetProvinceAndCities",
            "apiBlogDesc", "files", "page", "pay"));
    /** Appointment statuses that hold a staff member's time (not rejected, cancelled or no-show). */
    private static final Set<Integer> FREE = new HashSet<>(Arrays.asList(1, 5, 6, 7, 10));
    /** The statuses the timeline shows when the app sends none (apiGetAppointments' defaultFilter). */
    private static final List<Integer> DEFAULT_STATUSES = Arrays.asList(2, 4, 8, 9);
    private static final int PAGE = 10;
    /** Status names for messages, by number (Operations.getStatusName). */
    private static final String[] STATUS = {"unknown", "a no show", "waiting for confirmation", "unknown", "confirmed", "rejected",
            "cancelled by the client", "cancelled by the business", "finished", "waiting for payment", "a no show of the business"};

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    Res call(Req r) {
        User u = r.token == null ? null : store.tokens.get(r.token);
        if (!PUBLIC.contains(r.member) && u == null)
            return Res.message(401, "Unauthorized");
        Biz b = u == null ? null : u.biz;
        JsonObject o = r.obj();
        switch (r.member) {
            case "files": return file(r);
            case "page": return page(r);
            case "pay": return pay(r);
            // account
            case "apiLogin": return login(r);
            case "apiRegister": return register(o);
            case "apiRequestCode": return requestCode(u, o);
            case "apiConfirmPhone": return confirmPhone(o);
            case "apiRecoverPassword": return recoverPassword(o);
            case "apiGetStatus": return getStatus(b);
            case "apiPlayerId": return playerId(o);
            case "apiCheckMessage": return checkMessage(r);
            case "apiCheckUpdates": return checkUpdates(r);
            // staff
            case "apiGetStaffInfo": return staffInfo(u);
            case "apiGetStaff": return staffList(b);
            case "apiStaffDetails": return staffDetails(b, id(r.value));
            case "apiCreateStaff": return saveStaff(b, r, false);
            case "apiUpdateStaff": return saveStaff(b, r, true);
            case "apiDeleteStaff": return deleteStaff(b, o);
            // service groups and services
            case "apiGetGroupList": return items(sorted(b.groups.values(), "order"));
            case "apiCreateGroup": return saveGroup(b, o, false);
            case "apiUpdateGroup": return saveGroup(b, o, true);
            case "apiDeleteGroup": return deleteGroup(b, o);
            case "apiGroupOrder": return order(b.groups, r.json, false);
            case "apiGetServiceList": return serviceList(b);
            case "apiGetServiceDetail": return serviceDetail(b, id(r.value));
            case "apiGetServiceData": return serviceData(b);
            case "apiCreateService": return saveService(b, o, false);
            case "apiUpdateService": return saveService(b, o, true);
            case "apiDeleteService": return delete(b.services, o);
            case "apiServiceOrder": return order(b.services, r.json, true);
            // clients
            case "apiClientList": return clientList(b, r);
            case "apiImportContact": return importContact(b, r.json);
            case "apiCreateContact": return saveClient(b, r, false);
            case "apiUpdateContact": return saveClient(b, r, true);
            case "apiDetailContact": return clientDetail(b, id(r.value));
            case "apiDeleteContact": return delete(b.clients, o);
            case "apiClientSavePhoto": return savePhoto(b, r);
            case "apiClientRemovePhoto": return removePhoto(b, o);
            case "apiListForClient": return listForClient(b, id(r.value), r.query.get("startId"));
            // appointments and time reservations
            case "apiGetAppointments": return appointments(b, r);
            case "apiCheckStatusAppointment": return checkStatus(b, o);
            case "apiGetAppointmentDetails": return appointmentDetails(b, id(r.value));
            case "apiCreateAppointment": return saveAppointment(b, o, false);
            case "apiUpdateAppointment": return saveAppointment(b, o, true);
            case "apiChangeAppointmentStatus": return changeStatus(b, o);
            case "apiCreateTimeReservation": return saveReservation(b, o, false);
            case "apiUpdateTimeReservation": return saveReservation(b, o, true);
            case "apiDeleteTimeReservation": return deleteReservation(b, o);
            case "apiReservableTimes": return reservableTimes(b, r);
            case "apiSetFinalPrice": return finalPrice(b, o);
            // working times
            case "apiGetWorkingTimesDefault": return workingTimesDefault(b);
            case "apiGetWorkingTimesSpecial": return workingTimesSpecial(b);
            case "apiPostWorkingTimes": return postWorkingTimes(b, o);
            case "apiLogForOpeningHour": b.logs.add(str(o, "text")); return Res.ok();
            // business, sign-up steps
            case "apiGetBusinessInfo": return businessInfo(b);
            case "apiUpdateBusinessInfo": return updateBusinessInfo(b, r);
            case "apiGetContactInfo": return contactInfo(b);
            case "apiSaveContactInfo": return saveContactInfo(b, o);
            case "apiGetLocation": return location(b);
            case "apiSaveLocation": return saveLocation(b, o);
            case "apiGetProvinceAndCities": return provinces(r.value);
            case "apiGetWorkPlaceImage": return workPlaceImages(b);
            case "apiSaveWorkPlaceImage": return saveWorkPlaceImage(b, r);
            case "apiRemoveWorkPlaceImage": return removeWorkPlaceImage(b, r.value);
            case "apiWorkPlaceImageOrder": return workPlaceImageOrder(b, o);
            case "apiGetDocuments": return documents(b);
            case "apiSendDocuments": return sendDocuments(b, r);
            // portfolio and reviews
            case "apiGetPortfolio": return portfolio(b);
            case "apiCreatePortfolio": return createPortfolio(b, r);
            case "apiUpdatePortfolio": return updatePortfolio(b, o);
            case "apiRemovePortfolio": return delete(b.portfolio, o);
            case "apiPortfolioOrder": return order(b.portfolio, r.json, false);
            case "apiGetSalonComments": return reviews(b, r);
            // wallet
            case "apiTransactionList": return transactions(b, r);
            case "apiChargeList": return chargeList(b, r);
            case "apiPayCreate": return payCreate(b, o);
            case "apiCreateSettlement": return createSettlement(b, o);
            case "apiListSettlement": return settlements(b, r);
            case "apiBankAccount": return bankAccount(b);
            case "apiSaveBankAccount": return saveBankAccount(b, o);
            case "apiCreateTransaction": return createTransaction(b, o);
            // blog, notifications, support, flyers
            case "apiGetBlogCategories": return items(store.data.getAsJsonArray("blogCategories"));
            case "apiGetBlogList": return blogList(r);
            case "apiBlogDesc": return blogDesc(id(r.value));
            case "apiGetNotifications": return notifications(b, r.value);
            case "apiSeenNotification": return seenNotification(b, id(r.value));
            case "apiNotificationCount": return count(b.notifications.stream().filter(n -> !n.get("isVisited").getAsBoolean()).count());
            case "apiSupportAndFaq": return supportAndFaq();
            case "apiGetMessages": return messages(b, r.value);
            case "apiSendMessage": return sendMessage(b, u, o);
            case "apiGetMessageCount": return count(b.unreadMessages);
            case "apiFlayerList": return flyerList();
            case "apiFlayerDetail": return flyerDetail(b, id(r.value));
            case "apiFlayerImageList": return flyerImages(id(r.value));
            default: return Res.message(404, "Unknown call " + r.member);
        }
    }

    // ================================================================ account

    private Res login(Req r) {
        User u = store.user(r.form.get("username"));
        if (u == null)
            u = userByPhone(latin(trim(r.form.get("username"))));
        if (!"password".equals(r.form.get("grant_type")) || u == null || !u.password.equals(r.form.get("password"))) {
            JsonObject e = Errors.of("username", "The user name or password is incorrect.").json();
            e.addProperty("error", "invalid_grant");
            return Res.status(400, e);
        }
        String token = store.newToken();
        store.tokens.put(token, u);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("userName", u.userName);
        o.addProperty("phoneConfirmed", u.phoneConfirmed ? 1 : 0);
        o.addProperty("phoneNumber", u.phoneNumber);
        return Res.ok(o);
    }

    private Res register(JsonObject o) {
        String userName = trim(str(o, "userName")), phone = latin(trim(str(o, "phoneNumber")));
        String password = str(o, "password"), fullName = trim(str(o, "fullName")), ref = trim(str(o, "referenceCode"));
        Errors e = new Errors();
        checkUserName(e, "userName", userName, true);
        if (!mobile(phone))
            e.add("phoneNumber", "Enter a mobile number such as 09121234567.");
        checkPassword(e, password, str(o, "confirmPassword"));
        if (empty(fullName))
            e.add("fullName", "Enter your name.");
        if (!empty(ref) && findReference(ref) == null)
            e.add("referenceCode", "This reference code does not exist.");
        if (e.any())
            return e.res();
        if (store.user(userName) != null)
            return Res.message(409, "This user name exists.");
        if (userByPhone(phone) != null)
            return Res.message(406, "This mobile number is registered.");
        Biz b = new Biz();
        b.id = store.newId();
        b.info.addProperty("isActive", true);
        b.referenceCode = ref;
        store.businesses.add(b);
        JsonObject owner = new JsonObject();
        owner.addProperty("fullName", fullName);
        owner.addProperty("jobTitle", "");
        owner.addProperty("level", 1);
        owner.addProperty("visibleToCustomers", true);
        User u = newUser(b, owner, userName, phone, password);
        u.phoneConfirmed = false;
        store.newCode(phone);
        return Res.ok();
    }

    private Res requestCode(User u, JsonObject o) {
        String phone = latin(trim(str(o, "phoneNumber")));
        if (!mobile(phone))
            return Errors.of("phoneNumber", "Enter a mobile number such as 09121234567.").res();
        User owner = userByPhone(phone);
        if (u != null && !phone.equals(u.phoneNumber)) {
            if (owner != null)
                return Res.message(409, "This mobile number is registered.");
            u.phoneNumber = phone;
            u.phoneConfirmed = false;
            u.biz.staff.get(u.staffId).addProperty("phoneNumber", phone);
        } else if (owner == null)
            return Res.message(404, "No user has this mobile number.");
        store.newCode(phone);
        return Res.ok();
    }

    private Res confirmPhone(JsonObject o) {
        String phone = latin(trim(str(o, "phoneNumber")));
        User u = userByPhone(phone);
        if (u == null || empty(str(o, "code")) || !latin(str(o, "code")).trim().equals(store.codes.get(phone)))
            return Res.message(406, "The code is not valid.");
        store.codes.remove(phone);
        u.phoneConfirmed = true;
        u.biz.status = Math.max(u.biz.status, 3);
        return Res.ok();
    }

    /** Three uses: user names of a phone, a code for a user name, a new password with the code. */
    private Res recoverPassword(JsonObject o) {
        JsonObject res = new JsonObject();
        if (o.has("recoverUserName") && o.get("recoverUserName").getAsBoolean()) {
            JsonArray names = new JsonArray();
            for (User x : store.users.values())
                if (x.phoneNumber != null && x.phoneNumber.equals(latin(trim(str(o, "phoneNumber")))))
                    names.add(x.userName);
            if (names.size() == 0)
                return Res.message(404, "No user has this mobile number.");
            res.add("userNames", names);
            res.addProperty("phoneNumber", latin(trim(str(o, "phoneNumber"))));
            return Res.ok(res);
        }
        User u = store.user(str(o, "userName"));
        if (u == null || empty(u.phoneNumber))
            return Res.message(404, "This user name does not exist.");
        if (!o.has("code")) {
            store.newCode(u.phoneNumber);
            res.addProperty("phoneNumber", u.phoneNumber);
            return Res.ok(res);
        }
        if (!latin(str(o, "code")).trim().equals(store.codes.get(u.phoneNumber)))
            return Res.message(406, "The code is not valid.");
        Errors e = new Errors();
        checkPassword(e, str(o, "password"), str(o, "confirmPassword"));
        if (e.any())
            return e.res();
        store.codes.remove(u.phoneNumber);
        u.password = str(o, "password");
        u.phoneConfirmed = true;
        u.biz.status = Math.max(u.biz.status, 3);
        res.addProperty("phoneNumber", u.phoneNumber);
        return Res.ok(res);
    }

    private Res getStatus(Biz b) {
        JsonObject o = new JsonObject();
        o.addProperty("status", b.status);
        o.addProperty("charge", b.charge);
        return Res.ok(o);
    }

    private Res playerId(JsonObject o) {
        User u = store.user(str(o, "userName"));
        if (u != null && str(o, "playerId") != null) {
            if (o.has("add") && o.get("add").getAsBoolean())
                u.playerIds.add(str(o, "playerId"));
            else
                u.playerIds.remove(str(o, "playerId"));
        }
        return Res.ok();
    }

    private Res checkMessage(Req r) {
        long last = parseLong(r.query.get("lastMessage"), 0);
        int version = (int) parseLong(r.query.get("version"), 0);
        JsonArray messages = new JsonArray();
        long newest = last;
        for (JsonObject m : store.startupMessages) {
            long id = m.get("id").getAsLong();
            newest = Math.max(newest, id);
            if (id > last && (!m.has("maxVersion") || version <= m.get("maxVersion").getAsInt()))
                messages.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("bizUrlPrefix", store.base + "/b");
        o.addProperty("conditionsUrl", store.base + "/page/conditions");
        o.addProperty("lastMessage", newest);
        o.add("messages", messages);
        return Res.ok(o);
    }

    private Res checkUpdates(Req r) {
        JsonObject newest = store.data.getAsJsonObject("newestVersion");
        JsonObject o = new JsonObject();
        o.add("message", parseLong(r.query.get("version"), 0) < newest.get("version").getAsInt()
                ? newest.get("message") : JsonNull.INSTANCE);
        return Res.ok(o);
    }

    // ================================================================ staff

    private Res staffInfo(User u) {
        JsonObject s = u.biz.staff.get(u.staffId);
        JsonObject info = new JsonObject();
        info.addProperty("id", u.staffId);
        info.addProperty("fullName", str(s, "fullName"));
        info.addProperty("level", num(s, "level", 3));
        info.addProperty("levelName", levelName(num(s, "level", 3)));
        info.addProperty("imageUrl", str(s, "imageUrl"));
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("levels", store.data.get("staffLevels"));
        o.addProperty("shareText", store.data.get("shareText").getAsString() + store.base + "/b/" + nz(str(u.biz.info, "link")));
        return Res.ok(o);
    }

    private Res staffList(Biz b) {
        JsonArray items = new JsonArray();
        for (JsonObject s : b.staff.values())
            items.add(staffJson(b, s));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.add("levels", store.data.get("staffLevels"));
        o.add("default", defaultSpan(b));
        return Res.ok(o);
    }

    private JsonObject staffJson(Biz b, JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "imageUrl", "fullName", "jobTitle", "level", "userName", "phoneNumber", "visibleToCustomers", "referenceCode"})
            o.add(k, s.has(k) ? s.get(k) : JsonNull.INSTANCE);
        o.addProperty("levelName", levelName(num(s, "level", 3)));
        JsonArray serviceIds = new JsonArray();
        for (JsonObject service : b.services.values())
            if (array(service, "staffIds").contains(s.get("id")))
                serviceIds.add(service.get("id"));
        o.add("serviceIds", serviceIds);
        return o;
    }

    private Res staffDetails(Biz b, int id) {
        JsonObject s = b.staff.get(id);
        if (s == null)
            return Res.message(404, "Unknown staff member");
        JsonObject o = staffJson(b, s);
        JsonObject work = new JsonObject();
        work.add("default", defaultSpan(b));
        JsonObject week = s.getAsJsonObject("weekTimes").size() > 0 ? s.getAsJsonObject("weekTimes") : b.weekTimes;
        JsonArray defaultTimes = new JsonArray();
        for (int day = 1; day <= 7; day++)
            defaultTimes.add(dayJson("day", day, week.get(String.valueOf(day))));
        work.add("defaultTimes", defaultTimes);
        work.add("timesOfDays", daysJson(s.getAsJsonObject("dayTimes")));
        o.add("workTimes", work);
        return Res.ok(o);
    }

    /** Create or update a staff member (multipart model; AddStaff sends PascalCase keys). */
    private Res saveStaff(Biz b, Req r, boolean update) {
        JsonObject m = r.obj();
        JsonObject s = update ? b.staff.get(num(m, "id", -1)) : new JsonObject();
        if (s == null)
            return Res.message(404, "Unknown staff member");
        String userName = trim(any(m, "userName")), phone = latin(trim(any(m, "phoneNumber"))), password = any(m, "password");
        User login = update ? loginOf(b, s) : null;
        if (num(s, "level", 0) == 1) { // the owner's account is not edited here
            userName = str(s, "userName");
            phone = str(s, "phoneNumber");
            password = null;
        }
        Errors e = new Errors();
        if (empty(trim(any(m, "fullName"))))
            e.add("fullName", "Enter the name.");
        if (!empty(phone) && !mobile(phone))
            e.add("phoneNumber", "Enter a mobile number such as 09121234567.");
        checkUserName(e, "userName", userName, false);
        if (!empty(userName) && (login == null || !empty(password)))
            checkPassword(e, password, any(m, "confirmPassword"));
        if (e.any())
            return e.res();
        User other = store.user(userName);
        if (!empty(userName) && other != null && other != login)
            return Res.message(409, "This user name exists.");
        s.addProperty("fullName", trim(any(m, "fullName")));
        s.addProperty("jobTitle", nz(any(m, "jobTitle")));
        s.addProperty("phoneNumber", phone);
        s.addProperty("userName", userName);
        if (num(s, "level", 0) != 1)
            s.addProperty("level", num(m, "level", num(m, "Level", 3)));
        String visible = any(m, "visibleToCustomers");
        s.addProperty("visibleToCustomers", visible == null || Boolean.parseBoolean(visible));
        image(r, s, "imageUrl", any(m, "removeImage"));
        if (!update) {
            s.add("weekTimes", new JsonObject());
            s.add("dayTimes", new JsonObject());
        }
        if (m.has("weekTimes"))
            putTimes(s.getAsJsonObject("weekTimes"), array(m.getAsJsonObject("weekTimes"), "items"), "day", true);
        if (m.has("calendarTimes"))
            putTimes(s.getAsJsonObject("dayTimes"), array(m.getAsJsonObject("calendarTimes"), "items"), "dayOfYear", false);
        if (update) {
            if (login != null) {
                store.users.values().remove(login);
                if (!empty(userName)) {
                    login.userName = userName;
                    login.phoneNumber = phone;
                    if (!empty(password))
                        login.password = password;
                    store.users.put(userName.toLowerCase(), login);
                } else
                    store.tokens.values().removeIf(x -> x == login);
            } else if (!empty(userName))
                newUser(b, s, userName, phone, password);
        } else {
            if (!empty(userName))
                newUser(b, s, userName, phone, password);
            else {
                s.addProperty("id", store.newId());
                s.addProperty("referenceCode", store.newToken().substring(0, 6).toUpperCase());
                b.staff.put(s.get("id").getAsInt(), s);
            }
            b.step(8);
        }
        if (m.has("serviceIds")) {
            JsonArray ids = array(m, "serviceIds");
            for (JsonObject service : b.services.values()) {
                JsonArray staffIds = array(service, "staffIds");
                staffIds.remove(s.get("id"));
                if (ids.contains(service.get("id")))
                    staffIds.add(s.get("id"));
                service.add("staffIds", staffIds);
            }
        }
        return Res.ok(s.deepCopy());
    }

    private Res deleteStaff(Biz b, JsonObject o) {
        JsonObject s = b.staff.get(num(o, "id", -1));
        if (s == null)
            return Res.message(404, "Unknown staff member");
        if (num(s, "level", 3) == 1)
            return Res.message(406, "The owner of the business cannot be removed.");
        for (JsonObject a : b.appointments.values())
            if (num(a, "staffId", -1) == num(s, "id", 0) && !a.get("isTimeReservation").getAsBoolean()
                    && (num(a, "status", 0) == 2 || num(a, "status", 0) == 4))
                return Res.message(406, "This staff member has open appointments.");
        User login = loginOf(b, s);
        if (login != null) {
            store.users.values().remove(login);
            store.tokens.values().removeIf(x -> x == login);
        }
        b.staff.remove(num(s, "id", 0));
        for (JsonObject service : b.services.values())
            array(service, "staffIds").remove(s.get("id"));
        return Res.ok();
    }

    private User newUser(Biz b, JsonObject staff, String userName, String phone, String password) {
        User u = new User();
        u.userName = userName;
        u.phoneNumber = phone;
        u.password = password;
        u.phoneConfirmed = true;
        u.biz = b;
        u.staffId = staff.has("id") ? staff.get("id").getAsInt() : store.newId();
        staff.addProperty("id", u.staffId);
        staff.addProperty("userName", userName);
        staff.addProperty("phoneNumber", phone);
        if (!staff.has("referenceCode"))
            staff.addProperty("referenceCode", store.newToken().substring(0, 6).toUpperCase());
        if (!staff.has("weekTimes")) {
            staff.add("weekTimes", new JsonObject());
            staff.add("dayTimes", new JsonObject());
        }
        b.staff.put(u.staffId, staff);
        store.users.put(userName.toLowerCase(), u);
        return u;
    }

    private User loginOf(Biz b, JsonObject staff) {
        for (User u : store.users.values())
            if (u.biz == b && u.staffId == num(staff, "id", -1))
                return u;
        return null;
    }

    private String levelName(int level) {
        for (JsonElement l : store.data.getAsJsonArray("staffLevels"))
            if (l.getAsJsonObject().get("id").getAsInt() == level)
                return l.getAsJsonObject().get("name").getAsString();
        return null;
    }

    private JsonObject findReference(String code) {
        for (Biz b : store.businesses)
            for (JsonObject s : b.staff.values())
                if (code.equalsIgnoreCase(str(s, "referenceCode")))
                    return s;
        return null;
    }

    // ================================================================ groups and services

    private Res saveGroup(Biz b, JsonObject o, boolean update) {
        JsonObject g = update ? b.groups.get(num(o, "id", -1)) : new JsonObject();
        if (g == null)
            return Res.message(404, "Unknown group");
        String name = trim(str(o, "name"));
        if (empty(name))
            return Errors.of("name", "Enter the group name.").res();
        for (JsonObject x : b.groups.values())
            if (x != g && name.equalsIgnoreCase(str(x, "name")))
                return Res.message(409, "A group with this name exists.");
        if (!update) {
            g.addProperty("id", store.newId());
            b.groups.put(g.get("id").getAsInt(), g);
        }
        g.addProperty("name", name);
        g.addProperty("order", num(o, "order", b.groups.size() - 1));
        return Res.ok(g);
    }

    private Res deleteGroup(Biz b, JsonObject o) {
        if (b.groups.remove(num(o, "id", -1)) == null)
            return Res.message(404, "Unknown group");
        for (JsonObject s : b.services.values())
            if (num(s, "categoryId", -1) == num(o, "id", -1))
                s.addProperty("categoryId", -1);
        return Res.ok();
    }

    /** Reorder: a top-level array of {id, order} (services also carry categoryId). */
    private Res order(Map<Integer, JsonObject> records, JsonElement body, boolean categories) {
        if (body == null || !body.isJsonArray())
            return Errors.of("items", "A list is expected.").res();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject(), rec = records.get(num(x, "id", -1));
            if (rec == null)
                continue;
            rec.addProperty("order", num(x, "order", 0));
            if (categories)
                rec.addProperty("categoryId", num(x, "categoryId", -1));
        }
        return Res.ok();
    }

    private Res serviceList(Biz b) {
        return items(sorted(b.services.values(), "order"));
    }

    private Res serviceDetail(Biz b, int id) {
        JsonObject s = b.services.get(id);
        return s == null ? Res.message(404, "Unknown service") : Res.ok(s);
    }

    private Res serviceData(Biz b) {
        JsonArray staffs = new JsonArray();
        for (JsonObject s : b.staff.values()) {
            JsonObject x = new JsonObject();
            x.add("id", s.get("id"));
            x.add("fullName", s.get("fullName"));
            x.add("imageUrl", s.has("imageUrl") ? s.get("imageUrl") : JsonNull.INSTANCE);
            staffs.add(x);
        }
        JsonObject o = new JsonObject();
        o.add("serviceTypes", store.data.get("serviceTypes"));
        o.add("staffs", staffs);
        o.add("categories", sorted(b.groups.values(), "order"));
        return Res.ok(o);
    }

    /** Background, text and border colour of the timeline blocks, per service in turn. */
    private static final String[][] SERVICE_COLORS = {{"E0F2F1", "004D40", "0DB5A8"}, {"FCE4EC", "880E4F", "D81B60"},
            {"E3F2FD", "0D47A1", "1E88E5"}, {"FFF8E1", "E65100", "FFB300"}};

    private Res saveService(Biz b, JsonObject o, boolean update) {
        JsonObject old = update ? b.services.get(num(o, "id", -1)) : null;
        if (update && old == null)
            return Res.message(404, "Unknown service");
        String name = trim(str(o, "name"));
        Errors e = new Errors();
        if (empty(name))
            e.add("name", "Enter the service name.");
        if (array(o, "timePrices").size() == 0)
            e.add("timePrices", "Add a duration and price.");
        if (e.any())
            return e.res();
        int category = num(o, "categoryId", -1);
        for (JsonObject x : b.services.values())
            if (x != old && name.equalsIgnoreCase(str(x, "name")) && num(x, "categoryId", -1) == category)
                return Res.message(409, "A service with this name exists in this group.");
        JsonObject s = o.deepCopy();
        s.addProperty("id", update ? old.get("id").getAsInt() : store.newId());
        s.addProperty("name", name);
        s.addProperty("categoryId", category);
        if (!s.has("order"))
            s.addProperty("order", b.services.size());
        for (JsonElement tp : array(s, "timePrices"))
            if (num(tp.getAsJsonObject(), "id", 0) <= 0)
                tp.getAsJsonObject().addProperty("id", store.newId());
        JsonObject type = null;
        for (JsonElement t : store.data.getAsJsonArray("serviceTypes"))
            if (t.getAsJsonObject().get("id").getAsInt() == num(s, "serviceTypeId", 0))
                type = t.getAsJsonObject();
        s.addProperty("serviceTypeName", type == null ? null : str(type, "name"));
        if (!s.has("staffIds"))
            s.add("staffIds", new JsonArray());
        String[] colors = update && old.has("backgroundColor") ? new String[]{str(old, "backgroundColor"), str(old, "textColor"), str(old, "borderColor")}
                : SERVICE_COLORS[b.services.size() % SERVICE_COLORS.length]; // the server picks a service's colours (hex without "#")
        s.addProperty("backgroundColor", colors[0]);
        s.addProperty("textColor", colors[1]);
        s.addProperty("borderColor", colors[2]);
        b.services.put(s.get("id").getAsInt(), s);
        b.step(10);
        return Res.ok(s);
    }

    // ================================================================ clients

    private Res clientList(Biz b, Req r) {
        int type = (int) parseLong(r.query.get("type"), 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : b.clients.values())
            if (clientMatches(b, c, type, r.query))
                list.add(c);
        list.sort(Comparator.comparing(c -> nz(str(c, "fullName")).toLowerCase()));
        JsonArray items = new JsonArray();
        for (JsonObject c : list) {
            JsonObject x = new JsonObject();
            for (String k : new String[]{"id", "fullName", "mobilePhone", "isBlocked", "imageUrl"})
                x.add(k, c.get(k));
            items.add(x);
        }
        return items(items);
    }

    /** Client filters of FilterClients: type = filter type + 1. */
    private boolean clientMatches(Biz b, JsonObject c, int type, Map<String, String> q) {
        List<JsonObject> visits = new ArrayList<>();
        for (JsonObject a : b.appointments.values())
            if (num(a, "clientId", -1) == c.get("id").getAsInt() && !a.get("isTimeReservation").getAsBoolean())
                visits.add(a);
        int dayCount = (int) parseLong(q.get("dayCount"), 0), months = (int) parseLong(q.get("monthCount"), 0);
        switch (type) {
            case 2: // joined in the last dayCount days
                return System.currentTimeMillis() - c.get("created").getAsLong() <= dayCount * 86400000L;
            case 3: // at least count visits in the last monthCount months
                return visits.stream().filter(a -> num(a, "dayOfYear", 0) >= monthsAgo(months)).count() >= parseLong(q.get("count"), 0);
            case 4: // no visit in the last monthCount months
                return visits.stream().noneMatch(a -> num(a, "dayOfYear", 0) >= monthsAgo(months));
            case 5: { // a visit between two days, of a service and status (0 = any)
                int from = day(q.get("startDate")), to = day(q.get("endDate"));
                int service = (int) parseLong(q.get("serviceId"), 0), status = (int) parseLong(q.get("status"), 0);
                return visits.stream().anyMatch(a -> (from == 0 || num(a, "dayOfYear", 0) >= from) && (to == 0 || num(a, "dayOfYear", 0) <= to)
                        && (service <= 0 || num(a, "serviceId", 0) == service) && (status <= 0 || num(a, "status", 0) == status));
            }
            case 6: { // birthday in the next dayCount days
                int birthday = num(c, "birthday", 0) % 10000, year = store.today / 10000;
                if (birthday == 0)
                    return false;
                int days = Store.daysBetween(store.today, year * 10000 + birthday);
                return (days >= 0 ? days : Store.daysBetween(store.today, (year + 1) * 10000 + birthday)) <= dayCount;
            }
            case 7:
                return visits.isEmpty();
            default:
                return true;
        }
    }

    /** The Jalali day the given number of months before today (same day of month). */
    private int monthsAgo(int months) {
        int index = store.today / 10000 * 12 + store.today / 100 % 100 - 1 - months;
        return (index / 12) * 10000 + (index % 12 + 1) * 100 + store.today % 100;
    }

    /** yyyyMMdd from a date string of any separators (e.g. 1402/05/07 or 14020507). */
    private static int day(String s) {
        if (s == null)
            return 0;
        String[] p = latin(s).replaceAll("[^0-9]+", " ").trim().split(" ");
        if (p.length >= 3)
            return Integer.parseInt(p[0]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]);
        return p[0].isEmpty() ? 0 : Integer.parseInt(p[0]);
    }

    private Res importContact(Biz b, JsonElement body) {
        if (body == null || !body.isJsonArray())
            return Errors.of("mobilePhone", "A list of contacts is expected.").res();
        JsonArray sent = body.getAsJsonArray(), imported = new JsonArray();
        boolean invalid = false;
        for (int i = 0; i < sent.size(); i++) {
            JsonObject c = sent.get(i).getAsJsonObject();
            String phone = latin(trim(str(c, "mobilePhone")));
            if (!mobile(phone)) {
                invalid = true;
                continue;
            }
            if (clientByPhone(b, phone) != null)
                continue;
            JsonObject client = new JsonObject();
            client.addProperty("fullName", trim(str(c, "fullName")));
            client.addProperty("mobilePhone", phone);
            newClient(b, client);
            imported.add(i);
        }
        if (imported.size() == 0 && invalid)
            return Errors.of("mobilePhone", "The mobile number is not valid.").res();
        if (imported.size() == 0 && sent.size() > 0)
            return Res.message(409, "These contacts are clients already.");
        b.step(7);
        JsonObject o = new JsonObject();
        o.addProperty("success", imported.size() == sent.size());
        o.add("items", imported);
        return Res.ok(o);
    }

    private Res saveClient(Biz b, Req r, boolean update) {
        JsonObject m = r.obj();
        JsonObject c = update ? b.clients.get(num(m, "id", -1)) : new JsonObject();
        if (c == null)
            return Res.message(404, "Unknown client");
        String phone = latin(trim(str(m, "mobilePhone"))), email = trim(str(m, "email")), postal = latin(trim(str(m, "postalCode")));
        Errors e = new Errors();
        if (empty(trim(str(m, "fullName"))))
            e.add("fullName", "Enter the name.");
        if (!mobile(phone))
            e.add("mobilePhone", "Enter a mobile number such as 09121234567.");
        if (!empty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            e.add("email", "The email address is not valid.");
        if (!empty(str(m, "birthday")) && !str(m, "birthday").matches("\\d{8}"))
            e.add("birthday", "The birthday is not valid.");
        if (!empty(postal) && !postal.matches("\\d{10}"))
            e.add(update ? "postCode" : "postalCode", "The postal code has 10 digits.");
        if (e.any())
            return e.res();
        JsonObject other = clientByPhone(b, phone);
        if (other != null && other != c)
            return Res.message(409, "A client with this mobile number exists.");
        c.addProperty("fullName", trim(str(m, "fullName")));
        c.addProperty("mobilePhone", phone);
        c.addProperty("email", email);
        c.addProperty("birthday", empty(str(m, "birthday")) ? 0 : Integer.parseInt(str(m, "birthday")));
        for (String k : new String[]{"internalNotes", "alergens", "address"})
            c.addProperty(k, str(m, k));
        c.addProperty("postalCode", postal);
        setCity(c, num(m, "cityId", -1), str(m, "cityName"));
        if (m.has("isBlocked"))
            c.addProperty("isBlocked", m.get("isBlocked").getAsBoolean());
        image(r, c, "imageUrl", any(m, "removeImage"));
        if (!update)
            newClient(b, c);
        return Res.ok(c);
    }

    private void newClient(Biz b, JsonObject c) {
        c.addProperty("id", store.newId());
        c.addProperty("created", System.currentTimeMillis());
        if (!c.has("isBlocked"))
            c.addProperty("isBlocked", false);
        if (!c.has("imageUrl"))
            c.add("imageUrl", JsonNull.INSTANCE);
        c.add("photos", new JsonArray());
        b.clients.put(c.get("id").getAsInt(), c);
    }

    private Res clientDetail(Biz b, int id) {
        JsonObject c = b.clients.get(id);
        if (c == null)
            return Res.message(404, "Unknown client");
        JsonObject o = c.deepCopy();
        int all = 0, canceled = 0, noShow = 0, completed = 0;
        for (JsonObject a : b.appointments.values()) {
            if (num(a, "clientId", -1) != id || a.get("isTimeReservation").getAsBoolean())
                continue;
            int status = num(a, "status", 0);
            all++;
            canceled += status == 5 || status == 6 || status == 7 ? 1 : 0;
            noShow += status == 1 || status == 10 ? 1 : 0;
            completed += status == 8 ? 1 : 0;
        }
        long income = 0;
        JsonArray payments = new JsonArray();
        for (JsonObject t : newestFirst(b.transactions))
            if (num(t, "clientId", -1) == id) {
                income += t.get("amount").getAsLong();
                payments.add(t);
            }
        o.addProperty("appointmentCount", all);
        o.addProperty("canceledAppointmentCount", canceled);
        o.addProperty("noShowAppointmentCount", noShow);
        o.addProperty("completedAppointmentCount", completed);
        o.addProperty("totalIncome", income);
        o.add("appointments", listForClient(b, id, null).json);
        o.add("payments", page(payments, -1));
        return Res.ok(o);
    }

    private Res savePhoto(Biz b, Req r) {
        JsonObject c = b.clients.get(id(r.query.get("id")));
        Part image = r.parts.get("image");
        if (c == null)
            return Res.message(404, "Unknown client");
        if (image == null)
            return Errors.of("image", "No image was sent.").res();
        String url = store.keepFile(image.bytes);
        url += "?name=" + url.substring(url.lastIndexOf('/') + 1);
        c.getAsJsonArray("photos").add(url);
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return Res.ok(o);
    }

    private Res removePhoto(Biz b, JsonObject o) {
        JsonObject c = b.clients.get(num(o, "id", -1));
        String name = str(o, "name");
        if (c == null || name == null || !c.getAsJsonArray("photos").remove(new JsonPrimitive(store.base + "/files/" + name + "?name=" + name)))
            return Res.message(404, "Unknown photo");
        store.files.remove(name);
        return Res.ok();
    }

    /** A client's appointments, newest first, paged after the row startId. */
    private Res listForClient(Biz b, int clientId, String startId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : b.appointments.values())
            if (num(a, "clientId", -1) == clientId && !a.get("isTimeReservation").getAsBoolean())
                list.add(a);
        list.sort(Comparator.comparing((JsonObject a) -> num(a, "dayOfYear", 0) * 10000L + minutes(str(a, "startTime"))).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject a : list) {
            JsonObject x = new JsonObject();
            for (String k : new String[]{"id", "priceType", "price", "startTime", "endTime", "status", "serviceName", "borderColor", "dayOfYear", "description"})
                x.add(k, a.has(k) ? a.get(k) : JsonNull.INSTANCE);
            JsonObject staff = b.staff.get(num(a, "staffId", -1));
            x.addProperty("staffName", staff == null ? null : str(staff, "fullName"));
            x.addProperty("startTime", str(a, "startTime") + ":00"); // ClientProfile and ClientMoreAppointment read HH:mm:ss
            x.addProperty("endTime", str(a, "endTime") + ":00");
            x.addProperty("rowId", a.get("id").getAsString());
            x.addProperty("serviceCount", (int) list.stream().filter(y -> num(y, "groupId", 0) == num(a, "groupId", -1)).count());
            items.add(x);
        }
        return Res.ok(page(items, (int) parseLong(startId, -1)));
    }

    private JsonObject clientByPhone(Biz b, String phone) {
        for (JsonObject c : b.clients.values())
            if (phone.equals(str(c, "mobilePhone")))
                return c;
        return null;
    }

    // ================================================================ appointments

    private Res appointments(Biz b, Req r) {
        int day = (int) parseLong(r.query.get("dayOfYear"), 0);
        if (day == 0)
            return Errors.of("dayOfYear", "The day is missing.").res();
        int weekday = (int) parseLong(r.query.get("dayOfWeek"), Store.weekday(day));
        List<Integer> staffIds = ints(r.query.get("staffIds")), statuses = ints(r.query.get("status"));
        if ("true".equals(r.query.get("saveFilter"))) {
            b.currentFilter = new JsonObject();
            b.currentFilter.add("status", toArray(statuses));
            b.currentFilter.add("staffIds", toArray(staffIds));
        }
        JsonArray items = new JsonArray();
        for (JsonObject s : b.staff.values()) {
            if (!staffIds.isEmpty() && !staffIds.contains(s.get("id").getAsInt()))
                continue;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : b.appointments.values())
                if (num(a, "staffId", -1) == s.get("id").getAsInt() && num(a, "dayOfYear", 0) == day
                        && (a.get("isTimeReservation").getAsBoolean() || (statuses.isEmpty() ? DEFAULT_STATUSES : statuses).contains(num(a, "status", 0))))
                    list.add(a);
            list.sort(Comparator.comparing(a -> minutes(str(a, "startTime"))));
            JsonArray apps = new JsonArray();
            int from = 0;
            while (from < list.size()) { // overlapping bookings share the column side by side
                int to = from + 1, end = endOf(list.get(from));
                while (to < list.size() && minutes(str(list.get(to), "startTime")) < end)
                    end = Math.max(end, endOf(list.get(to++)));
                List<Integer> lanes = new ArrayList<>();
                int[] lane = new int[to - from];
                for (int i = from; i < to; i++) {
                    int l = 0;
                    while (l < lanes.size() && lanes.get(l) > minutes(str(list.get(i), "startTime")))
                        l++;
                    if (l == lanes.size())
                        lanes.add(0);
                    lanes.set(l, endOf(list.get(i)));
                    lane[i - from] = l;
                }
                for (int i = from; i < to; i++) {
                    JsonObject a = list.get(i), x = new JsonObject();
                    for (String k : new String[]{"id", "startTime", "endTime", "status", "serviceName", "clientName", "backgroundColor", "textColor", "borderColor", "internalNote", "isTimeReservation"})
                        x.add(k, a.has(k) ? a.get(k) : JsonNull.INSTANCE);
                    x.addProperty("startPosition", lane[i - from]);
                    x.addProperty("spanCount", lanes.size());
                    apps.add(x);
                }
                from = to;
            }
            JsonObject staff = new JsonObject();
            staff.add("id", s.get("id"));
            staff.add("imageUrl", s.has("imageUrl") ? s.get("imageUrl") : JsonNull.INSTANCE);
            staff.add("fullName", s.get("fullName"));
            staff.add("workingHours", hours(b, s, day, weekday));
            JsonObject item = new JsonObject();
            item.add("staff", staff);
            item.add("appointments", apps);
            items.add(item);
        }
        JsonObject defaultFilter = new JsonObject();
        defaultFilter.add("status", toArray(DEFAULT_STATUSES));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.add("defaultFilter", defaultFilter);
        o.add("currentFilter", b.currentFilter);
        o.addProperty("loadTime", b.changed);
        return Res.ok(o);
    }

    private Res checkStatus(Biz b, JsonObject o) {
        boolean changed = parseLong(str(o, "loadTime"), 0) != b.changed;
        for (JsonElement e : array(o, "items")) {
            JsonObject a = b.appointments.get(num(e.getAsJsonObject(), "id", -1));
            changed |= a == null || num(a, "status", 0) != num(e.getAsJsonObject(), "status", 0);
        }
        JsonObject res = new JsonObject();
        res.addProperty("changed", changed);
        return Res.ok(res);
    }

    /** One appointment (by a row id, or its group id) with all its services. */
    private Res appointmentDetails(Biz b, int id) {
        JsonObject a = b.appointments.get(id);
        if (a == null && !group(b, id).isEmpty())
            a = group(b, id).get(0);
        if (a == null)
            return Res.message(404, "Unknown appointment");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "groupId", "dayOfYear", "internalNote", "status", "clientId", "clientName", "isTimeReservation", "bonus", "issuedByClient", "noteForClient"})
            o.add(k, a.has(k) ? a.get(k) : JsonNull.INSTANCE);
        JsonObject client = b.clients.get(num(a, "clientId", -1));
        if (client != null) {
            o.add("clientName", client.get("fullName"));
            o.add("clientPhoneNumber", client.get("mobilePhone"));
            o.add("clientImageUrl", client.get("imageUrl"));
        }
        o.addProperty("isCheckedOut", checkedOut(b, a));
        o.addProperty("noShowEnabled", canChange(b, a, 1));
        o.addProperty("cancelEnabled", canChange(b, a, 7));
        o.addProperty("checkoutEnabled", !a.get("isTimeReservation").getAsBoolean() && !checkedOut(b, a) && (num(a, "status", 0) == 4 || num(a, "status", 0) == 9));
        o.addProperty("setPriceEnabled", checkedOut(b, a) && num(a, "status", 0) == 8);
        JsonArray services = new JsonArray();
        for (JsonObject x : b.appointments.values())
            if (num(x, "groupId", -1) == num(a, "groupId", -2)) {
                JsonObject s = new JsonObject();
                for (String k : new String[]{"id", "staffId", "startTime", "endTime", "serviceId", "serviceName", "timePriceId", "price", "finalPrice", "priceType", "status", "backgroundColor", "borderColor", "textColor"})
                    s.add(k, x.has(k) ? x.get(k) : JsonNull.INSTANCE);
                JsonObject staff = b.staff.get(num(x, "staffId", -1));
                s.addProperty("staffName", staff == null ? null : str(staff, "fullName"));
                s.add("staffImageUrl", staff == null || !staff.has("imageUrl") ? JsonNull.INSTANCE : staff.get("imageUrl"));
                services.add(s);
            }
        o.add("services", services);
        return Res.ok(o);
    }

    /** The services of an appointment group (not time reservations), in booking order. */
    private static List<JsonObject> group(Biz b, int groupId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : b.appointments.values())
            if (num(a, "groupId", -1) == groupId && !a.get("isTimeReservation").getAsBoolean())
                rows.add(a);
        return rows;
    }

    /** Priced at checkout (apiSetFinalPrice keeps one transaction per group). */
    private static boolean checkedOut(Biz b, JsonObject a) {
        return b.transactions.stream().anyMatch(t -> num(t, "groupId", -1) == num(a, "groupId", -2));
    }

    /**
     * The business's status changes (AppointmentDetails): confirm (4) or reject (5) a waiting one,
     * no show (1) of a confirmed one from its day on, cancel (7) a waiting or confirmed one; none
     * after checkout.
     */
    private boolean canChange(Biz b, JsonObject a, int to) {
        int from = num(a, "status", 0);
        if (a.get("isTimeReservation").getAsBoolean() || checkedOut(b, a))
            return false;
        switch (to) {
            case 4:
            case 5:
                return from == 2;
            case 1:
                return from == 4 && num(a, "dayOfYear", 0) <= store.today;
            case 7:
                return from == 2 || from == 4;
        }
        return false;
    }

    private Res changeStatus(Biz b, JsonObject o) {
        List<JsonObject> rows = group(b, num(o, "groupId", -1));
        if (rows.isEmpty())
            return Res.message(404, "Unknown appointment");
        int status = num(o, "status", 0);
        if (!canChange(b, rows.get(0), status))
            return Res.message(406, checkedOut(b, rows.get(0)) ? "This appointment is checked out."
                    : "This appointment is " + STATUS[Math.max(0, num(rows.get(0), "status", 0)) % STATUS.length]
                    + " and can't be set to " + STATUS[Math.max(0, status) % STATUS.length] + ".");
        for (JsonObject a : rows)
            a.addProperty("status", status);
        b.touch();
        return Res.ok();
    }

    /**
     * apiCreateAppointment {clientId, internalNote?, items} (confirmed at once) and
     * apiUpdateAppointment {groupId, items}: one group of booked services. An item's staffId -2 is
     * any staff member who gives the service and is free then (one working then first); on update
     * items with an id keep their row and the rows left out are removed.
     */
    private Res saveAppointment(Biz b, JsonObject o, boolean update) {
        List<JsonObject> old = update ? group(b, num(o, "groupId", -1)) : new ArrayList<>();
        if (update && old.isEmpty())
            return Res.message(404, "Unknown appointment");
        JsonArray items = array(o, "items");
        Errors e = new Errors();
        if (!update && num(o, "clientId", -1) < 0)
            e.add("clientId", "Choose a client.");
        if (items.size() == 0)
            e.add("items", "Add a service.");
        String[][] required = {{"serviceId", "Choose a service."}, {"staffId", "Choose a staff member."}, {"dayOfYear", "Choose a day."},
                {"startTime", "Choose a time."}, {"duration", "Choose a duration."}};
        for (String[] field : required)
            for (JsonElement x : items)
                if (empty(str(x.getAsJsonObject(), field[0])) || field[0].equals("duration") && num(x.getAsJsonObject(), "duration", 0) <= 0) {
                    e.add(field[0], field[1]);
                    break;
                }
        if (e.any())
            return e.res();
        JsonObject first = update ? old.get(0) : new JsonObject();
        if (!update) {
            if (!b.clients.containsKey(num(o, "clientId", -1)))
                return Res.message(404, "Unknown client");
            first.addProperty("clientId", num(o, "clientId", -1));
            first.addProperty("status", 4);
            first.addProperty("isTimeReservation", false);
            first.addProperty("issuedByClient", false);
            first.addProperty("internalNote", nz(trim(str(o, "internalNote"))));
        }
        Set<Integer> except = new HashSet<>();
        old.forEach(a -> except.add(a.get("id").getAsInt()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement x : items) {
            JsonObject i = x.getAsJsonObject(), service = b.services.get(num(i, "serviceId", -1));
            int staffId = num(i, "staffId", -1), day = num(i, "dayOfYear", 0), start = minutes(str(i, "startTime")), end = start + num(i, "duration", 0);
            if (service == null)
                return Res.message(404, "Unknown service");
            if (staffId != -2 && !b.staff.containsKey(staffId))
                return Res.message(404, "Unknown staff member");
            JsonObject row = null;
            for (JsonObject a : old)
                if (i.has("id") && a.get("id").getAsInt() == num(i, "id", -1))
                    row = a.deepCopy();
            if (i.has("id") && row == null)
                return Res.message(404, "Unknown appointment service");
            if (row == null) {
                row = first.deepCopy();
                row.addProperty("id", store.newId());
                row.remove("finalPrice");
            }
            List<Integer> candidates = new ArrayList<>(), offDuty = new ArrayList<>();
            if (staffId == -2) {
                for (JsonObject s : b.staff.values())
                    if (array(service, "staffIds").contains(s.get("id"))) {
                        boolean working = false;
                        for (JsonElement h : hours(b, s, day, Store.weekday(day)))
                            working |= minutes(str(h.getAsJsonObject(), "startTime")) <= start && end <= endOf(h.getAsJsonObject());
                        (working ? candidates : offDuty).add(s.get("id").getAsInt());
                    }
                candidates.addAll(offDuty);
            } else
                candidates.add(staffId);
            JsonObject conflict = null;
            staffId = -1;
            for (int s : candidates) {
                conflict = conflict(b.appointments.values(), s, day, start, end, except);
                if (conflict == null)
                    conflict = conflict(rows, s, day, start, end, new HashSet<>());
                if (conflict == null) {
                    staffId = s;
                    break;
                }
            }
            if (staffId < 0)
                return Res.message(409, conflict == null ? "No staff member gives " + str(service, "name") + "."
                        : "This time overlaps " + (conflict.get("isTimeReservation").getAsBoolean() ? "a time reservation" : "an appointment")
                        + " from " + str(conflict, "startTime") + " to " + str(conflict, "endTime") + ".");
            store.book(b, row, staffId, num(first, "clientId", -1), service.get("id").getAsInt(), num(i, "timePriceId", -1), day, start, end - start);
            rows.add(row);
        }
        int groupId = update ? num(first, "groupId", -1) : rows.get(0).get("id").getAsInt();
        for (JsonObject a : old)
            if (rows.stream().noneMatch(row -> row.get("id").equals(a.get("id"))))
                b.appointments.remove(a.get("id").getAsInt());
        for (JsonObject row : rows) {
            row.addProperty("groupId", groupId);
            b.appointments.put(row.get("id").getAsInt(), row);
        }
        b.touch();
        return appointmentDetails(b, rows.get(0).get("id").getAsInt());
    }

    private Res saveReservation(Biz b, JsonObject o, boolean update) {
        JsonObject a = update ? b.appointments.get(num(o, "id", -1)) : new JsonObject();
        if (a == null || (update && !a.get("isTimeReservation").getAsBoolean()))
            return Res.message(404, "Unknown time reservation");
        int staffId = num(o, "staffId", -1), day = num(o, "dayOfYear", 0), duration = num(o, "duration", 0);
        int start = minutes(str(o, "startTime"));
        Errors e = new Errors();
        if (!b.staff.containsKey(staffId))
            e.add("staffId", "Choose a staff member.");
        if (day == 0)
            e.add("dayOfYear", "Choose a day.");
        if (start < 0)
            e.add("startTime", "Choose a time.");
        if (duration <= 0)
            e.add("duration", "Choose a duration.");
        if (e.any())
            return e.res();
        JsonObject conflict = conflict(b, staffId, day, start, start + duration, update ? a.get("id").getAsInt() : -1);
        if (conflict != null && !(o.has("ignoreConflict") && o.get("ignoreConflict").getAsBoolean()))
            return Res.message(409, "This time overlaps " + (conflict.get("isTimeReservation").getAsBoolean()
                    ? "another time reservation" : "an appointment") + " from " + str(conflict, "startTime") + " to " + str(conflict, "endTime") + ".");
        if (!update) {
            a.addProperty("id", store.newId());
            a.add("groupId", a.get("id"));
            a.addProperty("isTimeReservation", true);
            a.addProperty("status", 4);
            a.addProperty("backgroundColor", "EEEEEE");
            a.addProperty("textColor", "424242");
            a.addProperty("borderColor", "9E9E9E");
            b.appointments.put(a.get("id").getAsInt(), a);
        }
        a.addProperty("staffId", staffId);
        a.addProperty("dayOfYear", day);
        a.addProperty("startTime", hm(start));
        a.addProperty("endTime", hm(start + duration));
        a.addProperty("internalNote", nz(str(o, "internalNote")));
        b.touch();
        return Res.ok(a);
    }

    private Res deleteReservation(Biz b, JsonObject o) {
        JsonObject a = b.appointments.get(num(o, "id", -1));
        if (a == null || !a.get("isTimeReservation").getAsBoolean())
            return Res.message(404, "Unknown time reservation");
        b.appointments.remove(a.get("id").getAsInt());
        b.touch();
        return Res.ok();
    }

    /**
     * Per staff member who gives the service: status 1 free at startTime, 2 busy then (firstTime =
     * the first free start that day, after startTime if any), 3 no free time that day.
     */
    private Res reservableTimes(Biz b, Req r) {
        int day = (int) parseLong(r.query.get("dayOfYear"), 0), duration = (int) parseLong(r.query.get("duration"), 15);
        int start = Math.max(0, minutes(r.query.get("startTime")));
        JsonObject service = b.services.get((int) parseLong(r.query.get("serviceId"), -1));
        long timePriceId = parseLong(r.query.get("timePriceId"), -1);
        if (service != null && timePriceId > 0 && empty(r.query.get("duration")))
            for (JsonElement tp : array(service, "timePrices"))
                if (num(tp.getAsJsonObject(), "id", 0) == timePriceId)
                    duration = num(tp.getAsJsonObject(), "duration", duration);
        int weekday = day == 0 ? 0 : (int) parseLong(r.query.get("day"), Store.weekday(day));
        JsonArray items = new JsonArray();
        for (JsonObject s : b.staff.values()) {
            if (service != null && !array(service, "staffIds").contains(s.get("id")))
                continue;
            int staffId = s.get("id").getAsInt(), first = day == 0 ? start : -1, later = -1;
            if (day != 0)
                for (JsonElement h : hours(b, s, day, weekday))
                    for (int t = minutes(str(h.getAsJsonObject(), "startTime")), to = endOf(h.getAsJsonObject()); t + duration <= to; t += 15) {
                        if (t < start && t + 15 > start)
                            t = start; // the asked time itself, when it is off the 15-minute grid
                        if (conflict(b, staffId, day, t, t + duration, -1) != null)
                            continue;
                        if (first < 0)
                            first = t;
                        if (t >= start && (later < 0 || t < later))
                            later = t;
                    }
            int firstTime = later >= 0 ? later : first;
            JsonObject x = new JsonObject();
            x.addProperty("staffId", staffId);
            x.addProperty("status", firstTime == start ? 1 : firstTime >= 0 ? 2 : 3);
            x.addProperty("firstTime", firstTime >= 0 ? hm(firstTime) : null);
            items.add(x);
        }
        return items(items);
    }

    private Res finalPrice(Biz b, JsonObject o) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(o, "items")) {
            JsonObject a = b.appointments.get(num(e.getAsJsonObject(), "id", -1));
            if (a == null)
                return Res.message(404, "Unknown appointment service");
            rows.add(a);
        }
        long total = 0, bonus = parseLong(str(o, "bonus"), 0);
        JsonArray items = array(o, "items");
        for (int i = 0; i < rows.size(); i++) {
            long price = parseLong(str(items.get(i).getAsJsonObject(), "price"), 0);
            rows.get(i).addProperty("price", price);
            rows.get(i).addProperty("finalPrice", price);
            rows.get(i).addProperty("bonus", bonus);
            total += price;
        }
        if (rows.isEmpty())
            return Errors.of("items", "No service was priced.").res();
        JsonObject first = rows.get(0);
        b.transactions.removeIf(t -> num(t, "groupId", -1) == num(o, "groupId", -2));
        JsonObject t = new JsonObject();
        t.addProperty("id", store.newId());
        t.addProperty("groupId", num(o, "groupId", 0));
        t.addProperty("title", str(first, "serviceName"));
        t.addProperty("clientId", num(first, "clientId", -1));
        t.addProperty("clientName", str(first, "clientName"));
        t.addProperty("serviceName", str(first, "serviceName"));
        JsonObject staff = b.staff.get(num(first, "staffId", -1));
        t.addProperty("staffName", staff == null ? null : str(staff, "fullName"));
        t.addProperty("dayOfYear", num(first, "dayOfYear", 0));
        t.addProperty("timeOfDay", str(first, "startTime"));
        t.addProperty("amount", total + bonus);
        t.addProperty("description", bonus > 0 ? "bonus " + bonus : "");
        b.transactions.add(t);
        for (JsonObject a : group(b, num(o, "groupId", -1)))
            if (num(a, "status", 0) == 4 || num(a, "status", 0) == 9)
                a.addProperty("status", 8); // checked out: finished
        b.touch();
        return Res.ok();
    }

    private JsonObject conflict(Biz b, int staffId, int day, int start, int end, int except) {
        return conflict(b.appointments.values(), staffId, day, start, end, new HashSet<>(Arrays.asList(except)));
    }

    private static JsonObject conflict(Iterable<JsonObject> rows, int staffId, int day, int start, int end, Set<Integer> except) {
        for (JsonObject a : rows)
            if (num(a, "staffId", -1) == staffId && num(a, "dayOfYear", 0) == day && !except.contains(a.get("id").getAsInt())
                    && !FREE.contains(num(a, "status", 0)) && minutes(str(a, "startTime")) < end && start < endOf(a))
                return a;
        return null;
    }

    /** End minute of a {startTime, endTime} record ("00:00" after the start is midnight). */
    private static int endOf(JsonObject a) {
        int s = minutes(str(a, "startTime")), e = minutes(str(a, "endTime"));
        return e <= s ? e + 1440 : e;
    }

    // ================================================================ working times

    /** A staff member's hours on a day: own day, own week, salon day, salon week (empty = closed). */
    private JsonArray hours(Biz b, JsonObject s, int day, int weekday) {
        String d = String.valueOf(day), w = String.valueOf(weekday);
        JsonObject own = s.getAsJsonObject("dayTimes"), week = s.getAsJsonObject("weekTimes");
        JsonElement t = own.has(d) ? own.get(d) : week.size() > 0 ? week.get(w) : b.dayTimes.has(d) ? b.dayTimes.get(d) : b.weekTimes.get(w);
        return t == null ? new JsonArray() : t.getAsJsonArray();
    }

    /** Salon default span: earliest start and latest end of the week, else data.json's default. */
    private JsonObject defaultSpan(Biz b) {
        int from = 24 * 60, to = -1;
        for (Map.Entry<String, JsonElement> day : b.weekTimes.entrySet())
            for (JsonElement t : day.getValue().getAsJsonArray()) {
                from = Math.min(from, minutes(str(t.getAsJsonObject(), "startTime")));
                to = Math.max(to, endOf(t.getAsJsonObject()));
            }
        if (to < 0)
            return store.data.getAsJsonObject("defaultWorkTime");
        JsonObject o = new JsonObject();
        o.addProperty("startTime", hm(from));
        o.addProperty("endTime", hm(to));
        return o;
    }

    /** Stores posted items {day|dayOfYear, times:[{startTime HH:mm:ss, endTime}]} as HH:mm. */
    private static void putTimes(JsonObject into, JsonArray items, String key, boolean replace) {
        if (replace)
            into.entrySet().clear();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonArray times = new JsonArray();
            for (JsonElement t : array(item, "times")) {
                int s = minutes(str(t.getAsJsonObject(), "startTime")), en = minutes(str(t.getAsJsonObject(), "endTime"));
                if (s == en)
                    continue; // 00:00-00:00 marks a closed day
                JsonObject x = new JsonObject();
                x.addProperty("startTime", hm(s));
                x.addProperty("endTime", hm(en));
                times.add(x);
            }
            into.add(String.valueOf(num(item, key, 0)), times);
        }
    }

    private static Errors checkTimes(JsonArray items) {
        Errors e = new Errors();
        for (JsonElement i : items)
            for (JsonElement t : array(i.getAsJsonObject(), "times")) {
                int s = minutes(str(t.getAsJsonObject(), "startTime")), en = minutes(str(t.getAsJsonObject(), "endTime"));
                if (s < 0 || en < 0 || (en != 0 && en < s))
                    e.add("times", "A start time is after its end time.");
            }
        return e;
    }

    private static JsonObject dayJson(String key, int day, JsonElement times) {
        JsonObject o = new JsonObject();
        o.addProperty(key, day);
        o.add("times", times == null ? JsonNull.INSTANCE : times);
        return o;
    }

    private static JsonArray daysJson(JsonObject days) {
        List<String> keys = new ArrayList<>(days.keySet());
        keys.sort(Comparator.comparing(Integer::valueOf));
        JsonArray a = new JsonArray();
        for (String k : keys)
            a.add(dayJson("day", Integer.parseInt(k), days.get(k)));
        return a;
    }

    private Res workingTimesDefault(Biz b) {
        JsonArray days = new JsonArray();
        for (int day = 1; day <= 7; day++)
            days.add(dayJson("day", day, b.weekTimes.get(String.valueOf(day))));
        JsonObject o = new JsonObject();
        o.addProperty("description", b.description);
        o.add("default", defaultSpan(b));
        o.add("defaultTimes", days);
        return Res.ok(o);
    }

    private Res workingTimesSpecial(Biz b) {
        JsonObject o = new JsonObject();
        o.add("default", defaultSpan(b));
        o.add("timesOfDays", daysJson(b.dayTimes));
        return Res.ok(o);
    }

    private Res postWorkingTimes(Biz b, JsonObject o) {
        JsonArray items = array(o, "items");
        Errors e = checkTimes(items);
        if (e.any())
            return e.res();
        if (o.has("isDayOfYear") && o.get("isDayOfYear").getAsBoolean())
            putTimes(b.dayTimes, items, "dayOfYear", false);
        else {
            putTimes(b.weekTimes, items, "day", true);
            b.description = str(o, "description");
            b.step(9);
        }
        b.touch();
        return Res.ok();
    }

    // ================================================================ business

    private Res businessInfo(Biz b) {
        JsonObject o = b.info.deepCopy();
        if (!o.has("socialLinks"))
            o.add("socialLinks", new JsonArray());
        return Res.ok(o);
    }

    private Res updateBusinessInfo(Biz b, Req r) {
        JsonObject m = r.obj();
        Errors e = checkContact(m);
        if (e.any())
            return e.res();
        if (linkTaken(b, str(m, "link")))
            return Res.message(409, "This link is taken.");
        for (String k : new String[]{"name", "phoneNumber", "addressStreet", "address", "about", "postalCode", "link"})
            b.info.addProperty(k, trim(str(m, k)));
        for (String k : new String[]{"isActive", "latitude", "longitude", "socialLinks"})
            if (m.has(k))
                b.info.add(k, m.get(k));
        setCity(b.info, num(m, "cityId", -1), null);
        image(r, b.info, "logo", any(m, "removeImage"));
        return Res.ok();
    }

    private Res contactInfo(Biz b) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"address", "addressStreet", "cityId", "provinceId", "link", "name", "phoneNumber", "postalCode"})
            o.add(k, b.info.has(k) ? b.info.get(k) : JsonNull.INSTANCE);
        return Res.ok(o);
    }

    private Res saveContactInfo(Biz b, JsonObject m) {
        Errors e = checkContact(m);
        if (empty(trim(str(m, "link"))))
            e.add("link", "Choose a link for your page.");
        if (e.any())
            return e.res();
        if (linkTaken(b, str(m, "link")))
            return Res.message(409, "This link is taken.");
        for (String k : new String[]{"name", "phoneNumber", "addressStreet", "address", "postalCode", "link"})
            b.info.addProperty(k, trim(str(m, k)));
        setCity(b.info, num(m, "cityId", -1), null);
        b.step(5);
        return Res.ok();
    }

    private Errors checkContact(JsonObject m) {
        Errors e = new Errors();
        String phone = latin(trim(str(m, "phoneNumber"))), postal = latin(trim(str(m, "postalCode"))), link = trim(str(m, "link"));
        if (empty(trim(str(m, "name"))))
            e.add("name", "Enter the business name.");
        if (!empty(phone) && !phone.matches("0\\d{7,10}"))
            e.add("phoneNumber", "The phone number is not valid.");
        if (!empty(postal) && !postal.matches("\\d{10}"))
            e.add("postalCode", "The postal code has 10 digits.");
        if (!empty(link) && !link.matches("[A-Za-z0-9_.-]{3,}"))
            e.add("link", "Use at least 3 Latin letters, digits, '.', '-' or '_'.");
        return e;
    }

    private boolean linkTaken(Biz b, String link) {
        for (Biz x : store.businesses)
            if (x != b && !empty(link) && link.trim().equalsIgnoreCase(str(x.info, "link")))
                return true;
        return false;
    }

    private Res location(Biz b) {
        JsonObject o = new JsonObject();
        o.add("latitude", b.info.has("latitude") ? b.info.get("latitude") : JsonNull.INSTANCE);
        o.add("longitude", b.info.has("longitude") ? b.info.get("longitude") : JsonNull.INSTANCE);
        return Res.ok(o);
    }

    private Res saveLocation(Biz b, JsonObject o) {
        if (!o.has("Latitude") || !o.has("Longitude"))
            return Errors.of("Latitude", "Choose the location on the map.").res();
        b.info.add("latitude", o.get("Latitude"));
        b.info.add("longitude", o.get("Longitude"));
        b.step(6);
        return Res.ok();
    }

    private Res provinces(String value) {
        if (value.isEmpty())
            return items(store.data.getAsJsonArray("provinces"));
        JsonArray cities = new JsonArray();
        for (JsonElement c : store.data.getAsJsonArray("cities"))
            if (c.getAsJsonObject().get("parentId").getAsInt() == id(value))
                cities.add(c);
        return items(cities);
    }

    private void setCity(JsonObject into, int cityId, String cityName) {
        for (JsonElement c : store.data.getAsJsonArray("cities"))
            if (c.getAsJsonObject().get("id").getAsInt() == cityId) {
                into.addProperty("cityId", cityId);
                into.add("provinceId", c.getAsJsonObject().get("parentId"));
                into.add("cityName", c.getAsJsonObject().get("name"));
                return;
            }
        if (cityName != null)
            into.addProperty("cityName", cityName);
    }

    private Res workPlaceImages(Biz b) {
        JsonObject o = new JsonObject();
        o.add("cover", b.cover);
        JsonArray images = new JsonArray();
        for (JsonObject i : b.images) {
            JsonObject x = new JsonObject();
            x.add("image", i.get("image"));
            x.add("status", i.get("status"));
            images.add(x);
        }
        o.add("images", images);
        return Res.ok(o);
    }

    private Res saveWorkPlaceImage(Biz b, Req r) {
        Part p = r.parts.containsKey("image") ? r.parts.get("image") : r.parts.get("1");
        if (p == null)
            return Errors.of("image", "No image was sent.").res();
        JsonObject i = new JsonObject();
        i.addProperty("image", store.keepFile(p.bytes));
        i.addProperty("status", 1);
        if ("true".equals(r.value)) {
            if (b.cover != null)
                store.files.remove(fileName(str(b.cover, "image")));
            b.cover = i;
            b.step(7);
        } else
            b.images.add(i);
        JsonObject o = new JsonObject();
        o.add("url", i.get("image"));
        return Res.ok(o);
    }

    private Res removeWorkPlaceImage(Biz b, String name) {
        if (b.cover != null && name.equals(fileName(str(b.cover, "image"))))
            b.cover = null;
        else if (!b.images.removeIf(i -> name.equals(fileName(str(i, "image")))))
            return Res.message(404, "Unknown image");
        store.files.remove(name);
        return Res.ok();
    }

    private Res workPlaceImageOrder(Biz b, JsonObject o) {
        List<JsonObject> ordered = new ArrayList<>();
        for (JsonElement n : array(o, "items"))
            for (JsonObject i : b.images)
                if (n.getAsString().equals(fileName(str(i, "image"))) && !ordered.contains(i))
                    ordered.add(i);
        for (JsonObject i : b.images)
            if (!ordered.contains(i))
                ordered.add(i);
        b.images.clear();
        b.images.addAll(ordered);
        return Res.ok();
    }

    private Res documents(Biz b) {
        JsonArray items = new JsonArray();
        for (int type : new int[]{1, 3}) {
            JsonObject d = new JsonObject();
            d.addProperty("type", type);
            d.addProperty("data", b.documents.get(type));
            items.add(d);
        }
        return items(items);
    }

    private Res sendDocuments(Biz b, Req r) {
        boolean any = false;
        for (int type : new int[]{1, 3}) {
            Part p = r.parts.get(String.valueOf(type));
            if (p == null)
                continue;
            if (b.documents.containsKey(type))
                store.files.remove(fileName(b.documents.get(type)));
            b.documents.put(type, store.keepFile(p.bytes));
            any = true;
        }
        if (!any && b.documents.isEmpty())
            return Errors.of("1", "Send the documents.").res();
        b.step(4);
        return Res.ok();
    }

    // ================================================================ portfolio, reviews

    private Res portfolio(Biz b) {
        JsonObject share = store.data.getAsJsonObject("shareInfo").deepCopy();
        share.getAsJsonObject("logo").add("url", b.info.has("logo") ? b.info.get("logo") : JsonNull.INSTANCE);
        share.getAsJsonObject("link").addProperty("url", store.base + "/b/" + nz(str(b.info, "link")));
        JsonObject o = new JsonObject();
        o.add("items", sorted(b.portfolio.values(), "order"));
        o.addProperty("shareText", store.data.get("shareText").getAsString() + store.base + "/b/" + nz(str(b.info, "link")));
        o.add("shareInfo", share);
        return Res.ok(o);
    }

    private Res createPortfolio(Biz b, Req r) {
        Part p = r.parts.get("image");
        if (p == null)
            return Errors.of("image", "No image was sent.").res();
        JsonObject m = r.obj(), x = new JsonObject();
        x.addProperty("id", store.newId());
        x.addProperty("image", store.keepFile(p.bytes));
        x.addProperty("description", str(m, "description"));
        x.addProperty("order", num(m, "order", b.portfolio.size()));
        x.addProperty("status", 1);
        x.addProperty("likeCount", 0);
        b.portfolio.put(x.get("id").getAsInt(), x);
        return Res.ok(x);
    }

    private Res updatePortfolio(Biz b, JsonObject o) {
        JsonObject x = b.portfolio.get(num(o, "id", -1));
        if (x == null)
            return Res.message(404, "Unknown portfolio item");
        x.addProperty("description", str(o, "description"));
        x.addProperty("order", num(o, "order", num(x, "order", 0)));
        return Res.ok(x);
    }

    private Res reviews(Biz b, Req r) {
        double sum = 0;
        for (JsonObject x : b.reviews)
            sum += x.get("rate").getAsDouble();
        JsonObject rates = new JsonObject();
        rates.addProperty("rate", b.reviews.isEmpty() ? 0 : sum / b.reviews.size());
        rates.addProperty("rateCount", b.reviews.size());
        JsonArray all = new JsonArray();
        for (JsonObject x : newestFirst(b.reviews))
            all.add(x);
        JsonObject o = page(all, (int) parseLong(r.query.get("lastReviewId"), -1));
        o.add("rates", rates);
        return Res.ok(o);
    }

    // ================================================================ wallet

    private Res transactions(Biz b, Req r) {
        int client = (int) parseLong(r.query.get("clientId"), -1);
        JsonArray items = new JsonArray();
        for (JsonObject t : newestFirst(b.transactions))
            if (client < 0 || num(t, "clientId", -1) == client)
                items.add(t);
        return Res.ok(page(items, (int) parseLong(r.query.get("startId"), -1)));
    }

    private Res chargeList(Biz b, Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject t : newestFirst(b.charges))
            items.add(t);
        JsonObject o = page(items, (int) parseLong(r.query.get("startId"), -1));
        o.addProperty("currentCharge", b.charge);
        return Res.ok(o);
    }

    private Res payCreate(Biz b, JsonObject o) {
        long amount = parseLong(str(o, "amount"), 0);
        if (amount < 1000)
            return Errors.of("amount", "The amount is at least 1000.").res();
        JsonObject p = new JsonObject();
        p.addProperty("id", store.newId());
        p.addProperty("amount", amount);
        b.payments.add(p);
        JsonObject res = new JsonObject();
        res.addProperty("url", store.base + "/pay/" + p.get("id").getAsInt());
        return Res.ok(res);
    }

    /** The payment gateway's page, a stand-in: the charge stays unpaid (only Store.payCharge pays it); it links back to the app. */
    private Res pay(Req r) {
        for (Biz b : store.businesses)
            for (JsonObject p : b.payments)
                if (p.get("id").getAsInt() == id(r.value))
                    return html("<html><body>Not paid: " + p.get("amount").getAsLong()
                            + ". <a href=\"chitvabiz://payment.charge\">Back to the app</a></body></html>");
        return Res.message(404, "Unknown payment");
    }

    private Res createSettlement(Biz b, JsonObject o) {
        long amount = parseLong(str(o, "amount"), 0);
        if (amount <= 0)
            return Errors.of("amount", "Enter the amount.").res();
        if (empty(str(b.bank, "shaba")))
            return Res.message(406, "Enter your bank account first.");
        if (amount < store.data.get("minSettlement").getAsLong())
            return Res.message(406, "The amount is less than " + store.data.get("minSettlement").getAsLong() + ".");
        if (amount > b.charge)
            return Res.message(406, "The amount is more than your balance.");
        b.charge -= amount;
        JsonObject s = new JsonObject();
        s.addProperty("id", store.newId());
        s.addProperty("amount", amount);
        s.addProperty("status", 1);
        s.addProperty("description", "");
        s.addProperty("requestDate", Store.dayText(store.today));
        s.addProperty("requestTime", new SimpleDateFormat("HH:mm").format(new Date()));
        b.settlements.add(s);
        return Res.ok(s);
    }

    private Res settlements(Biz b, Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject s : newestFirst(b.settlements))
            items.add(s);
        JsonObject o = page(items, (int) parseLong(r.query.get("startId"), -1));
        o.addProperty("currentCharge", b.charge);
        o.add("minAmount", store.data.get("minSettlement"));
        return Res.ok(o);
    }

    private Res bankAccount(Biz b) {
        JsonArray banks = new JsonArray();
        for (JsonElement x : store.data.getAsJsonArray("banks")) {
            JsonObject bank = x.getAsJsonObject().deepCopy();
            bank.addProperty("logo", store.abs(str(bank, "logo")));
            banks.add(bank);
        }
        JsonObject o = b.bank.deepCopy();
        o.add("banks", banks);
        return Res.ok(o);
    }

    private Res saveBankAccount(Biz b, JsonObject o) {
        String shaba = latin(trim(str(o, "shaba"))), card = latin(trim(str(o, "cardNumber"))), account = latin(trim(str(o, "accountNumber")));
        Errors e = new Errors();
        if (shaba != null && !shaba.toUpperCase().replaceFirst("^IR", "").matches("\\d{24}"))
            e.add("shaba", "The Sheba number has 24 digits after IR.");
        if (card != null && !card.replace(" ", "").replace("-", "").matches("\\d{16}"))
            e.add("cardNumber", "The card number has 16 digits.");
        if (account != null && !account.matches("[0-9.\\-]{5,}"))
            e.add("accountNumber", "The account number is not valid.");
        if (e.any())
            return e.res();
        for (String k : new String[]{"shaba", "cardNumber", "accountNumber", "bankName"})
            if (o.has(k))
                b.bank.addProperty(k, trim(str(o, k)));
        return Res.ok();
    }

    private Res createTransaction(Biz b, JsonObject o) {
        long amount = parseLong(str(o, "amount"), 0);
        JsonObject staff = b.staff.get(num(o, "staffId", -1));
        Errors e = new Errors();
        if (amount <= 0)
            e.add("amount", "Enter the amount.");
        if (staff == null)
            e.add("staffId", "Choose a staff member.");
        if (e.any())
            return e.res();
        JsonObject client = b.clients.get(num(o, "clientId", -1));
        JsonObject service = b.services.get(num(o, "serviceId", -1));
        JsonObject t = new JsonObject();
        t.addProperty("id", store.newId());
        t.addProperty("title", service != null ? str(service, "name") : "Sale");
        t.addProperty("clientId", client == null ? -1 : client.get("id").getAsInt());
        t.addProperty("clientName", client != null ? str(client, "fullName") : str(o, "clientName"));
        t.addProperty("serviceName", service == null ? null : str(service, "name"));
        t.addProperty("staffName", str(staff, "fullName"));
        t.addProperty("dayOfYear", num(o, "dayOfYear", store.today));
        t.addProperty("timeOfDay", str(o, "timeOfDay"));
        t.addProperty("amount", amount);
        t.addProperty("description", str(o, "description"));
        b.transactions.add(t);
        return Res.ok(t);
    }

    // ================================================================ blog, notifications, support, flyers

    private Res blogList(Req r) {
        int category = (int) parseLong(r.query.get("categoryId"), -1);
        JsonArray items = new JsonArray();
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement p : store.data.getAsJsonArray("blogPosts"))
            posts.add(p.getAsJsonObject());
        for (JsonObject p : newestFirst(posts)) {
            if (category > 0 && p.get("categoryId").getAsInt() != category)
                continue;
            JsonObject x = new JsonObject();
            x.add("id", p.get("id"));
            x.add("listTitle", p.get("listTitle"));
            x.addProperty("thumbnail", store.abs(str(p, "thumbnail")));
            for (JsonElement c : store.data.getAsJsonArray("blogCategories"))
                if (c.getAsJsonObject().get("id").equals(p.get("categoryId")))
                    x.add("category", c.getAsJsonObject().get("name"));
            x.add("updateDateStr", p.get("updateDateStr"));
            items.add(x);
        }
        return Res.ok(page(items, (int) parseLong(r.query.get("lastId"), -1)));
    }

    private Res blogDesc(int id) {
        for (JsonElement p : store.data.getAsJsonArray("blogPosts"))
            if (p.getAsJsonObject().get("id").getAsInt() == id)
                return html("<html><head><meta charset=\"utf-8\"></head><body><h2>" + str(p.getAsJsonObject(), "listTitle")
                        + "</h2>" + str(p.getAsJsonObject(), "content") + "</body></html>");
        return Res.message(404, "Unknown post");
    }

    private Res notifications(Biz b, String lastId) {
        JsonArray items = new JsonArray();
        for (JsonObject n : newestFirst(b.notifications))
            items.add(n);
        return Res.ok(page(items, lastId.isEmpty() ? -1 : id(lastId)));
    }

    private Res seenNotification(Biz b, int id) {
        for (JsonObject n : b.notifications)
            if (n.get("id").getAsInt() == id) {
                n.addProperty("isVisited", true);
                return Res.ok();
            }
        return Res.message(404, "Unknown notification");
    }

    private Res supportAndFaq() {
        JsonArray groups = store.data.getAsJsonArray("faq").deepCopy();
        for (JsonElement g : groups)
            for (JsonElement c : array(g.getAsJsonObject(), "childs"))
                c.getAsJsonObject().addProperty("url", store.abs(str(c.getAsJsonObject(), "url")));
        JsonObject o = new JsonObject();
        o.add("supportPhoneNumber", store.data.get("supportPhoneNumber"));
        o.add("questions", groups);
        return Res.ok(o);
    }

    /**
     * Chat, oldest first: no id = the newest page; +id = the messages after it; -id = the page
     * before it, led by the message id itself (LoadOldMessages skips item 0, the one it has).
     */
    private Res messages(Biz b, String value) {
        b.unreadMessages = 0;
        int id = value.isEmpty() ? 0 : id(value), end = b.messages.size(), from;
        JsonArray items = new JsonArray();
        if (id > 0) {
            from = end;
            for (int i = 0; i < end; i++)
                if (b.messages.get(i).get("id").getAsInt() > id && from == end)
                    from = i;
        } else {
            for (int i = 0; i < b.messages.size(); i++)
                if (id < 0 && b.messages.get(i).get("id").getAsInt() == -id) {
                    end = i;
                    items.add(b.messages.get(i));
                }
            from = Math.max(0, end - PAGE);
        }
        for (JsonObject m : b.messages.subList(from, end))
            items.add(m);
        JsonObject o = new JsonObject();
        o.addProperty("hasMore", id <= 0 && from > 0);
        o.add("items", items);
        return Res.ok(o);
    }

    private Res sendMessage(Biz b, User u, JsonObject o) {
        if (empty(trim(str(o, "text"))))
            return Errors.of("text", "Write a message.").res();
        JsonObject m = store.message(str(o, "text"), str(u.biz.staff.get(u.staffId), "fullName"), true);
        b.messages.add(m);
        return Res.ok(m);
    }

    private Res flyerList() {
        JsonArray items = new JsonArray();
        for (JsonElement f : store.data.getAsJsonArray("flyers")) {
            JsonObject x = new JsonObject();
            x.add("id", f.getAsJsonObject().get("id"));
            x.add("title", f.getAsJsonObject().get("title"));
            x.addProperty("imageUrl", store.abs(str(f.getAsJsonObject(), "imageUrl")));
            items.add(x);
        }
        return items(items);
    }

    private JsonObject flyer(int id) {
        for (JsonElement f : store.data.getAsJsonArray("flyers"))
            if (f.getAsJsonObject().get("id").getAsInt() == id)
                return f.getAsJsonObject();
        return null;
    }

    private Res flyerDetail(Biz b, int id) {
        JsonObject f = flyer(id);
        if (f == null)
            return Res.message(404, "Unknown flyer");
        JsonObject o = f.deepCopy();
        o.remove("images");
        o.addProperty("image", store.abs(str(f, "image")));
        o.addProperty("imageUrl", store.abs(str(f, "imageUrl")));
        o.add("shareInfo", portfolio(b).json.getAsJsonObject().get("shareInfo"));
        return Res.ok(o);
    }

    private Res flyerImages(int id) {
        JsonObject f = flyer(id);
        if (f == null)
            return Res.message(404, "Unknown flyer");
        JsonArray items = new JsonArray();
        for (JsonElement i : f.getAsJsonArray("images")) {
            JsonObject x = i.getAsJsonObject().deepCopy();
            x.addProperty("imageUrl", store.abs(str(x, "imageUrl")));
            items.add(x);
        }
        return items(items);
    }

    // ================================================================ files and pages

    private Res file(Req r) {
        byte[] bytes = store.files.get(r.value);
        return bytes == null ? Res.message(404, "Unknown file") : Res.raw("image/jpeg", bytes);
    }

    private Res page(Req r) {
        JsonObject pages = store.data.getAsJsonObject("pages");
        return pages.has(r.value) ? html(pages.get(r.value).getAsString()) : Res.message(404, "Unknown page");
    }

    private static Res html(String html) {
        return Res.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ================================================================ helpers

    /** Keeps the multipart "image" part as the record's image, or clears it on RemoveImage. */
    private void image(Req r, JsonObject into, String key, String remove) {
        Part p = r.parts.get("image");
        if (p != null && p.bytes.length > 0) {
            if (str(into, key) != null)
                store.files.remove(fileName(str(into, key)));
            into.addProperty(key, store.keepFile(p.bytes));
        } else if (Boolean.parseBoolean(remove)) {
            if (str(into, key) != null)
                store.files.remove(fileName(str(into, key)));
            into.add(key, JsonNull.INSTANCE);
        } else if (!into.has(key))
            into.add(key, JsonNull.INSTANCE);
    }

    private Res delete(Map<Integer, JsonObject> records, JsonObject o) {
        return records.remove(num(o, "id", -1)) == null ? Res.message(404, "Unknown id") : Res.ok();
    }

    private static Res items(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        return Res.ok(o);
    }

    private static Res count(long count) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return Res.ok(o);
    }

    /** {items, hasMore}: the PAGE items after the one with id afterId (-1 = from the start). */
    private static JsonObject page(JsonArray all, int afterId) {
        int from = 0;
        if (afterId >= 0)
            for (int i = 0; i < all.size(); i++)
                if (all.get(i).getAsJsonObject().get("id").getAsInt() == afterId)
                    from = i + 1;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++)
            items.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("hasMore", from + PAGE < all.size());
        return o;
    }

    private static JsonArray sorted(Iterable<JsonObject> records, String key) {
        List<JsonObject> list = new ArrayList<>();
        records.forEach(list::add);
        list.sort(Comparator.comparing(x -> num(x, key, 0)));
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records);
        list.sort(Comparator.comparing((JsonObject x) -> x.get("id").getAsInt()).reversed());
        return list;
    }

    private User userByPhone(String phone) {
        for (User u : store.users.values())
            if (phone != null && phone.equals(u.phoneNumber))
                return u;
        return null;
    }

    private static void checkUserName(Errors e, String field, String userName, boolean required) {
        if (empty(userName)) {
            if (required)
                e.add(field, "Enter a user name.");
        } else if (!userName.matches("[A-Za-z0-9_.]{3,}"))
            e.add(field, "Use at least 3 Latin letters, digits, '.' or '_'.");
    }

    private static void checkPassword(Errors e, String password, String confirm) {
        if (password == null || password.length() < 6)
            e.add("password", "The password has at least 6 characters.");
        else if (!password.equals(confirm))
            e.add("confirmPassword", "The passwords do not match.");
    }

    private static boolean mobile(String phone) {
        return phone != null && phone.matches("09\\d{9}");
    }

    /** A model value under its camelCase or PascalCase key (AddStaff sends PascalCase). */
    private static String any(JsonObject m, String key) {
        String v = str(m, key);
        return v != null ? v : str(m, Character.toUpperCase(key.charAt(0)) + key.substring(1));
    }

    private static String fileName(String url) {
        if (url == null)
            return null;
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static List<Integer> ints(String csv) {
        List<Integer> list = new ArrayList<>();
        if (csv != null)
            for (String s : csv.split(","))
                if (!s.trim().isEmpty())
                    list.add(Integer.parseInt(s.trim()));
        return list;
    }

    private static JsonArray toArray(List<Integer> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static int id(String s) {
        return (int) parseLong(s, -1);
    }

    private static long parseLong(String s, long def) {
        try {
            return s == null || s.trim().isEmpty() ? def : (long) Double.parseDouble(latin(s).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** s with its Persian and Arabic-Indic digits as Latin ones: the app sends numbers as it shows them. */
    private static String latin(String s) {
        if (s == null)
            return null;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++)
            if (c[i] >= '\u06f0' && c[i] <= '\u06f9' || c[i] >= '\u0660' && c[i] <= '\u0669')
                c[i] = (char) ('0' + c[i] - (c[i] >= '\u06f0' ? '\u06f0' : '\u0660'));
        return new String(c);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
