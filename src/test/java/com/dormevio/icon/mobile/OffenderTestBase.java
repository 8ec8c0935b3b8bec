package com.dormevio.icon.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.DialogFragmentBase;

import java.util.ArrayList;
import java.util.List;

/** What the offender-area tests share besides AppTestBase: the texts within a view, alerts and list columns. */
abstract class OffenderTestBase extends AppTestBase
{
    /** The texts of the TextViews within the view, one per line. */
    static String shown(View view)
    {
        if (view instanceof TextView)
        {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
        {
            String text = shown(((android.view.ViewGroup) view).getChildAt(i));
            if (!text.isEmpty())
            {
                texts.append(texts.length() == 0 ? "" : "\n").append(text);
            }
        }
        return texts.toString();
    }

    /** Taps the dashboard's button and returns the dialog it opens under this tag, once it has loaded. */
    static <T extends DialogFragmentBase> T openDialog(Activity dashboard, int button, String tag)
    {
        click(dashboard.findViewById(button));
        T dialog = dialog(dashboard, tag);
        waitFor("the dialog " + tag, dialog::isLoaded);
        return dialog;
    }

    /** Waits for the alert with this message and closes it with OK, as the user must. */
    static void assertAlert(Activity activity, String message)
    {
        Fragment[] alert = new Fragment[1];
        waitFor("the alert \"" + message + "\"", () -> {
            alert[0] = activity.getFragmentManager().findFragmentByTag("CustomAlertBox");
            return alert[0] != null && alert[0].getView() != null && message.equals(text(alert[0].getView(), R.id.messageTextView));
        });
        click(alert[0].getView().findViewById(R.id.okButton));
    }

    /** The value of a public field of every item in the list. */
    static List<String> column(ListView list, String field)
    {
        List<String> values = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            try
            {
                values.add(String.valueOf(item.getClass().getField(field).get(item)));
            }
            catch (ReflectiveOperationException e)
            {
                throw new AssertionError(e);
            }
        }
        return values;
    }
}
