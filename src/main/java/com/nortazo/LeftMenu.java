/*
 * Builds the side menu shown by a LeftAndRightActivity. The header shows the user's name and
 * picture from the "user" shared preferences, and a publish button that appears only for a fixed
 * list of admin emails. Below it is a list of home elements read from AppDatabase. onCreateView
 * inflates the layout, binds views, loads user info, wires the header clicks, then loads and
 * filters menuItems before installing MenuAdapter. That adapter reads the same list to draw each
 * row and to decide where a tap leads, starting an activity, a sync screen or a dialog based on
 * account status, local data counts or network state.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.HomeElement;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.PostListActivity;
import com.nortazo.helper.AppHelper;
import com.nortazo.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host must be a LeftAndRightActivity, because onResume casts getActivity() to that type and
 * any other host would throw ClassCastException there.
 */
public class LeftMenu extends Fragment {

    private static final String TAG = LeftMenu.class.getSimpleName();

    RelativeLayout topLine = null;
    private RoundedImageView userImage = null;
    LeftAndRightActivity activity = null;
    View rootView = null;
    int position = 0;
    /**
     * Set by loadUserInfo and read again by every row's tap listener for "account_status", so
     * loadUserInfo must run before any row can be tapped.
     */
    private SharedPreferences userPrefs;
    private TextView userNameText;
    private ImageButton publishButton;
    private LinearLayout aboutUsLayout;
    private ImageLoader imageLoader;
    /**
     * Holds the value of getPostCountByCommunity("445"); a value of zero or less drops the row
     * with id 240 before the adapter is built.
     */
    private long pending445 = 0;
    /**
     * Written by loadUserInfo and read once in onCreateView to show or hide publishButton, so the
     * check only reflects the email stored when the view was created.
     */
    private boolean isAdmin = false;

    private RecyclerView recyclerView;
    /**
     * Shared with MenuAdapter, which indexes it by adapter position both when binding and when a
     * row is tapped, so its order and size define the rows on screen.
     */
    private List<HomeElement> menuItems;
    private MenuAdapter adapter;

