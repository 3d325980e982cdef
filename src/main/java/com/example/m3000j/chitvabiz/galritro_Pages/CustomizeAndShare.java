/*
 * Shows a page that fetches one item's layout description by id over HTTP and builds a shareable
 * picture from it. The picture is a square background image with a text block, a logo and a link
 * block placed on it using percentages of the screen width. onCreateView binds the views, wires
 * the listeners, and builds the network list and the install dialog before calling getData.
 * getData's background task replaces model and calls initData to lay everything out. The continue
 * button renders the frame to a bitmap and sends it to the network chosen in the list, while
 * download saves that bitmap once the storage permission is granted.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.ShareInfo;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeAndShare extends Fragment implements View.OnClickListener {

    /**
     * Records which action asked for the storage permission, so onRequestPermissionsResult can
     * repeat that action once the permission is granted.
     */
    waitForPermissionFrom waitFor;
    private final static int PERMISSION_REQUEST_STORAGE = 1000;
    TextView back, download;
    View view;
    /**
     * Static, so values survive while another page is on top; onHiddenChanged applies any
     * non-empty value when this fragment is shown again.
     */
    static String tempText = "", tempImage = "";
    FrameLayout frameLayout;
    ImageView image, logo;
    TextView txtText, titr_Paeein;
    CardView cardContinue;
    LinearLayout lnrText, lnrBackground, lnrlink;
    LinearLayout Error, loadingProgress;
    CardView tryAgain;
    Model model;
    /**
     * Item id read from the arguments and appended to the detail URL. It is -1 when the key is
     * missing, and stays 0 when there are no arguments at all.
     */
    int id;
    Dialog dialogInstall;
    DisplayMetrics displayMetrics;
    RecyclerView recyclerShareOn;
    Adapter adapter;
    CoordinatorLayout.LayoutParams params;
    CoordinatorLayout coordinator_layout;
    CollapsingToolbarLayout toolbar_layout;
    AppBarLayout app_bar;
    AppBarLayout.Behavior appBarLayoutBehaviour;
    TextView txtTitleLink, txtUrlLink;
    ViewGroup container;
    ProgressBar proDownload;
    /**
     * Set just before the install dialog opens, and read by that dialog's Yes button to build the
     * store link.
     */
    String appPackageName;


    private void findView() {
        back = view.findViewById(R.id.back);
        recyclerShareOn = view.findViewById(R.id.recyclerShareOn);
        download = view.findViewById(R.id.download);
        coordinator_layout = view.findViewById(R.id.coordinator_layout);
        toolbar_layout = view.findViewById(R.id.toolbar_layout);
        app_bar = view.findViewById(R.id.app_bar);
        frameLayout = view.findViewById(R.id.frameLayout);
        image = view.findViewById(R.id.image);
        txtText = view.findViewById(R.id.txtText);
        lnrText = view.findViewById(R.id.lnrText);
        lnrBackground = view.findViewById(R.id.lnrBackground);
        proDownload = view.findViewById(R.id.proDownload);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
        cardContinue = view.findViewById(R.id.cardContinue);
        logo = view.findViewById(R.id.logo);
        txtTitleLink = view.findViewById(R.id.txtTitleLink);
        txtUrlLink = view.findViewById(R.id.txtUrlLink);
        lnrlink = view.findViewById(R.id.lnrlink);


    }

    /**
     * Must run after findView, because it reads app_bar and the other views that findView binds.
     */
    private void initValue() {
        if (getArguments() != null) {
            id = getArguments().getInt("id", -1);
        }
        model = new Model();
        params = (CoordinatorLayout.LayoutParams) app_bar.getLayoutParams();
        appBarLayoutBehaviour = new AppBarLayout.Behavior();
        back.setOnClickListener(this);
        lnrText.setOnClickListener(this);
        lnrBackground.setOnClickListener(this);
        cardContinue.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        download.setOnClickListener(this);
        // Makes the background image a square as wide as the screen, which is why initData scales
        // every offset and size, vertical ones included, by widthPixels.
        displayMetrics = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels);
        image.setLayoutParams(parms);
    }

    /**
     * The adapter reads model.shareInfo; until data arrives, that is the default ShareInfo created
     * in Model.
     */
    private void initRecycler() {
        adapter = new Adapter();
        recyclerShareOn.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerShareOn.setLayoutManager(linearLayoutManager);
        recyclerShareOn.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The dialog's title text is filled in per network by showDialogInstall; this method only
     * builds the dialog and sets its buttons.
     */
    private void initDialogInstall() {
        dialogInstall = new Dialog(getActivity());
        dialogInstall = new Dialog(getActivity());
        dialogInstall.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInstall.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogInstall.setContentView(R.layout.dialog_delete_item);
        // Touching outside the dialog does not close it, so No is the only way out; Yes opens the
        // store but leaves the dialog open.
        dialogInstall.setCanceledOnTouchOutside(false);

        CardView Button_No_Card = dialogInstall.findViewById(R.id.Button_No_Card);
        TextView Button_Yes = dialogInstall.findViewById(R.id.Button_Yes);
        TextView Button_No = dialogInstall.findViewById(R.id.Button_No);
        TextView icon = dialogInstall.findViewById(R.id.icon);
        icon.setTypeface(Operations.styley);
        titr_Paeein = dialogInstall.findViewById(R.id.titr_Paeein);
        titr_Paeein.setTypeface(Operations.sans);
        Button_Yes.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);
        Button_Yes.setText(getResources().getString(R.string.yes));
        Button_No.setText(getResources().getString(R.string.no));

        Button_No_Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInstall.dismiss();
            }
        });

        Button_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market: link first, and falls back to the store's web page
                // when no activity handles that scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /**
     * Called after a successful fetch and again from onHiddenChanged when a new background is
     * picked; it resets the text to textList[0], so onHiddenChanged applies any chosen text after
     * this.
     */
    private void initData() {
        GlideApp.with(getActivity()).load(model.shareInfo.logo.url).into(logo);

        // The overlays and the continue card are revealed only when the background image has
        // loaded.
        GlideApp.with(getActivity()).load(model.image).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide carry on with its normal failure handling; the
                // overlays stay as they were and the continue card is not enabled here.
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                txtText.setVisibility(View.VISIBLE);
                lnrlink.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
                cardContinue.setEnabled(true);
                cardContinue.setCardBackgroundColor(getResources().getColor(R.color.themeGreen));
                return false;
            }
        }).into(image);
        // Text area spans the width minus both side margins and ends where the link block starts
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(displayMetrics.widthPixels - (int) (displayMetrics.widthPixels * 2 * model.textLeft / 100.0F), displayMetrics.widthPixels - (int) (displayMetrics.widthPixels * (100.0F - model.shareInfo.link.top + model.textTop) / 100.0F));
        // Example with widthPixels 1080, textLeft 5, textTop 10 and link.top 80: the side margins
        // are 54 each, giving a width of 972. The top margin is 108, and the height is 1080 -
        // 1080*30/100 = 756, so the text ends at 864, exactly where the link block's top margin
        // puts it.
        parms.setMargins((int) (displayMetrics.widthPixels * model.textLeft / 100.0F), (int) (displayMetrics.widthPixels * model.textTop / 100.0F), (int) (displayMetrics.widthPixels * model.textLeft / 100.0F), 0);
        txtText.setLayoutParams(parms);
        txtText.setPadding((int) getResources().getDimension(R.dimen._5sdp),
                (int) getResources().getDimension(R.dimen._5sdp),
                (int) getResources().getDimension(R.dimen._5sdp),
                (int) getResources().getDimension(R.dimen._5sdp));
        txtText.setEllipsize(TextUtils.TruncateAt.START);
        txtText.setGravity(Gravity.LEFT);
        txtText.setText(Operations.ReplaceNumEnToFa(model.textList[0]));
        // textColor must be a hex colour without the leading '#'; Color.parseColor throws
        // IllegalArgumentException for anything else.
        txtText.setTextColor(Color.parseColor("#" + model.textColor));
        txtText.setGravity(Gravity.RIGHT);
        // Every logo value is a percentage of screen width; for example, left 5 on a 1080-pixel
        // screen gives a 54-pixel start margin.
        int startLogo = (int) (displayMetrics.widthPixels * model.shareInfo.logo.left / 100.0F);
        int topLogo = (int) (displayMetrics.widthPixels * model.shareInfo.logo.top / 100.0F);
        int widthLogo = (int) (displayMetrics.widthPixels * model.shareInfo.logo.width / 100.0F);
        int heightLogo = (int) (displayMetrics.widthPixels * model.shareInfo.logo.height / 100.0F);
        FrameLayout.LayoutParams parmsLogo = new FrameLayout.LayoutParams(widthLogo, heightLogo);
        parmsLogo.setMargins(startLogo, topLogo, 0, 0);
        logo.setLayoutParams(parmsLogo);

        int startLinkLayout = (int) (displayMetrics.widthPixels * model.shareInfo.link.left / 100.0F);
        int topLinkLayout = (int) (displayMetrics.widthPixels * model.shareInfo.link.top / 100.0F);
        int widthLinkLayout = (int) (displayMetrics.widthPixels * model.shareInfo.link.width / 100.0F);
        int heightLinkLayout = (int) (displayMetrics.widthPixels * model.shareInfo.link.height / 100.0F);
        FrameLayout.LayoutParams parmsLinkLayout = new FrameLayout.LayoutParams(widthLinkLayout, heightLinkLayout);
        parmsLinkLayout.setMargins(startLinkLayout, topLinkLayout, 0, 0);
        lnrlink.setLayoutParams(parmsLinkLayout);
        txtTitleLink.setText(model.shareInfo.link.title);
        // Text size is given in pixels as a percentage of width, so the link text scales with the
        // square frame instead of with the font scale.
        txtTitleLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, (displayMetrics.widthPixels * model.shareInfo.link.textSize / 100.0F));
        txtUrlLink.setText(model.shareInfo.link.url);
        txtUrlLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, (displayMetrics.widthPixels * model.shareInfo.link.textSize / 100.0F));
        // Redraws the network list, because model was replaced and the selected index may have
        // changed.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept so gotoChooseText and gotoChooseBackground can add their pages into the same
        // parent.
        this.container = container;
        view = inflater.inflate(R.layout.customize_and_share, container, false);
        findView();
        initValue();
        initRecycler();
        initDialogInstall();
        getData();
        return view;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Image is handled first because initData overwrites the text, and the text check
            // below then restores a chosen text.
            if (!tempImage.equals("")) {
                model.image = tempImage;
                initData();
            }
            if (!tempText.equals("")) {
                txtText.setText(tempText);
            }
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void getData() {
        showLoading();
        // Without a connection, the error view with its try-again card is shown straight away.
        if (Connectivity.isConnected(getActivity())) {
            // The Handler is created on the calling thread, so the task is started from that
            // thread after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks
                    // instead of queuing behind them on the serial executor.
                    new DetailFlayer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 500);
        } else {
            showError();
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap;
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getData();
                break;
            case R.id.lnrBackground:
                gotoChooseBackground();
                break;
            case R.id.cardContinue:
                shareToSocialMedia(createImage());
                break;
            case R.id.download:
                // Setting waitFor before checking the permission lets the permission callback
                // replay this click through download.callOnClick.
                waitFor = waitForPermissionFrom.download;
                proDownload.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                if (checkPermission()) {
                    bitmap = createImage();
                    // The file is named after the current epoch milliseconds, so repeated
                    // downloads do not replace each other, and it is written synchronously on the
                    // UI thread.
                    boolean saved = SaveImage(bitmap, new Date().getTime() + ".jpg", Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    proDownload.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getResources().getString(saved ? R.string.image_download_successfull : R.string.image_download_failed), Toast.LENGTH_LONG).show();
                } else {
                    // When the permission is still missing, the button comes back at once; the
                    // system prompt's result arrives later in onRequestPermissionsResult.
                    download.setVisibility(View.VISIBLE);
                    proDownload.setVisibility(View.GONE);
                }
                break;
            case R.id.lnrText:
                gotoChooseText();
                break;
        }
    }

    /**
     * Writes the bitmap as PNG into pathImage, creating the directory if needed and replacing any
     * file that has the same name, as Operations.SaveImage does for the other pages. Returns
     * whether the file was written; failures are printed.
     */
    public static boolean SaveImage(Bitmap finalBitmap, String fileName, String pathImage) {
        return Operations.SaveImage(finalBitmap, fileName, pathImage);
    }


    private void showDialogInstall(String networkName) {
        // The network name is put into a string resource, which is then parsed as HTML; the first
        // character is coloured with the transparent colour resource.
        SpannableStringBuilder str = new SpannableStringBuilder(Html.fromHtml(String.format(getResources().getString(R.string.text_app_not_installed), networkName)));
        str.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.transparent)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titr_Paeein.setText(str);
        dialogInstall.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because
                // checkPermission lists it first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (waitFor == waitForPermissionFrom.download) {
                        download.callOnClick();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_storage), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean checkPermission() {
        // Only the write permission decides the outcome; read is requested alongside it but never
        // checked here.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Renders the frame holding the background, text, logo and link through
     * Operations.createDrawableFromView; that bitmap is what gets shared or saved.
     */
    private Bitmap createImage() {
        return Operations.createDrawableFromView(getActivity(), frameLayout);
    }

    private void shareToSocialMedia(Bitmap bitmap) {
        String packageName = "";
        // selected is the index the list adapter sets when a row is tapped, so it must lie inside
        // socialNetworks.
        String networkName = model.shareInfo.socialNetworks[model.shareInfo.selected];
        // The name is lowercased, so server names in any letter case map to the same package id.
        switch (networkName.toLowerCase()) {
            case "instagram":
                packageName = "com.instagram.android";
                break;
            case "twitter":
                packageName = "com.twitter.android";
                break;
            case "telegram":
                packageName = "org.telegram.messenger";
                break;
            case "facebook":
                packageName = "com.facebook.katana";
                break;
            case "other":
                packageName = "other";
                break;
        }
        // "other", in any letter case as in the switch above, skips the install check. Any
        // target app that is not installed leads to the install dialog instead.
        if (networkName.equalsIgnoreCase("other") || verificaApp(packageName)) {
            // The same file in the app's external pictures directory is overwritten on every
            // share.
            File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 85 has no effect. A failed write is
                // ignored and the share still goes ahead with whatever the file holds.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
                out.close();
            } catch (Exception ignored) {
            }
            // The authority is the app's package name plus ".provider", which must match a
            // FileProvider declared in the manifest or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                    .getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Grants URI access to every package that resolves ACTION_SEND, so the receiving app
            // can open the file whichever one the chooser picks.
            List<ResolveInfo> resInfoList =
                    getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName2 = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName2, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // For "other", no package is set, so the chooser lists every app that accepts images.
            if (!networkName.equalsIgnoreCase("other"))
                intent.setPackage(packageName);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Wrapping the intent in a chooser always shows the picker, even when setPackage has
            // narrowed the choice to one app.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.text_share_on)));
        } else {
            // Kept for the install dialog's Yes button, which builds the store link from it.
            appPackageName = packageName;
            showDialogInstall(networkName);
        }
    }

    private boolean verificaApp(String appName) {
        try {
            // getApplicationInfo throws NameNotFoundException when no package with that name is
            // installed, and the catch turns that into false.
            getContext().getPackageManager().getApplicationInfo(appName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Values name the action that started a permission request; the download case checks for
     * download.
     */
    public enum waitForPermissionFrom {
        download,
        continuee
    }

    private void gotoChooseText() {
        // Both temp values are cleared, so only what the text page sets is applied when this
        // fragment is shown again.
        tempText = "";
        tempImage = "";
        Bundle bundle = new Bundle();
        bundle.putStringArray("text", model.textList);
        Operations.addFragment(this, new ChooseText(), container, Operations.ChooseText, bundle);
    }

    private void gotoChooseBackground() {
        // Only the image is cleared here, so a text chosen earlier is applied again when this
        // fragment comes back.
        tempImage = "";
        Bundle bundle = new Bundle();
        // Passes model.id from the fetched data, not the id argument this fragment was opened
        // with.
        bundle.putInt("id", model.id);
        Operations.addFragment(this, new ChooseBackground(), container, Operations.ChooseBackground, bundle);
    }

    private class Model {
        @Expose
        private int id;
        @Expose
        private int textLeft;
        @Expose
        private String title;
        @Expose
        private int textTop;
        @Expose
        private String image;
        @Expose
        private String[] textList;
        @Expose
        private String textColor;
        /**
         * Defaults to an empty ShareInfo so the adapter and initData have an object to read before
         * the fetch replaces model.
         */
        @Expose
        private ShareInfo shareInfo = new ShareInfo();
    }

    /**
     * Fetches the description on a pool thread and applies it on the UI thread; response is kept
     * as a field so onPostExecute can check its status.
     */
    private class DetailFlayer extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpBase = new HttpBase();
            // The GET URL is the detail endpoint with the numeric id appended, for example id 7
            // adds "7" to apiFlayerDetail.
            request = new Request.Builder().url(httpBase.apiFlayerDetail + id).get().build();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // Returns the body only for a 2xx status; any other status, or any exception from
                // the call, ends with null.
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The fragment may have left its activity while the request ran, and getResources and
            // the views must not be touched then.
            if (getActivity() == null)
                return;
            try {
                if (response != null && response.isSuccessful() && result != null) {
                    // Parsing through JSONObject first makes a malformed body raise JSONException,
                    // which leads to the error view instead of Gson parsing it.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Gson gson = new GsonBuilder().create();
                    // Replaces model as a whole, so the adapter and later clicks read the new
                    // shareInfo from here on.
                    model = gson.fromJson(jsonObject.toString(), new TypeToken<Model>() {
                    }.getType());
                    initData();
                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);
                } else {
                    showError();
                }
            } catch (JSONException ex) {
                showError();
            }
        }
    }

    /**
     * Shows one row per network name in a shared contact-row layout and keeps exactly one row
     * marked through shareInfo.selected.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_invite_clients, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
            // The phone text and avatar in the reused row layout are hidden, leaving only the name
            // and the check mark.
            holder.txtPhone.setVisibility(View.GONE);
            holder.circleContact.setVisibility(View.GONE);
            // Check marks are icon strings in the icon font: the confirm icon in dark green for
            // the selected row, and a circle in gray for the others.
            holder.check_box.setText(model.shareInfo.selected == position ?
                    getResources().getString(R.string.icon_confirm) : getResources().getString(R.string.icon_circle));
            holder.check_box.setTextColor(model.shareInfo.selected == position ?
                    getResources().getColor(R.color.themeGreenDark) : getResources().getColor(R.color.gray_2));
            holder.txtName.setText(model.shareInfo.socialNetworks[position]);
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every row moves the mark, so a tap on a new row also clears the
                    // one marked before.
                    model.shareInfo.selected = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the array length, and the array's order gives each
            // row's index in selected.
            return model.shareInfo.socialNetworks.length;
        }

        public class MyHolder extends RecyclerView.ViewHolder {

            LinearLayout lnrRoot;
            TextView txtName, txtPhone, check_box;
            CircleImageView circleContact;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                txtName = itemView.findViewById(R.id.txtName);
                check_box = itemView.findViewById(R.id.check_box);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                circleContact = itemView.findViewById(R.id.circleContact);
            }
        }
    }
}
