/*
 * Holds one public static string that any code can read or overwrite; access is not synchronized.
 */
package app.webapi;

/**
 * 共享字符串变量持有者类
 */
public class SharedStringHolder {
    public static String value = "";
}
