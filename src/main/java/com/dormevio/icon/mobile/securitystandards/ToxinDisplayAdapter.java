/*
 * Shows ToxinDisplay rows in a list, using one securitystandards_toxin_list_item per row with
 * type, sample, conducted date, satisfactory and both retest texts. getView inflates a row only
 * when no recycled view is passed, caches its six TextViews in a ViewHolder tag, and reuses them
 * on later calls. The date goes through the shared FormatService, while the retest fields are
 * already formatted strings and are shown as given.
 */
package com.dormevio.icon.mobile.securitystandards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

class ToxinDisplayAdapter extends ArrayAdapter<ToxinDisplay>  {

    private static final FormatService formatService = new FormatService();

    private List<ToxinDisplay> objects;
    private LayoutInflater inflater;

    public ToxinDisplayAdapter(Context context, int resource, List<ToxinDisplay> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.securitystandards_toxin_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.typeTextView = (TextView) view.findViewById(R.id.typeTextView);
            viewHolder.urinalysisSampleTextView = (TextView) view.findViewById(R.id.urinalysisSampleTextView);
            viewHolder.conductedDateTextView = (TextView) view.findViewById(R.id.conductedDateTextView);
            viewHolder.satisfactoryTextView = (TextView) view.findViewById(R.id.satisfactoryTextView);
            viewHolder.retestRequestedTextView = (TextView) view.findViewById(R.id.retestRequestedTextView);
            viewHolder.retestResultsTextView = (TextView) view.findViewById(R.id.retestResultsTextView);
            view.setTag(viewHolder);
        }
        // Backgrounds alternate by position, with row 0 plain and row 1 alternate. They are reset
        // on every call because a recycled view may have been used at the other parity.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.icon_data_row);
        } else {
            view.setBackgroundResource(R.drawable.icon_data_row_alternate);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ToxinDisplay display = objects.get(position);
        viewHolder.typeTextView.setText(display.securityStandardToxinType);
        viewHolder.urinalysisSampleTextView.setText(display.securityStandardToxinUaSample);
        viewHolder.conductedDateTextView.setText(formatService.formatDateTime(display.conductedDate));
        // Unboxing satisfactory means a null value throws. Only 1 prints "Yes", so 0 and 2 both
        // print "No".
        viewHolder.satisfactoryTextView.setText(display.satisfactory == 1 ? "Yes" : "No");
        viewHolder.retestRequestedTextView.setText(display.retestRequestedFormat);
        viewHolder.retestResultsTextView.setText(display.retestResultsFormat);
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; its fields are set once for each inflated
     * row.
     */
    public static class ViewHolder {
        TextView typeTextView;
        TextView urinalysisSampleTextView;
        TextView conductedDateTextView;
        TextView satisfactoryTextView;
        TextView retestRequestedTextView;
        TextView retestResultsTextView;
    }
}
