/*
 * Tests two plain dialogs on a bare activity: the price list dialog built from Bean rows, and
 * GbDialog with its confirm and cancel buttons.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dorsator.demo.Phone;
import com.dorsator.sdk.pay.Bean;
import com.dorsator.sdk.pay.ListViewAdapter;
import com.dorsator.sdk.pay.PayListDialog;
import com.dorsator.sdk.ui.GbDialog;
import com.dorsator.sdk.ui.GbDialogListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class DialogsTest extends SdkTest {

    @Test
    public void thePriceListShowsEachBeanAndBackFinishesItsActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        // Each Bean holds the title, the description and the SKU in that order, as the row check
        // below reads them back.
        list.setAdapter(new ListViewAdapter(host, Arrays.asList(new Bean("100 gems", "$0.99", "gems100"),
                new Bean("500 gems", "$3.99", "gems500"))));
        PayListDialog dialog = new PayListDialog(host, host, list);
        dialog.show();
        // Lets the list lay out its rows before its children are counted.
        Phone.idle();
        assertEquals(2, list.getChildCount());
        // Each row view keeps its ViewHolder as its tag, which holds the shown texts and the SKU.
        ListViewAdapter.ViewHolder row = (ListViewAdapter.ViewHolder) list.getChildAt(1).getTag();
        assertEquals(Arrays.asList("500 gems", "$3.99", "gems500"),
                Arrays.asList(row.title.getText().toString(), row.desc.getText().toString(), row.sku));
        // Pressing back on the dialog finishes the host activity itself, not just the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }

    @Test
    public void gbDialogButtonsRunTheirListenersAndCancelCloses() {
        final List<String> clicks = new ArrayList<String>();
        GbDialog dialog = new GbDialog(Robolectric.buildActivity(Activity.class).setup().get()).setTitle("Leave?")
                .setPositiveText("Yes", new GbDialogListener() {
                    public void onClick() { clicks.add("yes"); }
                }).setNegativeText("No", new GbDialogListener() {
                    public void onClick() { clicks.add("no"); }
                });
        dialog.show();
        Phone.idle();
        // The confirm button runs its listener but leaves the dialog open; cancel runs its
        // listener and closes it, so the clicks come in that order.
        Phone.tap("exit_dialog_confirm");
        assertTrue(dialog.isShowing());
        Phone.tap("exit_dialog_cancel");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("yes", "no"), clicks);
    }
}
