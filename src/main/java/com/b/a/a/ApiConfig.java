/*
 * Process-wide defaults: HttpRequest copies them into each instance when it is built, while
 * ApiClient reads them on every call.
 */
package com.b.a.a;

/**
 * API请求属性配置。
 * 此处给出默认值，用于创建本包中所用Request实例时作为初始值，用户可另设定实例属性替代之
 */
public class ApiConfig {

    /**
     * 连接请求超时时间
     */
    public static int connectTimeout = 5000;
    
    /**
     * 读Response超时时间
     */
    public static int readTimeout = 5000;

    /**
     * 自动重试次数。设为0则不重试
     */
    public static int retryCount = 3;
    
    public static String charset = "UTF-8";
}
