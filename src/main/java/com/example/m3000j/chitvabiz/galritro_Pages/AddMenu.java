package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts the "Add" flows opened from Home's Add sheet: a new appointment (SetAppointment, tag
 * "400") or a new time reservation (SetTimeReservation, tag "402"), chosen by the "page" extra.
 * The pages pushed from them go into the same frameLayout.
 */
public class AddMenu extends AppCompatActivity {

    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.add_menu);
        frameLayout = findViewById(R.id.frameLayout);

        // This runs only on first creation. After a recreation the FragmentManager restores the
        // pages itself, and a second replace would drop the restored stack.
        if (savedInstanceState == null) {
            String page = getIntent().getStringExtra("page");
            Fragment fragment;
            String tag;
            // A missing or unknown "page" extra opens SetAppointment.
            if (Operations.SetTimeReservation.equals(page)) {
                fragment = new SetTimeReservation();
                tag = Operations.SetTimeReservation;
            } else {
                fragment = new SetAppointment();
                tag = Operations.SetAppointment;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameLayout.getId(), fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            // Only fragments whose tag is in tagList count as pages. Others are left out of the
            // list before counting and choosing the top page.
            if (!Operations.tagList.contains(fragments.get(i).getTag())) {
                fragments.remove(i);
                i--;
            }
        }
        if (fragments.size() < 2) {
            // Only the root page is left, so back closes the whole Add flow.
            finish();
            overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
            return;
        }
        // The page with the highest numeric tag is treated as the top one. parseInt throws on a
        // tag that is not a number, so every tag in tagList must be numeric.
        Fragment top = Collections.max(fragments, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment o1, Fragment o2) {
                return Integer.parseInt(o1.getTag()) - Integer.parseInt(o2.getTag());
            }
        });
        Operations.onBackPressedFragment(top);
    }
}
