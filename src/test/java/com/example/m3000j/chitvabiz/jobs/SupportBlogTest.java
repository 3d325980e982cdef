/*
 * Robolectric tests that drive the app through AppDriver against its local test server, covering
 * the support and FAQ page under the More tab, the support chat, and the blog. Each test starts
 * with a fresh driver, a registered and logged-in business, and an app launched from Splash the
 * way the launcher starts it. Tests then navigate with the helpers openMore, openChat and tap.
 * They check what the screens show and also what the server's Store.Biz record received. Some
 * tests stop the server, pause and resume the chat, recreate Home, or rebuild Home from a saved
 * Bundle, and then check that the app copes.
 */
package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Appointments;
import com.example.m3000j.chitvabiz.galritro_Pages.DialogActivity;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.LoadWebView;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.Support;
import com.example.m3000j.chitvabiz.galritro_Pages.SupportAndFAQ;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** More's support and FAQ page, the support chat, and the blog. */
@RunWith(RobolectricTestRunner.class)
public class SupportBlogTest {

    /**
     * Built fresh in setUp and stopped in tearDown, so no server, activity or dialog carries over
     * between tests; every helper below works through this one driver.
     */
    private AppDriver app;
    /**
     * The store's record of the registered business; assertions read fields such as messages and
     * unreadMessages to see what the server actually received.
     */
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The business must exist in the store before the app launches, since both the login and
        // every later assertion work against this record.
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        // A MAIN/LAUNCHER intent, as a tap on the app icon would send, so the app goes through
        // Splash into Home exactly as on a device.
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Home's More tab, then the menu row with the given text. */
    private void openMore(int row) {
        // Child tab 4 of Home's tab widget is the More tab; its page is the top fragment
        // afterwards.
        app.click(Home.tabWidget.getChildTabViewAt(4));
        More more = (More) app.topFragment();
        RecyclerView list = findList(more.getView());
        // A RecyclerView only builds views for the positions it shows, so the row is scrolled into
        // range first (7 for the blog, 8 for any other row) and the layout is settled before the
        // search by text.
        list.scrollToPosition(row == R.string.blog ? 7 : 8);
        app.settle();
        app.click(AppDriver.find(more.getView(), app.app.getString(row)));
    }

