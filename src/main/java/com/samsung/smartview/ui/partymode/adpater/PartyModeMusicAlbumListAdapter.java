/*
 * Adds only a constructor that passes the activity and a Media selection listener straight to
 * PartyModeMusicArtistListAdapter.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;

import com.samsung.smartview.multimedia.model.Media;

public class PartyModeMusicAlbumListAdapter extends PartyModeMusicArtistListAdapter {

    public PartyModeMusicAlbumListAdapter(Activity activity,
            PartyModeListAdapter.ListSelectionListener<Media> selectionListener) {
        super(activity, selectionListener);
    }

}
