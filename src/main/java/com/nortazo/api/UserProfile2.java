/*
 * Receives the getUserProfile reply: Gson copies nine JSON keys into private fields that have
 * getters but no setters, so code outside the class cannot change them after parsing.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class UserProfile2 {

    @SerializedName("fname") private String fname ;
    @SerializedName("lname") private String lname ;
    @SerializedName("city") private String city ;
    @SerializedName("state") private String state ;
    @SerializedName("org_name") private String orgName ;
    @SerializedName("job_title") private String jobTitle ;
    @SerializedName("subject") private String subject ;
    @SerializedName("user_image") private String userImage ;
    /**
     * A boxed Integer, so a reply without a flag key leaves it null, and unboxing it into an int
     * would then throw NullPointerException.
     */
    @SerializedName("flag") private Integer flag ;

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getCity() {
        return city;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getUserImage() {
        return userImage;
    }

    public Integer getFlag() {
        return flag;
    }

    /**
     * Logs label this object User rather than UserProfile2; state and subject have no getters, so
     * this method is the only place the class shows their values.
     */
    @Override
    public String toString() {
        return "User{" +
                "fname='" + fname + '\'' +
                ", lname='" + lname + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", orgName='" + orgName + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", subject='" + subject + '\'' +
                ", userImage='" + userImage + '\'' +
                ", flag=" + flag +
                '}';
    }
}
