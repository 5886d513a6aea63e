/*
 * Lets the user pick a named preset from a list shown in the dialog_add_to layout under the fixed
 * title SELECT PRESET. The caller supplies the names through setListData and reacts to taps
 * through setOnItemClickListener. Both methods look up the same android.R.id.list view.
 */
package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.PresetAdapter;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

public class PresetDialog extends Dialog {

	public PresetDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setView();
	}

	public PresetDialog(Context context, int theme) {
		super(context, theme);
		setView();
	}

	public PresetDialog(Context context) {
		super(context);
		setView();
	}
	
	public void setView() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_add_to);

		TextView titleText = (TextView) findViewById(R.id.dialog_title_textview);
		titleText.setTypeface(Global.mTypeFace);
		titleText.setText("SELECT PRESET");

	}
	
	/**
	 * Each call installs a new adapter over the given names, replacing any list shown before.
	 */
	public void setListData(ArrayList<String> mEqualizerPresetNames){
        ListView list=(ListView)findViewById(android.R.id.list);
        PresetAdapter adapter =  new PresetAdapter(getLayoutInflater(), mEqualizerPresetNames);
        list.setAdapter(adapter);

    } //END setListData()
	
	  /**
	   * The position passed to the listener indexes into the names list given to setListData.
	   */
	  public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
	        ListView list =(ListView)findViewById(android.R.id.list);
	        list.setOnItemClickListener(listener);
	    }

}
