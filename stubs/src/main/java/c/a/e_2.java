/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Listener told on the main thread of each block of bytes received.
 */
package c.a;

public interface e_2 {
    void a(i progress);
}
