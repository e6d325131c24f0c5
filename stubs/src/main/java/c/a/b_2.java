/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Listener told on the main thread when a download was cancelled.
 */
package c.a;

public interface b_2 {
    void a();
}
