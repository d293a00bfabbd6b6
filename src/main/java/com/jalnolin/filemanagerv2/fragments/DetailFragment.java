/*
 * Shows the details of one file taken from the fragment arguments: its full path, its name, its
 * formatted size, its modification date, a Glide thumbnail and a banner ad. newInstance only
 * attaches the given Bundle. initViews reads extra_path, extra_size and extra_date_modified from
 * it and writes into the binding, so onCreateView must have inflated the layout first.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.bsoft.core.BannerAds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.binding.FragmentInfoBinding;
import com.jalnolin.filemanagerv2.util.DateFormatter;

import java.io.File;

public class DetailFragment extends BaseMediaFragment {

    private FragmentInfoBinding binding;

    public static DetailFragment newInstance(Bundle args) {
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_info, container, false);
        return binding.getRoot();
    }

    private void onBackClicked(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void initViews() {
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        // Missing keys fall back to an empty path, size 0 and date 0, and the name then comes from
        // the same possibly empty path.
        String mPath = getArguments().getString("extra_path", "");
        long mSize = getArguments().getLong("extra_size", 0L);
        long mDate = getArguments().getLong("extra_date_modified", 0);
        binding.tvPath.setText(mPath);
        binding.tvName.setText(new File(mPath).getName());
        binding.tvSize.setText(Formatter.formatFileSize(context, mSize));
        binding.tvDate.setText(getString(R.string.modified) + " " + DateFormatter.format(mDate, "MMMM dd, yyyy hh:mm a"));
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_img_def);
        options.error(R.drawable.ic_img_def);
        // The MediaStoreSignature puts the modification date into Glide's cache key, so a file
        // whose date changes gets a fresh thumbnail instead of the cached one; the placeholder and
        // the error image are the same default icon.
        Glide.with(this).load(mPath).apply(options).signature(new MediaStoreSignature("/*", mDate, 0)).into(binding.ivIcon);
        loadBanner();
    }

    private void loadBanner() {
        BannerAds.with(requireActivity(), binding.flAdBanner)
                .setAdUnitId(getString(R.string.admob_banner_id))
                .load();
    }

}
