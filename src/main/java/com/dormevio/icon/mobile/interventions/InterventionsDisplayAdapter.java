/*
 * Binds intervention summary rows to a list item layout. The constructor keeps the row list, gets
 * a layout inflater and registers with the shared event bus. getView then inflates a row once,
 * caches its text views in a ViewHolder stored as the view tag, and on every call fills those
 * views from the row at the given position. Recycled views skip inflation and lookup and reuse the
 * cached holder.
 */
package com.dormevio.icon.mobile.interventions;

import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.UtilityService;

import java.util.List;

class InterventionsDisplayAdapter extends ArrayAdapter<InterventionsDisplay> {
  private static final FormatService formatService = new FormatService();

  /**
   * The same list passed to the superclass is kept here, and getView indexes it directly, so
   * changes to that list show on the next redraw.
   */
  private List<InterventionsDisplay> objects;

  private UtilityService utilityService;

  public InterventionsDisplayAdapter(FragmentManager fragmentManager, Context context, int resource, List<InterventionsDisplay> objects) {
    super(context, resource, objects);

    this.objects = objects;

    // The inflater must be set before the first getView call, which uses it whenever no view is
    // recycled; the field is declared lower in the class.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    utilityService = UtilityService.getInstance(context);
    // Registering with the event bus here ties this adapter instance to the shared bus for as long
    // as it stays registered.
    utilityService.getEventBus().register(this);
  }

  @Override
  public View getView(int i, View view, ViewGroup parent) {
    // A null view means nothing can be recycled. The row is inflated and its seven text views are
    // looked up once, then stored as the tag so later reuse skips findViewById.
    if (view == null) {
      view = inflater.inflate(R.layout.interventions_interventions_display_list_item, null);

      InterventionsDisplayAdapter.ViewHolder holder = new InterventionsDisplayAdapter.ViewHolder();
      holder.interventionTextView = (TextView) view.findViewById(R.id.interventionTextView);
      holder.regionTextView = (TextView) view.findViewById(R.id.regionTextView);
      holder.locationTextView = (TextView) view.findViewById(R.id.locationTextView);
      holder.eligibleDateTextView = (TextView) view.findViewById(R.id.eligibleDateTextView);
      holder.startDateTextView = (TextView) view.findViewById(R.id.startDateTextView);
      holder.endDateTextView = (TextView) view.findViewById(R.id.endDateTextView);
      holder.closureTypeTextView = (TextView) view.findViewById(R.id.closureTypeTextView);
      view.setTag(holder);
    }

    // highlight alternate rows
    view.setBackgroundResource(((i % 2) == 0) ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);

    InterventionsDisplayAdapter.ViewHolder holder = (InterventionsDisplayAdapter.ViewHolder) view.getTag();

    // Reads from the held list rather than getItem. Position i must be within its size, or get
    // throws.
    InterventionsDisplay display = this.objects.get(i);

    ReferenceKey referenceKey = display.referenceKey;
    holder.interventionTextView.setText(display.intervention);
    holder.regionTextView.setText(display.regionName);
    holder.locationTextView.setText(display.interventionLocation);
    holder.eligibleDateTextView.setText(display.eligibilityDateFormat);
    holder.startDateTextView.setText(display.startDateFormat);
    holder.endDateTextView.setText(display.endDateFormat);
    holder.closureTypeTextView.setText(display.interventionClosureType);

    return view;
  }

  private LayoutInflater inflater;

  /**
   * Caches one row's text views so binding is only setText calls on the cached references.
   */
  public static class ViewHolder
  {
    TextView interventionTextView;
    TextView regionTextView;
    TextView locationTextView;
    TextView eligibleDateTextView;
    TextView startDateTextView;
    TextView endDateTextView;
    TextView closureTypeTextView;
  }
}
