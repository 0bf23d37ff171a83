/*
 * Shows a single about-us card in a RecyclerView. The description is parsed as HTML and passed
 * through AppHelper.trimTrailingNewlines before display, while the contact text is shown as given.
 * onCreateViewHolder inflates the inst_about_us row and onBindViewHolder casts to the inner holder
 * and fills both text views.
 */
package com.nortazo.feed;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortazo.careerflite.R;
import com.nortazo.helper.AppHelper;

public class AboutUsAdapter extends RecyclerView.Adapter{
    private static final String TAG = AboutUsAdapter.class.getSimpleName();
    private String description;
    private String contact;

    public AboutUsAdapter(String description, String contact){
        this.description = description;
        this.contact = contact;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from inflateViewHolder.
        bindAboutUs((AboutUsViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, so the card always appears, whatever the two strings hold,
        // and position is never used when binding.
        return 1;
    }

    /**
     * inflate viewholder and return
     */
    public AboutUsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inst_about_us, parent, false);
        AboutUsViewHolder holder = new AboutUsViewHolder(view);
        return holder;
    }

    /**
     * bind the about-us text and contact details
     */
    public void bindAboutUs(AboutUsViewHolder holder, int position) {

       // Html.fromHtml turns the markup into styled text, and the trimmed result is what the intro
       // view shows.
       holder.introText.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(description)));
       holder.contactText.setText(contact);
    }

    class AboutUsViewHolder extends RecyclerView.ViewHolder {
        TextView introText, contactText;

        AboutUsViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and kept on the holder for every later
            // bind.
            introText = (TextView) itemView.findViewById(R.id.tvInstAboutUS);
            contactText = (TextView) itemView.findViewById(R.id.tvInstContact);
        }

    }
}
