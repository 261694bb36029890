/*
 * Shows the content of one app as a single-column vertical list. getInstance stores the data
 * manager and provider in static fields that every instance shares, and puts only the app id into
 * the fragment arguments. onCreate turns that id back into an EdenApp, and onCreateView builds the
 * list only when that lookup succeeded. getInstance must run before onCreate, because the lookup
 * reads the static manager.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.EdenContentRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

public class EdenContentFragment extends Fragment {

    /**
     * Static, so the latest getInstance call sets the manager for every instance; if it is still
     * null when onCreate runs, edenApp stays null and the view is left empty.
     */
    static EdenDataManager edenDataManager;
    static EdenProvider edenProvider;

    private static final String APP_ID = "contentPartnerId";

    private EdenApp edenApp;

    public static EdenContentFragment getInstance(EdenDataManager edenDataManager, EdenProvider edenProvider, EdenApp edenApp) {
        Bundle args = new Bundle();
        // Only the id travels in the arguments; the EdenApp object itself is looked up again in
        // onCreate.
        args.putString(APP_ID, edenApp.getAppId());
        EdenContentFragment.edenDataManager = edenDataManager;
        EdenContentFragment.edenProvider = edenProvider;
        EdenContentFragment edenContentFragment = new EdenContentFragment();
        edenContentFragment.setArguments(args);
        return edenContentFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Look up the EdenApp by the id passed in the arguments
        if (edenDataManager != null) {
            this.edenApp = edenDataManager.getEdenAppById(getArguments().getString(APP_ID));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_content_body, container, false);
        // If the id did not resolve to an app, the inflated layout is returned with no layout
        // manager or adapter attached.
        if(edenApp !=null ) {

            RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_content_body);
            // Disabling nested scrolling stops the list from passing scroll events on to an
            // enclosing scrolling parent.
            rv.setNestedScrollingEnabled(false);
            rv.addItemDecoration(new ItemDecoration());
            // The second constructor argument is the orientation, and spanCount's value of 1
            // equals StaggeredGridLayoutManager.VERTICAL, so this gives one column that scrolls
            // vertically.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(spanCount, spanCount);
            gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            rv.setLayoutManager(gridLayoutManager);
            rv.setAdapter(new EdenContentRecyclerViewAdapter(getActivity(), edenApp, edenProvider));
        }
        return view;
    }

    /**
     * Gives every item a right and a bottom offset and nothing on the left or top, reading both
     * dimensions each time an item is laid out.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_8dp_w);
        }
    }

    private static final int spanCount = 1;
}
