/*
 * A compound input for a seven-character offender code: it inflates a layout with an edit box, two
 * picker buttons, and rows for name, phone and supervision status, then configures them from
 * custom XML attributes. When the TextWatcher sees exactly seven characters, it asks a web client
 * for the offender and fills or hides the rows from the returned model. Each edit hides the info
 * area and revalidates until a lookup answers. The search and my-offenders buttons open dialog
 * fragments that send a chosen code back through DialogFragmentDismissHandler, which writes it
 * into the box and so restarts the lookup. Phone rows dial through UtilityService, and
 * ErrorHandlingCallback routes lookup failures to alerts or reauthentication.
 */
package com.dormevio.mobile.layout;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.MyOffenderFragment;
import com.dormevio.icon.mobile.OffenderSearchFragment;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.CustomAlertBoxFragment;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.OffenderTextBoxClient;
import com.dormevio.icon.mobile.common.OffenderTextBoxModel;
import com.dormevio.icon.mobile.common.OffenderTextBoxService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.ValidationException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Callback;
import com.dormevio.web.ClientFactory;

public class IconOffenderBox extends LinearLayout implements View.OnClickListener {

    /**
     * Shared by all instances; it is only used to colour text red or black and to turn phone rows
     * into links.
     */
    private static final FormatService formatService = new FormatService();
    /**
     * Resolved from the context during field initialisation, which runs after the LinearLayout
     * constructor and before initialize; it supplies the root URL, phone dialing and forced
     * reauthentication.
     */
    private final UtilityService utilityService = UtilityService.getInstance(getContext());
    private IconEditText offenderBox;
    private ImageButton offenderSearchButton;
    private LinearLayout offenderInfoLinearLayout;
    private LinearLayout offenderNameLinearLayout;
    private LinearLayout phoneNumberLinearLayout;
    private LinearLayout supervisionStatusLinearLayout;
    private TextView offenderNameValueTextView;
    private TextView phoneNumberCellularTextView;
    private TextView phoneNumberResidenceTextView;
    private OffenderTextBoxService offenderTextBoxService;
    /**
     * The show flags keep these defaults until initialize copies XML attributes over them;
     * onFinishInflate and the TextWatcher read them, and the watcher is only attached if
     * showOffenderName is true during initialize.
     */
    private Boolean showOffenderSearchButton = true;
    private Boolean showMyOffendersButton = true;
    private Boolean showOffenderName = true;
    private Boolean showPhoneNumber = false;
    private Boolean showSupervisionStatus = false;
    private ImageButton myOffendersButton;
    private TextView supervisionStatusLabelTextView;
    private TextView supervisionStatusValueTextView;
    private String offenderCode = "";

    /**
     * A code-built instance has no attributes, so the show flags keep their field defaults and the
     * box gets no caption, hint, required or validate setting.
     */
    public IconOffenderBox(Context context) {
        super(context);
        initialize(context, null);
    }

