package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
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
import com.example.m3000j.chitvabiz.galritro_Model.ClientService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupItem;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.yalantis.ucrop.UCrop;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * Sign-up step where the user picks one business image, crops it, uploads it, and can delete it.
 * The "next" button can also import the phone's contacts before moving on to AddStaff.
 */
public class SendBusinessImage extends Fragment implements View.OnClickListener, OnImageUpload {

    /**
     * Permission request codes; onRequestPermissionsResult uses them to tell the three flows
     * apart.
     */
    private static final int PERMISSION_REQUEST_FROM_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CONTACT = 2;
    private static final int PERMISSION_REQUEST_FROM_GALLERY = 3;

    // REQUEST CODE FOR PICTURE
    public static final int REQUEST_CAMERA = 2200;
    /**
     * Activity result codes for startActivityForResult. UCrop.REQUEST_CROP is handled in the same
     * switch, so none of these may equal it.
     */
    public static final int REQUEST_GALLERY = 2000;

    //============================== VIEWS =================================//
    View view;
    /**
     * Shows the current image. Its click listener is removed while an image is shown and restored
     * after a delete.
     */
    ImageView imgAddBusinessImage;
    TextView
            txtNext
            , txtBusinessImagePlus
            , percent
            , camera
            , gallery
            , cancel
            , deleteBusinessImage
            , checkBox1
            , checkBox2;
    /**
     * Ends up pointing at the progress bar inside the sending dialog, because initDialogSendFile
     * reassigns it after findView.
     */
    ProgressBar
            progressBar;
    /**
     * cardNext belongs to the activity layout, not to this fragment's view.
     */
    CardView
            cardNext
            , tryAgain;
    LinearLayout
            linearBlur
            , loadingProgress
            , Error;
    /**
     * Dimmed overlay behind the camera/gallery sheet. Tapping it slides the sheet away.
     */
    BlurView
            blurView;
    /**
     * The parent passed to onCreateView. It is used as the blur source and as the target id for
     * the fragment transaction.
     */
    ViewGroup
            container;
    RelativeLayout
            relCheckBox;
    //============================== OBJECTS =================================//
    File file ;
    /**
     * Non-cancellable dialog shown during the upload, with a percent label and a progress bar.
     */
    Dialog dialogSendingFile;
    /**
     * Non-cancellable spinner dialog shown during image removal and contact import.
     */
    Dialog dialogSendInformation;
    /**
     * Contacts grouped by first letter of the display name, rebuilt on each getContacts call.
     */
    private ArrayList<GroupItem> contacts = new ArrayList<>();
    //========================================================================//

    private void findView() {
        // TEXT VIEW
        txtNext             = getActivity().findViewById(R.id.txtNext);
        // txtNext, progressBar and cardNext are looked up in the host activity; the rest are
        // looked up in this fragment's view.
        txtBusinessImagePlus= view.findViewById(R.id.txtBussinessImagePlus);
        camera              = view.findViewById(R.id.camera);
        gallery             = view.findViewById(R.id.gallery);
        cancel              = view.findViewById(R.id.cancel);
        deleteBusinessImage = view.findViewById(R.id.deleteBussinessImage);
        checkBox1           = view.findViewById(R.id.check_box_1);
        checkBox2           = view.findViewById(R.id.check_box_2);
        // PROGRESSBAR
        progressBar         = getActivity().findViewById(R.id.progress);
        // IMAGEVIEW
        imgAddBusinessImage = view.findViewById(R.id.imgAddBussinessImage);
        // CARDVIEW
        cardNext            = getActivity().findViewById(R.id.cardNext);
        tryAgain            = view.findViewById(R.id.tryAgain);
        // LINEARLAYOUT
        linearBlur          = view.findViewById(R.id.linearBlur);
        loadingProgress     = view.findViewById(R.id.LoadingProgress);
        Error               = view.findViewById(R.id.Error);
        // RELATIVELAYOUT
        relCheckBox         = view.findViewById(R.id.rel_check);
        // BLURVIEW
        blurView            = view.findViewById(R.id.blurView);
    }

