/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. A download's progress: b is the bytes received so far, c the total
 * (the Content-Length).
 */
package c.a;

public class i {
    public final long b;
    public final long c;

    public i(long b, long c) {
        this.b = b;
        this.c = c;
    }

    @Override
    public String toString() {
        return "Progress{" + b + "/" + c + "}";
    }
}
