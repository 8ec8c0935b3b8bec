/*
 * Renders DomainReferencePlusModel entries in a spinner, showing only each model's name, not its
 * title or plusDescription. getView and getDropDownView both route to getViewInternal, and the
 * drop-down path alone alternates row backgrounds by position parity. A row is inflated once from
 * the shared domain-reference spinner layout, and its TextView is kept in a ViewHolder set as the
 * view's tag for reuse. Rows are read by position from the constructor's list.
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

import java.util.List;

class DomainReferencePlusModelAdapter extends ArrayAdapter<DomainReferencePlusModel> {

    private List<DomainReferencePlusModel> objects;
    private LayoutInflater inflater;
    private int oddRowColor = Color.parseColor("#E7E3D1");//TAN ODD
    private int evenRowColor = Color.parseColor("#F8F6E9");//TAN EVEN

    public DomainReferencePlusModelAdapter(Context context, int textViewResourceId, List<DomainReferencePlusModel> objects) {
        super(context, textViewResourceId, objects);

        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean alternate) {
        View view = convertView;
        DomainReferencePlusModelAdapter.ViewHolder viewHolder;
        if (view == null) {
            // Reuses the DomainReferenceModel spinner row layout and its TextView id, so both
            // adapters show the same row look.
            view = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            viewHolder = new DomainReferencePlusModelAdapter.ViewHolder();
            viewHolder.nameTextView = view.findViewById(R.id.domainReferenceModelNameTextView);
            view.setTag(viewHolder);
        }
        // Even positions use icon_dropdownspinner and odd ones the alternate drawable, e.g.
        // position 2 is plain and position 5 alternate.
        if (alternate) {
            view.setBackgroundResource(position % 2 == 0
                    ? R.drawable.icon_dropdownspinner
                    : R.drawable.icon_dropdownspinner_alternate);
        }
        // The holder is re-read from the tag for both new and recycled views, which only works if
        // every convertView came from this method.
        viewHolder = (DomainReferencePlusModelAdapter.ViewHolder) view.getTag();
        DomainReferencePlusModel model = objects.get(position);
        viewHolder.nameTextView.setText(model.name);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, false);
    }

    public static class ViewHolder {

        TextView nameTextView;
    }
}
