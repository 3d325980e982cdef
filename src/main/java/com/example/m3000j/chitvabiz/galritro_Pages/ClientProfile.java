/*
 * Shows one client's profile, loaded from the server by the "id" argument, and lets the user edit
 * it, change its pictures or delete the client. onCreateView binds the page and starts
 * DetailContact after a short delay. That task's result replaces detail and feeds setData, which
 * fills the page and builds the appointment and payment lists. The full-screen edit dialog is
 * built on the first edit tap: it fetches provinces (and the saved province's cities), collects
 * the form values, and UpdateContact sends them as a multipart PUT before the profile is reloaded.
 * Cover and portfolio images go through a camera or gallery pick, then a UCrop step, and the
 * static status flag tells onActivityResult where the crop lands. Fields such as detail, cityId,
 * provinceId, changeImage and the two image files carry state between these steps, and the
 * blocking dialog driven by setEnabledViews covers most network calls.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.SpinnerAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.BackgroundDrawable.BackgroundDrawable;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideRequests;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.CountingRequestBody;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroDurationPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDatePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.chitva_GUI.Switch.CustomSwitch;
import com.example.m3000j.chitvabiz.galritro_Model.ClientService;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.Province;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * A single onClick switch serves every clickable view, both on the page and inside the edit
 * dialog, because each registers this fragment as its listener. onFocusChange does the same for
 * the city and phone fields. Both switches key on view ids, so a new clickable view needs its own
 * case here as well as its setOnClickListener call.
 */
