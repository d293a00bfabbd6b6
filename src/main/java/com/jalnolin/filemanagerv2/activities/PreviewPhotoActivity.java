package com.jalnolin.filemanagerv2.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.file.manager.apptools.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalnolin.filemanagerv2.adapter.PreviewImageAdapter;
import com.jalnolin.filemanagerv2.binding.GifPreviewBinding;
import com.jalnolin.filemanagerv2.binding.PhotoPreviewBinding;
import com.jalnolin.filemanagerv2.binding.PreviewListPhotoBinding;
import com.jalnolin.filemanagerv2.fragments.DetailFragment;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.storage.RecentStore;
import com.jalnolin.filemanagerv2.task.DeleteTask;
import com.jalnolin.filemanagerv2.ui.snaphelper.GravitySnapHelper;
import com.jalnolin.filemanagerv2.util.DialogUtils;
import com.jalnolin.filemanagerv2.util.FileOperations;
import com.jalnolin.filemanagerv2.util.FileTypeResolver;
import com.jalnolin.filemanagerv2.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows photos full screen. Started for request code 2145 either with extra_file_item_list and
 * extra_position_item_selected (a snapping list of photos), or with a single extra_photo_path
 * (plus extra_file_item, extra_date_modified, extra_size). A list or a single photo uses the
 * fragment_preview_photo page (share, detail, delete, add to favourite), a single GIF the
 * fragment_preview_gif page (share, detail, delete). The page sits in view_container_preview of
 * activity_preview_list_photo, where the detail page is added on top of it. After a delete the
 * result is RESULT_OK, so the caller reloads.
 */
