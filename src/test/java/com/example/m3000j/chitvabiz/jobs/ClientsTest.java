/*
 * Drives the Clients tab end to end under Robolectric. Each test registers a business on the test
 * server and marks it logged in, seeds clients through the server's own create call, and launches
 * the app from the launcher intent. It then taps and types through the real list, add form,
 * profile and edit dialog. Finally it checks both the screen text and the records the server holds
 * for that business in biz.clients. openClients must run before any helper that reads the top
 * fragment or the screen, and lastDialog assumes a dialog has already been shown.
 */
package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.AddClient;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientProfile;
import com.example.m3000j.chitvabiz.galritro_Pages.Clients;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Clients tab: the list and its search, adding a client, and a client's profile. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    /**
     * Made fresh before each test and stopped after it; every helper goes through it.
     */
    private AppDriver app;
    /**
     * The business's record on the server side; tests read its clients map directly to see what
     * was really stored.
     */
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Registers the business on the test server, then records a login for it, so the launch in
        // openClients starts as for a user who logged in earlier.
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A client saved earlier, through the server's own create call. */
    private int client(String name, String phone) throws Exception {
        // The request JSON is built by string concatenation, so names and phones must hold no
        // quotes or backslashes. The id in the answer is the key of the new record in biz.clients,
        // which one test uses to alter the record after creating it.
        return new org.json.JSONObject(app.call("apiCreateContact",
                "{\"fullName\":\"" + name + "\",\"mobilePhone\":\"" + phone + "\"}", null)).getInt("id");
    }

    /**
     * Linear scan by exact full name. It returns the first match when names repeat and null when
     * none matches. Every record it passes must carry a string fullName, since getAsString is
     * called on each.
     */
    private JsonObject stored(String name) {
        for (JsonObject c : biz.clients.values())
            if (name.equals(c.get("fullName").getAsString())) return c;
        return null;
    }

    private Clients openClients() {
        // Index 3 of Home's tab widget is the tab the cast below requires to be Clients.
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(3));
        return (Clients) app.topFragment();
    }

    private String screen() {
        // All text in the current activity's window. Tests pass it as the assertion message too,
        // so a failure prints what was on screen.
        return AppDriver.text(app.current().getWindow().getDecorView());
    }

    /**
     * Sets the text directly, with no key events; the search tests call settle afterwards so
     * filtering triggered by the change can run.
     */
    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private Dialog lastDialog() {
        // The most recently shown dialog; it throws an index error if no dialog has been shown.
        return app.dialogs().get(app.dialogs().size() - 1);
    }

    @Test
    public void listShowsClientsAndSearchNarrowsIt() throws Exception {
        client("Sara Ahmadi", "09120000001");
        client("Mina Karimi", "09120000002");
        Clients clients = openClients();
        assertTrue(screen(), screen().contains("Sara Ahmadi") && screen().contains("Mina Karimi"));

        // The search label is tapped before text goes into edtSearch.
        app.click(clients.getView().findViewById(R.id.txtSearch));
        type(clients.getView(), R.id.edtSearch, "sara");
        app.settle();

        assertTrue(screen(), screen().contains("Sara Ahmadi"));
        assertFalse(screen(), screen().contains("Mina Karimi"));
    }

    @Test
    public void aClientSavedWithoutANameLeavesTheListAndItsSearchWorking() throws Exception {
        client("Sara Ahmadi", "09120000001");
        // client returns the new id, which keys straight into the store, so the name is removed on
        // the server after creation and before the list is fetched.
        biz.clients.get(client("Mina Karimi", "09120000002")).add("fullName", JsonNull.INSTANCE); // a record without a name
        Clients clients = openClients();
        assertTrue(screen(), screen().contains("Sara Ahmadi"));

        app.click(clients.getView().findViewById(R.id.txtSearch));
        type(clients.getView(), R.id.edtSearch, "sara");
        app.settle();

        // Clients still on top shows the filtering neither crashed nor navigated away.
        assertTrue(app.topFragment() instanceof Clients);
        assertTrue(screen(), screen().contains("Sara Ahmadi"));
    }

    @Test
    public void addClientSavesItAndListsIt() throws Exception {
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtAddContact));
        AddClient add = (AddClient) app.topFragment();
        type(add.getView(), R.id.nameEdit, "Leila Rahimi");
        type(add.getView(), R.id.phoneEdit, "09123334444");
        type(add.getView(), R.id.emailEdit, "leila@example.org");
        // After save, the store must hold all three typed fields, and the app must be back on
        // Clients showing the new name.
        app.click(add.getView().findViewById(R.id.save));

        JsonObject c = stored("Leila Rahimi");
        assertNotNull(c);
        assertEquals("09123334444", c.get("mobilePhone").getAsString());
        assertEquals("leila@example.org", c.get("email").getAsString());
        assertTrue(app.topFragment() instanceof Clients);
        assertTrue(screen(), screen().contains("Leila Rahimi"));
    }

    @Test
    public void addClientWithoutNameShowsItsErrorAndSendsNothing() throws Exception {
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtAddContact));
        AddClient add = (AddClient) app.topFragment();
        type(add.getView(), R.id.phoneEdit, "09123334444");
        app.click(add.getView().findViewById(R.id.save));

        assertTrue(screen(), screen().contains(add.getString(R.string.error_name_family)));
        assertEquals(add.getString(R.string.please_complete_information), ShadowToast.getTextOfLatestToast());
        assertTrue(biz.clients.isEmpty());
        assertTrue(app.topFragment() instanceof AddClient);
    }

    @Test
    public void anExistingMobileNumberIsRefusedHereOrByTheServer() throws Exception {
        client("Sara Ahmadi", "09120000001");
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtAddContact));
        AddClient add = (AddClient) app.topFragment();
        // The same message is expected from the local duplicate check, from the server's refusal
        // on add, and from the server's refusal on a profile edit.
        String exists = add.getString(R.string.error_phone_exist);

        // a number of the list is refused before sending
        type(add.getView(), R.id.nameEdit, "Sara Two");
        type(add.getView(), R.id.phoneEdit, "09120000001");
        app.click(add.getView().findViewById(R.id.save));
        assertTrue(screen(), screen().contains(exists));
        // Still one client, so the local check stopped the request before sending.
        assertEquals(1, biz.clients.size());

        // a number saved elsewhere since the list loaded: the server's 409
        client("Mina Karimi", "09120000002");
        // The name field still holds the earlier text, so only the phone changes for the second
        // attempt.
        type(add.getView(), R.id.phoneEdit, "09120000002");
        app.click(add.getView().findViewById(R.id.save));
        assertTrue(screen(), screen().contains(exists));
        // The second client is the one created directly; the form's attempt added none.
        assertEquals(2, biz.clients.size());
        assertTrue(app.topFragment() instanceof AddClient);

        // a profile edited to another client's number: the server's 409 under the phone field
        app.click(add.getView().findViewById(R.id.addContactDissmiss));
        ClientProfile profile = openProfile((Clients) app.topFragment(), "Sara Ahmadi");
        app.click(profile.getView().findViewById(R.id.txtEdit));
        View form = lastDialog().getWindow().getDecorView();
        type(form, R.id.phoneEdit, "09120000002");
        app.click(form.findViewById(R.id.save));
        assertTrue(AppDriver.text(form), AppDriver.text(form).contains(exists));
        // The refused edit leaves the stored phone unchanged.
        assertEquals("09120000001", stored("Sara Ahmadi").get("mobilePhone").getAsString());
    }

    @Test
    public void theServersFieldErrorsShowUnderTheirFields() throws Exception {
        Clients clients = openClients();
        app.click(clients.getView().findViewById(R.id.txtAddContact));
        AddClient add = (AddClient) app.topFragment();
        type(add.getView(), R.id.nameEdit, "Leila Rahimi");
        type(add.getView(), R.id.phoneEdit, "09123334444");
        type(add.getView(), R.id.emailEdit, "leila@nowhere");
        app.click(add.getView().findViewById(R.id.save));

        assertTrue(screen(), screen().contains("The email address is not valid."));
        assertTrue(biz.clients.isEmpty());
        assertTrue(app.topFragment() instanceof AddClient);
    }

    /**
     * Taps the list item showing the given name; the cast fails if anything other than
     * ClientProfile opens.
     */
    private ClientProfile openProfile(Clients clients, String name) {
        app.click(AppDriver.find(clients.getView(), name));
        return (ClientProfile) app.topFragment();
    }

    @Test
    public void profileShowsTheClientAndEditSavesIt() throws Exception {
        client("Sara Ahmadi", "09120000001");
        ClientProfile profile = openProfile(openClients(), "Sara Ahmadi");
        assertTrue(screen(), screen().contains("Sara Ahmadi"));

        app.click(profile.getView().findViewById(R.id.txtEdit));
        // The edit form is a dialog, so its fields are looked up from the dialog window's decor
        // view, not the fragment's view.
        View form = lastDialog().getWindow().getDecorView();
        type(form, R.id.nameEdit, "Sara Ahmadi Nia");
        type(form, R.id.addressEdit, "Vali-e Asr St. 12");
        app.click(form.findViewById(R.id.save));

        // Found by the new name, which proves the rename reached the store.
        JsonObject c = stored("Sara Ahmadi Nia");
        assertNotNull(c);
        assertEquals("Vali-e Asr St. 12", c.get("address").getAsString());
        assertTrue(screen(), screen().contains("Sara Ahmadi Nia"));
    }

    @Test
    public void profileEditWithoutANameAndABadEmailShowsEachErrorUnderItsOwnField() throws Exception {
        int id = client("Sara Ahmadi", "09120000001");
        // The record's JSON text before editing; comparing it afterwards shows the refused save
        // changed nothing.
        String before = biz.clients.get(id).toString();
        ClientProfile profile = openProfile(openClients(), "Sara Ahmadi");
        app.click(profile.getView().findViewById(R.id.txtEdit));
        View form = lastDialog().getWindow().getDecorView();
        type(form, R.id.nameEdit, "");
        type(form, R.id.emailEdit, "sara.example.org");
        app.click(form.findViewById(R.id.save));

        String name = String.valueOf(error(form, R.id.nameInputLayout));
        String email = String.valueOf(error(form, R.id.emailInputLayout));
        assertTrue(name, name.contains(profile.getString(R.string.error_name_family)));
        assertTrue(email, email.contains(profile.getString(R.string.text_invalid_email)));
        // The phone was not touched, so its layout must show no error.
        assertNull(error(form, R.id.phoneInputLayout));
        assertEquals(before, biz.clients.get(id).toString());
    }

    /**
     * The error currently set on a TextInputLayout, or null when none is set.
     */
    private static CharSequence error(View form, int layout) {
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    @Test
    public void deleteRemovesTheClient() throws Exception {
        client("Sara Ahmadi", "09120000001");
        ClientProfile profile = openProfile(openClients(), "Sara Ahmadi");
        app.click(profile.getView().findViewById(R.id.txtEdit));
        // Delete sits in the edit dialog and asks for confirmation in a second dialog, so
        // lastDialog is read again for each tap.
        app.click(lastDialog().getWindow().getDecorView().findViewById(R.id.txtDelete));
        app.click(lastDialog().getWindow().getDecorView().findViewById(R.id.Button_Yes));

        assertTrue(biz.clients.isEmpty());
        assertTrue(app.topFragment() instanceof Clients);
        assertFalse(screen(), screen().contains("Sara Ahmadi"));
    }

    @Test
    public void callAndMessageOpenTheDialerAndSms() throws Exception {
        client("Sara Ahmadi", "09120000001");
        ClientProfile profile = openProfile(openClients(), "Sara Ahmadi");
        // Each outgoing intent is recorded in app.outside; the last one is read after each tap.
        // The dial intent carries the stored phone as a tel: URI, and the SMS intent carries it in
        // the address extra.
        app.click(profile.getView().findViewById(R.id.txtCall));
        Intent call = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:09120000001", call.getDataString());

        app.click(profile.getView().findViewById(R.id.txtMessage));
        Intent sms = app.outside.get(app.outside.size() - 1);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("09120000001", sms.getStringExtra("address"));
    }
}
