/*
 * Shows one offender's charge in a dialog, either an existing charge loaded from the server or a
 * blank new one, and reports back to the caller when the dialog closes. A caller sets the handler,
 * offender code and charge id with initialize; onCreateView binds every field and wires the
 * spinner listeners; onViewCreated then calls refreshScreen, whose Load request fills the
 * spinners, selects the charge's crime codes, lists its behavior codes and, for an existing
 * charge, copies it into the views through scatter. Several spinner listeners keep the last
 * adapter they saw, so the selection that comes from filling a spinner is not handled as a user's
 * choice. Closing the dialog any way other than the cancel button sends a "refresh" message to the
 * handler.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.CrimeCodeDomainReferencePlus;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.Hashtable;

/**
 * A dialog whose fields are mostly display-only: checkboxes are disabled after loading, and an
 * existing charge has its edit section disabled as soon as loading starts.
 */
public class ChargesAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

	/**
	 * Static, so every instance of this dialog uses the same formatter for dates, date-times and
	 * integers.
	 */
	private final static FormatService formatService = new FormatService();
	/**
	 * Null until a Load succeeds, and refreshScreen only starts a load while it is null. It then
	 * holds the server's charge for an existing id, or a new empty ChargesModel for id 0.
	 */
	private ChargesModel chargesModel;
	private ScrollView addEditSection;
	private IconDateBox offenseDateEditText;
	private IconDateBox arrestDateEditText;
	private IconTextView tentativeDischargeDateEditText;
	private IconTextView minimumParoleDateEditText;
	private IconDateBox supervisionDischargeDateEditText;
	private IconSpinner endReasonSpinner;
	private IconTextView sentenceEndDateMessage;
	private IconDateBox sentenceEndDateEditText;
	private IconSpinner jurisdictionTypeSpinner;
	private IconSpinner jurisdictionSpinner;
	private IconSpinner existingCauseNumberSpinner;
	private IconEditText causeNumberEditText;
	private IconEditText chargeCountEditText;
	private LinearLayout chargeCountLinearLayout;
	private IconSpinner originalCrimeCodeSpinner;
	private IconTextView originalDescriptionTextView;
	private IconTextView originalClassTextView;
	private IconTextView originalTypeSubtypeTextView;
	private IconCheckBox activeCheckBox;
	private IconCheckBox mostSeriousChargeCheckBox;
	private IconCheckBox leadChargeCheckBox;
	private IconEditText commentsEditText;
	private IconEditText pSICommentsEditText;
	private LinearLayout mandatoryMinimumLinearLayout;
	private IconCheckBox waivedMandatoryMinimumCheckbox;
	private LinearLayout enhancedMayApplyLinearLayout;
	private IconSpinner convictingCrimeCodeSpinner;
	private IconTextView convictingDescriptionTextView;
	private IconTextView convictingClassTextView;
	private IconTextView convictingTypeSubtypeTextView;
	private IconTextView enhancedDescriptionTextView;
	private IconTextView enhancedClassTextView;
	private IconTextView enhancedTypeSubtypeTextView;
	private IconSpinner enhancedCrimeCodeSpinner;
	private IconSpinner mandatoryCrimeCodeSpinner;
	private IconTextView mandatoryDescriptionTextView;
	private IconTextView mandatoryClassTextView;
	private IconTextView mandatoryTypeSubtypeTextView;
	private TableLayout  selectedBehaviorListSection;
	private Button deleteButton;
	private IconTextView enteredByTextView;
	private IconTextView enteredDateTextView;
	/**
	 * Set to true only by the cancel button and reset in onCreateView; onDismiss reads it to
	 * decide whether the caller is told to refresh.
	 */
	private Boolean cancelled = false;
	private String offenderCode;
	/**
	 * Zero means a new charge: the success callback then sets new-charge defaults instead of
	 * showing stored values, and delete is disabled. A positive id also locks the edit section
	 * while loading.
	 */
	private int chargesId;
	/**
	 * Receives the "refresh" message on dismissal; may be null, in which case no message is sent.
	 */
	private Handler handler;
	/**
	 * Becomes true only at the end of a Load callback that had both an activity and a container.
	 * It is passed on to the entered-by and offender-image click handlers.
	 */
	private boolean isLoaded = false;

	/**
	 * Stores what refreshScreen sends in its Load request, so it has to run before the view is
	 * created. It returns this so it can be chained after construction.
	 */
	public ChargesAddEditFragment initialize(Handler handler, String offenderCode, int id) {
		this.handler = handler;
		this.offenderCode = offenderCode;
		this.chargesId = id;

		return this;
	}
	
	@Override
	public boolean isLoaded() {
	    return isLoaded;
	}

	@Override
	public void setLoaded(boolean flag) {
	    isLoaded = flag;

	}

	/**
	 * Runs for every dismissal. The message is skipped only when the cancel button set cancelled
	 * first; the caller can use the message to reload its own list.
	 */
	@Override
	public void onDismiss(DialogInterface unused) {
		super.onDismiss(unused);

		if (!cancelled) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = "refresh";
				handler.sendMessage(msg);
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setStyle(0, R.style.dialogFragmentStyle);
		// Resets the flag so a view created again starts out not cancelled, even if an earlier
		// cancel set it.
		cancelled = false;
		View view = inflater.inflate(R.layout.chargeinformation_charges_addedit, container, false);
		disableBackButton(view);
		// Each of these clicks goes to onClick, which picks the action by view id.
		view.findViewById(R.id.waivedMandatoryMinimumCheckbox).setOnClickListener(this);
		view.findViewById(R.id.offenderImageButton).setOnClickListener(this);
		view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
		deleteButton = (Button) view.findViewById(R.id.deleteButton);
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		chargeCountLinearLayout = (LinearLayout) view.findViewById(R.id.chargeCountLinearLayout);
		chargeCountEditText = (IconEditText) view.findViewById(R.id.chargeCountEditText);
		EditText chargeCountStartEditText = (EditText) view.findViewById(R.id.chargeCountStartEditText);
		EditText chargeCountCopiesEditText = (EditText) view.findViewById(R.id.chargeCountCopiesEditText);
		addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);
		offenseDateEditText = (IconDateBox) view.findViewById(R.id.offenseDateEditText);
		arrestDateEditText = (IconDateBox) view.findViewById(R.id.arrestDateEditText);
		tentativeDischargeDateEditText = (IconTextView) view.findViewById(R.id.tentativeDischargeDateEditText);
		minimumParoleDateEditText = (IconTextView) view.findViewById(R.id.minimumParoleDateEditText);
		supervisionDischargeDateEditText = (IconDateBox) view.findViewById(R.id.supervisionDischargeDateEditText);
		endReasonSpinner = (IconSpinner) view.findViewById(R.id.endReasonSpinner);
		LinearLayout sentenceEndDateLayout = (LinearLayout) view.findViewById(R.id.sentenceEndDateLayout);
		sentenceEndDateMessage = (IconTextView) view.findViewById(R.id.sentenceEndDateMessage);
		sentenceEndDateEditText = (IconDateBox) view.findViewById(R.id.sentenceEndDateEditText);
		jurisdictionTypeSpinner = (IconSpinner) view.findViewById(R.id.jurisdictionTypeSpinner);
		// After the initial fill, picking a jurisdiction type whose value is C or S, in either
		// case, asks the server for that type's jurisdictions and refills jurisdictionSpinner with
		// them. Any other value leaves the jurisdiction list as it is. Example: "c" sends
		// LoadJurisdictionCd("c", -1), while "F" sends nothing.
		jurisdictionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The adapter seen at the last selection. A new adapter means the spinner has just
			// been filled, so that one selection is skipped.
			Adapter initializedAdapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The first selection after an adapter is attached comes from filling the spinner
				if (initializedAdapter != parent.getAdapter()) {
					initializedAdapter = parent.getAdapter();
				} else {
					DomainValueStringAndDescriptionModel jurisdictionItem = (DomainValueStringAndDescriptionModel) jurisdictionTypeSpinner.getSelectedItem();

					if (jurisdictionItem.value.equalsIgnoreCase("C") || jurisdictionItem.value.equalsIgnoreCase("S")) {
						showProgress(true);
						getChargesClient(null).LoadJurisdictionCd(jurisdictionItem.value, -1).enqueue(new ErrorHandlingCallback<ChargesModelContainer>() {

							@Override
							public void success(ChargesModelContainer container) {
								showProgress(false);

								// The response can arrive after the dialog has been detached, so
								// the spinner is only filled while an activity is still present.
								if (getActivity() != null && container != null) {
									spinnerService.fillDomainReferenceSpinner(jurisdictionSpinner, container.jurisdictionCdList);
								}
							}
						});
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		// The listeners above read these fields only when a selection event fires, which happens
		// after this method has assigned them.
		jurisdictionSpinner = (IconSpinner) view.findViewById(R.id.jurisdictionSpinner);
		existingCauseNumberSpinner = (IconSpinner) view.findViewById(R.id.existingCauseNumberSpinner);
		// Copies the cause number of an existing case, picked by the user, into
		// causeNumberEditText, replacing whatever was typed there.
		existingCauseNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			Adapter initializedAdapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The first selection after an adapter is attached comes from filling the spinner
				// and the load, so a loaded charge keeps its own cause number.
				if (initializedAdapter != parent.getAdapter()) {
					initializedAdapter = parent.getAdapter();
					return;
				}
				@SuppressWarnings("rawtypes") Hashtable item = (Hashtable) existingCauseNumberSpinner.getSelectedItem();
				// Each entry is a Hashtable, and its "causeNumber" entry becomes the text of the
				// field.
				causeNumberEditText.getEditText().setText(item.get("causeNumber").toString());
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		causeNumberEditText = (IconEditText) view.findViewById(R.id.causeNumberEditText);
		originalCrimeCodeSpinner = (IconSpinner) view.findViewById(R.id.originalCrimeCodeSpinner);
		// Shows the picked original code's description, class and type/subtype. Unlike the skip
		// below, this happens on every selection, including the one that comes from filling the
		// spinner.
		originalCrimeCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			Adapter initializedAdapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				CrimeCodeDomainReferencePlus item = (CrimeCodeDomainReferencePlus) originalCrimeCodeSpinner.getSelectedItem();

				originalDescriptionTextView.getValueTextView().setText(item.offenseDescription);
				originalClassTextView.getValueTextView().setText(item.crimeCodeClass);
				originalTypeSubtypeTextView.getValueTextView().setText(item.offenseTypeSubTypeDisplay);
				// The first selection after an adapter is attached comes from filling the spinner
				// and the load, so a loaded charge keeps its own convicting code. A later choice is
				// mirrored into the convicting spinner by position, not by code. It matches the
				// same crime code only while both spinners hold the same list, as after
				// loadCrimeCode receives "originalCrimeCdList".
				if (initializedAdapter != parent.getAdapter()) {
					initializedAdapter = parent.getAdapter();
				} else {
					convictingCrimeCodeSpinner.setSelection(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				originalDescriptionTextView.getValueTextView().setText("");
				originalClassTextView.getValueTextView().setText("");
				originalTypeSubtypeTextView.getValueTextView().setText("");
			}
		});
		originalDescriptionTextView = (IconTextView) view.findViewById(R.id.originalDescriptionTextView);
		originalClassTextView = (IconTextView) view.findViewById(R.id.originalClassTextView);
		originalTypeSubtypeTextView = (IconTextView) view.findViewById(R.id.originalTypeSubtypeTextView);
		mandatoryMinimumLinearLayout = (LinearLayout) view.findViewById(R.id.mandatoryMinimumLinearLayout);
		LinearLayout mandatoryCrimeCodeLinearLayout = (LinearLayout) view.findViewById(R.id.mandatoryCrimeCodeLinearLayout);
		waivedMandatoryMinimumCheckbox = (IconCheckBox) view.findViewById(R.id.waivedMandatoryMinimumCheckbox);
		enhancedMayApplyLinearLayout = (LinearLayout) view.findViewById(R.id.enhancedMayApplyLinearLayout);
		convictingCrimeCodeSpinner = (IconSpinner) view.findViewById(R.id.convictingCrimeCodeSpinner);
		// Shows the picked convicting code's details and sets whether the mandatory-minimum and
		// enhanced sections are visible. A true flag shows a section, false hides it, and null
		// leaves it as it was. Example: mandatoryMinimumApplicable false with enhancedApplicable
		// null hides mandatory minimum and leaves the enhanced section unchanged.
		convictingCrimeCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				CrimeCodeDomainReferencePlus item = (CrimeCodeDomainReferencePlus) convictingCrimeCodeSpinner.getSelectedItem();

				convictingDescriptionTextView.getValueTextView().setText(item.offenseDescription);
				convictingClassTextView.getValueTextView().setText(item.crimeCodeClass);
				convictingTypeSubtypeTextView.getValueTextView().setText(item.offenseTypeSubTypeDisplay);

				if (item.mandatoryMinimumApplicable != null) {
					mandatoryMinimumLinearLayout.setVisibility(item.mandatoryMinimumApplicable ? View.VISIBLE : View.GONE);
				}

				if (item.enhancedApplicable != null) {
					enhancedMayApplyLinearLayout.setVisibility(item.enhancedApplicable ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				convictingDescriptionTextView.getValueTextView().setText("");
				convictingClassTextView.getValueTextView().setText("");
				convictingTypeSubtypeTextView.getValueTextView().setText("");
				// With nothing selected there is no code whose flags could apply, so both
				// dependent sections are hidden.
				mandatoryMinimumLinearLayout.setVisibility(View.GONE);
				enhancedMayApplyLinearLayout.setVisibility(View.GONE);
			}
		});
		convictingDescriptionTextView = (IconTextView) view.findViewById(R.id.convictingDescriptionTextView);
		convictingClassTextView = (IconTextView) view.findViewById(R.id.convictingClassTextView);
		convictingTypeSubtypeTextView = (IconTextView) view.findViewById(R.id.convictingTypeSubtypeTextView);
		enhancedDescriptionTextView = (IconTextView) view.findViewById(R.id.enhancedDescriptionTextView);
		enhancedClassTextView = (IconTextView) view.findViewById(R.id.enhancedClassTextView);
		enhancedTypeSubtypeTextView = (IconTextView) view.findViewById(R.id.enhancedTypeSubtypeTextView);
		enhancedCrimeCodeSpinner = (IconSpinner) view.findViewById(R.id.enhancedCrimeCodeSpinner);
		// An item with an empty offenseDescription counts as "no code": all three detail fields
		// then show "--", even when the item has a class or type. Example: description "" with
		// class "A" still shows "--" for the class.
		enhancedCrimeCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				CrimeCodeDomainReferencePlus item = (CrimeCodeDomainReferencePlus) enhancedCrimeCodeSpinner.getSelectedItem();

				if (!item.offenseDescription.equals(""))
					enhancedDescriptionTextView.getValueTextView().setText(item.offenseDescription);
				else
					enhancedDescriptionTextView.getValueTextView().setText("--");

				if (!item.offenseDescription.equals(""))
					enhancedClassTextView.getValueTextView().setText(item.crimeCodeClass);
				else
					enhancedClassTextView.getValueTextView().setText("--");

				if (!item.offenseDescription.equals(""))
					enhancedTypeSubtypeTextView.getValueTextView().setText(item.offenseTypeSubTypeDisplay);
				else
					enhancedTypeSubtypeTextView.getValueTextView().setText("--");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				enhancedDescriptionTextView.getValueTextView().setText("--");
				enhancedClassTextView.getValueTextView().setText("--");
				enhancedTypeSubtypeTextView.getValueTextView().setText("--");
			}
		});
		mandatoryCrimeCodeSpinner = (IconSpinner) view.findViewById(R.id.mandatoryCrimeCodeSpinner);
		// Follows the same rule as the enhanced spinner: an empty offenseDescription shows "--" in
		// all three mandatory-minimum fields.
		mandatoryCrimeCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				CrimeCodeDomainReferencePlus item = (CrimeCodeDomainReferencePlus) mandatoryCrimeCodeSpinner.getSelectedItem();

				if (!item.offenseDescription.equals(""))
					mandatoryDescriptionTextView.getValueTextView().setText(item.offenseDescription);
				else
					mandatoryDescriptionTextView.getValueTextView().setText("--");

				if (!item.offenseDescription.equals(""))
					mandatoryClassTextView.getValueTextView().setText(item.crimeCodeClass);
				else
					mandatoryClassTextView.getValueTextView().setText("--");

				if (!item.offenseDescription.equals(""))
					mandatoryTypeSubtypeTextView.getValueTextView().setText(item.offenseTypeSubTypeDisplay);
				else
					mandatoryTypeSubtypeTextView.getValueTextView().setText("--");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				mandatoryDescriptionTextView.getValueTextView().setText("--");
				mandatoryClassTextView.getValueTextView().setText("--");
				mandatoryTypeSubtypeTextView.getValueTextView().setText("--");
			}
		});
		mandatoryDescriptionTextView = (IconTextView) view.findViewById(R.id.mandatoryDescriptionTextView);
		mandatoryClassTextView = (IconTextView) view.findViewById(R.id.mandatoryClassTextView);
		mandatoryTypeSubtypeTextView = (IconTextView) view.findViewById(R.id.mandatoryTypeSubtypeTextView);
		selectedBehaviorListSection = (TableLayout) view.findViewById(R.id.selectedBehaviorListSection);
		activeCheckBox = (IconCheckBox) view.findViewById(R.id.activeCheckBox);
		mostSeriousChargeCheckBox = (IconCheckBox) view.findViewById(R.id.mostSeriousChargeCheckBox);
		leadChargeCheckBox = (IconCheckBox) view.findViewById(R.id.leadChargeCheckBox);
		commentsEditText = (IconEditText) view.findViewById(R.id.commentsEditText);
		pSICommentsEditText = (IconEditText) view.findViewById(R.id.pSICommentsEditText);
		enteredByTextView = (IconTextView) view.findViewById(R.id.enteredByTextView);
		enteredDateTextView = (IconTextView) view.findViewById(R.id.enteredDateTextView);
		TextView offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
		TextView offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);
		// The header needs a selected offender. Without one the screen is closed, but the view is
		// still returned.
		SelectedOffenderInformation selectedOffender = utilityService.getSelectedOffenderInformation();

		if (selectedOffender != null) {
			// The offender code is wrapped in bold markup. The name is also passed through
			// Html.fromHtml, so any markup it contains is rendered, not shown as text.
			offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffender.offenderCode + "</b>"));
			offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffender.name));
			utilityService.toggleOffenderAlerts(selectedOffender, view);
		} else {
			closeScreen();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts only once the view exists, so every field the callback writes to has been
		// assigned.
		this.refreshScreen();
	}

	/**
	 * Loads only while chargesModel is null. After a successful load, calling this again shows an
	 * alert instead of loading again. With no activity it does nothing.
	 */
	@Override
	public void refreshScreen() {
		if (getActivity() != null) {
			if (chargesModel == null) {
				showProgress(true);
				// The request runs asynchronously: the code after this call runs before the
				// response arrives, and the callback runs later.
				getChargesClient(null).Load(offenderCode, chargesId).enqueue(new ErrorHandlingCallback<ChargesModelContainer>() {

					@Override
					public void success(ChargesModelContainer container) {
						showProgress(false);

						if (getActivity() != null && container != null) {
							// Every spinner is filled before any index lookup below, because those
							// lookups search the spinners' current items.
							spinnerService.fillDomainReferenceSpinner(endReasonSpinner, container.chargeEndReasonList);
							spinnerService.fillDomainReferenceSpinner(jurisdictionSpinner, container.jurisdictionCdList);
							spinnerService.fillDomainValueStringAndDescriptionSpinner(jurisdictionTypeSpinner, container.jurisdictionCdTypeList, false);
							spinnerService.fillCrimeCodeDomainReferencePlusSpinner(originalCrimeCodeSpinner, container.originalCrimeCdList);
							spinnerService.fillCrimeCodeDomainReferencePlusSpinner(convictingCrimeCodeSpinner, container.convictingCrimeCdList);
							spinnerService.fillCrimeCodeDomainReferencePlusSpinner(enhancedCrimeCodeSpinner, container.enhancedCrimeCdList);
							spinnerService.fillCrimeCodeDomainReferencePlusSpinner(mandatoryCrimeCodeSpinner, container.mandatoryMinimumCrimeCdList);
							spinnerService.fillHashTableSpinner(existingCauseNumberSpinner, container.existingCauseNumberList);

							// These checkboxes are display-only for both new and existing charges;
							// only their checked state is set, by scatter or the new-charge
							// defaults.
							waivedMandatoryMinimumCheckbox.setEnabled(false);
							activeCheckBox.setEnabled(false);
							mostSeriousChargeCheckBox.setEnabled(false);
							leadChargeCheckBox.setEnabled(false);

							if (container.chargeDisplay.originalCrimeCdReferenceKey != null) {
								// The spinner position found for the key is also used as an index
								// into originalCrimeCdList, so both must list the same items in
								// the same order. Example: a key found at position 3 selects item
								// 3 and takes its description from list element 3.
								int originalIndex = spinnerService.getCrimeCodeDomainReferencePlusSpinnerSpinnerIndex(originalCrimeCodeSpinner, container.chargeDisplay.originalCrimeCdReferenceKey.id);
								originalCrimeCodeSpinner.setSelection(originalIndex);
								originalDescriptionTextView.getValueTextView().setText(container.originalCrimeCdList.get(originalIndex).offenseDescription);
								originalClassTextView.getValueTextView().setText(container.originalCrimeCdList.get(originalIndex).crimeCodeClass);
								originalTypeSubtypeTextView.getValueTextView().setText(container.originalCrimeCdList.get(originalIndex).offenseTypeSubTypeDisplay);
							}

							if (container.chargeDisplay.convictingCrimeCdReferenceKey != null && container.chargeDisplay.convictingCrimeCdReferenceKey.id != null) {
								// The same position-for-position rule holds between
								// convictingCrimeCodeSpinner and convictingCrimeCdList.
								int convictingIndex = spinnerService.getCrimeCodeDomainReferencePlusSpinnerSpinnerIndex(convictingCrimeCodeSpinner, container.chargeDisplay.convictingCrimeCdReferenceKey.id);
								convictingCrimeCodeSpinner.setSelection(convictingIndex);
								convictingDescriptionTextView.getValueTextView().setText(container.convictingCrimeCdList.get(convictingIndex).offenseDescription);
								convictingClassTextView.getValueTextView().setText(container.convictingCrimeCdList.get(convictingIndex).crimeCodeClass);
								convictingTypeSubtypeTextView.getValueTextView().setText(container.convictingCrimeCdList.get(convictingIndex).offenseTypeSubTypeDisplay);
							}

							// When a key is present, the spinner's listener fills the detail
							// fields after the selection. When it is absent, "--" is written here
							// directly.
							if (container.chargeDisplay.enhancedCrimeCdReferenceKey != null && container.chargeDisplay.enhancedCrimeCdReferenceKey.id != null) {
								int enhancedIndex = spinnerService.getCrimeCodeDomainReferencePlusSpinnerSpinnerIndex(enhancedCrimeCodeSpinner, container.chargeDisplay.enhancedCrimeCdReferenceKey.id);
								enhancedCrimeCodeSpinner.setSelection(enhancedIndex);
							} else {
								enhancedDescriptionTextView.getValueTextView().setText("--");
								enhancedClassTextView.getValueTextView().setText("--");
								enhancedTypeSubtypeTextView.getValueTextView().setText("--");
							}

							if (container.chargeDisplay.mandatoryMinimumCrimeCdReferenceKey != null && container.chargeDisplay.mandatoryMinimumCrimeCdReferenceKey.id != null) {
								int mandatoryIndex = spinnerService.getCrimeCodeDomainReferencePlusSpinnerSpinnerIndex(mandatoryCrimeCodeSpinner, container.chargeDisplay.mandatoryMinimumCrimeCdReferenceKey.id);
								mandatoryCrimeCodeSpinner.setSelection(mandatoryIndex);
							} else {
								mandatoryDescriptionTextView.getValueTextView().setText("--");
								mandatoryClassTextView.getValueTextView().setText("--");
								mandatoryTypeSubtypeTextView.getValueTextView().setText("--");
							}

							// A null list adds nothing; an empty list adds one message line;
							// otherwise each code gets its own row with a single ellipsized line.
							if(container.selectedBehaviorCodeList != null) {
								int listCount = container.selectedBehaviorCodeList.size();

							    if(listCount == 0) {
									TextView behvaiorCode = new TextView(getActivity());
									behvaiorCode.setText("No Offense Behavior Codes found.");
									selectedBehaviorListSection.addView(behvaiorCode);
							    }  else {
								    // Rows are added after anything the section already holds, not
								    // in place of it.
								    for(int i = 0; i < listCount; i++) {
									TableRow offenseBehaviorRow = new TableRow(getActivity());

									TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
									TextView[] tableRowTextView = new TextView[listCount];
									tableRowTextView[i] = new TextView(getActivity());
									tableRowTextView[i].setText(container.selectedBehaviorCodeList.get(i).behaviorCode);
									tableRowTextView[i].setLayoutParams(params);
									tableRowTextView[i].setSingleLine(true);
									tableRowTextView[i].setEllipsize(TextUtils.TruncateAt.END);
									tableRowTextView[i].setTextAppearance(getActivity(), R.style.iconValue);
									offenseBehaviorRow.addView(tableRowTextView[i]);

									selectedBehaviorListSection.addView(offenseBehaviorRow);
								    }
							    }
							}
							// Any nonzero id is handled as an existing charge, whose stored values
							// are shown; zero gets new-charge defaults.
							if (chargesId != 0) {
								chargesModel = container.chargeDisplay;
								// The sentence end date starts hidden and not required. It is
								// shown and required only when the charge has an end reason,
								// displaySentenceInfo is true and openSentence is true. With an
								// end reason and displaySentenceInfo but no open sentence, the
								// message is shown instead. Without an end reason, both stay
								// hidden.
								sentenceEndDateEditText.setDateBoxRequired(false);
								sentenceEndDateMessage.setVisibility(View.GONE);
								sentenceEndDateEditText.setVisibility(View.GONE);
								
								if(chargesModel.endReasonReferenceKey != null && chargesModel.endReasonReferenceKey.id != null) {
									if(container.displaySentenceInfo)	{
										if(container.openSentence) {
											sentenceEndDateEditText.setVisibility(View.VISIBLE);
											sentenceEndDateEditText.setDateBoxRequired(true);
										}
										else 
											sentenceEndDateMessage.setVisibility(View.VISIBLE);
									}
								}
								
								// The tentative discharge and minimum parole dates are shown only
								// for charges tied to time computation.
								if(container.isTiedToTimeComp) {
									tentativeDischargeDateEditText.setVisibility(View.VISIBLE);
									minimumParoleDateEditText.setVisibility(View.VISIBLE);
								} else {
									tentativeDischargeDateEditText.setVisibility(View.GONE);
									minimumParoleDateEditText.setVisibility(View.GONE);
								}
								// Runs after the visibility settings, so the values go into fields
								// whose final state is already decided.
								scatter(container.chargeDisplay);
							} else {
								// A new charge starts active, shows the count layout in place of
								// the single count field, and gets an empty model. That model also
								// stops any later refreshScreen call from loading again.
								activeCheckBox.setChecked(true);
								chargeCountLinearLayout.setVisibility(View.VISIBLE);
								chargeCountEditText.setVisibility(View.GONE);
								chargesModel = new ChargesModel();
							}
							
							isLoaded = true;
						}
					}
				});

				// These run right after the request is queued, before any response. A positive id
				// disables the controls in addEditSection. Zero or a negative id disables only the
				// delete button.
				if (chargesId > 0)
					toggleViewElements(this.addEditSection, false);
				else
					deleteButton.setEnabled(false);
			} else {
				showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
			}
		}
	}

	private void loadCrimeCode(String action, String code) {
		showProgress(true);
		getChargesClient(null).LoadCrimeCd(action, code).enqueue(new ErrorHandlingCallback<CrimeCodeContainer>() {

			@Override
			public void success(CrimeCodeContainer container) {
				showProgress(false);

				if (getActivity() != null && container != null) {
					if(container.crimeCodeCategory != null) {
						switch (container.crimeCodeCategory) {
							case "originalCrimeCdList":
								spinnerService.fillCrimeCodeDomainReferencePlusSpinner(originalCrimeCodeSpinner, container.crimeCdList);
								spinnerService.fillCrimeCodeDomainReferencePlusSpinner(convictingCrimeCodeSpinner, container.crimeCdList);
								break;
							case "convictingCrimeCdList":
								spinnerService.fillCrimeCodeDomainReferencePlusSpinner(convictingCrimeCodeSpinner, container.crimeCdList);
								break;
							case "enhancedCrimeCdList":
								spinnerService.fillCrimeCodeDomainReferencePlusSpinner(enhancedCrimeCodeSpinner, container.crimeCdList);
								break;
							case "mandatoryMinimumCrimeCdList":
								spinnerService.fillCrimeCodeDomainReferencePlusSpinner(mandatoryCrimeCodeSpinner, container.crimeCdList);
								break;
							default:
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a new client for each call, pointed at the configured root URL and using the current
	 * activity. The action string becomes the request body; every call in this class passes null.
	 */
	private ChargesClient getChargesClient(String action) {
		return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).addSuccessInterceptor(new AndroidInterceptor(getActivity())).context(getActivity()).body(action).build()
				.create(ChargesClient.class);
	}

	private void cancelButton_onClick(View view) {
		// The flag has to be set before dismiss, because dismiss leads to onDismiss, which reads
		// it to skip the refresh message.
		cancelled = true;
		dismiss();
	}

	private ChargesModel gather() {
		ChargesModel model = new ChargesModel();
		return model;
	}

	/**
	 * Copies a loaded charge into the views. Dates go through formatService, and each spinner is
	 * selected at the index its lookup finds for the model's key or value.
	 */
	private void scatter(ChargesModel model) {
		offenseDateEditText.getDateEditText().setText(formatService.formatDate(model.offenseDate));
		arrestDateEditText.getDateEditText().setText(formatService.formatDate(model.arrestDate));
		tentativeDischargeDateEditText.getValueTextView().setText(model.tddDisplay);
		minimumParoleDateEditText.getValueTextView().setText(model.mpdDisplay);
		supervisionDischargeDateEditText.getDateEditText().setText(formatService.formatDate(model.sdd));
		endReasonSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(endReasonSpinner, model.endReasonReferenceKey));
		jurisdictionTypeSpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(jurisdictionTypeSpinner, model.jurisdictionCdType));
		jurisdictionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(jurisdictionSpinner, model.jurisdictionCdReferenceKey));
		// The cause number spinner is selected first and the text field is then set directly, so
		// the field shows the model's own cause number.
		existingCauseNumberSpinner.setSelection(spinnerService.getHashtableSpinnerIndex(existingCauseNumberSpinner, model.causeNumber));
		causeNumberEditText.getEditText().setText(model.causeNumber);
		chargeCountEditText.getEditText().setText(formatService.formatInteger(model.chargeCount));
		// Active is checked only when originalStatus is exactly "1". The next two checkboxes treat
		// null as unchecked.
		activeCheckBox.setChecked(model.originalStatus.equals("1"));
		mostSeriousChargeCheckBox.setChecked(model.mostSeriousCharge != null ? model.mostSeriousCharge : false);
		leadChargeCheckBox.setChecked(model.leadCharge != null ? model.leadCharge : false);
		commentsEditText.getEditText().setText(model.comments);
		pSICommentsEditText.getEditText().setText(model.psiComment);
		// Without audit information, the entered-by and entered-date fields keep their layout
		// text. The entered-by name is turned into a link only when it is non-null.
		if (model.auditInformation != null) {
			enteredByTextView.getValueTextView().setText(model.auditInformation.enteredBy);
			if (model.auditInformation.enteredBy != null) {
				FormatService.makeTextViewHyperlink(enteredByTextView);
			}
			enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(model.auditInformation.enteredDate));
		}
	}

	@Override
	public void onClick(View view) {
		// Picks the action by clicked view id. Ids that have no case here do nothing.
		switch (view.getId()) {
		case R.id.cancelButton:
			cancelButton_onClick(view);
			break;
		case R.id.enteredByTextView:
			// Nothing happens until chargesModel and its auditInformation are present. isLoaded is
			// passed so the handler can tell whether loading has finished.
			if (chargesModel != null && chargesModel.auditInformation != null)
				enteredBy_onClick(chargesModel.auditInformation.enteredBy,isLoaded);
            break;
		case R.id.offenderImageButton:
			// isLoaded is passed on together with a null second argument.
			offenderImageButton_onClick(isLoaded, null);
			break;
		}
	}
}
