/*
 * Builds the screen that records a new sale. The user picks a client from a searchable list or
 * marks the sale as walk-in, picks a service and a staff member in separate fragments, sets a date
 * and time in a dialog, and enters a price and a description. All choices live in one ModelNewSale
 * instance; whenever this fragment becomes visible again, onHiddenChanged redraws the staff,
 * service and price fields from modelNewSale.service. The client list is downloaded once by
 * ClientsAsync when the name field first gets focus or a click, and is then filtered locally after
 * each pause in typing. The OK button checks the fields in a fixed order, then
 * CreateTransactionAsync posts them as JSON; on success the model and the form are reset and the
 * fragment navigates back.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDayPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Switch.CustomSwitch;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.ClientService;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every click on the form itself. The form's fields and list are stored on the instance,
 * so listeners, background tasks and the contacts adapter all read and write the same state.
 */
public class NewSale extends Fragment implements View.OnClickListener {

    TextView back, staffIcon, serviceIcon, txtName, txtPhone, txtClientExit;
    AppCompatEditText historyEdit, timeEdit, staffEdit, priceEdit, descriptionEdit, serviceEdit;
    LinearLayout lnrDetailTime, loadingProgress, Error, lnrSwitch;
    CardView cardOK;
    RelativeLayout rel_client, rel_add_client;
    CircleImageView circleImage;
    ProgressBar progressClient;
    /**
     * Holds every value that is sent. After a successful save it is replaced with a fresh
     * instance, so a stale client or service cannot carry over into the next sale.
     */
    ModelNewSale modelNewSale = new ModelNewSale();
    private View view;
    private ViewGroup container;
    TextInputLayout inputStaff, inputService;
    CustomSwitch switchWalkIn;
    AutoCompleteTextView inputNameEdit;
    /**
     * Holds the full client list from the server. It stays empty until ClientsAsync parses at
     * least one item, and searchClient uses that emptiness to decide whether to download.
     */
    ArrayList<ClientService> contacts;
    /**
     * Holds the subset of contacts that match the name field. The list is cleared and refilled in
     * place, and a new adapter is built over it on each search.
     */
    ArrayList<ClientService> arraySearch;
    AdapterListContacts adapter;
    /**
     * Debounces client search. The runnable is posted with a delay and cancelled on every text
     * change, so only the last pending search runs.
     */
    private Handler handlerSearch;
    Runnable runnable;
    /**
     * Becomes true once the user types into a price that is already longer than 2 characters. From
     * then on, choosing or clearing a service no longer overwrites the price field.
     */
    boolean isPriceSetted;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findView must run before initValue, because initValue attaches listeners to the views
        // that findView looks up. The container is kept so child fragments can be added into it
        // later.
        view = inflater.inflate(R.layout.new_sale, container, false);
        this.container = container;
        findView();
        initValue();
        return view;
    }

    private void findView() {
        back = view.findViewById(R.id.back);
        inputNameEdit = view.findViewById(R.id.inputNameEdit);
        inputStaff = view.findViewById(R.id.inputStaff);
        inputService = view.findViewById(R.id.inputService);
        historyEdit = view.findViewById(R.id.historyEdit);
        timeEdit = view.findViewById(R.id.timeEdit);
        priceEdit = view.findViewById(R.id.priceEdit);
        staffEdit = view.findViewById(R.id.staffEdit);
        cardOK = view.findViewById(R.id.cardOK);
        descriptionEdit = view.findViewById(R.id.descriptionEdit);
        serviceEdit = view.findViewById(R.id.serviceEdit);
        txtName = view.findViewById(R.id.txtName);
        lnrDetailTime = view.findViewById(R.id.lnrDetailTime);
        staffIcon = view.findViewById(R.id.staff_icon);
        serviceIcon = view.findViewById(R.id.service_icon);
        txtPhone = view.findViewById(R.id.txtPhone);
        rel_client = view.findViewById(R.id.rel_client);
        circleImage = view.findViewById(R.id.circleImage);
        progressClient = view.findViewById(R.id.progressClient);
        rel_add_client = view.findViewById(R.id.rel_add_client);
        lnrSwitch = view.findViewById(R.id.lnrSwitch);
        switchWalkIn = view.findViewById(R.id.switchWalkIn);
        txtClientExit = view.findViewById(R.id.txtClientExit);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
    }

    /**
     * Wires the listeners. updateClientCard runs before the switch and text listeners are
     * attached, so the initial walk-in state it writes neither fires the switch listener nor
     * schedules a search.
     */
    private void initValue() {
        back.setOnClickListener(this);
        contacts = new ArrayList<>();
        arraySearch = new ArrayList<>();
        switchWalkIn.setTypeface(Operations.sans);
        staffEdit.setOnKeyListener(null);
        historyEdit.setOnKeyListener(null);
        // Focus on either the date or the time field opens the same combined dialog, which fills
        // both fields together.
        historyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showTimeDialog();

            }
        });
        timeEdit.setOnKeyListener(null);
        timeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showTimeDialog();
            }
        });
        // Gaining focus on the staff field navigates away. clearFocusAndHideErrors then drops the
        // focus, so the next tap gains focus again and triggers navigation again.
        staffEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    gotoSelectStaffFrag();
            }
        });
        lnrDetailTime.setOnClickListener(this);
        inputService.setOnKeyListener(null);
        inputService.setOnKeyListener(null);
        // The service field works like the staff field: gaining focus opens service selection.
        serviceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gotoSelectServiceFrag();
                }
            }
        });
        rel_client.setOnClickListener(this);
        txtClientExit.setOnClickListener(this);
        inputStaff.setOnClickListener(this);
        staffIcon.setOnClickListener(this);
        inputService.setOnClickListener(this);
        circleImage.setOnClickListener(this);
        staffIcon.setOnClickListener(this);
        serviceIcon.setOnClickListener(this);
        cardOK.setOnClickListener(this);
        lnrSwitch.setOnClickListener(this);

        updateClientCard();
        // Checking walk-in locks the name box and shows the walk-in label; unchecking empties and
        // unlocks it. Either setText triggers the search debounce, but the runnable shows no
        // dropdown while walk-in is checked.
        switchWalkIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                    public void onCheckedChanged(CompoundButton check, boolean isChecked) {
                                                        if (isChecked) {
                                                            inputNameEdit.setEnabled(false);
                                                            inputNameEdit.setText(getResources().getString(R.string.text_client_walk_in));
                                                        } else {
                                                            inputNameEdit.setText("");
                                                            inputNameEdit.setEnabled(true);
                                                        }
                                                    }
                                                }
        );

        handlerSearch = new Handler();
        // Filters case-insensitively on the name and by plain substring on the phone. An empty
        // search matches every contact, because any string contains "". For example, "ali" matches
        // "Ali Rezaei", and "0912" matches the phone "09121234567". The dropdown opens only if
        // something matched, walk-in is off and no client is chosen yet.
        runnable = new Runnable() {
            @Override
            public void run() {
                arraySearch.clear();
                String search = inputNameEdit.getText().toString().toLowerCase();
                for (ClientService contact : contacts) {
                    if (contact.fullName.toLowerCase().contains(search) || (contact.mobilePhone != null && contact.mobilePhone.contains(search)))
                        arraySearch.add(contact);
                }
                adapter = new AdapterListContacts(getActivity(), R.layout.adapter_import_contact, arraySearch);
                inputNameEdit.setAdapter(adapter);
                if (!arraySearch.isEmpty() && !switchWalkIn.isChecked() && modelNewSale.client == null)
                    inputNameEdit.showDropDown();
            }
        };

        // Cancels the pending search on every change and schedules a new one 500 ms after the last
        // edit. Typing "abc" quickly therefore filters once, about half a second after the "c".
        inputNameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                handlerSearch.postDelayed(runnable, 500);
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                handlerSearch.removeCallbacks(runnable);
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                handlerSearch.removeCallbacks(runnable);
            }
        });
        // Focus and click both call searchClient. The first call downloads the list; later calls
        // only reopen the dropdown.
        inputNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchClient();
                }
            }
        });
        inputNameEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchClient();

            }
        });
        // Reformats the price text as it is typed. The watcher detaches itself while replacing the
        // text, because replace would otherwise call afterTextChanged again recursively. If
        // decimalFormat throws NumberFormatException, the text stays as typed.
        priceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                priceEdit.removeTextChangedListener(this);
                try {
                    String input = editable.toString();
                    editable.replace(0, editable.length(), Operations.decimalFormat(input));
                } catch (NumberFormatException nfe) {

                }
                priceEdit.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // Returns false so the key is still handled normally. The flag only records that the user
        // edited a price that was already longer than 2 characters, for example the formatted
        // "1,000".
        priceEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && priceEdit.getText().length() > 2) {
                    isPriceSetted = true;
                }
                return false;
            }
        });


    }

    /**
     * When no contacts are loaded and the device is online, waits 500 ms, shows the progress bar
     * and starts the download; when offline, it does nothing. When contacts are already loaded, it
     * only reopens the dropdown with the current adapter contents.
     */
    private void searchClient() {
        if (contacts.isEmpty()) {
            if (Connectivity.isConnected(getActivity())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressClient.setVisibility(View.VISIBLE);
                        new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                }, 500);
            }
        } else {
            if (!switchWalkIn.isChecked() && modelNewSale.client == null)
                inputNameEdit.showDropDown();
        }
    }

    /**
     * Runs each time this fragment is shown again, for example after a staff or service fragment
     * hands control back. A staffId or serviceId of 0 means nothing is chosen, and the icon then
     * shows a navigation arrow instead of a delete glyph.
     */
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            clearFocusAndHideErrors();

            if (modelNewSale.service.staffId != 0) {
                inputStaff.setHint(getResources().getString(R.string.employee));
                staffEdit.setText(modelNewSale.service.staffName);
                staffIcon.setText(getResources().getString(R.string.icon_delete));
            } else {
                inputStaff.setHint(getResources().getString(R.string.select_staff));
                staffIcon.setText(getResources().getString(R.string.icon_navigation_left));
            }

            if (modelNewSale.service.serviceId != 0) {
                inputService.setHint(getResources().getString(R.string.name_of_service));
                serviceEdit.setText(modelNewSale.service.serviceName);
                serviceIcon.setText(getResources().getString(R.string.icon_delete));
                // A service price of -1 puts "0" in the field; any other price is formatted. Both
                // apply only while the user has not typed a price of their own.
                if (!isPriceSetted)
                    priceEdit.setText(modelNewSale.service.price != -1 ? Operations.decimalFormat(String.valueOf(modelNewSale.service.price)) : String.valueOf(0));
            } else {
                inputService.setHint(getResources().getString(R.string.title_select_service));
                serviceIcon.setText(getResources().getString(R.string.icon_navigation_left));
                if (!isPriceSetted)
                    priceEdit.setText("");
            }

        }
    }

    /**
     * Dispatches clicks by view id. Both icons act as clear when a value is chosen and as select
     * when it is not.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnrSwitch:
                // Tapping the whole row toggles the switch, which then runs the switch's checked
                // listener.
                switchWalkIn.setChecked(!switchWalkIn.isChecked());
                break;
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.txtClientExit:
                // Clearing the client also re-enables walk-in, through updateClientCard.
                modelNewSale.client = null;
                updateClientCard();
                break;
            case R.id.circleImage:
                Operations.hideKeyboard(getActivity());
                // With a client chosen, the avatar opens the client's profile through rel_client's
                // click. Otherwise it opens the suggestion list, unless walk-in is on.
                if (modelNewSale.client != null)
                    rel_client.callOnClick();
                else {
                    if (!switchWalkIn.isChecked())
                        inputNameEdit.showDropDown();
                }

                break;
            case R.id.rel_client:
                gotoClientProfileFrag();
                break;
            case R.id.lnrDetailTime:
                showTimeDialog();
                break;
            case R.id.service_icon:
                // Clearing resets only serviceId to 0, which every check in this class treats as
                // no service. The service's other fields remain in the object.
                if (modelNewSale.service.serviceId != 0) {
                    modelNewSale.service.serviceId = 0;
                    serviceEdit.setText("");
                    inputService.setHint(getResources().getString(R.string.title_select_service));
                    serviceIcon.setText(getResources().getString(R.string.icon_navigation_left));
                    if (!isPriceSetted)
                        priceEdit.setText("");
                } else {
                    gotoSelectServiceFrag();
                }

                break;
            case R.id.serviceEdit:
                gotoSelectServiceFrag();
                break;
            case R.id.staffEdit:
                gotoSelectStaffFrag();
                break;
            case R.id.staff_icon:
                if (modelNewSale.service.staffId != 0) {
                    modelNewSale.service.staffId = 0;
                    staffEdit.setText("");
                    inputStaff.setHint(getResources().getString(R.string.select_staff));
                    staffIcon.setText(getResources().getString(R.string.icon_navigation_left));
                } else {
                    gotoSelectStaffFrag();
                }

                break;
            // Checks client or walk-in, then service, then time, then staff, then price; the first
            // failure shows a toast and stops. dayOfYear needs no check of its own, because the
            // dialog's OK sets it together with startTime.
            case R.id.cardOK:
                modelNewSale.price = priceEdit.getText().toString().equals("") ? 0 : Operations.tryParseLong(String.valueOf(priceEdit.getText()));
                modelNewSale.description = descriptionEdit.getText().toString();
                if (modelNewSale.client == null && !switchWalkIn.isChecked()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_select_client), Toast.LENGTH_LONG).show();
                    return;
                }
                if (modelNewSale.service.serviceId == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_select_service), Toast.LENGTH_LONG).show();
                    return;
                }
                if (modelNewSale.service.startTime == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_select_time_date), Toast.LENGTH_LONG).show();
                    return;
                }
                if (modelNewSale.service.staffId == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_select_staff), Toast.LENGTH_LONG).show();
                    return;
                }
                // A price of 0 (including an empty field) or -1 is rejected.
                if (modelNewSale.price == 0 || modelNewSale.price == -1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_price), Toast.LENGTH_LONG).show();
                    return;
                }

                createTransaction();
                break;
        }
    }

    /**
     * Reuses a date-picker layout and hides its from/to labels and duration card, so only one day
     * and one time can be picked.
     */
    private void showTimeDialog() {
        clearFocusAndHideErrors();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_piker_time);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleText = dialog.findViewById(R.id.titr);
        dialog.findViewById(R.id.textViewAzTarikh).setVisibility(View.GONE);
        dialog.findViewById(R.id.textViewTaTarikh).setVisibility(View.GONE);
        dialog.findViewById(R.id.cardDuration).setVisibility(View.GONE);
        TextView cancelText = dialog.findViewById(R.id.cancel);
        TextView okText = dialog.findViewById(R.id.ok);
        RelativeLayout cancelButton = dialog.findViewById(R.id.cancelbut);
        RelativeLayout okButton = dialog.findViewById(R.id.okbut);
        final PersianDayPicker persianDayPicker = dialog.findViewById(R.id.dayPicker);
        final GalritroTimePicker customTimePicker = dialog.findViewById(R.id.timePicker);

        cancelText.setTypeface(Operations.sans);
        okText.setTypeface(Operations.sans_medium);
        titleText.setTypeface(Operations.sans_medium);

        // Reopens the dialog on the previously chosen date and time. The minute picker stores a
        // 15-minute step index, so 45 minutes becomes value 45/15 = 3.
        if (modelNewSale.dayOfYear != null)
            persianDayPicker.setDisplayDate(modelNewSale.dayOfYear);

        if (modelNewSale.service.startTime != null) {
            customTimePicker.hourNumberPicker.setValue(modelNewSale.service.startTime.getHour());
            customTimePicker.minuteNumberPicker.setValue(modelNewSale.service.startTime.getMinute() / 15);
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Stores the chosen time and date in the model and shows them in Persian digits. Minutes
        // below 10 are zero-padded (9 and 5 become "9:05"); the hour is not padded.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                modelNewSale.service.startTime = new DTime(customTimePicker.hourNumberPicker.getValue(), customTimePicker.getMinutes());
                modelNewSale.dayOfYear = new Operations.YearMonthDate(persianDayPicker.getDisplayDate().getYear(), persianDayPicker.getDisplayDate().getMonth(), persianDayPicker.getDisplayDate().getDate());
                timeEdit.setText(Operations.ReplaceNumEnToFa(customTimePicker.hourNumberPicker.getValue() + ":" + (customTimePicker.getMinutes() < 10 ? "0" + customTimePicker.getMinutes() : customTimePicker.getMinutes())));
                historyEdit.setText(Operations.ReplaceNumEnToFa(persianDayPicker.getDisplayDate().getYear() + "/" + persianDayPicker.getDisplayDate().getMonth() + "/" + persianDayPicker.getDisplayDate().getDate()));
                dialog.dismiss();
            }
        });
        // The back key closes the dialog, but a touch outside does not; closing without OK leaves
        // the model unchanged.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Hides the keyboard and clears focus on the fields whose focus listeners open dialogs or
     * fragments. Because those listeners react only to gaining focus, clearing it lets the next
     * tap trigger them again.
     */
    private void clearFocusAndHideErrors() {
        Operations.hideKeyboard(getActivity());
        txtName.clearFocus();
        staffEdit.clearFocus();
        inputService.clearFocus();
        serviceEdit.clearFocus();
        timeEdit.clearFocus();
        lnrDetailTime.clearFocus();
        historyEdit.clearFocus();
    }

    /**
     * With a client chosen, shows the client card, turns walk-in off and loads the client's image.
     * Without one, shows the add-client row in walk-in state with the default avatar.
     */
    private void updateClientCard() {
        clearFocusAndHideErrors();

        if (modelNewSale.client != null) {
            rel_client.setVisibility(View.VISIBLE);
            rel_add_client.setVisibility(View.GONE);
            txtName.setText(Operations.ReplaceNumEnToFa(modelNewSale.client.fullName));
            txtPhone.setText(Operations.ReplaceNumEnToFa(modelNewSale.client.mobilePhone));
            switchWalkIn.setChecked(false);
            GlideApp.with(getActivity())
                    .load(modelNewSale.client.imageUrl)
                    .placeholder(R.drawable.avatar)
                    .into(circleImage);
        } else {
            rel_client.setVisibility(View.GONE);
            rel_add_client.setVisibility(View.VISIBLE);
            inputNameEdit.setText(getResources().getString(R.string.text_client_walk_in));
            inputNameEdit.setEnabled(false);
            switchWalkIn.setChecked(true);
            GlideApp.with(getActivity())
                    .load(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .into(circleImage);
        }
    }

    /**
     * Shows the spinner, then checks connectivity after 400 ms. When offline, it waits another
     * second before hiding the spinner and showing the offline error dialog.
     */
    private void createTransaction() {
        clearFocusAndHideErrors();
        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity()))
                    new CreateTransactionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    }, 1000);
            }
        }, 400);
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Resets every widget after a successful save. Unchecking walk-in fires the switch listener,
     * which empties and re-enables the name box.
     */
    private void clearView() {
        switchWalkIn.setChecked(false);
        circleImage.setImageResource(R.drawable.avatar);
        rel_add_client.setVisibility(View.VISIBLE);
        rel_client.setVisibility(View.GONE);
        inputNameEdit.setText("");
        serviceEdit.setText("");
        inputService.setHint(getResources().getString(R.string.title_select_service));
        serviceIcon.setText(getResources().getString(R.string.icon_navigation_left));
        timeEdit.setText("");
        historyEdit.setText("");
        staffEdit.setText("");
        inputStaff.setHint(getResources().getString(R.string.select_staff));
        staffIcon.setText(getResources().getString(R.string.icon_navigation_left));
        priceEdit.setText("");
        descriptionEdit.setText("");
    }


    /**
     * Dereferences modelNewSale.client, so it is only reached through rel_client, which is visible
     * only while a client is chosen.
     */
    private void gotoClientProfileFrag() {
        clearFocusAndHideErrors();
        Bundle bundle = new Bundle();
        bundle.putInt("id", modelNewSale.client.id);
        Operations.addFragment(this, new ClientProfile(), container, Operations.ClientProfile, bundle);
    }

    /**
     * Passes the current AppointmentService under "appointment" and sets "dontshowAnyStaff" to
     * true.
     */
    private void gotoSelectStaffFrag() {
        clearFocusAndHideErrors();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appointment", modelNewSale.service);
        bundle.putBoolean("dontshowAnyStaff", true);
        Operations.addFragment(this, new SelectStaffForTimeReserve(), container, Operations.SelectStaffInSale, bundle);
    }

    private void gotoSelectServiceFrag() {
        clearFocusAndHideErrors();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appointment", modelNewSale.service);
        Operations.addFragment(this, new SelectService(), container, Operations.SelectServiceInSale, bundle);
    }


    /**
     * Posts the sale. onPreExecute builds the request on the UI thread, doInBackground sends it on
     * the thread pool, and onPostExecute reports the result back on the UI thread.
     */
    private class CreateTransactionAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject postdata = new JSONObject();
                postdata.put("staffId", modelNewSale.service.staffId);
                // A walk-in sale sends the walk-in label as the client name and no clientId.
                if (modelNewSale.client == null)
                    postdata.put("clientName", getResources().getString(R.string.text_client_walk_in));
                else {
                    postdata.put("clientName", modelNewSale.client.fullName);
                    postdata.put("clientId", modelNewSale.client.id);
                }
                if (modelNewSale.service.serviceId != 0)
                    postdata.put("serviceId", modelNewSale.service.serviceId);
                // Converts the picked date to the integer date format through DateModel, whose
                // constructor takes day, month and year in that order.
                postdata.put("dayOfYear", new DateModel(modelNewSale.dayOfYear.getDate(), modelNewSale.dayOfYear.getMonth(), modelNewSale.dayOfYear.getYear()).toIntFormat());
                postdata.put("timeOfDay", modelNewSale.service.startTime.toString());
                postdata.put("amount", modelNewSale.price);
                postdata.put("description", modelNewSale.description);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
                request = new Request.Builder()
                        .url(httpBase.apiCreateTransaction)
                        .post(body)
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Returns the body text only for a successful HTTP status. An exception or a
                // failed status gives null, which onPostExecute treats as an error.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Success requires a response, a successful status and a body. The model is
                // replaced before clearView, and the back click then closes the form.
                if (response != null && response.isSuccessful() && result != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.new_income_ok), Toast.LENGTH_SHORT).show();
                    modelNewSale = new ModelNewSale();
                    clearView();
                    back.callOnClick();
                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            } catch (Exception ignored) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
            // Runs after both the success and the error paths, so the spinner is always hidden.
            hideLoading();
        }
    }

    /**
     * Downloads the client list with a GET request and fills contacts, then applies the current
     * search the same way the debounce runnable does.
     */
    private class ClientsAsync extends AsyncTask {

        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiClientList)
                        .get()
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Hides the progress bar before parsing, so it also disappears when the request or the
            // parse fails.
            progressClient.setVisibility(View.GONE);
            try {

                if (response != null && response.isSuccessful() && result != null) {
                    JSONArray jsonArray = new JSONObject(String.valueOf(result)).getJSONArray("items");
                    // Each item needs "id" and "fullName"; getInt and getString throw if either is
                    // missing, ending the loop silently. Contacts then keeps the items parsed so
                    // far, and if any were parsed no new download is started.
                    contacts.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dt = jsonArray.getJSONObject(i);
                        ClientService clientService = new ClientService();
                        clientService.id = (dt.getInt("id"));
                        clientService.fullName = (dt.getString("fullName"));
                        if (dt.has("mobilePhone"))
                            clientService.mobilePhone = (dt.getString("mobilePhone"));
                        if (dt.has("isBlocked"))
                            clientService.isBlocked = (dt.getBoolean("isBlocked"));
                        if (dt.has("imageUrl"))
                            clientService.imageUrl = (dt.getString("imageUrl"));
                        contacts.add(clientService);
                    }

                    // Filters against the text typed while the download was running, so the first
                    // suggestions already match it.
                    arraySearch.clear();
                    String search = inputNameEdit.getText().toString().toLowerCase();
                    for (ClientService contact : contacts) {
                        if (contact.fullName.toLowerCase().contains(search) || (contact.mobilePhone != null && contact.mobilePhone.contains(search)))
                            arraySearch.add(contact);
                    }
                    adapter = new AdapterListContacts(getActivity(), R.layout.adapter_import_contact, arraySearch);
                    inputNameEdit.setAdapter(adapter);
                    if (!arraySearch.isEmpty() && !switchWalkIn.isChecked() && modelNewSale.client == null)
                        inputNameEdit.showDropDown();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Holds one sale in progress. client is null when no client is chosen, whether the sale is
     * walk-in or the choice is simply pending. A serviceId or staffId of 0 means that field is
     * unset, and startTime and dayOfYear stay null until the dialog's OK.
     */
    public class ModelNewSale {
        public ClientService client;
        public AppointmentService service = new AppointmentService();
        public Operations.YearMonthDate dayOfYear;
        public long price;
        public String description;
    }

    /**
     * Shows the filtered contacts in the name field's dropdown. The adapter holds the arraySearch
     * list it was built with, so getCount follows that list as it changes.
     */
    public class AdapterListContacts extends ArrayAdapter<ClientService> {
        LayoutInflater lf;
        ArrayList<ClientService> items;
        private int viewResourceId;

        public AdapterListContacts(Context context, int textViewResourceId, ArrayList<ClientService> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            viewResourceId = textViewResourceId;
            lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Inflates a row only when there is no view to recycle, and caches its child views in
            // the tag so recycled rows skip the lookups.
            final NewSale.AdapterListContacts.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = lf.inflate(viewResourceId, null);
                viewHolder = new NewSale.AdapterListContacts.ViewHolder();
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
                viewHolder.circleContact = (CircleImageView) convertView.findViewById(R.id.circleContact);
                viewHolder.txtBlocked = (TextView) convertView.findViewById(R.id.txtBlocked);
                viewHolder.lnrRoot = (LinearLayout) convertView.findViewById(R.id.lnrRoot);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (NewSale.AdapterListContacts.ViewHolder) convertView.getTag();

            final ClientService model = items.get(position);
            viewHolder.txtName.setText(Operations.ReplaceNumEnToFa(model.fullName));
            // A missing phone shows an empty line, so a recycled row never keeps another contact's
            // number.
            viewHolder.txtPhone.setText(model.mobilePhone != null ? Operations.ReplaceNumEnToFa(model.mobilePhone) : "");

            GlideApp.with(NewSale.this.getActivity())
                    .load(model.imageUrl)
                    .placeholder(R.drawable.avatar)
                    .into(viewHolder.circleContact);

            // Sets the blocked label's visibility in both branches, because a recycled row may
            // still show the previous contact's state.
            if (model.isBlocked)
                viewHolder.txtBlocked.setVisibility(View.VISIBLE);
            else
                viewHolder.txtBlocked.setVisibility(View.GONE);

            viewHolder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Copies the row's id, name, phone and image into the model's client. The
                    // blocked flag is not copied. updateClientCard then switches to the client card
                    // and closes the dropdown.
                    if (modelNewSale.client == null)
                        modelNewSale.client = new ClientService();
                    modelNewSale.client.id = model.id;
                    modelNewSale.client.fullName = model.fullName;
                    modelNewSale.client.mobilePhone = model.mobilePhone;
                    modelNewSale.client.imageUrl = model.imageUrl;
                    updateClientCard();
                    inputNameEdit.dismissDropDown();
                }
            });


            return convertView;
        }

        /**
         * Counts the adapter's own items list, which is the arraySearch list it was built with.
         */
        public int getCount() {
            return items.size();
        }

        /**
         * Caches one row's views so getView does not look them up again.
         */
        private class ViewHolder {
            TextView txtName;
            TextView txtPhone;
            CircleImageView circleContact;
            TextView txtBlocked;
            LinearLayout lnrRoot;
        }
    }
}
