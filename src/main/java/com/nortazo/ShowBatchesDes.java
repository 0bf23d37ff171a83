/*
 * Shows the schedules of one batch in an expandable list, with the title and batch id taken from
 * the intent that ShowBatchDetails starts. loadBatchDetails filters the schedule list held in
 * ContentCache by that id, hands the matches to BatchDetailsAdapter and opens every group.
 */
package com.nortazo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.api.BatchSchedule;
import com.nortazo.careerflite.R;
import com.nortazo.helper.ContentCache;

import java.util.ArrayList;
import java.util.List;

public class ShowBatchesDes extends AppCompatActivity{

    private static final String TAG = ShowBatchesDes.class.getSimpleName();
    private ExpandableListView expandableListView;
    private BatchDetailsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_batches_des);

        expandableListView = (ExpandableListView)findViewById(R.id.lvExp);
        TextView titleView = (TextView) findViewById(R.id.center_text2);

        titleView.setText(getIntent().getStringExtra("title"));

        loadBatchDetails();
    }

    private void loadBatchDetails(){
        Log.d(TAG, "loadBatchDetails: ");
        // ShowBatchDetails fills the cache from its last response; this screen fetches nothing
        // itself.
        List<BatchSchedule> batchDetailList = ContentCache.getOptions();
        Log.d(TAG, "loadBatchDetails: retrieved batch list : "+batchDetailList.toString());
        List<BatchSchedule> batchDetails = new ArrayList<BatchSchedule>();
        for(BatchSchedule schedule : batchDetailList){
            Log.d(TAG, "loadBatchDetails: "+schedule.getBatchId());
            if(schedule.getBatchId().equals(getIntent().getStringExtra("batch_id"))){
                batchDetails.add(schedule);
            }
        }

        if(batchDetails.size()>0) {
            adapter = new BatchDetailsAdapter(this, batchDetails);
            expandableListView.setAdapter(adapter);

            // Expands groups 0 to size minus one, one index per matching schedule; with three
            // matches, groups 0, 1 and 2 start open.
            for (int i = 0; i < batchDetails.size(); i++) {
                expandableListView.expandGroup(i);
            }

            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition);
                    }
                    // Returning true marks the click as handled, so the toggle above is the only
                    // expand or collapse that happens.
                    return true;
                }
            });
        } else {
            // Reached when no cached schedule has this batch id, for example after a later load
            // cleared the cache.
            Toast.makeText(this,"No information available for this batch",Toast.LENGTH_SHORT).show();
        }

    }
}
