/*
 * Runs a sign-up step where the user supplies two document photos, one for the national-card slot
 * and one for the business-bill slot, then uploads them and moves to the contact-info step. On
 * creation it fetches any documents the server already has with GetDocumentsAsync and draws them
 * into the two image views. Tapping a slot records it in addImageSelected and image and opens a
 * blurred camera/gallery sheet. The captured or picked picture is cropped to 1.6:1 by UCrop into
 * that slot's fixed file, shown, and flagged as changed. The next button sends only the changed
 * files through SendDocumentsAsync behind a progress dialog, or skips straight ahead when nothing
 * changed; both slots must show an image first.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.OnImageUpload;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.CountingRequestBody;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.yalantis.ucrop.UCrop;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnImageUpload through upload(), which uploadImages calls with the list of changed
 * files.
 */
public class SendDocuments extends Fragment implements View.OnClickListener, OnImageUpload {


    /**
     * Slot codes kept in addImageSelected and passed to showDialogDelete; onActivityResult, the
     * camera branch and the crop callback all switch on them.
     */
    private final static int ADD_NATIONAL_CARD = 1;
    private final static int ADD_BUSINESS_BILL = 2;

    /**
     * Permission request codes, matched only in onRequestPermissionsResult, so they may share
     * values with the slot codes without clashing.
     */
    private static final int PERMISSION_REQUEST_FROM_CAMERA = 1;
    private static final int PERMISSION_REQUEST_FROM_GALLERY = 3;
    /**
     * These names build the two slot files and are also matched against File.getName() in
     * doInBackground to choose the form field, so both uses must stay in step.
     */
    public static final String NATIONAL_CARD_NAME = "nationalCard.jpg";
    public static final String BUSINESS_BILL_NAME = "businessBill.jpg";
    /**
     * Activity request codes routed through onActivityResult, alongside UCrop.REQUEST_CROP.
     */
    public static final int REQUEST_CAMERA = 2200;
    public static final int REQUEST_GALLERY = 2000;

    /**
     * Stays -1 until a slot is tapped; with -1 no switch case matches, so the chosen file stays
     * null and the camera file name stays "".
     */
    byte addImageSelected = (byte) -1;

    /**
     * Set true once a cropped image is drawn into that slot and reset to false after documents
     * load from the server; uploadImages sends only the flagged files.
     */
    boolean isChangeNationalCard, isChangeAddBusinessBill;

    ImageView imgAddNationalCard, imgAddBusinessBill;
    /**
     * Whichever of the two slot image views was tapped last; the crop result is drawn into it.
     */
    ImageView image;
    TextView txtNext;
    CardView cardNext;
    TextView cancel,camera,gallery;
    BlurView blurView;
    LinearLayout linearBlur;
    TextView txtNationalCardPlus, txtBusinessBillPlus, deleteNationalCard, deleteBusinessBill;
    /**
     * Parent passed to onCreateView; serves as the blur source and as the container whose id
     * receives the next fragment.
     */
    ViewGroup container;
    File nationalCardFile, businessBillFile;
    /**
     * Built once in initDialogSendFile, opened and closed by setEnabledViews, and updated through
     * percent and progressBar by onProgressUpdate.
     */
    Dialog dialogSendingFile;
    TextView  percent;
    ProgressBar progressBar;
    LinearLayout loadingProgress,Error;
    CardView tryAgain;

    View view;


    /**
     * Needs view already inflated; txtNext and cardNext are looked up in the activity's layout
     * rather than in this fragment's view.
     */
    private void findView() {
        txtNext = getActivity().findViewById(R.id.txtNext);
        cardNext = getActivity().findViewById(R.id.cardNext);
        imgAddNationalCard = view.findViewById(R.id.imgAddNationalCard);
        imgAddBusinessBill = view.findViewById(R.id.imgAddBussinessBill);
        blurView = view.findViewById(R.id.blurView);
        camera = view.findViewById(R.id.camera);
        gallery = view.findViewById(R.id.gallery);
        cancel = view.findViewById(R.id.cancel);
        linearBlur =  view.findViewById(R.id.linearBlur);
        txtNationalCardPlus = view.findViewById(R.id.txtNationalCardPlus);
        txtBusinessBillPlus = view.findViewById(R.id.txtBussinessBillPlus);
        deleteNationalCard = view.findViewById(R.id.deleteNationalCard);
        deleteBusinessBill = view.findViewById(R.id.deleteBussinessBill);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }


