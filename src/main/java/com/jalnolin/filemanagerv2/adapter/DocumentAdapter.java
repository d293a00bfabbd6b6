/*
 * Shows a list of Document items as rows with an icon and a label, and keeps one selected row that
 * is marked by iv_selected. A tap first reports the position and item to the listener, then moves
 * the selection and redraws every row.
 */
package com.jalnolin.filemanagerv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.Document;

import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private ArrayList<Document> documents;

    public interface OnDocumentSelectedListener {
        void onDocumentSelected(int pos, Document document);
    }

    private OnDocumentSelectedListener listener;
    /**
     * Starts at 0, so the first row shows the marker before any tap. With an empty list, no row
     * shows it.
     */
    private int selectedPosition = 0; // Mặc định chọn phần tử đầu tiên
    private Context context;

    public DocumentAdapter(ArrayList<Document> documents,
                           OnDocumentSelectedListener listener,
                           Context ctx) {
        this.documents = documents;
        this.listener = listener;
        this.context = ctx;
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text, parent, false);
        return new DocumentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final DocumentViewHolder holder,
                               final int position) {

        Document document = documents.get(position);

        holder.iconView.setImageResource(document.iconRes);
        holder.titleView.setText(document.label);

        // The lambda captures the position and document as they were when this row was bound.
        holder.itemView.setOnClickListener(view -> onItemClick(position, document, view));
        // Hiển thị icon đánh dấu nếu phần tử này được chọn
        holder.selectedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

    }

    private void onItemClick(final int pos, final Document document, final View view) {

        // The listener runs before selectedPosition changes, so during the callback the previous
        // selection is still stored.
        listener.onDocumentSelected(pos, document);

        selectedPosition = pos;

        // A full refresh is needed because both the old row, which must hide its marker, and the
        // new row, which must show it, have to rebind.
        notifyDataSetChanged();

    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. For example, a
     * display 1080 pixels wide gives rows 180 pixels wide. The holder's layout params must already
     * exist.
     */
    public void adjustItemWidth(DocumentViewHolder holder) {
        // Điều chỉnh kích thước nếu cần
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels / 6; // Để item rộng bằng 1/6 màn hình
        holder.itemView.getLayoutParams().width = width;
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list itself, so changes made to that list appear only
        // after a notify call.
        return documents.size();
    }

    // ViewHolder cho Document
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private ImageView selectedView;

        public DocumentViewHolder(@NonNull View v) {
            super(v);

            iconView = v.findViewById(R.id.iv_icon);
            titleView = v.findViewById(R.id.tv_title);
            selectedView = v.findViewById(R.id.iv_selected);

        }
    }
}
