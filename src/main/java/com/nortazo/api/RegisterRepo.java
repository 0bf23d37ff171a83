/*
 * Holds a user record decoded by Gson. It starts with an insert_status string and the user_id,
 * followed by profile details such as names, contact, address, city, state and country,
 * qualification, role, organisation, job title and stream. Fields are private with getters only,
 * so once Gson fills them they are read-only to other code.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class RegisterRepo {

	@SerializedName("insert_status")
	private String insertStatus;
	@SerializedName("user_id")
	private String userId;
	@SerializedName("user_first_name")
	private String firstName;
	@SerializedName("user_last_name")
	private String lastName;
	@SerializedName("user_email")
	private String email;
	/**
	 * contactNo is a String, so leading zeros and a leading plus sign survive; parsed as a number,
	 * 00123 would become 123.
	 */
	@SerializedName("user_contact_no")
	private String contactNo;
	@SerializedName("user_address")
	private String userAddress;
	/**
	 * zipCode is a String for the same reason: a code such as 01234 keeps its leading zero.
	 */
	@SerializedName("zip_code")
	private String zipCode;
	@SerializedName("user_qual")
	private String userQualification;
	@SerializedName("user_city_name")
	private String cityName;
	@SerializedName("user_state_name")
	private String stateName;
	@SerializedName("user_country_name")
	private String countryName;
	/**
	 * percentage is a boxed Integer and stays null when the key is missing. prevExamPercentage
	 * below is a String, so the two cannot be compared without parsing.
	 */
	@SerializedName("percentage")
	private Integer percentage;
	@SerializedName("role")
	private String role;
	/**
	 * Read from user_image_path; toString labels it userImageUrl.
	 */
	@SerializedName("user_image_path")
	private String userImagePath;
	@SerializedName("org_name")
	private String orgName;
	@SerializedName("job_title")
	private String jobTitle;
	@SerializedName("stream")
	private String stream;
	@SerializedName("prev_exam_percentage")
	private String prevExamPercentage;
	@SerializedName("user_location")
	private String userLocation;

	public String getInsertStatus() {
		return insertStatus;
	}

	public String getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getContactNo() {
		return contactNo;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getUserQualification() {
		return userQualification;
	}

	public String getCityName() {
		return cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public String getCountryName() {
		return countryName;
	}

	public Integer getPercentage() {
		return percentage;
	}

	public String getRole() {
		return role;
	}

	public String getUserImagePath() {
		return userImagePath;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getStream() {
		return stream;
	}

	public String getPrevExamPercentage() {
		return prevExamPercentage;
	}

	public String getUserLocation() {
		return userLocation;
	}

	/**
	 * The labels fname, lname, zipcode and userImageUrl differ from both the field names and the
	 * JSON keys, so search logs by these labels.
	 */
	@Override
	public String toString() {
		return "RegisterRepo{" +
				"insertStatus='" + insertStatus + '\'' +
				", userId='" + userId + '\'' +
				", fname='" + firstName + '\'' +
				", lname='" + lastName + '\'' +
				", email='" + email + '\'' +
				", contactNo='" + contactNo + '\'' +
				", userAddress='" + userAddress + '\'' +
				", zipcode='" + zipCode + '\'' +
				", userQualification='" + userQualification + '\'' +
				", cityName='" + cityName + '\'' +
				", stateName='" + stateName + '\'' +
				", countryName='" + countryName + '\'' +
				", percentage=" + percentage +
				", role='" + role + '\'' +
				", userImageUrl='" + userImagePath + '\'' +
				", orgName='" + orgName + '\'' +
				", jobTitle='" + jobTitle + '\'' +
				", stream='" + stream + '\'' +
				", prevExamPercentage='" + prevExamPercentage + '\'' +
				", userLocation='" + userLocation + '\'' +
				'}';
	}
}
