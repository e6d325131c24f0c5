/*
 * Takes a video page URL, typed in or shared into the screen, and looks up a direct SD mp4 link
 * through a result page. It then downloads that link with PRDownloader into the VideoFbDownloader
 * folder on external storage. The download button checks permissions, network and the URL, then
 * starts SiteLinkTask either when a shown interstitial closes or at once. SiteLinkTask fetches the
 * page with Jsoup off the main thread, then offers the in-app browser or calls startDownload.
 * downloadId ties the cancel button to the running request, and savePath, set in onCreate, is the
 * target folder.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;

import com.ixbeVel.fb.video.downloader.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Video Url input and HTML parser
 */
public class pvm_ActivityFromLin extends AppCompatActivity {

    private Button downloadButton;
    /**
     * Prefix for the lookup page; doInBackground appends the target URL to it as typed.
     */
    private String searchUrl = "https://catch.tube/result?url=";
    private String logTag = "FraaggYetesTagg";
    /**
     * Set in onCreate. SiteLinkTask uses it both to probe for a free file name and as the download
     * directory.
     */
    private String savePath;
    /**
     * Id returned by request.start in startDownload. The cancel button passes it to
     * PRDownloader.cancel, and before any download it is 0.
     */
    private int downloadId;
    private ProgressBar progressBar, progressCircular;
    private TextView progressText;
    private RelativeLayout progressLayout;
    private InputMethodManager inputMethodManager;
    private String url;
    private EditText urlInput;
    private InterstitialAd interstitialAd;

    /**
     * Returns the same folder as savePath and creates it if needed. getAbsolutePath drops the
     * trailing slash, so onDownloadComplete finds the file as this folder plus fileName.
     */
    public String getSaveDirectory() {
        String saveDirectory = Environment.getExternalStorageDirectory() + "/" + "VideoFbDownloader/";
        File directory = new File(saveDirectory);
        // create the directory if it doesn't exist
        if (!directory.exists())
            directory.mkdirs();
        return directory.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        // The listener set in the click handler is an anonymous class that refers to this
        // activity; clearing it here detaches it from the ad object.
        if (this.interstitialAd != null) {
            this.interstitialAd.setAdListener(null);
        }

        super.onDestroy();
    }

