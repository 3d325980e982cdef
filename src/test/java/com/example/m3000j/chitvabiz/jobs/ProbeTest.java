package com.example.m3000j.chitvabiz.jobs;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.example.m3000j.chitvabiz.AppDriver;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        AppDriver app = new AppDriver();
        app.registerBusiness("salon1", "secret123", "09121234567", 10);
        app.loggedIn("salon1", "secret123");
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.click(Home.tabWidget.getChildTabViewAt(4));
        Fragment more = app.topFragment();
        System.out.println("PROBE more: " + more + "\n" + AppDriver.text(more.getView()));
        String[] names = {"portfolio","reviews_and_ratings","staff_members","services","business_profile","update"};
        for (String n : names) {
            try {
                String label = app.app.getString(app.app.getResources().getIdentifier(n, "string", app.app.getPackageName()));
                androidx.recyclerview.widget.RecyclerView rv = more.getView().findViewById(R.id.listView);
                android.view.View row = null;
                for (int i = 0; i < 10 && row == null; i++) { rv.scrollToPosition(i); app.settle(); row = AppDriver.find(more.getView(), label); }
                app.click(row);
                Fragment f = app.topFragment();
                System.out.println("PROBE " + n + " -> " + f + "\n" + AppDriver.text(f.getView()) + "\nDIALOGS " + app.dialogs().size());
                for (android.app.Dialog d : app.dialogs()) System.out.println("PROBE dialog: " + AppDriver.text(d.getWindow().getDecorView()));
                if (f != more) com.example.m3000j.chitvabiz.galritro_Operation.Operations.onBackPressedFragment(f);
                for (android.app.Dialog d : app.dialogs()) d.dismiss();
                app.settle();
            } catch (Throwable t) { System.out.println("PROBE FAIL " + n); t.printStackTrace(System.out); }
        }
        app.stop();
    }
}
