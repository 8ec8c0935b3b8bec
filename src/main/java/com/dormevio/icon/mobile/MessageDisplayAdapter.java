/*
 * Binds a list of MessageDisplay rows to list item views. Each row view is inflated once, and its
 * text views are cached in a ViewHolder stored as the view's tag, so recycled views skip the
 * lookups. getView alternates row backgrounds by position, formats the posted date, and colors the
 * importance label red when its text contains high. A SparseBooleanArray keeps a per-position
 * enabled flag that getView also updates.
 */
package com.dormevio.icon.mobile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.FormatService;
import com.google.common.base.Strings;

import java.util.List;

class MessageDisplayAdapter extends ArrayAdapter<MessageDisplay> {

    public static class ViewHolder {

        TextView postedDateTextView;
        TextView subjectTextView;
        TextView messageTextView;
        TextView importanceTextView;
        ColorStateList defaultImportanceColors;
    }

    private final static FormatService formatService = new FormatService();
    /**
     * Same list handed to the ArrayAdapter; getView reads rows from it by position.
     */
    private List<MessageDisplay> objects;
    private LayoutInflater inflater;
    private SparseBooleanArray enabledItems;

    public MessageDisplayAdapter(Context context, int resource, List<MessageDisplay> objects) {

        super(context, resource, objects);
        this.enabledItems = new SparseBooleanArray();
        this.objects = objects;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position rather than treat all
     * rows as enabled.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a null view is inflated; a recycled view already has its ViewHolder as its tag.
        if (view == null) {

            ViewHolder viewHolder;
            view = inflater.inflate(R.layout.message_display_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.postedDateTextView = ((TextView) view
                    .findViewById(R.id.postedDateTextView));
            viewHolder.subjectTextView = ((TextView) view
                    .findViewById(R.id.subjectTextView));
            viewHolder.messageTextView = ((TextView) view
                    .findViewById(R.id.messageTextView));
            viewHolder.importanceTextView = ((TextView) view
                    .findViewById(R.id.importanceTextView));
            // Captured from the freshly inflated view so a recycled row that was colored red can
            // be set back to its default colors.
            viewHolder.defaultImportanceColors = viewHolder.importanceTextView.getTextColors();
            view.setTag(viewHolder);
        }

        // Set on every call because recycled views carry the previous row's background; positions
        // 0 and 2 get icon_data_row, 1 and 3 the alternate.
        view.setBackgroundResource(position % 2 == 0 ?
                R.drawable.icon_data_row :
                R.drawable.icon_data_row_alternate);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        MessageDisplay messageDisplay = objects.get(position);
        viewHolder.postedDateTextView.setText(formatService.formatDateTime(messageDisplay.postedDate));
        viewHolder.subjectTextView.setText(messageDisplay.broadcastMessageSubject);
        viewHolder.messageTextView.setText(messageDisplay.broadcastMessageText);
        // Null or empty is checked before toLowerCase; High and HIGHEST both match after
        // lowercasing.
        if(!Strings.isNullOrEmpty(messageDisplay.broadcastMessageImportance)&&messageDisplay.broadcastMessageImportance.toLowerCase().contains("high")){
            viewHolder.importanceTextView.setTextColor(view.getResources().getColor(R.color.red));
        } else {
            viewHolder.importanceTextView.setTextColor(viewHolder.defaultImportanceColors);
        }
        // Importance High is shown as (High) after a leading space; null or empty sets an empty
        // text so a recycled view drops its old label.
        viewHolder.importanceTextView.setText(Strings.isNullOrEmpty(messageDisplay.broadcastMessageImportance) ? "" : " ("+messageDisplay.broadcastMessageImportance+")");
        // A position starts enabled by default; the first time it is drawn it is flipped to false,
        // and since only enabled positions are toggled it then stays false.
        if (isEnabled(position)) {

            toggleItem(position);
        }

        return view;
    }

    public boolean isEnabled(int position) {
        // Positions never written read as true.
        return this.enabledItems.get(position, true);
    }

    private void toggleItem(int position) {

        boolean isEnabled = this.enabledItems.get(position, true);

        this.enabledItems.put(position, !isEnabled);
    }
}
