/*
 * Adds drag-to-reorder and drag-to-remove to a ListView. A long press stores the row's position in
 * dragPosition. While that is set, onTouchEvent treats each move as a drag: it swaps the held row
 * with the row under the finger and follows it. On release it checks how far the finger moved
 * sideways from where the gesture began. Subclasses change what a swap does by overriding swap. A
 * removal reaches the adapter only if the adapter implements QueueListRemoveListener.
 */
package com.samsung.smartview.ui.multimedia.controller.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samsung.smartview.ui.multimedia.adapter.PlayListAdapter;

/**
 * Playlist whose rows can be reordered: a long press picks a row up, dragging it over another row
 * swaps the two (PlayListAdapter.onDrop), and dragging it sideways past half the list's width
 * removes it ({@link QueueListRemoveListener#onRemove}).
 */
public class QueueDragAndSwapListView extends ListView {

    /**
     * Position of the held row, or INVALID_POSITION when no drag runs. It is moved along with each
     * swap, so it always names the held row's current position.
     */
    private int dragPosition = INVALID_POSITION;

    /**
     * X of the last ACTION_DOWN, the origin for the sideways distance that decides removal.
     */
    private float downX;

    public QueueDragAndSwapListView(Context context) {
        super(context);
    }

    public QueueDragAndSwapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueueDragAndSwapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets a long press start a drag.
     */
    public void addOnLongClickListener() {
        // Dragging works only after this is called; this class's constructors do not call it.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setPressed(true);
                // Returning true consumes the long press, so the list performs no item click for
                // it.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    int over = pointToPosition((int) event.getX(), (int) event.getY());
                    if (over != INVALID_POSITION && over != dragPosition) {
                        // Example: dragging row 2 over row 3 swaps them and dragPosition becomes
                        // 3; moving on over row 4 swaps 3 and 4 next.
                        swap(dragPosition, over);
                        dragPosition = over;
                    }
                    // Consumed so the list does not scroll or select while a row is held.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    // Example: a width of 720 gives a limit of 360 (integer division), so
                    // releasing 400 px left or right of the down point removes the row.
                    // ACTION_CANCEL only ends the drag.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 2) {
                        remove(dragPosition);
                    }
                    dragPosition = INVALID_POSITION;
                    return true;
                }
                break;
            default:
                break;
        }
        // Outside a drag the list keeps its normal touch behaviour.
        return super.onTouchEvent(event);
    }

    /**
     * Swaps two rows and redraws.
     */
    protected void swap(int from, int to) {
        ListAdapter adapter = getAdapter();
        // With any other adapter a swap changes nothing.
        if (adapter instanceof PlayListAdapter) {
            ((PlayListAdapter) adapter).onDrop(from, to);
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    void remove(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof QueueListRemoveListener) {
            ((QueueListRemoveListener) adapter).onRemove(position);
        }
    }
}
