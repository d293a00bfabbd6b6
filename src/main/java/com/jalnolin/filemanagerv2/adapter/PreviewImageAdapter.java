/*
 * Shows image files one per item, loading each path with Glide into either a zoomable PhotoView
 * or, for paths ending in .gif, a plain ImageView in the same item layout. The constructor builds
 * one RequestOptions with the same drawable as placeholder and error image, and bindPreview
 * applies it to every load. Taps on either view are forwarded to the PreviewListener given through
 * setListener. Both tap handlers call that listener directly, so it should be set before items are
 * shown.
 */
package com.jalnolin.filemanagerv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class PreviewImageAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor's list, which is held by reference, so positions here index
     * straight into the caller's list.
     */
    private ArrayList<FileItem> items = new ArrayList<>();
    private Context context;
    private RequestOptions requestOptions;
    private PreviewListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPreviewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPreview((PreviewViewHolder) holder, position);
    }

    public PreviewImageAdapter(ArrayList<FileItem> items, Context context) {
        this.context = context;
        this.items = items;

        // Built once and shared by every load, so all items show the same placeholder and error
        // image.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_img_def);
        requestOptions.error(R.drawable.ic_img_def);
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        private PhotoView photoView;
        private ImageView gifView;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            this.photoView = itemView.findViewById(R.id.iv_preview);
            this.gifView = itemView.findViewById(R.id.iv_gif);
        }
    }

    public interface PreviewListener {
        void onGifClick(PhotoView photoView);
        void onPhotoTap(PhotoView photoView);
    }

    public PreviewImageAdapter setListener(PreviewListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    public PreviewViewHolder createPreviewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_image, parent, false);
        return new PreviewViewHolder(view);
    }

    public void bindPreview(@NonNull PreviewViewHolder holder, int position) {
        FileItem item = items.get(position);

        // Items without a path are skipped, and the holder keeps whatever it showed before.
        if (item.getPath() == null)
            return;

        // GIFs go into a plain ImageView, other images into the zoomable PhotoView
        if (item.getPath().endsWith(".gif")) {
            // The suffix check is case-sensitive, so a path ending in .GIF takes the PhotoView
            // branch. The signature adds the file's last-modified time to Glide's cache key, so an
            // edited file at the same path is loaded again rather than served from cache.
            Glide.with(context).load(item.getPath()).apply(requestOptions).signature(new MediaStoreSignature("/*", item.getLastModified(), 0)).into(holder.gifView);
            // Both visibilities are set on every bind because holders are recycled: a holder that
            // last showed a photo may now get a GIF, and the reverse.
            holder.photoView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
            holder.gifView.setOnClickListener(v -> onGifClicked(holder, v));
        } else {
            Glide.with(context).load(item.getPath()).apply(requestOptions).signature(new MediaStoreSignature("/*", item.getLastModified(), 0)).into(holder.photoView);
            holder.gifView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            // The tap coordinates are passed through, but onPhotoTap does not use them.
            holder.photoView.setOnPhotoTapListener( (view, x, y) -> onPhotoTap(holder, view, x, y));
        }

    }

    /**
     * The GIF click and the photo tap both report the holder's PhotoView to the listener.
     */
    private void onGifClicked(PreviewViewHolder holder, View v) {
        listener.onPhotoTap(holder.photoView);
    }

    private void onPhotoTap(PreviewViewHolder holder, ImageView view, float x, float y) {
        LogUtils.logError("xxx onSingleTapConfirmed");
        listener.onPhotoTap(holder.photoView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
