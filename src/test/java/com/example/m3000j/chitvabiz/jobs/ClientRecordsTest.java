package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.AppointmentDetails;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientMoreAppointment;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientMorePayment;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientProfile;
import com.example.m3000j.chitvabiz.galritro_Pages.Clients;
import com.example.m3000j.chitvabiz.galritro_Pages.FilterClientDetails;
import com.example.m3000j.chitvabiz.galritro_Pages.FilterClients;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Importing phone contacts, filtering clients, a client's appointments, payments and photos. */
@RunWith(RobolectricTestRunner.class)
public class ClientRecordsTest {

    /** The phone's contacts as the Contacts provider gives them: name and number rows. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static and shared by every test, so setUp clears it before each one.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Always these two columns, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Sorted on a copy, so the shared list keeps its insertion order.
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
        // Registered under the Contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** One call to the server as the logged-in business (outside the app); returns its JSON. */
    private JSONObject call(String member, String json) throws Exception {
        String text = app.call(member, json, null);
        // An empty reply becomes {}, because new JSONObject("") throws.
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    private int client(String name, String phone) throws Exception {
        // The JSON is built by concatenation, so names and phones must hold no quote or backslash.
        return call("apiCreateContact", "{\"fullName\":\"" + name + "\",\"mobilePhone\":\"" + phone + "\"}").getInt("id");
    }

    /**
     * Exact match on the stored phone form, such as 09121112222. Returns null if no client has it.
     */
    private JsonObject stored(String phone) {
        for (JsonObject c : biz.clients.values())
            if (phone.equals(c.get("mobilePhone").getAsString())) return c;
        return null;
    }

    private Clients openClients() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Tab index 3 is the Clients page, as the cast below relies on.
        app.click(Home.tabWidget.getChildTabViewAt(3));
        return (Clients) app.topFragment();
    }

    private String screen() {
        return AppDriver.text(app.current().getWindow().getDecorView());
    }

    private View lastDialog() {
        List<Dialog> dialogs = app.dialogs();
        // Returns the newest dialog. Throws if none is open.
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
        // Sara's number already belongs to a client, so she is left out of the import list.
        assertFalse(list, list.contains("Sara Ahmadi"));

        app.click(lastDialog().findViewById(R.id.rltSelectAll));
        app.click(lastDialog().findViewById(R.id.cardImport));

        // "0912 111 2222" is stored as 09121112222, and "+989123334444" as 09123334444.
        assertEquals("Ali Rezaei", stored("09121112222").get("fullName").getAsString());
        assertEquals("Zahra Mohammadi", stored("09123334444").get("fullName").getAsString());
        // A fully successful import closes the dialog.
        assertTrue(app.dialogs().isEmpty());
        assertTrue(screen(), screen().contains("Ali Rezaei"));
    }

