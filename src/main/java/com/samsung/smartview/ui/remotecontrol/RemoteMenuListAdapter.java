/*
 * Inflates a row or reuses one, fills its text view with the item string in the light typeface,
 * hides its check view, and binds a click listener that reports the row's position. The callback
 * is optional and may be set after construction; setCallback returns the adapter so calls can be
 * chained.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.smartview.util.ResourceUtils;

/**
 * Rows of the remote's "More" menu. A menu has no selection, so each row's check view is hidden; a
 * tap reports the row's position to the callback.
 */
public class RemoteMenuListAdapter extends ArrayAdapter<String> {

    private final int layoutId;
    private final int textViewId;
    private final int checkViewId;
    /**
     * Null until setCallback is called; taps do nothing until then.
     */
    private SortingPopupCallback callback;

    public RemoteMenuListAdapter(Context context, int resource, int textViewResourceId, int checkViewResourceId,
            String[] objects) {
        super(context, resource, textViewResourceId, objects);
        layoutId = resource;
        textViewId = textViewResourceId;
        checkViewId = checkViewResourceId;
    }

    public RemoteMenuListAdapter setCallback(SortingPopupCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when no recycled one is given. The parent supplies layout
            // parameters, but the row is not attached to it.
            view = inflater.inflate(layoutId, parent, false);
        }
        TextView text = (TextView) view.findViewById(textViewId);
        text.setText(getItem(position));
        text.setTypeface(ResourceUtils.getLightTypeFace());
        View check = view.findViewById(checkViewId);
        // Layouts without the check view are accepted as they are.
        if (check != null) {
            check.setVisibility(View.GONE);
        }
        // A new listener is bound on every call, so a recycled row reports the position it shows
        // now, not the one it showed first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSelected(position);
                }
            }
        });
        return view;
    }

    public interface SortingPopupCallback {
        public void onSelected(int selectedPosition);
    }
}