    /**
     * Re-reads the host activity and runs bindViews again, which repeats the view lookups on the
     * existing rootView and gives recyclerView a fresh LinearLayoutManager; the adapter set in
     * onCreateView is kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.activity = (LeftAndRightActivity) getActivity();
        bindViews();

    }

    /**
     * Order matters: bindViews must run before loadUserInfo, which writes into userNameText and
     * userImage, and before setClickListeners; loadUserInfo must run before the isAdmin check. The
     * layout is inflated with a null parent, so the root's layout_ attributes from XML are not
     * applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.left_menu, null);
        bindViews();
        loadUserInfo();
        setClickListeners();

        if (isAdmin) {
            Log.d(TAG, "appAdminId  matched");
            publishButton.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "appAdminId not matched");
            publishButton.setVisibility(View.GONE);
        }

        aboutUsLayout.setVisibility(View.VISIBLE);
        // One open and close pair covers both reads; filtering afterwards works only on the
        // returned in-memory list.
        AppDatabase.getInstance().openDatabase();
        pending445 = AppDatabase.getInstance().getPostCountByCommunity("445");
        menuItems = AppDatabase.getInstance().getHomeElementsForLeftMenu();
        AppDatabase.getInstance().closeDatabase();

        // keep only the menu items with known ids

        List<Integer> ids = Arrays.asList(225, 226, 227, 228, 229, 230, 231, 233, 237, 240, 275, 297, 356, 357, 370, 373);
        // Rejected elements are gathered in a separate list because removing from menuItems inside
        // its own for-each loop would throw ConcurrentModificationException. For example, ids 225,
        // 300 and 240 from the database leave 225 and 240.
        List<HomeElement> toRemove = new ArrayList<>();

        for (HomeElement element : menuItems) {
            if (!ids.contains(element.getHomeElementId())) {
                toRemove.add(element);
            }
        }

        menuItems.removeAll(toRemove);

        // When filtering leaves no items, no adapter is set and the list area stays empty.
        if (menuItems.size() > 0) {
            // hide the scholarship item (240) when the count for "445" is zero

            if (pending445 <= 0) {
                // The loop keeps the last element with id 240, so only that one is removed; any
                // earlier element with the same id stays in the list.
                HomeElement edu = null;
                for (HomeElement element : menuItems) {
                    if (element.getHomeElementId() == 240) {
                        edu = element;
                    }
                }
                if (edu != null) {
                    menuItems.remove(edu);
                }
            }
            // MenuAdapter is wrapped in ScaleInAnimationAdapter so rows scale in as they are
            // bound, while FlipInTopXAnimator animates item changes; the wrapper passes binding
            // through to MenuAdapter.
            adapter = new MenuAdapter();
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FlipInTopXAnimator());
            jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter wrappedAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter);
            recyclerView.setAdapter(wrappedAdapter);

        }

        return rootView;
    }

    /**
     * Needs rootView to be inflated first, since every view is looked up from it; each call also
     * replaces the RecyclerView's layout manager with a new vertical LinearLayoutManager.
     */
    private void bindViews() {
        userImage = (RoundedImageView) rootView.findViewById(R.id.userimage);
        topLine = (RelativeLayout) rootView.findViewById(R.id.topline);
        userNameText = (TextView) rootView.findViewById(R.id.username);
        publishButton = (ImageButton) rootView.findViewById(R.id.ibPublishPost);
        aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.llAboutUs);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    /**
     * Fills the header from the "user" preferences. With no stored name the text reads "First
     * last".
     */
    private void loadUserInfo() {
        userPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String fName = userPrefs.getString("user_first_name", "First");
        String lName = userPrefs.getString("user_last_name", "last");
        userNameText.setText(fName + " " + lName);

        // check if the user is admin
        List<String> adminMails = Arrays.asList
                ("admin1@mail.example",
                        "admin2@mail.example",
                        "admin3@mail.example",
                        "admin4@mail.example",
                        "admin5@mail.example",
                        "admin6@mail.example",
                        "admin7@mail.example");
        // The default of an empty string is not in adminMails, so a user with no stored email is
        // never treated as admin.
        String useremail = userPrefs.getString("user_email", "");
        if (adminMails.contains(useremail)) {
            this.isAdmin = true;
        } else
            this.isAdmin = false;
        imageLoader = ImageLoader.getInstance();

        // The picture is loaded only when a path is stored; otherwise userImage keeps whatever the
        // layout gives it.
        if (!userPrefs.getString("user_image_path", "").isEmpty())
            imageLoader.displayImage(userPrefs.getString("user_image_path", ""), userImage);
    }

    /**
     * All four header views share one listener, which tells them apart by view id.
     */
    private void setClickListeners() {
        publishButton.setOnClickListener(clickListener);
        userNameText.setOnClickListener(clickListener);
        userImage.setOnClickListener(clickListener);
        aboutUsLayout.setOnClickListener(clickListener);
    }

    /**
     * Picture and name both open the profile screen with "activity" set to "LeftMenu". The publish
     * button opens QuestionApproveActivity and the about-us row opens InstituteProfileActivity,
     * each with its own transition animation.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userimage:
                case R.id.username:
                    Intent intent3 = new Intent(getActivity(), ViewNEditProfile.class);
                    intent3.putExtra("activity", "LeftMenu");
                    startActivity(intent3);
                    getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                    break;
                case R.id.ibPublishPost:
                    Intent intent = new Intent(getActivity(), QuestionApproveActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
                case R.id.llAboutUs:
                    Intent intent1 = new Intent(getActivity(), InstituteProfileActivity.class);
                    intent1.putExtra("src", "LeftMenu");
                    startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                    break;
                default:
                    break;
            }
            Fragment fragment = null;
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putInt("position", position);
                fragment.setArguments(args);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                activity.toggle();
            }
        }


    };

    /**
     * Non-static inner class, so it reads menuItems and userPrefs straight from the enclosing
     * fragment.
     */
    public class MenuAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter is declared with the raw ViewHolder type, so the holder is cast here;
            // createMenuViewHolder is the only place holders are made, so each holder is a
            // MenuViewHolder.
            bindMenuItem((MenuViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMenuViewHolder(parent, viewType);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public MenuAdapter() {

        }

        /**
         * Inflates item_left_menu against the parent without attaching it, as RecyclerView
         * attaches the row itself.
         */
        public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_left_menu, parent, false);

            return new MenuViewHolder(itemView);
        }

