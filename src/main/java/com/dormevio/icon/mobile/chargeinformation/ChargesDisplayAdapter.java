/*
 * Binds each ChargesDisplay to a list row, reusing row views through a ViewHolder stored in the
 * view's tag. getView inflates a row and caches its child views once. On every call it sets the
 * alternating background, copies the record's text into the views, and chooses which optional
 * parts are visible: supervision status, end reason, MPD and the two section headers. The active
 * and inactive fields remember which positions carry the headers between getView calls, so the
 * adapter keeps state beyond its list. Date strings are reparsed and reformatted through
 * FormatService, and the raw text is shown when parsing fails.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

import org.joda.time.DateTime;

class ChargesDisplayAdapter extends ArrayAdapter<ChargesDisplay> {

    private static final FormatService formatService = new FormatService();
    /**
     * Position of the row that shows the active header. It stays -1 until a row whose status is
     * not "I" is bound; after that only this position shows the header.
     */
    private int active = -1;
    /**
     * Position of the row that shows the inactive header. It stays -1 until a row with status "I"
     * is bound.
     */
    private int inactive = -1;
    private LayoutInflater inflater;
    /**
     * getView reads items from this reference rather than through getItem.
     */
    private List<ChargesDisplay> objects;

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups. One is made
     * per inflated row and kept as the row's tag.
     */
    public static class ViewHolder {

        TextView activeHeaderTextView;
        TextView inactiveHeaderTextView;
        TextView offenseDateTextView;
        TextView jurisdictionTextView;
        TextView causeTextView;
        TextView chargeCountTextView;
        TextView classTextView;
        TextView statusTextView;
        TextView convictingTextView;
        TextView tddSddLabelTextView;
        TextView tddSddDisplayTextView;
        LinearLayout mpdLinearLayout;
        TextView mpdDisplayTextView;
        TextView mandatoryMinimumCrimeCodeTextView;
        TextView supervisionStatusTextView;
        TextView chargeEndReasonTextView;
        TextView publicRecordTextView;
        LinearLayout supervisionStatusLayout;
        LinearLayout chargeEndReasonLayout;
    }

    /**
     * The inflater is fetched once from the context and reused for every new row.
     */
    public ChargesDisplayAdapter(Context context, int resource, List<ChargesDisplay> objects) {

        super(context, resource, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        // Only a fresh row is inflated and given a holder, because a recycled convertView already
        // carries its holder in the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.chargeinformation_charges_display_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.activeHeaderTextView = rowView.findViewById(R.id.activeHeaderTextView);
            holder.inactiveHeaderTextView = rowView.findViewById(R.id.inactiveHeaderTextView);
            holder.offenseDateTextView = rowView.findViewById(R.id.offenseDateTextView);
            holder.jurisdictionTextView = rowView.findViewById(R.id.jurisdictionTextView);
            holder.causeTextView = rowView.findViewById(R.id.causeTextView);
            holder.chargeCountTextView = rowView.findViewById(R.id.chargeCountTextView);
            holder.classTextView = rowView.findViewById(R.id.classTextView);
            holder.statusTextView = rowView.findViewById(R.id.statusTextView);
            holder.convictingTextView = rowView.findViewById(R.id.convictingTextView);
            holder.tddSddLabelTextView = rowView.findViewById(R.id.tddSddLabelTextView);
            holder.tddSddDisplayTextView = rowView.findViewById(R.id.tddSddDisplayTextView);
            holder.mpdLinearLayout = rowView.findViewById(R.id.mpdLinearLayout);
            holder.mpdDisplayTextView = rowView.findViewById(R.id.mpdDisplayTextView);
            holder.mandatoryMinimumCrimeCodeTextView = rowView.findViewById(R.id.mandatoryMinimumCrimeCodeTextView);
            holder.supervisionStatusTextView = rowView.findViewById(R.id.supervisionStatusTextView);
            holder.chargeEndReasonTextView = rowView.findViewById(R.id.chargeEndReasonTextView);
            holder.publicRecordTextView = rowView.findViewById(R.id.publicRecordTextView);
            holder.supervisionStatusLayout = rowView.findViewById(R.id.supervisionStatusLayout);
            holder.chargeEndReasonLayout = rowView.findViewById(R.id.chargeEndReasonLayout);
            rowView.setTag(holder);
        }

        // Even positions get the normal background and odd ones the alternate one; for example,
        // position 3 gets icon_data_row_alternate. The background is set on every call because a
        // recycled row may come from the other parity.
        if (position % 2 == 0) {
            rowView.setBackgroundResource(R.drawable.icon_data_row);
        } else {
            rowView.setBackgroundResource(R.drawable.icon_data_row_alternate);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        ChargesDisplay chargesDisplay = objects.get(position);
        holder.offenseDateTextView.setText(formatService.formatDate(chargesDisplay.offenseDate));
        holder.jurisdictionTextView.setText(chargesDisplay.jurisdictionCd);
        holder.causeTextView.setText(chargesDisplay.causeNumber);
        holder.chargeCountTextView.setText(chargesDisplay.chargeCountDisplay);
        holder.classTextView.setText(chargesDisplay.convictingCrimeCodeClassAbbreviation);
        holder.statusTextView.setText(chargesDisplay.statusDisplay);
        // Status "I" hides the supervision status and shows the charge end reason. Any other
        // status does the reverse.
        holder.supervisionStatusLayout.setVisibility(chargesDisplay.statusDisplay.equals("I") ? View.GONE : View.VISIBLE);
        holder.chargeEndReasonLayout.setVisibility(chargesDisplay.statusDisplay.equals("I") ? View.VISIBLE : View.GONE);
        holder.convictingTextView.setText(chargesDisplay.convictingCrimeCodeYearAndDesc);

        // A non-empty MPD string is parsed to a DateTime and printed back in FormatService's date
        // format. If parsing throws IllegalArgumentException, the raw text is shown instead. Null
        // or empty input clears the view, so a recycled row never keeps an old value.
        if (chargesDisplay.mpdDisplay != null && !chargesDisplay.mpdDisplay.equals("")) {
            try {
                DateTime mpdDisplay = formatService.formatDate(chargesDisplay.mpdDisplay);
                holder.mpdDisplayTextView.setText(formatService.formatDate(mpdDisplay));
            } catch (IllegalArgumentException ex) {
                holder.mpdDisplayTextView.setText(chargesDisplay.mpdDisplay);
            }
        } else holder.mpdDisplayTextView.setText("");

        // The first matching case sets the label and the MPD visibility. An open SDD shows "SDD: "
        // and hides MPD. Otherwise a non-empty TDD or MPD shows "TDD: " with MPD. If none of these
        // holds, the row shows "SDD: " without MPD. For example, openSdd null, tddDisplay "" and a
        // set mpdDisplay give "TDD: " with MPD shown.
        if (chargesDisplay.openSdd != null && chargesDisplay.openSdd.equals(Boolean.TRUE)) {
            holder.tddSddLabelTextView.setText("SDD: ");
            holder.mpdLinearLayout.setVisibility(View.GONE);
        } else if (chargesDisplay.tddDisplay != null && chargesDisplay.tddDisplay.length() > 0) {
            holder.tddSddLabelTextView.setText("TDD: ");
            holder.mpdLinearLayout.setVisibility(View.VISIBLE);
        } else if (chargesDisplay.mpdDisplay != null && chargesDisplay.mpdDisplay.length() > 0) {
            holder.tddSddLabelTextView.setText("TDD: ");
            holder.mpdLinearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tddSddLabelTextView.setText("SDD: ");
            holder.mpdLinearLayout.setVisibility(View.GONE);
        }

        // Null and "LIFE" are shown unchanged. Any other value is reformatted as a date; text that
        // formatDate rejects is shown as it came, as for the MPD.
        if (chargesDisplay.tddSddDisplay != null && !chargesDisplay.tddSddDisplay.equals("LIFE")) {
            try {
                DateTime tddDisplay = formatService.formatDate(chargesDisplay.tddSddDisplay);
                holder.tddSddDisplayTextView.setText(formatService.formatDate(tddDisplay));
            } catch (IllegalArgumentException ex) {
                holder.tddSddDisplayTextView.setText(chargesDisplay.tddSddDisplay);
            }
        } else
            holder.tddSddDisplayTextView.setText(chargesDisplay.tddSddDisplay);
        // Show the "active" header only on the first active row, and the "inactive" header only on the first inactive row
        if (this.active == -1 || this.active == position) {
            // While active is -1, the first non-"I" row bound claims the header and records its
            // position. Later calls show the header only for that same position, so scrolling back
            // keeps it on one row. An "I" row bound first leaves active at -1.
            if (chargesDisplay.statusDisplay != null && chargesDisplay.statusDisplay.equals("I")) {
                holder.activeHeaderTextView.setVisibility(View.GONE);
            } else {
                holder.activeHeaderTextView.setVisibility(View.VISIBLE);
                this.active = position;
            }
        } else {
            holder.activeHeaderTextView.setVisibility(View.GONE);
        }
        // The inactive header follows the same scheme. For example, if position 5 is the first "I"
        // row bound, inactive becomes 5 and every other row hides this header.
        if (this.inactive == -1 || this.inactive == position) {
            if (chargesDisplay.statusDisplay != null && chargesDisplay.statusDisplay.equals("I")) {
                holder.inactiveHeaderTextView.setVisibility(View.VISIBLE);
                this.inactive = position;
            } else {
                holder.inactiveHeaderTextView.setVisibility(View.GONE);
            }
        } else {
            holder.inactiveHeaderTextView.setVisibility(View.GONE);
        }

        holder.mandatoryMinimumCrimeCodeTextView.setText(chargesDisplay.mandatoryMinimumCrimeCodeAndDesc);
        holder.supervisionStatusTextView.setText(chargesDisplay.supervisionStatus);
        holder.chargeEndReasonTextView.setText(chargesDisplay.chargeEndReason);
        // A true publicRecord hides this view and false shows it.
        holder.publicRecordTextView.setVisibility(chargesDisplay.publicRecord ? View.GONE : View.VISIBLE);
        return rowView;
    }
}
