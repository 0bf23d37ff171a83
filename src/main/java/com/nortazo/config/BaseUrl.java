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

    /**
     * With the system property "careerflite.server" set (e.g. http://127.0.0.1:8080), its scheme,
     * host and port stand in place of the written ones and the path stays.
     */
    public String getUrl() {
        String server = System.getProperty("careerflite.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
