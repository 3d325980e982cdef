package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.galritro_Pages.AddNewStaffMember;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.OpeningCalendarForStaff;
import com.example.m3000j.chitvabiz.galritro_Pages.PerformanceServicesForStaff;
import com.example.m3000j.chitvabiz.galritro_Pages.StaffMembersProfile;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** More (Home tab 4): the menu, the own profile header, the update check and staff members. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private AppDriver app;
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(4));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the More menu row with the given label, scrolling the list to it as a user would. */
    private Fragment openMenu(int label) {
        View root = app.topFragment().getView();
        RecyclerView list = root.findViewById(R.id.listView);
        String text = app.app.getString(label);
        View row = null;
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.settle();
            row = AppDriver.find(root, text);
        }
        app.click(row);
        return app.topFragment();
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
        assertFalse(app.dialogs().isEmpty());
        return AppDriver.text(app.dialogs().get(app.dialogs().size() - 1).getWindow().getDecorView());
    }

    private JsonObject staffNamed(String fullName) {
        for (JsonObject s : biz.staff.values()) {
            if (s.has("fullName") && fullName.equals(s.get("fullName").getAsString())) return s;
        }
        return null;
    }

    /** Taps the staff row showing the given name. */
    private void openStaff(String fullName) {
        ListView list = (ListView) view(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (AppDriver.text(list.getChildAt(i)).contains(fullName)) {
                list.performItemClick(list.getChildAt(i), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no row " + fullName + " in " + screen());
    }

    /** A service made earlier in the catalogue, through the server's own call with the app's token. */
    private void serviceMadeEarlier(String name) throws Exception {
        String json = "{\"name\":\"" + name + "\",\"categoryId\":-1,\"serviceTypeId\":1,\"forFemale\":true,"
                + "\"timePrices\":[{\"duration\":30,\"price\":100000,\"priceType\":1}],\"staffIds\":[]}";
        app.call("apiCreateService", json, null);
    }

    /** Answers the open gallery chooser with a picture, then crops it in the crop screen. */

    @Test
    public void headerShowsTheOwnProfileAndOpensItForEditing() {
        assertTrue(app.topFragment() instanceof More);
        assertTrue(screen(), screen().contains("Owner salon1"));

        app.click(view(R.id.card_info));
        assertTrue(app.topFragment() instanceof AddNewStaffMember);
        assertEquals("Owner salon1", ((EditText) view(R.id.nameFamilyEdit)).getText().toString());
        type(R.id.nameFamilyEdit, "Sara Owner");
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof More);
        assertNotNull(staffNamed("Sara Owner"));
    }

    @Test
    public void updateCheckTellsOfANewerVersionOrThatThisOneIsCurrent() {
        openMenu(R.string.update);
        assertTrue(lastDialog().contains("A new version of the app is available."));
        app.click(AppDriver.find(app.dialogs().get(0).getWindow().getDecorView(), "Later"));
        assertTrue(app.dialogs().isEmpty());

        app.server.store().data.getAsJsonObject("newestVersion").addProperty("version", 0);
        openMenu(R.string.update);
        assertTrue(lastDialog().contains(app.app.getString(R.string.your_version_is_up_to_date)));
    }

    @Test
    public void addStaffMember() {
        assertTrue(openMenu(R.string.staff_members) instanceof StaffMembersProfile);
        app.click(view(R.id.add));
        assertTrue(app.topFragment() instanceof AddNewStaffMember);
        type(R.id.nameFamilyEdit, "Nina Stylist");
        type(R.id.titleEdit, "Colorist");
        type(R.id.userNameEdit, "nina1");
        type(R.id.phoneEdit, "09125550000");
        type(R.id.passEdit, "pass1234");
        type(R.id.rePassEdit, "pass1234");
        // Friday (day 7, the list's last) set to 12:00-20:00; the other days keep the default 09:00-21:00.
        RecyclerView friday = ((RecyclerView) view(R.id.listView)).getChildAt(6).findViewById(R.id.listView_barber_time);
        app.click(friday.getChildAt(0).findViewById(R.id.linearLayout));
        Dialog time = app.dialogs().get(app.dialogs().size() - 1);
        ((GalritroTimePicker) time.findViewById(R.id.startTimePicker)).hourNumberPicker.setValue(12);
        ((GalritroTimePicker) time.findViewById(R.id.endTimePicker)).hourNumberPicker.setValue(20);
        app.click(time.findViewById(R.id.okbut));
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof StaffMembersProfile);
        assertTrue(screen(), screen().contains("Nina Stylist"));
        JsonObject stored = staffNamed("Nina Stylist");
        assertEquals("Colorist", stored.get("jobTitle").getAsString());
        assertNotNull(app.server.store().user("nina1"));
        for (int day = 1; day <= 7; day++)
            assertEquals(day == 7 ? "[{\"startTime\":\"12:00\",\"endTime\":\"20:00\"}]" : "[{\"startTime\":\"09:00\",\"endTime\":\"21:00\"}]",
                    stored.getAsJsonObject("weekTimes").get(String.valueOf(day)).toString());
    }

    @Test
    public void staffWithoutANameIsNotSent() {
        openMenu(R.string.staff_members);
        app.click(view(R.id.add));
        type(R.id.userNameEdit, "nina1");
        type(R.id.phoneEdit, "09125550000");
        type(R.id.passEdit, "pass1234");
        type(R.id.rePassEdit, "pass1234");
        app.click(view(R.id.save));

        assertEquals(app.app.getString(R.string.please_complete_information), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof AddNewStaffMember);
        assertEquals(1, biz.staff.size());
    }

    @Test
    public void editStaffMemberThenDeleteIt() throws Exception {
        openMenu(R.string.staff_members);
        app.click(view(R.id.add));
        type(R.id.nameFamilyEdit, "Nina Stylist");
        type(R.id.userNameEdit, "nina1");
        type(R.id.phoneEdit, "09125550000");
        type(R.id.passEdit, "pass1234");
        type(R.id.rePassEdit, "pass1234");
        app.click(view(R.id.save));

        openStaff("Nina Stylist");
        assertEquals("nina1", ((EditText) view(R.id.userNameEdit)).getText().toString());
        type(R.id.titleEdit, "Barber");
        app.click(view(R.id.save));
        assertEquals("Barber", staffNamed("Nina Stylist").get("jobTitle").getAsString());

        openStaff("Nina Stylist");
        app.click(view(R.id.cardDelete));
        app.click(AppDriver.find(app.dialogs().get(0).getWindow().getDecorView(), app.app.getString(R.string.yes)));
        assertTrue(app.topFragment() instanceof StaffMembersProfile);
        assertEquals(null, staffNamed("Nina Stylist"));
        assertFalse(screen().contains("Nina Stylist"));
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        // 409: the user name is taken.
        openMenu(R.string.staff_members);
        app.click(view(R.id.add));
        type(R.id.nameFamilyEdit, "Nina Stylist");
        type(R.id.userNameEdit, "salon1");
        type(R.id.phoneEdit, "09125550000");
        type(R.id.passEdit, "pass1234");
        type(R.id.rePassEdit, "pass1234");
        app.click(view(R.id.save));
        assertTrue(lastDialog().contains(app.app.getString(R.string.username_exists)));
        assertTrue(app.topFragment() instanceof AddNewStaffMember);
        app.dialogs().get(0).dismiss();

        // 406: the owner cannot be deleted; the server's message shows and the owner stays.
        app.click(view(R.id.back));
        openStaff("Owner salon1");
        app.click(view(R.id.cardDelete));
        app.click(AppDriver.find(app.dialogs().get(0).getWindow().getDecorView(), app.app.getString(R.string.yes)));
        assertTrue(lastDialog().contains("The owner of the business cannot be removed."));
        assertNotNull(staffNamed("Owner salon1"));
    }

    @Test
    public void staffPhotoAndTheServicesTheyPerform() throws Exception {
        serviceMadeEarlier("Haircut");
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openMenu(R.string.staff_members);
        openStaff("Owner salon1");
        app.click(view(R.id.circleImage));
        app.click(view(R.id.gallery));
        app.pickFromGalleryAndCrop(300, 300, Color.GREEN);

        app.click(view(R.id.linear_services));
        assertTrue(app.topFragment() instanceof PerformanceServicesForStaff);
        assertTrue(screen(), screen().contains("Haircut"));
        app.click(view(R.id.selectAll));
        app.click(view(R.id.above_save_button));
        assertTrue(app.topFragment() instanceof AddNewStaffMember);
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof StaffMembersProfile);
        JsonObject owner = staffNamed("Owner salon1");
        assertTrue(owner.toString(), owner.has("imageUrl") && !owner.get("imageUrl").isJsonNull());
        JsonObject haircut = biz.services.values().iterator().next();
        assertTrue(haircut.getAsJsonArray("staffIds").contains(owner.get("id")));
    }

    @Test
    public void savingNoServicesIsRefusedAndKeepsTheStaffMembersServices() throws Exception {
        serviceMadeEarlier("Haircut");
        JsonObject haircut = biz.services.values().iterator().next();
        haircut.getAsJsonArray("staffIds").add(staffNamed("Owner salon1").get("id"));
        openMenu(R.string.staff_members);
        openStaff("Owner salon1");
        app.click(view(R.id.linear_services));
        app.click(AppDriver.find(app.topFragment().getView(), "Haircut")); // unticks it
        app.click(view(R.id.above_save_button));
        assertEquals(app.app.getString(R.string.please_select_the_service), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof PerformanceServicesForStaff);
        app.click(view(R.id.back));
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof StaffMembersProfile);
        assertEquals("[" + staffNamed("Owner salon1").get("id") + "]", haircut.getAsJsonArray("staffIds").toString());
    }

    /** The first enabled day cell of the calendar (today or later), as its grid holds it. */
    private View firstOpenDay(View root) {
        if (!root.isShown()) return null;
        if (root.getId() == R.id.day_shamsi) {
            View cell = root;
            while (!(cell.getParent() instanceof AbsListView)) cell = (View) cell.getParent();
            return cell.isEnabled() ? cell : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = firstOpenDay(((ViewGroup) root).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void staffOpeningCalendarGivesADayItsOwnHours() {
        openMenu(R.string.staff_members);
        openStaff("Owner salon1");
        app.click(view(R.id.linearOpeningCalendar));
        assertTrue(app.topFragment() instanceof OpeningCalendarForStaff);
        View day = firstOpenDay(view(R.id.calendar));
        AbsListView grid = (AbsListView) day.getParent();
        grid.performItemClick(day, grid.getPositionForView(day), 0);
        app.settle();
        RecyclerView times = (RecyclerView) view(R.id.listView);
        app.click(times.getChildAt(0).findViewById(R.id.rel_check));
        app.click(view(R.id.cardNext));
        assertTrue(app.topFragment() instanceof AddNewStaffMember);
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof StaffMembersProfile);
        JsonObject dayTimes = staffNamed("Owner salon1").getAsJsonObject("dayTimes");
        assertEquals(dayTimes.toString(), 1, dayTimes.size());
    }
}
