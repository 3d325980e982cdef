package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Intro;
import com.example.m3000j.chitvabiz.galritro_Pages.LoginUser;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Pages.ResetPassword;
import com.example.m3000j.chitvabiz.galritro_Pages.SetPassword;
import com.example.m3000j.chitvabiz.galritro_Pages.SetPasswordUsers;
import com.example.m3000j.chitvabiz.galritro_Pages.SignUp;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recovering a password from LoginUser and logging out from More. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A new driver is made for each test, so no stored users, codes or preferences carry over
     * between tests.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the backend replacement is always stopped.
        app.stop();
    }

    private void launch() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private ResetPassword openReset() {
        launch();
        // With no login stored, the launcher path shows the sign-in entry that leads to LoginUser.
        app.click(app.current().findViewById(R.id.signin));
        assertTrue(app.current() instanceof LoginUser);
        app.click(app.current().findViewById(R.id.forgot));
        assertTrue(app.current() instanceof ResetPassword);
        return (ResetPassword) app.current();
    }

    /** Recovers the password of 09121234567's account (salon1) by the SMS code, to newPass456. */
    private void recover() {
        ResetPassword reset = openReset();
        ((EditText) reset.findViewById(R.id.phoneEdit)).setText("09121234567");
        app.click(reset.findViewById(R.id.cardNext));

        assertTrue(app.current() instanceof SetPasswordUsers);
        assertTrue(AppDriver.text(app.current().getWindow().getDecorView()).contains("salon1"));
        app.click(app.current().findViewById(R.id.cardOK));

        assertTrue(app.current() instanceof SetPassword);
        // The SMS code is read from the server's store, as the user would read it from the SMS.
        SetPassword set = (SetPassword) app.current();
        ((EditText) set.findViewById(R.id.codeEdit)).setText(app.server.store().code("09121234567"));
        ((EditText) set.findViewById(R.id.passwordEdit)).setText("newPass456");
        ((EditText) set.findViewById(R.id.confirmPasswordEdit)).setText("newPass456");
        app.click(set.findViewById(R.id.cardNext));
    }

    @Test
    public void forgottenPasswordIsResetByTheSmsCodeAndLogsIn() throws Exception {
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        recover();

        assertTrue(app.current() instanceof Home);
        assertEquals("newPass456", app.server.store().user("salon1").password);
        assertTrue(Operations.getSharedPreferences().getBoolean("isLogin", false));
        // user1 holds the name of the logged-in user.
        assertEquals("salon1", Operations.getSharedPreferences().getString("user1", null));
    }

    @Test
    public void recoveryOfAnAccountWhosePhoneWasNeverConfirmedGoesOnWithSignUp() throws Exception {
        // A bare apiRegister leaves the phone unconfirmed, unlike registerBusiness. So after
        // recovery the app goes on to SignUp instead of Home.
        app.call("apiRegister", "{\"userName\":\"salon1\",\"phoneNumber\":\"09121234567\",\"password\":\"secret123\","
                + "\"confirmPassword\":\"secret123\",\"fullName\":\"Owner salon1\"}", null);
        recover();

        assertTrue(app.current() instanceof SignUp);
        assertEquals(3, app.server.store().biz("salon1").status);
    }

    @Test
    public void recoveryRefusesAnUnknownMobileAndAWrongCode() throws Exception {
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        ResetPassword reset = openReset();
        ((EditText) reset.findViewById(R.id.phoneEdit)).setText("09127777777");
        app.click(reset.findViewById(R.id.cardNext));

        assertTrue(lastDialogText().contains("No user has this mobile number."));
        assertTrue(app.current() instanceof ResetPassword);

        ((EditText) reset.findViewById(R.id.phoneEdit)).setText("09121234567");
        app.click(reset.findViewById(R.id.cardNext));
        app.click(app.current().findViewById(R.id.cardOK));
        SetPassword set = (SetPassword) app.current();
        // The wrong code is chosen to differ from the real one whatever that is: 111111, or 222222
        // when the real code is 111111.
        String code = app.server.store().code("09121234567");
        ((EditText) set.findViewById(R.id.codeEdit)).setText(code.equals("111111") ? "222222" : "111111");
        ((EditText) set.findViewById(R.id.passwordEdit)).setText("newPass456");
        ((EditText) set.findViewById(R.id.confirmPasswordEdit)).setText("newPass456");
        app.click(set.findViewById(R.id.cardNext));

        assertTrue(lastDialogText().contains(set.getString(R.string.code_invalid)));
        assertTrue(app.current() instanceof SetPassword);
        // The refused code must leave the stored password unchanged.
        assertEquals("secret123", app.server.store().user("salon1").password);
    }

    private String lastDialogText() {
        // The most recently opened dialog is last in the list.
        Dialog d = app.dialogs().get(app.dialogs().size() - 1);
        return AppDriver.text(d.getWindow().getDecorView());
    }

    @Test
    public void logOutClearsTheLoginRemovesThePushTokenAndReturnsToIntro() throws Exception {
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        launch();
        assertTrue(app.current() instanceof Home);
        // The user is kept from before the logout so the removal of its push id can be checked on
        // the same object.
        Store.User user = app.server.store().user("salon1");
        // The login on launch registers exactly one push id.
        assertEquals(1, user.playerIds.size());

        // Tab 4 is More.
        app.click(Home.tabWidget.getChildTabViewAt(4));
        assertTrue(app.topFragment() instanceof More);
        app.click(app.current().findViewById(R.id.log_out));
        Dialog confirm = app.dialogs().get(app.dialogs().size() - 1);
        app.click(confirm.findViewById(R.id.Button_Yes));

        assertTrue(app.current() instanceof Intro);
        assertFalse(Operations.getSharedPreferences().getBoolean("isLogin", true));
        // Logout writes empty strings instead of removing the keys; a removed key would read as
        // the null default.
        assertEquals("", Operations.getSharedPreferences().getString("access_token", null));
        assertEquals("", Operations.getSharedPreferences().getString("user1", null));
        assertTrue(user.playerIds.isEmpty());
    }
}
