/*
 * Lets the user log into Twitter through OAuth, choose which track details a tweet carries, and
 * switch automatic tweeting on or off. onCreate restores the four checkboxes and the on-off view
 * from the "MyTwitter" preferences and writes them straight back; each later change saves them
 * again. Login runs TwitterLoginTask, and the browser callback arrives in onNewIntent, which parks
 * the URI in Global.mUri for onResume to pass its verifier to TwitterCallbackTask. Being connected
 * means only that an "oauth_token" is stored in the "twitter_oauth" preferences, and
 * checkIsConnected rebuilds the screen and the Global flags from that. The on-off toggle also
 * pushes its state to any placed home-screen widgets of this package.
 */
package com.gallenix.nine.music.player.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.TwitterCallbackTask;
import com.gallenix.nine.music.player.tasks.TwitterLoginTask;
import com.gallenix.nine.music.player.utils.Const;

import java.io.File;
import java.util.List;

import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The class is used as Activity for providing options for setting showed
 * information on twitt and twitt.
 * it is also used for authorization with the twitt.
 */
public class ActivityTwitter extends CleanActivity implements CompoundButton.OnCheckedChangeListener,
        DialogInterface.OnDismissListener {

    /**
     * holds values for accessible authentication
     */
    private static RequestToken mRequestToken;
    /**
     * Holds the "twitter_oauth" preferences where the OAuth token and secret live. It is assigned
     * in onCreate, and isConnected, disconnectTwitter and getSharedPreferences all read it, so
     * none of them may run before onCreate.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Checkbox indicating selected displayed info on tweet.
     */
    private CheckBox mSongNameCheckBox;
    private CheckBox mArtistNameCheckBox;
    private CheckBox mAlbumNameCheckBox;
    private CheckBox m99MCheckBox;
    /**
     * Image view which indicates on-off status.
     */
    private ImageView mTwitterStatusImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        // This must be set before onResume reaches checkIsConnected, because isConnected
        // dereferences it without a null check.
        mSharedPreferences = getSharedPreferences("twitter_oauth", MODE_PRIVATE);
        setTypeface();
        mSongNameCheckBox = (CheckBox) findViewById(R.id.activity_twitter_song_name_checkbox);
        mArtistNameCheckBox = (CheckBox) findViewById(R.id.activity_twitter_artist_name_checkbox);
        mAlbumNameCheckBox = (CheckBox) findViewById(R.id.activity_twitter_album_name_checkbox);
        m99MCheckBox = (CheckBox) findViewById(R.id.activity_twitter_99M_checkbox);
        mTwitterStatusImageView = (ImageView) findViewById(R.id.activity_twitter_on_off_imageview);
        // Loading and then saving at once writes the defaults back, so the first visit stores
        // checked boxes and an off toggle.
        loadTwitterSettings();
        saveTwitterSettings();
        // Listeners are attached only after loading, so the setChecked calls in
        // loadTwitterSettings do not trigger a save for each box.
        mSongNameCheckBox.setOnCheckedChangeListener(this);
        mArtistNameCheckBox.setOnCheckedChangeListener(this);
        mAlbumNameCheckBox.setOnCheckedChangeListener(this);
        m99MCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * The browser comes back here with the OAuth callback; onResume hands it on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after this when the activity returns to the front, so the callback URI is
        // handled there rather than here.
        Global.mUri = intent.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is checked or refreshed while the activity is already closing.
        if (!isFinishing()) {
            // The screen is refused when playback is off: a toast is shown and the activity closes
            // before any OAuth handling.
            if (!Global.isPlaybackOn) {
                Toast.makeText(this, getString(R.string.not_allowed), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (Global.mUri != null) {
                    // Only URIs beginning with the app's OAuth callback prefix are treated as a
                    // login return; any other URI is ignored.
                    if (Global.mUri.toString().startsWith("oauth://ninety.nine.music")) {

                        // getQueryParameter returns null when the parameter is absent, and that
                        // null is handed to the task unchanged.
                        String verifier = Global.mUri.getQueryParameter("oauth_verifier");
                        TwitterCallbackTask task = new TwitterCallbackTask(this, verifier);
                        task.execute();
                    }
                }
            // This runs whether or not a callback task was started, so the screen shows the
            // stored-token state at once, possibly before the task finishes.
            checkIsConnected();
            }
        }
    }

    /**
     * Callback for the token task; it re-reads the stored token and redraws the logged-in or
     * logged-out layout.
     */
    public void onCallBackFinished() {
        checkIsConnected();
    }

    /**
     * Loading user's twitter name and tweet count on interface.
     */
    private void loadTwitterUserName() {
        // The "MyTwitter" preferences hold the user name, the tweet count and the display flags;
        // an unknown name shows as an empty string.
        SharedPreferences settings = getSharedPreferences("MyTwitter", MODE_PRIVATE);
        String userName = settings.getString("userName", "");
        TextView userNamds = (TextView) findViewById(R.id.activity_twitter_user_name_textivew);
        userNamds.setText(userName);
        TextView totalTweetsValues = (TextView) findViewById(R.id.activity_twitter_user_tweets_values);
        // The count shown comes from Global.mTotalTweets, not from the "totalTweets" preference.
        totalTweetsValues.setText(String.valueOf(Global.mTotalTweets));
    }

    /**
     * Loading user's twitter image.
     */
    private void loadTwitterImage() {
        LinearLayout loginLayout = (LinearLayout) findViewById(R.id.activity_twitter_login_layout);
        loginLayout.setVisibility(View.INVISIBLE);
        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.activity_twitter_logout_layout);
        logoutLayout.setVisibility(View.VISIBLE);
        // The avatar is read from "twitter.image" in the private "filesdir" directory. When that
        // file is missing, the image view keeps whatever drawable it already had.
        File myImageFile = new File(getDir("filesdir", MODE_PRIVATE) + "/twitter.image");
        ImageView imageEdit = (ImageView) findViewById(R.id.activity_twitter_user_imageview);
        if (myImageFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(myImageFile.getAbsolutePath());
            imageEdit.setImageBitmap(myBitmap);
        }
    }

    /**
     * Closing twitter image.
     */
    private void unLoadTwitterImage() {
        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.activity_twitter_logout_layout);
        logoutLayout.setVisibility(View.INVISIBLE);
        LinearLayout loginLayout = (LinearLayout) findViewById(R.id.activity_twitter_login_layout);
        loginLayout.setVisibility(View.VISIBLE);
        ImageView imageEdit = (ImageView) findViewById(R.id.activity_twitter_user_imageview);
        if (imageEdit.getDrawable() != null) {
            // Clearing the drawable's callback detaches it from the view before the view drops its
            // reference.
            imageEdit.getDrawable().setCallback(null);
            imageEdit.setImageDrawable(null);
        }
    }

    /**
     * Checking user's connection after returning
     * from twitter authentication view.
     */
    public void checkIsConnected() {
        // When a token exists, the options are enabled, the avatar and name are shown, and
        // isTwitterLogged=true is saved. Otherwise any partial token is wiped, the options are
        // greyed out, and isTwitterLogged=false is saved.
        if (isConnected()) {
            enableTwitter();
            loadTwitterImage();
            loadTwitterUserName();
            saveTwitterLoggedSettings();
        } else {
            /**if user was not loggd*/
            disconnectTwitter();
            // This runs after disconnectTwitter, and both clear Global.isTwitterOn, so the toggle
            // is left off and disabled.
            disableTwitter();
            unLoadTwitterImage();
            saveTwitterLoggedSettings();
        }
    }

    /**
     * Setting application font to all views.
     */
    private void setTypeface() {
        ((TextView) findViewById(R.id.activity_twitter_twitter_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_account_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_automatic_twitt_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_share_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_compose_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_song_name_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_artist_name_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_album_name_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_99M_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_login_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_logout_textview)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_user_name_textivew)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_user_tweets_header)).setTypeface(Global.mTypeFace);
        ((TextView) findViewById(R.id.activity_twitter_user_tweets_values)).setTypeface(Global.mTypeFace);
    }

    /**
     * Button handler for login to the twitter.
     *
     * @param v pressed view
     */
    public void onLoginPressed(View v) {
        // The dismiss listener is set before execute, so onDismiss always sees the end of the
        // login dialog and can re-check the token.
        TwitterLoginTask task = new TwitterLoginTask(ActivityTwitter.this);
        task.mProgressDialog.setOnDismissListener(this);
        task.execute();
    }

    /**
     * Button handler for logout from the twitter.
     *
     * @param v pressed view
     */
    public void onLogoutPressed(View v) {
        disconnectTwitter();
        disableTwitter();
        unLoadTwitterImage();
        // The tweet count is reset in memory and then in "MyTwitter", so a later login starts from
        // zero.
        Global.mTotalTweets = 0;
        // saving the reset tweet count
        SharedPreferences settings = getSharedPreferences("MyTwitter", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("totalTweets", Global.mTotalTweets);
        editor.commit();
        // disconnectTwitter has already deselected the on-off view, so saveTwitterSettings stores
        // "isTwitterOn" as false.
        saveTwitterLoggedSettings();
        saveTwitterSettings();
    }

    /**
     * Button handler for twitt on-off button
     *
     * @param v pressed view
     */
    public void onTwitterOnOffPressed(View v) {
        // The flag is set to the opposite of the current selection, the widgets are redrawn with
        // it, and only then is the view flipped and saved. For example, a selected view sets
        // isTwitterOn=false, the widgets show off, the view becomes unselected, and
        // "isTwitterOn"=false is written.
        if (v.isSelected()) {
            Global.isTwitterOn = false;
        } else {
            Global.isTwitterOn = true;
        }
        updateWidgets();
        v.setSelected(!v.isSelected());
        saveTwitterSettings();
    }

    /**
     * Twitter on-of button changing logic from player and from widget has
     * to be linked.
     * this function updates widget on-of state
     */
    private void updateWidgets() {
        // This finds this package's widget providers among all installed ones. A provider whose
        // label contains "Small" is taken as the small widget; any other provider of the package
        // becomes the large one, and a later match overwrites an earlier one.
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName smallWidget = null;
        ComponentName largeWidget = null;
        List<AppWidgetProviderInfo> installedWidgets = manager.getInstalledProviders();
        for (int i = 0; i < installedWidgets.size(); i++) {
            if (installedWidgets.get(i).provider.getPackageName().equals(getPackageName())) {
                if (installedWidgets.get(i).label.contains("Small")) {
                    smallWidget = installedWidgets.get(i).provider;
                } else {
                    largeWidget = installedWidgets.get(i).provider;
                }
            }
        }
        RemoteViews rV;
        // Only widgets that have at least one instance placed on the home screen get a new on-off
        // image. The whole provider is updated with a RemoteViews that sets just that image.
        if (manager.getAppWidgetIds(smallWidget).length > 0) {
            rV = new RemoteViews(getPackageName(), R.layout.small_widget_layout);
            if (Global.isTwitterOn) {
                rV.setImageViewResource(R.id.small_widget_twitter, R.drawable.small_widget_twitter_auto_on_selector);
            } else {
                rV.setImageViewResource(R.id.small_widget_twitter, R.drawable.small_widget_twitter_auto_off_selector);
            }
            manager.updateAppWidget(smallWidget, rV);
        }
        if (manager.getAppWidgetIds(largeWidget).length > 0) {
            rV = new RemoteViews(getPackageName(), R.layout.large_widget_layout);
            if (Global.isTwitterOn) {
                rV.setImageViewResource(R.id.large_widget_twitter, R.drawable.small_widget_twitter_auto_on_selector);
            } else {
                rV.setImageViewResource(R.id.large_widget_twitter, R.drawable.small_widget_twitter_auto_off_selector);
            }
            manager.updateAppWidget(largeWidget, rV);
        }
    }

    /**
     * checking if twitter account is connected.
     *
     * @return true if an oauth token is saved
     */
    private boolean isConnected() {
        // Only the presence of the token is checked; the secret and the token's validity are not.
        if (mSharedPreferences.getString("oauth_token", null) == null)
            return false;
        else
            return true;
    }

    /**
     * disconnecting twitter account withs deleting all saved parameters.
     */
    private void disconnectTwitter() {
        // when user disconnecting disconnecting action for twitter is disabled and also changing on-of status
        Global.isTwitterOn = false;
        ((ImageView) findViewById(R.id.activity_twitter_on_off_imageview)).setSelected(false);
        ((ImageView) findViewById(R.id.activity_twitter_on_off_imageview)).setEnabled(false);
        // commit writes synchronously, so an isConnected call right after this already returns
        // false.
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.remove("oauth_token");
        e.remove("oauth_token_secret");
        e.commit();
        // Global.twitter is replaced with a fresh client configured with only the consumer key and
        // secret, so it no longer carries the user's access token.
        Global.twitter = null;
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setOAuthConsumerKey(Const.CONSUMER_KEY);
        confbuilder.setOAuthConsumerSecret(Const.CONSUMER_SECRET);
        Configuration configuration = confbuilder.build();
        Global.twitter = new TwitterFactory(configuration).getInstance();
    }

    /**
     * Get shared preferences
     *
     * @return preferences
     */
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * get request token from the authorization
     *
     * @return request token
     */
    public RequestToken getRequestToken() {
        return mRequestToken;
    }

    /**
     * set request token with value received from the authorization
     * @param requestToken request token
     */
    public void setRequestToken(RequestToken requestToken) {
        // The field is static, so the token set during login stays readable by any later instance
        // of this activity in the same process when the callback is handled.
        mRequestToken = requestToken;
    }

    /**
     * This acts only when a token is now stored. It enables the options and syncs
     * Global.isTwitterOn with the toggle, but leaves the avatar and name to checkIsConnected.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // after twitter-login progress dialog is closed this activity recognize if the connection was
        // successful or not.
        if (isConnected()) {
            enableTwitter();
            // The flag follows the on-off view's selected state, which the saved setting and the
            // widgets show.
            Global.isTwitterOn = ((ImageView) findViewById(R.id.activity_twitter_on_off_imageview)).isSelected();
        }
    }

    /**
     * Disabling the twitter options on the interface.
     */
    private void disableTwitter() {
        // Both flags are cleared, so automatic tweeting stops as well as the logged-in state.
        Global.isTwitterLogged = false;
        Global.isTwitterOn = false;
        ((TextView) findViewById(R.id.activity_twitter_share_textview)).setEnabled(false);
        ((TextView) findViewById(R.id.activity_twitter_compose_textview)).setEnabled(false);
        ((TextView) findViewById(R.id.activity_twitter_song_name_textview)).setEnabled(false);
        ((TextView) findViewById(R.id.activity_twitter_artist_name_textview)).setEnabled(false);
        ((TextView) findViewById(R.id.activity_twitter_album_name_textview)).setEnabled(false);
        ((TextView) findViewById(R.id.activity_twitter_99M_textview)).setEnabled(false);
        ((CheckBox) findViewById(R.id.activity_twitter_song_name_checkbox)).setEnabled(false);
        ((CheckBox) findViewById(R.id.activity_twitter_artist_name_checkbox)).setEnabled(false);
        ((CheckBox) findViewById(R.id.activity_twitter_album_name_checkbox)).setEnabled(false);
        ((CheckBox) findViewById(R.id.activity_twitter_99M_checkbox)).setEnabled(false);
        ((ImageView) findViewById(R.id.activity_twitter_on_off_imageview)).setEnabled(false);
    }

    /**
     * Enabling the twitter options on the interface.
     */
    private void enableTwitter() {
        // Only the logged-in flag is set here; Global.isTwitterOn is left for the caller to
        // decide.
        Global.isTwitterLogged = true;
        ((TextView) findViewById(R.id.activity_twitter_share_textview)).setEnabled(true);
        ((TextView) findViewById(R.id.activity_twitter_compose_textview)).setEnabled(true);
        ((TextView) findViewById(R.id.activity_twitter_song_name_textview)).setEnabled(true);
        ((TextView) findViewById(R.id.activity_twitter_artist_name_textview)).setEnabled(true);
        ((TextView) findViewById(R.id.activity_twitter_album_name_textview)).setEnabled(true);
        ((TextView) findViewById(R.id.activity_twitter_99M_textview)).setEnabled(true);
        ((CheckBox) findViewById(R.id.activity_twitter_song_name_checkbox)).setEnabled(true);
        ((CheckBox) findViewById(R.id.activity_twitter_artist_name_checkbox)).setEnabled(true);
        ((CheckBox) findViewById(R.id.activity_twitter_album_name_checkbox)).setEnabled(true);
        ((CheckBox) findViewById(R.id.activity_twitter_99M_checkbox)).setEnabled(true);
        ((ImageView) findViewById(R.id.activity_twitter_on_off_imageview)).setEnabled(true);
    }

    /**
     * Saving logged user into shared preferences.
     */
    private void saveTwitterLoggedSettings() {
        SharedPreferences settings = getSharedPreferences("MyTwitter", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // This stores Global.isTwitterLogged as set by the preceding enableTwitter or
        // disableTwitter call, so it must run after one of them.
        editor.putBoolean("isTwitterLogged", Global.isTwitterLogged);
        editor.commit();
    }

    /**
     * Loading all twitter settings from shared preferences
     */
    private void loadTwitterSettings() {
        SharedPreferences settings = getSharedPreferences("MyTwitter", MODE_PRIVATE);
        // The four content boxes default to checked, while the on-off view below defaults to off.
        mSongNameCheckBox.setChecked(settings.getBoolean("songName", true));
        mArtistNameCheckBox.setChecked(settings.getBoolean("artistName", true));
        mAlbumNameCheckBox.setChecked(settings.getBoolean("albumName", true));
        m99MCheckBox.setChecked(settings.getBoolean("99M", true));
        mTwitterStatusImageView.setSelected(settings.getBoolean("isTwitterOn", false));
    }

    /**
     * Saving all twitter setting into shared preferences.
     */
    private void saveTwitterSettings() {
        SharedPreferences settings = getSharedPreferences("MyTwitter", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("songName", mSongNameCheckBox.isChecked());
        editor.putBoolean("artistName", mArtistNameCheckBox.isChecked());
        editor.putBoolean("albumName", mAlbumNameCheckBox.isChecked());
        editor.putBoolean("99M", m99MCheckBox.isChecked());
        // The stored on-off value is the view's selected state, not Global.isTwitterOn, so the two
        // can differ until the view is updated.
        editor.putBoolean("isTwitterOn", mTwitterStatusImageView.isSelected());
        editor.commit();
    }

    @Override
    /**
     * Twitt option has been changed.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A change to any of the four boxes rewrites every setting, including the on-off state.
        saveTwitterSettings();
    }
}
