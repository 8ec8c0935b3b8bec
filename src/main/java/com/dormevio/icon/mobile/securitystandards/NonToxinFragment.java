/*
 * Lists the selected offender's non-toxin security-standard records within a start and end date
 * range, which defaults to the past year up to today. refresh checks for a selected offender and
 * calls search. search validates the fields under rootSection, turns the date box text into dates,
 * queries the client, and on success fills the list and shows either the offender's first record
 * date or a not-found message. Searches run on view creation, offender change, the refresh and
 * binoculars buttons, refreshScreen, and a "refresh" message from the add/edit dialog.
 */
package com.dormevio.icon.mobile.securitystandards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Call;
import com.dormevio.web.ClientFactory;

import org.joda.time.DateTime;

public class NonToxinFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout rootSection;

	private IconDateBox startDateEditText;
	private IconDateBox endDateEditText;

	private ListView existingItemsListView;
	private TextView noDateFound;
	private TextView dateMessage;

	private boolean refresh = false;

	/**
	 * Set to true only by a successful search. Nothing here resets it before a search, so a
	 * rejected or failed search keeps the earlier value.
	 */
	private boolean isLoaded = false;
	private static final FormatService formatService = new FormatService();
	private static final ValidateService validateService = new ValidateService();

	private void addButton_onClick(View view) {
		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		if (selectedOffenderInformation != null)
			showAddEdit(selectedOffenderInformation.offenderCode, 0);
		else
			showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
	}

	private void binocularsButton_onClick(View view) {
		// The list is cleared first, so old rows are gone even if validation then fails or the
		// request errors.
		existingItemsListView.setAdapter(null);
		refresh();
	}

	private NonToxinClient getNonToxinClient() {
		return new ClientFactory.Builder()
				.baseUrl(utilityService.getRootURL())
				.addSuccessInterceptor(new AndroidInterceptor(getActivity()))
				.context(getActivity())
				.build()
				.create(NonToxinClient.class);
	}

	/**
	 * search repeats the offender check because the dismiss handler calls it directly, without
	 * going through here.
	 */
	private void refresh() {
		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		if (selectedOffenderInformation == null)
			showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
		else
			search();
	}

	private void search() {
		dismissKeyboard();
		// When a field is invalid, validate has already shown the alert and cleared the list, and
		// no request is sent.
		if (!validate()) return;

		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		if (selectedOffenderInformation == null) {
			showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
			return;
		}
		showProgress(true);
		NonToxinClient client = getNonToxinClient();
		// The range sent is whatever text the date boxes currently hold, converted by formatDate.
		Call<NonToxinListContainer> call = client.SearchByOffenderCode(selectedOffenderInformation.offenderCode,
				formatService.formatDate(startDateEditText.getDateEditText().getText().toString()),
				formatService.formatDate(endDateEditText.getDateEditText().getText().toString()));
		call.enqueue(new FragmentBase.ErrorHandlingCallback<NonToxinListContainer>() {
			@Override
			public void success(NonToxinListContainer results) {
				showProgress(false);
				// When the fragment is detached or the response is null, the progress indicator is
				// still hidden, but the list and messages are left untouched.
				if (getActivity() == null || results == null) return;
				NonToxinDisplayAdapter existingItemsAdapter = new NonToxinDisplayAdapter(getActivity(), R.layout.securitystandards_nontoxindisplay_list_item, results.display);
				existingItemsListView.setAdapter(existingItemsAdapter);
				// With no first record date, only the not-found text shows. Otherwise, only the
				// message shows, reading "Offender's first record is dated " plus the formatted
				// date and a period.
				if (results.firstConductedDate == null) {
					dateMessage.setVisibility(View.GONE);
					noDateFound.setVisibility(View.VISIBLE);
				} else {
					dateMessage.setVisibility(View.VISIBLE);
					noDateFound.setVisibility(View.GONE);
					dateMessage.setText("Offender's first record is dated " + formatService.formatDate(results.firstConductedDate) + ".");
				}
				isLoaded = true;
			}
		});
	}

	/**
	 * Unlike the movements screen, this does not check for a selected offender; both callers check
	 * it first.
	 */
	private void showAddEdit(String offenderCode, int id) {
		NonToxinAddEditFragment addEditFragment = new NonToxinAddEditFragment().initialize(new DialogFragmentDismissHandler(), offenderCode, id);
		showDialog("addEdit", addEditFragment);
	}

	private boolean validate() {
		String message;
		// Old alert markers are cleared before validating, so only current errors show. An empty
		// message means every field passed.
		validateService.clearAlerts(rootSection);
		message = ValidateService.validateFields(rootSection);

		if (!message.equals("")) {
			showCustomAlert(getActivity(), message);
			existingItemsListView.setAdapter(null);
			return false;
		}
		return true;
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.binocularsButton:
				binocularsButton_onClick(view);
				break;
			case R.id.addButton:
				addButton_onClick(view);
				break;
			case R.id.refreshButton:
				refresh();
				break;
			case R.id.closeButton:
				closeScreen();
				break;
			// Taps on the two date boxes, which are registered with this listener, land here and
			// clear the listed rows until the next search.
			default:
				existingItemsListView.setAdapter(null);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.securitystandards_nontoxin, container, false);

		/*Layouts*/
		rootSection = (RelativeLayout) view.findViewById(R.id.rootSection);

		/*Fields*/
		startDateEditText = (IconDateBox) view.findViewById(R.id.startDateEditText);
		endDateEditText = (IconDateBox) view.findViewById(R.id.endDateEditText);

		existingItemsListView = (ListView) view.findViewById(R.id.existingItemsListView);
		noDateFound = (TextView) view.findViewById(R.id.noDateFound);
		dateMessage = (TextView) view.findViewById(R.id.dateMessage);

		existingItemsListView.setOnItemClickListener(this);

		/*Buttons*/
		endDateEditText.getBinocularsButton().setOnClickListener(this);
		view.findViewById(R.id.startDateEditText).setOnClickListener(this);
		view.findViewById(R.id.endDateEditText).setOnClickListener(this);
		view.findViewById(R.id.addButton).setOnClickListener(this);
		view.findViewById(R.id.refreshButton).setOnClickListener(this);
		view.findViewById(R.id.closeButton).setOnClickListener(this);

		// The end date defaults to today and the start date to the same day one year earlier.
		endDateEditText.getDateEditText().setText(formatService.formatDate(DateTime.now()));
		DateTime startDate = DateTime.now().minusYears(1);
		startDateEditText.getDateEditText().setText(formatService.formatDate(startDate));

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NonToxinDisplay nonToxinDisplay = (NonToxinDisplay) parent.getItemAtPosition(position);
		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
		// Opens the tapped record by its referenceKey.id, but only when both the row and a
		// selected offender exist.
		if (nonToxinDisplay != null && selectedOffenderInformation != null)
			showAddEdit(selectedOffenderInformation.offenderCode, nonToxinDisplay.referenceKey.id);
	}

	@Override
	public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
		super.onSelectedOffenderInformationChanged(event);
		refresh();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Searching here ensures the date boxes, list and message views are already assigned.
		refresh();
	}

	@Override
	public void refreshScreen() {
		if (getActivity() == null) return;
		refresh();
	}

	@Override
	public void setLoaded(boolean loaded) {
		isLoaded = loaded;
	}

	/**
	 * An inner, non-static class, so it can call this fragment's search and read getActivity and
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
			// Only the text "refresh" triggers a new search over the current date range. The
			// refresh flag is set only for the duration of that call.
			if (message.equals("refresh")) {
				refresh = true;
				search();
				refresh = false;
			}
		}
	}

}
