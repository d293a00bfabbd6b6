/*
 * Lets the user pick a destination folder for a copy or move of the files selected in the shared
 * view model, and then starts that transfer there. initViews reads the arguments, marks the picker
 * open on the HomeActivity view model and calls loadFolder. loadFolder cancels any running
 * listing, updates the path bar and runs a FileListTask, and onFilesLoaded refills the list that
 * the adapter shows. Before a transfer or a new folder, write access is checked with this fragment
 * as the PermissionHandler, and the failing file is kept in pendingFile. requestPermission
 * launches a storage picker with request code 93, and onActivityResult retries the folder creation
 * or transfer once a matching grant is persisted. The transfer callbacks drive the progress dialog
 * and the messages. onToggle either steps back through the path history or closes the picker and
 * refreshes the fragment underneath.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bsoft.core.NativeAdManager;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.binding.FragmentChoosePathBinding;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.HistoryEntry;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.task.FileListTask;
import com.jalnolin.filemanagerv2.task.FileTransferTask;
import com.jalnolin.filemanagerv2.ui.dialogs.MoreMenuDialog;
import com.jalnolin.filemanagerv2.ui.dialogs.NewFolderDialog;
import com.jalnolin.filemanagerv2.util.DialogUtils;
import com.jalnolin.filemanagerv2.util.FileOperations;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.util.UriUtils;
import com.jalnolin.filemanagerv2.fileops.FileListView;
import com.jalnolin.filemanagerv2.fileops.PathBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileActionFragment
        extends BaseMediaFragment
        implements View.OnClickListener,
        FileAdapter.ItemListener, FileBrowserViewModel.ModeListener,
        FileTransferTask.FileTransferListener, FileListView.FileListListener,
        PathBarView.OnPathSelectedListener,FileUtils.PermissionHandler,NewFolderDialog.NewFolderListener, MoreMenuDialog.MoreMenuListener {
    private static final String TAG = "FileActionFragment";
    /**
     * Compared with both the argument action and the view model's fileAction; any other argument
     * value gets the move labels in the toolbar and on the button.
     */
    private static final int ACTION_COPY = 17;
    private static final String EXTRA_ACTION = "extra_action";
    private FragmentChoosePathBinding binding;
    private String storagePath;
    /**
     * The same list instance is handed to FileAdapter in initViews, so onFilesLoaded must change
     * its contents in place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<FileItem> items = new ArrayList();
    /**
     * Starts at 16 but is always overwritten from the arguments in initViews.
     */
    private int action = 16;
    private StorageInfo storageModel;
    private PathBarView pathNavigator;
    private FileBrowserViewModel selectionController;
    private PathChangeListener pathListener;
    private boolean isSdCard = false;
    /**
     * Set by sortBy and never cleared here; onToggle treats it like a finished transfer and
     * refreshes StorageFragment when the picker closes.
     */
    private boolean sortChanged = false;
    /**
     * First visible row of the folder being left, passed to pathNavigator.navigate so the path
     * history records where the user was.
     */
    private int savedPosition = 0;
    /**
     * Row that onFilesLoaded scrolls to: zero after forward navigation or a sort, and the history
     * entry's position after a back step.
     */
    private int restoreIndex = 0;
    private String volumePath = "";
    /**
     * Set just before the volume access intent is launched; with RESULT_TIMEOUT_MS it lets
     * onActivityResult tell an instant refusal from a user cancel.
     */
    private long volumeRequestTime = 0L;
    private static final long RESULT_TIMEOUT_MS = 500L;
    /**
     * True while the guide-driven document-tree picker is the active attempt, so a second fast
     * failure ends with a toast instead of looping back to the guide.
     */
    private boolean fallbackUsed = false;
    /**
     * File or folder that failed the write check; a granted tree only counts when its path is
     * contained in this file's absolute path.
     */
    private File pendingFile = null;
    private FileListTask loadTask;
    private StaggeredGridLayoutManager layoutManager;
    private FileAdapter adapter;
    /**
     * Set when onToggle must pop the back stack while the fragment is paused; onResume then does
     * the pop.
     */
    private boolean resumeBackPress = false;
    private ProgressDialog loadingDialog = null;
    private MoreMenuDialog moreMenuDialog;
    /**
     * This flag, targetDir and folderName let onActivityResult repeat a folder creation that was
     * waiting for a grant.
     */
    private boolean pendingCreateFolder =false;
    private String targetDir;
    private String folderName;

    /**
     * The mode number comes from the callbacks below, for example onSortByDate passes 1. The
     * current folder is listed again from the top under that mode.
     */
    private void sortBy(int sortMode) {
        sortChanged = true;
        selectionController.setFolderSortMode(sortMode);
        String currentPath = pathNavigator.getPath();
        restoreIndex = 0;
        binding.swipeRefreshLayout.setRefreshing(true);
        loadFolder(currentPath);
    }

    @Override
    public void onSortByName() {
        sortBy(0);
    }

    @Override
    public void onSortByDate() {
        sortBy(1);
    }
    @Override
    public void onSortBySize() {
        sortBy(2);
    }
    @Override
    public void onSortByType() {
        sortBy(3);
    }
    @Override
    public void onSortByExtension() {
        sortBy(4);
    }
    @Override
    public void onSortByLocation() {
        sortBy(5);
    }

    public interface PathChangeListener {
        void onPathRefreshNeeded();
    }

    public void setPathListener(PathChangeListener pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * The keys written here are read back in initViews. An action equal to ACTION_COPY gives copy
     * labels, and any other value gives move labels.
     */
    public static FileActionFragment newInstance(String path, int action, StorageInfo storageModel, boolean isSd) {
        Bundle args = new Bundle();
        args.putString("extra_storage_path", path);
        args.putInt(EXTRA_ACTION, action);
        args.putBoolean("extra_is_sdcard_path", isSd);
        args.putSerializable("extra_storage_model", storageModel);
        FileActionFragment fragment = new FileActionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_choose_path, container, false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        // onToggle sets this flag to true on each back step, so every new picker starts it at
        // false.
        Preferences.getInstance().putBoolean("key_from_back_press_choose_path", false);
        isSdCard = getArguments().getBoolean("extra_is_sdcard_path");
        storagePath = getArguments().getString("extra_storage_path");
        action = getArguments().getInt(EXTRA_ACTION);
        storageModel = (StorageInfo) getArguments().getSerializable("extra_storage_model");
        pathNavigator = new PathBarView(requireContext(), getView())
                .setListener(this);
        // Seeds the path bar with storagePath as both the current path and the root, at position
        // 0. Here the flag is true, while loadFolder always passes false.
        pathNavigator.navigate(storagePath, true, storagePath, isSdCard, requireContext(), 0);
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // Check mode is switched on. The adapter keeps this fragment's items list, which
        // onFilesLoaded later refills.
        adapter = new FileAdapter(requireContext(), items, true);
        adapter.setCheckMode(true);
        adapter.setItemListener(this);
        binding.rvFile.setHasFixedSize(true);
        binding.rvFile.setLayoutManager(layoutManager);
        binding.rvFile.setAdapter(adapter);
        binding.btnType.setOnClickListener(this);
        binding.btnType.setVisibility(View.VISIBLE);
        // The bottom button is the only thing that starts the transfer (see onClick).
        binding.textType.setText(getString(action == ACTION_COPY ? R.string.copy_here : R.string.move_here));
        // Pull-to-refresh is off. The spinner is only driven by code, in loadFolder and
        // onFilesLoaded.
        binding.swipeRefreshLayout.setEnabled(false);
        // The host must be HomeActivity, or this cast throws ClassCastException. The view model is
        // shared, so its selection and file action outlive this fragment.
        selectionController = ((HomeActivity) requireActivity()).viewModel;
        selectionController.setModeListener(this);
        // setPickerOpen(true) is undone in onToggle, which sets it back to false and returns the
        // file action to 16.
        selectionController.setPickerOpen(true);
        binding.swipeRefreshLayout.setRefreshing(true);
        loadFolder(storagePath);
        setUpToolbar();
        // The dialog is built after the first listing starts. It is only needed once a transfer
        // begins.
        createLoadingDialog();
    }
    private void showNewFolderDialog() {
        NewFolderDialog dialog = new NewFolderDialog(requireContext(), this, pathNavigator.getPath());
        dialog.setUpViews();
        dialog.showDialog();
    }

    private boolean isCopyAction() {
        return action == ACTION_COPY;
    }

    private void setUpToolbar() {
        binding.toolbar.setTitle(getString(isCopyAction() ? R.string.copy_to : R.string.move_to));
        binding.toolbar.getMenu().clear();
        binding.toolbar.inflateMenu(R.menu.menu_storage);
        binding.toolbar.getMenu().setGroupVisible(R.id.group_select, false);
        // The selection group and search are hidden, leaving new folder and more as the handled
        // items.
        binding.toolbar.getMenu().findItem(R.id.item_search).setVisible(false);
        binding.toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setStatusBarColor(R.color.colorWhite);
    }

    /**
     * Returns false for every item, including the two it handles.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_new_folder:
                showNewFolderDialog();
                break;
            case R.id.item_more:
                moreMenuDialog = new MoreMenuDialog(requireContext(), this);
                moreMenuDialog.setUpViews();
                moreMenuDialog.show();
                break;
        }
        return false;
    }

    private void onNavigationClick(View view) {
        selectionController.navigateBack();
    }

    /**
     * Only a RUNNING task is cancelled; cancel(true) also interrupts its worker, so an older
     * listing cannot race the new one.
     */
    private void cancelFolderLoad() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }
    private void loadFolder(String path) {
        cancelFolderLoad();
        LogUtils.logError(TAG, " previous " + savedPosition);
        // Passes the savedPosition from saveScrollPosition, so the history keeps the scroll spot
        // of the folder being left.
        pathNavigator.navigate(path, false, storagePath,isSdCard, requireContext(), savedPosition);
        binding.swipeRefreshLayout.setRefreshing(true);
        // Hidden files are always listed in this picker.
        loadTask = new FileListTask(context, path)
                .setCallback(this::onFilesLoaded)
                .setShowHidden(true);
        // Runs on the thread pool rather than AsyncTask's serial executor, so the listing does not
        // wait behind other AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the list contents, adds the ad slots and then scrolls. restoreIndex counts rows
     * after the slots are added. The empty check skips the scroll when there are no rows.
     */
    private void onFilesLoaded(ArrayList<FileItem> result) {
        items.clear();
        items.addAll(result);
        insertAdSlots(items);
        adapter.notifyDataSetChanged();
        if (!items.isEmpty()) layoutManager.scrollToPositionWithOffset(restoreIndex, 0);
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    // Adds placeholder items at fixed intervals while the ad list is not empty.
    private void insertAdSlots(ArrayList<FileItem> items) {
        if (NativeAdManager.getInstance().getNativeAds().isEmpty()) {
            return;
        }
        // The bound uses the growing size. For 30 files, a slot goes in at 9 (size 31), then at 28
        // (size 32), and the loop stops at 47. So the first slot comes after nine files and each
        // later one after 18 more.
        for (int i = 9; i < items.size(); i += 19) {
            items.add(i, new FileItem(true));
        }
    }

    @Override
    public void onPathSelected(String path) {
        // The scroll offset is saved before navigating, so Back can return to the same spot.
        saveScrollPosition();
        loadFolder(path);
    }

    /**
     * Only folders react; tapping a file's icon does nothing in this picker. onItemSelected
     * behaves the same way.
     */
    @Override
    public void onItemIconClick(int position, FileItem item, ImageView imageView) {
        String path = item.getPath();
        if (item.isDirectory()) {
            saveScrollPosition();
            loadFolder(path);
        }
    }

    /**
     * With the single-span layout from initViews, the first array element is the top visible row.
     * restoreIndex is zeroed, so the folder being opened starts at its top.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
            if (firstVisibleItemPositions.length > 0) {
                savedPosition = firstVisibleItemPositions[0];
            } else {
                savedPosition = 0;
            }
        } else {
            savedPosition = 0;
        }
        restoreIndex = 0;
    }

    @Override
    public void onItemSelected(int position, FileItem item) {
        String path = item.getPath();
        if (item.isDirectory()) {
            saveScrollPosition();
            loadFolder(path);
        }
    }

    /**
     * The name and parent are stored in fields first, so the retry from onActivityResult can use
     * them.
     */
    @Override
    public void onFolderNameEntered(String name, String parentPath) {
        targetDir = parentPath;
        folderName = name;
        createFolderAt(folderName, targetDir);
    }

    /**
     * pendingCreateFolder marks a folder creation waiting for SD card access. If access is granted,
     * onActivityResult calls this method again with the stored name and target.
     */
    private void createFolderAt(String folderName, String targetDir) {
        // Set before the check so it stays true while a grant is pending. It is cleared when
        // creation goes ahead.
        pendingCreateFolder = true;
        File directory = new File(targetDir);
        // If the target is not a readable directory, nothing is created and no message is shown.
        if (FileUtils.isReadableDirectory(directory)) {
            int retval = FileUtils.checkWriteAccess(requireActivity(), directory, this);
            LogUtils.logError(TAG, "123deleteTo: " + retval + "_name=" + targetDir);
            // STATUS_NEEDS_ACCESS means a write grant must be requested first. The directory is kept so
            // the granted tree can be matched against it.
            if (retval == FileUtils.STATUS_NEEDS_ACCESS) {
                this.pendingFile = directory;
                LogUtils.logError(TAG, "start request permission sd card");
            } else {
                pendingCreateFolder = false;
                File newDirectory = new File(targetDir, folderName);
                String result;
                // On success the parent folder is listed again so the new folder appears.
                if (FileOperations.mkdirs(requireActivity(), newDirectory)) {
                    result = "\"" + folderName + "\" " + getString(R.string.is_created);
                    loadFolder(targetDir);
                } else {
                    result = getString(R.string.new_folder) + ": " + getString(R.string.operation_unsuccessfully);
                }
                Toast.makeText(requireActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null when the intent has no data. Otherwise it keeps everything up to the first '%'
     * plus the two characters after it, so "abc%2Fdef" becomes "abc%2F". Strings with no '%' are
     * unchanged. The result is saved under PREF_URI and parsed back into a Uri.
     */
    private Uri parseTreeUri(Intent intent) {
        Uri treeUri = intent.getData();
        if (treeUri == null) {
            return null;
        }
        String stringUri = treeUri.toString();
        LogUtils.logError("TEST_FOLDER", "treeUri.toString() before=" + stringUri);
        int firstIndex = stringUri.indexOf("%");
        if (firstIndex > -1) {
            int secondIndex = firstIndex + 3;
            stringUri = stringUri.substring(0, secondIndex);
        }
        Preferences.getInstance().putString("PREF_URI", stringUri);
        treeUri = Uri.parse(stringUri);
        LogUtils.logError("TEST_FOLDER", "treeUri.toString() after=" + stringUri);
        return treeUri;
    }

    @Override
    public void requestPermission(String volume) {
        requestVolumeAccess(volume);
    }

    /**
     * On N and above, the last removable volume from getStorageVolumes wins, because the loop
     * keeps overwriting sv. If there is no removable volume, nothing is launched. Q and above use
     * the open-document-tree intent for that volume, and N to P use the volume access intent.
     * Below N the guide path is taken.
     */
    private void requestVolumeAccess(String volume) {
        volumePath = volume;
        LogUtils.logError(TAG, "storage volume ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) requireContext().getSystemService(Context.STORAGE_SERVICE);
            LogUtils.logError(TAG, "storage volume 111");
            StorageVolume sv = null;
            if (sm != null) {
                for (StorageVolume stv : sm.getStorageVolumes()) {
                    if (stv.isRemovable()) {
                        sv = stv;
                    }
                    LogUtils.logError(TAG, "storage volume " + stv.getDescription(getContext()));
                }
            }
            if (sv != null) {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = sv.createOpenDocumentTreeIntent();
                } else {
                    intent = sv.createAccessIntent(null);
                }
                // The launch time is recorded for the 500 ms check in onActivityResult.
                // openDocumentTree does not reset it.
                volumeRequestTime = System.currentTimeMillis();
                startActivityForResult(intent, 93);
            }
        } else {
            requestSdCardAccess(volume);
        }
    }

    private void requestSdCardAccess(String volume) {
        // openDocumentTree is handed over as a callback, so the tree picker opens only when the
        // helper calls it back.
        FileUtils.requestSdCardGuide(requireContext(), volume, this::openDocumentTree);
    }

    /**
     * fallbackUsed is set even below LOLLIPOP, where nothing is launched. A missing picker
     * activity is only logged.
     */
    private void openDocumentTree(String volume) {
        fallbackUsed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("extra_path", volume);
            try {
                startActivityForResult(intent, 93);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    private void showAccessSummary() {
        String currentPath = pathNavigator.getPath();
        String path = FileUtils.getSdCardRoot(new File(currentPath), requireContext());
        String message = getResources().getString(R.string.needsaccesssummary) + "\n" + path + "\n" + getResources().getString(R.string.needsaccesssummary1);
        String title = getResources().getString(R.string.needsaccess);
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.logError(TAG, "onActivityResult 000");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 93 is the request code of both pickers, so this branch handles results from both.
            if (requestCode == 93) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    LogUtils.logError(TAG, "onActivityResult result ok");
                    Uri treeUri = parseTreeUri(intent);
                    if (treeUri == null) {
                        return;
                    }
                    // Any OK result that carries a tree clears the fallback marker, whether or not
                    // the path matches.
                    fallbackUsed = false;
                    String path = UriUtils.getTreePath(treeUri);
                    // A tree path of "/" becomes the Download folder of primary external storage.
                    // For example, "/storage/emulated/0" becomes "/storage/emulated/0/Download/",
                    // and the slash check stops a root ending in '/' from getting a double slash.
                    if (path != null && path.equals("/")) {
                        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (root.substring(root.length() - 1).equals("/")) {
                            path = root + "Download/";
                        } else {
                            path = root + "/Download/";
                        }
                    }
                    if (path != null && pendingFile != null) {
                        LogUtils.logError(TAG, "xxx path: src: " + pendingFile.getAbsolutePath() + "___path dst: " + path);
                        // A grant matches when the pending file's path contains the granted path.
                        // For example, a pendingFile of /storage/AB12/Music matches a tree path of
                        // /storage/AB12.
                        if (pendingFile.getAbsolutePath().contains(path) || pendingFile.getAbsolutePath().equals(path)) {
                            // Only the read and write grant bits are kept, since
                            // takePersistableUriPermission accepts only those. Persisting keeps
                            // the grant across restarts.
                            final int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                requireContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(requireContext(), getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A waiting folder creation takes priority. The transfer is not
                            // restarted in the same result.
                            if(pendingCreateFolder){
                                pendingCreateFolder =false;
                                createFolderAt(folderName,targetDir);
                                return;
                            }
                            LogUtils.logError(TAG, " action: " + selectionController.fileAction);
                            // File actions 17 and 18 mean a copy or move was waiting on this
                            // grant, so the access check and transfer are started again.
                            if (selectionController.fileAction == ACTION_COPY ||
                                    selectionController.fileAction == 18) {
                                requestFolderAccess();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On N and above, a failure is acted on only within 500 ms of the launch,
                    // which is read as the system refusing the volume intent. For example, a
                    // refusal at 120 ms opens the guide. A user cancelling the picker seconds
                    // later is ignored without a message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (System.currentTimeMillis() - volumeRequestTime < RESULT_TIMEOUT_MS) {
                            if (fallbackUsed) {
                                fallbackUsed = false;
                                Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            requestSdCardAccess(volumePath);
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.grantfailed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishes a close that onToggle deferred while the fragment was paused.
        if (resumeBackPress) {
            LogUtils.log("xxx back fragment 111");
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * close is true when a transfer ends or is abandoned, and false for a back step. When fewer
     * than two history entries remain, a back step also closes the picker.
     */
    @Override
    public void onToggle(boolean close) {
        if (!isAdded()) {
            return;
        }
        if (close || pathNavigator.getHistory().size() < 2) {
            selectionController.setPickerOpen(false);
            selectionController.setFileAction(16);
            // The loop stops at the first FileDetailFragment but keeps going past a
            // StorageFragment.
            List<Fragment> fragmentList = requireActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof FileDetailFragment) {
                    if (selectionController.isCategorySelectionMode()) {
                        if (close) {
                            selectionController.handleBackPress();
                            if (pathListener != null) {
                                pathListener.onPathRefreshNeeded();
                            }
                        } else {
                            selectionController.updateCategorySelectionMode(true);
                        }
                    }
                    break;
                }
                if (fragment instanceof StorageFragment) {
                    // A sort change counts as a change that needs the caller
                    // refreshed, just like a finished transfer.
                    if (close || sortChanged) {
                        selectionController.handleBackPress();
                        if (pathListener != null) {
                            pathListener.onPathRefreshNeeded();
                        }
                    } else {
                        if (selectionController.isSelectionMode()) {
                            selectionController.updateSelectionMode(true);
                        }
                    }
                }
            }
            // While paused the pop is deferred to onResume, because popping the back stack after
            // state is saved throws IllegalStateException.
            if (paused) {
                resumeBackPress = true;
            } else {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            // Back step: the last history entry gives the scroll row and the one before it gives
            // the path. With three entries, entry 2 is removed and entry 1's folder is listed
            // again.
            int index = pathNavigator.getHistory().size() - 1;
            int indexPrevious = pathNavigator.getHistory().size() - 2;
            String path = pathNavigator.getHistory().get(indexPrevious).path;
            restoreIndex = pathNavigator.getHistory().get(index).position;
            LogUtils.log("xxx chooose path: " + restoreIndex);
            Preferences.getInstance().putBoolean("key_from_back_press_choose_path", true);
            Preferences.getInstance().putInt("key_previous_position_choose_path", pathNavigator.getHistory().get(indexPrevious).position);
            // The entry is removed before loadFolder, which cancels any running listing and
            // refreshes the path bar.
            pathNavigator.getHistory().remove(index);
            loadFolder(path);
        }
    }


    /**
     * The dialog cannot be cancelled, and the key listener consumes the back key's release. Back
     * presses do nothing while a transfer runs.
     */
    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(requireContext());
        loadingDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        loadingDialog.setCancelable(false);
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }

    private void showLoading() {
        LogUtils.logError(TAG, "show dialog loading");
        if (loadingDialog != null) {
            // The message is reset on each show, because onProgress overwrites it during a
            // transfer.
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        LogUtils.logError(TAG, "hide dialog loading");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            LogUtils.logError(TAG, "show dialog loading 1111");
            loadingDialog.dismiss();
        }
    }

    /**
     * Walks a copy of the selection. For each item that still exists, it checks write access to
     * the item's parent folder. The first one needing a grant becomes pendingFile, and the method
     * returns true. Missing items are skipped, and an empty selection returns false.
     */
    private boolean checkItemAccess() {
        ArrayList<FileItem> fileList = new ArrayList<>();
        fileList.addAll(selectionController.selectedFiles);
        String path;
        int res;
        for (int i = 0; i < fileList.size(); i++) {
            FileItem file = fileList.get(i);
            path = file.getPath();
            File fileInFolder = new File(path);
            if (fileInFolder.exists()) {
                File directory = fileInFolder.getParentFile();
                res = FileUtils.checkWriteAccess(requireActivity(), directory,this);
                if (res == FileUtils.STATUS_NEEDS_ACCESS) {
                    this.pendingFile = fileInFolder;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The destination is checked first, then the sources. The transfer starts only when neither
     * needs a grant. It passes a null list and false here, while startCopyMove passes the
     * duplicate list and true. onActivityResult calls this again after a grant, so every check is
     * repeated.
     */
    private void requestFolderAccess() {
        String path = pathNavigator.getPath();
        int res = FileUtils.checkWriteAccess(requireActivity(), new File(path),this);
        if (res == FileUtils.STATUS_NEEDS_ACCESS) {
            this.pendingFile = new File(path);
        } else {
            if (checkItemAccess()) {
                return;
            }
            showLoading();
            // The storage root goes along only for SD-card paths; otherwise null is passed.
            selectionController.startFileTask(null,this, false, pathNavigator.getPath(), isSdCard ? storagePath : null, isSdCard);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_type) {
            requestFolderAccess();
        }
    }

    private void updateLoadingMessage(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        }
    }

    @Override
    public void onProgress(String path, int action) {
        LogUtils.logError(TAG, "onUpdatePercentDone");
        // The action goes through getActionName, and the message update is skipped when no
        // name comes back.
        String actionName = FileOperations.getActionName(requireContext(), action);
        if (actionName == null) {
            return;
        }
        updateLoadingMessage(actionName + " " + path);
    }

    @Override
    public void onDone(int action) {
        LogUtils.logError(TAG, "onCopyMoveTaskFinished");
        hideLoading();
        if (selectionController.inSearchMode) {
            selectionController.goBackToPrevious();
        } else {
            selectionController.loadStorages();
        }
        onToggle(true);
    }

    @Override
    public void onFailedFiles(String message, int action) {
        LogUtils.logError(TAG, "onAleartFailedFilesDialog");
        hideLoading();
        String error = getString(R.string.operation_unsuccessfully);
        message = message + "\n" + error;
        // The title gains the action name as a prefix only when getActionName returns one.
        String name = FileOperations.getActionName(requireContext(), action);
        String title= getString(R.string.error);
        if (name != null) {
            title = name +" " +title;
        }
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }


    /**
     * The picker stays open here, unlike onDone, so the user can pick another folder.
     */
    @Override
    public void onCancelled(int action) {
        hideLoading();
        String title = getString(R.string.in_safe);
        String message = getString(R.string.free_space);
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }

    @Override
    public void onCompleted(int size, int action) {
        LogUtils.logError(TAG, "onSuccessCopyMoveAllFiles");
        if (!isAdded()) {
            return;
        }
        final String name = FileOperations.getActionName(requireContext(), action);
        String message = name != null ? name + " " : "";
        String itemName = getString(R.string.item);
        String success = getString(R.string.operation_successfully);
        message = message + size + " " + itemName + " " + success;
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDuplicatesFound(String path, ArrayList<FileItem> fileInfos, int action) {
        LogUtils.log("xxx show duplicated: 111111");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.file_duplicated));
        builder.setMessage(getString(R.string.fileexist) + "\n" + getString(R.string.fileexist1) + "\n"+path);
        builder.setPositiveButton(getString(R.string.overwrite),
                (dialog, which) -> onOverwriteClicked(fileInfos, dialog, which));

        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> onCancelClicked(dialog, which));
        builder.create().show();
    }

    private void onOverwriteClicked(ArrayList fileInfos, DialogInterface dialog, int item) {
        startCopyMove(fileInfos);
        dialog.dismiss();
    }

    /**
     * Passes the given items and true, while requestFolderAccess passes null and false.
     */
    private void startCopyMove(ArrayList<FileItem> fileInfos) {
        showLoading();
        selectionController.startFileTask(fileInfos, this, true, pathNavigator.getPath(), isSdCard ? storagePath : null, isSdCard);
    }

    private void onCancelClicked(DialogInterface dialog, int item) {
        hideLoading();
        onDone(16);
        dialog.dismiss();
    }

    /**
     * Shown when the target is inside a folder being moved or copied. The loading dialog is hidden
     * and the picker stays open.
     */
    @Override
    public void onFolderOverlap(FileItem item, int action) {
        hideLoading();
        String title = getString(R.string.error);
        String message = getString(R.string.subfolder) + "\n\t" + item.getName();
        DialogUtils.showMessageDialog(requireContext(), title, message);
    }


    /**
     * The remaining listener callbacks are needed by the implemented interfaces but have no effect
     * in this picker.
     */
    @Override
    public void onItemMoreClick(FileItem item, ImageView imageView, int position) {
    }

    @Override
    public void onItemLongClick(FileItem file) {

    }

    @Override
    public void onItemClick(FileItem item, ImageView imageView, int position) {

    }

    @Override
    public void onItemInfoClick(int position, FileItem file, ImageView imageView) {

    }

    @Override
    public void onScrollDirectionChanged(boolean down) {

    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onItemsCountChanged(int counter) {

    }

    public void onFileRenamed(String newName) {

    }


}
