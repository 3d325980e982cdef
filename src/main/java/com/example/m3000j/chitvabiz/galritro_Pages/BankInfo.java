/*
 * Shows, checks and saves the user's bank account details: a shaba code, account number, card
 * number and bank name chosen from a server-supplied list. onCreateView wires the views, then
 * getBankAccount runs the BankAccount task, whose JSON response Gson turns into a new Model that
 * setData copies into the fields and the bank spinner. The save button runs checkValidData and
 * then saveData, which posts the edited fields through the SaveData task behind a blocking
 * progress dialog and maps a 400 reply's field errors back onto the inputs. SpinnerAdapter reads
 * the shared model.banks list by position, so that list must stay in step with the spinner.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankInfo extends Fragment implements View.OnClickListener
{
    Model model;
    ViewGroup container;
    View view;
    TextView back;
    Button above_save_button;
    EditText edtShaba, edtAccountNumber, edtCardNumber;
    LinearLayout Error, loadingProgress;
    Spinner spinnerBank;
    Dialog dialogSendInformation;
    CardView tryAgain;

    private void findView()
    {
        back                    = view.findViewById(R.id.back);
        above_save_button       = view.findViewById(R.id.above_save_button);
        edtShaba                = view.findViewById(R.id.edtShaba);
        edtAccountNumber        = view.findViewById(R.id.edtAccountNumber);
        edtCardNumber           = view.findViewById(R.id.edtCardNumber);
        loadingProgress         = view.findViewById(R.id.LoadingProgress);
        spinnerBank             = view.findViewById(R.id.spinnerBank);
        Error                   = view.findViewById(R.id.Error);
        tryAgain                = view.findViewById(R.id.tryAgain);
    }

    private void initValue()
    {
        model = new Model();

        back.setOnClickListener(this);
        above_save_button.setOnClickListener(this);
        tryAgain.setOnClickListener(this);

        edtShaba.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit that leaves fewer than two characters puts back the prefix text from
                // the string resource and moves the cursor to its end, so the prefix cannot be
                // erased. setText fires this watcher again with the new text. checkValidData and
                // SaveData treat a field of exactly two characters as having no entry.
                if (s.toString().length () < 2)
                {
                    edtShaba.setText(getResources().getString(R.string.shaba_ir));
                    Selection.setSelection(edtShaba.getText(), edtShaba.getText().length ());
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        edtCardNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int length = s.toString ().length ();

                // Typing a digit that completes a group of four appends the three-character " - "
                // separator. Trace: "1234" (4) becomes "1234 - " (7), "1234 - 5678" (11) becomes
                // 14, 18 becomes 21, and the last four digits bring it to 25. The setText call
                // fires this watcher again at 7, 14 or 21, which match neither branch.
                if (length == 4 || length == 11 || length == 18)
                {
                    edtCardNumber.setText(edtCardNumber.getText() + " - ");
                    Selection.setSelection(edtCardNumber.getText(), edtCardNumber.getText().length ());
                }

                // A length of 6, 13 or 20 can only come from deleting a character right after a
                // separator, since typing skips these lengths. The whole separator is then
                // dropped with the digit before it, e.g. "1234 - 5" deleted to "1234 - " (7
                // characters, no match) and then to "1234 -" (6), which is cut back to "123": a
                // cut to "1234" would be a group end again and get its separator back.
                if (length == 6 || length == 13 || length == 20)
                {
                    edtCardNumber.setText(edtCardNumber.getText().subSequence(0, length - 3));
                    Selection.setSelection(edtCardNumber.getText(), edtCardNumber.getText().length ());
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void initDialogSendInformation()
    {
        // Builds a progress-only dialog with no title and a hidden button row, so it cannot close
        // itself. It is shown by setEnabledViews(false) and by SaveData, and dismissed by
        // setEnabledViews(true).
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);

        TextView titr        = dialogSendInformation.findViewById(R.id.titr);
        TextView icon        = dialogSendInformation.findViewById(R.id.icon);
        TextView button      = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLine  = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progress = dialogSendInformation.findViewById(R.id.Progress);

        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);

        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        // Returning true for every key, back included, consumes them all, so keys never close the
        // dialog. With setCanceledOnTouchOutside(false) as well, the user cannot dismiss it while
        // a save is running.
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    event.getAction();

                return true; // Capture all key buttons
            }
        });

        buttonLine.setVisibility(View.GONE);

        titr.setPadding((int)getResources().getDimension(R.dimen._7sdp), (int)getResources().getDimension(R.dimen._7sdp),
                (int)getResources().getDimension(R.dimen._7sdp), (int)getResources().getDimension(R.dimen._7sdp));

        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The order matters: initValue attaches listeners to the views that findView found, the
        // dialog must exist before any save, and getBankAccount comes last. The Model created in
        // initValue is replaced once the load succeeds.
        this.container = container;
        view = inflater.inflate(R.layout.bank_info,container,false);
        findView();
        initValue();
        initDialogSendInformation();
        getBankAccount();

        return view ;
    }

    @Override
    public void onClick(View v)
    {
        // tryAgain sits in the error panel that showError reveals, and it repeats the whole load.
        switch (v.getId())
        {
            case R.id.back:
            {
                Operations.onBackPressedFragment(this);
                break;
            }
            case R.id.above_save_button:
            {
                if (checkValidData())
                    saveData();

                break;
            }
            case R.id.tryAgain:
            {
                getBankAccount();
                break;
            }
        }
    }

    private void showLoading()
    {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private void showError()
    {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * After 400 ms it checks connectivity. When online it starts BankAccount on the shared thread
     * pool, which shows the loading panel itself. When offline it waits a further second and shows
     * the error panel without ever showing loading.
     */
    private void getBankAccount()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (Connectivity.isConnected(getActivity()))
                {
                    new BankAccount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
                }
                else
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showError();
                        }
                    }, 1000);
            }
        }, 400);
    }

    /**
     * Raw AsyncTask. onPreExecute and onPostExecute run on the UI thread and doInBackground runs
     * on a worker. If building the request throws in onPreExecute, the error is swallowed. The
     * call in doInBackground then throws and is caught, so response stays null and onPostExecute
     * shows the error panel.
     */
    private class BankAccount extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            try
            {
                httpBase = new HttpBase();
                request  = new Request.Builder().url(httpBase.apiBankAccount).get().build();
                showLoading();
            }
            catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            try
            {
                // The response is kept in a field so that onPostExecute can check its status. The
                // body is read only on success, and any other status returns null.
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            }
            catch (Exception e)
            {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            try
            {
                // The body is first parsed as a JSONObject, so a body that is not a JSON object
                // throws and ends in showError. Gson then fills a fresh Model. setData runs before
                // the loading panel is hidden, so an exception inside setData also lands in
                // showError.
                if (response != null)
                {
                    if (response.isSuccessful() && o != null)
                    {
                        JSONObject jsonObject = new JSONObject(o.toString());

                        Gson gson = new GsonBuilder().create();
                        model = gson.fromJson(jsonObject.toString(), new TypeToken<Model>(){}.getType());
                        setData();

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else
                    {
                        showError();
                    }
                }
                else
                {
                    showError();
                }
            }
            catch (Exception e)
            {
                showError();
            }
        }
    }

    /**
     * The shaba passes when it has 26 or more characters, or exactly 2 (left at the prefix), so
     * lengths 3 to 25 are rejected. Lengths below 2 cannot occur because of the watcher. The
     * placeholder bank is rejected by name. The card must reach 25 characters, which is 16 digits
     * plus three separators by the watcher's trace. The account number is not checked.
     */
    private boolean checkValidData()
    {
        if (edtShaba.getText().toString().length() < 26 && edtShaba.getText().toString().length() != 2)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_shaba), Toast.LENGTH_LONG).show();
            edtShaba.requestFocus();
            return false;
        }

        if (((ModelBank)spinnerBank.getSelectedItem()).name.equals(getResources().getString(R.string.text_select)))
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_bank_name), Toast.LENGTH_LONG).show();
            return false;
        }

        if (edtCardNumber.getText().toString().length() < 25)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_card_number), Toast.LENGTH_LONG).show();
            edtCardNumber.requestFocus();
            return false;
        }

        // Clearing focus on the inputs comes only after every check passes; a failed check leaves
        // focus on the field that failed.
        edtShaba.clearFocus();
        edtAccountNumber.clearFocus();
        edtCardNumber.clearFocus();

        return true;
    }

    /**
     * After 400 ms, if online, setEnabledViews(false) shows the progress dialog before the task
     * starts. If offline, the dialog is dismissed and an offline error dialog is shown, and
     * nothing is sent.
     */
    private void saveData()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (Connectivity.isConnected(getActivity()))
                {
                    setEnabledViews(false);
                    new SaveData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
                }
                else
                {
                    setEnabledViews(true);
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                }
            }
        }, 400);
    }

    /**
     * Sends only the fields that hold something. The shaba goes only when longer than the
     * two-character prefix. The card number has its separators stripped, so "1234 - 5678 - 9012 -
     * 3456" is sent as "1234567890123456". The account number goes when it is not empty. The bank
     * name goes unless the placeholder is selected.
     */
    private class SaveData extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            try
            {
                JSONObject jsonObject = new JSONObject();
                if (edtShaba.getText().toString().length() > 2)
                    jsonObject.put("shaba", edtShaba.getText().toString());

                if (!edtCardNumber.getText().toString().isEmpty())
                    jsonObject.put("cardNumber", edtCardNumber.getText().toString().replace(" - ", ""));

                if (!edtAccountNumber.getText().toString().isEmpty())
                    jsonObject.put("accountNumber", edtAccountNumber.getText().toString());

                if (!((ModelBank)spinnerBank.getSelectedItem()).name.equals(getResources().getString(R.string.text_select)))
                    jsonObject.put("bankName", ((ModelBank)spinnerBank.getSelectedItem()).name);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                httpBase = new HttpBase();
                request  = new Request.Builder().url(httpBase.apiSaveBankAccount).post(body).build();
                dialogSendInformation.show();
            }
            catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            try
            {
                response = httpBase.mClient.newCall(request).execute();

                // The body is read for success and also for status 400, so that onPostExecute can
                // parse the field errors. Any other status returns null and ends in the generic
                // connection error.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
            }
            catch (Exception e)
            {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            // The progress dialog is dismissed first, so every outcome below, including the catch,
            // shows its own dialog without it.
            setEnabledViews(true);

            try
            {
                if (response != null)
                {
                    if (response.isSuccessful() && o != null)
                    {
                        Operations.showErrorDialog(getResources().getString(R.string.information_save_successfull),
                                getResources().getString(R.string.icon_confirm), getActivity());
                        // Going through onClick's back case leaves the fragment right after the
                        // success dialog is raised.
                        back.callOnClick();
                    }
                    else
                    {
                        // A 400 body is expected to be an object holding an "errors" array of
                        // objects with "field" and "message". Each shaba, cardNumber or
                        // accountNumber entry sets that EditText's error and focuses it, so with
                        // several errors the last one matched gets the focus. Other field names
                        // are ignored. A null body becomes the text "null", which fails to parse
                        // and reaches the catch.
                        if (response.code() == 400)
                        {
                            JSONObject jsonObject = new JSONObject(String.valueOf(o));
                            JSONArray jsonArray = jsonObject.getJSONArray("errors");

                            for (int i = 0 ; i < jsonArray.length (); i ++)
                            {
                                JSONObject error = jsonArray.getJSONObject(i);

                                if (!error.isNull("field") && error.getString("field").equals("shaba"))
                                {
                                    if (!error.isNull("message"))
                                    {
                                        edtShaba.setError(error.getString("message"));
                                        Operations.focusOnView(edtShaba);
                                    }
                                }

                                if (!error.isNull("field") && error.getString("field").equals("cardNumber"))
                                {
                                    if (!error.isNull("message"))
                                    {
                                        edtCardNumber.setError(error.getString("message"));
                                        Operations.focusOnView(edtCardNumber);
                                    }
                                }

                                if (!error.isNull("field") && error.getString("field").equals("accountNumber"))
                                {
                                    if (!error.isNull("message"))
                                    {
                                        edtAccountNumber.setError(error.getString("message"));
                                        Operations.focusOnView(edtAccountNumber);
                                    }
                                }

                            }

                            // An empty errors array gives the user nothing to fix, so the generic
                            // connection error is shown.
                            if (jsonArray.length() == 0)
                                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                        getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                        else
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                    getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                }
                else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
            }
            catch (Exception e)
            {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Only the progress dialog is toggled: false shows it and blocks input, since it consumes keys
     * and ignores outside touches, and true dismisses it.
     */
    private void setEnabledViews(boolean enabledViews)
    {
        if (enabledViews)
            dialogSendInformation.dismiss();
        else
            dialogSendInformation.show();
    }

    private void setData()
    {
        // A null or short shaba from the server becomes empty or short text, and the watcher then
        // replaces it with the prefix.
        edtShaba.setText(model.shaba);
        edtAccountNumber.setText(model.accountNumber);

        // Only a 16-character card number is regrouped. For example "1234567890123456" becomes
        // "1234 - 5678 - 9012 - 3456" (25 characters), a length at which the card watcher does
        // nothing. Any other value leaves the field unchanged.
        if (model.cardNumber != null && model.cardNumber.length() == 16)
        {
            String card = "";
            for (int i = 0 ; i < 4 ; i ++)
            {
                if (i != 3)
                    card += model.cardNumber.substring(i * 4, (i + 1) * 4) + " - ";
                else
                    card += model.cardNumber.substring(i * 4, (i + 1) * 4);
            }

            edtCardNumber.setText(card);
        }

        // Inserting the placeholder at index 0 moves the server's bank at index i to spinner
        // position i+1. The adapter hides the logo only at position 0, and checkValidData and
        // SaveData match the placeholder by its name.
        ModelBank select = new ModelBank();
        select.name = getResources().getString(R.string.text_select);
        model.banks.add(0, select);

        spinnerBank.setAdapter(new SpinnerAdapter(model.banks));
        spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The saved bank is preselected by exact name match. With no match, or a null name, the
        // spinner keeps its default first item, the placeholder.
        if (model.bankName != null)
        {
            for (int i = 0 ; i < model.banks.size() ; i ++)
            {
                if (model.bankName.equals(model.banks.get(i).name))
                {
                    spinnerBank.setSelection(i);
                    break;
                }
            }
        }
    }


    /**
     * Gson fills these private fields by reflection from response keys of the same names. banks is
     * read without a null check in setData and SpinnerAdapter.
     */
    private class Model
    {
        private ArrayList<ModelBank> banks;
        private String bankName, shaba, accountNumber, cardNumber;
    }

    /**
     * name is the text shown in the spinner and sent as bankName. logo is handed to Glide as the
     * image source for that row.
     */
    private class ModelBank
    {
        private String logo;
        private String name;
    }

    /**
     * Row data is read from model.banks by position rather than from the list given to super. The
     * two are the same list because setData passes model.banks. Each row caches its child views in
     * a ChildHolder stored as the view's tag, so a recycled row skips findViewById.
     */
    public class SpinnerAdapter extends ArrayAdapter<ModelBank>
    {
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public SpinnerAdapter(ArrayList<ModelBank> item)
        {
            super(getActivity(), R.layout.my_spinner_bank, item);
        }
        
        @Override
        public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent)
        {
            ChildHolder myHolder = new ChildHolder();

            if (convertView == null)
            {
                convertView         = inflater.inflate(R.layout.my_spinner_bank, null);
                myHolder.text       = convertView.findViewById(R.id.text);
                myHolder.icon       = convertView.findViewById(R.id.icon);
                myHolder.logo       = convertView.findViewById(R.id.logo);

                convertView.setTag(myHolder);
            }
            else
                myHolder = (ChildHolder) convertView.getTag();

            // In the dropdown the icon is always hidden. The placeholder row shows centred text
            // with no logo, and bank rows show their logo with right-aligned text.
            myHolder.icon.setVisibility(View.GONE);
            GlideApp.with(myHolder.logo.getContext()).load(model.banks.get(position).logo).into(myHolder.logo);

            if (position == 0)
            {
                myHolder.logo.setVisibility(View.GONE);
                myHolder.text.setGravity(Gravity.CENTER);
            }
            else
            {
                myHolder.logo.setVisibility(View.VISIBLE);
                myHolder.text.setGravity(Gravity.RIGHT);
            }

            myHolder.text.setText(model.banks.get(position).name);
            return convertView;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Builds the closed spinner's view. A logo is loaded only for real banks, and the
         * placeholder at position 0 shows its name alone.
         */
        View getCustomView(final int position, View convertView, ViewGroup parent)
        {
            ChildHolder myHolder = new ChildHolder();

            if (convertView == null)
            {
                convertView         = inflater.inflate(R.layout.my_spinner_bank, null);
                myHolder.text       = convertView.findViewById(R.id.text);
                myHolder.icon       = convertView.findViewById(R.id.icon);
                myHolder.logo       = convertView.findViewById(R.id.logo);

                convertView.setTag(myHolder);
            }
            else
                myHolder = (ChildHolder) convertView.getTag();

            if (position == 0)
            {
                myHolder.logo.setVisibility(View.GONE);
            }
            else
            {
                myHolder.logo.setVisibility(View.VISIBLE);
                GlideApp.with(myHolder.logo.getContext()).load(model.banks.get(position).logo).into(myHolder.logo);
            }

            myHolder.text.setText(model.banks.get(position).name);
            return convertView;
        }

        /**
         * Holds a row's views so that getDropDownView and getCustomView can reuse them from the
         * view's tag.
         */
        private class ChildHolder
        {
            private TextView text, icon;
            private ImageView logo;
        }
    }
}
