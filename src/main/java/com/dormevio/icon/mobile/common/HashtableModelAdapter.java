/*
 * Spinner adapter over a list of Hashtable rows that shows one value from each row as its label.
 * The closed spinner and the dropdown share one layout and the same holder-based view reuse. The
 * dropdown also alternates row backgrounds by position.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class HashtableModelAdapter extends ArrayAdapter<Hashtable> {

    private int oddRowColor = Color.parseColor("#E7E3D1");
    private int evenRowColor = Color.parseColor("#F8F6E9");
    private List<Hashtable> objects;
    private LayoutInflater inflater;

    public  HashtableModelAdapter(Context context, int textViewResourceId,
                                 List<Hashtable> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, false);
    }

    /**
     * Inflates the item layout only when no recycled view is passed and caches its text view in a
     * ViewHolder tag, so reused views skip findViewById.
     */
    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean dropDown) {

        if (convertView == null) {
            // Passing null as the parent means the layout root's layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.domainReferenceModelNameTextView);
            convertView.setTag(viewHolder);
        }

        if (dropDown) {
            // Even positions use icon_dropdownspinner and odd ones the alternate drawable, so
            // position 3 gets icon_dropdownspinner_alternate.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.icon_dropdownspinner : R.drawable.icon_dropdownspinner_alternate);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Hashtable model = objects.get(position);

        // show the value stored under the first key
        model.values();
        // Hashtable enumerates keys in hash order, not insertion order, so the value shown is only
        // predictable when a row has one entry. An empty table makes nextElement throw
        // NoSuchElementException. Hashtable forbids null values, so toString never sees null.
        Enumeration keys = model.keys();
        Object key = keys.nextElement();
        Object value = model.get(key);
        viewHolder.nameTextView.setText(value.toString());
        return convertView;
    }

    public static class ViewHolder {
        TextView nameTextView;
    }
}
