/*
 * Turns a list of body-marking records into an expandable list. Each group row shows one marking's
 * type, location, color, quality and description, and its child rows are the photos attached to
 * that marking. Photos are fetched lazily: the expand button calls load, which asks the server for
 * the selected offender's photos of that marking and caches the result in bodyMarkingsChildren
 * under the marking's reference id. It then expands the group, so the child rows are built from
 * that cache. Tapping a marking row or a photo row opens an add/edit dialog fragment through
 * showDialog.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.ValidationException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.mobile.layout.HorizontalFlowLayout;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Callback;
import com.dormevio.web.ClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyMarkingsDisplayAdapter<A> extends BaseExpandableListAdapter {
	private static final FormatService formatService = new FormatService();

	/**
	 * The caller's list object itself is kept, so both addAll and outside changes to that list
	 * alter what getGroup and getGroupCount return.
	 */
	private final List<BodyMarkingsDisplay> parentList;
	/**
	 * Written by both click listeners with the key of the marking last tapped, alongside the
	 * tapped holder in childViewholder or vholder.
	 */
	private ReferenceKey markingsReferenceKey = null;
	private ChildViewHolder childViewholder = null;
	private ViewHolder vholder = null;
	/**
	 * Null until getGroupView first runs and captures the parent view; load's callback and
	 * onGroupExpanded dereference it, so they need at least one group row to have been built.
	 */
	private ExpandableListView listView;
	private int open = -1;
	private int closed = -1;
	private final UtilityService utilityService;
	private final Context context;
    private FragmentManager manager;
    /**
     * Passed to each photo add/edit fragment when it is created.
     */
    private final Handler handler;

	/**
	 * The context must be a DashboardActivity or a ContextWrapper directly around one, since
	 * getContext casts it; the adapter is subscribed to the shared event bus from construction on.
	 */
	public BodyMarkingsDisplayAdapter(FragmentManager manager, Context context, List<BodyMarkingsDisplay> parents, Handler handler) {
        this.listView = null;
        this.handler = handler;
        this.manager = manager;
		this.context = context;
		this.parentList = parents;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utilityService = UtilityService.getInstance(context);
		utilityService.getEventBus().register(this);
	}



	/**
	 * Photo lists cached per marking reference id, filled only by load's success callback. A group
	 * with no entry has zero children, while an entry with an empty list still yields one row for
	 * the no-data message.
	 */
	private final Map<Integer, BodyMarkingsPhotoListContainer> bodyMarkingsChildren = new HashMap<>();


    /**
     * Appends to the shared group list without notifying observers, so the caller must refresh the
     * list view afterward for new groups to appear.
     */
    public void addAll(List<BodyMarkingsDisplay> items) {
        parentList.addAll(items);
    }

    /* OnClickEvents Functions */
	private View.OnClickListener BodyMarkingPhoto_OnClick(final ChildViewHolder h, final ReferenceKey referenceKey) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                int bodyMarkingsPhotoId = v.getId();
                if (selectedOffenderInformation != null) {
                    final BodyMarkingsPhotoAddEditFragment fragment = new BodyMarkingsPhotoAddEditFragment().initialize(handler, selectedOffenderInformation.offenderCode, bodyMarkingsPhotoId);
                    showDialog("addEdit", fragment);
                }
                markingsReferenceKey = referenceKey;
                childViewholder = h;
            }
		};
	}

	/**
	 * Opens the marking add/edit dialog for the group's reference id under the same "addEdit" tag
	 * as the photo dialog, so showDialog removes whichever of the two is already showing.
	 */
	private View.OnClickListener BodyMarkings_OnClick(final ViewHolder h, final ReferenceKey referenceKey) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                if (selectedOffenderInformation != null) {
                    final BodyMarkingsAddEditFragment fragment = new BodyMarkingsAddEditFragment().initialize(selectedOffenderInformation.offenderCode, referenceKey.id);
                    showDialog("addEdit", fragment);
                }
                markingsReferenceKey = referenceKey;
                vholder = h;
			}
		};
	}

    /**
     * Delegates to getContext, so a ClassCastException results if neither the context nor its base
     * context is a DashboardActivity.
     */
    private DashboardActivity getActivity() {
        return (getContext() instanceof DashboardActivity) ? (DashboardActivity) getContext() : (DashboardActivity) getContext().getBaseContext();
    }

    /**
     * Builds a new client on every call, pointed at the service's root URL and carrying a success
     * interceptor bound to the activity; load calls it once per expand.
     */
    private BodyMarkingsPhotoClient getBodyMarkingsPhotoClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(BodyMarkingsPhotoClient.class);
    }

	/**
	 * Unwraps exactly one ContextWrapper level; a context nested deeper fails the cast.
	 */
	private DashboardActivity getContext() {
		return (this.context instanceof DashboardActivity) ? (DashboardActivity) this.context: (DashboardActivity) ((ContextWrapper)this.context).getBaseContext();
	}

    private FragmentManager getFragmentManager() {
        if (getActivity() != null) {
            return getActivity().getFragmentManager();
        } else {
            return null;
        }
    }

    // Always at least one row, so an empty group can show its "no data" row
    private int getPhotoChildrenCount(int groupPosition) {
        Integer cc = 0;
        BodyMarkingsDisplay parent = (BodyMarkingsDisplay) getGroup(groupPosition);
        if (parent == null) {
            return 1;
        }
        if (bodyMarkingsChildren == null) {
            return 1;
        }
        // Each guard returns 1, so a group that was never loaded reports one row here;
        // getChildrenCount tests the same conditions first and reports zero instead. A cached list
        // of 3 photos gives 3, and an empty one gives 1.
        if (bodyMarkingsChildren.get(parent.referenceKey.id) == null) {
            return 1;
        }
        cc = bodyMarkingsChildren.get(parent.referenceKey.id).list.size();
        return cc == 0 ? 1 : cc;
    }

    /**
     * Fetches one marking's photos for the currently selected offender. It returns without any
     * request if the marking has no key or no offender is selected.
     */
    private void load(final int parentPosition, final boolean isExpanded) {
        final BodyMarkingsDisplay bodyMarkingDisplayInfo = (BodyMarkingsDisplay) getGroup(parentPosition);
        if (bodyMarkingDisplayInfo.referenceKey == null || utilityService.getSelectedOffenderInformation() == null) return;
        getBodyMarkingsPhotoClient().ListBySourceTypeBySourceId(utilityService.getSelectedOffenderInformation().offenderCode, bodyMarkingDisplayInfo.referenceKey.id)
                .enqueue(new ErrorHandlingCallback<BodyMarkingsPhotoListContainer>() {
            @Override
            public void success(BodyMarkingsPhotoListContainer value) {
                // Responses that arrive after the activity is gone are dropped, as are null
                // bodies, and in both cases the cache keeps its previous list.
                if (getActivity() == null) {
                    return;
                }
                if (value == null) {
                    return;
                }
                // Caching before expanding matters: expandGroup makes the list view call
                // getChildrenCount and getChildView, which both read this map.
                bodyMarkingsChildren.put(bodyMarkingDisplayInfo.referenceKey.id, value);
                // The expand button only calls load with isExpanded false, so that path always
                // expands; a caller passing true would refresh the cache and then collapse.
                if (isExpanded) {
                    listView.collapseGroup(parentPosition);
                } else {
                    listView.expandGroup(parentPosition);
                }
            }
        });
    }

    /**
     * Unlike getPhotoChildrenCount, this reports the real state: an empty cached list (size 0)
     * gives false here, while the count gives 1.
     */
    private boolean photoChildrenExist(final int groupPosition) {
        Integer cc = 0;
        BodyMarkingsDisplay parent = (BodyMarkingsDisplay) getGroup(groupPosition);
        if (parent == null) {
            return false;
        }
        if (bodyMarkingsChildren == null) {
            return false;
        }
        if (bodyMarkingsChildren.get(parent.referenceKey.id) == null) {
            return false;
        }
        cc = bodyMarkingsChildren.get(parent.referenceKey.id).list.size();
        return cc > 0;
    }

    /**
     * The manager passed to the constructor acts only as a switch: if it was null nothing is
     * shown, and otherwise it is replaced by the activity's fragment manager.
     */
    private void showDialog(String dialogTag, DialogFragment dialog) {
        if (manager == null) {
            return;
        }
        manager = getContext().getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Any fragment already under the tag is removed in the same transaction, and the
        // transaction goes on the back stack, so Back pops the dialog.
        Fragment prev = manager.findFragmentByTag(dialogTag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if (prev == null || prev.getTag() != dialogTag) {
            dialog.show(ft, dialogTag);
        }
    }

	/* BaseExpandableListAdapter overrides */
	/* view of parent items that will display as a list of content */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		// Views are looked up and stored in a ViewHolder only when a new row is inflated; a
		// recycled convertView reuses its tag.
		if(convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.coreoffenderinfo_bodymarkings_display_list_item, null);
			ViewHolder tempHolder = new ViewHolder();
			tempHolder.bodyMarkingTypeTextView = (TextView) convertView.findViewById(R.id.bodyMarkingTypeTextView);
			tempHolder.bodyMarkingLocationTextView = (TextView) convertView.findViewById(R.id.bodyMarkingLocationTextView);
			tempHolder.bodyMarkingColorTextView = (TextView) convertView.findViewById(R.id.bodyMarkingColorTextView);
			tempHolder.bodyMarkingQualityTextView = (TextView) convertView.findViewById(R.id.bodyMarkingQualityTextView);
			tempHolder.bodyMarkingDescriptionTextView = (TextView) convertView.findViewById(R.id.bodyMarkingDescriptionTextView);
			tempHolder.expandChildButtonSection = (LinearLayout) convertView.findViewById(R.id.expandChildButtonSection);
			tempHolder.expandChildButton = (Button) convertView.findViewById(R.id.expandChildButton);
			tempHolder.bodyMarkingsPhotoSection = (LinearLayout) convertView.findViewById(R.id.bodyMarkingsPhotoSection);
			tempHolder.existingChildItemsSection = (LinearLayout) convertView.findViewById(R.id.existingChildItemsSection);
			tempHolder.dataSection =(HorizontalFlowLayout) convertView.findViewById(R.id.dataSection);
			convertView.setTag(tempHolder);
		}
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Content and listeners are bound again on every call, because a recycled row may last
        // have shown a different marking.
        final BodyMarkingsDisplay bodyMarking = parentList.get(groupPosition);
        final ReferenceKey referenceKey = bodyMarking.referenceKey;
		holder.bodyMarkingTypeTextView.setText(bodyMarking.bodyMarkingType);
        holder.bodyMarkingLocationTextView.setText(bodyMarking.bodyMarkingLocation);
        holder.bodyMarkingColorTextView.setText(bodyMarking.bodyMarkingColor);
        holder.bodyMarkingQualityTextView.setText(bodyMarking.bodyMarkingQuality);
		holder.bodyMarkingDescriptionTextView.setText(bodyMarking.bodyMarkingDescription);
		holder.dataSection.setOnClickListener(BodyMarkings_OnClick(holder, referenceKey));
		holder.expandChildButtonSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.expandChildButton.performClick();
			}
		});

		// Even positions get the normal stroke and odd ones the alternate, so group 0 is normal,
		// group 1 alternate and group 2 normal again.
		holder.expandChildButtonSection.setBackgroundColor(this.context.getApplicationContext().getResources().getColor(groupPosition % 2 == 0 ? R.color.normal_stroke : R.color.alternate_stroke));

		holder.dataSection.setBackgroundResource(groupPosition % 2 == 0 ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);
        // Captured on every bind; load's callback, the collapse branch below and onGroupExpanded
        // all use this reference.
        listView = (ExpandableListView) parent;
        // Returning true consumes taps on the group row itself, so groups open and close only
        // through the expand button.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v,
                                        final int groupPosition, final long id)
            {
                return true;
            }
        });


		holder.expandChildButtonSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.expandChildButton.performClick();
			}
		});
		// isExpanded is the state when this row was bound; expanding or collapsing redraws the
		// group row, which refreshes the captured value.
		holder.expandChildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A collapsed group reloads its photos from the server on every expand, so the
				// children always show a fresh list; collapsing needs no request.
				if (!isExpanded) {
					load(groupPosition, isExpanded);
				} else {
                    listView.collapseGroup(groupPosition);
				}
			}
		});
		// set the collapsed/expanded image
		if (isExpanded) {
			holder.expandChildButton.setBackgroundResource(R.drawable.icon_expandminus);
			holder.expandChildButton.setText("-");
		} else {
			holder.expandChildButton.setBackgroundResource(R.drawable.icon_expand);
			holder.expandChildButton.setText("+");
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// getChild returns null both for a missing photo and for an empty or unloaded group, so
		// item is null for the single no-data row.
		final Map<String, Object> mapObject = this.getChild(groupPosition, childPosition);
		BodyMarkingsPhotoDisplay item = null;
		if (mapObject != null) {
			item = (BodyMarkingsPhotoDisplay) mapObject.get("BodyMarkingsPhoto");
		}
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call instead of reusing convertView, so each child gets
		// a fresh holder and fresh listeners.
		convertView = inflater.inflate(R.layout.coreoffenderinfo_bodymarkingphotos_display_list_item, parent, false);
		ChildViewHolder tempHolder = new ChildViewHolder();
		tempHolder.dataSection =(HorizontalFlowLayout) convertView.findViewById(R.id.dataSection);
		tempHolder.photosNoDataFound = (TextView) convertView.findViewById(R.id.photosNoDataFound);
		tempHolder.photosNoDataFoundSection = (LinearLayout) convertView.findViewById(R.id.photosNoDataFoundSection);
		tempHolder.bodyMarkingsPhotoSection = (LinearLayout) convertView.findViewById(R.id.bodyMarkingsPhotoSection);
		tempHolder.emptyPhotosHeaderSection = (LinearLayout) convertView.findViewById(R.id.emptyPhotosHeaderSection);
		tempHolder.emptyPhotosSection = (LinearLayout) convertView.findViewById(R.id.emptyPhotosSection);
		tempHolder.emptyPhotosNoDataFoundSection = (LinearLayout) convertView.findViewById(R.id.emptyPhotosNoDataFoundSection);
		tempHolder.photosHeaderSection = (LinearLayout) convertView.findViewById(R.id.photosHeaderSection);
		tempHolder.fileNameTextView = (TextView) convertView.findViewById(R.id.fileNameTextView);
		tempHolder.photoDateTextView = (TextView) convertView.findViewById(R.id.photoDateTextView);
        tempHolder.commentsTextView = (TextView) convertView.findViewById(R.id.commentsTextView);
		convertView.setTag(tempHolder);
		final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        final BodyMarkingsDisplay bodyMarkingsDisplay = (BodyMarkingsDisplay) this.getGroup(groupPosition);
		if (item == null) {
			holder.bodyMarkingsPhotoSection.setVisibility(View.GONE);
		} else {
			// The photo's reference id becomes the view id, which BodyMarkingPhoto_OnClick reads
			// back as the photo id.
			holder.dataSection.setId((int) item.referenceKey.id);
			holder.dataSection.setOnClickListener(BodyMarkingPhoto_OnClick(holder, bodyMarkingsDisplay.referenceKey));
			holder.dataSection.setBackgroundResource(childPosition % 2 == 0 ? R.drawable.icon_data_row_secondary : R.drawable.icon_data_row_secondary_alternate);
			holder.fileNameTextView.setText(item.originalFileName);
			holder.photoDateTextView.setText(item.userFileDateFormat);
            holder.commentsTextView.setText(item.comments);
		}
		// The photo column header appears only above the first child row.
		holder.photosHeaderSection.setVisibility(childPosition == 0 ? View.VISIBLE  : View.GONE);
        // The no-data message shows only when the group has no photos and the row lies within the
        // count. With an empty cached list the count is 1, so child 0 shows the message.
        if (photoChildrenExist(groupPosition) || (childPosition >= getPhotoChildrenCount(groupPosition))) {
			holder.photosNoDataFoundSection.setVisibility(View.GONE);
		} else {
			holder.photosNoDataFoundSection.setVisibility(View.VISIBLE);
		}
		// These disabled-style backgrounds follow the group's parity, not the child's, matching
		// the group row's alternation.
		holder.emptyPhotosHeaderSection.setBackgroundResource(groupPosition % 2 == 0 ? R.drawable.icon_data_row_selection_disabled :R.drawable.icon_data_row_alternate_selection_disabled);
		holder.emptyPhotosSection.setBackgroundResource(groupPosition % 2 == 0 ? R.drawable.icon_data_row_selection_disabled :R.drawable.icon_data_row_alternate_selection_disabled);
		holder.emptyPhotosNoDataFoundSection.setBackgroundResource(groupPosition % 2 == 0 ? R.drawable.icon_data_row_selection_disabled :R.drawable.icon_data_row_alternate_selection_disabled);
		holder.photosNoDataFound.setBackgroundResource(R.drawable.icon_data_row_secondary_selection_disabled);
		return convertView;
	}

    @Override
	public Map<String, Object> getChild(int groupPosition, int childPosition) {
		BodyMarkingsDisplay parent = (BodyMarkingsDisplay) this.getGroup(groupPosition);
		Map<String, Object> map = new HashMap<>();
        if (parent == null) {
            map.put("BodyMarkingsPhoto", null);
            return null;
        }
        if (bodyMarkingsChildren == null) {
            map.put("BodyMarkingsPhoto", null);
            return null;
        }
        if (bodyMarkingsChildren.get(parent.referenceKey.id) == null) {
            map.put("BodyMarkingsPhoto", null);
            return null;
        }
        if ((photoChildrenExist(groupPosition)) && (childPosition < getPhotoChildrenCount(groupPosition)) && (0 < bodyMarkingsChildren.get(parent.referenceKey.id).list.size())) {
            map.put("BodyMarkingsPhoto", bodyMarkingsChildren.get(parent.referenceKey.id).list.get(childPosition));
        } else {
            map.put("BodyMarkingsPhoto", null);
        }
        return map.get("BodyMarkingsPhoto") != null ? map : null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        Integer cc = 0;
        BodyMarkingsDisplay parent = (BodyMarkingsDisplay) this.getGroup(groupPosition);
        if (parent == null) {
            return cc;
        }
        if (bodyMarkingsChildren == null) {
            return cc;
        }
        if (bodyMarkingsChildren.get(parent.referenceKey.id) == null) {
            return cc;
        }
        cc = getPhotoChildrenCount(groupPosition);
        return cc;
	}

    public DashboardActivity getDashboardActivity() {
        return getActivity();
    }

	@Override
	public Object getGroup(int groupPosition) {
		// Positions outside the list throw from List.get rather than returning null, so callers'
		// null checks only catch null elements.
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Scrolls the newly expanded group to the top through setSelectedGroup; this requires
		// listView to have been set by getGroupView.
		super.onGroupExpanded(groupPosition);
		this.listView.setSelectedGroup(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Group and child ids are simply their positions.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Views of one photo row, filled in getChildView; the holder is also passed to
     * BodyMarkingPhoto_OnClick.
     */
    public static class ChildViewHolder {
		LinearLayout photosHeaderSection;
        TextView fileNameTextView;
        TextView photoDateTextView;
        TextView commentsTextView;
        LinearLayout bodyMarkingsPhotoSection;
        HorizontalFlowLayout dataSection;
        TextView photosNoDataFound;
        LinearLayout photosNoDataFoundSection;
		LinearLayout emptyPhotosHeaderSection;
		LinearLayout emptyPhotosSection;
		LinearLayout emptyPhotosNoDataFoundSection;

	}

    /**
     * Views of one marking row, stored as the row's tag so that recycled rows skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        TextView bodyMarkingTypeTextView;
        TextView bodyMarkingLocationTextView;
        TextView bodyMarkingColorTextView;
        TextView bodyMarkingQualityTextView;
        TextView bodyMarkingDescriptionTextView;
        LinearLayout expandChildButtonSection;
        Button expandChildButton;
        LinearLayout bodyMarkingsPhotoSection;
        LinearLayout existingChildItemsSection;
        HorizontalFlowLayout dataSection;
    }

    /**
     * As an inner class, its handlers reach the adapter's context and activity. The private
     * constructor limits subclassing to code inside this adapter, such as load's anonymous
     * callback, which only has to implement success.
     */
    public abstract class ErrorHandlingCallback<T> implements Callback<T> {

        private ErrorHandlingCallback() {}

        @Override
        public void error(Throwable t) {
            // Shows the throwable's message in a long toast; no other recovery is attempted.
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void validationError(ValidationException value) {
            ValidationExceptionDialog.show(getActivity(), value);
        }

        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException value) {
            // Shows nothing when the exception carries no messages; otherwise it shows the
            // messages' toString form in a long toast.
            if (value.getMessages() != null) {
                Toast.makeText(context, value.getMessages().toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
