/*
 * Binds each SupervisionStatusChargeDisplay in the list to a recycled row view and alternates two
 * fixed background colors by row position. The first time a row view is inflated, its ten
 * TextViews are looked up once and cached in a ViewHolder stored as the view's tag, so recycled
 * views skip those lookups. Rows are read from the same list reference that is handed to
 * ArrayAdapter, so the adapter's count and the rows read in getView come from one list.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

/**
 * Class definition for supervision status charge display row
 */
class SupervisionStatusChargeDisplayAdapter extends ArrayAdapter<SupervisionStatusChargeDisplay> {
    private static final FormatService formatService = new FormatService();
    /**
     * Background for odd positions (1, 3, 5, ...).
     */
    private int oddRowColor = Color.parseColor("#E7E3D1");
    /**
     * The list given to the constructor; getView indexes it by position, so it must stay the same
     * list the base adapter counts.
     */
    private List<SupervisionStatusChargeDisplay> objects;
    /**
     * Background for even positions (0, 2, 4, ...).
     */
    private int evenRowColor = Color.parseColor("#F8F6E9");
    /**
     * Fetched once in the constructor and used for every newly created row.
     */
    private LayoutInflater inflater;

    /**
     * Create a new object
     *
     * @param context           Current context
     * @param resource          Layout
     * @param supervisionCharge List of {@link SupervisionStatusChargeDisplay} to be display
     */
    public SupervisionStatusChargeDisplayAdapter(Context context, int resource, List<SupervisionStatusChargeDisplay> supervisionCharge) {
        super(context, resource, supervisionCharge);
        this.objects = supervisionCharge;

        // Taken from the context's system services once, so getView does not ask the context again
        // for each row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the display definition row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means the list has no row to recycle, so only then is the layout
        // inflated and the holder filled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chargeinformation_charges_display_list_item, null);
            holder = new ViewHolder();
            holder.offenseDateTextView = (TextView) convertView.findViewById(R.id.offenseDateTextView);
            holder.jurisdictionTextView = (TextView) convertView.findViewById(R.id.jurisdictionTextView);
            holder.causeTextView = (TextView) convertView.findViewById(R.id.causeTextView);
            holder.chargeCountTextView = (TextView) convertView.findViewById(R.id.chargeCountTextView);
            holder.classTextView = (TextView) convertView.findViewById(R.id.classTextView);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
            holder.convictingTextView = (TextView) convertView.findViewById(R.id.convictingTextView);
            holder.tddSddDisplayTextView = (TextView) convertView.findViewById(R.id.tddSddDisplayTextView);
            holder.mandatoryMinimumCrimeCodeTextView = (TextView) convertView.findViewById(R.id.mandatoryMinimumCrimeCodeTextView);
            holder.supervisionStatusTextView = (TextView) convertView.findViewById(R.id.supervisionStatusTextView);

            // Storing the holder as the tag lets later calls with this recycled view reach the
            // TextViews without findViewById.
            convertView.setTag(holder);
        }

        // Set each row color
        convertView.setBackgroundColor(position % 2 == 0 ? evenRowColor : oddRowColor);

        // The background is set above on every call because a recycled view may still carry its
        // earlier position's color; for example, position 3 gives 3 % 2 = 1, the odd color.
        holder = (ViewHolder) convertView.getTag();
        // The position indexes the list directly, so a position outside the list makes List.get
        // throw IndexOutOfBoundsException.
        SupervisionStatusChargeDisplay temp = objects.get(position);

        holder.offenseDateTextView.setText(temp.offenseDate);
        holder.jurisdictionTextView.setText(temp.jurisdiction);
        holder.causeTextView.setText(temp.cause);
        holder.chargeCountTextView.setText(temp.count);
        holder.classTextView.setText(temp.classStatus);
        holder.statusTextView.setText(temp.statusType);
        holder.convictingTextView.setText(temp.convicting);
        // The TDD/SDD field is filled from the row's sDD value.
        holder.tddSddDisplayTextView.setText(temp.sDD);
        holder.mandatoryMinimumCrimeCodeTextView.setText(temp.mandatoryMinimum);
        holder.supervisionStatusTextView.setText(temp.supervisionStatus);

        return convertView;
    }

    /**
     * Caches one row view's TextViews; it is created only for a new row view and is then reached
     * through the view's tag.
     */
    public static class ViewHolder {
        TextView offenseDateTextView;
        TextView jurisdictionTextView;
        TextView causeTextView;
        TextView chargeCountTextView;
        TextView classTextView;
        TextView statusTextView;
        TextView convictingTextView;
        TextView tddSddDisplayTextView;
        TextView mandatoryMinimumCrimeCodeTextView;
        TextView supervisionStatusTextView;
    }
}
