/*
 * Adapts ZipCodeLookUpInfo rows for a spinner, showing each row's cityAndState text in the shared
 * domain-reference spinner item layout. getView and getDropDownView share one binding path. Only
 * drop-down rows get alternating backgrounds, while the closed spinner view keeps the layout's own
 * background. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.dormevio.icon.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.util.List;

public class ZipCodeLookUpInfoModelAdapter extends ArrayAdapter<ZipCodeLookUpInfo> {

    private int oddRowColor = Color.parseColor("#E7E3D1");
    private int evenRowColor = Color.parseColor("#F8F6E9");
    private List<ZipCodeLookUpInfo> objects;

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.getViewInternal(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.getViewInternal(position, convertView, parent, false);
    }

    public static class ViewHolder {
        TextView nameTextView;
    }

    private LayoutInflater inflater;

    public ZipCodeLookUpInfoModelAdapter(Context context, int textViewResourceId, List<ZipCodeLookUpInfo> objects) {
        super(context, textViewResourceId, objects);

        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * showSelected is true only for drop-down rows and turns on alternating backgrounds: position
     * 0 gets icon_dropdownspinner and position 1 gets icon_dropdownspinner_alternate.
     */
    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean showSelected) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.domainReferenceModelNameTextView);
            convertView.setTag(viewHolder);
        }

        if (showSelected) {
            // Alternate the row background
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.icon_dropdownspinner);
            } else {
                convertView.setBackgroundResource(R.drawable.icon_dropdownspinner_alternate);
            }
        }
        final ViewHolder viewHolder = ((ViewHolder) convertView.getTag());
        ZipCodeLookUpInfo item = this.objects.get(position);

        // A null or empty cityAndState writes an empty string explicitly, so a recycled view never
        // keeps the previous row's text.
        if (!Strings.isNullOrEmpty(item.cityAndState)) {
            viewHolder.nameTextView.setText(item.cityAndState);
        }
        else {
            viewHolder.nameTextView.setText("");
        }

        return convertView;
    }
}
