/*
 * Shows a single dialog built from the intent extras "message", "title" and "type", and closes
 * itself when that dialog is closed. A type of 1 shows a notification dialog with a title and a
 * description. Any other value, including -1 when the extra is missing, shows a confirmation
 * dialog with an icon and the message. The close button and cancelling the dialog both call
 * finish, so the activity lasts exactly as long as its dialog.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class DialogActivity extends Activity
{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Below API 26 the orientation is locked to portrait; from 26 up it is left unchanged.
        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final String message = getIntent().getStringExtra("message");
        final String title = getIntent().getStringExtra("title");
        final int type = getIntent().getIntExtra("type", -1);

        // requestWindowFeature has to come before any content is set. The activity never sets
        // content of its own, so its fullscreen window holds only the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only type 1 gets the notification layout; every other type, including the -1 default,
        // gets the confirmation one.
        if (type != 1)
        {
            final Dialog dialogSendInformation;

            dialogSendInformation = new Dialog(DialogActivity.this);
            dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSendInformation.setContentView(R.layout.dialog_send_information);
            final TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
            final TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
            final TextView button = (TextView) dialogSendInformation.findViewById(R.id.button);
            final ProgressBar progressbar = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);
            CardView buttonLinear = (CardView) dialogSendInformation.findViewById(R.id.buttonLinear);
            // Reuses the send-information layout as a message box: spinner hidden, confirm icon
            // shown, and the title extra unused.
            progressbar.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            icon.setTypeface(Operations.styley);
            titr.setTypeface(Operations.sans);
            button.setTypeface(Operations.sans);
            titr.setText(message);
            icon.setText(getResources().getString(R.string.icon_confirm));
            button.setText(getResources().getString(R.string.close));
            buttonLinear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
            dialogSendInformation.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });

            // Back cancels the dialog and so finishes the activity through the cancel listener,
            // while taps outside are ignored.
            dialogSendInformation.setCanceledOnTouchOutside(false);
            dialogSendInformation.setCancelable(true);
            dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSendInformation.show();
        } else
        {
            // Notification variant: title and message go into separate views, and closing behaves
            // the same as the other branch.
            final Dialog dialogNotif = new Dialog(DialogActivity.this);
            dialogNotif.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNotif.setContentView(R.layout.dialog_notification);
            final TextView txtTitrDialogNotif = (TextView) dialogNotif.findViewById(R.id.titr);
            final TextView txtDescDialogNotif = (TextView) dialogNotif.findViewById(R.id.description);
            final TextView txtNoDialogNotif = (TextView) dialogNotif.findViewById(R.id.button);
            final CardView txtNoDialogLinearNotif = (CardView) dialogNotif.findViewById(R.id.buttonLinear);
            txtNoDialogNotif.setTypeface(Operations.sans);
            txtTitrDialogNotif.setTypeface(Operations.sans_fa);
            txtDescDialogNotif.setTypeface(Operations.sans_fa);
            txtTitrDialogNotif.setText(title);
            txtDescDialogNotif.setText(message);


            txtNoDialogLinearNotif.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
            dialogNotif.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });
            dialogNotif.setCanceledOnTouchOutside(false);
            dialogNotif.setCancelable(true);
            dialogNotif.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogNotif.show();

        }
    }




}