    /**
     * Must run before loadAdRequest, which calls loadAd on the object created here.
     */
    public void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.interstitial));
    }

    //initialize download progress views
    private void initProgressViews() {
        progressLayout = findViewById(R.id.rl_progress_fb);

        progressBar = findViewById(R.id.progressBarOne);
        progressCircular = findViewById(R.id.progress_circular);

        progressText = findViewById(R.id.textViewProgressOne);
        Button cancelButton = findViewById(R.id.buttonCancelOne);
        // Reads downloadId at click time, so it cancels the request most recently started by
        // startDownload; that request's cancel listener then resets the views.
        cancelButton.setOnClickListener(view -> PRDownloader.cancel(downloadId));
    }

    /**
     * Loads Ad
     */
    private void loadAdRequest() {
        // Also called from onAdClosed, so a new ad starts loading after each one is shown.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);

    }

    /**
     * Inflates url activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvm_from_link);

        loadInterstitial();
        loadAdRequest();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The screen goes on whether or not the user grants the permissions; the click handler
        // checks them again before every download.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    20);
        }
        AdView adView = findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView.loadAd(adRequest2);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The banner becomes visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
        urlInput = findViewById(R.id.edit_url_fac);
        // The path is relative to external storage. The boolean result is not used here, and
        // getSaveDirectory creates the same folder again when needed.
        ensureDirectory("/VideoFbDownloader");
        downloadButton = findViewById(R.id.fa_down_fab);
        downloadButton.requestFocus();
        initProgressViews();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A plain-text share fills the URL box with the shared text; other share types and normal
        // launches leave it empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                Log.d(logTag, "onCreate: " + intent.getStringExtra(Intent.EXTRA_TEXT));
                urlInput.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same folder as getSaveDirectory, but without a trailing slash.
        savePath = Environment.getExternalStorageDirectory().toString() + "/VideoFbDownloader";
        Log.d("Started", savePath);
        findViewById(R.id.fa_down_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {

                if (ContextCompat.checkSelfPermission(pvm_ActivityFromLin.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(pvm_ActivityFromLin.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (isNetworkAvailable(pvm_ActivityFromLin.this)) {
                        url = urlInput.getText().toString();
                        // An empty box does nothing and shows no message.
                        if (!url.isEmpty()) {
                            if (!url.contains("youtube.com") && !url.contains("google.com")) {
                                if (url.contains("facebook.com") || url.contains("fbcdn.net")) {
                                    try {
                                        if (inputMethodManager != null && getCurrentFocus() != null) {
                                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The spinner shows and the button hides until showCompleted,
                                    // the cancel listener or onError restores them.
                                    progressCircular.setVisibility(View.VISIBLE);
                                    findViewById(R.id.fa_down_fab).setVisibility(View.GONE);
                                    // The listener is replaced on every click. When the ad closes,
                                    // it reads the url field at that moment and starts one task
                                    // for it.
                                    interstitialAd.setAdListener(new AdListener() {

                                        @Override
                                        public void onAdClosed() {
                                            loadAdRequest();
                                            SiteLinkTask siteLinkTask = new SiteLinkTask(pvm_ActivityFromLin.this, url);
                                            siteLinkTask.execute();
                                        }
                                    });
                                    // With an ad ready, the lookup waits until the ad is closed;
                                    // otherwise it starts at once.
                                    if (interstitialAd.isLoaded()) {

                                        interstitialAd.show();
                                    } else {
                                        SiteLinkTask siteLinkTask = new SiteLinkTask(pvm_ActivityFromLin.this, url);
                                        siteLinkTask.execute();
                                    }
                                } else {
                                    urlInput.setError("Invalid URL,only facebook downloads are allowed");
                                }
                            } else {
                                Toast.makeText(pvm_ActivityFromLin.this,
                                        "Not valid URL,Download from youtube not allowed",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(pvm_ActivityFromLin.this,
                                "No Internet!",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ActivityCompat.requestPermissions(pvm_ActivityFromLin.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            20);
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //HTML Parser
    private static class SiteLinkTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so a running task does not keep a closed activity in memory; each
         * callback re-reads it and returns early when it is null.
         */
        private WeakReference<pvm_ActivityFromLin> activityRef;
        /**
         * Stays empty unless a matching link is found; onPostExecute treats empty as failure.
         */
        String downloadLink = "";
        String targetUrl = "";

        public SiteLinkTask(pvm_ActivityFromLin activity, String url) {
            this.activityRef = new WeakReference<>(activity);
            this.targetUrl = url;
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Access a Resource via your reference
            pvm_ActivityFromLin activity = activityRef.get();
            // The screen may already be gone, with its reference cleared.
            if (activity == null) return null;

            Element doc = null;
            try {
                // Blocking network call, which is allowed here because doInBackground runs off the
                // main thread.
                doc = Jsoup.connect(activity.searchUrl + targetUrl).get();
                Log.d("downloadSiteLinkSDA", "downloadSiteLink:        " + activity.searchUrl + targetUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // Views may only be changed on the main thread, hence runOnUiThread. doc stays
                // null, so downloadLink stays empty and onPostExecute shows the failure dialog.
                activity.runOnUiThread(() -> {
                    if (!activity.isFinishing())
                        activity.progressCircular.setVisibility(View.GONE);
                });
            }
            if (doc != null) {
                // abs:href resolves relative links against the page URL. The loop takes the first
                // anchor whose text contains the SD mp4 label and stops there.
                for (Element link : doc.select("a[href]")) {
                    printLog(" * a: <%s>  (%s)", link.attr("abs:href"), truncate(link.text(), 35));
                    Log.d("partlink2", "downloadSiteLink:          " + link.text() + "                 " + link.attr("abs:href"));
                    if (link.text().contains("file_downloadVideo SD mp4")) {
                        downloadLink = link.attr("abs:href");

                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void param) {
            // Access a Resource via your reference
            pvm_ActivityFromLin activity = activityRef.get();
            // Runs on the main thread, so the views below can be changed directly.
            if (activity == null) return;
            // Starts from 0 to 49 and moves past the names that earlier downloads hold.
            int rand = new Random().nextInt(50);
            Log.d("urrrllS", "downloadSiteLink: " + downloadLink);
            if (downloadLink == null || downloadLink.isEmpty()) {

                activity.progressCircular.setVisibility(View.GONE);
                // showCompleted brings the download button back after 2 seconds even though
                // nothing was downloaded.
                activity.showCompleted();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Sorry an issue occurred");
                builder.setMessage(activity.getResources().getString(R.string.priv_not));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Yes go to browser", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Yes opens pvm_FbBrowserMain and closes this screen.
                        activity.startActivity(new Intent(activity, pvm_FbBrowserMain.class));
                        activity.finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!activity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
                // No dialog is shown once the activity is finishing.
                if (!activity.isFinishing()) {
                    builder.show();
                }
            } else {
                while (new File(activity.savePath, "@SavingVideo" + rand + ".mp4").exists()) rand++;
                // For example, rand = 7 with @SavingVideo7.mp4 and @SavingVideo8.mp4 already in
                // savePath gives @SavingVideo9.mp4.
                activity.startDownload(downloadLink, activity.savePath, "@SavingVideo" + rand + ".mp4");
            }
        }
    }

    private static void printLog(String msg, Object... args) {
        System.out.println(String.format(msg, args));
    }

    /**
     * For a 40-character text and length 35, this keeps the first 34 characters plus ".", 35 in
     * all. Text of 35 characters or fewer is returned unchanged.
     */
    private static String truncate(String value, int length) {
        if (value.length() > length)
            return value.substring(0, length - 1) + ".";
        else
            return value;
    }

    /**
     * Returns false only when the folder is absent and mkdirs fails; any existing entry of that
     * name returns true.
     */
    public static boolean ensureDirectory(String path) {
        File srcdir = new File(Environment.getExternalStorageDirectory(), path);
        if (!srcdir.exists() && !srcdir.mkdirs()) {
            Log.e("TravellerLog :: ", "Problem creating Image folder");
            return false;
        }
        return true;
    }

    private int startDownload(String url, String directory, String fileName) {
        Log.d("asdStringasd", "download: " + url);
        DownloadRequest request = PRDownloader.download(url, directory, fileName).build();
        // Start or resume swaps the spinner for the progress layout and keeps the button hidden.
        request.setOnStartOrResumeListener(() -> {
            progressCircular.setVisibility(View.GONE);
            Log.d("Started", "onStartOrResume: ");
            progressLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        });
        // Pause changes nothing on screen.
        request.setOnPauseListener(() -> {
        });
        // Cancel returns the screen to idle: progress layout and spinner hidden, button visible.
        request.setOnCancelListener(() -> {
            try {
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                progressCircular.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        request.setOnProgressListener((progress) -> {
            // Long division happens before the cast. For example, currentBytes = 5,242,880 and
            // totalBytes = 10,485,760 give 50, and the text reads 5.00Mb/10.00Mb. A totalBytes of 0
            // throws ArithmeticException here.
            int per = toInt(progress.currentBytes * 100 / progress.totalBytes);
            Log.d(logTag, "onProgress:           " + per);
            // per stays within 0 to 100 while currentBytes does not exceed totalBytes, so toInt
            // does not throw in that range.
            progressBar.setProgress(per);
            progressText.setText(formatProgress(progress.currentBytes, progress.totalBytes));
            Log.d("Progress", "onStartOrResume: " + progress);
        });
        // request.start returns the id at once; completion or error arrives later through this
        // listener.
        int id = request.start(new OnDownloadListener() {

            @Override
            public void onDownloadComplete() {
                Log.d("onDownloadComplete", "onDownloadComplete: ");
                // The path comes from getSaveDirectory, which names the same folder as the
                // directory argument passed in from savePath.
                File myFile = new File(getSaveDirectory(), fileName);
                scanMedia(myFile.getAbsolutePath(), pvm_ActivityFromLin.this);
                // showCompleted keeps the progress layout up with the text Completed for 2 seconds
                // before restoring the button.
                showCompleted();
            }

            @Override
            public void onError(Error error) {

                Log.d(logTag, "download:             " + error.isServerError());
                Log.d(logTag, "download:             " + error.isConnectionError());
                Toast.makeText(pvm_ActivityFromLin.this,
                        "Sorry An issue has occurred while downloading the file.",
                        Toast.LENGTH_SHORT).show();
                // On error the views reset at once, as on cancel, without the "Completed" text.
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                progressCircular.setVisibility(View.GONE);
            }
        });

        Log.d(logTag, "download:             " + id);
        // Stored so the cancel button targets this request.
        downloadId = id;
        Log.d(logTag, "download:2222             " + id);

        return id;
    }

    /**
     * Example: 3,000,000,000 exceeds Integer.MAX_VALUE, 2,147,483,647, and throws
     * IllegalArgumentException instead of wrapping to a negative int.
     */
    private static int toInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }


    /**
     * Null MIME types let the scanner infer the type from the .mp4 extension; the callback only
     * logs the scanned path.
     */
    private void scanMedia(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("TAG", "Finished scanning " + path);
            }
        });
    }


    /**
     * Example: 1,572,864 and 10,485,760 bytes give 1.50Mb/10.00Mb.
     */
    private static String formatProgress(long downloaded, long total) {
        return formatMegabytes(downloaded) + "/" + formatMegabytes(total);
    }

    private static String formatMegabytes(long bytes) {
        // Locale.ENGLISH keeps "." as the decimal separator on every device; 1024 * 1024 is
        // 1,048,576 bytes per Mb.
        return String.format(Locale.ENGLISH, "%.2f" + "Mb", bytes / (double) (1024 * 1024));
    }

    // Shows "Completed", then hides the progress views and restores the download button
    private void showCompleted() {
        progressText.setText("Completed");
        // new Handler() binds to the calling thread's looper, so the delayed view changes run on
        // that thread after 2000 ms.
        new Handler().postDelayed(() -> {
            progressLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }, 2000);
    }

    // Checks Internet connection
    private boolean isNetworkAvailable(Context context) {
        // Returns false when there is no manager or when the active network is neither connected
        // nor connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        }
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A connected mobile network is enough; otherwise Wi-Fi must be connected. For example, an
        // active network that is neither mobile nor Wi-Fi, with both of those down, returns false.
        if (networkInfoMobile != null && networkInfoMobile.isConnectedOrConnecting()) {
            return true;
        }
        if (networkInfoWifi == null || !networkInfoWifi.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }
}
