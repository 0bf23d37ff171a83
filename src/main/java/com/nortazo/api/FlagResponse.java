/*
 * Wraps a single integer flag that Gson reads from a JSON response.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class FlagResponse {

   @SerializedName("flag")
   private Integer flag;

   public Integer getFlag() {
      return flag;
   }
}
