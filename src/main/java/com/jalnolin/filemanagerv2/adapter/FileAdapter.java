/*
 * Binds a list of FileItem entries, some of which are ad placeholders, to RecyclerView rows shown
 * either as list rows or grid tiles, loading icons and thumbnails with Glide and native ads from
 * NativeAdProvider. inflateViewHolder computes listMode from the pick and read-only flags and the
 * stored view preference before building a holder, because the holder constructor reads it to
 * decide which views to look up. bindFileItem sends ad rows to bindNativeAd or hides them, and for
 * file rows sets the icon, overlay colours, size and date text, check mark and click handlers.
 * Selection lives in each item's selected flag plus the adapter's SelectState: a long press moves
 * NONE or PROCESS to WAIT and reports to ItemListener, taps in WAIT toggle items, and
 * clearSelection returns to NONE. Action mode and checkMode make taps forward to the listener
 * without toggling.
 */
package com.jalnolin.filemanagerv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.DateFormatter;
import com.jalnolin.filemanagerv2.util.FileTypeResolver;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder to FileViewHolder;
 * this holds because inflateViewHolder returns only FileViewHolder or its AdViewHolder subclass.
 */
public class FileAdapter extends RecyclerView.Adapter {

    private static final String TAG = "FileAdapter";

    public static final int VIEW_TYPE_FILE = 0;
    public static final int VIEW_TYPE_AD = 1;
    /**
     * VIEW_TYPE_SPECIAL has the same value 1 as VIEW_TYPE_AD, so a comparison against either
     * constant matches ad rows.
     */
    public static final int VIEW_TYPE_SPECIAL = 1;

    /**
     * Glide override for thumbnail-type files, smaller than the 300-pixel size used by the three
     * RequestOptions and by every other load.
     */
    private static final int SMALL_THUMB_SIZE = 200;

    private static final int LARGE_THUMB_SIZE = 300;

    /**
     * Grid column count, used here only for sizing: on a 1080-pixel-wide display one column is
     * 1080 / 3 = 360 pixels.
     */
    public static final int SPAN_COUNT = 3;

    /**
     * Read only by isInActionMode; while it is null, only mode decides action mode.
     */
    private FileBrowserViewModel host;

    private ItemListener listener = null;

    /**
     * NONE until a long press or selectItem moves it to WAIT; WAIT shows check marks on every file
     * row and makes taps toggle selection; PROCESS renders like NONE, and a long press in PROCESS
     * clears every selection first.
     */
    private SelectState selectState = SelectState.NONE;

    /**
     * Overwritten from the stored preference by computeListMode whenever pick and read-only modes
     * are both off.
     */
    private ViewMode viewMode = ViewMode.LIST;


    /**
     * The constructor keeps the caller's list object itself, so setItems and the selection flags
     * change state shared with whoever passed that list in.
     */
    private ArrayList<FileItem> items = new ArrayList<>();

    /**
     * Recomputed on each inflate and by setViewMode; FileViewHolder's constructor reads it, so it
     * must be current before a holder is built.
     */
    private boolean listMode = true;

    private boolean selectionMode = false;

    private boolean pickMode = false;

    private boolean readOnly = false;

    /**
     * When on, taps and long presses only forward to onItemIconClick, the more icon stays hidden
     * and list rows show the date without the size.
     */
    private boolean checkMode = false;

    /**
     * Action mode is on when this equals 17 or 18; the default 16 matches neither.
     */
    private int mode = 16;


    /**
     * Chooses the special grid ad layout (see isSpecialType) and hides file names in image and
     * video grids.
     */
    private int displayType = ShortcutAdapter.TYPE_NONE;


    /**
     * One timestamp for the whole adapter, so the tap debounce applies across different rows as
     * well as to repeated taps on one row.
     */
    private long lastClickTime = 0;

    int selectedCount = 0;

    private Context context;

