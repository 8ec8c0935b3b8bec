/*
 * Spinner adapter that renders each movement code as its name in a shared single-TextView layout,
 * reusing recycled rows through a ViewHolder tag. getView and getDropDownView both delegate to one
 * internal method, and only the drop-down path alternates row backgrounds.
 */
package com.dormevio.icon.mobile.movements;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class MovementCodeDomainReferencePlusAdapter extends ArrayAdapter<MovementCodeDomainReferencePlus> {
    /**
     * The same list handed to ArrayAdapter, indexed directly by position when binding.
     */
    private List<MovementCodeDomainReferencePlus> objects;
    private LayoutInflater inflater;
    private int oddRowColor = Color.parseColor("#E7E3D1");
    private int evenRowColor = Color.parseColor("#F8F6E9");

    public MovementCodeDomainReferencePlusAdapter(Context context, int textViewResourceId, List<MovementCodeDomainReferencePlus> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean isDropDownView) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered. The holder is stored as the tag
        // so later reuse skips findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.domainReferenceModelNameTextView);
            convertView.setTag(viewHolder);
        }

        if(isDropDownView) {
            // Even positions get the normal drawable and odd ones the alternate, e.g. position 3
            // gives 3 % 2 == 1 and so the alternate background.
            if (position % 2 == 0) convertView.setBackgroundResource(R.drawable.icon_dropdownspinner);
            else convertView.setBackgroundResource(R.drawable.icon_dropdownspinner_alternate);
        }

        // Read back from the tag for both new and recycled rows, so every row passed in as
        // convertView must carry a ViewHolder tag.
        viewHolder = (ViewHolder) convertView.getTag();
        DomainReferenceModel domainReferenceModel = objects.get(position);
        // Only the inherited name is shown; the movement-specific fields are not displayed.
        viewHolder.nameTextView.setText(domainReferenceModel.name);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, false);
    }

    public static class ViewHolder{
        TextView nameTextView;
    }
}
