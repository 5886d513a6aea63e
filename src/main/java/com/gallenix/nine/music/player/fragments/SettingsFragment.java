/*
 * Builds a fixed settings menu of four rows and opens the matching activity when a row is tapped.
 * Each row is a RelativeLayout whose children share the ids settings_row_imageview and
 * settings_row_title, so onViewCreated finds each row first and then searches inside it to set
 * that row's icon, typeface and label. The four rows are registered with this fragment as click
 * listener, and onClick dispatches on the row's own id.
 */
package com.gallenix.nine.music.player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityAbout;
import com.gallenix.nine.music.player.activities.ActivityEqualizer;
import com.gallenix.nine.music.player.activities.ActivityHelp;
import com.gallenix.nine.music.player.activities.ActivityTwitter;
import com.gallenix.nine.music.player.global.Global;

public class SettingsFragment extends Fragment implements View.OnClickListener
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the framework attaches the returned view to the fragment's
		// container.
		View view = inflater.inflate(R.layout.fragment_setting, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Global.mTypeFace is read here and on every row title, so it must be set before this view
		// is created for the custom font to show.
		super.onViewCreated(view, savedInstanceState);

		((TextView) view.findViewById(R.id.header_textview)).setTypeface(Global.mTypeFace);
		((TextView) view.findViewById(R.id.header_textview)).setText("SETTINGS");

		((ImageView) ((RelativeLayout) view.findViewById(R.id.settings_equalizer))
				.findViewById(R.id.settings_row_imageview)).setImageResource(R.drawable.eq_icon);
		((RelativeLayout) view.findViewById(R.id.settings_equalizer)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.settings_twitter)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.settings_help)).setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.settings_about)).setOnClickListener(this);

		((ImageView) ((RelativeLayout) view.findViewById(R.id.settings_twitter))
				.findViewById(R.id.settings_row_imageview)).setImageResource(R.drawable.tw_icon);
		((ImageView) ((RelativeLayout) view.findViewById(R.id.settings_help))
				.findViewById(R.id.settings_row_imageview)).setImageResource(R.drawable.help_icon);
		((ImageView) ((RelativeLayout) view.findViewById(R.id.settings_about))
				.findViewById(R.id.settings_row_imageview)).setImageResource(R.drawable.icon_99);

		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_equalizer))
				.findViewById(R.id.settings_row_title)).setTypeface(Global.mTypeFace);
		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_equalizer))
				.findViewById(R.id.settings_row_title)).setText("EQUALIZER");

		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_twitter)).findViewById(R.id.settings_row_title))
				.setTypeface(Global.mTypeFace);
		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_twitter)).findViewById(R.id.settings_row_title))
				.setText("TWITTER");

		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_help)).findViewById(R.id.settings_row_title))
				.setTypeface(Global.mTypeFace);
		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_help)).findViewById(R.id.settings_row_title))
				.setText("HELP");

		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_about)).findViewById(R.id.settings_row_title))
				.setTypeface(Global.mTypeFace);
		((TextView) ((RelativeLayout) view.findViewById(R.id.settings_about)).findViewById(R.id.settings_row_title))
				.setText("ABOUT");
	}

	@Override
	public void onClick(View v)
	{
		// Each row opens its own activity with no result expected; a click from any other view id
		// falls through without action.
		switch (v.getId())
		{
		case R.id.settings_equalizer:
			startActivity(new Intent(getActivity(), ActivityEqualizer.class));
			break;

		case R.id.settings_twitter:
			startActivity(new Intent(getActivity(), ActivityTwitter.class));
			break;

		case R.id.settings_help:
			startActivity(new Intent(getActivity(), ActivityHelp.class));
			break;

		case R.id.settings_about:
			startActivity(new Intent(getActivity(), ActivityAbout.class));
			break;
		}
	}
}