    /** A finger tap on a row of a list that handles touches itself (the FAQ's expandable list). */
    private void tap(RecyclerView list, View row) {
        // Window positions of the row and of the list, filled in by getLocationInWindow as {x, y}.
        int[] at = new int[2], in = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(in);
        // The touch goes to the list, so it is given in list coordinates: the row's window
        // position minus the list's, plus half the row's size. For example, a row at y 300 in a
        // list at y 100, 50 pixels high, gives y = 300 - 100 + 25 = 225.
        float x = at[0] - in[0] + row.getWidth() / 2f, y = at[1] - in[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN followed by an UP 50 ms later at the same point reads as a tap; it goes to the
        // list, not to the row, because the list decides which row was hit.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView found, the view itself
     * included, or null if the tree has none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * The support page's chat button starts a separate activity, so the result is the current
     * activity cast to Support, not a fragment.
     */
    private Support openChat() {
        openMore(R.string.support);
        app.click(app.topFragment().getView().findViewById(R.id.chat_support));
        return (Support) app.current();
    }

    @Test
    public void supportChatSendsAndLists() throws Exception {
        // Seeded before the chat opens so that the chat's first load already contains this reply.
        app.server.store().addSupportReply(biz, "Support", "Hello, how can we help?");
        Support chat = openChat();
        assertTrue(AppDriver.text(chat.findViewById(R.id.listView)).contains("Hello, how can we help?"));

        ((EditText) chat.findViewById(R.id.edit_text)).setText("My calendar is empty");
        app.click(chat.findViewById(R.id.send));

        assertTrue(AppDriver.text(chat.findViewById(R.id.listView)).contains("My calendar is empty"));
        // Two messages, the seeded reply and the new one; the sent text sits at index 1 and is
        // flagged as coming from the current user.
        assertEquals(2, biz.messages.size());
        assertEquals("My calendar is empty", biz.messages.get(1).get("text").getAsString());
        assertTrue(biz.messages.get(1).get("fromCurrentUser").getAsBoolean());
    }

    @Test
    public void chatKeepsItsMessagesWhenTheAppComesBackToIt() throws Exception {
        app.server.store().addSupportReply(biz, "Support", "Hello, how can we help?");
        Support chat = openChat();
        // the user leaves the app and comes back: the system pauses and resumes the chat
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        app.settle();
        String shown = AppDriver.text(chat.findViewById(R.id.listView));
        assertTrue(shown, shown.contains("Hello, how can we help?"));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        Support chat = openChat();
        ((EditText) chat.findViewById(R.id.edit_text)).setText("");
        app.click(chat.findViewById(R.id.send));
        // An empty text must produce neither a stored message nor an error dialog.
        assertTrue(biz.messages.isEmpty());
        assertTrue(app.dialogs().isEmpty());
    }

    @Test
    public void failedSendKeepsTheTextForAnotherTry() throws Exception {
        Support chat = openChat();
        // The server is stopped only after the chat has loaded, so it is the send that fails.
        app.server.stop();
        ((EditText) chat.findViewById(R.id.edit_text)).setText("Are you there?");
        app.click(chat.findViewById(R.id.send));
        // After the failure the typed text stays in the field, is not added to the list, and the
        // send button stays enabled for a retry.
        assertEquals("Are you there?", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
        assertFalse(AppDriver.text(chat.findViewById(R.id.listView)).contains("Are you there?"));
        assertTrue(chat.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void unreadCountShowsOnTheMenuAndReadingClearsIt() throws Exception {
        app.server.store().addSupportReply(biz, "Support", "First");
        app.server.store().addSupportReply(biz, "Support", "Second");
        openMore(R.string.support);
        android.widget.TextView badge = app.topFragment().getView().findViewById(R.id.notification_number);
        assertTrue(badge.isShown());
        // The badge counts the two unread replies seeded above.
        assertEquals("2", badge.getText().toString());
        app.click(app.topFragment().getView().findViewById(R.id.chat_support));
        // Opening the chat is enough to bring the store's unread count to 0.
        assertEquals(0, biz.unreadMessages);
    }

    @Test
    public void scrollingUpLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 25; i++) app.server.store().addSupportReply(biz, "Support", "Reply " + i);
        Support chat = openChat();
        RecyclerView list = chat.findViewById(R.id.listView);
        assertEquals(11, list.getAdapter().getItemCount()); // the newest 10 under the loading row
        // Each scroll far past the top reaches the loading row, which asks for older messages;
        // three rounds are allowed to go from the 10 shown to all 25.
        for (int k = 0; k < 3; k++) {
            list.scrollBy(0, -100000);
            app.settle();
        }
        // 26 is the 25 replies plus the one extra row.
        assertEquals(26, list.getAdapter().getItemCount());
        // The trailing newline keeps "Reply 1" from matching "Reply 10" to "Reply 19".
        assertTrue(AppDriver.text(list).contains("Reply 1\n"));
    }

    @Test
    public void faqEntryTermsAndCallingSupport() throws Exception {
        openMore(R.string.support);
        View page = app.topFragment().getView();
        View account = AppDriver.find(page, "Account");
        RecyclerView faq = findList(page);
        while (account.getParent() != faq) account = (View) account.getParent();
        tap(faq, account);
        // The question only exists once the Account group is expanded by the tap above.
        app.click(AppDriver.find(page, "How do I change my password?"));
        assertTrue(app.current() instanceof LoadWebView);
        assertEquals(app.server.url() + "/page/faq-password", app.current().getIntent().getStringExtra("url"));

        // Going back returns to the support page; the page view found earlier is reused for the
        // next clicks.
        app.current().onBackPressed();
        app.settle();
        app.click(page.findViewById(R.id.terms_and_conditions));
        assertEquals(Operations.ConditionsUrl, app.current().getIntent().getStringExtra("url"));

        app.current().onBackPressed();
        app.settle();
        app.click(page.findViewById(R.id.call_support));
        // app.outside collects intents that leave the app; the newest one is the dial request.
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
    }

    @Test
    public void blogCategoryTabListsItsPostsAndAPostOpens() throws Exception {
        openMore(R.string.blog);
        View pager = app.topFragment().getView();
        assertTrue(AppDriver.text(pager).contains("Choosing a nail colour"));
        // The tab strip selects the Business category; pageInView then gives the pager page
        // currently on screen, where the post is searched.
        app.click(AppDriver.find(pager.findViewById(R.id.slidingTabStrip_1), "Business"));
        app.click(AppDriver.find(AppDriver.pageInView(pager.findViewById(R.id.viewPager_1)), "Pricing your services"));
        assertTrue(app.current() instanceof LoadWebView);
        assertEquals(app.server.url() + "/apiBlogDesc/2", app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void blogListPagesOnScroll() throws Exception {
        // Twelve more posts, ids 5 to 16 in category 1, go into the store's blogPosts before the
        // blog opens, so the list has more than one page to load.
        com.google.gson.JsonArray posts = app.server.store().data.getAsJsonArray("blogPosts");
        for (int i = 5; i <= 16; i++)
            posts.add(com.google.gson.JsonParser.parseString("{\"id\":" + i + ",\"categoryId\":1,\"listTitle\":\"Post " + i
                    + "\",\"thumbnail\":\"/files/blog-1.jpg\",\"updateDateStr\":\"1402/08/" + (10 + i) + "\",\"content\":\"<p>x</p>\"}"));
        openMore(R.string.blog);
        RecyclerView all = null;
        // Walk up from the "Post 16" text to the first RecyclerView enclosing it, which is the
        // list being paged.
        for (View v = AppDriver.find(app.topFragment().getView(), "Post 16"); all == null; v = (View) v.getParent())
            if (v instanceof RecyclerView) all = (RecyclerView) v;
        int first = all.getAdapter().getItemCount();
        // Four far scrolls down, each followed by a settle so any page load finishes; the item
        // count must end above its first value.
        for (int k = 0; k < 4; k++) {
            all.scrollBy(0, 100000);
            app.settle();
        }
        assertTrue(all.getAdapter().getItemCount() > first);
    }

    @Test
    public void aBlogRetryOfflineWhileTheDeviceTurnsLeavesTheAppRunning() throws Exception {
        openMore(R.string.blog);
        View pager = app.topFragment().getView();
        app.server.stop();
        app.click(AppDriver.find(pager.findViewById(R.id.slidingTabStrip_1), "Business")); // its list fails
        View tryAgain = AppDriver.pageInView(pager.findViewById(R.id.viewPager_1)).findViewById(R.id.tryAgain);
        // With no active network, the app's connectivity check sees the device as offline.
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tryAgain.performClick(); // the tap, without waiting for what follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the check finds no network
        Activity home = app.current();
        home.recreate(); // the device turns before the offline error shows: the old page is let go
        app.settle();
        // The recreate must finish with the old Home destroyed and no crash from the pending
        // offline error.
        assertTrue(home.isDestroyed());
    }

    @Test
    public void homeBroughtBackByTheSystemWithTheBlogOpenOpensOnItsFirstTab() throws Exception {
        openMore(R.string.blog);
        Activity home = app.current();
        Bundle state = new Bundle();
        // Saved as the system would save it before ending the app in the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
        home.finish(); // the system ends the app in the background and later starts it from its saved state
        // A new Home is built from the same intent and the saved Bundle and added to the driver's
        // activities, so current() and topFragment() refer to it.
        app.activities.add(Robolectric.buildActivity(Home.class, home.getIntent()).setup(state).get());
        app.settle();
        // Even though the blog was open when saved, the rebuilt Home shows its first tab,
        // Appointments.
        assertTrue(app.topFragment() instanceof Appointments);
    }

    @Test
    public void pushMessageOpensItsDialogOverHome() throws Exception {
        // Extras as a push notification delivers them: a title and a message.
        Intent push = new Intent().putExtra("message", "Your charge ends in 3 days").putExtra("title", "Charge");
        app.launch(Home.class, push);
        // Home opens a DialogActivity on top, which shows the message in a dialog.
        assertTrue(app.current() instanceof DialogActivity);
        android.app.Dialog dialog = app.dialogs().get(app.dialogs().size() - 1);
        String text = AppDriver.text(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("Charge") && text.contains("Your charge ends in 3 days"));
        // The dialog's button closes it and leaves Home as the current activity.
        app.click(dialog.findViewById(R.id.buttonLinear));
        assertTrue(app.current() instanceof Home);
    }
}
