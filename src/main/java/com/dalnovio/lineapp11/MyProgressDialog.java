/*
 * Builds a dialog in the transparent_dialog style that shows one line of text; callers show and
 * dismiss it around their work.
 */
package com.dalnovio.lineapp11;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyProgressDialog {

    private Dialog dialog;

    public MyProgressDialog(Activity activity, String text) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.progress_dialog_view, null, false);
        // The layout's root view must be a TextView, otherwise this cast throws.
        TextView textView = (TextView)view;
        textView.setText(text);

        dialog = new Dialog(activity, R.style.transparent_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Runs when the dialog is first shown, sizing its window to fit the text.
                getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        };
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
