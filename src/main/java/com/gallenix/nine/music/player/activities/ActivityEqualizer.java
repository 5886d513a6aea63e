/*
 * Screen for the music service's audio effects: one equalizer slider per band, plus bass boost and
 * virtualizer sliders and a preset picker. onStart binds to and starts MusicService. The first
 * connection registers a headset receiver and fills the controls from the service's current effect
 * state. Slider drags write straight into the service's effect objects. Equalizer changes switch
 * the preset label to USER, and the levels, last preset and bass and virtualizer strengths go to
 * SharedPreferences when a touch ends. Global.mLastPresetUsed holds the chosen preset index and is
 * shared with the rest of the app.
 */
package com.gallenix.nine.music.player.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.dialogs.PresetDialog;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.HeadSetReceiver;
import com.gallenix.nine.music.player.services.MusicService;
import com.gallenix.nine.music.player.utils.VerticalSeekBar;

import java.util.ArrayList;

/**
 * Both slider kinds report to this one activity, which tells them apart by view id: the bass and
 * 3D ids for SeekBar, and the band_1 to band_10 ids for VerticalSeekBar.
 */
public class ActivityEqualizer extends CleanActivity implements SeekBar.OnSeekBarChangeListener, com.gallenix.nine.music.player.utils.VerticalSeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
    /**
     * Created on the first preset button press and reused after that.
     */
    private PresetDialog mPresetDialog;
    /**
     * Band level range in millibels, read in setupEqualizer; it stays zero until then, so the band
     * sliders may only be built after it is read.
     */
    private short mMinEQLevel;
    private short mMaxEQLevel;
    /**
     * Half the span, not the midpoint of the range: for -1500..1500 it is 1500, which is the
     * slider progress of a flat band in that range.
     */
    private short mMidEQLevel;

    private HeadSetReceiver mReceiver;

    /**
     * Last progress of the bass and virtualizer sliders; applied to the effects and saved only
     * when a touch ends.
     */
    private short mBassValue;
    private short mVirtualizerValue;
    /**
     * Set after the first connection so rebinding on a later onStart does not register the
     * receiver again or add a second set of band columns; cleared in onDestroy.
     */
    private boolean mStarted;

    private boolean mBounded;
    private MusicService mService;

    ServiceConnection mConnection = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    mBounded = false;
	    mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    mBounded = true;
	    MusicService.LocalBinder mLocalBinder = (MusicService.LocalBinder) service;
	    mService = mLocalBinder.getServerInstance();
	    // onServiceConnected runs on every bind, and onStart binds each time the activity becomes
	    // visible.
	    if (!mStarted) {
		// Register headset plug/unplug receiver.
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mReceiver = new HeadSetReceiver(ActivityEqualizer.this);
		registerReceiver(mReceiver, receiverFilter);

		// setupEqualizer comes last because it can finish the activity and because it reads the
		// level range that the band sliders need.
		setupBassBoost();
		setupVirtualizer();
		setupEqualizer();

		mStarted = true;
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_equalizer);
	this.mStarted = false;
	setupUI();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Checked on every resume, so the screen closes whenever it is shown while Global.isPlaybackOn
	// is false.
	if (!Global.isPlaybackOn) {
	    Toast.makeText(this, getString(R.string.not_allowed), Toast.LENGTH_SHORT).show();
	    finish();
	}
    }

    /**
     * Builds one column per band, each a RelativeLayout with a frequency label at the bottom and a
     * VerticalSeekBar above it, into the parent LinearLayout. The id tables hold ten entries, so
     * totalBands must not exceed ten.
     */
    private void addVerticalSeekBar(int totalBands) {
	int lables[] = {R.id.label_1, R.id.label_2, R.id.label_3, R.id.label_4, R.id.label_5, R.id.label_6,
		R.id.label_7, R.id.label_8, R.id.label_9, R.id.label_10};

	int bands[] = {R.id.band_1, R.id.band_2, R.id.band_3, R.id.band_4, R.id.band_5, R.id.band_6,
		R.id.band_7, R.id.band_8, R.id.band_9, R.id.band_10};

	for (int i = 0; i < totalBands; i++) {


	    RelativeLayout topLayout = new RelativeLayout(this);
	    topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

	    TextView label = new TextView(this);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lp.topMargin = 10;
	    lp.bottomMargin = 10;
	    label.setId(lables[i]);
	    label.setLayoutParams(lp);
	    label.setTypeface(Global.mTypeFace);
	    label.setTextColor(Color.rgb(102, 102, 102));
	    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);


	    // getBandFreqRange gives milliHertz; element 0 is the band's lower edge, divided down to
	    // Hz.
	    int freqValue = mService.mEqualizer.getBandFreqRange((short) i)[0] / 1000;
	    String text = "";

	    // At 1000 Hz or more the label switches to whole kHz with integer division, e.g. 3600000
	    // mHz becomes 3600 Hz and then "3K".
	    if (freqValue >= 1000) {
		freqValue = freqValue / 1000;
		text = "K";
	    }
	    label.setText(freqValue + text);


	    VerticalSeekBar seekbar = new VerticalSeekBar(this);
	    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	    lp2.addRule(RelativeLayout.ABOVE, lables[i]);
	    seekbar.setLayoutParams(lp2);
	    seekbar.setId(bands[i]);
	    seekbar.setBackgroundResource(R.drawable.eq_vertbar_bg2);
	    // Progress runs from 0 to the width of the level range, e.g. 3000 for -1500..1500.
	    seekbar.setMax(mMaxEQLevel - mMinEQLevel);
	    seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.current_track_progress_bar_vertical));
	    seekbar.setThumb(getResources().getDrawable(R.drawable.eq_bar_selector));
	    seekbar.setThumbOffset(2);
	    // The band level is shifted by the maximum to become progress, e.g. level 0 with max 1500
	    // gives progress 1500; onProgressChanged maps progress back by adding the minimum.
	    seekbar.setProgress(mService.mEqualizer.getBandLevel((short) i) + mMaxEQLevel);
	    // A slider is drawn selected unless it sits at mMidEQLevel.
	    seekbar.setSelected(seekbar.getProgress() != mMidEQLevel);
	    seekbar.setOnSeekBarChangeListener(this);

	    LinearLayout separator = new LinearLayout(this);
	    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
	    lp3.weight = 1;
	    separator.setLayoutParams(lp3);
	    separator.setBackgroundColor(Color.TRANSPARENT);


	    topLayout.addView(label);
	    topLayout.addView(seekbar);
	    LinearLayout parent = (LinearLayout) findViewById(R.id.activity_equalizer_seekbar_parent_linearlayout);


	    // In effect this adds a weighted spacer before every column except the first, which
	    // spreads the columns evenly across the parent's width.
	    if (i != totalBands && i != 0) {
		parent.addView(separator);
	    }
	    parent.addView(topLayout);
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	Intent mIntent = new Intent(this, MusicService.class);
	// Binding alone would let the service stop at unbind; starting it as well keeps it running
	// after onStop unbinds.
	bindService(mIntent, mConnection, BIND_AUTO_CREATE);
	startService(mIntent);
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Unbind from service. onStart always binds, so this also runs when the connection has not
	// arrived yet.
	unbindService(mConnection);
	if (mBounded) {
	    mBounded = false;
	    mService = null;

	}
    }

    @Override
    protected void onDestroy() {
	// Unregister the receiver
	this.mStarted = false;
	// Null when the service never connected, as no receiver was registered.
	if (mReceiver != null) {
	    // Clears the receiver's context before it is unregistered.
	    mReceiver.setContext(null);
	    unregisterReceiver(mReceiver);
	}

	super.onDestroy();
    }

    private void setupUI() {
	// Fonts
	((TextView) findViewById(R.id.activity_equalizer_top_db)).setTypeface(Global.mTypeFace);
	((TextView) findViewById(R.id.activity_equalizer_middle_db)).setTypeface(Global.mTypeFace);
	((TextView) findViewById(R.id.activity_equalizer_bottom_db)).setTypeface(Global.mTypeFace);
	((TextView) findViewById(R.id.activity_equalizer_preset_textview)).setTypeface(Global.mTypeFace);
	((TextView) findViewById(R.id.equalizer_row_name)).setTypeface(Global.mTypeFace);
	((TextView) findViewById(R.id.activity_equalizer_bass_textview)).setTypeface(Global.mTypeFace);
	((TextView) findViewById(R.id.activity_equalizer_3d_textview)).setTypeface(Global.mTypeFace);

	((SeekBar) findViewById(R.id.activity_equalizer_3d_seekbar)).setOnSeekBarChangeListener(this);

	((SeekBar) findViewById(R.id.activity_equalizer_bass_seekbar)).setOnSeekBarChangeListener(this);

    }

    /**
     * The strength is shown even when bass boost is unsupported; the slider and its label are then
     * only disabled.
     */
    private void setupBassBoost() {
	((SeekBar) findViewById(R.id.activity_equalizer_bass_seekbar)).setProgress(mService.getBassStrength());
	// Seekbar
	if (!mService.isBassSupported()) {
	    ((SeekBar) findViewById(R.id.activity_equalizer_bass_seekbar)).setEnabled(false);
	    ((TextView) findViewById(R.id.activity_equalizer_bass_textview)).setEnabled(false);
	} else {
	    ((SeekBar) findViewById(R.id.activity_equalizer_bass_seekbar)).setEnabled(true);
	    ((SeekBar) findViewById(R.id.activity_equalizer_bass_seekbar)).setOnSeekBarChangeListener(this);
	    ((TextView) findViewById(R.id.activity_equalizer_bass_textview)).setEnabled(true);
	}
    }

    /**
     * Same pattern as setupBassBoost, for the 3D slider.
     */
    private void setupVirtualizer() {
	((SeekBar) findViewById(R.id.activity_equalizer_3d_seekbar)).setProgress(mService.getVirtualizerStrength());
	// Seekbar
	if (!mService.isVirtualizerSupported()) {
	    ((SeekBar) findViewById(R.id.activity_equalizer_3d_seekbar)).setEnabled(false);
	    ((TextView) findViewById(R.id.activity_equalizer_3d_textview)).setEnabled(false);
	} else {
	    ((SeekBar) findViewById(R.id.activity_equalizer_3d_seekbar)).setEnabled(true);
	    ((SeekBar) findViewById(R.id.activity_equalizer_3d_seekbar)).setOnSeekBarChangeListener(this);
	    ((TextView) findViewById(R.id.activity_equalizer_3d_textview)).setEnabled(true);
	}
    }

    private void setupEqualizer() {
	// Without equalizer support the activity closes here and no band sliders are built.
	if (!mService.isEqualizerSupported()) {
	    Toast.makeText(ActivityEqualizer.this, "Audio Effects not supported.", Toast.LENGTH_SHORT).show();
	    ActivityEqualizer.this.finish();
	} else {
	    // Load last settings
	    if (Global.mLastPresetUsed != -1) {
		// A value of -1 means no preset was chosen yet. An index equal to the number of built-in
		// presets means USER, one past the last built-in preset.
		if (Global.mLastPresetUsed == mService.mEqualizer.getNumberOfPresets()) {
		    loadUserPreset();
		    ((TextView) findViewById(R.id.activity_equalizer_preset_textview)).setText("USER");
		} else {
		    mService.mEqualizer.usePreset(Global.mLastPresetUsed);
		    ((TextView) findViewById(R.id.activity_equalizer_preset_textview)).setText(mService.mEqualizer.getPresetName(Global.mLastPresetUsed).toUpperCase());
		}
	    }


	    short bands = mService.mEqualizer.getNumberOfBands();
	    this.mMinEQLevel = mService.mEqualizer.getBandLevelRange()[0];
	    this.mMaxEQLevel = mService.mEqualizer.getBandLevelRange()[1];
	    // Labels show millibels as whole dB, e.g. 1500 becomes "15dB".
	    this.mMidEQLevel = (short) ((mMaxEQLevel - mMinEQLevel) / 2);
	    ((TextView) findViewById(R.id.activity_equalizer_top_db)).setText(String.valueOf(mMaxEQLevel / 100) + "dB");
	    ((TextView) findViewById(R.id.activity_equalizer_bottom_db)).setText(String.valueOf(mMinEQLevel / 100) + "dB");
	    addVerticalSeekBar(bands);
	}
    }

    /**
     * Does nothing until the service is bound; it toggles the effect and the bass slider and label
     * together.
     */
    public void setBassBoostEnabled(boolean isEnabled) {
	if (mService != null) {
	    mService.mBassBoost.setEnabled(isEnabled);
	    ((SeekBar) findViewById(R.id.activity_equalizer_bass_seekbar)).setEnabled(isEnabled);
	    ((TextView) findViewById(R.id.activity_equalizer_bass_textview)).setEnabled(isEnabled);
	}
    }

    /**
     * Virtualizer counterpart of setBassBoostEnabled, with the same null-service guard.
     */
    public void setVirtualizerEnabled(boolean isEnabled) {
	if (mService != null) {
	    mService.mVirtualizer.setEnabled(isEnabled);
	    ((SeekBar) findViewById(R.id.activity_equalizer_3d_seekbar)).setEnabled(isEnabled);
	    ((TextView) findViewById(R.id.activity_equalizer_3d_textview)).setEnabled(isEnabled);
	}
    }

    public void onPresetButtonPressed(View v) {
	// The dialog's list is refilled from the equalizer on every press.
	if (mPresetDialog == null) {
	    mPresetDialog = new PresetDialog(this, R.style.Theme_MyDialog);
	    mPresetDialog.setOnItemClickListener(this);
	}

	// Only the built-in presets' names are passed; the adapter adds USER after them, so list
	// position equals preset index for usePreset, and the last row is USER.
	ArrayList<String> presetNames = new ArrayList<String>();
	int numberOfPresets = mService.mEqualizer.getNumberOfPresets();
	for (short i = 0; i < numberOfPresets; i++) {
	    presetNames.add(mService.mEqualizer.getPresetName(i));
	}
	mPresetDialog.setListData(presetNames);
	mPresetDialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Because setupUI attaches this listener before setupBassBoost and setupVirtualizer set the
	// progress, those calls also fill mBassValue and mVirtualizerValue. A later save therefore
	// stores both current strengths even if only one slider was dragged.
	seekBar.setSelected(progress != 0);
	switch (seekBar.getId()) {
	    case R.id.activity_equalizer_bass_seekbar:
		this.mBassValue = (short) seekBar.getProgress();
		break;
	    case R.id.activity_equalizer_3d_seekbar:
		this.mVirtualizerValue = (short) seekBar.getProgress();
		break;
	}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
	switch (seekBar.getId()) {
	    case R.id.activity_equalizer_bass_seekbar:
		this.mBassValue = (short) seekBar.getProgress();
		break;
	    case R.id.activity_equalizer_3d_seekbar:
		this.mVirtualizerValue = (short) seekBar.getProgress();
		break;
	}
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
	switch (seekBar.getId()) {
	    case R.id.activity_equalizer_bass_seekbar:
		// The strength reaches the effect only once the finger lifts, not while dragging.
		mService.mBassBoost.setStrength(mBassValue);
		break;
	    case R.id.activity_equalizer_3d_seekbar:
		mService.mVirtualizer.setStrength(mVirtualizerValue);
		break;
	}
	// Both strengths are saved together, whichever slider was moved.
	saveAudioEffects();
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
	// Stays -1 for an id not in the table.
	short band = -1;
	switch (seekBar.getId()) {
	    case R.id.band_1:
		band = 0;
		break;
	    case R.id.band_2:
		band = 1;
		break;
	    case R.id.band_3:
		band = 2;
		break;
	    case R.id.band_4:
		band = 3;
		break;
	    case R.id.band_5:
		band = 4;
		break;
	    case R.id.band_6:
		band = 5;
		break;
	    case R.id.band_7:
		band = 6;
		break;
	    case R.id.band_8:
		band = 7;
		break;
	    case R.id.band_9:
		band = 8;
		break;
	    case R.id.band_10:
		band = 9;
		break;
	}

	// Every change is applied at once, including those caused by setProgress in onItemClick; the
	// level is min plus progress, e.g. -1500 + 1500 = 0.
	mService.mEqualizer.setBandLevel(band, (short) (mMinEQLevel + progress));

	// Only drags by the user turn the preset into USER, which stores the user index (the preset
	// count) in the shared global.
	if (fromUser) {
	    Global.mLastPresetUsed = mService.mEqualizer.getNumberOfPresets();
	    ((TextView) findViewById(R.id.activity_equalizer_preset_textview)).setText("USER");
	}
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
	// After any user drag the preset is USER, so this saves both the preset choice and all band
	// levels.
	if (Global.mLastPresetUsed == mService.mEqualizer.getNumberOfPresets()) {
	    saveLastPreset();
	    saveUserPreset();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> l, View view, int position,
			    long id) {
	// The list positions match preset indices, and the position one past the last built-in preset
	// is USER.
	Global.mLastPresetUsed = (short) position;
	saveLastPreset();
	if (position == mService.mEqualizer.getNumberOfPresets()) {
	    loadUserPreset();
	    ((TextView) findViewById(R.id.activity_equalizer_preset_textview)).setText("USER");
	} else {
	    mService.mEqualizer.usePreset(Global.mLastPresetUsed);
	    ((TextView) findViewById(R.id.activity_equalizer_preset_textview)).setText(mService.mEqualizer.getPresetName(Global.mLastPresetUsed).toUpperCase());
	}
	// The sliders are resynced from the equalizer's new levels so that they show the chosen
	// preset.
	int totalBands = mService.mEqualizer.getNumberOfBands();
	int bands[] = {R.id.band_1, R.id.band_2, R.id.band_3, R.id.band_4, R.id.band_5, R.id.band_6, R.id.band_7, R.id.band_8, R.id.band_9, R.id.band_10};
	for (short i = 0; i < totalBands; i++) {
	    ((VerticalSeekBar) findViewById(bands[i])).setProgress(mService.mEqualizer.getBandLevel(i) + mMaxEQLevel);
	}
	// Dismissed only after the effect and sliders have been updated.
	mPresetDialog.dismiss();
    }

    private void saveLastPreset() {
	// commit() writes synchronously and returns only after the value is stored.
	SharedPreferences settings = getSharedPreferences("MyEqualizer", MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putInt("lastPreset", Global.mLastPresetUsed);
	editor.commit();
    }

    private void loadUserPreset() {
	// The service reads the levels, as it does when it starts.
	mService.loadUserPreset();
    }

    private void saveUserPreset() {
	short numberOfBands = mService.mEqualizer.getNumberOfBands();
	// Keys are the band indices as strings ("0", "1", ...), and the values are band levels in
	// millibels.
	SharedPreferences settings = getSharedPreferences("MyPreset", MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	for (short i = 0; i < numberOfBands; i++) {
	    editor.putInt(String.valueOf(i), mService.mEqualizer.getBandLevel(i));
	}
	editor.commit();
    }

    private void saveAudioEffects() {
	SharedPreferences settings = getSharedPreferences("MyAudioEffects", MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	// The stored values are slider progress values, which are the same numbers passed to
	// setStrength.
	editor.putInt("bassBoost", mBassValue);
	editor.putInt("virtualizer", mVirtualizerValue);
	editor.commit();
    }

}
