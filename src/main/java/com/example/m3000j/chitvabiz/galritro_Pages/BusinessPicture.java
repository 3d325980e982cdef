/*
 * Fragment screen that shows and edits a business's cover picture and an ordered gallery of
 * pictures held on a server. On the first onCreateView it binds views, builds two modal progress
 * dialogs and, after a short delay, loads the current cover and gallery through
 * GetBusinessImageAsync. Tapping the cover or the trailing add tile opens a camera/gallery
 * chooser. The picked image is cropped by uCrop into the shared file and then uploaded by
 * SendBusinessImageAsync, as cover or gallery item according to the static action flag. Deletes go
 * through a confirm dialog and RemoveBusinessImageAsync. Drag-reordering edits mediaList in place,
 * and SendOrderBusinessImage pushes the new order or restores businessMediaList on failure.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.DragSortRecyclerView.SimpleItemTouchHelperCallback;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.ItemTouchHelperAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.CountingRequestBody;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Model.BusinessMedia;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.yalantis.ucrop.UCrop;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method serves the cover image, the chooser overlay and its buttons, the back and
 * retry controls, and the cover delete icon until that listener is replaced after a cover loads.
 */
public class BusinessPicture extends Fragment implements View.OnClickListener {

    RecyclerView recyclerView;
    TextView back,title;
    TextView textGallery,textCover,status,delete;
    ScrollView scrollView;
    TextView txtConfirmIcon,message;
    TextView txtConfirmed,txtWaiting,txtRejected;
    LinearLayout linear;
    BlurView blurView;
    TextView gallery,camera;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick; the
     * crop step returns under UCrop.REQUEST_CROP instead.
     */
    private static final int CAMERA_REQUEST = 1889;
    private static final int GALLERY_REQUEST = 1888;
    View view;
    DisplayMetrics displayMetrics;
    ImageView coverImage;
    CardView tryAgain;
    LinearLayout loadingProgress;
    LinearLayout Error;
    /**
     * Single JPEG path that both crop flows write to and that the upload reads, so every new pick
     * overwrites the previous one.
     */
    File file;
    MediaAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * 0 means the next cropped image becomes the cover, 1 means it is added to the gallery; it is
     * set on tap and read only when the crop result arrives, and being static it is shared by
     * every instance of this fragment.
     */
    private static int action;
    /**
     * Parent ViewGroup handed to onCreateView, kept so setBlurView can use it as the blur source.
     */
    ViewGroup container;
    /**
     * Backing list for MediaAdapter; the adapter shows one extra add tile after its last element.
     */
    private ArrayList<BusinessMedia>mediaList=new ArrayList<>();
    /**
     * Copy of mediaList taken before a drag swap, copied back into mediaList when saving the new
     * order fails or the device is offline.
     */
    ArrayList<BusinessMedia>businessMediaList=new ArrayList<>();
    /**
     * Built once in onCreateView and reused: the first shows upload percentage, the second is an
     * indeterminate spinner for delete and reorder requests.
     */
    Dialog dialogSendingFile,dialogSendInformation;
    /**
     * Views inside dialogSendingFile that SendBusinessImageAsync updates from onProgressUpdate.
     */
    TextView percent;
    ProgressBar progressBar;



    /**
     * Must run right after inflation, because initValue, setBlurView and initList all dereference
     * these fields.
     */
    private void findView(){
        recyclerView=view.findViewById(R.id.recyclerView);
        back=view.findViewById(R.id.back);
        title=view.findViewById(R.id.title);
        coverImage=view.findViewById(R.id.image);
        textGallery=view.findViewById(R.id.text_gallery);
        textCover=view.findViewById(R.id.text_cover);
        message=view.findViewById(R.id.message);
        scrollView=view.findViewById(R.id.scrollView);
        delete=view.findViewById(R.id.delete);
        status=view.findViewById(R.id.status);
        txtConfirmIcon=view.findViewById(R.id.is_confirm_icon);
        txtConfirmed=view.findViewById(R.id.is_confirm_text);
        txtWaiting=view.findViewById(R.id.is_waiting);
        txtRejected=view.findViewById(R.id.is_rejected);
        linear=view.findViewById(R.id.Linear);
        blurView=view.findViewById(R.id.blurView);
        gallery=view.findViewById(R.id.gallery);
        camera=view.findViewById(R.id.camera);
        loadingProgress=view.findViewById(R.id.LoadingProgress);
        tryAgain=view.findViewById(R.id.tryAgain);
        Error=view.findViewById(R.id.Error);

    }

