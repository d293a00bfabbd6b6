/*
 * Builds a horizontal breadcrumb bar of clickable path segments for a file browser. It keeps the
 * navigation history in a list owned by a FileBrowserViewModel. navigate() first records the path
 * in that history, replacing a duplicate top entry. It then asks FileUtils for segment labels and
 * full paths, refills the layout with reused buttons and separators, and scrolls to the end after
 * a short delay. A click on a segment passes that segment's full path to the registered listener.
 * popHistory, isRoot, hasBackStack and the search-pivot methods all read the size of that same
 * shared history, and release() drops the views, so navigate must not run after it.
 */
package com.jalnolin.filemanagerv2.fileops;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.models.HistoryEntry;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.LogUtils;
import com.jalnolin.filemanagerv2.util.Preferences;
import com.jalnolin.filemanagerv2.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class PathBar {

	private static final String TAG = "PathBar";

	private Activity activity = null;
	private Resources resources = null;

    private String currentPath = "";

	/**
	 * Cache of buttons reused across rebuilds; buttonIndex counts how many the current rebuild has
	 * taken, so cached buttons past it stay unshown until a longer path needs them.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private int buttonIndex = 0;
	/**
	 * Separator cache, reused the same way as the buttons and indexed by separatorIndex.
	 */
	private ArrayList<ImageView> separators = new ArrayList<ImageView>();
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
	 * History size recorded by markSearchPivot; isAtSearchPivot and checkSearchPivot compare the
	 * live history size with it, and searchPending carries a one-shot "reached" result from one to
	 * the other.
	 */
	private int searchPivot = 0;
	private boolean searchPending = false;

    public interface OnPathSelectedListener {

        void onPathSelected(String path);

    }

	public enum PathType { NONE, STANDARD, SHORTCUT, RECYCLE_BIN, FAVOURITE, SEARCH, FTP }

    private FileBrowserViewModel history;
    /**
     * The activity's layout must contain buttons_path and scroll_path, since
     * setSmoothScrollingEnabled is called on the found view at once; the one buttonParams instance
     * is shared by every button, separator and the root button.
     */
    public PathBar(Activity activity, FileBrowserViewModel history) {
        this.history = history;
        this.activity = activity;
		resources = this.activity.getResources();
		buttonsLayout = activity.findViewById(R.id.buttons_path);
		buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView = activity.findViewById(R.id.scroll_path);
        scrollView.setSmoothScrollingEnabled(true);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        separatorDrawable = resources.getDrawable(R.drawable.ic_arrow_right);
        Drawable drawable = resources.getDrawable(R.drawable.ic_root);
        rootButton = new ImageButton(this.activity);
        rootButton.setImageDrawable(drawable);
        rootButton.setBackgroundColor(Color.TRANSPARENT);
        rootButton.setLayoutParams(buttonParams);
    }

    public View getScrollView() {
        return scrollView;
    }

	/**
	 * Only replaces the stored path; the history and the shown segments are left unchanged.
	 */
	public void setPath(String path) {
		currentPath = path;
	}

	/**
	 * Drops the activity, views and caches; navigate uses buttonsLayout and the caches, so it must
	 * not run after this, while the view model's history is not cleared here.
	 */
	public void release() {
		activity = null;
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

	public PathType getType() {
		return type;
	}

	public PathType getPreviousType() {
		return previousType;
	}

	/**
	 * False for SHORTCUT, RECYCLE_BIN, FAVOURITE and SEARCH; true for NONE, STANDARD and FTP.
	 */
	private boolean isBrowsable() {
		return !(type == PathType.SHORTCUT || type == PathType.RECYCLE_BIN ||
				type == PathType.FAVOURITE || type == PathType.SEARCH);
	}

	private Button createButton(String text){
		// Newlines become spaces so a segment label stays on one line.
		if(text.contains("\n")) {
			text = text .replace("\n", " ");
		}
		Button button;
		// Reuse example: a first rebuild with three labels creates and caches three buttons; a
		// later rebuild with two labels reuses the first two, and the third stays cached.
		if(buttonIndex >= buttons.size()) {
			button = new Button(activity);
			button.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					resources.getDimension(R.dimen._12ssp));
			// Clearing the transformation method shows the label as given instead of letting the
			// theme transform it, for example into capitals.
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

	private ImageView createSeparator() {
		ImageView view;
		if(separatorIndex >= separators.size()) {
			view = new ImageView(activity);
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
    /**
     * If an earlier back press left key_from_back_press set, the position saved under
     * key_previous_position replaces the caller's one, and the flag is cleared so only this push
     * uses it.
     */
    private void pushHistory(String logicalPath, int previousPosition) {
        LogUtils.logError("xxx adddddddddd: " + history.getNavigationHistory().size());
        boolean fromBackPress = Preferences.getInstance().getBoolean("key_from_back_press", false);
        if (fromBackPress) {
            int position = Preferences.getInstance().getInt("key_previous_position", 0);
            history.getNavigationHistory().add(new HistoryEntry(position, logicalPath));
            Preferences.getInstance().putBoolean("key_from_back_press", false);
            LogUtils.logError("xxx previous position save load :" + previousPosition + "___" + position);
        } else {
            history.getNavigationHistory().add(new HistoryEntry(previousPosition, logicalPath));
            LogUtils.logError("xxx previous position save load :" + previousPosition);
        }
        LogUtils.logError("xxx adddddddddd: 1111111      " + history.getNavigationHistory().size());
    }


    /**
     * Records the path in history, then rebuilds the breadcrumb; newRoot empties the history
     * first, and a null or empty path only clears currentPath, leaving the views and the remaining
     * history as they were.
     */
    public void navigate(final String path, final boolean newRoot, String scannedPath, boolean isDarkMode, Context context, int previousPosition) {
        logAnimationState();
		String prevPath;

        if (newRoot) {
            history.getNavigationHistory().clear();
        }

        if (path != null && !path.equals("")) {
            currentPath = path;
            LogUtils.logError(TAG, "mPathStack ShareViewModel " + (history.getNavigationHistory().size() - 1) + ": " + currentPath);

            // avoid a duplicate entry: drop the top entry if it is the same path
            if (history.getNavigationHistory().size() > 0) {
                // Example: with history [A, B], navigating to B removes B and pushes it again with
                // the new position, giving [A, B] rather than [A, B, B].
                int lastIndex = history.getNavigationHistory().size() - 1;
                HistoryEntry lastEntry = history.getNavigationHistory().get(lastIndex);
                if (lastEntry.path.equals(currentPath)) {
                    // it is pushed again below
                    history.getNavigationHistory().remove(lastIndex);
                }
            }

            // push the new history entry
            pushHistory(currentPath, previousPosition);


            // labels and fpaths are read with the same index in the loop below, so fpaths must
            // hold at least as many entries as labels.
            String[] labels = FileUtils.getStorageBreadcrumbs(path, scannedPath, isDarkMode, context);
            String[] fpaths;
            try {
                fpaths = FileUtils.getParentPaths(path, scannedPath);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes the entry just pushed and returns the one below it; for example, [A, X]
                // failing on X leaves [A] and navigates to A passing position 0, where the
                // duplicate check replaces A's entry. If that path is null or gone, the history
                // stays shortened and the old buttons stay shown.
                prevPath = popHistory(true);
                if (prevPath != null && new File(prevPath).exists()) {
                    navigate(prevPath, newRoot, scannedPath, isDarkMode, context, 0);
                }
                return;
            }
            // The indexes are reset so the rebuild reuses cached views from the start;
            // removeAllViews detaches them first, because adding a view that still has a parent
            // throws.
            separatorIndex = 0;
            buttonIndex = 0;
            buttonsLayout.removeAllViews();

            for (int i = 0; i < labels.length; i++) {
                LogUtils.logError(TAG, "path at " + i + ": " + "label= " + labels[i] + "   " + "_fpath= " + fpaths[i]);
                LogUtils.logError("");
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
            // The delay lets the new buttons be laid out before scrolling, so the last segment
            // ends up visible.
            scrollToEndDelayed(scrollView);
        } else currentPath = "";
    }

	/**
	 * The full path captured here is what the listener receives on click; nothing happens while no
	 * listener is set.
	 */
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

	private void scrollToEndDelayed(final HorizontalScrollView pathScroll) {
		// Handler() binds to the calling thread's looper, so navigate must run on a thread that
		// has one, normally the main thread.
		new Handler().postDelayed(() -> fullScrollRight(pathScroll), 100);
	}

	private static void fullScrollRight(HorizontalScrollView pathScroll) {
		pathScroll.fullScroll(View.FOCUS_RIGHT);
	}

    /**
     * More than one entry means popHistory has a previous path to return; isRoot gives exactly the
     * opposite answer.
     */
    public boolean hasBackStack() {
        return history.getNavigationHistory().size() > 1;
    }

	public PathBar setListener(OnPathSelectedListener l) {
		listener = l;
		return this;
	}

    /**
     * Example: "/storage/emulated/0" gives "/storage/emulated"; "/storage" gives null because its
     * only separator is at index 0, and a path with no separator also gives null.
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
     * Returns the path just below the top without checking it on disk; [A, B, C] gives B, and with
     * removeLast the list becomes [A, B]. With fewer than two entries it returns null and removes
     * nothing.
     */
    public String popHistory(boolean removeLast) {
        if (history.getNavigationHistory().size() <= 1) return null;
        int lastIndex = history.getNavigationHistory().size() - 1;
        int prevIndex = history.getNavigationHistory().size() - 2;
        String prevPath = history.getNavigationHistory().get(prevIndex).path;
        if (removeLast) {
            history.getNavigationHistory().remove(lastIndex);
        }
        return prevPath;
    }


    /**
     * Clears the history and takes the first storage volume as the current path, but pushes no
     * entry and builds no buttons; the next navigate does both.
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
        history.getNavigationHistory().clear();
    }

	/**
	 * Visibility changes only while isBrowsable holds; for the other types the call has no effect.
	 */
	private void setVisible(boolean shown) {
		int visibility = shown ? View.VISIBLE : View.GONE;
		if(isBrowsable()) {
            scrollView.setVisibility(visibility);
		}
	}

	/**
	 * Logs the scroll view's current animation and whether it is visible, only for browsable
	 * types.
	 */
	private void logAnimationState() {
		if(isBrowsable()) {
            Animation pathScrollAnim = scrollView.getAnimation();
			boolean visible = scrollView.getVisibility() == View.VISIBLE;
            LogUtils.logError(TAG, "clearAnimation_pathScroll=" + pathScrollAnim + "_show=" + visible);
		}
	}

	public void logStack(boolean enable) {
		if(!enable) return;
        for (int i = 0; i < history.getNavigationHistory().size(); i++) {
			String spath = history.getNavigationHistory().get(i).path;
			LogUtils.logError(TAG, "stack path " + i + "=" + spath);
		}
	}
	public boolean isRoot() {
        return history.getNavigationHistory().size() <= 1;
    }

	/**
	 * One-shot check: a pending flag set by checkSearchPivot or setSearchPending makes this return
	 * true once and clears the flag; otherwise it is true only when the history size equals the
	 * pivot.
	 */
	public boolean isAtSearchPivot() {
        if (searchPending) {
            searchPending = false;
            return true;
        }

        LogUtils.logError("xxx size search:    " +  history.getNavigationHistory().size() + "___" + searchPivot);
        // Otherwise check if we're at the search pivot
        return history.getNavigationHistory().size() == searchPivot;
    }

    // Sets the pending flag when one more pop reaches the search pivot
    public boolean checkSearchPivot() {
        // Example: with pivot 3 and history size 4, the flag is set and true is returned, and the
        // next isAtSearchPivot returns true once; while the flag is still set, this returns false
        // and leaves it set.
        if (searchPending) {
            return false;
        }
        boolean result = (history.getNavigationHistory().size() == (searchPivot + 1));
        searchPending = result;
        return result;
    }


    public void setSearchPending(boolean pending) {
        searchPending = pending;
    }



	public int getSearchPivot() {
		return searchPivot;
	}

	public void setSearchPivot(int pivot) {
		searchPivot = pivot;
	}

	/**
	 * Stores the current history depth, so isAtSearchPivot matches later when the history is back
	 * at exactly this depth.
	 */
	public void markSearchPivot() {
        searchPivot = history.getNavigationHistory().size();
		LogUtils.logError(TAG, "setSearchPivotLastest=" + searchPivot);
	}

    public PathType getPendingType() {
        return pendingType;
    }

    public void setPendingType(PathType pendingType) {
        this.pendingType = pendingType;
    }

    /**
     * Removes only the top entry; an empty list is left as it is.
     */
    public void removeLastEntry() {
        if (history.getNavigationHistory() != null && history.getNavigationHistory().size() > 0) {
            int lastIndex = history.getNavigationHistory().size() - 1;
            history.getNavigationHistory().remove(lastIndex);
        }
    }
}
