/*
 * Shows a user's portfolio images in a two-column staggered grid, loads them from the server, and
 * lets the user add, describe, delete and reorder them by drag and drop. New images come from the
 * camera or the gallery, are cropped with UCrop into the shared `file`, and are described in a
 * dialog before upload. Every server call is an AsyncTask run on the thread pool. Its
 * `onPostExecute` changes `portfolioList` in place and then notifies `mAdapter`, which is built on
 * that same list. `tempPortfolioList` holds the order from before a drag so that a failed reorder
 * can be rolled back. The two modal progress dialogs are built once in `onCreateView` and then
 * shown or dismissed by the tasks.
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
import android.graphics.drawable.NinePatchDrawable;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.PortfolioAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.OnPortfolioListener;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.CountingRequestBody;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.PortfolioModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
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
 * Implements OnPortfolioListener so that PortfolioAdapter can send delete, edit, add and drag
 * callbacks back here. Implements View.OnClickListener so that one `onClick` switch handles every
 * button in the layout.
 */
public class Portfolio extends Fragment implements View.OnClickListener, OnPortfolioListener {
    TextView title;
    TextView back;
    LinearLayout linear;
    BlurView blurView;
    ViewGroup container;
    private RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.Adapter mWrappedAdapter;
    StaggeredGridLayoutManager mLayoutManager;
    RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    TextView plus;
    TextView gallery;
    TextView camera;
    View view;
    /**
     * The two request codes must differ from each other and from `UCrop.REQUEST_CROP`, because
     * `onActivityResult` picks its branch by request code alone.
     */
    private static final int CAMERA_REQUEST = 1889;
    private static final int GALLERY_REQUEST = 1888;
    /**
     * Shows a determinate percentage while an image uploads, driven by `setEnabledViews` and
     * `SendPortfolioAsync.onProgressUpdate`.
     */
    Dialog dialogSendingFile;
    /**
     * Shows an indeterminate spinner during the delete, edit and reorder calls. Only
     * `showDialogSendInformation(false)` closes it, because its button is hidden and it swallows
     * every key.
     */
    Dialog dialogSendInformation;
    TextView percent;
    ProgressBar progressBar;
    /**
     * One fixed path used as the crop source after a camera result, as the crop output for both
     * sources, and as the upload body. Each new pick overwrites it.
     */
    File file;
    LinearLayout loadingProgress;
    LinearLayout Error;
    CardView try_again;
    /**
     * This is the list passed to PortfolioAdapter. It is changed in place, never replaced, so
     * every change must be followed by a notify on `mAdapter` to reach the grid.
     */
    ArrayList<PortfolioModel> portfolioList = new ArrayList<>();
    /**
     * Copy of the list taken when a drag starts. `showErrorDrag` restores it when the new order
     * cannot be saved.
     */
    ArrayList<PortfolioModel> tempPortfolioList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in a fixed order. `findView` must come first because every later step
        // reads the views it assigns. `initList` must run before `getPortfolioImage`, so that
        // `mAdapter` exists when the load task posts its notify.
        view = inflater.inflate(R.layout.portofolio, container, false);
        this.container = container;
        findView();
        initValue();
        setBlurView();
        initDialogSendFile();
        initDialogSendInformation();
        initList();
        getPortfolioImage();
        return view;
    }

    private void findView() {
        title = view.findViewById(R.id.title);
        back = view.findViewById(R.id.back);
        linear = view.findViewById(R.id.Linear);
        blurView = view.findViewById(R.id.blurView);
        recyclerView = view.findViewById(R.id.recyclerView);
        plus = view.findViewById(R.id.plus);
        gallery = view.findViewById(R.id.gallery);
        camera = view.findViewById(R.id.camera);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        try_again = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }

    /**
     * Routes every clickable view to this fragment's `onClick`. It also fixes the picture file
     * inside the app's external Pictures directory.
     */
    private void initValue() {
        title.setTypeface(Operations.sans_medium);
        back.setTypeface(Operations.styley);
        blurView.setOnClickListener(this);
        plus.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        back.setOnClickListener(this);
        try_again.setOnClickListener(this);
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
    }

    /**
     * Builds the upload progress dialog once. Because it has no title, no back key and no
     * outside-touch cancel, only `setEnabledViews(true)` can close it.
     */
    private void initDialogSendFile() {
        dialogSendingFile = new Dialog(getActivity());
        dialogSendingFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendingFile.setContentView(R.layout.dialog_send_file);
        TextView title = dialogSendingFile.findViewById(R.id.titr);
        TextView icon = dialogSendingFile.findViewById(R.id.icon);
        ProgressBar loading = dialogSendingFile.findViewById(R.id.Progress);
        percent = dialogSendingFile.findViewById(R.id.percent);
        progressBar = dialogSendingFile.findViewById(R.id.progress2);
        loading.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        title.setTypeface(Operations.sans);
        percent.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        title.setText(getResources().getString(R.string.sending_details));
        dialogSendingFile.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                // every key is consumed so the dialog cannot be dismissed
                return true;
            }
        });
        title.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp));
        // Tints only the progress drawable of the determinate bar, so the percentage bar uses the
        // theme's dark green.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);
        dialogSendingFile.setCanceledOnTouchOutside(false);
        dialogSendingFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView title = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView button = dialogSendInformation.findViewById(R.id.button);
        CardView button_Liner = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar loading = dialogSendInformation.findViewById(R.id.Progress);
        loading.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        title.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        title.setText(getResources().getString(R.string.sending_details));
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                // every key is consumed so the dialog cannot be dismissed
                return true;
            }
        });
        // Hides the close button, so the user cannot dismiss this dialog while a request is
        // running.
        button_Liner.setVisibility(View.GONE);
        title.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initList() {
        // Two columns stacked vertically. Items of different heights are placed in whichever
        // column is shorter.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Shadow drawn under the item being dragged. `ItemShadowDecorator` below uses a lighter
        // shadow for items at rest.
        final NinePatchDrawable draggable = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(draggable);
        // A drag starts only after a long press of 750 ms, and never from a plain move, so normal
        // scrolling and taps on items keep working.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(750);
        PortfolioAdapter portfolioAdapter = new PortfolioAdapter(portfolioList, getActivity());
        mAdapter = portfolioAdapter;
        // The RecyclerView gets the wrapped adapter. `mAdapter` keeps the inner PortfolioAdapter,
        // which the tasks notify after changing `portfolioList`.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(portfolioAdapter);
        DraggableItemAnimator animator = new DraggableItemAnimator();
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        // Attached after the layout manager, adapter and animator are set, so the drag handling
        // works on the fully configured view.
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        portfolioAdapter.setOnPortfolioListener(this);
    }

    private void setBlurView() {
        // Blurs the fragment's container behind the bottom sheet with a radius of 1. The
        // transformation matrix is not fixed, so the blur follows content that moves.
        blurView.setupWith(container).setBlurAlgorithm(new SupportRenderScriptBlur(getActivity())).setBlurRadius(1f).setHasFixedTransformationMatrix(false);
    }

    /**
     * Both the first load and "try again" go through here. The 1 s delay lets the loading view
     * show before any result.
     */
    private void getPortfolioImage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When offline, it shows the spinner and then swaps to the error view 1 s later,
                // so a "try again" tap always gives visible feedback. For example, a tap offline
                // shows the spinner at 1 s and the error at 2 s.
                if (Connectivity.isConnected(getActivity())) {
                    new GetPortfolioAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

    private void intentGallery() {
        // A value of -1 is `PackageManager.PERMISSION_DENIED`. It asks for both storage
        // permissions under code 1000, and `onRequestPermissionsResult` calls this method again
        // once they are granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser's result comes back under `GALLERY_REQUEST` with the picked image's Uri
            // in `data.getData()`.
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), GALLERY_REQUEST);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            // Tapping the blurred backdrop closes the add sheet. The sheet slides down, and only
            // when the animation ends is the backdrop hidden and made transparent.
            case R.id.blurView:
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blurView.setVisibility(View.GONE);
                        blurView.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Keeps the sheet at the animation's end position. Without this it would jump back
                // into view once the slide finished.
                animation.setFillAfter(true);
                linear.startAnimation(animation);
                break;

            // Opens the add sheet. The backdrop is shown at full alpha first, so it is visible
            // while the sheet slides up.
            case R.id.plus:
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                animation2.setFillAfter(true);
                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1);
                linear.startAnimation(animation2);
                break;

            case R.id.camera:
                // Asks for the camera permission under code 1001 when it is not yet granted.
                // `onRequestPermissionsResult` then opens the camera with the same arguments as
                // below.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == -1)
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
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
     * Called by the adapter for an item's delete action. It asks for confirmation, then sends the
     * delete. The item leaves the grid only when the server reports success.
     */
    @Override
    public void onDeletePortfolio(PortfolioModel portfolioModel) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView No_card = dialog.findViewById(R.id.Button_No_Card);
        TextView Yes_Button = dialog.findViewById(R.id.Button_Yes);
        TextView No_Button = dialog.findViewById(R.id.Button_No);
        TextView icon = dialog.findViewById(R.id.icon);
        icon.setTypeface(Operations.styley);
        TextView title = dialog.findViewById(R.id.titr_Paeein);
        title.setTypeface(Operations.sans);
        Yes_Button.setTypeface(Operations.sans_medium);
        No_Button.setTypeface(Operations.sans_medium);
        title.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        Yes_Button.setText(getResources().getString(R.string.yes));
        No_Button.setText(getResources().getString(R.string.no));
        No_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Yes_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Waits 200 ms after the confirm dialog closes before checking connectivity and
                // opening the progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Connectivity.isConnected(getActivity())) {
                            showDialogSendInformation(true);
                            // The same model object is passed on, so `RemovePortfolioAsync` can
                            // remove it from `portfolioList` after success.
                            new RemovePortfolioAsync(portfolioModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    }
                }, 200);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Called by the adapter for an item's edit action. It shows the current image and description.
     * On OK it sends an update with the new description, and the item's order and id.
     */
    @Override
    public void onEditPortfolio(PortfolioModel portfolioModel) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.porto_desc_dialog);
        RelativeLayout ok = dialog.findViewById(R.id.okbut);
        RelativeLayout cancel = dialog.findViewById(R.id.cancelbut);
        AppCompatEditText desc = dialog.findViewById(R.id.desc);
        ImageView image = dialog.findViewById(R.id.image);
        // Scales the image to a width of `_150sdp` and keeps its aspect ratio. For example, with a
        // width of 300 px and an 800×600 image, the height is 300 × 600 / 800 = 225 px.
        GlideApp.with(getActivity())
                .asBitmap()
                .load(portfolioModel.image)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = (int) getResources().getDimension(R.dimen._150sdp);
                        double a = resource.getHeight();
                        double b = resource.getWidth();
                        Bitmap scaled = Bitmap.createScaledBitmap(resource, width, (int) (width * (a / b)), false);
                        image.setImageBitmap(scaled);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        // A null description leaves the field empty. Otherwise the text is shown after passing
        // through `Operations.ReplaceNumEnToFa`.
        if (portfolioModel.description != null)
            desc.setText(Operations.ReplaceNumEnToFa(portfolioModel.description));
        // Puts the cursor at the end of any prefilled text.
        desc.setSelection((desc.getText().length()));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Connectivity.isConnected(getActivity())) {
                            // A fresh model carries only the fields being updated. Blank or
                            // whitespace-only text leaves `description` null rather than sending
                            // an empty string.
                            PortfolioModel model = new PortfolioModel();
                            if (!String.valueOf(desc.getText()).trim().equals(""))
                                model.description = String.valueOf(desc.getText());
                            model.order = portfolioModel.order;
                            model.id = portfolioModel.id;
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // The serializer is registered with `true`, as in the add flow, while
                            // the reorder flow passes `false`.
                            gsonBuilder.registerTypeAdapter(PortfolioModel.class
                                    , new PortfolioModel.IgnoringFieldsNotMatchingCriteriaSerializer(true));
                            String json = gsonBuilder.create().toJson(model, new TypeToken<PortfolioModel>() {
                            }.getType());
                            showDialogSendInformation(true);
                            new UpdatePortfolioAsync(json).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    }
                }, 200);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The adapter's add action reuses the plus button's handler, so both open the same sheet.
     */
    @Override
    public void addPortfolio() {
        plus.callOnClick();
    }

    @Override
    public void onDragStarted(ArrayList<PortfolioModel> items) {
        tempPortfolioList.clear();
        tempPortfolioList.addAll(items);
    }

    @Override
    public void onDragFinished(ArrayList<PortfolioModel> items) {
        // When offline, it rolls the grid back to the copy at once and sends nothing.
        if (Connectivity.isConnected(getActivity())) {
            // Renumbers `order` by final position. For example, dragging the item at index 3 to
            // the top gives it order 0, and the three items it passed get orders 1, 2 and 3.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).order = i;
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PortfolioModel.class
                    , new PortfolioModel.IgnoringFieldsNotMatchingCriteriaSerializer(false));
            // The whole list is sent as one JSON array. On success nothing else changes locally,
            // since the grid already shows the new order.
            String json = gsonBuilder.create().toJson(items, new TypeToken<ArrayList<PortfolioModel>>() {
            }.getType());
            showDialogSendInformation(true);
            new Portfolio.SendOrderPortfolio(json).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            showErrorDrag(getResources().getString(R.string.offline_error));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch crops `file` onto itself. The gallery branch crops the picked Uri into
        // `file`. Both give an 80-quality JPEG of at most 1280×1280.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(getResources().getString(R.string.edit_picture));
            options.setShowCropGrid(false);
            options.setCompressionQuality(80);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                    .withOptions(options)
                    .withMaxResultSize(1280, 1280)
                    .start(getActivity(), this, UCrop.REQUEST_CROP);
        } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(getResources().getString(R.string.edit_picture));
            options.setShowCropGrid(false);
            options.setCompressionQuality(80);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            UCrop.of(data.getData(), Uri.fromFile(file))
                    .withOptions(options)
                    .withMaxResultSize(1280, 1280)
                    .start(getActivity(), this, UCrop.REQUEST_CROP);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            try {
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.porto_desc_dialog);
                RelativeLayout ok = dialog.findViewById(R.id.okbut);
                RelativeLayout cancel = dialog.findViewById(R.id.cancelbut);
                AppCompatEditText desc = dialog.findViewById(R.id.desc);
                ImageView image = dialog.findViewById(R.id.image);
                // Disk and memory caches are skipped because every crop reuses the same file path.
                // A cached bitmap for that path would show the previous picture.
                GlideApp.with(getActivity())
                        .asBitmap()
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                int width = (int) getResources().getDimension(R.dimen._150sdp);
                                double a = resource.getHeight();
                                double b = resource.getWidth();
                                Bitmap scaled = Bitmap.createScaledBitmap(resource, width, (int) (width * (a / b)), false);
                                image.setImageBitmap(scaled);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closes the add sheet through the backdrop's click handler.
                        blurView.callOnClick();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Connectivity.isConnected(getActivity())) {
                                    PortfolioModel model = new PortfolioModel();
                                    if (!String.valueOf(desc.getText()).trim().equals(""))
                                        model.description = String.valueOf(desc.getText());
                                    // Gives the new image the next position at the end. For
                                    // example, with 4 items it gets order 4, after orders 0 to 3.
                                    model.order = portfolioList.size();
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.registerTypeAdapter(PortfolioModel.class
                                            , new PortfolioModel.IgnoringFieldsNotMatchingCriteriaSerializer(true));
                                    String json = gsonBuilder.create().toJson(model, new TypeToken<PortfolioModel>() {
                                    }.getType());
                                    // Opens the upload dialog reset to 0% before the task starts
                                    // reporting progress.
                                    setEnabledViews(false);
                                    new SendPortfolioAsync(file, json).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                                }
                            }
                        }, 200);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Request codes 1000 (storage) and 1001 (camera) match the `requestPermissions` calls. The
     * action is retried only if the first permission in the result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                intentGallery();
        } else if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Operations.goToCameraActivity(this, CAMERA_REQUEST, Operations.pictureNameCache);
        }
    }

    /**
     * Uploads `file` as a multipart form with an image part and a JSON "model" part. The body is
     * wrapped so that written bytes can be reported as a percentage.
     */
    private class SendPortfolioAsync extends AsyncTask<Integer, Integer, String> {
        HttpBase httpBase;
        File file;
        String model;
        Request request;
        Response response;

        /**
         * Stores the file to send and the JSON string to put in the "model" form part.
         */
        public SendPortfolioAsync(File file, String model) {
            this.file = file;
            this.model = model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Created on the UI thread before `doInBackground` uses its client and URL.
                httpBase = new HttpBase();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "image.jpg", body)
                        .addFormDataPart("model", model)
                        .build();
                CountingRequestBody requestBody = new CountingRequestBody(multipartBody, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        // For example, 512,000 of 1,024,000 bytes gives 50.0, published as 50. A
                        // negative `contentLength` gives a negative value, and 0 of 0 gives NaN.
                        // Both fail the check and are dropped.
                        float percentage = 100f * bytesWritten / contentLength;
                        if (percentage >= 0)
                            publishProgress(Math.round(percentage));
                    }
                });
                request = new Request.Builder()
                        .url(httpBase.apiCreatePortfolio)
                        .post(requestBody)
                        .build();
                // Blocking call, allowed here because `doInBackground` runs off the main thread.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Returns the body text only on a 2xx status. Any other status or exception
                    // yields null, which `onPostExecute` reports as a connection error.
                    return response.body().string();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the upload dialog first, so it goes away whatever the outcome.
            setEnabledViews(true);
            try {
                if (response != null) {
                    // The server's reply is read as the created PortfolioModel and appended at the
                    // end. This matches the order sent, which was `portfolioList.size()`.
                    if (response.isSuccessful() && s != null) {
                        JSONObject object = new JSONObject(String.valueOf(s));
                        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                        PortfolioModel portfolioModel = gson.fromJson(object.toString(), new TypeToken<PortfolioModel>() {
                        }.getType());
                        portfolioList.add(portfolioModel);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread for each `publishProgress` call. It updates the label,
            // converted by `Operations.ReplaceNumEnToFa`, and the bar to the same value.
            percent.setText(Operations.ReplaceNumEnToFa(String.valueOf(values[0])) + "%");
            progressBar.setProgress(values[0]);
        }
    }

    /**
     * `false` resets and shows the upload dialog before a send, and `true` closes it when the send
     * ends.
     */
    private void setEnabledViews(boolean isEnabled) {
        if (isEnabled)
            dialogSendingFile.dismiss();
        else {
            progressBar.setProgress(0);
            percent.setText(Operations.ReplaceNumEnToFa("0%"));
            dialogSendingFile.show();
        }
    }

    /**
     * Loads the whole portfolio with a GET. It shows the loading view before the request and
     * either fills the list or shows the error view.
     */
    private class GetPortfolioAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetPortfolio)
                        .get()
                        .build();
                // Shows the spinner in place of any earlier error, so "try again" shows progress.
                hideError();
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
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The add button is shown only after a successful load.
                        plus.setVisibility(View.VISIBLE);
                        JSONObject object = new JSONObject(String.valueOf(o));
                        // Cleared before refilling, so a repeated load replaces the items instead
                        // of adding duplicates.
                        portfolioList.clear();
                        // A missing or null "items" entry leaves the list empty rather than
                        // failing.
                        if (!object.isNull("items")) {
                            JSONArray jsonArray = object.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only fields marked with `@Expose` are read from each item,
                                // unlike the replies to add and update, which use a default Gson.
                                com.google.gson.Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                        .create();
                                PortfolioModel portfolioModel = gson.fromJson(jsonObject.toString(), new TypeToken<PortfolioModel>() {
                                }.getType());
                                portfolioList.add(portfolioModel);
                            }
                        }
                        // Waits 400 ms before updating the grid and hiding the loading and error
                        // views.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                loadingProgress.setVisibility(View.GONE);
                                Error.setVisibility(View.GONE);
                            }
                        }, 400);
                    } else showError();
                } else showError();
            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * `showError` and `hideError` swap the loading view and the error view. Exactly one of them is
     * visible after either call.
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
     * Deletes one item by sending `{"id": id}` as the body of an HTTP DELETE.
     */
    private class RemovePortfolioAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        PortfolioModel portfolioModel;

        public RemovePortfolioAsync(PortfolioModel portfolioModel) {
            this.portfolioModel = portfolioModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", portfolioModel.id);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder()
                        .url(httpBase.apiRemovePortfolio)
                        .delete(body)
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
            // Dismisses the progress dialog before handling the result, on success and on failure
            // alike.
            showDialogSendInformation(false);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                     // Removes the same object that was passed to the constructor, using
                     // `List.remove(Object)`, which matches by `equals`.
                     portfolioList.remove(portfolioModel);
                     mAdapter.notifyDataSetChanged();
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * `true` shows the spinner dialog used by delete, edit and reorder, and `false` closes it.
     */
    private void showDialogSendInformation(boolean isShow) {
        if (isShow) dialogSendInformation.show();
        else dialogSendInformation.dismiss();
    }


    /**
     * Sends an edited PortfolioModel JSON with HTTP PUT. On success only the description of the
     * matching local item is changed.
     */
    private class UpdatePortfolioAsync extends AsyncTask {
        HttpBase httpBase;
        String model;
        Request request;
        Response response;

        public UpdatePortfolioAsync(String model) {
            this.model = model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), model);
                request = new Request.Builder()
                        .url(httpBase.apiUpdatePortfolio)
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
            showDialogSendInformation(false);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONObject object = new JSONObject(String.valueOf(o));
                        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                        PortfolioModel portfolio = gson.fromJson(object.toString(), new TypeToken<PortfolioModel>() {
                        }.getType());
                        // Finds the local item whose `id` equals the returned one, compared with
                        // `==`, and copies only its description. It stops at the first match, and
                        // no match leaves the list unchanged.
                        for (int i = 0; i < portfolioList.size(); i++) {
                            if (portfolio.id == portfolioList.get(i).id) {
                                portfolioList.get(i).description = portfolio.description;
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Sends the renumbered list with HTTP PUT. A failure rolls the grid back through
     * `showErrorDrag`.
     */
    private class SendOrderPortfolio extends AsyncTask {
        String orderList;
        Request request;
        Response response;
        HttpBase httpBase;

        public SendOrderPortfolio(String orderList) {
            this.orderList = orderList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderList);
                request = new Request.Builder()
                        .url(httpBase.apiPortfolioOrder)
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
            showDialogSendInformation(false);
            try {
                if (response != null) {
                    // Success needs no local change, because the drag already moved the items and
                    // `onDragFinished` renumbered them.
                    if (response.isSuccessful() && o != null) {
                    } else {
                        showErrorDrag(getResources().getString(R.string.connection_error));
                    }
                } else {
                    showErrorDrag(getResources().getString(R.string.connection_error));
                }
            } catch (Exception e) {
                showErrorDrag(getResources().getString(R.string.connection_error));
            }
        }
    }

    /**
     * Shows the error and refills `portfolioList` from the copy taken in `onDragStarted`, so the
     * grid returns to its order before the drag.
     */
    private void showErrorDrag(String desc) {
        Operations.showErrorDialog(desc, getResources().getString(R.string.icon_error_connection), getActivity());
        portfolioList.clear();
        portfolioList.addAll(tempPortfolioList);
        mAdapter.notifyDataSetChanged();
    }
}
