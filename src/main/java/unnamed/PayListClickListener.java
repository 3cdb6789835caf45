package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dorsator.webkit.R;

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

  public void onClick(View view)
  {
    this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setIcon(R.drawable.bluep_icon);
    builder.setItems(PayConfig.priceNames, new PriceNameClickListener(this.button));
    builder.show();
  }

  private class PriceNameClickListener implements DialogInterface.OnClickListener
  {
    private final Button selectButton;

    PriceNameClickListener(Button button)
    {
      this.selectButton = button;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
      try {
        // which indexes priceNames because the same array was given to setItems.
        this.selectButton.setText(PayConfig.priceNames[which]);
        PayConfig.priceMap.put("LanreVan", PayConfig.priceNames[which]);
      } catch (Exception ex) {
        Logger.e(MessageCodes.getString((byte) 35));
      }
    }
  }
}
