/*
 * A sign-up step fragment that shows the business's staff list from the server and lets the user
 * add, edit or delete staff before moving on to the opening-hours step. onCreateView builds the
 * views and the reusable dialogs, then getStaffList starts GetStaffListAsync, which fills
 * staffList for the RecyclerView and the level lists that feed the spinner in the add/edit dialog.
 * The add, update and delete tasks build their OkHttp requests from the dialog fields in
 * onPreExecute on the UI thread and run the call in the background. Their onPostExecute either
 * reloads the list or maps server field errors onto the matching input layouts. The picture flow
 * shares the single file and the changeImage flag: camera or gallery results pass through UCrop
 * into that file, and the upload tasks read it. While a request runs, setEnabledViews(false) shows
 * a progress dialog, and every outcome branch closes it again with setEnabledViews(true).
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.chitva_GUI.Switch.CustomSwitch;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Model.StaffLevel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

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

import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.OpeningHourInSignUp;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.ReplaceNumEnToFa;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.checkField;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.checkVerifyPhone;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.focusOnView;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.getLevelName;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.pictureNameCache;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans_medium;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.styley;

/**
 * The fragment is its own click and focus listener, so onClick and onFocusChange dispatch on the
 * view id. Any new clickable or focusable view must both be registered in an init method and get a
 * case in the matching switch.
 */
public class AddStaff extends Fragment implements View.OnClickListener, OnFocusChangeListener {

    /**
     * Root view inflated in onCreateView; findView looks up the list-screen views in it, so it
     * must be assigned first.
     */
    View view;
    /**
     * Next button owned by the hosting activity, not by this fragment's layout; several fragments
     * may set its listener, which is why onHiddenChanged sets it again.
     */
    CardView cardNext;
    /**
     * Permission request codes go to onRequestPermissionsResult, while the activity request codes
     * below go to onActivityResult, so the two groups live in separate switches.
     */
    private static final int PERMISSION_REQUEST_FROM_CAMERA = 1;
    private static final int PERMISSION_REQUEST_FROM_GALLERY = 3;
    /**
     * The onActivityResult switch needs these two codes to differ from each other and from
     * UCrop.REQUEST_CROP, because all three arrive through the same method.
     */
    public static final int REQUEST_CAMERA = 2200;
    public static final int REQUEST_GALLERY = 2000;
    /**
     * Container passed to onCreateView; gotoOpeningHourFrag replaces the fragment inside it by id.
     */
    ViewGroup container;
    /**
     * Set false whenever the add or edit dialog opens and true once a crop result or the delete
     * confirmation has replaced the circle image. The add and update tasks only inspect or upload
     * the picture while it is true.
     */
    private boolean changeImage;
    /**
     * Single JPEG path in the app's external Pictures directory. The camera crop reads and writes
     * it, the gallery crop writes it, and the add and update tasks upload it, so every new picture
     * overwrites the previous one.
     */
    File file;
    Animation animationEnter,animationExit;
    RecyclerView recyclerViewEmployee;
    RelativeLayout rltAddEmployee;
    LinearLayout Error,loadingProgress;
    CardView tryAgain;
    AppCompatEditText nameFamilyEdit, titleEdit, userNameEdit, phoneEdit, passEdit, rePassEdit,codeEdit;
    TextInputLayout nameFamilyInputLayout, titleInputLayout, userInputLayout, phoneInputLayout, passInputLayout, rePassInputLayout;
    TextView cancel, gallery, camera, txtPassShow,iconHelp;
    LinearLayout linearBlur,linearReagentCode;
    BlurView blurView;
    CircleImageView circleImage;
    TextView circleImageEdit;
    TextView dialogDismiss;
    ViewGroup viewGroup;
    TextView title;
    LinearLayout lnrAddEmployee;
    TextView txtAddEmployeeNext, txtCancel;
    /**
     * Adapter that binds straight from staffList; after the list changes it has to be told with
     * notifyDataSetChanged.
     */
    AdapterEmployee adapter;
    /**
     * Three long-lived dialogs built once in onCreateView: a help message for the reference code,
     * a progress dialog shown during requests, and the add/edit form shared by both modes.
     */
    Dialog  dialogHelp, dialogSendInformation,dialogEmployee;
    CustomSwitch VisibleToCustomers;
    LinearLayout lnrSwitch;
    RelativeLayout rltUserName, rltPhone, rltLevel;
    View nameFamilyDiv, titleDiv, usernameDiv, phoneDiv, passwordDiv, rePasswordDiv;
    TextView nameFamilyIcon, titleIcon, userNameIcon, phoneIcon, passIcon, rePassIcon;
    Spinner spinnerLevel;
    LinearLayout linearLevel;
    /**
     * Rows shown by the adapter; cleared and refilled on each successful list load.
     */
    ArrayList<Staff> staffList = new ArrayList<>();
    /**
     * Every level from the server, inactive ones included; the adapter uses it to turn a staff
     * level number into a name.
     */
    ArrayList<StaffLevel> staffLevelList = new ArrayList<>();
    /**
     * Only the active levels, in server order. It backs the spinner, so a spinner position is an
     * index into this list, not a level number.
     */
    ArrayList<StaffLevel> tempStaffLevelList = new ArrayList<>();

    /**
     * Must run after view is inflated. Every lookup except cardNext reads the fragment layout;
     * cardNext comes from the activity, so it also needs the activity's layout to be in place.
     */
    private void findView() {
        cardNext = getActivity().findViewById(R.id.cardNext);
        recyclerViewEmployee = view.findViewById(R.id.recyclerViewEmployee);
        rltAddEmployee = view.findViewById(R.id.rltAddEmployee);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }

