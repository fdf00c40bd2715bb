package com.telnozo.starfactory.constants;

/**
 * Server addresses. Every host the app calls comes from here, and all of them from one setting:
 * the system properties starfactory.host, starfactory.port and starfactory.msgport (defaults
 * localhost, 8080 and 8081), or setServer(...).
 */
public class Urls {

    private static String sHost;
    private static int sHttpPort;
    private static int sMsgPort;

    /** http://host:port/api/ */
    public static String HOST;
    /** http://host:port/ ; callers append "bcs/..." */
    public static String HOST_BCS;

    static {
        setServer(System.getProperty("starfactory.host", "localhost"),
                Integer.getInteger("starfactory.port", 8080),
                Integer.getInteger("starfactory.msgport", 8081));
    }

    public static void setServer(String host, int httpPort, int msgPort) {
        sHost = host;
        sHttpPort = httpPort;
        sMsgPort = msgPort;
        HOST_BCS = "http://" + getServerWithPort() + "/";
        HOST = HOST_BCS + "api/";
    }

    /** Host of the room message socket. */
    public static String getBcsMsgHost() {
        return sHost;
    }

    /** Port of the room message socket. */
    public static int getMessagePort() {
        return sMsgPort;
    }

    /** "host:port" of the HTTP server. */
    public static String getServerWithPort() {
        return sHost + ":" + sHttpPort;
    }

    /** Where a pull address is looked up for a stream. */
    public static String getStreamLookupUrl() {
        return HOST_BCS + "stream/lookup";
    }

    /**
     * Head image of a user. The URL ends in a query part, because callers append
     * "&timestamp=...".
     */
    public static String getBCSHeaderUrl(String userId) {
        return HOST_BCS + "bcs/user/head/" + userId + "?";
    }

    /** Where the Alipay server reports a paid order. */
    public static String getAliPayNotifyUrl() {
        return HOST_BCS + "bcs/pay/alipay/notify";
    }
}
