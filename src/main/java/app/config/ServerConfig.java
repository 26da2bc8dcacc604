package app.config;

public class ServerConfig {
    //    === 服务器相关设置 ===
    public static String ipAddress = "203.0.113.10";
    public static String websiteHost = "www.site.example";
    public static String cdnHost = "cdn.site.example";
}
