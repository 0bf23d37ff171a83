/*
 * Wraps a list of Question records with a flag string and a student_test_status Boolean from one
 * JSON response.
 */
package com.nortazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionResponse {

   /**
    * flag is a String here, while FlagResponse reads a key of the same name as an Integer.
    */
   @SerializedName("flag")
   @Expose
   private String flag;
   @SerializedName("student_test_status")
   @Expose
   private Boolean studentTestStatus;
   @SerializedName("questions")
   @Expose
   private List<Question> questions = null;


   public List<Question> getQuestions() {
      return questions;
   }

   public String getFlag() {
      return flag;
   }

   public Boolean getStudentTestStatus() {
      return studentTestStatus;
   }

   @Override
   public String toString() {
      return "QuestionResponse{" +
              ", flag='" + flag + '\'' +
              ", studentTestStatus=" + studentTestStatus +
              "questions=" + questions +
              '}';
   }
}
