/*
 * Shows storage volumes in one of two layouts chosen when the adapter is built: picker rows with
 * an icon and name, or usage cards with a progress ring, percent text and size text. In card mode,
 * an entry flagged isAd becomes view type 1. It is filled from the native ads taken from
 * NativeAdManager in the constructor, cycling through them by position. Card widths come from the
 * screen width, so a lone card nearly fills the row while otherwise the next card stays partly
 * visible. Clicks on picker rows and on cards both go to StorageListener.onStorageSelected with
 * the entry's path.
 */
package com.jalnolin.filemanagerv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.ui.custom.ColorfulRingProgressView;
import com.jalnolin.filemanagerv2.util.DisplayUtils;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/**
 * Lists storage volumes either as a simple picker (pickerMode) or as usage cards that may be
 * interleaved with native ad slots.
 */
public class StorageAdapter extends RecyclerView.Adapter {

    private Context context = null;
    /**
     * Fixed for the adapter's lifetime; it decides the layouts, the view lookups in the holder and
     * the view types.
     */
    private boolean pickerMode = false;
    private StorageListener listener;
    private List<StorageInfo> storages;
    /**
     * Taken once from the ad manager singleton. When it is empty, ad slots are hidden and collapse
     * to zero width.
     */
    private List<UnifiedNativeAd> nativeAds;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStorageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((StorageViewHolder) holder, position);
    }



    public StorageAdapter(List<StorageInfo> storages, Context context, StorageListener listener, boolean pickerMode) {
        this.context = context;
        this.storages = storages;
        this.listener = listener;
        this.pickerMode = pickerMode;

        this.nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    // view type 1 marks a slot that shows a native ad
    @Override
    public int getItemViewType(int position) {
        // With a single storage there is nothing to mix ads between, so even an entry flagged isAd
        // is drawn as a normal card.
        if (pickerMode || storages.size() == 1) {
            return 0;
        }

        return storages.get(position).isAd ? 1 : 0;
    }

    public class StorageViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;

        private TextView progressText;
        private com.jalnolin.filemanagerv2.ui.custom.ColorfulRingProgressView progressRing;
        private ImageView bgView;
        private TextView titleView;
        private TextView spaceView;

        public StorageViewHolder(@NonNull View itemView) {
            super(itemView);

            // In picker mode only the icon and name are looked up; in card mode only the card
            // views are. The bind code touches only the fields for the current mode.
            if (pickerMode) {
                this.iconView = itemView.findViewById(R.id.iv_icon);
                this.nameView = itemView.findViewById(R.id.tv_name);
                return;
            }

            this.progressText = itemView.findViewById(R.id.tv_progress);
            this.progressRing = itemView.findViewById(R.id.progress);
            this.bgView = itemView.findViewById(R.id.iv_bg);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.spaceView = itemView.findViewById(R.id.tv_space);
        }
    }

    @NonNull
    public StorageViewHolder createStorageHolder(@NonNull ViewGroup parent, int viewType) {
        if (pickerMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_storage, parent, false);
            return new StorageViewHolder(view);
        } else {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_storage_ad, parent, false);
                // AdViewHolder extends StorageViewHolder, so the single cast in onBindViewHolder
                // covers both kinds of holder.
                return new AdViewHolder(view);
            }

            // pickerMode is always false here, so this always inflates the storage card layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(pickerMode ? R.layout.item_choose_storage : R.layout.layout_item_storage, parent, false);
            return new StorageViewHolder(view);
        }

    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, fills in the text and images, and
     * calls setNativeAd last so the ad is attached once its views are filled in.
     */
    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        if (mediaView != null) {
            adView.setMediaView(mediaView);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon uses INVISIBLE rather than GONE, so the icon keeps its space in the
        // layout.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The star rating and the advertiser name share one spot. A rating hides the advertiser.
        // Without a rating, the advertiser shows if present and otherwise stays invisible but
        // keeps its space.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
    }

    public void bindViewHolder(@NonNull StorageViewHolder holder, int position) {
        StorageInfo storage = storages.get(position);
        // The view type is computed again here, so the holder is treated as the kind that
        // createStorageHolder built for it.
        int viewType = getItemViewType(position);
        if (viewType == 1 && !pickerMode) {
            if (!nativeAds.isEmpty()) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adLayout.setVisibility(View.VISIBLE);
                // Ads are reused in a cycle: with 3 ads, position 4 shows ads[4 % 3], which is
                // ads[1].
                bindAdView(nativeAds.get(position % nativeAds.size()), adHolder.adView);
                setItemWidth(holder, false);
            } else {
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adLayout.setVisibility(View.GONE);
                // With no ads loaded, the slot is hidden and its width set to 0 so the row shows
                // no gap.
                holder.itemView.getLayoutParams().width = 0;
            }
        } else {
            if (pickerMode) {
                holder.nameView.setText(storages.get(position).name);
                holder.iconView.setImageResource(storages.get(position).iconRes);
                holder.itemView.setOnClickListener(v -> onStorageClicked(position, storage, v));
            } else  {
                holder.titleView.setText(storages.get(position).name);
                holder.spaceView.setText(storages.get(position).sizeText);
                // Position 0 gets the internal storage background; every later card uses the SD
                // card image.
                holder.bgView.setImageResource(position == 0 ? R.drawable.ic_internal_storage : R.drawable.ic_sd);
                holder.progressText.setText(storages.get(position).percent + "%");
                holder.progressRing.setPercent(storages.get(position).percent);
                holder.itemView.setOnClickListener(v -> onStorageCardClicked(position, storage, v));

                boolean moreItem = false;
                // The size check runs first, so storages.get(1) is only read when at least two
                // entries exist. A card widens when it has no visible neighbour: either it is the
                // only entry, or the second entry is an ad slot collapsed because no ads are
                // loaded.
                if (storages.size() == 1 || (storages.get(1).isAd && nativeAds.isEmpty())) {
                    moreItem = true;
                }
                setItemWidth(holder, moreItem);
            }
        }


    }

    private void onStorageClicked(int position, StorageInfo storage, View v) {
        listener.onStorageSelected(position, storage.path, storage);
    }

    private void onStorageCardClicked(int position, StorageInfo storage, View view) {
        listener.onStorageSelected(position, storage.path, storage);
    }

    @Override
    public int getItemCount() {
        return storages.size();
    }

    public interface StorageListener {
        void onStorageSelected(int position, String path, StorageInfo storage);
    }

    /**
     * context must be an Activity, because the screen width comes from its window manager. Wide
     * cards take the screen width minus 28 dp and narrow ones minus 90 dp. Example: if dpToPx
     * turns 90 dp into 270 px on a 1080 px screen, a narrow card gets 810 px.
     */
    public void setItemWidth(StorageViewHolder holder, boolean moreItem) {
        if (moreItem) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int newWidth = metrics.widthPixels - DisplayUtils.dpToPx(context, 28);

            holder.itemView.getLayoutParams().width = newWidth;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int newWidth = metrics.widthPixels - DisplayUtils.dpToPx(context, 90);

            holder.itemView.getLayoutParams().width = newWidth;
        }
    }

    /**
     * Holder for ad slots; its base constructor also runs and looks up the card views in the ad
     * layout.
     */
    class AdViewHolder extends StorageViewHolder {
        UnifiedNativeAdView adView;
        View adLayout;

        AdViewHolder(View view) {
            super(view);
            this.adView = view.findViewById(R.id.ad_view);
            this.adLayout = view.findViewById(R.id.layout_ad);
        }
    }
}
