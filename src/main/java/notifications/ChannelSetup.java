/*
 * Offers a static init hook whose body does nothing when called.
 */
package notifications;

public abstract class ChannelSetup {
  public static void init() {
  }
}
