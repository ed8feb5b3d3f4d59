/*
 * Shows a dialog after an error, offering either to report it or to close. REPORT opens a mail
 * client with a timestamped subject and puts the text from the "error" intent extra in the body.
 * Both buttons finish the activity.
 */
package com.solvaza.clarizen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.solvaza.clarizen.R;

import java.util.Calendar;

public class ClarizenErrorActivity extends Activity {
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clarizen_error);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog is built and shown in onCreate, so it appears as soon as the screen starts.
        builder.setMessage("Sorry but there was an error which will restart the app.")
                .setPositiveButton("REPORT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked REPORT button

                        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW with a mailto uri lets the system choose the mail client. If
                        // the "error" extra is absent, the body extra is null.
                        emailIntent.setData(Uri.parse("mailto:" + "crash-reports@mail.example"));
                        // The subject carries the current time in Date.toString form, so each
                        // report gets its own timestamp.
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Crash report " + Calendar.getInstance().getTime().toString());
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("error"));
                        startActivity(emailIntent);
                        // Finishing right after the mail activity starts means this screen does
                        // not stay behind it.
                        finish();
                    }
                })
                .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Puts the error text view's content on the clipboard as plain text labelled "Error Text",
     * then confirms with a toast.
     */
    private void copyLogText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Error Text", errorText.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Error copied to clipboard", Toast.LENGTH_LONG).show();
    }
}
