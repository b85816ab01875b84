/*
 * Lists ringtone names from a string array, each row with a play/pause button and a set-as button,
 * and plays the matching raw sound with MediaPlayer. onCreateView builds one map per name, wraps
 * the maps in MyAdapter, fills the resource-id table and requests a banner ad and an interstitial
 * ad. The fragment and the adapter share the playback state: mp and clickplay say whether a player
 * is running, and the adapter's buttonState picks each row's icon whenever notifyDataSetChanged
 * redraws the list. The set-as button opens dialog_setting with the row position, and that
 * activity maps the position through its own copy of the same resource table.
 */
package com.evnelia.iphoneringtone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Song_all extends ListFragment {
    Songs songlist;
    private MediaPlayer mp;
    private String[] songnames;
    /**
     * True only between a successful mp.start and either a stop tap or completion. At most one
     * player runs, because any play tap while this is true stops playback instead of starting a
     * second one.
     */
    private boolean clickplay = false;
    /**
     * Row count taken from the names array. It must be assigned before MyAdapter is built, because
     * the adapter sizes buttonState from it.
     */
    private int song_no = 0;
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private ArrayList<HashMap<String, String>> allsongList;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts playback starts across all rows, for the every-fifth-start interstitial rule.
     */
    private int playCount = 0;
    private SessionManager session;
    private TextView bannerimg;

    public Fragment_Song_all() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_song_list, container, false);

        songnames = getResources().getStringArray(R.array.songs_name_array);
        song_no = songnames.length;
        // A fresh list is made on each view creation. updateListView only appends, so running it
        // again on the same list would duplicate every row.
        allsongList = new ArrayList<>();

        session = new SessionManager(getContext());
        bannerimg = v.findViewById(R.id.title);

        // updateListView runs after song_no and allsongList are ready. loadsongs can come after it
        // because songlist is only read inside click handlers.
        updateListView();
        loadsongs();

        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        bannerimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.freeringtones.ring"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    public void updateListView() {

        for (int i = 0; i < song_no; i++) {
            // The row index becomes the id string, so the fourth name gets "3". That number is
            // also its index into the Songs resource table.
            String id = Integer.toString(i);
            String name = songnames[i];
            HashMap<String, String> song = new HashMap<>();
            song.put(TAG_ID, id);
            song.put(TAG_NAME, name);
            allsongList.add(song);
        }
        updateList();
    }

    private void updateList() {
        // Only R.id.song_name is listed as a target view, so only the name is displayed. The id
        // stays in each map, where the set-as handler reads it through getItem.
        ListAdapter adapter = new MyAdapter(
                getActivity(), allsongList,
                R.layout.single_list, new String[]{TAG_NAME, TAG_ID}, new int[]{R.id.song_name});
        setListAdapter(adapter);
    }


    public void loadsongs() {
        songlist = new Songs(new int[]{R.raw.m1, R.raw.m2, R.raw.n1, R.raw.n2, R.raw.n3, R.raw.n4, R.raw.n5, R.raw.n6,
                R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s3x, R.raw.s3m, R.raw.s4, R.raw.s5, R.raw.s6, R.raw.s7, R.raw.s8, R.raw.s9,
                R.raw.s10, R.raw.s10x, R.raw.s11, R.raw.s12, R.raw.s13, R.raw.s14, R.raw.s15, R.raw.s16, R.raw.s17, R.raw.s18,
                R.raw.s19, R.raw.s20, R.raw.s21});
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });
        return interstitialAd;
    }

    private void showInterstitial() {
        // The Handler uses the calling thread's looper, here the main thread from a click. The ad
        // is checked again after the 1000 ms delay because its state may change in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }, 1000);
    }


    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();

        mInterstitialAd.loadAd(adRequest);
    }


    private class MyAdapter extends SimpleAdapter {

        /**
         * One play/pause flag per row, indexed by list position. It belongs to the adapter, so a
         * new adapter starts with every row showing play.
         */
        boolean[] buttonState = new boolean[song_no];
        Button playbtn;
        /**
         * Row whose flag the last start set, so the stop branch can clear it even when a different
         * row's button was tapped.
         */
        int prevplayposition = 0;

        private MyAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // super.getView reuses convertView and binds the name. Listeners are set again on each
            // call so that the captured position matches the row this view now shows.
            View itm = super.getView(position, convertView, parent);
            playbtn = itm.findViewById(R.id.playbtn);
            final Button setas = itm.findViewById(R.id.setasbtn);

            playbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int songid = songlist.getSongid(position);

                    try {
                        // While something plays, a tap on any row's button only stops playback,
                        // and a second tap is needed to start the tapped row.
                        if (clickplay) {
                            if (!mInterstitialAd.isLoaded()) {

                                loadInterstitial();
                            }

                            buttonState[prevplayposition] = false;
                            buttonState[position] = false;
                            // mp is set here because clickplay becomes true only after create and
                            // start. Releasing it means the next start builds a new player.
                            mp.stop();
                            mp.release();

                            clickplay = false;
                            notifyDataSetChanged();
                        } else {

                            playCount = playCount + 1;
                            // The ad check falls on starts 5, 10, 15 and so on. On start 5 with an
                            // ad loaded, the ad appears about one second later, while playback
                            // still begins at once.
                            if (playCount % 5 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    showInterstitial();
                                }
                            }
                            prevplayposition = position;
                            buttonState[position] = true;

                            // MediaPlayer.create returns a prepared player for the raw resource
                            // id. Any exception in this block is only printed by the catch below.
                            mp = MediaPlayer.create(getContext(), songid);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // This mp is the callback's parameter, the finished player,
                                    // and it shadows the field. Releasing it and clearing the
                                    // flags puts the row back to the play icon.
                                    mp.release();
                                    buttonState[position] = false;
                                    clickplay = false;
                                    notifyDataSetChanged();

                                    if (!mInterstitialAd.isLoaded()) {
                                        loadInterstitial();
                                    }
                                }
                            });

                            mp.start();
                            clickplay = true;
                            notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            setas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> aSong = (Map<String, String>) getItem(position);

                    String songid = aSong.get("id");
                    Intent i = new Intent(getContext(), dialog_setting.class);
                    i.putExtra("id", songid);
                    i.putExtra("pos", position);
                    // dialog_setting derives the sound from the "pos" extra.
                    startActivityForResult(i, 2);
                }
            });

            // The icon is set on every getView call, because a recycled row view would otherwise
            // keep the icon of the row it showed before.
            if (!buttonState[position]) {
                playbtn.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_icons8_play_96));
            } else if (buttonState[position]) {
                playbtn.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_icons8_pause_96));
            }
            return itm;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A track still playing is stopped with the screen.
        if (clickplay) {
            mp.stop();
            mp.release();
            clickplay = false;
        }
    }
}