        /**
         * Title comes from getTitle1 and the icon is picked by element id. Background and
         * visibility are set on every bind because holders are reused across positions; ids 275
         * and 297 share the ic_ebook icon.
         */
        public void bindMenuItem(MenuViewHolder holder, final int position) {
            holder.titleView.setText(menuItems.get(position).getTitle1());

            holder.container.setBackgroundResource(R.drawable.sidemenu_white_single);
            holder.container.setVisibility(View.VISIBLE);


            switch (menuItems.get(position).getHomeElementId()) {
                case 225: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_exams);
                    break;
                }
                case 226: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_quiz);

                    break;
                }
                case 227: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_career_options);

                    break;
                }
                case 228: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_latest_results);

                    break;
                }
                case 229: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_knowledge_zone);
                    break;
                }
                case 230: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_edu_discussion);

                    break;
                }
                case 231: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_foreign_education);
                    break;
                }
                case 233: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_ask_career_query);
                    break;
                }
                case 240: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_scholarship);
                    break;
                }
                case 275: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_ebook);
                    break;
                }
                case 297: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_ebook);
                    break;
                }
                case 356: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_sm_solved_papers);
                    break;
                }
                case 357: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_sm_batch_mgmt);
                    break;
                }
                case 370: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_inst_noti);
                    break;
                }
                case 373: {
                    holder.iconView.setBackgroundResource(R.drawable.ic_study_zone);
                    break;
                }
                // Rows whose id has no icon case are hidden rather than shown without an icon. Id
                // 237 passes the filter but has no case here, so its row stays hidden. A hidden
                // row is made visible again when it is reused for a known id.
                default:
                    holder.container.setVisibility(View.GONE);
                    break;
            }

            // A new listener replaces the old one on each bind and captures the bound position;
            // the element is looked up in menuItems at tap time by that index.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status "2" or "3" blocks every menu row with the suspension toast before any
                    // id is checked; when no status is stored the default "0" lets the tap
                    // through.
                    String accountStatus = userPrefs.getString("account_status", "0");
                    if (accountStatus.equals("2") || accountStatus.equals("3")) {
                        Toast.makeText(getActivity(), R.string.suspend_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Ids without a case here do nothing when tapped.
                    switch (menuItems.get(position).getHomeElementId()) {
                        case 225: {
                            Intent intent = new Intent(getActivity(), ExamActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 226: {
                            Intent intent = new Intent(getActivity(), Quiz.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                            break;
                        }
                        case 227: {
                            // Three reads share one open and close pair. Tracing the branches:
                            // count 5 with one category, or with a null or empty list, opens
                            // CareerOptionContainer for "career_options"; count 5 with two
                            // categories opens the category list; count 0 goes to
                            // TargetSyncActivity whatever the categories are.
                            AppDatabase.getInstance().openDatabase();
                            long count = AppDatabase.getInstance().getAppReadingCount();
                            List<String> categories = AppDatabase.getInstance().getSubCategories("'career_options','career_options_hin'");
                            AppDatabase.getInstance().closeDatabase();
                            if (count > 0) {   // sync first if data does not exist
                                if (categories == null || categories.size() <= 1) {
                                    // only one category, launch with it
                                    Intent intent = new Intent(getActivity(), CareerOptionContainer.class);
                                    intent.putExtra("category", "career_options");
                                    intent.putExtra("subcategory", "");
                                    intent.putExtra("title", "Career Options");
                                    intent.putExtra("src", "LeftMenu");

                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                } else {
                                    // have multiple categories, launch with selection

                                    Intent intent = new Intent(getActivity(), CareerOptionCategoryListActivity.class);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), TargetSyncActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }
                            break;
                        }
                        case 228: {
                            // This row only shows a toast and starts nothing.
                            Toast.makeText(getActivity(), "This feature is disabled for you", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 229: {
                            Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 230: {

                            startActivity(new Intent(getActivity(), PostListActivity.class));
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                            break;
                        }
                        case 231: {
                            Intent juniors = new Intent(getActivity(), ForeignEducationActivity.class);
                            startActivity(juniors);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 233: {
                            // The comment count and the tags are read in two separate open and
                            // close pairs, and the tags are read only when the count is positive.
                            AppDatabase.getInstance().openDatabase();
                            long commentCount = AppDatabase.getInstance().getCareerCommentsCount();
                            AppDatabase.getInstance().closeDatabase();
                            if (commentCount > 0) {
                                AppDatabase.getInstance().openDatabase();
                                List<String> tags = AppDatabase.getInstance().getCareerQueryTags();
                                AppDatabase.getInstance().closeDatabase();

                                Intent intent;
                                // Exactly one tag opens that tag's response screen directly. Zero
                                // tags or two or more open the list activity; for example, tags
                                // ["x","y"] go to CareerQueryInstListActivity. Both targets
                                // receive "src" set to "LeftMenu".
                                if (tags.size() == 1) {
                                    // there is only one inst for student, send to that inst
                                    intent = new Intent(getActivity(), CareerQueryResponse.class);
                                    intent.putExtra("tag", tags.get(0));
                                } else {
                                    // otherwise send inst list
                                    intent =
                                            new Intent(getActivity(), CareerQueryInstListActivity.class);
                                }
                                intent.putExtra("src", "LeftMenu");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                Intent intent = new Intent(getActivity(), AskCareerQuestion.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }
                            break;
                        }
                        case 237: {
                            Intent intent = new Intent(getActivity(), InstituteProfileActivity.class);
                            intent.putExtra("src", "LeftMenu");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 240: {
                            Log.d(TAG, "onClick: scholarship clicked");
                            AppDatabase.getInstance().openDatabase();
                            // This row is present only when pending445 was above zero at creation.
                            // A positive test count opens ScholarshipContainer; zero sends the
                            // user to TargetSyncActivity.
                            long count = AppDatabase.getInstance().getTestCount();
                            AppDatabase.getInstance().closeDatabase();

                            boolean hasSolutions = count > 0;
                            if (hasSolutions) {
                                Intent intent = new Intent(getActivity(), ScholarshipContainer.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                Intent intent = new Intent(getActivity(), TargetSyncActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }
                            break;
                        }

                        case 275: {
                            Log.d(TAG, "onClick: test answer clicked");
                            // Starts without extras, unlike the network-gated rows below.
                            Intent intent = new Intent(getActivity(), SchoolTestCodeActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 297: {
                            Log.d(TAG, "onClick: self study package clicked");
                            Intent intent = new Intent(getActivity(), StudyPackageListActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 356: {
                            // Solved papers need a connection. Without one, an alert is shown and
                            // no activity starts; with one, the list opens in the "SOLVED_PAPERS"
                            // category with type "pdf".
                            if (AppHelper.isNetworkAvailable(getActivity())) {
                                Intent intent = new Intent(getActivity(), SolvedPapersListActivity.class);
                                intent.putExtra("category", "SOLVED_PAPERS");
                                intent.putExtra("type", "pdf");
                                intent.putExtra("activity", "LeftMenu");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                            }
                            break;
                        }
                        case 357: {
                            // Same network gate as the solved-papers row; the batch screen is told
                            // it came from "LeftMenu".
                            if (AppHelper.isNetworkAvailable(getActivity())) {
                                Intent intent = new Intent(getActivity(), ShowBatchDetails.class);
                                intent.putExtra("activity", "LeftMenu");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                            }
                            break;
                        }
                        case 370: {
                            // Opens with no network check and no extras.
                            Intent intent = new Intent(getActivity(), InstituteNotification.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            break;
                        }
                        case 373: {
                            // Same network gate as the solved-papers row before StudyZoneContainer
                            // opens.
                            if (AppHelper.isNetworkAvailable(getActivity())) {
                                Intent intent = new Intent(getActivity(), StudyZoneContainer.class);
                                intent.putExtra("activity", "LeftMenu");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            } else {
                                AppHelper.showAlertDialog(getActivity(), "Network", "No Network Connection", false);
                            }
                            break;
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the list after filtering and after the id 240 removal, so hidden default rows
            // are still counted as positions.
            return menuItems.size();
        }

        /**
         * Looks up the row's container, title and icon once per inflated row, so each bind reuses
         * them instead of searching the view tree again.
         */
        class MenuViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView titleView;
            ImageView iconView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.llContainer);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle1);
                iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            }
        }
    }

}
