/*
 * An EditText for a time value. It holds a required flag, read from XML or pushed by a paired
 * RequirableDateBox, and a date control id set in code. Its text is what a paired date box appends
 * when building combined date and time text, and it receives the formatted time when the date box
 * is written.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.icon.mobile.R;

public class RequirableTimeBox extends EditText {

    private Boolean required = false;
    /**
     * Never read from XML; stays null unless setDateControl is called.
     */
    private Integer dateControl = null;

    public RequirableTimeBox(Context context) {
        super(context);
        initialize(context,null);
    }

    public RequirableTimeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RequirableTimeBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Only the required flag is read from attributes.
     */
    private void initialize(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(
                    attributeSet, R.styleable.RequirableTimeBox
            );

            setRequired(
                    attributes.getBoolean(
                            0,false
                    )
            );

            attributes.recycle();
        }
    }

    public Integer getDateControl() {
        return dateControl;
    }

    public Boolean getRequired() {
        return required;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDateControl(Integer componentId) {
        dateControl = componentId;
    }

    /**
     * -1 picks the default value appearance; any other id is applied, then the typeface is reset
     * to normal.
     */
    public void setEditTextStyle(Context context,int i) {
        if(i==-1){
            this.setTextAppearance(context,R.style.iconValue);

        }else{
            this.setTextAppearance(context,i);
            this.setTypeface(null,Typeface.NORMAL);
        }

    }

    /**
     * A paired RequirableDateBox also calls this, so whichever writes last, XML or the date box,
     * decides the flag.
     */
    public void setRequired(Boolean required) {
        this.required = required;
    }
}
