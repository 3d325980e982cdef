/*
 * Drives More's marketing pages end to end: inviting clients by SMS, sharing flyers and portfolio
 * images to another app, downloading them, and keeping the app alive when the screen is remade
 * while a page is still loading. Each test seeds the server, either with calls as the logged-in
 * user or by writing its file store directly. It then launches the app and walks from the More tab
 * to the Marketing list and one of its rows. Finally it checks the intents the app sent out
 * (recorded in app.outside), toasts, dialogs or the store. Row 0 leads to the invite page, row 1
 * to the flyer page and row 2 to share image, as the tests' page checks show.
 */
package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.CustomizeAndShare;
import com.example.m3000j.chitvabiz.galritro_Pages.ShareImage;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** More's marketing: invite clients by SMS, flyers, and sharing a portfolio image. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

    /**
     * Made fresh before each test and stopped after it; every helper goes through it.
     */
    private AppDriver app;
    /**
     * The business's record on the server side, read directly to check stored clients.
     */
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        // FileProvider keeps each authority's roots in a static cache across tests, while each
        // Robolectric test has its own storage folders; the cache is emptied so this test's are read.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it; the field is static, so get is passed null.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A call of the logged-in user to the server, as an earlier run of the app made it. */
    private void userCall(String member, RequestBody body) throws Exception {
        // Sends the named server call with a prebuilt body, in place of a screen flow, to seed
        // data before the app starts.
        app.call(member, body);
    }

    /**
     * Depth-first search that checks v itself first and returns the first RecyclerView found, or
     * null if there is none. The tests rely on the page's first list being the one they need.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** Starts the app (a user logged in earlier), opens More -> Marketing and its row. */
    private void openMarketing(int row) {
        // Taps the row's title view rather than the row itself.
        app.click(marketingRow(row).findViewById(R.id.txtTitle));
    }

    /** Starts the app (a user logged in earlier), opens More -> Marketing; its row. */
    private View marketingRow(int row) {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Index 4 of Home's tab widget is the More tab.
        app.click(Home.tabWidget.getChildTabViewAt(4));
        RecyclerView menu = findList(app.topFragment().getView());
        // Scrolls the menu to position 6 and settles so the Marketing row is laid out before find
        // searches for its text.
        menu.scrollToPosition(6);
        app.settle();
        app.click(AppDriver.find(app.topFragment().getView(), app.app.getString(R.string.marketing)));
        RecyclerView rows = findList(app.topFragment().getView());
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only visible
        // rows can be opened this way.
        return rows.findViewHolderForAdapterPosition(row).itemView;
    }

    private void importClients() throws Exception {
        // Two clients in a single import call, each with a name and a mobile number.
        userCall("apiImportContact", RequestBody.create(MediaType.parse("application/json"),
                "[{\"fullName\":\"Sara Ahmadi\",\"mobilePhone\":\"09120000001\"},{\"fullName\":\"Mina Karimi\",\"mobilePhone\":\"09120000002\"}]"));
    }

    @Test
    public void inviteClientsBySms() throws Exception {
        importClients();
        openMarketing(0);
        View page = app.topFragment().getView();
        assertTrue(AppDriver.text(page).contains("Sara Ahmadi"));
        app.click(page.findViewById(R.id.txtSelectAllClient));
        app.click(page.findViewById(R.id.cardContinue));

        Intent sms = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // Recipients are joined by a semicolon and a space, with the later-imported client first.
        assertEquals("sms:09120000002; 09120000001", sms.getDataString());
        // The body starts with the server's shareText and carries a business link under the
        // server's /b/ path.
        assertTrue(sms.getStringExtra("sms_body").startsWith(app.server.store().data.get("shareText").getAsString()));
        assertTrue(sms.getStringExtra("sms_body").contains(app.server.url() + "/b/"));
    }

    @Test
    public void continueWithNoClientChosenSendsNothing() throws Exception {
        importClients();
        openMarketing(0);
        // No client selected, so continue must send no intent at all.
        app.click(app.topFragment().getView().findViewById(R.id.cardContinue));
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void addClientFromInviteJoinsTheList() throws Exception {
        openMarketing(0);
        // The add form opened from the invite page saves to the store and returns to the invite
        // page, not to Clients.
        app.click(app.topFragment().getView().findViewById(R.id.txtAddContact));
        assertTrue(app.topFragment() instanceof com.example.m3000j.chitvabiz.galritro_Pages.AddClient);
        View add = app.topFragment().getView();
        ((EditText) add.findViewById(R.id.nameEdit)).setText("Leila Rad");
        ((EditText) add.findViewById(R.id.phoneEdit)).setText("09120000003");
        app.click(add.findViewById(R.id.save));
        assertEquals(1, biz.clients.size());
        assertEquals("09120000003", biz.clients.values().iterator().next().get("mobilePhone").getAsString());
        assertTrue(app.topFragment() instanceof com.example.m3000j.chitvabiz.galritro_Pages.InviteClients);
    }

    @Test
    public void clientFilterNarrowsTheInviteList() throws Exception {
        importClients();
        openMarketing(0);
        app.click(app.topFragment().getView().findViewById(R.id.txtFilter));
        // Held so that OK is found on the filter page itself.
        View filters = app.topFragment().getView();
        app.click(AppDriver.find(filters, "Most loyal clients"));
        app.click(filters.findViewById(R.id.btnOk));
        // After the filter is confirmed, the first imported client must no longer be listed.
        assertFalse(AppDriver.text(app.topFragment().getView()).contains("Sara Ahmadi"));
    }

    private void portfolioPicture() throws Exception {
        // A multipart upload with a single form part named image, as the share-image page's
        // source.
        userCall("apiCreatePortfolio", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2}))
                .build());
    }

    @Test
    public void shareImageSendsItToTheChosenApp() throws Exception {
        portfolioPicture();
        // Registers the target package with the package manager's shadow, so the app sees it as
        // installed; pkg builds the minimal info for that.
        shadowOf(app.app.getPackageManager()).installPackage(pkg("com.instagram.android"));
        openMarketing(2);
        app.click(findList(app.topFragment().getView()).findViewHolderForAdapterPosition(0).itemView);
        app.click(app.topFragment().getView().findViewById(R.id.cardContinue));

        Intent send = sent();
        assertEquals("com.instagram.android", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.server.url() + "/b/"));
    }

    /** The ACTION_SEND inside the last chooser, and its image written through the FileProvider. */
    private Intent sent() throws Exception {
        // The last outgoing intent must be a chooser wrapping an image ACTION_SEND. Its stream
        // must be a content URI under the app's FileProvider authority. Opening it through the
        // content resolver and decoding it proves a readable picture was written.
        Intent chooser = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.m3000j.chitvabiz.provider", uri.getAuthority());
        try (java.io.InputStream in = app.app.getContentResolver().openInputStream(uri)) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
        return send;
    }

    @Test
    public void missingAppOffersItsStorePage() throws Exception {
        flyerPictures();
        openMarketing(1);
        app.click(findList(app.topFragment().getView()).findViewHolderForAdapterPosition(0).itemView);
        app.click(app.topFragment().getView().findViewById(R.id.cardContinue));
        assertTrue(app.outside.isEmpty());
        // The not-installed dialog must be the first one shown on this path.
        View dialog = app.dialogs().get(0).getWindow().getDecorView();
        assertTrue(AppDriver.text(dialog).contains("instagram is not installed"));
        app.click(AppDriver.find(dialog, "Yes"));
        assertTrue(app.outside.get(0).getDataString().endsWith("details?id=com.instagram.android"));
    }

    /** The flyer pictures data.json names, as the server's operator uploaded them. */
    private void flyerPictures() {
        // Writes two solid 300x300 JPEGs straight into the server's file store: the name
        // containing the letter b is yellow and the other is blue.
        for (String name : new String[]{"flyer-1.jpg", "flyer-1b.jpg"}) {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(name.contains("b") ? android.graphics.Color.YELLOW : android.graphics.Color.BLUE);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            app.server.store().files.put(name, out.toByteArray());
        }
    }

    @Test
    public void flyerWithChosenTextAndBackgroundIsShared() throws Exception {
        flyerPictures();
        shadowOf(app.app.getPackageManager()).installPackage(pkg("com.instagram.android"));
        openMarketing(1);
        app.click(findList(app.topFragment().getView()).findViewHolderForAdapterPosition(0).itemView);
        View flyer = app.topFragment().getView();
        // The page's default text is on screen before any choice is made.
        assertTrue(AppDriver.text(flyer).contains("off your first visit"));

        app.click(flyer.findViewById(R.id.lnrText));
        app.click(AppDriver.find(app.topFragment().getView(), "Book online today"));
        assertTrue(AppDriver.text(flyer).contains("Book online today"));

        app.click(flyer.findViewById(R.id.lnrBackground));
        // Background position 1 is the second picture; the pixel check below expects it to be the
        // yellow one.
        app.click(findList(app.topFragment().getView()).findViewHolderForAdapterPosition(1).itemView);

        app.click(flyer.findViewById(R.id.cardContinue));
        Intent send = sent();
        assertEquals("com.instagram.android", send.getPackage());
        android.graphics.Bitmap made;
        try (java.io.InputStream in = app.app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            made = android.graphics.BitmapFactory.decodeStream(in);
        }
        // Samples every fourth pixel in each direction; on a 300-pixel-wide bitmap that is 75
        // columns. Yellow means high red and green with low blue; blue means high blue with low
        // red.
        int yellow = 0, blue = 0;
        for (int x = 0; x < made.getWidth(); x += 4)
            for (int y = 0; y < made.getHeight(); y += 4) {
                int c = made.getPixel(x, y);
                if (android.graphics.Color.red(c) > 200 && android.graphics.Color.green(c) > 200 && android.graphics.Color.blue(c) < 80) yellow++;
                if (android.graphics.Color.blue(c) > 200 && android.graphics.Color.red(c) < 80) blue++;
            }
        assertTrue("yellow " + yellow + " blue " + blue, yellow > 0 && blue == 0); // the chosen background
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        // Only the package name is set, on the info and on a new ApplicationInfo.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * Storage access granted, but the Downloads folder is on storage that can't be written: it
     * leads to /proc, read-only even to root. (Robolectric's Environment refuses a plain file at
     * the folder's path, and tests may run as root, for whom file modes don't stop a write.)
     */
    private void downloadsCannotBeWritten() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // delete must succeed, so the Downloads folder must exist and be empty here before the
        // symlink takes its path.
        assertTrue(downloads.delete());
        java.nio.file.Files.createSymbolicLink(downloads.toPath(), java.nio.file.Paths.get("/proc"));
    }

    /** Opens the Marketing row's first picture and taps its download. */
    private void downloadTheFirstPictureOf(int row) {
        openMarketing(row);
        // Opens the first picture on the row's page, then taps its download button.
        app.click(findList(app.topFragment().getView()).findViewHolderForAdapterPosition(0).itemView);
        app.click(app.topFragment().getView().findViewById(R.id.download));
    }

    @Test
    public void flyerDownloadThatCannotBeWrittenSaysImageNotSaved() throws Exception {
        flyerPictures();
        downloadsCannotBeWritten();
        downloadTheFirstPictureOf(1);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageDownloadThatCannotBeWrittenSaysImageNotSaved() throws Exception {
        portfolioPicture();
        downloadsCannotBeWritten();
        downloadTheFirstPictureOf(2);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningThePhoneBeforeAFlyerLoadsKeepsTheApp() throws Exception {
        flyerPictures();
        openMarketing(1);
        // performClick plus a single idle of the paused main looper runs only what is already due,
        // leaving the delayed fetch pending for the recreate.
        findList(app.topFragment().getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the flyer page opens; its fetch starts 500 ms later
        Fragment page = app.topFragment();
        assertTrue(page instanceof CustomizeAndShare);
        app.current().recreate(); // the system remakes the screen, as on turning the phone
        app.settle();
        assertNull(page.getActivity()); // the page whose fetch answered had lost its activity
    }

    @Test
    public void turningThePhoneBeforeShareImageLoadsKeepsTheApp() throws Exception {
        // The share-image row is clicked directly, not through its title view.
        marketingRow(2).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the page opens; its fetch starts a second later
        Fragment page = app.topFragment();
        assertTrue(page instanceof ShareImage);
        app.current().recreate(); // the system remakes the screen, as on turning the phone
        app.settle();
        assertNull(page.getActivity()); // the page whose fetch answered had lost its activity
    }
}
