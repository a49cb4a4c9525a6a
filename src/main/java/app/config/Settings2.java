/*
 * Two shared static ints, count and limit, that stay at zero until some code assigns them.
 */
package app.config;

public class Settings2 {
   public static int count;
   public static int limit;
}
