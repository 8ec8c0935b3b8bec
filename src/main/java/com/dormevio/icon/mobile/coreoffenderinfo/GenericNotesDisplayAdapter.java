/*
 * Renders generic notes as list rows showing the formatted note date, category and short note on
 * alternating backgrounds. Each row's TextViews are looked up once when the row is inflated, kept
 * in a ViewHolder stored as the view's tag, and reused when the list recycles the row.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import java.util.List;

import org.joda.time.DateTime;

class GenericNotesDisplayAdapter extends ArrayAdapter<GenericNotesDisplay> {

    private final static FormatService formatService = new FormatService();
    private List<GenericNotesDisplay> objects;
    private LayoutInflater inflater;

    public GenericNotesDisplayAdapter(Context context, int resource, List<GenericNotesDisplay> objects) {
        super(context, resource, objects);
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a fresh row is inflated and searched; a recycled row already carries its holder in
        // the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.coreoffenderinfo_genericnotesdisplay_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.noteDateTextView = (TextView) view.findViewById(R.id.noteDateTextView);
            holder.noteCategoryTextView = (TextView) view.findViewById(R.id.noteCategoryTextView);
            holder.subjectTextView = (TextView) view.findViewById(R.id.subjectTextView);
            view.setTag(holder);
        }

        // Alternate background color
        int backgroundId = (position % 2 == 0 ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);
        view.setBackgroundResource(backgroundId);

        // Capture the holder
        ViewHolder holder = (ViewHolder) view.getTag();

        // Hang onto this
        GenericNotesDisplay object = objects.get(position);

        // Fill the holder
        if (object.noteDate != null && !object.noteDate.equals(""))
            holder.noteDateTextView.setText(formatService.formatDate(new DateTime(object.noteDate)));
        else
            holder.noteDateTextView.setText("");
        holder.noteCategoryTextView.setText(object.noteCategory);
        holder.subjectTextView.setText(object.shortNote);

        // Return the view
        return view;
    }

    public static class ViewHolder {
        TextView noteDateTextView;
        TextView noteCategoryTextView;
        TextView subjectTextView;
    }
}
