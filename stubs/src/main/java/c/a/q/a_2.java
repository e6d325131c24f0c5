/*
 * Part of the stand-in for the download library that the app calls under the short names c.a.*,
 * which no open registry serves. A download request: it fetches the URL over HTTP(S) on a worker
 * thread into <dir>/<fileName> and tells its listeners on the main thread.
 */
package c.a.q;

import android.os.Handler;
import android.os.Looper;

import c.a.b_2;
import c.a.c_2;
import c.a.d_2;
import c.a.e_2;
import c.a.f;
import c.a.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class a_2 {
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final Map<Integer, a_2> running = new ConcurrentHashMap<>();

    private final String url;
    private final File file;
    private f startListener;
    private b_2 cancelListener;
    private e_2 progressListener;
    private c_2 downloadListener;
    private Handler mainHandler;
    private volatile boolean cancelled;

    public a_2(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    /** Ends the building of the request. */
    public a_2 a() {
        return this;
    }

    public a_2 a(f listener) {
        startListener = listener;
        return this;
    }

    public a_2 a(d_2 listener) {
        return this;
    }

    public a_2 a(b_2 listener) {
        cancelListener = listener;
        return this;
    }

    public a_2 a(e_2 listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id, which c.a.g.a(int) takes to cancel it. */
    public int a(c_2 listener) {
        downloadListener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        int id = lastId.incrementAndGet();
        running.put(id, this);
        new Thread(() -> {
            download();
            running.remove(id);
        }).start();
        return id;
    }

    public static void cancel(int id) {
        a_2 request = running.get(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    private void download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                onMain(() -> downloadListener.a(new c.a.a_2(false, true)));
                return;
            }
            long total = connection.getContentLengthLong();
            onMain(() -> {
                if (startListener != null) startListener.a();
            });
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    i progress = new i(done, total);
                    onMain(() -> {
                        if (progressListener != null) progressListener.a(progress);
                    });
                }
            }
            if (cancelled) {
                file.delete();
                onMain(() -> {
                    if (cancelListener != null) cancelListener.a();
                });
            } else {
                onMain(() -> downloadListener.a());
            }
        } catch (IOException e) {
            onMain(() -> downloadListener.a(new c.a.a_2(true, false)));
        }
    }

    private void onMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
