/*
 * Home screen of the music player: a top pager of library sections under a scrolling tab strip,
 * and a bottom pager showing the current track with a progress bar. onCreate builds the views and
 * a shared twitter client, onStart binds and starts MusicService, and the connection callbacks
 * give the service a reference back to this activity. onResume registers a local broadcast
 * receiver, makes sure a global playlist exists, syncs the track pager and starts a polling thread
 * that copies the service's progress into the bar until onPause. Dragging the track pager sends
 * next or previous commands as local broadcasts, and the updateOn methods move the pager back to
 * the playlist's position. Shared state lives in Global fields such as the current song ID, the
 * playlist and several flags.
 */
package com.gallenix.nine.music.player.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.SectionAdapter;
import com.gallenix.nine.music.player.adapters.TrackStatePagerAdapter;
import com.gallenix.nine.music.player.dialogs.InputDialog;
import com.gallenix.nine.music.player.fragments.AlbumFragment;
import com.gallenix.nine.music.player.fragments.ArtistFragment;
import com.gallenix.nine.music.player.fragments.GenreFragment;
import com.gallenix.nine.music.player.fragments.PlaylistFragment;
import com.gallenix.nine.music.player.fragments.SongFragment;
import com.gallenix.nine.music.player.global.CleanFragmentActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.FragmentActivityUIUpdateReceiver;
import com.gallenix.nine.music.player.services.MusicService;
import com.gallenix.nine.music.player.utils.Const;
import com.gallenix.nine.music.player.utils.Playlist;

import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Implements Runnable so the activity itself is the body of the progress-polling thread.
 */
public class ActivityHome extends CleanFragmentActivity implements Runnable
{
    ViewPager mSectionPager;
    ViewPager mTrackPager;
    TrackStatePagerAdapter mTrackAdapter;
    SectionAdapter mSectionAdapter;
    private MusicService mService;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; the polling thread
     * checks it before posting any progress update.
     */
    private boolean mBounded;
    private Thread mThread;
    /**
     * Cleared by onPause and read by the polling loop on each pass, so it is the normal way that
     * loop ends.
     */
    private boolean mThreadShouldRun;
    private ProgressBar mProgressBar;
    /**
     * Page index last selected in the track pager; when a swipe settles it is compared with the
     * playlist position to decide whether a skip happened.
     */
    private int mCurrentTrackPagerItem;
    /**
     * Set only when the user starts dragging, so programmatic setCurrentItem moves, which never
     * enter the dragging state, do not send skip commands.
     */
    private boolean mSongWasScrolled;
    private FragmentActivityUIUpdateReceiver mUIUpdateReceiver;
    /**
     * Guards against registering the receiver twice across repeated onResume calls, and against
     * unregistering one that was never registered.
     */
    private boolean mIsReceiverRegistered;
    /**
     * Song ID last pushed to SongFragment; comparing it with Global.mCurrentSongID skips redundant
     * notifySongChanged calls.
     */
    private long mCurrentSongID;

    private HorizontalScrollView mHScrollView;
    /**
     * One third of the display width, shared by the tab image widths and the strip scroll offsets
     * in the section pager listener.
     */
    private static int mTabWidth;

    private ImageView mTabImagePlaylists;
    private ImageView mTabImageSongs;
    private ImageView mTabImageAlbums;
    private ImageView mTabImageArtists;
    private ImageView mTabImageGenres;
    private ImageView mTabImageSettings;

    private ImageView mTabMiddlePlaylists;
    private ImageView mTabMiddleSongs;
    private ImageView mTabMiddleAlbums;
    private ImageView mTabMiddleArtists;
    private ImageView mTabMiddleGenres;
    private ImageView mTabMiddleSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Taken from Global so the first updateCurrentTrackPager in onResume notifies SongFragment
        // only if the song changed after creation.
        mCurrentSongID = Global.mCurrentSongID;

        // setup UI
        setupUI();

        // thread that updates progress bar
        mThread = new Thread(this);

        // UI update receiver
        mUIUpdateReceiver = new FragmentActivityUIUpdateReceiver(this);

        // no receiver registered yet
        mIsReceiverRegistered = false;

