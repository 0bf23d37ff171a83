/*
 * Fills each list row with a menu entry's icon and title. Entries are read from the same list that
 * is handed to the base ArrayAdapter, so positions match between the two.
 */
package com.nortazo.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortazo.careerflite.R;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {
    private ArrayList<MenuItem> items;
    private LayoutInflater inflater;

    public MenuItemAdapter(Context context, ArrayList<MenuItem> items) {
        // The crop_selector layout given here is the same one that getView inflates for new rows.
        super(context,  R.layout.crop_selector, items);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list supplies one, so the layout is inflated only for
        // fresh rows.
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.crop_selector, null);
        }

        MenuItem item= items.get(position);
        if (item != null) {
            ((ImageView)convertView.findViewById(R.id.iv_icon)).setImageDrawable(  item.icon);
            ((TextView)convertView.findViewById(R.id.tv_name)).setText(item.title);
        } else {
            convertView = null;
        }

        return convertView;
    }
}