    public IconOffenderBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public IconOffenderBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Inflates the layout into this view, looks up the child views, applies attributes and, when
     * offender names are shown, attaches the watcher that drives lookups.
     */
    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.icon_offenderbox, this);

        offenderBox = findViewById(R.id.offenderBox);
        // Seven is the code length throughout: the watcher looks up at exactly seven characters,
        // isValidOffenderCode accepts seven, and calculateLongestOffenderWidth sizes for seven
        // digits.
        offenderBox.setMaxLength(7);

        offenderInfoLinearLayout = findViewById(R.id.offenderInfoLinearLayout);
        offenderNameLinearLayout = findViewById(R.id.offenderNameLinearLayout);
        phoneNumberLinearLayout = findViewById(R.id.phoneNumberLinearLayout);
        supervisionStatusLinearLayout = findViewById(R.id.supervisionStatusLinearLayout);
        offenderSearchButton = findViewById(R.id.offenderSearchButton);
        myOffendersButton = findViewById(R.id.myOffendersButton);

        TextView offenderNameLabelTextView = findViewById(R.id.offenderNameLabelTextView);
        offenderNameValueTextView = findViewById(R.id.offenderNameValueTextView);
        TextView phoneNumberLabelTextView = findViewById(R.id.phoneNumberLabelTextView);
        phoneNumberCellularTextView = findViewById(R.id.phoneNumberCellularTextView);
        phoneNumberResidenceTextView = findViewById(R.id.phoneNumberResidenceTextView);

        supervisionStatusLabelTextView = findViewById(R.id.supervisionStatusLabelTextView);
        supervisionStatusValueTextView = findViewById(R.id.supervisionStatusValueTextView);

        // check the current theme for a list item height
        if (getContext() != null) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        }

        // read the custom attributes declared for this view
        if (attrs != null) {
            // The caption reads styleable index 0 and falls back to index 4 when index 0 is
            // absent; the boolean defaults below mirror the field defaults.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconOffenderBox);
            setLabelCaption(attributes.getString(0) == null ? attributes
                    .getString(4) : attributes
                    .getString(0));

            setHint(attributes.getString(1));

            setRequired(attributes.getBoolean(5, false));

            setShowMyOffendersButton(attributes.getBoolean(6, true));

            setShowOffenderSearchButton(attributes.getBoolean(8, true));
            setShowOffenderName(attributes.getBoolean(7, true));
            setShowPhoneNumber(attributes.getBoolean(9, false));
            setShowSupervisionStatus(attributes.getBoolean(10, false));

            setValidate(attributes.getBoolean(11, true));
            offenderBox.setOffenderBoxType(true);
            // Recycling returns the TypedArray to the shared pool, so no attribute may be read
            // from it after this point.
            attributes.recycle();
        }

        // track changes to the offender box, set error message for invalid entries
        if (getShowOffenderName()) {
            // Without this watcher, typing never triggers a lookup and the info rows are never
            // filled.
            offenderBox.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // The lookup fires only when the length is exactly seven, e.g. on typing the
                    // seventh character; at six or fewer, afterTextChanged keeps the info area
                    // hidden.
                    if (s.length() == 7) {
                        OffenderTextBoxClient client = getOffenderTextBoxClient();
                        // Asynchronous: success runs after afterTextChanged has already hidden the
                        // info area, and it shows that area again at its end.
                        client.loadOffender(s.toString(), false, false).enqueue(
                                new ErrorHandlingCallback<OffenderTextBoxModel>() {
                                    @Override
                                    public void success(final OffenderTextBoxModel offenderTextBoxModel) {
                                        // There are four outcomes. Allowed with a name fills the
                                        // rows; allowed without a name shows not found; allowed
                                        // false shows permission denied; allowed null shows not
                                        // found. A null model only clears offenderCode.
                                        if (offenderTextBoxModel != null) {
                                            if (offenderTextBoxModel.allowed != null && offenderTextBoxModel.allowed.equals(true)) {
                                                if (offenderTextBoxModel.offenderName != null) {
                                                    offenderNameLinearLayout.setVisibility(View.VISIBLE);
                                                    offenderNameValueTextView.setText(offenderTextBoxModel.offenderName);
                                                    formatService.setBlackText(offenderNameValueTextView);

                                                    // A returned status is shown even when
                                                    // showSupervisionStatus is false; the red no-status
                                                    // text appears only when that flag is set.
                                                    if (offenderTextBoxModel.supervisionStatus != null) {
                                                        supervisionStatusLinearLayout.setVisibility(View.VISIBLE);
                                                        supervisionStatusValueTextView.setText(offenderTextBoxModel.supervisionStatus);
                                                        formatService.setBlackText(supervisionStatusValueTextView);
                                                    } else if (getShowSupervisionStatus()) {
                                                        supervisionStatusLinearLayout.setVisibility(View.VISIBLE);
                                                        supervisionStatusValueTextView.setText(R.string.no_primary_sup_status);
                                                        formatService.setRedText(supervisionStatusValueTextView);
                                                    }

                                                    // Phone rows are reset before being refilled, so
                                                    // numbers from an earlier offender never linger when
                                                    // the new model lacks them.
                                                    phoneNumberLinearLayout.setVisibility(View.GONE);
                                                    phoneNumberCellularTextView.setText("");
                                                    phoneNumberCellularTextView.setVisibility(View.GONE);
                                                    phoneNumberResidenceTextView.setText("");
                                                    phoneNumberResidenceTextView.setVisibility(View.GONE);
                                                    if (getShowPhoneNumber() && offenderTextBoxModel.residencePhoneNumber != null) {
                                                        phoneNumberLinearLayout.setVisibility(View.VISIBLE);
                                                        phoneNumberResidenceTextView.setVisibility(View.VISIBLE);
                                                        // Appending onto the just-cleared text gives the
                                                        // same result as setText. The three-character "r: "
                                                        // or "c: " prefix is what call() later strips with
                                                        // substring(3).
                                                        phoneNumberResidenceTextView.append("r: " + offenderTextBoxModel.residencePhoneNumber);
                                                        // Numbers starting with 011 stay plain text,
                                                        // matching call(), which refuses to dial them.
                                                        if (!offenderTextBoxModel.residencePhoneNumber.startsWith("011")) {
                                                            formatService.makeTextViewHyperlink(phoneNumberResidenceTextView);
                                                        }
                                                    }

                                                    if (getShowPhoneNumber() && offenderTextBoxModel.cellularPhoneNumber != null) {
                                                        phoneNumberCellularTextView.setText("c: " + offenderTextBoxModel.cellularPhoneNumber);
                                                        phoneNumberLinearLayout.setVisibility(View.VISIBLE);
                                                        phoneNumberCellularTextView.setVisibility(View.VISIBLE);
                                                        if (!offenderTextBoxModel.cellularPhoneNumber.startsWith("011")) {
                                                            formatService.makeTextViewHyperlink(phoneNumberCellularTextView);
                                                        }
                                                    }
                                                } else {
                                                    // An allowed model with no name is treated like an
                                                    // unknown code, and the phone and status rows are
                                                    // hidden.
                                                    offenderNameLinearLayout.setVisibility(View.VISIBLE);
                                                    offenderNameValueTextView.setText(R.string.offender_not_found);
                                                    formatService.setRedText(offenderNameValueTextView);

                                                    // clear phone info sub-box and supervision status
                                                    phoneNumberLinearLayout.setVisibility(View.GONE);
                                                    supervisionStatusLinearLayout.setVisibility(View.GONE);
                                                }
                                            }
                                            else // offender not allowed or not found
                                            {
                                                // Here allowed is non-null only when it is false, so
                                                // this branch means denied rather than missing.
                                                if (offenderTextBoxModel.allowed != null)
                                                {
                                                    offenderNameLinearLayout.setVisibility(View.VISIBLE);
                                                    offenderNameValueTextView.setText(R.string.permission_denied);
                                                }
                                                else
                                                {
                                                    offenderNameLinearLayout.setVisibility(View.VISIBLE);
                                                    offenderNameValueTextView.setText(R.string.offender_not_found);
                                                }
                                                // isValidOffenderCode reads this displayed name text
                                                // to decide validity, so the failure texts set here
                                                // mark the code invalid.
                                                formatService.setRedText(offenderNameValueTextView);

                                                // clear phone info sub-box and supervision status
                                                phoneNumberLinearLayout.setVisibility(View.GONE);
                                                supervisionStatusLinearLayout.setVisibility(View.GONE);
                                            }
                                        } else {
                                            offenderCode = "";
                                        }
                                        // Revalidates now that the name row holds the lookup
                                        // result; it runs even for a null model.
                                        setValidOffenderCode();
                                        offenderInfoLinearLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                        );
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Runs after every change, including setText from the dismiss handler, and hides
                // the info area until a fresh lookup succeeds.
                public void afterTextChanged(Editable s) {
                    offenderInfoLinearLayout.setVisibility(View.GONE);

                    // check validity and set visible validation message when appropriate
                    setValidOffenderCode();
                }
            });
        }
    }

    /**
     * Returns null when getActivity yields null; onClick passes the result straight to show, while
     * showCustomAlert checks it.
     */
    private FragmentManager getFragmentManager() {
        FragmentManager fm = null;
        if (getActivity() != null) {
            fm = getActivity().getFragmentManager();
        }
        return fm;
    }

    private void setHint(String hint) {
        getOffenderBox().setHint(hint);
    }

    /**
     * The caption lives in the label TextView held by the inner IconEditText; nothing happens when
     * it has none.
     */
    private void setLabelCaption(String caption) {
        TextView labelTextView = getTextView();
        if (labelTextView != null) {
            labelTextView.setText(caption);
        }
    }

    private void setRequired(Boolean required) {
        offenderBox.setRequired(required);
    }

    private void setShowMyOffendersButton(Boolean showMyOffendersButton) {
        this.showMyOffendersButton = showMyOffendersButton;
    }

    private void setShowOffenderName(Boolean showOffenderName) {
        this.showOffenderName = showOffenderName;
    }

    private void setShowOffenderSearchButton(Boolean showOffenderSearchButton) {
        this.showOffenderSearchButton = showOffenderSearchButton;
    }

    private void setShowPhoneNumber(Boolean showPhoneNumber) {
        this.showPhoneNumber = showPhoneNumber;
    }

    private void setShowSupervisionStatus(Boolean showSupervisionStatus) {
        this.showSupervisionStatus = showSupervisionStatus;
    }

    /**
     * Pushes the current result of isValidOffenderCode into the inner box.
     */
    private void setValidOffenderCode() {
        offenderBox.setValidOffenderCode(isValidOffenderCode());
    }

    private void setValidate(Boolean validate) {
        offenderBox.setValidate(validate);
    }

    public DashboardActivity getDashboardActivity() {
        return getActivity();
    }

    public String getLabelCaption() {
        TextView labelTextView = getTextView();
        if (labelTextView != null && labelTextView.getText() != null) {
            return labelTextView.getText().toString();
        }
        return "";
    }

    /**
     * Exposes the inner EditText rather than the IconEditText wrapper; reading or setting the code
     * goes through it.
     */
    public EditText getOffenderBox() {
        return offenderBox.getEditText();
    }

    private TextView getOffenderNameValueTextView() {
        return offenderNameValueTextView;
    }

    /**
     * Looked up by id on each call, because initialize keeps this view only in a local variable.
     */
    public TextView getOffenderNameLabelTextView() {
        return findViewById(R.id.offenderNameLabelTextView);
    }

    /**
     * Builds a new client on every lookup, from the root URL, with an interceptor and context
     * bound to the current activity.
     */
    private OffenderTextBoxClient getOffenderTextBoxClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build().create(OffenderTextBoxClient.class);
    }

    private Boolean getShowMyOffendersButton() {
        return showMyOffendersButton;
    }

    private Boolean getShowOffenderName() {
        return showOffenderName;
    }

    private Boolean getShowOffenderSearchButton() {
        return showOffenderSearchButton;
    }

    private Boolean getShowPhoneNumber() {
        return showPhoneNumber;
    }

    private Boolean getShowSupervisionStatus() {
        return showSupervisionStatus;
    }

    public TextView getSupervisionStatusLabelTextView() {
        return supervisionStatusLabelTextView;
    }

    public TextView getSupervisionStatusValueTextView() {
        return supervisionStatusValueTextView;
    }

    private TextView getTextView() {
        return offenderBox.getTextView();
    }

    public void getValidate() {
        offenderBox.getValidate();
    }

    /**
     * Valid when three things hold: the text is empty or at least seven characters (the maximum
     * makes this exactly seven), the name row shows neither failure text, and a required box is
     * not empty. For example, "12345" fails on length, and "" passes unless the box is required.
     */
    public Boolean isValidOffenderCode() {
        return (getOffenderBox().getText().toString().length() >= 7 ||
                getOffenderBox().getText().toString().length() <= 0) &&
                !getOffenderNameValueTextView().getText().toString().equals("Offender Not Found") &&
                !getOffenderNameValueTextView().getText().toString().equals("Permission Denied") &&
                !(offenderBox.getRequired() && getOffenderBox().getText().toString().length() == 0);
    }

    @Override
    public void onClick(View view) {
        // Fires any click listener set on this layout itself before the child click is handled.
        super.callOnClick();
        DialogFragment dialogFragment = null;
        FragmentManager fm = null;

        switch (view.getId()) {
            case R.id.offenderSearchButton: {
                // Each dialog gets the current text and a new dismiss handler. A code picked there
                // comes back through handleMessage and, at seven characters, starts a lookup just
                // as typing would.
                dialogFragment = new OffenderSearchFragment()
                        .initialize(new DialogFragmentDismissHandler(), offenderBox.getEditText().getText()
                                .toString());
                fm = getFragmentManager();
                // The tag is the dialog class's toString, so each dialog type has its own tag.
                dialogFragment.show(fm, OffenderSearchFragment.class.toString());
                break;
            }
            case R.id.myOffendersButton: {
                dialogFragment = new MyOffenderFragment()
                        .initialize(new DialogFragmentDismissHandler(), offenderBox.getEditText().getText()
                                .toString());
                fm = getFragmentManager();
                dialogFragment.show(fm, MyOffenderFragment.class.toString());
                break;
            }
            case R.id.phoneNumberCellularTextView: {
                call(phoneNumberCellularTextView);
                break;
            }
            case R.id.phoneNumberResidenceTextView: {
                call(phoneNumberResidenceTextView);
                break;
            }
        }
    }

    /**
     * Dials the number shown in a phone row. The text must be at least ten characters after
     * trimming, including the three-character prefix.
     */
    private void call(TextView phoneNumberTextView) {
        if (phoneNumberTextView.getText() != null) {
            String s = phoneNumberTextView.getText().toString();
            if (!s.equalsIgnoreCase("") && phoneNumberTextView.getText().toString().trim().length() >= 10) {
                String acNumber = "";
                String extension = "";

                s = phoneNumberTextView.getText().toString();

                // don't try and make a call if the number starts with 011
                if (!s.substring(3, 6).equalsIgnoreCase("011")) {
                    // Strips the prefix and splits off an extension, e.g. "c: 555-123-4567 x89"
                    // gives "555-123-4567" and "89", producing "tel:555-123-4567,89".
                    String[] parts = s.substring(3).split(" x");
                    if (parts.length > 0) {
                        acNumber = parts[0];
                    }
                    if (parts.length > 1) {
                        extension = parts[1];
                    }
                    // The comma separates the main number from the extension; with no extension
                    // the string ends in a bare comma, e.g. "tel:555-123-4567,".
                    String inputDoc = "tel:" + acNumber.trim() + "," + extension.trim();

                    utilityService.callPhoneNumber(getActivity(), getContext(), inputDoc, getFragmentManager());
                }
            }
        }
    }

    /**
     * Wires click handling and applies the show flags once the children exist. A row is hidden
     * when its flag is off or the box already holds text; with an empty box and the flag on, it
     * keeps its inflated visibility.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        offenderSearchButton.setOnClickListener(this);
        myOffendersButton.setOnClickListener(this);
        phoneNumberCellularTextView.setOnClickListener(this);
        phoneNumberResidenceTextView.setOnClickListener(this);

        // hide the offender search button when it is not wanted
        if (!getShowOffenderSearchButton()) {
            offenderSearchButton.setVisibility(View.GONE);
        }

        // hide the my offenders button when it is not wanted
        if (!getShowMyOffendersButton()) {
            myOffendersButton.setVisibility(View.GONE);
        }

        // hide the offender name label except when populating the edit text with a valid offender code
        if (!getShowOffenderName() || !getOffenderBox().getText().toString().equals("")) {
            offenderNameLinearLayout.setVisibility(View.GONE);
        }

        // hide the phone number sub boxes except when populating the edit text with a valid offender code
        if (!getShowPhoneNumber() || !getOffenderBox().getText().toString().equals("")) {
            phoneNumberLinearLayout.setVisibility(View.GONE);
        }

        // hide the supervision status label except when populating the edit text with a valid offender code
        if (!getShowSupervisionStatus() || !getOffenderBox().getText().toString().equals("")) {
            supervisionStatusLinearLayout.setVisibility(View.GONE);
        }

        calculateLongestOffenderWidth();
    }

    /**
     * Sets the edit box's minimum width to the rendered width of seven zeros in the box's own text
     * size and typeface, plus its left and right padding, so the box is at least wide enough for a
     * full code.
     */
    private void calculateLongestOffenderWidth() {
        // assuming 7 numeric characters as the longest possible candidate given the validation criteria
        String longestOffender = "0000000";

        Paint offenderWidthPaint = new Paint();
        offenderWidthPaint.setTextSize(offenderBox.getEditText().getTextSize());
        offenderWidthPaint.setTypeface(offenderBox.getEditText().getTypeface());

        int longestOffenderInPixels = Math.round(offenderWidthPaint.measureText(longestOffender));

        int padding = offenderBox.getEditText().getPaddingLeft() + offenderBox.getEditText().getPaddingRight();
        offenderBox.getEditText().setMinWidth(longestOffenderInPixels + padding);
    }

    /**
     * Delegates to the activity and does nothing when getActivity returns null.
     */
    public void reauthenticate() {
        DashboardActivity activity = getActivity();
        if (activity != null) {
            activity.reauthenticate();
        }
    }

    /**
     * Only the inner box and the two buttons change; super.setEnabled is not called, so this
     * layout's own enabled flag and the phone rows are left as they were.
     */
    @Override
    public void setEnabled(boolean enabled) {
        offenderBox.setEnabled(enabled);
        offenderSearchButton.setEnabled(enabled);
        myOffendersButton.setEnabled(enabled);
    }

    public void setTextView(TextView textView) {
        offenderBox.setTextView(textView);
    }

    /**
     * Removes any earlier alert tagged CustomAlertBox in the same transaction, so the new alert
     * replaces it, and adds the transaction to the back stack. Nothing is shown when no fragment
     * manager is reachable. An IllegalStateException from show, e.g. after the activity has saved
     * its state, is dropped.
     */
    private void showCustomAlert(Activity activity, String errorMessage) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            Fragment prev = fm.findFragmentByTag("CustomAlertBox");
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            fragmentTransaction.addToBackStack(null);

            // Create and show the dialog.
            CustomAlertBoxFragment alertBox = new CustomAlertBoxFragment();
            alertBox.initialize(activity, errorMessage);

            try {
                alertBox.show(fragmentTransaction, "CustomAlertBox");
            } catch (IllegalStateException ex) {
                // the dialog can't be shown in the current activity state
            }
        }
    }

    /**
     * Uses the context directly when it is a DashboardActivity, otherwise the base context of a
     * ContextWrapper; if neither is a DashboardActivity, the casts throw ClassCastException.
     */
    private DashboardActivity getActivity() {
        return (DashboardActivity) ((getContext() instanceof DashboardActivity) ? getContext() : (((ContextWrapper) getContext()).getBaseContext()));
    }

    /**
     * Only this class can create it; the dialogs post a message whose obj carries the chosen
     * offender code.
     */
    public class DialogFragmentDismissHandler extends Handler {
        private DialogFragmentDismissHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // The message is ignored when it has no object or no activity is reachable; setting
            // the text runs the TextWatcher.
            if (message != null && message.obj != null && getActivity() != null) {
                // message.obj is an offender code value
                getOffenderBox().setText(message.obj.toString());
            }
        }
    }

    /**
     * Base for lookup callbacks: subclasses supply success, while the three failure paths below
     * are handled here against the current activity.
     */
    public abstract class ErrorHandlingCallback<T> implements Callback<T> {
        private ErrorHandlingCallback() {
        }

        @Override
        public void error(Throwable throwable) {
            // The throwable's message follows an "ERROR: " prefix; string concatenation turns a
            // null message into the text null.
            showCustomAlert(getActivity(), "ERROR: " + throwable.getMessage());
        }

        @Override
        public void validationError(ValidationException e) {
            ValidationExceptionDialog.show(getActivity(), e);
        }

        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException e) {
            // Whether reauthentication is required comes from the exception, and the activity is
            // passed both as the activity and as the context argument.
            utilityService.forceReauthentication(getActivity(),
                    e.requiresReauthentication, e.getMessage(), getActivity(),
                    getFragmentManager());
        }
    }
}
