/*
 * End-to-end Robolectric tests of the appointments screens, driven through AppDriver against an
 * in-process server store. setUp registers and logs in a business, then uses server calls to
 * create the Hair group, the Haircut service and one client. Each test then launches the app
 * through Splash, taps through real views, and checks both the screen text and the JSON rows held
 * in biz. Shared helpers cover repeated flows: a new time reservation, the checkout, a grouped
 * booking and moving a booked service. push and pushed feed a data message to
 * MyFireBaseMessagingService and check the posted notification and the intents behind it.
 */
package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.example.m3000j.chitvabiz.galritro_Notification.MyFireBaseMessagingService;
import com.example.m3000j.chitvabiz.galritro_Pages.Notifications;
import com.example.m3000j.chitvabiz.galritro_Pages.SeenNotification;
import com.example.m3000j.chitvabiz.galritro_Pages.SetNewService;
import com.example.m3000j.chitvabiz.galritro_Pages.SetTimeReservation;
import com.google.firebase.messaging.RemoteMessage;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import java.util.Collections;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;
import android.widget.TextView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.AddMenu;
import com.example.m3000j.chitvabiz.galritro_Pages.AppointmentDetails;
import com.example.m3000j.chitvabiz.galritro_Pages.Appointments;
import com.example.m3000j.chitvabiz.galritro_Pages.FilterAppointments;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Appointments tab: timeline, filter, details, new appointment, time reservations, notifications, push. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * Made fresh in each setUp and stopped in tearDown, so no test sees another's server state or
     * screens.
     */
    private AppDriver app;
    /**
     * The store's record of the registered business, read directly by the tests: its appointments
     * map keyed by id, its transactions list and its currentFilter.
     */
    private Store.Biz biz;
    /**
     * Filled by setUp. ownerId is the staffId the store gave the salon1 user, and the pickers list
     * it as "Owner salon1".
     */
    private int ownerId, serviceId, clientId;

    /**
     * The steps run in a fixed order: register, log in, then the api calls, which run as the
     * logged-in business and so need the login first.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        ownerId = app.server.store().user("salon1").staffId;
        // The group's id becomes the service's categoryId, which is why the service pickers may
        // show "Hair" before "Haircut".
        int groupId = api("apiCreateGroup", "{\"name\":\"Hair\"}").get("id").getAsInt();
        // One time-price of 30 minutes at 100000, offered only by the owner, so every booking made
        // from it in these tests spans 30 minutes unless a test passes another duration.
        serviceId = api("apiCreateService", "{\"name\":\"Haircut\",\"categoryId\":" + groupId
                + ",\"staffIds\":[" + ownerId + "],\"timePrices\":[{\"duration\":30,\"price\":100000,\"priceType\":1}]}").get("id").getAsInt();
        // This mobile number is later looked for on the details page in Persian digits.
        clientId = api("apiCreateContact", "{\"fullName\":\"Sara Client\",\"mobilePhone\":\"09351112233\"}").get("id").getAsInt();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A call of the logged-in business to the server, as an earlier session would have made it. */
    private JsonObject api(String member, String json) throws Exception {
        // app.call returns the server's answer as JSON text, which is parsed here; Gson's
        // getAsJsonObject throws if the answer is not a JSON object, so a failed call shows up as
        // an exception in setUp or the test.
        return JsonParser.parseString(app.call(member, json, null)).getAsJsonObject();
    }

    private Home launch() {
        // The app starts as Android would start it from the launcher; since setUp already logged
        // in, Splash is expected to hand over to Home, and the cast fails the test if anything
        // else ends up in front.
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return (Home) app.current();
    }

    private View screen() {
        // The decor view covers the whole window, so searches also reach views inside fragments.
        return app.current().getWindow().getDecorView();
    }

    private View tap(String text) {
        // The failure message includes all the text on screen, which shows what was there instead
        // when a label is missing.
        View v = AppDriver.find(screen(), text);
        assertNotNull(text + " not on screen: " + AppDriver.text(screen()), v);
        app.click(v);
        return v;
    }

    private JsonObject reservation(String note) {
        // Walks every stored row and returns the first time reservation whose internal note equals
        // the given text, or null if there is none, so tests can assert both presence and absence.
        for (JsonObject a : biz.appointments.values())
            if (a.get("isTimeReservation").getAsBoolean() && note.equals(a.get("internalNote").getAsString())) return a;
        return null;
    }

    /** Home's Add sheet -> new time reservation, with a reason and the owner chosen. */
    private void newTimeReservation(String reason) {
        // Tab index 2 of Home's tab widget opens the Add sheet, which offers both a new
        // appointment and a new time reservation.
        app.click(Home.tabWidget.getChildTabViewAt(2));
        app.click(app.current().findViewById(R.id.txtNewTimeReservation));
        assertTrue(app.current() instanceof AddMenu);
        ((EditText) app.current().findViewById(R.id.reasonValue)).setText(reason);
        app.click(app.current().findViewById(R.id.staff_rel));
        tap("Owner salon1");
        // a fixed start, 20:00, so that two reservations made in a row overlap whatever the clock says
        app.click(app.current().findViewById(R.id.time_detail_linear));
        // The dialog opened last is taken as the time dialog that the click just opened.
        Dialog time = app.dialogs().get(app.dialogs().size() - 1);
        GalritroTimePicker picker = time.findViewById(R.id.timePicker);
        picker.hourNumberPicker.setValue(20);
        picker.minuteNumberPicker.setValue(0);
        app.click(time.findViewById(R.id.okbut));
        // Only taps save; each caller checks the outcome itself, since the second of two
        // overlapping reservations ends on a question dialog rather than on Home.
        app.click(app.current().findViewById(R.id.save));
    }

    /**
     * A booking seeded in the store with status 2 for today at 10:00 appears on the first screen
     * under its staff column, labelled as client, two spaces, a dash, two spaces, then the
     * service.
     */
    @Test
    public void timelineShowsTheDaysBooking() throws Exception {
        app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 2);
        launch();
        assertTrue(app.topFragment() instanceof Appointments);
        assertNotNull(AppDriver.find(screen(), "Owner salon1"));
        assertNotNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));
    }

    /**
     * The reservation is stored for the owner on the store's today and shows on Home's timeline by
     * its reason.
     */
    @Test
    public void newTimeReservationFromTheAddSheetShowsOnTheTimeline() throws Exception {
        launch();
        newTimeReservation("Lunch");

        JsonObject stored = reservation("Lunch");
        assertNotNull(stored);
        assertEquals(ownerId, stored.get("staffId").getAsInt());
        assertEquals(app.server.store().today, stored.get("dayOfYear").getAsInt());
        assertTrue(app.current() instanceof Home);
        assertTrue(AppDriver.text(screen()), AppDriver.text(screen()).contains("Lunch"));
    }

    /**
     * Saving with an empty reason only raises the toast; the page stays open and the store gets no
     * row.
     */
    @Test
    public void timeReservationWithoutAReasonIsNotSent() throws Exception {
        launch();
        app.click(Home.tabWidget.getChildTabViewAt(2));
        app.click(app.current().findViewById(R.id.txtNewTimeReservation));
        app.click(app.current().findViewById(R.id.save));

        assertEquals(app.app.getString(R.string.please_enter_your_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof AddMenu);
        assertTrue(biz.appointments.isEmpty());
    }

    /**
     * Both reservations start at 20:00, so the second overlaps the first. Until Yes is tapped, no
     * "Meeting" row exists; after it, both rows are stored at 20:00 and the app returns to Home.
     */
    @Test
    public void overlappingTimeReservationAsksAndYesSendsItWithIgnoreConflict() throws Exception {
        launch();
        newTimeReservation("Lunch");
        newTimeReservation("Meeting");

        Dialog ask = app.dialogs().get(app.dialogs().size() - 1);
        assertTrue(AppDriver.text(ask.getWindow().getDecorView()).contains("overlaps another time reservation"));
        assertNull(reservation("Meeting"));
        app.click(ask.findViewById(R.id.Button_Yes));

        assertNotNull(reservation("Meeting"));
        assertEquals("20:00", reservation("Lunch").get("startTime").getAsString());
        assertEquals("20:00", reservation("Meeting").get("startTime").getAsString());
        assertTrue(app.current() instanceof Home);
    }

    /**
     * Status 2 is the waiting state shown with a confirm button; after confirming, the stored row
     * reads 4 and the button is hidden.
     */
    @Test
    public void confirmingAWaitingBookingInItsDetails() throws Exception {
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 2);
        launch();
        tap("Sara Client  -  Haircut");
        assertTrue(app.topFragment() instanceof AppointmentDetails);
        assertTrue(AppDriver.text(screen()).contains(Operations.ReplaceNumEnToFa("09351112233")));

        app.click(app.current().findViewById(R.id.btnConfirm));

        assertEquals(4, booking.get("status").getAsInt());
        assertEquals(View.GONE, app.current().findViewById(R.id.btnConfirm).getVisibility());
    }

    /**
     * The row's status is changed in the store after the details page has loaded, so the app still
     * offers confirm. The server's refusal reaches the user as a dialog, and the status stays 7.
     */
    @Test
    public void statusChangeTheServerNoLongerAllowsShowsItsMessage() throws Exception {
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 2);
        launch();
        tap("Sara Client  -  Haircut");
        booking.addProperty("status", 7); // the client cancels meanwhile

        app.click(app.current().findViewById(R.id.btnConfirm));

        Dialog error = app.dialogs().get(app.dialogs().size() - 1);
        assertTrue(AppDriver.text(error.getWindow().getDecorView()).contains("can't be set to"));
        assertEquals(7, booking.get("status").getAsInt());
    }

    /**
     * Builds the booking reference that notifications and pushes carry as their value, for example
     * {"id":5,"date":14050101,"time":"10:00"}; date is the row's dayOfYear, which holds a packed
     * year, month and day.
     */
    private String appointmentValue(JsonObject booking) {
        return "{\"id\":" + booking.get("id").getAsInt() + ",\"date\":" + booking.get("dayOfYear").getAsInt()
                + ",\"time\":\"" + booking.get("startTime").getAsString() + "\"}";
    }

    /**
     * The notification's value points at the seeded booking, so tapping its title marks it visited
     * in the store and opens that booking's details inside Home.
     */
    @Test
    public void notificationsListOpensTheBookingAndMarksItSeen() throws Exception {
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 2);
        JsonObject note = app.server.store().addNotification(biz, 1, 0, "New booking", appointmentValue(booking), "Sara booked a haircut", true);
        launch();
        app.click(app.current().findViewById(R.id._Txt_Notify));
        assertTrue(app.topFragment() instanceof Notifications);
        assertNotNull(AppDriver.find(screen(), "Sara booked a haircut"));

        tap("New booking");

        assertTrue(note.get("isVisited").getAsBoolean());
        assertTrue(app.current() instanceof Home);
        assertTrue(app.topFragment() instanceof AppointmentDetails);
        assertNotNull(AppDriver.find(screen(), "Sara Client"));
    }

    /** The push server's data message for the logged-in business. */
    private Map<String, String> push(String type, String id, String target, String value) {
        // Every field is a string, as in an FCM data message. Title and content are built from the
        // type, so a push of type "1" carries "Title 1" and "Content 1", which pushed compares
        // with the notification.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("userName", "salon1");
        data.put("id", id);
        data.put("target", target);
        data.put("value", value);
        data.put("title", "Title " + type);
        data.put("content", "Content " + type);
        data.put("requireAck", "true");
        return data;
    }

    /**
     * Delivers one data message and returns the intents behind the notification's tap. The first
     * intent depends on the push type; the second always opens SeenNotification, carrying the
     * push's requireAck and its id as an int.
     */
    private List<Intent> pushed(Map<String, String> data, int notificationId) {
        List<DataSource> played = new ArrayList<>();
        // Robolectric asks this provider for every media source a MediaPlayer opens, so the local
        // list counts the sounds this single push plays; each is given a 500 ms length and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // create() runs the service's onCreate before the message is delivered, as the system
        // would.
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The id to look up is chosen by the caller: the booking's id for appointment pushes and
        // the push's own id for the other types.
        Notification n = manager.getNotification(notificationId);
        assertNotNull(n);
        assertEquals(data.get("title"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(data.get("content"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, played.size()); // the sound: MediaPlayer.create(R.raw.man)
        // The PendingIntent holds several intents, started together when the notification is
        // tapped; Robolectric's shadow exposes them in order.
        List<Intent> intents = Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
        assertEquals(2, intents.size());
        assertEquals(SeenNotification.class.getName(), intents.get(1).getComponent().getClassName());
        assertEquals("true", intents.get(1).getStringExtra("requireAck"));
        assertEquals(Integer.parseInt(data.get("id")), intents.get(1).getIntExtra("id", -1));
        return intents;
    }

    /**
     * The notification row's id is used as the push id, and the booking id as the notification id.
     * The Home intent carries the booking's status 2, its id, and hour 10, taken from the "10:00"
     * start.
     */
    @Test
    public void appointmentPushPostsANotificationWhoseTapOpensTheBooking() throws Exception {
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 2);
        JsonObject note = app.server.store().addNotification(biz, 1, 0, "Title 1", appointmentValue(booking), "Content 1", true);
        Map<String, String> data = push("1", note.get("id").getAsString(), "0", appointmentValue(booking));

        List<Intent> intents = pushed(data, booking.get("id").getAsInt());
        Intent home = intents.get(0);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("status", 0));
        assertEquals(booking.get("id").getAsInt(), home.getIntExtra("appointmentId", -1));
        assertEquals(10, home.getIntExtra("hour", -1));

        // the tap, as Android starts the intents of the PendingIntent
        app.launch(Home.class, home);
        app.launch(SeenNotification.class, intents.get(1));
        assertTrue(app.topFragment() instanceof AppointmentDetails);
        assertTrue(note.get("isVisited").getAsBoolean());
    }

    /**
     * Pushes of type 2 are chosen by target. Target 1 opens Home with the title and message,
     * target 4 opens the value as a link, and target 3 turns a package name into a market details
     * URI. Each push uses its own id so that every notification can be looked up separately.
     */
    @Test
    public void messageAndChatPushesOpenHomeWithTheirExtras() throws Exception {
        Intent home = pushed(push("2", "71", "1", ""), 71).get(0);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("Content 2", home.getStringExtra("message"));
        assertEquals("Title 2", home.getStringExtra("title"));

        Intent link = pushed(push("2", "72", "4", "https://example.org/offer"), 72).get(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/offer", link.getDataString());

        Intent market = pushed(push("2", "73", "3", "com.example.app"), 73).get(0);
        assertEquals("market://details?id=com.example.app", market.getDataString());

        // the device's task list: the app in front on Home, not on Support
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.app, Home.class);
        shadowOf((ActivityManager) app.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // With Home reported as the top activity, a type 3 push opens Home with status 3.
        Intent chat = pushed(push("3", "74", "0", "74"), 74).get(0);
        assertEquals(Home.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("status", 0));
    }

    /**
     * The message names another user, so none of the app's notifications are posted.
     */
    @Test
    public void pushForAnotherUserIsNotShown() throws Exception {
        Map<String, String> data = push("1", "80", "0", "{\"id\":80,\"date\":14050101,\"time\":\"10:00\"}");
        data.put("userName", "someone-else");
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /**
     * Walks the whole Add-sheet flow: client search, service picker, staff picker, then two saves,
     * one for the service editor and one for the appointment page. The result is the only stored
     * row, and it is booked with status 4.
     */
    @Test
    public void newAppointmentFromTheAddSheetIsBookedAndShown() throws Exception {
        launch();
        app.click(Home.tabWidget.getChildTabViewAt(2));
        app.click(app.current().findViewById(R.id.txtNewAppointment));
        assertTrue(app.current() instanceof AddMenu);
        EditText search = app.current().findViewById(R.id.clientSearchEdit);
        // Focus comes first, and each step settles so that the search and list updates queued on
        // the main looper have run before the list is read.
        search.requestFocus();
        app.settle();
        search.setText("Sara");
        app.settle();
        ListView clients = app.current().findViewById(R.id.listClients);
        // The first row of the filtered client list is clicked as a user would, with position 0.
        clients.performItemClick(clients.getChildAt(0), 0, 0);
        app.settle();
        tap(app.app.getString(R.string.title_select_service));
        app.click(app.current().findViewById(R.id.service_rel));
        // The service picker may show groups first; if Haircut is not yet listed, opening its
        // group reveals it.
        if (AppDriver.find(screen(), "Haircut") == null) tap("Hair");
        tap("Haircut");
        app.click(app.current().findViewById(R.id.staff_rel));
        tap("Owner salon1");
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetNewService
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetAppointment

        JsonObject booked = null;
        // Keeps the last row in the map's iteration order; with only this booking stored, that row
        // is the new one.
        for (JsonObject a : biz.appointments.values()) booked = a;
        assertNotNull(booked);
        assertEquals(clientId, booked.get("clientId").getAsInt());
        assertEquals(serviceId, booked.get("serviceId").getAsInt());
        assertEquals(ownerId, booked.get("staffId").getAsInt());
        assertEquals(4, booked.get("status").getAsInt());
        assertTrue(app.current() instanceof Home);
        assertNotNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));
    }

    /**
     * Three bookings with statuses 2, 4 and 1. The default filter already hides status 1, as the
     * first check shows. Tapping a status name in the filter toggles it, so 4 is turned off and 1
     * turned on, and after Apply only 2 and 1 are shown.
     */
    @Test
    public void filterByStatusHidesTheOtherBookings() throws Exception {
        int today = app.server.store().today;
        app.server.store().addAppointment(biz, ownerId, clientId, serviceId, today, "10:00", 30, 2);
        int other = api("apiCreateContact", "{\"fullName\":\"Mina Other\",\"mobilePhone\":\"09351112244\"}").get("id").getAsInt();
        app.server.store().addAppointment(biz, ownerId, other, serviceId, today, "12:00", 30, 4);
        int third = api("apiCreateContact", "{\"fullName\":\"Lida Absent\",\"mobilePhone\":\"09351112255\"}").get("id").getAsInt();
        app.server.store().addAppointment(biz, ownerId, third, serviceId, today, "14:00", 30, 1);
        launch();
        assertNull(AppDriver.find(screen(), "Lida Absent  -  Haircut"));
        app.click(app.current().findViewById(R.id._Txt_Options));
        assertTrue(app.topFragment() instanceof FilterAppointments);
        tap(Operations.getStatusName(4, app.current()));
        tap(Operations.getStatusName(1, app.current())); // near the end of the list
        app.click(app.current().findViewById(R.id.buttonApply));

        assertTrue(app.topFragment() instanceof Appointments);
        assertNotNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));
        assertNull(AppDriver.find(screen(), "Mina Other  -  Haircut"));
        assertNotNull(AppDriver.find(screen(), "Lida Absent  -  Haircut"));
        assertFalse(biz.currentFilter.getAsJsonArray("status").toString().contains("4"));
        assertTrue(biz.currentFilter.getAsJsonArray("status").toString().contains("1"));
    }

    /**
     * The filter keeps only the second staff member, who is then deleted through a separate server
     * call. Moving to another day reloads the timeline, which must come back as Appointments
     * without that column and without failing.
     */
    @Test
    public void aFilterOfOnlyAStaffMemberDeletedSinceLeavesAnEmptyTimelineOnAnotherDay() throws Exception {
        int second = api("apiCreateStaff", "{\"fullName\":\"Nima Second\"}").get("id").getAsInt();
        launch();
        app.click(app.current().findViewById(R.id._Txt_Options));
        app.click(app.current().findViewById(R.id.lnrSelectAllStaff)); // all of them off
        tap("Nima Second");
        app.click(app.current().findViewById(R.id.buttonApply));
        assertNotNull(AppDriver.find(screen(), "Nima Second"));
        app.call("apiDeleteStaff", "{\"id\":" + second + "}", null); // removed on another device

        // today is unpacked as year, month and day (for 14050101 that is 1405, 1, 1) and turned
        // into a day number, so the next or previous day can be found across month ends.
        int today = app.server.store().today, jdn = PersianCalendarUtils.jalaliToJdn(today / 10000, today / 100 % 100, today % 100);
        View week = AppDriver.pageInView(app.current().findViewById(R.id._Week_ViewPager));
        View tomorrow = AppDriver.find(week, Operations.ReplaceNumEnToFa(String.valueOf(PersianCalendarUtils.jdnToJalali(jdn + 1)[2])));
        // Tomorrow's cell can be missing when today is the last day of the visible week; the day
        // before is used instead.
        app.click(tomorrow != null ? tomorrow : AppDriver.find(week, Operations.ReplaceNumEnToFa(String.valueOf(PersianCalendarUtils.jdnToJalali(jdn - 1)[2]))));

        assertTrue(app.topFragment() instanceof Appointments);
        assertNull(AppDriver.find(screen(), "Nima Second"));
    }

    /**
     * The reservation is made through the API with seconds in its start. The timeline label opens
     * SetTimeReservation with the reason filled in; edit unlocks it, and save keeps the start at
     * 11:00 under the new reason. Deleting through the confirm dialog empties the store and the
     * timeline.
     */
    @Test
    public void timeReservationOnTheTimelineIsEditedThenDeleted() throws Exception {
        api("apiCreateTimeReservation", "{\"staffId\":" + ownerId + ",\"dayOfYear\":" + app.server.store().today
                + ",\"startTime\":\"11:00:00\",\"duration\":60,\"internalNote\":\"Break\"}");
        launch();
        tap("Time reservation  -  Break");
        assertTrue(app.topFragment() instanceof SetTimeReservation);
        View page = app.topFragment().getView();
        assertEquals("Break", ((EditText) page.findViewById(R.id.reasonValue)).getText().toString());

        app.click(page.findViewById(R.id.edit));
        ((EditText) page.findViewById(R.id.reasonValue)).setText("Long break");
        app.click(page.findViewById(R.id.save));
        assertNotNull(reservation("Long break"));
        assertEquals("11:00", reservation("Long break").get("startTime").getAsString());

        tap("Time reservation  -  Long break");
        app.click(app.topFragment().getView().findViewById(R.id.cardDelete));
        app.click(app.dialogs().get(app.dialogs().size() - 1).findViewById(R.id.Button_Yes));
        assertTrue(biz.appointments.isEmpty());
        assertNull(AppDriver.find(screen(), "Time reservation  -  Long break"));
    }

    /**
     * One notification exists before launch and a second arrives as a push afterwards; the badge
     * then reads two in Persian digits, and the 15:00 booking below the header can still be tapped
     * open.
     */
    @Test
    public void badgeCountsTheUnseenNotificationsAndTheTimelineStaysInReach() throws Exception {
        app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "15:00", 30, 2);
        app.server.store().addNotification(biz, 2, 1, "Hello", "", "First", false);
        launch();
        JsonObject note = app.server.store().addNotification(biz, 2, 1, "Again", "", "Second", true);
        pushed(push("2", note.get("id").getAsString(), "1", ""), note.get("id").getAsInt());
        app.settle();
        TextView badge = app.current().findViewById(R.id.notification_number);
        assertTrue(badge.isShown());
        assertEquals(Operations.ReplaceNumEnToFa("2"), badge.getText().toString());

        tap("Sara Client  -  Haircut"); // an afternoon booking, under the header with its badge
        assertTrue(app.topFragment() instanceof AppointmentDetails);
    }

    /**
     * The booking is added after the timeline loaded, so it is absent at first; returning from the
     * notifications page reloads the timeline, and the booking then shows.
     */
    @Test
    public void aBookingMadeMeanwhileShowsWhenTheTimelineComesBack() throws Exception {
        launch();
        app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 2);
        app.click(app.current().findViewById(R.id._Txt_Notify));
        assertNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));

        app.click(app.topFragment().getView().findViewById(R.id.back)); // the change poll runs

        assertTrue(app.topFragment() instanceof Appointments);
        assertNotNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));
    }

    /**
     * Adding a second Haircut in the details and saving stores a second row in the same group,
     * placed right after the first: the first starts at 10:00 and runs 30 minutes, so the second
     * starts at 10:30.
     */
    @Test
    public void aServiceAddedInTheDetailsIsSaved() throws Exception {
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 4);
        launch();
        tap("Sara Client  -  Haircut");
        app.click(app.topFragment().getView().findViewById(R.id.txtAddService));
        app.click(app.topFragment().getView().findViewById(R.id.service_rel));
        if (AppDriver.find(screen(), "Haircut") == null) tap("Hair");
        tap("Haircut");
        app.click(app.topFragment().getView().findViewById(R.id.staff_rel));
        tap("Owner salon1");
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetNewService
        assertTrue(app.topFragment() instanceof AppointmentDetails);
        app.click(app.topFragment().getView().findViewById(R.id.btnSaveChanges));

        List<JsonObject> group = new ArrayList<>();
        for (JsonObject a : biz.appointments.values())
            if (a.get("groupId").equals(booking.get("groupId"))) group.add(a);
        assertEquals(2, group.size());
        assertEquals("10:30", group.get(1).get("startTime").getAsString());
    }

    /**
     * Tab 3 lists the clients; txtCalendar on a client's profile starts a new appointment with
     * that client already chosen, so only the service and staff are picked.
     */
    @Test
    public void newAppointmentFromAClientsProfile() throws Exception {
        launch();
        app.click(Home.tabWidget.getChildTabViewAt(3));
        tap("Sara Client");
        app.click(app.topFragment().getView().findViewById(R.id.txtCalendar));
        assertTrue(AppDriver.text(app.topFragment().getView()).contains("Sara Client"));
        tap(app.app.getString(R.string.title_select_service));
        app.click(app.topFragment().getView().findViewById(R.id.service_rel));
        if (AppDriver.find(screen(), "Haircut") == null) tap("Hair");
        tap("Haircut");
        app.click(app.topFragment().getView().findViewById(R.id.staff_rel));
        tap("Owner salon1");
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetNewService
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetAppointment

        assertEquals(1, biz.appointments.size());
        JsonObject booked = biz.appointments.values().iterator().next();
        assertEquals(clientId, booked.get("clientId").getAsInt());
        assertEquals(serviceId, booked.get("serviceId").getAsInt());
        assertTrue(app.current() instanceof Home);
    }

    /**
     * The booking lies seven days ahead. Its date is repacked as year times 10000 plus month times
     * 100 plus day, so it cannot appear on today's timeline.
     */
    @Test
    public void nextWeeksDayShowsItsBooking() throws Exception {
        int today = app.server.store().today;
        int[] next = PersianCalendarUtils.jdnToJalali(PersianCalendarUtils.jalaliToJdn(today / 10000, today / 100 % 100, today % 100) + 7);
        app.server.store().addAppointment(biz, ownerId, clientId, serviceId, next[0] * 10000 + next[1] * 100 + next[2], "10:00", 30, 4);
        launch();
        assertNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));

        ViewPager weeks = app.current().findViewById(R.id._Week_ViewPager);
        // Passing false skips the page animation, and settle then lets the pager lay out the new
        // week before its page is read.
        weeks.setCurrentItem(weeks.getCurrentItem() - 1, false); // a swipe to the next week (the weeks run right to left)
        app.settle();
        View page = AppDriver.pageInView(weeks);
        assertNotNull(page);
        app.click(AppDriver.find(page, Operations.ReplaceNumEnToFa(String.valueOf(next[2]))));

        assertNotNull(AppDriver.find(screen(), "Sara Client  -  Haircut"));
    }

    /**
     * 25 notifications are more than the first page shows: the newest is listed at once and the
     * oldest only after scrolling. The loop scrolls at most 40 times, 400 pixels at a time, and
     * stops as soon as "Note 1" appears.
     */
    @Test
    public void notificationsLoadTheNextPageWhenScrolledDown() throws Exception {
        for (int i = 1; i <= 25; i++)
            app.server.store().addNotification(biz, 2, 1, "Note " + i, "", "Text " + i, false);
        launch();
        app.click(app.current().findViewById(R.id._Txt_Notify));
        RecyclerView list = app.topFragment().getView().findViewById(R.id.notificationList);
        assertNotNull(AppDriver.find(list, Operations.ReplaceNumEnToFa("Note 25")));

        for (int i = 0; i < 40 && AppDriver.find(list, Operations.ReplaceNumEnToFa("Note 1")) == null; i++) {
            list.scrollBy(0, 400); // the user scrolls down
            app.settle();
        }
        assertNotNull(AppDriver.find(list, Operations.ReplaceNumEnToFa("Note 1")));
    }

    /**
     * The price of 120000 and the bonus of 5000 check the booking out: its final price is 120000,
     * its status becomes 8, and the newest transaction holds 125000, the sum of the two.
     */
    @Test
    public void finalPriceChecksTheBookingOut() throws Exception {
        JsonObject booking = checkoutWithItsPriceTyped();
        View page = app.topFragment().getView();
        ((EditText) page.findViewById(R.id.bonusEdit)).setText("5000");
        app.click(page.findViewById(R.id.cardOK));

        assertEquals(120000, booking.get("finalPrice").getAsLong());
        assertEquals(8, booking.get("status").getAsInt());
        assertEquals(125000, biz.transactions.get(biz.transactions.size() - 1).get("amount").getAsLong());
    }

    /** The day's Haircut booked at 10:00, opened in its checkout (btnPrice) with 120000 typed as its price. */
    private JsonObject checkoutWithItsPriceTyped() {
        // Leaves the checkout page open with the price typed but not sent; each caller decides how
        // OK is tapped.
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 4);
        launch();
        tap("Sara Client  -  Haircut");
        app.click(app.topFragment().getView().findViewById(R.id.btnPrice));
        ((EditText) app.topFragment().getView().findViewById(R.id.priceEdit)).setText("120000");
        return booking;
    }

    /**
     * Taps the checkout's OK on a slow server, which serves each call holding its store: its answer
     * waits until what the user does meanwhile is done.
     */
    private void checkoutAnsweredAfter(Runnable meanwhile) {
        // The test thread holds the store's monitor, so the server cannot answer the checkout
        // call. The meanwhile action and the first settle run while the call is still pending.
        // Only after the lock is released does the second settle let the answer arrive on whatever
        // screen is left.
        synchronized (app.server.store()) {
            app.click(app.topFragment().getView().findViewById(R.id.cardOK));
            meanwhile.run();
            app.settle();
        }
        app.settle();
    }

    /** A booking of several Haircuts in one group, an hour apart from 10:00; in booking order. */
    private List<JsonObject> bookedGroup(int services) {
        // Each row is booked for 60 minutes, one hour after the previous, so 6 services run from
        // 10:00 to 15:00. Every row after the first takes the first row's groupId so that all of
        // them form one booking.
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < services; i++) {
            JsonObject row = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, (10 + i) + ":00", 60, 4);
            if (!rows.isEmpty()) row.add("groupId", rows.get(0).get("groupId")); // the same booking
            rows.add(row);
        }
        return rows;
    }

    /**
     * Each row's price is typed only once its start time is visible, as the list scrolls. At the
     * i-th row the price is (i+1)*11000, so the 15:00 row gets 66000. After OK each stored row
     * must hold the price typed next to its own time.
     */
    @Test
    public void pricesTypedDownTheScrolledCheckoutListEachGoToTheirService() throws Exception {
        List<JsonObject> rows = bookedGroup(6);
        launch();
        tap("Sara Client  -  Haircut");
        app.click(app.topFragment().getView().findViewById(R.id.btnPrice));
        RecyclerView list = app.topFragment().getView().findViewById(R.id.recyclerView);
        assertNull(AppDriver.find(list, Operations.ReplaceNumEnToFa("15:00"))); // the list is longer than the screen

        for (int i = 0; i < rows.size(); i++) {
            String time = Operations.ReplaceNumEnToFa((10 + i) + ":00");
            // Scrolls 100 pixels at a time, at most 20 times, until the row with this start time
            // is laid out.
            for (int s = 0; s < 20 && AppDriver.find(list, time) == null; s++) {
                list.scrollBy(0, 100); // the user scrolls down; the fields of the rows gone up are reused
                app.settle();
            }
            // The price field is looked up in the row that holds the time label, not by position,
            // because scrolled rows reuse their views.
            View row = (View) AppDriver.find(list, time).getParent();
            ((EditText) row.findViewById(R.id.priceEdit)).setText(String.valueOf((i + 1) * 11000));
        }
        app.click(app.topFragment().getView().findViewById(R.id.cardOK));

        for (int i = 0; i < rows.size(); i++)
            assertEquals("service at " + (10 + i) + ":00", (i + 1) * 11000, rows.get(i).get("finalPrice").getAsLong());
    }

    /**
     * The activity is recreated while the checkout call waits; once the answer arrives, the final
     * price is still stored.
     */
    @Test
    public void turningThePhoneWhileTheCheckoutIsSentDoesNotCrash() throws Exception {
        JsonObject booking = checkoutWithItsPriceTyped();
        checkoutAnsweredAfter(() -> app.current().recreate()); // the user turns the phone: the system makes the screen anew

        assertEquals(120000, booking.get("finalPrice").getAsLong());
    }

    /**
     * Back is pressed while the call waits; the price is still saved, and the booking's details
     * stay in front.
     */
    @Test
    public void backWhileTheCheckoutIsSentLeavesTheBookingOpen() throws Exception {
        JsonObject booking = checkoutWithItsPriceTyped();
        checkoutAnsweredAfter(() -> app.current().onBackPressed());

        assertEquals(120000, booking.get("finalPrice").getAsLong());
        assertTrue(app.topFragment() instanceof AppointmentDetails);
    }

    /** In the open details: the booked Haircut's row -> SetNewService, its start moved to the hour in the time dialog. */
    private void moveTheBookedHaircutTo(int hour) {
        // On the details page "Haircut" is the booked service's row, which opens its editor; only
        // the hour is changed, so the minutes stay at 00.
        tap("Haircut");
        assertTrue(app.topFragment() instanceof SetNewService);
        app.click(app.topFragment().getView().findViewById(R.id.time_detail_linear));
        Dialog time = app.dialogs().get(app.dialogs().size() - 1);
        ((GalritroTimePicker) time.findViewById(R.id.timePicker)).hourNumberPicker.setValue(hour);
        app.click(time.findViewById(R.id.okbut));
    }

    /**
     * Moving the service and saving both pages updates the same row: the store still holds only
     * the original id, now starting at 11:00.
     */
    @Test
    public void aBookedServiceMovedInItsEditorKeepsItsRowWhenSaved() throws Exception {
        int id = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 4).get("id").getAsInt();
        launch();
        tap("Sara Client  -  Haircut");
        moveTheBookedHaircutTo(11);
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetNewService
        app.click(app.topFragment().getView().findViewById(R.id.btnSaveChanges));

        assertEquals(Collections.singleton(id), biz.appointments.keySet());
        assertEquals("11:00", biz.appointments.get(id).get("startTime").getAsString());
    }

    /**
     * Leaving the editor with back throws away the new time: the details still show 10:00 - 10:30
     * in Persian digits, and the save-changes button stays hidden.
     */
    @Test
    public void aTimeChangeLeftWithBackLeavesTheBookedServiceAsItWas() throws Exception {
        app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 4);
        launch();
        tap("Sara Client  -  Haircut");
        moveTheBookedHaircutTo(11);
        app.click(app.topFragment().getView().findViewById(R.id.back)); // SetNewService, not saved

        assertTrue(app.topFragment() instanceof AppointmentDetails);
        assertNotNull(AppDriver.text(screen()), AppDriver.find(screen(), Operations.ReplaceNumEnToFa("10:00 - 10:30")));
        assertEquals(View.GONE, app.topFragment().getView().findViewById(R.id.btnSaveChanges).getVisibility());
    }

    /**
     * A push of type 1 about this booking arrives while its editor is open, with the new hour
     * chosen but not saved; saving afterwards still stores 11:00.
     */
    @Test
    public void aRefreshPushWhileTheBookedServiceIsEditedKeepsTheEdit() throws Exception {
        JsonObject booking = app.server.store().addAppointment(biz, ownerId, clientId, serviceId, app.server.store().today, "10:00", 30, 4);
        launch();
        tap("Sara Client  -  Haircut");
        moveTheBookedHaircutTo(11);
        // a push about this booking comes while its editor is open
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push("1", "90", "0", appointmentValue(booking))));
        app.settle();
        app.click(app.topFragment().getView().findViewById(R.id.save)); // SetNewService
        app.click(app.topFragment().getView().findViewById(R.id.btnSaveChanges));

        assertEquals("11:00", biz.appointments.get(booking.get("id").getAsInt()).get("startTime").getAsString());
    }
}
