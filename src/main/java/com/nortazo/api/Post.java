/*
 * Represents one post decoded from JSON by Gson. It holds the author's identity and organisation,
 * the post's title, text, media links and counters, and its community and tag. It also holds
 * question values (reward, correct response, attempt flag, correctness and attempt message), which
 * are set whenever the JSON carries them. Gson creates the object through the implicit no-argument
 * constructor and sets fields by reflection, so a key missing from the JSON leaves its field null.
 * Each getter returns its field as is and each setter stores its argument as is; flag alone has a
 * getter and no setter.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post {

   /**
    * postId is a boxed Integer while communityId and userId are Strings. Comparing two postIds
    * with == compares Integer objects, so use equals or intValue for ids outside the cached range
    * -128 to 127.
    */
   @SerializedName("post_id")
   @Expose
   private Integer postId;
   /**
    * Kept as a String, like Community.communityId, so the two can be matched with equals without
    * conversion.
    */
   @SerializedName("community_id")
   @Expose
   private String communityId;
   @SerializedName("user_id")
   @Expose
   private String userId;
   @SerializedName("fname")
   @Expose
   private String firstName;
   @SerializedName("lname")
   @Expose
   private String lastName;
   @SerializedName("post_type")
   @Expose
   private String postType;
   @SerializedName("post_title")
   @Expose
   private String postTitle;
   @SerializedName("post_description")
   @Expose
   private String postDescription;
   @SerializedName("video_url")
   @Expose
   private String videoUrl;
   @SerializedName("user_org_name")
   @Expose
   private String userOrgName;
   /**
    * The three counters are Long and stay null, not 0, when their keys are missing. For example,
    * adding 1 to a null upvoteCount by unboxing throws NullPointerException.
    */
   @SerializedName("comment_count")
   @Expose
   private Long commentCount;
   @SerializedName("upvote_count")
   @Expose
   private Long upvoteCount;
   @SerializedName("view_count")
   @Expose
   private Long viewCount;
   @SerializedName("city_name")
   @Expose
   private String cityName;
   @SerializedName("spam_count")
   @Expose
   private Long spamCount;
   @SerializedName("post_date")
   @Expose
   private String postDate;
   @SerializedName("post_image")
   @Expose
   private String postImage;
   @SerializedName("upvoteFlag")
   @Expose
   private Long upvoteFlag;
   @SerializedName("job_title")
   @Expose
   private String jobTitle;
   @SerializedName("user_image")
   @Expose
   private String userImage;
   /**
    * is_notify is read into an Integer, not a boolean. Gson accepts a JSON number such as 0 or 1
    * here, but a JSON true or false makes deserialization fail.
    */
   @SerializedName("is_notify")
   @Expose
   private Integer isNotify;
   @SerializedName("tag")
   @Expose
   private String tag;
   /**
    * status is a String here, unlike the Integer status in Exam and HomeElement, so comparisons
    * must use String values.
    */
   @SerializedName("status")
   @Expose
   private String status;
   /**
    * question_reward and correct_response are plain Strings; this class does not check them
    * against each other or against the post type.
    */
   @SerializedName("question_reward")
   @Expose
   private String questionReward;
   @SerializedName("correct_response")
   @Expose
   private String correctResponse;
   @SerializedName("is_user_post")
   @Expose
   private Integer isUserPost;
   @SerializedName("ques_attempt_flag")
   private Integer quesAttemptFlag;
   @SerializedName("is_ques_correct")
   private Integer isQuesCorrect;
   /**
    * The JSON key attemptmsg has no underscore and is matched exactly, so renaming the field is
    * harmless but changing the key breaks the mapping.
    */
   @SerializedName("attemptmsg")
   private String attemptMessage;
   /**
    * With no setter and a private field, the value can come only from the JSON flag key or from
    * reflection.
    */
   @SerializedName("flag")
   private Integer flag;
   @SerializedName("app_id")
   private String appId;
   @SerializedName("reserve_1")
   private String reserve1;
   /**
    * Read from group_hash_tag, the same key that Community.groupHashTag uses, so a post and a
    * community decode that value the same way.
    */
   @SerializedName("group_hash_tag")
   private String communityHashTag;
   /**
    * A boxed Integer that stays null when is_read is missing.
    */
   @SerializedName("is_read")
   private Integer isRead;


   public Integer getPostId() {
      return postId;
   }

   public void setPostId(Integer postId) {
      this.postId = postId;
   }

   public String getUserId() {
      return userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public String getFirstName() {
      return firstName;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public String getLastName() {
      return lastName;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public String getPostType() {
      return postType;
   }

   public void setPostType(String postType) {
      this.postType = postType;
   }

   public String getPostTitle() {
      return postTitle;
   }

   public void setPostTitle(String postTitle) {
      this.postTitle = postTitle;
   }

   public String getPostDescription() {
      return postDescription;
   }

   public void setPostDescription(String postDescription) {
      this.postDescription = postDescription;
   }

   public String getVideoUrl() {
      return videoUrl;
   }

   public void setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
   }

   public String getUserOrgName() {
      return userOrgName;
   }

   public void setUserOrgName(String userOrgName) {
      this.userOrgName = userOrgName;
   }

   public Long getCommentCount() {
      return commentCount;
   }

   public void setCommentCount(Long commentCount) {
      this.commentCount = commentCount;
   }

   public Long getUpvoteCount() {
      return upvoteCount;
   }

   public void setUpvoteCount(Long upvoteCount) {
      this.upvoteCount = upvoteCount;
   }

   public Long getViewCount() {
      return viewCount;
   }

   public void setViewCount(Long viewCount) {
      this.viewCount = viewCount;
   }

   public String getCityName() {
      return cityName;
   }

   public void setCityName(String cityName) {
      this.cityName = cityName;
   }

   public Long getSpamCount() {
      return spamCount;
   }

   public void setSpamCount(Long spamCount) {
      this.spamCount = spamCount;
   }

   public String getPostDate() {
      return postDate;
   }

   public void setPostDate(String postDate) {
      this.postDate = postDate;
   }

   public String getPostImage() {
      return postImage;
   }

   public void setPostImage(String postImage) {
      this.postImage = postImage;
   }

   public Long getUpvoteFlag() {
      return upvoteFlag;
   }

   public void setUpvoteFlag(Long upvoteFlag) {
      this.upvoteFlag = upvoteFlag;
   }

   public String getJobTitle() {
      return jobTitle;
   }

   public void setJobTitle(String jobTitle) {
      this.jobTitle = jobTitle;
   }

   public String getUserImage() {
      return userImage;
   }

   public void setUserImage(String userImage) {
      this.userImage = userImage;
   }


   public String getCommunityId() {
      return communityId;
   }

   public void setCommunityId(String communityId) {
      this.communityId = communityId;
   }

   public String getTag() {
      return tag;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getQuestionReward() {
      return questionReward;
   }

   public void setQuestionReward(String questionReward) {
      this.questionReward = questionReward;
   }

   public String getCorrectResponse() {
      return correctResponse;
   }

   public void setCorrectResponse(String correctResponse) {
      this.correctResponse = correctResponse;
   }

   public Integer getIsNotify() {
      return isNotify;
   }

   public void setIsNotify(Integer isNotify) {
      this.isNotify = isNotify;
   }

   public Integer getIsUserPost() {
      return isUserPost;
   }

   public void setIsUserPost(Integer isUserPost) {
      this.isUserPost = isUserPost;
   }

   public Integer getFlag() {
      return flag;
   }

   public Integer getQuesAttemptFlag() {
      return quesAttemptFlag;
   }

   public void setQuesAttemptFlag(Integer quesAttemptFlag) {
      this.quesAttemptFlag = quesAttemptFlag;
   }

   public Integer getIsQuesCorrect() {
      return isQuesCorrect;
   }

   public void setIsQuesCorrect(Integer isQuesCorrect) {
      this.isQuesCorrect = isQuesCorrect;
   }

   public String getAttemptMessage() {
      return attemptMessage;
   }

   public void setAttemptMessage(String attemptMessage) {
      this.attemptMessage = attemptMessage;
   }

   public String getAppId() {
      return appId;
   }

   public void setAppId(String appId) {
      this.appId = appId;
   }

   public String getReserve1() {
      return reserve1;
   }

   public void setReserve1(String reserve1) {
      this.reserve1 = reserve1;
   }

   public String getCommunityHashTag() {
      return communityHashTag;
   }

   public void setCommunityHashTag(String communityHashTag) {
      this.communityHashTag = communityHashTag;
   }

   public Integer getIsRead() {
      return isRead;
   }

   public void setIsRead(Integer isRead) {
      this.isRead = isRead;
   }

   /**
    * Prints every field, including flag. postId is shown in single quotes although it is an
    * Integer, and the labels fname, lname and is_read follow the JSON keys instead of the field
    * names.
    */
   @Override
   public String toString() {
      return "Post{" +
              "postId='" + postId + '\'' +
              ", communityId='" + communityId + '\'' +
              ", userId='" + userId + '\'' +
              ", fname='" + firstName + '\'' +
              ", lname='" + lastName + '\'' +
              ", postType='" + postType + '\'' +
              ", postTitle='" + postTitle + '\'' +
              ", postDescription='" + postDescription + '\'' +
              ", videoUrl='" + videoUrl + '\'' +
              ", userOrgName='" + userOrgName + '\'' +
              ", commentCount=" + commentCount +
              ", upvoteCount=" + upvoteCount +
              ", viewCount=" + viewCount +
              ", cityName='" + cityName + '\'' +
              ", spamCount=" + spamCount +
              ", postDate='" + postDate + '\'' +
              ", postImage='" + postImage + '\'' +
              ", upvoteFlag=" + upvoteFlag +
              ", jobTitle='" + jobTitle + '\'' +
              ", userImage='" + userImage + '\'' +
              ", isNotify=" + isNotify +
              ", tag='" + tag + '\'' +
              ", status='" + status + '\'' +
              ", questionReward='" + questionReward + '\'' +
              ", correctResponse='" + correctResponse + '\'' +
              ", isUserPost=" + isUserPost +
              ", quesAttemptFlag=" + quesAttemptFlag +
              ", isQuesCorrect=" + isQuesCorrect +
              ", attemptMessage='" + attemptMessage + '\'' +
              ", flag=" + flag +
              ", appId='" + appId + '\'' +
              ", reserve1='" + reserve1 + '\'' +
              ", communityHashTag='" + communityHashTag + '\'' +
              ", is_read='" + isRead + '\'' +
              '}';
   }
}
