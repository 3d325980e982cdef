package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.ClientProfile;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.NewSale;
import com.example.m3000j.chitvabiz.galritro_Pages.Sales;
import com.example.m3000j.chitvabiz.galritro_Pages.SelectService;
import com.example.m3000j.chitvabiz.galritro_Pages.SelectStaffForTimeReserve;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Sales -> Income: the transaction list (paging, refresh) and a new sale listed in it. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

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

    /** A sale recorded earlier (on this or another device). */
    private void addTransaction(String title, long amount) {
        // Each field the Income list reads is set.
        JsonObject t = new JsonObject();
        // Ids come from the store, so they never clash with ids the app creates.
        t.addProperty("id", app.server.store().newId());
        t.addProperty("title", title);
        t.addProperty("clientName", "Client");
        t.addProperty("dayOfYear", app.server.store().today);
        t.addProperty("timeOfDay", "10:30");
        t.addProperty("amount", amount);
        t.addProperty("description", "");
        t.addProperty("staffName", "Owner salon1");
        // Appended, so a later call is the newer sale; the list must show it first.
        biz.transactions.add(t);
    }

    /** A call to the backend replacement as the logged-in business (its data made on another device). */
    private JsonObject api(String member, String json) throws Exception {
        // Throws when the reply is not a JSON object.
        return JsonParser.parseString(app.call(member, json, null)).getAsJsonObject();
    }

    /** Starts the app (logged in) and opens Sales, which shows Income. */
    private View openIncome() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Tab 1 must be Sales, which the next line checks.
        app.click(Home.tabWidget.getChildTabViewAt(1));
        assertTrue(app.topFragment() instanceof Sales);
        return app.topFragment().getView();
    }

    private static String money(long amount) {
        // The amount as the list prints it, through the same Operations helpers.
        return Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(amount)));
    }

    /** A finger pulling the list down, as far as a user does to refresh it. */
    private void pullToRefresh(View layout) {
        // Twenty moves 10 ms apart, 40 px each, drag from y=10 to 810; the 800 px pull is far past
        // the refresh distance.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 800, 0));
        // The spinner's move into place is a view animation, whose end calls the listener; the
        // host does not run view animations, so its end is played here as it happens.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) layout;
        // The gesture alone must put the layout into refreshing.
        assertTrue(swipe.isRefreshing());
        try {
            // mListener is a private field of SwipeRefreshLayout; if it is renamed, the lookup
            // fails and the test fails through the AssertionError.
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app.settle();
    }

    @Test
    public void incomeShowsTheSalesNewestFirst() {
        addTransaction("Haircut", 120000);
        addTransaction("Manicure", 80000);

        String text = AppDriver.text(openIncome());

        assertTrue(text, text.contains("Haircut") && text.contains(money(120000)));
        assertTrue(text, text.indexOf("Manicure") < text.indexOf("Haircut"));
    }

    @Test
    public void newSaleForAClientIsSavedAndListedInIncome() throws Exception {
        // The service is offered only by this staff member, so it can be picked further on.
        int staffId = biz.staff.keySet().iterator().next();
        api("apiCreateService", "{\"name\":\"Haircut\",\"categoryId\":-1,\"backgroundColor\":\"FFCDD2\",\"borderColor\":\"E57373\","
                + "\"timePrices\":[{\"duration\":30,\"price\":150000,\"priceType\":1}],\"staffIds\":[" + staffId + "]}");
        int clientId = api("apiCreateContact", "{\"fullName\":\"Sara Ahmadi\",\"mobilePhone\":\"09351112233\"}").get("id").getAsInt();
        View sales = openIncome();

        app.click(sales.findViewById(R.id.lnrIncreaseIncome));
        assertTrue(app.topFragment() instanceof NewSale);
        View form = app.topFragment().getView();
        // The form's data has loaded before it is used.
        assertFalse(form.findViewById(R.id.LoadingProgress).isShown());

        // the client: walk-in off, then the client from the name box's list
        app.click(form.findViewById(R.id.lnrSwitch));
        AutoCompleteTextView name = form.findViewById(R.id.inputNameEdit);
        app.click(name);
        assertTrue(name.isPopupShowing());
        // the first row of the list the name box shows
        View row = ShadowListPopupWindow.getLatestListPopupWindow().getListView().getChildAt(0);
        app.click(row.findViewById(R.id.lnrRoot));
        assertTrue(AppDriver.text(form).contains("Sara Ahmadi"));
        // the client's card opens the client's profile
        app.click(form.findViewById(R.id.rel_client));
        assertTrue(app.topFragment() instanceof ClientProfile);
        app.click(app.topFragment().getView().findViewById(R.id.back));
        assertTrue(app.topFragment() instanceof NewSale);

        // the service, the time and the staff member
        form.findViewById(R.id.serviceEdit).requestFocus();
        app.settle();
        assertTrue(app.topFragment() instanceof SelectService);
        app.click(AppDriver.find(app.topFragment().getView(), "Haircut"));
        form.findViewById(R.id.timeEdit).requestFocus();
        app.settle();
        // The time dialog is accepted as it stands.
        app.click(app.dialogs().get(app.dialogs().size() - 1).findViewById(R.id.okbut));
        form.findViewById(R.id.staffEdit).requestFocus();
        app.settle();
        assertTrue(app.topFragment() instanceof SelectStaffForTimeReserve);
        app.click(AppDriver.find(app.topFragment().getView(), "Owner salon1"));
        assertTrue(app.topFragment() instanceof NewSale);
        // The price is copied from the service's 150000 with a grouping comma and Latin digits,
        // unlike money().
        assertEquals("150,000", ((EditText) form.findViewById(R.id.priceEdit)).getText().toString());

        app.click(form.findViewById(R.id.cardOK));

        assertEquals(1, biz.transactions.size());
        JsonObject sale = biz.transactions.get(0);
        assertEquals(clientId, sale.get("clientId").getAsInt());
        assertEquals("Haircut", sale.get("serviceName").getAsString());
        assertEquals("Owner salon1", sale.get("staffName").getAsString());
        assertEquals(150000, sale.get("amount").getAsLong());
        // The sale is dated the store's today.
        assertEquals(app.server.store().today, sale.get("dayOfYear").getAsInt());
        assertEquals(app.app.getString(R.string.new_income_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof Sales);
        String text = AppDriver.text(app.topFragment().getView());
        assertTrue(text, text.contains("Haircut") && text.contains(money(150000)));
    }

    @Test
    public void newSaleWithoutAServiceShowsItsMessageAndSendsNothing() {
        View sales = openIncome();
        app.click(sales.findViewById(R.id.lnrIncreaseIncome));

        app.click(app.topFragment().getView().findViewById(R.id.cardOK));

        assertEquals(app.app.getString(R.string.error_select_service), ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof NewSale);
        assertTrue(biz.transactions.isEmpty());
    }

    @Test
    public void incomeLoadsTheNextPageOnScrollAndNewSalesOnRefresh() {
        // Thirteen sales against a first page of 10 leave 3 for the second page.
        for (int i = 1; i <= 13; i++) {
            addTransaction("Sale " + i, 1000 * i);
        }
        View sales = openIncome();
        RecyclerView list = sales.findViewById(R.id.recyclerView);
        assertTrue(AppDriver.text(sales).contains("Sale 13"));
        // The 10 rows of the first page plus one further adapter item.
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        app.settle();
        // The second page adds the last 3 rows: 13 + 1.
        assertEquals(13 + 1, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        app.settle();
        // The newline keeps "Sale 1" from matching Sale 10 to Sale 13.
        assertTrue(AppDriver.text(sales).contains("Sale 1\n"));

        addTransaction("Late sale", 5000);
        // The pull is made from the top of the list.
        list.scrollToPosition(0);
        app.settle();
        pullToRefresh(sales.findViewById(R.id.swipeRefreshLayout));
        // Refresh goes back to the first page (10 + 1), now headed by the late sale.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertTrue(AppDriver.text(sales).contains("Late sale"));
    }
}
