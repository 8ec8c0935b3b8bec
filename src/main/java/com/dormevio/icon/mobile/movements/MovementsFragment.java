/*
 * Shows the selected offender's movement records in a list, with the offender's commitment
 * indicator above it. refresh reads the shared selected-offender information and passes its
 * offender code to load. load posts the request through a client built for that call, shows the
 * progress indicator, and on success installs a new adapter and marks the screen loaded. Loading
 * runs when the view is created, when the selected offender changes, from the refresh button or
 * refreshScreen, and when the add/edit dialog's dismiss handler receives "refresh". The add button
 * and row taps open that dialog with id 0 for a new record or the tapped row's reference key id.
 */
package com.dormevio.icon.mobile.movements;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Call;
import com.dormevio.web.ClientFactory;

public class MovementsFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView commitmentIndicatorTextView;
	private ListView existingItemsListView;

	/**
	 * Reported through the base class's isLoaded and setLoaded. refresh clears it first, and only
	 * a successful, non-null response sets it back to true.
	 */
	private boolean isLoaded = false;

	/**
	 * Id 0 asks the add/edit dialog for a new record. Without a selected offender, the user gets
	 * an alert and no dialog opens.
	 */
	private void addButton_onClick(View view) {
		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		if (selectedOffenderInformation != null)
			showAddEdit(selectedOffenderInformation.offenderCode, 0);
		else
			showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
	}

	/**
	 * A fresh client is built on every call, so the root URL is read from utilityService at
	 * request time rather than cached.
	 */
	private MovementsClient getMovementsClient() {
		return new ClientFactory.Builder()
				.baseUrl(utilityService.getRootURL())
				.addSuccessInterceptor(new AndroidInterceptor(getActivity()))
				.context(getActivity())
				.build()
				.create(MovementsClient.class);
	}

	private void load(String offenderCode) {
		showProgress(true);
		Call<MovementsListContainer> call = getMovementsClient().EnumerateDisplayByOffenderCode(offenderCode);
		call.enqueue(new ErrorHandlingCallback<MovementsListContainer>() {
			@Override
			public void success(MovementsListContainer results) {
				showProgress(false);
				// The fragment may be detached by the time the callback runs. In that case, or if
				// the response is null, the previous adapter and text stay as they are and
				// isLoaded keeps its prior value.
				if (getActivity() == null || results == null) return;
				MovementsDisplayAdapter existingItemsAdapter = new MovementsDisplayAdapter(getActivity(),
						R.layout.common_domainreferencemodel_spinner_item, results.list);
				existingItemsListView.setAdapter(existingItemsAdapter);
				commitmentIndicatorTextView.setText("Commitment Ind: " + results.commitmentIndicator);
				isLoaded = true;
			}
		});
	}

	/**
	 * isLoaded is reset before the offender check, so a missing offender leaves the screen
	 * reported as not loaded.
	 */
	private void refresh() {
		isLoaded = false;
		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		if (selectedOffenderInformation == null)
			showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
		else
			load(selectedOffenderInformation.offenderCode);
	}

	private void refreshButton_onClick(View view) {
		refresh();
	}

	private void showAddEdit(String offenderCode, int id) {
		// The dialog opens only if ensureOffenderSelected passes. The handler passed to it lets
		// the dialog request a reload of this list when it closes.
		if (utilityService.ensureOffenderSelected(getActivity(), getView())) {
			MovementsAddEditFragment movementsAddEditFragment = new MovementsAddEditFragment().initialize(new DialogFragmentDismissHandler(), offenderCode, id);
			utilityService.showDialog(this, "addEdit", movementsAddEditFragment);
		}
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public void onClick(View view) {
		// Clicks from ids other than the three registered buttons are ignored.
		switch (view.getId()) {
			case R.id.addButton:
				addButton_onClick(view);
				break;
			case R.id.refreshButton:
				refreshButton_onClick(view);
				break;
			case R.id.closeButton:
				closeScreen();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.movements, container, false);

		/*List controls*/
		existingItemsListView = (ListView) view.findViewById(R.id.existingItemsListView);
		existingItemsListView.setOnItemClickListener(this);

		/*Buttons*/
		view.findViewById(R.id.addButton).setOnClickListener(this);
		view.findViewById(R.id.refreshButton).setOnClickListener(this);
		view.findViewById(R.id.closeButton).setOnClickListener(this);

		commitmentIndicatorTextView = (TextView) view.findViewById(R.id.commitmentIndicatorTextView);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's referenceKey.id becomes the id of the record opened for editing.
		MovementsDisplay moveDisplay = (MovementsDisplay) parent.getItemAtPosition(position);
		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		if (moveDisplay != null && selectedOffenderInformation != null)
			showAddEdit(selectedOffenderInformation.offenderCode, moveDisplay.referenceKey.id);
	}

	@Override
	public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
		super.onSelectedOffenderInformationChanged(event);
		refresh();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts here rather than in onCreateView, because by now the list and text view
		// fields are assigned and the success callback can use them.
		refresh();
	}

	@Override
	public void refreshScreen() {
		// Skipped while detached, since refresh uses getActivity for its alert.
		if (getActivity() == null) return;
		refresh();
	}

	@Override
	public void setLoaded(boolean loaded) {
		isLoaded = loaded;
	}

	/**
	 * An inner, non-static class, so it can reach this fragment's load, getActivity and
	 * utilityService. The private constructor means only this fragment creates it.
	 */
	public class DialogFragmentDismissHandler extends Handler {
		private DialogFragmentDismissHandler() {}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns unless there is a message object, an attached activity and a selected
			// offender.
			if (msg == null || msg.obj == null || getActivity() == null || utilityService == null | utilityService.getSelectedOffenderInformation() == null) return;
			String message = msg.obj.toString();
			// Only the text "refresh" triggers a reload. It calls load directly, so isLoaded is
			// not reset first.
			if (message.equals("refresh")) {
				SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
				load(selectedOffenderInformation.offenderCode);
			}
		}
	}

}
