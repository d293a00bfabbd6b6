package com.jalnolin.filemanagerv2.binding;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    // layout, binding class, field=id names that do not follow the field name
    private static final Object[][] TABLE = {
            {R.layout.fragment_storage, StorageBinding.class, "appBar=appbar"},
            {R.layout.fragment_request_sd_card, RequestSdCardBinding.class, "viewMain=view viewSecond=view_2"},
            {R.layout.fragment_preview_gif, GifPreviewBinding.class, "viewContainer=view"},
            {R.layout.fragment_preview_photo, PhotoPreviewBinding.class, "viewContainer=view"},
            {R.layout.fragment_info, FragmentInfoBinding.class, "ivIcon=iv_preview flAdBanner=layout_ad_banner tvDate=tv_date_modified"},
            {R.layout.fragment_home, FragmentHomeBinding.class, ""},
            {R.layout.fragment_detail, FragmentDetailBinding.class, ""},
            {R.layout.fragment_choose_path, FragmentChoosePathBinding.class, "appBar=appbar"},
            {R.layout.activity_preview_list_photo, PreviewListPhotoBinding.class, "viewContainer=view_container_preview"},
    };

    @Test
    public void everyLayoutInflatesToItsBindingWithItsViews() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Object[] row : TABLE) {
            ViewDataBinding b = DataBindingUtil.inflate(inflater, (int) row[0], new FrameLayout(activity), false);
            assertTrue(row[1] + " got " + b, ((Class<?>) row[1]).isInstance(b));
            View root = b.getRoot();
            assertSame(b, DataBindingUtil.getBinding(root));
            Set<View> seen = new HashSet<>();
            for (Field f : ((Class<?>) row[1]).getFields()) {
                if (!View.class.isAssignableFrom(f.getType())) continue;
                View v = (View) f.get(b);
                String name = f.getName(), where = row[1] + "." + name;
                assertNotNull(where, v);
                assertTrue(where + " repeats a view", seen.add(v));
                if (v == root && name.equals("layoutRoot")) continue;
                String id = name.replaceAll("([A-Z])", "_$1").toLowerCase();
                for (String o : ((String) row[2]).split(" ")) if (o.startsWith(name + "=")) id = o.substring(name.length() + 1);
                assertSame(where, root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())), v);
            }
        }
    }
}
