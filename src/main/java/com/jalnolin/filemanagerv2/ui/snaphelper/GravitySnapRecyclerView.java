/*
 * A RecyclerView subclass whose three constructors hand their arguments to the matching
 * RecyclerView constructors, so it can be built in code or inflated from layout XML.
 */
package com.jalnolin.filemanagerv2.ui.snaphelper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView type of the photo preview layout; it adds nothing to RecyclerView.
 */
public class GravitySnapRecyclerView extends RecyclerView {

    public GravitySnapRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this form, with attrs holding the XML attributes.
     */
    public GravitySnapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GravitySnapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
