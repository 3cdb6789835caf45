package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Opens the list of PayConfig.priceNames. The chosen name becomes the button label and is stored
 * under "LanreVan", so the next price list dialog starts with it.
 */
class PayListClickListener implements View.OnClickListener
{
  final LanreVanManager payMgr;
  private final AlertDialog dialog;
  private final Activity activity;
  private final Button button;

  PayListClickListener(LanreVanManager payMgr, AlertDialog dialog, Activity activity, Button button)
  {
    this.payMgr = payMgr;
    this.dialog = dialog;
    this.activity = activity;
    this.button = button;
  }

  public void onClick(View arg0)
  {
    this.dialog.getWindow().clearFlags(8);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setIcon(2130837530);
    builder.setItems(PayConfig.priceNames, new sdialog_click_simple(this.button));
    builder.show();
  }

  private class sdialog_click_simple implements DialogInterface.OnClickListener
  {
    private final Button selectButton;

    sdialog_click_simple(Button button)
    {
      this.selectButton = button;
    }
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
      try {
        // arg1 indexes priceNames because the same array was given to setItems.
        this.selectButton.setText(PayConfig.priceNames[arg1]);
        PayConfig.priceMap.put("LanreVan", PayConfig.priceNames[arg1]);
      } catch (Exception ex) {
        Logger.e(MessageCodes.getString((byte) 35));
      }
    }
  }
}
