/*
 * Shows a dialog to add, edit or delete one generic note for the selected offender: a date,
 * subject, chrono text, category and supervision level spinners, optional violation details and
 * many check boxes. The caller sets it up through initialize. After the view is built,
 * refreshScreen loads the note and its reference lists, scatter copies a loaded note into the
 * controls, and isLoaded blocks save and delete until then. Save and delete both run gather to
 * copy the controls back into the shared model, set its status and send it through the same Save
 * call. Dismissing the dialog posts a refresh to the caller's handler unless cancel was pressed.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.CurrentOnlyReferenceKey;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

public class GenericNotesAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

	/**
	 * Shared by all instances. It formats dates for sending and display, and turns stored flags
	 * into check box states in scatter.
	 */
	private static final FormatService formatService = new FormatService();
	/**
	 * Shared by all instances. validate uses it to clear earlier field alerts before it checks the
	 * form again.
	 */
	private static final ValidateService validateService = new ValidateService();
	
	/**
	 * Stays null until the load in refreshScreen succeeds. It is then either the loaded note or a
	 * new empty one, and gather writes into this same object rather than a copy.
	 */
	private GenericNotesModel genericNotesModel;
	private RelativeLayout rootSection;
	private IconDateBox noteDateEditText;
	private IconEditText subjectEditText;
	private IconEditText chronoEditText;
	private IconDateBox violationDateBox;
	private IconEditText violationCommentsEditText;
	private LinearLayout violationLayout;
	private IconSpinner noteCategorySpinner;
	private IconSpinner supervisionLevelSpinner;
	private IconCheckBox behaviorChainCcpCheckBox;
	private IconCheckBox cognitiveRestructuringCcpCheckBox;
	private IconCheckBox costBenefitAnalysisCcpCheckBox;
	private IconCheckBox effectiveDisapprovalCcpCheckBox;
	private IconCheckBox effectiveReinforcementCcpCheckBox;
	private IconCheckBox effectiveUseOfAuthorityCcpCheckBox;
	private IconCheckBox problemSolvingCcpCheckBox;
	private IconCheckBox structuredSkillBuildingCcpCheckBox;
	private IconCheckBox offenderOfficeParentCheckBox;
	private IconCheckBox collateralOfficeCheckBox;
	private IconCheckBox weeklyReportCheckBox;
	private IconCheckBox offenderFieldCheckBox;
	private IconCheckBox collateralFieldCheckBox;
	private IconCheckBox monthlyReportCheckBox;
	private IconCheckBox offenderPhoneCheckBox;
	private IconCheckBox collateralPhoneCheckBox;
	private IconCheckBox behaviorObservationCheckBox;
	private IconCheckBox offenderHomeCheckBox;
	private IconCheckBox offenderVirtualCheckBox;
	private IconCheckBox collateralHomeCheckBox;
	private IconCheckBox iowaCourtInfoSystemCheckBox;
	private IconCheckBox collateralInterventionParentCheckBox;
	private IconCheckBox emailCheckBox;
	private IconCheckBox voiceRecognitionCheckBox;
	private IconCheckBox collateralFamilyCheckBox;
	private IconTextView enteredByTextView;
	private IconTextView enteredDateTextView;
	/**
	 * Only the cancel button sets this to true. onDismiss reads it to decide whether the opener
	 * should reload, and onCreateView resets it to false each time the view is built.
	 */
	private Boolean cancelled = false;
	/**
	 * Set by initialize. onDismiss posts a "refresh" message to it after a save, a delete or any
	 * dismiss other than cancel.
	 */
	private Handler handler;
	private String offenderCode;
	/**
	 * A value above zero means an existing note: the header reads "Edit" and the audit fields stay
	 * visible. Zero means a new note: refreshScreen creates an empty model instead of scattering
	 * one from the server.
	 */
	private int genericNotesId;
	/**
	 * Set to true only at the end of a successful load. Until then save and delete do nothing, so
	 * gather never runs against a null model.
	 */
	private boolean isLoaded = false;

	/**
	 * Marking the dismiss as cancelled stops onDismiss from asking the opener to refresh, because
	 * nothing was changed.
	 */
	private void cancelButton_onClick(View view) {
		
		cancelled = true;
		dismiss();
	}

	/**
	 * Asks for confirmation in a custom dialog. The note is deleted only when OK is pressed, by
	 * sending it with DELETED status through the same Save endpoint used for saving.
	 */
	private void deleteButton_onClick(View view) {
		
		if (isLoaded) {

			// A completed delete dismisses this fragment, and onDismiss must then post a refresh.
			// Clearing the flag makes sure a cancelled state left from earlier does not suppress
			// it.
			cancelled = false;

			if (getActivity() != null) {
				// The activity theme is switched to a Holo light dialog theme only while the
				// confirmation Dialog is built. It is switched back to iconDialogTheme after
				// show().
				getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);
			}

			final Dialog iconDialog = new Dialog(getActivity());
			iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			iconDialog.setContentView(R.layout.icon_custom_alertbox);
			iconDialog.setCanceledOnTouchOutside(false);

			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// A short 25 ms vibration goes with the appearance of the delete confirmation.
			v.vibrate(25);

			TextView messageTextView = (TextView) iconDialog.findViewById(R.id.messageTextView);
			messageTextView.setText(R.string.delete_confirmation);

			View ok = (View) iconDialog.findViewById(R.id.okButton);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showProgress(true);

					dismissKeyboard();

					// The current control values are gathered before the status is marked, so the
					// record sent for deletion carries whatever is shown on screen.
					GenericNotesModel model = gather();

					model.status = ObjectStatus.DELETED.value;

					final String json = JsonService.getInstance().toJson(model);
					final okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);
					final GenericNotesClient client = getGenericNotesClient(json);

					showProgress(true);
					// The violation date/time and comments travel as separate arguments beside the
					// JSON body, just as in saveButton_onClick.
					client.Save(formatService.formatDateTime(violationDateBox.getDateAndTimeText()), violationCommentsEditText.getValue(), body).enqueue(new ErrorHandlingCallback<GenericNotesModelContainer>() {

						@Override
						public void success(GenericNotesModelContainer container) {

							showProgress(false);

							// The fragment closes only when it is still attached and the server
							// sent a container back. Dismissing then triggers onDismiss, which
							// posts the refresh.
							if (getActivity() != null && container != null) {
								dismiss();
							}
						}

					});

					// The confirmation dialog closes right after the request is queued, without
					// waiting for the response. Progress stays visible until the callback runs.
					iconDialog.dismiss();
				}
			});

			View cancel = (View) iconDialog.findViewById(R.id.closeButton);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the confirmation closes here. The note dialog stays open and cancelled
					// is left unchanged.
					iconDialog.dismiss();
				}
			});

			iconDialog.show();

			if (getActivity() != null) {
				getActivity().setTheme(com.dormevio.icon.mobile.R.style.iconDialogTheme);
			}
		}
	}

	/**
	 * Copies every input control into genericNotesModel and returns that same object. It returns
	 * null when nothing has loaded yet, which is why callers check isLoaded first.
	 */
	private GenericNotesModel gather() {

		if (genericNotesModel == null) {
			return null;
		}

		// A model without a reference key has never been stored. It gets its offender code from
		// the currently selected offender so the server knows which offender the new note belongs
		// to.
		if (genericNotesModel.referenceKey == null) {

			SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

			if (selectedOffenderInformation != null) {
				genericNotesModel.offenderCode = selectedOffenderInformation.offenderCode;
			}
			
		}

		genericNotesModel.noteDate = formatService.formatDate(noteDateEditText.getDate());
		genericNotesModel.shortNote = subjectEditText.getValue();
		genericNotesModel.extendedNote = chronoEditText.getValue();
		// The spinners must already hold DomainReferenceModel items, filled by refreshScreen, for
		// these casts and the referenceKey reads to work.
		genericNotesModel.noteCategoryReferenceKey = ((DomainReferenceModel)noteCategorySpinner.getSelectedItem()).referenceKey;
		genericNotesModel.supervisionLevelReferenceKey = ((DomainReferenceModel)supervisionLevelSpinner.getSelectedItem()).referenceKey;
		genericNotesModel.behaviorChainCcp = behaviorChainCcpCheckBox.isChecked();
		genericNotesModel.cognitiveRestructuringCcp = cognitiveRestructuringCcpCheckBox.isChecked();
		genericNotesModel.costBenefitAnalysisCcp = costBenefitAnalysisCcpCheckBox.isChecked();
		genericNotesModel.effectiveDisapprovalCcp = effectiveDisapprovalCcpCheckBox.isChecked();
		genericNotesModel.effectiveReinforcementCcp = effectiveReinforcementCcpCheckBox.isChecked();
		genericNotesModel.effectiveUseOfAuthorityCcp = effectiveUseOfAuthorityCcpCheckBox.isChecked();
		genericNotesModel.problemSolvingCcp = problemSolvingCcpCheckBox.isChecked();
		genericNotesModel.structuredSkillBuildingCcp = structuredSkillBuildingCcpCheckBox.isChecked();
		genericNotesModel.offenderOffice = offenderOfficeParentCheckBox.isChecked();
		genericNotesModel.collateralOffice = collateralOfficeCheckBox.isChecked();
		genericNotesModel.weeklyReport = weeklyReportCheckBox.isChecked();
		genericNotesModel.offenderField = offenderFieldCheckBox.isChecked();
		genericNotesModel.collateralField = collateralFieldCheckBox.isChecked();
		genericNotesModel.monthlyReport = monthlyReportCheckBox.isChecked();
		genericNotesModel.offenderPhone = offenderPhoneCheckBox.isChecked();
		genericNotesModel.collateralPhone = collateralPhoneCheckBox.isChecked();
		genericNotesModel.behaviorObservation = behaviorObservationCheckBox.isChecked();
		genericNotesModel.offenderHome = offenderHomeCheckBox.isChecked();
		genericNotesModel.offenderVirtual = offenderVirtualCheckBox.isChecked();
		genericNotesModel.collateralHome = collateralHomeCheckBox.isChecked();
		genericNotesModel.icis = iowaCourtInfoSystemCheckBox.isChecked();
		genericNotesModel.collateralIntervention = collateralInterventionParentCheckBox.isChecked();
		genericNotesModel.email = emailCheckBox.isChecked();
		genericNotesModel.voiceRecognition = voiceRecognitionCheckBox.isChecked();
		genericNotesModel.collateralFamily = collateralFamilyCheckBox.isChecked();

		return genericNotesModel;
	}

	/**
	 * Builds a new client on each call, pointed at the app's root URL with an AndroidInterceptor.
	 * refreshScreen passes null as the body for the load request, while saves pass the JSON being
	 * sent.
	 */
	private GenericNotesClient getGenericNotesClient(String json) {
		return (new ClientFactory.Builder())
				.baseUrl(utilityService.getRootURL())
				.addSuccessInterceptor(new AndroidInterceptor(getActivity()))
				.context(getActivity()).body(json).build()
				.create(GenericNotesClient.class);
	}

	/**
	 * Must be called before the dialog is shown. onCreateView and refreshScreen read the note id
	 * and offender code set here, and onDismiss reports back through the handler. It returns this
	 * so the call can be chained.
	 */
	public GenericNotesAddEditFragment initialize(final Handler handler, final String offenderCode, final int genericNotesId) {

		this.handler = handler;
		this.offenderCode = offenderCode;
		this.genericNotesId = genericNotesId;

		return this;
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public void onClick(View view) {

		// Routes every button click to its handler by view id. Ids that are not listed are
		// ignored.
		switch (view.getId()) {

			case R.id.cancelButton:
				cancelButton_onClick(view);
				break;

			case R.id.saveButton:
				saveButton_onClick(view);
				break;

			case R.id.deleteButton:
				deleteButton_onClick(view);
				break;

			case R.id.offenderImageButton:
				offenderImageButton_onClick(isLoaded, null);
				break;

			case R.id.enteredByTextView:
				// The audit link is handled only once a model exists, because genericNotesModel
				// stays null until the load finishes.
				if (genericNotesModel != null) {
					enteredBy_onClick(genericNotesModel.auditInformation.enteredBy, isLoaded);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setStyle(STYLE_NORMAL, com.dormevio.icon.mobile.R.style.dialogFragmentStyle);

		cancelled = false;

		// The layout is inflated without attaching it to the container, so the dialog fragment
		// machinery can attach it.
		View rootView = inflater.inflate(R.layout.coreoffenderinfo_genericnotes_addedit, container, false);
		
		disableBackButton(rootView);

		violationDateBox = (IconDateBox) rootView.findViewById(R.id.violationDateEditText);

		rootView.findViewById(R.id.offenderImageButton).setOnClickListener(this);
		rootView.findViewById(R.id.enteredByTextView).setOnClickListener(this);

		final Button deleteButton = (Button)rootView.findViewById(R.id.deleteButton);
		final Button saveButton = (Button)rootView.findViewById(R.id.saveButton);
		final Button cancelButton = (Button)rootView.findViewById(R.id.cancelButton);

		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		ScrollView addEditSection = (ScrollView) rootView.findViewById(R.id.addEditSection);

		rootSection = (RelativeLayout) rootView.findViewById(R.id.rootSection);
		noteDateEditText = (IconDateBox) rootView.findViewById(R.id.noteDateEditText);
		subjectEditText = (IconEditText)rootView.findViewById(R.id.subjectEditText);
		chronoEditText = (IconEditText)rootView.findViewById(R.id.chronoEditText);
		noteCategorySpinner = (IconSpinner)rootView.findViewById(R.id.noteCategorySpinner);		
		supervisionLevelSpinner = (IconSpinner)rootView.findViewById(R.id.supervisionLevelSpinner);
		violationLayout = (LinearLayout) rootView.findViewById(R.id.violationLayout);
		violationCommentsEditText = (IconEditText)rootView.findViewById(R.id.violationCommentsEditText);
		behaviorChainCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.behaviorChainCcpCheckBox);
		cognitiveRestructuringCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.cognitiveRestructuringCcpCheckBox);
		costBenefitAnalysisCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.costBenefitAnalysisCcpCheckBox);
		effectiveDisapprovalCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.effectiveDisapprovalCcpCheckBox);
		effectiveReinforcementCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.effectiveReinforcementCcpCheckBox);
		effectiveUseOfAuthorityCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.effectiveUseOfAuthorityCcpCheckBox);
		problemSolvingCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.problemSolvingCcpCheckBox);
		structuredSkillBuildingCcpCheckBox = (IconCheckBox)rootView.findViewById(R.id.structuredSkillBuildingCcpCheckBox);
		offenderOfficeParentCheckBox = (IconCheckBox)rootView.findViewById(R.id.offenderOfficeParentCheckBox);
		collateralOfficeCheckBox = (IconCheckBox)rootView.findViewById(R.id.collateralOfficeCheckBox);
		weeklyReportCheckBox = (IconCheckBox)rootView.findViewById(R.id.weeklyReportCheckBox);
		offenderFieldCheckBox = (IconCheckBox)rootView.findViewById(R.id.offenderFieldCheckBox);
		collateralFieldCheckBox = (IconCheckBox)rootView.findViewById(R.id.collateralFieldCheckBox);
		monthlyReportCheckBox = (IconCheckBox)rootView.findViewById(R.id.monthlyReportCheckBox);
		offenderPhoneCheckBox = (IconCheckBox)rootView.findViewById(R.id.offenderPhoneCheckBox);
		collateralPhoneCheckBox = (IconCheckBox)rootView.findViewById(R.id.collateralPhoneCheckBox);
		behaviorObservationCheckBox = (IconCheckBox)rootView.findViewById(R.id.behaviorObservationCheckBox);
		offenderHomeCheckBox = (IconCheckBox)rootView.findViewById(R.id.offenderHomeCheckBox);
		offenderVirtualCheckBox = (IconCheckBox)rootView.findViewById(R.id.offenderVirtualCheckBox);
		collateralHomeCheckBox = (IconCheckBox)rootView.findViewById(R.id.collateralHomeCheckBox);
		iowaCourtInfoSystemCheckBox = (IconCheckBox)rootView.findViewById(R.id.iowaCourtInfoSystemCheckBox);
		collateralInterventionParentCheckBox = (IconCheckBox)rootView.findViewById(R.id.collateralInterventionParentCheckBox);
		emailCheckBox = (IconCheckBox)rootView.findViewById(R.id.emailCheckBox);
		voiceRecognitionCheckBox = (IconCheckBox)rootView.findViewById(R.id.voiceRecognitionCheckBox);
		collateralFamilyCheckBox = (IconCheckBox)rootView.findViewById(R.id.collateralFamilyCheckBox);
		enteredByTextView = (IconTextView) rootView.findViewById(R.id.enteredByTextView);
		enteredDateTextView = (IconTextView) rootView.findViewById(R.id.enteredDateTextView);

		TextView headerTextView = (TextView)rootView.findViewById(R.id.headerTextView);
		TextView offenderNumberHeaderTextView = (TextView)rootView.findViewById(R.id.offenderNumberHeaderTextView);
		TextView offenderNameHeaderTextView = (TextView)rootView.findViewById(R.id.offenderNameHeaderTextView);

		Button button = (Button)rootView.findViewById(R.id.saveButton);

		// Only an existing note, with an id above zero, gets the edit header. For a new note the
		// entered-by and entered-date fields are hidden, because there is no audit data to show.
		if (genericNotesId > 0) {
			headerTextView.setText("Generic Notes - Edit");
		}
		else {

			enteredByTextView.setVisibility(View.GONE);
			enteredDateTextView.setVisibility(View.GONE);
		}

		SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

		if (selectedOffenderInformation != null) {

			// The offender code is wrapped in bold tags and both header strings are rendered as
			// HTML.
			offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
			offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));

			utilityService.toggleOffenderAlerts(selectedOffenderInformation, rootView);
		}
		else {

			// The screen closes when no offender is selected, because the header and the offender
			// code for new notes both depend on one.
			closeScreen();
		}

		return rootView;
	}

	/**
	 * Runs on every dismiss, whether from save, delete, cancel or the code. A cancelled dismiss
	 * skips the refresh message, so the opener reloads only when the data may have changed.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {

		super.onDismiss(dialog);

		// this will post the refresh message back to the handler set in the initialize method,
		// which should be the fragment opening this popup, so it can reload itself...
		// but only if the dialog was not cancelled.

		if (!cancelled) {
			if (handler != null) {

				Message message = handler.obtainMessage();

				message.obj = "refresh";

				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The load starts only once the view exists, because its callback fills spinners and
		// controls that onCreateView looked up.
		refreshScreen();
	}

	/**
	 * Loads the note and its reference data from the server the first time. If a model is already
	 * present, it shows an alert and loads nothing again.
	 */
	@Override
	public void refreshScreen() {

		if (getActivity() == null) {
			return;
		}

		if (genericNotesModel == null) {

			final GenericNotesClient genericNotesClient = getGenericNotesClient(null);

			showProgress(true);
			// The request is asynchronous. Every control update below happens in the callback,
			// after a check that the fragment is still attached and a container came back.
			genericNotesClient.Load(offenderCode, genericNotesId).enqueue(new ErrorHandlingCallback<GenericNotesModelContainer>() {

				@Override
				public void success(GenericNotesModelContainer container) {

					showProgress(false);

					if (getActivity() == null || container == null) {
						return;
					}

					spinnerService.fillDomainReferenceSpinner(noteCategorySpinner, container.noteCategory);
					spinnerService.fillDomainReferenceSpinner(supervisionLevelSpinner, container.supervisionLevelList);

					int supervisionLevelId = container.supervisionLevelId;

					// The supervision level from the server is preselected. Any id above zero also
					// locks the spinner so the user cannot change it.
					supervisionLevelSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(supervisionLevelSpinner, supervisionLevelId));

					if (supervisionLevelId > 0) {
						supervisionLevelSpinner.setEnabled(false);
					}

					// The category listener is added only for a new note (id of zero or less) when
					// the offender service type, upper-cased, is "F" or "R". Otherwise the
					// violation section keeps its layout-defined visibility.
					if (genericNotesId <= 0 && (container.offenderServiceType.offenderServiceType.toUpperCase().equals("F") || container.offenderServiceType.offenderServiceType.toUpperCase().equals("R"))) {

						noteCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

								CurrentOnlyReferenceKey referenceKey = ((DomainReferenceModel)noteCategorySpinner.getSelectedItem()).referenceKey;

								// Shows the violation date and comments section only while the
								// selected category's reference id is 1102. Choosing any other
								// category, or one with no key, hides it again.
								violationLayout.setVisibility(referenceKey != null && referenceKey.id.intValue() == 1102 ? View.VISIBLE : View.GONE);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parentView) {
							}

						});
					}

					// Any non-zero id takes the server's model and shows it in the controls. Zero
					// starts from a new empty model that gather will fill in when saving.
					if (genericNotesId != 0) {

						genericNotesModel = container.model;
						scatter(container.model);
					}
					else {

						genericNotesModel = new GenericNotesModel();
					}

					isLoaded = true;
				}

			});

		}
		else {

			// A second refresh would replace data the user may have edited, so the user is told to
			// reopen the screen instead.
			showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
		}
	}

	/**
	 * Runs only after loading has finished and validation has passed. It then sends the gathered
	 * note with ACTIVE status and closes the dialog when the server answers with a container.
	 */
	private void saveButton_onClick(View view) {

		if (isLoaded) {
			// A successful save must trigger the opener's refresh in onDismiss, so any cancelled
			// state left from earlier is cleared first.
			cancelled = false;

			if (!validate()) {
				return;
			}

			showProgress(true);
			dismissKeyboard();

			GenericNotesModel model = gather();

			model.status = ObjectStatus.ACTIVE.value;

			final String json = JsonService.getInstance().toJson(model);
			final okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);
			final GenericNotesClient genericNotesClient = getGenericNotesClient(json);

			showProgress(true);
			genericNotesClient.Save(formatService.formatDateTime(violationDateBox.getDateAndTimeText()), violationCommentsEditText.getValue(), body).enqueue(new ErrorHandlingCallback<GenericNotesModelContainer>() {

				@Override
				public void success(GenericNotesModelContainer container) {

					showProgress(false);

					if (getActivity() != null && container != null) {
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * Fills the controls from a loaded note; gather does the reverse. The spinners must be filled
	 * before this runs, because category selection looks up the loaded reference id in the
	 * spinner's items.
	 */
	private void scatter(GenericNotesModel model) {

		noteDateEditText.setDate(formatService.formatDate(model.noteDate));
		subjectEditText.setValue(model.shortNote);
		chronoEditText.setValue(model.extendedNote);
		noteCategorySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(noteCategorySpinner, model.noteCategoryReferenceKey.id.intValue()));
		offenderOfficeParentCheckBox.setChecked(formatService.formatBooleanValue(model.offenderOffice));
		behaviorChainCcpCheckBox.setChecked(formatService.formatBooleanValue(model.behaviorChainCcp));
		cognitiveRestructuringCcpCheckBox.setChecked(formatService.formatBooleanValue(model.cognitiveRestructuringCcp));
		costBenefitAnalysisCcpCheckBox.setChecked(formatService.formatBooleanValue(model.costBenefitAnalysisCcp));
		effectiveDisapprovalCcpCheckBox.setChecked(formatService.formatBooleanValue(model.effectiveDisapprovalCcp));
		effectiveReinforcementCcpCheckBox.setChecked(formatService.formatBooleanValue(model.effectiveReinforcementCcp));
		effectiveUseOfAuthorityCcpCheckBox.setChecked(formatService.formatBooleanValue(model.effectiveUseOfAuthorityCcp));
		problemSolvingCcpCheckBox.setChecked(formatService.formatBooleanValue(model.problemSolvingCcp));
		structuredSkillBuildingCcpCheckBox.setChecked(formatService.formatBooleanValue(model.structuredSkillBuildingCcp));
		collateralOfficeCheckBox.setChecked(formatService.formatBooleanValue(model.collateralOffice));
		weeklyReportCheckBox.setChecked(formatService.formatBooleanValue(model.weeklyReport));
		offenderFieldCheckBox.setChecked(formatService.formatBooleanValue(model.offenderField));
		collateralFieldCheckBox.setChecked(formatService.formatBooleanValue(model.collateralField));
		monthlyReportCheckBox.setChecked(formatService.formatBooleanValue(model.monthlyReport));
		offenderPhoneCheckBox.setChecked(formatService.formatBooleanValue(model.offenderPhone));
		collateralPhoneCheckBox.setChecked(formatService.formatBooleanValue(model.collateralPhone));
		behaviorObservationCheckBox.setChecked(formatService.formatBooleanValue(model.behaviorObservation));
		offenderHomeCheckBox.setChecked(formatService.formatBooleanValue(model.offenderHome));
		offenderVirtualCheckBox.setChecked(formatService.formatBooleanValue(model.offenderVirtual));
		collateralHomeCheckBox.setChecked(formatService.formatBooleanValue(model.collateralHome));
		iowaCourtInfoSystemCheckBox.setChecked(formatService.formatBooleanValue(model.icis));
		collateralInterventionParentCheckBox.setChecked(formatService.formatBooleanValue(model.collateralIntervention));
		emailCheckBox.setChecked(formatService.formatBooleanValue(model.email));
		voiceRecognitionCheckBox.setChecked(formatService.formatBooleanValue(model.voiceRecognition));
		collateralFamilyCheckBox.setChecked(formatService.formatBooleanValue(model.collateralFamily));
		enteredByTextView.setValue(model.auditInformation.enteredBy);

		// The entered-by text becomes a link only when a user name is present. Tapping it goes
		// through onClick to enteredBy_onClick.
		if (model.auditInformation.enteredBy != null) {
			FormatService.makeTextViewHyperlink(enteredByTextView);
		}

		enteredDateTextView.setValue(formatService.formatDateTime(model.auditInformation.enteredDate));

		// When the loaded note has no supervision level, the spinner is no longer marked required.
		if (model.supervisionLevelReferenceKey == null || model.supervisionLevelReferenceKey.id == null) {
			supervisionLevelSpinner.setRequired(false);
		}
	}

	@Override
	public void setLoaded(final boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Returns false after showing one alert that lists every problem found. Field validation of
	 * the root section runs first, then the rule that subject or chrono must contain text.
	 */
	private boolean validate() {

		String message;

		validateService.clearAlerts(rootSection);

		message = ValidateService.validateFields(rootSection);

		// A note needs at least one of subject or chrono. For example, if both are empty and
		// nothing else failed, the message is just "Subject or Chrono is required." If another
		// error came first, that text is followed by a newline and then this line.
		if (subjectEditText.getValue().length() == 0 && chronoEditText.getValue().length() == 0) {

			if (message != null && message.length() > 0) {
				message = message + "\n";
			}
			else {
				// Focus moves to the subject field only when this is the sole problem found.
				ValidateService.setFocusToControl(subjectEditText.getEditText(), rootSection);
			}

			message = message + "Subject or Chrono is required.";
		}

		if (!message.equals("")) {

			showCustomAlert(getActivity(), message);

			return false;
		}

		return true;
	}
}
