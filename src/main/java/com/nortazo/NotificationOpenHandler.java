/*
 * Routes a tapped OneSignal push notification to an app screen based on its custom data.
 * notificationOpened chooses the JSON object to route, taking only the first entry of a
 * "stacked_notifications" array, and passes it to processNotification when it has a "screen" key.
 * processNotification switches on that value, copies the fields that screen needs into Intent
 * extras and starts the matching activity from the stored context. A stacked entry without
 * "screen" opens the home screen, while a single payload without it opens nothing. A routed
 * payload that lacks a field its route reads falls back to the home screen.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortazo.edudiscussion.PostViewActivity;
import com.nortazo.tab.WebArticle;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
    private static final String TAG = NotificationOpenHandler.class.getSimpleName();
    /**
     * Every activity is started from this context; the FLAG_ACTIVITY_NEW_TASK set on each Intent
     * lets that work even when it is not an Activity, such as an application context.
     */
    private Context context;

    NotificationOpenHandler(Context context) {
        this.context = context;
    }

    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data;
        // May be null, in which case the null check below skips all routing and nothing is opened.
        data = result.notification.payload.additionalData;
        Log.d(TAG, "notificationOpened: ");
        try {
            if (data != null) {
                Log.d(TAG, "Full additionalData:\n" + data.toString());
                // When the payload holds a "stacked_notifications" array, only its first element
                // is routed and the outer object's own keys are not consulted.
                if (data.has("stacked_notifications")) {
                    JSONArray arr = data.getJSONArray("stacked_notifications");
                    Log.d(TAG, "notificationOpened: json array : " + arr.toString());
                    try {
                        // An empty array makes getJSONObject(0) throw JSONException, which the
                        // inner catch logs without opening any screen.
                        JSONObject additionalData = arr.getJSONObject(0);
                        if (additionalData.has("screen")) {
                            processNotification(additionalData);

                        } else {
                            // A stacked entry without "screen" still opens the home screen at
                            // position 0, but without the title and message extras the "home"
                            // route adds.
                            Intent home = new Intent(context, LeftAndRightActivity.class);
                            home.putExtra("position", 0);
                            home.putExtra("src", "gcm");
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(home);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "notificationOpened: " + e.getMessage());
                    }
                } else {
                    // A single payload without "screen" is ignored and no activity is started.
                    if (data.has("screen")) {
                        processNotification(data);

                    }
                }
            }
        } catch (Throwable t) {
            // Reached for any throwable escaping the block above, such as a runtime error from
            // startActivity; it is only logged, so the tap opens nothing further.
            Log.e(TAG, "notificationOpened: Exception : " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Starts one activity per known "screen" value. get and getString throw JSONException for an
     * absent key, which stops the route before startActivity and sends control to the catch, where
     * the home screen opens instead. For example, {"screen":"career_options","category":"x"} has
     * no "subcategory" and so lands on home.
     */
    private void processNotification(final JSONObject jsonObject) {
        Log.d(TAG, "processNotification: ");
        try {
            // Callers check has("screen") first, so get does not throw here; toString turns the
            // stored value into the string the cases compare against.
            switch (jsonObject.get("screen").toString()) {
                case "home":
                    Intent home = new Intent(context, LeftAndRightActivity.class);
                    home.putExtra("position", 0);
                    home.putExtra("src", "gcm");
                    home.putExtra("title", jsonObject.getString("title"));
                    home.putExtra("message", jsonObject.getString("message"));
                    // REORDER_TO_FRONT brings an existing instance of the activity forward instead
                    // of adding a new one, while the CLEAR_TOP routes further down remove the
                    // activities above an existing instance.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(home);
                    break;

                case "notification":
                    Intent notification = new Intent(context, InstituteNotification.class);
                    notification.putExtra("src", "gcm");
                    notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(notification);
                    break;

                case "gallery":
                    Intent gallery = new Intent(context, InstituteProfileActivity.class);
                    gallery.putExtra("src", "gcm");
                    gallery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(gallery);
                    break;

                case "content_scr":
                    // A JSON null url reads as the string "null", so it takes the else branch like
                    // an empty url and opens Content by its "hash". An absent "url" key throws
                    // inside get instead, and control goes to the home fallback.
                    if (jsonObject.get("url") != null
                            && !jsonObject.get("url").toString().equals("null")
                            && !jsonObject.get("url").toString().isEmpty()) {
                        Intent article = new Intent(context, WebArticle.class);
                        article.putExtra("url", jsonObject.get("url").toString());
                        article.putExtra("info_title", jsonObject.get("title").toString());
                        article.putExtra("activity", "gcm");
                        article.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(article);
                    } else {
                        Intent article = new Intent(context, Content.class);
                        article.putExtra("id", jsonObject.get("hash").toString());
                        article.putExtra("info_title", jsonObject.get("title").toString());
                        article.putExtra("activity", "gcm");
                        article.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(article);
                    }

                    break;

                case "app_reading":
                    // Chosen by category: exactly "exam" opens ExamContainer with the subcategory
                    // passed as the exam id, a "CA_" prefix opens KnowledgeContainer, and an "FE_"
                    // prefix opens ForeignEducationContainer; any other category opens nothing.
                    if (jsonObject.get("category").equals("exam")) {
                        Intent exam = new Intent(context, ExamContainer.class);
                        exam.putExtra("exam_id", jsonObject.get("subcategory").toString());
                        exam.putExtra("subcategory", "");
                        exam.putExtra("type", jsonObject.get("type").toString());
                        exam.putExtra("src", "gcm");
                        exam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(exam);
                    } else if (jsonObject.get("category").toString().startsWith("CA_")) {
                        Intent exam = new Intent(context, KnowledgeContainer.class);
                        exam.putExtra("exam_name", "Current Affairs");
                        exam.putExtra("category", jsonObject.get("category").toString());
                        exam.putExtra("src", "gcm");
                        exam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(exam);
                    } else if (jsonObject.get("category").toString().startsWith("FE_")) {
                        Intent foreign = new Intent(context, ForeignEducationContainer.class);
                        foreign.putExtra("subcategory", jsonObject.get("subcategory").toString());
                        foreign.putExtra("category", jsonObject.get("category").toString());
                        foreign.putExtra("src", "gcm");
                        foreign.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(foreign);
                    }


                    break;

                case "career_options":
                    Intent career_options = new Intent(context, CareerOptionContainer.class);
                    career_options.putExtra("category", jsonObject.getString("category"));
                    career_options.putExtra("subcategory", jsonObject.getString("subcategory"));
                    career_options.putExtra("title", "Career Options");
                    career_options.putExtra("src", "gcm");
                    career_options.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(career_options);
                    break;

                case "exam":
                    // Without a "type" key this route opens nothing; with it, an absent "exam_id"
                    // throws and falls back to home.
                    if (jsonObject.has("type")) {
                        Intent exam = new Intent(context, ExamContainer.class);
                        exam.putExtra("exam_id", jsonObject.get("exam_id").toString());
                        exam.putExtra("type", jsonObject.get("type").toString());
                        exam.putExtra("subcategory", "");
                        exam.putExtra("src", "gcm");
                        exam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(exam);
                    }
                    break;

                case "edu_post":
                    Intent edu_post = new Intent(context, PostViewActivity.class);
                    edu_post.putExtra("post_id", jsonObject.get("post_id").toString());
                    edu_post.putExtra("post_type", jsonObject.get("post_type").toString());
                    edu_post.putExtra("tag", jsonObject.get("tag").toString());
                    edu_post.putExtra("community_id", jsonObject.get("community_id").toString());
                    // The payload key "grp_hash_tag" is forwarded under a different extra name,
                    // "community_hash_tag".
                    edu_post.putExtra("community_hash_tag", jsonObject.get("grp_hash_tag").toString());
                    edu_post.putExtra("src", "gcm");
                    edu_post.putExtra("target", "post");
                    edu_post.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(edu_post);
                    break;

                case "edu_comment":
                    Intent edu_comment = new Intent(context, PostViewActivity.class);
                    edu_comment.putExtra("post_id", jsonObject.get("post_id").toString());
                    edu_comment.putExtra("post_type", jsonObject.get("post_type").toString());
                    edu_comment.putExtra("tag", jsonObject.get("tag").toString());
                    edu_comment.putExtra("community_id", jsonObject.get("community_id").toString());
                    edu_comment.putExtra("community_hash_tag", jsonObject.get("grp_hash_tag").toString());
                    edu_comment.putExtra("src", "gcm");
                    // Same extras as the "edu_post" route; only "target" differs, "comment" here
                    // instead of "post".
                    edu_comment.putExtra("target", "comment");
                    edu_comment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(edu_comment);
                    break;

                case "career_exchange":
                    Intent query = new Intent(context, CareerQueryResponse.class);
                    query.putExtra("src", "gcm");
                    // The payload key "ce_tag" is forwarded as the "tag" extra.
                    query.putExtra("tag", jsonObject.get("ce_tag").toString());
                    query.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(query);
                    break;

                // An unrecognised screen value is ignored and nothing is opened.
                default:

                    break;
            }
        } catch (JSONException errors) {
            // Catches the JSONException thrown for an absent key in any route above: the error is
            // logged and the home screen opens at position 0 in place of the intended screen.
            Log.e(TAG, "processNotification: " + errors.getMessage());
            Intent home = new Intent(context, LeftAndRightActivity.class);
            home.putExtra("position", 0);
            home.putExtra("src", "gcm");
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(home);
        }
    }

}
