package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.TypePicker;
import com.example.m3000j.chitvabiz.galritro_Model.Province;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.AddChildService;
import com.example.m3000j.chitvabiz.galritro_Pages.AddGroupService;
import com.example.m3000j.chitvabiz.galritro_Pages.AddPriceOption;
import com.example.m3000j.chitvabiz.galritro_Pages.AddStaff;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.StaffRequiredForService;
import com.example.m3000j.chitvabiz.galritro_Pages.OpeningCalendar;
import com.example.m3000j.chitvabiz.galritro_Pages.OpeningHour;
import com.example.m3000j.chitvabiz.galritro_Pages.SendBusinessImage;
import com.example.m3000j.chitvabiz.galritro_Pages.SendContactInfo;
import com.example.m3000j.chitvabiz.galritro_Pages.SendLocation;
import com.example.m3000j.chitvabiz.galritro_Pages.Services;
import com.example.m3000j.chitvabiz.galritro_Pages.RegisterUser;
import com.example.m3000j.chitvabiz.galritro_Pages.SendDocuments;
import com.example.m3000j.chitvabiz.galritro_Pages.SignUp;
import com.example.m3000j.chitvabiz.galritro_Pages.VerifyUser;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Signing a business up from Intro, step by step, and resuming at the step the server gives. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Splash launch() {
        return app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String lastDialogText() {
        // Reads the newest dialog. With none shown, get throws IndexOutOfBoundsException.
        Dialog d = app.dialogs().get(app.dialogs().size() - 1);
        return AppDriver.text(d.getWindow().getDecorView());
    }

    /**
     * The SignUp that Splash starts above Intro. AppDriver starts the two in the reverse order of
     * the app's startActivity calls (it takes the newest start first), so it is looked up here.
     */
    private SignUp resumed() {
        // Searches from newest to oldest and skips any SignUp that is finishing.
        for (int i = app.activities.size() - 1; i >= 0; i--) {
            Activity a = app.activities.get(i);
            if (a instanceof SignUp && !a.isFinishing()) return (SignUp) a;
        }
        throw new AssertionError("no SignUp in " + app.activities);
    }

    /** The top page of an activity (highest numeric tag), as AppDriver.topFragment reads it. */
    private static Fragment top(FragmentActivity a) {
        Fragment top = null;
        // Tags that are not all digits are ignored. Because of >=, the later of two equal tags
        // wins. Returns null when no page qualifies.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.getTag() != null && f.getTag().matches("\\d+")
                    && (top == null || Long.parseLong(f.getTag()) >= Long.parseLong(top.getTag()))) {
                top = f;
            }
        }
        return top;
    }

    /** A view of the top page of SignUp. */
    private static View page(SignUp s, int id) {
        return top(s).getView().findViewById(id);
    }

    private SignUp openRegister() {
        launch();
        app.click(app.current().findViewById(R.id.signup));
        assertTrue(app.current() instanceof SignUp);
        assertTrue(app.topFragment() instanceof RegisterUser);
        return (SignUp) app.current();
    }

    private void fillRegister(SignUp s, String user, String phone) {
        type(s, R.id.nameFamilyEdit, "Sara Salon");
        type(s, R.id.userNameEdit, user);
        type(s, R.id.phoneEdit, phone);
        type(s, R.id.passEdit, "secret123");
        type(s, R.id.rePassEdit, "secret123");
    }

    private void typeCode(SignUp s, String code) {
        // One character per box, and boxes past the code's length are cleared. For example, "1234"
        // fills four boxes and empties the last two; characters past six are never typed.
        int[] boxes = {R.id.edtConfirm1, R.id.edtConfirm2, R.id.edtConfirm3, R.id.edtConfirm4, R.id.edtConfirm5, R.id.edtConfirm6};
        for (int i = 0; i < boxes.length; i++) {
            type(s, boxes[i], i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    @Test
    public void registerThenVerifyPhoneAfterChangingItAndResending() {
        SignUp s = openRegister();
        fillRegister(s, "salon1", "09121234567");
        app.click(s.findViewById(R.id.cardNext));

        assertTrue(app.topFragment() instanceof VerifyUser);
        Store.Biz biz = app.server.store().biz("salon1");
        assertNotNull(biz);
        // Registering keeps the user name in preferences under "user1".
        assertEquals("salon1", Operations.getSharedPreferences().getString("user1", null));

        // change the phone number in the dialog: a code goes to the new number
        app.click(s.findViewById(R.id.txtChangePhone));
        Dialog change = app.dialogs().get(app.dialogs().size() - 1);
        ((EditText) change.findViewById(R.id.changePhoneEdit)).setText("09350001122");
        app.click(change.findViewById(R.id.rltChangePhoneOK));
        // A successful change closes the dialog and moves both the stored phone and the new code
        // to the new number.
        assertFalse(change.isShowing());
        assertEquals("09350001122", app.server.store().user("salon1").phoneNumber);
        String first = app.server.store().code("09350001122");
        assertNotNull(first);

        // resend shows when the minute's countdown has run out, and gives a new code to the new number
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        app.settle();
        app.click(s.findViewById(R.id.lnrResendCode));
        String code = app.server.store().code("09350001122");
        assertNotNull(code);

        typeCode(s, code);
        app.click(s.findViewById(R.id.cardNext));

        assertTrue(app.topFragment() instanceof SendDocuments);
        assertTrue(app.server.store().user("salon1").phoneConfirmed);
        // After verification the status is 3, the first step of the resume table below.
        assertEquals(3, biz.status);
        assertTrue(Operations.getSharedPreferences().getBoolean("isLogin", false));
    }

    @Test
    public void loggedInUserWhoLeftHalfWayResumesAtTheServersStep() throws Exception {
        Store.Biz biz = app.registerBusiness("salon1", "secret123", "09121234567", 3);
        app.loggedIn("salon1", "secret123");
        // Indexed by status minus 3: status 3 is SendDocuments and status 9 is Services.
        Class<?>[] steps = {SendDocuments.class, SendContactInfo.class, SendLocation.class, SendBusinessImage.class,
                AddStaff.class, OpeningHour.class, Services.class};
        for (int status = 3; status <= 9; status++) {
            // The status is changed in the store directly, and each launch must read the new
            // value.
            biz.status = status;
            launch();
            SignUp s = resumed();
            assertEquals("status " + status, steps[status - 3], top(s).getClass());
        }
    }

    @Test
    public void emptyRequiredFieldShowsTheMessageAndSendsNothing() {
        SignUp s = openRegister();
        fillRegister(s, "salon1", "09121234567");
        type(s, R.id.nameFamilyEdit, "");
        app.click(s.findViewById(R.id.cardNext));

        assertEquals(s.getString(R.string.please_complete_information), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof RegisterUser);
        // Nothing was sent, so no user exists.
        assertNull(app.server.store().user("salon1"));
    }

    @Test
    public void takenUserNameOrMobileAndAWrongCodeAreRefused() throws Exception {
        // The three tries are a taken user name, then a taken phone, then both new.
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        SignUp s = openRegister();
        fillRegister(s, "salon1", "09129999999");
        app.click(s.findViewById(R.id.cardNext));
        assertTrue(lastDialogText().contains(s.getString(R.string.user_exists)));

        fillRegister(s, "salon2", "09121234567");
        app.click(s.findViewById(R.id.cardNext));
        assertTrue(lastDialogText().contains(s.getString(R.string.mobile_exists)));
        assertTrue(app.topFragment() instanceof RegisterUser);
        assertNull(app.server.store().user("salon2"));

        fillRegister(s, "salon2", "09129999999");
        app.click(s.findViewById(R.id.cardNext));
        assertTrue(app.topFragment() instanceof VerifyUser);
        String code = app.server.store().code("09129999999");
        // Picks a code that surely differs from the real one.
        typeCode(s, code.equals("111111") ? "222222" : "111111");
        app.click(s.findViewById(R.id.cardNext));
        assertTrue(lastDialogText().contains(s.getString(R.string.code_invalid)));
        assertTrue(app.topFragment() instanceof VerifyUser);
        assertFalse(app.server.store().user("salon2").phoneConfirmed);
    }

    /** A photo in the app's files dir, as a gallery would hand it back. */
    private Uri picture(String name, int color) throws Exception {
        // A solid 320×240 JPEG at quality 90. Different colours give different files.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks a picture in the gallery the fragment opened, then confirms the crop screen. */
    private void pickFromGalleryAndCrop(Activity host, Uri picture) {
        // The newest outside intent must be the chooser. It is removed so the next pick finds its
        // own.
        Intent chooser = app.outside.remove(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the host as a gallery would, with the picture's Uri as data.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        app.settle();
        UCropActivity crop = (UCropActivity) app.current();
        app.click(AppDriver.find(crop.getWindow().getDecorView(), "Crop"));
        // The crop activity's result is handed back to the host here, since Robolectric does not
        // pass it on by itself.
        shadowOf(host).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        app.settle();
    }

    @Test
    public void documentsContactInfoAndLocationFromStatusThree() throws Exception {
        Store.Biz biz = app.registerBusiness("salon1", "secret123", "09121234567", 3);
        app.loggedIn("salon1", "secret123");
        // Permissions are granted up front so no permission prompt interrupts the steps.
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        SignUp s = resumed();
        assertTrue(top(s) instanceof SendDocuments);

        app.click(s.findViewById(R.id.imgAddNationalCard));
        app.click(s.findViewById(R.id.gallery));
        pickFromGalleryAndCrop(s, picture("card.jpg", Color.BLUE));
        app.click(s.findViewById(R.id.imgAddBussinessBill));
        app.click(s.findViewById(R.id.gallery));
        pickFromGalleryAndCrop(s, picture("bill.jpg", Color.RED));
        app.click(s.findViewById(R.id.cardNext));

        assertEquals(2, biz.documents.size());
        assertTrue(top(s) instanceof SendContactInfo);

        type(s, R.id.businessNameEdit, "Sara Beauty");
        type(s, R.id.phoneEdit, "02188776655");
        type(s, R.id.businessLinkEdit, "sarabeauty");
        // Focusing the city field opens the province and city dialog.
        s.findViewById(R.id.cityEdit).requestFocus();
        app.settle();
        Dialog city = app.dialogs().get(app.dialogs().size() - 1);
        Spinner province = city.findViewById(R.id.spinner_province);
        // Picking a province fills the city spinner. The assert checks it has a second entry
        // before index 1 is chosen.
        province.setSelection(1);
        app.settle();
        Spinner cities = city.findViewById(R.id.spinner_city);
        assertTrue(cities.getCount() > 1);
        cities.setSelection(1);
        app.settle();
        app.click(city.findViewById(R.id.okbut));
        type(s, R.id.streetEdit, "Vali Asr");
        type(s, R.id.addressEdit, "No. 12");
        type(s, R.id.postEdit, "1234567890");
        app.click(s.findViewById(R.id.cardNext));

        assertEquals("Sara Beauty", biz.info.get("name").getAsString());
        assertEquals("sarabeauty", biz.info.get("link").getAsString());
        // The stored cityId is the id of the city item that was picked.
        assertEquals(((Province) cities.getItemAtPosition(1)).id, biz.info.get("cityId").getAsInt());
        assertTrue(top(s) instanceof SendLocation);

        // the device's position: location on, a GPS fix
        app.deviceAt(32.6539, 51.6660);
        app.click(s.findViewById(R.id.my_location_relative));
        app.click(s.findViewById(R.id.cardNext));

        assertEquals(32.6539, biz.info.get("latitude").getAsDouble(), 1e-6);
        assertEquals(51.6660, biz.info.get("longitude").getAsDouble(), 1e-6);
        assertTrue(top(s) instanceof SendBusinessImage);
        // Status 6 matches SendBusinessImage in the resume table.
        assertEquals(6, biz.status);
    }

    /** The phone's address book as the contacts provider serves it. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection and sort, and always serves the same two rows. One
            // number has spaces in it. Writes are no-ops.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Mina Karimi", "0912 111 2233"});
            c.addRow(new Object[]{"Reza Ahmadi", "09124445566"});
            return c;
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

    @Test
    public void picturesContactsStaffHoursAndServicesFromStatusSix() throws Exception {
        Store.Biz biz = app.registerBusiness("salon1", "secret123", "09121234567", 6);
        app.loggedIn("salon1", "secret123");
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so the app's contacts query reaches PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        launch();
        SignUp s = resumed();
        assertTrue(top(s) instanceof SendBusinessImage);

        app.click(s.findViewById(R.id.imgAddBussinessImage));
        app.click(s.findViewById(R.id.gallery));
        pickFromGalleryAndCrop(s, picture("room.jpg", Color.GREEN));
        assertNotNull(biz.cover);

        // Clicks only while check_box_2 is hidden, so the next step always runs with the box
        // shown. Both phone book rows then become clients.
        if (s.findViewById(R.id.check_box_2).getVisibility() != View.VISIBLE) app.click(s.findViewById(R.id.rel_check));
        app.click(s.findViewById(R.id.cardNext));
        assertEquals(2, biz.clients.size());
        assertTrue(top(s) instanceof AddStaff);

        app.click(s.findViewById(R.id.rltAddEmployee));
        Dialog employee = app.dialogs().get(app.dialogs().size() - 1);
        ((EditText) employee.findViewById(R.id.nameFamilyEdit)).setText("Neda Rahimi");
        ((EditText) employee.findViewById(R.id.userNameEdit)).setText("neda");
        ((EditText) employee.findViewById(R.id.phoneEdit)).setText("09123334455");
        ((EditText) employee.findViewById(R.id.passEdit)).setText("nedapass1");
        ((EditText) employee.findViewById(R.id.rePassEdit)).setText("nedapass1");
        app.click(employee.findViewById(R.id.txtAddEmployeeNext));
        // Two staff: the one the business already had and the new employee.
        assertEquals(2, biz.staff.size());
        assertNotNull(app.server.store().user("neda"));
        app.click(s.findViewById(R.id.cardNext));
        assertTrue(top(s) instanceof OpeningHour);
        // Opens the calendar and comes back, to check the way back to OpeningHour.
        app.click(page(s, R.id.linearOpeningCalendar));
        assertTrue(top(s) instanceof OpeningCalendar);
        app.click(page(s, R.id.back));
        assertTrue(top(s) instanceof OpeningHour);

        app.click(s.findViewById(R.id.cardNext));
        // Status 9 matches Services in the resume table.
        assertEquals(9, biz.status);
        assertTrue(top(s) instanceof Services);

        // a category, then a service in it with its staff, a price option, a type and for whom
        app.click(page(s, R.id.lnrAddCategory));
        assertTrue(top(s) instanceof AddGroupService);
        ((EditText) page(s, R.id.group_nameValue)).setText("Hair");
        app.click(page(s, R.id.above_save_button));
        assertEquals(1, biz.groups.size());
        assertTrue(top(s) instanceof Services);

        app.click(page(s, R.id.lnrAddServise));
        assertTrue(top(s) instanceof AddChildService);
        ((EditText) page(s, R.id.services_nameValue)).setText("Haircut");
        app.click(page(s, R.id.staff_linear));
        assertTrue(top(s) instanceof StaffRequiredForService);
        app.click(page(s, R.id.rel_check));
        app.click(page(s, R.id.above_save_button));
        app.click(page(s, R.id.add_price_duration_options));
        assertTrue(top(s) instanceof AddPriceOption);
        ((EditText) page(s, R.id.priceEdit)).setText("250000");
        app.click(page(s, R.id.cardSave));
        assertTrue(top(s) instanceof AddChildService);
        page(s, R.id.services_typeValue).requestFocus();
        app.settle();
        app.click(app.dialogs().get(app.dialogs().size() - 1).findViewById(R.id.okbut));
        page(s, R.id.services_categoryValue).requestFocus();
        app.settle();
        Dialog category = app.dialogs().get(app.dialogs().size() - 1);
        ((TypePicker) category.findViewById(R.id.type)).dayNumberPicker.setValue(1);
        app.click(category.findViewById(R.id.okbut));
        app.click(page(s, R.id.male));
        app.click(page(s, R.id.above_save_button));
        assertEquals(1, biz.services.size());
        JsonObject service = biz.services.values().iterator().next();
        assertEquals("Haircut", service.get("name").getAsString());
        // The category must be the only stored group.
        assertEquals(biz.groups.keySet().iterator().next().intValue(), service.get("categoryId").getAsInt());
        assertEquals(2, service.getAsJsonArray("staffIds").size());
        assertEquals(250000, service.getAsJsonArray("timePrices").get(0).getAsJsonObject().get("price").getAsLong());
        assertTrue(service.get("forMale").getAsBoolean());
        assertTrue(top(s) instanceof Services);

        app.click(s.findViewById(R.id.cardNext));
        // Leaving the last step ends signup in Home.
        assertTrue(app.current() instanceof Home);
    }
}
