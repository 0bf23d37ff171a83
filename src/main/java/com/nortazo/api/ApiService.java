/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Every method POSTs an
 * application/x-www-form-urlencoded body to a path resolved against the base URL of whichever
 * Retrofit instance creates the implementation, and each @Field parameter becomes one key in that
 * body. Calling a method only builds a Call; nothing is sent until the caller runs execute() or
 * enqueue(), and one Call object can run only once, so a retry needs clone(). Typed results such
 * as TestData, TestResult, UserProfile2 and StudyZoneData are filled from JSON keys through their
 * @SerializedName fields, while methods typed Call<JsonObject> give the caller the raw JSON tree
 * to read key by key.
 */
package com.nortazo.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("check_version_v10")
    Call<CheckVersion> checkVersion(
            @Field("user_id") String userId,
            @Field("version_code") long versionCode,
            @Field("app_hash") String appHash,
            @Field("gcm_id") String gcmId
    );

    @FormUrlEncoded
    @POST("register_user_v8")
    Call<RegisterRepo> registerUser(
            @Field("uFname") String uFname,
            @Field("uLname") String uLname,
            @Field("mobNo") String mobNo,
            @Field("uEmail") String uEmail,
            @Field("uEduQual") String uEduQual,
            @Field("uCity") String uCity,
            @Field("uState") String uState,
            @Field("uCountry") String uCountry,
            @Field("source") String source,
            @Field("gcm_id") String gcmId,
            @Field("version_code") long versionCode,
            @Field("app_id") long appId,
            @Field("social_id") String socialId,
            @Field("uImage") String uImage,
          @Field("uType") String uType,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("stream") String stream
    );

    /**
     * The pin goes out as a String, so a value such as 0427 keeps its leading zero, which a
     * numeric type would lose; the reply is a raw JsonObject, so the caller must check for missing
     * keys itself.
     */
    @FormUrlEncoded
    @POST("activate_user_test")
    Call<com.google.gson.JsonObject> activateUserTest(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("pin") String pin,
            @Field("user_mob_no") String userMobNo,
            @Field("user_email") String userEmail);

    /**
     * Sends no user_id, only app_id, email and pwd, and returns a raw JsonObject rather than a
     * mapped type.
     */
    @FormUrlEncoded
    @POST("mob_login_v1")
    Call<com.google.gson.JsonObject> login(
            @Field("app_id") long appId,
           @Field("email") String email,
            @Field("pwd") String pwd
    );

    /**
     * Shares the FlagResponse result type with upvotePost, updateEduComment, deleteEduComment,
     * deleteEduPost and markSpam.
     */
    @FormUrlEncoded
    @POST("reset_user_sync")
    Call<FlagResponse> resetUserSync(
            @Field("user_id") String userId, @Field("app_id") long appId);

    /**
     * profile_type travels with all thirteen profile keys; because null Strings are dropped, a
     * caller that passes null for a field omits that key from the body entirely.
     */
    @FormUrlEncoded
    @POST("mob_update_profile_v8")
    Call<com.google.gson.JsonObject> updateMobProfile(
            @Field("profile_type") String profileType,
            @Field("user_id") String userId,
            @Field("role") String role,
            @Field("user_qual") String userQual,
            @Field("stream") String stream,
            @Field("prev_exam_percentage") String prevExamPercentage,
            @Field("location") String location,
            @Field("user_contact_no") String userContactNo,
            @Field("uImage") String uImage,
            @Field("user_first_name") String userFirstName,
            @Field("user_last_name") String userLastName,
            @Field("city_name") String cityName,
            @Field("state_name") String stateName,
            @Field("country_name") String countryName
    );

    /**
     * Only user_id is sent; UserProfile2.flag is a boxed Integer and stays null when the reply has
     * no flag key.
     */
    @FormUrlEncoded
    @POST("view_user_profile_v2")
    Call<UserProfile2> getUserProfile(
            @Field("user_id") String userId
    );

    /**
     * pref_community_ids is one String field, so several ids must already be combined into a
     * single value before the call; the reply is a JSON array read as List<Community>.
     */
    @FormUrlEncoded
    @POST("sync_app_group_list_v3")
    Call<List<Community>> syncAppGroupList(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("pref_community_ids") String prefCommunityIds
    );

    /**
     * Returns a JSON array as List<Post>, whereas addInstPost and addEduPost each return a single
     * Post.
     */
    @FormUrlEncoded
    @POST("get_inst_post")
    Call<List<Post>> getInstPosts(
            @Field("app_id") long appId,
            @Field("user_id") String userId,
            @Field("post_type") String postType

    );

    /**
     * limit and post_count are longs and are always sent, 0 included, while max_user_post_sync_id
     * is a String, so a null sync id drops that key from the body.
     */
    @FormUrlEncoded
    @POST("sync_post_list_v9")
    Call<PostRepo> syncPostList(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("pref_community_ids") String prefCommunityIds,
            @Field("limit") long limit,
            @Field("post_count") long postCount,
            @Field("max_user_post_sync_id") String maxUserPostSyncId
    );

    /**
     * test_count is a long and always posted; the JSON array comes back as List<TestData>.
     */
    @FormUrlEncoded
    @POST("sync_test_list_v7")
    Call<List<TestData>> syncTestList(
            @Field("user_id") String userId,
            @Field("app_hash") String appHash,
            @Field("test_count") long testCount);

    /**
     * Same pattern as syncPostList: row_count is always sent, and max_reading_sync_id is omitted
     * when null.
     */
    @FormUrlEncoded
    @POST("get_app_reading_v11")
    Call<AppReadingRepo> getAppReading(
            @Field("user_id") String userId,
            @Field("app_hash") String appHash,
            @Field("row_count") long rowCount,
            @Field("max_reading_sync_id") String maxReadingSyncId
    );

    /**
     * test_hash is the JSON key TestData reads into testHash, and submitOtsResult and
     * fetchOtsResult send the same test_hash and rgcmid pair.
     */
    @FormUrlEncoded
    @POST("get_ots_test_questions_v2")
    Call<QuestionResponse> getOtsTestQuestions(
            @Field("user_id") String userId,
            @Field("test_hash") String testHash,
            @Field("rgcmid") String rgcmid
    );

    @FormUrlEncoded
    @POST("get_ots_exam_section")
    Call<ExamSection> getOtsExamSection(
            @Field("user_id") String userId, @Field("app_id") long appId
    );

    @FormUrlEncoded
    @POST("edu_community_about_v1")
    Call<Community> getCommunityAbout(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("community_id") String communityId
    );

    /**
     * Returns Question, the same type fetchOtsQuestion returns and the element type of
     * TestResult.getQuestions().
     */
    @FormUrlEncoded
    @POST("ots_update_mobile_friendly")
    Call<Question> updateOtsMobileFriendly(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("ques_id") String quesId,
            @Field("user_name") String userName,
            @Field("subject_id") String subjectId,
            @Field("tag_response") String tagResponse,
            @Field("test_id") String testId
    );

    @FormUrlEncoded
    @POST("fetch_ots_question")
    Call<Question> fetchOtsQuestion(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("subject_id") String subjectId,
            @Field("test_id") String testId
    );

    /**
     * add_date is sent as a String, so the caller picks and formats the date text; nothing here
     * converts a date object.
     */
    @FormUrlEncoded
    @POST("get_current_affairs")
    Call<com.google.gson.JsonObject> getCurrentAffairs(
            @Field("user_id") String userId,
            @Field("category") String category,
            @Field("add_date") String addDate);

    /**
     * post_id is an int here, while every other post_id in this interface is a String, so a caller
     * holding a String id must parse it first; a parse failure then happens before any request is
     * built.
     */
    @FormUrlEncoded
    @POST("edu_post_upvote_v1")
    Call<FlagResponse> upvotePost(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("post_id") int postId);

    @FormUrlEncoded
    @POST("edu_ques_action")
    Call<com.google.gson.JsonObject> eduQuesAction(
            @Field("user_id") String userId,
            @Field("post_id") String postId,
            @Field("user_response") String userResponse);

    /**
     * comment_limit is an int, so it is always sent, 0 included; the reply is read as
     * List<Comment>.
     */
    @FormUrlEncoded
    @POST("edu_comments")
    Call<List<Comment>> listEduComments(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("post_id") String postId,
            @Field("comment_limit") int commentLimit);

    /**
     * Both this call and deleteEduComment address a comment by the String comment_id.
     */
    @FormUrlEncoded
    @POST("edu_comment_update")
    Call<FlagResponse> updateEduComment(
            @Field("user_id") String userId,
            @Field("comment_id") String commentId,
            @Field("comment") String comment
    );

    @FormUrlEncoded
    @POST("delete_edu_comment")
    Call<FlagResponse> deleteEduComment(
            @Field("user_id") String userId,
            @Field("comment_id") String commentId
    );

    @FormUrlEncoded
    @POST("list_faqs")
    Call<List<AppReading>> listFaqs(@Field("user_id") String userId,
                                    @Field("exam_id") String examId);


    /**
     * ques_string carries every answer in one String field, so the caller serialises them
     * beforehand; form encoding then percent-escapes any separators inside that value.
     */
    @FormUrlEncoded
    @POST("ots_result_submit_v4")
    Call<TestResult> submitOtsResult(
            @Field("user_id") String userId,
            @Field("test_hash") String testHash,
            @Field("ques_string") String quesString,
            @Field("rgcmid") String rgcmid
    );

    /**
     * The Java parameter totalQues goes out under the key tot_ques, not total_ques as TestData
     * names it, and as a String rather than a number.
     */
    @FormUrlEncoded
    @POST("fetch_ots_result_v2")
    Call<TestResult> fetchOtsResult(
            @Field("user_id") String userId,
            @Field("test_hash") String testHash,
            @Field("tot_ques") String totalQues,
            @Field("rgcmid") String rgcmid
    );

    /**
     * Sends the same author keys as addCareerComment (first and last name, image URL, user_type);
     * only the target differs, post_id here and ce_tag there.
     */
    @FormUrlEncoded
    @POST("add_edu_post_comment_v2")
    Call<com.google.gson.JsonObject> addEduPostComment(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("user_first_name") String userFirstName,
            @Field("user_last_name") String userLastName,
            @Field("user_image_url") String userImageUrl,
            @Field("user_type") String userType,
            @Field("post_id") String postId,
            @Field("comment") String comment
    );

    /**
     * Posts the user's contact fields alongside post_id; any of these Strings left null is simply
     * absent from the body, and the parameter check is sent under the key check.
     */
    @FormUrlEncoded
    @POST("edu_job_action")
    Call<com.google.gson.JsonObject> eduJobAction(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("post_id") String postId,
            @Field("user_first_name") String userFirstName,
            @Field("user_last_name") String userLastName,
            @Field("user_contact") String userContact,
            @Field("user_email") String userEmail,
            @Field("user_city_name") String userCityName,
            @Field("user_qual") String userQual,
            @Field("check") String check
    );

    @FormUrlEncoded
    @POST("delete_edu_post")
    Call<FlagResponse> deleteEduPost(
            @Field("user_id") String userId,
           @Field("post_id") String postId
    );

    /**
     * Like login, sends no user_id, so the name, email and mobile number in the body are the only
     * user details the request carries.
     */
    @FormUrlEncoded
    @POST("student_inquiry")
    Call<com.google.gson.JsonObject> submitStudentInquiry(
            @Field("app_id") long appId,
            @Field("user_name") String userName,
            @Field("email") String email,
            @Field("mobile_no") String mobileNo,
            @Field("user_query") String userQuery
    );

    @FormUrlEncoded
    @POST("student_feedback")
    Call<com.google.gson.JsonObject> submitStudentFeedback(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("user_feedback") String userFeedback
    );

    /**
     * Java names differ from wire keys here: long_appId is sent as app_id and password as
     * user_password, and is_secure is an int, so it always appears in the body.
     */
    @FormUrlEncoded
    @POST("verify_reg_pin_v1")
    Call<com.google.gson.JsonObject> verifyRegPin(
            @Field("user_email") String userEmail,
            @Field("app_id") long long_appId,
            @Field("is_secure") int isSecure,
            @Field("user_password") String password
    );

    @FormUrlEncoded
    @POST("get_career_inst_details")
    Call<CareerInstitute> getCareerInstDetails(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("inst_hash") String instHash
    );

    @FormUrlEncoded
    @POST("add_career_comment_v2")
    Call<com.google.gson.JsonObject> addCareerComment(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("user_first_name") String userFirstName,
            @Field("user_last_name") String userLastName,
            @Field("user_image_url") String userImageUrl,
            @Field("user_type") String userType,
            @Field("comment") String comment,
            @Field("ce_tag") String ceTag
    );

    /**
     * last_comment_id is a primitive long, unlike the String sync ids of syncPostList and
     * getAppReading, so it can never be left out of the body.
     */
    @FormUrlEncoded
    @POST("list_career_comments_v5")
    Call<CareerResponse> listCareerComments(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("comment_limit") int commentLimit,
            @Field("last_comment_id") long lastCommentId
    );

    /**
     * Returns a raw JsonObject, so the caller reads the answers key by key.
     */
    @FormUrlEncoded
    @POST("get_exp_answers")
    Call<com.google.gson.JsonObject> getExpAnswers(
            @Field("user_id") String userId,
            @Field("app_hash") String appHash,
            @Field("test_code") String testCode,
            @Field("school_code") String schoolCode
    );

    @FormUrlEncoded
    @POST("get_inst_details_v1")
    Call<com.google.gson.JsonObject> getInstDetails(
            @Field("user_id") String userId,
            @Field("app_hash") String appHash
    );

    /**
     * Like getB2cBatchName, sends no user_id; app_hash and type are the only keys, and the array
     * maps to List<StudyZoneData>.
     */
    @FormUrlEncoded
    @POST("list_app_data")
    Call<List<StudyZoneData>> listAppData(
            @Field("app_hash") String appHash,
            @Field("type") String type
    );


    /**
     * Takes twenty-one keys, exactly those of addEduPost plus post_type. do_notify and is_admin
     * are Strings rather than booleans, so the caller decides their text, and a null drops the
     * key.
     */
    @FormUrlEncoded
    @POST("add_inst_post")
    Call<Post> addInstPost(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("post_id") String postId,
            @Field("user_first_name") String userFirstName,
            @Field("user_last_name") String userLastName,
            @Field("user_image_url") String userImageUrl,
            @Field("user_type") String userType,
            @Field("user_job_title") String userJobTitle,
            @Field("user_org_name") String userOrgName,
            @Field("user_city_name") String userCityName,
            @Field("community_id") String communityId,
            @Field("edu_title") String eduTitle,
            @Field("edu_description") String eduDescription,
            @Field("tag") String tag,
            @Field("post_image") String postImage,
            @Field("video_url") String videoUrl,
            @Field("group_hash_tag") String groupHashTag,
            @Field("post_status") String postStatus,
            @Field("post_type") String postType,
            @Field("do_notify")    String doNotify,

            @Field("is_admin") String isAdmin

    );

    /**
     * Matches addInstPost key for key except that no post_type is sent, so a change to the shared
     * keys usually has to be made in both methods.
     */
    @FormUrlEncoded
    @POST("add_edu_post_v10")
    Call<Post> addEduPost(
            @Field("user_id") String userId,
            @Field("app_id") long appId,
            @Field("post_id") String postId,
            @Field("user_first_name") String userFirstName,
            @Field("user_last_name") String userLastName,
            @Field("user_image_url") String userImageUrl,
            @Field("user_type") String userType,
            @Field("user_job_title") String userJobTitle,
            @Field("user_org_name") String userOrgName,
            @Field("user_city_name") String userCityName,
            @Field("community_id") String communityId,
            @Field("edu_title") String eduTitle,
            @Field("edu_description") String eduDescription,
            @Field("tag") String tag,
            @Field("post_image") String postImage,
            @Field("video_url") String videoUrl,
            @Field("group_hash_tag") String groupHashTag,
            @Field("post_status") String postStatus,

            @Field("do_notify")    String doNotify,

            @Field("is_admin") String isAdmin

    );

    /**
     * app_id is the only key in this request.
     */
    @FormUrlEncoded
    @POST("get_b2c_batch_name_v1")
    Call<BatchResponse> getB2cBatchName(
            @Field("app_id") long appId

    );

    /**
     * post_comment_id, community_id and type are all Strings, so any null among them is left out
     * of the body.
     */
    @FormUrlEncoded
    @POST("mark_spam_v2")
    Call<FlagResponse> markSpam(
            @Field("user_id") String userId,
            @Field("post_comment_id") String postCommentId,
            @Field("community_id") String communityId,
            @Field("type") String type);

    @FormUrlEncoded
    @POST("fetch_data_hash")
    Call<com.google.gson.JsonObject> fetchDataHash(
            @Field("user_id") String userId,
            @Field("data_hash") String dataHash
    );

    /**
     * Key names here mix cases (startLimit, seendate) and must match the server exactly;
     * startLimit is an int and always sent, while seendate is omitted when null.
     */
    @FormUrlEncoded
    @POST("list_data_v1")
    Call<com.google.gson.JsonObject> listData(
            @Field("user_id") String userId,
            @Field("category") String category,
            @Field("subcategory") String subcategory,
            @Field("type") String type,
            @Field("seendate") String seendate,
            @Field("startLimit") int startLimit,
            @Field("rgcmid") String rgcmid
    );
}
