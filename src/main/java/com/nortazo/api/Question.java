/*
 * Holds one question parsed by Gson: its text, up to five option strings, the correct option, an
 * explanation, the stored user response and status, and the section name. Every field is a String
 * and none has a setter, so values arrive only through deserialization.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class Question {

   @SerializedName("ques_id")
   private String quesId;
   @SerializedName("ques_desc")
   private String quesDescription;
   @SerializedName("test_id")
   private String testId;
   /**
    * Each of opt_1 to opt_5 becomes null when its key is missing, so code that builds one choice
    * per option must skip null entries rather than show the text null.
    */
   @SerializedName("opt_1")
   private String option1;
   @SerializedName("opt_2")
   private String option2;
   @SerializedName("opt_3")
   private String option3;
   @SerializedName("opt_4")
   private String option4;
   @SerializedName("opt_5")
   private String option5;
   /**
    * correctOption and userResponse are both Strings. If they are compared, use equals, because ==
    * compares object identity and two separately parsed Strings are distinct objects.
    */
   @SerializedName("correct_opt")
   private String correctOption;
   @SerializedName("ques_expl")
   private String quesExplanation;
   @SerializedName("user_response")
   private String userResponse;
   @SerializedName("ques_status")
   private String quesStatus;
   @SerializedName("section_name")
   private String sectionName;
   @SerializedName("reward")
   private String reward;
   @SerializedName("fb_post_url")
   private String fbPostUrl;


   public String getQuesId() {
      return quesId;
   }

   public String getQuesDescription() {
      return quesDescription;
   }

   public String getOption1() {
      return option1;
   }

   public String getOption2() {
      return option2;
   }

   public String getOption3() {
      return option3;
   }

   public String getOption4() {
      return option4;
   }

   public String getOption5() {
      return option5;
   }

   public String getCorrectOption() {
      return correctOption;
   }

   public String getQuesExplanation() {
      return quesExplanation;
   }

   public String getUserResponse() {
      return userResponse;
   }

   public String getQuesStatus() {
      return quesStatus;
   }

   public String getSectionName() {
      return sectionName;
   }

   /**
    * Prints all fifteen fields with every value in single quotes, so a null shows as 'null'.
    */
   @Override
   public String toString() {
      return "Question{" +
              "quesId='" + quesId + '\'' +
              ", quesDescription='" + quesDescription + '\'' +
              ", testId='" + testId + '\'' +
              ", option1='" + option1 + '\'' +
              ", option2='" + option2 + '\'' +
              ", option3='" + option3 + '\'' +
              ", option4='" + option4 + '\'' +
              ", option5='" + option5 + '\'' +
              ", correctOption='" + correctOption + '\'' +
              ", quesExplanation='" + quesExplanation + '\'' +
              ", userResponse='" + userResponse + '\'' +
              ", quesStatus='" + quesStatus + '\'' +
              ", sectionName='" + sectionName + '\'' +
              ", reward='" + reward + '\'' +
              ", fbPostUrl='" + fbPostUrl + '\'' +
              '}';
   }
}
