/*
 * Renders DomainValueStringAndDescriptionModel entries in a spinner by their description; the
 * value field is never shown. Both getView and getDropDownView call getViewInternal, and only the
 * drop-down call alternates backgrounds. A row is inflated once from the shared domain-reference
 * spinner layout, with its TextView cached in a ViewHolder held in the view's tag. Rows come by
 * position from the constructor's list.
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

class DomainValueStringAndDescriptionModelAdapter extends ArrayAdapter<DomainValueStringAndDescriptionModel> {

    private List<DomainValueStringAndDescriptionModel> objects;
    private LayoutInflater inflater;
    private int oddRowColor = Color.parseColor("#E7E3D1");//TAN ODD
    private int evenRowColor = Color.parseColor("#F8F6E9");//TAN EVEN


    public DomainValueStringAndDescriptionModelAdapter(Context context, int textViewResourceId, List<DomainValueStringAndDescriptionModel> objects) {
        super(context, textViewResourceId, objects);

        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean alternate) {
        View view = convertView;
        DomainValueStringAndDescriptionModelAdapter.ViewHolder viewHolder;
        if (view == null) {
            // Uses the same row layout and TextView id as the other domain adapters, so the name
            // TextView holds the description here.
            view = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            viewHolder = new DomainValueStringAndDescriptionModelAdapter.ViewHolder();
            viewHolder.nameTextView = view.findViewById(R.id.domainReferenceModelNameTextView);
            view.setTag(viewHolder);
        }
        // Parity picks the drawable: position 0 gets icon_dropdownspinner, position 1 gets
        // icon_dropdownspinner_alternate.
        if (alternate) {
            view.setBackgroundResource(position % 2 == 0
                    ? R.drawable.icon_dropdownspinner
                    : R.drawable.icon_dropdownspinner_alternate);
        }
        // Works for fresh and recycled rows alike, given that each convertView was built and
        // tagged by this method.
        viewHolder = (DomainValueStringAndDescriptionModelAdapter.ViewHolder) view.getTag();
        DomainValueStringAndDescriptionModel model = objects.get(position);
        // The description is shown in place of the value; code that needs the value reads it from
        // the model at the selected position.
        viewHolder.nameTextView.setText(model.description);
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
