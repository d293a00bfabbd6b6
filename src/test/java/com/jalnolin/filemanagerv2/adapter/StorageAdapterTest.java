package com.jalnolin.filemanagerv2.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.StorageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A storage card shows name, free/total space and percentage, and reports taps. */
@RunWith(RobolectricTestRunner.class)
public class StorageAdapterTest {
    @Test
    public void cardShowsSpaceAndReportsTap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StorageInfo storage = new StorageInfo();
        storage.path = "/storage/emulated/0";
        storage.name = "Internal storage";
        storage.sizeText = "8 GB / 32 GB";
        storage.percent = 25;
        String[] tapped = {null};
        StorageAdapter adapter = new StorageAdapter(Collections.singletonList(storage), activity,
                (position, path, s) -> tapped[0] = path, false);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        View card = holder.itemView;
        assertEquals("Internal storage", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("8 GB / 32 GB", ((TextView) card.findViewById(R.id.tv_space)).getText().toString());
        assertEquals("25%", ((TextView) card.findViewById(R.id.tv_progress)).getText().toString());
        card.performClick();
        assertEquals("/storage/emulated/0", tapped[0]);
    }
}
