package com.jalnolin.filemanagerv2.activities;

import static com.jalnolin.filemanagerv2.task.FileTasksTest.names;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.callbacks.StateCallback;
import com.jalnolin.filemanagerv2.callbacks.ToolbarCallback;
import com.jalnolin.filemanagerv2.fileops.PathBar;
import com.jalnolin.filemanagerv2.models.StorageInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Back through the history and out of search, the document filter, view mode and storages. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserViewModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final FileBrowserViewModel vm = new FileBrowserViewModel(RuntimeEnvironment.getApplication());
    private final List<String> calls = new ArrayList<>();
    private List<String> shown;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        vm.setFileActions(recorder(StateCallback.class));
        vm.initialize(null);
    }

    /** Records the calls the view model makes on its screen. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    /** Joins the path bar and the list to the view model the way the storage screen does. */
    private PathBar openStorage(File root) {
        activity.setContentView(R.layout.fragment_storage);
        vm.setPageType(1);
        PathBar bar = new PathBar(activity, vm);
        boolean[] first = {true};
        vm.pathLiveData.observeForever(path -> {
            bar.navigate(path, first[0], root.getPath(), false, activity, vm.getSortType());
            first[0] = false;
        });
        vm.searchResultsLiveData.observeForever(files -> shown = names(files));
        open(root.getPath());
        return bar;
    }

    private void open(String path) {
        vm.openFolder(path);
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        vm.navigateBack();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backWalksUpTheHistoryThenLeaves() throws IOException {
        File root = tmp.newFolder("root");
        write(new File(root, "a/b/deep.txt"), "x");
        openStorage(root);
        open(root + "/a");
        open(root + "/a/b");
        assertEquals(Arrays.asList("deep.txt"), shown);

        back();
        assertEquals(Arrays.asList("b"), shown);
        back();
        assertEquals(Arrays.asList("a"), shown);
        assertEquals(1, vm.getNavigationHistory().size());
        back();
        assertEquals(Arrays.asList("onPause2", "onStop"), calls);
    }

    @Test
    public void backFromAFolderOpenedInSearchResults() throws IOException {
        File root = tmp.newFolder("root");
        write(new File(root, "docs/report.txt"), "x");
        write(new File(root, "music/docs.mp3"), "x");
        PathBar bar = openStorage(root);
        // what submitting "doc" in the storage screen's search does
        vm.setSearchRecursive(true);
        vm.setQuery("doc");
        vm.saveLastPositionBeforeSearch();
        vm.startRecursiveSearch(bar.getPath(), "doc", null, true);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("docs", "docs.mp3"), shown);
        open(root + "/docs");
        assertEquals(Arrays.asList("report.txt"), shown);

        back();
        assertEquals(Arrays.asList("docs", "docs.mp3"), shown);
        back();
        assertFalse(vm.inSearchMode);
        assertEquals(Arrays.asList("music", "docs"), shown);
        assertEquals(1, vm.getNavigationHistory().size());
    }

    /** Adds a document to the media store and writes its file where the store puts it. */
    private static void addDocument(String name) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            write(new File(row.getString(0)), "x");
        }
    }

    @Test
    public void documentFilterBySuffixSurvivesRefresh() throws IOException {
        for (String name : new String[]{"a.pdf", "b.doc", "c.docx", "d.txt"}) addDocument(name);
        // the store makes the names unique, so the list is checked by extension
        vm.filesLiveData.observeForever(files -> {
            shown = new ArrayList<>();
            for (String name : names(files)) shown.add(name.substring(name.lastIndexOf('.')));
        });
        vm.setPageType(0);
        vm.loadCategory(5);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(".txt", ".docx", ".doc", ".pdf"), shown);

        vm.filterBySuffix(".docx", 2);  // WORD takes .doc too
        assertEquals(Arrays.asList(".docx", ".doc"), shown);
        vm.filterBySuffix(".pdf", 1);
        assertEquals(Arrays.asList(".pdf"), shown);
        vm.loadFiles(null, false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(".pdf"), shown);
        vm.filterBySuffix("", 0);
        assertEquals(4, shown.size());
    }

    @Test
    public void toggleViewModeSwitchesListAndGrid() {
        vm.setViewCallback(recorder(ToolbarCallback.class));
        FileAdapter adapter = new FileAdapter(activity, new ArrayList<>(), false);
        vm.toggleViewMode();
        assertTrue(adapter.setViewMode(FileAdapter.ViewMode.LIST).isListMode());
        vm.toggleViewMode();
        assertFalse(adapter.setViewMode(FileAdapter.ViewMode.GRID).isListMode());
        assertEquals(Arrays.asList("onPause2", "onViewModeChanged[LIST]", "switchToListView",
                "onViewModeChanged[GRID]", "switchToGridView"), calls);
    }

    @Test
    public void loadStoragesListsTheInternalStorage() {
        vm.loadStorages();
        File internal = Environment.getExternalStorageDirectory();
        List<StorageInfo> storages = vm.storageItems.getValue();
        assertEquals(1, storages.size());
        StorageInfo storage = storages.get(0);
        assertEquals(internal.getAbsolutePath(), storage.path);
        assertEquals(internal.getAbsolutePath(), vm.internalStoragePath);
        assertEquals("Internal storage", storage.name);
        assertTrue(storage.sizeText.endsWith(" / " + Formatter.formatFileSize(activity, internal.getTotalSpace())));
        assertEquals(internal.getUsableSpace() * 100 / internal.getTotalSpace(), storage.percent, 1);
        assertFalse(vm.hasSdCard);
    }
}
