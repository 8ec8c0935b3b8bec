/*
 * Binds zip code search results to list rows, showing each result's city and zip code in a reused
 * row view. Rows alternate between two background drawables. The adapter keeps its own reference
 * to the list it was given and reads each row from that list by position.
 */
package com.dormevio.icon.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

class ZipCodeSearchDisplayAdapter extends ArrayAdapter<ZipCodeSearchDisplay>
{
    private static final FormatService formatService = new FormatService();
    /**
     * The same list handed to the superclass; getView reads from it directly, so its contents must
     * match what the superclass counts.
     */
    private List<ZipCodeSearchDisplay> objects;
    private LayoutInflater inflater;

    public ZipCodeSearchDisplayAdapter(Context context, int textViewResourceId, List<ZipCodeSearchDisplay> objects)
    {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ZipCodeSearchDisplayAdapter.ViewHolder holder = null;

        // Only a new row is inflated and given a holder; a reused convertView already carries its
        // holder in its tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.zipcode_display_list_item, null);
            holder = new ZipCodeSearchDisplayAdapter.ViewHolder();
            holder.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);
            holder.zipCodeTextView = (TextView) convertView.findViewById(R.id.zipCodeTextView);

            convertView.setTag(holder);
        }

        // Even positions get the plain drawable and odd ones the alternate, so position 3 gets
        // icon_data_row_alternate. It is set on every call because a reused view may still carry
        // the other shade.
        int colorResource = position % 2 == 0 ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate;
        convertView.setBackgroundResource(colorResource);
        // The holder is read back from the tag for both new and reused views, so this line covers
        // both paths.
        holder = (ZipCodeSearchDisplayAdapter.ViewHolder) convertView.getTag();
        ZipCodeSearchDisplay display = this.objects.get(position);
        holder.cityTextView.setText(display.getCity());

        holder.zipCodeTextView.setText(display.getZipCode());

        return convertView;
    }

    public static class ViewHolder
    {
        TextView cityTextView;
        TextView zipCodeTextView;
    }
}
