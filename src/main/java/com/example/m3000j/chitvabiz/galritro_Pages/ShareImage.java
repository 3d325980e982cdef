/*
 * Shows the user's portfolio images in a grid, lets them add a new picture and upload it, and
 * opens a share screen for any image they tap. On creation it wires up the views, the blur overlay
 * and the upload dialog, then fetches the list from the server after a short delay. A new picture
 * comes from the gallery or the camera and goes through cropping and a description dialog before
 * the upload. That image passes through one file on app storage that the crop writes and the
 * upload reads. The fetch task, the upload task and the grid adapter all share portfolioList.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.CountingRequestBody;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.PortfolioModel;
import com.example.m3000j.chitvabiz.galritro_Model.ShareInfo;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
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
 * All clickable views of the layout use this fragment as their listener, and onClick tells them
 * apart by view id.
 */
public class ShareImage extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    TextView title,plus,back,gallery,camera;
    /**
     * This one file is the crop output and the upload source for every added picture, so each new
     * crop overwrites the previous one at the same path.
     */
    File file;
    /**
     * The percent label and progressBar belong to the upload dialog, not the fragment layout, and
     * stay null until initDialogSendFile assigns them.
     */
    TextView percent;
    ProgressBar progressBar;
    LinearLayout linear,loadingProgress, Error;
    BlurView blurView;
    ViewGroup container;
    View view;
    CardView tryAgain;
    Dialog dialogSendingFile;
    /**
     * The adapter has no list of its own; it reads portfolioList directly, so any change to that
     * list needs a notifyDataSetChanged call.
     */
    Adapter adapter;
    /**
     * Side length in pixels of each square grid cell, set in initRecycler and applied in
     * onBindViewHolder.
     */
    int gridWidth;
    /**
     * Screen width in density-independent pixels, used only to choose the column count.
     */
    float width;
    /**
     * Starts as an empty object so gotoShare always has something to pass, and is replaced when a
     * fetch response contains shareInfo.
     */
    ShareInfo shareInfo;
    /**
     * Remains null unless a fetch response carries a non-null shareText.
     */
    String shareText;
    /**
     * Cleared and refilled by each successful fetch and appended to by each successful upload; its
     * size also gives the order of a new upload.
     */
    ArrayList<PortfolioModel> portfolioList=new ArrayList<>();
    /**
     * These request codes share the onActivityResult switch with UCrop.REQUEST_CROP, and the
     * permission codes 1000 and 1001 are handled separately in onRequestPermissionsResult.
     */
    private static final int GALLERY_REQUEST = 1888;
    private static final int CAMERA_REQUEST = 1889;
    /**
     * Must run before every other init method, because they all use the fields it assigns.
     */
    private void findView() {
        title=view.findViewById(R.id.title);
        back=view.findViewById(R.id.back);
        linear=view.findViewById(R.id.Linear);
        blurView=view.findViewById(R.id.blurView);
        recyclerView=view.findViewById(R.id.recyclerView);
        plus=view.findViewById(R.id.plus);
        gallery=view.findViewById(R.id.gallery);
        camera=view.findViewById(R.id.camera);
        loadingProgress=view.findViewById(R.id.LoadingProgress);
        tryAgain=view.findViewById(R.id.tryAgain);
        Error=view.findViewById(R.id.Error);
    }
    /**
     * Uses getActivity without a null check, so it is only safe while the fragment is attached, as
     * it is during onCreateView.
     */
    private void initValue() {
        shareInfo=new ShareInfo();
        title.setTypeface(Operations.sans_medium);
        back.setTypeface(Operations.styley);
        blurView.setOnClickListener(this);
        plus.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
    }
    /**
     * Builds the upload dialog once; setEnabledViews shows and dismisses it for each upload.
     */
    private void initDialogSendFile() {

        dialogSendingFile = new Dialog(getActivity());
        dialogSendingFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendingFile.setContentView(R.layout.dialog_send_file);
        TextView titr = dialogSendingFile.findViewById(R.id.titr);
        TextView icon = dialogSendingFile.findViewById(R.id.icon);
        ProgressBar progressBar1 = dialogSendingFile.findViewById(R.id.Progress);
        percent = dialogSendingFile.findViewById(R.id.percent);
        progressBar = dialogSendingFile.findViewById(R.id.progress2);
        // In this dialog the spinner stays visible and the result icon stays hidden, since it only
        // ever shows an upload in progress.
        progressBar1.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        percent.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        titr.setText(getResources().getString(R.string.sending_details));

        // Consume every key so the upload dialog cannot be dismissed
        dialogSendingFile.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return true;
            }
        });

        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        // Tints only the progress drawable of the percentage bar, not the separate spinner.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);
        // Together with the key listener, this means only setEnabledViews(true) can close the
        // dialog.
        dialogSendingFile.setCanceledOnTouchOutside(false);
        dialogSendingFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Example: a 1080 px screen at density 3 is 360 dp, which gives 2 columns of 540 px each. A
     * 1440 px screen at density 3.5 is about 411 dp, which gives 3 columns of 480 px each.
     */
    private void initRecycler() {
        adapter=new Adapter();
        width = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().density);
        int columnCount;
        if (width <= 360) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }
        // Uses the full screen width in pixels, so the cells fill the width only when the
        // RecyclerView has no padding.
        gridWidth = getResources().getDisplayMetrics().widthPixels / columnCount;
         recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),columnCount));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    /**
     * Blurs the parent container passed to onCreateView, so the overlay blurs what lies behind
     * this fragment's own layout.
     */
    private void setBlurView() {
        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }

    /**
     * The order of the init calls matters: views first, then listeners and the file, then blur,
     * dialog and grid, and the fetch last, because its callbacks touch all of them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.share_image,container,false);
        // Kept because setBlurView needs it and gotoShare adds the next fragment into it.
        this.container=container;
        findView();
        initValue();
        setBlurView();
        initDialogSendFile();
        initRecycler();
        getPortfolioImage();
        return view;
    }
    /**
     * Waits one second before doing anything and returns if the fragment has been detached by
     * then. When offline it shows the loading spinner for a further second before the error view,
     * so the try-again button still gives visible feedback.
     */
    private void getPortfolioImage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                if (Connectivity.isConnected(getActivity())) {
                    // Runs on the thread pool instead of AsyncTask's default serial executor, so
                    // it is not queued behind other tasks.
                    new GetPortfolioAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                } else {
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 1000);
    }
    /**
     * When storage write permission is denied (PERMISSION_DENIED is -1), it requests write and
     * read together under code 1000. Once that is granted, onRequestPermissionsResult calls this
     * method again to open the picker.
     */
    private void intentGallery() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else {
            // Shows a chooser of apps that can return any image type, and the chosen content
            // arrives in onActivityResult under GALLERY_REQUEST.
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_picture)), GALLERY_REQUEST);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.blurView:
                // Slides the bottom sheet down, and only when the animation has ended hides and
                // fades out the blur overlay. setFillAfter keeps the sheet in its off-screen end
                // position.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blurView.setVisibility(View.GONE);
                        blurView.setAlpha(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setFillAfter(true);
                linear.startAnimation(animation);
                break;
            case R.id.back:
                // plus is only made visible after a successful fetch, so the add sheet cannot be
                // opened before the list has loaded.
                Operations.onBackPressedFragment(this);
                break;
            case R.id.plus:
                // The overlay is made visible before the sheet starts sliding up, so the sheet
                // appears over the blurred background.
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                animation1.setFillAfter(true);
                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1);
                linear.startAnimation(animation1);
                break;
            case R.id.camera:
                // Requests the camera permission under code 1001 when it is denied, and
                // onRequestPermissionsResult then starts the camera.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == -1)
                    requestPermissions(new String[]{Manifest.permission.CAMERA},1001);
                else
                    Operations.goToCameraActivity(this, CAMERA_REQUEST, Operations.pictureNameCache);
                break;
            case R.id.gallery:
                intentGallery();
                break;
            case R.id.tryAgain:
                getPortfolioImage();
                break;

        }

    }
    /**
     * Results come back in three stages: a gallery pick or camera shot leads to cropping, and a
     * successful crop leads to the description dialog and the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case GALLERY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(80);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // Crops the picked content into file as JPEG at quality 80, capped at 1280 by
                    // 1280. Passing this fragment to start sends the crop result back here under
                    // UCrop.REQUEST_CROP.
                    UCrop.of(intent.getData(), Uri.fromFile(file))
                            .withOptions(options)
                            .withMaxResultSize(1280, 1280)
                            .start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(80);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // Source and destination are the same file, so the crop replaces the camera
                    // picture in place.
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .withOptions(options)
                            .withMaxResultSize(1280, 1280)
                            .start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            case UCrop.REQUEST_CROP:
                // A cancelled crop does nothing. A successful one opens a dialog showing a preview
                // of file and a description field.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.porto_desc_dialog);
                    RelativeLayout ok = (RelativeLayout) dialog.findViewById(R.id.okbut);
                    RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
                    final AppCompatEditText desc = (AppCompatEditText) dialog.findViewById(R.id.desc);
                    final ImageView image = (ImageView) dialog.findViewById(R.id.image);

                        // Caching is skipped because every crop uses the same file path, so a
                        // cache entry for that path could show an earlier picture.
                        RequestOptions myOptions = new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .priority(Priority.HIGH);
                        GlideApp.with(getActivity())
                                .asBitmap()
                                .load(file)
                                .apply(myOptions)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // Scales the preview to a fixed width and keeps the aspect
                                        // ratio. Example: a 1280 by 960 bitmap gives a ratio of
                                        // 0.75, so with a max of 300 px the preview is 300 by 225.
                                        int max = (int) getResources().getDimension(R.dimen._150sdp);
                                        double ratio = resource.getHeight() / (double) resource.getWidth();
                                        image.setImageBitmap(Bitmap.createScaledBitmap(resource, max, (int) (ratio * max), false));
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                             }
                                });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the dialog and slides the add sheet away, then waits 200 ms
                            // before checking connectivity and starting the upload.
                            dialog.dismiss();
                            blurView.callOnClick();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        if (Connectivity.isConnected(getActivity())) {
                                            PortfolioModel portfolio = new PortfolioModel();
                                            // A description made only of whitespace is dropped and
                                            // leaves the model's default. A non-blank description
                                            // is stored untrimmed.
                                            if (!String.valueOf(desc.getText()).trim().equals("")) {
                                                portfolio.description = String.valueOf(desc.getText());
                                            }
                                            // Order is the current list size, so the new item
                                            // sorts after the existing ones; with 5 items it gets
                                            // order 5.
                                            portfolio.order = portfolioList.size();

                                            GsonBuilder gsonBuilder = new GsonBuilder();
                                            gsonBuilder.registerTypeAdapter(PortfolioModel.class, new PortfolioModel.IgnoringFieldsNotMatchingCriteriaSerializer(true));
                                            Gson gson = gsonBuilder.create();
                                            String model = gson.toJson(portfolio, new TypeToken<PortfolioModel>() {
                                            }.getType());

                                            // Resets the progress to 0 and shows the upload dialog
                                            // before the task starts, so no earlier upload's
                                            // percentage is seen.
                                            setEnabledViews(false);
                                            new SendPortfolioAsync(file, model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[]) null);
                                        } else {
                                            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                                        }
                                }
                            }, 200);
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The back key cancels the description dialog, but a touch outside it does
                    // not.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * Only the first grant result is checked. For code 1000 that is the write permission, since it
     * is listed first in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentGallery();
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Operations.goToCameraActivity(this, CAMERA_REQUEST, Operations.pictureNameCache);
                }
                break;
        }
    }

    /**
     * A raw AsyncTask: onPreExecute builds the GET request on the main thread and shows the
     * spinner. doInBackground returns the body only for a successful response, otherwise null.
     * onPostExecute parses the result on the main thread.
     */
    private class GetPortfolioAsync extends AsyncTask {
        Response response;
        Request request;
        HttpBase httpBase;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetPortfolio)
                        .get()
                        .build();
                hideError();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The response is kept in a field because onPostExecute checks its status again.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            try {
                // All three conditions must hold. A null body, a failed status or an exception
                // during the request all lead to the error view.
                if (response != null && response.isSuccessful() && s != null) {
                    plus.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(String.valueOf(s));
                    if (!jsonObject.isNull("shareText"))
                        shareText=jsonObject.getString("shareText");
                    // Clearing first keeps a retry or second fetch from duplicating items.
                    portfolioList.clear();
                    if (!jsonObject.isNull("items")) {
                        JSONArray array = jsonObject.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Only fields marked with Expose are read from each item, so any other
                            // JSON keys are ignored.
                            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                            Gson gson = gsonBuilder.create();
                            PortfolioModel tempModel = (PortfolioModel) gson.fromJson(jsonObject1.toString(), new TypeToken<PortfolioModel>() {
                            }.getType());
                            portfolioList.add(tempModel);
                        }
                    }
                    if (!jsonObject.isNull("shareInfo")) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();
                         shareInfo = gson.fromJson(jsonObject.getJSONObject("shareInfo").toString(), new TypeToken<ShareInfo>() {
                        }.getType());
                    }
                    // Refreshes the grid and hides both the spinner and the error view 400 ms
                    // later, after the list is already filled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            loadingProgress.setVisibility(View.GONE);
                            Error.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    showError();
                }
            } catch (Exception e) {
                // A parse failure part-way through can leave portfolioList partly refilled, but
                // the grid is not refreshed on this path.
                showError();
            }
        }
    }

    /**
     * The file and the serialized model are captured when the task is built, and the image file is
     * read during doInBackground.
     */
    private class SendPortfolioAsync extends AsyncTask<Integer, Integer, String> {
        Response response;
        Request request;
        HttpBase httpBase;
        File file;
        String model;

        public SendPortfolioAsync(File file, String model) {
            this.file = file;
            this.model = model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Sends a multipart form with the image as a JPEG part named image.jpg under
                // "image" and the JSON model as the "model" field.
                RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), file);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "image.jpg", image)
                        .addFormDataPart("model", model)
                        .build();
                // Wraps the multipart body to report upload progress as a percentage
                CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        // Example: 250000 of 1000000 bytes written gives 25. A negative
                        // contentLength gives a negative value, and that value is not published.
                        float progress = 100.f * bytesWritten / contentLength;
                        if (progress >= 0)
                            publishProgress(Math.round(progress));
                    }
                });
                request = new Request.Builder()
                        .url(httpBase.apiCreatePortfolio)
                        .post(countingRequestBody)
                        .build();
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The upload dialog is dismissed first whatever the outcome, and then the result or an
            // error dialog is shown.
            setEnabledViews(true);
            try {
                if (response != null && response.isSuccessful() && s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // Parsed with plain Gson, without the Expose filter used for fetched items,
                    // then appended to the end and shown.
                    PortfolioModel tempModel = (PortfolioModel) gson.fromJson(jsonObject.toString(), new TypeToken<PortfolioModel>() {
                    }.getType());
                    portfolioList.add(tempModel);
                    adapter.notifyDataSetChanged();
                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread. The whole-number percentage is passed through
            // Operations.ReplaceNumEnToFa before it is displayed.
            percent.setText(Operations.ReplaceNumEnToFa(String.valueOf(progress[0])) + "%");
            progressBar.setProgress(progress[0]);
        }
    }
    /**
     * Despite its name, it only toggles the upload dialog. false resets the progress and shows the
     * dialog, and true dismisses it.
     */
    private void setEnabledViews(boolean flag) {
        if (flag) {
            dialogSendingFile.dismiss();
        } else {
            progressBar.setProgress(0);
            percent.setText(Operations.ReplaceNumEnToFa("0%"));
            dialogSendingFile.show();
        }
    }
    /**
     * The error view and the loading spinner are always switched together, so exactly one of them
     * is visible.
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
     * Binds each portfolioList entry to a square image cell, and a tap opens the share screen for
     * that image.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v=LayoutInflater.from(getActivity()).inflate(R.layout.adapter_choose_background, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            PortfolioModel tempModel=portfolioList.get(position);
            // Forces every cell to a gridWidth square, whatever the item layout declares.
            holder.image.getLayoutParams().width = gridWidth;
            holder.image.getLayoutParams().height = gridWidth;

            // Shows a placeholder while the image loads and a not-found drawable if loading fails.
            GlideApp.with(getActivity()).load(tempModel.image).error(getResources()
                    .getDrawable(R.drawable.not_found)).placeholder(getResources().getDrawable
                    (R.drawable.avatar_styley)).into(holder.image);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoShare(tempModel.image);
                }
            });
        }
        @Override
        public int getItemCount() {
            return portfolioList.size();
        }

        /**
         * Keeps the root view for the click listener and the image view for Glide, so neither is
         * looked up again when the holder is rebound.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView image;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                view=itemView;
                image=itemView.findViewById(R.id.image);
            }
        }
    }
    /**
     * Passes the tapped image, the current shareInfo and shareText to the next screen. shareText
     * is null if the server never sent it.
     */
    private void gotoShare(String image) {
        Bundle bundle=new Bundle();
        bundle.putString("image",image);
        bundle.putParcelable("shareInfo",shareInfo);
        bundle.putString("shareText",shareText);
        Operations.addFragment(this, new ShareToSocialMedia(), container, Operations.ShareToSocialMedia, bundle);

    }
}
