package app.config;

public class ServerConfig {
    //    === 服务器相关设置 ===
    // The system properties point the app at other servers (tests and the start command use
    // loopback); the fixed values stay as the fallback.
    public static String ipAddress = System.getProperty("ixsatec.update.host", "203.0.113.10");
    public static String websiteHost = System.getProperty("ixsatec.feedback.host", "www.site.example");
    public static String cdnHost = "cdn.site.example";
}
