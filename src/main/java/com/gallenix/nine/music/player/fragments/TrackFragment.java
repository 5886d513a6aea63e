/*
 * Renders one song of the shared current playlist as a page showing its title, artist, duration
 * and album art, picked by a position kept in the fragment's arguments. newInstance packs the
 * position into a Bundle, onCreate reads it back, and onViewCreated reads every field from
 * Global.mCurrentPlaylist at that index. The playlist must therefore hold that position when the
 * view is built.
 */
package com.gallenix.nine.music.player.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class TrackFragment extends Fragment {
    private int mPosition;

    /**
     * The position travels in the arguments because the framework re-creates fragments through the
     * empty constructor and restores only their arguments.
     */
    public static TrackFragment newInstance(int num) {
        TrackFragment f = new TrackFragment();

        final Bundle args = new Bundle();
        args.putInt("position", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
        }else {
            // With no arguments, the first song is shown.
            mPosition = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.current_track_row, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.current_track_row_title)).setTypeface(Global.mTypeFace);
        ((TextView) view.findViewById(R.id.current_track_row_title)).setText(Global.mCurrentPlaylist.getSongTitle(mPosition).toUpperCase());

        ((TextView) getView().findViewById(R.id.current_track_row_artist)).setTypeface(Global.mTypeFace);
        ((TextView) getView().findViewById(R.id.current_track_row_artist)).setText(Global.mCurrentPlaylist.getSongArtist(mPosition).toUpperCase());

        ((TextView) getView().findViewById(R.id.current_track_row_duration)).setTypeface(Global.mTypeFace);
        ((TextView) getView().findViewById(R.id.current_track_row_duration)).setText(Global.mCurrentPlaylist.getSongDuration(mPosition));

        String albumArtURL = Global.mCurrentPlaylist.getSongAlbumArt(mPosition);

        // A missing path and a file that cannot be decoded both fall back to the placeholder
        // artwork.
        if (albumArtURL != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(albumArtURL);

            if (bitmap != null) {
                ((ImageView)getView().findViewById(R.id.current_track_row_imageview)).setImageBitmap(bitmap);
            }else {
                ((ImageView)getView().findViewById(R.id.current_track_row_imageview)).setImageResource(R.drawable.artwork_no);
            }
        }else {
            ((ImageView)getView().findViewById(R.id.current_track_row_imageview)).setImageResource(R.drawable.artwork_no);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the drawable's callback and the image so the drawable no longer refers to the
        // view being torn down; a drawable is always set in onViewCreated.
        ImageView view = (ImageView) getView().findViewById(R.id.current_track_row_imageview);
        view.getDrawable().setCallback(null);
        view.setImageDrawable(null);

        super.onDestroyView();
    }
}