    /**
     * Wires click listeners, sizes the image to the screen, and fixes the local file used for
     * camera and crop output.
     */
    private void initValue() {
        imgAddBusinessImage.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        deleteBusinessImage.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        relCheckBox.setOnClickListener(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width is the screen width minus a margin; height follows Operations.ratio. With a 1080
        // px screen, a 288 px margin and a ratio of 2, the image is 792 x 396.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(displayMetrics.widthPixels - getResources().getDimension(R.dimen._96sdp))
                , (int) ((displayMetrics.widthPixels - getResources().getDimension(R.dimen._96sdp))/Operations.ratio ));
        imgAddBusinessImage.setLayoutParams(params);
        // The "plus" placeholder gets the same size so it exactly covers the empty image.
        txtBusinessImagePlus.setLayoutParams(params);
        // Single fixed path: the camera result, the crop output and the upload source are all this
        // one file, overwritten on each pick.
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
    }

    /**
     * Builds the upload dialog. Its progressBar replaces the activity's progress bar in the field,
     * so progress updates go to the dialog.
     */
    private void initDialogSendFile() {
        dialogSendingFile = new Dialog(getActivity());
        dialogSendingFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendingFile.setContentView(R.layout.dialog_send_file);

        TextView titr = dialogSendingFile.findViewById(R.id.titr);
        TextView icon = dialogSendingFile.findViewById(R.id.icon);
        ProgressBar progress = dialogSendingFile.findViewById(R.id.Progress);
        percent = dialogSendingFile.findViewById(R.id.percent);
        progressBar = dialogSendingFile.findViewById(R.id.progress2);

        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        percent.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);

        titr.setText(getResources().getString(R.string.sending_file));

