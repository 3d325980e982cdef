package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.BankInfo;
import com.example.m3000j.chitvabiz.galritro_Pages.BusinessInfo;
import com.example.m3000j.chitvabiz.galritro_Pages.BusinessPicture;
import com.example.m3000j.chitvabiz.galritro_Pages.BusinessProfile;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.OpeningCalendar;
import com.example.m3000j.chitvabiz.galritro_Pages.OpeningHour;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The business profile (More > Business profile): info, pictures, opening hours, bank info. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    private AppDriver app;
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The More list opens from tab index 4; the business-profile row is searched for in it
        // below.
        app.click(Home.tabWidget.getChildTabViewAt(4));
        View root = app.topFragment().getView();
        RecyclerView list = root.findViewById(R.id.listView);
        String text = app.app.getString(R.string.business_profile);
        View row = null;
        // The list only creates views for rows near the visible area, so each position is scrolled
        // to and settled before searching. The loop stops at the first row whose text matches.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.settle();
            row = AppDriver.find(root, text);
        }
        app.click(row);
        // Every test starts on BusinessProfile, so each can open its row by text with open().
        assertTrue(app.topFragment() instanceof BusinessProfile);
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

    private void open(String row) {
        app.click(AppDriver.find(app.topFragment().getView(), row));
    }

    /** Answers the open gallery chooser with a picture, then crops it in the crop screen. */

    private void fillBusinessInfo() {
        type(R.id.businessNameEdit, "Rose Salon");
        type(R.id.mobileBusinessEdit, "09121112222");
        // aLinkTakenByAnotherBusinessIsRefused gives this same link to a second business. Changing
        // it here stops that test from hitting the refusal.
        type(R.id.businessLinkEdit, "rose-salon");
        type(R.id.instagramEdit, "rose.salon");
        type(R.id.addressEdit, "Unit 4");
        type(R.id.streetEdit, "Vali Asr St.");
        // Saved with Latin digits. saveBusinessInfo expects it back in Persian digits when the
        // screen is reopened.
        type(R.id.postEdit, "1234567890");
        pickCity(1, R.id.okbut);
    }

    /** The city dialog: a province and its first city picked, then the given button. */
    private void pickCity(int province, int button) {
        // The city dialog opens when the field gains focus, not on a click. It is then taken as
        // the newest dialog.
        view(R.id.cityEdit).requestFocus();
        app.settle();
        android.app.Dialog cities = app.dialogs().get(app.dialogs().size() - 1);
        ((Spinner) cities.findViewById(R.id.spinner_province)).setSelection(province);
        // Settled before the city is picked, so the city spinner holds the chosen province's list
        // when index 1 (the first city, as the method comment says) is selected.
        app.settle();
        ((Spinner) cities.findViewById(R.id.spinner_city)).setSelection(1);
        app.settle();
        app.click(cities.findViewById(button));
    }

    @Test
    public void saveBusinessInfo() {
        open("Business info");
        assertTrue(app.topFragment() instanceof BusinessInfo);
        fillBusinessInfo();
        // the location: the full map, moved to the device's position, then kept
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // These coordinates are checked within 1e-6 against the saved latitude and longitude.
        app.deviceAt(29.6100, 52.5400);
        app.click(view(R.id.edit));
        android.app.Dialog map = app.dialogs().get(app.dialogs().size() - 1);
        app.click(map.findViewById(R.id.my_location_relative));
        app.click(map.findViewById(R.id.save));
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof BusinessProfile);
        assertEquals("Rose Salon", biz.info.get("name").getAsString());
        assertEquals("Vali Asr St.", biz.info.get("addressStreet").getAsString());
        // Only containment is checked, because the shape of socialLinks is not pinned. The message
        // prints the stored value on failure.
        assertTrue(biz.info.get("socialLinks").toString(), biz.info.get("socialLinks").toString().contains("rose.salon"));
        assertTrue(biz.info.has("cityId"));
        assertEquals(29.6100, biz.info.get("latitude").getAsDouble(), 1e-6);
        assertEquals(52.5400, biz.info.get("longitude").getAsDouble(), 1e-6);

        // reopened, the postal code shows in Persian digits and a second save sends it as shown
        open("Business info");
        // A second save sends the Persian-digit text as shown and must still return to the
        // profile.
        assertEquals(Operations.ReplaceNumEnToFa("1234567890"), ((EditText) view(R.id.postEdit)).getText().toString());
        app.click(view(R.id.save));
        assertTrue(app.topFragment() instanceof BusinessProfile);
    }

    @Test
    public void aCityChangeCancelledInTheDialogKeepsTheSavedCity() {
        open("Business info");
        fillBusinessInfo();
        app.click(view(R.id.save));
        // The city chosen with province index 1. A cancelled change must leave it unchanged.
        int saved = biz.info.get("cityId").getAsInt();

        // reopened: another province and city picked in the dialog, then cancelled
        open("Business info");
        pickCity(2, R.id.cancelbut);
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof BusinessProfile);
        assertEquals(saved, biz.info.get("cityId").getAsInt());
    }

    @Test
    public void businessInfoWithoutANameIsNotSent() {
        open("Business info");
        type(R.id.businessNameEdit, "");
        app.click(view(R.id.save));
        assertEquals(app.app.getString(R.string.please_enter_name_of_business), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof BusinessInfo);
        // addressStreet appears only after a successful save, so its absence shows nothing was
        // sent.
        assertFalse(biz.info.has("addressStreet"));
    }

    @Test
    public void saveBankInfo() {
        open("Bank info");
        assertTrue(app.topFragment() instanceof BankInfo);
        type(R.id.edtShaba, "IR123456789012345678901234");
        ((Spinner) view(R.id.spinnerBank)).setSelection(1);
        // The card number is typed one character at a time, as a user would, so any per-keystroke
        // handling of the field runs. The stored value must still be the plain 16 digits.
        for (char digit : "6037997512345678".toCharArray()) {
            ((EditText) view(R.id.edtCardNumber)).append(String.valueOf(digit));
        }
        type(R.id.edtAccountNumber, "0101234567");
        app.click(view(R.id.above_save_button));

        assertTrue(app.topFragment() instanceof BusinessProfile);
        assertEquals("IR123456789012345678901234", biz.bank.get("shaba").getAsString());
        assertEquals("0101234567", biz.bank.get("accountNumber").getAsString());
        assertEquals("6037997512345678", biz.bank.get("cardNumber").getAsString());
        assertTrue(biz.bank.has("bankName"));
    }

    @Test
    public void openingHoursOpenADay() {
        assertEquals(0, biz.weekTimes.size());
        open("Opening hours");
        assertTrue(app.topFragment() instanceof OpeningHour);
        RecyclerView days = (RecyclerView) view(R.id.listView);
        app.click(days.getChildAt(0).findViewById(R.id.rel_check));
        app.click(view(R.id.above_save_button));

        assertTrue(app.topFragment() instanceof BusinessProfile);
        // Checking the first day row stores the default 09:00–21:00 under key "1". Day "2" stays
        // an empty array.
        assertEquals("[{\"startTime\":\"09:00\",\"endTime\":\"21:00\"}]", biz.weekTimes.get("1").toString());
        assertEquals(0, biz.weekTimes.getAsJsonArray("2").size());
    }

    @Test
    public void addAWorkplacePictureThenRemoveIt() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open("Business pictures");
        assertTrue(app.topFragment() instanceof BusinessPicture);
        RecyclerView pictures = (RecyclerView) view(R.id.recyclerView);
        // The last cell of the grid is the add-picture card.
        app.click(pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.cardView));
        app.click(view(R.id.gallery));
        app.pickFromGalleryAndCrop(400, 300, Color.RED);

        assertEquals(1, biz.images.size());
        // One picture plus the add card.
        assertEquals(2, pictures.getAdapter().getItemCount());

        app.click(pictures.getChildAt(0).findViewById(R.id.delete));
        app.click(app.dialogs().get(app.dialogs().size() - 1).findViewById(R.id.Button_Yes));
        assertTrue(biz.images.isEmpty());
    }

    @Test
    public void businessLogoIsSentWithTheInfo() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open("Business info");
        fillBusinessInfo();
        app.click(view(R.id.businessLogo));
        app.click(view(R.id.gallery));
        app.pickFromGalleryAndCrop(400, 300, Color.RED);
        app.click(view(R.id.save));

        assertTrue(app.topFragment() instanceof BusinessProfile);
        assertTrue(biz.info.toString(), biz.info.has("logo") && !biz.info.get("logo").isJsonNull());
    }

    @Test
    public void aLinkTakenByAnotherBusinessIsRefused() throws Exception {
        // Registered with the same link that fillBusinessInfo types, so the save must be refused.
        app.registerBusiness("salon2", "secret456", "09127654321", 10).info.addProperty("link", "rose-salon");
        open("Business info");
        fillBusinessInfo();
        app.click(view(R.id.save));

        // The refusal shows in a dialog, and the screen stays on BusinessInfo.
        assertTrue(AppDriver.text(app.dialogs().get(app.dialogs().size() - 1).getWindow().getDecorView())
                .contains(app.app.getString(R.string.link_exist)));
        assertTrue(app.topFragment() instanceof BusinessInfo);
        assertFalse(biz.info.has("addressStreet"));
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
    public void aSpecialDayGetsItsOwnHoursInTheOpeningCalendar() {
        open("Opening hours");
        app.click(view(R.id.linearOpeningCalendar));
        assertTrue(app.topFragment() instanceof OpeningCalendar);
        View day = firstOpenDay(view(R.id.calendar));
        AbsListView grid = (AbsListView) day.getParent();
        // Clicks through the grid's item path with the cell's own position; the id argument is 0.
        grid.performItemClick(day, grid.getPositionForView(day), 0);
        app.settle();
        RecyclerView times = (RecyclerView) view(R.id.listView);
        app.click(times.getChildAt(0).findViewById(R.id.rel_check));
        app.click(view(R.id.cardNext));

        assertTrue(app.topFragment() instanceof OpeningHour);
        // Exactly one special day stored, with the default hours from its first time row.
        assertEquals(1, biz.dayTimes.size());
        assertEquals("[{\"startTime\":\"09:00\",\"endTime\":\"21:00\"}]",
                biz.dayTimes.entrySet().iterator().next().getValue().toString());
    }
}
