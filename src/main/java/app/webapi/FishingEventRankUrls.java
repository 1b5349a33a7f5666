/*
 * Holds a single request path in a public static field that any code may reassign.
 */
package app.webapi;

public class FishingEventRankUrls {

    public static String rankPath = "/MobileApp/GetArcadeFishingEventRank.ashx";
}
