/*
 * Builds service URLs by appending fixed paths to a base URL given at runtime. The fields stay
 * null until setBaseUrl has been called.
 */
package it.lorravio.routing;

/**
 * Contains service endpoints URL.
 */
public abstract class ServiceEndpoints {

    public static String abilitationUrl;
    public static String sendSosUrl;

    public static void setBaseUrl(String baseUrl) {
        // No separator handling: a base ending in "/" gives a double slash before the path.
        abilitationUrl = baseUrl + "/getAbilitazione";
        sendSosUrl = baseUrl + "/sendRequestSOS";
    }
}
