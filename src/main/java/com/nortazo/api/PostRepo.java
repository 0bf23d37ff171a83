/*
 * Holds the list of Post records and the user_max_sync_id string from one JSON response. With no
 * setters, both values come from deserialization.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostRepo {

   @SerializedName("user_max_sync_id")
   private String userMaxSyncId;
   @SerializedName("posts")
   private List<Post> posts;

   public List<Post> getPosts() {
      return posts;
   }

   public String getUserMaxSyncId() {
      return userMaxSyncId;
   }

   @Override
   public String toString() {
      return "PostRepo{" +
              "userMaxPostSyncId='" + userMaxSyncId + '\'' +
              ", postList=" + posts +
              '}';
   }
}
