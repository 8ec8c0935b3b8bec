/*
 * Turns NonToxinDisplay rows into list items. Each row view is inflated once and then recycled,
 * with its text views cached in a ViewHolder kept as the view's tag. Each bind sets an alternating
 * background by position and shows type, subtype, formatted conducted date, and Yes or No for the
 * satisfactory value.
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

class NonToxinDisplayAdapter extends ArrayAdapter<NonToxinDisplay> {

	public static class ViewHolder {
		TextView typeTextView;
		TextView subtypeTextView;
		TextView dateTextView;
		TextView satisfactoryTextView;
	}

	private static final FormatService formatService = new FormatService();

	private List<NonToxinDisplay> objects;
	private LayoutInflater inflater = null;

	public NonToxinDisplayAdapter(Context context, int resource, List<NonToxinDisplay> objects) {
		super(context, resource, objects);

		// getView reads rows from this reference, by position, rather than through the base
		// adapter.
		this.objects = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The holder is built only when a view is inflated. Recycled views already carry it in
		// their tag, so findViewById runs once per row view.
		if (rowView == null) {
			// The row layout is fixed here; the resource passed to the constructor goes only to
			// the base class.
			rowView = inflater.inflate(R.layout.securitystandards_nontoxindisplay_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.typeTextView = (TextView) rowView.findViewById(R.id.typeTextView);
			holder.subtypeTextView = (TextView) rowView.findViewById(R.id.subtypeTextView);
			holder.dateTextView = (TextView) rowView.findViewById(R.id.dateTextView);
			holder.satisfactoryTextView = (TextView) rowView.findViewById(R.id.satisfactoryTextView);
			rowView.setTag(holder);
		}

		// Even positions (0, 2, 4) get icon_data_row and odd positions get the alternate. The
		// background is set on every bind because a recycled view keeps whatever it last showed.
		int drawable = (position % 2 == 0) ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate;
		rowView.setBackgroundResource(drawable);

		ViewHolder holder = (ViewHolder) rowView.getTag();
		NonToxinDisplay nonToxinDisplay = this.objects.get(position);
		holder.typeTextView.setText(nonToxinDisplay.securityStandardNonToxinType);
		holder.subtypeTextView.setText(nonToxinDisplay.securityStandardNonToxinSubtype);
		holder.dateTextView.setText(formatService.formatDateTime(nonToxinDisplay.conductedDate));
		// Only a value of exactly 1 shows Yes. A null, 0 or any other value, such as 2, shows No.
		holder.satisfactoryTextView.setText((nonToxinDisplay.satisfactory != null && nonToxinDisplay.satisfactory == 1) ? "Yes" : "No");

		return rowView;
	}
}