public class PreviewPhotoActivity extends AppCompatActivity implements PreviewImageAdapter.PreviewListener,
        DeleteTask.DeleteListener {

    private PreviewListPhotoBinding binding;
    private ArrayList<FileItem> items = new ArrayList<>();
    private int currentPosition = 0;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_preview_list_photo);

        String photoPath = getIntent().getStringExtra("extra_photo_path");
        // A null path means the list form of the intent. items is then replaced by the intent's
        // list.
        if (photoPath == null) {
            items = (ArrayList<FileItem>) getIntent().getSerializableExtra("extra_file_item_list");
            // Defaults to 0, the first photo, when no position is passed.
            currentPosition = getIntent().getIntExtra("extra_position_item_selected", 0);
        } else {
            FileItem item = (FileItem) getIntent().getSerializableExtra("extra_file_item");
            // The caller from the detail list passes only the path, size and date.
            if (item == null) {
                File file = new File(photoPath);
                // Missing date and size extras become 0. The name is the last path segment, so
                // /sdcard/a.jpg gives a.jpg.
                item = new FileItem(photoPath, file.getName(),
                        getIntent().getLongExtra("extra_date_modified", 0L),
                        getIntent().getLongExtra("extra_size", 0L),
                        false, FileTypeResolver.getFileType(photoPath, false));
            }
            items.add(item);
        }

        // Only a single path ending in .gif gets the GIF page, in any letter case, so IMG.GIF
        // matches too. A GIF inside a list goes through the photo page.
        if (photoPath != null && photoPath.toLowerCase().endsWith(".gif")) {
            showGif(photoPath);
        } else {
            showPhotos();
        }
    }

    private void showPhotos() {
        // With attachToRoot set to true, the page is added to viewContainer here, so nothing else
        // adds it.
        PhotoPreviewBinding page = PhotoPreviewBinding.inflate(getLayoutInflater(), binding.viewContainer, true);
        toolbar = page.toolbar;
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        page.rvImages.setLayoutManager(layoutManager);
        page.rvImages.setAdapter(new PreviewImageAdapter(items, this).setListener(this));
        new GravitySnapHelper(Gravity.START).attach(page.rvImages);
        // currentPosition must be a valid index into items, because the title and every button
        // read items at that index.
        page.rvImages.scrollToPosition(currentPosition);
        // The item in view once the list comes to rest is the one the buttons act on.
        page.rvImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When no item is fully visible, the result is NO_POSITION, and the last
                    // position is kept.
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        currentPosition = position;
                        toolbar.setTitle(items.get(currentPosition).getName());
                    }
                }
            }
        });
        // Sets the first title here, because the listener only updates it after a scroll comes to
        // rest.
        toolbar.setTitle(items.get(currentPosition).getName());

        page.ivShare.setOnClickListener(v -> share());
        page.ivDetail.setOnClickListener(v -> showDetail());
        page.ivDelete.setOnClickListener(v -> delete());
        page.ivAddToFavorite.setOnClickListener(v -> addToFavourite());
    }

    private void showGif(String path) {
        GifPreviewBinding page = GifPreviewBinding.inflate(getLayoutInflater(), binding.viewContainer, true);
        toolbar = page.toolbar;
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // currentPosition is 0 here, since the single item is this GIF.
        toolbar.setTitle(items.get(currentPosition).getName());
        // Glide decodes the GIF itself, so GifImageView's native decoder is never used.
        Glide.with(this).asGif().load(path).into(page.ivGif);

        page.ivShare.setOnClickListener(v -> share());
        page.ivDetail.setOnClickListener(v -> showDetail());
        page.ivDelete.setOnClickListener(v -> delete());
    }

    private FileItem getCurrentItem() {
        return items.get(currentPosition);
    }

    private void share() {
        ArrayList<FileItem> files = new ArrayList<>();
        files.add(getCurrentItem());
        FileOperations.shareFiles(this, files);
    }

    /**
     * Adds the file info page over the preview; Back or its toolbar pops it again.
     */
    private void showDetail() {
        FileItem item = getCurrentItem();
        File file = new File(item.getPath());
        Bundle args = new Bundle();
        args.putString("extra_path", item.getPath());
        // Size and date are read from disk when the button is tapped, not taken from the FileItem.
        // A missing file gives 0 for both.
        args.putLong("extra_size", file.length());
        args.putLong("extra_date_modified", file.lastModified());
        // The page is added rather than replaced, so the preview stays underneath. The back stack
        // entry lets Back remove only the detail page.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_container_preview, DetailFragment.newInstance(args), DetailFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Asks as the file screens do, then deletes to the recycle bin or for good through DeleteTask.
     */
    private void delete() {
        ArrayList<FileItem> files = new ArrayList<>();
        files.add(getCurrentItem());
        DialogUtils.showConfirmDialog(this, "\n" + FileOperations.numberLines(files.get(0).getName()) + "\n", false,
                moveToRecycleBin -> {
                    int mode = moveToRecycleBin ? DeleteTask.MODE_TO_BIN : DeleteTask.MODE_PERMANENT;
                    // The preview asks for no SD-card access: a refused write fails like any other.
                    new DeleteTask(this, files, mode, 19, path -> onFailed(mode, path, 19))
                            .setListener(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });
    }

    @Override
    public void onCompleted(int mode, int numOfFiles, int action) {
        // This uses the item in view when the delete finishes. Its path is dropped from recents
        // and favourites, so neither lists a deleted file.
        FileItem item = getCurrentItem();
        RecentStore.removeByPath(item.getPath());
        FavouriteStore.removeByPath(item.getPath());
        // RESULT_OK tells the caller to reload. finish closes the preview even when the list holds
        // other photos.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed(int mode, String fileNames, int action) {
        // A failure only logs and shows a toast. The preview stays open on the same item.
        LogUtils.logError("xxx preview delete failed: " + fileNames);
        Toast.makeText(this, R.string.media_delete_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExceedSize(int action) {
        // Called when DeleteTask reports the file as over its size limit. Nothing is deleted.
        DialogUtils.showMessageDialog(this, getString(R.string.error), getString(R.string.folder_too_large));
    }

    // The preview shows no progress: the delete of one file ends in onCompleted or onFailed.
    @Override
    public void onStarted(int mode, int action) {
    }

    @Override
    public void onProgress(int mode, String progressText, int action) {
    }

    private void addToFavourite() {
        FileItem item = getCurrentItem();
        ArrayList<FileItem> files = new ArrayList<>();
        files.add(item);
        // Filters the one-item list against the stored favourites. A non-empty result means the
        // file is already a favourite, so it is not added twice.
        if (FavouriteStore.filterFavourites(files).size() > 0) {
            Toast.makeText(this, R.string.media_favourite_duplicate, Toast.LENGTH_SHORT).show();
        } else {
            FavouriteStore.add(item);
            Toast.makeText(this, R.string.media_favourite_added, Toast.LENGTH_SHORT).show();
        }
    }

    // A tap on a photo or GIF page does nothing here; the adapter needs a listener for its taps.
    @Override
    public void onGifClick(PhotoView photoView) {
    }

    @Override
    public void onPhotoTap(PhotoView photoView) {
    }
}