    /**
     * The three option sets share the 300-pixel override and differ only in their placeholder and
     * error drawable; they are built once in the constructor and reused on each bind.
     */
    private RequestOptions defaultOptions;

    private RequestOptions audioOptions;

    private RequestOptions pdfOptions;


    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }


    public void setHost(FileBrowserViewModel host) {
        this.host = host;
    }

    public FileAdapter(Context context, ArrayList<FileItem> items, boolean pickMode) {
        this.pickMode = pickMode;
        this.context = context;
        this.items = items;

        // The ad list is taken from NativeAdProvider once here; bindFileItem reads this same list
        // on each ad bind.
        nativeAds = NativeAdProvider.getInstance().getNativeAds();
        defaultOptions = new RequestOptions()
                .error(R.drawable.ic_img_def)
                .placeholder(R.drawable.ic_img_def)
                .override(LARGE_THUMB_SIZE, LARGE_THUMB_SIZE);
        audioOptions = new RequestOptions()
                .error(R.drawable.ic_btn_audio_2)
                .placeholder(R.drawable.ic_btn_audio_2)
                .override(LARGE_THUMB_SIZE, LARGE_THUMB_SIZE);
        pdfOptions = new RequestOptions()
                .error(R.drawable.ic_btn_pdf_2)
                .placeholder(R.drawable.ic_btn_pdf_2)
                .override(LARGE_THUMB_SIZE, LARGE_THUMB_SIZE);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinds everything because the more icon's visibility in list rows depends on this flag.
        notifyDataSetChanged();
    }

    /**
     * Returns this so configuration calls can be chained after construction.
     */
    public FileAdapter setDisplayType(int displayType) {
        this.displayType = displayType;
        return this;
    }

    public FileAdapter setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public void setItems(ArrayList<FileItem> items) {
        LogUtils.logError("sizeeeeeeeee:  " + items.size());
        // Copies into the existing list rather than replacing it, so the list given to the
        // constructor changes too; if the argument is that same list, clear empties it before
        // addAll and the adapter ends up with no items.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private boolean isSpecialType() {
        // Document, APK and download categories use a separate grid ad layout, whose height
        // bindFileItem sets to one column width.
        return displayType == ShortcutAdapter.TYPE_DOCUMENT || displayType == ShortcutAdapter.TYPE_APK || displayType == ShortcutAdapter.TYPE_DOWNLOAD;
    }

    @Override
    @NonNull
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileItem((FileViewHolder) holder, position);
    }

    @NonNull
    public FileViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Must run before any holder is constructed, since the FileViewHolder constructor reads
        // listMode to pick between the more icon and the highlight and play overlays.
        listMode = computeListMode();

        // Ad rows get one of three layouts: list, special-category grid or plain grid; file rows
        // get the list or grid layout.
        if (viewType == VIEW_TYPE_AD) {
            if (listMode) {
                View view = inflater.inflate(R.layout.item_file_list_ad, parent, false);
                return new AdViewHolder(view);
            } else {
                if (isSpecialType()) {
                    View view = inflater.inflate(R.layout.item_file_grid_not_social_media, parent, false);
                    return new AdViewHolder(view);
                } else {
                    View view = inflater.inflate(R.layout.item_file_grid_ad, parent, false);
                    return new AdViewHolder(view);
                }
            }
        } else {
            if (listMode) {
                View view = inflater.inflate(R.layout.item_file_list, parent, false);
                return new FileViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_file_grid, parent, false);
                return new FileViewHolder(view);
            }
        }
    }

    /**
     * An ad row bound while this list is empty is hidden instead of showing an ad.
     */
    private List<UnifiedNativeAd> nativeAds;

    private boolean computeListMode() {
        // Pick and read-only screens always use the list layout regardless of the stored
        // preference.
        if (pickMode || readOnly) {
            return true;
        } else {
            // The stored int indexes ViewMode.values(), so 0 gives LIST and 1 gives GRID; any
            // other stored value throws ArrayIndexOutOfBoundsException.
            viewMode = ViewMode.values()[Preferences.getInstance().getInt("PREFERENCE_VIEW_MODE", FileBrowserViewModel.VIEW_GRID)];
            return viewMode == ViewMode.LIST;
        }
    }

    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Makes the ad view visible again after bindFileItem set it to GONE just before this call.
        adView.setVisibility(View.VISIBLE);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // The media view is optional in the ad layouts; without it the ad is bound with no media.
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


        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is made INVISIBLE rather than GONE, so its space in the layout is kept.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Stars and advertiser share one slot: with a rating the stars show and the advertiser is
        // gone; without one the advertiser text shows, or stays invisible but keeps its space when
        // it is null too.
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

        // Called last, after every asset view has been registered and filled, so the ad view is
        // tied to views that already hold the ad's content.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item flagged as an ad gets VIEW_TYPE_AD whether or not native ads are loaded;
        // bindFileItem then hides the row when none are available.
        if (items.get(position).isAd()) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_FILE;
    }

    public Drawable loadApkIcon(String pathToApk) {
        // reads the icon from an .apk archive
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(pathToApk, 0);
        // A null result means the archive could not be parsed; bindFileItem then loads the path
        // through Glide with the default placeholder.
        if (packageInfo == null) {
            return null;
        }
        // Pointing both source directories at the archive lets loadIcon read the icon resource
        // from the uninstalled APK file.
        packageInfo.applicationInfo.sourceDir = pathToApk;
        packageInfo.applicationInfo.publicSourceDir = pathToApk;
        return packageInfo.applicationInfo.loadIcon(pm);
    }

    /**
     * Requires the context to be an Activity; sets the row height to one grid column, e.g. 1080 /
     * 3 = 360 pixels on a 1080-pixel-wide display.
     */
    public void setItemHeight(final FileViewHolder holder) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        holder.itemView.getLayoutParams().height = metrics.widthPixels / SPAN_COUNT;
    }

    public void setThumbSize(final FileViewHolder holder, boolean fullColumn) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int thumbSize;
        // Full-column icons are one column square, others half a column: at 1080 pixels that is
        // 360 versus 360 - 180 = 180; with integer division, 1000 pixels gives 333 versus 333 -
        // 166 = 167.
        if (fullColumn) {
            thumbSize = metrics.widthPixels / SPAN_COUNT;
        } else {
            thumbSize = metrics.widthPixels / SPAN_COUNT - (metrics.widthPixels / SPAN_COUNT) / 2;
        }
        holder.iconView.getLayoutParams().width = thumbSize;
        holder.iconView.getLayoutParams().height = thumbSize;
    }

    public void bindFileItem(final FileViewHolder holder, final int position) {
        final FileItem item = items.get(position);

        // Ad rows take one of the next two branches depending on whether any native ads are
        // loaded; every other row is bound as a file or folder.
        int itemType = getItemViewType(position);

        boolean isFolder;

        String sizeOfItem;

        if (itemType == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            LogUtils.logError(TAG, " native visible");
            AdViewHolder adHolder = (AdViewHolder) holder;

            if (adHolder.adLayout != null) {
                adHolder.adLayout.setVisibility(View.VISIBLE);
            }

            // The ad view starts hidden and bindNativeAd makes it visible once it is filled.
            adHolder.adView.setVisibility(View.GONE);


            // Ads are cycled by position: with 3 loaded ads, the ad row at position 7 shows ad 7 %
            // 3 = 1.
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());

            bindNativeAd(nativeAd, adHolder.adView);
            // In special-category grids the ad tile's height is set to one column.
            if (isSpecialType() && !isListMode()) {
                setItemHeight(holder);
            }
        } else if (itemType == VIEW_TYPE_AD) {
            // With no ads loaded the row stays in the list, but both its container and ad view are
            // hidden.
            LogUtils.logError(TAG, " native gone");
            AdViewHolder adHolder = (AdViewHolder) holder;
            if (adHolder.adLayout != null) {
                adHolder.adLayout.setVisibility(View.GONE);
            }


            adHolder.adView.setVisibility(View.GONE);
        } else {

            if (!item.isAd()) {
                isFolder = item.isDirectory();
                // Only a grid APK tile with its icon keeps a background; a recycled holder drops it.
                if (!isListMode()) holder.bgView.setBackground(null);

                // Folders always use the folder drawable and black name text and never show the
                // SD-card badge; in grid mode they also hide both overlays and use a full-column
                // icon.
                if (isFolder) {

                    holder.sdCardView.setVisibility(View.GONE);
                    Glide.with(context).load(Integer.valueOf(R.drawable.ic_btn_copy_folder)).into(holder.iconView);
                    holder.nameView.setTextColor(Color.BLACK);

                    if (!isListMode()) {
                        holder.describeView.setTextColor(Color.BLACK);
                        holder.highlightView.setVisibility(View.GONE);
                        holder.playView.setVisibility(View.GONE);
                        setThumbSize(holder, true);
                    }

                } else {

                    // The badge shows only for items on the SD card, and never in pick or
                    // read-only mode; in grid mode highlighted types get the white badge to match
                    // their white text.
                    holder.sdCardView.setVisibility(pickMode || !item.isOnSdCard() || readOnly ? View.GONE : View.VISIBLE);
                    holder.sdCardView.setImageResource(isListMode() ? R.drawable.ic_sd_card :
                            FileTypeResolver.isHighlightType(item.getType()) ?
                                    R.drawable.ic_sd_card_white : R.drawable.ic_sd_card);

                    // Thumbnail types load an image for the file itself; other files get audio
                    // artwork, a PDF load or a static type icon below.
                    if (FileTypeResolver.isThumbnailType(item.getType())) {

                        if (item.getType() == FileTypeResolver.TYPE_APK) {


                            // The APK is parsed synchronously during the bind to obtain its icon.
                            Drawable iconApkDrawable = loadApkIcon(item.getPath());

                            if (iconApkDrawable == null) {
                                Glide.with(context)
                                        .load(item.getPath()).apply(defaultOptions).into(holder.iconView);
                            } else {
                                if (!isListMode()) {
                                    LogUtils.logError("xxx dsff    " + position + "___" + item.getPath());
                                    Glide.with(context)
                                            .load(iconApkDrawable).apply(defaultOptions).into(holder.iconView);
                                    holder.bgView.setBackground(context.getResources().
                                            getDrawable(R.drawable.bg_apk_grid));

                                    // Grid APK tiles get a half-column icon on the bg_apk_grid
                                    // background, which the reset near the top of this branch
                                    // clears when the holder is reused.
                                    setThumbSize(holder, false);
                                } else {
                                    Glide.with(context)
                                            .load(iconApkDrawable).apply(defaultOptions).into(holder.iconView);
                                }
                            }

                        } else {

                            if (!isListMode()) {
                                setThumbSize(holder, true);
                            }

                            // The MediaStoreSignature built from the last-modified time gives a
                            // modified file a new cache key, so Glide does not reuse a stale
                            // thumbnail.
                            Glide.with(context)
                                    .load(item.getPath())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // Media tiles in grid mode fall back to black text,
                                            // the dark badge and no overlays when no image loads;
                                            // the null checks cover holders whose layout lacks
                                            // these views.
                                            if (!isListMode() && FileTypeResolver.isMediaType(item.getType())) {
                                                holder.describeView.setTextColor(Color.BLACK);
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card);
                                                if (holder.playView != null) {
                                                    holder.playView.setVisibility(View.GONE);
                                                }
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.GONE);
                                                }
                                            }
                                            // Returning false from both callbacks leaves Glide to
                                            // put the error drawable or the loaded image into the
                                            // view as usual.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // A loaded media image gets white text, the white
                                            // badge and both overlays drawn over it.
                                            if (!isListMode() && FileTypeResolver.isMediaType(item.getType())) {
                                                holder.describeView.setTextColor(Color.WHITE);
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card_white);
                                                if (holder.playView != null) {
                                                    holder.playView.setVisibility(View.VISIBLE);
                                                }
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .apply(defaultOptions)
                                    .signature(new MediaStoreSignature("/*", item.getLastModified(), 0))
                                    .override(SMALL_THUMB_SIZE, SMALL_THUMB_SIZE)
                                    .into(holder.iconView);
                        }
                    } else {

                        if (!isListMode()) {
                            setThumbSize(holder, true);
                        }

                        // getVideoThumbnail is called while the request is built, so the artwork
                        // is extracted synchronously on the binding thread before Glide is
                        // involved.
                        if (item.getType() == FileTypeResolver.TYPE_AUDIO) {
                            Glide.with(context)
                                    .load(getVideoThumbnail(item.getPath()))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // Failed audio artwork in grid mode falls back to
                                            // black text and the dark badge, with the highlight
                                            // hidden.
                                            if (!isListMode()) {
                                                holder.nameView.setTextColor(Color.BLACK);
                                                holder.describeView.setTextColor(Color.BLACK);
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card);
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.GONE);
                                                }
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (!isListMode()) {
                                                holder.nameView.setTextColor(Color.WHITE);
                                                holder.describeView.setTextColor(Color.WHITE);
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card_white);
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .apply(audioOptions)
                                    .override(LARGE_THUMB_SIZE, LARGE_THUMB_SIZE)
                                    .into(holder.iconView);
                        } else {
                            // PDF detection uses FileTypeResolver.getFileType on the path rather
                            // than item.getType().
                            if (FileTypeResolver.getFileType(item.getPath(), false) == FileTypeResolver.TYPE_PDF) {
                                Glide.with(context)
                                        .load(item.getPath())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                if (!isListMode()) {
                                                    holder.nameView.setTextColor(Color.BLACK);
                                                    holder.describeView.setTextColor(Color.BLACK);
                                                    holder.sdCardView.setImageResource(R.drawable.ic_sd_card);
                                                    // Sets the PDF drawable directly on failure, the
                                                    // same drawable pdfOptions uses as its error image.
                                                    holder.iconView.setImageResource(R.drawable.ic_btn_pdf_2);

                                                    if (holder.highlightView != null) {
                                                        holder.highlightView.setVisibility(View.GONE);
                                                    }
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                if (!isListMode()) {
                                                    holder.nameView.setTextColor(Color.WHITE);
                                                    holder.describeView.setTextColor(Color.WHITE);
                                                    holder.sdCardView.setImageResource(R.drawable.ic_sd_card_white);
                                                    if (holder.highlightView != null) {
                                                        holder.highlightView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                return false;
                                            }
                                        })
                                        .apply(pdfOptions)
                                        .override(LARGE_THUMB_SIZE, LARGE_THUMB_SIZE)
                                        .into(holder.iconView);
                            } else {
                                // Other files load the icon resource FileTypeResolver gives for
                                // the path.
                                Glide.with(context)
                                        .load(FileTypeResolver.getIconRes(item.getPath(), false))
                                        .apply(defaultOptions)
                                        .override(LARGE_THUMB_SIZE, LARGE_THUMB_SIZE)
                                        .into(holder.iconView);
                            }

                        }
                    }

                    // Grid colours and overlays are set here from the type alone; the Glide
                    // listeners above also set them for media, audio and PDF tiles, so the final
                    // look depends on which of the two runs last.
                    if (!isListMode()) {
                        if (FileTypeResolver.isHighlightType(item.getType())) {
                            holder.nameView.setTextColor(Color.WHITE);
                            holder.describeView.setTextColor(Color.WHITE);
                        } else {
                            holder.nameView.setTextColor(Color.BLACK);
                            holder.describeView.setTextColor(Color.BLACK);
                        }

                        // The play overlay is shown only for video files.
                        holder.playView.setVisibility((item.getType() == FileTypeResolver.TYPE_VIDEO) ?
                                View.VISIBLE : View.GONE);

                        holder.highlightView.setVisibility(FileTypeResolver.isHighlightType(item.getType()) ?
                                View.VISIBLE : View.GONE);
                    }


                }


                if (isFolder) {
                    // The folder's children are listed on each bind; a null listing counts as 0
                    // children.
                    File[] children = FileUtils.listChildFiles(new File(item.getPath()));
                    int childCount = children == null ? 0 : children.length;
                    sizeOfItem = FileUtils.formatItemCount(context, childCount);
                } else {
                    sizeOfItem = Formatter.formatFileSize(context, item.getSize());
                }

                // The size text is stored on the item, and the grid branch below reads it back.
                item.setSizeText(sizeOfItem);


                holder.nameView.setText(item.getName());

                if (listMode) {
                    // Date text is set on the item only in list mode, so grid binds leave it as it
                    // was.
                    item.setDateText(DateFormatter.format(item.getLastModified(), "MM dd, yyyy hh:mm a"));

                    // Without checkMode the line reads size, then " | ", then date, e.g. "2.5 MB |
                    // " followed by the date text.
                    final String describe = checkMode ? item.getDateText() : item.getSizeText() + " | " + item.getDateText();

                    holder.describeView.setText(describe);
                    holder.moreView.setVisibility((pickMode || readOnly || selectionMode) ?
                            View.GONE : View.VISIBLE);
                    // The handler captures the bind-time position and item; a rebind replaces it.
                    holder.moreView.setOnClickListener(v -> onInfoClick(position, item, holder, v));
                } else {
                    holder.describeView.setText(item.getSizeText());
                }

                if (!listMode) {
                    LogUtils.logError("xxx shortCut:   " + displayType);
                    // In grid mode, the image and video categories hide the name.
                    holder.nameView.setVisibility(displayType == ShortcutAdapter.TYPE_IMAGE ||
                            displayType == ShortcutAdapter.TYPE_VIDEO ? View.GONE : View.VISIBLE);
                }

                // Check marks follow the item's selected flag, but only while the adapter is in
                // WAIT.
                boolean isChecked = item.selected;

                switch (selectState) {
                    case NONE:
                    case PROCESS:
                        holder.checkView.setVisibility(View.GONE);
                        if (listMode) {
                            // Restores the more icon hidden during WAIT, unless read-only or
                            // selection mode is on.
                            if (!readOnly && !selectionMode) {
                                holder.moreView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case WAIT:
                        if (listMode) {
                            holder.moreView.setVisibility(View.GONE);
                        }

                        holder.checkView.setVisibility(View.VISIBLE);
                        if (isChecked) {
                            holder.checkView.setImageResource(R.drawable.ic_checked);
                        } else {
                            holder.checkView.setImageResource(R.drawable.ic_ellipse_58);
                        }
                        break;
                }

                // checkMode hides the more icon after every earlier visibility decision.
                if (checkMode) {
                    holder.moreView.setVisibility(View.GONE);
                }

                // Taps are handled in every mode; no long-press handler is attached in read-only
                // mode, so selection cannot start there.
                holder.parentView.setOnClickListener(v -> onItemClick(position, item, holder, v));
                if (!readOnly) {
                    holder.parentView.setOnLongClickListener(v -> onItemLongClick(position, item, holder, v));
                }
            }
        }
    }

    private void onInfoClick(int position, FileItem item, FileViewHolder holder, View view) {
        // Requires setItemListener to have been called before the more icon is tapped, since
        // listener is used directly here.
        listener.onItemInfoClick(position, item, holder.moreView);
    }

    private void onItemClick(int position, FileItem item, FileViewHolder holder, View view) {
        // ignore taps that follow the previous one within 300 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 300)
            return;

        // Only accepted taps update the time: taps at 0, 200 and 350 ms accept the first, drop the
        // second and accept the third, because 350 is measured from 0.
        lastClickTime = SystemClock.elapsedRealtime();

        if (checkMode) {
            onItemImageClick(position, item, holder.iconView);
            return;
        }

        // Outside action mode a tap in WAIT toggles the item first; in every case the tap is then
        // forwarded to onItemIconClick.
        if (!isInActionMode()) {
            switch (selectState) {
                case WAIT:
                    toggleSelection(position, item);
                    break;
            }
        }
        onItemImageClick(position, item, holder.iconView);
    }

    private boolean onItemLongClick(int position, FileItem item, FileViewHolder holder, View view) {
        LogUtils.logError(TAG, "onLongClick");
        // In check or action mode a long press acts like a plain tap and starts no selection.
        if (checkMode) {
            onItemImageClick(position, item, holder.iconView);
            return true;
        }

        if (isInActionMode()) {
            onItemImageClick(position, item, holder.iconView);
            return true;
        }

        LogUtils.logError(TAG, "onLongClick 1111");

        // A long press in PROCESS starts a fresh selection: flags are cleared without a refresh
        // here, and the full notify below redraws every row.
        if (selectState == SelectState.PROCESS) {
            setAllSelected(false);
        }

        // The pressed item is always toggled; from NONE or PROCESS the adapter then enters WAIT,
        // reports onItemSelected and rebinds all rows so check marks appear, while in WAIT the
        // press is also forwarded as an icon click.
        toggleSelection(position, item);

        if (selectState == SelectState.NONE || selectState == SelectState.PROCESS) {

            selectState = SelectState.WAIT;
            if (listener != null) {
                listener.onItemSelected(position, item);
            }
            notifyDataSetChanged();
        } else if (selectState == SelectState.WAIT) {
            onItemImageClick(position, item, holder.iconView);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Ad holders run the FileViewHolder lookups on ad layouts too, so file views missing from
     * those layouts stay null; adLayout can also be null, which bindFileItem checks.
     */
    class AdViewHolder extends FileViewHolder {
        UnifiedNativeAdView adView;
        View adLayout;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
            adLayout = view.findViewById(R.id.layout_ads);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap thumb;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();

            retriever.setDataSource(filePath);
            // The duration is extracted only for this log message.
            LogUtils.logError("xxx duration: " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) +
                    "___" + filePath);
            // prefer the embedded cover art, fall back to a video frame
            byte[] cover = retriever.getEmbeddedPicture();
            if (cover != null) {
                // decodeByteArray returns null for undecodable data, and getFrameAtTime can also
                // return null, so a null result is possible without an exception.
                thumb = BitmapFactory.decodeByteArray(cover, 0, cover.length);
            } else {
                thumb = retriever.getFrameAtTime();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The retriever holds a native decoder until it is released.
            try {
                // release is declared to throw IOException, which is only logged so a failed
                // release does not discard the thumbnail.
                if (retriever != null) retriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return thumb;
    }


    /**
     * Programmatic counterpart of a long press: toggles the item and moves NONE or PROCESS into
     * WAIT with the same callback and refresh, but it does not clear earlier selections in PROCESS
     * and does nothing further in WAIT.
     */
    public void selectItem(int position, FileItem item) {
        toggleSelection(position, item);

        if (selectState == SelectState.NONE || selectState == SelectState.PROCESS) {

            selectState = SelectState.WAIT;
            if (listener != null) {
                listener.onItemSelected(position, item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Either the host's file action or this adapter's own mode can switch on action mode.
     */
    public boolean isInActionMode() {
        // With host null and mode 16, all four checks fail and this returns false.
        return (host != null && host.fileAction == 17) ||
                (host != null && host.fileAction == 18) ||
                (mode == 17) ||
                (mode == 18);
    }

    public FileAdapter setViewMode(ViewMode viewMode) {
        // The given mode is kept only in pick or read-only mode, because computeListMode otherwise
        // replaces it with the stored preference; nothing is notified, so existing holders keep
        // their layouts until new ones are inflated.
        this.viewMode = viewMode;
        listMode = computeListMode();
        return this;
    }

    public ArrayList<FileItem> getSelectedItems() {
        ArrayList<FileItem> selectedItems = new ArrayList<>();
        for (FileItem item : items) {
            // Ads are left out even when their flag is set, e.g. after selectAll.
            if (item.selected && !item.isAd()) {
                selectedItems.add(item);
            }
        }
        LogUtils.logError("xxx selectedSize: in adapter: " + selectedItems.size());
        return selectedItems;
    }

    /**
     * Unlike getSelectedItems this does not skip ads, and the positions index the full list
     * including ad rows.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        int i = 0;
        while (i < items.size()) {
            if (items.get(i).selected) {
                selectedPositions.add(i);
            }
            i++;
        }
        return selectedPositions;
    }

    /**
     * Sets every flag, ads included, and rebinds all rows; selectState is unchanged, so check
     * marks appear only if it is already WAIT.
     */
    public void selectAll(boolean isSelect) {
        for (FileItem item : items) {
            item.setSelected(isSelect);
        }
        notifyDataSetChanged();
    }

    private void toggleSelection(int position, FileItem item) {
        item.selected = !item.selected;
        // Refreshes only the toggled row, so other rows keep their bound state.
        notifyItemChanged(position);
    }

    private void onItemImageClick(int position, FileItem item, ImageView checkView) {
        if (listener != null) {
            listener.onItemIconClick(position, item, checkView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public FileAdapter setItemListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Changes flags without notifying; callers such as clearSelection must refresh afterwards.
     */
    public void setAllSelected(boolean selected) {
        for (FileItem anItem : items) {
            anItem.selected = selected;
        }
    }

    public void clearSelection() {
        // Leaving WAIT hides every check mark on the rebind that follows.
        selectState = SelectState.NONE;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public SelectState getSelectState() {
        return selectState;
    }

    public ArrayList<FileItem> getFileItems() {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (FileItem item : items) {
            if (!item.isAd()) {
                fileItems.add(item);
            }
        }
        return fileItems;
    }

    /**
     * Rebinds all rows because check marks and the more icon depend on the state.
     */
    public void setSelectState(SelectState selectState) {
        this.selectState = selectState;
        notifyDataSetChanged();
    }

    public boolean isListMode() {
        return listMode;
    }

    /**
     * Reads the outer listMode when constructed: list holders get moreView and leave highlightView
     * and playView null, grid holders the reverse, so binding code checks the mode before touching
     * them.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView describeView;
        private ImageView checkView;
        private View parentView;
        private ImageView moreView;

        private ImageView sdCardView;

        private View bgView;
        private ImageView highlightView;
        private ImageView playView;

        public FileViewHolder(View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.view_bg);
            parentView = itemView.findViewById(R.id.parent_file);
            iconView = itemView.findViewById(R.id.iv_icon);

            checkView = itemView.findViewById(R.id.iv_checking);
            nameView = itemView.findViewById(R.id.tv_name);
            describeView = itemView.findViewById(R.id.tv_describe);

            sdCardView = itemView.findViewById(R.id.iv_sd_card);

            if (listMode) {
                moreView = itemView.findViewById(R.id.iv_more);
            } else {
                highlightView = itemView.findViewById(R.id.iv_high_light);
                playView = itemView.findViewById(R.id.iv_playvideo);
            }


        }
    }

    public enum SelectState {NONE, WAIT, PROCESS}

    public enum ViewMode {LIST, GRID}

    /**
     * onItemIconClick receives the row's icon view from taps, onItemSelected fires when a
     * selection starts, and onItemInfoClick receives the more icon view.
     */
    public interface ItemListener {
        void onItemIconClick(int position, FileItem item, ImageView checkView);

        void onItemSelected(int position, FileItem item);

        void onItemInfoClick(int position, FileItem item, ImageView imageView);
    }
}
