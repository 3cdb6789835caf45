package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Singleton entry point for all payment flows. Failures go to PayController.executionListener as
 * event 14 with a ResultCode. A started payment goes out as event 0 carrying the sign type chosen
 * in createOrder.
 */
public class LanreVanManager
{
    public final String TAG = "LanreVan";
    public final int phoneNumberNotSet = 0;
    public final int AlreadySetPhoneNumber = 1;
    public final int DCB_BaiduIndosat = 2;
    private static boolean debugMode = false;
    private static boolean testMode = false;
    /**
     * createOrder copies this value into every order. The shared instance keeps it between calls,
     * so a channel set by one flow stays in effect until the next setChannel.
     */
    private byte channel = 6;

    public static LanreVanManager instance;

    /**
     * Creation is not synchronized, so a single instance is only guaranteed when every call comes
     * from one thread.
     */
    public static LanreVanManager getInstance() {
      if (instance == null) {
        instance = new LanreVanManager();
      }
      return instance;
    }

    private LanreVanManager()
    {
    }

    public static void setTestMode(boolean mode)
    {
      testMode = mode;
    }

    public static boolean getTestMode()
    {
      return testMode;
    }

    public static void setDebugMode(boolean mode)
    {
      debugMode = mode;
    }

    public static boolean getDebugMode()
    {
      return debugMode;
    }

    public void setChannel(byte channel)
    {
      this.channel = channel;
    }

    /**
     * A price below 1 either opens the price list dialog (when noChanage is set) or reports event
     * 14. Otherwise it starts an SMS order with trade ID "000000SMS" on channel 6.
     */
    private boolean billSmsByPrice(Activity ac, String prodID, String smsprice,
    String orderID, int charge_id, String u_id, boolean noChanage, PayCallback callback)
    {
      int price1 = PaymentItem.parsePrice(smsprice, orderID);
      if (price1 < 1) {
        if (noChanage) {
          return showSmsListDialog(ac, callback, prodID, smsprice, charge_id, 
            u_id, "SMS", "", noChanage, 6);
        }

        PayRequest request = new PayRequest(ac, prodID, 0, 
          charge_id, u_id);
        request.message = ("price=" + orderID + " error!");
        PayController.executionListener.onExecuted(14, 
          ResultCode.ERROR, 0, request);
        Logger.e(MessageCodes.format(
          MessageCodes.getString((byte) 31), new Object[] { "price=" + 
          orderID + " error!" }));

        return false;
      }

      // Resets the channel because an earlier list-dialog confirmation may have left a different
      // value on the shared instance.
      setChannel((byte)6);

      return createOrder(ac, "000000SMS", prodID, smsprice, u_id, 
        "", "", price1, charge_id, 
        "SMS", "", noChanage, callback);
    }

