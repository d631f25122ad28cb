/*
 * Holds a header row's title view, looked up once so the adapter only sets its text on each bind.
 */
package com.jallevan.android.tussantander.classes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallevan.android.tussantander.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView sectionTitle;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        sectionTitle = (TextView) itemView.findViewById(R.id.textview_section_header);
    }
}
