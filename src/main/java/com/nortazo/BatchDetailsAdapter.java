/*
 * Feeds an expandable list from a list of batch schedules: each schedule becomes a group whose
 * header shows its batch date in bold, and expanding it shows a single child row with that
 * schedule's subject, time and faculty name. Group and child views both read the same list, using
 * the group position as the index.
 */
package com.nortazo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nortazo.api.BatchSchedule;
import com.nortazo.careerflite.R;

import java.util.List;

/**
 * One group per batch, titled with the schedule's batch date. Each group has exactly one child showing that
 * batch's subject, time and faculty.
 */
public class BatchDetailsAdapter extends BaseExpandableListAdapter {
    private static final String TAG = BatchDetailsAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held by reference exactly as passed to the constructor, and group positions are used
     * directly as indexes into it by getGroupCount, getChild and both view methods.
     */
    private List<BatchSchedule> batches;

    public BatchDetailsAdapter(Context context, List<BatchSchedule> batches) {
        this.context = context;
        this.batches = batches;
    }


    @Override
    public int getGroupCount() {
        return batches.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // With one child per group, the child position i1 is always 0, so getChild and
        // getChildView ignore it and read the schedule at group position i.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        // The group object is the date String, which getGroupView casts back. Changing this type
        // breaks that cast.
        return batches.get(i).getBatchDate();
    }

    @Override
    public Object getChild(int i, int i1) {
        return batches.get(i);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Always 0 here, because each group has a single child.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow an item if the list is reordered.
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        String groupTitle = (String) getGroup(i);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only inflated when no recycled view is offered; a recycled header is reused and only
            // its text is reset below.
            convertView = inflater.inflate(R.layout.list_item_batch_parent, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.textViewParent);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(groupTitle);

        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_batch_child, null);
        }

        // Applied on every bind, recycled views included, so every child row gets the same 12 px
        // top and 8 px bottom padding.
        convertView.setPadding(0, 12, 0, 8);
        TextView subjectView = (TextView) convertView.findViewById(R.id.tvSubject);
        TextView batchTimeView = (TextView) convertView.findViewById(R.id.tvBatchTime);
        TextView facultyView = (TextView) convertView.findViewById(R.id.tvFaculty);
        subjectView.setText(batches.get(i).getSubject());
        batchTimeView.setText(batches.get(i).getBatchTime());
        facultyView.setText(batches.get(i).getFacultyName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
