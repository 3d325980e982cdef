package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.AddChildService;
import com.example.m3000j.chitvabiz.galritro_Pages.AddGroupService;
import com.example.m3000j.chitvabiz.galritro_Pages.AddPriceOption;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Services;
import com.example.m3000j.chitvabiz.galritro_Pages.StaffRequiredForService;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The services catalogue (More > Services): groups and services added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private AppDriver app;
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        // Every test starts on the Services page. The tab click right after launch relies on Home
        // being up.
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(4));
        openServices();
    }

    /** Taps the Services row of the More menu, scrolling the list to it as a user would. */
    private void openServices() {
        // Taps the Services row, scrolling one position at a time so that a row below the fold
        // gets a view to find.
        View root = app.topFragment().getView();
        RecyclerView list = root.findViewById(R.id.listView);
        String text = app.app.getString(R.string.services);
        View row = null;
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.settle();
            row = AppDriver.find(root, text);
        }
        app.click(row);
        assertTrue(app.topFragment() instanceof Services);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View view(int id) {
        return app.topFragment().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String screen() {
        return AppDriver.text(app.topFragment().getView());
    }

    private String lastDialog() {
        // Fails early if no dialog was shown, then reads the newest one.
        assertFalse(app.dialogs().isEmpty());
        return AppDriver.text(app.dialogs().get(app.dialogs().size() - 1).getWindow().getDecorView());
    }

    private void clickInDialog(int id) {
        app.click(app.dialogs().get(app.dialogs().size() - 1).findViewById(id));
    }

    private JsonObject named(java.util.Map<Integer, JsonObject> records, String name) {
        // Returns the first record with that name, or null. Every record must have a "name".
        for (JsonObject x : records.values()) {
            if (name.equals(x.get("name").getAsString())) return x;
        }
        return null;
    }

    private void addGroup(String name) {
        // Asserts nothing after saving, so each caller checks the toast, dialog or list it
        // expects.
        app.click(view(R.id.add));
        app.click(view(R.id.new_category));
        assertTrue(app.topFragment() instanceof AddGroupService);
        type(R.id.group_nameValue, name);
        app.click(view(R.id.above_save_button));
    }

    @Test
    public void addAGroup() {
        addGroup("Colors");
        assertTrue(app.topFragment() instanceof Services);
        assertTrue(screen(), screen().contains("Colors"));
        assertNotNull(named(biz.groups, "Colors"));
    }

    @Test
    public void groupWithoutANameIsNotSent() {
        addGroup("");
        assertEquals(app.app.getString(R.string.pelease_enter_name_of_group), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof AddGroupService);
        // The empty name stops the form locally: nothing reaches the server's store.
        assertTrue(biz.groups.isEmpty());
    }

    @Test
    public void renameAGroupThenDeleteIt() {
        addGroup("Colors");
        app.click(AppDriver.find(app.topFragment().getView(), "Colors"));
        assertTrue(app.topFragment() instanceof AddGroupService);
        type(R.id.group_nameValue, "Hair colors");
        app.click(view(R.id.above_save_button));
        assertTrue(screen(), screen().contains("Hair colors"));
        assertNotNull(named(biz.groups, "Hair colors"));

        app.click(AppDriver.find(app.topFragment().getView(), "Hair colors"));
        // cardNext on the edit page asks for confirmation, and Yes deletes.
        app.click(view(R.id.cardNext));
        clickInDialog(R.id.Button_Yes);
        assertTrue(app.topFragment() instanceof Services);
        assertFalse(screen().contains("Hair colors"));
        assertTrue(biz.groups.isEmpty());
    }

    @Test
    public void aSecondGroupOfTheSameNameIsRefused() {
        addGroup("Colors");
        // The second name differs only in case and is still refused, leaving one stored group.
        addGroup("colors");
        assertTrue(lastDialog().contains(app.app.getString(R.string.group_conflict)));
        assertEquals(1, biz.groups.size());
    }

    /** A second staff member, added earlier through the server's own call with the app's token. */
    private int staffMadeEarlier(String fullName) throws Exception {
        // Created through the server, outside the app, so the app only sees this staff member when
        // a page loads it. Throws if the record was not stored.
        app.call("apiCreateStaff", "{\"fullName\":\"" + fullName + "\"}", null);
        for (JsonObject s : biz.staff.values()) {
            if (fullName.equals(s.get("fullName").getAsString())) return s.get("id").getAsInt();
        }
        throw new AssertionError(fullName + " not stored");
    }

    @Test
    public void addAServiceWithPriceAndStaffThenEditAndDeleteIt() throws Exception {
        int nina = staffMadeEarlier("Nina Stylist");
        addGroup("Colors");
        app.click(view(R.id.add));
        app.click(view(R.id.new_service));
        assertTrue(app.topFragment() instanceof AddChildService);
        type(R.id.services_nameValue, "Balayage");

        // Focusing the field opens its picker dialog, and OK accepts the preselected entry.
        view(R.id.services_categoryValue).requestFocus();
        app.settle();
        clickInDialog(R.id.okbut);
        view(R.id.services_typeValue).requestFocus();
        app.settle();
        clickInDialog(R.id.okbut);

        app.click(view(R.id.staff_linear));
        assertTrue(app.topFragment() instanceof StaffRequiredForService);
        // Climbs two levels from the name text to the row that holds the check box.
        View row = (View) AppDriver.find(app.topFragment().getView(), "Nina Stylist").getParent().getParent();
        app.click(row.findViewById(R.id.rel_check)); // this staff member only
        app.click(view(R.id.above_save_button));

        app.click(view(R.id.add_price_duration_options));
        assertTrue(app.topFragment() instanceof AddPriceOption);
        type(R.id.priceEdit, "250000");
        app.click(view(R.id.cardSave));

        assertTrue(app.topFragment() instanceof AddChildService);
        app.click(view(R.id.female));
        app.click(view(R.id.above_save_button));

        assertTrue(app.topFragment() instanceof Services);
        assertTrue(screen(), screen().contains("Balayage"));
        JsonObject service = named(biz.services, "Balayage");
        assertNotNull(service);
        assertEquals(250000, service.getAsJsonArray("timePrices").get(0).getAsJsonObject().get("price").getAsLong());
        // Only the ticked member is stored, e.g. "[7]" for id 7.
        assertEquals("[" + nina + "]", service.getAsJsonArray("staffIds").toString());

        app.click(AppDriver.find(app.topFragment().getView(), "Balayage"));
        assertTrue(app.topFragment() instanceof AddChildService);
        type(R.id.services_nameValue, "Ombre");
        app.click(view(R.id.above_save_button));
        assertTrue(app.topFragment() instanceof Services);
        assertTrue(screen(), screen().contains("Ombre"));
        // The record keeps the same id, so the edit replaces it rather than adding a second one.
        assertEquals("Ombre", biz.services.get(service.get("id").getAsInt()).get("name").getAsString());

        app.click(AppDriver.find(app.topFragment().getView(), "Ombre"));
        assertTrue(app.topFragment() instanceof AddChildService);
        app.click(view(R.id.cardNext));
        clickInDialog(R.id.Button_Yes);
        assertTrue(app.topFragment() instanceof Services);
        assertTrue(biz.services.isEmpty());
        assertFalse(screen().contains("Ombre"));
    }

    @Test
    public void clearingAServicesNoteToClientsRemovesIt() throws Exception {
        // keySet's toString, e.g. "[1]", is also a valid JSON array of ids.
        app.call("apiCreateService", "{\"name\":\"Haircut\",\"categoryId\":-1,\"serviceTypeId\":1,\"forFemale\":true,"
                + "\"timePrices\":[{\"duration\":30,\"price\":100000,\"priceType\":1}],\"staffIds\":" + biz.staff.keySet()
                + ",\"descriptionForClients\":\"Come with clean hair\"}", null);
        // Leaving and reopening Services makes the list load again, now with the service made on
        // the server.
        app.click(view(R.id.back));
        openServices();
        app.click(AppDriver.find(app.topFragment().getView(), "Haircut"));
        assertTrue(app.topFragment() instanceof AddChildService);
        // The note field is only shown in the advanced section.
        app.click(view(R.id.open_advanced_menu));
        assertEquals("Come with clean hair", ((EditText) view(R.id.note_to_clientValue)).getText().toString());
        type(R.id.note_to_clientValue, "");
        app.click(view(R.id.above_save_button));

        assertTrue(app.topFragment() instanceof Services);
        // A cleared note is stored as an empty string, not kept from before.
        assertEquals("", named(biz.services, "Haircut").get("descriptionForClients").getAsString());
    }
}
