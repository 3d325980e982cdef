/*
 * A fragment that lists preset texts passed in its "text" argument and hands the user's choice
 * back through the static CustomizeAndShare.tempText. Tapping a row takes its text as it stands
 * and goes back. Tapping the row's edit label opens a full-screen dialog holding that text, where
 * a live counter shows the length against lenghtText. Saving the dialog stores the edited text and
 * goes back the same way. Both paths finish by calling back.callOnClick(), so onClick's back case
 * is the single exit.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.EditText.MyEditText;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class ChooseText extends Fragment implements View.OnClickListener {

    View view;
    ViewGroup container;
    TextView back;
    RecyclerView recyclerView;
    Adapter adapter;
    String[] arrayText;
    /**
     * lenghtText is the character cap for the dialog's editor and the denominator of its counter;
     * positionClicked is set to the row whose edit label was tapped.
     */
    int lenghtText = 300, positionClicked = -1;
    CardView cardSave;

    Dialog dialogText;
    TextView dialogTextDissmiss, txtLenghtText;
    MyEditText fullTextEdit;

    private void findView() {
        back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private void initValue() {

        // arrayText is the only data source; getItemCount reads its length directly.
        if (getArguments() != null) {
            arrayText = getArguments().getStringArray("text");
        }
        back.setOnClickListener(this);
    }

    private void initRecycler() {
        adapter = new Adapter();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.choose_text, container, false);
        findView();
        // initValue attaches a listener to back, so it must run after findView has found that
        // view.
        initValue();
        initDialogText();
        initRecycler();
        adapter.notifyDataSetChanged();
        return view;
    }
    private void initDialogText() {
        // Theme_NoTitleBar gives a full-screen dialog, and the custom window animation is set
        // before the content is attached.
        dialogText = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
        dialogText.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogText.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogText.setContentView(R.layout.dialog_text);

        dialogTextDissmiss = dialogText.findViewById(R.id.dialogTextDissmiss);
        txtLenghtText = dialogText.findViewById(R.id.txtLenghtText);
        fullTextEdit = dialogText.findViewById(R.id.fullTextEdit);
        cardSave = dialogText.findViewById(R.id.cardSave);

        // One StringBuilder is shared by every counter update, which clears and refills it rather
        // than building a new string each keystroke.
        final StringBuilder sC = new StringBuilder();
        // This draws the counter once before any typing; on an empty field it reads "0/300".
        setTextLenght(sC);

        // All three callbacks refresh the counter. beforeTextChanged still sees the old length, so
        // the later callbacks set the shown value.
        fullTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setTextLenght(sC);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setTextLenght(sC);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextLenght(sC);
            }
        });

        cardSave.setOnClickListener(this);
        dialogTextDissmiss.setOnClickListener(this);

    }

    private void setTextLenght(StringBuilder sC) {
        // The filter is re-applied on each update. Because filters also apply to setText, a preset
        // longer than lenghtText is cut to that length when it is loaded into the dialog.
        fullTextEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lenghtText)});
        sC.delete(0,sC.length());
        sC.append(fullTextEdit.length());
        sC.append("/");
        sC.append(lenghtText);
        txtLenghtText.setText(sC);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            case R.id.dialogTextDissmiss:
                dialogText.dismiss();
                break;

            case R.id.cardSave:
                // The edited text is stored before the dialog closes. The simulated back click
                // then pops the fragment through the same path as the back button.
                CustomizeAndShare.tempText = fullTextEdit.getText().toString();
                dialogText.dismiss();
                back.callOnClick();
                break;
        }
    }


    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @NonNull
        @Override
        public Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_choose_text, parent, false);
            return new Adapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // position is captured as final, so each listener below reads the entry of the row it
            // was bound for.
            holder.txtTitle.setText(arrayText[position]);

            holder.txtEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionClicked = position;
                    // setText fires the TextWatcher, so the counter shows this text's length
                    // before the dialog appears.
                    fullTextEdit.setText(arrayText[position]);
                    dialogText.show();
                }
            });

            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap takes the preset unedited and skips the dialog.
                    CustomizeAndShare.tempText = arrayText[position];
                    back.callOnClick();
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayText.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            View view;
            LinearLayout lnrRoot;
            TextView txtTitle, txtEdit;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                lnrRoot = view.findViewById(R.id.lnrRoot);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtEdit = view.findViewById(R.id.txtEdit);

            }
        }
    }
}
