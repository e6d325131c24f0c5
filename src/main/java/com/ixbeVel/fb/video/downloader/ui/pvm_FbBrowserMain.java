/*
 * Runs an in-app browser on a mobile site and turns taps on video_redirect links into a choice to
 * watch or download the video. onCreate picks the start address and calls setupWebView, which
 * configures the WebView once and installs a client whose shouldOverrideUrlLoading intercepts
 * those links. extractVideoUrl turns such a link into a direct video address. Watching loads that
 * address in the same view; downloading goes through startDownload, which saves into
 * getDownloadFolder with PRDownloader, reports on notification id 10 through
 * showPreparingNotification and publishProgress, then scans the finished file. A scroll ratio kept
 * in the "MyShare" preferences under "scroll" carries the reading position across page loads and
 * pauses.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationCompat;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import com.ixbeVel.fb.video.downloader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pvm_FbBrowserMain extends AppCompatActivity {
    /**
     * Fraction of the content height to scroll to after a page finishes; calculateScrollRatio sets
     * it, onPause and the Watch button persist it, and onPageFinished reads it back from
     * preferences.
     */
    float scrollRatio;
    SharedPreferences preferences;

    WebView webView;
    /**
     * Loaded once by setupWebView; onPageStarted later overwrites it with each address being
     * loaded.
     */
    String startUrl = "";
    /**
     * Last direct address from extractVideoUrl, which may be null when the link cannot be parsed.
     */
    String downloadUrl = "";
    NotificationManager notificationManager;
    /**
     * Makes setupWebView attach settings and clients and load the first page only once.
     */
    boolean pageSetupDone;

    /**
     * Posts or replaces notification id 10 for the given percent. A repeated value is dropped
     * unless it is 100, so the finished state is always posted; completion calls this with 100.
     */
    private void publishProgress(int progress) {

        Log.i("publishProgress", "publishProgress: " + progress);
        if (progress == lastProgress && progress != 100) {
            return;
        }

        if (notificationManager == null)
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, a channel must exist before posting to it. showPreparingNotification
        // uses the same "channel-01" id with the same importance, so neither lowers the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("channel-01",
                    "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);


            notificationManager.createNotificationChannel(chan);

        }
        NotificationCompat.Builder builder;
        // While below 100 the notification is ongoing and cannot be swiped away, and
        // setOnlyAlertOnce keeps each bar update from alerting again.
        if (progress < 100) {
            builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01");
            builder.setSmallIcon(R.drawable.lncher);
            builder.setContentTitle("Video Downloader Facebook");
            builder.setOngoing( true);
            builder.setAutoCancel( false);
            builder.setOnlyAlertOnce(true);
            builder.setProgress( 100, progress, false);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01");
            builder.setSmallIcon(R.drawable.lncher);
            builder.setContentTitle("Video Downloader Facebook");
            builder.setOngoing( false);
            builder.setAutoCancel( true);
            builder.setProgress( 0, 0, false);
            builder.setContentText("Video Downloaded");
        }

        // Id 10 is shared with showPreparingNotification and the onError cancel, so each post
        // replaces the previous one instead of stacking.
        notificationManager.notify(10, builder.build());

        // Recorded only after posting, so a dropped duplicate never changes it.
        lastProgress = progress;
    }

    /**
     * Starts at 0, so a first report of 0% is dropped as a duplicate and the preparing notice
     * stays until 1% arrives.
     */
    int lastProgress = 0;


    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // Later calls skip all setup and only refresh the address box from the current page.
        if (!pageSetupDone) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSaveFormData(true);
            // A fixed old mobile user agent is sent with every page, replacing the WebView
            // default.
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF50) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    Log.i("onLoadResource", "onLoadResource:page " + url + "      " + view.getUrl() + "        " + view.getTitle());

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Falls back to 0.4 when nothing is saved. Example: content height 2000, top
                    // 100, ratio 0.4 gives height 1900, offset 760, and a scroll to y 860.
                    scrollRatio = preferences.getFloat("scroll", 0.4f);
                    Log.d("sharedPrefeFloat", "onPageFinished: " + scrollRatio);
                    float height = webView.getContentHeight() - webView.getTop();
                    float offset = height * (scrollRatio);
                    int scrollPoint = Math.round(offset + webView.getTop());

                    webView.scrollTo(0,  scrollPoint );
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The address box update and the startUrl assignment run as a task posted to
                    // the main looper, after this callback has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.urlBox)).setText(view.getUrl());
                            startUrl = url;
                            Log.i("onPageStarted", "onLoadResource:page " + url);
                        }
                    });


                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Log.d("sonRecrefeFloat", "onReceivedError: ");
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    Log.d("WebResourceResponse", "shouldInterceptRequest: " + error);
                    // Cancelling makes any page with a certificate error fail to load instead of
                    // proceeding.
                    handler.cancel();

                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    Log.d("sonRecrefeFloat", "shouldInterceptRequest: " + url);
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                    // Only links containing the video_redirect path are intercepted; returning
                    // true stops the WebView from navigating so the dialog decides, and every
                    // other address returns false and loads normally.
                    if (url.contains("facebook.com/video_redirect")) {

                        Log.d("shouldLoading", "shouldOverrideUrlLoading:222222222222222111111 " );

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(pvm_FbBrowserMain.this);

                        dialogBuilder.setTitle("Choose your action");
                        final AlertDialog actionDialog = dialogBuilder.create();

                        dialogBuilder.setPositiveButton("Watch Video", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("DialogInterfaceasd", "shouldOverrideUrlLoading:222222222222222111111 " + url);
                                // The raw link is kept under "Keyy" before the extracted address
                                // is loaded.
                                downloadUrl = extractVideoUrl(url);
                                preferences.edit().putString("Keyy", url ).apply();

                                webView.loadUrl(downloadUrl);
                                // loadUrl only starts an asynchronous load, so this ratio comes
                                // from the page being left, and onPageFinished applies it to the
                                // page that loads next.
                                scrollRatio = calculateScrollRatio(webView);
                                preferences.edit().putFloat("scroll", scrollRatio).apply();

                            }
                        });
                        dialogBuilder.setNeutralButton("Download Video", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Both storage permissions are required; without them the tap only
                                // requests them under request code 20 and downloads nothing.
                                if ((ContextCompat.checkSelfPermission(pvm_FbBrowserMain.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        ==
                                        PackageManager.PERMISSION_GRANTED) &&
                                        (ContextCompat.checkSelfPermission(pvm_FbBrowserMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                ==
                                                PackageManager.PERMISSION_GRANTED)) {

                                    downloadUrl = extractVideoUrl(url);

                                    // A null or one-character result is skipped silently, so an
                                    // unparseable link gives neither a download nor a message.
                                    if (downloadUrl != null && downloadUrl.length() > 1) {

                                        // Names have one-second resolution, like
                                        // VidDownload-yyyy-MM-dd-HH-mm-ss.mp4, so two downloads
                                        // started in the same second get the same name.
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                        String currentDTandTime = format.format(new Date());
                                        String fileName = "VidDownload" + "-" + currentDTandTime;

                                        Log.d("DialogInterfaceasd", "Download Videoasdsad " + downloadUrl);

                                        startDownload(downloadUrl, fileName + ".mp4");
                                    }


                                } else {
                                    ActivityCompat.requestPermissions(pvm_FbBrowserMain.this,
                                            new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 20);
                                }

                            }
                        });
                        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                actionDialog.dismiss();
                            }
                        });

                        // show builds and displays its own dialog from the builder.
                        dialogBuilder.show();

                        return true;
                    } else {
                        Log.d("shouldLoading", "shouldOverrideUrlLoading:3333333 " + url);

                    }


                    return false; }
            });


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {

                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }
            });


            webView.loadUrl(startUrl);
            pageSetupDone = true;
        }
        else
        {
            ((TextView) findViewById(R.id.urlBox)).setText(webView.getUrl());
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is nothing to
        // go back to.
        if (webView.canGoBack()) webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pvmctivity_browsing);
        webView = findViewById(R.id.webView);

        // Default start page, replaced below when the launching intent carries extras.
        startUrl = "https://m.facebook.com";

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        preferences = getSharedPreferences("MyShare", MODE_PRIVATE);

        if (getIntent() != null)
            if (getIntent().getExtras() != null) {

                // Any extras replace the default, even without a "url" key, in which case startUrl
                // becomes null.
                startUrl  = getIntent().getStringExtra("url");
            }

        // setupWebView runs before notificationManager is assigned here; publishProgress fetches
        // the manager itself if it is still null.
        setupWebView();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    @Override
    protected void onDestroy() {
        try {
            // The view is detached from its parent before stopLoading and destroy; with no parent
            // the removeView call throws and the catch skips the remaining steps.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.destroy();
                webView.getSettings().setBuiltInZoomControls(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting here lets the next onPageFinished, even in a new activity instance, restore
        // the same position.
        preferences.edit().putFloat("scroll", scrollRatio).apply();
        Log.d("protected", "onResume: ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("protected", "onResume: ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView writes its back-forward list into the bundle so onRestoreInstanceState can
        // hand it to the recreated view.
        webView.saveState(outState);

    }

    /**
     * Has the View-parameter signature used for layout click handlers; the argument is ignored.
     */
    public void reloadPage(View view) {
        webView.reload();
    }


    private void startDownload(String url, final String fileName) {

        // The request does not run until start is called below, after all listeners are attached.
        DownloadRequest downloader = PRDownloader.download(url, getDownloadFolder(), fileName)
                .build();


        downloader.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                Toast.makeText(getApplicationContext(), "Downloading started", Toast.LENGTH_SHORT).show();

                // Start or resume puts a "Preparing download..." entry on id 10 before any
                // progress is reported.
                showPreparingNotification(pvm_FbBrowserMain.this);

            }
        });
        downloader.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // Long arithmetic avoids overflow, and integer division truncates: 1023 of 2048
                // bytes gives 102300 / 2048 = 49 percent.
                int percent = (int) ((progress.currentBytes * 100L) / progress.totalBytes);
                publishProgress(percent);
            }
        });

        downloader.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

                // The completion toast shows at once; the final notification, the existence log
                // and the media scan run one second later on a Handler bound to the calling
                // thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A value of 100 bypasses the duplicate check, so the finished
                        // notification is always posted.
                        publishProgress(100);
                        File file = new File(getDownloadFolder(), fileName);
                        Log.i("onDownloadComplete", "onDownloadComplete: " + file.exists());
                        scanMediaFile(file.getAbsolutePath(), pvm_FbBrowserMain.this);
                    }
                }, 1000);


                Toast.makeText(getApplicationContext(), "Downloading completed", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onError(Error error) {
                // The error path removes the progress notification; it never says "Video Downloaded".
                notificationManager.cancel(10);
                Toast.makeText(getApplicationContext(), "Error occured" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Uses the notificationManager field set in onCreate rather than a service looked up from the
     * context argument; the context only feeds the builder.
     */
    public void showPreparingNotification(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("channel-01",
                    "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);


            notificationManager.createNotificationChannel(chan);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01");
        builder.setSmallIcon(R.drawable.lncher);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle("Video Downloader Facebook");
        builder.setContentText("Preparing download...");
        notificationManager.notify(10, builder.build());

    }

    /**
     * Inverse of the restore in onPageFinished: scrollY 860, top 100 and content height 2000 give
     * 760 / 2000 = 0.38; a content height of 0 gives an infinite or NaN ratio, since float
     * division does not throw.
     */
    private float calculateScrollRatio(WebView webView) {
        float contentHeight = webView.getContentHeight();
        float scrollY = webView.getScrollY();
        float top = webView.getTop();
        return (scrollY - top) / contentHeight;
    }

    private void scanMediaFile(String path, Context context) {
        // Null MIME types let the scanner infer the type from the .mp4 extension; the scan adds
        // the saved file to the media store so other apps can list it.
        String[] paths = new String[]{path};

        MediaScannerConnection.scanFile(context,
                paths,
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        Log.i("TAG", "Finished scanning " + s);
                    }
                }
        );
    }

    /**
     * Creates the folder and any missing parents under the external storage root; the returned
     * absolute path has no trailing slash, so callers pass the file name separately.
     */
    public String getDownloadFolder() {
        String file = Environment.getExternalStorageDirectory() + "/VideoFbDownloader/";
        File folder = new File(file);

        if (!folder.exists()) folder.mkdirs();
        return folder.getAbsolutePath();
    }

    // Pulls the direct video address out of a video_redirect link; null if it cannot be parsed.
    public String extractVideoUrl(String url) {
        try {
            // Percent-decodes only these five escapes, then marks the start of the src parameter
            // so the next step keeps everything after it.
            String first = url.
                    replace("%3A", ":")
                    .replace("%2F", "/")
                    .replace("%26", "&")
                    .replace("%3F", "?")
                    .replace("%3D", "=")
                    .replace("?src=", " cut1 ");
            // With no marker, indexOf returns -1 and the substring starts at index 5, so the text
            // is cut short rather than rejected.
            first = first.substring(first.indexOf(" cut1 ") + " cut1 ".length(), first.length());

            first = first.replace("&source=misc&id=", " cut ");
            first = first.substring(0, first.indexOf(" cut "));
            // Rewrites one fixed host prefix to another; addresses with any other prefix pass
            // through unchanged.
            first = first.replace("https://scontent-cdg.xx.fbcdn.net/hvideo-xpf1", "https://fbcdn-creative-a.akamaihd.net/hads-ak-xpa1");
            return first;
        } catch (Exception e) {
            return null;
        }
    }

}
