package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.AppointmentDetails;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientMoreAppointment;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientMorePayment;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientProfile;
import com.example.m3000j.chitvabiz.galritro_Pages.Clients;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Importing phone contacts, filtering clients, a client's appointments, payments and photos. */
@RunWith(RobolectricTestRunner.class)
public class ClientRecordsTest {

    /** The phone's contacts as the Contacts provider gives them: name and number rows. */
    public static class PhoneContacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            List<String[]> sorted = new ArrayList<>(rows);
            sorted.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
            for (String[] row : sorted)
                if (args == null || row[0].toLowerCase().contains(args[0].replace("%", "").toLowerCase()))
                    cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppDriver app;
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        PhoneContacts.rows.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** One call to the server as the logged-in business (outside the app); returns its JSON. */
    private JSONObject call(String member, String json) throws Exception {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json);
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(app.server.url() + "/" + member).post(body)
                .header("Authorization", "Bearer " + Operations.getSharedPreferences().getString("access_token", "")).build()).execute()) {
            String text = response.body().string();
            assertTrue(text, response.isSuccessful());
            return new JSONObject(text.isEmpty() ? "{}" : text);
        }
    }

    private int client(String name, String phone) throws Exception {
        return call("apiCreateContact", "{\"fullName\":\"" + name + "\",\"mobilePhone\":\"" + phone + "\"}").getInt("id");
    }

    private JsonObject stored(String phone) {
        for (JsonObject c : biz.clients.values())
            if (phone.equals(c.get("mobilePhone").getAsString())) return c;
        return null;
    }

    private Clients openClients() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(3));
        return (Clients) app.topFragment();
    }

    private String screen() {
        return AppDriver.text(app.current().getWindow().getDecorView());
    }

    private View lastDialog() {
        List<Dialog> dialogs = app.dialogs();
        return dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }

    @Test
    public void importAddsTheCheckedPhoneContacts() throws Exception {
        client("Sara Ahmadi", "09120000001");
        PhoneContacts.rows.add(new String[]{"Ali Rezaei", "0912 111 2222"});
        PhoneContacts.rows.add(new String[]{"Zahra Mohammadi", "+989123334444"});
        PhoneContacts.rows.add(new String[]{"Sara Ahmadi", "09120000001"});
        Clients clients = openClients();

        app.click(clients.getView().findViewById(R.id.txtImportContacts));
        String list = AppDriver.text(lastDialog());
        assertTrue(list, list.contains("Ali Rezaei") && list.contains("Zahra Mohammadi"));
        assertFalse(list, list.contains("Sara Ahmadi"));

        app.click(lastDialog().findViewById(R.id.rltSelectAll));
        app.click(lastDialog().findViewById(R.id.cardImport));

        assertEquals("Ali Rezaei", stored("09121112222").get("fullName").getAsString());
        assertEquals("Zahra Mohammadi", stored("09123334444").get("fullName").getAsString());
        assertTrue(app.dialogs().isEmpty());
        assertTrue(screen(), screen().contains("Ali Rezaei"));
    }

    @Test
    public void contactsThatBecameClientsMeanwhileAreNotImportedAgain() throws Exception {
        PhoneContacts.rows.add(new String[]{"Ali Rezaei", "09121112222"});
        PhoneContacts.rows.add(new String[]{"Zahra Mohammadi", "09123334444"});
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtImportContacts));
        client("Zahra M.", "09123334444");

        // a part is imported: the rest stays in the list and the failure is offered a retry
        app.click(lastDialog().findViewById(R.id.rltSelectAll));
        app.click(lastDialog().findViewById(R.id.cardImport));
        assertNotNull(stored("09121112222"));
        assertEquals("Zahra M.", stored("09123334444").get("fullName").getAsString());
        assertTrue(screen(), AppDriver.text(lastDialog()).contains(app.app.getString(R.string.import_fail)));

        // the retry sends only the rest, which the server refuses (409): nothing more is stored
        app.click(lastDialog().findViewById(R.id.Button_Yes));
        assertEquals(2, biz.clients.size());
        String list = AppDriver.text(lastDialog());
        assertTrue(list, list.contains("Zahra Mohammadi") && !list.contains("Ali Rezaei"));
    }

    @Test
    public void profileListsTheClientsAppointmentsAndPaymentsAndOpensThem() throws Exception {
        int id = client("Sara Ahmadi", "09120000001");
        int staff = biz.staff.keySet().iterator().next();
        for (int i = 1; i <= 11; i++) {
            JsonObject a = app.server.store().addAppointment(biz, staff, id, -1, 14030100 + i, "10:00", 60, 8);
            a.addProperty("serviceName", "Haircut " + i); // the booked service's name and colour
            a.addProperty("borderColor", "4CAF50");
        }
        for (int i = 1; i <= 11; i++)
            call("apiCreateTransaction", "{\"amount\":" + (1000 * i) + ",\"staffId\":" + staff + ",\"clientId\":" + id
                    + ",\"dayOfYear\":" + (14030100 + i) + ",\"timeOfDay\":\"10:00\",\"description\":\"Payment " + i + "\"}");
        Clients clients = openClients();
        app.click(AppDriver.find(clients.getView(), "Sara Ahmadi"));
        ClientProfile profile = (ClientProfile) app.topFragment();
        assertTrue(screen(), screen().contains(Operations.ReplaceNumEnToFa("66,000"))); // 1000 + ... + 11000

        app.click(profile.getView().findViewById(R.id.lnrMoreAppointment));
        assertTrue(app.topFragment() instanceof ClientMoreAppointment);
        RecyclerView rows = app.topFragment().getView().findViewById(R.id.recyclerView);
        assertTrue(screen(), screen().contains(Operations.ReplaceNumEnToFa("10:00")));
        app.click(rows.getChildAt(0).findViewById(R.id.lnrRoot));
        assertTrue(String.valueOf(app.topFragment()), app.topFragment() instanceof AppointmentDetails);
        assertTrue(screen(), screen().contains("Haircut 11"));

        Operations.onBackPressedFragment(app.topFragment());
        app.settle();
        Operations.onBackPressedFragment(app.topFragment());
        app.settle();
        app.click(((ClientProfile) app.topFragment()).getView().findViewById(R.id.lnrMorePayment));
        assertTrue(app.topFragment() instanceof ClientMorePayment);
        assertTrue(screen(), screen().contains("Payment 11") && screen().contains("Payment 10"));
    }
}