public class ClientProfile extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Root view inflated in onCreateView; findView looks up every page widget from it, so it must
     * be set before findView runs.
     */
    private View view;
    /**
     * Parent passed to onCreateView, kept so the navigation helpers can hand it to
     * Operations.addFragment as the container for the next screen.
     */
    private ViewGroup container;

    /**
     * Fields such as save, txtAddPhoto, txtBirthdayEdit, birthdayDismiss, txtDelete and
     * addContactDismiss live in the edit dialog and are only bound by findViewDialog. They are
     * null until the first edit tap builds that dialog.
     */
    private TextView back, save, txtMessage, txtCall, txtEdit, txtNameFamily, txtBlocked, txtCalendar, txtNoShows, txtAddPhoto, txtBirthdayEdit, birthdayDismiss,
            txtCancelled, txtFinished, txtBookings, txtDelete, txtRevenueClient, txtMessageBlast, txtNoPaymentsYet, txtPhoneNumber, addContactDismiss,
            txtEmail, txtBirthday, txtInternalNote, txtAllergens, txtAddress, txtPostCode, txtCity;
    /**
     * circleClientProfile is the avatar on the page; circleImage is the editable avatar inside the
     * edit dialog, whose bitmap UpdateContact compares against the default avatar.
     */
    private CircleImageView circleClientProfile, circleImage;
    /**
     * recyclerView shows the read-only photo strip on the page; recyclerViewAddPhotoClient is the
     * dialog's strip with the trailing add tile.
     */
    private RecyclerView recyclerView, recyclerAppointment, recyclerPayment, recyclerViewAddPhotoClient;
    private RelativeLayout rltNoAppointments, rltEmail, rltBirthday, rltAllergens, rltAddress;
    private LinearLayout loadingProgress, lnrImage, lnrMoreAppointment, lnrMorePayment, Error, lnrSwitch;
    private CardView tryAgain;
    /**
     * Edit-form inputs, bound by findViewDialog and read by UpdateContact in onPreExecute to build
     * the request body.
     */
    private AppCompatEditText nameEdit, phoneEdit, emailEdit, cityEdit, allergensNoteEdit, internalNoteEdit, addressEdit, postCodeEdit;
    /**
     * adapter feeds the page strip without an add tile; adapterAddPhoto feeds the dialog strip
     * with one. Both read detail.photos directly, so after that list changes both must be
     * notified.
     */
    private AdapterPhotoClient adapter, adapterAddPhoto;
    private Animation animFadeIn;
    /**
     * Client id taken from the "id" argument; it appears in the detail URL, the photo upload
     * query, the delete bodies and the update model. It stays 0 when no arguments were supplied.
     */
    private int id;
    /**
     * Profile data from the server. DetailContact replaces the whole object, while the birthday
     * picker, the birthday clear button and the photo tasks change it in place.
     */
    private ClientService detail;
    /**
     * Flattened appointment rows built by initArrayAllAppointments. AdapterAppointments and
     * isConflictTimes index into it by adapter position, so its order is the display order.
     */
    ArrayList<ModelAllAppointments> allAppointments;
    /**
     * Last date confirmed in the birthday picker; detail.birthday is recomputed from it when OK is
     * pressed.
     */
    private PersianCalendar persianCalendarBirthday;
    private CustomSwitch switchNoMoreBooking;
    private TextInputLayout nameInputLayout, phoneInputLayout, emailInputLayout, cityInputLayout, internalNoteInputLayout, allergensInputLayout, addressInputLayout, postCodeInputLayout;

    //==================================================================================Dialog

    BlurView blurView;
    /**
     * Root of the edit dialog, used as the blur source so the camera/gallery sheet blurs the form
     * behind it.
     */
    ViewGroup viewGroup;
    /**
     * dialogEdit is built lazily on the first edit tap. dialogSendInformation is created in
     * onCreateView and serves as the blocking "sending" dialog. dialogSendingPhoto shows upload
     * progress, and dialogSelectCity holds the province and city spinners.
     */
    Dialog dialogEdit, dialogSendInformation, dialogSelectCity, dialogSendingPhoto;
    LinearLayout linearBlur;
    /**
     * camera and gallery are the two choices in the slide-up sheet. percent and progressBar belong
     * to the upload dialog and are updated from SendPhotoAsync.onProgressUpdate.
     */
    TextView camera, gallery, percent;
    ProgressBar progressBar;

    //==================================================================================

    private static final int PERMISSION_REQUEST_FROM_CAMERA = 1;
    private static final int PERMISSION_REQUEST_FROM_GALLERY = 3;
    /**
     * Request code for the camera capture, passed to Operations.goToCameraActivity and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CAMERA = 2200;
    /**
     * Request code for the gallery chooser started by intentGallery.
     */
    public static final int REQUEST_GALLERY = 2000;
    /**
     * Set to true only when the dialog's cover image is replaced by a crop or reset to the avatar.
     * UpdateContact attaches an image part or a RemoveImage flag only when it is true.
     */
    private boolean changeImage = false;
    /**
     * Tracks which pick is in progress: -1 for none, ADD_PHOTO_COVER for the dialog avatar,
     * ADD_INTO_PHOTOS for a portfolio photo. It must be set before cameraOrGallery opens the
     * sheet. Being static, its value is shared by every instance of this fragment. The crop
     * handler's switch uses the literals 1 and 2, which must stay equal to these two constants.
     */
    private static byte status = -1;
    private static final byte ADD_PHOTO_COVER = 1;
    private static final byte ADD_INTO_PHOTOS = 2;

    /**
     * file (picture.jpg) receives camera shots and cover crops and is what UpdateContact uploads;
     * filePortfolio (picture_2.jpg) receives portfolio crops and is what SendPhotoAsync uploads.
     * Both paths are set in initValue under the app's external pictures directory.
     */
    File file, filePortfolio;

    //=================================================
    private void findView() {
        back = view.findViewById(R.id.back);
        txtEdit = view.findViewById(R.id.txtEdit);
        txtNameFamily = view.findViewById(R.id.txtNameFamily);
        txtBlocked = view.findViewById(R.id.txtBlocked);
        txtCalendar = view.findViewById(R.id.txtCalendar);
        txtCall = view.findViewById(R.id.txtCall);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtNoShows = view.findViewById(R.id.txtNoShows);
        txtCancelled = view.findViewById(R.id.txtCancelled);
        txtFinished = view.findViewById(R.id.txtFinished);
        txtBookings = view.findViewById(R.id.txtBookings);
        txtRevenueClient = view.findViewById(R.id.txtRevenueClient);
        txtMessageBlast = view.findViewById(R.id.txtMessageBlast);
        txtNoPaymentsYet = view.findViewById(R.id.txtNoPaymentsYet);
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        circleClientProfile = view.findViewById(R.id.circleClientProfile);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerAppointment = view.findViewById(R.id.recyclerAppointment);
        recyclerPayment = view.findViewById(R.id.recyclerPayment);
        rltNoAppointments = view.findViewById(R.id.rltNoAppointments);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        lnrImage = view.findViewById(R.id.lnrImage);
        lnrMoreAppointment = view.findViewById(R.id.lnrMoreAppointment);
        lnrMorePayment = view.findViewById(R.id.lnrMorePayment);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
        rltEmail = view.findViewById(R.id.rltEmail);
        txtEmail = view.findViewById(R.id.txtEmail);
        rltBirthday = view.findViewById(R.id.rltBirthday);
        rltAllergens = view.findViewById(R.id.rltAllergens);
        txtBirthday = view.findViewById(R.id.txtBirthday);
        txtInternalNote = view.findViewById(R.id.txtInternalNote);
        txtAllergens = view.findViewById(R.id.txtAllergens);
        rltAddress = view.findViewById(R.id.rltAddress);
        txtCity = view.findViewById(R.id.txtCity);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtPostCode = view.findViewById(R.id.txtPostCode);

    }
    //============================================================================================
    private void initValue() {
        // Without arguments, id keeps its default of 0 and every request is built with that value.
        if (getArguments() != null) {
            id = getArguments().getInt("id");
        }

        // The fragment tag selects the mode, so the fragment must be added with a tag. Opened from
        // appointment details, both edit and new-appointment are hidden. Opened from an
        // appointment, only edit is hidden. Otherwise both are shown. The same tag later chooses
        // the tags of the fragments this one opens.
        if (getTag().equals(Operations.ClientProfileInAppointmentDetail)) {
            txtEdit.setVisibility(View.GONE);
            txtCalendar.setVisibility(View.GONE);
        }else if (getTag().equals(Operations.ClientProfileInAppointment)) {
            txtEdit.setVisibility(View.GONE);
            txtCalendar.setVisibility(View.VISIBLE);
        }else {
            txtEdit.setVisibility(View.VISIBLE);
            txtCalendar.setVisibility(View.VISIBLE);
        }

        Operations.ReplaceNumEnToFa(txtNameFamily.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtNoShows.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtCancelled.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtFinished.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtBookings.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtRevenueClient.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtMessageBlast.getText().toString().trim());
        Operations.ReplaceNumEnToFa(txtNoPaymentsYet.getText().toString().trim());

        // Registered here rather than in findView because findView only looks views up; all of
        // these clicks are handled by the onClick switch.
        back.setOnClickListener(this);
        txtCalendar.setOnClickListener(this);
        txtCall.setOnClickListener(this);
        txtMessage.setOnClickListener(this);
        txtMessageBlast.setOnClickListener(this);
        txtEdit.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        lnrMoreAppointment.setOnClickListener(this);
        lnrMorePayment.setOnClickListener(this);
        // Loaded once and reused by setData as the entrance animation for each optional section.
        animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        // Both files share the app-specific pictures directory, so every crop overwrites the
        // previous file of the same name.
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
        filePortfolio = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture_2.jpg");
        // An empty ClientService is held until DetailContact replaces it, so handlers that read
        // detail before the load finishes see default field values.
        detail = new ClientService();
    }
    //=========================================================================================
    private void initRecyclerView() {
        // Called from setData only when detail.photos is non-empty. Each call creates a fresh
        // adapter, so adapter remains null while a client has had no photos since the page loaded.
        adapter = new AdapterPhotoClient(false);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    //=============================================================================================
    private void initDialogEdit() {
        // The dialog uses a full-screen no-title theme with a transparent background and a custom
        // window animation. The helper order matters. findViewDialog must come first because the
        // other helpers use its views. The province fetch is started before initDialogSelectCity
        // creates the spinners, which is safe because the task's result is handled on the main
        // thread only after this method returns.
        dialogEdit = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
        dialogEdit.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEdit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEdit.setContentView(R.layout.add_client);

        findViewDialog();
        initValueDialogEdit();
        setBlurView();
        initRecyclerClient();
        initDialogSendFile();
        // The executor's third argument is the AsyncTask parameter array, which these tasks
        // ignore; null is passed here as in every other launch.
        new GetProvincesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        initDialogSelectCity();

        dialogEdit.show();

    }
    //=========================================================================================
    private void findViewDialog() {
        // Each id below comes from the add_client layout, so dialogEdit.findViewById must be used
        // rather than the page view.
        viewGroup = dialogEdit.findViewById(R.id.root);
        save = dialogEdit.findViewById(R.id.save);
        addContactDismiss = dialogEdit.findViewById(R.id.addContactDissmiss);
        txtAddPhoto = dialogEdit.findViewById(R.id.txtAddPhoto);
        txtBirthdayEdit = dialogEdit.findViewById(R.id.txtBirthdayEdit);
        birthdayDismiss = dialogEdit.findViewById(R.id.birthdayDissmiss);
        txtDelete = dialogEdit.findViewById(R.id.txtDelete);
        nameEdit = dialogEdit.findViewById(R.id.nameEdit);
        AppCompatEditText familyEdit = dialogEdit.findViewById(R.id.familyEdit);
        phoneEdit = dialogEdit.findViewById(R.id.phoneEdit);
        emailEdit = dialogEdit.findViewById(R.id.emailEdit);
        internalNoteEdit = dialogEdit.findViewById(R.id.internalNoteEdit);
        allergensNoteEdit = dialogEdit.findViewById(R.id.allergensNoteEdit);
        addressEdit = dialogEdit.findViewById(R.id.addressEdit);
        postCodeEdit = dialogEdit.findViewById(R.id.postCodeEdit);
        cityEdit = dialogEdit.findViewById(R.id.cityEdit);
        recyclerViewAddPhotoClient = dialogEdit.findViewById(R.id.recyclerViewAddPhotoClient);
        circleImage = dialogEdit.findViewById(R.id.circleImage);
        lnrSwitch = dialogEdit.findViewById(R.id.lnrSwitch);
        switchNoMoreBooking = dialogEdit.findViewById(R.id.switchNoMoreBooking);
        nameInputLayout = dialogEdit.findViewById(R.id.nameInputLayout);
        phoneInputLayout = dialogEdit.findViewById(R.id.phoneInputLayout);
        emailInputLayout = dialogEdit.findViewById(R.id.emailInputLayout);
        cityInputLayout = dialogEdit.findViewById(R.id.cityInputLayout);
        internalNoteInputLayout = dialogEdit.findViewById(R.id.internalNoteInputLayout);
        allergensInputLayout = dialogEdit.findViewById(R.id.allergensInputLayout);
        addressInputLayout = dialogEdit.findViewById(R.id.addressInputLayout);
        postCodeInputLayout = dialogEdit.findViewById(R.id.postCodeInputLayout);

        blurView = dialogEdit.findViewById(R.id.blurView);
        camera = dialogEdit.findViewById(R.id.camera);
        gallery = dialogEdit.findViewById(R.id.gallery);
        linearBlur = dialogEdit.findViewById(R.id.linearBlur);

        // Registering focus on the phone field lets onFocusChange run Operations.checkVerifyPhone
        // whenever the field gains focus.
        phoneEdit.setOnFocusChangeListener(this);


    }
    //===========================================================================
    private void setBlurView() {
        // The blur samples viewGroup, the dialog root, with a radius of 1 through the RenderScript
        // algorithm. Passing false to setHasFixedTransformationMatrix keeps the blur tracking the
        // layout as the sheet animates.
        blurView.setupWith(viewGroup)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }
    //===================================================================================
    private void initValueDialogEdit() {

        // Limits the postal code to 10 characters at input time, so longer values can never reach
        // UpdateContact.
        postCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        switchNoMoreBooking.setTypeface(Operations.sans);
        save.setTypeface(Operations.sans);
        // Prefills the form from detail. Name and phone are set unconditionally; the optional
        // fields below are set only when non-null, so an empty string from the server leaves the
        // field blank in either case.
        nameEdit.setText(detail.fullName);
        switchNoMoreBooking.setChecked(detail.isBlocked);
        phoneEdit.setText(detail.mobilePhone);

        // The birthday text is copied from the page label, which setData formats as "year / month
        // / day". dialogBirthday and UpdateContact both split this text on " / ", so that
        // separator must not change.
        if (detail.birthday != 0) {
            String birthday = txtBirthday.getText().toString();
            txtBirthdayEdit.setText(Operations.ReplaceNumEnToFa(birthday));
            birthdayDismiss.setVisibility(View.VISIBLE);
        }

        if (detail.internalNotes != null)
            internalNoteEdit.setText(Operations.ReplaceNumEnToFa(detail.internalNotes));

        if (detail.cityName != null)
            cityEdit.setText(Operations.ReplaceNumEnToFa(detail.cityName));

        if (detail.address != null)
            addressEdit.setText(Operations.ReplaceNumEnToFa(detail.address));

        if (detail.postalCode != null)
            postCodeEdit.setText(detail.postalCode);

        if (detail.alergens != null)
            allergensNoteEdit.setText(Operations.ReplaceNumEnToFa(detail.alergens));

        if (detail.email != null)
            emailEdit.setText(Operations.ReplaceNumEnToFa(detail.email));

        // Every dialog control routes into the shared onClick. circleImage's listener is later
        // removed when a cover image exists and restored when the cover is deleted.
        save.setOnClickListener(this);
        addContactDismiss.setOnClickListener(this);
        circleImage.setOnClickListener(this);
        txtAddPhoto.setOnClickListener(this);
        txtBirthdayEdit.setOnClickListener(this);
        txtDelete.setOnClickListener(this);
        birthdayDismiss.setOnClickListener(this);
        lnrSwitch.setOnClickListener(this);
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
    }

    //===================================================================================
    private void initRecyclerClient() {
        // The dialog strip passes true so getItemCount adds a trailing add tile after the photos.
        adapterAddPhoto = new AdapterPhotoClient(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewAddPhotoClient.setLayoutManager(horizontalLayoutManager);
        recyclerViewAddPhotoClient.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAddPhotoClient.setAdapter(adapterAddPhoto);
    }
    //=======================================================================
    private void initRecyclerPayments() {
        // The payments adapter reads detail.payments.items directly, so it is created only after
        // setData has confirmed that list is non-empty.
        AdapterPayments adapterPayments = new AdapterPayments();
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerPayment.setItemAnimator(new DefaultItemAnimator());
        recyclerPayment.setLayoutManager(verticalLayoutManager);
        recyclerPayment.setAdapter(adapterPayments);
    }

    //=========================================================================
    private void initArrayAllAppointments() {
        // Converts each server appointment into a display row whose start and end are DTime
        // values, with a duration index measured in 15-minute slots. The list is rebuilt from
        // scratch on every setData call.
        allAppointments = new ArrayList<>();

        for (ClientService.ModelAppointment modelAppointment : detail.appointments.items) {
            ModelAllAppointments modelAllAppointments = new ModelAllAppointments();
            modelAllAppointments.groupId = modelAppointment.id;
            modelAllAppointments.dayOfYear = Operations.getDayValues(modelAppointment.dayOfYear);
            modelAllAppointments.status = modelAppointment.status;

            // Times arrive as "HH:mm:ss" and are parsed with Locale.US so digits parse the same
            // under any device locale. For example, "09:30:00" becomes DTime(9, 30).
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            try {
                Date date1 = simpleDateFormat.parse(modelAppointment.startTime);
                Date date2 = simpleDateFormat.parse(modelAppointment.endTime);

                modelAllAppointments.startTime = new DTime(date1.getHours(), date1.getMinutes());
                modelAllAppointments.endTime = new DTime(date2.getHours(), date2.getMinutes());
                // Stores the duration as a zero-based index of 15-minute slots. For example, 09:00
                // to 10:00 is 60 minutes, and 60 / 15 - 1 gives 3. AdapterAppointments uses this
                // index into the duration picker's labels, and Operations.getEndTime uses it to
                // compute end times.
                modelAllAppointments.duration = new Operations.getTimeBetweenTimes(getActivity(), modelAllAppointments.startTime, modelAllAppointments.endTime).getMin() / 15 - 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            modelAllAppointments.borderColor = modelAppointment.borderColor;

            modelAllAppointments.serviceName = modelAppointment.serviceName;
            modelAllAppointments.price = modelAppointment.price;
            modelAllAppointments.priceType = modelAppointment.priceType;
            modelAllAppointments.description = modelAppointment.description;

            allAppointments.add(modelAllAppointments);
        }

        // The appointments adapter is attached only after allAppointments is fully built, since
        // its getItemCount reads that list's size.
        initRecyclerAppointments();
    }
    //====================================================
    private void initRecyclerAppointments() {
        AdapterAppointments adapterAppointments = new AdapterAppointments();
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerAppointment.setItemAnimator(new DefaultItemAnimator());
        recyclerAppointment.setLayoutManager(verticalLayoutManager);
        recyclerAppointment.setAdapter(adapterAppointments);
    }
    //===================================================================================================================
    private void initDialogSendFile() {
        // Upload progress dialog for portfolio photos. It shows a percentage and a determinate
        // bar, which showDialogSendingPhoto resets and SendPhotoAsync advances.
        dialogSendingPhoto = new Dialog(getActivity());
        dialogSendingPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendingPhoto.setContentView(R.layout.dialog_send_file);

        TextView titr = dialogSendingPhoto.findViewById(R.id.titr);
        TextView icon = dialogSendingPhoto.findViewById(R.id.icon);
        ProgressBar progressBar1 = dialogSendingPhoto.findViewById(R.id.Progress);
        percent = dialogSendingPhoto.findViewById(R.id.percent);
        progressBar = dialogSendingPhoto.findViewById(R.id.progress2);

        progressBar1.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        percent.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);

        titr.setText(getResources().getString(R.string.sending_image));

        // Returning true for every key consumes the back key as well. Together with
        // setCanceledOnTouchOutside(false), this means only code can dismiss the dialog while an
        // upload runs.
        dialogSendingPhoto.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return true;
            }
        });

        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp));

        // Tints the determinate bar's drawable with the dark theme green using SRC_IN, so only the
        // drawn progress takes the colour.
        progressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.themeGreenDark), PorterDuff.Mode.SRC_IN);

        dialogSendingPhoto.setCanceledOnTouchOutside(false);
        dialogSendingPhoto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    //======================================================================================================================
    private void initDialogSendInformation() {
        // Blocking dialog shown during updates, deletes and photo removal. Its close button is
        // hidden, and the key listener below swallows the back key, so setEnabledViews(true) or
        // showDialogSendInformation(false) must be called on every exit path of the tasks that
        // show it.
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);

        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView buttonYes = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progressBar1 = dialogSendInformation.findViewById(R.id.Progress);

        progressBar1.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        buttonYes.setTypeface(Operations.sans);

        buttonYes.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return true;
            }
        });

        // The button card is hidden so the dialog offers no way to close it by hand.
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
    //=================================================
    ArrayList<Province> provinceList = new ArrayList<>();
    ArrayList<Province> cityList = new ArrayList<>();
    Spinner spinnerCity, spinnerProvince;
    /**
     * -1 means nothing chosen. setData copies any non-zero server ids in, the city dialog's OK
     * button updates both, and UpdateContact sends cityId only when it is not -1.
     */
    int cityId = -1, provinceId = -1;

    /**
     * Builds the province/city chooser. It must run after findViewDialog because it registers the
     * focus listener on cityEdit, which is what opens this dialog.
     */
    private void initDialogSelectCity() {

        dialogSelectCity = new Dialog(getActivity());
        dialogSelectCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectCity.setContentView(R.layout.dialog_select_city);

        TextView titr = dialogSelectCity.findViewById(R.id.titr);
        TextView txtCancel = dialogSelectCity.findViewById(R.id.cancel);
        TextView txtOk = dialogSelectCity.findViewById(R.id.ok);
        RelativeLayout cancelBut = dialogSelectCity.findViewById(R.id.cancelbut);
        RelativeLayout okBut = dialogSelectCity.findViewById(R.id.okbut);

        spinnerCity = dialogSelectCity.findViewById(R.id.spinner_city);
        spinnerProvince = dialogSelectCity.findViewById(R.id.spinner_province);

        cityEdit.setOnFocusChangeListener(this);

        // Placeholder rows with id -1 give both spinners a selectable item before the network
        // lists arrive. The OK handler treats id -1 as no choice.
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

        // Spinner reports a selection once when its adapter is first set. The check counter skips
        // that first call, and only later selections fetch cities. For example, the initial report
        // makes check 1 and is ignored; the user's first real pick makes it 2 and starts
        // GetCitiesAsync. These fetches pass false for isShowError, so a failure leaves the
        // current city list in place without showing the page error pane.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int check = 0;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                check++;
                if (check > 1) {
                    new GetCitiesAsync(provinceList.get(i).id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txtCancel.setTypeface(Operations.sans);
        txtOk.setTypeface(Operations.sans_medium);
        titr.setTypeface(Operations.sans_medium);

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectCity.dismiss();
            }
        });

        // The dialog closes in either case. Only a real city (id not -1) is copied into cityEdit
        // together with both ids; otherwise a toast asks for a province and city, and the previous
        // choice is kept.
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectCity.dismiss();
                if (((Province) spinnerCity.getSelectedItem()).id != -1) {
                    cityEdit.setText(((Province) spinnerCity.getSelectedItem()).name);
                    cityId = ((Province) spinnerCity.getSelectedItem()).id;
                    provinceId = ((Province) spinnerProvince.getSelectedItem()).id;
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_select_province_and_cities), Toast.LENGTH_LONG).show();


            }
        });

        // Clearing focus on dismiss lets the next tap on cityEdit gain focus again, which is what
        // fires onFocusChange and reopens this dialog.
        dialogSelectCity.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cityEdit.clearFocus();
            }
        });

        // Back closes the chooser but a touch outside does not, so the user cannot dismiss it by
        // accident.
        dialogSelectCity.setCancelable(true);
        dialogSelectCity.setCanceledOnTouchOutside(false);
        dialogSelectCity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //=================================================
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The call order matters: views must be bound before initValue registers listeners, and
        // the blocking dialog must exist before any task can show or dismiss it.
        this.container = container;
        view = inflater.inflate(R.layout.fragment_client_profile, container, false);

        findView();
        initValue();
        // Built here rather than with the edit dialog because client deletion and photo removal
        // also show it.
        initDialogSendInformation();
        getData();

        return view;
    }
    //=======================================================================================
    private void getData() {

        if (Connectivity.isConnected(getActivity())) {
            ShowLoading();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DetailContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);

            Operations.hideKeyboard(getActivity());
        } else {
            showError();
        }
    }
    //==========================================================================================
    @Override
    public void onClick(View v) {
        // Page and dialog ids share this switch; dialog cases such as save or camera can only fire
        // after initDialogEdit has created those views.
        switch (v.getId()) {
            case R.id.back: {
                Operations.onBackPressedFragment(this);
            }
            break;

            // Builds the dialog on the first tap, then loads the current image into circleImage
            // with the disk and memory caches disabled so a freshly replaced image is not served
            // stale. When an image exists, txtAddPhoto is switched to the delete icon and tapping
            // the avatar is disabled; the txtAddPhoto case later compares its text to pick delete
            // or add.
            case R.id.txtEdit: {
                if (dialogEdit == null)
                    initDialogEdit();

                GlideApp.with(getActivity())
                        .asBitmap()
                        .load(detail.imageUrl)
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                circleImage.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

                if (detail.imageUrl != null) {
                    txtAddPhoto.setText(getResources().getString(R.string.icon_delete_2));
                    circleImage.setOnClickListener(null);
                }

                // Clears focus and the name, phone and email errors left over from an earlier edit
                // session before the dialog reappears.
                clearFocusAndError();

                dialogEdit.show();
            }
            break;

            case R.id.txtCalendar: {
                gotoSetNewTimeAppointmentFrag();
            }
            break;

            case R.id.txtCall: {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + detail.mobilePhone));
                startActivity(callIntent);
            }
            break;

            case R.id.txtMessage: {
                // Opens the messaging app through the mms-sms content type, passing the client's
                // number in the "address" extra.
                Intent smsSIntent = new Intent(Intent.ACTION_VIEW);
                smsSIntent.setType("vnd.android-dir/mms-sms");
                smsSIntent.putExtra("address", detail.mobilePhone);
                startActivity(smsSIntent);
            }
            break;

            case R.id.txtMessageBlast: {
                Toast.makeText(getActivity(), "on MessageBlast Clicked", Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.tryAgain: {
                getData();
            }
            break;

            case R.id.addContactDissmiss: {
                dialogEdit.dismiss();
            }
            break;

            // Local checks run first: a non-empty name and, when given, a valid email.
            // Operations.checkField then validates the phone and returns true on a problem, which
            // stops the save. Once online, the blocking dialog is shown and UpdateContact starts
            // after 500 ms; offline, an error dialog is shown instead.
            case R.id.save: {
                if (checkNotEmptyFields()) {
                    clearFocusAndError();

                    if (Operations.checkField(getActivity(), String.valueOf(phoneEdit.getText()), phoneInputLayout, 0))
                        return;

                    if (Connectivity.isConnected(getActivity())) {
                        setEnabledViews(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new UpdateContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            }
                        }, 500);

                        Operations.hideKeyboard(getActivity());
                    } else {
                        setEnabledViews(true);

                        Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                getResources().getString(R.string.icon_error_connection),
                                getActivity());
                    }
                }
            }
            break;

            // The icon text doubles as state: while it equals the delete icon a cover exists and a
            // tap asks to remove it; otherwise the tap starts a cover pick.
            case R.id.txtAddPhoto: {
                if (txtAddPhoto.getText().toString().equals(getResources().getString(R.string.icon_delete_2)))
                    showDialogDeleteCover();
                else {
                    status = ADD_PHOTO_COVER;
                    cameraOrGallery();
                }
            }
            break;

            case R.id.txtBirthdayEdit: {
                dialogBirthday();
            }
            break;

            // Clearing sets detail.birthday to 0 and empties the text. UpdateContact then omits
            // the birthday field, and dialogBirthday opens on its default date.
            case R.id.birthdayDissmiss: {
                txtBirthdayEdit.setText("");
                detail.birthday = 0;
                birthdayDismiss.setVisibility(View.GONE);
            }
            break;

            case R.id.txtDelete: {
                dialogDeleteClient();
            }
            break;

            // Tapping the whole row toggles the switch, so the user does not have to hit the
            // switch itself.
            case R.id.lnrSwitch: {
                switchNoMoreBooking.setChecked(!switchNoMoreBooking.isChecked());
            }
            break;

            // Slides the camera/gallery sheet down and, when the animation ends, hides the blur
            // layer and zeroes its alpha. The crop handler triggers this case through
            // blurView.callOnClick to close the sheet.
            case R.id.blurView: {
                Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                slideDownAnimation.setFillAfter(true);
                linearBlur.startAnimation(slideDownAnimation);
            }
            break;

            // ContextCompat.checkSelfPermission returns -1 (PERMISSION_DENIED) when the camera is
            // not granted; the capture then continues from onRequestPermissionsResult once the
            // user grants it.
            case R.id.camera: {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == -1)
                    this.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_FROM_CAMERA);
                else
                    Operations.goToCameraActivity(ClientProfile.this, REQUEST_CAMERA, Operations.pictureNameCache);
            }
            break;

            // Gallery access is gated on the write-storage permission. Read and write are
            // requested together, but only the first result (write) is checked when the answer
            // arrives.
            case R.id.gallery: {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
                    ClientProfile.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_FROM_GALLERY);
                else
                    intentGallery();
            }
            break;

            // The avatar behaves like the add-photo icon while no cover exists. Its listener is
            // removed once a cover is set, so this case only fires while the avatar shows the
            // default image.
            case R.id.circleImage: {
                status = ADD_PHOTO_COVER;
                cameraOrGallery();
            }
            break;

            case R.id.lnrMoreAppointment: {
                gotoClientMoreAppointment();
            }
            break;

            case R.id.lnrMorePayment: {
                gotoClientMorePayment();
            }
            break;

        }
    }
    //======================================================================================================
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters here; losing focus is ignored.
        switch (v.getId()) {
            case R.id.cityEdit: {
                if (hasFocus) {
                    // Preselects the spinner rows whose ids match the saved provinceId and cityId
                    // before showing the chooser. The loops do not stop at a match, so with
                    // duplicate ids the last one wins; with no match the current selection stays.
                    for (int i = 0; i < provinceList.size(); i++)
                        if (provinceList.get(i).id == provinceId)
                            spinnerProvince.setSelection(i);

                    for (int j = 0; j < cityList.size(); j++)
                        if (cityList.get(j).id == cityId)
                            spinnerCity.setSelection(j);

                    dialogSelectCity.show();
                }
            }
            break;

            case R.id.phoneEdit: {
                if (hasFocus) {
                    Operations.checkVerifyPhone(phoneEdit);
                }
            }
            break;
        }
    }
    //====================================================================================================
    private void showDialogDeleteCover() {
        // Asks before clearing the dialog's cover image. Yes loads the bundled avatar into
        // circleImage; once it is ready, the icon returns to edit, tapping the avatar is
        // re-enabled and changeImage is set. Nothing is sent here: UpdateContact later sees the
        // avatar bitmap and sends RemoveImage.
        Dialog dialogDeleteAttached = new Dialog(getActivity());
        dialogDeleteAttached.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteAttached.setContentView(R.layout.dialog_delete_item);

        CardView buttonNoCard = dialogDeleteAttached.findViewById(R.id.Button_No_Card);
        TextView buttonYes = dialogDeleteAttached.findViewById(R.id.Button_Yes);
        TextView buttonNo = dialogDeleteAttached.findViewById(R.id.Button_No);
        TextView icon = dialogDeleteAttached.findViewById(R.id.icon);
        TextView titrPaeein = dialogDeleteAttached.findViewById(R.id.titr_Paeein);

        icon.setTypeface(Operations.styley);
        titrPaeein.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo.setTypeface(Operations.sans_medium);

        titrPaeein.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo.setText(getResources().getString(R.string.no));

        buttonNoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteAttached.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteAttached.dismiss();

                GlideApp.with(getActivity())
                        .asBitmap()
                        .load(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                circleImage.setImageBitmap(resource);
                                txtAddPhoto.setText(getResources().getString(R.string.icon_edit));
                                circleImage.setOnClickListener(ClientProfile.this);
                                changeImage = true;
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }
        });

        dialogDeleteAttached.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDeleteAttached.show();
    }
    //===================================================================================================
    private void setData() {
        // Fills the page from detail and toggles each optional section. With no image URL the
        // bundled avatar is loaded through the same Glide path, so the circle view is set the same
        // way in both cases.
        if (detail.imageUrl != null) {
            GlideApp.with(getActivity())
                    .asBitmap()
                    .load(detail.imageUrl)
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            circleClientProfile.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {

            GlideApp.with(getActivity())
                    .asBitmap()
                    .load(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            circleClientProfile.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        // The server uses 0 for no city or province, so such values keep the -1 sentinel the city
        // chooser and UpdateContact expect.
        if (detail.cityId != 0)
            cityId = detail.cityId;
        if (detail.provinceId != 0)
            provinceId = detail.provinceId;

        // Visibility is set in both branches so a reload after unblocking hides the label again.
        if (detail.isBlocked) {
            txtBlocked.setVisibility(View.VISIBLE);
        } else txtBlocked.setVisibility(View.GONE);

        // Name and phone are written only when non-empty, so otherwise the layout's existing text
        // stays.
        if (detail.fullName != null && !detail.fullName.equals(""))
            txtNameFamily.setText(detail.fullName);

        if (detail.mobilePhone != null && !detail.mobilePhone.equals(""))
            txtPhoneNumber.setText(Operations.ReplaceNumEnToFa(detail.mobilePhone));

        if (detail.email != null && !detail.email.equals("")) {
            rltEmail.setVisibility(View.VISIBLE);
            rltEmail.setAnimation(animFadeIn);
            txtEmail.setText(detail.email);
        } else rltEmail.setVisibility(View.GONE);

        // The birthday is an int of the form year*10000 + month*100 + day, as dialogBirthday
        // builds it. For example, 13700509 is shown as "1370 / 5 / 9", and the edit dialog later
        // copies that text and parses it back.
        if (detail.birthday != 0) {
            rltBirthday.setVisibility(View.VISIBLE);
            rltBirthday.setAnimation(animFadeIn);

            Operations.YearMonthDate yearMonthDate = Operations.getDayValues(detail.birthday);

            txtBirthday.setText(Operations.ReplaceNumEnToFa(yearMonthDate.getYear() + " / " + yearMonthDate.getMonth() + " / " + yearMonthDate.getDate()));
        } else rltBirthday.setVisibility(View.GONE);

        if (detail.internalNotes != null && !detail.internalNotes.equals("")) {
            txtInternalNote.setVisibility(View.VISIBLE);
            txtInternalNote.setAnimation(animFadeIn);
            txtInternalNote.setText(detail.internalNotes);
        } else txtInternalNote.setVisibility(View.GONE);

        if (detail.alergens != null && !detail.alergens.equals("")) {
            rltAllergens.setVisibility(View.VISIBLE);
            rltAllergens.setAnimation(animFadeIn);
            txtAllergens.setText(detail.alergens);
        } else rltAllergens.setVisibility(View.GONE);

        // The address block appears when any of address, city or postal code is present; each line
        // inside it is then shown or hidden on its own.
        if ((detail.address != null && !detail.address.equals("")) || (detail.cityName != null && !detail.cityName.equals("")) || (detail.postalCode != null && !detail.postalCode.equals(""))) {
            rltAddress.setVisibility(View.VISIBLE);
            rltAddress.setAnimation(animFadeIn);

            if (detail.address != null && !detail.address.equals("")) {
                txtAddress.setVisibility(View.VISIBLE);
                txtAddress.setText(detail.address);
            } else txtAddress.setVisibility(View.GONE);

            if (detail.cityName != null && !detail.cityName.equals("")) {
                txtCity.setVisibility(View.VISIBLE);
                txtCity.setText(detail.cityName);
            } else txtCity.setVisibility(View.GONE);

            if (detail.postalCode != null && !detail.postalCode.equals("")) {
                txtPostCode.setVisibility(View.VISIBLE);
                txtPostCode.setText(Operations.ReplaceNumEnToFa(detail.postalCode));
            } else txtPostCode.setVisibility(View.GONE);


        } else rltAddress.setVisibility(View.GONE);

        // The page photo strip and its adapter are created only when photos exist; SendPhotoAsync
        // and DeletePhoto toggle lnrImage afterwards.
        if (!detail.photos.isEmpty()) {
            lnrImage.setVisibility(View.VISIBLE);
            initRecyclerView();
        } else lnrImage.setVisibility(View.GONE);

        // Counts and revenue are shown through ReplaceNumEnToFa, and revenue is first grouped by
        // Operations.decimalFormat.
        txtBookings.setText(Operations.ReplaceNumEnToFa(String.valueOf(detail.appointmentCount)));
        txtFinished.setText(Operations.ReplaceNumEnToFa(String.valueOf(detail.completedAppointmentCount)));
        txtCancelled.setText(Operations.ReplaceNumEnToFa(String.valueOf(detail.canceledAppointmentCount)));
        txtNoShows.setText(Operations.ReplaceNumEnToFa(String.valueOf(detail.noShowAppointmentCount)));
        txtRevenueClient.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(detail.totalIncome))));

        // The appointment rows and their adapter are built only for a non-empty list; otherwise
        // the empty-state view is shown.
        if (!detail.appointments.items.isEmpty()) {
            rltNoAppointments.setVisibility(View.GONE);
            initArrayAllAppointments();
        } else rltNoAppointments.setVisibility(View.VISIBLE);

        if (!detail.payments.items.isEmpty()) {
            txtNoPaymentsYet.setVisibility(View.GONE);
            initRecyclerPayments();
        } else txtNoPaymentsYet.setVisibility(View.VISIBLE);

        // hasMore comes from the server and decides whether the link to the full appointment list
        // is offered.
        if (detail.appointments.hasMore)
            lnrMoreAppointment.setVisibility(View.VISIBLE);
        else lnrMoreAppointment.setVisibility(View.GONE);

        if (detail.payments.hasMore)
            lnrMorePayment.setVisibility(View.VISIBLE);
        else lnrMorePayment.setVisibility(View.GONE);

        // Hiding the loading and error panes last means the page content is complete before it is
        // revealed.
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.GONE);
    }


    //=========================================================================
    private boolean isConflictTimes(int position) {
        int usedEndTimeHour = -1000;
        int usedEndTimeMinute = -1000;
        int usedStartTimeHour = 1000;
        int usedStartTimeMinute = 1000;

        // Rows with a different day or groupId are skipped. Earlier rows' ends are computed from
        // start plus duration index through Operations.getEndTime, while the current row's stored
        // endTime is used below.
        for (int i = 0; i < position; i++) {
            if (!allAppointments.get(i).dayOfYear.toString().equals(allAppointments.get(position).dayOfYear.toString()) || allAppointments.get(i).groupId != allAppointments.get(position).groupId)
                continue;
            DTime dTime = new DTime(allAppointments.get(i).startTime.getHour(), allAppointments.get(i).startTime.getMinute());
            DTime dateTime = Operations.getEndTime(dTime, allAppointments.get(i).duration);

            // Keeps the latest end by comparing hours first, then minutes within the same hour.
            if (usedEndTimeHour < dateTime.getHour()) {
                usedEndTimeHour = dateTime.getHour();
                usedEndTimeMinute = dateTime.getMinute();
            } else if (usedEndTimeHour == dateTime.getHour() && (usedEndTimeMinute < dateTime.getMinute())) {
                usedEndTimeHour = dateTime.getHour();
                usedEndTimeMinute = dateTime.getMinute();
            }
            // Keeps the earliest start with the same hour-then-minute comparison.
            if (usedStartTimeHour > dTime.getHour()) {
                usedStartTimeHour = dTime.getHour();
                usedStartTimeMinute = dTime.getMinute();
            } else if (usedStartTimeHour == dTime.getHour() && (usedStartTimeMinute > dTime.getMinute())) {
                usedStartTimeHour = dTime.getHour();
                usedStartTimeMinute = dTime.getMinute();
            }
        }

        // b0 is true when the row starts at or after the span's end, and b1 is true when it ends
        // at or before the span's start; a conflict is neither. For example, with an earlier
        // 09:00–10:00, a row at 09:30–10:30 conflicts, while one at 10:00–11:00 does not. Only the
        // overall span is compared, so with earlier rows at 09:00–10:00 and 11:00–12:00, a row at
        // 10:00–11:00 also counts as a conflict.
        boolean b0 = allAppointments.get(position).startTime.getHour() > usedEndTimeHour || (allAppointments.get(position).startTime.getHour() == usedEndTimeHour && (allAppointments.get(position).startTime.getMinute() >= usedEndTimeMinute));
        boolean b1 = allAppointments.get(position).endTime.getHour() < usedStartTimeHour || (allAppointments.get(position).endTime.getHour() == usedStartTimeHour && (allAppointments.get(position).endTime.getMinute() <= usedStartTimeMinute));

        return !(b0 || b1);
    }
    //=================================================
    private void dialogDeleteClient() {
        Dialog dialogDeleteAttached1 = new Dialog(getActivity());
        dialogDeleteAttached1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteAttached1.setContentView(R.layout.dialog_delete_item);

        CardView buttonNoCard = dialogDeleteAttached1.findViewById(R.id.Button_No_Card);
        TextView buttonYes = dialogDeleteAttached1.findViewById(R.id.Button_Yes);
        TextView buttonNo = dialogDeleteAttached1.findViewById(R.id.Button_No);
        TextView icon = dialogDeleteAttached1.findViewById(R.id.icon);
        TextView titrPaeein = dialogDeleteAttached1.findViewById(R.id.titr_Paeein);

        icon.setTypeface(Operations.styley);
        titrPaeein.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo.setTypeface(Operations.sans_medium);

        titrPaeein.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_client));
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo.setText(getResources().getString(R.string.no));

        buttonNoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteAttached1.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteAttached1.dismiss();
                setEnabledViews(false);

                if (Connectivity.isConnected(getActivity())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DeleteContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        }
                    }, 500);

                    Operations.hideKeyboard(getActivity());
                } else {
                    setEnabledViews(true);
                    showError();
                }

            }
        });

        dialogDeleteAttached1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDeleteAttached1.show();
    }
    //========================================================================
    private void showDialogSendingPhoto(boolean b) {
        if (!b)
            dialogSendingPhoto.dismiss();
        else {
            progressBar.setProgress(0);
            percent.setText(Operations.ReplaceNumEnToFa(0 + "%"));

            dialogSendingPhoto.show();
        }
    }
    //=========================================================================
    private void setEnabledViews(boolean isEnabled) {

        if (isEnabled)
            dialogSendInformation.dismiss();
        else
            dialogSendInformation.show();

    }
    //=========================================================================
    private void gotoSetNewTimeAppointmentFrag() {
        Fragment fragment = new SetAppointment();

        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("client", detail);
        fragment.setArguments(bundle1);

        String setAppointment = ClientProfile.this.getActivity().getClass().getSimpleName().equals(AddMenu.class.getSimpleName()) ? Operations.SetAppointment : Operations.SetAppointmentInClient;

        Operations.addFragment(ClientProfile.this, fragment, container, setAppointment, bundle1);
    }
    //=========================================================================
    private void dialogBirthday() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final PersianDatePicker persianDatePicker = dialog.findViewById(R.id.datePicker);

        if (detail.birthday != 0) {
            String[] s = txtBirthdayEdit.getText().toString().split(" / ");

            PersianCalendar persianCalendar = new PersianCalendar();
            persianCalendar.setPersianDate(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
            persianDatePicker.setDisplayPersianDate(persianCalendar);
        }

        RelativeLayout butOk = dialog.findViewById(R.id.okbut);
        RelativeLayout cancelBut = dialog.findViewById(R.id.cancelbut);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        butOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                persianCalendarBirthday = persianDatePicker.getDisplayPersianDate();
                // Encodes the date as year*10000 + month*100 + day. For example, 1370/5/9 becomes
                // 13700000 + 500 + 9 = 13700509, which setData decodes with
                // Operations.getDayValues.
                detail.birthday = persianCalendarBirthday.getPersianYear() * 10000 + persianCalendarBirthday.getPersianMonth() * 100 + persianCalendarBirthday.getPersianDay();
                txtBirthdayEdit.setText(Operations.ReplaceNumEnToFa(persianCalendarBirthday.getPersianYear() + " / " + persianCalendarBirthday.getPersianMonth() + " / " + persianCalendarBirthday.getPersianDay()));

                birthdayDismiss.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    //============================================
    private boolean checkNotEmptyFields() {
        boolean b = true;

        if (nameEdit.getText().toString().trim().length() == 0) {
            b = false;
            showError(nameInputLayout, getResources().getString(R.string.error_name_family));
        } else
            nameInputLayout.setError(null);

        if (emailEdit.getText().toString().trim().length() > 0 && !Operations.checkEmailVerify(emailEdit)) {
            b = false;
            showError(emailInputLayout, getResources().getString(R.string.text_invalid_email));
        } else emailInputLayout.setError(null);

        return b;
    }

    //============================================
    private void intentGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "انتخاب تصویر"), REQUEST_GALLERY);
    }
    //===================================================================================
    private void cameraOrGallery() {

        linearBlur.post(new Runnable() {
            @Override
            public void run() {
                Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                slideUpAnimation.setFillAfter(true);

                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1.0f);
                linearBlur.startAnimation(slideUpAnimation);
            }
        });
    }

    //==========================================
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_FROM_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Operations.goToCameraActivity(ClientProfile.this, REQUEST_CAMERA, Operations.pictureNameCache);

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_camera),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case PERMISSION_REQUEST_FROM_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    intentGallery();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_gallery), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    //==========================================
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (resultCode == RESULT_OK) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

                    // Camera shots are read from the cover file. The cover crop is square; the portfolio
                    // crop uses Operations.ratio:1. Both are capped at 1200x1200 and saved as JPEG
                    // at quality 100. A status of -1 starts no crop.
                    if (status == ADD_PHOTO_COVER)
                        UCrop.of(Uri.fromFile(file), Uri.fromFile(file)).withOptions(options).withAspectRatio(1, 1).withMaxResultSize(1200, 1200).start(getActivity(), this, UCrop.REQUEST_CROP);
                    else if (status == ADD_INTO_PHOTOS)
                        UCrop.of(Uri.fromFile(file), Uri.fromFile(filePortfolio)).withOptions(options).withAspectRatio(Operations.ratio, 1).withMaxResultSize(1200, 1200).start(getActivity(), this, UCrop.REQUEST_CROP);
                }
            }
            break;

            //************************************************************************************************

            case REQUEST_GALLERY: {
                if (resultCode == RESULT_OK) {
                    // Only a returned content Uri starts a crop; a result without one is ignored.
                    if (data.getData() != null) {
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                        options.setShowCropGrid(false);
                        options.setCompressionQuality(100);
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

                        if (status == ADD_PHOTO_COVER)
                            UCrop.of(data.getData(), Uri.fromFile(file)).withOptions(options).withAspectRatio(1, 1).withMaxResultSize(1200, 1200).start(getActivity(), this, UCrop.REQUEST_CROP);
                        else if (status == ADD_INTO_PHOTOS)
                            UCrop.of(data.getData(), Uri.fromFile(filePortfolio)).withOptions(options).withAspectRatio(Operations.ratio, 1).withMaxResultSize(1200, 1200).start(getActivity(), this, UCrop.REQUEST_CROP);
                    }
                }
            }
            break;

            // After 200 ms the sheet is closed through blurView.callOnClick. For a cover (1) the
            // cropped file is shown in the dialog avatar, changeImage is set and the icon turns to
            // delete; the upload waits until save. For a portfolio photo (2), after another 200 ms
            // the photo is uploaded at once if the device is online.
            case UCrop.REQUEST_CROP: {
                if (resultCode == RESULT_OK) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // callOnClick runs the blurView case of onClick, which plays the
                            // slide-down and hides the blur layer.
                            blurView.callOnClick();

                            switch (status) {
                                case 1: {
                                    GlideApp.with(getActivity())
                                            .asBitmap()
                                            .load(file)
                                            .placeholder(R.drawable.avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    circleImage.setImageBitmap(resource);
                                                    circleImage.setOnClickListener(null);
                                                    changeImage = true;
                                                    txtAddPhoto.setText(getResources().getString(R.string.icon_delete_2));
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                                }
                                            });
                                }
                                break;

                                case 2: {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            blurView.callOnClick();

                                            if (Connectivity.isConnected(getActivity())) {
                                                showDialogSendingPhoto(true);
                                                new SendPhotoAsync(filePortfolio).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                            } else {
                                                Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                                        getResources().getString(R.string.icon_error_connection),
                                                        getActivity());

                                            }
                                        }
                                    }, 200);
                                }
                                break;
                            }
                        }
                    }, 200);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
            }
            break;
        }
    }

    //======================================================================================================
    private class GetProvincesAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetProvinceAndCities)
                        .get()
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // mClient.newCall(...).execute() blocks, which is why it runs in doInBackground;
                // any exception leaves the result null.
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
                // AsyncTask makes fields written in doInBackground visible in onPostExecute, so
                // response can be checked here. A null response or a failed parse shows the page
                // error pane.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The save button is made visible here, once the province list has
                        // arrived.
                        save.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonArray1 = jsonObject.getJSONArray("items");

                        provinceList.clear();

                        GsonBuilder builder1 = new GsonBuilder();
                        // Only fields marked with Gson's @Expose are read from each item; other
                        // JSON keys are ignored.
                        builder1.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder1.create();

                        // Gson returns a new list, so the placeholder is prepended again and a new
                        // adapter is set; the old adapter still refers to the cleared list.
                        provinceList = gson.fromJson(jsonArray1.toString(), new TypeToken<ArrayList<Province>>() {
                        }.getType());

                        Province province = new Province();
                        province.id = -1;
                        province.parentId = -1;
                        province.name = "انتخاب کنید";
                        provinceList.add(0, province);

                        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner, provinceList));

                        // Restores the saved province selection; with provinceId -1 the
                        // placeholder row matches.
                        for (int i = 0; i < provinceList.size(); i++)
                            if (provinceList.get(i).id == provinceId)
                                spinnerProvince.setSelection(i);

                        if (cityId == -1) {
                            loadingProgress.setVisibility(View.GONE);
                            Error.setVisibility(View.GONE);
                        } else
                            new GetCitiesAsync(provinceId, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                    } else
                        showError();
                } else
                    showError();

            } catch (Exception e) {
                showError();
            }
        }
    }

    //============================================
    private class GetCitiesAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int provinceId;
        boolean isShowError;

        public GetCitiesAsync(int provinceId, boolean isShowError) {
            this.provinceId = provinceId;
            this.isShowError = isShowError;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetProvinceAndCities + this.provinceId)
                        .get()
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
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
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonArray1 = jsonObject.getJSONArray("items");

                        cityList.clear();

                        GsonBuilder builder1 = new GsonBuilder();
                        builder1.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder1.create();

                        cityList = gson.fromJson(jsonArray1.toString(), new TypeToken<ArrayList<Province>>() {
                        }.getType());

                        Province province = new Province();
                        province.id = -1;
                        province.parentId = -1;
                        province.name = "انتخاب کنید";
                        cityList.add(0, province);

                        spinnerCity.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner, cityList));

                        // When a city was saved, its row is selected and its name is written into
                        // cityEdit, replacing the city name prefilled from detail.
                        if (cityId != -1)
                            for (int i = 0; i < cityList.size(); i++)
                                if (cityList.get(i).id == cityId) {
                                    cityEdit.setText(cityList.get(i).name);
                                    spinnerCity.setSelection(i);
                                }

                        // Reaching here means the initial chooser data is complete, so any loading
                        // or error pane is cleared.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else if (isShowError)
                        showError();

                } else if (isShowError)
                    showError();

            } catch (Exception e) {
                if (isShowError)
                    showError();
            }
        }
    }

    //=========================================================================================================================================================
    private class SendPhotoAsync extends AsyncTask<Integer, Integer, String> {
        HttpBase httpBase;
        Request request;
        Response response;
        File file;

        public SendPhotoAsync(File file) {
            this.file = file;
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
        protected String doInBackground(Integer... integers) {
            try {

                RequestBody file_server = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "image.jpg", file_server)
                        .build();

                // The listener runs on the background thread while the body is written, so
                // publishProgress forwards the percentage to onProgressUpdate on the main thread.
                // Percent is 100 * written / length, for example 51200 of 204800 bytes gives 25. A
                // length of -1 makes the value negative, and such values are not published.
                CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        float progress = (100f * bytesWritten) / contentLength;

                        if (progress >= 0)
                            publishProgress(Math.round(progress));
                    }
                });

                // The client id travels as the "id" query parameter rather than in the form body.
                request = new Request.Builder()
                        .url(httpBase.apiClientSavePhoto + "?id=" + id)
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
        protected void onPostExecute(String o) {
            super.onPostExecute(o);

            // The progress dialog is dismissed first, so it closes whether the upload succeeded or
            // failed.
            showDialogSendingPhoto(false);

            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // The server's JSON must contain a non-null "url"; otherwise the upload
                        // counts as failed. On success both strips are refreshed. adapter is null
                        // if the page had no photos when it loaded, since initRecyclerView only
                        // runs for a non-empty list.
                        if (!jsonObject.isNull("url")) {
                            detail.photos.add(jsonObject.getString("url"));

                            adapterAddPhoto.notifyDataSetChanged();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            if (!detail.photos.isEmpty())
                                lnrImage.setVisibility(View.VISIBLE);
                            else
                                lnrImage.setVisibility(View.GONE);
                        } else
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                    getResources().getString(R.string.icon_error_connection),
                                    getActivity());

                    } else
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection),
                                getActivity());

                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection),
                            getActivity());

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection),
                        getActivity());
            }
        }

        /**
         * Runs on the main thread with the value from publishProgress, for example 25 shows "25%"
         * with Persian digits and moves the bar to 25.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            percent.setText(Operations.ReplaceNumEnToFa(String.valueOf(values[0])) + "%");
            progressBar.setProgress(values[0]);
        }
    }
    //============================================
    private class DeletePhoto extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int position;
        String fileName;

        public DeletePhoto(int position, String fileName) {
            this.position = position;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("name", this.fileName);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                request = new Request.Builder()
                        .url(httpBase.apiClientRemovePhoto)
                        .delete(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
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

            // The blocking dialog was shown by deletePhoto, so it is closed here before the result
            // is examined.
            showDialogSendInformation(false);

            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        if (detail.photos != null) {
                            // position was captured when the row was bound, so it must still point
                            // at the same photo when the response arrives.
                            detail.photos.remove(position);

                            adapterAddPhoto.notifyDataSetChanged();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            if (!detail.photos.isEmpty())
                                lnrImage.setVisibility(View.VISIBLE);
                            else
                                lnrImage.setVisibility(View.GONE);
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection),
                                getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection),
                            getActivity());
                }

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection),
                        getActivity());
            }
        }
    }

    //============================================
    private class DetailContact extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                jsonArray.put(jsonObject);

                request = new Request.Builder()
                        .url(httpBase.apiDetailContact + id)
                        .get()
                        .build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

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
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));

                        // Unlike the province parser, this Gson is built without the @Expose
                        // filter, so every matching field of ClientService is filled.
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        detail = gson.fromJson(jsonObject.toString(), new TypeToken<ClientService>() {
                        }.getType());

                        setData();

                    } else
                        showError();
                } else
                    showError();

            } catch (Exception e) {
                showError();
            }
        }
    }

    //============================================
    private class UpdateContact extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("fullName", nameEdit.getText().toString());
                jsonObject.put("mobilePhone", phoneEdit.getText().toString());
                jsonObject.put("email", emailEdit.getText().toString());

                // cityId is sent only when a real city has been chosen.
                if (cityId != -1)
                    jsonObject.put("cityId", cityId);

                jsonObject.put("address", addressEdit.getText().toString());
                jsonObject.put("postalCode", postCodeEdit.getText().toString());
                jsonObject.put("internalNotes", internalNoteEdit.getText().toString());
                jsonObject.put("alergens", allergensNoteEdit.getText().toString());

                // The birthday text is split on " / " and sent as a zero-padded yyyymmdd string.
                // For example, "1370 / 5 / 9" becomes "13700509" and "1370 / 11 / 23" becomes
                // "13701123". An empty text omits the field, which is how a cleared birthday is
                // sent.
                if (!TextUtils.isEmpty(txtBirthdayEdit.getText())) {
                    int year = 0;
                    int month = 0;
                    int day = 0;

                    String[] date = txtBirthdayEdit.getText().toString().split(" / ");

                    year = Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1]);
                    day = Integer.parseInt(date[2]);

                    jsonObject.put("birthday", String.valueOf(year) + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day));
                }

                jsonObject.put("isBlocked", switchNoMoreBooking.isChecked());

                jsonArray.put(jsonObject);

                RequestBody requestBody;

                // Image handling depends on changeImage. If the dialog avatar differs from the
                // bundled avatar, the cropped file is attached as "image". If it equals the
                // avatar, RemoveImage is set. Without a change, only the model part is sent.
                if (changeImage) {

                    // Bitmap.sameAs compares size, config and pixel data, so a cropped photo never
                    // matches the avatar. The cast works because setImageBitmap wraps the bitmap
                    // in a BitmapDrawable.
                    if (!(((BitmapDrawable) circleImage.getDrawable()).getBitmap()).sameAs(((BitmapDrawable) getResources().getDrawable(R.drawable.avatar)).getBitmap())) {
                        RequestBody file_server = RequestBody.create(MediaType.parse("image/jpeg"), file);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model", jsonObject.toString())
                                .addFormDataPart("image", "userImage", file_server)
                                .build();
                    } else {
                        jsonObject.put("RemoveImage", true);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model", jsonObject.toString())
                                .build();
                    }
                } else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", jsonObject.toString())
                            .build();
                }

                request = new Request.Builder()
                        .url(httpBase.apiUpdateContact)
                        .put(requestBody)
                        .build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();

                // A 400 body is also returned so its field errors can be shown next to the
                // matching inputs.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The blocking dialog is closed before any branch, so it never stays open after a
            // response.
            setEnabledViews(true);

            try {
                if (response != null) {
                    // On success the editor closes and the profile is reloaded under the loading
                    // pane. The shared client-list task is also re-run. An AsyncTask can only be
                    // executed once, so re-running a finished one throws, and the surrounding
                    // catch swallows that.
                    if (response.isSuccessful() && o != null) {
                        dialogEdit.dismiss();
                        ShowLoading();
                        new DetailContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                        try {
                            if (Operations.getClientsAsync != null)
                                Operations.getClientsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        } catch (Exception e) {
                        }

                        Toast.makeText(getActivity(), getResources().getString(R.string.text_edit_ok), Toast.LENGTH_SHORT).show();

                    } else if (response.code() == 400) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            if (jsonObject1.isNull("field"))
                                return;

                            if (jsonObject1.getString("field").equals("fullName") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(nameInputLayout);
                                showError(nameInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("mobilePhone") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(phoneInputLayout);
                                showError(phoneInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("email") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(emailInputLayout);
                                showError(emailInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("birthday") && !jsonObject1.isNull("message")) {
                                Toast.makeText(getActivity(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                            if (jsonObject1.getString("field").equals("internalNotes") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(internalNoteInputLayout);
                                showError(internalNoteInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("alergens") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(allergensInputLayout);
                                showError(allergensInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("address") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(addressInputLayout);
                                showError(addressInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("postCode") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(postCodeInputLayout);
                                showError(postCodeInputLayout, jsonObject1.getString("message"));
                            }

                            if (jsonObject1.getString("field").equals("cityName") && !jsonObject1.isNull("message")) {
                                Operations.focusOnView(cityInputLayout);
                                showError(cityInputLayout, jsonObject1.getString("message"));
                            }
                        }

                        if (jsonArray.length() == 0)
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                    getResources().getString(R.string.icon_error_connection),
                                    getActivity());

                    } else if (response.code() == 409) {
                        Operations.focusOnView(phoneInputLayout);
                        showError(phoneInputLayout, getResources().getString(R.string.error_phone_exist));

                    } else
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                getResources().getString(R.string.icon_error_connection),
                                getActivity());

                } else
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                            getResources().getString(R.string.icon_error_connection),
                            getActivity());

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                        getResources().getString(R.string.icon_error_connection),
                        getActivity());
            }
        }
    }

    //============================================
    private class DeleteContact extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                request = new Request.Builder()
                        .url(httpBase.apiDeleteContact)
                        .delete(body)
                        .build();

            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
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
                        try {
                            if (Operations.getClientsAsync != null)
                                Operations.getClientsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        } catch (Exception e) {
                        }

                        // The context and message are captured before popping the fragment,
                        // because a detached fragment can no longer return its activity or
                        // resources when the delayed runnable runs.
                        final Context context = getActivity();
                        final String deleteOk = getResources().getString(R.string.text_delete_ok);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setEnabledViews(true);
                                dialogEdit.dismiss();
                                Toast.makeText(context, deleteOk, Toast.LENGTH_SHORT).show();
                            }
                        }, 500);

                        Operations.onBackPressedFragment(ClientProfile.this);

                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection),
                                getActivity());

                        setEnabledViews(true);
                    }

                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection),
                            getActivity());

                    setEnabledViews(true);
                }

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection),
                        getActivity());

                setEnabledViews(true);
            }
        }
    }

    //============================================
    public class AdapterPhotoClient extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private boolean addAvailable;
        HttpBase httpBase;
        GlideRequests glideApp;

        public AdapterPhotoClient(boolean addAvailable) {
            this.addAvailable = addAvailable;
            httpBase = new HttpBase();
            // GlideRequests is bound to the activity once per adapter, and every photo row loads
            // through it.
            glideApp = GlideApp.with(getActivity());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.image_item, parent, false);
                return new MyView(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_item, parent, false);
                return new MyViewAdd(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            switch (getItemViewType(position)) {
                case 0: {

                    final MyView myView = (MyView) holder;
                    // Margins are applied on every bind, so recycled views always get the same
                    // spacing.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) getResources().getDimension(R.dimen._4sdp), (int) getResources().getDimension(R.dimen._10sdp),
                            (int) getResources().getDimension(R.dimen._4sdp), (int) getResources().getDimension(R.dimen._10sdp));
                    myView.frameRoot.setLayoutParams(params);

                    // The delete button appears only in the dialog strip; the status badge is
                    // hidden in both modes.
                    if (!addAvailable) {
                        myView.delete.setVisibility(View.GONE);
                        myView.status.setVisibility(View.GONE);
                    } else {
                        myView.delete.setVisibility(View.VISIBLE);
                        myView.status.setVisibility(View.GONE);
                    }

                    myView.delete.setTypeface(Operations.styley);
                    myView.status.setTypeface(Operations.styley);

                    // Photos load from the stored URL with Glide's default caching, unlike the
                    // avatar loads, which skip caches.
                    glideApp.load(detail.photos.get(position)).into(myView.image);

                    myView.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialogDeleteAttached2 = new Dialog(getActivity());
                            dialogDeleteAttached2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogDeleteAttached2.setContentView(R.layout.dialog_delete_item);

                            CardView buttonNoCard = dialogDeleteAttached2.findViewById(R.id.Button_No_Card);
                            TextView buttonYes = dialogDeleteAttached2.findViewById(R.id.Button_Yes);
                            TextView buttonNo = dialogDeleteAttached2.findViewById(R.id.Button_No);
                            TextView icon = dialogDeleteAttached2.findViewById(R.id.icon);
                            TextView titrPaeein = dialogDeleteAttached2.findViewById(R.id.titr_Paeein);

                            icon.setTypeface(Operations.styley);
                            titrPaeein.setTypeface(Operations.sans);
                            buttonYes.setTypeface(Operations.sans_medium);
                            buttonNo.setTypeface(Operations.sans_medium);

                            titrPaeein.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));
                            buttonYes.setText(getResources().getString(R.string.yes));
                            buttonNo.setText(getResources().getString(R.string.no));

                            // The file name sent to the server is the text after "name=" in the
                            // photo URL; a URL of the form x?name=y gives y. Every photo URL must
                            // contain "name=", or indexing the split result fails.
                            String s = detail.photos.get(position).split("name=")[1];

                            buttonNoCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogDeleteAttached2.dismiss();
                                }
                            });

                            buttonYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogDeleteAttached2.dismiss();

                                    // The 500 ms delay lets the confirmation dialog finish closing
                                    // before deletePhoto shows the blocking dialog.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            deletePhoto(position, s);
                                        }
                                    }, 500);

                                }
                            });

                            dialogDeleteAttached2.show();

                        }
                    });
                    break;
                }

                case 1: {

                    final MyViewAdd myViewAdd = (MyViewAdd) holder;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) getResources().getDimension(R.dimen._4sdp), (int) getResources().getDimension(R.dimen._10sdp),
                            (int) getResources().getDimension(R.dimen._4sdp), (int) getResources().getDimension(R.dimen._10sdp));
                    myViewAdd.frameRoot.setLayoutParams(params);

                    myViewAdd.add.setTypeface(Operations.styley);
                    // Tapping the add tile marks the pick as a portfolio photo before opening the
                    // camera/gallery sheet, so the crop result is uploaded instead of used as the
                    // cover.
                    myViewAdd.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            status = ADD_INTO_PHOTOS;
                            cameraOrGallery();
                        }
                    });

                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // The add tile adds one to the count only in the editable strip.
            if (!addAvailable)
                return detail.photos.size();
            else
                return detail.photos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The add tile is the item at index photos.size(), the last one; every other position
            // is a photo.
            if (!addAvailable)
                return 0;
            else if (position == detail.photos.size())
                return 1;
            else
                return 0;

        }

        public class MyView extends RecyclerView.ViewHolder {
            public FrameLayout frameRoot;
            public ImageView image;
            public TextView delete, status;
            CardView cardView;
            View view;

            public MyView(View view) {
                super(view);
                frameRoot = view.findViewById(R.id.frameRoot);
                image = view.findViewById(R.id.image);
                delete = view.findViewById(R.id.delete);
                status = view.findViewById(R.id.status);
                cardView = view.findViewById(R.id.cardView);
                this.view = view;
            }
        }

        public class MyViewAdd extends RecyclerView.ViewHolder {
            public FrameLayout frameRoot;
            public TextView add;
            CardView cardView;

            public MyViewAdd(View view) {
                super(view);
                frameRoot = view.findViewById(R.id.frameRoot);
                add = view.findViewById(R.id.add);
                cardView = view.findViewById(R.id.cardView);
            }
        }
    }

    //======================================================================================================
    public class AdapterAppointments extends RecyclerView.Adapter<AdapterAppointments.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_client_appointment, parent, false);
            return new AdapterAppointments.MyViewHolder(view);
        }

        @SuppressLint({"SetTextI18n", "StringFormatMatches"})
        @Override
        public void onBindViewHolder(@NonNull final AdapterAppointments.MyViewHolder holder, final int position) {

            // The staff line is hidden for every row on this screen.
            holder.lnrStaff.setVisibility(View.GONE);

            // The first row always starts a visit and has no predecessor, so the wait strip is
            // hidden.
            if (position == 0) {
                holder.lnrWait.setVisibility(View.GONE);
                holder.txtWait.setVisibility(View.GONE);
                holder.txtMonth.setVisibility(View.VISIBLE);
                holder.txtDay.setVisibility(View.VISIBLE);
                holder.txtStatus.setVisibility(View.VISIBLE);

            } else {
                if (allAppointments.get(position).dayOfYear.toString().equals(allAppointments.get(position - 1).dayOfYear.toString()) &&
                        allAppointments.get(position).groupId == allAppointments.get(position - 1).groupId) {

                    holder.lnrWait.setVisibility(View.VISIBLE);
                    holder.txtWait.setVisibility(View.VISIBLE);
                    holder.txtMonth.setVisibility(View.GONE);
                    holder.txtDay.setVisibility(View.GONE);

                    // The wait runs from the previous row's end to this row's start. A conflict
                    // from isConflictTimes takes priority in red; otherwise a positive hour or
                    // minute part is shown in orange, and anything else in gray.
                    Operations.getTimeBetweenTimes timeBetweenTimes = new Operations.getTimeBetweenTimes(getActivity(), allAppointments.get(position - 1).endTime,
                            allAppointments.get(position).startTime);

                    if (isConflictTimes(position)) {
                        holder.txtWait.setTextColor(getResources().getColor(R.color.red_light));
                        holder.txtWait.setText(getResources().getString(R.string.text_conflict_time));

                    } else if (timeBetweenTimes.getTime().getHour() > 0 || timeBetweenTimes.getTime().getMinute() > 0) {
                        holder.txtWait.setTextColor(getResources().getColor(R.color.orange2));
                        holder.txtWait.setText(getResources().getString(R.string.text_wait) + " " + Operations.ReplaceNumEnToFa(timeBetweenTimes.toString()));
                    } else {
                        holder.txtWait.setTextColor(getResources().getColor(R.color.gray_2));
                        holder.txtWait.setText(getResources().getString(R.string.text_wait) + " " + Operations.ReplaceNumEnToFa(timeBetweenTimes.toString()));
                    }

                    holder.txtStatus.setVisibility(View.GONE);

                } else {
                    // A new visit shows its date and status, without a wait line.
                    holder.lnrWait.setVisibility(View.VISIBLE);
                    holder.txtWait.setVisibility(View.GONE);
                    holder.txtMonth.setVisibility(View.VISIBLE);
                    holder.txtDay.setVisibility(View.VISIBLE);
                    holder.txtStatus.setVisibility(View.VISIBLE);
                }
            }

            // The calendar block gets a white background with two rounded corners. The outer frame
            // gets a 2-unit border in the row's colour, built from borderColor with "#" prepended,
            // so that value must be a bare hex colour such as FF8800.
            Operations.setBackgroundCorner(getActivity(), holder.lnrCalendar, Color.rgb(255, 255, 255), 0, getResources().getDimension(R.dimen._4sdp),
                    0, 0, getResources().getDimension(R.dimen._4sdp));

            Operations.setBackgroundCorner(getActivity(), holder.rltCalendar, Color.parseColor("#" + allAppointments.get(position).borderColor), 2, getResources().getDimension(R.dimen._4sdp),
                    getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp));

            // A duration picker is created on each bind only to read its display labels. The row's
            // duration index selects one, so index 3 shows the fourth label.
            GalritroDurationPicker durationPicker = new GalritroDurationPicker(getActivity());
            String[] valuesDuration = durationPicker.durationNumberPicker.getDisplayedValues();

            holder.txtDay.setText(Operations.ReplaceNumEnToFa(String.valueOf(allAppointments.get(position).dayOfYear.getDate())));
            holder.txtMonth.setText(Operations.getMonthName(allAppointments.get(position).dayOfYear.getMonth()));
            holder.txtDuration.setText("(" + Operations.ReplaceNumEnToFa(String.valueOf(valuesDuration[allAppointments.get(position).duration])) + ")");
            holder.txtService.setText(Operations.ReplaceNumEnToFa(allAppointments.get(position).description));
            holder.txtTime.setText(Operations.ReplaceNumEnToFa(allAppointments.get(position).startTime.toString()));

            // The time range shows the start and an end computed from start plus duration index,
            // not the stored endTime.
            holder.txtStartTimeToEndTime.setText(Html.fromHtml(String.format(getResources().getString(R.string.text_start_time_to_end_time),
                    Operations.ReplaceNumEnToFa(allAppointments.get(position).startTime.toString()),
                    Operations.ReplaceNumEnToFa(Operations.getEndTime(allAppointments.get(position).startTime, allAppointments.get(position).duration).toString()))));

            // getStatusBackgroundAndTextColor returns a pair: index 0 is the chip background and
            // index 1 the text colour.
            new BackgroundDrawable(getActivity(), holder.txtStatus)
                    .padding((int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._4sdp), (int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._4sdp))
                    .corner(getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp))
                    .backgroundColor(Operations.getStatusBackgroundAndTextColor(allAppointments.get(position).status)[0])
                    .textColor(Operations.getStatusBackgroundAndTextColor(allAppointments.get(position).status)[1])
                    .build();

            holder.txtStatus.setText(Operations.getStatusName(allAppointments.get(position).status, getActivity()));

            // Fixed and start-from prices show the formatted amount, and a free price shows the
            // type name. Any other type sets no text.
            switch (allAppointments.get(position).priceType) {
                case Manage.fixed:
                case Manage.startFrom:
                    holder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(allAppointments.get(position).price))));
                    break;
                case Manage.free:
                    holder.txtPrice.setText(Operations.getPriceTypeName(allAppointments.get(position).priceType));
                    break;
            }

            // The row opens appointment details by groupId, so every row of a visit leads to the
            // same detail screen.
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoAppointmentDetails(allAppointments.get(position).groupId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return allAppointments.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout lnrRoot, lnrWait, lnrStaff, lnrCalendar;
            RelativeLayout rltCalendar;
            TextView txtWait, txtTime, txtService, txtPrice, txtStatus, txtDuration, txtStartTimeToEndTime, txtNameFamily, txtMonth, txtDay;

            public MyViewHolder(final View itemView) {
                super(itemView);

                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                lnrWait = itemView.findViewById(R.id.lnrWait);
                txtWait = itemView.findViewById(R.id.txtWait);
                lnrStaff = itemView.findViewById(R.id.lnrStaff);
                txtTime = itemView.findViewById(R.id.txtTime);
                rltCalendar = itemView.findViewById(R.id.rltCalendar);
                lnrCalendar = itemView.findViewById(R.id.lnrCalendar);
                txtService = itemView.findViewById(R.id.txtService);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                txtDuration = itemView.findViewById(R.id.txtDuration);
                txtStartTimeToEndTime = itemView.findViewById(R.id.txtStartTimeToEndTime);
                txtNameFamily = itemView.findViewById(R.id.txtNameFamily);
                txtMonth = itemView.findViewById(R.id.txtMonth);
                txtDay = itemView.findViewById(R.id.txtDay);
            }
        }
    }
    //=======================================================================
    public class ModelAllAppointments {
        public int groupId;
        public int id;
        public Operations.YearMonthDate dayOfYear;
        public DTime startTime;
        public DTime endTime;
        public int duration;
        public String description;
        public String noteForClient;
        public String internalNote;
        public int clientId;
        public String clientName;
        public String clientPhoneNumber;
        public boolean isCheckedOut;
        public int serviceId;
        public String serviceName;
        public boolean issuedByClient;
        public int price;
        public int priceType;
        public int status;
        public int staffId;
        public boolean staffSelectedManually;
        public String staffName;
        public String staffImageUrl;
        public String backgroundColor;
        public String borderColor;
        public String textColor;
        public String clientImageUrl;
    }

    //======================================================================
    public class AdapterPayments extends RecyclerView.Adapter<AdapterPayments.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_client_payment, parent, false);
            return new MyViewHolder(itemView);
        }

        @SuppressLint({"SetTextI18n", "StringFormatMatches"})
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            Operations.YearMonthDate yearMonthDate = Operations.getDayValues(detail.payments.items.get(position).dayOfYear);

            holder.txtDay.setText(Operations.ReplaceNumEnToFa(String.valueOf(yearMonthDate.getDate())));
            holder.txtMonth.setText(Operations.getMonthName(yearMonthDate.getMonth()));
            holder.txtYear.setText(Operations.ReplaceNumEnToFa(String.valueOf(yearMonthDate.getYear())));
            holder.txtService.setText(detail.payments.items.get(position).serviceName);

            holder.txtTimeOfDay.setText(Operations.ReplaceNumEnToFa(detail.payments.items.get(position).timeOfDay));
            holder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(detail.payments.items.get(position).amount))));

            // The description line is shown only for a non-empty description.
            if (detail.payments.items.get(position).description != null && !detail.payments.items.get(position).description.isEmpty()) {
                holder.txtDescription.setVisibility(View.VISIBLE);
                holder.txtDescription.setText(Operations.ReplaceNumEnToFa(detail.payments.items.get(position).description));
            } else
                holder.txtDescription.setVisibility(View.GONE);

            holder.txtPaymentMethod.setText(Operations.ReplaceNumEnToFa(detail.payments.items.get(position).paymentMethod));

            // The last row hides its divider so the list ends without a trailing line.
            if (position == detail.payments.items.size() - 1)
                holder.viewDiv.setVisibility(View.GONE);

            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return detail.payments.items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout lnrRoot, lnrCalendar;
            TextView txtTimeOfDay, txtService, txtPrice, txtMonth, txtYear, txtDay, txtDescription, txtPaymentMethod;
            View viewDiv;

            public MyViewHolder(final View itemView) {
                super(itemView);

                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                txtTimeOfDay = itemView.findViewById(R.id.txtTimeOfDay);
                lnrCalendar = itemView.findViewById(R.id.lnrCalendar);
                txtService = itemView.findViewById(R.id.txtService);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtMonth = itemView.findViewById(R.id.txtMonth);
                txtYear = itemView.findViewById(R.id.txtYear);
                txtDay = itemView.findViewById(R.id.txtDay);
                txtDescription = itemView.findViewById(R.id.txtDescription);
                txtPaymentMethod = itemView.findViewById(R.id.txtPaymentMethod);
                viewDiv = itemView.findViewById(R.id.viewDiv);
            }
        }
    }
    //===================================================================================
    private void gotoAppointmentDetails(int groupId) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", groupId);

        if (getTag().equals(Operations.ClientProfileInAppointmentDetail))
            Operations.addFragment(ClientProfile.this, new AppointmentDetails(), container, Operations.AppointmentDetail, bundle);
        else
            Operations.addFragment(ClientProfile.this, new AppointmentDetails(), container, Operations.AppointmentDetailInClient, bundle);
    }

    //===================================================================================
    private void gotoClientMoreAppointment() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", detail.id);
        bundle.putString("clientName", detail.fullName);

        if (getTag().equals(Operations.ClientProfileInAppointmentDetail))
            Operations.addFragment(ClientProfile.this, new ClientMoreAppointment(), container, Operations.ClientMoreAppointmentInAppointmentDetail, bundle);
        else
            Operations.addFragment(ClientProfile.this, new ClientMoreAppointment(), container, Operations.ClientMoreAppointment, bundle);
    }

    //===================================================================================
    private void gotoClientMorePayment() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", detail.id);
        bundle.putString("clientName", detail.fullName);

        if (getTag().equals(Operations.ClientProfileInAppointmentDetail))
            Operations.addFragment(ClientProfile.this, new ClientMorePayment(), container, Operations.ClientMoreAppointmentInAppointmentDetail, bundle);
        else
            Operations.addFragment(ClientProfile.this, new ClientMorePayment(), container, Operations.ClientMoreAppointment, bundle);
    }

    //==================================================================================================================
    private void deletePhoto(int position, String name) {
        if (Connectivity.isConnected(getActivity())) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogSendInformation(true);

                    new DeletePhoto(position, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);

            Operations.hideKeyboard(getActivity());
        } else {
            showError();
        }
    }

    //================================================================================
    private void showDialogSendInformation(boolean show) {
        if (show)
            dialogSendInformation.show();
        else
            dialogSendInformation.dismiss();
    }

    //================================================================================
    private void clearFocusAndError() {
        Operations.hideKeyboard(getActivity());

        nameEdit.clearFocus();
        phoneEdit.clearFocus();
        emailEdit.clearFocus();
        internalNoteEdit.clearFocus();
        allergensNoteEdit.clearFocus();
        addressEdit.clearFocus();
        postCodeEdit.clearFocus();
        cityEdit.clearFocus();

        nameInputLayout.setErrorEnabled(false);
        phoneInputLayout.setErrorEnabled(false);
        emailInputLayout.setErrorEnabled(false);
    }

    //================================================================================
    private void showError(TextInputLayout textInputLayout, String error) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(" " + error);
        ssb.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textInputLayout.setError(ssb);
    }

    //===================================================
    private void ShowLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    //===================================================
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
}
