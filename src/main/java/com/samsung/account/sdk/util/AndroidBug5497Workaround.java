/*
 * Shrinks a login activity's root view while the on-screen keyboard covers part of the window, and
 * restores it once the keyboard goes away. The constructor attaches a global layout listener to
 * each listed view. On each layout pass, the visible window height is compared with the last one
 * seen, and on a change that view's layout height is rewritten.
 */
package com.samsung.account.sdk.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.samsung.account.sdk.R;
import com.samsung.account.sdk.SamsungLoginActivity;

public class AndroidBug5497Workaround {

	// To use this class, simply invoke AndroidBug5497Workaround.assistActivity(this);

    public static void assistActivity (SamsungLoginActivity samsungLoginActivity) {
        new AndroidBug5497Workaround(samsungLoginActivity);
    }
    
    private static final int[] VIEW_IDS = new int[] {        
    	R.id.rootView,
    };

    private AndroidBug5497Workaround(SamsungLoginActivity samsungLoginActivity) {
    	
        for (int viewId : VIEW_IDS)
        {
        	ResizeChild child = new ResizeChild();

        	child.mView = samsungLoginActivity.findViewById(viewId);
        	child.mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					possiblyResizeChildOfContent(child);
				}
			});
        	child.mLayoutParams = child.mView.getLayoutParams();
            // This height may be a constant such as MATCH_PARENT rather than pixels, and the view
            // returns to it when the keyboard hides.
            child.mOrigHeight = child.mLayoutParams.height;
        }
    }

    private void possiblyResizeChildOfContent(ResizeChild child) {
        int usableHeightNow = computeUsableHeight(child.mView);
        // The first pass goes ahead unless the visible frame is zero high, since the previous
        // value starts at 0.
        if (usableHeightNow != child.mUsableHeightPrevious) {
            int usableHeightSansKeyboard = child.mView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root height 2000 and visible height 1200 give a difference of 800, which is
            // above 500, so the view becomes 1200 pixels tall. A difference of 100 stays under the
            // quarter and restores the original height.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // keyboard probably just became visible
                child.mLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                child.mLayoutParams.height = child.mOrigHeight;
            }
            child.mView.requestLayout();
            child.mUsableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
    
    private static class ResizeChild
    {
    	View mView = null;
    	int mUsableHeightPrevious = 0;
    	ViewGroup.LayoutParams mLayoutParams = null;
    	int mOrigHeight = 0;
    }
}
