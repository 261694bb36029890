package com.samsung.smartview.ui.partymode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.partymode.adpater.PartyModePlayerListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Party-mode playlist: a long press picks an item up and dragging it over another row swaps the
 * two in the list given to {@link #setList}. In edit mode a tap toggles the item's selection.
 */
public class DynamicListView extends ListView {

    private List<ListItem> list;

    private int dragPosition = INVALID_POSITION;

    private final OnItemClickListener selectionClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getAdapter() instanceof PartyModePlayerListAdapter) {
                PartyModePlayerListAdapter adapter = (PartyModePlayerListAdapter) getAdapter();
                adapter.onItemClicked(adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }
        }
    };

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setPressed(true);
                return true;
            }
        });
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    int over = pointToPosition((int) event.getX(), (int) event.getY());
                    if (over != INVALID_POSITION && over != dragPosition) {
                        swap(dragPosition, over);
                        dragPosition = over;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    dragPosition = INVALID_POSITION;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps two rows of the list and redraws.
     */
    void swap(int from, int to) {
        if (list == null || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return;
        }
        Collections.swap(list, from, to);
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }
}
