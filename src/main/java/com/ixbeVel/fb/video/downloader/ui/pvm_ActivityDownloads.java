/*
 * Shows the files in the VideoFbDownloader folder on external storage as a newest-first list.
 * onCreate binds the views and calls loadFiles. Once both storage permissions are granted,
 * loadFiles lists and sorts the folder, switches between the list and the empty view, and hands a
 * fresh VideoItem list to a new VideoAdapter. onPause saves the first visible row, and onResume
 * detaches the adapter, reloads through loadFiles and scrolls back to that row. filePaths is kept
 * between loadFiles calls, so a load that skips the listing reuses the previous paths.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeVel.fb.video.downloader.R;
import com.ixbeVel.fb.video.downloader.adapter.VideoAdapter;
import com.ixbeVel.fb.video.downloader.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Downloaded videos list Activity
 */
public class pvm_ActivityDownloads extends AppCompatActivity {

    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Raw folder listing from the most recent load; null when listFiles returns null.
     */
    private File[] files;
    /**
     * Stays null until the first listing. A later load that skips the listing, for lack of
     * permission or a missing folder, leaves it unchanged, and items is then rebuilt from those
     * older paths.
     */
    private ArrayList<String> filePaths;
    TextView emptyView;


    /**
     * Sorts in place, newest first: a file modified at 2000 ms comes before one at 1000 ms,
     * because the comparator returns -1 when the first argument is newer.
     */
    private void sortByModified(final File[] files) {
        Arrays.sort(files,
                (object1, object2) -> {
                    if (object1.lastModified() > object2.lastModified())
                        return -1;
                    else if (object1.lastModified() < object2.lastModified())
                        return +1;
                    else
                        return 0;
                });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.tvNofiles);
    }

    /**
     * Loads videos from the app Directory
     */
    private void loadFiles() {
        String savePath = Environment.getExternalStorageDirectory().toString() + "/VideoFbDownloader";
        // Without both permissions, the request-code-20 prompt is shown and the method still goes
        // on to build an adapter from whatever filePaths already holds.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                File destinationDir = new File(savePath);
                // If the folder is missing or not a directory, filePaths and the visibility of
                // both views stay as they were.
                if (destinationDir.isDirectory()) {

                    //here populate your list of files
                    files = destinationDir.listFiles();
                    if (files != null) {
                        sortByModified(files);
                    }

                    filePaths = new ArrayList<String>();


                    // Both an empty folder and a null listing show the empty view instead of the
                    // list; files bring the list back.
                    if (files != null && files.length > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (File file : files) {
                            String path = file.getAbsolutePath();
                            filePaths.add(path);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    20);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        if (items != null) {
            items = null;
        }
        // A new list each time, so the adapter created below sees only this load's entries and any
        // previous adapter keeps its own list.
        items = new ArrayList<>();
        try {
            if (filePaths != null && filePaths.size() > 0) {
                for (String path : filePaths) {
                    items.add(new VideoItem(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call builds a new adapter and sets the layout manager and adapter on the
        // RecyclerView again.
        adapter = new VideoAdapter(this, items);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvm_downloaded);
        initViews();
        loadFiles();
    }

    private int scrollPosition;

    @Override
    public void onPause() {
        super.onPause();
        try {

            // Saved for onResume to scroll back to; findFirstVisibleItemPosition gives -1 when no
            // row is visible.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        try {
            // The old adapter is detached before its list is cleared; loadFiles then attaches a
            // new adapter, and refresh is called on that new one. On first start onResume runs
            // right after onCreate, so the folder is loaded twice.
            recyclerView.setAdapter(null);
            items.clear();
            loadFiles();
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Before any pause scrollPosition is 0. If this call throws, the catch retries with
            // scrollToPositionWithOffset at offset 0.
            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        } catch (Exception e) {
            e.printStackTrace();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
        }
        super.onResume();

    }
}
