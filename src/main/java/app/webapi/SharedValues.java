/*
 * One global mutable string, starting empty, with no synchronisation around it.
 */
package app.webapi;

public class SharedValues
{
    public static String value = "";
}