    /**
     * Wires every clickable view to onClick, sizes both slots and their placeholder texts to one
     * box, and fixes the two slot file paths.
     */
    private void initValue() {

        imgAddNationalCard.setOnClickListener(this);
        imgAddBusinessBill.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        deleteNationalCard.setOnClickListener(this);
        deleteBusinessBill.setOnClickListener(this);
        tryAgain.setOnClickListener(this);


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Width is screen width minus the _96sdp dimension and height is that width divided by
        // 1.6; for example 1080 px minus 288 px gives 792 x 495, the same 1.6:1 ratio the crop
        // uses.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (displayMetrics.widthPixels - getResources().getDimension(R.dimen._96sdp)),
                (int) ((displayMetrics.widthPixels - getResources().getDimension(R.dimen._96sdp)) / 1.6f));

        imgAddNationalCard.setLayoutParams(layoutParams);
        imgAddBusinessBill.setLayoutParams(layoutParams);
        txtNationalCardPlus.setLayoutParams(layoutParams);
        txtBusinessBillPlus.setLayoutParams(layoutParams);


        // Both files sit under fixed names in the app's external pictures directory, so each new
        // crop for a slot overwrites the previous one.
        nationalCardFile =
                new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), NATIONAL_CARD_NAME);

        businessBillFile =
                new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), BUSINESS_BILL_NAME);

    }

    /**
     * Builds the upload dialog once so setEnabledViews can just show and dismiss it.
     */
    private void initDialogSendFile() {
        dialogSendingFile = new Dialog(getActivity());
             dialogSendingFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendingFile.setContentView(R.layout.dialog_send_file);
        TextView titr = dialogSendingFile.findViewById(R.id.titr);
        TextView icon = dialogSendingFile.findViewById(R.id.icon);
        // The layout holds two progress bars: Progress is only made visible here, while progress2,
        // kept as progressBar, is the one driven by upload percentages.
        ProgressBar Progress = dialogSendingFile.findViewById(R.id.Progress);
        percent = dialogSendingFile.findViewById(R.id.percent);
        progressBar = dialogSendingFile.findViewById(R.id.progress2);
        Progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        percent.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        titr.setText(getResources().getString(R.string.sending_file));
        // Returns true for every key, so the back key is consumed and the dialog cannot be closed
        // by keys; with setCanceledOnTouchOutside(false) only setEnabledViews(true) closes it.
        dialogSendingFile.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                    }
                }
                return true;
            }
        });
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        // Tints only the progress drawable of the percentage bar.
        progressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.themeGreenDark), android.graphics.PorterDuff.Mode.SRC_IN);

        dialogSendingFile.setCanceledOnTouchOutside(false);
        dialogSendingFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    /**
     * Blurs whatever is drawn in container behind the camera/gallery sheet; radius 1f keeps the
     * blur light.
     */
    private void setBlurView() {
        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: findView fills the fields initValue uses, setBlurView needs container
        // set, and the dialog must exist before any upload calls setEnabledViews.
        view = inflater.inflate(R.layout.send_documents, container, false);
        this.container = container;
        findView();
        initValue();
        setBlurView();
        initDialogSendFile();
        getDocuments();
        return view;
    }

    /**
     * Waits 400 ms, then either starts the fetch or, when offline, shows the loader for one second
     * before showing the error panel, so a tryAgain tap while offline still gives visible
     * feedback.
     */
    private void getDocuments() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())){
                    new GetDocumentsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }else{
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    },1000);
                }
            }
        },400);
    }

    /**
     * Slot taps remember the target slot and open the sheet; camera and gallery check permission
     * first and ask for it when denied, and a tap on the blur closes the sheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddNationalCard:
                addImageSelected = ADD_NATIONAL_CARD;
                image = imgAddNationalCard;
                cameraOrGallery();
                break;
            case R.id.imgAddBussinessBill:
                addImageSelected = ADD_BUSINESS_BILL;
                image = imgAddBusinessBill;
                cameraOrGallery();
                break;

            case R.id.camera:
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_DENIED){
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_FROM_CAMERA);
                }else{
                    // File name for the selected slot, handed to the camera activity; the crop
                    // later reads from that slot's file.
                    String id = "";
                    switch (addImageSelected){
                        case ADD_NATIONAL_CARD:
                            id = NATIONAL_CARD_NAME;
                            break;
                        case ADD_BUSINESS_BILL:
                            id = BUSINESS_BILL_NAME;
                            break;
                    }
                    Operations.goToCameraActivity(this, REQUEST_CAMERA, id);
                }
                break;
            case R.id.gallery:
                // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are
                // requested under one code.
                if (ContextCompat.checkSelfPermission(
                        getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_FROM_GALLERY);
                }else{
                    intentGallery();
                }
                break;
            // The sheet slides down first and the blur is hidden only when the animation ends;
            // setFillAfter keeps linearBlur at its end position.
            case R.id.blurView:
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blurView.setVisibility(View.GONE);
                        blurView.setAlpha(0.0f);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation1.setFillAfter(true);
                linearBlur.startAnimation(animation1);
                break;
            // cardNext is the activity's next button, wired here and again in onHiddenChanged.
            case R.id.cardNext:
                uploadImages();
                break;
            case R.id.deleteNationalCard:
                showDialogDelete(ADD_NATIONAL_CARD);

                break;
            case R.id.deleteBussinessBill:
                showDialogDelete(ADD_BUSINESS_BILL);

                break;
            // Repeats the initial fetch from the error panel.
            case R.id.tryAgain:
                getDocuments();
                break;
        }
    }

    /**
     * Resumes the action that caused the request once granted: camera repeats the same
     * slot-to-file-name choice as onClick, gallery opens the picker. Only grantResults[0] is
     * checked, so for the gallery the first requested permission decides; an empty array counts as
     * denied and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FROM_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String id = "";
                    switch (addImageSelected){
                        case ADD_NATIONAL_CARD:
                            id = NATIONAL_CARD_NAME;
                            break;
                        case ADD_BUSINESS_BILL:
                            id = BUSINESS_BILL_NAME;
                            break;
                    }
                    Operations.goToCameraActivity(this, REQUEST_CAMERA, id);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_camera), Toast.LENGTH_SHORT).show();
                }
                break;

            case PERMISSION_REQUEST_FROM_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentGallery();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_gallery), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT inside a chooser; the content Uri comes back
     * as data.getData() under REQUEST_GALLERY.
     */
    private void intentGallery() {
        Intent intent_gallery;
        intent_gallery = new Intent();
        intent_gallery.setType("image/*");
        intent_gallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent_gallery, getResources().getString(R.string.select_picture)), REQUEST_GALLERY);
    }


    /**
     * Reverses the blurView branch, which leaves the blur gone and at alpha 0, by restoring both
     * before sliding the sheet up.
     */
    private void cameraOrGallery(){

        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
        animation.setFillAfter(true);
        blurView.setVisibility(View.VISIBLE);
        blurView.setAlpha(1.0f);
        linearBlur.startAnimation(animation);

    }


    /**
     * Three-stage flow: a camera or gallery result starts UCrop, and the crop result is then
     * displayed. The file chosen up front from addImageSelected is both the crop output and the
     * image later loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        switch (addImageSelected){
            case ADD_NATIONAL_CARD:
                file = nationalCardFile;
                break;
            case ADD_BUSINESS_BILL:
                file = businessBillFile;
                break;
        }

        switch (requestCode){
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // The camera crop reads from and writes back to the same slot file; 1.6:1 with
                    // at most 1200 px per side gives at most 1200 x 750, saved as JPEG at quality
                    // 100.
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .withOptions(options)
                            .withAspectRatio(1.6f, 1)
                            .withMaxResultSize(1200, 1200)
                            .start(getActivity(), SendDocuments.this, UCrop.REQUEST_CROP);

                }                break;

            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK with no data Uri is ignored and the sheet stays open.
                    if (data.getData()!= null){
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                        options.setShowCropGrid(false);
                        options.setCompressionQuality(100);
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        // The gallery crop reads the picked content Uri and writes into the slot
                        // file.
                        UCrop.of(data.getData(), Uri.fromFile(file))
                                .withOptions(options)
                                .withAspectRatio(1.6f, 1)
                                .withMaxResultSize(1200, 1200)
                                .start(getActivity(), SendDocuments.this, UCrop.REQUEST_CROP);
                    }
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    final File finalFile = file;
                    // Runs 200 ms later: closes the sheet, then decodes the cropped file.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Closes the sheet through the same animation as tapping the blur.
                            blurView.callOnClick();
                            // Memory and disk caches are skipped because the slot file path is
                            // reused; a cached entry for that path would show the previous image.
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(finalFile)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // The changed flag is set only once the bitmap is
                                            // drawn, then checkImages reveals that slot's delete
                                            // button.
                                            image.setImageBitmap(resource);
                                            switch (addImageSelected){
                                                case ADD_NATIONAL_CARD:
                                                    isChangeNationalCard = true;
                                                    break;
                                                case ADD_BUSINESS_BILL:
                                                    isChangeAddBusinessBill = true;
                                                    break;
                                            }
                                            checkImages();
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }

                                    });
                        }
                    }, 200);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;


        }
    }

    /**
     * Asks for confirmation; on Yes the dialog closes and 500 ms later the slot's delete button is
     * hidden and its bitmap cleared. The changed flags and the file on disk are left as they are.
     */
    private void showDialogDelete(final int type) {


        final Dialog  dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);

        CardView Button_No_Card = dialog.findViewById(R.id.Button_No_Card);
        TextView Button_Yes = dialog.findViewById(R.id.Button_Yes);
        TextView Button_No = dialog.findViewById(R.id.Button_No);
        TextView Icon = dialog.findViewById(R.id.icon);
        Icon.setTypeface(Operations.styley);
        TextView titr = dialog.findViewById(R.id.titr_Paeein);
        titr.setTypeface(Operations.sans);
        Button_Yes.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);//change style of dialog
        titr.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        Button_Yes.setText(getResources().getString(R.string.yes));
        Button_No.setText(getResources().getString(R.string.no));


        // The No action is attached to the card around the No text.
        Button_No_Card.setOnClickListener(new View.OnClickListener() {//click take no
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button_Yes.setOnClickListener(new View.OnClickListener() {//click take yes
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (type){
                            case ADD_NATIONAL_CARD:
                                deleteNationalCard.setVisibility(View.GONE);
                                imgAddNationalCard.setImageBitmap(null);

                                break;
                            case ADD_BUSINESS_BILL:
                                deleteBusinessBill.setVisibility(View.GONE);
                                imgAddBusinessBill.setImageBitmap(null);


                                break;
                        }
                    }
                },500);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }



    /**
     * Collects changed files in a fixed order, national card then business bill; with both flags
     * set the list has two files, with neither it is empty and upload skips the request.
     */
    private void uploadImages(){
        ArrayList<File> images = new ArrayList<>();

        if (isChangeNationalCard){
            images.add(nationalCardFile);
        }
        if (isChangeAddBusinessBill){
            images.add(businessBillFile);
        }

        upload(images);
    }

    /**
     * Replaces this fragment in the same container and adds the swap to the back stack, so back
     * returns here; then reports the new step's tag to SignUp.signUpListener.
     */
    private void gotoSendContactInfo() {
        Fragment fragment = new SendContactInfo();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit);
        ft.replace(container.getId(), fragment, Operations.SendContactInfo);
        ft.addToBackStack(null);
        ft.commit();

        SignUp.signUpListener.onChange(Operations.SendContactInfo,null);
    }

    /**
     * cardNext is an activity view rather than part of this fragment, so its click listener is
     * reassigned each time this fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (cardNext != null){
                cardNext.setOnClickListener(this);
            }
        }
    }

    /**
     * Both slots must show an image, whether downloaded or newly cropped, before anything is sent.
     * An empty list means nothing changed since loading, so it moves on with no request; otherwise
     * it checks connectivity, opens the progress dialog and starts the upload.
     */
    @Override
    public void upload(ArrayList<File> images) {

        if (!Operations.hasImage(imgAddNationalCard)) {
            Toast.makeText(getContext(), getResources().getString(R.string.error_add_national_card), Toast.LENGTH_SHORT).show();
        } else if (!Operations.hasImage(imgAddBusinessBill)){
            Toast.makeText(getContext(), getResources().getString(R.string.error_add_bussiness_bill), Toast.LENGTH_SHORT).show();
        } else {

            if (images.isEmpty()) {
                gotoSendContactInfo();

            } else {

                if (Connectivity.isConnected(getActivity())) {
                    setEnabledViews(false);
                    new SendDocumentsAsync(images).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                }
            }
        }
    }

    /**
     * Only the sending dialog is toggled: true closes it, false resets the bar and label to 0% and
     * opens it.
     */
    private void setEnabledViews(boolean status) {

        if (status) {
            dialogSendingFile.dismiss();
        } else {
            progressBar.setProgress(0);
            percent.setText(Operations.ReplaceNumEnToFa("0%"));
            dialogSendingFile.show();
        }
    }

    /**
     * showError and hideError keep the loader and the error panel mutually exclusive.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Only reveals delete buttons and never hides them; hiding is done by the confirmed delete in
     * showDialogDelete.
     */
    private void checkImages(){
        if (Operations.hasImage(imgAddNationalCard)){
            deleteNationalCard.setVisibility(View.VISIBLE);
        }
        if (Operations.hasImage(imgAddBusinessBill)){
            deleteBusinessBill.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Posts the given files as one multipart form and returns the response body, or null on
     * failure, to onPostExecute.
     */
    private class SendDocumentsAsync extends AsyncTask<Integer, Integer, String> {
        Request request;
        Response response;
        HttpBase httpBase;
        ArrayList<File> images;

        public SendDocumentsAsync(ArrayList<File> images) {
            this.images = images;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                 httpBase = new HttpBase();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(Integer... voids) {
            try {
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // Each file's name picks the form field: "1" for the national card and "3" for the
                // business bill, the same numbers GetDocumentsAsync reads as document types. Files
                // with any other name are skipped.
                for (int i = 0; i < images.size(); i++){

                    File image = images.get(i);
                    switch (image.getName()){
                        case NATIONAL_CARD_NAME:
                            // The part's file name drops "jpg" but keeps the dot, so
                            // "nationalCard.jpg" is sent as "nationalCard.".
                            builder.addFormDataPart("1", NATIONAL_CARD_NAME.replace("jpg",""),
                                    RequestBody.create(MediaType.parse("image/jpeg"), images.get(i)));
                            break;
                        case BUSINESS_BILL_NAME:
                            builder.addFormDataPart("3", BUSINESS_BILL_NAME.replace("jpg", ""),
                                RequestBody.create(MediaType.parse("image/jpeg"), images.get(i)));
                            break;
                    }
                }

                MultipartBody multipartBody = builder.build();
                // Wraps the body to report bytes written; for example 512 KB of 2048 KB gives 25,
                // and a negative contentLength yields a negative value that the check drops.
                RequestBody requestBody = new CountingRequestBody(multipartBody, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        float progress = 100f * bytesWritten / contentLength;
                        if (progress >= 0) {
                            publishProgress(Math.round(progress));
                        }
                    }
                });

                 request = new Request.Builder()
                        .url(httpBase.apiSendDocuments)
                        .post(requestBody)
                        .build();

                // Synchronous call, allowed here because doInBackground runs on a worker thread.
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    // The body is read here off the main thread; string() consumes it, so it can
                    // be read only once.
                    return response.body().string();
                }

            } catch (Exception ex) {
            }
            // Null for a non-2xx status or any exception; onPostExecute tells these apart through
            // the response field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (response != null) {
                    if (response.isSuccessful()) {
                        if (s != null) {
                            setEnabledViews(true);
                            gotoSendContactInfo();
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                            setEnabledViews(true);
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            percent.setText(Operations.ReplaceNumEnToFa(String.valueOf(
                    values[0])) + "%");
            progressBar.setProgress(values[0]);
        }
    }
    /**
     * Raw AsyncTask that loads the documents already on the server into the two slots.
     */
    private class GetDocumentsAsync extends AsyncTask {
        Request request;
        Response response;
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                 // The request is built on the main thread before the background call, and
                 // hideError shows the loader meanwhile.
                 httpBase = new HttpBase();
                 request = new Request.Builder()
                        .url(httpBase.apiGetDocuments)
                        .get()
                        .build();

                hideError();
            } catch (Exception exx) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The response is kept in a field so onPostExecute can check the status separately
                // from the returned body.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (response != null) {
                    if (response.isSuccessful()) {
                        if (object != null) {
                            // Documents loaded from the server count as unchanged, so upload skips
                            // them until the user replaces one.
                            isChangeNationalCard = isChangeAddBusinessBill = false;

                            // Expects an object with an "items" array of entries holding an int
                            // "type" and a "data" value passed to Glide as the load source;
                            // entries with null data or a type other than 1 or 3 are skipped.
                            JSONArray items = new JSONObject(String.valueOf(object)).getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                if (!item.isNull("data")){
                                    switch (item.getInt("type")) {
                                        case 1:
                                            GlideApp.with(getActivity())
                                                    .asBitmap()
                                                    .load(item.getString("data"))
                                                    .skipMemoryCache(true)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .into(new CustomTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                            imgAddNationalCard.setImageBitmap(bitmap);
                                                            checkImages();
                                                        }
                                                        @Override
                                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                                        }
                                                    });
                                            break;

                                        case 3:
                                            GlideApp.with(getActivity())
                                                    .asBitmap()
                                                    .load(item.getString("data"))
                                                    .skipMemoryCache(true)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .into(new CustomTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                            imgAddBusinessBill.setImageBitmap(bitmap);
                                                            checkImages();
                                                        }
                                                        @Override
                                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                                        }
                                                    });
                                            break;

                                    }
                                }

                            }
                            // The loader is hidden right after the loads are requested, so the
                            // images appear later as Glide delivers them.
                            loadingProgress.setVisibility(View.GONE);
                            Error.setVisibility(View.GONE);

                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ex) {
                // Any parse or lookup failure shows the error panel, whose tryAgain button repeats
                // the fetch.
                showError();

            }
        }
    }



}
