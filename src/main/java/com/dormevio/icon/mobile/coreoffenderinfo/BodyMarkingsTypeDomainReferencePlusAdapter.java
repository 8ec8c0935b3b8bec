/*
 * Array adapter that shows the name of each BodyMarkingTypeDomainReferencePlus in a spinner. The
 * closed spinner and its drop-down rows share one inflate-and-bind routine, and only drop-down
 * rows get striped backgrounds.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

import java.util.List;

public class BodyMarkingsTypeDomainReferencePlusAdapter extends ArrayAdapter<BodyMarkingTypeDomainReferencePlus> {

    private LayoutInflater inflater;
    /**
     * The same list handed to the superclass; getViewInternal reads rows from it by position.
     */
    private List<BodyMarkingTypeDomainReferencePlus> objects;

    /**
     * Caches the row's TextView in the view tag, so findViewById runs only when a row is first
     * inflated and not on each reuse.
     */
    public static class ViewHolder {
        TextView nameTextView;
    }

    public BodyMarkingsTypeDomainReferencePlusAdapter(Context context, int textViewResourceId, List<BodyMarkingTypeDomainReferencePlus> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private int oddRowColor = Color.parseColor("#E7E3D1");
    private int evenRowColor = Color.parseColor("#F8F6E9");

    private View getViewInternal (int position, View view, ViewGroup parent, boolean useAlternate) {
        // A null view means there is nothing to recycle, so a new row is inflated without a parent
        // and its holder is attached.
        if (view == null) {
            view = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameTextView = (TextView) view.findViewById(R.id.domainReferenceModelNameTextView);
            view.setTag(holder);
        }
        if (useAlternate) {
            // Even positions get the plain drop-down background and odd ones the alternate, e.g.
            // position 0 plain and 3 alternate; it is set on every call because a recycled row
            // keeps its old background.
            if (position % 2 == 0)
                view.setBackgroundResource(R.drawable.icon_dropdownspinner);
            else
                view.setBackgroundResource(R.drawable.icon_dropdownspinner_alternate);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        BodyMarkingTypeDomainReferencePlus item = objects.get(position);

        holder.nameTextView.setText(item.name);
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


}
