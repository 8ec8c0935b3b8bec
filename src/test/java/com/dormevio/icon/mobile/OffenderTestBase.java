package com.dormevio.icon.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;

import java.util.ArrayList;
import java.util.List;

/** What the offender-area tests share: typing, spinner picks, alerts and list rows. */
abstract class OffenderTestBase extends AppTestBase
{
    static void type(View root, int id, String text)
    {
        ((IconEditText) root.findViewById(id)).getEditText().setText(text);
        idle();
    }

    /** The text shown by a TextView, or the value of an IconTextView or IconEditText. */
    static String text(View root, int id)
    {
        View view = root.findViewById(id);
        if (view instanceof IconTextView)
        {
            return ((IconTextView) view).getValueTextView().getText().toString();
        }
        if (view instanceof IconEditText)
        {
            return ((IconEditText) view).getEditText().getText().toString();
        }
        return ((TextView) view).getText().toString();
    }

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

    /** Picks the spinner entry whose text is this, as a tap on it does. */
    static void pick(View root, int id, String entry)
    {
        IconSpinner spinner = root.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
        {
            if (entry.equals(String.valueOf(name(spinner.getItemAtPosition(i)))))
            {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + entries(root, id));
    }

    /** The text of the spinner's selected entry. */
    static String selected(View root, int id)
    {
        return String.valueOf(name(((IconSpinner) root.findViewById(id)).getSelectedItem()));
    }

    /** The spinner's entries as shown, the blank first one included. */
    static List<String> entries(View root, int id)
    {
        IconSpinner spinner = root.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
        {
            names.add(String.valueOf(name(spinner.getItemAtPosition(i))));
        }
        return names;
    }

    private static Object name(Object item)
    {
        try
        {
            for (String field : new String[] {"name", "description"})
            {
                try
                {
                    return item.getClass().getField(field).get(item);
                }
                catch (NoSuchFieldException e)
                {
                    // try the next
                }
            }
            return item.toString();
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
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

    /** The row's view as the list draws it. */
    static View row(ListView list, int position)
    {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of the list. */
    static void tapRow(ListView list, int position)
    {
        list.performItemClick(row(list, position), position, position);
        idle();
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
