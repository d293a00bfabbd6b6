/*
 * Base class for fragments that open files for viewing and push other fragments onto the host
 * activity's back stack. onAttach stores the host context, and getContext returns it in preference
 * to the host's. onPause and onResume keep the public paused flag. addFragmentAsync and
 * replaceFragmentSafely read that flag to choose how a transaction is committed. openMediaPreview
 * resolves a file's type and starts the photo preview or the video player with request code 2145,
 * or shows a playback dialog for any other type; subclasses supply initViews, which onViewCreated
 * calls.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.PreviewPhotoActivity;
import com.jalnolin.filemanagerv2.exoplayer.ExoPlayerActivity;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.FileTypeResolver;
import com.jalnolin.filemanagerv2.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseMediaFragment extends Fragment {

	/**
	 * Transition codes read by the add and replace helpers; a code a helper has no case for, such
	 * as TRANSITION_NONE, leaves the transaction with no custom animations.
	 */
	public static final int TRANSITION_NONE = 0;
	public static final int TRANSITION_FADE = 1;
	public static final int TRANSITION_SLIDE_HORIZONTAL = 2;
	public static final int TRANSITION_SLIDE_UP = 3;
	public static final int TRANSITION_SLIDE_DOWN = 4;
	public static final int TRANSITION_SLIDE_BOTTOM = 5;

	protected Context context = null;

	/**
	 * Set in onPause and cleared in onResume, so it is true between those two callbacks;
	 * addFragmentAsync and replaceFragmentSafely branch on it when committing.
	 */
	public boolean paused = false;

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * True for images, videos and audio. The file must be non-null, and the type is resolved
	 * again for each comparison.
	 */
	public boolean isMediaFile(File file) {
		return FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_IMAGE ||
				FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_VIDEO ||
				FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_AUDIO;
	}

	/**
	 * Compares the extension string, dot included, ignoring case: ".GIF" matches but "gif" does
	 * not. A null argument throws NullPointerException.
	 */
	public boolean isGif(String exStr) {
		return exStr.toLowerCase().equals(".gif");
	}

	public boolean isPhoto(File file) {
		return FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_IMAGE;
	}

	/**
	 * Does nothing when the fragment is not attached. The last four characters of the absolute
	 * path are taken as the extension. A path shorter than four characters makes substring throw,
	 * which leaves exStr null and returns before anything is launched.
	 */
	public void openPhotoPreviewList(File file, ArrayList<FileItem> fileItemList, int shortCutType, int mPosition) {
		if (!isAdded()) {
			return;
		}
		String exStr = null;
		try {
			exStr = file.getAbsolutePath().substring(file.getAbsolutePath().length() - 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (exStr == null) {
			return;
		}

		LogUtils.debug("xxx mPosition selected:  xxx  " + mPosition);

		// The same request code 2145 is used by openMediaPreview, so the code alone does not tell
		// a result handler which launch it came from.
		startActivityForResult(new Intent(requireContext(), PreviewPhotoActivity.class)
						.putExtra("extra_short_cut_type", shortCutType)
						.putExtra("extra_file_item_list", fileItemList)
						.putExtra("extra_position_item_selected", mPosition)
				, 2145);
	}

	/**
	 * Does nothing when detached. The file type is resolved again for each branch test, so a video
	 * file is resolved twice before it reaches the player.
	 */
	public void openMediaPreview(File file, FileItem fileItem, int shortCutType) {
		if (!isAdded()) {
			return;
		}
		// An image opens the photo preview, a video the video player, anything else the playback dialog
		if (FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_IMAGE) {
			// Same four-character extension guard as openPhotoPreviewList: a path shorter than
			// four characters returns without opening anything.
			String exStr = null;
			try {
				exStr = file.getAbsolutePath().substring(file.getAbsolutePath().length() - 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (exStr == null) {
				return;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// lastModified and length are read at launch time; for a file that no longer
				// exists both are 0.
				startActivityForResult(new Intent(requireContext(), PreviewPhotoActivity.class)
								.putExtra("extra_short_cut_type", shortCutType)
								.putExtra("extra_file_item", fileItem)
								.putExtra("extra_photo_path", file.getAbsolutePath())
								.putExtra("extra_date_modified", file.lastModified())
								.putExtra("extra_size", file.length())
						, 2145);
			} else {
				startActivityForResult(new Intent(requireContext(), PreviewPhotoActivity.class)
								.putExtra("extra_short_cut_type", shortCutType)
								.putExtra("extra_file_item", fileItem)
								.putExtra("extra_photo_path", file.getAbsolutePath())
								.putExtra("extra_date_modified", file.lastModified())
								.putExtra("extra_size", file.length())
						, 2145);
			}
		} else if (FileTypeResolver.getFileType(file.getPath(), file.isDirectory()) == FileTypeResolver.TYPE_VIDEO) {
			// The title sent is the bare file name, extension included, for example "clip.mp4".
			startActivityForResult(new Intent(requireContext(), ExoPlayerActivity.class)
							.putExtra("extra_file_item", fileItem)
							.putExtra("extra_short_cut_type", shortCutType)
							.putExtra("extra_video_path", file.getAbsolutePath())
							.putExtra("extra_video_title", file.getName()),
					2145);
		} else {
			// Any PlaybackDialog already registered under this tag is dismissed before a new one
			// is shown under the same tag.
			Fragment f = requireActivity().getSupportFragmentManager().findFragmentByTag("dialog_playback");
			if (f instanceof PlaybackDialog) {
				((PlaybackDialog) f).dismiss();
			}
			// requireContext goes through the overridden getContext, so the context stored in
			// onAttach is what gets cast to FragmentActivity. A context of another type would
			// throw ClassCastException.
			new PlaybackDialog()
					.setFileItem(fileItem)
					.show(((FragmentActivity) requireContext())
							.getSupportFragmentManager().beginTransaction(), "dialog_playback");
		}
	}

	public abstract void initViews();

	/**
	 * Pops the top back-stack entry. The IllegalStateException thrown when the fragment is
	 * detached, or when the manager's state is already saved, is logged rather than propagated.
	 */
	public void popBackStack() {
		try {
			requireActivity().getSupportFragmentManager().popBackStack();
		} catch (IllegalStateException e) {
			LogUtils.logError("xxx backPressed failed");
			e.printStackTrace();
		}
	}

	// Prefer the context captured in onAttach over the one from the fragment host
	@Override
	public Context getContext() {
		if (null != context) {
			return context;
		} else {
			return super.getContext();
		}
	}

	/**
	 * initViews runs after the superclass call, once the view exists, so subclasses can look up
	 * views through findViewFromRoot there.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(getView(), savedInstanceState);
		initViews();
	}

	/**
	 * color is a color resource id resolved through ContextCompat; below Lollipop the call has no
	 * effect.
	 */
	public void setStatusBarColor(int color) {
		if (!isAdded()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireContext(), color));
		}
	}

	/**
	 * getView returns null before the view is created and after it is destroyed, so this throws
	 * NullPointerException at those times.
	 */
	public View findViewFromRoot(@IdRes int viewId) {
		return getView().findViewById(viewId);
	}

	/**
	 * Adds the fragment over the container's current content and records it on the back stack,
	 * tagged with the fragment's class name, so findFragmentByTag with that name can find it.
	 * Unlike the other helpers it also handles TRANSITION_SLIDE_BOTTOM.
	 */
	public void addFragmentAsync(Fragment fragment, int containerId, int animation) {
		if (!isAdded()) {
			return;
		}
		FragmentTransaction trans = requireActivity()
				.getSupportFragmentManager()
				.beginTransaction();


		switch (animation) {
			case TRANSITION_FADE:
				trans.setCustomAnimations(
						R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
				);
				break;

			case TRANSITION_SLIDE_HORIZONTAL:
				trans.setCustomAnimations(
						R.anim.animation_left_to_right, R.anim.animation_right_to_left,
						R.anim.animation_left_to_right, R.anim.animation_right_to_left
				);
				break;
			case TRANSITION_SLIDE_BOTTOM:
				trans.setCustomAnimations(
						R.anim.slide_in_bottom, R.anim.slide_out_bottom,
						R.anim.slide_in_bottom, R.anim.slide_out_bottom
				);
				break;
		}

		trans.add(containerId, fragment, fragment.getClass().getName());
		trans.addToBackStack(null);
		try {
			// While paused the commit can fall after state is saved, so that case allows state
			// loss. If committing still throws, the add is retried through addFragment without
			// animation.
			if (paused) {
				trans.commitAllowingStateLoss();
			} else {
				trans.commit();
			}
		} catch (Exception e) {
			addFragment(fragment, containerId, TRANSITION_NONE);
			e.printStackTrace();
		}
	}

	/**
	 * The same add as addFragmentAsync, but it always commits allowing state loss, and
	 * TRANSITION_SLIDE_BOTTOM gets no animation here.
	 */
	public void addFragment(Fragment fragment, int containerId, int animation) {
		if (!isAdded()) {
			return;
		}
		FragmentTransaction trans = requireActivity()
				.getSupportFragmentManager()
				.beginTransaction();

		switch (animation) {
			case TRANSITION_FADE:
				trans.setCustomAnimations(
						R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
				);
				break;
			case TRANSITION_SLIDE_HORIZONTAL:
				trans.setCustomAnimations(
						R.anim.animation_left_to_right, R.anim.animation_right_to_left,
						R.anim.animation_left_to_right, R.anim.animation_right_to_left
				);
				break;
		}

		trans.add(containerId, fragment, fragment.getClass().getName());
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
	}

	/**
	 * Replaces the fragments in the container and records the change on the back stack, so
	 * pressing back restores them. If committing throws, it falls back to replaceFragment with the
	 * same animation.
	 */
	public void replaceFragmentSafely(Fragment fragment, int containerId, int animation) {
		if (!isAdded()) {
			return;
		}
		FragmentTransaction trans = requireActivity()
				.getSupportFragmentManager()
				.beginTransaction();

		switch (animation) {
			case TRANSITION_FADE:
				trans.setCustomAnimations(
						R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
				);
				break;
			case TRANSITION_SLIDE_HORIZONTAL:
				trans.setCustomAnimations(
						R.anim.animation_left_to_right, R.anim.animation_right_to_left,
						R.anim.animation_left_to_right, R.anim.animation_right_to_left
				);
				break;
		}

		trans.replace(containerId, fragment, fragment.getClass().getName());
		trans.addToBackStack(null);
		try {
			if (paused) {
				trans.commit();
			} else {
				trans.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			replaceFragment(fragment, containerId, animation);
		}
	}

	/**
	 * A replace that always commits allowing state loss; replaceFragmentSafely uses it as its
	 * fallback.
	 */
	public void replaceFragment(Fragment fragment, int containerId, int animation) {
		if (!isAdded()) {
			return;
		}
		FragmentTransaction trans = requireActivity()
				.getSupportFragmentManager()
				.beginTransaction();

		switch (animation) {
			case TRANSITION_FADE:
				trans.setCustomAnimations(
						R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
				);
				break;
			case TRANSITION_SLIDE_HORIZONTAL:
				trans.setCustomAnimations(
						R.anim.animation_left_to_right, R.anim.animation_right_to_left,
						R.anim.animation_left_to_right, R.anim.animation_right_to_left
				);
				break;
		}

		trans.replace(containerId, fragment, fragment.getClass().getName());
		trans.addToBackStack(null);

		trans.commitAllowingStateLoss();
	}
}
