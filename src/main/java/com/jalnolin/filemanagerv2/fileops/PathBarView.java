/*
 * Builds the same clickable breadcrumb bar as PathBar, but inside a given container view and with
 * a history list owned by this object instead of a view model. navigate pushes the path and
 * replaces a duplicate top entry. It then rebuilds the segment buttons from FileUtils' labels and
 * full paths and scrolls to the end. A click passes a segment's full path to the listener.
 * getHistory hands out the live list, and the restore of a position after a back press uses its
 * own preference keys.
 */
package com.jalnolin.filemanagerv2.fileops;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.HistoryEntry;
import com.jalnolin.filemanagerv2.models.ShortcutItem;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class PathBarView {

	private static final String TAG = "PathBarView";

	private Context context = null;
	private Resources resources = null;

    private String currentPath = "";

    private ArrayList<Button> buttons = new ArrayList<>();
	private int buttonIndex = 0;
	private ArrayList<ImageView> separators = new ArrayList<>();
	private int separatorIndex = 0;

	private HorizontalScrollView scrollView = null;
	private LinearLayout buttonsLayout = null;
	private LinearLayout.LayoutParams buttonParams = null;
	private Drawable separatorDrawable = null;
	private ImageButton rootButton = null;

	private OnPathSelectedListener listener = null;
	private PathType type = PathType.NONE;
	private PathType previousType = PathType.NONE;
	private PathType lastType = PathType.NONE;
	private PathType pendingType = PathType.NONE;

    /**
     * Each entry pairs a path with the list position to restore; the top entry is the current
     * path.
     */
    private ArrayList<HistoryEntry> history = new ArrayList<>();

	public interface OnPathSelectedListener {
		void onPathSelected(String path);
	}

	public enum PathType { NONE, STANDARD, SHORTCUT, RECYCLE_BIN, FAVOURITE, SEARCH, FTP }

	/**
	 * The container must hold buttons_path and scroll_path; all buttons, separators and the root
	 * button share the one buttonParams.
	 */
	public PathBarView(Context mContext, View container) {
		context = mContext;
		resources = mContext.getResources();

        buttonsLayout = container.findViewById(R.id.buttons_path);
        buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView = container.findViewById(R.id.scroll_path);
        scrollView.setSmoothScrollingEnabled(true);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        separatorDrawable = resources.getDrawable(R.drawable.ic_arrow_right);
        Drawable drawable = resources.getDrawable(R.drawable.ic_root);
        rootButton = new ImageButton(context);
        rootButton.setImageDrawable(drawable);
        rootButton.setBackgroundColor(Color.TRANSPARENT);
		rootButton.setLayoutParams(buttonParams);
	}

	/**
	 * Drops the context, views and caches but keeps the history; navigate needs the nulled layout
	 * and caches, so it must not run after this.
	 */
	public void release() {
		context = null;
		resources = null;

        currentPath = "";

		if(buttons != null) {
			buttons.clear();
			buttons = null;
		}
		buttonIndex = 0;

		if(separators != null) {
			separators.clear();
			separators = null;
		}
		separatorIndex = 0;

		if(buttonsLayout != null) {
			buttonsLayout.removeAllViews();
			buttonsLayout = null;
		}

		buttonParams = null;
		separatorDrawable = null;

		if(rootButton != null) {
			rootButton = null;
		}

		scrollView = null;
	}

	/**
	 * Unlike PathBar, newlines in the label are kept; the cached button at buttonIndex is reused,
	 * or a new one is created and cached.
	 */
	private Button createButton(String text){
		Button button;
		if(buttonIndex >= buttons.size()) {
			button = new Button(context);
			button.setTextColor(ContextCompat.getColor(context, android.R.color.black));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					resources.getDimension(R.dimen._12ssp));
			button.setTransformationMethod(null);
			button.setLayoutParams(buttonParams);
			button.setBackgroundResource(0);
			buttons.add(button);
		}
		else {
			button = buttons.get(buttonIndex);
		}
		button.setText(text);
		buttonIndex++;

		return button;
	}

	/**
	 * Same reuse scheme as createButton, indexed by separatorIndex and sharing one drawable.
	 */
	private ImageView createSeparator() {
		ImageView view;
		if(separatorIndex >= separators.size()) {
			view = new ImageView(context);
			view.setImageDrawable(separatorDrawable);
			view.setLayoutParams(buttonParams);
			separators.add(view);
		}
		else {
			view = separators.get(separatorIndex);
		}
		separatorIndex++;

		return view;
	}


	public void onShortcutClicked(ShortcutItem item) {
		openShortcut(item);
	}

	private void openShortcut(ShortcutItem shortcut) {
		// Only computes the parent path; the result is not used
		getParentPath(shortcut.path);
	}

    public void showItemCount(int itemCount) {
		String itemText = "(" + FileUtils.formatItemCount(context, itemCount) + ")";
    }

    // Pushes the path onto the history with the list position to restore
    private void pushHistory(String logicalPath, int previousPosition) {
        // If key_from_back_press_choose_path is set, the position under
        // key_previous_position_choose_path replaces the caller's one and the flag is cleared so
        // only this push uses it; the whole stack is logged after each push.
        boolean fromBackPress = Preferences.getInstance().getBoolean("key_from_back_press_choose_path", false);
        if (fromBackPress) {
            int position = Preferences.getInstance().getInt("key_previous_position_choose_path", 0);
            Preferences.getInstance().putBoolean("key_from_back_press_choose_path", false);
            history.add(new HistoryEntry(position, logicalPath));
        }
        else history.add(new HistoryEntry(previousPosition, logicalPath));
        logStack(true);
    }

    /**
     * Recreates the list when it is null; navigate and clearHistory call this before touching it.
     */
    private void ensureHistory() {
        if (history == null) history = new ArrayList<>();
    }


    /**
     * newRoot empties the history first; a null or empty path only clears currentPath and leaves
     * the views as they were.
     */
    public void navigate(final String path, final boolean newRoot, String scannedPath, boolean isDarkMode, Context context, int previousPosition) {
        String prevPath;

        ensureHistory();

        if (newRoot) {
            history.clear();
        }

        if (path != null && !path.equals("")) {
            currentPath = path;

            // avoid a duplicate entry: drop the top entry if it is the same path
            if (history.size() > 0) {
                // Example: [A, B] and navigating to B ends as [A, B] with B's new position, not
                // [A, B, B].
                int lastIndex = history.size() - 1;
                HistoryEntry lastEntry = history.get(lastIndex);
                if (lastEntry.path.equals(currentPath)) {
                    // it is pushed again below
                    history.remove(lastIndex);
                }
            }

            // push the new history entry
            pushHistory(currentPath, previousPosition);


            // labels and fpaths are indexed together in the loop, so fpaths must be at least as
            // long as labels.
            String[] labels = FileUtils.getStorageBreadcrumbs(path, scannedPath, isDarkMode, context);
            String[] fpaths;
            try {
                fpaths = FileUtils.getParentPaths(path, scannedPath);
            } catch (Exception e) {
                e.printStackTrace();
                // Drops the entry just pushed and retries the previous path with the same
                // previousPosition; for example, [A, X] failing on X leads to navigate(A), whose
                // duplicate check leaves [A]. If that path is null or missing, the views stay as
                // they were.
                prevPath = popHistory(true);
                if (prevPath != null && new File(prevPath).exists()) {
                    navigate(prevPath, newRoot, scannedPath, isDarkMode, context, previousPosition);
                }
                return;
            }
            // The indexes are reset so cached views are reused from the start; removeAllViews
            // detaches them first, since a view with a parent cannot be added again.
            separatorIndex = 0;
            buttonIndex = 0;
            buttonsLayout.removeAllViews();

            for (int i = 0; i < labels.length; i++) {
                LogUtils.logError(TAG, "path at " + i + ": " + "label=" + labels[i] + "_fpath=" + fpaths[i]);
                // The root path uses the image button, every other part a text button
                if (fpaths[i].equals("/")) {
                    bindClick(rootButton, fpaths[i]);
                    buttonsLayout.addView(rootButton);
                } else {
                    Button button = createButton(labels[i]);
                    bindClick(button, fpaths[i]);
                    buttonsLayout.addView(button);
                }
                buttonsLayout.addView(createSeparator());
            }
            // The 100 ms delay lets the new buttons be laid out so the full scroll reaches the
            // last segment; the no-argument Handler needs a looper on the calling thread.
            scrollToEndDelayed(scrollView);
        } else currentPath = "";
    }

	private void bindClick(View view, final String path){
		view.setBackgroundResource(R.drawable.bg_effect_button);
		view.setOnClickListener(v -> notifyPathSelected(path, v));
	}

	private void notifyPathSelected(String path, View v) {
		if(listener != null) {
			listener.onPathSelected(path);
		}
	}

    public String getPath() {
        return currentPath;
    }

    /**
     * Returns the live list, so changes made through it affect hasBackStack, popHistory and
     * logStack.
     */
    public ArrayList<HistoryEntry> getHistory() {
        return history;
    }
	private void scrollToEndDelayed(final HorizontalScrollView pathScroll) {
		new Handler().postDelayed(() -> fullScrollRight(pathScroll), 100);
	}

	private static void fullScrollRight(HorizontalScrollView pathScroll) {
		pathScroll.fullScroll(View.FOCUS_RIGHT);
	}

    public boolean hasBackStack() {
        return history.size() > 1;
    }

	public PathBarView setListener(OnPathSelectedListener l) {
		listener = l;
		return this;
	}

    /**
     * Example: "/storage/emulated/0" gives "/storage/emulated"; "/storage" and a path without a
     * separator both give null.
     */
    public String getParentPath(String fPath) {
        if (!fPath.contains(File.separator)) return null;
        int lastslashindex = fPath.lastIndexOf(File.separator);
        if (lastslashindex <= 0) return null;
        String prevPath = fPath.substring(0, lastslashindex);
        LogUtils.logError(TAG, "prevPath123=" + prevPath);
        return prevPath;
    }

    /**
     * [A, B, C] gives B, and with removeLast the list becomes [A, B]; fewer than two entries give
     * null with nothing removed.
     */
    public String popHistory(boolean removeLast) {
        if (history.size() <= 1) return null;
        int lastIndex = history.size() - 1;
        int prevIndex = history.size() - 2;
        String prevPath = history.get(prevIndex).path;
        if (removeLast) {
            history.remove(lastIndex);
        }
        return prevPath;
    }

    /**
     * Clears the history and takes the first storage volume as the current path; it pushes no
     * entry and rebuilds no buttons.
     */
    public void initRoot(Context context) {
        clearHistory();
        ArrayList<String> storageVolumes = StorageUtils.getStoragePaths(context);
        if (storageVolumes != null && storageVolumes.size() > 0) {
            currentPath = storageVolumes.get(0);
        } else {
            currentPath = "";
        }
    }

    public void clearHistory() {
        ensureHistory();
        history.clear();
    }

	/**
	 * Logs each entry's path with its index; pushHistory calls this with true after every push.
	 */
	public void logStack(boolean enable) {
		if(!enable) return;
        for (int i = 0; i < history.size(); i++) {
			String spath = history.get(i).path;
			LogUtils.logError(TAG, "stack path " + i + "=" + spath);
		}
	}
}