    /**
     * Wires the three list-screen buttons and prepares the picture file. Because it sets listeners
     * on the views found in findView, it must run after it.
     */
    private void initValue() {
        rltAddEmployee.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        animationExit = AnimationUtils.loadAnimation(getActivity(), R.anim.exit);
        animationEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.enter);
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
    }

    /**
     * The adapter holds no copy of the data and reads the fragment's lists on each bind, so
     * changes to staffList show only after a notify call.
     */
    private void initRecyclerView() {
        adapter = new AdapterEmployee(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewEmployee.setLayoutManager(linearLayoutManager);
        recyclerViewEmployee.setAdapter(adapter);
    }

    /**
     * Builds the progress dialog that setEnabledViews shows while add, update or delete requests
     * run. The progress bar is shown, the icon and button row are hidden, and the title shows the
     * sending text.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView button = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progressBar = dialogSendInformation.findViewById(R.id.Progress);
        progressBar.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(sans);
        icon.setTypeface(styley);
        button.setTypeface(sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));
        // The key listener returns true for every key, so back and all other keys are consumed.
        // Together with setCanceledOnTouchOutside(false), this means the dialog closes only
        // through setEnabledViews(true).
        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return true;
            }
        });
        buttonLinear.setVisibility(View.GONE);
        // The same 7sdp dimension is used on all four sides of the title.
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * One full-form dialog serves both add and edit. Its views are found once and kept in fields,
     * so dialogAddEmployee and dialogEditEmployee must reset every field before showing it, or
     * values from the previous staff would remain.
     */
    private void initDialogEmployee() {
        dialogEmployee = new Dialog(getActivity(),android.R.style.Theme_NoTitleBar);
        // The window animation style is set on the dialog window before any content is attached.
        dialogEmployee.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogEmployee.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEmployee.setContentView(R.layout.dialog_add_employee);
        // The dialog root becomes the blur source in setBlurView, so it must be assigned before
        // that call at the end of this method.
        viewGroup = dialogEmployee.findViewById(R.id.root);
        dialogEmployee.setCanceledOnTouchOutside(false);

        title = dialogEmployee.findViewById(R.id.title);
        blurView = dialogEmployee.findViewById(R.id.blurView);
        camera = dialogEmployee.findViewById(R.id.camera);
        gallery = dialogEmployee.findViewById(R.id.gallery);
        cancel = dialogEmployee.findViewById(R.id.cancel);
        linearBlur = dialogEmployee.findViewById(R.id.linearBlur);

        circleImage = dialogEmployee.findViewById(R.id.circleImage);
        circleImageEdit = dialogEmployee.findViewById(R.id.circleImageEdit);
        dialogDismiss = dialogEmployee.findViewById(R.id.dialogDissmiss);
        nameFamilyInputLayout = dialogEmployee.findViewById(R.id.nameFamilyInputLayout);
        titleInputLayout = dialogEmployee.findViewById(R.id.titleInputLayout);
        userInputLayout = dialogEmployee.findViewById(R.id.userInputLayout);
        phoneInputLayout = dialogEmployee.findViewById(R.id.phoneInputLayout);
        passInputLayout = dialogEmployee.findViewById(R.id.passInputLayout);
        rePassInputLayout = dialogEmployee.findViewById(R.id.rePassInputLayout);

        nameFamilyEdit = dialogEmployee.findViewById(R.id.nameFamilyEdit);
        titleEdit = dialogEmployee.findViewById(R.id.titleEdit);
        userNameEdit = dialogEmployee.findViewById(R.id.userNameEdit);
        phoneEdit = dialogEmployee.findViewById(R.id.phoneEdit);
        passEdit = dialogEmployee.findViewById(R.id.passEdit);
        rePassEdit = dialogEmployee.findViewById(R.id.rePassEdit);
        codeEdit = dialogEmployee.findViewById(R.id.codeEdit);
        iconHelp = dialogEmployee.findViewById(R.id.icon_help);
        linearReagentCode = dialogEmployee.findViewById(R.id.linear_reagent_code);

        txtAddEmployeeNext = dialogEmployee.findViewById(R.id.txtAddEmployeeNext);
        txtCancel = dialogEmployee.findViewById(R.id.txtCancel);
        lnrAddEmployee = dialogEmployee.findViewById(R.id.lnrAddEmployee);
        txtPassShow = dialogEmployee.findViewById(R.id.txtPassShow);
        VisibleToCustomers = dialogEmployee.findViewById(R.id.switch1);

        nameFamilyDiv = dialogEmployee.findViewById(R.id.nameFamily_div);
        titleDiv = dialogEmployee.findViewById(R.id.title_div);
        usernameDiv = dialogEmployee.findViewById(R.id.username_div);
        phoneDiv = dialogEmployee.findViewById(R.id.phone_div);
        passwordDiv = dialogEmployee.findViewById(R.id.password_div);
        rePasswordDiv = dialogEmployee.findViewById(R.id.re_password_div);

        nameFamilyIcon = dialogEmployee.findViewById(R.id.nameFamily_icon);
        titleIcon = dialogEmployee.findViewById(R.id.title_icon);
        userNameIcon = dialogEmployee.findViewById(R.id.username_icon);
        phoneIcon = dialogEmployee.findViewById(R.id.phone_icon);
        passIcon = dialogEmployee.findViewById(R.id.pass_icon);
        rePassIcon = dialogEmployee.findViewById(R.id.re_pass_icon);
        rltPhone = dialogEmployee.findViewById(R.id.rltPhone);
        rltLevel = dialogEmployee.findViewById(R.id.level_Relative);
        rltUserName = dialogEmployee.findViewById(R.id.rltUserName);
        spinnerLevel = dialogEmployee.findViewById(R.id.level_spinner);
        linearLevel = dialogEmployee.findViewById(R.id.linear_level);
        lnrSwitch = dialogEmployee.findViewById(R.id.lnrSwitch);

        // Only the two password layouts and the switch get the sans typeface here.
        passInputLayout.setTypeface(Operations.sans);
        rePassInputLayout.setTypeface(Operations.sans);
        VisibleToCustomers.setTypeface(Operations.sans);
        // Dismiss, image, password toggle, cancel, blur overlay and the camera/gallery buttons all
        // go through the shared onClick switch.
        dialogDismiss.setOnClickListener(this);
        circleImage.setOnClickListener(this);
        circleImageEdit.setOnClickListener(this);
        txtPassShow.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        // Focus changes on all six edit fields go to onFocusChange, which recolours the matching
        // underline and icon.
        nameFamilyEdit.setOnFocusChangeListener(this);
        titleEdit.setOnFocusChangeListener(this);
        userNameEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        passEdit.setOnFocusChangeListener(this);
        rePassEdit.setOnFocusChangeListener(this);
        // The switch row, not the switch itself, gets the listener, so turning the switch off can
        // be routed through the confirmation in checkVisibleToCustomers.
        lnrSwitch.setOnClickListener(this);
        iconHelp.setOnClickListener(this);
        // Runs last, because the blur needs viewGroup, which is found above.
        setBlurView();
    }

    /**
     * Blurs the dialog root behind blurView with a radius of 1, so the overlay that holds the
     * camera/gallery/cancel panel only lightly softens the form under it.
     */
    private void setBlurView() {
        blurView.setupWith(viewGroup)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }

    /**
     * Reuses the progress dialog layout as a message box: the progress bar is hidden, the
     * attention icon is shown, and the title carries the reference-code help text. Back cancels it
     * because it is cancelable, while touches outside do not.
     */
    private void initDialogHelp() {
        dialogHelp = new Dialog(getActivity());
        dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogHelp.setCanceledOnTouchOutside(false);
        dialogHelp.setCancelable(true);
        dialogHelp.setContentView(R.layout.dialog_send_information);
        TextView titr = dialogHelp.findViewById(R.id.titr);
        TextView icon = dialogHelp.findViewById(R.id.icon);
        TextView button = dialogHelp.findViewById(R.id.button);
        CardView buttonLinear = dialogHelp.findViewById(R.id.buttonLinear);
        ProgressBar progressBar = dialogHelp.findViewById(R.id.Progress);
        progressBar.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setTypeface(styley);
        titr.setTypeface(sans);
        button.setTypeface(sans);
        titr.setText(getResources().getString(R.string.reagent_code_text));
        icon.setText(getResources().getString(R.string.icon_attention));
        button.setText(getResources().getString(R.string.close));
        buttonLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelp.dismiss();
            }
        });
        dialogHelp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Order matters: findView before initValue, which sets listeners on the found views.
     * initDialogEmployee also has to come before getStaffList, because the list task puts the
     * level adapter on spinnerLevel, which lives in that dialog.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_staff, container, false);
        this.container = container;
        findView();
        initValue();
        initRecyclerView();
        initDialogSendInformation();
        initDialogHelp();
        initDialogEmployee();
        getStaffList();
        return view;
    }

    /**
     * Waits 400 ms before checking connectivity. When offline, it shows the loading state for 1 s
     * and then the error panel, so a retry visibly tries before failing. When online,
     * GetStaffListAsync owns the loading and error panels.
     */
    private void getStaffList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Connectivity.isConnected(getActivity())){
                    new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                }else {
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
     * When the fragment becomes visible again, it sets itself as the listener of the shared
     * activity button. Without this, the button would keep the listener of whichever fragment set
     * it last.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            if (cardNext != null)
                cardNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every case is keyed by view id; ids that are not listed are ignored.
        switch (view.getId()) {
            case R.id.cardNext:
                gotoOpeningHourFrag();
                break;
            case R.id.camera:
                // A result of -1 is PackageManager.PERMISSION_DENIED. When the permission is
                // granted, the camera starts directly; otherwise the same launch happens in
                // onRequestPermissionsResult after the user grants it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == -1) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_FROM_CAMERA);
                } else
                    Operations.goToCameraActivity(this, REQUEST_CAMERA, pictureNameCache);
                break;
            case R.id.gallery:
                // Only the write permission is checked, but both storage permissions are
                // requested. onRequestPermissionsResult decides from grantResults[0], which
                // belongs to the write permission.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_FROM_GALLERY);
                else
                    intentGallery();
                break;
            case R.id.dialogDissmiss:
            case R.id.txtCancel:
                // Both the close icon and the cancel text just hide the form; the fields are reset
                // the next time it opens.
                dialogEmployee.dismiss();
                break;
            // A tap on the blur overlay slides the picture-source panel down. Only when the
            // animation ends is the overlay hidden and made transparent, so it stays visible
            // during the slide.
            case R.id.blurView:
                Animation animationExit = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                animationExit.setAnimationListener(new Animation.AnimationListener() {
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
                // Fill-after keeps the panel at its slid-down position until cameraOrGallery
                // starts the slide-up animation.
                animationExit.setFillAfter(true);
                linearBlur.startAnimation(animationExit);
                break;
            // The image itself always opens the camera/gallery panel, whatever picture it shows.
            case R.id.circleImage:
                cameraOrGallery();
                break;
            case R.id.circleImageEdit:
                // The icon text doubles as state. It shows the delete icon while a chosen or
                // stored picture is shown, in which case a tap asks to remove it; otherwise it
                // shows the edit icon and opens the picture source panel.
                if (circleImageEdit.getText().equals(getResources().getString(R.string.icon_delete_2)))
                    showDialogDelete();
                else
                    cameraOrGallery();
                break;
            case R.id.rltAddEmployee:
                dialogAddEmployee();
                break;
            case R.id.txtPassShow:
                // The label text decides the direction: while it reads "show", both password
                // fields become visible and the label flips, and the reverse happens otherwise.
                // Both fields always switch together.
                if (String.valueOf(txtPassShow.getText()).equals(getResources().getString(R.string.show))) {
                    passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    rePassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.dont_show));
                } else {
                    passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    rePassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.show));
                }
                // Moves the cursor back to the end of each field after its transformation method
                // is swapped.
                passEdit.setSelection(passEdit.length());
                rePassEdit.setSelection(rePassEdit.length());
                break;
            case R.id.lnrSwitch:
                // Turning the switch on is immediate, while turning it off asks first; see
                // checkVisibleToCustomers.
                checkVisibleToCustomers();
                break;
            case R.id.icon_help:
                dialogHelp.show();
                break;
            case R.id.tryAgain:
                // Retry from the error panel starts the same delayed load as the first open.
                getStaffList();
                break;
        }
    }

    /**
     * Off to on needs no confirmation. On to off opens a yes/no dialog: only yes clears the
     * switch, and no just closes the dialog, leaving the switch on.
     */
    private void checkVisibleToCustomers() {
        if (!VisibleToCustomers.isChecked()) {
            VisibleToCustomers.setChecked(true);
        } else {
            final Dialog dialogVisibleToCustomers = new Dialog(getActivity());
            dialogVisibleToCustomers.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogVisibleToCustomers.setContentView(R.layout.dialog_delete_item);
            CardView noCard = dialogVisibleToCustomers.findViewById(R.id.Button_No_Card);
            TextView ButtonYes = dialogVisibleToCustomers.findViewById(R.id.Button_Yes);
            TextView ButtonNo = dialogVisibleToCustomers.findViewById(R.id.Button_No);
            TextView icon = dialogVisibleToCustomers.findViewById(R.id.icon);
            icon.setTypeface(styley);
            TextView titr = dialogVisibleToCustomers.findViewById(R.id.titr_Paeein);
            titr.setTypeface(sans);
            ButtonYes.setTypeface(sans_medium);
            ButtonNo.setTypeface(sans_medium);
            titr.setText(getResources().getString(R.string.change_state_visible_to_customers_message));
            ButtonYes.setText(getResources().getString(R.string.yes));
            ButtonNo.setText(getResources().getString(R.string.no));
            noCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogVisibleToCustomers.dismiss();
                }
            });
            ButtonYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogVisibleToCustomers.dismiss();
                    VisibleToCustomers.setChecked(false);
                }
            });
            dialogVisibleToCustomers.setCanceledOnTouchOutside(false);
            dialogVisibleToCustomers.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogVisibleToCustomers.show();
        }
    }

    /**
     * Asks any app that can return an image through ACTION_GET_CONTENT; the picked URI comes back
     * to onActivityResult under REQUEST_GALLERY.
     */
    private void intentGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), REQUEST_GALLERY);
    }

    /**
     * Only grantResults[0] is read. An empty array, as after a cancelled request, counts as denied
     * and shows the matching toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A grant launches the camera exactly as a direct click would, with REQUEST_CAMERA and
            // pictureNameCache.
            case PERMISSION_REQUEST_FROM_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Operations.goToCameraActivity(this, REQUEST_CAMERA, pictureNameCache);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_camera), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // A grant opens the image picker; a denial shows the gallery error toast.
            case PERMISSION_REQUEST_FROM_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentGallery();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_gallery), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Camera and gallery results both go to UCrop, which writes into the same file. Request code
     * UCrop.REQUEST_CROP is the crop result, after which the file is shown in the circle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a successful camera result goes on to cropping; a cancelled camera leaves the
            // dialog unchanged.
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // Source and destination are both file, so the crop overwrites the shot in
                    // place. An aspect ratio of 1.6:1.6 is 1:1, so the crop is square and at most
                    // 1200x1200 pixels, saved as JPEG at quality 100.
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .withOptions(options)
                            .withAspectRatio(((float) 1.6), ((float) 1.6))
                            .withMaxResultSize(1200, 1200)
                            .start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            // result of the crop screen started above
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The 200 ms delay gives the returning screen time to settle before
                    // blurView.callOnClick slides the source panel away. Glide then reads file
                    // with both caches skipped, so each crop written to the same path is loaded
                    // fresh instead of from an earlier cached copy.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blurView.callOnClick();
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(file)
                                    .placeholder(R.drawable.avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                                            circleImage.setImageBitmap(resource);
                                            // Only here and in the delete confirmation does
                                            // changeImage become true, which makes the add and
                                            // update tasks consider the picture. The edit icon
                                            // turns into the delete icon.
                                            changeImage = true;
                                            circleImageEdit.setTypeface(styley);
                                            circleImageEdit.setText(getResources().getString(R.string.icon_delete_2));
                                        }

                                        @Override
                                        public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    }, 200);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery result without a URI is ignored; otherwise the picked image is
                    // cropped into file with the same options as the camera path.
                    if (data.getData() != null) {
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                        options.setShowCropGrid(false);
                        options.setCompressionQuality(100);
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        UCrop.of(data.getData(), Uri.fromFile(file))
                                .withOptions(options)
                                .withAspectRatio(((float) 1.6), ((float) 1.6))
                                .withMaxResultSize(1200, 1200)
                                .start(getActivity(), this, UCrop.REQUEST_CROP);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Posted to the panel's message queue, so the animation starts after the current click has
     * finished. The overlay is made visible and fully opaque before the panel slides up, and
     * fill-after keeps it up until the blur overlay is tapped.
     */
    private void cameraOrGallery() {
        linearBlur.post(new Runnable() {
            @Override
            public void run() {
                Animation animationEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                animationEnter.setFillAfter(true);
                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1f);
                linearBlur.startAnimation(animationEnter);
            }
        });
    }

    /**
     * On yes, the circle is reset to the avatar and changeImage is set to true. The upload tasks
     * then find a bitmap equal to the avatar: add sends no image part, and update sends
     * RemoveImage. No simply closes the dialog.
     */
    private void showDialogDelete() {
        final Dialog dialogDelete = new Dialog(getActivity());
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_delete_item);
        CardView noCard = dialogDelete.findViewById(R.id.Button_No_Card);
        TextView ButtonYes = dialogDelete.findViewById(R.id.Button_Yes);
        TextView ButtonNo = dialogDelete.findViewById(R.id.Button_No);
        TextView icon = dialogDelete.findViewById(R.id.icon);
        icon.setTypeface(styley);
        TextView titr = dialogDelete.findViewById(R.id.titr_Paeein);
        titr.setTypeface(sans);
        ButtonYes.setTypeface(sans_medium);
        ButtonNo.setTypeface(sans_medium);
        titr.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        ButtonYes.setText(getResources().getString(R.string.yes));
        ButtonNo.setText(getResources().getString(R.string.no));
        noCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });
        ButtonYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
                GlideApp.with(getActivity())
                        .asBitmap()
                        .load(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                                circleImage.setImageBitmap(resource);
                                // Marked as changed, even though the picture is now the default,
                                // so the update task can tell a removal apart from an untouched
                                // picture.
                                changeImage = true;
                                circleImageEdit.setTypeface(styley);
                                circleImageEdit.setText(getResources().getString(R.string.icon_edit));
                            }

                            @Override
                            public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                            }
                        });
            }
        });
        dialogDelete.setCanceledOnTouchOutside(false);
        dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDelete.show();
    }

    /**
     * Gives each of the six fields the same look: on focus, the underline and icon turn
     * themeGreen; on blur, they return to divColor and textColor. Other ids fall through
     * untouched.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.nameFamilyEdit:
                if (b) {
                    nameFamilyDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    nameFamilyIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    nameFamilyDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    nameFamilyIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.titleEdit:
                if (b) {
                    titleDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    titleIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    titleDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    titleIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.userNameEdit:
                if (b) {
                    usernameDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    userNameIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    usernameDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    userNameIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.phoneEdit:
                if (b) {
                    phoneDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    phoneIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                    // Gaining focus on the phone field also runs Operations.checkVerifyPhone on
                    // it; losing focus does not.
                    checkVerifyPhone(phoneEdit);
                } else {
                    phoneDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    phoneIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.passEdit:
                if (b) {
                    passwordDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    passIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    passwordDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    passIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.rePassEdit:
                if (b) {
                    rePasswordDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    rePassIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    rePasswordDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    rePassIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
        }
    }

    /**
     * Prepares the shared dialog for a new staff member. It clears all text, turns the switch off,
     * and shows the phone, user name and level rows that editing level 1 hides. It also hides the
     * reference code row, which only edit mode shows.
     */
    private void dialogAddEmployee() {
        clearFocusAndError();
        title.setText(getResources().getString(R.string.text_add_employee));
        nameFamilyEdit.setText("");
        titleEdit.setText("");
        userNameEdit.setText("");
        phoneEdit.setText("");
        passEdit.setText("");
        rePassEdit.setText("");
        VisibleToCustomers.setChecked(false);

        rltPhone.setVisibility(View.VISIBLE);
        phoneDiv.setVisibility(View.VISIBLE);
        rltUserName.setVisibility(View.VISIBLE);
        usernameDiv.setVisibility(View.VISIBLE);
        rltLevel.setVisibility(View.VISIBLE);
        linearLevel.setVisibility(View.VISIBLE);
        linearReagentCode.setVisibility(View.GONE);
        // Restores the focus chain from title to user name, which editing a level 1 staff member
        // redirects to the password field.
        titleEdit.setNextFocusDownId(R.id.userNameEdit);

        // Starts with no picture change and the avatar loaded, so nothing is uploaded unless the
        // user picks or deletes a picture.
        changeImage = false;
        GlideApp.with(getActivity())
                .asBitmap()
                .load(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                        circleImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                    }
                });
        circleImageEdit.setText(getResources().getString(R.string.icon_edit));
        // The next-button listener is replaced on every open, so it always belongs to the current
        // mode; dialogEditEmployee installs its own listener bound to the chosen staff.
        txtAddEmployeeNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: required fields (all but title), then checkField on
                // the phone, which stops the flow by returning true, then the password match, then
                // connectivity. Only after all of them pass does a request start.
                if (isNotEmptyFields()) {
                    clearFocusAndError();
                    boolean error = checkField(getActivity(), String.valueOf(phoneEdit.getText()), phoneInputLayout, 0);
                    if (error) {
                        return;
                    }
                    // The plain string comparison treats a trailing space as a mismatch. The error
                    // is shown under the confirm field while the view scrolls to the password
                    // layout.
                    if (!String.valueOf(passEdit.getText()).equals(String.valueOf(rePassEdit.getText()))) {
                        String localizedErrorMessage = getResources().getString(R.string.passwords_do_not_match);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(localizedErrorMessage);
                        spannableStringBuilder.setSpan(new CustomTypeFaceSpan("", sans), 0, spannableStringBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        showError(spannableStringBuilder, rePassInputLayout);
                        focusOnView(passInputLayout);
                    } else {
                        if (Connectivity.isConnected(getActivity())) {
                            // The progress dialog is shown before the task starts. Every outcome
                            // branch of AddStaffAsync.onPostExecute, the catch block included,
                            // calls setEnabledViews(true) to close it.
                            setEnabledViews(false);
                            new AddStaffAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                    getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    }
                } else {
                    // Shown when any required field is empty; no server call is made.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogEmployee.show();
    }

    /**
     * Fills the shared dialog from one staff record after resetting it like add mode. The staff
     * object is captured by the next-button listener and passed on to UpdateStaffAsync, so its id
     * and level decide what is sent.
     */
    private void dialogEditEmployee(final Staff staff) {
        clearFocusAndError();
        title.setText(getResources().getString(R.string.text_edit_employee));
        nameFamilyEdit.setText("");
        titleEdit.setText("");
        userNameEdit.setText("");
        phoneEdit.setText("");
        passEdit.setText("");
        rePassEdit.setText("");
        VisibleToCustomers.setChecked(false);

        // level 1 is the owner account: no phone, user name or level to edit
        if (staff.level == 1) {
            rltPhone.setVisibility(View.GONE);
            phoneDiv.setVisibility(View.GONE);
            rltUserName.setVisibility(View.GONE);
            usernameDiv.setVisibility(View.GONE);
            rltLevel.setVisibility(View.GONE);
            linearLevel.setVisibility(View.GONE);
            // With the user name row gone, the next field after title becomes the password.
            titleEdit.setNextFocusDownId(R.id.passEdit);
        } else {
            rltPhone.setVisibility(View.VISIBLE);
            phoneDiv.setVisibility(View.VISIBLE);
            rltUserName.setVisibility(View.VISIBLE);
            usernameDiv.setVisibility(View.VISIBLE);
            rltLevel.setVisibility(View.VISIBLE);
            linearLevel.setVisibility(View.VISIBLE);
            titleEdit.setNextFocusDownId(R.id.userNameEdit);
        }
        // Unlike add mode, the reference code row is shown, filled below from staff.referenceCode.
        linearReagentCode.setVisibility(View.VISIBLE);

        changeImage = false;
        // The avatar is loaded first, so a staff member without a URL still shows the default.
        // When a URL is present, that picture is loaded over it and the delete icon is offered.
        // Loading it does not set changeImage, so an untouched picture is not uploaded again.
        GlideApp.with(getActivity())
                .asBitmap()
                .load(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                        circleImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                    }
                });
        circleImageEdit.setText(getResources().getString(R.string.icon_edit));
        if (staff.url != null) {
            GlideApp.with(getActivity())
                    .asBitmap()
                    .load(staff.url)
                    .placeholder(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                            circleImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                        }
                    });
            circleImageEdit.setText(getResources().getString(R.string.icon_delete_2));
        }
        nameFamilyEdit.setText(staff.name);
        titleEdit.setText(staff.jobTitle);
        userNameEdit.setText(staff.userName);
        codeEdit.setText(staff.referenceCode);
        phoneEdit.setText(staff.phoneNumber);
        // Finds the spinner index whose level matches. For example, active levels [2, 3, 5] and a
        // staff level of 3 select index 1. A staff level missing from the active list leaves the
        // spinner at its previous selection, and with duplicates the last match wins because the
        // loop does not break.
        for (int i = 0; i < tempStaffLevelList.size(); i++) {
            if (staff.level == tempStaffLevelList.get(i).level)
                spinnerLevel.setSelection(i);
        }
        // The switch is set directly from the record, without the confirmation that manual
        // switching off uses.
        VisibleToCustomers.setChecked(staff.visibleToCustomers);
        txtAddEmployeeNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit needs fewer fields: level 1 needs only a name, and others need name, user
                // name and phone. The passwords may both stay empty, since two empty strings pass
                // the match check below.
                if (isNotEmptyFieldsEdit(staff)) {
                    clearFocusAndError();
                    // The phone check still runs for level 1, on the stored number held in the
                    // hidden phone field.
                    boolean error = checkField(getActivity(), String.valueOf(phoneEdit.getText()), phoneInputLayout, 0);
                    if (error)
                        return;
                    if (!String.valueOf(passEdit.getText()).equals(String.valueOf(rePassEdit.getText()))) {
                        String localizedErrorMessage = getResources().getString(R.string.passwords_do_not_match);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(localizedErrorMessage);
                        spannableStringBuilder.setSpan(new CustomTypeFaceSpan("", sans), 0, spannableStringBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        showError(spannableStringBuilder, rePassInputLayout);
                        focusOnView(passInputLayout);
                    } else {
                        if (Connectivity.isConnected(getActivity())) {
                            setEnabledViews(false);
                            // The same progress and close contract as the add path, but the
                            // request carries the staff id.
                            new UpdateStaffAsync(staff).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                    getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogEmployee.show();
    }

    /**
     * Replaces this fragment inside its container with a new OpeningHour, using enter/exit
     * animations and a back-stack entry so back returns here. It then tells SignUp's listener the
     * new step under the same tag used for the transaction.
     */
    private void gotoOpeningHourFrag() {
        OpeningHour openingHour = new OpeningHour();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        fragmentTransaction.replace(container.getId(), openingHour, OpeningHourInSignUp);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        SignUp.signUpListener.onChange(OpeningHourInSignUp, null);
    }

    /**
     * Setting the error also turns the layout's error display on; clearFocusAndError turns it off
     * again.
     */
    private void showError(CharSequence errorMessage, TextInputLayout view) {
        view.setError(errorMessage);
    }

    /**
     * Spinner adapter over the list it is given, in practice tempStaffLevelList. It inflates a
     * fresh row for each call instead of reusing convertView, and it converts digits in level
     * names through ReplaceNumEnToFa.
     */
    private class SpinnerAdapter extends ArrayAdapter<StaffLevel> {
        private ArrayList<StaffLevel> items;

        private SpinnerAdapter(Context context, int textViewResourceId, ArrayList<StaffLevel> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The closed spinner shows the row with its box background, icon and right-aligned
            // text.
            View row = getLayoutInflater().inflate(R.layout.row_spinner_edit_profile, parent, false);
            TextView text = row.findViewById(R.id.text);
            TextView icon = row.findViewById(R.id.icon);
            LinearLayout linearLayout = row.findViewById(R.id.linear);
            linearLayout.setBackground(getResources().getDrawable(R.drawable.color_box));
            text.setTypeface(sans);
            // The drop-down rows use Gravity.CENTER.
            text.setGravity(Gravity.RIGHT);
            text.setPadding((int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp),
                    (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp));
            icon.setTypeface(styley);
            text.setText(ReplaceNumEnToFa(items.get(position).levelName));
            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            // Drop-down rows use the same layout with the icon hidden and the same padding as the
            // closed view.
            View row = getLayoutInflater().inflate(R.layout.row_spinner_edit_profile, parent, false);
            TextView text = row.findViewById(R.id.text);
            text.setPadding((int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp),
                    (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp));
            TextView icon = row.findViewById(R.id.icon);
            icon.setVisibility(View.GONE);
            text.setTypeface(sans);
            text.setGravity(Gravity.CENTER);
            text.setText(ReplaceNumEnToFa(items.get(position).levelName));
            return row;
        }
    }

    /**
     * Despite the boolean, nothing is enabled or disabled: false shows the non-cancelable progress
     * dialog and true dismisses it.
     */
    private void setEnabledViews(boolean bool) {
        if (bool)
            dialogSendInformation.dismiss();
        else
            dialogSendInformation.show();
    }

    /**
     * Requires name, user name, phone and both passwords; job title may be empty.
     * TextUtils.isEmpty only checks length, so a field holding a single space counts as filled.
     */
    private boolean isNotEmptyFields() {
        if (!TextUtils.isEmpty(nameFamilyEdit.getText()) &&
                !TextUtils.isEmpty(userNameEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText())
                && !TextUtils.isEmpty(passEdit.getText()) && !TextUtils.isEmpty(rePassEdit.getText())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Level 1 is edited without phone, user name or level, so only the name is required. Others
     * need name, user name and phone, and passwords stay optional in both cases.
     */
    private boolean isNotEmptyFieldsEdit(Staff staff) {
        if (staff.level == 1) {
            if (!TextUtils.isEmpty(nameFamilyEdit.getText())) {
                return true;
            } else {
                return false;
            }
        } else {
            if (!TextUtils.isEmpty(nameFamilyEdit.getText()) &&
                    !TextUtils.isEmpty(userNameEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Clearing focus fires onFocusChange with false for the focused field, which resets its
     * colours. Disabling the error on each layout removes any message left by an earlier
     * validation or server reply.
     */
    private void clearFocusAndError() {
        nameFamilyEdit.clearFocus();
        titleEdit.clearFocus();
        userNameEdit.clearFocus();
        phoneEdit.clearFocus();
        passEdit.clearFocus();
        rePassEdit.clearFocus();
        nameFamilyInputLayout.setErrorEnabled(false);
        titleInputLayout.setErrorEnabled(false);
        userInputLayout.setErrorEnabled(false);
        phoneInputLayout.setErrorEnabled(false);
        passInputLayout.setErrorEnabled(false);
        rePassInputLayout.setErrorEnabled(false);
    }

    /**
     * Hides the loading indicator and shows the error panel with its retry button.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows loading and hides the error panel; it is called before each list load.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Binds staffList rows and shows the delete confirmation. It reads the fragment's lists and
     * dialogs directly, so it only works as an inner class of this fragment.
     */
    public class AdapterEmployee extends RecyclerView.Adapter<AdapterEmployee.MyViewHolder> {
        private Context context;

        public AdapterEmployee(Context context) {
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView circleImage;
            TextView txtName, txtDesc, txtEdit, txtDelete;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                circleImage = itemView.findViewById(R.id.circleImage);
                txtName = itemView.findViewById(R.id.txtName);
                txtDesc = itemView.findViewById(R.id.txtDesc);
                txtEdit = itemView.findViewById(R.id.txtEdit);
                txtDelete = itemView.findViewById(R.id.txtDelete);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View viewAdapter = LayoutInflater.from(context).inflate(R.layout.adapter_employee, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(viewAdapter);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            holder.txtName.setText(staffList.get(position).name);
            // The level name is looked up in the full staffLevelList, inactive levels included, so
            // a staff member on an inactive level still gets a name. Digits are converted for
            // display.
            holder.txtDesc.setText(ReplaceNumEnToFa(getLevelName(staffList.get(position).level, staffLevelList)));
            // Unlike the dialog loads, this uses Glide's default caching, and a null URL shows the
            // placeholder.
            GlideApp.with(context)
                    .load(staffList.get(position).url)
                    .placeholder(R.drawable.avatar)
                    .into(holder.circleImage);

            // Level 1 rows cannot be deleted. INVISIBLE keeps the row layout unchanged, and
            // clearing the listener stops a recycled holder from keeping the delete action of a
            // row it showed before.
            if (staffList.get(position).level == 1) {
                holder.txtDelete.setVisibility(View.INVISIBLE);
                holder.txtDelete.setOnClickListener(null);
            } else {
                holder.txtDelete.setVisibility(View.VISIBLE);
                holder.txtDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is fixed at bind time, and the click reads staffList at
                        // that index when it happens.
                        showDialogDeleteEmployee(staffList.get(position));
                    }
                });
            }
            holder.txtEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogEditEmployee(staffList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return staffList.size();
        }

        /**
         * Confirmation before deleting. On yes, it waits 200 ms after dismissing, then checks
         * connectivity, shows the progress dialog and starts DeleteStaffAsync with the staff id;
         * offline shows the error dialog instead.
         */
        private void showDialogDeleteEmployee(final Staff staff) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete_item);
            CardView noCard = dialog.findViewById(R.id.Button_No_Card);
            TextView ButtonYes = dialog.findViewById(R.id.Button_Yes);
            TextView ButtonNo = dialog.findViewById(R.id.Button_No);
            TextView icon = dialog.findViewById(R.id.icon);
            icon.setTypeface(styley);
            TextView titr = dialog.findViewById(R.id.titr_Paeein);
            titr.setTypeface(sans);
            ButtonYes.setTypeface(sans_medium);
            ButtonNo.setTypeface(sans_medium);
            ButtonYes.setText(getResources().getString(R.string.yes));
            ButtonNo.setText(getResources().getString(R.string.no));
            noCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ButtonYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Connectivity.isConnected(getActivity())) {
                                setEnabledViews(false);
                                new DeleteStaffAsync(staff.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                            } else {
                                Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                        getResources().getString(R.string.icon_error_connection), getActivity());
                            }
                        }
                    }, 200);
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads staff and levels with a GET. onPreExecute builds the request and shows loading,
     * doInBackground returns the body only for a 2xx reply, and onPostExecute parses it on the UI
     * thread. The add, update and delete tasks also start it after a success.
     */
    private class GetStaffListAsync extends AsyncTask{
        HttpBase httpBase;
        Request request;
        Response response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetStaff)
                        .get()
                        .build();
                hideError();
            }catch (Exception e){

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Network errors and non-2xx replies both end with null. If onPreExecute failed,
                // request is null and the call throws, which is caught the same way, so
                // onPostExecute shows the error panel.
                response = httpBase.mClient.newCall(request).execute();
                if(response.isSuccessful()){
                    return response.body().string();
                }
            }catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if(response!=null)
                    if(response.isSuccessful()&&o!=null){
                        // The reply is expected as an object with an "items" array of staff and a
                        // "levels" array. Each key is read only when present and non-null, so a
                        // missing key leaves the Staff default.
                        staffList.clear();
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        for (int i=0;i<jsonArray.length();i++){
                            Staff staff = new Staff();
                            JSONObject temp = jsonArray.getJSONObject(i);
                            if(!temp.isNull("id"))
                                staff.id = temp.getInt("id");
                            if(!temp.isNull("imageUrl"))
                                staff.url = temp.getString("imageUrl");
                            if(!temp.isNull("fullName"))
                                staff.name = temp.getString("fullName");
                            if(!temp.isNull("jobTitle"))
                                staff.jobTitle = temp.getString("jobTitle");
                            if(!temp.isNull("level"))
                                staff.level = temp.getInt("level");
                            if(!temp.isNull("userName"))
                                staff.userName = temp.getString("userName");
                            if(!temp.isNull("phoneNumber"))
                                staff.phoneNumber = temp.getString("phoneNumber");
                            if(!temp.isNull("visibleToCustomers"))
                                staff.visibleToCustomers = temp.getBoolean("visibleToCustomers");
                            if(!temp.isNull("referenceCode"))
                                staff.referenceCode = temp.getString("referenceCode");
                            staffList.add(staff);
                        }
                        adapter.notifyDataSetChanged();

                        staffLevelList.clear();
                        tempStaffLevelList.clear();
                        // A missing "levels" array throws here after the staff list has already
                        // been filled, and the catch then shows the error panel.
                        JSONArray levels = jsonObject.getJSONArray("levels");

                        for(int i=0;i<levels.length();i++){
                            JSONObject temp = levels.getJSONObject(i);
                            StaffLevel staffLevel = new StaffLevel();

                            // The level's "id" becomes StaffLevel.level, the number compared with
                            // Staff.level elsewhere.
                            if(!temp.isNull("id"))
                                staffLevel.level = temp.getInt("id");
                            if(!temp.isNull("name"))
                                staffLevel.levelName = temp.getString("name");
                            if(!temp.isNull("isActive"))
                                staffLevel.isActive = temp.getBoolean("isActive");

                            staffLevelList.add(staffLevel);
                        }

                        // Keeps only active levels for the spinner. For example, levels 1
                        // (active), 2 (inactive) and 3 (active) give spinner positions 0 and 1 for
                        // levels 1 and 3.
                        for(int i=0;i<staffLevelList.size();i++){
                            if(staffLevelList.get(i).isActive){
                                tempStaffLevelList.add(staffLevelList.get(i));
                            }
                        }
                        // A new adapter is set on each load, which resets the spinner selection to
                        // the first active level.
                        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, tempStaffLevelList);
                        spinnerLevel.setAdapter(spinnerAdapter);

                        // Hiding both panels reveals the list.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }else
                        showError();
                else
                    showError();
            }catch (Exception e){
                showError();
            }
        }
    }
    /**
     * Creates a staff member. onPreExecute reads the dialog fields on the UI thread into a JSON
     * "model" form part and adds an "image" part when a new picture was chosen. The result is
     * posted to apiCreateStaff; any failure while building leaves request null, and onPostExecute
     * reports it as a connection error.
     */
    private class AddStaffAsync extends AsyncTask{

        Request request;
        Response response;
        HttpBase httpBase;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase= new HttpBase();

                JSONObject jsonObject = new JSONObject();
                // User name, full name and job title are trimmed; phone and both passwords are
                // sent as typed.
                jsonObject.put("UserName",String.valueOf(userNameEdit.getText()).trim());
                jsonObject.put("PhoneNumber",String.valueOf(phoneEdit.getText()));
                jsonObject.put("Password",String.valueOf(passEdit.getText()));
                jsonObject.put("ConfirmPassword",String.valueOf(rePassEdit.getText()));
                jsonObject.put("FullName",String.valueOf(nameFamilyEdit.getText()).trim());
                jsonObject.put("jobTitle",String.valueOf(titleEdit.getText()).trim());
                jsonObject.put("VisibleToCustomers",VisibleToCustomers.isChecked());
                // The selected spinner item comes from tempStaffLevelList, so its level field is
                // the level number sent to the server.
                jsonObject.put("level",((StaffLevel)spinnerLevel.getSelectedItem()).level);

                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("model",jsonObject.toString()).build();

                // attach the picture only if it was changed to something other than the default avatar
                if(changeImage){
                    // sameAs compares the bitmaps' size, config and pixels with the avatar
                    // resource, so a circle reset by the delete confirmation sends no image part.
                    if(!(((BitmapDrawable)circleImage.getDrawable()).getBitmap().sameAs(((BitmapDrawable)(getResources().
                            getDrawable(R.drawable.avatar))).getBitmap()))){
                        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");
                        // The part carries the file's current content, which is the last crop
                        // written to it.
                        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, file);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model",jsonObject.toString())
                                .addFormDataPart("image", "userImage", requestBody).build();
                    }
                }

                request = new Request.Builder().url(httpBase.apiCreateStaff).post(formBody).build();
            }catch (Exception e){

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is read for 2xx and 400 only. For any other code, such as 409, the
                // method returns null and onPostExecute relies on response.code() alone.
                if(response.isSuccessful()||response.code()==400){
                    return response.body().string();
                }
            }catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if(response!=null)
                    if(response.isSuccessful()&&o!=null){
                        // On success, the progress dialog closes, the list reloads and the form
                        // closes.
                        setEnabledViews(true);
                        new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                        dialogEmployee.dismiss();
                    }
                    else if(response.code()==400){
                        // The body was already read in doInBackground, which reads it on success
                        // and on 400.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // A 400 body carries an "errors" array of {field, message}. Each known
                        // field name puts its message under the matching layout and scrolls to it,
                        // so with several errors the view ends on the last one matched. Unknown
                        // field names are skipped.
                        JSONArray jsonArray =jsonObject.getJSONArray("errors");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject temp = jsonArray.getJSONObject(i);
                            if(!temp.isNull("field")&&temp.getString("field").equals("userName")&&!temp.isNull("message")){
                                focusOnView(userInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, userInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("phoneNumber")&&!temp.isNull("message")){
                                focusOnView(phoneInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, phoneInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("password")&&!temp.isNull("message")){
                                focusOnView(passInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, passInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("confirmPassword")&&!temp.isNull("message")){
                                focusOnView(rePassInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, rePassInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("fullName")&&!temp.isNull("message")){
                                focusOnView(nameFamilyInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, nameFamilyInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("jobTitle")&&!temp.isNull("message")){
                                focusOnView(titleInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, titleInputLayout);
                            }
                        }
                        // An empty errors array falls back to the generic connection error dialog,
                        // while the progress dialog still closes below.
                        if(jsonArray.length()==0) {
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                    getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                        setEnabledViews(true);
                    }else if(response.code()==409){
                        // A 409 means the user name is taken; it is reported in a dialog, and the
                        // form stays open for correction.
                        Operations.showErrorDialog(getResources().getString(R.string.username_exists),
                                getResources().getString(R.string.icon_attention), getActivity());
                        setEnabledViews(true);
                    }
                    else{
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                    }
                else{
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            }catch (Exception e){
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }
    }

    /**
     * Updates an existing staff member with a PUT to apiUpdateStaff. The body has the same shape
     * as in add plus the staff id, and handling of 400 and 409 matches AddStaffAsync.
     */
    private class UpdateStaffAsync extends AsyncTask{
        HttpBase httpBase;
        Request request;
        Staff staff;
        Response response;

        public UpdateStaffAsync(Staff staff) {
            this.staff = staff;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                // The id comes from the staff record captured when the edit dialog opened, not
                // from the form.
                jsonObject.put("id",staff.id);
                jsonObject.put("Password",String.valueOf(passEdit.getText()));
                jsonObject.put("ConfirmPassword",String.valueOf(rePassEdit.getText()));
                jsonObject.put("FullName",String.valueOf(nameFamilyEdit.getText()).trim());
                jsonObject.put("jobTitle",String.valueOf(titleEdit.getText()).trim());
                jsonObject.put("VisibleToCustomers",VisibleToCustomers.isChecked());
                jsonObject.put("UserName",String.valueOf(userNameEdit.getText()).trim());
                jsonObject.put("PhoneNumber",String.valueOf(phoneEdit.getText()));
                // For level 1 the level row is hidden, so the stored level is sent back unchanged;
                // others send the spinner choice.
                if(staff.level!=1) {
                    jsonObject.put("level", ((StaffLevel)spinnerLevel.getSelectedItem()).level);
                }
                else{
                    jsonObject.put("level",staff.level);
                }
                MultipartBody formBody;
                // Builds one of three bodies. An untouched picture sends only the model, a new
                // crop sends model plus image, and a picture reset to the avatar sends the model
                // with RemoveImage set.
                if(!changeImage) {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", jsonObject.toString()).build();
                }
                else {
                    // a changed picture equal to the default avatar means the picture was removed
                    if (!(((BitmapDrawable) circleImage.getDrawable()).getBitmap().sameAs(((BitmapDrawable) (getResources().
                            getDrawable(R.drawable.avatar))).getBitmap()))) {
                        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");
                        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, file);
                         formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model", jsonObject.toString())
                                .addFormDataPart("image", "userImage", requestBody).build();
                    }else{
                        // The flag is added to the JSON before it is serialised into the form
                        // part, so it reaches the server.
                        jsonObject.put("RemoveImage",true);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model", jsonObject.toString()).build();
                    }
                }

                request= new Request.Builder().url(httpBase.apiUpdateStaff).put(formBody).build();
            }catch (Exception e){

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // As in add, only 2xx and 400 bodies are read; other codes return null.
                if(response.isSuccessful()||response.code()==400){
                    return response.body().string();
                }
            }catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                if(response!=null){
                    // On success, the progress dialog closes, the list reloads and the form
                    // closes.
                    if(response.isSuccessful()&&o!=null){
                        setEnabledViews(true);
                        new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                        dialogEmployee.dismiss();
                    }else if(response.code()==400){
                        // The same field-to-layout mapping as in AddStaffAsync: each known field's
                        // message goes under its layout, and an empty array shows the generic
                        // error.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonArray =jsonObject.getJSONArray("errors");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject temp = jsonArray.getJSONObject(i);
                            if(!temp.isNull("field")&&temp.getString("field").equals("userName")&&!temp.isNull("message")){
                                focusOnView(userInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, userInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("phoneNumber")&&!temp.isNull("message")){
                                focusOnView(phoneInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, phoneInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("password")&&!temp.isNull("message")){
                                focusOnView(passInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, passInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("confirmPassword")&&!temp.isNull("message")){
                                focusOnView(rePassInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, rePassInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("fullName")&&!temp.isNull("message")){
                                focusOnView(nameFamilyInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, nameFamilyInputLayout);
                            }
                            if(!temp.isNull("field")&&temp.getString("field").equals("jobTitle")&&!temp.isNull("message")){
                                focusOnView(titleInputLayout);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp.getString("message"));
                                spannableStringBuilder.setSpan(new CustomTypeFaceSpan("",sans), 0, spannableStringBuilder.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(spannableStringBuilder, titleInputLayout);
                            }
                        }
                        if(jsonArray.length()==0) {
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                    getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                        setEnabledViews(true);
                    }else if(response.code()==409){
                        Operations.showErrorDialog(getResources().getString(R.string.username_exists),
                                getResources().getString(R.string.icon_attention), getActivity());
                        setEnabledViews(true);
                    }else{
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                    }
                }else{
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            }catch (Exception e){
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }
    }
    /**
     * Deletes one staff member by id with a DELETE request whose body is the JSON object {"id":
     * staffId}. A 406 reply carries a message shown to the user, and any other failure shows the
     * connection error.
     */
    private class DeleteStaffAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int staffId;

        public DeleteStaffAsync(int staffId) {
            this.staffId = staffId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",staffId);

                // The JSON is sent with the application/json UTF-8 media type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder()
                        .url(httpBase.apiDeleteStaff)
                        .delete(requestBody)
                        .build();
            }catch (Exception e ){

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is read for 2xx and for 406, the only failure code whose content is
                // used.
                if(response.isSuccessful()||response.code()==406){
                    return response.body().string();
                }
            }catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if(response!=null){
                    // On success, the progress dialog closes and the list reloads; the form dialog
                    // is not involved in deletion.
                    if(response.isSuccessful()&&o!=null){
                        setEnabledViews(true);
                        new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                    }else if(response.code()==406){
                        // The 406 body's "message" is shown as is in an attention dialog; a body
                        // without that key throws and falls to the generic error in the catch.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        Operations.showErrorDialog(jsonObject.getString("message"),
                                getResources().getString(R.string.icon_attention), getActivity());
                        setEnabledViews(true);
                    }
                    else{
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());
                        setEnabledViews(true);
                    }
                }
                else{
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            }catch (Exception e){
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }
    }
}
