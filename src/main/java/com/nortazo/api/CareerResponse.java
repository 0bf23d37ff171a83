/*
 * Groups the two lists a career request returns: comments from career_comments and institute
 * profiles from inst_arr. Either list is null if its key is missing.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CareerResponse {

    @SerializedName("career_comments")
    private List<CareerComment> comments;

    @SerializedName("inst_arr")
    private List<CareerInstitute> institutes;

    public List<CareerComment> getComments() {
        return comments;
    }

    public List<CareerInstitute> getInstitutes() {
        return institutes;
    }

}
