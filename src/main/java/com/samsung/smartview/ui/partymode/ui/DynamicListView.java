/*
 * Keeps the long-press drag of QueueDragAndSwapListView but swaps rows in the list given to
 * setList instead of going through the adapter, then redraws. Every constructor turns on the
 * long-press drag. addOnItemClickListener and removeOnItemClickListener switch edit-mode selection
 * on and off by installing or clearing one shared listener. Sideways removal still goes through
 * the base class to the adapter.
 */
package com.samsung.smartview.ui.partymode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.controller.dragndrop.QueueDragAndSwapListView;
import com.samsung.smartview.ui.partymode.adpater.PartyModePlayerListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Party-mode playlist: a long press picks an item up and dragging it over another row swaps the
 * two in the list given to {@link #setList}. In edit mode a tap toggles the item's selection.
 */
public class DynamicListView extends QueueDragAndSwapListView {

    /**
     * The caller's own list object, so each swap reorders it in place; while it is null, swaps do
     * nothing.
     */
    private List<ListItem> list;

    private final OnItemClickListener selectionClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getAdapter() instanceof PartyModePlayerListAdapter) {
                PartyModePlayerListAdapter adapter = (PartyModePlayerListAdapter) getAdapter();
                // The adapter keeps the selection state; notifying it redraws the toggled row at
                // once.
                adapter.onItemClicked(adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }
        }
    };

    public DynamicListView(Context context) {
        super(context);
        addOnLongClickListener();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnLongClickListener();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnLongClickListener();
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    public void addOnItemClickListener() {
        setOnItemClickListener(selectionClickListener);
    }

    public void removeOnItemClickListener() {
        setOnItemClickListener(null);
    }

    /**
     * Swaps two rows of the list and redraws.
     */
    @Override
    protected void swap(int from, int to) {
        // Positions outside the list are ignored. Example: with five items, a swap to position 5
        // returns without change.
        if (list == null || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return;
        }
        Collections.swap(list, from, to);
        // Any BaseAdapter is redrawn; the list itself has already been changed.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }
}
