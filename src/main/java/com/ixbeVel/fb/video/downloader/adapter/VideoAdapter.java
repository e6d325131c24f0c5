/*
 * Feeds a RecyclerView from a list of VideoItem, one TextView row per item showing only the file
 * name from its path. Tapping a row starts pvm_VideoPlayerBig with the full path under the extra
 * "StringIneedVideo". The adapter keeps the caller's list reference, not a copy, so the caller
 * changes that list and then calls refresh() to redraw.
 */
package com.ixbeVel.fb.video.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeVel.fb.video.downloader.R;
import com.ixbeVel.fb.video.downloader.model.VideoItem;
import com.ixbeVel.fb.video.downloader.ui.pvm_VideoPlayerBig;

import java.io.File;
import java.util.ArrayList;

/**
 * Saved videos list: a row per file showing its name; tapping a row opens the preview with the
 * file's path.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private Context context;
    private ArrayList<VideoItem> items;

    public VideoAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Makes the list show the items it holds now.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item_video layout must have a TextView as its root, or this cast throws
        // ClassCastException.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = items.get(position).getPath();
        // Only the last path segment is shown, e.g. a path ending in /VideoFbDownloader/clip.mp4
        // shows clip.mp4.
        holder.name.setText(new File(path).getName());
        // The lambda captures path, not position, so a row opens the file it was bound with.
        holder.name.setOnClickListener(view -> context.startActivity(
                new Intent(context, pvm_VideoPlayerBig.class).putExtra("StringIneedVideo", path)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
