/*
 * Runs a form screen that creates, edits or deletes one ChildService and sends it to the server
 * over OkHttp. onCreateView inflates the layout once, binds views and reads the "childService"
 * argument: null means create mode and non-null means edit mode. After a one-second delay,
 * GetServiceData loads service types, staff and categories; in edit mode it then chains
 * GetServiceDetail, which replaces childServiceTemp with the server copy and fills the fields.
 * User choices collect in childServiceTemp: gender rows toggle its flags, read-only fields open
 * picker dialogs on focus, and price options and staff are chosen in fragments added on top, after
 * which onHiddenChanged redraws the list and the staff summary. Saving validates the form, derives
 * the order, serializes childServiceTemp with Gson and runs CreateService or UpdateService behind
 * a blocking dialog; success leaves the screen through the back view's click handler.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.ExpandableHeightListView;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.TypePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Model.ServiceType;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both click and focus listeners, so one switch on view id in each handler serves every
 * button and every read-only picker field wired in initValue.
 */
public class AddChildService extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    View view;
    /**
     * Working copy that the form writes into and that save serializes. It starts empty in
     * initValue and, in edit mode, is replaced by the object parsed in GetServiceDetail, so any
     * reference taken before that replacement points at the discarded instance.
     */
    ChildService childServiceTemp;
    /**
     * Service passed in the "childService" argument. Null selects create mode; otherwise it
     * decides the title, the delete card, the detail fetch, the update request and the kept order.
     */
    ChildService childService;
    Button aboveSaveButton;

    TextView back;
    TextView title;

    TextView femaleCheckBox;
    TextView maleCheckBox;
    TextView childCheckBox;
    LinearLayout Error;
    LinearLayout male;
    LinearLayout female;
    LinearLayout child;
    TextView addPriceDurationOptions;
    TextInputLayout serviceNameEdit;
    TextInputLayout serviceCategoryEdit;
    TextInputLayout serviceDescriptionEdit;
    TextInputLayout noteToClientEdit;
    TextInputLayout parallelClientsEdit;
    /**
     * Categories from GetServiceData. Once loading succeeds, the list always holds a "no group"
     * entry with id -1 at index 0, and its indices match the category picker's values.
     */
    ArrayList<GroupService> groupServiceList = new ArrayList<>();
    /**
     * Staff from GetServiceData. Selection lives in each Staff's isSelected flag, which save and
     * the staff summary read through Operations helpers.
     */
    ArrayList<Staff> staffList = new ArrayList<>();
    ArrayList<ServiceType> serviceTypeList = new ArrayList<>();
    /**
     * Category list handed in as the "groupServiceList" argument. It is read only on save, to
     * count the services already in the chosen category.
     */
    ArrayList<GroupService> groupServiceListForOrder = new ArrayList<>();
    TextInputLayout serviceTypeEdit;
    TextView maleText;
    TextView femaleText;
    TextView childText;
    EditText serviceNameValue;
    EditText serviceCategoryValue;
    EditText serviceDescriptionValue;
    EditText noteToClientValue;
    EditText parallelClientsValue;
    EditText serviceTypeValue;
    PriceOptionAdapter adapter;
    ExpandableHeightListView listView;
    LinearLayout staffLinear;
    LinearLayout toolbar;
    LinearLayout loadingProgress;
    CardView tryAgain;
    TextView staffMembers;
    TextView advancedOptions;
    TextView iconAdvancedOptions;
    LinearLayout advancedMenu;
    LinearLayout openAdvancedMenu;
    ScrollView scrollView;
    CardView cardDelete;
    TextView maleOrFemale;
    Dialog dialogSendInformation;
    /**
     * Parent passed to onCreateView, kept as the host container for the fragments this screen
     * adds.
     */
    ViewGroup container;
    /**
     * Checkbox state is kept only as text: a check_box view is unchecked exactly when its text
     * equals iconNotCheck, and it shows iconCheck when checked.
     */
    String iconNotCheck;
    String iconCheck;

    /**
     * Must run before initValue, which dereferences these fields. The male, female and child rows
     * reuse one row layout, so check_box and txtName are looked up inside each row rather than in
     * the whole view, where the first match would be returned for all three.
     */
    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        serviceNameEdit = (TextInputLayout) view.findViewById(R.id.services_nameEdit);
        serviceNameValue = (EditText) view.findViewById(R.id.services_nameValue);
        serviceCategoryEdit = (TextInputLayout) view.findViewById(R.id.services_categoryEdit);
        serviceCategoryValue = (EditText) view.findViewById(R.id.services_categoryValue);
        serviceDescriptionEdit = (TextInputLayout) view.findViewById(R.id.service_descriptionEdit);
        serviceDescriptionValue = (EditText) view.findViewById(R.id.service_descriptionValue);
        noteToClientEdit = (TextInputLayout) view.findViewById(R.id.note_to_clientEdit);
        noteToClientValue = (EditText) view.findViewById(R.id.note_to_clientValue);
        parallelClientsEdit = (TextInputLayout) view.findViewById(R.id.parallel_clientsEdit);
        parallelClientsValue = (EditText) view.findViewById(R.id.parallel_clientsValue);
        serviceTypeEdit = (TextInputLayout) view.findViewById(R.id.services_typeEdit);
        serviceTypeValue = (EditText) view.findViewById(R.id.services_typeValue);
        listView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        staffLinear = (LinearLayout) view.findViewById(R.id.staff_linear);
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        addPriceDurationOptions = (TextView) view.findViewById(R.id.add_price_duration_options);
        staffMembers = (TextView) view.findViewById(R.id.staff_members);
        advancedOptions = (TextView) view.findViewById(R.id.advanced_options);
        iconAdvancedOptions = (TextView) view.findViewById(R.id.icon_nav);
        advancedMenu = (LinearLayout) view.findViewById(R.id.advanced_menu);
        openAdvancedMenu = (LinearLayout) view.findViewById(R.id.open_advanced_menu);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        aboveSaveButton = (Button) view.findViewById(R.id.above_save_button);
        cardDelete = (CardView) view.findViewById(R.id.cardNext);
        maleOrFemale = (TextView) view.findViewById(R.id.male_or_female_text);
        male = (LinearLayout) view.findViewById(R.id.male);
        female = (LinearLayout) view.findViewById(R.id.female);
        child = (LinearLayout) view.findViewById(R.id.child);
        maleCheckBox = (TextView) male.findViewById(R.id.check_box);
        femaleCheckBox = (TextView) female.findViewById(R.id.check_box);
        childCheckBox = (TextView) child.findViewById(R.id.check_box);
        maleText = (TextView) male.findViewById(R.id.txtName);
        femaleText = (TextView) female.findViewById(R.id.txtName);
        childText = (TextView) child.findViewById(R.id.txtName);
    }

    /**
     * Sets static texts, reads the arguments and wires listeners. getArguments() must return a
     * Bundle because it is dereferenced directly.
     */
    private void initValue() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.add_price_duration_option));
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.themeGreenDark));
        ssb.setSpan(fcs, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan rss = new RelativeSizeSpan(1.2f);
        // The green colour and the typeface span the whole label, while the 1.2x size span covers
        // only index 0 to 1 and so enlarges just the first character.
        ssb.setSpan(rss, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypeFaceSpan spannable = new CustomTypeFaceSpan("", Operations.sans);
        ssb.setSpan(spannable, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        addPriceDurationOptions.setText(ssb);
        maleText.setText(getResources().getString(R.string.male));
        femaleText.setText(getResources().getString(R.string.female));
        childText.setText(getResources().getString(R.string.child));
        iconNotCheck = getResources().getString(R.string.icon_circle);
        iconCheck = getResources().getString(R.string.icon_confirm);
        childService = getArguments().getParcelable("childService");
        groupServiceListForOrder = getArguments().getParcelableArrayList("groupServiceList");
        // Clearing the key listener blocks typing in these three fields, so their text changes
        // only through the picker dialogs that open when they gain focus.
        parallelClientsValue.setKeyListener(null);
        serviceCategoryValue.setKeyListener(null);
        serviceTypeValue.setKeyListener(null);
        serviceCategoryValue.setOnFocusChangeListener(this);
        parallelClientsValue.setOnFocusChangeListener(this);
        serviceTypeValue.setOnFocusChangeListener(this);
        addPriceDurationOptions.setOnClickListener(this);
        aboveSaveButton.setOnClickListener(this);
        openAdvancedMenu.setOnClickListener(this);
        staffLinear.setOnClickListener(this);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        cardDelete.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        child.setOnClickListener(this);
        // Fresh object for both modes; in edit mode GetServiceDetail later swaps it for the loaded
        // service.
        childServiceTemp = new ChildService();
        if (childService != null) {
            title.setText(Operations.ReplaceNumEnToFa(childService.name));
            cardDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a price row opens AddPriceOption with both the working service and the tapped
     * option. The option is chosen by list position because the adapter's getItem returns null.
     */
    private void initList() {
        adapter = new PriceOptionAdapter();
        listView.setAdapter(adapter);
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment addPriceOption = new AddPriceOption();
                Bundle bundle = new Bundle();
                bundle.putParcelable("childService", childServiceTemp);
                bundle.putParcelable("priceOption", childServiceTemp.timePrices.get(position));
                // The host activity is compared with SignUp by simple class name to pick the
                // SignUp variant of the fragment key; onClick repeats the same test.
                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
                    Operations.addFragment(AddChildService.this, addPriceOption, container, Operations.AddPriceOptionInSignUp, bundle);
                } else {
                    Operations.addFragment(AddChildService.this, addPriceOption, container, Operations.AddPriceOption, bundle);
                }
            }
        });
    }

    /**
     * Builds the modal progress dialog that setEnabledViews shows during create, update and delete
     * requests. It is built once in onCreateView and reused.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView title = (TextView) dialogSendInformation.findViewById(R.id.titr);
        TextView iconView = (TextView) dialogSendInformation.findViewById(R.id.icon);
        TextView textView = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = (CardView) dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progressBar = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);
        progressBar.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        title.setTypeface(Operations.sans);
        iconView.setTypeface(Operations.styley);
        textView.setTypeface(Operations.sans);
        textView.setText(getResources().getString(R.string.close));
        title.setText(getResources().getString(R.string.sending_details));
        // Consume every key so the sending dialog cannot be closed with back
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {}
                    return true;
                }
                return true;
            }
        });
        // With the close button hidden, the back key swallowed and outside touches ignored, only
        // setEnabledViews(true) can dismiss this dialog, so each request path must call it.
        buttonLinear.setVisibility(View.GONE);
        title.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the field, so binding, argument reading and the data
        // fetch run only the first time. Later calls return the same view with its form state
        // intact.
        if (view == null) {
            view = inflater.inflate(R.layout.add_child_service, container, false);
            this.container = container;
            findView();
            initValue();
            initList();
            initDialogSendInformation();
            getServiceData();
        }
        return view;
    }

    /**
     * After a one-second delay, starts GetServiceData when online. Offline, it shows the spinner
     * for one second and then the error panel with its retry card, so the error appears about two
     * seconds after the call.
     */
    private void getServiceData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetServiceData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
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
     * Single click dispatcher for all views registered in initValue; cases are matched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete asks for confirmation first. Yes dismisses the dialog and calls deleteService
            // 200 ms later; No only dismisses.
            case R.id.cardNext:
                final Dialog dialogNo = new Dialog(getActivity());
                dialogNo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogNo.setContentView(R.layout.dialog_delete_item);
                CardView Button_No_Card = (CardView) dialogNo.findViewById(R.id.Button_No_Card);
                TextView Button_Yes = (TextView) dialogNo.findViewById(R.id.Button_Yes);
                TextView Button_No = (TextView) dialogNo.findViewById(R.id.Button_No);
                TextView icon = (TextView) dialogNo.findViewById(R.id.icon);
                icon.setTypeface(Operations.styley);
                TextView Titr_Paeein = (TextView) dialogNo.findViewById(R.id.titr_Paeein);
                Titr_Paeein.setTypeface(Operations.sans);
                Button_Yes.setTypeface(Operations.sans_medium);
                Button_No.setTypeface(Operations.sans_medium);
                Titr_Paeein.setText(getResources().getString(R.string.are_you_sure_you_want_delete_this_service));
                Button_Yes.setText(getResources().getString(R.string.yes));
                Button_No.setText(getResources().getString(R.string.no));
                Button_No_Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogNo.dismiss();
                    }
                });
                Button_Yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogNo.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteService();
                            }
                        }, 200);
                    }
                });
                dialogNo.setCanceledOnTouchOutside(false);
                dialogNo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogNo.show();
                break;
            case R.id.tryAgain:
                getServiceData();
                break;
            // Each gender row toggles its icon through setCheckBoxByUser and copies the returned
            // state into the matching flag of childServiceTemp, which save checks.
            case R.id.male:
                boolean male = setCheckBoxByUser(maleCheckBox);
                if (male) {
                    childServiceTemp.forMale = true;
                } else {
                    childServiceTemp.forMale = false;
                }
                break;
            case R.id.female:
                boolean female = setCheckBoxByUser(femaleCheckBox);
                if (female) {
                    childServiceTemp.forFemale = true;
                } else {
                    childServiceTemp.forFemale = false;
                }
                break;
            case R.id.child:
                boolean child = setCheckBoxByUser(childCheckBox);
                if (child) {
                    childServiceTemp.forChilds = true;
                } else {
                    childServiceTemp.forChilds = false;
                }
                break;
            // Validation stops at the first failure, checked in this order: empty name, no
            // selected staff, no price option, serviceTypeId still -1, and no gender flag set.
            // Each failure shows a toast and moves focus; only the name and type checks also set
            // an inline error.
            case R.id.above_save_button:
                clearErrorAndFocusFields();
                if (TextUtils.isEmpty(serviceNameValue.getText())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_name_of_service), Toast.LENGTH_LONG).show();
                    showErrorOnFields(getResources().getString(R.string.please_enter_name_of_service), serviceNameEdit);
                } else if (Operations.countOfSelectedStaff(staffList) == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_staff_of_service), Toast.LENGTH_LONG).show();
                    Operations.focusOnView(staffLinear);
                } else if (childServiceTemp.timePrices.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_add_price_option_of_service), Toast.LENGTH_LONG).show();
                    Operations.focusOnView(addPriceDurationOptions);
                } else if (childServiceTemp.serviceTypeId == -1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_type_of_service), Toast.LENGTH_LONG).show();
                    showErrorOnFields(getResources().getString(R.string.please_enter_type_of_service), serviceTypeEdit);
                } else if (!childServiceTemp.forMale && !childServiceTemp.forFemale && !childServiceTemp.forChilds) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_male_or_female_for_service), Toast.LENGTH_LONG).show();
                    Operations.focusOnView(maleOrFemale);
                } else {
                    // Order comes from groupServiceListForOrder. A new service, or one moved to
                    // another category, gets the current child count of its category, which places
                    // it after the existing ones; for example, a category holding 3 services
                    // yields order 3. An edit within the same category keeps the old order, and
                    // when no category id matches, order stays as it was.
                    childServiceTemp.name = String.valueOf(serviceNameValue.getText());
                    if (childService == null) {
                        for (int i = 0; i < groupServiceListForOrder.size(); i++) {
                            if (groupServiceListForOrder.get(i).id == childServiceTemp.categoryId) {
                                childServiceTemp.order = groupServiceListForOrder.get(i).childServiceList.size();
                                break;
                            }
                        }
                    } else if (childService.categoryId != childServiceTemp.categoryId) {
                        for (int i = 0; i < groupServiceListForOrder.size(); i++) {
                            if (groupServiceListForOrder.get(i).id == childServiceTemp.categoryId) {
                                childServiceTemp.order = groupServiceListForOrder.get(i).childServiceList.size();
                                break;
                            }
                        }
                    } else {
                        childServiceTemp.order = childService.order;
                    }
                    // Descriptions are written only if the field has text or a value already
                    // exists. An untouched empty field therefore stays null, while an existing
                    // description the user cleared is sent as an empty string.
                    if (!TextUtils.isEmpty(noteToClientValue.getText()) || childServiceTemp.descriptionForClients != null)
                        childServiceTemp.descriptionForClients = String.valueOf(noteToClientValue.getText());
                    if (!TextUtils.isEmpty(serviceDescriptionValue.getText()) || childServiceTemp.descriptionForStaffs != null)
                        childServiceTemp.descriptionForStaffs = String.valueOf(serviceDescriptionValue.getText());
                    childServiceTemp.canBookDifferentService = false;
                    // staffIds is rebuilt from the current selection on each save, so deselected
                    // staff drop out.
                    childServiceTemp.staffIds.clear();
                    for (int i = 0; i < Operations.SelectedStaffs(staffList).size(); i++) {
                        childServiceTemp.staffIds.add(((Staff) Operations.SelectedStaffs(staffList).get(i)).id);
                    }
                    // ChildService's own serializer is registered, so that serializer decides
                    // which fields reach the JSON, not the default Gson rules.
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(ChildService.class, new ChildService.IgnoringFieldsNotMatchingCriteriaSerializer());
                    Type SendType = new TypeToken<ChildService>() {
                    }.getType();
                    final String service = builder.create().toJson(childServiceTemp, SendType);
                    // When online, the blocking dialog is shown before the 500 ms delay and the
                    // request, and the mode picks POST through CreateService or PUT through
                    // UpdateService. Offline, only an error dialog appears and nothing is sent.
                    if (Connectivity.isConnected(getActivity())) {
                        setEnabledViews(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (childService == null)
                                    new CreateService(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                else
                                    new UpdateService(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            }
                        }, 500);
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                }
                break;
            // Also reached from code: each write task calls back.callOnClick() on success to leave
            // the screen.
            case R.id.back:
                Operations.onBackPressedFragment(AddChildService.this);
                break;
            // Toggles the advanced section and its arrow icon. On opening, the scroll is posted so
            // that it runs after layout has measured the newly visible section.
            case R.id.open_advanced_menu:
                if (advancedMenu.getVisibility() == View.VISIBLE) {
                    advancedMenu.setVisibility(View.GONE);
                    iconAdvancedOptions.setText(getResources().getString(R.string.icon_navigation_bottom));
                } else {
                    advancedMenu.setVisibility(View.VISIBLE);
                    iconAdvancedOptions.setText(getResources().getString(R.string.icon_navigation_top));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Focus listeners are detached around fullScroll because scrolling can
                            // move focus onto one of these fields, which would otherwise open its
                            // picker dialog. They are reattached right after.
                            serviceCategoryValue.setOnFocusChangeListener(null);
                            serviceTypeValue.setOnFocusChangeListener(null);
                            parallelClientsValue.setOnFocusChangeListener(null);
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            serviceCategoryValue.setOnFocusChangeListener(AddChildService.this);
                            serviceTypeValue.setOnFocusChangeListener(AddChildService.this);
                            parallelClientsValue.setOnFocusChangeListener(AddChildService.this);
                        }
                    });
                }
                break;
            // Opens AddPriceOption for a new option: unlike a row tap, no "priceOption" entry is
            // put in the bundle.
            case R.id.add_price_duration_options:
                Fragment addPriceOption = new AddPriceOption();
                Bundle bundle = new Bundle();
                bundle.putParcelable("childService", childServiceTemp);
                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
                    Operations.addFragment(AddChildService.this, addPriceOption, container, Operations.AddPriceOptionInSignUp, bundle);
                } else {
                    Operations.addFragment(AddChildService.this, addPriceOption, container, Operations.AddPriceOption, bundle);
                }
                break;
            // Staff are chosen in StaffRequiredForService, which receives the working service and
            // the full staffList; onHiddenChanged redraws the summary when this screen shows
            // again.
            case R.id.staff_linear:
                Fragment staffRequiredForService = new StaffRequiredForService();
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("childService", childServiceTemp);
                bundle1.putParcelableArrayList("staffList", staffList);
                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
                    Operations.addFragment(AddChildService.this, staffRequiredForService, container, Operations.StaffRequiredForServiceInSignUp, bundle1);
                } else {
                    Operations.addFragment(AddChildService.this, staffRequiredForService, container, Operations.StaffRequiredForService, bundle1);
                }
                break;
        }
    }

    /**
     * Opens a picker dialog when a read-only field gains focus. The dialog's dismiss listener
     * clears focus again, so a later tap can regain focus and reopen it. Losing focus does nothing
     * beyond building the label arrays.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.parallel_clientsValue:
                // Values run from 1 to 100 because i is incremented before it is added. Picker
                // index k therefore maps to value k + 1, and the labels below use the same offset.
                ArrayList<Integer> types = new ArrayList<>();
                for (int i = 0; i < 100; ) {
                    i++;
                    types.add(i);
                }
                final String[] type = new String[100];
                for (int i = 0; i < 100; i++) {
                    type[i] = (i + 1) + " " + getResources().getString(R.string.customer);
                }
                if (hasFocus) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_parallel_clients);
                    TextView title = (TextView) dialog.findViewById(R.id.titr);
                    TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);
                    TextView okText = (TextView) dialog.findViewById(R.id.ok);
                    RelativeLayout canceButton = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
                    RelativeLayout okCButton = (RelativeLayout) dialog.findViewById(R.id.okbut);
                    final TypePicker typePicker = (TypePicker) dialog.findViewById(R.id.type);
                    typePicker.dayNumberPicker.setDisplayedValues(type);
                    typePicker.dayNumberPicker.setMaxValue(type.length - 1);
                    // Preselects the index whose value equals the current parallelClients; for
                    // example, 3 clients select index 2. With no match, the picker stays at its
                    // default.
                    for (int i = 0; i < types.size(); i++) {
                        if (types.get(i) == childServiceTemp.parallelClients)
                            typePicker.dayNumberPicker.setValue(i);
                    }
                    cancelText.setTypeface(Operations.sans);
                    okText.setTypeface(Operations.sans_medium);
                    title.setTypeface(Operations.sans_medium);
                    canceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    okCButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The chosen index is mapped back through types, so index 0 stores 1
                            // parallel client.
                            childServiceTemp.parallelClients = (types.get(typePicker.dayNumberPicker.getValue()));
                            parallelClientsValue.setText(Operations.ReplaceNumEnToFa(type[typePicker.dayNumberPicker.getValue()]));
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            clearFocus();
                        }
                    });
                    // The back key cancels the dialog but a touch outside does not; either way,
                    // the dismiss listener clears focus.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                break;
            // Service types come from GetServiceData. The picker opens only when there are at
            // least two, because a single type is already selected there and an empty list offers
            // nothing to pick.
            case R.id.services_typeValue:
                final String[] serviceType = new String[serviceTypeList.size()];
                for (int i = 0; i < serviceTypeList.size(); i++) {
                    serviceType[i] = serviceTypeList.get(i).name;
                }
                if (hasFocus) {
                    if (serviceType.length > 1) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_select_type_service);
                        TextView title = (TextView) dialog.findViewById(R.id.titr);
                        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);
                        TextView okText = (TextView) dialog.findViewById(R.id.ok);
                        RelativeLayout canceButton = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
                        RelativeLayout okCButton = (RelativeLayout) dialog.findViewById(R.id.okbut);
                        final TypePicker typePicker = (TypePicker) dialog.findViewById(R.id.type);
                        typePicker.dayNumberPicker.setDisplayedValues(serviceType);
                        // The max value is length minus one, so picker indices line up with
                        // serviceTypeList indices. The preselection below must come after it
                        // because the picker keeps its value within its range.
                        typePicker.dayNumberPicker.setMaxValue(serviceType.length - 1);
                        for (int i = 0; i < serviceTypeList.size(); i++) {
                            if (serviceTypeList.get(i).id == childServiceTemp.serviceTypeId)
                                typePicker.dayNumberPicker.setValue(i);
                        }
                        cancelText.setTypeface(Operations.sans);
                        okText.setTypeface(Operations.sans_medium);
                        title.setTypeface(Operations.sans_medium);
                        canceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        okCButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Stores the id, which passes the -1 check on save, and shows the
                                // name.
                                childServiceTemp.serviceTypeId = serviceTypeList.get(typePicker.dayNumberPicker.getValue()).id;
                                serviceTypeValue.setText(Operations.ReplaceNumEnToFa(serviceTypeList.get(typePicker.dayNumberPicker.getValue()).name));
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                clearFocus();
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
                break;
            // Once loaded, groupServiceList always starts with the "no group" entry, so this
            // picker opens only when the server sent at least one real category.
            case R.id.services_categoryValue:
                final String[] group = new String[groupServiceList.size()];
                for (int i = 0; i < groupServiceList.size(); i++) {
                    group[i] = groupServiceList.get(i).name;
                }
                if (hasFocus) {
                    if (group.length > 1) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_select_group_service);
                        TextView title = (TextView) dialog.findViewById(R.id.titr);
                        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);
                        TextView okText = (TextView) dialog.findViewById(R.id.ok);
                        RelativeLayout canceButton = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
                        RelativeLayout okCButton = (RelativeLayout) dialog.findViewById(R.id.okbut);
                        final TypePicker typePicker = (TypePicker) dialog.findViewById(R.id.type);
                        typePicker.dayNumberPicker.setDisplayedValues(group);
                        typePicker.dayNumberPicker.setMaxValue(group.length - 1);
                        for (int i = 0; i < groupServiceList.size(); i++) {
                            if (groupServiceList.get(i).id == childServiceTemp.categoryId)
                                typePicker.dayNumberPicker.setValue(i);
                        }
                        cancelText.setTypeface(Operations.sans);
                        okText.setTypeface(Operations.sans_medium);
                        title.setTypeface(Operations.sans_medium);
                        canceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        okCButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Choosing "no group" stores id -1 as the category.
                                childServiceTemp.categoryId = groupServiceList.get(typePicker.dayNumberPicker.getValue()).id;
                                serviceCategoryValue.setText(Operations.ReplaceNumEnToFa(groupServiceList.get(typePicker.dayNumberPicker.getValue()).name));
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                clearFocus();
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Flips a checkbox and returns the new state. Text equal to iconNotCheck becomes checked in
     * theme green and returns true; any other text counts as checked, becomes unchecked in gray
     * and returns false.
     */
    private boolean setCheckBoxByUser(TextView textView) {
        if (String.valueOf(textView.getText()).equals(iconNotCheck)) {
            textView.setText(iconCheck);
            textView.setTextColor(getResources().getColor(R.color.themeGreen));
            return true;
        } else {
            textView.setText(iconNotCheck);
            textView.setTextColor(getResources().getColor(R.color.gray_2));
            return false;
        }
    }

    /**
     * Sets a checkbox to a given state whatever its current text. Used when loading a service so
     * the icons match the loaded flags.
     */
    private void setCheckBoxBySystem(TextView textView, boolean isCheck) {
        if (isCheck) {
            textView.setText(iconCheck);
            textView.setTextColor(getResources().getColor(R.color.themeGreen));
        } else {
            textView.setText(iconNotCheck);
            textView.setTextColor(getResources().getColor(R.color.gray_2));
        }
    }

    /**
     * Runs when the screen is shown again, redrawing the price list and the staff summary from the
     * shared state. No selected staff shows the empty text, one shows that name, more than one but
     * fewer than all shows the count, and all shows the "all" text. The one-member test comes
     * first, so with one staff member selected out of one the name is shown, not "all"; with 5
     * staff and 3 selected, the count 3 is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (Operations.countOfSelectedStaff(staffList) == 0)
                staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), getResources().getString(R.string.empty))));
            else if (Operations.countOfSelectedStaff(staffList) == 1)
                staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), Operations.ReplaceNumEnToFa(((Staff) Operations.SelectedStaffs(staffList).get(0)).name))));
            else if ((Operations.countOfSelectedStaff(staffList) > 1) && (Operations.countOfSelectedStaff(staffList) < staffList.size())) {
                String number = String.format(getResources().getString(R.string.staff_count), Operations.ReplaceNumEnToFa(String.valueOf(Operations.countOfSelectedStaff(staffList))));
                String name = getResources().getString(R.string.staff_list);
                staffMembers.setText(Html.fromHtml(String.format(name, Html.fromHtml(number))));
            } else if (Operations.countOfSelectedStaff(staffList) == staffList.size())
                staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), getResources().getString(R.string.all))));
        }
    }

    /**
     * Clearing focus on each layout clears it from its focused field, which lets the read-only
     * fields fire onFocusChange again the next time they are touched.
     */
    private void clearFocus() {
        serviceNameEdit.clearFocus();
        serviceCategoryEdit.clearFocus();
        serviceTypeEdit.clearFocus();
        serviceDescriptionEdit.clearFocus();
        noteToClientEdit.clearFocus();
        parallelClientsEdit.clearFocus();
    }

    /**
     * Resets only the name and type errors, the only layouts that save passes to
     * showErrorOnFields, and removes focus from those fields before validation runs.
     */
    private void clearErrorAndFocusFields() {
        serviceNameValue.clearFocus();
        serviceTypeValue.clearFocus();
        serviceNameEdit.setErrorEnabled(false);
        serviceTypeEdit.setErrorEnabled(false);
    }

    /**
     * Shows the message in the app typeface as the layout's inline error and scrolls to it.
     */
    private void showErrorOnFields(String ExceptionMessage, TextInputLayout textInputLayout) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(ExceptionMessage);
        CustomTypeFaceSpan spannable = new CustomTypeFaceSpan("", Operations.sans);
        ssb.setSpan(spannable, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textInputLayout.setError(ssb);
        Operations.focusOnView(textInputLayout);
    }

    /**
     * showError and hideError switch between the error panel and the loading spinner; hideError
     * therefore means the spinner is shown.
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
     * Needs childService to be non-null because the id is read from it; initValue makes the delete
     * card visible only in edit mode. Online, it shows the blocking dialog and sends the request
     * after 500 ms; offline, it shows an error dialog.
     */
    private void deleteService() {
        if (Connectivity.isConnected(getActivity())) {
            setEnabledViews(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DeleteService(childService.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);
        } else {
            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
        }
    }

    /**
     * Hides the keyboard, then shows the blocking dialog for false or dismisses it for true. The
     * write tasks call it with true before handling the response.
     */
    private void setEnabledViews(boolean isEnable) {
        Operations.hideKeyboard(getActivity());
        if (isEnable) {
            dialogSendInformation.dismiss();
        } else {
            dialogSendInformation.show();
        }
    }

    /**
     * Draws childServiceTemp.timePrices directly and reads the field on each call, so it follows
     * whichever object childServiceTemp currently holds.
     */
    public class PriceOptionAdapter extends BaseAdapter {
        private class ViewHolder {
            public TextView price;
            public TextView hour;
            public TextView prePayment;
            public View view;
        }

        private LayoutInflater lf;

        public PriceOptionAdapter() {
            lf = LayoutInflater.from(getActivity());
        }

        /**
         * Reuses the row view and its ViewHolder when given one. The price text depends on
         * priceType: fixed shows the formatted price, free shows the type's name, and startFrom
         * fills the price into a template. Prepayment and duration in minutes are always shown,
         * and the divider is hidden only on the last row.
         */
        @Override
        public View getView(int i, View v, ViewGroup parent) {
            ViewHolder holder = null;
            if (v == null) {
                v = lf.inflate(R.layout.row_price_option_list, null);
                holder = new ViewHolder();
                holder.price = (TextView) v.findViewById(R.id.price);
                holder.prePayment = (TextView) v.findViewById(R.id.prePayment);
                holder.hour = (TextView) v.findViewById(R.id.duration);
                holder.view = (View) v.findViewById(R.id.view);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            switch (childServiceTemp.timePrices.get(i).priceType) {
                case Manage.fixed:
                    holder.price.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childServiceTemp.timePrices.get(i).price))));
                    break;
                case Manage.free:
                    holder.price.setText(Operations.getPriceTypeName(childServiceTemp.timePrices.get(i).priceType));
                    break;
                case Manage.startFrom:
                    holder.price.setText(Html.fromHtml(String.format(getResources().getString(R.string.price_start_from), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childServiceTemp.timePrices.get(i).price))))));
                    break;
            }
            holder.prePayment.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childServiceTemp.timePrices.get(i).prepayment))));
            holder.hour.setText(Html.fromHtml(String.format(getResources().getString(R.string.duration_minute), Operations.ReplaceNumEnToFa(String.valueOf(childServiceTemp.timePrices.get(i).duration)))));
            if (i == childServiceTemp.timePrices.size() - 1)
                holder.view.setVisibility(View.GONE);
            else holder.view.setVisibility(View.VISIBLE);
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return childServiceTemp.timePrices.size();
        }

        /**
         * getItem returns null and getItemId returns 0; row taps use the position directly.
         */
        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }
    }

    /**
     * Sends the serialized service as a PUT. All three write tasks share one pattern: onPreExecute
     * builds the request on the main thread, doInBackground executes it and returns the body only
     * for a 2xx response, and any exception is swallowed and leaves a null result.
     */
    private class UpdateService extends AsyncTask {
        String service;
        HttpBase httpBase;
        Response response;
        Request request;

        public UpdateService(String service) {
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If building fails, request stays null, the call throws inside doInBackground,
            // response stays null and onPostExecute reports a connection error.
            try {
                httpBase = new HttpBase();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), service);
                request = new Request.Builder()
                        .url(httpBase.apiUpdateService)
                        .put(body)
                        .build();
            } catch (Exception ex) {}
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {}

            return null;
        }

        /**
         * Dismisses the blocking dialog first. On success it leaves through the back handler; HTTP
         * 409 shows a conflict message; any other code, no response, or an exception while
         * handling shows a connection error.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        back.callOnClick();
                    } else if (response.code() == 409) {
                        Operations.showErrorDialog(getResources().getString(R.string.service_conflict), getResources().getString(R.string.icon_attention), getActivity());
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Deletes by id. The id travels in a JSON body sent with DELETE, such as {"id": 12} for an id
     * of 12.
     */
    private class DeleteService extends AsyncTask {
        int id;
        HttpBase httpBase;
        Response response;
        Request request;

        public DeleteService(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject object = new JSONObject();
                object.put("id", id);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                request = new Request.Builder()
                        .url(httpBase.apiDeleteService)
                        .delete(body)
                        .build();
            } catch (Exception ex) {}
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {}
            return null;
        }

        /**
         * Handles the outcome like UpdateService but has no 409 case: any failure shows the
         * connection error.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        back.callOnClick();
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Sends the serialized new service as a POST; success and 409 handling match UpdateService.
     */
    private class CreateService extends AsyncTask {
        String service;
        HttpBase httpBase;
        Response response;
        Request request;

        public CreateService(String service) {
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), service);
                request = new Request.Builder()
                        .url(httpBase.apiCreateService)
                        .post(body)
                        .build();
            } catch (Exception ex) {}
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        back.callOnClick();
                    } else if (response.code() == 409) {
                        Operations.showErrorDialog(getResources().getString(R.string.service_conflict), getResources().getString(R.string.icon_attention), getActivity());
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Loads the full service for edit mode, with childService.id appended to the detail URL. It
     * runs only after GetServiceData succeeds, because filling the fields looks up category and
     * type names in groupServiceList and serviceTypeList and marks entries in staffList.
     */
    private class GetServiceDetail extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetServiceDetail + childService.id).get().build();
                // hideError keeps the spinner visible while the request runs, including on a
                // retry.
                hideError();
            } catch (Exception ex) {}
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null && response.isSuccessful() && o != null) {
                    // Only fields marked with Gson's @Expose annotation are read, and the result
                    // replaces childServiceTemp entirely.
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson Gson = builder.create();
                    childServiceTemp = Gson.fromJson(String.valueOf(o), new TypeToken<ChildService>() {
                    }.getType());
                    serviceNameValue.setText(Operations.ReplaceNumEnToFa(childServiceTemp.name));
                    // The shown category and type names come from id lookups through Operations in
                    // the lists that GetServiceData loaded.
                    serviceCategoryValue.setText(Operations.ReplaceNumEnToFa(Operations.getGroupService(childServiceTemp.categoryId, groupServiceList).name));
                    serviceTypeValue.setText(Operations.ReplaceNumEnToFa(Operations.getServiceType(childServiceTemp.serviceTypeId, serviceTypeList).name));
                    setCheckBoxBySystem(maleCheckBox, childServiceTemp.forMale);
                    setCheckBoxBySystem(femaleCheckBox, childServiceTemp.forFemale);
                    setCheckBoxBySystem(childCheckBox, childServiceTemp.forChilds);
                    // A new adapter is set so the list shows the loaded price options.
                    adapter = new PriceOptionAdapter();
                    listView.setAdapter(adapter);
                    listView.setExpanded(true);
                    // Marks each staff member whose id is in staffIds as selected; ids not found
                    // in staffList are ignored.
                    for (int i = 0; i < childServiceTemp.staffIds.size(); i++) {
                        for (int j = 0; j < staffList.size(); j++) {
                            if (staffList.get(j).id == childServiceTemp.staffIds.get(i)) {
                                staffList.get(j).isSelected = true;
                                break;
                            }
                        }
                    }
                    // Same staff summary rule as in onHiddenChanged, applied to the selection just
                    // restored.
                    if (Operations.countOfSelectedStaff(staffList) == 0)
                        staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), getResources().getString(R.string.empty))));
                    else if (Operations.countOfSelectedStaff(staffList) == 1)
                        staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), Operations.ReplaceNumEnToFa(((Staff) Operations.SelectedStaffs(staffList).get(0)).name))));
                    else if ((Operations.countOfSelectedStaff(staffList) > 1) && (Operations.countOfSelectedStaff(staffList) < staffList.size())) {
                        String number = String.format(getResources().getString(R.string.staff_count), Operations.ReplaceNumEnToFa(String.valueOf(Operations.countOfSelectedStaff(staffList))));
                        String name = getResources().getString(R.string.staff_list);
                        staffMembers.setText(Html.fromHtml(String.format(name, Html.fromHtml(number))));
                    } else if (Operations.countOfSelectedStaff(staffList) == staffList.size())
                        staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), getResources().getString(R.string.all))));
                    if (childServiceTemp.descriptionForStaffs != null)
                        serviceDescriptionValue.setText(Operations.ReplaceNumEnToFa(childServiceTemp.descriptionForStaffs));
                    if (childServiceTemp.descriptionForClients != null)
                        noteToClientValue.setText(Operations.ReplaceNumEnToFa(childServiceTemp.descriptionForClients));
                    parallelClientsValue.setText(Operations.ReplaceNumEnToFa(childServiceTemp.parallelClients + " " + getResources().getString(R.string.customer)));
                    // The save button is made visible only on this successful path. Any failure,
                    // including an exception while filling the form, shows the error panel
                    // instead.
                    aboveSaveButton.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);
                } else {
                    showError();
                }
            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * Loads the lookup data the form needs: service types, staff and categories, parsed from the
     * arrays serviceTypes, staffs and categories of one JSON object. A missing array throws and
     * shows the error panel; null fields are skipped and keep the model's defaults.
     */
    private class GetServiceData extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetServiceData).get().build();
                hideError();
            } catch (Exception ex) {}
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null && response.isSuccessful() && o != null) {
                    JSONObject object = new JSONObject(String.valueOf(o));
                    // Each list is cleared before it is refilled, so a retry does not duplicate
                    // entries.
                    serviceTypeList.clear();
                    JSONArray jsonArray = object.getJSONArray("serviceTypes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ServiceType serviceType = new ServiceType();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (!jsonObject.isNull("id")) {
                            serviceType.id = (jsonObject.getInt("id"));
                        }
                        if (!jsonObject.isNull("name")) {
                            serviceType.name = (jsonObject.getString("name"));
                        }
                        serviceTypeList.add(serviceType);
                    }
                    // With exactly one service type, that type is chosen automatically, so its
                    // picker never opens and the -1 check on save passes.
                    if (serviceTypeList.size() == 1) {
                        serviceTypeValue.setText(Operations.ReplaceNumEnToFa(serviceTypeList.get(0).name));
                        childServiceTemp.serviceTypeId = serviceTypeList.get(0).id;
                    }
                    staffList.clear();
                    jsonArray = object.getJSONArray("staffs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Staff staff = new Staff();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (!jsonObject.isNull("id")) {
                            staff.id = (jsonObject.getInt("id"));
                        }
                        if (!jsonObject.isNull("fullName")) {
                            staff.name = (jsonObject.getString("fullName"));
                        }
                        if (!jsonObject.isNull("imageUrl")) {
                            staff.url = (jsonObject.getString("imageUrl"));
                        }
                        staffList.add(staff);
                    }
                    groupServiceList.clear();
                    jsonArray = object.getJSONArray("categories");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GroupService groupService = new GroupService();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (!jsonObject.isNull("id")) {
                            groupService.id = (jsonObject.getInt("id"));
                        }
                        if (!jsonObject.isNull("name")) {
                            groupService.name = (jsonObject.getString("name"));
                        }
                        if (!jsonObject.isNull("order")) {
                            groupService.order = (jsonObject.getInt("order"));
                        }
                        groupServiceList.add(groupService);
                    }
                    // The synthetic "no group" entry, with id -1 and order -1, is put first, so
                    // picker index 0 means no category.
                    GroupService noGroup = new GroupService();
                    noGroup.name = getString(R.string.no_group);
                    noGroup.id = -1;
                    noGroup.order = -1;
                    groupServiceList.add(0, noGroup);
                    // A size of 1 means the server sent no categories.
                    if (groupServiceList.size() == 1)
                        serviceCategoryValue.setText(getResources().getString(R.string.no_group));
                    // Create mode fills defaults (empty staff summary, one parallel client, no
                    // group) and then ends loading. Edit mode chains GetServiceDetail, which ends
                    // loading itself.
                    if (childService == null) {
                        staffMembers.setText(Html.fromHtml(String.format(getResources().getString(R.string.staff_list), getResources().getString(R.string.empty))));
                        parallelClientsValue.setText(Operations.ReplaceNumEnToFa(getResources().getString(R.string.one_parallel_client)));
                        childServiceTemp.parallelClients = (1);
                        serviceCategoryValue.setText(getResources().getString(R.string.no_group));
                        aboveSaveButton.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        new GetServiceDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                } else {
                    showError();
                }
            } catch (
                    Exception ex) {
                showError();
            }
        }
    }
}
