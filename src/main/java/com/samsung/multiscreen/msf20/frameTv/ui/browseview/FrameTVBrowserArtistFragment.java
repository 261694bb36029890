/*
 * Shows one tab of categories in a vertical RecyclerView, with an alphabet index list beside it
 * that scrolls to the first category starting with a tapped letter. getInstance stores the tab
 * position, and onCreateView picks the category type from it and wires both adapters. A letter tap
 * goes from AlphabetAdapter to getPositionForSection, which looks the letter up in a precomputed
 * letter-to-index map. It then goes to goToSelectedSection, which scrolls the shared
 * mRecyclerView. Two header images either close this fragment through the host or finish the
 * activity, so the host must be a FrameTVActivity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.categoryview.FrameTVContentRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameTVBrowserArtistFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Tab index read from the arguments in onCreateView; 0 selects category type 4, and any other
     * value selects type 3.
     */
    private int mTabPosition;

    public static FrameTVBrowserArtistFragment getInstance(int position) {
        FrameTVBrowserArtistFragment f = new FrameTVBrowserArtistFragment();
        Bundle args = new Bundle();
        args.putInt("tab name key", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabPosition = getArguments().getInt("tab name key");
        View view = inflater.inflate(R.layout.frametv_artist_browse_frament, container, false);
        ImageView exitArtwork = (ImageView) view.findViewById(R.id.frametv_artwork_exit);
        exitArtwork.setOnClickListener(this);

        ImageView backToEden = (ImageView) view.findViewById(R.id.frametv_back_to_eden);
        backToEden.setOnClickListener(this);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_artist_browse_recyclerview);

        // The index is filled with the 26 capital letters A to Z but is hidden right away, so it
        // takes no space unless code makes it visible.
        ListView indexer = (ListView) view
                .findViewById(R.id.frametv_artist_indexer);

        List<Character> lettersy = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            lettersy.add("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
        }

        indexer.setAdapter(new AlphabetAdapter(getContext(), lettersy));
        indexer.setVisibility(View.GONE);

        // The chosen type goes both to the RecyclerView adapter and to getCategories, so the two
        // always describe the same category set.
        int type = 3;
        if (mTabPosition == 0) {
            type = 4;
        }

        FrameTVContentRecyclerViewAdapter recyclerAdapter = new FrameTVContentRecyclerViewAdapter(type,
                ((FrameTVActivity) getActivity()),
                FrameTVContentsDataManager.getCategories(type));

        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(recyclerAdapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.frametv_artwork_exit:
                ((FrameTVActivity) getActivity()).closeFragment("FrameTVBrowserArtistFragmentTAG");
                break;
            case R.id.frametv_back_to_eden:
                // Finishes the whole activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * Feeds the letter index list and maps each letter to a row of the category list. Its sections
     * are the letters as one-character strings, and the map is built once in the constructor from
     * the type 3 category names.
     */
    private class AlphabetAdapter<T> extends ArrayAdapter<T> implements
            SectionIndexer {

        private ArrayList<String> myElements;
        private String[] sections;
        private HashMap<String, Integer> mAlphaIndexerMap;
        /**
         * Position of the letter last tapped; it starts at 0, so "A" is drawn large before any
         * tap.
         */
        private int mSelectedPosition;


        public AlphabetAdapter(Context mContext, List<T> objects) {
            super(mContext, 0, objects);
            this.myElements = (ArrayList<String>) objects;
            this.sections = new String[myElements.size()];

            // The list holds Characters, so avoid the implicit String cast
            for (int i = 0; i < myElements.size(); i++) {
                // Casting to Object makes String.valueOf call the element's own toString, so each
                // Character becomes a one-letter string such as "A".
                sections[i] = String.valueOf((Object) myElements.get(i));
            }
            mAlphaIndexerMap = new HashMap<>();

            int type = 3;
            String[] names = FrameTVContentsDataManager.getCategories(type);

            // With no categories the map stays empty, so every letter later resolves to
            // DEFAULT_INDEX_VALUE and taps do not scroll.
            if (names == null) {
                Log.i("FrameTVBrowserArtistFragment", "AlphabetAdapter : names are null");
                return;
            }

            // Walking from the end lets an earlier index overwrite a later one for the same first
            // letter, so each letter maps to its first category. For example, names at 0 and 2
            // that both start with "B" put B→2 and then B→0. The key is case sensitive, so a name
            // starting with "b" does not match the section "B".
            for (int i = names.length - 1; i >= 0; i--) {
                String element = FrameTVContentsDataManager.getCategoryName(names[i], type);
                Log.d("AlphabetAdapter", "newPoistion : element : " + element + ", element.substring(0, 1) : " + element.substring(0, 1));
                mAlphaIndexerMap.put(element.substring(0, 1), i);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // vi = layout inflater object showing the indexed layout
            View vi = convertView;
            // Reuses the recycled row when the ListView passes one in and inflates a new row only
            // when none exists.
            if (vi == null) {
                vi = LayoutInflater.from(getContext()).inflate(
                        R.layout.frametv_artist_alphabet, parent, false);
            }
            TextView tv = (TextView) vi
                    .findViewById(R.id.frametv_artist_name_index);

            Log.d("AlphabetAdapter", "newPoistion 22: TEXT : " + sections[position] + ", mAlphaIndexerMap.get(sections[sectionIndex] : " + mAlphaIndexerMap.get(sections[position]));
            tv.setText(sections[position]);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped letter and scrolls, then redraws every row so the larger
                    // text size moves to the new selection.
                    mSelectedPosition = position;
                    goToSelectedSection(getPositionForSection(position));
                    notifyDataSetChanged();
                }
            });

            // The selected letter is drawn at size 17 and the others at 12. Both sizes are set on
            // every bind because rows are reused.
            if (mSelectedPosition == position) {
                tv.setTextSize(17);
            } else {
                tv.setTextSize(12);
            }

            return vi;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {

            // A letter that starts no category returns DEFAULT_INDEX_VALUE, which
            // goToSelectedSection takes as "do not scroll".
            if (mAlphaIndexerMap.get(sections[section]) != null) {
                return mAlphaIndexerMap.get(sections[section]);
            }

            return FrameTVConstants.DEFAULT_INDEX_VALUE;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    private void goToSelectedSection(final int newPoistion) {
        Log.d("AlphabetAdapter", "newPoistion : " + newPoistion);

        if (newPoistion != FrameTVConstants.DEFAULT_INDEX_VALUE) {
            // Posting defers the scroll to the view's message queue, so it runs after the current
            // touch event and any pending layout.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(newPoistion);
                }
            });
        }
    }
}
