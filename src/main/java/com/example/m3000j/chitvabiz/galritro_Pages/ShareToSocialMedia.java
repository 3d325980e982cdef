/*
 * Shows a fragment where a loaded image is overlaid with a logo and a link box, lets the user pick
 * one share target from a list, and then either saves the composed frame as a picture or hands it
 * to a share intent. onCreateView runs the setup steps in a fixed order: view lookup, argument
 * reading and listeners, list adapter, install dialog, then image loading and overlay layout. The
 * picked target is kept in shareInfo.selected, which the list rows write and the share step reads.
 * Sharing first checks that the target app is installed and otherwise opens a dialog whose Yes
 * button uses the package stored in appPackageName. Saving needs the storage write permission, and
 * a grant replays the download click.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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
import com.example.m3000j.chitvabiz.galritro_Model.ShareInfo;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

/**
 * Handles the back, continue, retry and download views through the single onClick below, which
 * branches on the view id.
 */
public class ShareToSocialMedia extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private final static int PERMISSION_REQUEST_STORAGE = 1000;
    TextView back;
    RecyclerView recyclerShareOn;
    Adapter adapter;
    TextView download;
    View view;
    CoordinatorLayout coordinator_layout;
    CollapsingToolbarLayout toolbar_layout;
    AppBarLayout app_bar;
    FrameLayout frameLayout;
    ImageView image;
    DisplayMetrics displayMetrics;
    ProgressBar proDownload, proLoadImage;
    LinearLayout loadingProgress;
    CardView tryAgain;
    LinearLayout Error;
    CardView cardContinue;
    ImageView logo;
    LinearLayout lnrlink;
    TextView txtTitleLink, txtUrlLink;
    ViewGroup container;
    AppBarLayout.Behavior appBarLayoutBehaviour;
    CoordinatorLayout.LayoutParams params;
    LinearLayout lnrCustomize;
    String imageUrl;
    /**
     * Holds the network names, the selected index and the overlay geometry; the list rows and the
     * share step read and write selected on this same object, so no other selection state exists.
     */
    ShareInfo shareInfo;
    /**
     * Built once in initDialogInstall and reused; each showDialogInstall call only replaces its
     * title text.
     */
    Dialog dialogInstall;
    TextView titr_Paeein;
    /**
     * Package of the target that failed the install check, set just before the dialog is shown so
     * the Yes button opens the matching store page.
     */
    String appPackageName;
    String shareText;

    /**
     * Must run before every other init step, since they all use these view fields.
     */
    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        recyclerShareOn = (RecyclerView) view.findViewById(R.id.recyclerShareOn);
        download = (TextView) view.findViewById(R.id.download);
        coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        toolbar_layout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        app_bar = (AppBarLayout) view.findViewById(R.id.app_bar);
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        image = (ImageView) view.findViewById(R.id.image);
        proDownload = (ProgressBar) view.findViewById(R.id.proDownload);
        proLoadImage = (ProgressBar) view.findViewById(R.id.proLoadImage);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        cardContinue = (CardView) view.findViewById(R.id.cardContinue);
        logo = (ImageView) view.findViewById(R.id.logo);
        txtTitleLink = (TextView) view.findViewById(R.id.txtTitleLink);
        txtUrlLink = (TextView) view.findViewById(R.id.txtUrlLink);
        lnrlink = (LinearLayout) view.findViewById(R.id.lnrlink);
        lnrCustomize = (LinearLayout) view.findViewById(R.id.lnrCustomize);
    }

    /**
     * Reads the fragment arguments only when a bundle exists, so with no bundle imageUrl,
     * shareInfo and shareText stay null and initData then fails on shareInfo. The displayMetrics
     * set here is what initData sizes everything from.
     */
    private void initValue() {
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image");
            shareInfo = getArguments().getParcelable("shareInfo");
            shareText = getArguments().getString("shareText");
        }
        params = (CoordinatorLayout.LayoutParams) app_bar.getLayoutParams();
        appBarLayoutBehaviour = new AppBarLayout.Behavior();

        back.setOnClickListener(this);
        cardContinue.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        download.setOnClickListener(this);

        lnrCustomize.setVisibility(View.GONE);
        displayMetrics = getResources().getDisplayMetrics();
    }

    /**
     * Creates the adapter before initData calls notifyDataSetChanged on it.
     */
    private void initRecycler() {
        adapter = new Adapter();
        recyclerShareOn.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        recyclerShareOn.setLayoutManager(linearLayoutManager);
        recyclerShareOn.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Builds the install prompt from a yes/no dialog layout; titr_Paeein is kept as a field so
     * showDialogInstall can change the message later.
     */
    private void initDialogInstall() {
        dialogInstall = new Dialog(getActivity());
        dialogInstall = new Dialog(getActivity());
        dialogInstall.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInstall.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogInstall.setContentView(R.layout.dialog_delete_item);
        // Outside touches do not close it, so the No card is the way out; Yes starts the store
        // page without dismissing the dialog.
        dialogInstall.setCanceledOnTouchOutside(false);

        final CardView Button_No_Card = (CardView) dialogInstall.findViewById(R.id.Button_No_Card);
        TextView Button_Yes = (TextView) dialogInstall.findViewById(R.id.Button_Yes);
        TextView Button_No = (TextView) dialogInstall.findViewById(R.id.Button_No);
        TextView icon = (TextView) dialogInstall.findViewById(R.id.icon);
        icon.setTypeface(Operations.styley);
        titr_Paeein = (TextView) dialogInstall.findViewById(R.id.titr_Paeein);
        titr_Paeein.setTypeface(Operations.sans);
        Button_Yes.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);
        Button_Yes.setText(getResources().getString(R.string.yes));
        Button_No.setText(getResources().getString(R.string.no));

        Button_No_Card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogInstall.dismiss();
            }
        });

        // Opens the store page of the missing app, falling back to the web store
        Button_Yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /**
     * Loads the main image and the logo, then places the logo and link box over the image using
     * percentages from shareInfo.
     */
    private void initData() {
        // The image is made square with a side equal to the screen width, for example 1080 by 1080
        // px on a 1080 px wide screen.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels);
        image.setLayoutParams(layoutParams);
        GlideApp
                .with(getActivity())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; the overlay and
                        // continue card are left untouched.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The overlay is shown and the continue card enabled and turned green only
                        // after the main image is ready, so continue becomes usable once the image
                        // is in the frame.
                        lnrlink.setVisibility(View.VISIBLE);
                        logo.setVisibility(View.VISIBLE);
                        cardContinue.setEnabled(true);
                        cardContinue.setCardBackgroundColor(getResources().getColor(R.color.themeGreen));
                        // Returning false still lets Glide put the drawable into the image view.
                        return false;
                    }
                })
                .into(image);

        GlideApp
                .with(getActivity())
                .load(shareInfo.logo.url)
                .into(logo);

        // Logo and link sizes and margins are given as percentages of the screen width
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels * shareInfo.logo.width / 100f), (int) (displayMetrics.widthPixels * shareInfo.logo.height / 100f));
        // With a 1080 px wide screen and logo width 20, height 10, left 5, top 40, the logo
        // becomes 216 by 108 px, placed 54 px from the left and 432 px from the top; heights and
        // tops also scale by width, which matches the square image.
        layoutParams2.setMargins((int) (displayMetrics.widthPixels * shareInfo.logo.left / 100f), (int) (displayMetrics.widthPixels * shareInfo.logo.top / 100f), 0, 0);
        logo.setLayoutParams(layoutParams2);

        // Same width-based percentage rule as the logo, applied to the link box.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels * shareInfo.link.width / 100f), (int) (displayMetrics.widthPixels * shareInfo.link.height / 100f));
        layoutParams1.setMargins((int) (displayMetrics.widthPixels * shareInfo.link.left / 100f), (int) (displayMetrics.widthPixels * shareInfo.link.top / 100f), 0, 0);
        lnrlink.setLayoutParams(layoutParams1);

        txtTitleLink.setText(shareInfo.link.title);
        txtUrlLink.setText(shareInfo.link.url);

        // Rebinds the list now that shareInfo is known, so the row count and the selected mark
        // match it.
        adapter.notifyDataSetChanged();
    }


    /**
     * Runs the init steps in order because each depends on the previous: views, then arguments and
     * metrics, then the adapter, the dialog, and finally the data that uses all of them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        view = inflater.inflate(R.layout.customize_and_share, container, false);
        findView();
        initValue();
        initRecycler();
        initDialogInstall();
        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.cardContinue:
                // Captures the current frame with its overlays and shares it to the selected
                // network.
                shareToSocialMedia(createImage());
                break;
            case R.id.download:
                proDownload.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                // When permission is missing the spinner stays visible and the button hidden;
                // onRequestPermissionsResult replays this click if access is granted, and on
                // denial restores the two.
                if (checkPermission()) {
                    // Saves the captured frame to the public Downloads folder under the current
                    // time in milliseconds plus .jpg; the returned flag picks the success or
                    // failure toast.
                    boolean saved = Operations.SaveImage(createImage(), new Date().getTime() + ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    proDownload.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getResources().getString(saved ? R.string.image_download_successfull : R.string.image_download_failed), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Inserts the network name into a string resource, parses it as HTML, and colors its first
     * character with the R.color.transparent resource before showing the reused dialog.
     */
    private void showDialogInstall(String socialNetwork) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(Html.fromHtml(String.format(getResources().getString(R.string.text_app_not_installed), socialNetwork)));
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titr_Paeein.setText(spanTxt);
        dialogInstall.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // An empty result array, as after a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the download branch of onClick; the permission check now passes, so the
                // image is saved and the spinner and button are restored there.
                download.callOnClick();
            } else {
                proDownload.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_storage), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when the permission is already held; otherwise it starts the asynchronous
     * request and returns false, leaving the rest to onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Renders frameLayout, which holds the image, logo and link box, into a bitmap; it is called
     * fresh for each share or save, so the result shows the current overlay.
     */
    private Bitmap createImage() {
        return Operations.createDrawableFromView(getActivity(), frameLayout);
    }

    private void shareToSocialMedia(Bitmap bitmap) {
        // Relies on selected being a valid index into socialNetworks.
        String socialNetwork = shareInfo.socialNetworks[shareInfo.selected];
        String packageName;
        // Maps network names, ignoring letter case, to app package names; an unrecognized name
        // gets an empty package name, which still goes through the install check.
        switch (socialNetwork.toLowerCase()) {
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
            default:
                packageName = "";
                break;
        }

        // Only "other", in any letter case, skips the install check, matching the lowercased
        // switch above.
        if (!(socialNetwork.equalsIgnoreCase("other")) && !verificaApp(packageName)) {
            // Stored for the dialog's Yes button, which builds the store link from it.
            appPackageName = packageName;
            showDialogInstall(socialNetwork);
        } else {
            // Writes to share.png in the app's external pictures folder, overwriting the previous
            // file each time; the PNG format ignores the quality value 85.
            File imagePath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.png");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
                fos.flush();
                fos.close();
            } catch (Exception ignored) {
            }

            Uri contentUri;
            // The content URI authority is the app's package name followed by .provider.
            contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", imagePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Grants read and write access on the URI to every activity that answers a send
            // intent, queried while the intent has no type, package or extras yet.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName1 = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName1, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Limits the send to the picked app; for other, the chooser lists every app that
            // handles it.
            if (!socialNetwork.equalsIgnoreCase("other"))
                shareIntent.setPackage(packageName);
            shareIntent.setType("image/*");
            // The share text goes after a leading line break, next to the image stream.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.text_share_on)));
        }
    }

    /**
     * Returns true when a package with this name is installed; a failed lookup returns false.
     */
    private boolean verificaApp(String packagename) {
        try {
            getContext().getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Single-select list with one row per network name; the selection is stored directly in
     * shareInfo.selected.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyHolder> {
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_invite_clients, parent, false);
            return new MyHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
            // The row layout also has a phone text and a circular image, which this list hides.
            holder.txtPhone.setVisibility(View.GONE);
            holder.circleContact.setVisibility(View.GONE);
            // The selected row gets the confirm icon in dark green, every other row the circle
            // icon in gray.
            holder.check_box.setText(shareInfo.selected == position ? getResources().getString(R.string.icon_confirm) : getResources().getString(R.string.icon_circle));
            holder.check_box.setTextColor(shareInfo.selected == position ? getResources().getColor(R.color.themeGreenDark) : getResources().getColor(R.color.gray_2));
            holder.txtName.setText(shareInfo.socialNetworks[position]);

            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the clicked index and rebinds all rows, so only the new row shows the
                    // confirm icon; the position was captured when the row was bound.
                    shareInfo.selected = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count is the length of the network array; shareInfo must already be set when the
            // list lays out.
            return shareInfo.socialNetworks.length;
        }

        /**
         * Looks up the row's views once, when the holder is created, for reuse across binds.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            LinearLayout lnrRoot;
            TextView txtName;
            TextView check_box, txtPhone;
            CircleImageView circleContact;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                lnrRoot = (LinearLayout) itemView.findViewById(R.id.lnrRoot);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                check_box = (TextView) itemView.findViewById(R.id.check_box);
                txtPhone = (TextView) itemView.findViewById(R.id.txtPhone);
                circleContact = (CircleImageView) itemView.findViewById(R.id.circleContact);
            }
        }
    }
}
