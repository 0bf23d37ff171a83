/*
 * Decides for each incoming OneSignal push whether it is shown: returning true suppresses it,
 * returning false lets it display. It first rejects pushes for expired apps, blocked account
 * states or a missing user id, all read from the "user" shared preferences. It then branches on
 * the payload's "screen" value, checking a mute date and local database flags and, where the
 * content is not stored yet, building a Post, TestData or AppReading from the payload and
 * inserting it. Each database use opens the shared AppDatabase instance and closes it again
 * straight after the calls.
 */
package com.nortazo;

import android.content.SharedPreferences;
import android.util.Log;

import com.nortazo.api.AppReading;
import com.nortazo.api.Post;
import com.nortazo.api.TestData;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.DataSync;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {
    private static final String tag = MyNotificationExtenderService.class.getSimpleName();

    // Returning true keeps OneSignal from displaying the notification
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        Log.d(tag, "onNotificationProcessing: ");
        // Starts as true, so a payload with no "screen" key, an unrecognised screen value, or one
        // that throws before its case finishes ends up hidden. Each case sets this to false only
        // as its last step.
        boolean hideNotification = true;
        SharedPreferences userPref = getSharedPreferences("user", 0);
        // The same pattern is used to format the default below and to parse the stored mute date,
        // so both must match.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // When no mute date is stored, the default is the current time formatted to whole seconds.
        // Parsing it later gives a time no later than the new Date() taken then, so after() is
        // false and nothing is muted.
        String mute_date = userPref.getString("mute_date", date.format(new Date()));
        String app_expiry_date = userPref.getString("app_expiry_date", "");
        String account_status = userPref.getString("account_status", "0");
        // These account checks run before the payload is read, so they suppress every screen type,
        // including "home" and "gallery".
        if (AppHelper.isAppExpired(app_expiry_date) || account_status.equals("2") || account_status.equals("3") || userPref.getString("user_id", "").isEmpty()) {
            return true;
        }
        OSNotificationPayload notification = receivedResult.payload;
        if (notification.additionalData != null) {
            Log.d(tag, "onNotificationProcessing: Additional data :  " + notification.additionalData.toString());
            try {
                JSONObject data = notification.additionalData;
                if (data.has("screen")) {
                    // toString() lets non-string screen values, such as numbers, still be matched
                    // against the case labels.
                    switch (data.get("screen").toString()) {
                        case "home":
                            hideNotification = false;
                            break;
                        case "edu_post":
                            try {
                                Date currentDate = new Date();
                                // An unparseable mute date is only logged, and processing
                                // continues as if the notification were not muted.
                                Date muteDate = date.parse(mute_date);
                                if (muteDate.after(currentDate)) {
                                    Log.i(tag, "onNotificationProcessing: Notification is muted by the user");
                                    return true;
                                }
                            } catch (ParseException e) {
                                Log.e(tag, "onNotificationProcessing: " + e.getMessage());
                            }
                            // Both flags are read inside one open/close pair, and the decisions
                            // are made only after the database is closed again.
                            AppDatabase.getInstance().openDatabase();
                            boolean communityChecked = AppDatabase.getInstance().isCommunityChecked(data.getString("community_id"));
                            boolean postAvailable = AppDatabase.getInstance().isPostAvailable(data.getString("post_id"));
                            AppDatabase.getInstance().closeDatabase();

                            // A post from a community the user has not checked is hidden and is
                            // not stored.
                            if (!communityChecked) {
                                return true;
                            }

                            // The post is rebuilt from the payload with its counters and flags set
                            // to zero. Any missing key makes getString or getInt throw
                            // JSONException before insertPost, so nothing is stored and the
                            // notification stays hidden.
                            if (!postAvailable) {
                                Post postData = new Post();
                                postData.setPostId(Integer.valueOf(data.getInt("post_id")));
                                postData.setCommunityId(data.getString("community_id"));
                                postData.setPostTitle(data.getString("title"));
                                postData.setPostDescription(data.getString("desc"));
                                postData.setUserId(data.getString("user_id"));
                                postData.setFirstName(data.getString("fname"));
                                postData.setLastName(data.getString("lname"));
                                postData.setUserOrgName(data.getString("org"));
                                postData.setJobTitle(data.getString("job_title"));
                                postData.setCityName(data.getString("city"));
                                postData.setUserImage(data.getString("user_image"));
                                postData.setPostImage(data.getString("post_image"));
                                postData.setPostType(data.getString("post_type"));
                                postData.setPostDate(data.getString("post_date"));
                                postData.setVideoUrl(data.getString("video_url"));
                                postData.setUpvoteCount(Long.valueOf(0));
                                postData.setCommentCount(Long.valueOf(0));
                                postData.setViewCount(Long.valueOf(0));
                                postData.setTag(data.getString("tag"));
                                postData.setStatus(data.getString("status"));
                                postData.setQuestionReward(data.getString("reward"));
                                postData.setCorrectResponse(data.getString("correct_response"));
                                postData.setUpvoteFlag(Long.valueOf(0));
                                postData.setQuesAttemptFlag(Integer.valueOf(0));
                                postData.setAttemptMessage(data.getString("attempt_msg"));
                                postData.setAppId(data.getString("app_id"));
                                postData.setReserve1(data.getString("reserve1"));
                                postData.setCommunityHashTag(data.getString("grp_hash_tag"));

                                AppDatabase.getInstance().openDatabase();
                                AppDatabase.getInstance().insertPost(postData);
                                AppDatabase.getInstance().closeDatabase();
                            } else {
                                Log.d(tag, "onNotificationProcessing: Post already exist");
                            }
                            // The notification is shown whether the post was just inserted or was
                            // already stored.
                            hideNotification = false;
                            break;
                        case "edu_comment":
                            try {
                                Date currentDate_ec = new Date();
                                Date muteDate_ec = date.parse(mute_date);
                                if (muteDate_ec.after(currentDate_ec)) {
                                    Log.i(tag, "onNotificationProcessing: Notification is muted by the user");
                                    return true;
                                }
                            } catch (ParseException e) {
                                Log.e(tag, "onNotificationProcessing: " + e.getMessage());
                            }
                            AppDatabase.getInstance().openDatabase();
                            boolean postAvailable_ec = AppDatabase.getInstance().isPostAvailable(data.getString("post_id"));
                            AppDatabase.getInstance().closeDatabase();

                            // A comment notification is shown only if its post is already in the
                            // local database.
                            if (!postAvailable_ec) {
                                return true;
                            }
                            hideNotification = false;
                            break;

                        case "career_exchange":
                            // The sync is started before the notification is shown. Whatever it
                            // does, this case always ends with the notification visible.
                            DataSync.syncCareerQuery(getApplicationContext());
                            hideNotification = false;
                            break;

                        case "exam":
                            // Only the type "test" goes through the checks below; any other type
                            // falls through and is shown without them.
                            String category_id = data.get("type").toString();
                            if (category_id.equals("test")) {
                                AppDatabase.getInstance().openDatabase();
                                boolean isExamTab = AppDatabase.getInstance().getHomeElementStatus("225");

                                boolean isExamEnable = AppDatabase.getInstance().getExamStatus(data.getString("exam_id"));
                                boolean isExamTestDataAvailable = AppDatabase.getInstance().hasTestByHash(data.getString("test_hash"));
                                AppDatabase.getInstance().closeDatabase();

                                // Either disabled flag hides the notification. Test data is
                                // inserted only when no test with this hash exists.
                                if (!isExamTab) {
                                    return true;
                                }
                                if (!isExamEnable) {
                                    return true;
                                }
                                if (!isExamTestDataAvailable) {
                                    TestData test_data = new TestData();
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric value. The generic Exception handler catches it,
                                    // so the test is not stored and the notification stays hidden.
                                    test_data.setExamId(Integer.valueOf(Integer.parseInt(data.get("exam_id").toString())));
                                    test_data.setTestName(data.get("test_name").toString());
                                    test_data.setTestHash(data.get("test_hash").toString());
                                    test_data.setTestDesc(data.get("test_desc").toString());
                                    test_data.setTestStatus(Integer.valueOf(Integer.parseInt(data.get("test_status").toString())));
                                    test_data.setIsAttempted(Integer.valueOf(0));
                                    test_data.setTotalQues(data.get("total_ques").toString());
                                    test_data.setTotalTime(data.get("total_time").toString());

                                    AppDatabase.getInstance().openDatabase();
                                    AppDatabase.getInstance().insertTestData(test_data);
                                    AppDatabase.getInstance().closeDatabase();
                                }
                            }

                            hideNotification = false;
                            break;
                        case "app_reading":
                            // All flags and the stored count are read up front, even those the
                            // chosen category branch never uses, so a single open/close pair
                            // serves every branch.
                            AppDatabase.getInstance().openDatabase();
                            boolean isTabEnable = AppDatabase.getInstance().getHomeElementStatus("225");
                            boolean isCurrentTabEnable = AppDatabase.getInstance().getHomeElementStatus("229");
                            boolean isForeignTabEnable = AppDatabase.getInstance().getHomeElementStatus("231");
                            boolean isContant_enable = AppDatabase.getInstance().getExamStatus(data.getString("subcategory"));
                            long contentCount = AppDatabase.getInstance().getContentCountByHash(data.getString("hash"));
                            AppDatabase.getInstance().closeDatabase();

                            // The category decides which checks apply. For example, a category of
                            // "CA_news" is hidden when the "229" element is off; otherwise it is
                            // stored if its hash count is 0. A category matching none of the
                            // branches is stored without any check.
                            if (data.getString("category").equals("exam")) {
                                if (!isTabEnable) {
                                    return true;
                                }
                                if (!isContant_enable) {
                                    return true;
                                }
                                if (contentCount == 0) {
                                    // insertAppReadingData catches its own exceptions, so a failed
                                    // insert still leads to the notification being shown.
                                    insertAppReadingData(data);
                                }
                            } else if (data.getString("category").startsWith("CA_")) {
                                if (!isCurrentTabEnable) {
                                    return true;
                                }
                                if (contentCount == 0) {
                                    insertAppReadingData(data);
                                }

                            } else if (data.getString("category").startsWith("FE_")) {
                                if (!isForeignTabEnable) {
                                    return true;
                                }
                                if (contentCount == 0) {
                                    insertAppReadingData(data);
                                }

                            } else {
                                if (contentCount == 0) {
                                    insertAppReadingData(data);
                                }
                            }

                            hideNotification = false;
                            break;
                        // These screens need no local data or checks and are simply shown.
                        case "notification":
                            hideNotification = false;
                            break;
                        case "content_scr":
                            hideNotification = false;
                            break;

                        case "career_options":

                            AppDatabase.getInstance().openDatabase();
                            boolean careerBagEnable = AppDatabase.getInstance().getHomeElementStatus("227");
                            long careerCount = AppDatabase.getInstance().getContentCountByHash(data.get("hash").toString());
                            AppDatabase.getInstance().closeDatabase();

                            // Career options are stored with the same reading insert, deduplicated
                            // by hash, and only while element "227" is enabled; otherwise the
                            // notification is hidden.
                            if (careerBagEnable) {
                                if (careerCount == 0) {
                                    insertAppReadingData(data);
                                }
                            } else {
                                return true;
                            }

                            hideNotification = false;
                            break;

                        case "gallery":
                            hideNotification = false;
                            break;
                    }
                }
            } catch (JSONException e) {
                Log.e(tag, "onNotificationProcessing: JSONException : " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(tag, "onNotificationProcessing: Exception : " + e.getMessage());
            }
        } else {
            Log.w(tag, "onNotificationProcessing: no additional data available don't show the notification : ");
        }
        // This is false only when a matching case ran to its end without returning early or
        // throwing.
        return hideNotification;
    }

    /**
     * Builds an AppReading from the payload and stores it.
     */
    private void insertAppReadingData(JSONObject data) {
        Log.d(tag, "insertAppReadingData: ");
        try {
            // Every field is read before the database is opened. A missing key therefore throws
            // before anything is written, and errors are only logged, so the caller cannot tell
            // that the insert failed.
            AppReading readingData = new AppReading();
            readingData.setHash(data.get("hash").toString());
            readingData.setTitle(data.get("title").toString());
            readingData.setCategory(data.get("category").toString());
            readingData.setSubcategory(data.get("subcategory").toString());
            readingData.setType(data.get("type").toString());
            readingData.setAddDate(data.get("add_date").toString());
            readingData.setContent(data.get("content").toString());
            readingData.setUrl(data.getString("url"));

            AppDatabase.getInstance().openDatabase();
            AppDatabase.getInstance().insertAppReading(readingData);
            AppDatabase.getInstance().closeDatabase();
        } catch (JSONException e) {
            Log.e(tag, "insertAppReadingData: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(tag, "Exception  : " + e.getMessage());
        }
    }

}
