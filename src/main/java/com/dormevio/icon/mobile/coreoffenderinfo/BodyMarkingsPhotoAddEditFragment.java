/*
 * Dialog for viewing, saving or deleting one body marking photo record of an offender. initialize
 * supplies the parent's handler, the offender code and the record id. onCreateView then builds the
 * form, and onViewCreated calls refreshScreen, which loads the record through
 * BodyMarkingsPhotoClient. For id 0 it keeps an empty model instead, and in both cases it marks
 * the dialog loaded. Save and delete both wait for that flag; each gathers the form into the held
 * model, sets its status, serializes it to JSON, posts it through Save and dismisses the dialog on
 * success. When the dialog is dismissed, a "refresh" message goes to the handler unless cancel was
 * pressed.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DocumentModel;
import com.dormevio.icon.mobile.common.DocumentReference;
import com.dormevio.icon.mobile.common.DocumentService;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ImageFullScreenFragment;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BodyMarkingsPhotoAddEditFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Static and shared by every instance; it formats the dates shown on the form.
     */
    private static final FormatService formatService = new FormatService();
    /**
     * Only clearAlerts goes through this instance; validateFields is called statically.
     */
    private static final ValidateService validateService = new ValidateService();

    /**
     * Set by initialize before the dialog is shown. refreshScreen uses it together with the id to
     * pick the record to load.
     */
    private String offenderCode;
    /**
     * Zero means a new record, and refreshScreen then builds an empty model. onCreateView hides
     * the audit fields for any value that is not above zero.
     */
    private int bodyMarkingsPhotoId;
    /**
     * Null until refreshScreen's load succeeds. gather, scatter and the save and delete paths all
     * work on this one instance, so edits build up on it.
     */
    private BodyMarkingsPhotoModel bodyMarkingsPhotoModel;

    private ScrollView addEditSection;
    private ImageView offenderPhotoImageView;
    private IconEditText offenderPhotoNameEditText;
    private IconDateBox userFileDateEditText;
    private IconEditText commentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;

    private DocumentService documentService;
    /**
     * The caller's handler; onDismiss posts "refresh" to it unless the user cancelled. When it is
     * null, nothing is sent.
     */
    private Handler handler;

    /**
     * Set by cancel to suppress the refresh message. Save and delete clear it so that their
     * dismissal does notify the parent.
     */
    private Boolean cancelled = false;

    /**
     * True once a load has completed; save and delete do nothing until then.
     */
    private boolean isLoaded = false;

    /*********************************************************************************************
     * Gather data from, and scatter data to, the form
     *********************************************************************************************/

    // Returns null if no model has been loaded
    // Retains any fields not on the form
    private BodyMarkingsPhotoModel gather() {
        if (bodyMarkingsPhotoModel == null) {
            return null;
        }

        // A missing reference key marks a record not yet saved. Such a record takes the offender
        // code from the current selection, so Save has a value for its path.
        if (bodyMarkingsPhotoModel.model.referenceKey == null) {
            final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

            if (selectedOffenderInformation != null) {
                bodyMarkingsPhotoModel.offenderCode = selectedOffenderInformation.offenderCode;
            }
        }

        // Only the comments field is copied back; the file name and date shown on the form are not
        // read here.
        bodyMarkingsPhotoModel.model.comments = commentsEditText.getEditText().getText().toString();

        return bodyMarkingsPhotoModel;
    }

    /*********************************************************************************************
     * Service Calls
     *********************************************************************************************/

    private BodyMarkingsPhotoClient getBodyMarkingsPhotoClient(final String json) {
        // The json argument is handed to the builder, and the save and delete callers also send
        // the same text as the request body. refreshScreen passes null for its GET.
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .body(json)
                .build()
                .create(BodyMarkingsPhotoClient.class);
    }

    /*********************************************************************************************
     * User Button Click Event Handlers
     *********************************************************************************************/

    private void cancelButton_onClick(View v) {
        // Marks the dismissal as a cancel, so onDismiss sends no refresh to the parent.
        cancelled = true;

        dismiss();
    }

    private void deleteButton_onClick(View v) {
        // Ignored until the record has loaded, so gather has a model to work on.
        if (isLoaded) {
            // Cleared so that the dismissal after a successful delete notifies the parent.
            cancelled = false;

            if (getActivity() != null) {
                // The activity theme is switched before the Dialog is built from the activity, and
                // it is set back to iconDialogTheme after show. This gives only this confirmation
                // box the light dialog look.
                getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);
            }

            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.icon_custom_alertbox);
            // Touching outside does not close the prompt; only the buttons below do.
            dialog.setCanceledOnTouchOutside(false);

            // Set the Vibrate on
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(25);

            TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
            messageTextView.setText("This record will be deleted from the system. Continue with delete?");

            // OK performs the delete by sending the record through Save with status DELETED; there
            // is no separate delete call.
            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showProgress(true);

                    dismissKeyboard();

                    final BodyMarkingsPhotoModel model = gather();

                    model.model.status = ObjectStatus.DELETED.value;

                    // Serialize model to Json
                    final String json = JsonService.getInstance().toJson(model);

                    // Build Body request with Json
                    final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    final BodyMarkingsPhotoClient bodyMarkingsPhotoClient = getBodyMarkingsPhotoClient(json);

                    showProgress(true);

                    bodyMarkingsPhotoClient
                            .Save(model.offenderCode, body)
                            .enqueue(new ErrorHandlingCallback<BodyMarkingsPhotoModel>() {
                                @Override
                                public void success(BodyMarkingsPhotoModel result) {
                                    showProgress(false);

                                    // The photo dialog closes only when the server returns a
                                    // model.
                                    if (getActivity() != null && result != null) {
                                        dismiss();
                                    }
                                }
                            });

                    // The prompt itself closes as soon as the request is queued, without waiting
                    // for the reply.
                    dialog.dismiss();

                }
            });

            // Close dismisses only the prompt, leaving this dialog open and the record unchanged.
            dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            if (getActivity() != null) {
                getActivity().setTheme(R.style.iconDialogTheme);
            }

        }
    }

    private void saveButton_onClick(View v) {
        // Ignored until loaded. Invalid input shows an alert and returns before any request is
        // made.
        if (isLoaded) {
            cancelled = false;

            if (!validate()) {
                return;
            }

            showProgress(true);

            dismissKeyboard();

            final BodyMarkingsPhotoModel model = gather();

            // ACTIVE marks a normal save, as opposed to DELETED in the delete path.
            model.model.status = ObjectStatus.ACTIVE.value;

            // Serialize model to Json
            final String json = JsonService.getInstance().toJson(model);

            // Build Body request with Json
            final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            final BodyMarkingsPhotoClient bodyMarkingsPhotoClient = getBodyMarkingsPhotoClient(json);

            showProgress(true);

            // Posted under the model's offender code, which gather fills in for a new record.
            bodyMarkingsPhotoClient
                    .Save(model.offenderCode, body)
                    .enqueue(new ErrorHandlingCallback<BodyMarkingsPhotoModel>() {
                        @Override
                        public void success(BodyMarkingsPhotoModel result) {
                            showProgress(false);

                            if (getActivity() != null && result != null) {
                                dismiss();
                            }
                        }
                    });
        }
    }

    /*********************************************************************************************
     * View Update Methods
     *********************************************************************************************/

    private void scatter(final BodyMarkingsPhotoModel bodyMarkingsPhotoModel) {
        // Set Document Link for Downloading and Displaying Image
        if (bodyMarkingsPhotoModel.model.documentToken != null) {
            // model.model serves as the document reference, so setting fileName here writes onto
            // the held model itself.
            final DocumentReference documentReference = bodyMarkingsPhotoModel.model;

            documentReference.fileName = bodyMarkingsPhotoModel.model.originalFileName;

            // The image fetch is asynchronous. The text fields below are filled before it returns,
            // and the thumbnail becomes clickable only once a document arrives.
            documentService.getDocument(documentReference, new DocumentService.Callback() {
                @Override
                public void onDocumentLoaded(DocumentModel documentModel) {
                    if (documentModel != null) {
                        offenderPhotoImageView.setImageBitmap(documentModel.resizeImage());

                        offenderPhotoImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the full-size bitmap, while the thumbnail shows the
                                // resized image.
                                final ImageFullScreenFragment imageFullScreenFragment = new ImageFullScreenFragment().initialize(documentModel.asBitmap());
                                showDialog("imageFullScreenFragment", imageFullScreenFragment, true);
                            }
                        });
                    }
                }
            });
        }

        offenderPhotoNameEditText.getEditText().setText(bodyMarkingsPhotoModel.model.originalFileName);
        userFileDateEditText.getDateEditText().setText(formatService.formatDateTime(bodyMarkingsPhotoModel.model.userFileDate));
        commentsEditText.getEditText().setText(bodyMarkingsPhotoModel.model.comments);

        enteredByTextView.getValueTextView().setText(bodyMarkingsPhotoModel.model.auditInformation.enteredBy);

        // Only a non-null name is turned into a hyperlink; onClick sends taps on it to
        // enteredBy_onClick.
        if (bodyMarkingsPhotoModel.model.auditInformation.enteredBy != null) {
            FormatService.makeTextViewHyperlink(enteredByTextView);
        }

        enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(bodyMarkingsPhotoModel.model.auditInformation.enteredDate));
    }

    /*********************************************************************************************
     * Data Validation Methods
     *********************************************************************************************/

    private boolean validate() {
        // Old alerts are cleared first so only current problems stay marked. validateFields
        // returns an empty string when all fields pass, and otherwise returns the message to show
        // the user.
        validateService.clearAlerts(addEditSection);

        final String error = ValidateService.validateFields(addEditSection);

        if (!error.equals("")) {
            showCustomAlert(getActivity(), error);

            return false;
        } else {
            return true;
        }
    }

    /*********************************************************************************************
     * Passing to/from Calling Screen
     *********************************************************************************************/

    public BodyMarkingsPhotoAddEditFragment initialize(final Handler handler,
                                                       final String offenderCode,
                                                       final int bodyMarkingsPhotoId) {

        // Returns this so the call can be chained after the constructor. It must run before the
        // dialog is shown, because onCreateView, refreshScreen and onDismiss read these fields.
        this.handler = handler;
        this.offenderCode = offenderCode;
        this.bodyMarkingsPhotoId = bodyMarkingsPhotoId;

        return this;
    }

    /*********************************************************************************************
     * Interface Methods
     *********************************************************************************************/

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    /*********************************************************************************************
     * Override Methods
     *********************************************************************************************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        new BodyMarkingsPhotoService(activity);
        // scatter uses this service to fetch the photo image; it is created here so it is bound to
        // the attaching activity.
        documentService = new DocumentService(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offenderImageButton:

                offenderImageButton_onClick(isLoaded, null);

                break;
            case R.id.enteredByTextView:

                // Passes null for the name while no model has loaded.
                enteredBy_onClick(bodyMarkingsPhotoModel != null ? bodyMarkingsPhotoModel.model.auditInformation.enteredBy : null, isLoaded);

                break;
            case R.id.deleteButton:

                deleteButton_onClick(v);

                break;
            case R.id.saveButton:

                saveButton_onClick(v);

                break;
            case R.id.cancelButton:

                cancelButton_onClick(v);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);

        // Reset each time the view is built, so a recreated dialog does not start out cancelled.
        cancelled = false;

        final View rootView = inflater.inflate(R.layout.coreoffenderinfo_bodymarkingphotos_addedit, container, false);

        disableBackButton(rootView);

        offenderPhotoImageView = (ImageView) rootView.findViewById(R.id.offenderInformationOffenderPhotoImageView);

        rootView.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        rootView.findViewById(R.id.enteredByTextView).setOnClickListener(this);

        Button deleteButton = (Button) rootView.findViewById(R.id.deleteButton);
        Button saveButton = (Button) rootView.findViewById(R.id.saveButton);
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelButton);

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        addEditSection = (ScrollView) rootView.findViewById(R.id.addEditSection);
        TextView headerTextView = (TextView) rootView.findViewById(R.id.headerTextView);
        TextView offenderNumberHeaderTextView = (TextView) rootView.findViewById(R.id.offenderNumberHeaderTextView);
        TextView offenderNameHeaderTextView = (TextView) rootView.findViewById(R.id.offenderNameHeaderTextView);
        offenderPhotoNameEditText = (IconEditText) rootView.findViewById(R.id.offenderPhotoNameEditText);
        userFileDateEditText = (IconDateBox) rootView.findViewById(R.id.userFileDateEditText);
        commentsEditText = (IconEditText) rootView.findViewById(R.id.commentsEditText);
        enteredByTextView = (IconTextView) rootView.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) rootView.findViewById(R.id.enteredDateTextView);
        saveButton = (Button) rootView.findViewById(R.id.saveButton);

        // A positive id means an existing record, so the header says read only and
        // toggleViewElements is applied to the form. Otherwise the audit fields are hidden,
        // because a new record has nothing to show there.
        if (bodyMarkingsPhotoId > 0) {
            headerTextView.setText("Body Marking Photos - Read Only");

            toggleViewElements(addEditSection, cancelled);
        } else {
            enteredByTextView.setVisibility(View.GONE);
            enteredDateTextView.setVisibility(View.GONE);
        }

        final SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

        if (selectedOffenderInformation != null) {
            // The offender code is wrapped in bold markup, and the name is passed through
            // Html.fromHtml as well.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));

            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));

            utilityService.toggleOffenderAlerts(selectedOffenderInformation, rootView);
        } else {
            // With no selected offender, the screen is closed instead of showing the form.
            closeScreen();
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A handler such as BodyMarkingsFragment's DialogFragmentDismissHandler compares obj with
        // "refresh" and reloads its list when it matches.
        if (!cancelled && handler != null) {
            final Message message = handler.obtainMessage();
            message.obj = "refresh";
            handler.sendMessage(message);
        }

        // Runs on every dismissal, whether cancelled or not.
        utilityService.removeTopFragment();
    }

    /*********************************************************************************************
     * Override Methods
     *********************************************************************************************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the view exists, because scatter writes into the form fields.
        refreshScreen();
    }

    @Override
    public void refreshScreen() {
        if (getActivity() != null) {
            // A model that is already present means an earlier load succeeded. No second fetch is
            // made, and the user is told to reopen the screen instead.
            if (bodyMarkingsPhotoModel != null) {
                showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
            } else {
                final BodyMarkingsPhotoClient bodyMarkingsPhotoClient = getBodyMarkingsPhotoClient(null);

                showProgress(true);

                // Load runs even for id 0; in that case the reply only signals success and is
                // replaced by an empty model.
                bodyMarkingsPhotoClient
                        .Load(offenderCode, bodyMarkingsPhotoId)
                        .enqueue(new ErrorHandlingCallback<BodyMarkingsPhotoModel>() {
                            @Override
                            public void success(BodyMarkingsPhotoModel result) {
                                showProgress(false);

                                if (getActivity() != null && result != null) {
                                    // For an existing record, the reply becomes the held model and
                                    // fills the form. For id 0, the form is left blank.
                                    if (bodyMarkingsPhotoId != 0) {
                                        bodyMarkingsPhotoModel = result;

                                        scatter(result);
                                    } else {
                                        // Add
                                        bodyMarkingsPhotoModel = new BodyMarkingsPhotoModel();
                                    }

                                    // Set only after a non-null reply arrives while attached.
                                    // Until then, save and delete stay inactive.
                                    isLoaded = true;
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

}
