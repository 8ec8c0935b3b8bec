/*
 * Renders DomainReferenceModel entries by name in a spinner. getView and getDropDownView both
 * delegate to getViewInternal; only drop-down rows get an alternating background. A fresh row is
 * inflated from a single-TextView layout, and its TextView is cached in a ViewHolder stored as the
 * view's tag, so a recycled view skips the lookup. Rows are read by position from the list given
 * to the constructor.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

import java.util.List;

class DomainReferenceModelAdapter extends ArrayAdapter<DomainReferenceModel> {

    private List<DomainReferenceModel> objects;
    private LayoutInflater inflater;

    public DomainReferenceModelAdapter(Context context, int textViewResourceId, List<DomainReferenceModel> objects) {
        super(context, textViewResourceId, objects);

        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The alternate flag is true only for drop-down rows, so the closed spinner view keeps its
     * layout background.
     */
    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean alternate) {
        View view = convertView;
        DomainReferenceModelAdapter.ViewHolder viewHolder;
        if (view == null) {
            // No parent is passed, so the view comes back unattached and the spinner adds it
            // itself.
            view = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            viewHolder = new DomainReferenceModelAdapter.ViewHolder();
            viewHolder.nameTextView = (TextView) view.findViewById(R.id.domainReferenceModelNameTextView);
            view.setTag(viewHolder);
        }
        if (alternate) {
            // Even positions get the plain drawable and odd ones the alternate, e.g. position 3
            // gets icon_dropdownspinner_alternate.
            view.setBackgroundResource(position % 2 == 0
                    ? R.drawable.icon_dropdownspinner
                    : R.drawable.icon_dropdownspinner_alternate);
        }
        // Reading the tag covers both fresh and recycled views, so convertView must be a view this
        // method created, or the cast or holder lookup fails.
        viewHolder = (DomainReferenceModelAdapter.ViewHolder) view.getTag();
        DomainReferenceModel model = objects.get(position);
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
