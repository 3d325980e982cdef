/*
 * Shows the client list loaded from a server, grouped by first letter, and lets the user import
 * phone contacts into it. onCreateView binds the views and calls getClients, which checks
 * connectivity and runs ClientsAsync; that task rebuilds clients and tempClients, then starts
 * GetServiceList, which fills the shared services list and hides the loading panel. Importing asks
 * for the contacts permission, opens a full-screen dialog listing device contacts read by
 * getContacts, and ImportContact posts the entries that isImportContact gathered before reloading
 * the client list. Each list keeps a full array and a temp array that its adapter reads, and a
 * debounced search refills the temp array from the full one. Search results hold the same
 * ClientService objects as the full list, so check marks set in a filtered view stay on the full
 * list.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.AnimatedExpandableListView;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.OnContactReceived;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.ClientService;
import com.example.m3000j.chitvabiz.galritro_Model.FilterModel;
import com.example.m3000j.chitvabiz.galritro_Model.GroupItem;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Clients extends Fragment implements View.OnClickListener, OnContactReceived {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches it to
     * recognise the answer for the contacts permission.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 1;
    CardView tryAgain;
    SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    private ViewGroup container;
    private RelativeLayout rltSelectAll;
    /**
     * Loading and error panels of the main list; ShowLoading and showError switch between them so
     * only one is visible at a time.
     */
    private LinearLayout loadingProgress, Error;
    private TextView txtFilter, txtExitSearch, txtExitSearchDialog, txtAddContact, txtImportContacts, txtEmptyClients, txtScrollUp, txtSearch, txtSearchDialog, dialogDissmiss, checkBoxSelectAll;
    private AppCompatEditText edtSearch, edtSearchDialog;
    private CardView cardImport;
    /**
     * dialog is the full-screen import dialog, built anew by dialogContacts; dialogSendInformation
     * is the progress dialog that stays up while an import request runs.
     */
    Dialog dialog, dialogSendInformation;
    /**
     * contacts holds device contacts and clients holds the server list, both grouped by first
     * letter; tempContacts and tempClients are what the two adapters read, refilled from the full
     * lists by search, by Received or after a load.
     */
    private ArrayList<GroupItem> contacts = new ArrayList<>(), tempContacts = new ArrayList<>(), clients = new ArrayList<>(), tempClients = new ArrayList<>();
    private AnimatedExpandableListView animated_list_client, animated_list_import;
    private AdapterClient adapterClient;
    private AdapterImport adapterImport;
    private ImageView imgFilterDot;
    /**
     * Filter chosen on the filter screen and read from the fragment arguments; when it is null,
     * ClientsAsync requests the list without query parameters.
     */
    FilterModel filterModel;
    String root;
    CardView cardAddContacts;
    /**
     * Entries picked for import; isImportContact rebuilds it and ImportContact trims it to the
     * numbers it actually sends, so indexes returned by the server map onto it.
     */
    ArrayList<ClientService> arrayImport = new ArrayList<>();
    /**
     * Static list of services, replaced by GetServiceList after each successful client load so
     * other screens can read it.
     */
    public static ArrayList<ChildService> services = new ArrayList<>();


    /**
     * Must run after the layout is inflated and before initValue, which attaches listeners to
     * these fields.
     */
    private void findView() {
        txtFilter = (TextView) view.findViewById(R.id.txtFilter);
        txtAddContact = (TextView) view.findViewById(R.id.txtAddContact);
        txtImportContacts = (TextView) view.findViewById(R.id.txtImportContacts);
        txtEmptyClients = (TextView) view.findViewById(R.id.txtEmptyClients);
        txtScrollUp = (TextView) view.findViewById(R.id.txtScrollUp);
        txtSearch = (TextView) view.findViewById(R.id.txtSearch);
        txtExitSearch = (TextView) view.findViewById(R.id.txtExitSearch);
        edtSearch = (AppCompatEditText) view.findViewById(R.id.edtSearch);
        animated_list_client = (AnimatedExpandableListView) view.findViewById(R.id.animated_contact_list);
        imgFilterDot = (ImageView) view.findViewById(R.id.imgFilterDot);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        cardAddContacts = (CardView) view.findViewById(R.id.card_add_contacts);
    }

    /**
     * Attaches the client adapter, the click listeners, the scroll-up button and pull-to-refresh.
     * The filter dot's visibility is later read by ClientsAsync to choose between the plain and
     * the filtered empty-list message.
     */
    private void initValue() {
        adapterClient = new AdapterClient(getActivity());
        animated_list_client.setAdapter(adapterClient);
        initAnimatedList(animated_list_client);
        contacts = new ArrayList<>();
        txtFilter.setOnClickListener(this);
        txtAddContact.setOnClickListener(this);
        txtImportContacts.setOnClickListener(this);
        txtSearch.setOnClickListener(this);
        txtExitSearch.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        cardAddContacts.setOnClickListener(this);
        if (getArguments() != null) {
            filterModel = getArguments().getParcelable("filterModel");
            // Filter type 0 hides the dot; ClientsAsync still sends type=1 for it, with no further
            // parameters.
            if (filterModel.getType() == 0)
                imgFilterDot.setVisibility(View.GONE);
            else
                imgFilterDot.setVisibility(View.VISIBLE);
        } else
            imgFilterDot.setVisibility(View.GONE);
        animated_list_client.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The button appears once the first visible row is past position 3, that is from
                // position 4 on; the visibility checks keep the slide animations from restarting
                // on every scroll callback.
                if (animated_list_client.getFirstVisiblePosition() > 3) {
                    if (txtScrollUp.getVisibility() == View.GONE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 400 ms and checks connectivity, then starts ClientsAsync 500 ms
                // later; that task's onPostExecute stops the spinner. Offline, the error panel is
                // shown instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Connectivity.isConnected(getActivity())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The thread pool executor lets this task run next to other
                                    // AsyncTasks instead of queuing behind them on the default
                                    // serial executor.
                                    new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,null);
                                }
                            }, 500);
                            Operations.hideKeyboard(getActivity());
                        } else
                            showError();
                    }
                }, 400);
            }
        });
    }

    /**
     * Debounced filter of the client list. Every edit cancels the pending search and
     * afterTextChanged schedules it again 500 ms later, so typing "abc" quickly runs one search
     * 500 ms after the last key. An empty box puts the full clients list back.
     */
    private void initEdtSearch() {
        final Handler handlerSearch = new Handler();
        final Runnable search = new Runnable() {
            @Override
            public void run() {
                tempClients.clear();
                if (edtSearch.getText().toString().length() > 0) {
                    ArrayList<GroupItem> temp = searchIntoArray(clients, edtSearch.getText().toString());
                    tempClients.addAll(temp);
                } else
                    tempClients.addAll(clients);
                adapterClient.notifyDataSetChanged();
                // Groups are expanded again after the data change so every client row stays
                // visible; getGroupCount here includes the footer group.
                for (int i = 0; i < adapterClient.getGroupCount(); i++)
                    animated_list_client.expandGroup(i);
            }
        };
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                handlerSearch.removeCallbacks(search);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box has text; INVISIBLE keeps its space in
                // the layout.
                if (s.length() > 0)
                    txtExitSearch.setVisibility(View.VISIBLE);
                else
                    txtExitSearch.setVisibility(View.INVISIBLE);
                handlerSearch.removeCallbacks(search);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handlerSearch.postDelayed(search, 500);
            }
        });
    }

    /**
     * Same 500 ms debounce as initEdtSearch, for the import dialog. It also creates a new
     * adapterImport and empties tempContacts, so it has to run before getContacts, whose call to
     * Received uses that adapter.
     */
    private void initEdtSearchDialog() {
        adapterImport = new AdapterImport(getActivity());
        tempContacts.clear();
        final Handler handlerSearch = new Handler();
        final Runnable search = new Runnable() {
            @Override
            public void run() {
                tempContacts.clear();
                if (edtSearchDialog.getText().toString().length() > 0) {
                    ArrayList<GroupItem> temp = searchIntoArray(contacts, edtSearchDialog.getText().toString());
                    tempContacts.addAll(temp);
                } else
                    tempContacts.addAll(contacts);
                adapterImport.notifyDataSetChanged();
                for (int i = 0; i < adapterImport.getGroupCount(); i++)
                    animated_list_import.expandGroup(i);
            }
        };
        edtSearchDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                handlerSearch.removeCallbacks(search);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    txtExitSearchDialog.setVisibility(View.VISIBLE);
                else
                    txtExitSearchDialog.setVisibility(View.INVISIBLE);
                handlerSearch.removeCallbacks(search);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handlerSearch.postDelayed(search, 500);
            }
        });
    }

    /**
     * Builds but does not show the progress dialog used while importing; setEnabledViews shows and
     * hides it. Only the progress bar and title stay visible, since the icon and button row are
     * hidden, and a touch outside does not close it.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
        TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
        TextView button = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = (CardView) dialogSendInformation.findViewById(R.id.buttonLinear);
        ((ProgressBar) dialogSendInformation.findViewById(R.id.Progress)).setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));
        // swallow all keys so the progress dialog cannot be dismissed
        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                return true;
            }
        });
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returning true consumes the header click, so tapping a letter header never collapses or
     * expands its group.
     */
    private void initAnimatedList(AnimatedExpandableListView animated_list) {
        animated_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    /**
     * Case-insensitive substring match on each contact's fullName, so "LI" matches "Ali". Matches
     * are regrouped by searchForAddGroup into new GroupItem objects that hold the same
     * ClientService references, and the source list is left unchanged. Callers pass only non-empty
     * text.
     */
    private ArrayList<GroupItem> searchIntoArray(ArrayList<GroupItem> clients, String text) {
        ArrayList<GroupItem> arrayList = new ArrayList<>();
        for (int i = 0; i < clients.size(); i++) {
            for (int j = 0; j < clients.get(i).contact.size(); j++) {
                if (clients.get(i).contact.get(j).fullName.toLowerCase().contains(text.toLowerCase())) {
                    searchForAddGroup(arrayList, clients.get(i).contact.get(j));
                }
            }
        }
        return arrayList;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before initValue attaches listeners, and the progress dialog is built
        // before any import can start.
        view = inflater.inflate(R.layout.clients, container, false);
        this.container = container;
        findView();
        initValue();
        initEdtSearch();
        initDialogSendInformation();
        getClients();
        return view;
    }

    /**
     * After 400 ms it checks connectivity, shows the loading panel and starts ClientsAsync 500 ms
     * later; offline, it shows the error panel. The loading panel stays up until GetServiceList
     * succeeds, because ClientsAsync does not hide it.
     */
    private void getClients() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    ShowLoading();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        }
                    }, 500);
                    Operations.hideKeyboard(getActivity());
                } else
                    showError();
            }
        }, 400);
    }

    /**
     * Shown when the server reports that the import did not fully succeed, using the
     * delete-confirmation layout with import texts. The cancel card only closes it; try again
     * resends ImportContact with arrayImport as ImportContact left it.
     */
    private void showDialogImportFail() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView cardNo = (CardView) dialog.findViewById(R.id.Button_No_Card);
        TextView Button_Yes = (TextView) dialog.findViewById(R.id.Button_Yes);
        TextView Button_No = (TextView) dialog.findViewById(R.id.Button_No);
        TextView icon = (TextView) dialog.findViewById(R.id.icon);
        icon.setTypeface(Operations.styley);
        TextView titr = (TextView) dialog.findViewById(R.id.titr_Paeein);
        titr.setTypeface(Operations.sans);
        Button_Yes.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);
        titr.setText(getResources().getString(R.string.import_fail));
        Button_Yes.setText(getResources().getString(R.string.try_again));
        Button_No.setText(getResources().getString(R.string.cancel));
        cardNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the import card: the progress dialog is shown, then the request
                // starts 500 ms later; offline, the progress dialog is hidden and an error dialog
                // is shown. This dialog closes in both cases.
                if (Connectivity.isConnected(getActivity())) {
                    setEnabledViews(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ImportContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        }
                    }, 500);
                    Operations.hideKeyboard(getActivity());
                } else {
                    setEnabledViews(true);
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtFilter:
                gotoFiltersFrag();
                break;
            case R.id.txtAddContact:
                gotoAddFrag();
                break;
            case R.id.txtImportContacts:
                askForContactPermission();
                break;
            case R.id.card_add_contacts:
                // The add-contacts card on the empty list acts like the import link by running its
                // click handler.
                txtImportContacts.callOnClick();
                break;
            case R.id.txtScrollUp:
                animated_list_client.setVerticalScrollbarPosition(tempClients.size() > 20 ? 10 : 5);
                // Scrolls the client list smoothly back to its first row.
                animated_list_client.smoothScrollToPosition(0);
                break;
            case R.id.txtSearch:
            case R.id.txtSearchDialog:
                // Search buttons only hide the keyboard; the debounced TextWatcher already filters
                // while the user types.
                Operations.hideKeyboard(getActivity());
                break;
            case R.id.txtExitSearch:
                // Clearing the text fires the TextWatcher, so the full list comes back 500 ms
                // later.
                edtSearch.setText("");
                Operations.hideKeyboard(getActivity());
                break;
            case R.id.txtExitSearchDialog:
                edtSearchDialog.setText("");
                Operations.hideKeyboard(getActivity());
                break;
            case R.id.checkBoxSelectAll:
            case R.id.rltSelectAll:
                // The select-all state is read from its icon text. The circle icon means not all
                // are selected, so a click checks every contact in the full contacts list,
                // including rows hidden by a search, and switches to the confirm icon; otherwise
                // it unchecks them all.
                if (String.valueOf(checkBoxSelectAll.getText()).equals(getResources().getString(R.string.icon_circle))) {
                    checkBoxSelectAll.setText(getResources().getString(R.string.icon_confirm));
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    for (int i = 0; i < contacts.size(); i++) {
                        for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                            contacts.get(i).contact.get(j).check_box = true;
                        }
                    }
                } else {
                    checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    for (int i = 0; i < contacts.size(); i++) {
                        for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                            contacts.get(i).contact.get(j).check_box = false;
                        }
                    }
                }
                adapterImport.notifyDataSetChanged();
                for (int i = 0; i < adapterImport.getGroupCount(); i++) {
                    animated_list_import.expandGroup(i);
                }
                break;
            case R.id.dialogDissmiss:
                dialog.dismiss();
                break;
            case R.id.cardImport:
                // isImportContact fills arrayImport; when nothing is checked it returns false and
                // the click does nothing.
                if (isImportContact()) {
                    if (Connectivity.isConnected(getActivity())) {
                        setEnabledViews(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ImportContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            }
                        }, 500);
                        Operations.hideKeyboard(getActivity());
                    } else {
                        setEnabledViews(true);
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                }
                break;
            case R.id.tryAgain:
                // The error panel's retry button runs the whole load again, including the
                // connectivity check.
                getClients();
                break;
        }
    }

    /**
     * true hides the progress dialog and false shows it; the null check covers calls made before
     * initDialogSendInformation has run.
     */
    private void setEnabledViews(boolean bool) {
        if (dialogSendInformation == null)
            return;
        if (bool) {
            dialogSendInformation.dismiss();
        } else {
            dialogSendInformation.show();
        }
    }

    /**
     * Opens the import dialog at once when READ_CONTACTS is already granted, or below API 23 where
     * it is granted at install. Otherwise it requests the permission, and
     * onRequestPermissionsResult opens the dialog if the user grants it.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                }

            } else {
                dialogContacts();
            }
        } else {
            dialogContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT:
                // An empty result array, which occurs when the request is interrupted, is treated
                // as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialogContacts();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_contacts), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Each call builds a new dialog and rebinds the dialog view fields, so the dialog cases in
     * onClick act on the latest instance. initEdtSearchDialog must come before getContacts because
     * Received needs the new adapterImport.
     */
    private void dialogContacts() {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_import_contact);
        checkBoxSelectAll = (TextView) dialog.findViewById(R.id.checkBoxSelectAll);
        rltSelectAll = (RelativeLayout) dialog.findViewById(R.id.rltSelectAll);
        cardImport = (CardView) dialog.findViewById(R.id.cardImport);
        txtExitSearchDialog = (TextView) dialog.findViewById(R.id.txtExitSearchDialog);
        txtSearchDialog = (TextView) dialog.findViewById(R.id.txtSearchDialog);
        edtSearchDialog = (AppCompatEditText) dialog.findViewById(R.id.edtSearchDialog);
        dialogDissmiss = (TextView) dialog.findViewById(R.id.dialogDissmiss);
        animated_list_import = (AnimatedExpandableListView) dialog.findViewById(R.id.animated_all_contact_list);
        dialogDissmiss.setOnClickListener(this);
        txtSearchDialog.setOnClickListener(this);
        txtExitSearchDialog.setOnClickListener(this);
        cardImport.setOnClickListener(this);
        rltSelectAll.setOnClickListener(this);
        checkBoxSelectAll.setOnClickListener(this);
        initEdtSearchDialog();
        getContacts("");
        dialog.show();
    }

    /**
     * Walks the full contacts list, so checked rows hidden by a search are included, and copies
     * each checked entry with spaces removed from its number into a cleared arrayImport. It
     * returns true if at least one entry was added.
     */
    private boolean isImportContact() {
        arrayImport.clear();
        boolean isImport = false;
        for (int i = 0; i < contacts.size(); i++) {
            for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                if (contacts.get(i).contact.get(j).check_box && !clients.contains(contacts.get(i).contact.get(j).mobilePhone)) {
                    ClientService clientService = new ClientService();
                    clientService.fullName = contacts.get(i).contact.get(j).fullName;
                    clientService.mobilePhone = contacts.get(i).contact.get(j).mobilePhone.replace(" ", "");
                    arrayImport.add(clientService);
                    isImport = true;
                }
            }
        }
        return isImport;
    }

    /**
     * Adds the contact to the first group found by getIndexGroup, or starts a new group at the
     * end, so groups appear in the order their first match is met.
     */
    private void searchForAddGroup(ArrayList<GroupItem> clients, ClientService clientService) {
        int index = getIndexGroup(clients, clientService);
        if (index != -1)
            clients.get(index).contact.add(clientService);
        else {
            GroupItem group = new GroupItem();
            // The new group's label is the first character after Operations.ReplaceNumEnToFa.
            group.name = Operations.ReplaceNumEnToFa(clientService.fullName.substring(0, 1));
            group.contact.add(clientService);
            clients.add(group);
        }
    }

    /**
     * Linear scan that returns the index of the first group whose name equals the contact's first
     * character, or -1 when none matches.
     */
    private int getIndexGroup(ArrayList<GroupItem> clients, ClientService clientService) {
        int index = -1;
        for (int i = 0; i < clients.size(); i++)
            if (clients.get(i).name.equals(clientService.fullName.substring(0, 1))) {
                index = i;
                break;
            }
        return index;
    }

    /**
     * Reads one row per stored phone number, sorted by display name and optionally filtered with
     * LIKE %text%, and groups the rows by first character. A new group starts only when the
     * initial differs from the previous row's, so the ascending sort is what keeps names with the
     * same initial together. A contact with two numbers gives two entries.
     */
    private void getContacts(String text) {
        contacts.clear();
        Cursor phones;
        if (text.equals(""))
            phones = view.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        else
            phones = view.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + text + "%"}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // phones of existing clients are left out of the import list
        Set<String> uniqueKeys = new HashSet<>();
        for (int i = 0; i < clients.size(); i++) {
            for (int j = 0; j < clients.get(i).contact.size(); j++) {
                uniqueKeys.add(clients.get(i).contact.get(j).mobilePhone);
            }
        }
        // "old" has three characters while an initial has one, so the first row that is kept
        // always starts a new group.
        String oldGroup = "old";
        while (phones.moveToNext()) {
            // Rows without a display name or a number cannot be grouped or imported.
            String rowName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (rowName == null || rowName.isEmpty() || phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) == null) continue;
            // The group key is the raw first character of the display name.
            String newGroup = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).substring(0, 1);
            ClientService clientService = new ClientService();
            clientService.fullName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            clientService.mobilePhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
            // After spaces are removed, a number made only of spaces becomes empty and the row is
            // skipped, like numbers that already belong to a client.
            if (!uniqueKeys.contains(clientService.mobilePhone) && !(clientService.mobilePhone.trim()).equals("")) {
                if (!newGroup.equals(oldGroup)) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.name = Operations.ReplaceNumEnToFa(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).substring(0, 1));
                    groupItem.contact.add(clientService);
                    contacts.add(groupItem);
                    oldGroup = newGroup;
                } else {
                    // Only the last entry of the current group is compared, so a repeated number
                    // in consecutive rows is added once; for example, "0912 000 0000" and
                    // "09120000000" under the same name match after spaces are removed.
                    if (!clientService.mobilePhone.equals(contacts.get(contacts.size() - 1).contact.get(contacts.get(contacts.size() - 1).contact.size() - 1).mobilePhone.replace(" ", "")))
                        contacts.get(contacts.size() - 1).contact.add(clientService);
                }
            }
        }
        // Closes the cursor before the list is handed on.
        phones.close();
        // Runs Received on the calling thread, so the dialog list is filled before dialogContacts
        // shows the dialog.
        Received(contacts);
    }

    @Override
    public void Received(ArrayList<GroupItem> tempContacts) {
        this.tempContacts.clear();
        this.tempContacts.addAll(tempContacts);
        adapterImport.notifyDataSetChanged();
        animated_list_import.setAdapter(adapterImport);
        initAnimatedList(animated_list_import);
        for (int i = 0; i < adapterImport.getGroupCount(); i++)
            animated_list_import.expandGroup(i);
    }

    /**
     * Feeds the import dialog from tempContacts. Each row shows a name and a check mark; the photo
     * and phone views are hidden when the row is inflated.
     */
    private class AdapterImport extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public AdapterImport(Context activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public ClientService getChild(int groupPosition, int childPosition) {
            // Positions refer to the filtered tempContacts, not to contacts.
            return tempContacts.get(groupPosition).contact.get(childPosition);
        }

        @SuppressLint({"ResourceAsColor", "UselessViewCast"})
        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ClientService item = getChild(groupPosition, childPosition);
            final ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.adapter_import_contact, parent, false);
                holder.lnrRoot = (LinearLayout) convertView.findViewById(R.id.lnrRoot);
                holder.check_box = (TextView) convertView.findViewById(R.id.check_box);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.circleContact = (CircleImageView) convertView.findViewById(R.id.circleContact);
                holder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
                holder.txtPhone.setVisibility(View.GONE);
                holder.circleContact.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.check_box.setVisibility(View.VISIBLE);
            // Checked on every row bind: the import button is green when any contact in the full
            // list is checked and gray otherwise.
            if (isAnyChecked()) {
                cardImport.setBackgroundResource(R.drawable.save_button_green);
            } else {
                cardImport.setBackgroundResource(R.drawable.save_button_gray);
            }
            holder.txtName.setText(item.fullName);
            holder.txtPhone.setText(item.mobilePhone != null ? Operations.ReplaceNumEnToFa(item.mobilePhone) : getResources().getString(R.string.no_phone));
            // The mark comes from the item's check_box flag, so it survives row recycling; the
            // holder only mirrors it.
            if (item.check_box) {
                holder.check_box.setText(getResources().getString(R.string.icon_confirm));
                holder.check_box.setTextColor(getResources().getColor(R.color.themeGreenDark));
            } else {
                holder.check_box.setText(getResources().getString(R.string.icon_circle));
                holder.check_box.setTextColor(getResources().getColor(R.color.gray_2));
            }
            // The new state is taken from the current icon text and written to the ClientService,
            // so contacts and the filtered list both see it; setCheckedAll then updates the
            // select-all icon.
            holder.check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (String.valueOf(holder.check_box.getText()).equals(getResources().getString(R.string.icon_circle))) {
                        item.check_box = true;
                        holder.check_box.setText(getResources().getString(R.string.icon_confirm));
                        holder.check_box.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    } else {
                        item.check_box = false;
                        holder.check_box.setText(getResources().getString(R.string.icon_circle));
                        holder.check_box.setTextColor(getResources().getColor(R.color.gray_2));
                    }
                    setCheckedAll();
                }
            });
            // In this adapter check_box is always visible, so tapping anywhere on the row toggles
            // the mark.
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.check_box.getVisibility() == View.VISIBLE)
                        holder.check_box.callOnClick();
                    else
                        gotoContactInfFrag(item.id);
                }
            });
            return convertView;
        }

        /**
         * Returns true at the first checked contact in contacts, and false when none is checked or
         * the list is empty.
         */
        private boolean isAnyChecked() {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                    if (contacts.get(i).contact.get(j).check_box)
                        return true;
                }
            }
            return false;
        }

        /**
         * Shows the confirm icon only when every contact in contacts is checked; the first
         * unchecked one sets the circle icon and ends the scan. An empty list ends up with the
         * confirm icon.
         */
        private void setCheckedAll() {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                    if (!contacts.get(i).contact.get(j).check_box) {
                        checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                        checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                        return;
                    }
                }
            }
            checkBoxSelectAll.setText(getResources().getString(R.string.icon_confirm));
            checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Child count of a group in the filtered list.
            return tempContacts.get(groupPosition).contact.size();
        }

        @SuppressLint("UselessViewCast")
        @Override
        public GroupItem getGroup(int groupPosition) {
            return tempContacts.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return tempContacts.size();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Letter header row; the GroupHolder stored in the tag spares findViewById when the
            // view is recycled.
            GroupHolder holder;
            GroupItem group = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.row_category_contact, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else
                holder = (GroupHolder) convertView.getTag();
            holder.name.setText(group.name);
            holder.name.setBackgroundColor(getResources().getColor(R.color.gray_4));
            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, both for children and for groups below.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

    /**
     * Feeds the main list from tempClients plus one extra footer group. Rows show avatar, name and
     * a blocked label, and the check box is hidden, so tapping a row opens the client's profile.
     */
    private class AdapterClient extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public AdapterClient(Context activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public ClientService getChild(int groupPosition, int childPosition) {
            return tempClients.get(groupPosition).contact.get(childPosition);
        }

        @SuppressLint({"ResourceAsColor", "UselessViewCast"})
        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder holder;
            final ClientService item = getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.adapter_import_contact, parent, false);
                holder.lnrRoot = (LinearLayout) convertView.findViewById(R.id.lnrRoot);
                holder.txtBlocked = (TextView) convertView.findViewById(R.id.txtBlocked);
                holder.circleContact = (CircleImageView) convertView.findViewById(R.id.circleContact);
                holder.check_box = (TextView) convertView.findViewById(R.id.check_box);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
                holder.txtPhone.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.check_box.setVisibility(View.GONE);
            // Glide loads imageUrl into the circle image and shows the default avatar while
            // loading and when the load fails.
            GlideApp.with(holder.circleContact.getContext())
                    .load(item.imageUrl)
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .into(holder.circleContact);
            // The blocked label follows the client's isBlocked flag from the server.
            if (item.isBlocked)
                holder.txtBlocked.setVisibility(View.VISIBLE);
            else
                holder.txtBlocked.setVisibility(View.GONE);
            holder.txtName.setText(Operations.ReplaceNumEnToFa(item.fullName));
            holder.txtPhone.setText(item.mobilePhone != null ? Operations.ReplaceNumEnToFa(item.mobilePhone) : getResources().getString(R.string.no_phone));
            if (item.check_box) {
                holder.check_box.setText(getResources().getString(R.string.icon_confirm));
                holder.check_box.setTextColor(getResources().getColor(R.color.themeGreenDark));
            } else {
                holder.check_box.setText(getResources().getString(R.string.icon_circle));
                holder.check_box.setTextColor(getResources().getColor(R.color.gray_2));
            }
            holder.check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (String.valueOf(holder.check_box.getText()).equals(getResources().getString(R.string.icon_circle))) {
                        item.check_box = true;
                        holder.check_box.setText(getResources().getString(R.string.icon_confirm));
                        holder.check_box.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    } else {
                        item.check_box = false;
                        holder.check_box.setText(getResources().getString(R.string.icon_circle));
                        holder.check_box.setTextColor(getResources().getColor(R.color.gray_2));
                    }
                    setCheckedAll();
                }
            });
            // check_box is hidden on every client row, so a tap always opens ClientProfile with
            // the client's id.
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.check_box.getVisibility() == View.VISIBLE)
                        holder.check_box.callOnClick();
                    else
                        gotoContactInfFrag(item.id);
                }
            });
            return convertView;
        }

        /**
         * Same scans as in AdapterImport, run over the contacts list.
         */
        private boolean isAnyChecked() {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                    if (contacts.get(i).contact.get(j).check_box)
                        return true;
                }
            }
            return false;
        }

        private void setCheckedAll() {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                    if (!contacts.get(i).contact.get(j).check_box) {
                        checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                        checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                        return;
                    }
                }
            }
            checkBoxSelectAll.setText(getResources().getString(R.string.icon_confirm));
            checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // The footer group sits at index tempClients.size() and has no children.
            if (groupPosition == tempClients.size())
                return 0;
            else
                return tempClients.get(groupPosition).contact.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return tempClients.get(groupPosition);
        }

        // one extra group at the end holds the empty footer view
        @Override
        public int getGroupCount() {
            return tempClients.size() + 1;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A holder is made on every call, but only header rows use it; footer views carry no
            // tag.
            GroupHolder holder = new GroupHolder();
            int typeView = getGroupType(groupPosition);
            if (convertView == null) {
                switch (typeView) {
                    case 0:
                        convertView = inflater.inflate(R.layout.row_category_contact, parent, false);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        convertView.setTag(holder);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.layout_empty_view, parent, false);
                        break;
                }
            } else {
                // A recycled header gets its holder back from the tag; a recycled footer is
                // returned as it is.
                switch (typeView) {
                    case 0:
                        holder = (GroupHolder) convertView.getTag();
                        break;
                }
            }
            if (typeView == 0) {
                // Header text comes from the group's name as stored, without ReplaceNumEnToFa.
                holder.name.setText(tempClients.get(groupPosition).name);
                holder.name.setBackgroundColor(getResources().getColor(R.color.gray_4));
            }
            return convertView;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The last position is the footer (type 1) and all others are headers (type 0); with 3
            // groups, positions 0 to 2 are headers and 3 is the footer.
            return groupPosition == tempClients.size() ? 1 : 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupTypeCount() {
            // Two view types make the list recycle headers and footers separately, so a footer
            // view is never passed in for a header position.
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

    /**
     * Caches the header's TextView in the row tag.
     */
    private static class GroupHolder {
        TextView name;
    }

    /**
     * Cached child row views; txtBlocked is bound only by AdapterClient.
     */
    private static class ChildHolder {
        LinearLayout lnrRoot;
        TextView check_box, txtName, txtPhone, txtBlocked;
        CircleImageView circleContact;
    }

    /**
     * Opens FilterClients and passes the current filter only when one exists, so that screen can
     * start from it.
     */
    private void gotoFiltersFrag() {
        Bundle bundle = new Bundle();
        if (filterModel != null)
            bundle.putParcelable("filterModel", filterModel);
        Operations.addFragment(this, new FilterClients(), container, Operations.Filters, (filterModel == null ? null : bundle));
    }

    /**
     * Opens ClientProfile with the client's numeric id under the key "id".
     */
    private void gotoContactInfFrag(int item) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", item);
        Operations.addFragment(this, new ClientProfile(), container, Operations.ClientProfile, bundle);
    }

    /**
     * Passes the loaded clients list to AddClient under the key "clients".
     */
    private void gotoAddFrag() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("clients", clients);
        Operations.addFragment(this, new AddClient(), container, Operations.AddClient, bundle);
    }

    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void ShowLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * onPreExecute builds the GET URL on the main thread, doInBackground runs the call and returns
     * the body or null, and onPostExecute regroups the items and refreshes the list.
     */
    private class ClientsAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                String url = httpBase.apiClientList;
                if (filterModel != null) {
                    // The server's type is the filter type plus one; filter type 1, for example,
                    // sends type=2 together with dayCount.
                    url += "?type=" + (filterModel.getType() + 1);
                    switch (filterModel.getType()) {
                        case 1:
                            url += "&dayCount=" + filterModel.getDayRecently();
                            break;
                        case 2:
                            url += "&count=" + filterModel.getLeast_day_appointment() + "&monthCount=" + filterModel.getLeast_month_appointment();
                            break;
                        case 3:
                            // The month value is used when it is non-zero, otherwise the year
                            // value is sent as monthCount; month 0 and year 2 send monthCount=2.
                            url += "&monthCount=" + (filterModel.getMonth_no_appointment() != 0 ? filterModel.getMonth_no_appointment() : filterModel.getYear_no_appointment());
                            break;
                        case 4:
                            url += "&startDate=" + filterModel.getStartDate() + "&endDate=" + filterModel.getEndDate() + "&serviceId=" + filterModel.getService() + "&status=" + filterModel.getStatus();
                            break;
                        case 5:
                            // A non-zero week value is turned into days, so 2 weeks send
                            // dayCount=14; otherwise the day value is sent.
                            url += "&dayCount=" + (filterModel.getWeek_near_birthday() != 0 ? filterModel.getWeek_near_birthday() * 7 : filterModel.getDay_near_birthday());
                            break;
                    }
                }
                request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
            } catch (Exception ex) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Runs off the main thread. Only a successful status returns the body text; any
                // other status or an exception returns null. response is kept in a field so
                // onPostExecute can inspect it.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
                else return null;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            // Stops the pull-to-refresh spinner whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // response stays null when the call threw, so a network failure leads to the error
                // panel.
                if (response != null) {
                    if (response.isSuccessful() && s != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(s));
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // clients is cleared only after the body has parsed and its items array
                        // was found, so malformed JSON leaves the old list in place.
                        clients.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GroupItem group = new GroupItem();
                            ClientService clientService = new ClientService();
                            JSONObject item = jsonArray.getJSONObject(i);
                            // id and isBlocked are read with getInt and getBoolean, which throw
                            // when the key is missing; the catch then shows the error panel.
                            clientService.id = item.getInt("id");
                            group.name = "";
                            clientService.fullName = "";
                            if (!item.isNull("fullName")) {
                                clientService.fullName = item.getString("fullName");
                                // An empty fullName leaves the group name empty instead of calling
                                // substring on an empty string.
                                if (!clientService.fullName.isEmpty())
                                    group.name = clientService.fullName.substring(0, 1);
                            }
                            if (item.has("mobilePhone")) {
                                clientService.mobilePhone = item.getString("mobilePhone");
                            }
                            clientService.isBlocked = item.getBoolean("isBlocked");
                            if (item.has("imageUrl")) {
                                clientService.imageUrl = item.getString("imageUrl");
                            }
                            group.contact.add(clientService);
                            // An item joins the previous group when their initials match ignoring
                            // case, so server order decides the grouping; "Ali", "amir", "Bob"
                            // give group "A" with two clients and group "B". Only neighbouring
                            // items are merged.
                            if (i == 0)
                                clients.add(group);
                            else {
                                // A client without fullName gets an empty group name, so this
                                // comparison stays safe.
                                if (!group.name.toLowerCase().equals(clients.get(clients.size() - 1).name.toLowerCase()))
                                    clients.add(group);
                                else {
                                    clients.get(clients.size() - 1).contact.add(clientService);
                                }
                            }
                        }
                        // The displayed list is reset to the full result of this load.
                        tempClients.clear();
                        tempClients.addAll(clients);
                        adapterClient.notifyDataSetChanged();
                        for (int i = 0; i < adapterClient.getGroupCount(); i++)
                            animated_list_client.expandGroup(i);
                        if (tempClients.isEmpty()) {
                            animated_list_client.setVisibility(View.GONE);
                            txtEmptyClients.setVisibility(View.VISIBLE);
                            // The filter dot's visibility tells whether a filter is active; it
                            // picks the message and whether the add-contacts card is offered.
                            if (imgFilterDot.getVisibility() == View.GONE) {
                                txtEmptyClients.setText(getResources().getString(R.string.the_client_list_is_empty));
                                cardAddContacts.setVisibility(View.VISIBLE);
                            } else {
                                txtEmptyClients.setText(getResources().getString(R.string.the_client_list_filter_is_empty));
                                cardAddContacts.setVisibility(View.GONE);
                            }
                        } else {
                            animated_list_client.setVisibility(View.VISIBLE);
                            txtEmptyClients.setVisibility(View.GONE);
                        }
                        // Loads services next; its success hides the loading panel that getClients
                        // showed.
                        new GetServiceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        // Stores a new ClientsAsync that has not been started in the shared
                        // Operations.getClientsAsync field.
                        Operations.getClientsAsync = new Clients.ClientsAsync();
                    } else
                        showError();
                } else
                    showError();
            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * Fetches the service list; on success it replaces the static services list and hides both
     * panels, and on any failure it shows the error panel.
     */
    private class GetServiceList extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetServiceList)
                        .get()
                        .build();
            } catch (Exception ex) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
                else return null;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            try {
                if (response != null) {
                    if (response.isSuccessful() && s != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(s));
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Only ChildService fields marked with Gson's @Expose are filled from each
                        // item.
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        services.clear();
                        // services is reassigned to a new list, so code that kept the old
                        // reference sees the cleared old list and should read Clients.services
                        // again.
                        services = gsonBuilder.create().fromJson(jsonObject.getJSONArray("items").toString(), new TypeToken<ArrayList<ChildService>>() {
                        }.getType());
                        // Hides the loading panel that getClients left visible during the whole
                        // load.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else
                        showError();
                } else
                    showError();
            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * Posts arrayImport as a JSON array of fullName and mobilePhone objects; onPostExecute handles
     * full success, a reported failure and 400 validation errors.
     */
    private class ImportContact extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < arrayImport.size(); i++) {
                    // A leading +98 is rewritten to 0 and only 11-digit numbers starting with 09
                    // are sent; other numbers are left out of the request body and removed from
                    // arrayImport, so server indexes refer to arrayImport.
                    String newPhone = arrayImport.get(i).mobilePhone.replace("+98", "0");
                    if (newPhone.length() == 11 && newPhone.startsWith("09")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fullName", arrayImport.get(i).fullName);
                        jsonObject.put("mobilePhone", newPhone);
                        jsonArray.put(jsonObject);
                    } else {
                        // Removing and then stepping i back checks the entry that slid into this
                        // index; with three entries where only the middle one is invalid, the
                        // first and the former third entries are sent.
                        arrayImport.remove(i);
                        i--;
                    }
                }
                // The JSON body is sent with a UTF-8 charset; it is "[]" when no number qualified.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                request = new Request.Builder()
                        .url(httpBase.apiImportContact)
                        .post(body)
                        .build();
            } catch (Exception ex) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 400 body is returned too, so onPostExecute can read its errors array.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
                else return null;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            try {
                if (response != null) {
                    if (response.isSuccessful() && s != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(s));
                        if (!jsonObject.getBoolean("success")) {
                            // items holds the indexes of the imported entries; those are dropped from the dialog list
                            JSONArray items = jsonObject.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                // Each earlier removal shifts later entries down by one, so the
                                // i-th index is reduced by i; items [1, 3] remove position 1 and
                                // then position 2 of the shorter list, which are the original
                                // entries 1 and 3. This works when the indexes come in ascending
                                // order.
                                ClientService clientService = arrayImport.remove(items.getInt(i) - i);
                                for (int j = 0; j < contacts.size(); j++) {
                                    for (int k = 0; k < contacts.get(j).contact.size(); k++) {
                                        if (clientService.mobilePhone.equals(contacts.get(j).contact.get(k).mobilePhone)) {
                                            contacts.get(j).contact.remove(k);
                                            // Setting j to the last group and breaking ends both
                                            // loops after the first match, so only one contact
                                            // with that number is removed.
                                            j = contacts.size() - 1;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Drops letter groups that the removals left empty, stepping i back
                            // after each removal.
                            for (int i = 0; i < contacts.size(); i++) {
                                if (contacts.get(i).contact.isEmpty()) {
                                    contacts.remove(i);
                                    i--;
                                }
                            }
                            tempContacts.clear();
                            tempContacts.addAll(contacts);
                            adapterImport.notifyDataSetChanged();
                            for (int i = 0; i < adapterImport.getGroupCount(); i++)
                                animated_list_import.expandGroup(i);
                            // The progress dialog is hidden before the failure dialog opens on
                            // top.
                            setEnabledViews(true);
                            showDialogImportFail();
                        } else {
                            setEnabledViews(true);
                            // Full success hides the progress dialog and closes the import dialog.
                            dialog.dismiss();
                        }
                        // After either outcome the client list reloads when online, so new clients
                        // show up and their numbers are left out the next time contacts are read.
                        if (Connectivity.isConnected(getActivity())) {
                            ShowLoading();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                }
                            }, 500);
                            Operations.hideKeyboard(getActivity());
                        }
                    } else {
                        // doInBackground returned the body for this status, so it can be parsed
                        // here.
                        if (response.code() == 400) {
                            JSONObject jsonObject = new JSONObject(String.valueOf(s));
                            JSONArray responseArray = jsonObject.getJSONArray("errors");
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject item = responseArray.getJSONObject(i);
                                // A null field or message hides the progress dialog and returns
                                // from onPostExecute at once.
                                if (item.isNull("field") || item.isNull("message")) {
                                    setEnabledViews(true);
                                    return;
                                }
                                // error for phoneNumber
                                if (item.getString("field").equals("mobilePhone")) {
                                    // One toast is shown for each error on the mobilePhone field.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // An empty errors array shows a general connection error dialog
                            // instead.
                            if (responseArray.length() == 0)
                                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                        // Any non-success response ends with the progress dialog hidden.
                        setEnabledViews(true);
                    }
                } else
                    setEnabledViews(true);
            } catch (Exception ex) {
                // A parse or other exception also hides the progress dialog, so the screen is not
                // left blocked behind it.
                setEnabledViews(true);
            }
        }
    }
}
