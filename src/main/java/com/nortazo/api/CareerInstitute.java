/*
 * Describes one institute profile as decoded by Gson. It holds the institute's identity (inst_hash
 * and name), two title lines, a logo reference, three count texts and its location. It also holds
 * up to five tabs, each a name and text pair. UniProfileActivity treats a non-null hash as a sign
 * that a profile is present and joins the two titles for its header. It turns each tab with a
 * non-empty name into a page, in slot order 1 to 5. Every field is a String with a getter and a
 * setter, so a missing key simply leaves null.
 */
package com.nortazo.api;

import com.google.gson.annotations.SerializedName;

public class CareerInstitute {

    /**
     * This is the only field UniProfileActivity checks before rendering. A null hash means the
     * profile is treated as missing, even if the other fields are filled.
     */
    @SerializedName("inst_hash")
    private String instHash;

    @SerializedName("inst_name")
    private String instName;

    /**
     * UniProfileActivity calls isEmpty on both titles without a null check. Whenever inst_hash is
     * present, they must be at least empty strings. Both non-empty give "A, B"; one empty leaves
     * just the other.
     */
    @SerializedName("title_1")
    private String title1;

    @SerializedName("title_2")
    private String title2;

    /**
     * Passed to the image loader only when non-null and non-empty. Otherwise the screen falls back
     * to a built-in school icon.
     */
    @SerializedName("logo")
    private String logo;

    /**
     * The counts arrive as text, not numbers, and nothing here parses them.
     */
    @SerializedName("count_text_1")
    private String count1;

    @SerializedName("count_text_2")
    private String count2;

    @SerializedName("count_text_3")
    private String count3;

    /**
     * Location is held as three names only. Unlike City, no ids for country, state or city are
     * stored.
     */
    @SerializedName("country")
    private String country;

    @SerializedName("state")
    private String state;

    @SerializedName("city")
    private String city;

    /**
     * Tab slots pair a heading with body text. A slot with an empty name is dropped and the later
     * slots move up: names set only in slots 2 and 4 become pages 0 and 1. Like the titles, names
     * must be non-null whenever the hash is set, because the screen calls isEmpty on them.
     */
    @SerializedName("tab_1_name")
    private String tab1Name;
    /**
     * The tab text is rendered as HTML by the pager's TabText fragment, so markup in it takes
     * effect rather than showing literally.
     */
    @SerializedName("tab_1_text")
    private String tab1Text;

    @SerializedName("tab_2_name")
    private String tab2Name;
    @SerializedName("tab_2_text")
    private String tab2Text;

    @SerializedName("tab_3_name")
    private String tab3Name;
    @SerializedName("tab_3_text")
    private String tab3Text;

    @SerializedName("tab_4_name")
    private String tab4Name;
    @SerializedName("tab_4_text")
    private String tab4Text;

    @SerializedName("tab_5_name")
    private String tab5Name;
    @SerializedName("tab_5_text")
    private String tab5Text;



    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCount1() {
        return count1;
    }

    public void setCount1(String count1) {
        this.count1 = count1;
    }

    public String getCount2() {
        return count2;
    }

    public void setCount2(String count2) {
        this.count2 = count2;
    }

    public String getCount3() {
        return count3;
    }

    public void setCount3(String count3) {
        this.count3 = count3;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTab1Name() {
        return tab1Name;
    }

    public void setTab1Name(String tab1Name) {
        this.tab1Name = tab1Name;
    }

    public String getTab1Text() {
        return tab1Text;
    }

    public void setTab1Text(String tab1Text) {
        this.tab1Text = tab1Text;
    }

    public String getTab2Name() {
        return tab2Name;
    }

    public void setTab2Name(String tab2Name) {
        this.tab2Name = tab2Name;
    }

    public String getTab2Text() {
        return tab2Text;
    }

    public void setTab2Text(String tab2Text) {
        this.tab2Text = tab2Text;
    }

    public String getTab3Name() {
        return tab3Name;
    }

    public void setTab3Name(String tab3Name) {
        this.tab3Name = tab3Name;
    }

    public String getTab3Text() {
        return tab3Text;
    }

    public void setTab3Text(String tab3Text) {
        this.tab3Text = tab3Text;
    }

    public String getTab4Name() {
        return tab4Name;
    }

    public void setTab4Name(String tab4Name) {
        this.tab4Name = tab4Name;
    }

    public String getTab4Text() {
        return tab4Text;
    }

    public void setTab4Text(String tab4Text) {
        this.tab4Text = tab4Text;
    }

    public String getTab5Name() {
        return tab5Name;
    }

    public void setTab5Name(String tab5Name) {
        this.tab5Name = tab5Name;
    }

    public String getTab5Text() {
        return tab5Text;
    }

    public void setTab5Text(String tab5Text) {
        this.tab5Text = tab5Text;
    }

    public String getInstHash() {
        return instHash;
    }

    public void setInstHash(String instHash) {
        this.instHash = instHash;
    }


    @Override
    public String toString() {
        return "CareerInstitute{" +
                "instHash ='" + instHash  + '\'' +
                ", instName='" + instName + '\'' +
                ", title1='" + title1 + '\'' +
                ", title2='" + title2 + '\'' +
                ", logo='" + logo + '\'' +
                ", count1='" + count1 + '\'' +
                ", count2='" + count2 + '\'' +
                ", count3='" + count3 + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", tab1Name='" + tab1Name + '\'' +
                ", tab1Text='" + tab1Text + '\'' +
                ", tab2Name='" + tab2Name + '\'' +
                ", tab2Text='" + tab2Text + '\'' +
                ", tab3Name='" + tab3Name + '\'' +
                ", tab3Text='" + tab3Text + '\'' +
                ", tab4Name='" + tab4Name + '\'' +
                ", tab4Text='" + tab4Text + '\'' +
                ", tab5Name='" + tab5Name + '\'' +
                ", tab5Text='" + tab5Text + '\'' +
                '}';
    }
}
