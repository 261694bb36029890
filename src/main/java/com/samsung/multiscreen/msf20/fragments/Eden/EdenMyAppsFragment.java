package com.samsung.multiscreen.msf20.fragments.Eden;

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

/**
 * Three-column grid of Eden apps. The data manager and provider are static fields set by
 * getInstance, so the latest call applies to every instance.
 */
public class EdenMyAppsFragment extends Fragment {

    private static final String TAG = EdenMyAppsFragment.class.getSimpleName();
    static EdenDataManager edenDataManager;
    static EdenProvider edenProvider;
    private static final int spanCount =3;


    public static EdenMyAppsFragment getInstance(EdenDataManager edenDataManager, EdenProvider edenProvider){
        EdenMyAppsFragment fragment = new EdenMyAppsFragment();
        EdenMyAppsFragment.edenDataManager = edenDataManager;
        EdenMyAppsFragment.edenProvider = edenProvider;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_body, container, false);

        RecyclerView contentRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content_body);
        contentRecyclerView.setNestedScrollingEnabled(false);

        // 3-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanCount(spanCount);

        contentRecyclerView.addItemDecoration(new ItemDecoration());
        contentRecyclerView.setLayoutManager(layoutManager);

        // Without a data manager, no adapter is set and the grid stays empty.
        if(edenDataManager != null) {
            EdenMyAppsRecyclerViewAdapter adapter = new EdenMyAppsRecyclerViewAdapter(getActivity(), edenProvider, edenDataManager);
            contentRecyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Uses the same dimension for the right and bottom gaps, so items are evenly spaced. No left
     * or top offset is added.
     */
    private static class ItemDecoration extends  RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
        }
    }
}
