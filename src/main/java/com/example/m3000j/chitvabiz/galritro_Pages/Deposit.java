/*
 * Shows the wallet balance, lets the user submit a settlement amount, and lists past settlement
 * requests in pages. onCreateView binds the views, wires listeners, builds the list and the
 * progress dialog, then fetches the first page. SettlementRequest replaces model and clears
 * tempList, and LoadMoreSettlement fetches the page after the last item of the current model and
 * appends it. Both feed setData, which renders model and appends its items to tempList, the list
 * the adapter reads. CreateSettlement posts the entered amount and, on success, reloads the list
 * from the start; every network step waits 400 ms on a Handler and checks connectivity first.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.ProgressBar.DotProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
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

public class Deposit extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    View view;


    //model
    Model model;
    ArrayList<Items> list = new ArrayList<>();
    /**
     * Rows the adapter shows: cleared on a full reload and appended on each load-more, so it
     * accumulates every page while model holds just the last one.
     */
    ArrayList<Items> tempList = new ArrayList<>();

    AppCompatEditText priceEdit;
    TextInputLayout priceInput;
    Dialog dialogSendInformation;
    Adapter adapter;
    RecyclerView recycler;

    TextView back;
    TextView txtAmount, txtEmptyClients, txtScrollUp;
    TextView priceIcon;
    View priceDiv;
    ViewGroup container;
    LinearLayout Error, loadingProgress, lnrMore;
    DotProgressBar progressMore;
    CardView tryAgain;
    CardView cardOK;
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;
    //main
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.deposit, container, false);

        this.container = container;
        // Order matters: findView must run first because initValue, initList and
        // initDialogSendInformation all use the views it assigns, and the first fetch starts last,
        // once the list and its adapter exist.
        findView();
        initValue();
        initList();
        initDialogSendInformation();
        getSettlementRequest();


        return view;
    }

    //find
    private void findView() {

        back = view.findViewById(R.id.back);

        priceIcon = view.findViewById(R.id.price_icon);
        priceDiv = view.findViewById(R.id.priceDiv);

        lnrMore = view.findViewById(R.id.lnrMore);
        progressMore = view.findViewById(R.id.progressMore);
        txtScrollUp = view.findViewById(R.id.txtScrollUp);

        txtAmount = view.findViewById(R.id.txtAmount);
        txtEmptyClients = view.findViewById(R.id.txtEmptyClients);
        priceInput = view.findViewById(R.id.priceInput);
        priceEdit = view.findViewById(R.id.priceEdit);

        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
        cardOK = view.findViewById(R.id.cardOK);

        recycler = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

    }

    //initValue
    private void initValue() {
        model = new Model();
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        lnrMore.setOnClickListener(this);
        cardOK.setOnClickListener(this);
        priceEdit.setOnFocusChangeListener(this);
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself before rewriting the text, because editable.replace
                // would otherwise fire afterTextChanged again on its own output; it re-attaches
                // afterwards.
                priceEdit.removeTextChangedListener(this);
                try {
                    String userInput = editable.toString();
                    // Replaces the whole input with Operations.decimalFormat of it; if that throws
                    // NumberFormatException the text stays as typed.
                    editable.replace(0, editable.length(), Operations.decimalFormat(userInput));
                } catch (NumberFormatException nfe) {

                }
                priceEdit.addTextChangedListener(this);
            }
        });

    }

    //list
    private void initList() {
        adapter = new Adapter();
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(recyclerViewLayoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setNestedScrollingEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // During a pull-to-refresh swipeRefreshLayout is refreshing, so the request task
                // gets true and skips the full-screen loading panel.
                getSettlementRequest();
            }
        });
    }

    //dialogSendInformation
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        final TextView titr = dialogSendInformation.findViewById(R.id.titr);
        final TextView icon = dialogSendInformation.findViewById(R.id.icon);
        final TextView button = dialogSendInformation.findViewById(R.id.button);
        final ProgressBar progressbar = dialogSendInformation.findViewById(R.id.Progress);
        final CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        // Configured as a pure progress dialog: spinner shown, icon and close button hidden,
        // outside touches ignored, so only the dismiss calls in createSettlement and
        // CreateSettlement close it.
        progressbar.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));
        // swallow all keys (including back) while sending
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return true;
            }

        });
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //onClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(Deposit.this);
                break;
            case R.id.cardOK:
                // Validation order: empty input, then amount below model.minAmount, then send. For
                // example, with minAmount 10000 and a parsed amount of 5000 the minimum-amount
                // error is shown and nothing is sent.
                if (TextUtils.isEmpty(priceEdit.getText())) {
                    showError(priceInput, getResources().getString(R.string.error_enter_amount));
                    return;
                } else if (Operations.tryParseLong(String.valueOf(priceEdit.getText())) < model.minAmount) {
                    showError(priceInput, getResources().getString(R.string.error_min_amount));
                    return;
                } else {
                    // Clears any earlier field error before the request so a stale message does
                    // not linger.
                    priceInput.setErrorEnabled(false);
                    createSettlement();
                }
                break;
            case R.id.lnrMore:
                // Swaps the "more" link for its spinner; loadMoreFailed or setData restores the
                // right state afterwards.
                progressMore.setVisibility(View.VISIBLE);
                lnrMore.setVisibility(View.GONE);
                loadMoreSettlement();
                break;
            case R.id.tryAgain:
                getSettlementRequest();
                break;
            case R.id.txtScrollUp:
                // Jumps to row 10, or row 5 when 20 or fewer rows are loaded, then smooth-scrolls
                // to 0, so the animation only crosses a few rows however far down the list is.
                recycler.scrollToPosition(tempList.size() > 20 ? 10 : 5);
                recycler.smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * Wraps the message in a span carrying the app's sans typeface over its full length and sets
     * it as the field's error; the no-argument showError is a different method that toggles
     * panels.
     */
    private void showError(TextInputLayout input, String message) {
        SpannableStringBuilder span = new SpannableStringBuilder(message);
        CustomTypeFaceSpan typeFaceSpan = new CustomTypeFaceSpan("", Operations.sans);
        span.setSpan(typeFaceSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        input.setError(span);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (view.getId() == R.id.priceEdit) {
            if (b) {

                priceIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                priceDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
            } else {
                priceIcon.setTextColor(getResources().getColor(R.color.textColor));
                priceDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
            }
        }
    }

    //showLoading
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    //showError
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    //createSettlement
    private void createSettlement() {
        // The dialog appears at once, and the task starts 400 ms later; a Handler created here
        // posts to the main thread, so the connectivity check and dialog calls run there.
        dialogSendInformation.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    // THREAD_POOL_EXECUTOR lets this task run alongside the other tasks instead of
                    // queuing behind them on the default serial executor.
                    new CreateSettlement().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    dialogSendInformation.dismiss();
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            }
        }, 400);
    }

    /**
     * Posts the amount from the field and reports the outcome. Success, 400 (field errors) and 406
     * (a message for the user) are each handled in onPostExecute.
     */
    private class CreateSettlement extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread, so reading priceEdit is allowed here. The body is a JSON
            // object with a single "amount" key holding the parsed long.
            try {
                JSONObject root = new JSONObject();
                root.put("amount", Operations.tryParseLong(String.valueOf(priceEdit.getText())));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), root.toString());
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiCreateSettlement)
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Runs off the main thread because both execute and reading the body block. Other
                // status codes return null while response stays set, so onPostExecute can still
                // tell an HTTP failure from a thrown call.
                response = httpBase.mClient.newCall(request).execute();
                // A successful, 400 or 406 body is read here.
                if (response.isSuccessful() || response.code() == 400 || response.code() == 406)
                    return response.body().string();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                // The progress dialog is dismissed first. A null response means the call threw,
                // and a connection error dialog is shown.
                dialogSendInformation.dismiss();
                if (response == null) {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
                if (response != null) {
                    // Success needs both a 2xx code and a body read in doInBackground. Clearing
                    // the field runs the watcher, and getSettlementRequest refreshes the balance
                    // and list from the first page.
                    if (response.isSuccessful() && result != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.settlement_ok), Toast.LENGTH_LONG).show();
                        priceEdit.setText("");
                        getSettlementRequest();
                    } else if (response.code() == 400) {
                        // Only the "amount" field errors are shown, and each later match replaces
                        // the earlier one.
                        JSONObject object = new JSONObject(String.valueOf(result));
                        JSONArray array = object.getJSONArray("errors");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            if (!item.isNull("field") && item.getString("field").equals("amount")) {
                                if (!item.isNull("message")) {
                                    Operations.focusOnView(priceInput);
                                    showError(priceInput, item.getString("message"));
                                }
                            }
                        }
                    } else if (response.code() == 406) {
                        // A 406 body is expected to hold a top-level "message", shown as-is in an
                        // attention dialog. Any other failing status leaves only the dismissed
                        // dialog, and any parse error is caught and printed below.
                        JSONObject object = new JSONObject(String.valueOf(result));
                        String message = object.getString("message");
                        Operations.showErrorDialog(message, getResources().getString(R.string.icon_attention), getActivity());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    //getSettlementRequest
    private void getSettlementRequest() {
        // isRefreshing is read when the delayed runnable runs, not when this method is called.
        // When offline, the error panel appears after a further 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Connectivity.isConnected(getActivity())) {
                    new SettlementRequest(swipeRefreshLayout.isRefreshing()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 400);


    }

    //private class SettlementRequest
    private class SettlementRequest extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        boolean isRefreshing;

        public SettlementRequest(boolean isRefreshing) {
            this.isRefreshing = isRefreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiListSettlement)
                        .get()
                        .build();
                if (!isRefreshing)
                    showLoading();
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
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {

                // Stops the swipe spinner whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);

                if (response != null) {
                    if (response.isSuccessful() && result != null) {
                        // Gson maps the JSON keys onto Model and Items by their field names:
                        // currentCharge, minAmount, hasMore, items, and for each item id, amount,
                        // status, description, requestDate and requestTime.
                        JSONObject root = new JSONObject(result.toString());
                        Gson gson = new GsonBuilder().create();
                        Type collection = new TypeToken<Model>() {
                        }.getType();
                        model = gson.fromJson(root.toString(), collection);
                        // tempList is cleared before setData appends, so a reload replaces the
                        // rows rather than adding duplicates.
                        tempList.clear();
                        setData();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }


        }
    }

    //loadMoreSettlement
    private void loadMoreSettlement() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same 400 ms delay and connectivity check as the other requests. When offline,
                // loadMoreFailed puts the "more" link back and shows the connection error.
                if (Connectivity.isConnected(getActivity())) {
                    new LoadMoreSettlement().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    loadMoreFailed();
                }
            }
        }, 400);
    }

    /**
     * Restores the "more" link so the user can retry, and shows a connection error dialog.
     */
    private void loadMoreFailed() {
        progressMore.setVisibility(View.GONE);
        lnrMore.setVisibility(View.VISIBLE);
        Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
    }

    //class LoadMoreSettlement
    private class LoadMoreSettlement extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // startId is the id of the last item in model.items, which is the most recently
                // loaded page. For example, if that page ends with id 57 the URL ends in
                // "?startId=57".
                request = new Request.Builder()
                        .url(httpBase.apiListSettlement + "?startId=" + model.items.get(model.items.size() - 1).id)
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
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            swipeRefreshLayout.setRefreshing(false);

            try {

                if (response != null) {
                    if (response.isSuccessful() && result != null) {
                        JSONObject root = new JSONObject(result.toString());
                        Gson gson = new GsonBuilder().create();
                        Type collection = new TypeToken<Model>() {
                        }.getType();
                        // model becomes the new page and tempList is not cleared, so setData
                        // appends the new items after the existing rows.
                        model = gson.fromJson(root.toString(), collection);
                        setData();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        // Any non-2xx status, or a thrown call, is reported as a connection error
                        // and restores the "more" link.
                        loadMoreFailed();
                    }
                } else {
                    loadMoreFailed();
                }
            } catch (Exception e) {

            }


        }
    }

    //setData
    private void setData() {

        // The balance text is the string resource formatted with currentCharge after digit
        // grouping and ReplaceNumEnToFa, parsed as HTML.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(String.format(getResources().getString(R.string.text_wallet_inventory_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(model.currentCharge))))));
        // Colours the first 16 characters gray_2, and the next span applies the sans typeface to
        // the whole text; the text must be at least 16 characters long for this call.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_2)), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypeFaceSpan typeFaceSpan = new CustomTypeFaceSpan("", Operations.sans);
        text.setSpan(typeFaceSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txtAmount.setText(text);
        // The field hint shows the minimum amount, formatted the same way as the balance.
        priceInput.setHint(Html.fromHtml(String.format(getResources().getString(R.string.text_price_in_tooman_set), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(model.minAmount))))));

        // The empty message and the recycler visibility follow the items of the page just parsed.
        if (model.items.isEmpty()) {
            txtEmptyClients.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            txtEmptyClients.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }
        // Appends rather than replaces. notifyDataSetChanged rebinds every row, and hasMore
        // decides whether the "more" link is offered.
        tempList.addAll(model.items);
        adapter.notifyDataSetChanged();
        if (model.hasMore) {
            lnrMore.setVisibility(View.VISIBLE);
            progressMore.setVisibility(View.GONE);
        } else {
            lnrMore.setVisibility(View.GONE);
            progressMore.setVisibility(View.GONE);
        }

    }

    //Adapter
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_deposit, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // This local model is the settlement row, not the fragment's Model. Status text and
            // colour come from Operations lookups on the status code, and every shown number
            // passes through ReplaceNumEnToFa.
            final Items model = tempList.get(position);
            holder.txtStatus.setText(Operations.ReplaceNumEnToFa(Operations.getStatusSettlement(getActivity(), model.status)));
            holder.txtStatus.setTextColor(getResources().getColor(Operations.getStatusColorSettlement(model.status)));
            holder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(model.amount))));
            holder.txtDesc.setText(Operations.ReplaceNumEnToFa(model.description));
            // Date and time are joined as "date, time" before digit conversion.
            holder.txtDateTime.setText(Operations.ReplaceNumEnToFa(model.requestDate + ", " + model.requestTime));

        }

        @Override
        public int getItemCount() {
            return tempList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lnrRoot;
            TextView txtStatus, txtPrice, txtDesc, txtDateTime;

            public MyViewHolder(@NonNull View view) {
                super(view);
                lnrRoot = view.findViewById(R.id.lnrRoot);
                txtStatus = view.findViewById(R.id.txtStatus);
                txtPrice = view.findViewById(R.id.txtPrice);
                txtDesc = view.findViewById(R.id.txtDesc);
                txtDateTime = view.findViewById(R.id.txtDateTime);
            }
        }
    }

    /**
     * One settlement row as filled in by Gson from the list response.
     */
    private class Items {

        int id, amount, status;
        String description, requestDate, requestTime;

    }

    //private class Model
    private class Model {

        int currentCharge, minAmount;
        boolean hasMore;
        ArrayList<Items> items = new ArrayList<>();


    }

}
