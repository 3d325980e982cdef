package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroDurationPicker;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.PriceOption;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Adds a price option (duration, price type, price, prepayment) to the service that AddChildService
 * is editing, or edits one of its options. Both arrive through the arguments as the very objects
 * AddChildService holds ("childService", and "priceOption" when editing), so saving writes into
 * them and AddChildService redraws its list when it is shown again.
 */
public class AddPriceOption extends Fragment implements View.OnClickListener {

    View view;
    TextView back, title, durationValue, priceTypeValue, txtSave;
    TextInputLayout priceInputLayout, prepaymentInputLayout;
    AppCompatEditText priceEdit, prepaymentEdit;
    CardView cardSave, cardDelete;
    ChildService childService;
    PriceOption priceOption;
    /**
     * Index of the duration picker: (index+1)*15 minutes.
     */
    int durationIndex = 1;
    int priceType;
    String[] durationList;

    private void findView() {
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        durationValue = view.findViewById(R.id.durationValue);
        priceTypeValue = view.findViewById(R.id.priceTypeValue);
        priceInputLayout = view.findViewById(R.id.priceInputLayout);
        prepaymentInputLayout = view.findViewById(R.id.prepaymentInputLayout);
        priceEdit = view.findViewById(R.id.priceEdit);
        prepaymentEdit = view.findViewById(R.id.prepaymentEdit);
        cardSave = view.findViewById(R.id.cardSave);
        txtSave = view.findViewById(R.id.txtSave);
        cardDelete = view.findViewById(R.id.cardDelete);
    }

