/*
 * Screen for creating, renaming or deleting a service group on the server. If the arguments carry
 * a "groupService", the screen edits that group and shows a delete card; without one it creates a
 * new group. Saving serializes the name and position to JSON, and CreateGroup (POST) or
 * UpdateGroup (PUT) sends it. The delete card asks for confirmation and then runs DeleteGroup
 * (DELETE). All three tasks share one modal progress dialog through setEnabledViews. Each task
 * builds its request on the UI thread, runs it in the background and handles the outcome back on
 * the UI thread. On success it clicks back to leave the screen; on failure it shows an error
 * dialog.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AddGroupService extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only once per fragment
     * instance.
     */
    View view;
    TextView back;
    TextView title;
    Button aboveSaveButton;
    TextInputLayout groupNameEdit;
    EditText groupNameValue;
    LinearLayout toolbar;
    /**
     * Modal progress dialog shown while any of the three network tasks runs and dismissed when
     * that task finishes.
     */
    Dialog dialogSendInformation;
    CardView cardDelete;
    /**
     * Null means create mode; non-null supplies the id that update and delete send.
     */
    GroupService groupService;
    /**
     * Sent as the group's order when saving, defaulting to 0.
     */
    int groupPosition;


    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        aboveSaveButton = (Button) view.findViewById(R.id.above_save_button);
        groupNameEdit = (TextInputLayout) view.findViewById(R.id.group_nameEdit);
        groupNameValue = (EditText) view.findViewById(R.id.group_nameValue);
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        cardDelete = (CardView) view.findViewById(R.id.cardNext);

    }

    private void initValue() {
        // An arguments bundle must be set before the view is created, because getArguments() is
        // dereferenced directly here.
        groupService = getArguments().getParcelable("groupService");
        groupPosition = getArguments().getInt("groupPosition", 0);
        if (groupService != null) {
            // The stored name is passed through Operations.ReplaceNumEnToFa before display, and
            // the field's text is later sent as typed.
            groupNameValue.setText(Operations.ReplaceNumEnToFa(groupService.name));
            // The delete card is made visible only when editing an existing group; in create mode
            // it keeps the layout's visibility.
            cardDelete.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(this);
        aboveSaveButton.setOnClickListener(this);
        cardDelete.setOnClickListener(this);
    }
    /**
     * Prepares the progress dialog once: a spinner and a title, with the icon and close button
     * hidden. Because the dialog cannot be closed by touching outside it or by keys, it stays up
     * until setEnabledViews(true) dismisses it.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
        TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
        TextView button = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = (CardView) dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar Progress = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);
        Progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));
        // consumes every key, so the progress dialog can't be closed with back
        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return true;
            }
        });

        buttonLinear.setVisibility(View.GONE);
        // The same _7sdp dimension pads all four sides of the title.
        titr.setPadding((int) (getResources().getDimension(R.dimen._7sdp)), (int) (getResources().getDimension(R.dimen._7sdp)), (int) (getResources().getDimension(R.dimen._7sdp)), (int) (getResources().getDimension(R.dimen._7sdp)));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls, such as returning from the back stack, the cached view is returned with
        // its current text, and arguments are not read again.
        if (view == null) {
            view = inflater.inflate(R.layout.add_group_service, container, false);
            findView();
            initValue();
            initDialogSendInformation();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;


            case R.id.above_save_button:


                // Only an empty field is rejected; a name of spaces passes this check.
                if (!TextUtils.isEmpty(groupNameValue.getText())) {
                    GroupService group = new GroupService();
                    group.name = String.valueOf(groupNameValue.getText());
                    group.order = groupPosition;
                    // Only edit mode copies the id, so a create request carries the model's
                    // default id.
                    if (groupService != null)
                        group.id = groupService.id;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // The custom serializer decides which GroupService fields are written into the
                    // JSON; the TypeToken gives Gson the declared type.
                    gsonBuilder.registerTypeAdapter(GroupService.class, new GroupService.IgnoringFieldsNotMatchingCriteriaSerializer());
                    Gson gson = gsonBuilder.create();
                    final String group1 = gson.toJson(group, new TypeToken<GroupService>() {
                    }.getType());
                    // Connectivity is checked before the progress dialog opens; when offline, an
                    // error dialog is shown and no request is made.
                    if (Connectivity.isConnected(getActivity())) {
                        setEnabledViews(false);
                        // The task starts 500 ms after the dialog is shown. Running it on
                        // THREAD_POOL_EXECUTOR lets it proceed in parallel instead of queuing
                        // behind other AsyncTasks on the default serial executor.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (groupService == null)
                                    new CreateGroup(group1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                else
                                    new UpdateGroup(group1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                            }
                        }, 500);

                    } else
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());


                } else
                    Toast.makeText(getActivity(), R.string.pelease_enter_name_of_group, Toast.LENGTH_LONG).show();
                break;
            // cardNext is the delete card, reachable only in edit mode, so groupService is
            // non-null on this path.
            case R.id.cardNext:
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_item);
                CardView Button_No_Card = (CardView) dialog.findViewById(R.id.Button_No_Card);
                TextView Button_Yes = (TextView) dialog.findViewById(R.id.Button_Yes);
                TextView Button_No = (TextView) dialog.findViewById(R.id.Button_No);
                TextView icon = (TextView) dialog.findViewById(R.id.icon);
                icon.setTypeface(Operations.styley);
                TextView titr_Paeein = (TextView) dialog.findViewById(R.id.titr_Paeein);

                titr_Paeein.setTypeface(Operations.sans);
                Button_Yes.setTypeface(Operations.sans_medium);
                Button_No.setTypeface(Operations.sans_medium);
                titr_Paeein.setText(getResources().getString(R.string.are_you_sure_you_want_delete_this_group));
                Button_Yes.setText(getResources().getString(R.string.yes));
                Button_No.setText(getResources().getString(R.string.no));
                Button_No_Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button_Yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation is dismissed first, and deletion starts 200 ms later;
                        // deleteGroup then waits a further 500 ms before the request.
                        dialog.dismiss();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                deleteGroup();

                            }
                        }, 200);

                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                dialog.show();
                break;

        }

    }

    /**
     * Relies on groupService being set, which holds because only the edit-mode delete card calls
     * it. Offline, an error dialog is shown and nothing is sent.
     */
    private void deleteGroup() {
        if (Connectivity.isConnected(getActivity())) {
            setEnabledViews(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DeleteGroup(groupService.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);

        } else
            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
    }

    /**
     * Request is built on the UI thread in onPreExecute, run in doInBackground, and handled in
     * onPostExecute. The same pattern is repeated in UpdateGroup and CreateGroup.
     */
    private class DeleteGroup extends AsyncTask {

        Response response;
        Request request;
        HttpBase httpBase;
        int id;

        public DeleteGroup(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                httpBase = new HttpBase();

                // The body holds only the id; for id 7 it is {"id":7}, sent with a DELETE request.
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        obj.toString());
                // If building the request throws, request stays null, newCall then throws in the
                // background, and the result is a generic connection error.
                request = new Request.Builder().url(httpBase.apiDeleteGroup).delete(body).build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The response is kept in a field so onPostExecute can read the status code; the
                // body string is returned only for a 2xx status.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                } else
                    return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress dialog is dismissed before any outcome is handled, so it never stays up
            // after the task ends.
            setEnabledViews(true);
            try {
                if (response != null) {
                    // Success requires a 2xx status and a body that was read; back.callOnClick()
                    // then leaves the screen through Operations.onBackPressedFragment. Deletion
                    // has no separate conflict message.
                    if (response.isSuccessful() && o != null)
                        back.callOnClick();
                    else
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }


    /**
     * Hides the keyboard in both directions; false shows the modal progress dialog to block input,
     * and true dismisses it.
     */
    private void setEnabledViews(boolean enabled) {
        Operations.hideKeyboard(getActivity());
        if (enabled) {

            dialogSendInformation.dismiss();
        } else
            dialogSendInformation.show();


    }

    /**
     * Sends the already serialized group JSON, with the existing id, as a PUT to the update
     * endpoint.
     */
    private class UpdateGroup extends AsyncTask {

        Response response;
        Request request;
        HttpBase httpBase;
        String group;

        public UpdateGroup(String group) {
            this.group = group;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                httpBase = new HttpBase();

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        group);
                request = new Request.Builder().url(httpBase.apiUpdateGroup).put(body).build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                } else
                    return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null)
                        back.callOnClick();
                    else if (response.code() == 409)
                        Operations.showErrorDialog(getResources().getString(R.string.group_conflict), getResources().getString(R.string.icon_attention), getActivity());
                    else
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Sends the serialized group JSON without an id as a POST to the create endpoint. It handles
     * the outcome exactly like UpdateGroup, including the separate 409 message.
     */
    private class CreateGroup extends AsyncTask {

        Response response;
        Request request;
        HttpBase httpBase;
        String group;

        public CreateGroup(String group) {
            this.group = group;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                httpBase = new HttpBase();

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        group);
                request = new Request.Builder().url(httpBase.apiCreateGroup).post(body).build();

            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                } else
                    return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null)
                        back.callOnClick();
                    else if (response.code() == 409)
                        Operations.showErrorDialog(getResources().getString(R.string.group_conflict), getResources().getString(R.string.icon_attention), getActivity());
                    else
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());

            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

}
