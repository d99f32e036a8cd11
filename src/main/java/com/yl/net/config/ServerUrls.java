/*
 * Holds two public, non-final static base URLs, one remote and one local.
 */
package com.yl.net.config;

public class ServerUrls {

    public static String remoteBaseUrl = "https://203.0.113.10:8080/ExampleApp/";

    public static String localBaseUrl = "http://192.168.88.199:8080/Example/";

}
