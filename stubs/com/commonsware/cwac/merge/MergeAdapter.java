// Stand-in for cwac-merge's MergeAdapter: a ListAdapter that shows the views and the adapters'
// rows added to it, one part after another in the order they were added. A part can be hidden
// and shown again with setActive; changes in a part's data are passed on to the list.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private static class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }

        int count() {
            return !active ? 0 : adapter != null ? adapter.getCount() : 1;
        }

        int typeCount() {
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /** Adds a single view as one row (not clickable). */
    public void addView(View view) {
        pieces.add(new Piece(null, view));
        notifyDataSetChanged();
    }

    /** Adds all rows of an adapter. */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Shows or hides the rows of an adapter added before. */
    public void setActive(ListAdapter adapter, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    /** Shows or hides a view added before. */
    public void setActive(View view, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.view == view) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece piece : pieces) {
            total += piece.count();
        }
        return total;
    }

    /** The part holding list position {@code position}; {@code pos[0]} becomes the row within it. */
    private Piece find(int position, int[] pos) {
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                pos[0] = position;
                return piece;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        int[] pos = new int[1];
        Piece piece = find(position, pos);
        if (piece == null) {
            return null;
        }
        return piece.adapter != null ? piece.adapter.getItem(pos[0]) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        int[] pos = new int[1];
        Piece piece = find(position, pos);
        return piece != null && piece.adapter != null ? piece.adapter.getItemId(pos[0]) : -1;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Piece piece : pieces) {
            total += piece.typeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        int[] pos = new int[1];
        Piece target = find(position, pos);
        for (Piece piece : pieces) {
            if (piece == target) {
                if (piece.adapter == null) {
                    return offset;
                }
                int type = piece.adapter.getItemViewType(pos[0]);
                return type < 0 ? type : offset + type;
            }
            offset += piece.typeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] pos = new int[1];
        Piece piece = find(position, pos);
        return piece != null && piece.adapter != null && piece.adapter.isEnabled(pos[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] pos = new int[1];
        Piece piece = find(position, pos);
        if (piece == null) {
            return null;
        }
        return piece.adapter != null ? piece.adapter.getView(pos[0], convertView, parent) : piece.view;
    }
}