    private void initValue() {
        if (getArguments() != null) {
            childService = getArguments().getParcelable("childService");
            priceOption = getArguments().getParcelable("priceOption");
        }
        // The picker's display labels are the duration choices. Their indexes are the same indexes
        // getMinuteDuration turns into minutes.
        durationList = new GalritroDurationPicker(getActivity()).durationNumberPicker.getDisplayedValues();
        // A new option starts with the first price type in priceTypeList.
        priceType = Operations.priceTypeList.get(0).type;

        title.setTypeface(Operations.sans_medium);
        durationValue.setTypeface(Operations.sans);
        priceTypeValue.setTypeface(Operations.sans);
        priceInputLayout.setTypeface(Operations.sans);
        prepaymentInputLayout.setTypeface(Operations.sans);
        txtSave.setTypeface(Operations.sans);

        priceWatcher(priceEdit);
        priceWatcher(prepaymentEdit);

        if (priceOption != null) {
            // Editing: the stored duration in minutes goes back to its picker index.
            for (int i = 0; i < durationList.length; i++) {
                if (Operations.getMinuteDuration(i) == priceOption.duration)
                    durationIndex = i;
            }
            priceType = priceOption.priceType;
            // A price or prepayment of 0 leaves its field empty rather than showing 0.
            if (priceOption.price > 0)
                priceEdit.setText(String.valueOf(priceOption.price));
            if (priceOption.prepayment > 0)
                prepaymentEdit.setText(String.valueOf(priceOption.prepayment));
            // Delete is offered only when an existing option is being edited.
            cardDelete.setVisibility(View.VISIBLE);
        } else {
            cardDelete.setVisibility(View.GONE);
        }
        // showPriceType runs after the fields are filled, because for a free type it empties and
        // disables the price field.
        showDuration();
        showPriceType();

        back.setOnClickListener(this);
        durationValue.setOnClickListener(this);
        priceTypeValue.setOnClickListener(this);
        cardSave.setOnClickListener(this);
        cardDelete.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_price_option, container, false);
        findView();
        initValue();
        return view;
    }

    private void showDuration() {
        durationValue.setText(Operations.ReplaceNumEnToFa(durationList[durationIndex]));
    }

    /**
     * A free service has no price, so the price field is emptied and closed for it.
     */
    private void showPriceType() {
        priceTypeValue.setText(Operations.getPriceTypeName(priceType));
        if (priceType == Manage.free) {
            priceEdit.setText("");
            priceInputLayout.setEnabled(false);
        } else {
            priceInputLayout.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.durationValue:
                showPickerDialog(durationList, durationIndex, true);
                break;
            case R.id.priceTypeValue:
                // This finds the picker row of the current type. It stays 0 when priceType is not
                // in priceTypeList.
                int index = 0;
                for (int i = 0; i < Operations.priceTypeList.size(); i++) {
                    if (Operations.priceTypeList.get(i).type == priceType)
                        index = i;
                }
                // priceTypes labels and priceTypeList share one order, so the chosen row maps back
                // through priceTypeList.get when OK is pressed.
                showPickerDialog(Operations.priceTypes, index, false);
                break;
            case R.id.cardSave:
                save();
                break;
            case R.id.cardDelete:
                // This removes the option from the service's timePrices list only. Nothing is sent
                // to the server here.
                childService.timePrices.remove(priceOption);
                Operations.onBackPressedFragment(this);
                break;
        }
    }

    private void save() {
        // Any earlier price error is cleared before checking again.
        priceInputLayout.setErrorEnabled(false);
        // An empty field counts as 0.
        long price = TextUtils.isEmpty(priceEdit.getText()) ? 0 : Operations.tryParseLong(String.valueOf(priceEdit.getText()));
        long prepayment = TextUtils.isEmpty(prepaymentEdit.getText()) ? 0 : Operations.tryParseLong(String.valueOf(prepaymentEdit.getText()));
        // A price type other than free needs a positive price. Prepayment is not checked.
        if (priceType != Manage.free && price <= 0) {
            priceInputLayout.setError(getResources().getString(R.string.error_price));
            Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG).show();
            return;
        }
        // Editing writes into the existing option in place. Only a new option is appended, so the
        // list never holds the same one twice.
        PriceOption option = priceOption != null ? priceOption : new PriceOption();
        option.duration = Operations.getMinuteDuration(durationIndex);
        option.priceType = priceType;
        // A free option always saves price 0, whatever the field holds.
        option.price = priceType == Manage.free ? 0 : price;
        option.prepayment = prepayment;
        if (priceOption == null)
            childService.timePrices.add(option);
        Operations.onBackPressedFragment(this);
    }

    private void showPickerDialog(final String[] values, int current, final boolean isDuration) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_price_option_picker);
        TextView titr = dialog.findViewById(R.id.titr);
        TextView cancelText = dialog.findViewById(R.id.cancel);
        TextView okText = dialog.findViewById(R.id.ok);
        RelativeLayout cancelButton = dialog.findViewById(R.id.cancelbut);
        RelativeLayout okButton = dialog.findViewById(R.id.okbut);
        final NumberPicker picker = dialog.findViewById(R.id.picker);
        titr.setText(isDuration ? getResources().getString(R.string.price_option_duration) : getResources().getString(R.string.price_option_price_type));
        titr.setTypeface(Operations.sans_medium);
        cancelText.setTypeface(Operations.sans);
        okText.setTypeface(Operations.sans_medium);
        // With min 0 and max length-1, picker values are the indexes into values.
        picker.setMinValue(0);
        picker.setDisplayedValues(values);
        picker.setMaxValue(values.length - 1);
        // No wrap-around, so the first and last entries are the ends of the wheel.
        picker.setWrapSelectorWheel(false);
        picker.setValue(current);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK applies the chosen row. Cancel or back leaves the earlier choice.
                if (isDuration) {
                    durationIndex = picker.getValue();
                    showDuration();
                } else {
                    priceType = Operations.priceTypeList.get(picker.getValue()).type;
                    showPriceType();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        // A touch outside does not close the picker, but back does, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Groups the digits while typing, as the other price fields of the app do.
     */
    private void priceWatcher(final AppCompatEditText edit) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed while the text is replaced, because replace would call
                // afterTextChanged again and loop.
                edit.removeTextChangedListener(this);
                // The whole text is rewritten with decimalFormat's digit grouping on every change.
                s.replace(0, s.length(), Operations.decimalFormat(s.toString()));
                edit.addTextChangedListener(this);
            }
        });
    }
}