    /**
     * act, accountNo and callback are required; the other nullable strings become "". bank is
     * passed as the pay type, and createOrder calls equals on it, so it must not be null. Unless
     * it matches a known type, the order takes the transfer branch with sign type 3.
     */
    public boolean payTrf(Activity act, String tradeID, String accountNo, String name, String bank, String phone, String remark, PayCallback callback)
    {
      if (act == null) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }
      if (accountNo == null) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }
      if (callback == null) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }

      if (tradeID == null) {
        tradeID = "";
      }
      if (name == null) {
        name = "";
      }
      if (phone == null) {
        phone = "";
      }
      if (remark == null) {
        remark = "";
      }
      return createOrder(act, tradeID, accountNo, "TRF", name, phone, 
        remark, 0, 0, bank, "", false, callback);
    }

    /**
     * This only validates the input and emits event 12, with 1 or 0 for smsPermission; no order is
     * created. If cids is not a plain integer, the exception is only printed and the caller gets
     * no event.
     */
    public void billWithPrice(Activity act, String prict, String gameorder, String gameuser, String prodID, String cids, boolean smsPermission, PayCallback callback)
    {
      if (!checkPayable(act, prict, gameuser, true, callback)) {
        PayUtils.showToast(act, "parameter error");
        return;
      }
      PayController.currentActivity = act;
      PayController.setCallback(callback);

      int itemId = PaymentItem.parsePrice(prodID, cids);
      if (itemId <= 0)
      {
        PayRequest request = new PayRequest(act, prodID, itemId, prict);
        request.setFlagged(true);
        request.message = (ResultCode.getMessage(ResultCode.ERROR) + " price error:" + cids);
        Logger.i(MessageCodes.getString((byte) 35) + " price:" + cids);
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        return;
      }
      try {
        PayRequest request = new PayRequest(act, prodID, Integer.parseInt(cids), prict);
        int istrf = smsPermission ? 1 : 0;
        PayController.executionListener.onExecuted(12, istrf, 0, request);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * name becomes the currency, step the price, xin the SMS ID, nick the pay type and avatar the
     * scheme. The method returns true once the order is registered, even if the user later cancels
     * the confirmation dialog.
     */
    private boolean createOrder(Activity act, String tradeID, String accountNo, String name, String bank, String phone, String remark, int step, int xin, String nick, String avatar, boolean noChanage, PayCallback callback)
    {
      Logger.i("pay");
	  Toast toast;

      // Only SMS IDs 0 to 99 are accepted. Anything else shows a toast and returns false without a
      // listener event.
      if ((xin < 0) || (xin > 99)) {
        toast = Toast.makeText(act, "smsID should just between 100 and 0", 1);
        toast.show();
        return false;
      }
       
      PayController.setCallback(callback);
      String timeStamp = PayConfig.getTimestamp();
      RequestEncoder encoder = new RequestEncoder(PayConfig.appKey, PayConfig.getProductId(), 2, step, PayConfig.getChannelId());
      int signType = 0;
      int isTrf = 0;

      PaymentItem order = new PaymentItem(act, tradeID, PayConfig.getProductId(), PayConfig.getChannelId(), accountNo, timeStamp, bank, encoder, noChanage, PayConfig.appKey);

      order.setSmsId(xin);

      // Sign types are 0 for SMS and bankcharge, 5 for the dcb names and telenor, 6 for line, and
      // 7 for offline. Any other name is a transfer (3) and is the only branch that stores phone
      // and remark.
      if ((nick.equals("SMS")) || (nick.equals("bankcharge"))) {
        order.setPayType(nick);
        signType = 0;
      } else if ((isDcbChannel(nick)) || (nick.equals("telenor"))) {
        order.setPayType(nick);
        signType = 5;
      } else if (nick.equals("line")) {
        order.setPayType(nick);
        signType = 6;
        order.setScheme(avatar);
      } else if (nick.equals("offline")) {
        order.setPayType(nick);
        signType = 7;
      } else {
        isTrf = 1;
        order.setPhone(phone);
        order.setRemark(remark);
        order.setPayType(nick);
        signType = 3;
      }

      PayController.currentActivity = act;
      order.setChannel(this.channel);

      order.setCurrency(name);
      order.setPrice(step);

      // Orders are keyed by accountNo. If registration fails, event 14 is reported and nothing is
      // sent.
      if (!PayController.registerOrder(accountNo, order)) {
        PayRequest request = new PayRequest(act, accountNo, step, 
          xin, bank);
        request.message = "order insert into order list error";
        PayController.executionListener.onExecuted(14, 
          ResultCode.ERROR, 0, request);
        return false;
      }

      PayRequest request = new PayRequest(order);
      // in test mode non-transfer payments ask for confirmation first
      if ((PayController.testMode) && (isTrf == 0))
      {
        String msg1 = new String("");
        if (isDcbChannel(nick))
          msg1 = MessageCodes.getString((byte) 47);
        else {
          msg1 = MessageCodes.getString((byte) 48);
        }
        PayUtils.showTwoButtonDialog(request.getActivity(), "TIPS", msg1, 
          new ConfirmClickListener(request, signType, 0), new DialogInterface.OnClickListener()
          {
            // Declining the test-mode confirmation reports USER_CANCEL.
            @Override
            public void onClick(DialogInterface di, int value) {
              PayController.executionListener.onExecuted(14, 
                ResultCode.USER_CANCEL, 0, request);
            }
          });
      }
      else
      {
        PayController.executionListener.onExecuted(0, signType, 0, request);
      }

      return true;
    }

    /**
     * These names must match the ones payWithPublisher assigns for publisher types 2 to 4.
     */
    private static boolean isDcbChannel(String channelName)
    {
        if (channelName.equals("dcb")
                || channelName.equals("dcb_baidu_indosat")
                || channelName.equals("dcb_baidu_smartfren"))
            return true;
        return false;
    }

    /**
     * On confirm this calls createOrder with trade ID "000000", nick as account, age as currency,
     * avatar as pay type and limits as scheme. itemType becomes the channel. It always returns
     * true.
     */
    private boolean showSmsListDialog(final Activity act,
            final PayCallback callback, String nick, String age, int event,
            String bank, String avatar, String limits, boolean iadx,
            final int itemType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        final AlertDialog dialog = builder.create();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // first shown, which would replace an earlier setContentView.
        dialog.show();
        dialog.getWindow().setContentView(PayUtils.getResourceId(act,
                "layout", "bluep_smslist"));

        final Button listButton = (Button) dialog.getWindow().findViewById(
                PayUtils.getResourceId(act, "id", "Bluep_payList"));
        final TextView tipView = (TextView) dialog.getWindow().findViewById(
                PayUtils.getResourceId(act, "id", "Bluep_payTip"));
        Button yesButton = (Button) dialog.getWindow().findViewById(
                PayUtils.getResourceId(act, "id", "Bluep_paybyYes"));
        Button noButton = (Button) dialog.getWindow().findViewById(
                PayUtils.getResourceId(act, "id", "Bluep_paybyNo"));

        yesButton
                .setText(MessageCodes.getString((byte) 0));
        noButton
                .setText(MessageCodes.getString((byte) 1));
        tipView.setText(MessageCodes.getString((byte) 36));

        try {
            // The "LanreVan" key holds the name last picked in the price list. It is reused here as
            // the button label.
            String temp = (String) PayConfig.priceMap.get("LanreVan");
            if (temp != null) {
                listButton.setText(temp);
            }
        } catch (Exception e) {
            Logger.i("itemPayBtn error!");
        }

        // Closing the dialog without the No button sends no listener event, and neither does No.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        listButton.setOnClickListener(new PayListClickListener(this, dialog, act,
                listButton));

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence temp = listButton.getText();
                String priceStr = "0";
                if (temp != null) {
                    // The button label is a price name; the map turns it into a price string, or
                    // null when the label has no entry.
                    priceStr = (String) PayConfig.priceMap.get(
                            temp.toString());
                }
                LanreVanManager.this.setChannel((byte) itemType);
                int price = 0;
                // Price strings starting with "t" are parsed as transfer prices.
                if ((priceStr != null) && (priceStr.startsWith("t")))
                    price = PaymentItem.parsePrice(
                            "TRF", priceStr);
                else {
                    price = PaymentItem.parsePrice("",
                            priceStr);
                }
                if (price > 0) {
                    LanreVanManager.this.createOrder(act, "000000",
                            nick, age, bank, "", "",
                            price, event, avatar,
                            limits, iadx, callback);
                } else {
                    // Falls back to reading the string as a plain integer, defaulting to 0, so an
                    // order can be created with price 0.
                    LanreVanManager.this.createOrder(act, "000000",
                            nick, age, bank, "", "",
                            PayUtils.parseIntOrDefault(priceStr,
                                    0), event, avatar,
                            limits, iadx, callback);
                }

                // The dialog closes whatever createOrder returned.
                dialog.cancel();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return true;
    }

    /**
     * Publisher type 1 goes to SMS billing. Types 2 to 5 select the pay type. With no publisher or
     * another type, type stays null and the catch below reports event 14 before any order or
     * price list.
     */
    public void payWithPublisher(Activity act, String imsi, String prucunt, String prodID, int step, String cids, boolean b, PayCallback callback)
    {
      try
      {
        boolean ready = checkPayable(act, imsi, cids, b, callback);
        if (!ready)
          return;

        String type = null;
        if (PayConfig.publisher != null)
          switch (PayConfig.publisher.type) {
          case 1:
            billSmsByPrice(act, imsi, prucunt, prodID, step, cids, b, 
              callback);
            return;
          case 2:
            type = "dcb";
            break;
          case 3:
            type = "dcb_baidu_indosat";
            break;
          case 4:
            type = "dcb_baidu_smartfren";
            break;
          case 5:
            type = "telenor";
          }

        Logger.i("publisher:" + type);
        if (type == null)
          throw new IllegalStateException("no publisher");

        int itemType = 6;

        int price = PaymentItem.parsePrice(prucunt, prodID);
        PayRequest request = new PayRequest(act, imsi, price, 0, cids);
        // On this path no listener event is sent. The dialog is shown only when b is set, and the
        // error is only logged.
        if (price < 1) {
          if (b) {
            showSmsListDialog(act, callback, imsi, prucunt, 0, 
              cids, type, "", b, itemType);
          }

          request.message = ("price=" + prodID + " error!");
          Logger.e(MessageCodes.format(MessageCodes.getString((byte) 31), new Object[] { "price=" + prodID + " error!" }));

          return;
        }

        createOrder(act, "", imsi, prucunt == null ? "" : prucunt, cids == null ? "" : cids, "", "", price, step, type, "", b, callback);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        PayRequest request = new PayRequest(act, imsi, 0, 0, cids);
        request.message = "deal billing error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
      }
    }

    /**
     * Throws NullPointerException for a null activity, an empty username or a null callback. It
     * then checks the network, initialization and configured pay items in that order, and returns
     * true only if all pass.
     */
    private boolean checkPayable(Activity act, String username, String worldid, boolean b, PayCallback callback)
    {
      PayRequest request = new PayRequest(act, username, 0, 0, worldid);
      request.setFlagged(b);
      if ((act == null) || (TextUtils.isEmpty(username)) || (callback == null)) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }

      // The callback is registered before the checks so their error events reach this caller.
      PayController.setCallback(callback);
      boolean isNetworkUnable = !NetworkUtil.isNetworkAvailable(act);
      if (isNetworkUnable) {
        request.message = "network is unvalid,please check you setting.";
        PayController.executionListener.onExecuted(14, ResultCode.NETWORK_ERROR, 0, request);
        Logger.e(request.message);
        return false;
      }

      if (!PayConfig.isInitialized()) {
        request.message = ResultCode.getMessage(ResultCode.ERROR);
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        Logger.e(MessageCodes.getString((byte) 16));

        return false;
      }

      if ((PayConfig.payItems == null) || (PayConfig.payItems.size() < 1))
      {
        PayController.executionListener.onExecuted(14, ResultCode.CONFIG_ERROR, 0, request);
        Logger.e(MessageCodes.format(MessageCodes.getString((byte) 31), new Object[] { MessageCodes.getString((byte) 39) }));
        return false;
      }
      return true;
    }

    public void bankChargePay(Activity act, String imsi, String type, String money, String worldid, boolean b, PayCallback callback)
    {
      try
      {
        boolean ready = checkPayable(act, imsi, worldid, b, callback);
        if (!ready) {
          return;
        }

        if (!PayConfig.chargeSupport.bankChargeEnabled) {
          PayRequest request = new PayRequest(act, imsi, 0, 0, worldid);
          request.setFlagged(b);
          request.message = "Bank charge not support";
          PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
          Logger.e(request.message);
          return;
        }

        // money is read as a plain integer first, then through parsePrice with type, e.g. "5000"
        // gives 5000 directly.
        int pric = 0;
        try
        {
          pric = Integer.parseInt(money);
        }
        catch (Exception e) {
          pric = PaymentItem.parsePrice(type, money);
        }
        if (pric >= 1) {
          createOrder(act, "", imsi, type == null ? "" : type, worldid == null ? "" : worldid, "", "", pric, 0, 
            "bankcharge", "", b, 
            callback);
          return;
        }
        // With no valid price and b false, the method returns without any event.
        if (b) {
          showSmsListDialog(act, callback, imsi, type, 0, 
            worldid, "bankcharge", "", b, 5);
        }
      }
      catch (Exception ex) {
        PayRequest request = new PayRequest(act, imsi, PayUtils.parseIntOrDefault(money, 0), 0, worldid);
        request.message = "deal billing error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
      }
    }

    /**
     * money must be a plain integer of at least 50000. A null chargeSupport counts as enabled. The
     * order is created with noChanage set, eof as trade ID and prict as bank.
     */
    public void offlinePay(Activity act, String bank, String eof, String first, String money, String prict, boolean smsAllow, PayCallback callback)
    {
      boolean ready = checkPayable(act, bank, prict, smsAllow, callback);
      if (!ready) {
        PayUtils.showToast(act, "null parameter");
        return;
      }

      PayRequest request = new PayRequest(act, bank, 0, 0, prict);
      request.setCurrency(first);
      int num = 0;

      if ((PayConfig.chargeSupport != null) && (!PayConfig.chargeSupport.offlineChargeEnabled)) {
        request.setFlagged(smsAllow);
        request.message = "offline charge not support";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        Logger.e(request.message);
        return;
      }

      try {
        num = Integer.parseInt(money);
        request.setPrice(num);
      } catch (Exception ex) {
        request.message = "price is error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        return;
      }
      // For example, "49999" is rejected with message 51, while "50000" creates an order.
      int BILL_MIN_PRICE = 50000;
      if (num < BILL_MIN_PRICE) {
        request.message = MessageCodes.getString((byte) 51);
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        return;
      }

      createOrder(act, eof, bank, first, prict, null, null, num, 0, "offline", "", true, callback);
    }

    public void payWithType(Activity act, String prodID, String wordid, String type, String cids, String cutid, String magid, String prucunt, boolean smsPermission, PayCallback callback)
    {
      boolean ready = checkPayable(act, wordid, cutid, smsPermission, callback);
      if (!ready) {
        return;
      }
      PayRequest request = new PayRequest(act, wordid, 0, 0, cutid);
      
      try
      {
        int price = 0;
        // TRF prices always go through parsePrice. Other types try a plain integer first, then the
        // transfer format. A null type is caught below as "parse billing error".
        if (type.equals("TRF")) {
          price = PaymentItem.parsePrice(type, cids);
        }
        else
          try {
            price = Integer.parseInt(cids);
          } catch (Exception ex) {
            price = PaymentItem.parsePrice("TRF", cids);
          }

        if (price <= 0) {
          if (smsPermission) {
            showSmsListDialog(act, callback, wordid, type, 0, 
              cutid, magid, prucunt, smsPermission, channel);
            return;
          }

          request.message = ("price=" + cids + " error!");
          PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
          Logger.e(MessageCodes.format(MessageCodes.getString((byte) 31), new Object[] { "price=" + cids + " error!" }));

          return;
        }

        createOrder(act, prodID, wordid, type, cutid, null, null, price, 0, magid, prucunt, smsPermission, callback);
      } catch (Exception e) {
        e.printStackTrace();
        request.message = "parse billing error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
      }
    }

    /**
     * -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Positive starts the
     * payment with the stored sign type; negative only dismisses, with no event.
     */
    class ConfirmClickListener implements DialogInterface.OnClickListener
    {
      PaymentItem order;
      int type;
      int index;

      public ConfirmClickListener(PaymentItem order, int type, int index)
      {
        this.order = order;
        this.type = type;
        this.index = index;
      }

      @Override
      public void onClick(DialogInterface di, int position)
      {
        switch (position) {
        case -1:
          PayController.executionListener.onExecuted(0, 
            type, 0, order);
          break;
        case -2:
          di.dismiss();
        }
      }
    }
}
