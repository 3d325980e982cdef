/*
 * Shows a form for adding one client, checks it, and posts it to the server as a multipart
 * request, with an optional cropped photo and a city picked from server-loaded lists. onCreateView
 * binds the views and wires listeners, then starts the province download and builds the city
 * dialog, the blur sheet and the blocking "sending" dialog. Save runs the local checks, then after
 * a short delay CreateContact posts the form and maps server errors back onto the input layouts.
 * The photo path runs from the blur sheet to camera or gallery, through uCrop into file, then
 * Glide into circleImage. The handlers share state through changeImage, file, cityId, provinceId
 * and the two spinner lists.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.SpinnerAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDatePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Model.GroupItem;
import com.example.m3000j.chitvabiz.galritro_Model.Province;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that handles clicks for itself and focus changes for the phone and city fields, routing
 * each event by view id.
 */
public class AddClient extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    private View view;
    private TextView titleDialogAddContact;
    private Button save;
    private TextView txtAddPhoto;
    private TextView txtBirthdayEdit;
    private TextView birthdayDissmiss;
    private TextInputLayout nameInputLayout;
    private AppCompatEditText nameEdit;
    private TextInputLayout phoneInputLayout;
    private TextInputLayout emailInputLayout;
    private TextInputLayout internalNoteInputLayout;
    private TextInputLayout allergensInputLayout;
    private TextInputLayout postCodeInputLayout;
    private TextInputLayout cityInputLayout;
    private TextInputLayout addressInputLayout;
    private AppCompatEditText phoneEdit;
    private AppCompatEditText emailEdit;
    private AppCompatEditText internalNoteEdit;
    private AppCompatEditText allergensNoteEdit;
    private AppCompatEditText postCodeEdit;
    private AppCompatEditText addressEdit;
    private AppCompatEditText cityEdit;
    private CircleImageView circleImage;
    /**
     * Existing clients passed in the "clients" argument; only used to spot a phone number already
     * in use before sending.
     */
    private ArrayList<GroupItem> clients;

    private TextView addContactDismiss;
    private PersianCalendar persianCalendarBirthday;
    private LinearLayout loadingProgress;
    /**
     * Error panel shown in place of the loading panel when the province or city list fails to
     * load.
     */
    private LinearLayout Error;
    BlurView blurView;
    TextView camera;
    TextView cancel;
    TextView gallery;
    LinearLayout linearBlur;
    /**
     * Single destination for the camera photo and the uCrop output, reused on every pick, and the
     * file uploaded as the image part.
     */
    File file;
    /**
     * Request codes that onActivityResult switches on; the two permission codes are matched in
     * onRequestPermissionsResult.
     */
    public final static int REQUEST_GALLERY = 2000;
    public final static int REQUEST_CAMERA = 2200;
    private final static int PERMISSION_REQUEST_FROM_CAMERA = 2;
    private final static int PERMISSION_REQUEST_FROM_GALLERY = 3;
    /**
     * Set to true once a cropped photo or the default avatar has been loaded into circleImage;
     * CreateContact only considers sending an image when it is true.
     */
    boolean changeImage = false;
    Dialog dialogSelectCity;
    Spinner spinnerProvince;
    Spinner spinnerCity;
    /**
     * Ids of the city and province last confirmed in the city dialog; -1 means none chosen, which
     * matches the id of the placeholder rows.
     */
    int cityId = -1;
    int provinceId = -1;
    /**
     * Spinner backing lists; index 0 is always a placeholder row with id -1. The loaders replace
     * these references with new lists, so code reads them through the field rather than keeping a
     * copy.
     */
    ArrayList<Province> provinceList = new ArrayList<>();
    ArrayList<Province> cityList = new ArrayList<>();
    /**
     * Parent container kept so setBlurView can blur it behind the photo-source sheet.
     */
    ViewGroup container;
    Dialog dialogSendInformation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: findView must run before initValue, because initValue and
        // initDialogSelectCity use the bound views.
        this.container = container;
        view = inflater.inflate(R.layout.add_client, container, false);
        findView();
        initValue();
        setBlurView();
        initDialogSendInformation();
        return view;
    }

    private void findView() {
        titleDialogAddContact = view.findViewById(R.id.title);
        save = view.findViewById(R.id.save);
        txtAddPhoto = view.findViewById(R.id.txtAddPhoto);
        txtBirthdayEdit = view.findViewById(R.id.txtBirthdayEdit);
        birthdayDissmiss = view.findViewById(R.id.birthdayDissmiss);
        nameInputLayout = view.findViewById(R.id.nameInputLayout);
        nameEdit = view.findViewById(R.id.nameEdit);
        phoneInputLayout = view.findViewById(R.id.phoneInputLayout);
        emailInputLayout = view.findViewById(R.id.emailInputLayout);
        internalNoteInputLayout = view.findViewById(R.id.internalNoteInputLayout);
        allergensInputLayout = view.findViewById(R.id.allergensInputLayout);
        postCodeInputLayout = view.findViewById(R.id.postCodeInputLayout);
        cityInputLayout = view.findViewById(R.id.cityInputLayout);
        addressInputLayout = view.findViewById(R.id.addressInputLayout);
        phoneEdit = view.findViewById(R.id.phoneEdit);
        emailEdit = view.findViewById(R.id.emailEdit);
        internalNoteEdit = view.findViewById(R.id.internalNoteEdit);
        allergensNoteEdit = view.findViewById(R.id.allergensNoteEdit);
        addressEdit = view.findViewById(R.id.addressEdit);
        postCodeEdit = view.findViewById(R.id.postCodeEdit);
        cityEdit = view.findViewById(R.id.cityEdit);
        circleImage = view.findViewById(R.id.circleImage);
        addContactDismiss = view.findViewById(R.id.addContactDissmiss);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        blurView = view.findViewById(R.id.blurView);
        camera = view.findViewById(R.id.camera);
        gallery = view.findViewById(R.id.gallery);
        linearBlur = view.findViewById(R.id.linearBlur);

        // Both fields react when they gain focus: the phone field runs checkVerifyPhone and the
        // city field opens the city dialog rather than taking typed input.
        phoneEdit.setOnFocusChangeListener(this);
        cityEdit.setOnFocusChangeListener(this);
    }

    /**
     * Reads the arguments, sets the title, wires the click listeners, starts loading provinces and
     * builds the city dialog.
     */
    private void initValue() {
        if (getArguments() != null) {
            clients = getArguments().getParcelableArrayList("clients");
        }

        titleDialogAddContact.setText(getResources().getString(R.string.text_add_contact));
        // These sections of the add_client layout are hidden on this screen.
        view.findViewById(R.id.lnrSwitch).setVisibility(View.GONE);
        view.findViewById(R.id.lnrImage).setVisibility(View.GONE);
        view.findViewById(R.id.cardDelete).setVisibility(View.GONE);

        save .setTypeface(Operations.sans);
        save.setOnClickListener(this);
        circleImage.setOnClickListener(this);
        txtAddPhoto.setOnClickListener(this);
        txtBirthdayEdit.setOnClickListener(this);
        birthdayDissmiss.setOnClickListener(this);
        addContactDismiss.setOnClickListener(this);
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);

        // The province download runs in the background, and its onPostExecute runs later on the
        // main thread, so the city dialog built on the next line always exists when the result
        // arrives.
        new GetProvincesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        initDialogSelectCity();

        // App-specific external pictures directory, so the path stays the same for every photo.
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
    }

    /**
     * Builds the "sending details" dialog once; setEnabledViews(false) shows it while a save is in
     * flight and setEnabledViews(true) dismisses it.
     */
    private void initDialogSendInformation(){
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView button = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progress = dialogSendInformation.findViewById(R.id.Progress);

        // The progress bar is shown while the icon and the close button are hidden, so the dialog
        // has no control that closes it.
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));
        // Returning true for every key event consumes them all, back included, so the dialog can't
        // be closed by key while the request runs.
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.KEYCODE_BACK) {
                }
                return true;
            }
        });
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp));
        // Touching outside does not close it either; only setEnabledViews(true) does.
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setBlurView() {
        // Blurs the container behind blurView with radius 1; the view is only made visible when
        // the photo-source sheet opens.
        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from every view that registered this fragment as its listener.
        switch (view.getId()) {
            case R.id.txtBirthday:
               dialogBirthday();
                break;
            case R.id.txtBirthdayEdit:
                dialogBirthday();
                break;
            case R.id.birthdayDissmiss:
                // Clearing the text also removes the birthday from the request, because
                // CreateContact only sends a birthday when this field is not empty.
                txtBirthdayEdit.setText("");
                break;
            case R.id.addContactDissmiss:
               gotoClientsFrag();
                break;
            case R.id.txtAddPhoto:
                // The label text doubles as state: after a successful crop it holds the delete
                // icon, so a tap asks to remove the photo; otherwise it opens the camera/gallery
                // sheet.
                if (txtAddPhoto.getText().equals(getResources().getString(R.string.icon_delete_2))) {
                    showDialogDelete();
                } else {
                    cameraOrGallery();
                }
                break;
            case R.id.save:
                // Saving needs both the empty-field check and the duplicate-phone check to pass; a
                // true result from Operations.checkField on the phone then stops the save with no
                // toast.
                if (checkNotEmptyFields() && checkNotPhoneExist()) {
                    if (Operations.checkField(getActivity(), String.valueOf(phoneEdit.getText()), phoneInputLayout, 0))
                        return;
                } else {
                    // With the sending dialog not shown this only dismisses nothing; it keeps the
                    // UI unblocked before the toast.
                    setEnabledViews(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG).show();
                    return;
                }
                clearFocusAndError();
                // With a connection, the blocking dialog is shown at once and CreateContact starts
                // 500 ms later; hideKeyboard runs right away, before the task starts.
                if (Connectivity.isConnected(getActivity())) {
                    setEnabledViews(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CreateContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        }
                    }, 500);
                    Operations.hideKeyboard(getActivity());
                } else {
                    setEnabledViews(true);
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
                break;
            case R.id.circleImage:
                cameraOrGallery();
                break;
            case R.id.blurView:
                // Closes the photo-source sheet: slides linearBlur down, and only when the
                // animation ends hides blurView and sets it fully transparent. Fill-after keeps
                // the sheet at its end position until then.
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
                linearBlur.startAnimation(animation);
                break;
            case R.id.camera:
                // Without camera permission the request goes out with code 2, and
                // onRequestPermissionsResult opens the camera if it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_FROM_CAMERA);
                }else{
                    Operations.goToCameraActivity(AddClient.this, REQUEST_CAMERA, Operations.pictureNameCache);
                }
                break;
            case R.id.gallery:
                // Only the write permission is checked, but both storage permissions are
                // requested; code 3 resumes in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_FROM_GALLERY);
                }else {
                    intentGallery();
                }
                break;
        }
    }

    /**
     * Sets the error on a layout with the whole message drawn in the app's sans typeface through a
     * span covering index 0 to its length.
     */
    private void showError(TextInputLayout textInputLayout, String massage) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(massage);
        ssb.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textInputLayout.setError(ssb);
    }

    private void ShowLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Hides the loading panel and shows the error panel; used by the province and city loaders
     * when a load fails.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    //-------------------------------------------------------------------------
    //--------------------------Clear Focus and Error--------------------------
    //-------------------------------------------------------------------------
    private void clearFocusAndError() {
        nameEdit.clearFocus();
        phoneEdit.clearFocus();
        emailEdit.clearFocus();
        internalNoteEdit.clearFocus();
        allergensNoteEdit.clearFocus();
        addressEdit.clearFocus();
        postCodeEdit.clearFocus();
        cityEdit.clearFocus();

        nameInputLayout.setError(null);
        phoneInputLayout.setError(null);
        emailInputLayout.setError(null);
        internalNoteInputLayout.setError(null);
        allergensInputLayout.setError(null);
        addressInputLayout.setError(null);
        cityInputLayout.setError(null);
        postCodeInputLayout.setError(null);
    }

    //-------------------------------------------------------------------------
    //--------------------------set Enabled Views-------------------------------
    //-------------------------------------------------------------------------
    private void setEnabledViews(boolean Enabled) {
        if (dialogSendInformation == null)
            return;
        if (Enabled){
            dialogSendInformation.dismiss();
        }else {
            dialogSendInformation.show();
        }
    }

    //-------------------------------------------------------------------------
    //-----------------------------check Not Phone exist-----------------------
    //-------------------------------------------------------------------------
    private boolean checkNotPhoneExist() {
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < clients.size(); i++) {
            for (int j = 0; j < clients.get(i).contact.size(); j++) {
                set.add(clients.get(i).contact.get(j).mobilePhone);
            }
        }
        if (set.contains(phoneEdit.getText().toString())) {
            Operations.focusOnView(phoneInputLayout);
            showError(phoneInputLayout, getResources().getString(R.string.error_phone_exist));
            return false;
        } else
            return true;
    }

    //-------------------------------------------------------------------------
    //-----------------------------Check Not Empty Fields----------------------
    //-------------------------------------------------------------------------
    private boolean checkNotEmptyFields() {
        //name
        if (TextUtils.isEmpty(nameEdit.getText())) {
            showError(nameInputLayout, getResources().getString(R.string.error_name_family));
            nameInputLayout.requestFocus();
            return false;
        } else {
            nameInputLayout.setErrorEnabled(false);
        }
        //phone
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            showError(phoneInputLayout, getResources().getString(R.string.error_phone));
            phoneInputLayout.requestFocus();
            return false;
        } else {
            phoneInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Opens a Persian date picker, preset to the last confirmed birthday if there is one. OK
     * writes the date as year, month and day joined by " / " with Persian digits; CreateContact
     * splits on that same separator, so the two formats must change together.
     */
    private void dialogBirthday() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final PersianDatePicker persianDatePicker = dialog.findViewById(R.id.datePicker);
        if (persianCalendarBirthday != null)
            persianDatePicker.setDisplayPersianDate(persianCalendarBirthday);
        RelativeLayout cancel = dialog.findViewById(R.id.cancelbut);
        dialog.setCancelable(true);
        // Back cancels the dialog but a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RelativeLayout ok = dialog.findViewById(R.id.okbut);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                persianCalendarBirthday = persianDatePicker.getDisplayPersianDate();
                txtBirthdayEdit.setText(Operations.ReplaceNumEnToFa(
                        persianCalendarBirthday.getPersianYear() + " / " +
                                persianCalendarBirthday.getPersianMonth() + " / " +
                                persianCalendarBirthday.getPersianDay()));
                birthdayDissmiss.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the province/city dialog once; it is reused each time the city field gains focus.
     * Both spinners start with only the placeholder row until the loaders fill them.
     */
    private void initDialogSelectCity() {
        dialogSelectCity = new Dialog(getActivity());
        dialogSelectCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectCity.setContentView(R.layout.dialog_select_city);
        TextView titr = dialogSelectCity.findViewById(R.id.titr);
        TextView cancel = dialogSelectCity.findViewById(R.id.cancel);
        TextView ok = dialogSelectCity.findViewById(R.id.ok);

        RelativeLayout cancelLayout = dialogSelectCity.findViewById(R.id.cancelbut);
        RelativeLayout okLayout = dialogSelectCity.findViewById(R.id.okbut);
        spinnerCity = dialogSelectCity.findViewById(R.id.spinner_city);
        spinnerProvince = dialogSelectCity.findViewById(R.id.spinner_province);

        cityEdit.setOnFocusChangeListener(this);

        Province province = new Province();
        province.id = -1;
        province.parentId = -1;
        province.name = getResources().getString(R.string.text_select);
        provinceList.add(0, province);
        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner, provinceList));

        Province city = new Province();
        city.id = -1;
        city.parentId = -1;
        city.name = getResources().getString(R.string.text_select);
        cityList.add(0, city);
        spinnerCity.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner, cityList));

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Counts selection callbacks so the first, which a Spinner delivers for its initial
            // selection, does not start a city download; every later province choice fetches its
            // cities without the error panel.
            int check = 0;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                check++;
                if (check > 1)
                    new GetCitiesAsync(provinceList.get(i).id,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cancel.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        titr.setTypeface(Operations.sans_medium);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectCity.dismiss();
            }
        });
        // OK always closes the dialog; only a real city (id not -1) is stored, together with the
        // province selected at that moment. Picking the placeholder shows a toast and keeps the
        // earlier choice.
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectCity.dismiss();
                if (((Province) spinnerCity.getSelectedItem()).id != -1) {
                    cityEdit.setText(((Province) spinnerCity.getSelectedItem()).name);
                    cityId = ((Province) spinnerCity.getSelectedItem()).id;
                    provinceId = ((Province) spinnerProvince.getSelectedItem()).id;
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_select_province_and_cities), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Clearing focus on close lets the next tap on the city field gain focus again and reopen
        // the dialog, since it opens only when focus is gained.
        dialogSelectCity.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cityEdit.clearFocus();
            }
        });
        dialogSelectCity.setCancelable(true);
        // Back cancels the dialog, but a touch outside does not.
        dialogSelectCity.setCanceledOnTouchOutside(false);
        dialogSelectCity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Confirms removal of the chosen photo. Yes loads the avatar drawable into circleImage, puts
     * the edit icon back on the label and lets circleImage open the picker again.
     */
    private void showDialogDelete() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView layout_no = dialog.findViewById(R.id.Button_No_Card);
        TextView Button_Yes = dialog.findViewById(R.id.Button_Yes);
        TextView Button_No = dialog.findViewById(R.id.Button_No);
        TextView Icon = dialog.findViewById(R.id.icon);
        TextView txtTitle = dialog.findViewById(R.id.titr_Paeein);
        txtTitle.setTypeface(Operations.sans);
        Button_Yes.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);
        Icon.setTypeface(Operations.styley);
        txtTitle.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        Button_Yes.setText(getResources().getString(R.string.yes));
        Button_No.setText(getResources().getString(R.string.no));
        layout_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlideApp.with(getActivity())
                        .asBitmap()
                        .load(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                circleImage.setImageBitmap(resource);
                                txtAddPhoto.setText(getResources().getString(R.string.icon_edit));
                                // changeImage stays true here; CreateContact still leaves the
                                // image out when the shown bitmap matches the avatar resource's by
                                // sameAs.
                                changeImage = true;
                                circleImage.setOnClickListener(AddClient.this);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Handles focus gained on the city and phone fields; losing focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.cityEdit:
                if (b) {
                    // Before showing the dialog, both spinners are moved back to the rows whose
                    // ids match the saved provinceId and cityId. A changed province selection here
                    // can fire the province listener and reload the cities.
                    for (int i = 0; i < provinceList.size(); i++) {
                        if (provinceList.get(i).id == provinceId) {
                            spinnerProvince.setSelection(i);
                        }
                    }
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).id == cityId) {
                            spinnerCity.setSelection(i);
                        }
                    }
                    dialogSelectCity.show();
                }
                break;
            case R.id.phoneEdit:
                if (b) {
                    Operations.checkVerifyPhone(phoneEdit);
                }
        }
    }

    /**
     * Posted to linearBlur so it runs on the main thread after the pending layout pass. It makes
     * blurView visible and opaque, then slides the sheet up and keeps it there.
     */
    private void cameraOrGallery(){
        linearBlur.post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                animation.setFillAfter(true);
                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1);
                linearBlur.startAnimation(animation);
            }
        });
    }

    /**
     * Opens a chooser for any app that returns an image; the result comes back under
     * REQUEST_GALLERY.
     */
    private void intentGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_GALLERY:
                // Only a successful pick with a content Uri starts the crop; a cancel leaves the
                // current photo unchanged.
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // The result comes back under request code UCrop.REQUEST_CROP, handled below. An aspect of 1.6
                    // by 1.6 is 1:1, so the crop is square, with a maximum of 1200x1200 px, saved
                    // as JPEG at quality 100 into file.
                    UCrop.of(data.getData(), Uri.fromFile(file)).withOptions(options).withAspectRatio(1.6f, 1.6f).withMaxResultSize(1200, 1200).start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            case REQUEST_CAMERA:
                // The crop source here is file itself, with file also as the output, so the
                // cropped picture overwrites it in place.
                if (resultCode == Activity.RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file)).withOptions(options).withAspectRatio(1.6f, 1.6f).withMaxResultSize(1200, 1200).start(getActivity(), this, UCrop.REQUEST_CROP);
                }
                break;
            // After a successful crop, waits 200 ms, closes the photo-source sheet by running
            // blurView's click handler, then loads the cropped file into circleImage.
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blurView.callOnClick();

                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(file)
                                    .placeholder(R.drawable.avatar)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            circleImage.setImageBitmap(resource);
                                            // From now on the label shows the delete icon and
                                            // circleImage has no click listener, so only the label
                                            // reacts, offering to delete the photo.
                                            txtAddPhoto.setText(getResources().getString(R.string.icon_delete_2));
                                            changeImage = true;
                                            circleImage.setOnClickListener(null);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    }, 200);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // On a crop error the error is read from the intent and nothing else happens;
                    // the photo and label stay as they were.
                    UCrop.getError(data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_FROM_CAMERA:
                // Only the first result is checked; for the gallery request that is the write
                // permission, listed first in the request.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Operations.goToCameraActivity(AddClient.this, REQUEST_CAMERA, Operations.pictureNameCache);
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_FROM_GALLERY:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    intentGallery();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_gallery), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //-------------------------------------------------------------------------
    //--------------------------return to ClientsFrag--------------------------
    //-------------------------------------------------------------------------
    private void gotoClientsFrag() {
        Operations.onBackPressedFragment(AddClient.this);
    }

    //-------------------------------------------------------------------------
    //------------------------------Create Contact-----------------------------
    //-------------------------------------------------------------------------
    private class CreateContact extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                // Name, phone and email are trimmed; the notes, allergens, address, postal code
                // and city name are sent as typed.
                jsonObject.put("fullName", String.valueOf(nameEdit.getText()).trim());
                jsonObject.put("mobilePhone", String.valueOf(phoneEdit.getText()).trim());
                jsonObject.put("email", String.valueOf(emailEdit.getText()).trim());
                if (!TextUtils.isEmpty(txtBirthdayEdit.getText())) {
                    // The displayed date is split back into numbers and sent as yyyyMMdd with
                    // month and day zero-padded. For example 1370 / 5 / 9 becomes "13700509", and
                    // 1370 / 11 / 23 becomes "13701123". An empty birthday leaves the key out
                    // entirely.
                    String[] date = txtBirthdayEdit.getText().toString().split(" / ");
                    int year = Integer.parseInt(date[0]);
                    int month = Integer.parseInt(date[1]);
                    int day = Integer.parseInt(date[2]);
                    jsonObject.put("birthday", String.valueOf(year) + ((month < 10) ? "0" + month : month) + ((day < 10) ? "0" + day : day));
                }
                jsonObject.put("internalNotes", String.valueOf(internalNoteEdit.getText()));
                jsonObject.put("alergens", String.valueOf(allergensNoteEdit.getText()));
                jsonObject.put("address", String.valueOf(addressEdit.getText()));
                jsonObject.put("postalCode", postCodeEdit.getText().toString());
                // cityId is sent only after a city was confirmed in the dialog; cityName is always
                // sent, even if empty.
                if (cityId != -1)
                    jsonObject.put("cityId", cityId);
                jsonObject.put("cityName", String.valueOf(cityEdit.getText()));
                MultipartBody requestBody;
                // The photo is attached only when changeImage is set and the shown bitmap is not
                // the same, by Bitmap.sameAs, as the avatar resource's bitmap.
                if (changeImage && !((BitmapDrawable) circleImage.getDrawable()).getBitmap().sameAs(((BitmapDrawable) getResources().getDrawable(R.drawable.avatar)).getBitmap())) {
                     RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    // The form part "model" holds the JSON text; the image part is named "image",
                    // with filename "userImage" and type image/jpeg, streamed from file.
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", jsonObject.toString())
                            .addFormDataPart("image", "userImage", image)
                            .build();
                }else{
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", jsonObject.toString())
                            .build();
                }
                request = new Request.Builder().url(httpBase.apiCreateContact).post(requestBody).build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] Params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is read here for every response, and response is kept, so
                // onPostExecute can still branch on its code.
                return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The blocking dialog is dismissed first on every outcome, so the form is usable again
            // whatever happens next.
            setEnabledViews(true);
            try {
                if (response != null) {
                    // A success needs both a 2xx code and a body. The shared client-list refresh
                    // is started if one is set, any exception from it is ignored, and the screen
                    // closes either way.
                    if (response.isSuccessful() && o != null) {
                        try {
                            if (Operations.getClientsAsync != null)
                                Operations.getClientsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        } catch (Exception ignored) {
                        }
                        gotoClientsFrag();
                    } else if (response.code() == 400) {
                        // A 400 response carries an "errors" array whose "field" values match the
                        // JSON keys sent in onPreExecute. Each matched field gets its message on
                        // its layout and is focused, so with errors for fullName then email both
                        // show and email is focused last. Birthday has no layout and gets a toast.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray errors = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject jsonObjectError = errors.getJSONObject(i);
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("fullName") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(nameInputLayout);
                                showError(nameInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("mobilePhone") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(phoneInputLayout);
                                showError(phoneInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("email") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(emailInputLayout);
                                showError(emailInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("birthday") && !jsonObjectError.isNull("message")) {
                                Toast.makeText(getActivity(), jsonObjectError.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("internalNotes") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(internalNoteInputLayout);
                                showError(internalNoteInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("alergens") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(allergensInputLayout);
                                showError(allergensInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("address") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(addressInputLayout);
                                showError(addressInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("postalCode") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(postCodeInputLayout);
                                showError(postCodeInputLayout, jsonObjectError.getString("message"));
                            }
                            if (!jsonObjectError.isNull("field") && jsonObjectError.getString("field").equals("cityName") && !jsonObjectError.isNull("message")) {
                                Operations.focusOnView(cityInputLayout);
                                showError(cityInputLayout, jsonObjectError.getString("message"));
                            }
                        }
                        // A 400 with an empty errors array falls back to the generic connection
                        // error dialog.
                        if (errors.length() == 0) {
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    } else if (response.code() == 409) {
                        Operations.focusOnView(phoneInputLayout);
                        showError(phoneInputLayout, getResources().getString(R.string.error_phone_exist));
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

    //-------------------------------------------------------------------------
    //------------------------------Get Provinces------------------------------
    //-------------------------------------------------------------------------
    private class GetProvincesAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetProvinceAndCities).get().build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] Params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is returned only for a 2xx response; otherwise null is returned and
                // onPostExecute shows the error panel.
                if (response.isSuccessful())
                    return response.body().string();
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
                        // The save button is made visible only here, after the province list
                        // loaded.
                        save.setVisibility(View.VISIBLE);
                        JSONArray items = new JSONObject(String.valueOf(o)).getJSONArray("items");
                        provinceList.clear();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Only Province fields marked with @Expose are read from the JSON.
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();
                        // Assigns a new list to the field, so the placeholder has to be added
                        // again and a new adapter set; the dialog's spinner and its listener then
                        // use this list.
                        provinceList = gson.fromJson(items.toString(), new TypeToken<ArrayList<Province>>() {
                        }.getType());
                        Province province = new Province();
                        province.id = -1;
                        province.parentId = -1;
                        province.name = getResources().getString(R.string.text_select);
                        provinceList.add(0, province);
                        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner, provinceList));
                        // Selects the row matching provinceId; with provinceId at -1 that is the
                        // placeholder at index 0.
                        for (int i = 0; i < provinceList.size(); i++) {
                            if (provinceList.get(i).id == provinceId) {
                                spinnerProvince.setSelection(i);
                            }
                        }
                        // In this screen cityId is -1 until the city dialog's OK sets it, so the
                        // first load hides both panels here; a set cityId instead loads that
                        // province's cities with the error panel on.
                        if (cityId == -1) {
                            loadingProgress.setVisibility(View.GONE);
                            Error.setVisibility(View.GONE);
                        } else {
                            new GetCitiesAsync(provinceId,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        }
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

    //-------------------------------------------------------------------------
    //----------------------------Get provinceId Cities------------------------
    //-------------------------------------------------------------------------
    private class GetCitiesAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int provinceId;
        boolean isShowError;
        public GetCitiesAsync(int provinceId,boolean isShowError) {
            this.provinceId = provinceId;
            this.isShowError = isShowError;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // The province id is appended to the same endpoint, so province 7 requests that
                // URL followed by "7", and the placeholder's -1 gives that URL followed by "-1".
                request = new Request.Builder().url(httpBase.apiGetProvinceAndCities + provinceId).get().build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] Params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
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
                        JSONArray items = new JSONObject(String.valueOf(o)).getJSONArray("items");
                        cityList.clear();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();
                        // Like the province load, this assigns a new list to the field, adds the
                        // placeholder again and sets a new adapter.
                        cityList = gson.fromJson(items.toString(), new TypeToken<ArrayList<Province>>() {
                        }.getType());
                        Province province = new Province();
                        province.id = -1;
                        province.parentId = -1;
                        province.name = getResources().getString(R.string.text_select);
                        cityList.add(0, province);
                        spinnerCity.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner, cityList));
                        // With a saved city, its row is selected and its name written back into
                        // the city field; if the new list has no such id, both stay unchanged.
                        if (cityId != -1) {
                            for (int i = 0; i < cityList.size(); i++) {
                                if (cityList.get(i).id == cityId) {
                                    cityEdit.setText(cityList.get(i).name);
                                    spinnerCity.setSelection(i);
                                }
                            }
                        }
                        // A successful city load always hides both panels, whichever caller
                        // started it.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        if (isShowError)
                            showError();
                    }
                } else {
                    if (isShowError)
                        showError();
                }
            } catch (Exception e) {
                if (isShowError)
                    showError();
            }
        }
    }
}
