/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Its entry point: a(url, dir, fileName) makes a request, a(id)
 * cancels a running one.
 */
package c.a;

public class g {

    public static c.a.q.a_2 a(String url, String dirPath, String fileName) {
        return new c.a.q.a_2(url, dirPath, fileName);
    }

    public static void a(int downloadId) {
        c.a.q.a_2.cancel(downloadId);
    }
}
