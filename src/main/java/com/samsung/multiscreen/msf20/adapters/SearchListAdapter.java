/*
 * Shows a list of strings, one per row, using the search list row layout.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<String> {

    private Context context;
    private TextView400 textView;
    List<String> values = null;

    public SearchListAdapter(Context context, List<String> values) {
        super(context, -1, values);
        this.values = values;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call without using convertView. The textView field ends
        // up pointing at the most recently bound row's view, and each row's tag is its own text
        // view.
        View rowView = inflater.inflate(R.layout.search_list_view_row, null);
        textView = (TextView400) rowView.findViewById(R.id.search_list_view_single_row);
        textView.setText(values.get(position));
        rowView.setTag(textView);

        return rowView;
    }


}
