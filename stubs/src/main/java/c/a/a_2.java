/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. Why a download failed: a() for a connection or file error, b() for
 * an error status from the server.
 */
package c.a;

public class a_2 {
    private final boolean connectionError;
    private final boolean serverError;

    public a_2(boolean connectionError, boolean serverError) {
        this.connectionError = connectionError;
        this.serverError = serverError;
    }

    public boolean a() {
        return connectionError;
    }

    public boolean b() {
        return serverError;
    }

    @Override
    public String toString() {
        return " (connection error: " + connectionError + ", server error: " + serverError + ")";
    }
}