    /**
     * Applies typefaces, sizes the cover frame, builds the two legend labels, registers click
     * listeners and sets the upload file path.
     */
    private void initValue(){
        title.setTypeface(Operations.sans_medium);
        back.setTypeface(Operations.styley);
        textGallery.setTypeface(Operations.sans);
        textCover.setTypeface(Operations.sans);
        message.setTypeface(Operations.sans);
        delete.setTypeface(Operations.styley);
        status.setTypeface(Operations.styley);
        txtConfirmIcon.setTypeface(Operations.styley);
        txtConfirmed.setTypeface(Operations.sans);
        txtWaiting.setTypeface(Operations.sans);
        txtRejected.setTypeface(Operations.sans);
        displayMetrics = getResources().getDisplayMetrics();


        // The cover frame is screen width wide and width / Operations.ratio tall; if the width
        // were 1080 px and the ratio 2, the frame would be 1080 × 540. The crop later uses the
        // same ratio, so uploaded covers match this frame, and FIT_XY stretches anything else to
        // fill it.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(displayMetrics.widthPixels, (int) (displayMetrics.widthPixels / Operations.ratio));
        coverImage.setLayoutParams(layoutParams);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);


        // Span offsets are fixed: index 0 is the leading letter drawn in white, indices 1 to 3 get
        // the accent color and the icon typeface, and index 3 to the end gets the text typeface.
        // If the icon string's length changes, these ranges no longer line up with it.
        SpannableStringBuilder firstText = new SpannableStringBuilder("ا" +getResources().getString(R.string.icon_waiting) + "  "+getResources().getString(R.string.is_waiting));
        firstText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.underline_color)), 1, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstText.setSpan(new CustomTypeFaceSpan("", Operations.styley), 1,3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        firstText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 3,firstText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        txtWaiting.setText(firstText);

        // Same fixed-offset layout as firstText, with the rejected icon and the red accent color.
        SpannableStringBuilder secondText = new SpannableStringBuilder("ا" +getResources().getString(R.string.icon_rejected) + "  " +getResources().getString(R.string.is_rejected));
        secondText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_dislike)), 1, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondText.setSpan(new CustomTypeFaceSpan("", Operations.styley), 1,3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        secondText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 3,secondText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txtRejected.setText(secondText);



        // blurView is the dimmed overlay behind the chooser, so tapping anywhere on it closes the
        // chooser.
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        delete.setOnClickListener(this);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        // Lives in the app's own external pictures directory, so reading and writing it needs no
        // storage permission.
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");





    }

    /**
     * Attaches MediaAdapter and an ItemTouchHelper whose callback gets the adapter, so drag
     * gestures end up in onItemMove and onDrop.
     */
    private void initList(){
        // reverseLayout true lays items out from the end of the row toward the start, so position
        // 0 sits at the end edge and the add tile, always the last position, sits at the start
        // edge.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        // Drags are started by hand from a long-press in onBindViewHolder through
        // mItemTouchHelper.startDrag.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The upload dialog is built once here; setEnabledViews(false) resets and shows it, and
     * setEnabledViews(true) hides it.
     */
    private void initDialogSendFile(){
        dialogSendingFile=new Dialog(getActivity());
        dialogSendingFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendingFile.setContentView(R.layout.dialog_send_file);
        TextView titr=dialogSendingFile.findViewById(R.id.titr);
        TextView icon=dialogSendingFile.findViewById(R.id.icon);
        ProgressBar progress=dialogSendingFile.findViewById(R.id.Progress);
        percent=dialogSendingFile.findViewById(R.id.percent);
        progressBar=dialogSendingFile.findViewById(R.id.progress2);

        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        percent.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        titr.setText(getResources().getString(R.string.sending_image));
        // Returning true for every key, BACK included, consumes the event, so the user cannot
        // close the dialog while a request runs; together with setCanceledOnTouchOutside(false),
        // only code can dismiss it.
        dialogSendingFile.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    }
                    return true;
                }
                return true;
            }
        });
        titr.setPadding(
                (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp)
        );
        // Tints the determinate bar used for the upload percentage; the separate spinner stays as
        // the layout defines it.
        progressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);
        dialogSendingFile.setCanceledOnTouchOutside(false);
        dialogSendingFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



    }

    /**
     * Spinner-only dialog shown around delete and reorder requests and closed in their
     * onPostExecute through showDialogSendInformation(false).
     */
    private void initDialogSendInformation(){
        dialogSendInformation=new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr=dialogSendInformation.findViewById(R.id.titr);
        TextView icon=dialogSendInformation.findViewById(R.id.icon);
        TextView button=dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear=dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progress=dialogSendInformation.findViewById(R.id.Progress);

        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    }
                    return true;
                }
                return true;
            }
        });
        // The layout's close button is hidden, so this dialog has no user way out either.
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding(
                (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp)
        );
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }




    /**
     * Must run after container is stored, since the blur samples that parent view.
     */
    private void setBlurView(){
        float radius = 1f;

        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(radius)
                .setHasFixedTransformationMatrix(false);


    }

    /**
     * The inflated view is cached in a field, so later calls, such as returning from the back
     * stack, reuse it without re-inflating, re-binding or refetching.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(view==null){
            view=inflater.inflate(R.layout.business_picture,container,false);
            // Assigned before setBlurView, which reads it.
            this.container=container;
            findView();
            initValue();
            setBlurView();
            initList();
            initDialogSendFile();
            initDialogSendInformation();
            // Runs last, after the adapter exists, because the fetch result calls
            // adapter.notifyDataSetChanged.
            getBusinessImage();
        }
        return view;
    }

    /**
     * Waits 400 ms, then either starts the fetch or, when offline, shows the spinner through
     * hideError and switches to the error panel one second later; the retry button calls this
     * again.
     */
    private void getBusinessImage(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                // Thread-pool executor, so this fetch can run alongside the other tasks instead of
                // queuing behind them on the serial executor.
                new GetBusinessImageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            }
            else{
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
     * Shows the blur overlay at full alpha and slides the chooser panel up; setFillAfter keeps the
     * panel at its end position after the animation.
     */
    private void cameraOrGallery(){
        final Animation slideUP = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
        slideUP.setFillAfter(true);
        blurView.setVisibility(View.VISIBLE);
        blurView.setAlpha(1);
        linear.startAnimation(slideUP);
    }

    /**
     * The cover and the add tile both open the same chooser and differ only in the action value
     * they store before it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The cover only has this listener while no cover is shown; it is removed once a cover
            // loads and restored after the cover is deleted.
            case R.id.image:
                action=0;
                cameraOrGallery();
                break;
            // Slides the chooser back down and hides the overlay only when the animation ends.
            // onActivityResult also triggers this branch through blurView.callOnClick.
            case R.id.blurView:
                final Animation slideUP = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_down);
                slideUP.setAnimationListener(new Animation.AnimationListener() {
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
                slideUP.setFillAfter(true);
                linear.startAnimation(slideUP);
                break;
            // The gallery button does not close the chooser itself; it closes after a successful
            // crop.
            case R.id.gallery:
                intentGallery();
                break;
            case R.id.camera:
                // Without the camera permission, this asks for it under request code 1001, and
                // onRequestPermissionsResult opens the camera if it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
                } else {
                    Operations.goToCameraActivity(BusinessPicture.this,CAMERA_REQUEST,Operations.pictureNameCache);
                }
                break;
            // Retries the same delayed fetch used at startup.
            case R.id.tryAgain:
                getBusinessImage();
                break;
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
        }
    }

    /**
     * Only the write-storage grant is checked here; if it is missing, both storage permissions are
     * requested under code 1000, and a grant retries this method.
     */
    private void intentGallery(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            // Any app that returns image content can answer, and the chosen Uri comes back under
            // GALLERY_REQUEST.
            startActivityForResult(Intent.createChooser(i, "\u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0635\u0648\u06cc\u0631"), GALLERY_REQUEST);

        }
        else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        }

    }


    /**
     * fileName is the server-side name taken from the image URL; a null businessMedia means the
     * cover is being deleted, and a non-null one means a gallery item.
     */
    private void showDialogDelete(String fileName,BusinessMedia businessMedia) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView buttonNoCard = dialog.findViewById(R.id.Button_No_Card);
        TextView buttonYes = dialog.findViewById(R.id.Button_Yes);
        TextView buttonNo = dialog.findViewById(R.id.Button_No);
        TextView icon = dialog.findViewById(R.id.icon);
        icon.setTypeface(Operations.styley);
        TextView titr = dialog.findViewById(R.id.titr_Paeein);
        titr.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo.setTypeface(Operations.sans_medium);
        titr.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo.setText(getResources().getString(R.string.no));

        // The listener sits on the card around the No button, so taps on that card close the
        // dialog.
        buttonNoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The 200 ms delay lets the confirm dialog finish closing before the connectivity
                // check, and the spinner dialog is shown before the request starts so the user
                // cannot trigger another action meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Connectivity.isConnected(getActivity())) {
                            showDialogSendInformation(true);
                            new RemoveBusinessImageAsync(fileName,businessMedia).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                        }
                        else{
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error),getResources().getString(R.string.icon_error_connection),getActivity());
                        }
                }
        },200);

            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }



    /**
     * The flag is inverted: false means an upload is starting, so the bar is reset to zero and the
     * dialog shown; true closes it.
     */
    private void setEnabledViews(boolean isEnabled){
        if(isEnabled){
            dialogSendingFile.dismiss();
        }
        else{
            progressBar.setProgress(0);
            // Resets the label to the same form onProgressUpdate uses for later updates.
            percent.setText(Operations.ReplaceNumEnToFa("0%"));
            dialogSendingFile.show();
        }

    }


    /**
     * Unlike setEnabledViews, true here shows the dialog and false hides it.
     */
    private void showDialogSendInformation(boolean isEnabled){
        if(isEnabled){
            dialogSendInformation.show();
        }
        else{

            dialogSendInformation.dismiss();
        }
    }

    /**
     * The gallery and camera results both go into uCrop with the same options. uCrop writes its
     * output to file, so the camera path crops file in place. The result comes back under
     * UCrop.REQUEST_CROP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case GALLERY_REQUEST:
                if(resultCode==Activity.RESULT_OK){
                    // Some pickers return RESULT_OK without a Uri; that case only shows a toast
                    // and starts no crop.
                    if(data.getData()!=null) {
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                        options.setShowCropGrid(false);
                        // Quality 100 JPEG plus the 1200-pixel cap is what bounds the upload size
                        // before the 10 MB check.
                        options.setCompressionQuality(100);
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        UCrop.of(data.getData(), Uri.fromFile(file))
                                .withOptions(options)
                                .withAspectRatio(Operations.ratio, 1)
                                .withMaxResultSize(1200, 1200)
                                .start(getActivity(),BusinessPicture.this,UCrop.REQUEST_CROP);
                    }
                    else{
                        Toast.makeText(getActivity(),getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case CAMERA_REQUEST:
                if(resultCode==Activity.RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    UCrop.of(Uri.fromFile(file),Uri.fromFile(file))
                            .withOptions(options)
                            .withAspectRatio(Operations.ratio,1)
                            .withMaxResultSize(1200,1200)
                            .start(getActivity(),BusinessPicture.this,UCrop.REQUEST_CROP);

                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                 // The 200 ms delay lets uCrop's screen close before the overlay animation and
                 // dialog appear.
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // Closes the chooser by running the blurView branch of onClick.
                         blurView.callOnClick();
                         // Integer division by 1024 gives whole kilobytes, and the limit is 10240
                         // KB. A 10,485,760-byte file gives 10240 and is sent. A 10,486,783-byte
                         // file also gives 10240, since the remainder is dropped, while 10,486,784
                         // bytes gives 10241 and gets the toast.
                         if(file.length()/1024 <= 10240) {
                             if (Connectivity.isConnected(getActivity())) {
                                 setEnabledViews(false);
                                 // The isCover string is appended to the upload URL as is, so
                                 // action 0 sends "true" and action 1 sends "false".
                                 switch (action) {
                                     case 0:
                                         new SendBusinessImageAsync(file, "true").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[]) null);
                                         break;
                                     case 1:
                                         new SendBusinessImageAsync(file, "false").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[]) null);
                                         break;
                                 }
                             } else {
                                 Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                             }
                         }
                         else{
                             Toast.makeText(getActivity(), Operations.ReplaceNumEnToFa(getResources().getString(R.string.the_size_of_your_photo_should_be_less_than_10_megabytes)),Toast.LENGTH_LONG).show();
                         }
                     }
                 },200);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both branches check only grantResults[0]; for code 1000 that is the write-storage
            // entry, the first one requested.
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentGallery();
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Operations.goToCameraActivity(BusinessPicture.this,CAMERA_REQUEST,Operations.pictureNameCache);
                }
        }
    }


    /**
     * Raw AsyncTask whose response field carries the HTTP result from doInBackground to
     * onPostExecute on the main thread.
     */
    private class GetBusinessImageAsync extends AsyncTask {

        HttpBase httpBase;
        Response response;
        Request request;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background call. If building the request throws,
            // request stays null, the background call then fails and returns null, and
            // onPostExecute shows the error panel.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetWorkPlaceImage)
                        .get()
                        .build();
                // Shows the spinner and hides any earlier error panel, so a retry looks like a
                // fresh load.
                hideError();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // A synchronous OkHttp call, allowed here because doInBackground runs off the main
                // thread. A body is returned only for 2xx responses, and every failure returns
                // null.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Expected shape: an optional "cover" object with "image" (URL) and "status", and
                // an optional "images" array of objects with the same two fields. A null response,
                // a non-2xx response or any parse exception ends in showError.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        final JSONObject object=new JSONObject(String.valueOf(o));
                        if(!object.isNull("cover")){
                            final JSONObject coverObject=object.getJSONObject("cover");
                            // Memory and disk caching are off, so every load fetches the URL again
                            // instead of reusing an earlier bitmap.
                            GlideApp.with(getActivity()).asBitmap().load(coverObject.getString("image")).skipMemoryCache(true).
                                    diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    coverImage.setImageBitmap(resource);
                                    // Once a cover is displayed, the delete and status icons
                                    // appear and tapping the cover no longer opens the chooser, so
                                    // only deleting allows a new cover.
                                    if(Operations.hasImage(coverImage)){
                                        delete.setVisibility(View.VISIBLE);
                                        status.setVisibility(View.VISIBLE);
                                        coverImage.setOnClickListener(null);
                                    }
                                    // The delete handler is attached only once the bitmap has
                                    // arrived; it passes a null BusinessMedia, which
                                    // RemoveBusinessImageAsync treats as the cover.
                                    delete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                showDialogDelete(URLUtil.guessFileName(coverObject.getString("image"), null, null),null);
                                            }
                                            catch (Exception ignored){

                                            }
                                        }
                                    });

                                }
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });


                            // 1 = waiting, 2 = confirmed, 3 = rejected
                            if(!coverObject.isNull("status")){
                                // Statuses outside 1 to 3 leave the current icon and color as they
                                // are.
                                switch (coverObject.getInt("status")){
                                    case 1:
                                        status.setText(getResources().getString(R.string.icon_waiting));
                                        status.setTextColor(getResources().getColor(R.color.underline_color));
                                        break;
                                    case 2:
                                        status.setText(getResources().getString(R.string.icon_confirm));
                                        status.setTextColor(getResources().getColor(R.color.white));
                                        break;
                                    case 3:
                                        status.setText(getResources().getString(R.string.icon_rejected));
                                        status.setTextColor(getResources().getColor(R.color.red_dislike));
                                        break;

                                }
                            }
                        }

                        // The list is cleared before parsing and rebuilt in server order. Entries
                        // without "image" or "status" keep BusinessMedia's defaults for those
                        // fields.
                        mediaList.clear();
                        if(!object.isNull("images")){
                            JSONArray array=object.getJSONArray("images");
                            for(int i=0;i<array.length();i++){
                                JSONObject object1=array.getJSONObject(i);
                                BusinessMedia businessMedia=new BusinessMedia();
                                if(!object1.isNull("image")){
                                    businessMedia.url=object1.getString("image");
                                }
                                if(!object1.isNull("status")){
                                    businessMedia.status=object1.getInt("status");
                                }
                                mediaList.add(businessMedia);

                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Posted so the scroll reset runs after the layout pass caused by the new
                        // data.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.setScrollY(0);
                            }
                        });
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception e) {
                showError();
            }
        }
    }

    /**
     * Hides the spinner and shows the panel holding the retry card.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the name, this also shows the loading spinner, marking the screen as loading.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Uploads one JPEG as multipart form data and reports progress through publishProgress to the
     * upload dialog.
     */
    private class SendBusinessImageAsync extends AsyncTask<Integer,Integer, String> {

        HttpBase httpBase;
        Response response;
        Request request;
        /**
         * Shadows the fragment's file field; it holds the same File passed in by onActivityResult.
         */
        File file;
        String isCover;

        public SendBusinessImageAsync(File file,String isCover){
            this.file=file;
            this.isCover=isCover;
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
        protected String doInBackground(Integer[] objects) {
            try {
                // Sent as a multipart part named "image" with the fixed filename image.jpg,
                // whatever the local name is.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                RequestBody formBodyBuilder1 = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "image.jpg", fileBody)
                        .build();

                // CountingRequestBody reports bytes written while OkHttp streams the body, so the
                // callbacks arrive on the background thread and publishProgress moves the value to
                // the main thread.
                CountingRequestBody countingBody1 = new CountingRequestBody(formBodyBuilder1, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {

                        // 250,000 of 1,000,000 bytes gives 25.0 and publishes 25. An unknown
                        // length of -1 gives a negative value, which the next check skips.
                        float progress = bytesWritten * 100.0F / contentLength;
                        if (progress >= 0) {
                            publishProgress(Math.round(progress));


                        }
                    }
                });

                // The query suffix is the literal "true" or "false" string concatenated onto the
                // base URL.
                request = new Request.Builder()
                        .url(httpBase.apiSaveWorkPlaceImage+isCover)
                        .post(countingBody1)
                        .build();


                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {

                    return response.body().string();
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            // Runs before any parsing, so the upload dialog closes on every outcome, including
            // errors.
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && s!=null) {
                        JSONObject jsonObject=new JSONObject(String.valueOf(s));
                       // The server's "url" field is what the new image is displayed from and
                       // later deleted by; without it, the upload counts as failed.
                       if(!jsonObject.isNull("url")){
                            // A new cover is shown with the waiting icon at once, without another
                            // fetch from the server.
                            if(isCover.equals("true")){
                                GlideApp.with(getActivity()).asBitmap().load(jsonObject.getString("url")).skipMemoryCache(true).
                                        diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        coverImage.setImageBitmap(resource);
                                        if(Operations.hasImage(coverImage)){
                                            delete.setVisibility(View.VISIBLE);
                                            status.setVisibility(View.VISIBLE);
                                            coverImage.setOnClickListener(null);
                                        }
                                        delete.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    showDialogDelete(URLUtil.guessFileName(jsonObject.getString("url"), null, null),null);
                                                }
                                                catch (Exception ignored){

                                                }
                                            }
                                        });

                                    }
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                                status.setText(getResources().getString(R.string.icon_waiting));
                                status.setTextColor(getResources().getColor(R.color.underline_color));
                            }
                            else{
                                // A new gallery entry gets status 1 and goes to the end of
                                // mediaList, so it appears just before the add tile.
                                BusinessMedia businessMedia=new BusinessMedia();
                                businessMedia.url=jsonObject.getString("url");
                                businessMedia.status=1;
                                mediaList.add(businessMedia);
                                adapter.notifyDataSetChanged();
                            }
                       }
                       else{
                           Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                       }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
            }
        }

        /**
         * Runs on the main thread with the rounded percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            percent.setText(Operations.ReplaceNumEnToFa(String.valueOf(values[0]))+"%");
            progressBar.setProgress(values[0]);
        }
    }

    /**
     * Sends a DELETE for one image and, on success, removes it from the gallery or resets the
     * cover to its default picture.
     */
    private class RemoveBusinessImageAsync extends AsyncTask {

        String fileName;
        HttpBase httpBase;
        Request request;
        Response response;
        BusinessMedia businessMedia;
        public RemoveBusinessImageAsync(String fileName, BusinessMedia businessMedia) {
            this.fileName=fileName;
            this.businessMedia=businessMedia;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                FormBody.Builder builder = new FormBody.Builder();
                RequestBody formBody = builder.build();
                // The file name is concatenated straight onto the URL, and the DELETE carries an
                // empty form body.
                request = new Request.Builder()
                        .url(httpBase.apiRemoveWorkPlaceImage+fileName)

                        .delete(formBody)
                        .build();
                } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The spinner opened by showDialogDelete is closed before the result is inspected, so
            // it also closes on errors.
            showDialogSendInformation(false);
            try {
                if (!(response == null)) {
                    if (response.isSuccessful() && o != null) {
                        // ArrayList.remove(Object) drops the first element equal to the passed
                        // entry, which is the object taken from mediaList when the delete icon was
                        // tapped.
                        if(businessMedia!=null){
                            mediaList.remove(businessMedia);
                            adapter.notifyDataSetChanged();
                        }
                        else{

                            // Cover removed: icons hidden, bitmap cleared, default artwork loaded,
                            // and the cover's click listener restored so a new cover can be
                            // picked.
                            delete.setVisibility(View.GONE);
                            status.setVisibility(View.GONE);
                            coverImage.setImageBitmap(null);
                            GlideApp.with(getActivity()).load(R.drawable.default_cover_photo).
                                    skipMemoryCache(true).
                                    diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImage);
                            coverImage.setOnClickListener(BusinessPicture.this);

                        }

                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
            }
        }
    }


    /**
     * PUTs the full gallery order as JSON. Success needs no local change because mediaList already
     * holds the new order, and failure restores the snapshot.
     */
    private class SendOrderBusinessImage extends AsyncTask {

        String orderList;
        HttpBase httpBase;
        Request request;
        Response response;

        public SendOrderBusinessImage(String orderList) {
            this.orderList=orderList;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // Body is the JSON built in onDrop, of the form {"items":[name, ...]} with one
                // guessed file name per gallery item in display order.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),orderList);
                request = new Request.Builder()
                        .url(httpBase.apiWorkPlaceImageOrder)
                        .put(body)
                        .build();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Closes the spinner opened in onDrop before checking the result.
            showDialogSendInformation(false);
            try {
                if (!(response == null)) {
                    if (response.isSuccessful() && o != null) {
                    } else {
                     showErrorSendingOrder();
                    }
                } else {
                    showErrorSendingOrder();

                }
            } catch (Exception e) {
                showErrorSendingOrder();
            }
        }
    }

    /**
     * Copies businessMediaList back into mediaList and redraws, undoing the local reorder, then
     * reports the failure.
     */
    private void showErrorSendingOrder(){
        mediaList.clear();
        mediaList.addAll(businessMediaList);
        adapter.notifyDataSetChanged();
        Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection) ,getActivity());
    }



    /**
     * Adapter over mediaList plus one trailing add tile; view type 0 is an image item and view
     * type 1 is the add tile.
     */
    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // keep the order before the move so it can be restored if saving the new order fails
            businessMediaList.clear();
            businessMediaList.addAll(mediaList);
            Collections.swap(mediaList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * Swipe-dismiss events are ignored, so swiping removes nothing.
         */
        @Override
        public void onItemDismiss(int position) {
        }

        /**
         * Called once when the dragged item is released. Dropping it back in its starting slot
         * sends nothing; any other drop sends the whole order.
         */
        @Override
        public void onDrop(int fromPosition, int toPosition) {


            if (fromPosition == toPosition) {
                return;
            }
            if (Connectivity.isConnected(getActivity())) {
                try{
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    // Positions in mediaList become the new order; each item is identified by the
                    // file name guessed from its URL, the same way deletes name it.
                    for (int i = 0; i < mediaList.size(); i++) {
                        array.put(URLUtil.guessFileName(mediaList.get(i).url, null, null));
                    }
                    object.put("items", array);
                    showDialogSendInformation(true);
                    new SendOrderBusinessImage(object.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

                }
                catch (Exception ignored){

                }



            }
            else{
                // Offline, the order before the last swap is put back at once and no request is
                // sent.
                mediaList.clear();
                mediaList.addAll(businessMediaList);
                notifyDataSetChanged();
                Operations.showErrorDialog(getResources().getString(R.string.offline_error),getResources().getString(R.string.icon_error_connection) ,getActivity());
            }



        }

        /**
         * The slot just past the last image is the add tile; with 3 images, positions 0 to 2 are
         * type 0 and position 3 is type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == mediaList.size()) {
                return 1;
            } else {
                return 0;
            }

        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            if (type == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
                return new MyView(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_item, parent, false);
                return new MyViewAdd(view);
            }
        }

        /**
         * Holders are recycled, so every listener is set or cleared on each bind instead of
         * relying on a holder's earlier state.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            int type=getItemViewType(position);

            switch (type) {
                case 0:
                    final MyView myView = (MyView) holder;

                    myView.delete.setTypeface(Operations.styley);
                    myView.status.setTypeface(Operations.styley);

                    // Unlike the cover, gallery thumbnails go through Glide's default caching.
                    GlideApp.with(myView.image.getContext())
                            .load(mediaList.get(position).url)
                            .into(myView.image);


                    myView.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read from the holder at click time. The delete request
                            // identifies the image by its guessed file name, and passes the
                            // BusinessMedia object so RemoveBusinessImageAsync can drop that exact
                            // entry from mediaList on success.
                            int current = myView.getAdapterPosition();
                            if (current == RecyclerView.NO_POSITION) {
                                return;
                            }
                            showDialogDelete(URLUtil.guessFileName(mediaList.get(current).url, null, null),mediaList.get(current));

                        }
                    });

                    // Statuses outside 1 to 3 leave whatever text and color the recycled holder
                    // already shows.
                    switch (mediaList.get(position).status){
                        case 1:
                            myView.status.setText(getResources().getString(R.string.icon_waiting));
                            myView.status.setTextColor(getResources().getColor(R.color.underline_color));
                            break;
                        case 2:
                            myView.status.setText(getResources().getString(R.string.icon_confirm));
                            myView.status.setTextColor(getResources().getColor(R.color.white));
                            break;
                        case 3:
                            myView.status.setText(getResources().getString(R.string.icon_rejected));
                            myView.status.setTextColor(getResources().getColor(R.color.red_dislike));
                            break;
                    }


                    // Dragging starts only from a long-press, handing this holder to the shared
                    // ItemTouchHelper.
                    myView.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            mItemTouchHelper.startDrag(myView);
                            return true;
                        }

                    });
                    // Clears any click listener left on the recycled card, so a plain tap on an
                    // image does nothing.
                    myView.cardView.setOnClickListener(null);
                    break;


                case 1:
                    MyViewAdd myViewAdd = (MyViewAdd) holder;
                    myViewAdd.add.setTypeface(Operations.styley);
                    // The add tile marks the next cropped image as a gallery item and opens the
                    // same chooser as the cover.
                    myViewAdd.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action=1;
                            cameraOrGallery();
                        }
                    });
                    // Removes any long-press left on the recycled card, so the add tile cannot be
                    // dragged.
                    myViewAdd.cardView.setOnLongClickListener(null);
                    break;
            }
        }



        /**
         * Always one more than the image count, so the add tile shows even when the gallery is
         * empty.
         */
        @Override
        public int getItemCount() {
            return mediaList.size() + 1;
        }

        /**
         * Holder for the trailing add tile: the icon text and the card that takes the tap.
         */
        public class MyViewAdd extends RecyclerView.ViewHolder {

            public TextView add;
            CardView cardView;

            public MyViewAdd(View itemView) {
                super(itemView);
                add = itemView.findViewById(R.id.add);
                cardView=itemView.findViewById(R.id.cardView);
            }
        }



        /**
         * Holder for one gallery image, with its thumbnail, delete and status icons, and the card
         * used for long-press dragging.
         */
        public class MyView extends RecyclerView.ViewHolder {

            public ImageView image;
            public TextView delete,status;
            CardView cardView;
            View view;

            public MyView(View itemView) {
                super(itemView);
                view=itemView;
                image = itemView.findViewById(R.id.image);
                delete=itemView.findViewById(R.id.delete);
                status=itemView.findViewById(R.id.status);
                cardView=itemView.findViewById(R.id.cardView);


            }
        }

    }
}
