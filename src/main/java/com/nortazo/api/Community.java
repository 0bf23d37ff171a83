/*
 * Models one community record decoded by Gson: a tag, follower and post counts, an about text and
 * a status value, plus logo, hash tag and flag values. Only the first six fields carry @Expose.
 * This matters only when the Gson instance is built with excludeFieldsWithoutExposeAnnotation;
 * then the remaining fields are neither read nor written.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Community {

   @SerializedName("community_id")
   @Expose
   private String communityId;
   @SerializedName("tag")
   @Expose
   private String tag;
   /**
    * The counts are Long, so values above Integer.MAX_VALUE (2147483647) still fit. They are null,
    * not 0, when their keys are missing.
    */
   @SerializedName("count_follower")
   @Expose
   private Long countFollower;
   @SerializedName("count_post")
   @Expose
   private Long countPost;
   @SerializedName("about")
   @Expose
   private String about;
   @SerializedName("checked_status")
   @Expose
   private Integer checkedStatus;
   @SerializedName("reward")
   private String reward;
   @SerializedName("joiningBonus")
   private String joiningBonus;
   @SerializedName("group_logo")
   private String groupLogo;
   /**
    * Primitive boolean, so a missing isGroupAdmin key leaves it false rather than null. Its key,
    * like joiningBonus, is camelCase and must match the JSON exactly.
    */
   @SerializedName("isGroupAdmin")
   private boolean isGroupAdmin;
   @SerializedName("group_hash_tag")
   private String groupHashTag;
   @SerializedName("flag")
   private Integer flag;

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

   public String getAbout() {
      return about;
   }

   public void setAbout(String about) {
      this.about = about;
   }

   public Long getCountFollower() {
      return countFollower;
   }

   public void setCountFollower(Long countFollower) {
      this.countFollower = countFollower;
   }

   public Long getCountPost() {
      return countPost;
   }

   public void setCountPost(Long countPost) {
      this.countPost = countPost;
   }

   public Integer getCheckedStatus() {
      return checkedStatus;
   }

   public void setCheckedStatus(Integer checkedStatus) {
      this.checkedStatus = checkedStatus;
   }

   public String getGroupLogo() {
      return groupLogo;
   }

   public Integer getFlag() {
      return flag;
   }

   public String getGroupHashTag() {
      return groupHashTag;
   }

   public void setGroupHashTag(String groupHashTag) {
      this.groupHashTag = groupHashTag;
   }

   /**
    * Some labels differ from the field names: checkedStatus prints as status and groupHashTag as
    * communityHash, which matters when searching logs.
    */
   @Override
   public String toString() {
      return "Community{" +
              "communityId='" + communityId + '\'' +
              ", tag='" + tag + '\'' +
              ", countFollower=" + countFollower +
              ", countPost=" + countPost +
              ", about='" + about + '\'' +
              ", status=" + checkedStatus +
              ", reward='" + reward + '\'' +
              ", joiningBonus='" + joiningBonus + '\'' +
              ", groupLogo='" + groupLogo + '\'' +
              ", isGroupAdmin=" + isGroupAdmin +
              ", communityHash='" + groupHashTag + '\'' +
              ", flag=" + flag +
              '}';
   }
}
