package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.BusinessPicture;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Portfolio;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Reordering by drag, as a user does it: a long press on an item, moves to another place, let go. */
@RunWith(RobolectricTestRunner.class)
public class ReorderTest {

    private AppDriver app;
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

    /**
     * Opens the More tab (tab 4) and taps the row with the given label. It scrolls one position at
     * a time because a RecyclerView only has views for rows that are laid out, so a search of the
     * screen misses rows further down.
     */
    private void openMenu(int label) {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(4));
        View root = app.topFragment().getView();
        RecyclerView list = root.findViewById(R.id.listView);
        String text = app.app.getString(label);
        View row = null;
        // Stops at the first match. If no row carries the text, row stays null when it reaches the
        // click.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.settle();
            row = AppDriver.find(root, text);
        }
        app.click(row);
    }

    /** A call of the logged-in business to the server, outside the app (data of an earlier run). */
    private void upload(String member, String model) throws Exception {
        // The picture's bytes are the model text, so uploads with different models carry different
        // files.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("model", model)
                .addFormDataPart("image", "p.png", RequestBody.create(MediaType.parse("image/png"), model.getBytes()))
                .build();
        app.call(member, body);
    }

    /** A JSON call of the logged-in business to the server, outside the app. */
    private void post(String member, String json) throws Exception {
        app.call(member, json, null);
    }

    private MotionEvent event(long down, int action, float x, float y) {
        // Every event of one gesture shares the down time and stamps the current clock as its
        // event time.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private void send(RecyclerView list, MotionEvent e) {
        // The event came from the pool through obtain, so it goes back once it has been
        // dispatched. The 16 ms after it are about one frame at 60 fps.
        list.dispatchTouchEvent(e);
        e.recycle();
        pass(16);
    }

    /**
     * Moves the clock on by the given time, running the main looper's tasks that fall due. While a
     * drag is held, its auto-scroll asks for a new frame from inside each frame at the same clock
     * time in Robolectric, so the looper is never idle: the tasks run here are counted, not waited for.
     */
    private void pass(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // The cap of 200 tasks keeps an ever-requeued drag frame from looping forever. A next-task
        // time of zero ends the loop as well as a time past the end.
        for (int i = 0; i < 200 && looper.getNextScheduledTaskTime().toMillis() <= end && looper.getNextScheduledTaskTime().toMillis() > 0; i++) {
            looper.runOneTask();
        }
        // A task that runs can move the clock itself, so only the remainder up to the end is
        // added.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** Long press on the item at one adapter position, moves in steps to another's centre, let go. */
    private void drag(RecyclerView list, int from, int to) {
        // Both rows must be laid out on screen, or the holder lookup returns null.
        View a = list.findViewHolderForAdapterPosition(from).itemView;
        View b = list.findViewHolderForAdapterPosition(to).itemView;
        float x = (a.getLeft() + a.getRight()) / 2f, y = (a.getTop() + a.getBottom()) / 2f;
        float tx = (b.getLeft() + b.getRight()) / 2f, ty = (b.getTop() + b.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        send(list, event(down, MotionEvent.ACTION_DOWN, x, y));
        // Holding for 1000 ms outlasts the long-press timeout, so the drag starts before any move
        // is sent.
        pass(1000);
        // The move is split into 20 equal steps. For example, from y=150 to y=450 each step moves
        // 15 px.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            send(list, event(down, MotionEvent.ACTION_MOVE, x + (tx - x) * i / steps, y + (ty - y) * i / steps));
        }
        send(list, event(down, MotionEvent.ACTION_UP, tx, ty));
        // Lets the drop animation and the request it sends run before the lists are read.
        pass(1000);
        app.settle();
    }

    private String descriptions(RecyclerView list) {
        // Only children with a desc view count, in child order. Each entry ends with a comma, so
        // "Bob,Curls," stands for two items.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View d = list.getChildAt(i).findViewById(R.id.desc);
            if (d != null) sb.append(((android.widget.TextView) d).getText()).append(',');
        }
        return sb.toString();
    }

    /** The names of the rows on screen, top to bottom. */
    private String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String line : AppDriver.text(list.getChildAt(i)).split("\n")) {
                // Keeps lines made only of letters and spaces. Any line with a digit or
                // punctuation, such as a price or duration, is left out.
                if (line.matches("[\\p{L} ]+")) sb.append(line).append('|');
            }
        }
        return sb.toString();
    }

    /** The descriptions (or names) of the server's records in their stored order. */
    private String byOrder(Map<Integer, JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records.values());
        // Every record must carry "order", or get returns null and getAsInt throws.
        list.sort(Comparator.comparingInt(x -> x.get("order").getAsInt()));
        StringBuilder sb = new StringBuilder();
        for (JsonObject x : list) sb.append((x.has("description") ? x.get("description") : x.get("name")).getAsString()).append(',');
        return sb.toString();
    }

    @Test
    public void dragAPortfolioPictureToAnotherPlace() throws Exception {
        upload("apiCreatePortfolio", "{\"description\":\"Bob\",\"order\":0}");
        upload("apiCreatePortfolio", "{\"description\":\"Curls\",\"order\":1}");
        upload("apiCreatePortfolio", "{\"description\":\"Braid\",\"order\":2}");
        openMenu(R.string.portfolio);
        assertTrue(app.topFragment() instanceof Portfolio);
        RecyclerView list = (RecyclerView) app.topFragment().getView().findViewById(R.id.recyclerView);
        assertEquals("Bob,Curls,Braid,", descriptions(list));

        // The assertions show that adapter positions 1 and 2 hold the pictures that swap, Bob and
        // Curls.
        drag(list, 1, 2);

        assertEquals("Curls,Bob,Braid,", descriptions(list));
        assertEquals("Curls,Bob,Braid,", byOrder(biz.portfolio));
    }

    @Test
    public void dragAServiceGroupToAnotherPlace() throws Exception {
        post("apiCreateGroup", "{\"name\":\"Hair\"}");
        post("apiCreateGroup", "{\"name\":\"Nails\"}");
        post("apiCreateGroup", "{\"name\":\"Skin\"}");
        openMenu(R.string.services);
        RecyclerView list = (RecyclerView) app.topFragment().getView().findViewById(R.id.recyclerView);
        // The "No group" row sits at position 0 and is not a stored group, so the three groups are
        // at positions 1 to 3.
        assertEquals("No group|Hair|Nails|Skin|", rows(list));

        // Moves Nails, at position 2, onto Hair's place at position 1.
        drag(list, 2, 1);

        assertEquals("No group|Nails|Hair|Skin|", rows(list));
        assertEquals("Nails,Hair,Skin,", byOrder(biz.groups));
    }

    /** The id of the server's record with the given name. */
    private int id(Map<Integer, JsonObject> records, String name) {
        // Takes the first record with that name. If none exists, get throws
        // NoSuchElementException.
        return records.values().stream().filter(x -> x.get("name").getAsString().equals(name)).findFirst().get().get("id").getAsInt();
    }

    /** The services of each group as the server stores them: group name, then its services by order. */
    private String servicesByGroup() {
        StringBuilder sb = new StringBuilder();
        for (String group : new String[]{"Hair", "Nails"}) {
            int groupId = id(biz.groups, group);
            // Filters a copy, because removeIf on the values view would otherwise delete from the
            // server's own map.
            Map<Integer, JsonObject> inGroup = new HashMap<>(biz.services);
            inGroup.values().removeIf(x -> x.get("categoryId").getAsInt() != groupId);
            sb.append(group).append(':').append(byOrder(inGroup));
        }
        return sb.toString();
    }

    /** Two groups, Hair with two services and Nails with one, listed in Services (on a tall screen, to show them all). */
    private RecyclerView serviceList() throws Exception {
        // Adapter positions are 0 No group, 1 Hair, 2 Haircut, 3 Colour, 4 Nails, 5 Manicure. The
        // tall screen keeps them all laid out for drag.
        post("apiCreateGroup", "{\"name\":\"Hair\"}");
        post("apiCreateGroup", "{\"name\":\"Nails\"}");
        // This suffix closes the JSON object that each service call opens.
        String prices = ",\"timePrices\":[{\"duration\":30,\"price\":100000,\"priceType\":1}]}";
        post("apiCreateService", "{\"name\":\"Haircut\",\"categoryId\":" + id(biz.groups, "Hair") + prices);
        post("apiCreateService", "{\"name\":\"Colour\",\"categoryId\":" + id(biz.groups, "Hair") + prices);
        post("apiCreateService", "{\"name\":\"Manicure\",\"categoryId\":" + id(biz.groups, "Nails") + prices);
        openMenu(R.string.services);
        RecyclerView list = (RecyclerView) app.topFragment().getView().findViewById(R.id.recyclerView);
        assertEquals("No group|Hair|Haircut|Colour|Nails|Manicure|", rows(list));
        return list;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void dragAServiceWithinItsGroup() throws Exception {
        RecyclerView list = serviceList();

        // Moves Colour above Haircut without leaving Hair.
        drag(list, 3, 2);

        assertEquals("No group|Hair|Colour|Haircut|Nails|Manicure|", rows(list));
        assertEquals("Hair:Colour,Haircut,Nails:Manicure,", servicesByGroup());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void dragAServiceIntoAnotherGroup() throws Exception {
        RecyclerView list = serviceList();

        // Drops Colour on Manicure's place, so it moves to Nails after Manicure and its stored
        // categoryId changes.
        drag(list, 3, 5);

        assertEquals("No group|Hair|Haircut|Nails|Manicure|Colour|", rows(list));
        assertEquals("Hair:Haircut,Nails:Manicure,Colour,", servicesByGroup());
    }

    @Test
    public void dragAWorkplacePictureToAnotherPlace() throws Exception {
        upload("apiSaveWorkPlaceImage/false", "{\"n\":1}");
        upload("apiSaveWorkPlaceImage/false", "{\"n\":2}");
        // The image values are read before the drag so the swap can be checked by value, not by
        // count.
        String first = biz.images.get(0).get("image").getAsString(), second = biz.images.get(1).get("image").getAsString();
        openMenu(R.string.business_profile);
        app.click(AppDriver.find(app.topFragment().getView(), "Business pictures"));
        assertTrue(app.topFragment() instanceof BusinessPicture);
        RecyclerView list = (RecyclerView) app.topFragment().getView().findViewById(R.id.recyclerView);
        // One picture fills the strip: the first is held and dragged to the edge, where the strip
        // scrolls on and the next picture comes under it.
        View a = list.findViewHolderForAdapterPosition(0).itemView;
        float x = (a.getLeft() + a.getRight()) / 2f, y = (a.getTop() + a.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        send(list, event(down, MotionEvent.ACTION_DOWN, x, y));
        pass(1000);
        // Sixty moves of 8 px go 480 px left in total. They are clamped at x=2, so the pointer
        // stays inside the list at its edge, where the auto-scroll keeps going.
        for (int i = 1; i <= 60; i++) {
            send(list, event(down, MotionEvent.ACTION_MOVE, Math.max(2, x - i * 8), y));
        }
        send(list, event(down, MotionEvent.ACTION_UP, 2, y));
        pass(1000);
        app.settle();
        // The server's list order, not only the screen, must show the two pictures swapped.
        assertEquals(second, biz.images.get(0).get("image").getAsString());
        assertEquals(first, biz.images.get(1).get("image").getAsString());
    }
}
