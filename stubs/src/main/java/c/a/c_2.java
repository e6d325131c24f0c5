/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Listener told on the main thread that a download completed, a(),
 * or failed, a(error).
 */
package c.a;

public interface c_2 {
    void a();

    void a(a_2 error);
}
