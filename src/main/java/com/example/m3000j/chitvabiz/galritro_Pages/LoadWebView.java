/*
 * Shows the page at the "url" intent extra in a JavaScript-enabled WebView, with an animated
 * progress bar and an error panel that offers a retry. onCreate binds the views, installs the
 * WebView callbacks and then starts the load. The callbacks, the retry handler and the exit paths
 * share the isError flag and the progress bar. The bar is tinted dark while loading and switches
 * to the theme green when loading finishes or fails.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.andexert.library.RippleView;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Animation.ProgressBarAnimation;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class LoadWebView extends AppCompatActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {
    private ProgressBar loadDescProgress;
    private WebView webView;
    private RippleView exitRelative;
    private CardView tryAgain;
    private LinearLayout Error;
    /**
     * Created together with the activity, so delayed runnables run on the thread that created the
     * activity.
     */
    private Handler handler = new Handler();
    private String url;
    /**
     * Set by onReceivedError and read in onPageFinished. Only a retry clears it, so after one
     * failure every later page finish in this screen shows the error panel until the user taps
     * retry.
     */
    final boolean[] isError = {false};


    /**
     * Must run after setContentView; otherwise each lookup returns null and initValue fails.
     */
    void findView() {
        loadDescProgress = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.scorllableWebview);
        exitRelative = (RippleView) findViewById(R.id.exitRelative);
        Error = (LinearLayout) findViewById(R.id.Error);
        tryAgain = (CardView) findViewById(R.id.tryAgain);
    }


    void initValue() {
        // The dark tint marks a load in progress; the WebView callbacks below change it to green.
        loadDescProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black_2), PorterDuff.Mode.SRC_IN);
        webView.getSettings().setJavaScriptEnabled(true);

        // Stored so that a retry can reload the same address.
        url = getIntent().getStringExtra("url");

        exitRelative.setOnRippleCompleteListener(this);
        tryAgain.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient() {

            // The green tint is applied one second after the finish event. The error branch uses
            // its own Handler and shows the panel 500 ms after the finish.
            public void onPageFinished(WebView view, String url) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDescProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);
                    }
                }, 1000);

                if (!isError[0]) {
                    // Page loaded successfully
                    Error.setVisibility(View.GONE);
                } else {
                    // Page failed to load: show the error view after a short delay

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Error.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }

            // Only marks the failure; onPageFinished decides whether the error panel becomes
            // visible.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadDescProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);
                isError[0] = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // Animates from the current value to 20 above the reported progress, so a report
                // of 50 animates to 70. A report of exactly 90 starts no animation.
                if (progress != 90) {
                    ProgressBarAnimation anim = new ProgressBarAnimation(loadDescProgress, loadDescProgress.getProgress(), progress + 20);
                    anim.setDuration(500);
                    loadDescProgress.startAnimation(anim);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);

        setContentView(R.layout.load_web);

        // The order matters: views are bound first, then listeners and clients are installed, and
        // only then does the load start, so the first callbacks find everything in place.
        findView();
        initValue();
        webView.loadUrl(url);
    }

    void onBack() {
        finish();
        overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tryAgain: {

                // The flag is cleared before reloading; otherwise the next onPageFinished would
                // show the error panel again.
                isError[0] = false;

                Error.setVisibility(View.GONE);
                // Resets the bar and its loading tint, so the retry looks like a fresh load.
                loadDescProgress.setProgress(0);
                loadDescProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black_2), PorterDuff.Mode.SRC_IN);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The exit row finishes the screen once its ripple animation completes, not at the moment
        // of the tap.
        switch (rippleView.getId()) {
            case R.id.exitRelative: {
                onBack();

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back uses the same finish and reverse animation as the exit row.
        onBack();
    }
}
