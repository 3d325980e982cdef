package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.BankInfo;
import com.example.m3000j.chitvabiz.galritro_Pages.Charge;
import com.example.m3000j.chitvabiz.galritro_Pages.Deposit;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Sales;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sales -> Wallet: balance and charges, charging through the payment page, deposit requests. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Fresh per test: built in setUp, stopped in tearDown.
     */
    private AppDriver app;
    /**
     * The registered business's store record; its charge, charges, payments, settlements and bank
     * fields are both seeded and asserted on.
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

    /** A charge paid earlier. */
    private void addCharge(String title, long amount) {
        // Builds one charge entry dated the store's today, appends it, and raises the balance by
        // the same amount, so the balance equals the sum of the charges: 100000 and 150000 give
        // 250000.
        JsonObject c = new JsonObject();
        c.addProperty("id", app.server.store().newId());
        c.addProperty("title", title);
        c.addProperty("dayOfYear", app.server.store().today);
        c.addProperty("timeOfDay", "09:15");
        c.addProperty("amount", amount);
        c.addProperty("description", "Online payment");
        biz.charges.add(c);
        biz.charge += amount;
    }

    private void launch() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Home -> Sales -> the Wallet tab; returns the Sales page. */
    private View openWallet() {
        // Home's tab 1 is Sales, and tab 1 inside Sales is the wallet.
        app.click(Home.tabWidget.getChildTabViewAt(1));
        Sales sales = (Sales) app.topFragment();
        app.click(sales.tabhost.getTabWidget().getChildTabViewAt(1));
        return sales.getView();
    }

    private static String money(long amount) {
        // Formats the amount with the same Operations helpers the app uses, so contains() checks
        // match the text on screen exactly.
        return Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(amount)));
    }

    /** Scrolls a page's list (R.id.listView) until the row with the text shows, and taps it. */
    private void tapInList(View page, String text) {
        RecyclerView list = page.findViewById(R.id.listView);
        // Scrolls one position at a time until the row with the text is bound or the list runs
        // out, idling the main looper after each step so the new rows are laid out.
        for (int i = 0; i < list.getAdapter().getItemCount() && AppDriver.find(list, text) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.click(AppDriver.find(list, text));
    }

    private Dialog lastDialog() {
        // Guards the get(size - 1) below against an empty dialog list.
        assertFalse(app.dialogs().isEmpty());
        return app.dialogs().get(app.dialogs().size() - 1);
    }

    @Test
    public void walletShowsTheBalanceAndTheCharges() {
        addCharge("First charge", 100000);
        addCharge("Second charge", 150000);
        launch();

        View sales = openWallet();

        String balance = ((TextView) sales.findViewById(R.id.txtInventory)).getText().toString();
        assertTrue(balance, balance.contains(money(250000)));
        RecyclerView list = sales.findViewById(R.id.recyclerView);
        // The two seeded charges plus one extra row.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        // The charge added last is shown first.
        String first = AppDriver.text(list.getChildAt(0));
        assertTrue(first, first.contains("Second charge") && first.contains(money(150000)));
        // Position 2 is the last one; scrolling there binds the row of the charge added first.
        list.scrollToPosition(2);
        app.settle();
        assertTrue(AppDriver.text(list).contains("First charge"));
    }

    @Test
    public void chargeOpensThePaymentPageAndItsLinkReturnsToTheWallet() throws Exception {
        addCharge("First charge", 100000);
        launch();
        View sales = openWallet();

        // The increase-charge button opens the Charge fragment, which shows the current balance of
        // 100000.
        app.click(sales.findViewById(R.id.lnrIncreaseCharge));
        assertTrue(app.topFragment() instanceof Charge);
        View charge = app.topFragment().getView();
        assertTrue(((TextView) charge.findViewById(R.id.txtWalletInventory)).getText().toString().contains(money(100000)));
        ((EditText) charge.findViewById(R.id.priceEdit)).setText("200000");
        app.click(charge.findViewById(R.id.cardOK));

        // Paying leaves the app with an ACTION_VIEW intent whose data is the payment page's
        // address.
        Intent browser = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // the browser opens the payment page: it shows the charge unpaid and links back to the app
        String page;
        // The page is fetched with OkHttp, as the browser would; try-with-resources closes the
        // response.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(browser.getDataString()).build()).execute()) {
            page = response.body().string();
        }
        Matcher back = Pattern.compile("href=\"(chitvabiz://[^\"]+)").matcher(page);
        assertTrue(page, back.find() && page.contains("Not paid"));
        // Opening the page alone does not change the balance.
        assertEquals(100000, biz.charge);
        // the gateway's payment, made by the test
        app.server.store().payCharge(biz, biz.payments.get(0));
        // Paying the first pending payment of 200000 makes the balance 100000 + 200000 = 300000.
        assertEquals(300000, biz.charge);
        // A BROWSABLE VIEW intent for the back link, as a browser sends it; Splash must route it
        // to Home, then Sales, then the wallet tab.
        app.launch(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1)))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(app.current() instanceof Home);
        assertTrue(app.topFragment() instanceof Sales);
        assertEquals(1, ((Sales) app.topFragment()).tabhost.getCurrentTab());
        View wallet = app.topFragment().getView();
        assertTrue(((TextView) wallet.findViewById(R.id.txtInventory)).getText().toString().contains(money(300000)));
        assertTrue(AppDriver.text(wallet).contains("Wallet charge"));
    }

    @Test
    public void depositIsRequestedToTheBankAccountAndListed() {
        addCharge("First charge", 300000);
        launch();
        // the bank account: More -> Business profile -> Bank info
        app.click(Home.tabWidget.getChildTabViewAt(4));
        // Rows may be off screen, so both menu rows are reached through tapInList.
        tapInList(app.topFragment().getView(), app.app.getString(R.string.business_profile));
        tapInList(app.topFragment().getView(), app.app.getString(R.string.inf_bank));
        assertTrue(app.topFragment() instanceof BankInfo);
        View bank = app.topFragment().getView();
        ((EditText) bank.findViewById(R.id.edtShaba)).setText("IR120170000000123456789012");
        ((Spinner) bank.findViewById(R.id.spinnerBank)).setSelection(2);
        EditText card = bank.findViewById(R.id.edtCardNumber);
        // The card number is appended one digit at a time, as typing would add it, rather than set
        // in one call; it must still be stored as the same 16 digits.
        for (char digit : "6037991234567890".toCharArray()) {
            card.append(String.valueOf(digit));
        }
        app.click(bank.findViewById(R.id.above_save_button));
        // Saving shows a confirmation dialog; its button dismisses it and leaves the BankInfo
        // page.
        Dialog saved = lastDialog();
        assertTrue(AppDriver.text(saved.getWindow().getDecorView()).contains(app.app.getString(R.string.information_save_successfull)));
        app.click(saved.findViewById(R.id.buttonLinear));
        assertFalse(app.topFragment() instanceof BankInfo);
        assertEquals("IR120170000000123456789012", biz.bank.get("shaba").getAsString());
        assertEquals("6037991234567890", biz.bank.get("cardNumber").getAsString());
        assertEquals("Mellat", biz.bank.get("bankName").getAsString());

        View sales = openWallet();
        app.click(sales.findViewById(R.id.lnrRequestDeposit));
        assertTrue(app.topFragment() instanceof Deposit);
        View deposit = app.topFragment().getView();
        // The deposit page shows the full balance of 300000.
        assertTrue(((TextView) deposit.findViewById(R.id.txtAmount)).getText().toString().contains(money(300000)));
        ((EditText) deposit.findViewById(R.id.priceEdit)).setText("120000");
        app.click(deposit.findViewById(R.id.cardOK));

        assertEquals(app.app.getString(R.string.settlement_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, biz.settlements.size());
        assertEquals(120000, biz.settlements.get(0).get("amount").getAsLong());
        // The request of 120000 takes the balance from 300000 to 180000.
        assertEquals(180000, biz.charge);
        String text = AppDriver.text(deposit);
        // The new request is listed with its amount and the in-progress status, and the header
        // shows the reduced balance.
        assertTrue(text, text.contains(money(120000)) && text.contains(app.app.getString(R.string.in_progress)));
        assertTrue(((TextView) deposit.findViewById(R.id.txtAmount)).getText().toString().contains(money(180000)));
    }

    @Test
    public void emptyChargeAmountShowsItsMessageAndOpensNoPayment() {
        launch();
        app.click(openWallet().findViewById(R.id.lnrIncreaseCharge));
        View charge = app.topFragment().getView();

        // OK with an empty amount field.
        app.click(charge.findViewById(R.id.cardOK));

        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) charge.findViewById(R.id.priceInput)).getError();
        assertNotNull(error);
        assertEquals(app.app.getString(R.string.error_enter_amount), error.toString());
        // The empty amount is rejected before anything leaves the app: no outgoing intent and no
        // payment record.
        assertTrue(app.outside.isEmpty());
        assertTrue(biz.payments.isEmpty());
    }

    @Test
    public void theDeviceTurnedWhileAPaymentIsMadeKeepsTheAppRunning() {
        launch();
        app.click(openWallet().findViewById(R.id.lnrIncreaseCharge));
        View charge = app.topFragment().getView();
        ((EditText) charge.findViewById(R.id.priceEdit)).setText("200000");

        // performClick rather than app.click, so nothing is settled and the payment is sent during
        // the held window below.
        charge.findViewById(R.id.cardOK).performClick();
        // a slow network: the server holds its answer (it waits for the store) until the device has turned
        synchronized (app.server.store()) {
            // the page sends the payment 400 ms after the tap
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // the device turns: Android makes Home anew, and the old page is detached
            app.current().recreate();
        }
        // Once the lock is released the server answers; settling lets that answer arrive after the
        // activity has been recreated.
        app.settle();

        // Exactly one payment is recorded for the single tap, despite the recreate.
        assertEquals(1, biz.payments.size());
    }

    @Test
    public void depositRulesTheAppAndTheServerCheck() {
        // A balance of 100000, used by the balance check at the end.
        addCharge("First charge", 100000);
        launch();
        app.click(openWallet().findViewById(R.id.lnrRequestDeposit));
        View deposit = app.topFragment().getView();
        EditText amount = deposit.findViewById(R.id.priceEdit);

        // below the server's minimum: the app's own message, nothing sent
        amount.setText("20000");
        // 20000 is refused by the app itself with the minimum-amount error; the empty dialog list
        // shows that no server refusal appeared.
        app.click(deposit.findViewById(R.id.cardOK));
        assertEquals(app.app.getString(R.string.error_min_amount),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) deposit.findViewById(R.id.priceInput)).getError()));
        assertTrue(app.dialogs().isEmpty());

        // no bank account yet: the server's 406 message
        amount.setText("60000");
        // 60000 passes the app's check, so the request reaches the server, which refuses it
        // because the business has no bank account.
        app.click(deposit.findViewById(R.id.cardOK));
        Dialog refused = lastDialog();
        assertTrue(AppDriver.text(refused.getWindow().getDecorView()).contains("Enter your bank account first."));
        app.click(refused.findViewById(R.id.buttonLinear));

        // more than the balance: 406 again
        biz.bank.addProperty("shaba", "IR120170000000123456789012");
        amount.setText("150000");
        app.click(deposit.findViewById(R.id.cardOK));
        assertTrue(AppDriver.text(lastDialog().getWindow().getDecorView()).contains("The amount is more than your balance."));
        // Neither refused request created a settlement or changed the balance.
        assertTrue(biz.settlements.isEmpty());
        assertEquals(100000, biz.charge);
    }

    @Test
    public void depositListShowsOlderRequestsOnMore() {
        // Twelve earlier requests with amounts 50001 to 50012, all with status 2.
        for (int i = 1; i <= 12; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("id", app.server.store().newId());
            r.addProperty("amount", 50000 + i);
            r.addProperty("status", 2);
            r.addProperty("description", "Request " + i);
            r.addProperty("requestDate", "1402/05/10");
            r.addProperty("requestTime", "10:00");
            biz.settlements.add(r);
        }
        launch();
        app.click(openWallet().findViewById(R.id.lnrRequestDeposit));
        View deposit = app.topFragment().getView();
        RecyclerView list = deposit.findViewById(R.id.recycler);
        // Only 10 of the 12 are shown at first, with the "more" row visible.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(deposit.findViewById(R.id.lnrMore).isShown());

        app.click(deposit.findViewById(R.id.lnrMore));

        // After "more" all 12 are listed and the row hides, since none are left.
        assertEquals(12, list.getAdapter().getItemCount());
        assertFalse(deposit.findViewById(R.id.lnrMore).isShown());
        list.scrollToPosition(11);
        app.settle();
        // Scrolling to the last position binds the final row; the newline keeps "Request 1" from
        // matching "Request 10" to "Request 12".
        assertTrue(AppDriver.text(list).contains("Request 1\n"));
    }
}
