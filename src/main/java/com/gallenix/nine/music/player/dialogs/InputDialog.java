/*
 * Asks the user for a line of text in an untitled dialog built from the dialog_input_new layout.
 * setView wires the cancel row to dismiss the dialog on its own, while the done row does nothing
 * until a listener is passed to setOnClickListener. A caller can set the title and prefill the
 * field with setCurrentName, then read the entered text from the public edit field when done is
 * tapped.
 */
package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class InputDialog extends Dialog {

    /**
     * Public so the done listener can read the typed text; it is assigned in setView, so it is
     * non-null once a constructor returns.
     */
    public EditText mRenameText;

    public InputDialog(Context context) {
        super(context);
        setView();
    }

    protected InputDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView();
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
        setView();
    }

    public void setView() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

        setContentView(R.layout.dialog_input_new);

        mRenameText = (EditText) findViewById(R.id.dialog_input_edittext);
        mRenameText.setTypeface(Global.mTypeFace);

        TextView done = (TextView) findViewById(R.id.dialog_input_done_button);
        done.setTypeface(Global.mTypeFace);
        TextView cancel = (TextView) findViewById(R.id.dialog_input_cancel_button);
        cancel.setTypeface(Global.mTypeFace);

        RelativeLayout no = (RelativeLayout) findViewById(R.id.dialog_confirm_no);

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    @Override
    public void setTitle(CharSequence title) {

        TextView titleTextView = (TextView) findViewById(R.id.dialog_title_textview);
        titleTextView.setTypeface(Global.mTypeFace);
        titleTextView.setText(title);

    }

    public void setCurrentName(String currentName) {
        mRenameText.setText(currentName);
        // Selecting all on focus lets the first keystroke replace the prefilled name instead of
        // appending to it.
        mRenameText.setSelectAllOnFocus(true);

    }

    public void setOnClickListener(View.OnClickListener listener) {

        RelativeLayout yes = (RelativeLayout) findViewById(R.id.dialog_confirm_yes);
        yes.setOnClickListener(listener);
    }

}
