/*
 * Feeds NonToxinSubtypeValueDisplay items to a spinner, showing each item's
 * securityStandardNonToxinSubtype text in a shared domain reference row layout. getView and
 * getDropDownView both route to getViewInternal. That method inflates a row only when no recycled
 * view is given, caches its TextView in a ViewHolder tag, and alternates the background only in
 * the dropdown list.
 */
package com.dormevio.icon.mobile.securitystandards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

import java.util.List;

public class NonToxinSubtypeDisplayAdapter extends ArrayAdapter<NonToxinSubtypeValueDisplay> {
    private List<NonToxinSubtypeValueDisplay> objects;
    private LayoutInflater inflater;
    private int oddRowColor = Color.parseColor("#E7E3D1");
    private int evenRowColor = Color.parseColor("#F8F6E9");

    public NonToxinSubtypeDisplayAdapter(Context context, int resource, List<NonToxinSubtypeValueDisplay> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A recycled view already carries the ViewHolder tag from its first inflate, so the tag read
     * below depends on views having been built by this method.
     */
    private View getViewInternal(int position, View view, ViewGroup parent, boolean isDropDown) {
        if (view == null) {
            view = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) view.findViewById(R.id.domainReferenceModelNameTextView);
            view.setTag(viewHolder);
        }

        // Sets the color of the rows in the dropdown
        if (isDropDown) {
            // Even positions get the plain drawable and odd ones the alternate, so row 0 is plain
            // and row 1 alternate. The background is set on every call because a recycled row may
            // come from the other parity.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.icon_dropdownspinner);
            } else {
                view.setBackgroundResource(R.drawable.icon_dropdownspinner_alternate);
            }
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        NonToxinSubtypeValueDisplay display = objects.get(position);
        viewHolder.nameTextView.setText(display.securityStandardNonToxinSubtype);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getViewInternal(position, view, parent, true);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getViewInternal(position, view, parent, false);
    }

    public static class ViewHolder {
        TextView nameTextView;
    }
}
