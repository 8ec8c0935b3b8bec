package com.dormevio.icon.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: builds the manifest's launcher activity under Robolectric, as a
 * device would start it, and prints what the screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
    @Test
    public void start()
    {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /** Prints the shown labels, fields and buttons in layout order. */
    static void print(View view)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof Button)
        {
            System.out.println("[" + ((Button) view).getText() + "]");
        }
        else if (view instanceof EditText)
        {
            EditText field = (EditText) view;
            System.out.println("<" + field.getHint() + ": " + field.getText() + ">");
        }
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(((TextView) view).getText());
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                print(group.getChildAt(i));
            }
        }
    }
}
