/*
 * Shows a two-page swipeable guide for granting SD-card access, with an image, step number,
 * message and button label for each page. The Next button does not turn the page: on either page
 * it calls the caller's GuideFinishedListener and then pops the fragment off the back stack.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.binding.RequestSdCardBinding;

public class RequestSdCardFragment extends BaseMediaFragment {
    private RequestSdCardBinding binding;
    private GuideFinishedListener callback;
    /**
     * Indexed by the page position, so this array and buttonResIds need as many entries as
     * getCount returns, which is 2.
     */
    private int[] titleResIds = {R.string.step_1_guide_sd_card, R.string.step_2_guide_sd_card};
    private int[] buttonResIds = {R.string.next, R.string.go_to_set};
    private int currentPage = 0;

    public interface GuideFinishedListener {
        void onGuideFinished();
    }

    /**
     * The Bundle stays empty; the fragment needs no arguments.
     */
    public static RequestSdCardFragment newInstance(GuideFinishedListener callback) {
        Bundle args = new Bundle();
        RequestSdCardFragment fragment = new RequestSdCardFragment();
        // The callback lives only in a field and not in the arguments Bundle. It is lost if the
        // system recreates the fragment, and onNextClick then only closes the guide.
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    private void setCallback(GuideFinishedListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_request_sd_card, container, false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        binding.viewPager.setAdapter(new GuidePagerAdapter());
        // ViewPager does not call onPageSelected for the first page, so page one keeps the
        // layout's own texts until the user swipes.
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Shows the page's one-based step number.
                binding.tvCountStep.setText("" + (position + 1));
                binding.tvMsgStep.setText(titleResIds[position]);
                binding.tvNextStep.setText(buttonResIds[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        binding.tvNextStep.setOnClickListener(this::onNextClick);
    }

    private void onNextClick(View view) {
        // The callback runs before the fragment pops itself, so the caller can launch the
        // document-tree picker. A guide recreated by the system has none and only closes.
        if (callback != null) callback.onGuideFinished();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * An inner class, because it calls the fragment's requireActivity. getCount is fixed at 2 to
     * match the image and text arrays.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private int[] imageResIds = {R.drawable.step_1_sd_card, R.drawable.step_2_sd_card};
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return v == obj;
        }

        public GuidePagerAdapter() {
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is added to the container here and also returned as the key that
            // isViewFromObject compares.
            inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_widget_step, container, false);
            ImageView imageView = view.findViewById(R.id.image_view);
            imageView.setImageResource(imageResIds[position]);
            container.addView(view);
            return view;
        }
    }

}
