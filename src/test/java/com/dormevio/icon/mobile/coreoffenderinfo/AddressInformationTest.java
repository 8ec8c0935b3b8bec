package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.view.View;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;

public class AddressInformationTest extends AppTestBase
{
    @Test
    public void addsAnAddress()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        selectOffender("1000001", "DOE, JOHN");
        Fragment screen = openScreen(dashboard, "Addresses");
        ExpandableListView list = screen.getView().findViewById(R.id.existingItemsListView);
        waitFor("the addresses", () -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        click(screen.getView().findViewById(R.id.addButton));
        AddressInformationAddEditFragment form = dialog(dashboard, "addEdit");
        waitFor("the form", form::isLoaded);
        View v = form.getView();
        choose(v, R.id.countrySpinner, "Canada");
        type(v, R.id.address1EditText, "5 Queen St");
        System.out.println("city visible " + v.findViewById(R.id.cityEditText).getVisibility());
        type(v, R.id.cityEditText, "Toronto");
        click(v.findViewById(R.id.saveButton));
        waitFor("the saved address", () -> ((ExpandableListView) screen.getView().findViewById(R.id.existingItemsListView)).getExpandableListAdapter().getGroupCount() == 3);
    }

    static void choose(View form, int id, String name)
    {
        IconSpinner spinner = form.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            DomainReferenceModel item = (DomainReferenceModel) spinner.getItemAtPosition(i);
            if (name.equals(item.name)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    static void type(View form, int id, String text)
    {
        ((IconEditText) form.findViewById(id)).getEditText().setText(text);
        idle();
    }
}