        // get twitter
        if(Global.twitter == null)
        {
            // The twitter client is built once and kept in Global.twitter; later creations of this
            // activity reuse it instead of rebuilding.
            ConfigurationBuilder confbuilder = new ConfigurationBuilder();
            confbuilder.setOAuthConsumerKey(Const.CONSUMER_KEY);
            confbuilder.setOAuthConsumerSecret(Const.CONSUMER_SECRET);

            SharedPreferences mSharedPreferences = getSharedPreferences("twitter_oauth", MODE_PRIVATE);
            String access_token = mSharedPreferences.getString("oauth_token", "");

            // An empty stored token means there was no earlier sign-in, so the client gets only
            // the consumer credentials; otherwise the stored access token and its secret are
            // attached too.
            if (access_token.length() != 0)
            {
                confbuilder.setOAuthAccessToken(access_token);
                confbuilder.setOAuthAccessTokenSecret(mSharedPreferences.getString("oauth_token_secret", ""));
            }

            Configuration conf = confbuilder.build();
            TwitterFactory fact = new TwitterFactory(conf);
            Global.twitter = fact.getInstance();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the activity is already finishing, none of the registration, syncing or thread work
        // is started.
        if (!isFinishing()) // if is not on finish
        {
            if(!mIsReceiverRegistered)
            {
                // A LocalBroadcastManager registration only receives broadcasts sent in-process
                // through the same manager, such as the COMMAND_ intents this class sends.
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUIUpdateReceiver, mUIUpdateReceiver.getIntentFilter());
                mIsReceiverRegistered = true;
            }

            Global.mIsHomeRunning = true;

            // create the playlist if there is none
            if(Global.mCurrentPlaylist == null)
            {
                Global.mCurrentPlaylist = new Playlist(getApplicationContext());
            }

            // update current song
            updateCurrentTrackPager();

            // When Global.mCurrentTrackSongAddedToPlaylist is set, the playlist section is
            // refreshed once and the flag is cleared so later resumes skip that refresh.
            if(Global.mCurrentTrackSongAddedToPlaylist)
            {
                updatePlaylistData();
                Global.mCurrentTrackSongAddedToPlaylist = false;
            }

            // start thread
            mThreadShouldRun = true;

            // start thread on first run
            if(mThread.getState() == Thread.State.NEW)
            {
                // The first resume starts the thread object created in onCreate.
                mThread.start(); // get progress
            }
            else
            {
                // a thread can only be started once, so replace it
                mThread.interrupt();
                // Interrupting first makes an older loop still in its sleep leave through the
                // catch in run; a loop caught between sleeps exits on its next sleep, so the old
                // poller stops after at most one more pass.
                mThread = new Thread(this);
                mThread.start();
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Only clears the flag; the polling thread notices it after its current 100 ms sleep, so
        // at most one more progress update may be posted.
        super.onPause();

        // stop thread progress updater
        mThreadShouldRun = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Intent mIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if needed, and startService also marks it started,
        // so it keeps running after onStop unbinds.
        bindService(mIntent, mConnection, BIND_AUTO_CREATE); // auto create
        startService(mIntent); // start the service
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // onStart always binds, so the binding is released even when its connection has not
        // arrived yet.
        unbindService(mConnection);
        // If the connection has not arrived yet, mService is still null and the service-side
        // cleanup below is skipped.
        if (mBounded)
        {
            mBounded = false;
            // Clears the service's reference back to this activity so the service stops calling
            // into an activity that is no longer shown.
            mService.mActivityHome = null;

            // Playback stops only when the activity is actually finishing; going to the
            // background, for example through moveTaskToBack in onBackPressed, leaves the song
            // playing.
            if (isFinishing())
            {
                mService.onStopSongCommand();
            }

            mService = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // With a current song, back moves the whole task behind others instead of finishing, so
        // onStop later sees isFinishing false and playback continues.
        if(Global.mCurrentSongID != -1) // if we have a song then don't quit
        {
            // exit from activity
            moveTaskToBack(true);
        }
        else // if no song is current allow exit program
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Global.mIsHomeRunning = false;

        // destroy thread
        mThread = null;
        // Unregistering before the stop broadcast below means this activity's own receiver does
        // not get that broadcast.
        if(mIsReceiverRegistered)
        {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUIUpdateReceiver);
            mIsReceiverRegistered = false;
        }

        mUIUpdateReceiver.reset();
        mUIUpdateReceiver = null;

        // sendBroadcastSync delivers to every registered in-process receiver before returning, so
        // stop handling runs before the process is killed on the next line.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(new Intent("com.gallenix.nine.music.player.COMMAND_STOP"));

        // Killing its own process ends everything running in it, including the static Global
        // fields, so the next launch starts from fresh state.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    // activity UI set up
    public void setupUI()
    {
        // The typeface is loaded from assets once and cached in Global for later screens.
        if (Global.mTypeFace == null)
        {
            Global.mTypeFace = Typeface.createFromAsset(getAssets(), "DINEngschriftStd.ttf");
        }

        Display display = getWindowManager().getDefaultDisplay();
        // For example, a 1080 px wide display gives 360 px tabs, so three tabs fill the screen and
        // the strip scrolls to reach the rest.
        mTabWidth = display.getWidth() / 3;

        mProgressBar = (ProgressBar) findViewById(R.id.home_progress_bar);

        mHScrollView = (HorizontalScrollView) findViewById(R.id.layout_tabs);

        // tabs UI set up
        setupTabsUI();

        // adapter set up
        setupAdapters();

        // setup section viewpager
        setupSectionPager();

        // setup current track viewpager
        setupCurrentTrackViewPager();

        // Marks tab 0 selected to match the section pager's starting page, since setting the
        // adapter does not fire onPageSelected.
        updateTabs(0);
    }

    /**
     * Only the top-row tab images get mTabWidth; the middle-row images keep the widths from the
     * layout. The params objects are edited in place before the first layout pass, so no
     * setLayoutParams call is needed.
     */
    private void setupTabsUI()
    {
        mTabImagePlaylists = (ImageView) findViewById(R.id.playlist_imageview);
        mTabImageSongs = (ImageView) findViewById(R.id.songs_imageview);
        mTabImageAlbums = (ImageView) findViewById(R.id.albums_imageview);
        mTabImageArtists = (ImageView) findViewById(R.id.artists_imageview);
        mTabImageGenres = (ImageView) findViewById(R.id.genres_imageview);
        mTabImageSettings = (ImageView) findViewById(R.id.settings_imageview);

        mTabMiddlePlaylists = (ImageView) findViewById(R.id.playlist_middle_imageview);
        mTabMiddleSongs = (ImageView) findViewById(R.id.songs_middle_imageview);
        mTabMiddleAlbums = (ImageView) findViewById(R.id.albums_middle_imageview);
        mTabMiddleArtists = (ImageView) findViewById(R.id.artists_middle_imageview);
        mTabMiddleGenres = (ImageView) findViewById(R.id.genres_middle_imageview);
        mTabMiddleSettings = (ImageView) findViewById(R.id.settings_middle_imageview);

        RelativeLayout.LayoutParams params;

        params = (RelativeLayout.LayoutParams) mTabImageAlbums.getLayoutParams();
        params.width = mTabWidth;
        params = (RelativeLayout.LayoutParams) mTabImagePlaylists.getLayoutParams();
        params.width = mTabWidth;
        params = (RelativeLayout.LayoutParams) mTabImageSongs.getLayoutParams();
        params.width = mTabWidth;
        params = (RelativeLayout.LayoutParams) mTabImageArtists.getLayoutParams();
        params.width = mTabWidth;
        params = (RelativeLayout.LayoutParams) mTabImageGenres.getLayoutParams();
        params.width = mTabWidth;
        params = (RelativeLayout.LayoutParams) mTabImageSettings.getLayoutParams();
        params.width = mTabWidth;
    }

    /**
     * Both adapters share the one support FragmentManager of this activity.
     */
    private void setupAdapters()
    {
        mSectionAdapter = new SectionAdapter(getSupportFragmentManager());

        mTrackAdapter = new TrackStatePagerAdapter(getSupportFragmentManager());
    }

    private void setupCurrentTrackViewPager()
    {
        mTrackPager = (ViewPager) findViewById(R.id.pagerBottom);

        // mSection pager adapter (bottom)
        mTrackPager.setAdapter(mTrackAdapter);

        mTrackPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Only records the page; skip commands are decided once scrolling goes idle.
                ActivityHome.this.mCurrentTrackPagerItem = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // if it was scrolled
                if(state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    ActivityHome.this.mSongWasScrolled = true;
                }

                // when it finished scrolling
                if(state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // Acts only when the settled page differs from the playlist position. For
                    // example, with the playlist at 4, dragging to 5 sends COMMAND_NEXT and
                    // dragging to 3 sends COMMAND_PREVIOUS, one command per settled swipe.
                    if(Global.mCurrentPlaylist.getCurrentSongPosition() != ActivityHome.this.mCurrentTrackPagerItem)
                    {
                        // The bar is reset at once so it does not show the old song's progress
                        // until the next poll.
                        ActivityHome.this.mProgressBar.setProgress(0);

                        // Without a drag the pager moved programmatically, so no command is sent
                        // and only the song list is refreshed.
                        if(ActivityHome.this.mSongWasScrolled)
                        {
                            if(Global.mCurrentPlaylist.getCurrentSongPosition() < ActivityHome.this.mCurrentTrackPagerItem)
                            {
                                LocalBroadcastManager.getInstance(ActivityHome.this.getApplicationContext()).sendBroadcastSync(new Intent("com.gallenix.nine.music.player.COMMAND_NEXT"));
                            }
                            else
                            {
                                LocalBroadcastManager.getInstance(ActivityHome.this.getApplicationContext()).sendBroadcastSync(new Intent("com.gallenix.nine.music.player.COMMAND_PREVIOUS"));
                            }
                        }

                        updateSongAdapter();
                    }

                    // Cleared on every idle so a later programmatic settle does not pick up a
                    // stale drag.
                    ActivityHome.this.mSongWasScrolled = false;
                }
            }
        });
    }

    public void updateUI()
    {
        // The playlist may still be null if this runs before onResume has created it; the song
        // list is refreshed either way.
        if(Global.mCurrentPlaylist != null)
        {
            mTrackPager.setCurrentItem(Global.mCurrentPlaylist.getCurrentSongPosition(), true);
        }
        updateSongAdapter();
    }

    @Override
    public void updateOnFinishedMediaScan()
    {
        // All five library fragments are told their media data is stale; the settings page at
        // index 5 is not included.
        Toast.makeText(this, "Update starting on media scan finished.", Toast.LENGTH_SHORT).show();

        ((PlaylistFragment) mSectionAdapter.getItem(0)).mediaStoreOutdated();
        ((SongFragment) mSectionAdapter.getItem(1)).mediaStoreOutdated();
        ((AlbumFragment) mSectionAdapter.getItem(2)).mediaStoreOutdated();
        ((ArtistFragment) mSectionAdapter.getItem(3)).mediaStoreOutdated();
        ((GenreFragment) mSectionAdapter.getItem(4)).mediaStoreOutdated();

        // Cleared only after every fragment has been told, so the outdated state stays visible
        // until then.
        Global.isMediaStoreOutdated = false;

        Toast.makeText(this, "Update on media scan finished.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateOnPrevious()
    {
        // Posted to the UI thread because pager changes must run there, which lets this method be
        // called from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTrackPager.setCurrentItem(Global.mCurrentPlaylist.getCurrentSongPosition(), true);
                updateSongAdapter();
            }
        });
    }

    @Override
    public void updateOnNext()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTrackPager.setCurrentItem(Global.mCurrentPlaylist.getCurrentSongPosition(), true);
                updateSongAdapter();
            }
        });
    }

    @Override
    public void updateOnStop()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateSongAdapter();

                // Stopping does not move the pager; refreshing its adapter rebuilds the visible
                // track pages for the stopped state.
                mTrackPager.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Index 1 of the section adapter is the songs page; recording the ID here keeps
     * updateCurrentTrackPager from notifying again for the same song.
     */
    private void updateSongAdapter()
    {
        ((SongFragment) mSectionAdapter.getItem(1)).notifySongChanged();
        mCurrentSongID = Global.mCurrentSongID;
    }

    private void setupSectionPager()
    {
        mSectionPager = (ViewPager) findViewById(R.id.sectionPager);

        // A limit of 6 on each side keeps all six section pages alive once built, so switching
        // tabs does not rebuild them.
        mSectionPager.setOffscreenPageLimit(6);

        // mSection pager adapter (top)
        mSectionPager.setAdapter(mSectionAdapter);

        mSectionPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Scrolls the tab strip so the chosen tab stays in view: playlists and songs sit
                // at 0, then one tab width per step, capped at three widths. With 360 px tabs,
                // artists scrolls to 720 and genres and settings both to 1080.
                switch(position)
                {
                    case Const.PLAYLIST_INDEX:
                        mHScrollView.smoothScrollTo(0, 0);
                        break;
                    case Const.SONG_INDEX:
                        mHScrollView.smoothScrollTo(0, 0);
                        break;
                    case Const.ALBUM_INDEX:
                        mHScrollView.smoothScrollTo(mTabWidth * 1, 0);
                        break;
                    case Const.ARTIST_INDEX:
                        mHScrollView.smoothScrollTo(mTabWidth * 2, 0);
                        break;
                    case Const.GENRE_INDEX:
                        mHScrollView.smoothScrollTo(mTabWidth * 3, 0);
                        break;
                    case Const.SETTING_INDEX:
                        mHScrollView.smoothScrollTo(mTabWidth * 3, 0);
                        break;
                }

                updateTabs(position);
            }
        });
    }

    /**
     * Each row ends with at most one selected image; an index matching no constant clears every
     * tab.
     */
    private void updateTabs(int selectedTabIndex)
    {
        mTabImagePlaylists.setSelected(selectedTabIndex == Const.PLAYLIST_INDEX);
        mTabImageSongs.setSelected(selectedTabIndex == Const.SONG_INDEX);
        mTabImageAlbums.setSelected(selectedTabIndex == Const.ALBUM_INDEX);
        mTabImageArtists.setSelected(selectedTabIndex == Const.ARTIST_INDEX);
        mTabImageGenres.setSelected(selectedTabIndex == Const.GENRE_INDEX);
        mTabImageSettings.setSelected(selectedTabIndex == Const.SETTING_INDEX);

        mTabMiddlePlaylists.setSelected(selectedTabIndex == Const.PLAYLIST_INDEX);
        mTabMiddleSongs.setSelected(selectedTabIndex == Const.SONG_INDEX);
        mTabMiddleAlbums.setSelected(selectedTabIndex == Const.ALBUM_INDEX);
        mTabMiddleArtists.setSelected(selectedTabIndex == Const.ARTIST_INDEX);
        mTabMiddleGenres.setSelected(selectedTabIndex == Const.GENRE_INDEX);
        mTabMiddleSettings.setSelected(selectedTabIndex == Const.SETTING_INDEX);
    }

    public void updateCurrentTrackPager()
    {
        // A song ID of -1 means no current song: the track pager and progress bar collapse to
        // height 0; otherwise they are restored from the dimension resources.
        if(Global.mCurrentSongID != -1)
        {
            // Restoring only from height 0 avoids redoing the layout on every resume while a song
            // stays current.
            if(mTrackPager.getLayoutParams().height == 0)
            {
                LinearLayout.LayoutParams lp;

                // current track
                lp = (LinearLayout.LayoutParams) mTrackPager.getLayoutParams();
                lp.height = getResources().getDimensionPixelSize(R.dimen.current_track_row_height);
                mTrackPager.setLayoutParams(lp);

                // progress bar
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_progress_bar);
                lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
                lp.height = getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
                rl.setLayoutParams(lp);
            }
        }
        else
        {
            LinearLayout.LayoutParams lp;

            // current track
            lp = (LinearLayout.LayoutParams) mTrackPager.getLayoutParams();
            lp.height = 0;
            mTrackPager.setLayoutParams(lp);

            // progress bar
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_progress_bar);
            lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
            lp.height = 0;
            rl.setLayoutParams(lp);
        }

        // SongFragment is notified only when the global song ID differs from the one last pushed.
        if(mCurrentSongID != Global.mCurrentSongID)
        {
            SongFragment songFrag = ((SongFragment) mSectionAdapter.getItem(1));
            songFrag.notifySongChanged();
            mCurrentSongID = Global.mCurrentSongID;
        }

        // The adapter is refreshed before setCurrentItem below so the pager knows the current page
        // count.
        mTrackAdapter.notifyDataSetChanged();

        if(Global.mCurrentPlaylist != null)
        {
            // Setting this before moving the pager means the idle handler then finds both
            // positions equal and sends no skip command.
            mCurrentTrackPagerItem = Global.mCurrentPlaylist.getCurrentSongPosition();
            // The pager is now in sync with the playlist, so Global.mPlaylistChanged is cleared.
            Global.mPlaylistChanged = false;
            mTrackPager.setCurrentItem(Global.mCurrentPlaylist.getCurrentSongPosition());
        }
    }

    /**
     * Opens the current-track screen only when a song exists; with ID -1 the tap does nothing.
     */
    public void currentTrackPressed(View v)
    {
        Intent i;

        if (Global.mCurrentSongID != -1)
        {
            i = new Intent(this, ActivityCurrentTrack.class);
            startActivity(i);
        }
    }

    /**
     * Besides moving the pager, the tabs are updated directly, because onPageSelected does not
     * fire when the tapped section is already showing.
     */
    public void scrollToSection(View v)
    {
        switch (v.getId())
        {
            case R.id.playlist_imageview:
                mSectionPager.setCurrentItem(Const.PLAYLIST_INDEX);
                updateTabs(Const.PLAYLIST_INDEX);
                break;
            case R.id.songs_imageview:
                mSectionPager.setCurrentItem(Const.SONG_INDEX);
                updateTabs(Const.SONG_INDEX);
                break;
            case R.id.albums_imageview:
                mSectionPager.setCurrentItem(Const.ALBUM_INDEX);
                updateTabs(Const.ALBUM_INDEX);
                break;
            case R.id.artists_imageview:
                mSectionPager.setCurrentItem(Const.ARTIST_INDEX);
                updateTabs(Const.ARTIST_INDEX);
                break;
            case R.id.genres_imageview:
                mSectionPager.setCurrentItem(Const.GENRE_INDEX);
                updateTabs(Const.GENRE_INDEX);
                break;
            case R.id.settings_imageview:
                mSectionPager.setCurrentItem(Const.SETTING_INDEX);
                updateTabs(Const.SETTING_INDEX);
                break;
        }
    }

    /**
     * An empty name shows a toast and keeps the dialog open; if createPlaylist returns false the
     * name already exists, and the dialog also stays open.
     */
    public void createNewPlaylist(View v)
    {
        final InputDialog dialog = new InputDialog(this, R.style.Theme_MyDialog);
        dialog.setTitle("NEW PLAYLIST");

        dialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String playlistName = dialog.mRenameText.getText().toString();
                if (playlistName.length() == 0)
                {
                    Toast.makeText(ActivityHome.this, "Incorrect Name", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    PlaylistFragment playlistFrag = ((PlaylistFragment) mSectionAdapter.getItem(0));
                    if (playlistFrag.createPlaylist(ActivityHome.this, playlistName) == true)
                    {
                        dialog.dismiss();
                    }
                    else
                    {
                        Toast.makeText(ActivityHome.this, "A playlist with that name already exists.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Index 0 of the section adapter is the playlists page; its updateUI reloads what it shows.
     */
    public void updatePlaylistData()
    {
        PlaylistFragment playlistFrag = ((PlaylistFragment) mSectionAdapter.getItem(0));
        playlistFrag.updateUI();
    }

    // periodically refreshes the progress bar while the activity is resumed
    @Override
    public void run()
    {
        // Loop of the polling thread started in onResume; nothing here touches views directly.
        while (mThreadShouldRun)
        {
            try
            {
                // Polls about ten times a second. The loop ends once mThreadShouldRun is false, or
                // when onResume interrupts this thread because a new one replaces it.
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
                // Any exception, including the interrupt sent from onResume, ends this thread.
                return;
            }

            // Progress is posted only while bound; the posted runnable checks mService again
            // because onStop or a disconnect may clear it before the runnable runs.
            if (mBounded)
            {
                // set progress to progress bar
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ((mProgressBar != null) && (mService != null))
                        {
                            mProgressBar.setProgress(mService.getCurrentProgress());
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps mBounded, mService and the service's reference back to this activity consistent as the
     * binding comes and goes.
     */
    ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mBounded = false;
            // Drops the service's reference back to this activity when the connection is lost.
            mService.mActivityHome = null;
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mBounded = true;
            MusicService.LocalBinder mLocalBinder = (MusicService.LocalBinder) service;
            mService = mLocalBinder.getServerInstance();
            // Giving the service this activity lets the service call back into it while bound;
            // onStop and onServiceDisconnected clear it again.
            mService.mActivityHome = ActivityHome.this;

            // set progress
            mProgressBar.setProgress(mService.getCurrentProgress());
        }
    };
}
