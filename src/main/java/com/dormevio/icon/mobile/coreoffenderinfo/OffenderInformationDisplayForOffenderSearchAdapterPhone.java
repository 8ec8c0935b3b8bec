/*
 * Binds offender search results into rows with alternating backgrounds showing code, name, SSN,
 * birth date, location, source section and phone. When the item's source is "Victims", the phone
 * is replaced by "Confidential". Rows whose allowed flag is not true keep only the code, in gray,
 * with a permission-denied name line. As getView binds each row, it writes that position's enabled
 * state into enabledItems for isEnabled to return, so positions never drawn report enabled. The
 * adapter has no alias italics and adds no trailing spaces.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

import org.joda.time.DateTime;

public class OffenderInformationDisplayForOffenderSearchAdapterPhone extends ArrayAdapter<OffenderInformationDisplayForOffenderSearch> {

    private LayoutInflater inflater;
    private int resource;
    /**
     * The list given to the superclass as well. getView fetches the item by position from it, so
     * both must stay the same list.
     */
    private List<OffenderInformationDisplayForOffenderSearch> objects;
    private FormatService formatService = new FormatService();
    /**
     * Holds only positions whose state has flipped; any missing key reads as enabled because each
     * get defaults to true.
     */
    private SparseBooleanArray enabledItems = new SparseBooleanArray();

    public OffenderInformationDisplayForOffenderSearchAdapterPhone(Context context, int textViewResourceId, List<OffenderInformationDisplayForOffenderSearch> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = textViewResourceId;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows may be disabled, so it checks isEnabled
        // for each one.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabledItems.get(position, true);
    }

    /**
     * Swaps the stored value. getView calls it only when the value differs from the item's allowed
     * flag, which leaves the two equal afterwards.
     */
    private void toggleItem(int position) {
        boolean enabled = enabledItems.get(position, true);
        enabledItems.put(position, !enabled);
    }

    /**
     * Views arrive recycled with the previous item's state, so every text, colour and visibility
     * used here is set explicitly in both branches.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. The holder saved as the tag lets a reused view skip the
            // lookups below.
            convertView = inflater.inflate(resource, null);
            if (convertView != null) {
                ViewHolder holder = new ViewHolder();
                holder.offenderCodeLabelTextView = (TextView) convertView.findViewById(R.id.offenderCodeLabelTextView);
                holder.offenderCodeTextView = (TextView) convertView.findViewById(R.id.offenderCodeTextView);
                holder.nameLabelTextView = (TextView) convertView.findViewById(R.id.nameLabelTextView);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.ssnLabelTextView = (TextView) convertView.findViewById(R.id.ssnLabelTextView);
                holder.ssnTextView = (TextView) convertView.findViewById(R.id.ssnTextView);
                holder.dobLabelTextView = (TextView) convertView.findViewById(R.id.dobLabelTextView);
                holder.dobTextView = (TextView) convertView.findViewById(R.id.dobTextView);
                holder.locationLabelTextView = (TextView) convertView.findViewById(R.id.locationLabelTextView);
                holder.locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
                holder.sectionLabelTextView = (TextView) convertView.findViewById(R.id.sectionLabelTextView);
                holder.sectionTextView = (TextView) convertView.findViewById(R.id.sectionTextView);
                holder.phoneLabelTextView = (TextView) convertView.findViewById(R.id.phoneLabelTextView);
                holder.phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);

                convertView.setTag(holder);
            }
        }

        // Backgrounds alternate by position parity. For example, position 4 gives 4 % 2 = 0 and so
        // icon_data_row.
        convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        OffenderInformationDisplayForOffenderSearch item = objects.get(position);


        // Shown in both branches; only the colours applied below differ.
        holder.offenderCodeTextView.setText(item.offenderCode);

        // A null allowed is treated as denied. A position left disabled by an earlier draw is
        // switched back on.
        if (item.allowed != null && item.allowed.equals(true)) {
            if (!isEnabled(position))
                toggleItem(position);
            // Brown and black styles overwrite the gray styling a recycled denied row may still
            // have.
            FormatService.setBrownText(holder.offenderCodeLabelTextView);
            FormatService.setBlackText(holder.offenderCodeTextView);
            FormatService.setBlackText(holder.nameTextView);
            holder.nameTextView.setText(item.name);
            // Restores every label and value, including section and phone, that the denied branch
            // hides.
            holder.nameLabelTextView.setVisibility(View.VISIBLE);
            holder.ssnLabelTextView.setVisibility(View.VISIBLE);
            holder.ssnTextView.setVisibility(View.VISIBLE);
            holder.dobLabelTextView.setVisibility(View.VISIBLE);
            holder.dobTextView.setVisibility(View.VISIBLE);
            holder.locationLabelTextView.setVisibility(View.VISIBLE);
            holder.locationTextView.setVisibility(View.VISIBLE);
            holder.sectionLabelTextView.setVisibility(View.VISIBLE);
            holder.sectionTextView.setVisibility(View.VISIBLE);
            holder.phoneLabelTextView.setVisibility(View.VISIBLE);
            holder.phoneTextView.setVisibility(View.VISIBLE);

            // A null SSN shows as empty text instead of a stale value from the reused row.
            if (item.ssn != null)
                holder.ssnTextView.setText(item.ssn);
            else
                holder.ssnTextView.setText("");

            // The visible section text comes from sourceDisplay; source is the raw value checked
            // next.
            holder.sectionTextView.setText(item.sourceDisplay);

            // A case-sensitive equals: only "Victims" hides the phone, while a value like
            // "VICTIMS" shows item.phone.
            if (item.source.equals("Victims"))
                holder.phoneTextView.setText("Confidential");
            else
                holder.phoneTextView.setText(item.phone);

            // An empty string stands in for a missing birth date; otherwise
            // FormatService.formatDate formats it.
            if (item.birthDate != null)
                holder.dobTextView.setText(formatService.formatDate(item.birthDate));
            else
                holder.dobTextView.setText("");

            holder.locationTextView.setText(item.location);
        } else {
            // Disables the position so the list reports it as not selectable.
            if (isEnabled(position))
                toggleItem(position);
            FormatService.setGrayText(holder.offenderCodeLabelTextView);
            FormatService.setGrayText(holder.offenderCodeTextView);
            holder.nameLabelTextView.setVisibility(View.GONE);
            // The name view remains visible to carry the denied message, with styling from
            // FormatService.setPermissionDeniedText.
            holder.nameTextView.setText("  Permission Denied");
            formatService.setPermissionDeniedText(holder.nameTextView, false);
            // Details are blanked as well as hidden, so no previous item's data stays in the
            // reused view.
            holder.ssnLabelTextView.setVisibility(View.GONE);
            holder.ssnTextView.setText("");
            holder.ssnTextView.setVisibility(View.GONE);
            holder.dobLabelTextView.setVisibility(View.GONE);
            holder.dobTextView.setText("");
            holder.dobTextView.setVisibility(View.GONE);
            holder.locationLabelTextView.setVisibility(View.GONE);
            holder.locationTextView.setText("");
            holder.locationTextView.setVisibility(View.GONE);
            holder.sectionLabelTextView.setVisibility(View.GONE);
            holder.sectionTextView.setText("");
            holder.sectionTextView.setVisibility(View.GONE);
            holder.phoneLabelTextView.setVisibility(View.GONE);
            holder.phoneTextView.setText("");
            holder.phoneTextView.setVisibility(View.GONE);

        }
        return convertView;
    }


    /**
     * Caches all fourteen text views of a row, so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        TextView offenderCodeLabelTextView;
        TextView offenderCodeTextView;
        TextView nameLabelTextView;
        TextView nameTextView;
        TextView ssnLabelTextView;
        TextView ssnTextView;
        TextView dobLabelTextView;
        TextView dobTextView;
        TextView locationLabelTextView;
        TextView locationTextView;
        TextView sectionLabelTextView;
        TextView sectionTextView;
        TextView phoneLabelTextView;
        TextView phoneTextView;

    }

}