        // Consumes every back key event, so the dialog can only be closed by code.
        dialogSendingFile.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                        case KeyEvent.ACTION_DOWN:
                            break;
                    }
                }
                // Prevent dialog close on back press button
                return true;
            }
        });

        titr.setPadding((int)getResources().getDimension(R.dimen._7sdp)
                , (int)getResources().getDimension(R.dimen._7sdp)
                , (int)getResources().getDimension(R.dimen._7sdp)
                , (int)getResources().getDimension(R.dimen._7sdp));

        // Tints the upload progress bar with the theme colour.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);

        dialogSendingFile.setCanceledOnTouchOutside(false);
        dialogSendingFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds the spinner dialog used while removing the image or importing contacts. Its close
     * button is hidden, so the dialog is closed only by the task that opened it.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);

        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView button = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progress = dialogSendInformation.findViewById(R.id.Progress);

        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);

        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                        case KeyEvent.ACTION_DOWN:
                            break;
                    }
                }
                // Prevent dialog close on back press button
                return true;
            }
        });

        // No close button; the dialog is dismissed only from onPostExecute.
        buttonLinear.setVisibility(View.GONE);

        titr.setPadding((int)getResources().getDimension(R.dimen._7sdp)
                , (int)getResources().getDimension(R.dimen._7sdp)
                , (int)getResources().getDimension(R.dimen._7sdp)
                , (int)getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The blur samples the parent container, which is why onCreateView stores container before
     * this runs.
     */
    private void setBlurView() {

        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is kept before the init calls because setBlurView and gotoAddStaff depend on
        // it.
        view = inflater.inflate(R.layout.fragment_bussiness_image, container, false);
        this.container = container;

        findView();
        initValue();
        setBlurView();
        // Must run after findView: it overwrites progressBar with the dialog's bar.
        initDialogSendFile();
        initDialogSendInformation();

        // Loads any image already saved on the server.
        getBusinessImage();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // cardNext lives in the shared activity layout, so another step may have claimed its
        // listener. It is taken back whenever this fragment is shown again.
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(cardNext != null)
            cardNext.setOnClickListener(this);
        }
    }

    /**
     * Waits 400 ms before loading. When offline, it shows the loading state for one second and
     * then the retry error, so tryAgain always gives visible feedback.
     */
    private void getBusinessImage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetBusinessImageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    // show the loading state briefly before the offline error
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 400);
    }

    //================================= HTTP ================================//

    private class SendBusinessImageAsync extends AsyncTask<Integer , Integer , String > {

        Request request;
        Response response;
        HttpBase httpBase;
        ArrayList<File> images;

        public SendBusinessImageAsync(ArrayList<File> images) {
            this.images = images;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();

            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try{

                MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
                // Only images.get(0) is sent, even if more files are passed.
                RequestBody image = RequestBody.create(MEDIA_TYPE , images.get(0));
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("1", "image", image)
                        .build();

                CountingRequestBody countingRequestBody = new CountingRequestBody(
                        multipartBody,
                        new CountingRequestBody.Listener() {
                            @Override
                            public void onRequestProgress(long bytesWritten, long contentLength) {
                                // Percentage of bytes written; 512 of 2048 gives 25. If
                                // contentLength is -1 (unknown) the result is negative, and the
                                // check below drops it.
                                float progress = 100f * bytesWritten / contentLength;
                                if (progress >= 0)
                                    publishProgress(Math.round(progress));
                            }
                        });

                request = new Request.Builder()
                        .url(httpBase.apiSaveWorkPlaceImage +"true")
                        .post(countingRequestBody)
                        .build();

                response = httpBase.mClient.newCall(request).execute();

                // A non-2xx response returns null; onPostExecute still reads the response field to
                // choose the error path.
                if(response.isSuccessful()){
                    return response.body().string();
                }
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // response stays null when building or executing the call threw.
                if (response != null) {

                    if (response.isSuccessful() && s != null) {

                        // Dismisses the sending dialog before parsing, so it closes even when the
                        // body has no "url".
                        setEnabledViews(true);

                        final JSONObject jsonObject = new JSONObject(String.valueOf(s));
                        // With no "url", the dialog closes and the image view is left as it was.
                        if (!jsonObject.isNull("url")){
                            // Memory and disk caches are bypassed, so a replaced image at the same
                            // URL is fetched fresh.
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(jsonObject.getString("url"))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            imgAddBusinessImage.setImageBitmap(resource);

                                            // Once an image is shown, tapping it no longer opens
                                            // the picker; only the delete button acts on it.
                                            if (Operations.hasImage(imgAddBusinessImage)){
                                                deleteBusinessImage.setVisibility(View.VISIBLE);
                                                imgAddBusinessImage.setOnClickListener(null);
                                            }
                                            deleteBusinessImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // The file name taken from the image URL identifies
                                                        // the image to remove.
                                                        String fileName = URLUtil.guessFileName(jsonObject.getString("url"), null, null);
                                                        showDialogPermission(fileName);
                                                    }catch (Exception e){}
                                                }
                                            });

                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }


                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                                ,getResources().getString(R.string.icon_error_connection)
                                ,getActivity());
                        setEnabledViews(true);
                    }
                }else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                            ,getResources().getString(R.string.icon_error_connection)
                            ,getActivity());
                    setEnabledViews(true);
                }
            }catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                        ,getResources().getString(R.string.icon_error_connection)
                        ,getActivity());
                setEnabledViews(true);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Digits are converted by ReplaceNumEnToFa before the percent sign is added.
            percent.setText( Operations.ReplaceNumEnToFa( String.valueOf(values[0]) ) + "%" );
            progressBar.setProgress(values[0]);
        }
    }

    /**
     * Sends DELETE to the remove endpoint with the file name appended to the URL.
     */
    private class RemoveBusinessImageAsync extends AsyncTask {

        Request request;
        Response response;
        HttpBase httpBase;
        String fileName;

        public RemoveBusinessImageAsync(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                RequestBody requestBody = new FormBody.Builder()
                        .build();

                request = new Request.Builder()
                        .url(httpBase.apiRemoveWorkPlaceImage + fileName)
                        .delete(requestBody)
                        .build();

            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try{
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The spinner is dismissed before the result is checked, so it closes on every
            // outcome.
            dialogSendInformation.dismiss();

            try{
                if (response != null) {

                    if (response.isSuccessful() && o != null) {

                        deleteBusinessImage.setVisibility(View.GONE);
                        imgAddBusinessImage.setImageBitmap(null);
                        // Restores the picker on the now-empty image, undoing the listener removal
                        // made when an image was shown.
                        imgAddBusinessImage.setOnClickListener(SendBusinessImage.this);

                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                                ,getResources().getString(R.string.icon_error_connection)
                                ,getActivity());
                    }
                }else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                            ,getResources().getString(R.string.icon_error_connection)
                            ,getActivity());
                }
            }catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                        ,getResources().getString(R.string.icon_error_connection)
                        ,getActivity());
            }
        }
    }

    /**
     * Fetches the saved cover image, if any, and switches from the loading view to the content or
     * the retry error.
     */
    private class GetBusinessImageAsync extends AsyncTask {

        Request request;
        Response response;
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetWorkPlaceImage)
                        .get().build();
                // Shows the loading state while the request runs.
                hideError();
            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try{
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try{
                if (response != null) {

                    if (response.isSuccessful() && o != null) {

                        final JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // A null "cover" means no saved image. The view stays empty and the picker
                        // stays active.
                        if (!jsonObject.isNull("cover")){

                            final JSONObject coverObject = jsonObject.getJSONObject("cover");
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(coverObject.getString("image"))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            imgAddBusinessImage.setImageBitmap(resource);

                                            if (Operations.hasImage(imgAddBusinessImage)){
                                                deleteBusinessImage.setVisibility(View.VISIBLE);
                                                imgAddBusinessImage.setOnClickListener(null);
                                            }
                                            deleteBusinessImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        String fileName = URLUtil.guessFileName(coverObject.getString("image"), null, null);
                                                        showDialogPermission(fileName);
                                                    }catch (Exception e){}
                                                }
                                            });

                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }

                        // Loading and error views are hidden whether or not a cover exists.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else {
                        showError();
                    }
                }else {
                    showError();
                }
            }catch (Exception e) {
                showError();
            }
        }
    }

    //========================================= END ==========================================//

    //================================ BUTTON CLICK EVENTS ====================================//

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgAddBussinessImage :{
                cameraOrGallery();
                break;
            }
            case R.id.tryAgain :{
                getBusinessImage();
                break;
            }
            case R.id.camera :{
                // Only when camera permission is missing is it requested; the result continues in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_FROM_CAMERA);
                }
                else {
                    Operations.goToCameraActivity(SendBusinessImage.this, REQUEST_CAMERA , Operations.pictureNameCache);
                }
                break;
            }
            case R.id.gallery :{
                // The check is on write permission, but both write and read are requested
                // together.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_FROM_GALLERY);
                }
                else {
                    intentGallery();
                }
                break;
            }
            case R.id.cardNext :{
                // A visible checkBox2 means the user opted to import contacts before continuing;
                // rel_check toggles it.
                if (checkBox2.getVisibility() == View.VISIBLE) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                    else
                        getContacts();
                }
                else
                    gotoAddStaff();
                break;
            }
            case R.id.blurView : {
                // fillAfter keeps the sheet in its slid-down position. When the animation ends,
                // the overlay is hidden and made fully transparent.
                Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                slide_down.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blurView.setVisibility(View.GONE);
                        blurView.setAlpha(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                slide_down.setFillAfter(true);
                linearBlur.startAnimation(slide_down);
                break;
            }
            // checkBox2's visibility itself is the stored checked state read by cardNext.
            case R.id.rel_check : {
                if (checkBox2.getVisibility() == View.VISIBLE)
                    checkBox2.setVisibility(View.GONE);
                else
                    checkBox2.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    //========================================= END =================================================//

    //================================= GALLERY ====================================//

    private void intentGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), REQUEST_GALLERY);
    }

    //========================================= END =================================================//

    //================================= CALLBACKS ===================================================//

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQUEST_GALLERY :{
                // data can carry no URI, for example when the picker is cancelled; then nothing
                // happens.
                if (resultCode == RESULT_OK && data.getData() != null){

                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

                    // The crop writes its JPEG output to file at full quality, at most 1200 px on
                    // a side, with the same aspect ratio as the image view.
                    UCrop.of(data.getData(), Uri.fromFile(file))
                            .withOptions(options)
                            .withAspectRatio(Operations.ratio, 1)
                            .withMaxResultSize(1200, 1200)
                            .start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            }
            case UCrop.REQUEST_CROP: {
                if (resultCode == RESULT_OK){
                    // After 200 ms the sheet is closed and the cropped file is uploaded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blurView.callOnClick();
                            uploadImages();
                        }
                    }, 200);
                }else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
            }
            case REQUEST_CAMERA:{
                if (resultCode == RESULT_OK){
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

                    // Crops file in place, so the camera result is expected at that path.
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .withOptions(options)
                            .withAspectRatio(Operations.ratio, 1)
                            .withMaxResultSize(1200, 1200)
                            .start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_FROM_CAMERA :{
                // An empty grantResults means the request was interrupted; it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Operations.goToCameraActivity(SendBusinessImage.this, REQUEST_CAMERA , Operations.pictureNameCache);
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PERMISSION_REQUEST_FROM_GALLERY :{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    intentGallery();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_gallery), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // A denied contacts permission opens a dialog explaining why it is needed and offering
            // to ask again.
            case PERMISSION_REQUEST_CONTACT : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContacts();
                }else
                    showDialogPermission();
                break;
            }
        }
    }

    //========================================= END ===========================================//

    //================================== DIALOGS ======================================//

    private void showDialogPermission() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);

        CardView buttonNo_card = dialog.findViewById(R.id.Button_No_Card);
        TextView yes = dialog.findViewById(R.id.Button_Yes);
        TextView no = dialog.findViewById(R.id.Button_No);
        TextView icon = dialog.findViewById(R.id.icon);

        icon.setTypeface(Operations.styley);
        TextView titr = dialog.findViewById(R.id.titr_Paeein);
        titr.setTypeface(Operations.sans);
        yes.setTypeface(Operations.sans_medium);
        no.setTypeface(Operations.sans_medium);

        titr.setText(getResources().getString(R.string.for_add_clients_you_should_allow_permission_for_contact));
        yes.setText(getResources().getString(R.string.allow));
        no.setText(getResources().getString(R.string.text_cancel));

        buttonNo_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Posted to the layout so the slide-up starts after the view is laid out. The overlay is made
     * visible first so the sheet slides in over it.
     */
    private void cameraOrGallery(){
        linearBlur.post(new Runnable() {
            @Override
            public void run() {
                Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                slide_up.setFillAfter(true);
                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1);
                linearBlur.startAnimation(slide_up);
            }
        });
    }

    /**
     * Confirms deleting the image named name. After 200 ms, if online, it shows the spinner and
     * starts the removal.
     */
    private void showDialogPermission(final String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);

        CardView buttonNo_card = dialog.findViewById(R.id.Button_No_Card);
        TextView yes = dialog.findViewById(R.id.Button_Yes);
        TextView no = dialog.findViewById(R.id.Button_No);
        TextView icon = dialog.findViewById(R.id.icon);

        icon.setTypeface(Operations.styley);
        TextView titr = dialog.findViewById(R.id.titr_Paeein);
        titr.setTypeface(Operations.sans);
        yes.setTypeface(Operations.sans_medium);
        no.setTypeface(Operations.sans_medium);

        titr.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        yes.setText(getResources().getString(R.string.yes));
        no.setText(getResources().getString(R.string.no));

        buttonNo_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Connectivity.isConnected(getActivity())){
                            dialogSendInformation.show();
                            new RemoveBusinessImageAsync(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        }else {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                                    ,getResources().getString(R.string.icon_error_connection)
                                    ,getActivity());
                        }
                    }
                }, 200);

            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    //========================================= END ===========================================//

    //================================ UPLOAD IMAGES ========================================//

    private void uploadImages(){
        // Wraps the single cropped file in a list for the OnImageUpload callback.
        ArrayList<File> images = new ArrayList<>();
        images.add(file);
        upload(images);
    }

    //========================================= END ===========================================//

    //=============================== OPERATIONS =======================================//

    private void gotoAddStaff(){

        // Replaces this step with AddStaff in the same container, keeps it on the back stack, and
        // then notifies the sign-up flow of the step change.
        AddStaff addStaff = new AddStaff();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit);
        ft.replace(container.getId(), addStaff, Operations.AddStaff);
        ft.addToBackStack(null);
        ft.commit();

        SignUp.signUpListener.onChange(Operations.AddStaff, null);
    }

    @Override
    public void upload(ArrayList<File> file) {

        if (Connectivity.isConnected(getActivity())){
            setEnabledViews(false);
            new SendBusinessImageAsync(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }else {
            Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                    ,getResources().getString(R.string.icon_error_connection)
                    ,getActivity());
        }
    }

    /**
     * false resets the bar to 0% before showing the dialog, so a previous upload's value is never
     * shown; true closes the dialog.
     */
    private void setEnabledViews(boolean enables){
        if (enables){
            dialogSendingFile.dismiss();
        }else {
            progressBar.setProgress(0);
            percent.setText(Operations.ReplaceNumEnToFa("0%"));
            dialogSendingFile.show();
        }
    }

    /**
     * Error view and loading view are shown one at a time.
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
     * Reads all phone numbers sorted by display name, groups them by first letter, and then posts
     * them to the import endpoint if online.
     */
    private void getContacts() {
        contacts.clear();
        // The ascending sort puts names with the same first letter next to each other. The
        // grouping below depends on that order.
        Cursor cursor = view.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
        // "old" is three characters, so it never equals a one-character initial and the first
        // contact always opens a group.
        String beforLetter = "old", lestter;
        while (cursor.moveToNext()) {
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (displayName == null || displayName.isEmpty() || cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) == null)
                continue;
            lestter = displayName.substring(0, 1);

            ClientService item = new ClientService();
            item.fullName = cursor.getString(cursor.getColumnIndex("display_name"));
            // Spaces are removed from numbers; contacts whose number is then empty are skipped.
            item.mobilePhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");

            if (item.mobilePhone.trim().equals(""))
                continue;

            // A new initial starts a new group. Otherwise the contact joins the last group unless
            // its number equals that group's last number, which drops adjacent duplicates only.
            if (!lestter.equals(beforLetter)) {
                GroupItem groupItem = new GroupItem();
                // The group label is the initial, with any digit converted by ReplaceNumEnToFa.
                groupItem.name = Operations.ReplaceNumEnToFa(cursor.getString(cursor.getColumnIndex("display_name")).substring(0, 1));
                groupItem.contact.add(item);
                contacts.add(groupItem);
                beforLetter = lestter;
            } else {
                if (!item.mobilePhone.equals(contacts.get(contacts.size() - 1).contact.get(contacts.get(contacts.size() - 1).contact.size() - 1).mobilePhone.replace(" ", "")))
                    contacts.get(contacts.size() - 1).contact.add(item);
            }

        }
        cursor.close();

        if (Connectivity.isConnected(getActivity())){
            dialogSendInformation.show();
            new ImportContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }else {
            Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                    ,getResources().getString(R.string.icon_error_connection)
                    ,getActivity());
        }
    }

    /**
     * Sends the grouped contacts as a JSON array of fullName/mobilePhone objects. 2xx and 409 both
     * continue to AddStaff.
     */
    private class ImportContact extends AsyncTask {

        Request request;
        Response response;
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try{

                httpBase = new HttpBase();

                JSONArray contactArray = new JSONArray();
                for (int i = 0; i < contacts.size(); i++) {
                    for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                        // "+98" becomes "0", so "+989121234567" turns into "09121234567".
                        String mobilePhone = contacts.get(i).contact.get(j).mobilePhone.replace("+98","0");

                        // Only 11-character numbers starting with "09" are sent; all others are
                        // dropped silently.
                        if (mobilePhone.length() != 11 || !mobilePhone.startsWith("09"))
                            continue;

                        JSONObject object = new JSONObject();
                        object.put("fullName", contacts.get(i).contact.get(j).fullName);
                        object.put("mobilePhone", mobilePhone);
                        contactArray.put(object);
                    }
                }

                RequestBody requestBody = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), contactArray.toString());
                request = new Request.Builder()
                        .url(httpBase.apiImportContact)
                        .post(requestBody)
                        .build();
            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try{
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Dismissed before the result is checked, so the spinner closes on every outcome.
            dialogSendInformation.dismiss();

            try{
                if (response != null) {

                    // 409 is handled like success and moves on to AddStaff; 400 gets its own
                    // add-contact message.
                    if ((response.isSuccessful() && o != null) || response.code() == 409) {

                        gotoAddStaff();

                    } else if (response.code() == 400){

                        Operations.showErrorDialog(getResources().getString(R.string.error_add_contact)
                                ,getResources().getString(R.string.icon_attention)
                                ,getActivity());

                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                                ,getResources().getString(R.string.icon_error_connection)
                                ,getActivity());
                    }
                }else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                            ,getResources().getString(R.string.icon_error_connection)
                            ,getActivity());
                }
            }catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                        ,getResources().getString(R.string.icon_error_connection)
                        ,getActivity());
            }
        }
    }

    //================================ END =========================================//

}
