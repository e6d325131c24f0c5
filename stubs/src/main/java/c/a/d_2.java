/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Listener for a paused download; nothing pauses a download in this
 * stand-in, so it is never called.
 */
package c.a;

public interface d_2 {
    void a();
}
