/*
 * Decodes one JSON object holding three lists, exams, sections and tests, into Exam, SectionItem
 * and ExamTest elements. Each of the two inner classes holds just an id and a name, both as
 * Strings.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExamSection {

   /**
    * A missing key leaves the list null rather than empty, so callers iterating getSections or
    * getTests must check for null first.
    */
   @SerializedName("exams")
   private List<Exam> exams;
   @SerializedName("sections")
   private List<SectionItem> sections;
   @SerializedName("tests")
   private List<ExamTest> tests;

   public List<SectionItem> getSections() {
      return sections;
   }

   public List<ExamTest> getTests() {
      return tests;
   }

   @Override
   public String toString() {
      return "ExamSection{" +
              "examList=" + exams +
              ", sectionList=" + sections +
              ", testList=" + tests +
              '}';
   }

   public class SectionItem {

      @SerializedName("section_id")
      private String sectionId;
      @SerializedName("section_name")
      private String sectionName;

      public String getSectionId() {
         return sectionId;
      }

      public String getSectionName() {
         return sectionName;
      }
   }

   public class ExamTest {

      @SerializedName("test_id")
      private String testId;
      @SerializedName("test_name")
      private String testName;

      public String getTestId() {
         return testId;
      }

      public String getTestName() {
         return testName;
      }
   }
}
