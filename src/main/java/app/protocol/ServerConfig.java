/*
 * Two mutable statics: CommanderID starts at 997, ServerID at 0.
 */
package app.protocol;

public class ServerConfig {
   public static int CommanderID = 997;
   public static int ServerID;
}
