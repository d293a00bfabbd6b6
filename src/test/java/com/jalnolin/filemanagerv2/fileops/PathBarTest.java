package com.jalnolin.filemanagerv2.fileops;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The path bar shows one button per folder of the path, and a tap reports that folder. */
@RunWith(RobolectricTestRunner.class)
public class PathBarTest {
    private static final String ROOT = "/storage/emulated/0";

    @Test
    public void buttonsForThePathAndTapSelectsOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.fragment_storage);
        FileBrowserViewModel history = new FileBrowserViewModel(RuntimeEnvironment.getApplication());
        List<String> selected = new ArrayList<>();
        PathBar bar = new PathBar(activity, history).setListener(selected::add);
        LinearLayout buttons = activity.findViewById(R.id.buttons_path);

        bar.navigate(ROOT + "/DCIM/Camera", true, ROOT, false, activity, 0);
        assertEquals(Arrays.asList("Internal storage", "DCIM", "Camera"), labels(buttons));
        buttons.getChildAt(2).performClick();
        assertEquals(Arrays.asList(ROOT + "/DCIM"), selected);

        // the screen opens the tapped folder, which redraws the bar and records it
        bar.navigate(selected.get(0), false, ROOT, false, activity, 0);
        assertEquals(Arrays.asList("Internal storage", "DCIM"), labels(buttons));
        assertEquals(2, history.getNavigationHistory().size());
    }

    private static List<String> labels(LinearLayout buttons) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button) labels.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return labels;
    }
}
