/*
 * Abstract support-library fragment requiring subclasses to detach scroll listeners and refresh on
 * demand.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
   
   public abstract void removeScrollListeners();
   
   public abstract void updateFragment();
    
}
