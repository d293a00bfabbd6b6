/*
 * Maps the app's nine data-binding layouts to their generated binding classes for the Android data
 * binding framework. A layout resource id is first turned into a small local number through
 * LAYOUT_IDS, then the root view's tag must equal the expected "layout/<name>_0" string before the
 * matching binding is built. getLayoutId runs the other way, from tag to resource id, through
 * LayoutIdLookup. Layouts not known here get null, and collectDependencies supplies the
 * base-adapters mapper.
 */
package com.jalnolin.filemanagerv2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.binding.FragmentChoosePathBindingImpl;
import com.jalnolin.filemanagerv2.binding.FragmentDetailBindingImpl;
import com.jalnolin.filemanagerv2.binding.FragmentHomeBindingImpl;
import com.jalnolin.filemanagerv2.binding.PhotoPreviewBindingImpl;
import com.jalnolin.filemanagerv2.binding.RequestSdCardBindingImpl;
import com.jalnolin.filemanagerv2.binding.StorageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITY_PREVIEW_LIST_PHOTO = 1;

  private static final int LAYOUT_FRAGMENT_CHOOSE_PATH = 2;

  private static final int LAYOUT_FRAGMENT_DETAIL = 3;

  private static final int LAYOUT_FRAGMENT_HOME = 4;

  private static final int LAYOUT_FRAGMENT_INFO = 5;

  private static final int LAYOUT_FRAGMENT_PREVIEW_GIF = 6;

  private static final int LAYOUT_FRAGMENT_PREVIEW_PHOTO = 7;

  private static final int LAYOUT_FRAGMENT_REQUEST_SD_CARD = 8;

  private static final int LAYOUT_FRAGMENT_STORAGE = 9;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local numbers start at 1 and 0 means
   * "not one of these layouts".
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(9);

  static {
    LAYOUT_IDS.put(R.layout.activity_preview_list_photo, LAYOUT_ACTIVITY_PREVIEW_LIST_PHOTO);
    LAYOUT_IDS.put(R.layout.fragment_choose_path, LAYOUT_FRAGMENT_CHOOSE_PATH);
    LAYOUT_IDS.put(R.layout.fragment_detail, LAYOUT_FRAGMENT_DETAIL);
    LAYOUT_IDS.put(R.layout.fragment_home, LAYOUT_FRAGMENT_HOME);
    LAYOUT_IDS.put(R.layout.fragment_info, LAYOUT_FRAGMENT_INFO);
    LAYOUT_IDS.put(R.layout.fragment_preview_gif, LAYOUT_FRAGMENT_PREVIEW_GIF);
    LAYOUT_IDS.put(R.layout.fragment_preview_photo, LAYOUT_FRAGMENT_PREVIEW_PHOTO);
    LAYOUT_IDS.put(R.layout.fragment_request_sd_card, LAYOUT_FRAGMENT_REQUEST_SD_CARD);
    LAYOUT_IDS.put(R.layout.fragment_storage, LAYOUT_FRAGMENT_STORAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, skips the switch and ends in the null return.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag is an error, not a null result.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY_PREVIEW_LIST_PHOTO: {
          // The tag must match exactly. For example, a fragment_home view tagged
          // "layout/fragment_home_0" gets a FragmentHomeBindingImpl, while any other tag throws
          // IllegalArgumentException.
          if("layout/activity_preview_list_photo_0".equals(tag)) {
            return new com.jalnolin.filemanagerv2.binding.PreviewListPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_preview_list_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_CHOOSE_PATH: {
          if("layout/fragment_choose_path_0".equals(tag)) {
            return new FragmentChoosePathBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_choose_path is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_DETAIL: {
          if("layout/fragment_detail_0".equals(tag)) {
            return new FragmentDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_HOME: {
          if("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        // The binding class for fragment_info does not follow the layout's name. This switch is
        // the only link between the two.
        case  LAYOUT_FRAGMENT_INFO: {
          if("layout/fragment_info_0".equals(tag)) {
            return new com.jalnolin.filemanagerv2.binding.PreviewFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_PREVIEW_GIF: {
          if("layout/fragment_preview_gif_0".equals(tag)) {
            return new com.jalnolin.filemanagerv2.binding.GifPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_preview_gif is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_PREVIEW_PHOTO: {
          if("layout/fragment_preview_photo_0".equals(tag)) {
            return new PhotoPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_preview_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_REQUEST_SD_CARD: {
          if("layout/fragment_request_sd_card_0".equals(tag)) {
            return new RequestSdCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_request_sd_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_STORAGE: {
          if("layout/fragment_storage_0".equals(tag)) {
            return new StorageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_storage is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
      int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    // For a known layout, this only checks that the first view has a tag. It returns null either
    // way, so no binding is built from a view array here.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag missing from LAYOUT_TAGS.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.LAYOUT_TAGS.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name ("_all"). Every other id returns null.
    String tmpVal = IncludeNameLookup.INCLUDE_NAMES.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is added as a dependency so the framework can consult it as well as
    // this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class LayoutIdLookup {

    /**
     * The keys must be the same strings that getDataBinder compares against, or a tag resolves to
     * 0 here while still passing there.
     */
    static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<String, Integer>(9);

    static {
      LAYOUT_TAGS.put("layout/activity_preview_list_photo_0", R.layout.activity_preview_list_photo);
      LAYOUT_TAGS.put("layout/fragment_choose_path_0", R.layout.fragment_choose_path);
      LAYOUT_TAGS.put("layout/fragment_detail_0", R.layout.fragment_detail);
      LAYOUT_TAGS.put("layout/fragment_home_0", R.layout.fragment_home);
      LAYOUT_TAGS.put("layout/fragment_info_0", R.layout.fragment_info);
      LAYOUT_TAGS.put("layout/fragment_preview_gif_0", R.layout.fragment_preview_gif);
      LAYOUT_TAGS.put("layout/fragment_preview_photo_0", R.layout.fragment_preview_photo);
      LAYOUT_TAGS.put("layout/fragment_request_sd_card_0", R.layout.fragment_request_sd_card);
      LAYOUT_TAGS.put("layout/fragment_storage_0", R.layout.fragment_storage);
    }
  }
    private static class IncludeNameLookup {

        static final SparseArray<String> INCLUDE_NAMES = new SparseArray<String>(2);

        static {
            INCLUDE_NAMES.put(0, "_all");
        }
    }
}
