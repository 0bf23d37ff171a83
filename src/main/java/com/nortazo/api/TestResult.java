/*
 * Receives the JSON reply of submitOtsResult and fetchOtsResult: Gson maps ques onto a list of
 * Question objects and totCorrect, totIncorrect, earn_amount and flag onto Strings, all read-only
 * through getters.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResult {

    @SerializedName("ques")
    private List<Question> questions;
    @SerializedName("totCorrect")
    private String totalCorrect;
    @SerializedName("totIncorrect")
    private String totalIncorrect ;
    @SerializedName("earn_amount")
    private String earnAmount ;
    @SerializedName("flag")
    private String flag;

    public List<Question> getQuestions() {
        return questions;
    }

    public String getTotalCorrect() {
        return totalCorrect;
    }

    public String getTotalIncorrect() {
        return totalIncorrect;
    }

    public String getEarnAmount() {
        return earnAmount;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * Log lines label this object ResultRepo and the list questionList, so search logs by those
     * names rather than TestResult; flag is printed without quotes.
     */
    @Override
    public String toString() {
        return "ResultRepo{" +
                "questionList=" + questions +
                ", totalCorrect='" + totalCorrect + '\'' +
                ", totalIncorrect='" + totalIncorrect + '\'' +
                ", earnAmount='" + earnAmount + '\'' +
                ", flag=" + flag +
                '}';
    }
}
