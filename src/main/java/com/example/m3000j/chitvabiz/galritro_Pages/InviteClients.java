/*
 * Loads the user's client list from the server, lets the user search, filter and tick clients, and
 * opens the device SMS app addressed to the ticked numbers. A second, full-screen dialog lists
 * device contacts that are not yet clients and posts the ticked ones to the server. onCreateView
 * binds views and calls getClients, which runs ClientsAsync; a successful load chains
 * GetServiceList, which fills the static services list and hides the loading view. Each list keeps
 * a full copy (clients, contacts) and a displayed copy (tempClients, tempContacts) that a
 * debounced search rebuilds, and both adapters read only the displayed copies while the tick state
 * lives on the shared ClientService objects. ImportContact posts arrayImport, trims reported
 * failures from the dialog and reloads the client list.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableStringBuilder;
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
import androidx.annotation.Nullable;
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

@SuppressWarnings({"deprecation"})
public class InviteClients extends Fragment implements View.OnClickListener, OnContactReceived {
    // Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
    // results with any other code are ignored there.
    private static final int PERMISSION_REQUEST_CONTACT = 1;
    // Static, so the list parsed by GetServiceList can be reached without this fragment instance;
    // each successful GetServiceList run points the field at a newly parsed list.
    public static ArrayList<ChildService> services = new ArrayList<>();
    // Every device contact row kept by getContacts, grouped by first character; the source for the
    // import dialog's search, its select-all and the import payload.
    private ArrayList<GroupItem> contacts = new ArrayList<>();
    // What AdapterImport shows: the same GroupItem objects as contacts when no search is active,
    // or new groups over the same ClientService objects after a search.
    private ArrayList<GroupItem> tempContacts = new ArrayList<>();
    // Full client list from the last successful ClientsAsync response; select-all, the continue
    // count and the SMS recipients always use this list, not the filtered one.
    private ArrayList<GroupItem> clients = new ArrayList<>();
    // What AdapterClient shows: either every group of clients or the regrouped result of
    // searchIntoArray for the current search text.
    private ArrayList<GroupItem> tempClients = new ArrayList<>();
    // Payload for ImportContact, rebuilt by isImportContact from the ticked contacts and trimmed
    // when the server reports failed entries.
    ArrayList<ClientService> arrayImport = new ArrayList<>();
    private AdapterImport adapterImport;
    SwipeRefreshLayout swipeRefreshLayout;
    FilterModel filterModel;
    private CardView cardImport, cardContinue;
    // Import-contacts dialog; it is created only in dialogContacts, so the dialog's views held in
    // the fields below stay null until it has been opened once.
    Dialog dialog;
    // Blocking progress dialog shown while an import runs; it is toggled only through
    // setEnabledViews.
    Dialog dialogSendInformation;
    private TextView back, txtAddContact, txtImportContacts, txtEmptyClients, txtScrollUp, txtContinue;
    private TextView txtSearch, txtSearchDialog, txtExitSearch, txtExitSearchDialog, dialogDissmiss, txtFilter;
    private AppCompatEditText edtSearch, edtSearchDialog;
    private LinearLayout loadingProgress, Error;
    CardView tryAgain;
    private ImageView imgFilterDot;
    private AdapterClient adapterClient;
    private View view;
    private AnimatedExpandableListView animated_list_client, animated_list_import;
    private RelativeLayout rltSelectAll;
    private TextView checkBoxSelectAll, checkBoxSelectAllClient, txtSelectAllClient;
    private ViewGroup container;
    String root;

    // Binds the fragment's own layout views; it must run after view is inflated and before
    // initValue, which attaches listeners to these fields.
    private void findView() {
        back = view.findViewById(R.id.back);
        txtFilter = view.findViewById(R.id.txtFilter);
        txtAddContact = view.findViewById(R.id.txtAddContact);
        txtImportContacts = view.findViewById(R.id.txtImportContacts);
        checkBoxSelectAllClient = view.findViewById(R.id.checkBoxSelectAllClient);
        txtSelectAllClient = view.findViewById(R.id.txtSelectAllClient);
        txtEmptyClients = view.findViewById(R.id.txtEmptyClients);
        txtScrollUp = view.findViewById(R.id.txtScrollUp);
        txtSearch = view.findViewById(R.id.txtSearch);
        txtExitSearch = view.findViewById(R.id.txtExitSearch);
        edtSearch = view.findViewById(R.id.edtSearch);
        animated_list_client = view.findViewById(R.id.animated_contact_list);
        cardContinue = view.findViewById(R.id.cardContinue);
        txtContinue = view.findViewById(R.id.txtContinue);
        imgFilterDot = view.findViewById(R.id.imgFilterDot);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    }

    // Creates the client adapter, routes clicks on the main views to onClick, sets the filter dot
    // from the filterModel argument and wires the scroll-up button and pull-to-refresh.
    private void initValue() {
        adapterClient = new AdapterClient(getActivity());
        animated_list_client.setAdapter(adapterClient);
        initAnimatedList(animated_list_client);
        contacts = new ArrayList<>();

        // Every listener here is the fragment itself, so onClick dispatches by view id.
        back.setOnClickListener(this);
        txtFilter.setOnClickListener(this);
        txtAddContact.setOnClickListener(this);
        txtImportContacts.setOnClickListener(this);
        txtSearch.setOnClickListener(this);
        txtExitSearch.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        txtSelectAllClient.setOnClickListener(this);
        checkBoxSelectAllClient.setOnClickListener(this);
        cardContinue.setOnClickListener(this);

        // The dot marks an active filter: it shows only when a filterModel argument exists with a
        // type other than 0, and ClientsAsync later uses its visibility to choose the empty-list
        // message.
        if (getArguments() != null) {
            filterModel = getArguments().getParcelable("filterModel");
            if (filterModel != null) {
                if (filterModel.getType() == 0) {
                    imgFilterDot.setVisibility(View.GONE);
                } else {
                    imgFilterDot.setVisibility(View.VISIBLE);
                }
            } else {
                imgFilterDot.setVisibility(View.GONE);
            }
        } else {
            imgFilterDot.setVisibility(View.GONE);
        }

        animated_list_client.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The scroll-up button slides in once the first visible row is past index 3 and
                // slides out at index 3 or below; the visibility checks stop the animation from
                // restarting on every scroll callback.
                if (animated_list_client.getFirstVisiblePosition() > 3) {
                    if (txtScrollUp.getVisibility() == View.GONE) {
                        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(myAnim);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(myAnim);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A pull waits 400 ms, then, if online, starts ClientsAsync after another 500 ms without
        // touching the loading view; the spinner is stopped in ClientsAsync.onPostExecute.
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Connectivity.isConnected(getActivity())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                }
                            }, 500);
                            Operations.hideKeyboard(getActivity());
                        } else {
                            showError();
                        }
                    }
                }, 400);
            }
        });
    }

    // Debounces the client search: beforeTextChanged and onTextChanged cancel any pending run and
    // afterTextChanged posts it again 500 ms later, so filtering runs only after typing pauses for
    // half a second. The run rebuilds tempClients from clients, and an empty field restores the
    // whole list.
    private void initEdtSearch() {
        final Handler handlerSearch = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tempClients.clear();
                if (edtSearch.getText().toString().length() > 0) {
                    ArrayList<GroupItem> result = searchIntoArray(clients, edtSearch.getText().toString());
                    tempClients.addAll(result);
                } else {
                    tempClients.addAll(clients);
                }
                // Each group, the footer included, is expanded again after the data change so
                // every client row stays visible.
                adapterClient.notifyDataSetChanged();
                for (int i = 0; i < adapterClient.getGroupCount(); i++)
                    animated_list_client.expandGroup(i);
            }
        };

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                handlerSearch.removeCallbacks(runnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-search button is visible only while the field holds text.
                if (s.length() > 0) {
                    txtExitSearch.setVisibility(View.VISIBLE);
                } else {
                    txtExitSearch.setVisibility(View.INVISIBLE);
                }
                handlerSearch.removeCallbacks(runnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handlerSearch.postDelayed(runnable, 500);
            }
        });
    }

    // Creates a fresh AdapterImport and attaches the same 500 ms debounce to the dialog's search
    // field, filtering contacts into tempContacts. It runs on each dialogContacts call, before
    // getContacts, because Received needs adapterImport to exist.
    private void initEdtSearchDialog() {
        adapterImport = new AdapterImport(getActivity());
        tempContacts.clear();
        final Handler handlerSearch = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tempContacts.clear();
                if (edtSearchDialog.getText().toString().length() > 0) {
                    ArrayList<GroupItem> result = searchIntoArray(contacts, edtSearchDialog.getText().toString());
                    tempContacts.addAll(result);
                } else {
                    tempContacts.addAll(contacts);
                }
                adapterImport.notifyDataSetChanged();
                for (int i = 0; i < adapterImport.getGroupCount(); i++)
                    animated_list_import.expandGroup(i);
            }
        };

        edtSearchDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                handlerSearch.removeCallbacks(runnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    txtExitSearchDialog.setVisibility(View.VISIBLE);
                } else {
                    txtExitSearchDialog.setVisibility(View.INVISIBLE);
                }
                handlerSearch.removeCallbacks(runnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handlerSearch.postDelayed(runnable, 500);
            }
        });
    }

    // Case-insensitive substring match on fullName across every group; matches are regrouped by
    // first character through searchForAddGroup in the order met. Example: text "a" over A[Ann,
    // Bea] would not apply since groups hold one letter, so over A[Ann, Abe] and D[Dan] with text
    // "an" it yields A[Ann] then D[Dan]. Children are the same ClientService objects, so ticking
    // in the filtered view also ticks the full list.
    private ArrayList<GroupItem> searchIntoArray(ArrayList<GroupItem> list, String text) {
        ArrayList<GroupItem> temp = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).contact.size(); j++) {
                if ((list.get(i).contact.get(j).fullName).toLowerCase().contains(text.toLowerCase())) {
                    searchForAddGroup(temp, list.get(i).contact.get(j));
                }
            }

        }
        return temp;
    }

    // Returning true consumes every group tap, so groups are never collapsed by the user and the
    // expandGroup loops elsewhere keep all of them open.
    private void initAnimatedList(AnimatedExpandableListView animatedList) {
        animatedList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: findView needs view, initValue needs the bound views, and the send dialog
        // must exist before any import calls setEnabledViews; the client load starts last.
        view = inflater.inflate(R.layout.invite_clients, container, false);
        this.container = container;
        findView();
        initValue();
        initEdtSearch();
        initDialogSendInformation();
        getClients();
        return view;
    }

    // Loads clients after a 400 ms delay: offline shows the error view at once; online shows the
    // loading view and starts ClientsAsync 500 ms later on the thread-pool executor, so it can run
    // alongside other AsyncTasks. The error view's retry reuses this path.
    private void getClients() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    ShowLoading();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        }
                    }, 500);
                    Operations.hideKeyboard(getActivity());
                } else {
                    showError();
                }
            }
        }, 400);
    }

    // Fetches the client list with filterModel as query parameters, rebuilds clients and
    // tempClients from the "items" array, refreshes the select-all and continue controls and then
    // chains GetServiceList. A non-success status, missing response or parse error ends in
    // showError.
    @SuppressLint("StaticFieldLeak")
    private class ClientsAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                String httpUrl = httpBase.apiClientList;
                // No filterModel means no query string. Otherwise the server type is the filter
                // type plus one, and types 1 to 5 add their own parameters while type 0 sends only
                // type=1. Example: type 5 with week 2 gives ?type=6&dayCount=14; with week 0 and
                // day 3 it gives dayCount=3.
                if (filterModel != null) {
                    httpUrl += "?" + "type=" + (filterModel.getType() + 1);
                    switch (filterModel.getType()) {
                        case 1:
                            httpUrl += "&" + "dayCount=" + filterModel.getDayRecently();
                            break;
                        case 2:
                            httpUrl += "&" + "count=" + filterModel.getLeast_day_appointment() + "&monthCount=" + filterModel.getLeast_month_appointment();
                            break;
                        case 3:
                            int month = filterModel.getMonth_no_appointment();
                            int year = filterModel.getYear_no_appointment();
                            // A nonzero month count wins; otherwise the year field's value is sent
                            // unchanged as monthCount.
                            httpUrl += "&" + "monthCount=" + (month != 0 ? month : year);
                            break;
                        case 4:
                            httpUrl += "&" + "startDate=" + filterModel.getStartDate()
                                    + "&" + "endDate=" + filterModel.getEndDate()
                                    + "&" + "serviceId=" + filterModel.getService()
                                    + "&" + "status=" + filterModel.getStatus();
                            break;
                        case 5:
                            int week = filterModel.getWeek_near_birthday();
                            int day = filterModel.getDay_near_birthday();
                            httpUrl += "&" + "dayCount=" + (week != 0 ? week * 7 : day);
                            break;
                    }
                }
                request = new Request.Builder().url(httpUrl).get().build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The body string is read here, off the main thread; a non-success status returns
                // null, but response is kept so onPostExecute can tell a failed status from a
                // failed call.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);
            // The pull-to-refresh spinner is stopped whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (response != null) {
                    if (response.isSuccessful() && data != null) {
                        // Expects a JSON object holding an "items" array; any other shape throws
                        // and lands in showError.
                        JSONArray listItems = new JSONObject(String.valueOf(data)).getJSONArray("items");
                        clients.clear();
                        for (int i = 0; i < listItems.length(); i++) {
                            GroupItem g = new GroupItem();
                            ClientService c = new ClientService();
                            JSONObject object = listItems.getJSONObject(i);

                            // id and isBlocked are read unconditionally, so a missing key throws
                            // and the whole load ends in showError, while mobilePhone and imageUrl
                            // are optional and stay unset when absent.
                            c.id = object.getInt("id");
                            // A null or empty fullName gives an empty group header.
                            g.name = "";
                            c.fullName = "";
                            if (!object.isNull("fullName")) {
                                // The group header is the first character of fullName.
                                c.fullName = object.getString("fullName");
                                if (!c.fullName.isEmpty()) g.name = c.fullName.substring(0, 1);
                            }

                            if (object.has("mobilePhone")) {
                                c.mobilePhone = object.getString("mobilePhone");
                            }
                            c.isBlocked = object.getBoolean("isBlocked");
                            if (object.has("imageUrl")) {
                                c.imageUrl = object.getString("imageUrl");
                            }

                            g.contact.add(c);
                            // Only consecutive items are grouped: a client joins the last group
                            // when its first character matches case-insensitively, otherwise it
                            // opens a new group. Example: Aa, ab, Ba, ac yields A[Aa, ab], B[Ba],
                            // a[ac], so the grouping follows the server's order.
                            if (i == 0) {
                                clients.add(g);
                            } else {
                                // A client without a fullName has an empty g.name and is grouped
                                // under that empty header.
                                if (!(g.name.toLowerCase()).equals((clients.get(clients.size() - 1).name.toLowerCase()))) {
                                    clients.add(g);
                                } else {
                                    clients.get(clients.size() - 1).contact.add(c);
                                }
                            }
                        }
                        // tempClients is reset to the full list, so text still in the search field
                        // is not applied again until the field changes.
                        tempClients.clear();
                        tempClients.addAll(clients);
                        adapterClient.notifyDataSetChanged();
                        for (int i = 0; i < adapterClient.getGroupCount(); i++)
                            animated_list_client.expandGroup(i);
                        // A fresh load resets the header select-all icon to unchecked and
                        // recomputes the continue button from the newly parsed objects.
                        checkBoxSelectAllClient.setText(getResources().getString(R.string.icon_circle));
                        checkBoxSelectAllClient.setTextColor(getResources().getColor(R.color.gray_2));
                        checkContinue();
                        // The select-all label shows the total number of clients over all groups,
                        // e.g. groups of 3 and 2 give "(5)", passed through
                        // Operations.ReplaceNumEnToFa.
                        int count = 0;
                        for (GroupItem groupItem : clients) count += groupItem.contact.size();
                        SpannableStringBuilder textSelectAll = new SpannableStringBuilder(getResources().getString(R.string.text_select_all) + " (" + Operations.ReplaceNumEnToFa(String.valueOf(count)) + ")");
                        txtSelectAllClient.setText(textSelectAll);
                        // With no rows, the message depends on the filter dot: hidden gives the
                        // plain empty-list text, visible gives the filtered-empty text.
                        if (tempClients.isEmpty()) {
                            animated_list_client.setVisibility(View.GONE);
                            txtEmptyClients.setVisibility(View.VISIBLE);
                            txtEmptyClients.setText(imgFilterDot.getVisibility() == View.GONE ? getResources().getString(R.string.the_client_list_is_empty) : getResources().getString(R.string.the_client_list_filter_is_empty));
                        } else {
                            animated_list_client.setVisibility(View.VISIBLE);
                            txtEmptyClients.setVisibility(View.GONE);
                        }
                        // The loading view stays up until GetServiceList finishes, since only its
                        // success path or showError hides loadingProgress.
                        new GetServiceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                showError();
            }
        }
    }

    // Fetches the service list after each client load; success replaces the static services list
    // and hides the loading and error views, and any failure shows the error view even though the
    // clients were already shown.
    @SuppressLint("StaticFieldLeak")
    private class GetServiceList extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                String httpUrl = httpBase.apiGetServiceList;
                request = new Request.Builder().url(httpUrl).get().build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);
            try {
                if (response != null) {
                    if (response.isSuccessful() && data != null) {
                        JSONObject json = new JSONObject(String.valueOf(data));

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Only fields marked with Gson's @Expose are filled from the JSON; the
                        // rest keep their defaults.
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        // clear() empties the previous list object before the field is pointed at
                        // the newly parsed list, so any other holder of the old reference sees it
                        // empty.
                        services.clear();
                        services = gsonBuilder.create().fromJson(json.getJSONArray("items").toString(), new TypeToken<ArrayList<ChildService>>() {
                        }.getType());

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                showError();
            }
        }
    }

    // The loading and error views are mutually exclusive: this helper and ShowLoading each show
    // one and hide the other.
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void ShowLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    // Reuses the delete-confirmation layout as an import-failure prompt: the no card only closes
    // it, and the yes button, relabelled try again, reruns ImportContact with arrayImport as it
    // now stands after showing the progress dialog, or shows an offline error dialog. The prompt
    // is dismissed in both cases.
    private void showDialogImportFail() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);

        CardView cardNo = dialog.findViewById(R.id.Button_No_Card);
        TextView btnYes = dialog.findViewById(R.id.Button_Yes);
        TextView btnNo = dialog.findViewById(R.id.Button_No);
        TextView icon = dialog.findViewById(R.id.icon);
        TextView titr_Paeein = dialog.findViewById(R.id.titr_Paeein);

        icon.setTypeface(Operations.styley);
        titr_Paeein.setTypeface(Operations.sans);
        btnYes.setTypeface(Operations.sans_medium);
        btnNo.setTypeface(Operations.sans_medium);

        titr_Paeein.setText(getResources().getString(R.string.import_fail));
        btnYes.setText(getResources().getString(R.string.try_again));
        btnNo.setText(getResources().getString(R.string.cancel));

        cardNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Connectivity.isConnected(getActivity())) {
                    setEnabledViews(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ImportContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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

    // Single click handler for the fragment views and the import dialog's views; the dialog cases
    // can only fire after dialogContacts has bound those views.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBoxSelectAllClient:
            case R.id.txtSelectAllClient:
                boolean isCheck;
                // The icon text itself is the check state: the unchecked circle flips to the
                // confirm icon and ticks every client in clients, including any hidden by the
                // current search, while any other text clears them all.
                if (String.valueOf(checkBoxSelectAllClient.getText()).equals(getResources().getString(R.string.icon_circle))) {
                    checkBoxSelectAllClient.setText(getResources().getString(R.string.icon_confirm));
                    checkBoxSelectAllClient.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    isCheck = true;
                } else {
                    checkBoxSelectAllClient.setText(getResources().getString(R.string.icon_circle));
                    checkBoxSelectAllClient.setTextColor(getResources().getColor(R.color.gray_2));
                    isCheck = false;
                }
                for (GroupItem groupItem : clients)
                    for (ClientService clientService : groupItem.contact)
                        clientService.check_box = isCheck;

                adapterClient.notifyDataSetChanged();
                for (int i = 0; i < adapterClient.getGroupCount(); i++)
                    animated_list_client.expandGroup(i);
                checkContinue();
                break;
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.rltSelectAll:
            case R.id.checkBoxSelectAll:
                // Same toggle for the import dialog, applied to every contact in contacts
                // regardless of the dialog's search text.
                if (String.valueOf(checkBoxSelectAll.getText()).equals(getResources().getString(R.string.icon_circle))) {
                    checkBoxSelectAll.setText(getResources().getString(R.string.icon_confirm));
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    isCheck = true;
                } else {
                    checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    isCheck = false;
                }
                for (int i = 0; i < contacts.size(); i++)
                    for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                        contacts.get(i).contact.get(j).check_box = isCheck;
                    }
                adapterImport.notifyDataSetChanged();
                for (int i = 0; i < adapterImport.getGroupCount(); i++)
                    animated_list_import.expandGroup(i);
                break;
            case R.id.txtAddContact:
                gotoAddFrag();
                break;
            case R.id.txtScrollUp:
                animated_list_client.setVerticalScrollbarPosition(tempClients.size() > 20 ? 10 : 5);
                animated_list_client.smoothScrollToPosition(0);
                break;
            case R.id.txtFilter:
                gotoFiltersFrag();
                break;
            case R.id.cardContinue:
                // Collects the mobile numbers of every ticked client in clients, in group order.
                ArrayList<String> phones = new ArrayList<>();
                for (GroupItem groupItem : clients)
                    for (ClientService clientService : groupItem.contact)
                        if (clientService.check_box)
                            phones.add(clientService.mobilePhone);

                // More than 500 ticked numbers only shows a toast, and none does nothing.
                if (phones.size() > 500) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_select_less_than_500_contact), Toast.LENGTH_LONG).show();
                } else if (!phones.isEmpty()) {
                    Intent SendIntent = new Intent(Intent.ACTION_VIEW);
                    // The list's toString form becomes an sms: recipient list by dropping the
                    // brackets and turning commas into semicolons, so [111, 222] becomes sms:111;
                    // 222, with the pre-filled text taken from More.shareSmsText.
                    SendIntent.setData(Uri.parse("sms:" + phones.toString().replace("[", "").replace("]", "").replace(",", ";")));
                    SendIntent.putExtra("sms_body", More.shareSmsText);
                    getContext().startActivity(SendIntent);
                }
                break;
            case R.id.txtImportContacts:
                askForContactPermission();
                break;
            // The search icons only close the keyboard; filtering already runs from the text
            // watchers.
            case R.id.txtSearch:
            case R.id.txtSearchDialog:
                Operations.hideKeyboard(getActivity());
                break;
            // Clearing the field fires the text watcher, which restores the full list 500 ms
            // later.
            case R.id.txtExitSearch:
                edtSearch.setText("");
                Operations.hideKeyboard(getActivity());
                break;
            case R.id.txtExitSearchDialog:
                edtSearchDialog.setText("");
                Operations.hideKeyboard(getActivity());
                break;
            case R.id.dialogDissmiss:
                dialog.dismiss();
                break;
            case R.id.cardImport:
                // Import runs only when isImportContact finds at least one ticked contact, which
                // also fills arrayImport; online, the progress dialog is shown and ImportContact
                // starts 500 ms later.
                if (isImportContact()) {
                    if (Connectivity.isConnected(getActivity())) {
                        setEnabledViews(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ImportContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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
                getClients();
                break;
        }
    }

    // Counts ticked clients across the full clients list: zero gives the plain label and a
    // disabled grey card, otherwise the label gets the count, e.g. "(4)", and the card turns green
    // and clickable.
    private void checkContinue() {
        int count = 0;
        for (GroupItem groupItem : clients)
            for (ClientService clientService : groupItem.contact)
                if (clientService.check_box) count++;

        SpannableStringBuilder textSelect = new SpannableStringBuilder(getResources().getString(R.string.text_continue) + " (" + Operations.ReplaceNumEnToFa(String.valueOf(count)) + ")");
        txtContinue.setText(count == 0 ? getResources().getString(R.string.text_continue) : textSelect);

        if (count == 0) {
            cardContinue.setEnabled(false);
            cardContinue.setCardBackgroundColor(getResources().getColor(R.color.gray_2));
        } else {
            cardContinue.setEnabled(true);
            cardContinue.setCardBackgroundColor(getResources().getColor(R.color.themeGreen));
        }
    }

    // Builds, without showing, the progress dialog used during imports: spinner visible, icon and
    // button row hidden, no cancel on an outside touch and, through the key listener, no dismissal
    // by back. It is shown and dismissed only through setEnabledViews.
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);

        final TextView titr = dialogSendInformation.findViewById(R.id.titr);
        final TextView icon = dialogSendInformation.findViewById(R.id.icon);
        final TextView button = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar Progress = dialogSendInformation.findViewById(R.id.Progress);
        Progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);

        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        // Every key, including back, is consumed so the progress dialog stays open
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK && arg2.getAction() == KeyEvent.ACTION_UP) {
                }
                return true;
            }
        });

        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Posts arrayImport as a JSON array and handles three outcomes: success true closes the import
    // dialog, success false trims the failed entries and shows the retry prompt, and HTTP 400
    // reports field errors. After either 2xx outcome the client list is reloaded when online.
    @SuppressLint("StaticFieldLeak")
    private class ImportContact extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                String httpUrl = httpBase.apiImportContact;
                JSONArray jsonArray = new JSONArray();
                // Each entry becomes an object with fullName and mobilePhone, with +98 in the
                // number replaced by 0, e.g. +98123 becomes 0123; replace() changes every
                // occurrence, not only a leading one.
                for (int i = 0; i < arrayImport.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fullName", arrayImport.get(i).fullName);
                    jsonObject.put("mobilePhone", (arrayImport.get(i).mobilePhone).replace("+98", "0"));
                    jsonArray.put(jsonObject);
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                request = new Request.Builder().url(httpUrl).post(requestBody).build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 400 body is returned too so onPostExecute can read its errors array; any other
                // failure returns null.
                if (response.isSuccessful() || response.code() == 400) {
                    return response.body().string();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);
            try {
                if (response != null) {
                    if (response.isSuccessful() && data != null) {
                        JSONObject object = new JSONObject(String.valueOf(data));
                        if (!object.getBoolean("success")) {

                            // "items" holds the indexes of the contacts that failed to import
                            JSONArray items = object.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                // Each earlier removal shifts later entries down by one, so
                                // subtracting i maps the server's index onto the shrinking list
                                // when the indexes arrive in ascending order. Example: failures 2
                                // and 5 remove index 2, then index 5 - 1 = 4, which held the
                                // original entry 5.
                                int index = items.getInt(i) - i;
                                ClientService c = arrayImport.remove(index);

                                // The removed entry's number is looked up in contacts and only its
                                // first match is removed; setting j to the last group index makes
                                // the outer loop end right after the break.
                                for (int j = 0; j < contacts.size(); j++) {
                                    for (int k = 0; k < contacts.get(j).contact.size(); k++) {
                                        if (c.mobilePhone.equals(contacts.get(j).contact.get(k).mobilePhone)) {
                                            contacts.get(j).contact.remove(k);
                                            j = contacts.size() - 1;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Groups left empty by the removals are dropped; j-- keeps the loop on
                            // the element that slid into the removed slot.
                            for (int j = 0; j < contacts.size(); j++) {
                                if (contacts.get(j).contact.isEmpty()) {
                                    contacts.remove(j);
                                    j--;
                                }
                            }

                            // The dialog list is rebuilt from contacts, dropping any dialog search
                            // filter, before the progress dialog is hidden and the retry prompt
                            // shown.
                            tempContacts.clear();
                            tempContacts.addAll(contacts);
                            adapterImport.notifyDataSetChanged();
                            for (int i = 0; i < adapterImport.getGroupCount(); i++)
                                animated_list_import.expandGroup(i);

                            setEnabledViews(true);
                            showDialogImportFail();
                        } else {
                            setEnabledViews(true);
                            dialog.dismiss();
                        }
                        if (Connectivity.isConnected(getActivity())) {
                            ShowLoading();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                }
                            }, 500);
                            Operations.hideKeyboard(getActivity());
                        }
                    } else {
                        // On a 400, each entry whose field is mobilePhone shows a phone-error
                        // toast, and an empty errors array shows a connection error dialog.
                        if (response.code() == 400) {
                            JSONObject object1 = new JSONObject(String.valueOf(data));
                            JSONArray errors = object1.getJSONArray("errors");
                            for (int i = 0; i < errors.length(); i++) {
                                JSONObject object = errors.getJSONObject(i);
                                // An entry without a field or message hides the progress dialog
                                // and returns at once.
                                if (!object.isNull("field") && !object.isNull("message")) {
                                    if ((object.getString("field")).equals("mobilePhone")) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    setEnabledViews(true);
                                    return;
                                }
                            }
                            if (errors.length() == 0) {
                                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                            }
                        }
                        // Every path out of onPostExecute hides the progress dialog, including the
                        // early return above and the catch below.
                        setEnabledViews(true);
                    }
                } else {
                    setEnabledViews(true);
                }
            } catch (Exception ignored) {
                setEnabledViews(true);
            }
        }
    }

    // false shows the blocking progress dialog and true dismisses it; the null check covers any
    // call before initDialogSendInformation has run.
    private void setEnabledViews(boolean isEnable) {
        if (dialogSendInformation == null) return;
        if (isEnable)
            dialogSendInformation.dismiss();
        else
            dialogSendInformation.show();
    }

    // Adapter over tempClients with one extra footer group at the end; child rows show the avatar,
    // blocked badge, name and a tick icon, and taps update the ClientService and the header and
    // continue controls.
    private class AdapterClient extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public AdapterClient(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // The extra last group (type 1) is an empty footer view
        @Override
        public int getGroupType(int groupPosition) {
            if (groupPosition == tempClients.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getGroupTypeCount() {
            // Two view types keep the list from recycling the footer view into a letter header or
            // the reverse.
            return 2;
        }

        @Override
        public ClientService getChild(int groupPosition, int childPosition) {
            return tempClients.get(groupPosition).contact.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ClientService item = getChild(groupPosition, childPosition);
            ChildHolder holder;

            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.adapter_invite_clients, parent, false);
                holder.lnrRoot = convertView.findViewById(R.id.lnrRoot);
                holder.txtBlocked = convertView.findViewById(R.id.txtBlocked);
                holder.circleContact = convertView.findViewById(R.id.circleContact);
                holder.check_box = convertView.findViewById(R.id.check_box);
                holder.txtName = convertView.findViewById(R.id.txtName);
                holder.txtPhone = convertView.findViewById(R.id.txtPhone);
                // The phone line is hidden in every client row, though its text is still set
                // during binding.
                holder.txtPhone.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else
                holder = (ChildHolder) convertView.getTag();

            // Glide loads imageUrl into the avatar, showing the default avatar drawable while
            // loading and on error.
            GlideApp.with(holder.circleContact.getContext()).load(item.imageUrl).error(R.drawable.avatar).placeholder(R.drawable.avatar).into(holder.circleContact);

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

            final ChildHolder finalHolder = holder;
            // Row and tick icon share one listener; it flips the item's flag from the icon
            // currently shown, then resyncs the header box and the continue button without a full
            // notifyDataSetChanged.
            View.OnClickListener clk = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (String.valueOf(finalHolder.check_box.getText()).equals(getResources().getString(R.string.icon_circle))) {
                        item.check_box = true;
                        finalHolder.check_box.setText(getResources().getString(R.string.icon_confirm));
                        finalHolder.check_box.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    } else {
                        item.check_box = false;
                        finalHolder.check_box.setText(getResources().getString(R.string.icon_circle));
                        finalHolder.check_box.setTextColor(getResources().getColor(R.color.gray_2));
                    }
                    checkedAll();
                    checkContinue();
                }
            };
            holder.check_box.setOnClickListener(clk);
            holder.lnrRoot.setOnClickListener(clk);

            return convertView;
        }

        private boolean isAnyChecked() {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                    if (contacts.get(i).contact.get(j).check_box) return true;
                }
            }
            return false;
        }

        /**
         * The header box shows checked only when every client in clients is ticked; the first
         * unticked one returns early with the circle, and an empty clients list ends with the
         * confirm icon.
         */
        private void checkedAll() {
            for (GroupItem groupItem : clients)
                for (ClientService clientService : groupItem.contact)
                    if (!clientService.check_box) {
                        checkBoxSelectAllClient.setText(getResources().getString(R.string.icon_circle));
                        checkBoxSelectAllClient.setTextColor(getResources().getColor(R.color.gray_2));
                        return;
                    }

            checkBoxSelectAllClient.setText(getResources().getString(R.string.icon_confirm));
            checkBoxSelectAllClient.setTextColor(getResources().getColor(R.color.themeGreenDark));
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // The footer group has no children.
            if (groupPosition == tempClients.size()) {
                return 0;
            }
            return tempClients.get(groupPosition).contact.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return tempClients.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // One more than the letter groups, for the footer at the end.
            return tempClients.size() + 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new holder is made on every call but only used for type 0; the footer view carries
            // no tag and needs no binding.
            GroupHolder holder = new GroupHolder();
            int type = getGroupType(groupPosition);
            if (convertView == null) {
                switch (type) {
                    case 0: {
                        convertView = inflater.inflate(R.layout.row_category_contact, parent, false);
                        holder.name = convertView.findViewById(R.id.name);
                        convertView.setTag(holder);
                        break;
                    }
                    case 1: {
                        convertView = inflater.inflate(R.layout.layout_empty_view, parent, false);
                        break;
                    }
                }
            } else {
                if (type == 0)
                    holder = (GroupHolder) convertView.getTag();
            }

            if (type == 0) {
                GroupItem currGroup = tempClients.get(groupPosition);
                holder.name.setText(currGroup.name);
                holder.name.setBackgroundColor(getResources().getColor(R.color.gray_4));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    // Adapter over tempContacts for the import dialog, with no footer; rows show the name and tick
    // icon only, and binding a row also recolours the dialog's import card.
    private class AdapterImport extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public AdapterImport(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ClientService getChild(int groupPosition, int childPosition) {
            return tempContacts.get(groupPosition).contact.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ClientService item = getChild(groupPosition, childPosition);
            final ChildHolder holder;

            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.adapter_import_contact, parent, false);
                holder.lnrRoot = convertView.findViewById(R.id.lnrRoot);
                holder.check_box = convertView.findViewById(R.id.check_box);
                holder.txtName = convertView.findViewById(R.id.txtName);
                holder.circleContact = convertView.findViewById(R.id.circleContact);
                holder.txtPhone = convertView.findViewById(R.id.txtPhone);

                holder.txtPhone.setVisibility(View.GONE);
                holder.circleContact.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else
                holder = (ChildHolder) convertView.getTag();

            holder.check_box.setVisibility(View.VISIBLE);

            // The import card's background follows whether anything in contacts is ticked and is
            // rechecked each time a child row is bound; a tap on the tick icon alone does not
            // rebind rows.
            if (isAnyChecked()) {
                cardImport.setBackgroundResource(R.drawable.save_button_green);
            } else {
                cardImport.setBackgroundResource(R.drawable.save_button_gray);
            }

            // Unlike the client list, the contact name is shown without digit conversion.
            holder.txtName.setText(item.fullName);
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
                public void onClick(View v) {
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

            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row runs the tick icon's listener, so both behave the same.
                    holder.check_box.callOnClick();
                }
            });
            return convertView;
        }

        private boolean isAnyChecked() {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                    if (contacts.get(i).contact.get(j).check_box) return true;
                }
            }
            return false;
        }

        /**
         * The dialog's select-all box shows checked only when every contact in contacts is ticked;
         * an empty list leaves it checked.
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
            return tempContacts.get(groupPosition).contact.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return tempContacts.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return tempContacts.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            GroupItem item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.row_category_contact, parent, false);
                holder.name = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.name.setText(item.name);
            holder.name.setBackgroundColor(getResources().getColor(R.color.gray_4));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    private static class GroupHolder {
        TextView name;
    }

    // View holders kept in each row's tag; ChildHolder serves both adapters, and AdapterImport
    // leaves txtBlocked unbound.
    private static class ChildHolder {
        TextView check_box, txtName, txtPhone;
        TextView txtBlocked;
        CircleImageView circleContact;
        LinearLayout lnrRoot;
    }

    // Opens the contacts dialog straight away when READ_CONTACTS is already granted or the SDK is
    // below 23, where runtime permission checks do not apply; otherwise it requests the permission
    // and onRequestPermissionsResult continues.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT:
                // Only a grant of the first requested permission opens the dialog; a denial or an
                // empty result, as when the request is interrupted, shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialogContacts();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_wrong_contacts), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // Builds a new full-screen import dialog on each call, binds its views into the fragment
    // fields, routes their clicks to onClick and loads the contacts. initEdtSearchDialog must run
    // before getContacts because Received uses the adapter it creates.
    private void dialogContacts() {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_import_contact);
        checkBoxSelectAll = dialog.findViewById(R.id.checkBoxSelectAll);
        rltSelectAll = dialog.findViewById(R.id.rltSelectAll);
        cardImport = dialog.findViewById(R.id.cardImport);
        txtExitSearchDialog = dialog.findViewById(R.id.txtExitSearchDialog);
        txtSearchDialog = dialog.findViewById(R.id.txtSearchDialog);
        edtSearchDialog = dialog.findViewById(R.id.edtSearchDialog);
        dialogDissmiss = dialog.findViewById(R.id.dialogDissmiss);
        animated_list_import = dialog.findViewById(R.id.animated_all_contact_list);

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

    // Rebuilds arrayImport from every ticked contact in contacts, with spaces removed from the
    // number; name and number go into new ClientService objects, so the payload is separate from
    // the list rows. Returns true when at least one entry was added.
    private boolean isImportContact() {
        arrayImport.clear();
        boolean isImport = false;
        for (int i = 0; i < contacts.size(); i++) {
            for (int j = 0; j < contacts.get(i).contact.size(); j++) {
                if (contacts.get(i).contact.get(j).check_box && !clients.contains(contacts.get(i).contact.get(j).mobilePhone)) {
                    ClientService c = new ClientService();
                    c.fullName = contacts.get(i).contact.get(j).fullName;
                    c.mobilePhone = contacts.get(i).contact.get(j).mobilePhone.replace(" ", "");
                    arrayImport.add(c);
                    isImport = true;
                }
            }
        }
        return isImport;
    }

    // Appends item to the group whose name equals its first character, or opens a new group at the
    // end. Example: Ann, Dan, Abe added in that order give A[Ann, Abe] then D[Dan].
    private void searchForAddGroup(ArrayList<GroupItem> tempList, ClientService item) {
        int i = getIndexGroup(tempList, item);
        if (i != -1) {
            tempList.get(i).contact.add(item);
        } else {
            GroupItem groupItem = new GroupItem();
            groupItem.name = Operations.ReplaceNumEnToFa(item.fullName.substring(0, 1));
            groupItem.contact.add(item);
            tempList.add(groupItem);
        }
    }

    // Linear scan returning the first group whose name equals the item's first character, or -1
    // when none does.
    private int getIndexGroup(ArrayList<GroupItem> list, ClientService item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(item.fullName.substring(0, 1))) return i;
        }
        return -1;
    }

    // Reads phone rows from the contacts provider sorted by display name, every row for an empty
    // query or a LIKE %query% name match otherwise, groups them by first character into contacts
    // and hands the list to Received.
    private void getContacts(String query) {
        Cursor phones;
        contacts.clear();
        if (query.equals("")) {
            phones = view.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, "display_name ASC");
        } else {
            phones = view.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + query + "%"},
                    "display_name ASC");
        }

        // This three-letter sentinel never equals a one-character st, so the first kept row always
        // opens a group.
        String firstChar = "old";
        // Phones that are already clients are left out of the import list
        Set<String> phoneNumbers = new HashSet<>();
        for (int i = 0; i < clients.size(); i++) {
            for (int j = 0; j < clients.get(i).contact.size(); j++) {
                phoneNumbers.add(clients.get(i).contact.get(j).mobilePhone);
            }
        }

        while (phones.moveToNext()) {
            // Rows without a display name or a number cannot be grouped or imported.
            String rowName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (rowName == null || rowName.isEmpty() || phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) == null) continue;
            final String st = (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))).substring(0, 1);
            final ClientService c = new ClientService();
            final GroupItem r = new GroupItem();
            c.fullName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            c.mobilePhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Spaces are removed before the client check, so a stored number 111 222 is compared
            // as 111222.
            c.mobilePhone = c.mobilePhone.replace(" ", "");

            if (phoneNumbers.contains(c.mobilePhone)) continue;

            // A new first character opens a group; the same character appends to the last group
            // unless the number equals that group's last number, which drops back-to-back
            // duplicate rows with the same number.
            if (!st.equals(firstChar)) {
                r.name = Operations.ReplaceNumEnToFa(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).substring(0, 1));
                r.contact.add(c);
                contacts.add(r);
                firstChar = st;
            } else {
                if (!(c.mobilePhone).equals((contacts.get(contacts.size() - 1).contact.get(contacts.get(contacts.size() - 1).contact.size() - 1)).mobilePhone.replace(" ", ""))) {
                    contacts.get(contacts.size() - 1).contact.add(c);
                }
            }
        }
        // The cursor is closed before the list is handed on.
        phones.close();
        Received(contacts);
    }

    // Copies the list into tempContacts, attaches adapterImport to the dialog's list, makes its
    // groups non-collapsible and expands every group; getContacts calls it directly after each
    // load.
    @Override
    public void Received(ArrayList<GroupItem> list) {
        tempContacts.clear();
        tempContacts.addAll(list);
        adapterImport.notifyDataSetChanged();
        animated_list_import.setAdapter(adapterImport);
        initAnimatedList(animated_list_import);
        for (int i = 0; i < adapterImport.getGroupCount(); i++)
            animated_list_import.expandGroup(i);
    }

    // Opens FilterClients with the current filterModel in a bundle, or with no arguments when none
    // is set.
    private void gotoFiltersFrag() {
        Bundle b = new Bundle();
        if (filterModel != null) {
            b.putParcelable("filterModel", filterModel);
        }
        Operations.addFragment(this, new FilterClients(), container, Operations.FiltersInInviteClients, filterModel == null ? null : b);
    }

    // Opens AddClient with the current clients list as a parcelable list argument.
    private void gotoAddFrag() {
        Bundle b = new Bundle();
        b.putParcelableArrayList("clients", clients);
        Operations.addFragment(this, new AddClient(), container, Operations.FiltersInInviteClients, b);
    }
}
