/*
 * List adapter that binds each MovementsDisplay to a five-TextView row showing code, description,
 * from, to and date. It reuses recycled rows through a ViewHolder tag and alternates row
 * backgrounds by position. Dates are formatted through one FormatService shared by every instance,
 * and the constructor also registers the adapter with the UtilityService event bus.
 */
package com.dormevio.icon.mobile.movements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.UtilityService;

import java.util.List;

class MovementsDisplayAdapter extends ArrayAdapter<MovementsDisplay> {
    /**
     * Static, so every adapter formats dates with the same instance.
     */
    private static final FormatService formatService = new FormatService();
    private LayoutInflater inflater;

    protected FragmentBase fragmentBase;
    private List<MovementsDisplay> objects;
    private UtilityService utilityService;

    public MovementsDisplayAdapter(Context context, int textViewResourceId, List<MovementsDisplay> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        utilityService = UtilityService.getInstance(context);
        // Registration happens in the constructor, so the adapter is subscribed from the moment it
        // is created.
        utilityService.getEventBus().register(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The five TextViews are looked up and cached only for a freshly inflated row; recycled
        // rows already carry their holder in the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.movements_display_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.movementCodeTextView = (TextView) convertView.findViewById(R.id.movementCodeTextView);
            viewHolder.movementDescriptionTextView = (TextView) convertView.findViewById(R.id.movementDescriptionTextView);
            viewHolder.movementFromTextView = (TextView) convertView.findViewById(R.id.movementFromTextView);
            viewHolder.movementToTextView = (TextView) convertView.findViewById(R.id.movementToTextView);
            viewHolder.movementDateTextView = (TextView) convertView.findViewById(R.id.movementDateTextView);

            convertView.setTag(viewHolder);
        }

        // Set on every call, not only on inflation, because a recycled row may last have shown a
        // position of the other parity. For example, position 4 uses icon_data_row and position 5
        // the alternate.
        if(position % 2 == 0) convertView.setBackgroundResource(R.drawable.icon_data_row);
        else convertView.setBackgroundResource(R.drawable.icon_data_row_alternate);

        viewHolder = (ViewHolder) convertView.getTag();
        MovementsDisplay display = objects.get(position);
        viewHolder.movementCodeTextView.setText(display.movementCode);
        viewHolder.movementDescriptionTextView.setText(display.movementDescriptionFormat);
        viewHolder.movementFromTextView.setText(display.movementFrom);
        viewHolder.movementToTextView.setText(display.movementTo);
        // The DateTime goes through the shared formatService.formatDate rather than being shown
        // raw.
        viewHolder.movementDateTextView.setText(formatService.formatDate(display.movementDate));

        return convertView;
    }

    public static class ViewHolder{
        TextView movementCodeTextView;
        TextView movementDescriptionTextView;
        TextView movementFromTextView;
        TextView movementToTextView;
        TextView movementDateTextView;
    }
}
