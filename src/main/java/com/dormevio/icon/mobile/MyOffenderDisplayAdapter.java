/*
 * Binds a list of MyOffenderDisplay rows to the myoffender_list_item layout for a ListView,
 * reusing recycled row views through a ViewHolder stored in each view's tag. Each row is drawn in
 * one of two states chosen by its allowed flag: full details in black text, or only the offender
 * code in gray with the other sections hidden. The same bind step keeps a per-position enabled map
 * in step with that flag. isEnabled reads this map, so the ListView can treat rows that are not
 * allowed as disabled.
 */
package com.dormevio.icon.mobile;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

class MyOffenderDisplayAdapter extends ArrayAdapter<MyOffenderDisplay> {

    /**
     * One shared instance, needed only for the instance method setPermissionDeniedText; the other
     * FormatService calls are static.
     */
    private static final FormatService formatService = new FormatService();
    /**
     * Per-position enabled flags. A position with no entry counts as enabled, because both
     * isEnabled and toggleItem read it with a default of true.
     */
    private SparseBooleanArray enabledItems = new SparseBooleanArray();
    /**
     * The same list reference handed to super; getView reads rows from it by position, so a caller
     * that edits this list and calls notifyDataSetChanged sees the change.
     */
    private List<MyOffenderDisplay> objects;
    private LayoutInflater inflater;

    public MyOffenderDisplayAdapter(Context context, int resource, List<MyOffenderDisplay> objects ) {
        super(context, resource, objects);
        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Caches a row's child views so each rebind skips findViewById; one holder is attached to each
     * inflated row as its tag.
     */
    public static class ViewHolder {
        RelativeLayout fullNameRelativeLayout;
        TextView fullNameTextView;
        ImageView offenderNumberDataCellImageView;
        TextView offenderNumberLabelTextView;
        TextView offenderNumberTextView;
        RelativeLayout nextReviewDateRelativeLayout;
        TextView nextReviewDateTextView;
        RelativeLayout supervisionModifierRelativeLayout;
        TextView supervisionModifierTextView;
    }

    /**
     * Returning false tells the ListView that some rows may be disabled, so it asks isEnabled for
     * each position.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // one in its tag, and the getTag cast below relies on every row having come through this
        // branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myoffender_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.fullNameRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.fullNameRelativeLayout);
            viewHolder.fullNameTextView = (TextView)convertView.findViewById(R.id.fullNameTextView);
            viewHolder.offenderNumberDataCellImageView = (ImageView)convertView.findViewById(R.id.offenderNumberDataCellImageView);
            viewHolder.offenderNumberLabelTextView = (TextView)convertView.findViewById(R.id.offenderNumberLabelTextView);
            viewHolder.offenderNumberTextView = (TextView)convertView.findViewById(R.id.offenderNumberTextView);
            viewHolder.nextReviewDateRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.nextReviewDateRelativeLayout);
            viewHolder.nextReviewDateTextView = (TextView)convertView.findViewById(R.id.nextReviewDateTextView);
            viewHolder.supervisionModifierRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.supervisionModifierRelativeLayout);
            viewHolder.supervisionModifierTextView = (TextView)convertView.findViewById(R.id.supervisionModifierTextView);

            convertView.setTag(viewHolder);
        }

        final int position1 = position;

        // Alternate the row background
        if (position1 % 2 == 0) {
            // Even positions (0, 2, 4) get the plain selection drawable and odd positions get the
            // alternate one.
            convertView.setBackgroundResource(R.drawable.icon_data_entire_row_selection);
        } else {
            convertView.setBackgroundResource(R.drawable.icon_data_entire_row_selection_alternate);
        }

        final ViewHolder holder = ((ViewHolder)convertView.getTag());
        MyOffenderDisplay myOffenderDisplay = objects.get(position1);
        holder.offenderNumberTextView.setText(myOffenderDisplay.offenderCode);
        // Boolean.TRUE.equals treats a null allowed as not allowed, so such a row gets the
        // restricted layout instead of failing on unboxing.
        if (Boolean.TRUE.equals(myOffenderDisplay.allowed)) {
            // The map is flipped only when it disagrees with allowed, so after binding isEnabled
            // matches the row. Both branches set every section's visibility explicitly because a
            // recycled view may still show the other state.
            if (!isEnabled(position1)){
                toggleItem(position1);
            }
            holder.offenderNumberDataCellImageView.setVisibility(View.VISIBLE);
            FormatService.setBrownText(holder.offenderNumberLabelTextView);
            FormatService.setBlackText(holder.offenderNumberTextView);
            FormatService.setBlackText(holder.fullNameTextView);
            FormatService.setBlackText(holder.nextReviewDateTextView);
            FormatService.setBlackText(holder.supervisionModifierTextView);
            holder.fullNameTextView.setText(myOffenderDisplay.offenderNameFormat);
            holder.nextReviewDateTextView.setText(myOffenderDisplay.nextReviewDateFormat);
            holder.supervisionModifierTextView.setText(myOffenderDisplay.supervisionModifier);
            holder.fullNameRelativeLayout.setVisibility(View.VISIBLE);
            holder.nextReviewDateRelativeLayout.setVisibility(View.VISIBLE);
            holder.nextReviewDateTextView.setVisibility(View.VISIBLE);
            holder.supervisionModifierRelativeLayout.setVisibility(View.VISIBLE);
            holder.supervisionModifierTextView.setVisibility(View.VISIBLE);
        }
        else {
            // For a row that is not allowed, a stored true or a missing entry is flipped to false,
            // so isEnabled reports the row as disabled.
            if (isEnabled(position1)){
                toggleItem(position1);
            }
            holder.offenderNumberDataCellImageView.setVisibility(View.GONE);
            FormatService.setGrayText(holder.offenderNumberLabelTextView);
            FormatService.setGrayText(holder.offenderNumberTextView);
            holder.fullNameRelativeLayout.setVisibility(View.GONE);
            // The name text is overwritten even though its section is hidden, so a name from an
            // allowed row bound earlier is not left in the recycled view.
            formatService.setPermissionDeniedText(holder.fullNameTextView, Boolean.FALSE);
            holder.nextReviewDateRelativeLayout.setVisibility(View.GONE);
            holder.nextReviewDateTextView.setVisibility(View.GONE);
            holder.supervisionModifierRelativeLayout.setVisibility(View.GONE);
            holder.supervisionModifierTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rows are enabled until getView binds them as not allowed; for example, isEnabled(3) is true
     * before row 3 is ever drawn.
     */
    public boolean isEnabled(int position) {
        return enabledItems.get(position, true);
    }

    /**
     * Inverts the stored flag and treats a missing entry as true, so the first toggle of a new
     * position stores false.
     */
    private void toggleItem(int position) {
        boolean isSelected = enabledItems.get(position, true);
        enabledItems.put(position, !isSelected);
    }
}
