/*
 * Binds each ContactInformationDisplay to a list row showing the formatted full name, the contact
 * offender code, the relationship and the primary-emergency flag. Rows are recycled through a
 * ViewHolder kept in the view tag, and the striping is reapplied on every bind.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

class ContactInformationDisplayAdapter extends ArrayAdapter<ContactInformationDisplay> {

    /**
     * Static, so every adapter instance shares one formatter.
     */
    private static final FormatService formatService = new FormatService();
    private LayoutInflater inflater;
    private List<ContactInformationDisplay> objects;

    /**
     * Holds the four TextViews, so a recycled row is rebound without searching its view tree
     * again.
     */
    public static class ViewHolder {
        TextView fullNameTextView;
        TextView contactOffenderCodeTextView;
        TextView relationshipTextView;
        TextView primaryEmergencyContactTextView;
    }

    public ContactInformationDisplayAdapter(Context context, int textViewResourceId, List<ContactInformationDisplay> objects) {
        super(context, textViewResourceId, objects);
        // Kept to read rows by position; it is the same list that was given to the superclass.
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a fresh row is inflated and given a holder; a recycled row already has its tag set.
        if (view == null) {
            view = inflater.inflate(R.layout.coreoffenderinfo_contactinformation_display_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.fullNameTextView = (TextView) view.findViewById(R.id.fullNameTextView);
            holder.contactOffenderCodeTextView = (TextView) view.findViewById(R.id.contactOffenderCodeTextView);
            holder.relationshipTextView = (TextView) view.findViewById(R.id.relationshipTextView);
            holder.primaryEmergencyContactTextView = (TextView) view.findViewById(R.id.primaryEmergencyContactTextView);

            view.setTag(holder);
        }

        // alternate background color for odd or even rows
        if (position % 2 == 0) {
            // Positions 0, 2 and 4 get the plain background and 1, 3 and 5 the alternate; setting
            // it every time matters because a recycled row may last have shown the other parity.
            view.setBackgroundResource(R.drawable.icon_data_row);
        } else {
            // alternate color
            view.setBackgroundResource(R.drawable.icon_data_row_alternate);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        ContactInformationDisplay item = objects.get(position);

        // The name is built from its parts in formatName's order (last, first, middle, suffix),
        // with null for the title; formatBoolean is given the boxed Boolean as it is.
        holder.fullNameTextView.setText(
                formatService.formatName(item.lastName, item.firstName, item.middleName, item.suffix, null
        ));
        // The code and relationship go into the views as received, with no formatting.
        holder.contactOffenderCodeTextView.setText(item.contactOffenderCode);
        holder.relationshipTextView.setText(item.relationship);
        holder.primaryEmergencyContactTextView.setText(
                formatService.formatBoolean(item.primaryEmergencyContact)
        );

        return view;
    }
}
