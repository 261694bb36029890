package com.samsung.multiscreen.msf20.fragments.Eden;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pv.util.Log;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.eden.EdenContentRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

/**
 * Shows one Eden app's content as a single-column staggered list. Only the app id travels in the
 * arguments; the data manager and provider sit in static fields shared by every instance.
 */
public class EdenContentBodyFragment extends Fragment{

    private static final String TAG = EdenContentBodyFragment.class.getSimpleName();
    private EdenApp edenApp;
    static EdenProvider edenProvider;
    static EdenDataManager edenDataManager;
    private static final String APP_ID = "contentPartnerId";
    private static final int spanCount = 1;

    /**
     * Each call replaces the static data manager and provider for all existing instances, so the
     * most recent call wins.
     */
    public static EdenContentBodyFragment getInstance(EdenDataManager edenDataManager, EdenProvider edenProvider, EdenApp app){
        Bundle args = new Bundle();
        args.putString(APP_ID, app.getAppId());
        EdenContentBodyFragment.edenDataManager = edenDataManager;
        EdenContentBodyFragment.edenProvider = edenProvider;
        EdenContentBodyFragment fragment = new EdenContentBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no data manager set, edenApp stays null and onCreateView returns the bare layout.
        if(edenDataManager != null)
            edenApp = edenDataManager.getEdenAppById(getArguments().getString(APP_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_body, container, false);

        // Without a resolved app, no layout manager or adapter is attached, so the list stays
        // empty.
        if(edenApp == null)
            return rootView;

        Log.d(TAG, "onCreateView " + edenApp.getAppName());

        RecyclerView contentRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content_body);
        contentRecyclerView.setNestedScrollingEnabled(false);
        contentRecyclerView.addItemDecoration(new ItemDecoration());

        // Single column Staggered grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(
                StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        contentRecyclerView.setLayoutManager(layoutManager);
        EdenContentRecyclerViewAdapter adapter = new EdenContentRecyclerViewAdapter(getActivity(), edenApp, edenProvider);

        contentRecyclerView.setAdapter(adapter);

        return rootView;
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_8dp_w);
        }

    }
}
