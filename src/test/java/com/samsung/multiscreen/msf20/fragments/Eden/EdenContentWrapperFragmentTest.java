package com.samsung.multiscreen.msf20.fragments.Eden;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.adapters.eden.EdenContentRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApp;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.smartview.app.ProgramBScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * TV apps and content rows: the TV's apps and picks are shown; an app and a pick launch on the TV, a channel
 * tile tunes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EdenContentWrapperFragmentTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void appsAndContentLaunchOnTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        final RecyclerView[] rows = new RecyclerView[1];
        ConnectedProgram.await("content rows", new Callable<Boolean>() {
            public Boolean call() {
                rows[0] = main.findViewById(R.id.rv_content_body);
                return rows[0] != null && rows[0].getChildCount() > 2;
            }
        });
        // First page: the first app of the TV, its launch button, its section and its picks.
        RecyclerView list = rows[0];
        list.layout(0, 0, 1080, 4000);
        assertEquals("Recommended", ((TextView) list.getChildAt(1).findViewById(R.id.tv_eden_header1)).getText().toString());
        assertEquals("Netflix pick 1", ((TextView) list.getChildAt(2).findViewById(R.id.tv_eden_title)).getText().toString());
        // The app's launch button: Netflix is started by its deep link id.
        list.getChildAt(0).findViewById(R.id.iv_eden_content).performClick();
        ConnectedProgram.awaitCommand("app launch 11101200001 DEEP_LINK ");
        // A pick, tapped in the middle of its tile, launches that content in the app.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        ProgramBScreens.tap(main, list.getChildAt(2));
        ConnectedProgram.awaitCommand("app launch 11101200001 DEEP_LINK netflix content-11101200001-1");

        // The last app, the TV's cable box, shows its channels; a channel tile tunes the TV.
        final ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(EdenContentWrapperFragment.app_count - 1);
        final ArrayList<View> titles = new ArrayList<View>();
        ConnectedProgram.await("channel tiles", new Callable<Boolean>() {
            public Boolean call() {
                pager.findViewsWithText(titles, "News 7", View.FIND_VIEWS_WITH_TEXT);
                return !titles.isEmpty();
            }
        });
        ((View) titles.get(0).getParent()).findViewById(R.id.iv_eden_content).performClick();
        ConnectedProgram.awaitCommand("tune " + ConnectedProgram.tv().tuneUrl("7"));
    }

    @Test
    public void viewingTileHidesNoOtherTile() {
        // A row whose first tile is one the TV is "viewing": the other two tiles each show once.
        String tile = "{\"appType\":\"%s\",\"title\":\"%s\",\"icon\":\"http://127.0.0.1:9/%s.png\"}";
        EdenApp app = new EdenApp(new Gson().fromJson("{\"name\":\"App\",\"appId\":\"1\",\"accelerators\":[{\"title\":\"Row\",\"section\":["
                + String.format(tile, "viewing", "Now", "n") + "," + String.format(tile, "native", "Pick 1", "a") + ","
                + String.format(tile, "native", "Pick 2", "b") + "]}]}", EdenLauncherApp.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EdenProvider tv = (EdenProvider) Proxy.newProxyInstance(EdenProvider.class.getClassLoader(),
                new Class<?>[] {EdenProvider.class}, (proxy, method, args) -> null);
        EdenContentRecyclerViewAdapter adapter = new EdenContentRecyclerViewAdapter(activity, app, tv);
        FrameLayout parent = new FrameLayout(activity);
        String shown = "";
        for (int position = 2; position < 4; position++) {
            EdenContentRecyclerViewAdapter.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            shown += ((TextView) holder.itemView.findViewById(R.id.tv_eden_title)).getText() + ";";
        }
        assertEquals("Pick 1;Pick 2;", shown);
    }
}
