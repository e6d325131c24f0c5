/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Listener told on the main thread when a download starts.
 */
package c.a;

public interface f {
    void a();
}
