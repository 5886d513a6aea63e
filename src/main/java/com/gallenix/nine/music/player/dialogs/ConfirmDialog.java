/*
 * Builds an untitled yes/no confirmation dialog from the dialog_confirm layout, with the title and
 * both answer labels drawn in the shared Global typeface. Each constructor calls setView, which
 * loads the layout and puts the default question in the title through the overridden setTitle. A
 * caller may replace the text with setTitle, then give one listener to setOnClickListener for both
 * answers.
 */
package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
        setView();
    }

    protected ConfirmDialog(Context context, boolean cancelable,
                            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView();
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setView();
    }

    public void setView(){

        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

        setContentView(R.layout.dialog_confirm);
        setTitle("ARE YOU SURE?");

        TextView title = (TextView) findViewById(R.id.dialog_title_textview);
        TextView yes = (TextView) findViewById(R.id.dialog_yes_textview);
        TextView no = (TextView) findViewById(R.id.dialog_no_textview);

        title.setTypeface(Global.mTypeFace);
        yes.setTypeface(Global.mTypeFace);
        no.setTypeface(Global.mTypeFace);

    }

    @Override
    public void setTitle(CharSequence title) {

        TextView titleText = (TextView) findViewById(R.id.dialog_title_textview);
        titleText.setTypeface(Global.mTypeFace);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(title);

    }

    /**
     * Both rows get the same listener, so it must tell yes from no by the clicked view's id;
     * nothing here dismisses the dialog.
     */
    public void setOnClickListener(View.OnClickListener listener){

        RelativeLayout yes = (RelativeLayout) findViewById(R.id.dialog_confirm_yes);
        yes.setOnClickListener(listener);

        RelativeLayout no = (RelativeLayout) findViewById(R.id.dialog_confirm_no);
        no.setOnClickListener(listener);

    }

}
