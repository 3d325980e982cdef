/*
 * Loads a business profile from the server, fills an editable form with it, and sends the edited
 * form back as a multipart PUT. onCreateView binds the views and builds the two dialogs, then
 * getBusinessInfo starts GetBusinessInfoAsync. When that succeeds it starts GetProvincesAsync, and
 * that starts GetCitiesAsync if a city is already stored; the loading panel is hidden at the end
 * of this chain. The fields cityId, provinceId, provinceList, cityList, mMap, file and
 * isChangeImage carry state between the dialogs, the async tasks and SendBusinessInfoAsync. A new
 * logo goes from the camera or gallery through UCrop into file, and is uploaded on save when
 * isChangeImage is set.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import android.os.Looper;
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
import android.widget.EditText;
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
import androidx.core.app.ActivityCompat;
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
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.chitva_GUI.Switch.CustomSwitch;
import com.example.m3000j.chitvabiz.galritro_Model.Province;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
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

public class BusinessInfo extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Root view inflated in onCreateView. findView reads every widget from it, so findView must
     * run after inflation.
     */
    View view;
    /**
     * The parent passed to onCreateView, kept for setBlurView, which blurs it behind the
     * camera/gallery sheet.
     */
    ViewGroup container;
    TextView back , title ,aboutYourBusiness , socialMedia , address , addLogo  , facebookIcon  , instagramIcon  , websiteIcon
            , edit , privacyIcon , privacyTitle , privacyDescription ,camera , gallery
            , privacy , cancel , telegramIcon , twitterIcon ,txtEdit;
    /**
     * loadingProgress and Error are switched in opposite directions by showError and hideError.
     * linearBlur is the sheet slid up and down over blurView.
     */
    LinearLayout loadingProgress , Error , linearBlur , lnrLogo;
    TextInputLayout businessName , mobileBusinessInputLayout , addressInputLayout , cityInputLayout
            , streetInputLayout , businessLinkInputLayout , postInputLayout;

    /**
     * phoneEdit is bound to the mobileBusinessEdit id and aboutEdit to shortDescriptionEdit.
     * aboutEdit has no TextInputLayout here, so its server error is set on the EditText itself.
     */
    AppCompatEditText businessNameEdit , phoneEdit , aboutEdit , cityEdit , addressEdit , streetEdit , postEdit , businessLinkEdit;

    EditText facebookEdit, instagramEdit, websiteEdit , telegramEdit , twitterEdit;

    /**
     * Preview map nested in this fragment's layout. Its GoogleMap becomes mMap once the profile
     * has loaded.
     */
    private SupportMapFragment mapFragment;
    /**
     * mMap is the static preview; fullMap belongs to the location dialog. The dialog's save copies
     * fullMap's centre into mMap, and SendBusinessInfoAsync reads mMap's camera target as the
     * business location.
     */
    GoogleMap mMap , fullMap;

    BlurView blurView ;

    Button save;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    CustomSwitch privacySwitch;

    /**
     * picture.jpg in the app's external pictures folder. It is the UCrop output for both sources,
     * the crop input for camera results, and the file uploaded on save.
     */
    File file;
    CircleImageView businessLogo;
    /**
     * Set true after a crop or a logo delete, and reset to false when server data is loaded.
     * SendBusinessInfoAsync uses it to decide whether to attach, remove or leave the logo.
     */
    boolean isChangeImage ;



    /**
     * Request codes for startActivityForResult. They share one switch in onActivityResult with
     * UCrop.REQUEST_CROP.
     */
    public static final int REQUEST_GALLERY = 2000;
    public static final int REQUEST_CAMERA = 2200;

    /**
     * Back the province and city spinners. Index 0 holds a placeholder with id -1. The async tasks
     * replace these lists with new instances, which is why they also build a new adapter each
     * time.
     */
    ArrayList<Province> provinceList = new ArrayList<>();
    ArrayList<Province> cityList = new ArrayList<>();

    /**
     * Codes matched in onRequestPermissionsResult to resume the action that needed the permission.
     */
    private static final int PERMISSION_REQUEST_FROM_CAMERA = 1;
    private static final int PERMISSION_REQUEST_FROM_GALLERY = 3;
    private static final int PERMISSIONS_REQUEST_MY_LOCATION = 2;
    private static final int DEFAULT_ZOOM = 15;

    Dialog dialogSelectCity;
    Spinner spinnerCity , spinnerProvince;

    Dialog dialogSendInformation;

    /**
     * -1 means no city or province has been chosen. The ok button in the city dialog and the
     * server profile set them. isNotEmptyFields refuses to save while cityId is -1.
     */
    int cityId = -1;
    int provinceId = -1;
    /**
     * Static so that onRequestPermissionsResult can replay its click after the location permission
     * is granted. It is reassigned each time the location dialog opens.
     */
    public static RelativeLayout myLocationRelative;
    /**
     * Fallback position used when the profile has no latitude/longitude and when mMap is still
     * null at save.
     */
    double defaultLatitude = 35.682277 , defaultLongitude = 51.364969;
    /**
     * Passed to startResolutionForResult when the location settings check fails with a resolvable
     * status.
     */
    public static final int REQUEST_CHECK_SETTINGS = 3;

    /**
     * Card inside the error panel; its click reruns getBusinessInfo.
     */
    CardView tryAgain;


    /**
     * Binds every widget field from view. Nothing else may touch these fields before this runs.
     */
    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        save = (Button) view.findViewById(R.id.save);
        businessName = (TextInputLayout) view.findViewById(R.id.businessName);
        businessNameEdit = (AppCompatEditText) view.findViewById(R.id.businessNameEdit);
        mobileBusinessInputLayout = (TextInputLayout) view.findViewById(R.id.mobileBusinessInputLayout);
        phoneEdit = (AppCompatEditText) view.findViewById(R.id.mobileBusinessEdit);
        aboutEdit = (AppCompatEditText) view.findViewById(R.id.shortDescriptionEdit);
        streetInputLayout = (TextInputLayout) view.findViewById(R.id.streetInputLayout);
        streetEdit = (AppCompatEditText) view.findViewById(R.id.streetEdit);
        cityInputLayout = (TextInputLayout) view.findViewById(R.id.cityInputLayout);
        cityEdit = (AppCompatEditText) view.findViewById(R.id.cityEdit);
        addressInputLayout = (TextInputLayout) view.findViewById(R.id.addressInputLayout);
        addressEdit = (AppCompatEditText) view.findViewById(R.id.addressEdit);
        businessLinkInputLayout = (TextInputLayout) view.findViewById(R.id.businessLinkInputLayout);
        postInputLayout = (TextInputLayout) view.findViewById(R.id.postInputLayout);
        postEdit = (AppCompatEditText) view.findViewById(R.id.postEdit);
        businessLinkEdit = (AppCompatEditText) view.findViewById(R.id.businessLinkEdit);
        aboutYourBusiness = (TextView) view.findViewById(R.id.about_your_business);
        addLogo = (TextView) view.findViewById(R.id.add_logo);
        socialMedia = (TextView) view.findViewById(R.id.social_media);
        address = (TextView) view.findViewById(R.id.address);
        facebookIcon = (TextView) view.findViewById(R.id.facebook_icon);
        instagramIcon = (TextView) view.findViewById(R.id.instagram_icon);
        websiteIcon = (TextView) view.findViewById(R.id.website_icon);
        telegramIcon = (TextView) view.findViewById(R.id.telegram_icon);
        twitterIcon = (TextView) view.findViewById(R.id.twitter_icon);
        facebookEdit = (EditText) view.findViewById(R.id.facebookEdit);
        instagramEdit = (EditText) view.findViewById(R.id.instagramEdit);
        websiteEdit = (EditText) view.findViewById(R.id.websiteEdit);
        telegramEdit = (EditText) view.findViewById(R.id.telegramEdit);
        twitterEdit = (EditText) view.findViewById(R.id.twitterEdit);
        businessLogo = (CircleImageView) view.findViewById(R.id.businessLogo);
        txtEdit = (TextView) view.findViewById(R.id.txtEdit);
        edit = (TextView) view.findViewById(R.id.edit);
        privacy = (TextView) view.findViewById(R.id.privacy);
        privacyIcon = (TextView) view.findViewById(R.id.privacy_icon);
        privacyTitle = (TextView) view.findViewById(R.id.privacy_title);
        privacyDescription = (TextView) view.findViewById(R.id.privacy_description);
        privacySwitch = (CustomSwitch) view.findViewById(R.id.privacy_switch);
        lnrLogo = (LinearLayout) view.findViewById(R.id.lnrLogo);
        blurView = (BlurView) view.findViewById(R.id.blurView);
        camera = (TextView) view.findViewById(R.id.camera);
        gallery = (TextView) view.findViewById(R.id.gallery);
        cancel = (TextView) view.findViewById(R.id.cancel);
        linearBlur = (LinearLayout) view.findViewById(R.id.linearBlur);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);

        // Looked up through the child fragment manager, so the map fragment must be declared
        // inside business_info.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
    }

    /**
     * Sets typefaces, registers this fragment as click and focus listener, creates the location
     * client and fixes the image file path. The edit view is deliberately not registered here; it
     * gets its listener only once the preview map is ready.
     */
    private void initValue() {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        privacy.setTypeface(Operations.sans);
        privacyIcon.setTypeface(Operations.styley);
        privacyTitle.setTypeface(Operations.sans_medium);
        privacyDescription.setTypeface(Operations.sans);
        edit.setTypeface(Operations.styley);



        back.setTypeface(Operations.styley);
        facebookIcon.setTypeface(Operations.styley);
        instagramIcon.setTypeface(Operations.styley);
        websiteIcon.setTypeface(Operations.styley);

        title.setTypeface(Operations.sans);
        save.setTypeface(Operations.sans);
        businessName.setTypeface(Operations.sans);
        businessNameEdit.setTypeface(Operations.sans);
        mobileBusinessInputLayout.setTypeface(Operations.sans);
        aboutEdit.setTypeface(Operations.sans);
        streetInputLayout.setTypeface(Operations.sans);
        streetEdit.setTypeface(Operations.sans);
        cityInputLayout.setTypeface(Operations.sans);
        cityEdit.setTypeface(Operations.sans);
        addressInputLayout.setTypeface(Operations.sans);
        addressEdit.setTypeface(Operations.sans);
        addLogo.setTypeface(Operations.sans);
        aboutYourBusiness.setTypeface(Operations.sans);
        socialMedia.setTypeface(Operations.sans);
        address.setTypeface(Operations.sans);
        facebookEdit.setTypeface(Operations.sans);
        instagramEdit.setTypeface(Operations.sans);
        websiteEdit.setTypeface(Operations.sans);

        cityEdit.setOnKeyListener(null);
        // Focus on a social field recolours its icon and runs Operations.checkVerifyLink. Focus on
        // cityEdit opens the city dialog instead of typing.
        facebookEdit.setOnFocusChangeListener(this);
        instagramEdit.setOnFocusChangeListener(this);
        websiteEdit.setOnFocusChangeListener(this);
        telegramEdit.setOnFocusChangeListener(this);
        twitterEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        cityEdit.setOnFocusChangeListener(this);
        businessLinkEdit.setOnFocusChangeListener(this);

        // All these clicks land in onClick, which dispatches on the view id.
        back.setOnClickListener(this);
        businessLogo.setOnClickListener(this);
        txtEdit.setOnClickListener(this);
        blurView.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        save.setOnClickListener(this);

        // Fixed name, so every new picture overwrites the previous one.
        file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
    }

    /**
     * Builds the city dialog once per view creation. A placeholder is inserted at index 0 of each
     * list before the first adapter is attached, so position 0 always maps to id -1.
     */
    private void initDialogSelectCity() {


        dialogSelectCity = new Dialog(getActivity());
        dialogSelectCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectCity.setContentView(R.layout.dialog_select_city);
        final TextView titr = (TextView) dialogSelectCity.findViewById(R.id.titr);
        final TextView cancelText = (TextView) dialogSelectCity.findViewById(R.id.cancel);
        final TextView ok = (TextView) dialogSelectCity.findViewById(R.id.ok);
        RelativeLayout cancelbut = (RelativeLayout) dialogSelectCity.findViewById(R.id.cancelbut);
        RelativeLayout okbut = (RelativeLayout) dialogSelectCity.findViewById(R.id.okbut);
        spinnerCity = (Spinner) dialogSelectCity.findViewById(R.id.spinner_city);
        spinnerProvince = (Spinner) dialogSelectCity.findViewById(R.id.spinner_province);

        Province provinceFirstItem = new Province();
        provinceFirstItem.id = -1;
        provinceFirstItem.parentId = -1;
        // Display text of the placeholder. Its id of -1 is what the ok button checks.
        provinceFirstItem.name = "انتخاب کنید";
        provinceList.add(0 , provinceFirstItem);
        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner , provinceList));

        Province cityFirstItem = new Province();
        cityFirstItem.id = -1;
        cityFirstItem.parentId = -1;
        cityFirstItem.name = "انتخاب کنید";
        cityList.add(0 , cityFirstItem);
        spinnerCity.setAdapter(new SpinnerAdapter(getActivity(), R.layout.my_spinner , cityList));

        // One counter per listener instance. The first selection callback is skipped, so attaching
        // the adapter does not start a fetch; the second and later callbacks load the cities of
        // the province at that position.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int check = 0;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                check++;
                if (check > 1){
                    // isShowError is false here, so a failed city fetch leaves the form as it is
                    // instead of replacing it with the error panel.
                    new GetCitiesAsync(provinceList.get(position).id , false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cancelText.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        titr.setTypeface(Operations.sans_medium);

        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectCity.dismiss();
            }
        });

        // Dismisses first, then accepts only a real city. Example: with the placeholder selected
        // the id is -1, String.valueOf gives "-1", and a toast asks for a province and city.
        // Otherwise the city name fills cityEdit and both ids are stored from the current spinner
        // positions.
        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectCity.dismiss();
                if (!String.valueOf(((Province) spinnerCity.getSelectedItem()).id).equals("-1")){
                    cityEdit.setText(((Province) spinnerCity.getSelectedItem()).name);
                    cityId = ((Province) spinnerCity.getSelectedItem()).id;
                    provinceId = ((Province) spinnerProvince.getSelectedItem()).id;
                }else {
                    Toast.makeText(getActivity() , getResources().getString(R.string.please_select_province_and_cities) , Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clearing focus here matters: onFocusChange fires only when focus changes, so the next
        // tap on cityEdit can gain focus again and reopen the dialog.
        dialogSelectCity.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cityInputLayout.clearFocus();
            }
        });

        // Back cancels the dialog but a touch outside does not; either way the dismiss listener
        // still clears focus.
        dialogSelectCity.setCancelable(true);
        dialogSelectCity.setCanceledOnTouchOutside(false);
        dialogSelectCity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds a progress-only dialog. save shows it, and SendBusinessInfoAsync.onPostExecute
     * dismisses it first thing.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        final TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
        final TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
        final TextView button = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);

        ProgressBar progressBar = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);
        // The spinner is shown and the result icon hidden, because this dialog only ever reports
        // "sending".
        progressBar.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);

        button.setText(getResources().getString(R.string.close));

        titr.setText(getResources().getString(R.string.sending_details));
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consume every key, including back, while the details are being sent
                return true;
            }
        });
        // With the close button hidden, back consumed and outside touches ignored, only
        // showDialogSendInformation(false) can close this dialog.
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));

        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Makes blurView render a blurred copy of container; cameraOrGallery shows it behind the
     * picker sheet.
     */
    private void setBlurView() {
        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }


    /**
     * Order matters. findView must precede initValue, which styles and wires the widgets. Both
     * dialogs must exist before getBusinessInfo, because its result handlers write into
     * spinnerProvince and spinnerCity, which are created in initDialogSelectCity.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        view = inflater.inflate(R.layout.business_info, container, false);
        findView();
        initValue();
        setBlurView();
        initDialogSelectCity();
        initDialogSendInformation();
        getBusinessInfo();
        return view;
    }

    /**
     * Waits 400 ms, then fetches the profile if online. When offline it first shows the loading
     * panel and only after another 1000 ms the error panel, so a tap on try again still shows
     * brief loading feedback. Also called by the try-again card.
     */
    private void getBusinessInfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())){
                    new GetBusinessInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }else {
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    } , 1000);
                }
            }
        } , 400);
    }

    /**
     * Stores the map as mMap and centres it at zoom 15. Gestures, the location button and the
     * toolbar are turned off, so the preview cannot be moved; the position is changed only through
     * the location dialog.
     */
    private void asyncMap(GoogleMap map, LatLng latLng) {
        mMap = map;
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), DEFAULT_ZOOM));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Shows blurView at full alpha and slides the picker sheet up. setFillAfter keeps the sheet at
     * its end position after the animation. A click on blurView reverses this.
     */
    private void cameraOrGallery() {

        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_up);

        slide_up.setFillAfter(true);

        blurView.setVisibility(View.VISIBLE);
        blurView.setAlpha(1);
        linearBlur.startAnimation(slide_up);
    }


    /**
     * Opens a chooser for any image through ACTION_GET_CONTENT; the picked Uri comes back to
     * onActivityResult under REQUEST_GALLERY.
     */
    private void intentGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), REQUEST_GALLERY);
    }

    /**
     * Only grantResults[0] is checked. For the gallery request that entry is
     * WRITE_EXTERNAL_STORAGE, the first permission asked for. Empty results, as after an
     * interrupted request, are treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_FROM_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same call as the granted path in onClick, so a granted camera permission
                    // continues straight to the camera.
                    Operations.goToCameraActivity(this, REQUEST_CAMERA ,  Operations.pictureNameCache);
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_camera), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case PERMISSION_REQUEST_FROM_GALLERY: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentGallery();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_gallery), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case PERMISSIONS_REQUEST_MY_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays the tap on the location button of the last opened location dialog.
                    // Its listener checks both location permissions again before using them.
                    myLocationRelative.callOnClick();
                }
                break;
            }
        }
    }


    /**
     * Gallery and camera results both go through UCrop with the same options and write into file.
     * The crop result then loads file into the logo view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQUEST_GALLERY:
                if(resultCode == Activity.RESULT_OK) {
                    // Nothing happens when the picker returns no Uri.
                    if(data.getData() != null) {
                        final UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                        options.setShowCropGrid(false);
                        // Quality 100 JPEG. An aspect ratio of 1.6 to 1.6 reduces to 1:1, so the
                        // crop is square, and the output is capped at 1200×1200 pixels.
                        options.setCompressionQuality(100);
                        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                        UCrop.of(data.getData(), Uri.fromFile(file))
                                .withOptions(options)
                                .withAspectRatio(1.6f, 1.6f)
                                .withMaxResultSize(1200, 1200)
                                .start(getActivity() , this , UCrop.REQUEST_CROP);
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {


                    final UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle(getResources().getString(R.string.edit_picture));
                    options.setShowCropGrid(false);
                    options.setCompressionQuality(100);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // Source and destination are the same file, so the crop overwrites the
                    // captured picture in place.
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                            .withOptions(options)
                            .withAspectRatio(1.6f, 1.6f)
                            .withMaxResultSize(1200, 1200)
                            .start(getActivity() , this , UCrop.REQUEST_CROP);
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // After 200 ms, the blurView click slides the picker away. Glide skips both
                    // caches because the path never changes, so a cached bitmap would show the
                    // previous picture.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                           blurView.callOnClick();
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                           businessLogo.setImageBitmap(resource);
                                           // Marks the logo for upload on the next save.
                                           isChangeImage = true;
                                            // A logo is now present: tapping the logo stops
                                            // opening the picker, and txtEdit switches to the
                                            // delete icon. onClick reads that icon text to open
                                            // the delete dialog.
                                            if (Operations.hasImage(businessLogo)){
                                                businessLogo.setOnClickListener(null);
                                                txtEdit.setText(getResources().getString(R.string.icon_delete_2));
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    } , 200);

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;


        }
    }

    /**
     * Dispatches clicks from all views registered with this fragment, including edit, which is
     * registered in the map-ready callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera:
                    // -1 is the value of PackageManager.PERMISSION_DENIED. When denied, the camera
                    // is opened from onRequestPermissionsResult after a grant.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA)
                            == -1) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA} ,PERMISSION_REQUEST_FROM_CAMERA);
                    }
                    else {
                        Operations.goToCameraActivity(this, REQUEST_CAMERA  ,  Operations.pictureNameCache);

                    }
                break;

            case R.id.gallery:
                // Only the write permission is checked, while both read and write are requested;
                // the grant handler again looks only at the first entry.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == -1) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                            Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_REQUEST_FROM_GALLERY );
                }
                else {
                    intentGallery();
                }
               break;

            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;


            // Slides the picker sheet down and hides blurView at the end of the animation,
            // resetting its alpha to 0. This mirrors cameraOrGallery, which sets alpha 1 and makes
            // it visible.
            case R.id.blurView:
                Animation slide_down = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_down);


                slide_down.setAnimationListener(new Animation.AnimationListener() {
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

                slide_down.setFillAfter(true);

                linearBlur.startAnimation(slide_down);

                break;

            // Local checks run first and stop with a toast. Old field errors are cleared so the
            // server's answer starts fresh. The progress dialog is shown before the task starts
            // 500 ms later; onPreExecute reads the widgets on the main thread. When offline an
            // error dialog appears and nothing is sent.
            case R.id.save:
                if (isNotEmptyFields()){
                    clearFocusAndError();
                    if (Connectivity.isConnected(getActivity())){
                        showDialogSendInformation(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new SendBusinessInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , null);
                            }
                        }, 500);
                        Operations.hideKeyboard(getActivity());
                    }else {
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error) , getResources().getString(R.string.icon_error_connection) , getActivity());
                    }
                }

                break;

            // Disabled while the dialog is open so a second tap cannot stack another one; the
            // dismiss listener enables it again.
            case R.id.edit:
                edit.setEnabled(false);
                final Dialog MainDialog = new Dialog(getActivity() , android.R.style.Theme_DeviceDefault_Light_NoActionBar);
                // Full-screen light theme with a custom window animation; the dialog hosts a full,
                // interactive map.
                MainDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                MainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                MainDialog.setContentView(R.layout.dialoge_select_location);
                TextView title = (TextView) MainDialog.findViewById(R.id.title);
                TextView back = (TextView) MainDialog.findViewById(R.id.back);
                TextView myLocation = (TextView) MainDialog.findViewById(R.id.myLocation);
                Button save = (Button) MainDialog.findViewById(R.id.save);
                myLocationRelative = (RelativeLayout) MainDialog.findViewById(R.id.my_location_relative);

                // Found through the activity-level fragment manager, because the map fragment is
                // inflated from the dialog layout. It is removed on dismiss so that the next
                // inflation of the same layout does not meet the earlier fragment.
                final SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);

                title.setTypeface(Operations.sans_medium);
                back.setTypeface(Operations.styley);
                save.setTypeface(Operations.sans);
                myLocation.setTypeface(Operations.styley);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        fullMap = googleMap;
                        // Starts where the preview shows. It reads mMap, which is set in the same
                        // map-ready callback that registers edit's click, so mMap exists by the
                        // time this dialog can open.
                        fullMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), DEFAULT_ZOOM));
                        fullMap.getUiSettings().setMyLocationButtonEnabled(false);
                        fullMap.getUiSettings().setMapToolbarEnabled(false);

                        // One high-accuracy request serves both the settings check and the
                        // location update. setAlwaysShow asks the settings client to show its
                        // dialog when a change is needed.
                        final LocationRequest mLocationRequest = new LocationRequest();
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                        builder.addLocationRequest(mLocationRequest);
                        builder.setAlwaysShow(true);
                        final LocationSettingsRequest locationSettingsRequest = builder.build();
                        final SettingsClient settingsClient = LocationServices.getSettingsClient(getActivity());


                        myLocationRelative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Requires both fine and coarse location to be granted before it
                                // enables the location layer. Otherwise it asks for both, and the
                                // result handler replays this click.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    try {
                                        fullMap.setMyLocationEnabled(true);
                                        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

                                        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                                            @Override
                                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                                // Unlike the outer check, one granted permission is
                                                // enough here.
                                                if (ActivityCompat.checkSelfPermission(getActivity() ,
                                                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                                        || ActivityCompat.checkSelfPermission(getActivity(),
                                                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                    // One-shot lookup: the first callback removes the
                                                    // updates, whether or not a location arrived. When
                                                    // one did, the full map animates to it at zoom 15.
                                                    mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                                        @Override
                                                        public void onLocationResult(LocationResult locationResult) {
                                                            if (locationResult.getLastLocation() == null) {
                                                                mFusedLocationProviderClient.removeLocationUpdates(this);
                                                            } else {
                                                                fullMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude()), DEFAULT_ZOOM));
                                                                mFusedLocationProviderClient.removeLocationUpdates(this);
                                                            }
                                                        }
                                                    }, Looper.myLooper());
                                                }
                                            }
                                        });
                                        // Only RESOLUTION_REQUIRED is handled, by starting the
                                        // system dialog from the activity with
                                        // REQUEST_CHECK_SETTINGS. Other status codes end silently.
                                        task.addOnFailureListener(getActivity(), new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                int statusCode = ((ApiException) e).getStatusCode();
                                                switch (statusCode) {
                                                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                                                        try {
                                                            ResolvableApiException resolvable = (ResolvableApiException) e;
                                                            resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                                        } catch (IntentSender.SendIntentException sendEx) {}
                                                        break;
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_MY_LOCATION);
                                }
                            }
                        });

                        // Copies the chosen centre into the preview at zoom 15. The location
                        // reaches the server only when the form itself is saved.
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(fullMap.getCameraPosition().target.latitude, fullMap.getCameraPosition().target.longitude), DEFAULT_ZOOM));
                                MainDialog.dismiss();
                            }
                        });

                    }
                });

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainDialog.dismiss();
                    }
                });




                // Removes the map fragment before edit is enabled again, so the next open inflates
                // a fresh map.
                MainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mapFragment != null) {
                            getFragmentManager().beginTransaction().remove(mapFragment).commit();
                            }
                        edit.setEnabled(true);
                        }
                });


                MainDialog.show();

                break;

            case R.id.tryAgain:
                getBusinessInfo();
                break;

            case R.id.businessLogo:
                cameraOrGallery();
                break;

            // The icon text doubles as state. The delete icon means a logo is shown, so the delete
            // dialog opens; any other text opens the picker.
            case R.id.txtEdit:
                if (String.valueOf(txtEdit.getText()).equals(getResources().getString(R.string.icon_delete_2)))
                    showDialogDelete();
                else
                    cameraOrGallery();
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The link check
     * strips the prefix that is added for display. Example: a field holding exactly
     * Operations.DomainLink + "/" leaves "" and is rejected, while the prefix plus "shop" leaves
     * "shop" and passes. The city must have been chosen, so cityId != -1, and address, street and
     * postal code must be filled.
     */
    private boolean isNotEmptyFields() {
        if (TextUtils.isEmpty(businessNameEdit.getText())){
            Toast.makeText(getActivity() , R.string.please_enter_name_of_business , Toast.LENGTH_LONG).show();
            return false;
        }else if (TextUtils.isEmpty(phoneEdit.getText())){
            Toast.makeText(getActivity() , R.string.please_enter_number_of_business , Toast.LENGTH_LONG).show();
            return false;
        } else if (String.valueOf(businessLinkEdit.getText()).replace(Operations.DomainLink + "/" , "").trim().equals("")){
            Toast.makeText(getActivity() , R.string.please_enter_link_of_business , Toast.LENGTH_LONG).show();
            return false;
        } else if (cityId == -1
                    || TextUtils.isEmpty(addressEdit.getText())
                    || TextUtils.isEmpty(streetEdit.getText())
                    || TextUtils.isEmpty(postEdit.getText())){
            Toast.makeText(getActivity() , R.string.please_fill_out_the_address_information , Toast.LENGTH_LONG).show();
            return false;
        }else {
            return true;
        }
    }

    /**
     * Clears focus and any earlier errors before a send, so only errors from the new response are
     * shown. aboutEdit's error is cleared on the EditText because it has no input layout.
     */
    private void clearFocusAndError() {
        businessNameEdit.clearFocus();
        phoneEdit.clearFocus();
        aboutEdit.clearFocus();
        websiteEdit.clearFocus();
        instagramEdit.clearFocus();
        facebookEdit.clearFocus();
        telegramEdit.clearFocus();
        twitterEdit.clearFocus();
        cityEdit.clearFocus();
        addressEdit.clearFocus();
        streetEdit.clearFocus();

        businessName.setErrorEnabled(false);
        mobileBusinessInputLayout.setErrorEnabled(false);
        streetInputLayout.setErrorEnabled(false);
        cityInputLayout.setErrorEnabled(false);
        addressInputLayout.setErrorEnabled(false);
        aboutEdit.setError(null);

    }



    /**
     * b is the new focus state. A social icon turns themeGreenDark on focus and black_2 on blur.
     * Gaining focus also calls Operations.checkVerifyLink with a per-field code; the website field
     * gets no such call.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.instagramEdit:
                if (b){
                    instagramIcon.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    Operations.checkVerifyLink(instagramEdit , 2);
                }else
                    instagramIcon.setTextColor(getResources().getColor(R.color.black_2));

                break;

            case R.id.facebookEdit:
                if (b){
                    facebookIcon.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    Operations.checkVerifyLink(facebookEdit , 3);
                }else
                    facebookIcon.setTextColor(getResources().getColor(R.color.black_2));
                break;

            case R.id.websiteEdit:
                if (b)
                    websiteIcon.setTextColor(getResources().getColor(R.color.themeGreenDark));
                else
                    websiteIcon.setTextColor(getResources().getColor(R.color.black_2));
                break;

            case R.id.telegramEdit:
                if (b){
                    telegramIcon.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    Operations.checkVerifyLink(telegramEdit , 4);
                }
                else
                    telegramIcon.setTextColor(getResources().getColor(R.color.black_2));
                break;

            case R.id.twitterEdit:
                if (b){
                    twitterIcon.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    Operations.checkVerifyLink(twitterEdit , 5);
                }
                else
                    twitterIcon.setTextColor(getResources().getColor(R.color.black_2));
                break;

            // Selects the spinner items matching the stored ids before showing the dialog.
            // Example: with provinceId -1 the placeholder at index 0 matches, so the dialog opens
            // on it.
            case R.id.cityEdit:
                if (b){
                    for (int i = 0; i < provinceList.size(); i++) {
                        if (provinceList.get(i).id == provinceId)
                            spinnerProvince.setSelection(i);
                    }

                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).id == cityId)
                            spinnerCity.setSelection(i);
                    }
                    dialogSelectCity.show();
                    // The dialog's dismiss listener clears focus, so the next tap gains focus
                    // again and reaches this case.
                    break;
                }
                break;

            // Runs on both gaining and losing focus.
            case R.id.businessLinkEdit:
                Operations.checkVerifyLink(businessLinkEdit , 1);
                break;
        }
    }







    /**
     * AsyncTask used in three steps. onPreExecute builds a GET on the main thread and shows
     * loading; doInBackground runs the call and returns the body only for a 2xx; onPostExecute
     * fills the form. The response field is set on the worker thread and read afterwards in
     * onPostExecute.
     */
    private class GetBusinessInfoAsync extends AsyncTask{

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetBusinessInfo)
                        .get()
                        .build();
                hideError();
            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Any network or read failure leaves the result null; response also stays null if
                // the call itself threw.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Each failure path, whether no response, a non-2xx status or bad JSON caught
                // below, shows the error panel with try again.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        final JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // Reset so a logo loaded from the server is not uploaded again on save.
                        isChangeImage = false;
                        if (!jsonObject.isNull("name"))
                            businessNameEdit.setText(jsonObject.getString("name"));

                        if (!jsonObject.isNull("phoneNumber"))
                            phoneEdit.setText(jsonObject.getString("phoneNumber"));

                        // Only the ids are stored here. The city name reaches cityEdit later, in
                        // GetCitiesAsync, once the city list is known.
                        if (!jsonObject.isNull("cityId"))
                            cityId = jsonObject.getInt("cityId");

                        if (!jsonObject.isNull("provinceId"))
                            provinceId = jsonObject.getInt("provinceId");


                        if (!jsonObject.isNull("address"))
                            addressEdit.setText(jsonObject.getString("address"));


                        if (!jsonObject.isNull("addressStreet"))
                            streetEdit.setText(jsonObject.getString("addressStreet"));

                        // The server holds the bare link, and the form shows it behind
                        // Operations.DomainLink + "/". Example: "shop" is shown as the prefix
                        // followed by "shop". isNotEmptyFields and SendBusinessInfoAsync strip the
                        // same prefix again.
                        if (!jsonObject.isNull("link")) {
                            Operations.checkVerifyLink(businessLinkEdit, 1);
                            businessLinkEdit.setText(Operations.DomainLink + "/" + jsonObject.getString("link"));
                        }

                        if (!jsonObject.isNull("isActive")) {
                            if (jsonObject.getBoolean("isActive"))
                                privacySwitch.setChecked(true);
                            else
                                privacySwitch.setChecked(false);
                        }

                        // About and postal code pass through Operations.ReplaceNumEnToFa before
                        // display.
                        if (!jsonObject.isNull("about"))
                            aboutEdit.setText(Operations.ReplaceNumEnToFa(jsonObject.getString("about")));

                        if (!jsonObject.isNull("postalCode"))
                            postEdit.setText(Operations.ReplaceNumEnToFa(jsonObject.getString("postalCode")));


                        // Loaded without caching. isChangeImage stays false, so this logo is not
                        // re-sent.
                        if (!jsonObject.isNull("logo")) {
                            GlideApp.with(getActivity())
                                    .asBitmap()
                                    .load(jsonObject.getString("logo"))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            businessLogo.setImageBitmap(resource);
                                            if (Operations.hasImage(businessLogo)) {
                                                businessLogo.setOnClickListener(null);
                                                txtEdit.setText(getResources().getString(R.string.icon_delete_2));
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }


                        // socialLinks is an array of key/value objects. Known keys are shown
                        // behind their Operations link prefix, website is shown as it comes, and
                        // unknown keys are ignored. SendBusinessInfoAsync strips these prefixes
                        // when building the request.
                        if (!jsonObject.isNull("socialLinks")){
                            JSONArray jsonArray = jsonObject.getJSONArray("socialLinks");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                switch (jsonObject1.getString("key")){
                                    case "facebook":
                                        Operations.checkVerifyLink(facebookEdit , 3);
                                        facebookEdit.setText(Operations.facebookLink + jsonObject1.getString("value"));
                                        break;

                                    case "instagram":
                                        Operations.checkVerifyLink(instagramEdit , 2);
                                        instagramEdit.setText(Operations.instagramLink + jsonObject1.getString("value"));
                                        break;

                                    case "website":
                                        websiteEdit.setText(jsonObject1.getString("value"));
                                        break;

                                    case "telegram":
                                        Operations.checkVerifyLink(telegramEdit , 4);
                                        telegramEdit.setText(Operations.telegramLink + jsonObject1.getString("value"));
                                        break;

                                    case "twitter":
                                        Operations.checkVerifyLink(twitterEdit , 5);
                                        twitterEdit.setText(Operations.twitterLink + jsonObject1.getString("value"));
                                        break;
                                }
                            }
                        }

                        // edit gets its click listener here, so the location dialog, which reads
                        // mMap, cannot open before asyncMap has stored it. Both coordinates must
                        // be present, or the fallback position is used.
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                edit.setOnClickListener(BusinessInfo.this);
                                if (!jsonObject.isNull("latitude") && !jsonObject.isNull("longitude")) {
                                    try {
                                        asyncMap(googleMap, new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude")));
                                    } catch (Exception e) {
                                    }
                                }else
                                    asyncMap(googleMap, new LatLng(defaultLatitude, defaultLongitude));

                            }
                        });

                        // Provinces are fetched only after the profile, so provinceId is already
                        // known when the spinner selection is restored. The loading panel stays up
                        // until this chain finishes.
                        new GetProvincesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , null);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            }catch (Exception e){
                showError();
            }
        }
    }

    /**
     * Loads all provinces, replaces the spinner list and restores the stored province. Then it
     * either ends loading, when no city is set, or loads the cities for the stored province.
     */
    private class GetProvincesAsync extends AsyncTask{
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetProvinceAndCities)
                        .get()
                        .build();
            }catch (Exception e){
            }
        }

        @Override
        protected Object doInBackground(Object[] arrays) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception ignored){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The save button is made visible here, once provinces have loaded.
                        save.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = new JSONObject(String.valueOf(o)).getJSONArray("items");
                        // The old list is cleared and then replaced by a new instance from Gson.
                        // The adapter built below gets the new list.
                        provinceList.clear();
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder.create();
                        // Only fields marked with @Expose on Province are read, because of
                        // excludeFieldsWithoutExposeAnnotation.
                        provinceList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Province>>(){}.getType());
                        Province provinceFirstItem = new Province();
                        provinceFirstItem.id = -1;
                        provinceFirstItem.parentId = -1;
                        provinceFirstItem.name = "انتخاب کنید";
                        // Index 0 is always the placeholder with id -1. The ok button rejects
                        // id -1, so this item must stay first.
                        provinceList.add(0 , provinceFirstItem);
                        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity() , R.layout.my_spinner , provinceList));

                        // If several items shared the id, the last match would win. Example:
                        // provinceId -1 matches the placeholder at index 0.
                        for (int i = 0; i < provinceList.size(); i++) {
                            if (provinceList.get(i).id == provinceId)
                                spinnerProvince.setSelection(i);
                        }

                        // With no stored city there is nothing more to load, so the form is shown.
                        // Otherwise GetCitiesAsync hides the loading panel, with isShowError true
                        // so a failure shows the error panel.
                        if (cityId == -1){
                            loadingProgress.setVisibility(View.GONE);
                            Error.setVisibility(View.GONE);
                        }else
                            new GetCitiesAsync(provinceId , true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , null);



                    }else {
                        showError();
                    }
                }else {
                    showError();
                }
            }catch (Exception e){
                showError();
            }
        }
    }

    /**
     * Loads the cities of one province and rebuilds the city spinner. isShowError is true from the
     * initial load chain and false from a user's province change.
     */
    private class GetCitiesAsync extends AsyncTask{
        HttpBase httpBase;
        Request request;
        Response response;
        /**
         * Shadows the fragment's provinceId; the URL uses the id passed in.
         */
        int provinceId;
        boolean isShowError;

        public GetCitiesAsync(int provinceId, boolean isShowError) {
            this.provinceId = provinceId;
            this.isShowError = isShowError;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetProvinceAndCities + provinceId)
                        .get()
                        .build();
            }catch (Exception e){
            }
        }

        @Override
        protected Object doInBackground(Object[] arrays) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception ignored){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONArray jsonArray = new JSONObject(String.valueOf(o)).getJSONArray("items");
                        cityList.clear();
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder.create();
                        // Replaces cityList with a new instance and rebuilds the adapter, so the
                        // ok button reads from the new list.
                        cityList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Province>>(){}.getType());
                        Province cityFirstItem = new Province();
                        cityFirstItem.id = -1;
                        cityFirstItem.parentId = -1;
                        cityFirstItem.name = "انتخاب کنید";
                        cityList.add(0 , cityFirstItem);
                        spinnerCity.setAdapter(new SpinnerAdapter(getActivity() , R.layout.my_spinner , cityList));
                        // When the stored city is in the new list, its name fills cityEdit and the
                        // spinner selects it. When the user switched province and the old city is
                        // absent, the spinner stays on the placeholder and cityId is unchanged
                        // until ok is pressed.
                        if (cityId != -1){
                            for (int i = 0; i < cityList.size(); i++) {
                                if (cityList.get(i).id == cityId){
                                    cityEdit.setText(cityList.get(i).name);
                                    spinnerCity.setSelection(i);
                                }
                            }
                        }
                        // Ends the initial loading on success; on a user-triggered fetch these are
                        // already hidden.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }else {
                        // Failures are reported only for the initial chain, so a failed fetch
                        // after a province change is silent.
                        if (isShowError)
                            showError();
                    }
                }else {
                    if (isShowError)
                        showError();
                }
            }catch (Exception e){
                if (isShowError)
                showError();
            }
        }
    }

    /**
     * onPreExecute reads all widgets on the main thread into a JSON model and wraps it in a
     * multipart PUT under the "model" part. doInBackground sends it and also reads the body of a
     * 400, so field errors can be shown. onPostExecute dismisses the progress dialog and handles
     * success, field errors, 409 and other failures.
     */
    private class SendBusinessInfoAsync extends AsyncTask{
        HttpBase httpBase;
        Request request;
        Response response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name" , String.valueOf(businessNameEdit.getText()));
                jsonObject.put("phoneNumber" , String.valueOf(phoneEdit.getText()));
                jsonObject.put("cityId" , cityId);
                jsonObject.put("addressStreet" , String.valueOf(streetEdit.getText()));
                jsonObject.put("address" , String.valueOf(addressEdit.getText()));
                jsonObject.put("about" , String.valueOf(aboutEdit.getText()));
                jsonObject.put("isActive" , privacySwitch.isChecked());
                jsonObject.put("postalCode" , String.valueOf(postEdit.getText()));
                // Sends the bare link. Example: the prefix plus "shop" becomes "shop".
                jsonObject.put("link" , String.valueOf(businessLinkEdit.getText()).replace(Operations.DomainLink + "/" , ""));


                // The location comes from the preview map's centre, or from the fallback position
                // when the map never loaded.
                if(mMap != null){
                    jsonObject.put("latitude",mMap.getCameraPosition().target.latitude);
                    jsonObject.put("longitude",mMap.getCameraPosition().target.longitude);
                }else{
                    jsonObject.put("latitude",defaultLatitude);
                    jsonObject.put("longitude",defaultLongitude);
                }
                // An entry is added only when something is left after its display prefix is
                // removed. Example: an Instagram field holding just Operations.instagramLink gives
                // "" and is skipped.
                JSONArray social_links = new JSONArray();
                if (!String.valueOf(websiteEdit.getText()).trim().equals("")){
                    JSONObject website = new JSONObject();
                    website.put("key" , "website");
                    website.put("value" , String.valueOf(websiteEdit.getText()));
                    social_links.put(website);
                }

                if (!String.valueOf(instagramEdit.getText()).replace(Operations.instagramLink, "").trim().equals("")) {
                    JSONObject instagram = new JSONObject();
                    instagram.put("key" , "instagram");
                    instagram.put("value" , String.valueOf(instagramEdit.getText()).replace(Operations.instagramLink, ""));
                    social_links.put(instagram);
                }

                if (!String.valueOf(facebookEdit.getText()).replace(Operations.facebookLink, "").trim().equals("")){
                    JSONObject facebook = new JSONObject();
                    facebook.put("key" , "facebook");
                    facebook.put("value" , String.valueOf(facebookEdit.getText()).replace(Operations.facebookLink , ""));
                    social_links.put(facebook);
                }

                if (!String.valueOf(telegramEdit.getText()).replace(Operations.telegramLink, "").trim().equals("")){
                    JSONObject telegram = new JSONObject();
                    telegram.put("key" , "telegram");
                    telegram.put("value" , String.valueOf(telegramEdit.getText()).replace(Operations.telegramLink , ""));
                    social_links.put(telegram);
                }

                if (!String.valueOf(twitterEdit.getText()).replace(Operations.twitterLink, "").trim().equals("")){
                    JSONObject twitter = new JSONObject();
                    twitter.put("key" , "twitter");
                    twitter.put("value" , String.valueOf(twitterEdit.getText()).replace(Operations.twitterLink , ""));
                    social_links.put(twitter);
                }

                jsonObject.put("socialLinks" , social_links);
                RequestBody requestBody = null;

                // Three cases. The logo changed to a real picture, so file is sent as the "image"
                // part with the name "userImage" and type image/jpeg. The logo changed back to the
                // default avatar by delete, so removeImage is set to true. Otherwise only the
                // model is sent. Bitmap.sameAs compares dimensions, configuration and pixels of
                // the current logo with the avatar drawable.
                if (isChangeImage){
                    if (!((BitmapDrawable) businessLogo.getDrawable()).getBitmap().sameAs(((BitmapDrawable) getResources().getDrawable(R.drawable.avatar_styley)).getBitmap())){
                        RequestBody file_Body = RequestBody.create(MediaType.parse("image/jpeg"), file );
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model", jsonObject.toString())
                                .addFormDataPart("image","userImage", file_Body)
                                .build();
                    }else {
                        jsonObject.put("removeImage" , true);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("model", jsonObject.toString())
                                .build();
                    }
                }else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("model", jsonObject.toString())
                            .build();
                }
                // The same endpoint serves every case; only the multipart body differs.
                request = new Request.Builder()
                        .url(httpBase.apiUpdateBusinessInfo)
                        .put(requestBody)
                        .build();
            }catch (Exception e){
            }
        }

        @Override
        protected Object doInBackground(Object[] arrays) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 400 body is kept because it carries per-field errors. For other statuses the
                // result is null, but response is still set.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
            }catch (Exception ignored){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed before any outcome is handled, so an error dialog does not appear under
            // the progress dialog.
            showDialogSendInformation(false);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // Success leaves the screen through the back view's handler,
                        // Operations.onBackPressedFragment.
                        back.callOnClick();
                    } else if (response.code() == 400) {
                        // Expects {"errors":[{"field":...,"message":...}]}. Each known field name
                        // moves the view to its input and shows the message in the sans typeface.
                        // Unknown fields are ignored.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonErrors = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonErrors.length(); i++) {
                            JSONObject jsonError = jsonErrors.getJSONObject(i);
                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("name") && !jsonError.isNull("message")) {
                                Operations.focusOnView(businessName);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(ssBuilder, businessName);
                            }

                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("phoneNumber") && !jsonError.isNull("message")) {
                                Operations.focusOnView(mobileBusinessInputLayout);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(ssBuilder, mobileBusinessInputLayout);
                            }

                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("about") && !jsonError.isNull("message")) {
                                Operations.focusOnView(aboutEdit);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                // About has no input layout, so the error goes on the EditText.
                                aboutEdit.setError(ssBuilder);
                            }

                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("addressStreet") && !jsonError.isNull("message")) {
                                Operations.focusOnView(streetInputLayout);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(ssBuilder, streetInputLayout);
                            }

                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("address") && !jsonError.isNull("message")) {
                                Operations.focusOnView(addressInputLayout);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(ssBuilder, addressInputLayout);
                            }

                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("postalCode") && !jsonError.isNull("message")) {
                                Operations.focusOnView(postInputLayout);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(ssBuilder, postInputLayout);
                            }

                            if (!jsonError.isNull("field") && jsonError.getString("field").equals("link") && !jsonError.isNull("message")) {
                                Operations.focusOnView(businessLinkInputLayout);
                                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(jsonError.getString("message"));
                                ssBuilder.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(ssBuilder, businessLinkInputLayout);
                            }
                        }

                        // A 400 with an empty errors array gives the user nothing to fix, so the
                        // generic connection error dialog is shown.
                        if (jsonErrors.length() == 0)
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

                    }else if (response.code() == 409){
                        Operations.showErrorDialog(getResources().getString(R.string.link_exist), getResources().getString(R.string.icon_attention), getActivity());
                    }else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                }else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            }catch (Exception e){
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Shows the error panel with try again and hides loading.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows loading as well as hiding the error panel, so it doubles as "start loading".
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Puts the message on the input layout. clearFocusAndError disables these errors before the
     * next send.
     */
    private void showError(CharSequence snackMessage, final TextInputLayout inputLayout) {
        inputLayout.setError(snackMessage);
    }

    /**
     * The only way the sending dialog is opened or closed.
     */
    private void showDialogSendInformation(boolean isShow){
        if (isShow)
            dialogSendInformation.show();
        else
            dialogSendInformation.dismiss();
    }

    /**
     * Asks for confirmation before removing the logo. Yes loads the default avatar into the logo
     * view and sets isChangeImage. SendBusinessInfoAsync then finds the avatar through sameAs and
     * sends removeImage.
     */
    private void showDialogDelete() {
        final Dialog dialogDelete = new Dialog(getActivity());
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_delete_item);
        final CardView buttonNo = (CardView) dialogDelete.findViewById(R.id.Button_No_Card);
        final TextView buttonYes = (TextView) dialogDelete.findViewById(R.id.Button_Yes);
        final TextView buttonNo2 = (TextView) dialogDelete.findViewById(R.id.Button_No);
        final TextView icon = (TextView) dialogDelete.findViewById(R.id.icon);
        icon.setTypeface(Operations.styley);
        final TextView titrPaeein = (TextView) dialogDelete.findViewById(R.id.titr_Paeein);

        titrPaeein.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo2.setTypeface(Operations.sans_medium);

        titrPaeein.setText( getResources().getString(R.string.are_you_sure_you_want_to_delete_the_picture));


        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo2.setText(getResources().getString(R.string.no));



        // The card wrapping the no button dismisses the dialog.
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });



        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
                GlideApp.with(getActivity())
                        .asBitmap()
                        .load(R.drawable.avatar_styley)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                businessLogo.setImageBitmap(resource);
                                // The logo tap opens the picker again, and txtEdit shows the edit
                                // icon, so its click opens the picker instead of this dialog.
                                isChangeImage = true;
                                businessLogo.setOnClickListener(BusinessInfo.this);
                                txtEdit.setText(getResources().getString(R.string.icon_edit));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }
        });

        // Transparent window background so only the layout's own card shape shows.
        dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogDelete.show();
    }

}
