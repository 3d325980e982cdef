package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.Support;
import com.example.m3000j.chitvabiz.galritro_Pages.SupportAndFAQ;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More's support and FAQ page, the support chat, and the blog. */
@RunWith(RobolectricTestRunner.class)
public class SupportBlogTest {

    private AppDriver app;
    private Store.Biz biz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        biz = app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Home's More tab, then the menu row with the given text. */
    private void openMore(int row) {
        app.click(Home.tabWidget.getChildTabViewAt(4));
        More more = (More) app.topFragment();
        RecyclerView list = findList(more.getView());
        list.scrollToPosition(row == R.string.blog ? 7 : 8);
        app.settle();
        app.click(AppDriver.find(more.getView(), app.app.getString(row)));
    }

    /** A finger tap on a row of a list that handles touches itself (the FAQ's expandable list). */
    private void tap(RecyclerView list, View row) {
        int[] at = new int[2], in = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(in);
        float x = at[0] - in[0] + row.getWidth() / 2f, y = at[1] - in[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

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

    @Test
    public void supportChatSendsAndLists() throws Exception {
        app.server.store().addSupportReply(biz, "Support", "Hello, how can we help?");
        openMore(R.string.support);
        SupportAndFAQ page = (SupportAndFAQ) app.topFragment();
        app.click(page.getView().findViewById(R.id.chat_support));
        Support chat = (Support) app.current();
        System.out.println("CHAT1 " + AppDriver.text(chat.getWindow().getDecorView()));
        ((EditText) chat.findViewById(R.id.edit_text)).setText("My calendar is empty");
        app.click(chat.findViewById(R.id.send));
        System.out.println("CHAT2 " + AppDriver.text(chat.getWindow().getDecorView()));
        System.out.println(biz.messages);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("");
        app.click(chat.findViewById(R.id.send));
        System.out.println("CHAT3 " + biz.messages.size() + app.dialogs());
    }

    @Test
    public void chatPagesOlderMessages() throws Exception {
        for (int i = 1; i <= 25; i++) app.server.store().addSupportReply(biz, "Support", "Reply " + i);
        openMore(R.string.support);
        app.click(app.topFragment().getView().findViewById(R.id.chat_support));
        Support chat = (Support) app.current();
        RecyclerView list = chat.findViewById(R.id.listView);
        System.out.println("PAGE1 " + list.getAdapter().getItemCount() + " " + AppDriver.text(list));
        for (int k = 0; k < 3; k++) {
            list.scrollBy(0, -100000);
            app.settle();
            System.out.println("PAGEk " + list.getAdapter().getItemCount());
        }
        System.out.println("PAGE2 " + AppDriver.text(list));
    }

    @Test
    public void faqTermsAndCall() throws Exception {
        openMore(R.string.support);
        SupportAndFAQ page = (SupportAndFAQ) app.topFragment();
        System.out.println("FAQ " + AppDriver.text(page.getView()));
        View account = AppDriver.find(page.getView(), "Account");
        RecyclerView faq = findList(page.getView());
        while (account.getParent() != faq) account = (View) account.getParent();
        tap(faq, account);
        System.out.println("FAQ2 " + AppDriver.text(page.getView()));
        app.click(AppDriver.find(page.getView(), "How do I change my password?"));
        System.out.println("FAQ3 " + app.activities + app.outside + " " + app.current().getIntent().getExtras());
        app.current().onBackPressed();
        app.settle();
        app.click(page.getView().findViewById(R.id.terms_and_conditions));
        System.out.println("FAQ4 " + app.current() + " " + app.current().getIntent().getExtras());
        app.current().onBackPressed();
        app.settle();
        app.click(page.getView().findViewById(R.id.call_support));
        System.out.println("FAQ5 " + app.outside);
    }

    @Test
    public void blogListOpensPost() throws Exception {
        openMore(R.string.blog);
        System.out.println("BLOG " + app.topFragment() + " " + AppDriver.text(app.topFragment().getView()));
        app.click(AppDriver.find(app.topFragment().getView(), "Business"));
        System.out.println("BLOGB " + AppDriver.text(app.topFragment().getView()));
        app.click(AppDriver.find(app.topFragment().getView(), "Pricing your services"));
        System.out.println("BLOG2 " + app.current() + " " + app.current().getIntent().getExtras());
        AppDriver.png(app.activities.get(1).getWindow().getDecorView(), "blog");
    }
}
