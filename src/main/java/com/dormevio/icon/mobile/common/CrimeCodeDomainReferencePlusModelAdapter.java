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

/** An array adapter for crime code domain reference models. */
class CrimeCodeDomainReferencePlusModelAdapter extends ArrayAdapter<CrimeCodeDomainReferencePlus>
{
	/** The inflater. */
	private LayoutInflater inflater;
	
	/** The objects to inflate. */
	private List<CrimeCodeDomainReferencePlus> objects;
	
	private int oddRowColor = Color.parseColor("#E7E3D1");
	
	private int evenRowColor = Color.parseColor("#F8F6E9");
	
	/** The constructor. */
	public CrimeCodeDomainReferencePlusModelAdapter(Context context, int resource, List<CrimeCodeDomainReferencePlus> objects)
	{
		super(context, resource, objects);
		// getViewInternal reads rows from this list by position, so it must be the same list given
		// to the superclass.
		this.objects = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** The class to hold the view information. */
	public static class ViewHolder
	{		
		/** The name textview. */
		TextView nameTextView;
	}
	
	/** Gets the drop down view. */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getViewInternal(position, convertView, parent, true);
	}
	
	/** Gets the view. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getViewInternal(position, convertView, parent, false);
	}
	
	/** Gets the view internal. */
	private View getViewInternal(int position, View convertView, ViewGroup parent, boolean isDropDown)
	{
		// Check convert view
		if (convertView == null)
		{
			// Get layout
			convertView = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
			
			// Create view holder
			ViewHolder viewHolder = new ViewHolder();
			
			// Get controls
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.domainReferenceModelNameTextView);
			
			// Set on view
			convertView.setTag(viewHolder);
		}
		
		// Check for odd or even
		if(isDropDown) {
            // Drop-down rows alternate backgrounds: even positions (0, 2, …) get the plain
            // drawable and odd ones the alternate. It is set on every call because recycled views
            // keep their old background.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.icon_dropdownspinner : R.drawable.icon_dropdownspinner_alternate);
		}
							
		// Get view holder
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		// Get model
		CrimeCodeDomainReferencePlus model = objects.get(position);
		
		// Set model in controls
		viewHolder.nameTextView.setText(model.name);
		
		return convertView;
	}
}
