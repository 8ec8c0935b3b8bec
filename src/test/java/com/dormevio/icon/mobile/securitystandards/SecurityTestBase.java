package com.dormevio.icon.mobile.securitystandards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opens a security standards screen for an offender and works its lists, spinners and alerts. */
abstract class SecurityTestBase extends AppTestBase
{
    protected FragmentBase screen;
    /** The add/edit dialog taken by loaded(). */
    protected DialogFragmentBase form;

    @Override
    protected boolean spinnersSelectAsOnADevice()
    {
        return true;
    }

    /** Logs in as jsmith, selects the offender and opens the screen once its list has loaded. */
    protected void open(String title, String offenderCode, String name)
    {
        screen = openForOffender(title, offenderCode, name);
    }

    protected View view(int id)
    {
        return screen.getView().findViewById(id);
    }

    /** Searches again (the binoculars) and waits for the list. */
    protected void search()
    {
        screen.setLoaded(false);
        click(((IconDateBox) view(R.id.endDateEditText)).getBinocularsButton());
        waitFor("the list", screen::isLoaded);
    }

    /** Each row of the list as the adapter shows it: the texts of its value views, joined by "|". */
    protected List<String> rows(int... valueIds)
    {
        ListView list = (ListView) view(R.id.existingItemsListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            StringBuilder text = new StringBuilder();
            for (int id : valueIds) {
                text.append(text.length() == 0 ? "" : "|").append(text(row, id));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Taps a row of the list. */
    protected void openRow(int position)
    {
        tapRow((ListView) view(R.id.existingItemsListView), position);
    }

    /** Takes the add/edit dialog as the form, once it has loaded. */
    protected void loaded()
    {
        form = dialog(dashboard, "addEdit");
        waitFor("the form to load", form::isLoaded);
    }

    /** Saves the form and waits for it to close and for the list to reload. */
    protected void save()
    {
        screen.setLoaded(false);
        click(form.getView().findViewById(R.id.saveButton));
        waitFor("the form to close", () -> dashboard.getFragmentManager().findFragmentByTag("addEdit") == null);
        waitFor("the list", screen::isLoaded);
    }

    protected IconSpinner spinner(int id)
    {
        return form.getView().findViewById(id);
    }

    protected EditText text(int id)
    {
        return ((IconEditText) form.getView().findViewById(id)).getEditText();
    }

    /**
     * Waits until the app has no request under way (OkHttp names its thread after the request
     * while running it) and the main looper has nothing left to run, twice in a row.
     */
    protected static void settle()
    {
        int[] quiet = {0};
        waitFor("the app's requests to finish", () -> {
            boolean running = Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("OkHttp http"));
            quiet[0] = running || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet[0] + 1;
            return quiet[0] >= 2;
        });
    }

    protected static String label(Object item)
    {
        if (item instanceof DomainReferenceModel) return ((DomainReferenceModel) item).name;
        if (item instanceof DomainReferencePlusModel) return ((DomainReferencePlusModel) item).name;
        if (item instanceof DomainValueStringAndDescriptionModel) return ((DomainValueStringAndDescriptionModel) item).description;
        if (item instanceof NonToxinSubtypeValueDisplay) return ((NonToxinSubtypeValueDisplay) item).securityStandardNonToxinSubtype;
        return item == null ? null : item.toString();
    }

    /** The entries of the spinner (none without an adapter, whatever its stale count says). */
    protected static List<String> labels(IconSpinner spinner)
    {
        List<String> labels = new ArrayList<>();
        for (int i = 0; spinner.getSpinner().getAdapter() != null && i < spinner.getCount(); i++) {
            labels.add(label(spinner.getItemAtPosition(i)));
        }
        return labels;
    }

    protected static String selected(IconSpinner spinner)
    {
        return label(spinner.getSelectedItem());
    }

    /** Picks the entry with this label, as a tap in the drop-down does. */
    protected static void choose(IconSpinner spinner, String label)
    {
        int position = labels(spinner).indexOf(label);
        assertTrue(label + " is not in " + labels(spinner), position >= 0);
        spinner.getSpinner().setSelection(position);
        idle();
    }

    /** Waits until the spinner offers exactly these entries after its blank one. */
    protected static void waitForEntries(IconSpinner spinner, String... labels)
    {
        List<String> expected = new ArrayList<>(Arrays.asList(labels));
        expected.add(0, "");
        waitFor(expected + " in the spinner", () -> labels(spinner).equals(expected));
    }

    /** The texts of the rows built in a list section of a form (a button and a text each). */
    protected static List<String> sectionRows(ViewGroup section)
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            View row = section.getChildAt(i);
            rows.add(row instanceof ViewGroup ? ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString() : ((TextView) row).getText().toString());
        }
        return rows;
    }
}
