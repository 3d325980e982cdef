package com.example.m3000j.chitvabiz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.More;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.example.m3000j.chitvabiz.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** More's marketing: invite clients by SMS, flyers, and sharing a portfolio image. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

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

    /** A call of the logged-in user to the server, as an earlier run of the app made it. */
    private void userCall(String member, RequestBody body) throws Exception {
        String token = Operations.getSharedPreferences().getString("access_token", "");
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(app.server.url() + "/" + member)
                .header("Authorization", "Bearer " + token).post(body).build()).execute()) {
            assertTrue(member + " " + r.code(), r.isSuccessful());
        }
    }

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
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(4));
        RecyclerView menu = findList(app.topFragment().getView());
        menu.scrollToPosition(6);
        app.settle();
        app.click(AppDriver.find(app.topFragment().getView(), app.app.getString(R.string.marketing)));
        RecyclerView rows = findList(app.topFragment().getView());
        System.out.println("MKT " + AppDriver.text(app.topFragment().getView()));
        app.click(rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txtTitle));
    }

    @Test
    public void inviteClientsBySms() throws Exception {
        userCall("apiImportContact", RequestBody.create(MediaType.parse("application/json"),
                "[{\"fullName\":\"Sara Ahmadi\",\"mobilePhone\":\"09120000001\"},{\"fullName\":\"Mina Karimi\",\"mobilePhone\":\"09120000002\"}]"));
        openMarketing(0);
        View page = app.topFragment().getView();
        System.out.println("INV " + app.topFragment() + AppDriver.text(page));
        app.click(page.findViewById(R.id.txtSelectAllClient));
        app.click(page.findViewById(R.id.cardContinue));
        System.out.println("INV2 " + app.outside + " " + (app.outside.isEmpty() ? "" : app.outside.get(0).getExtras()));
    }

    @Test
    public void shareImageToInstagram() throws Exception {
        userCall("apiCreatePortfolio", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2}))
                .build());
        shadowOf(app.app.getPackageManager()).installPackage(pkg("com.instagram.android"));
        openMarketing(2);
        View page = app.topFragment().getView();
        System.out.println("SHI " + app.topFragment() + AppDriver.text(page));
        RecyclerView grid = findList(page);
        app.click(grid.findViewHolderForAdapterPosition(0).itemView);
        page = app.topFragment().getView();
        System.out.println("SHI2 " + app.topFragment() + AppDriver.text(page));
        app.click(page.findViewById(R.id.cardContinue));
        System.out.println("SHI3 " + app.outside + " " + (app.outside.isEmpty() ? "" : app.outside.get(0).getExtras()) + app.dialogs());
    }

    @Test
    public void flyer() throws Exception {
        shadowOf(app.app.getPackageManager()).installPackage(pkg("com.instagram.android"));
        openMarketing(1);
        View page = app.topFragment().getView();
        System.out.println("FLY " + app.topFragment() + AppDriver.text(page));
        RecyclerView grid = findList(page);
        app.click(grid.findViewHolderForAdapterPosition(0).itemView);
        page = app.topFragment().getView();
        System.out.println("FLY2 " + app.topFragment() + AppDriver.text(page));
        AppDriver.png(app.current().getWindow().getDecorView(), "flyer");
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
