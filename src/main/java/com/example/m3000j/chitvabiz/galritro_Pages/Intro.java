/*
 * Runs a full-screen intro screen: a four-image slider whose title and subtitle text follow the
 * current slide, plus buttons that open the sign-up or sign-in screen and a close label that ends
 * the screen. The click handlers and the page-change listener are wired in onCreate. The listener
 * reads the two text lists by slide position, so the lists and the slides share one order.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.SliderLayout;
import com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.SliderTypes.BaseSliderView;
import com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.SliderTypes.DefaultSliderView;
import com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.Tricks.ViewPagerEx;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

public class Intro extends AppCompatActivity {
    /**
     * Both lists are filled in onCreate with four entries each, in the same order as the slides,
     * so index n holds the texts for slide n.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> subtitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the slider can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro);
        final SliderLayout sliderLayout = (SliderLayout) findViewById(R.id.slider);
        final TextView title = (TextView) findViewById(R.id.title);
        // The typefaces are static fields shared through Operations rather than loaded here.
        title.setTypeface(Operations.sans_light);
        final TextView subtitle = (TextView) findViewById(R.id.subtitle);
        final TextView closeView = (TextView) findViewById(R.id.close);

        subtitle.setTypeface(Operations.sans_medium);
        closeView.setTypeface(Operations.styley);

        ImageView signUpView = (ImageView) findViewById(R.id.signup);
        final ImageView signInView = (ImageView) findViewById(R.id.signin);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Each button takes half the screen width, and its height is that width divided by 3.11.
        // For example, a 1080-pixel-wide screen gives 540 by (int)(540 / 3.11) = 173 pixels.
        signInView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 2,
                (int) (dm.widthPixels / 2 / 3.11)));
        // Only left and right padding is added, so the button's height stays as computed.
        signInView.setPadding((int) getResources().getDimension(R.dimen._10sdp), 0,
                (int) getResources().getDimension(R.dimen._10sdp), 0);

        signUpView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 2,
                (int) (dm.widthPixels / 2 / 3.11)));
        signUpView.setPadding((int) getResources().getDimension(R.dimen._10sdp), 0,
                (int) getResources().getDimension(R.dimen._10sdp), 0);

        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intro stays on the back stack, so returning from SignUp lands here again.
                startActivity(new Intent(Intro.this, SignUp.class));
                // Called right after startActivity so that this custom enter and exit animation
                // replaces the default transition.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intro.this, LoginUser.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing uses the reverse animation pair, matching the backward navigation used
                // elsewhere in the app.
                finish();
                overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
            }
        });

        // Keep these four titles and the subtitles below in the same order as the slides added
        // further down.
        titles.add("نوبت‌دهی هوشمند");
        titles.add("باشگاه مشتریان");
        titles.add("گزارشات مالی");
        titles.add("توسعه کسب و کار");

        subtitles.add("هم توسط مشتری هم مدیریت");
        subtitles.add("مدیریت و رصد مشتریان و سوابق آنها");
        subtitles.add("نمودار و گزارشات روزانه، هفتگی و ...");
        subtitles.add("بازاریابی و جذب مشتریان جدید");

        // Passes 10000 to the slider's own timing setting.
        sliderLayout.setDuration(10000);

        DefaultSliderView defaultSliderViewChar = new DefaultSliderView(this);
        // Each slide shows one bundled drawable with Fit scaling; the order of the addSlider calls
        // fixes the position used by the listener.
        defaultSliderViewChar
                .image(R.drawable.intro1)
                .setScaleType(BaseSliderView.ScaleType.Fit);
        sliderLayout.addSlider(defaultSliderViewChar);

        DefaultSliderView defaultSliderViewForexSignals = new DefaultSliderView(this);
        defaultSliderViewForexSignals
                .image(R.drawable.intro2)
                .setScaleType(BaseSliderView.ScaleType.Fit);
        sliderLayout.addSlider(defaultSliderViewForexSignals);

        DefaultSliderView defaultSliderViewMarketRadar = new DefaultSliderView(this);
        defaultSliderViewMarketRadar
                .image(R.drawable.intro3)
                .setScaleType(BaseSliderView.ScaleType.Fit);
        sliderLayout.addSlider(defaultSliderViewMarketRadar);

        DefaultSliderView defaultSliderViewPriceChart = new DefaultSliderView(this);
        defaultSliderViewPriceChart
                .image(R.drawable.intro4)
                .setScaleType(BaseSliderView.ScaleType.Fit);
        sliderLayout.addSlider(defaultSliderViewPriceChart);

        // Fills in the first slide's texts directly, because the listener below only updates them
        // on a page-change callback.
        title.setText(titles.get(0));
        subtitle.setText(subtitles.get(0));
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The position indexes both lists directly. Adding a slide without adding a
                // matching title and subtitle makes get throw IndexOutOfBoundsException.
                title.setText(titles.get(position));
                subtitle.setText(subtitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
