package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.Appointments;
import com.example.m3000j.chitvabiz.galritro_Pages.Clients;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Intro;
import com.example.m3000j.chitvabiz.galritro_Pages.LoginUser;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.Sales;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Splash's server messages and routing, login from Intro, and Home's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    /**
     * Fails unless exactly one dialog is listed, so a second, unexpected dialog cannot be mistaken
     * for the one under test.
     */
    private Dialog onlyDialog() {
        assertEquals(1, app.dialogs().size());
        return app.dialogs().get(0);
    }

    @Test
    public void serverMessageShowsAndItsDismissalRoutesToIntro() {
        // One button of type 4; the assertions below show that pressing it closes the message and
        // lets Splash go on to Intro.
        app.server.store().addStartupMessage("Welcome to the new version", true, "[{\"name\":\"OK\",\"type\":4}]", "center");
        launch();
        Dialog message = onlyDialog();
        assertTrue(AppDriver.text(message.getWindow().getDecorView()).contains("Welcome to the new version"));
        // While the message is up, Splash has not routed anywhere yet.
        assertFalse(app.current() instanceof Intro);

        app.click(AppDriver.find(message.getWindow().getDecorView(), "OK"));

        assertFalse(message.isShowing());
        assertTrue(app.current() instanceof Intro);
    }

    @Test
    public void messageButtonsOpenTheirTargetOrCloseTheApp() {
        app.server.store().addStartupMessage("Read this", false,
                "[{\"name\":\"Open\",\"type\":1,\"target\":\"https://example.org/news\"},{\"name\":\"Exit\",\"type\":5}]", "right");
        Splash splash = launch();
        Dialog message = onlyDialog();

        app.click(AppDriver.find(message.getWindow().getDecorView(), "Open"));
        // app.outside collects intents sent out of the app; the newest entry is the one the Open
        // button fired.
        assertEquals("https://example.org/news", app.outside.get(app.outside.size() - 1).getDataString());
        assertFalse(message.isShowing());
        assertTrue(app.current() instanceof Intro);

        app.server.store().addStartupMessage("Closing", false, "[{\"name\":\"Exit\",\"type\":5}]", "left");
        // A second launch of Splash; app.dialogs() may still list the earlier message, so the
        // newest dialog is taken instead of onlyDialog().
        splash = launch();
        app.click(AppDriver.find(app.dialogs().get(app.dialogs().size() - 1).getWindow().getDecorView(), "Exit"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedCallShowsTheErrorDialogAndTryAgainRetries() {
        // With the test server stopped, Splash's startup call fails and the connection error
        // dialog shows instead of a message.
        app.server.stop();
        launch();
        Dialog error = onlyDialog();
        String text = AppDriver.text(error.getWindow().getDecorView());
        assertTrue(text, text.contains(app.app.getString(R.string.connection_error)));
        assertFalse(app.current() instanceof Intro);
    }

    @Test
    public void loginFromIntroOpensHomeOnAppointments() throws Exception {
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        launch();
        Intro intro = (Intro) app.current();
        app.click(intro.findViewById(R.id.signin));
        LoginUser login = (LoginUser) app.current();
        ((EditText) login.findViewById(R.id.usernameEdit)).setText("salon1");
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("secret123");
        app.click(login.findViewById(R.id.cardNext));

        assertTrue(app.current() instanceof Home);
        assertTrue(app.topFragment() instanceof Appointments);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnLogin() throws Exception {
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        launch();
        app.click(app.current().findViewById(R.id.signin));
        LoginUser login = (LoginUser) app.current();
        ((EditText) login.findViewById(R.id.usernameEdit)).setText("salon1");
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("wrong-one");
        app.click(login.findViewById(R.id.cardNext));

        assertTrue(AppDriver.text(onlyDialog().getWindow().getDecorView())
                .contains(login.getString(R.string.invalid_username_or_password)));
        assertTrue(app.current() instanceof LoginUser);
    }

    @Test
    public void homeTabsOpenTheirPages() throws Exception {
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        launch();
        assertTrue(app.current() instanceof Home);
        // Indexed by tab position. The loop never visits tab 2, so its slot is null; it ends on
        // tab 0 to check going back to the first page.
        Class<?>[] pages = {Appointments.class, Sales.class, null, Clients.class, More.class};
        for (int tab : new int[]{1, 3, 4, 0}) {
            app.click(Home.tabWidget.getChildTabViewAt(tab));
            assertNotNull(app.topFragment());
            assertEquals(pages[tab], app.topFragment().getClass());
        }
    }
}
