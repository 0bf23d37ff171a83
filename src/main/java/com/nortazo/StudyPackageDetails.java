/*
 * Shows a fixed list of three study packages, each a title and an image URL, in a vertical
 * RecyclerView, and offers a buy button that opens the payment screen. onCreate runs initViews,
 * then loadPackages, then bindListeners: loadPackages needs the RecyclerView that initViews found,
 * and bindListeners needs the button found there too. The inner adapter reads the activity's
 * packages list on every bind, so the list is state that the adapter and the activity share.
 * Tapping a thumbnail opens FullScreenImage with that package's URL.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.careerflite.R;
import com.nortazo.edudiscussion.FullScreenImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudyPackageDetails extends Activity {
    private Button buyButton;
    private RecyclerView recyclerView;
    private List<HashMap<String, String>> packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.study_pkg_details);

        initViews();
        loadPackages();

        bindListeners();
    }

    private void initViews() {
        buyButton = (Button) findViewById(R.id.btnBuy);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadPackages() {
        TextView cText = (TextView) findViewById(R.id.center_text2);
        cText.setText("Correspondence Study Package");

        // Each entry is a map with the keys "title" and "url", which bindPackage reads back; a new
        // map is made for each entry so the three rows never share one object.
        packages = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("title", "Books for all subjects");
        map.put("url", "http://assets.example/bank_study_package_1.png");
        packages.add(map);

        map = new HashMap<>();
        map.put("title", "Advance books for all subjects");
        map.put("url", "http://assets.example/bank_study_package_2.png");
        packages.add(map);

        map = new HashMap<>();
        map.put("title", "Online test series");
        map.put("url", "http://assets.example/bank_study_package_3.png");
        packages.add(map);

        // The adapter is set only after the list is filled, so its first getItemCount already
        // returns 3.
        StudyPackageAdapter adapter = new StudyPackageAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class StudyPackageAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public PackageViewHolder inflateItem(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.study_pkg_item, parent, false);
            return new PackageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever returns a PackageViewHolder.
            bindPackage((PackageViewHolder) holder, position);
        }

        public void bindPackage(PackageViewHolder holder, final int position) {
            // ImageLoader.getInstance() is used as a shared image loader that loads the URL into the thumbnail view.
            ImageLoader.getInstance().displayImage(packages.get(position).get("url"), holder.thumbnail);
            holder.titleText.setText(packages.get(position).get("title"));

            // The listener keeps the position given at this bind, and it is replaced when the
            // holder is bound again for another row.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudyPackageDetails.this, FullScreenImage.class);
                    intent.putExtra("img", packages.get(position).get("url"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Looks up the row's image and title views once, so each later bind reuses them.
         */
        class PackageViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView thumbnail;

            PackageViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.ivStudyBook);
                titleText = (TextView) itemView.findViewById(R.id.tvBookTitle);
            }
        }
    }

    private void bindListeners() {
        buyButton.setOnClickListener(buyClickListener);
    }

    View.OnClickListener buyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only btnBuy is handled; any other view id falls to default and does nothing.
            switch (v.getId()) {
                case R.id.btnBuy:
                    Intent i = new Intent(StudyPackageDetails.this, StudyBookPayment.class);
                    i.putExtra("url", "https://www.studyapp.example/pay/index.php/Cli/pay_general_payment_student");
                    // The amount is sent as the string "999", not as a number, alongside the
                    // payment URL and a caller name.
                    i.putExtra("amount", "999");
                    i.putExtra("activity", "StudyPackageListActivity");
                    startActivity(i);
                    break;

                default:
                    break;
            }
        }
    };
}