    @Test
    public void contactsThatBecameClientsMeanwhileAreNotImportedAgain() throws Exception {
        PhoneContacts.rows.add(new String[]{"Ali Rezaei", "09121112222"});
        PhoneContacts.rows.add(new String[]{"Zahra Mohammadi", "09123334444"});
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtImportContacts));
        // Created after the list was opened, so the list still offers Zahra while the server
        // already holds her number.
        client("Zahra M.", "09123334444");

        // a part is imported: the rest stays in the list and the failure is offered a retry
        app.click(lastDialog().findViewById(R.id.rltSelectAll));
        app.click(lastDialog().findViewById(R.id.cardImport));
        assertNotNull(stored("09121112222"));
        // The existing client keeps its name. The import does not overwrite it.
        assertEquals("Zahra M.", stored("09123334444").get("fullName").getAsString());
        assertTrue(screen(), AppDriver.text(lastDialog()).contains(app.app.getString(R.string.import_fail)));

        // the retry sends only the rest, which the server refuses (409): nothing more is stored
        app.click(lastDialog().findViewById(R.id.Button_Yes));
        // Ali plus the earlier Zahra M.; the refused retry adds nothing.
        assertEquals(2, biz.clients.size());
        String list = AppDriver.text(lastDialog());
        assertTrue(list, list.contains("Zahra Mohammadi") && !list.contains("Ali Rezaei"));
    }

    @Test
    public void profileListsTheClientsAppointmentsAndPaymentsAndOpensThem() throws Exception {
        int id = client("Sara Ahmadi", "09120000001");
        int staff = biz.staff.keySet().iterator().next();
        for (int i = 1; i <= 11; i++) {
            // Day values run 14030101 to 14030111, so i = 11 is the latest.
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
        // 1000·(1+…+11) = 1000·66. It is shown with a thousands separator in Persian digits.
        assertTrue(screen(), screen().contains(Operations.ReplaceNumEnToFa("66,000"))); // 1000 + ... + 11000

        app.click(profile.getView().findViewById(R.id.lnrMoreAppointment));
        assertTrue(app.topFragment() instanceof ClientMoreAppointment);
        RecyclerView rows = app.topFragment().getView().findViewById(R.id.recyclerView);
        assertTrue(screen(), screen().contains(Operations.ReplaceNumEnToFa("10:00")));
        assertEquals(10 + 1, rows.getAdapter().getItemCount()); // a page and the footer row
        rows.scrollBy(0, 20000); // to the end: the next page loads
        app.settle();
        // All 11 appointments plus the footer row.
        assertEquals(11 + 1, rows.getAdapter().getItemCount());
        rows.scrollToPosition(0);
        app.settle();
        app.click(rows.getChildAt(0).findViewById(R.id.lnrRoot));
        assertTrue(String.valueOf(app.topFragment()), app.topFragment() instanceof AppointmentDetails);
        // Row 0 is the latest day (i = 11), so the list runs newest first.
        assertTrue(screen(), screen().contains("Haircut 11"));

        app.click(AppDriver.find(app.topFragment().getView(), "Back"));
        assertTrue(app.topFragment() instanceof ClientMoreAppointment);
        app.click(app.topFragment().getView().findViewById(R.id.back));
        app.click(((ClientProfile) app.topFragment()).getView().findViewById(R.id.lnrMorePayment));
        assertTrue(app.topFragment() instanceof ClientMorePayment);
        // The two latest payments must be listed.
        assertTrue(screen(), screen().contains("Payment 11") && screen().contains("Payment 10"));
    }
    @Test
    public void filtersNarrowTheListAndTheirDetailsSetTheirValues() throws Exception {
        int loyal = client("Sara Ahmadi", "09120000001");
        client("Mina Karimi", "09120000002");
        int staff = biz.staff.keySet().iterator().next();
        for (String time : new String[]{"10:00", "12:00"}) {
            JsonObject a = app.server.store().addAppointment(biz, staff, loyal, -1, app.server.store().today, time, 60, 8);
            for (String color : new String[]{"backgroundColor", "textColor", "borderColor"})
                a.addProperty(color, "4CAF50"); // the booked service's colours, shown on today's timeline
        }
        Clients clients = openClients();

        // a filter row and OK: clients without appointment
        filterBy(clients, 6, "Clients without appointment");
        assertTrue(screen(), screen().contains("Mina Karimi") && !screen().contains("Sara Ahmadi"));
        assertEquals(View.VISIBLE, app.topFragment().getView().findViewById(R.id.imgFilterDot).getVisibility());

        // a filter's details: at least 2 visits in the last month
        app.click(app.topFragment().getView().findViewById(R.id.txtFilter));
        RecyclerView rows = app.topFragment().getView().findViewById(R.id.recyclerView);
        // The third filter row's details. Sara has two appointments today, so "at least 2" must
        // include exactly 2.
        app.click(rows.getChildAt(2).findViewById(R.id.detail_icon));
        assertTrue(app.topFragment() instanceof FilterClientDetails);
        ((EditText) app.topFragment().getView().findViewById(R.id.leastVisit)).setText("2");
        ((EditText) app.topFragment().getView().findViewById(R.id.lastMonth)).setText("1");
        app.click(app.topFragment().getView().findViewById(R.id.btnOk));
        assertTrue(app.topFragment() instanceof Clients);
        assertTrue(screen(), screen().contains("Sara Ahmadi") && !screen().contains("Mina Karimi"));
    }

    @Test
    public void clientsByBookingsListsThoseBookedInTheLastWeek() throws Exception {
        int booked = client("Sara Ahmadi", "09120000001");
        client("Mina Karimi", "09120000002");
        JsonObject a = app.server.store().addAppointment(biz, biz.staff.keySet().iterator().next(), booked, -1, app.server.store().today, "10:00", 60, 8);
        for (String color : new String[]{"backgroundColor", "textColor", "borderColor"})
            a.addProperty(color, "4CAF50"); // the booked service's colours, shown on today's timeline
        Clients clients = openClients();

        filterBy(clients, 4, "Clients by bookings");
        assertTrue(screen(), screen().contains("Sara Ahmadi") && !screen().contains("Mina Karimi"));
    }

    /** Clients' filter screen: the named filter row (scrolled to its position) and OK, back on Clients. */
    private void filterBy(Clients clients, int row, String name) {
        app.click(clients.getView().findViewById(R.id.txtFilter));
        assertTrue(app.topFragment() instanceof FilterClients);
        ((RecyclerView) app.topFragment().getView().findViewById(R.id.recyclerView)).scrollToPosition(row);
        app.settle();
        app.click(AppDriver.find(app.topFragment().getView(), name));
        app.click(app.topFragment().getView().findViewById(R.id.btnOk));
        assertTrue(app.topFragment() instanceof Clients);
    }

    /** The gallery (outside the app) gives a picture; the crop screen crops it; each result goes back. */
    private void pickAndCrop() throws Exception {
        Intent gallery = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picture = new File(app.app.getCacheDir(), "picked.png");
        // 320×240 on purpose. The crop must come back square, as the add-client test checks.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 90));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Captured before the crop screen opens, because current() changes to it.
        Activity home = app.current();
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.settle();
        Activity crop = app.current();
        assertTrue(String.valueOf(crop), crop instanceof UCropActivity);
        app.click(AppDriver.find(crop.getWindow().getDecorView(), "Crop"));
        assertTrue(crop.isFinishing());
        // Robolectric does not route a finished activity's result back by itself. The request is
        // matched by the crop's own start intent.
        shadowOf(home).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        app.settle();
    }

    @Test
    public void profilePhotosAreAddedAndRemovedAndItsPictureSaved() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int id = client("Sara Ahmadi", "09120000001");
        Clients clients = openClients();
        app.click(AppDriver.find(clients.getView(), "Sara Ahmadi"));
        ClientProfile profile = (ClientProfile) app.topFragment();
        app.click(profile.getView().findViewById(R.id.txtEdit));
        View form = lastDialog();
        RecyclerView photos = form.findViewById(R.id.recyclerViewAddPhotoClient);
        app.click(photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.cardView));
        app.click(form.findViewById(R.id.gallery));
        pickAndCrop();

        JsonObject c = biz.clients.get(id);
        assertEquals(1, c.getAsJsonArray("photos").size());
        String url = c.getAsJsonArray("photos").get(0).getAsString();
        // The file name sits between the last '/' and the '?'. For example, ".../a1.png?v=2" gives
        // "a1.png". A URL without '?' would throw here.
        String file = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
        assertNotNull(app.server.store().files.get(file));

        // The newest dialog need not be the form after cropping, so the form is searched for by
        // its photo list.
        photos = lastDialogWith(R.id.recyclerViewAddPhotoClient).findViewById(R.id.recyclerViewAddPhotoClient);
        // One photo plus the add-photo cell.
        assertEquals(2, photos.getAdapter().getItemCount());
        app.click(photos.getChildAt(0).findViewById(R.id.delete));
        app.click(lastDialog().findViewById(R.id.Button_Yes));
        assertEquals(0, c.getAsJsonArray("photos").size());
        // Removing the photo also deletes its file from the server store.
        assertFalse(app.server.store().files.containsKey(file));

        // the client's own picture, saved with the profile
        form = lastDialogWith(R.id.recyclerViewAddPhotoClient);
        app.click(form.findViewById(R.id.txtAddPhoto));
        app.click(form.findViewById(R.id.gallery));
        pickAndCrop();
        app.click(form.findViewById(R.id.save));
        assertFalse(c.get("imageUrl").isJsonNull());
        String image = c.get("imageUrl").getAsString();
        // Unlike the photo URLs, this one has no query part, so everything after the last '/' is
        // the file name.
        assertNotNull(app.server.store().files.get(image.substring(image.lastIndexOf('/') + 1)));
    }

    private View lastDialogWith(int id) {
        List<Dialog> dialogs = app.dialogs();
        // Searched newest first. Returns null when no open dialog holds the id.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).findViewById(id) != null) return dialogs.get(i).getWindow().getDecorView();
        return null;
    }

    @Test
    public void addClientWithAPhotoSendsTheCroppedPicture() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtAddContact));
        View form = app.topFragment().getView();
        app.click(form.findViewById(R.id.txtAddPhoto));
        app.click(form.findViewById(R.id.gallery));
        pickAndCrop();
        ((EditText) form.findViewById(R.id.nameEdit)).setText("Leila Rahimi");
        ((EditText) form.findViewById(R.id.phoneEdit)).setText("09123334444");
        app.click(form.findViewById(R.id.save));

        JsonObject c = stored("09123334444");
        assertNotNull(c);
        String url = c.get("imageUrl").getAsString();
        byte[] sent = app.server.store().files.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap stored = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The 320×240 pick must have been cropped before it was sent.
        assertEquals(stored.getWidth(), stored.getHeight()); // cropped square
    }
}
