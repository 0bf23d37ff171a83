package com.nortazo.config;

/**
 * Each constant's URL ends with '/', as Retrofit's baseUrl requires for relative endpoint paths.
 */
public enum BaseUrl {

    BASEURL("https://api-main.example/mob/index.php/"),
    BASEURL_EDU_DISCUSSION("https://forum-server.example/index.php/"),
    BASEURL_CAREER_QUERY("https://query-server.example/index.php/"),
    BASEURL_HOME("https://home-server.example/mobile/index.php/");

    private String url;

    BaseUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
