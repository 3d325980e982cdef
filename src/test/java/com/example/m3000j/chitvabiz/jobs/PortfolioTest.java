/*
 * Drives More's Portfolio and Reviews and ratings pages. On Portfolio it uploads a picture from
 * the gallery or the camera, then edits and deletes it. On Reviews it pages through the list as it
 * scrolls and remakes the screen while the first page is still being fetched. Each test logs in a
 * registered business, launches the app and finds More's row by its label text. It then checks the
 * business's portfolio map, the server's file store or its reviews alongside the screen.
 */
package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.Camera;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Portfolio;
import com.example.m3000j.chitvabiz.galritro_Pages.ReviewsAndRatings;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/** The portfolio (More > Portfolio) and the reviews and ratings (More > Reviews and ratings). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    /**
     * Made fresh before each test and stopped after it.
     */
    private AppDriver app;
    /**
     * The business's record on the server side; its portfolio map is read directly.
     */
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void openMenu(int label) {
        app.click(menuRow(label));
    }

    /** Starts the app and shows More's row with the given text. */
    private View menuRow(int label) {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(4));
        View root = app.topFragment().getView();
        RecyclerView list = root.findViewById(R.id.listView);
        String text = app.app.getString(label);
        View row = null;
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.settle();
            row = AppDriver.find(root, text);
        }
        return row;
    }

    private View view(int id) {
        // Looked up at call time in whatever fragment is on top, so it follows navigation.
        return app.topFragment().getView().findViewById(id);
    }

    private Dialog lastDialog() {
        return app.dialogs().get(app.dialogs().size() - 1);
    }

    /** Answers the open gallery chooser with a picture, then crops it in the crop screen. */

    @Test
    public void uploadAPortfolioPictureThenEditAndRemoveIt() throws Exception {
        // Storage permissions are granted before the flow starts.
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openMenu(R.string.portfolio);
        assertTrue(app.topFragment() instanceof Portfolio);
        app.click(view(R.id.plus));
        app.click(view(R.id.gallery));
        // Supplies a solid blue 300x300 picture and crops it; a description dialog follows.
        app.pickFromGalleryAndCrop(300, 300, Color.BLUE);
        Dialog describe = lastDialog();
        ((EditText) describe.findViewById(R.id.desc)).setText("Bridal updo");
        app.click(describe.findViewById(R.id.okbut));

        assertEquals(1, biz.portfolio.size());
        JsonObject item = biz.portfolio.values().iterator().next();
        assertEquals("Bridal updo", item.get("description").getAsString());
        String screen = AppDriver.text(app.topFragment().getView());
        assertTrue(screen, screen.contains("Bridal updo"));

        app.click(view(R.id.edit));
        Dialog edit = lastDialog();
        ((EditText) edit.findViewById(R.id.desc)).setText("Bridal updo, pearls");
        app.click(edit.findViewById(R.id.okbut));
        // item is the same object read from the store earlier, so the edit changed the stored
        // record in place instead of adding a new one.
        assertEquals("Bridal updo, pearls", item.get("description").getAsString());

        app.click(view(R.id.delete));
        // Deleting asks for confirmation in a dialog.
        app.click(lastDialog().findViewById(R.id.Button_Yes));
        assertTrue(biz.portfolio.isEmpty());
    }

    @Test
    public void takeAPortfolioPictureWithTheCamera() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        openMenu(R.string.portfolio);
        app.click(view(R.id.plus));
        app.click(view(R.id.camera));
        assertTrue(app.current() instanceof Camera);
        app.takePhotoAndCrop();
        app.click(lastDialog().findViewById(R.id.okbut));

        assertEquals(1, biz.portfolio.size());
        // The stored image URL's last path segment is the key into the server's file store; the
        // bytes there must decode to a picture of positive width.
        String url = biz.portfolio.values().iterator().next().get("image").getAsString();
        byte[] held = app.server.store().files.get(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(BitmapFactory.decodeByteArray(held, 0, held.length).getWidth() > 0);
    }

    @Test
    public void reviewsWhoseFirstPageComesAfterTheDeviceTurnedLeaveTheAppRunning() {
        app.server.store().addReview(biz, "Client 1", 5, "Visit 1");
        View row = menuRow(R.string.reviews_and_ratings);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick(); // the tap, without waiting for the page to load
        Fragment page;
        // a slow network: the server holds its answer (it waits for the store) until the device has turned
        synchronized (app.server.store()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the page opens and asks for its first page
            page = app.topFragment();
            app.current().recreate(); // Android makes Home anew, and the old page is let go
        }
        // Leaving the lock lets the server answer; settle then delivers that answer to the
        // detached page.
        app.settle();
        assertNull(page.getActivity()); // the page whose first page answered had lost its activity
    }

    @Test
    public void reviewsShowTheRatingAndLoadMoreOnScroll() {
        // Fourteen reviews with ratings alternating 4 and 5; the last one added is expected on the
        // first screen.
        for (int i = 1; i <= 14; i++) {
            app.server.store().addReview(biz, "Client " + i, i % 2 == 0 ? 5 : 4, "Visit " + i);
        }
        openMenu(R.string.reviews_and_ratings);
        assertTrue(app.topFragment() instanceof ReviewsAndRatings);
        RecyclerView list = (RecyclerView) view(R.id._rc_Reviews);
        int firstPage = list.getAdapter().getItemCount();
        String screen = AppDriver.text(app.topFragment().getView());
        assertTrue(screen, screen.contains("Visit 14"));

        list.scrollBy(0, 100000);
        app.settle();
        // Scrolling to the end must add exactly four more rows.
        assertEquals(firstPage + 4, list.getAdapter().getItemCount());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.settle();
        screen = AppDriver.text(app.topFragment().getView());
        // The newline after the text keeps Visit 1 from matching Visit 10 through Visit 14, so
        // this proves the first review added is reached.
        assertTrue(screen, screen.contains("Visit 1\n"));
    }
}
