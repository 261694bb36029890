/*
 * Shows the user's apps in a three-column grid. getInstance stores the data manager and provider
 * in static fields that every instance shares, and no fragment arguments are used. onCreateView
 * passes both values straight to the grid adapter, so getInstance must run before the view is
 * created, and the latest call decides the data for every instance.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.eden.EdenMyAppsRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

public class EdenMyAppsFragment extends Fragment {

    /**
     * Static, so a later getInstance call replaces the manager and provider used by any instance
     * that creates its view afterwards.
     */
    static EdenDataManager edenDataManager;
    static EdenProvider edenProvider;

    private static final String TAG = EdenMyAppsFragment.class.getSimpleName();

    public static EdenMyAppsFragment getInstance(EdenDataManager edenDataManager, EdenProvider edenProvider) {

        EdenMyAppsFragment edenContentFragment = new EdenMyAppsFragment();
        EdenMyAppsFragment.edenDataManager = edenDataManager;
        EdenMyAppsFragment.edenProvider = edenProvider;
        return edenContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_content_body, container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_content_body);
        // Disabling nested scrolling stops the grid from passing scroll events on to an enclosing
        // scrolling parent.
        rv.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanCount(spanCount);
        rv.addItemDecoration(new ItemDecoration());
        rv.setLayoutManager(gridLayoutManager);
        // The adapter is built from the static fields at view-creation time, so it uses whatever
        // the latest getInstance call stored.
        rv.setAdapter(new EdenMyAppsRecyclerViewAdapter(getActivity(), edenProvider, edenDataManager));

        return view;
    }

    /**
     * Gives each cell the same right and bottom gap, so spacing between columns matches spacing
     * between rows; no offset is added on the left or top.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
        }
    }

    private static final int spanCount = 3;
}
