/*
 * Turns payment requests from an activity into registered pay orders and reports each outcome to
 * PayController.executionListener. Most public entry points first run checkPayable and turn the
 * money string into a price. When the price is below 1, they either open the price list dialog (if
 * allowed) or report event 14 with a message. createOrder builds the PaymentItem, picks a sign
 * type from the pay type and registers the order. It then fires event 0, or in test mode first
 * asks the user to confirm. The instance field channel is shared state: whatever setChannel stored
 * last is the channel the next order carries.
 */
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
 * One instance is kept through getInstance. The debug and test flags are static, while channel
 * belongs to the instance and is read by createOrder.
 */
public class LanreVanManager
{
    public final String TAG = "LanreVan";
    public final int phoneNumberNotSet = 0;
    public final int AlreadySetPhoneNumber = 1;
    public final int DCB_BaiduIndosat = 2;
    /**
     * Stored and returned only through the static accessors below; createOrder's confirmation step
     * reads PayController.testMode rather than this field.
     */
    private static boolean debugMode = false;
    private static boolean testMode = false;
    /**
     * Defaults to 6. billSmsByPrice resets it to 6 and the price list confirm button sets it to
     * the dialog's channel argument; the value stays for later orders until changed again.
     */
    private byte channel = 6;

    public static LanreVanManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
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
     * A price below 1 either opens the price list dialog (when showPriceList is set) or reports
     * event 14. Otherwise it starts an SMS order with trade ID "000000SMS" on channel 6.
     */
    private boolean billSmsByPrice(Activity ac, String account, String currency,
    String money, int smsId, String bank, boolean showPriceList, PayCallback callback)
    {
      // parsePrice gets the currency as its first argument; a result of 0 or less counts as an
      // invalid price here.
      int price = PaymentItem.parsePrice(currency, money);
      if (price < 1) {
        if (showPriceList) {
          return showSmsListDialog(ac, callback, account, currency, smsId, 
            bank, "SMS", "", showPriceList, 6);
        }

        // The error request carries price 0 because no usable price was parsed.
        PayRequest request = new PayRequest(ac, account, 0, 
          smsId, bank);
        request.message = ("price=" + money + " error!");
        PayController.executionListener.onExecuted(14, 
          ResultCode.ERROR, 0, request);
        Logger.e(MessageCodes.format(
          MessageCodes.getString((byte) 31), new Object[] { "price=" + 
          money + " error!" }));

        return false;
      }

      // Forces channel 6 so an SMS order does not inherit a channel left by an earlier price list
      // or payWithType call.
      setChannel((byte)6);

      return createOrder(ac, "000000SMS", account, currency, bank, 
        "", "", price, smsId, 
        "SMS", "", showPriceList, callback);
    }

    /**
     * act, accountNo and callback are required; the other nullable strings become "". createOrder
     * calls equals on payType, so it must not be null. Unless it matches a known type, the order
     * takes the transfer branch with sign type 3.
     */
    public boolean payTrf(Activity act, String tradeID, String accountNo, String bank, String payType, String phone, String remark, PayCallback callback)
    {
      // All three required arguments fail with the same message, so the exception text does not
      // say which one was null.
      if (act == null) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }
      if (accountNo == null) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }
      if (callback == null) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }

      // Blanking these lets createOrder store them on the order without null values.
      if (tradeID == null) {
        tradeID = "";
      }
      if (bank == null) {
        bank = "";
      }
      if (phone == null) {
        phone = "";
      }
      if (remark == null) {
        remark = "";
      }
      // "TRF" goes in as the currency, with price 0 and smsId 0; smsId 0 passes createOrder's 0 to
      // 99 range check.
      return createOrder(act, tradeID, accountNo, "TRF", bank, phone, 
        remark, 0, 0, payType, "", false, callback);
    }

    /**
     * This only validates the input and emits event 12, with 1 or 0 for smsPermission; no order is
     * created. If money is not a plain integer, the exception is only printed and the caller gets
     * no event.
     */
    public void billWithPrice(Activity act, String prict, String gameorder, String gameuser, String prodID, String money, boolean smsPermission, PayCallback callback)
    {
      // prict is checked as the account and gameuser as the bank, with showPriceList forced to
      // true. A failure may already have sent event 14 before this toast.
      if (!checkPayable(act, prict, gameuser, true, callback)) {
        PayUtils.showToast(act, "parameter error");
        return;
      }
      PayController.currentActivity = act;
      PayController.setCallback(callback);

      // prodID is passed as the currency argument of parsePrice, so its value decides how money is
      // read.
      int price = PaymentItem.parsePrice(prodID, money);
      if (price <= 0)
      {
        // The flagged request carries the non-positive price so the listener can see what was
        // rejected.
        PayRequest request = new PayRequest(act, prodID, price, prict);
        request.setFlagged(true);
        request.message = (ResultCode.getMessage(ResultCode.ERROR) + " price error:" + money);
        Logger.i(MessageCodes.getString((byte) 35) + " price:" + money);
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        return;
      }
      try {
        // The request is rebuilt from Integer.parseInt(money), not from the parsed price, so money
        // must also be a plain integer string here.
        PayRequest request = new PayRequest(act, prodID, Integer.parseInt(money), prict);
        int istrf = smsPermission ? 1 : 0;
        PayController.executionListener.onExecuted(12, istrf, 0, request);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * The method returns true once the order is registered, even if the user later cancels the
     * confirmation dialog.
     */
    private boolean createOrder(Activity act, String tradeID, String accountNo, String currency, String bank, String phone, String remark, int price, int smsId, String payType, String scheme, boolean showPriceList, PayCallback callback)
    {
      Logger.i("pay");
	  Toast toast;

      // The accepted range is 0 to 99 inclusive; for example, smsId 100 shows the toast and
      // returns false without sending any listener event.
      if ((smsId < 0) || (smsId > 99)) {
        toast = Toast.makeText(act, "smsID should just between 100 and 0", Toast.LENGTH_LONG);
        toast.show();
        return false;
      }
       
      // The callback is set before anything can fail, so every later event from this order reaches
      // it.
      PayController.setCallback(callback);
      String timeStamp = PayConfig.getTimestamp();
      RequestEncoder encoder = new RequestEncoder(PayConfig.appKey, PayConfig.getProductId(), 2, price, PayConfig.getChannelId());
      int signType = 0;
      int isTrf = 0;

      // The order takes the product ID, channel ID and app key from PayConfig, along with the
      // encoder built just above from the same config and the price.
      PaymentItem order = new PaymentItem(act, tradeID, PayConfig.getProductId(), PayConfig.getChannelId(), accountNo, timeStamp, bank, encoder, showPriceList, PayConfig.appKey);

      order.setSmsId(smsId);

      // Sign types: SMS and bankcharge map to 0, the three dcb names and telenor to 5, line to 6
      // (which also stores the scheme), offline to 7, and any other name to 3.
      if ((payType.equals("SMS")) || (payType.equals("bankcharge"))) {
        order.setPayType(payType);
        signType = 0;
      } else if ((isDcbChannel(payType)) || (payType.equals("telenor"))) {
        order.setPayType(payType);
        signType = 5;
      } else if (payType.equals("line")) {
        order.setPayType(payType);
        signType = 6;
        order.setScheme(scheme);
      } else if (payType.equals("offline")) {
        order.setPayType(payType);
        signType = 7;
      } else {
        // Only this transfer branch stores phone and remark on the order, and isTrf = 1 makes it
        // skip the test-mode confirmation below.
        isTrf = 1;
        order.setPhone(phone);
        order.setRemark(remark);
        order.setPayType(payType);
        signType = 3;
      }

      PayController.currentActivity = act;
      // The channel is copied at this moment, so a later setChannel does not change an order
      // already built.
      order.setChannel(this.channel);

      order.setCurrency(currency);
      order.setPrice(price);

      // Orders are registered under accountNo. If registration fails, the caller gets event 14 and
      // false, and no payment event is fired.
      if (!PayController.registerOrder(accountNo, order)) {
        PayRequest request = new PayRequest(act, accountNo, price, 
          smsId, bank);
        request.message = "order insert into order list error";
        PayController.executionListener.onExecuted(14, 
          ResultCode.ERROR, 0, request);
        return false;
      }

      PayRequest request = new PayRequest(order);
      // in test mode non-transfer payments ask for confirmation first
      if ((PayController.testMode) && (isTrf == 0))
      {
        String message = "";
        // dcb pay types get message 47 in the confirmation dialog; all other non-transfer types
        // get message 48.
        if (isDcbChannel(payType))
          message = MessageCodes.getString((byte) 47);
        else {
          message = MessageCodes.getString((byte) 48);
        }
        PayUtils.showTwoButtonDialog(request.getActivity(), "TIPS", message, 
          new ConfirmClickListener(request, signType, 0), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface di, int value) {
              // Pressing the second button reports event 14 with USER_CANCEL for the same request.
              PayController.executionListener.onExecuted(14, 
                ResultCode.USER_CANCEL, 0, request);
            }
          });
      }
      else
      {
        // Event 0 carries the sign type as its second value; the listener uses that pair to start
        // the payment.
        PayController.executionListener.onExecuted(0, signType, 0, request);
      }

      return true;
    }

    private static boolean isDcbChannel(String channelName)
    {
        // The match is exact and case-sensitive against three names; a null name throws
        // NullPointerException.
        if (channelName.equals("dcb")
                || channelName.equals("dcb_baidu_indosat")
                || channelName.equals("dcb_baidu_smartfren"))
            return true;
        return false;
    }

    /**
     * On confirm this calls createOrder with trade ID "000000" and the price picked, on the given
     * channel. It always returns true.
     */
    private boolean showSmsListDialog(final Activity act,
            final PayCallback callback, String account, String currency, int smsId,
            String bank, String payType, String scheme, boolean showPriceList,
            final int channel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its content view is set, so the custom layout replaces the
        // one AlertDialog installs when it is first shown.
        dialog.show();
        // Layout and view IDs are looked up by resource name at run time through
        // PayUtils.getResourceId.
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
            String lastPicked = PayConfig.priceMap.get("LanreVan");
            if (lastPicked != null) {
                listButton.setText(lastPicked);
            }
        } catch (Exception e) {
            Logger.i("itemPayBtn error!");
        }

        // The back key does not close this dialog, but a touch outside it does, without creating
        // an order.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        // The list button opens the price name picker; the name picked becomes this button's
        // label, which the confirm handler then reads.
        listButton.setOnClickListener(new PayListClickListener(this, dialog, act,
                listButton));

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button label is a price name, and priceMap maps each name to its price
                // string.
                CharSequence label = listButton.getText();
                String priceStr = "0";
                if (label != null) {
                    // If the label is not a key in priceMap, such as a default text, priceStr
                    // becomes null.
                    priceStr = PayConfig.priceMap.get(
                            label.toString());
                }
                // The channel is set only when the user confirms, just before the order is built,
                // so it applies to this order.
                LanreVanManager.this.setChannel((byte) channel);
                int price = 0;
                // A price string starting with "t" is parsed as a TRF amount; any other string is
                // parsed with an empty currency.
                if ((priceStr != null) && (priceStr.startsWith("t")))
                    price = PaymentItem.parsePrice(
                            "TRF", priceStr);
                else {
                    price = PaymentItem.parsePrice("",
                            priceStr);
                }
                // When parsePrice gives no positive value, the raw string is parsed as an int with
                // 0 as the default, and createOrder is still called with that value.
                if (price > 0) {
                    LanreVanManager.this.createOrder(act, "000000",
                            account, currency, bank, "", "",
                            price, smsId, payType,
                            scheme, showPriceList, callback);
                } else {
                    LanreVanManager.this.createOrder(act, "000000",
                            account, currency, bank, "", "",
                            PayUtils.parseIntOrDefault(priceStr,
                                    0), smsId, payType,
                            scheme, showPriceList, callback);
                }

                // The dialog closes after the order attempt, whether or not createOrder succeeded.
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
    public void payWithPublisher(Activity act, String account, String currency, String money, int smsId, String bank, boolean showPriceList, PayCallback callback)
    {
      try
      {
        // checkPayable has already reported its own event when it returns false, so this method
        // just returns.
        boolean ready = checkPayable(act, account, bank, showPriceList, callback);
        if (!ready)
          return;

        String type = null;
        if (PayConfig.publisher != null)
          switch (PayConfig.publisher.type) {
          case 1:
            // The SMS path handles its own price errors, so its boolean result is not needed here.
            billSmsByPrice(act, account, currency, money, smsId, bank, showPriceList, 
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
            // Case 5 is the last case, so it needs no break; any other type value leaves type
            // null.
            type = "telenor";
          }

        Logger.i("publisher:" + type);
        // The exception is caught by this method's own catch block, which turns it into event 14
        // with "deal billing error".
        if (type == null)
          throw new IllegalStateException("no publisher");

        // The value 6 is passed to the price list dialog as the channel to set when the user
        // confirms.
        int itemType = 6;

        int price = PaymentItem.parsePrice(currency, money);
        PayRequest request = new PayRequest(act, account, price, 0, bank);
        // On this path no listener event is sent. The dialog is shown only when showPriceList is
        // set, and the error is only logged.
        if (price < 1) {
          if (showPriceList) {
            // The dialog receives smsId 0 instead of the caller's smsId.
            showSmsListDialog(act, callback, account, currency, 0, 
              bank, type, "", showPriceList, itemType);
          }

          request.message = ("price=" + money + " error!");
          Logger.e(MessageCodes.format(MessageCodes.getString((byte) 31), new Object[] { "price=" + money + " error!" }));

          return;
        }

        // A null currency or bank becomes "" before the order is built, and the caller's smsId
        // still goes through createOrder's range check.
        createOrder(act, "", account, currency == null ? "" : currency, bank == null ? "" : bank, "", "", price, smsId, type, "", showPriceList, callback);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        // Price and smsId are 0 here because the failure may have happened before a price was
        // parsed.
        PayRequest request = new PayRequest(act, account, 0, 0, bank);
        request.message = "deal billing error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
      }
    }

    /**
     * Throws NullPointerException for a null activity, an empty account or a null callback. It
     * then checks the network, initialization and configured pay items in that order, and returns
     * true only if all pass.
     */
    private boolean checkPayable(Activity act, String account, String bank, boolean showPriceList, PayCallback callback)
    {
      // The request is built before the null checks and carries the flag, so every failure event
      // below reports the caller's account and bank.
      PayRequest request = new PayRequest(act, account, 0, 0, bank);
      request.setFlagged(showPriceList);
      if ((act == null) || (TextUtils.isEmpty(account)) || (callback == null)) {
        throw new NullPointerException(MessageCodes.getString((byte) 32));
      }

      // The callback is stored before the network check, so the network, initialization and config
      // failures all reach it.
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

      // A missing or empty payItems list fails with CONFIG_ERROR, so no order can be made without
      // configured items.
      if ((PayConfig.payItems == null) || (PayConfig.payItems.size() < 1))
      {
        PayController.executionListener.onExecuted(14, ResultCode.CONFIG_ERROR, 0, request);
        Logger.e(MessageCodes.format(MessageCodes.getString((byte) 31), new Object[] { MessageCodes.getString((byte) 39) }));
        return false;
      }
      return true;
    }

    public void bankChargePay(Activity act, String account, String type, String money, String bank, boolean showPriceList, PayCallback callback)
    {
      try
      {
        boolean ready = checkPayable(act, account, bank, showPriceList, callback);
        if (!ready) {
          return;
        }

        // chargeSupport is read without a null check here. If it is null, the exception goes to
        // the catch below and is reported as "deal billing error".
        if (!PayConfig.chargeSupport.bankChargeEnabled) {
          PayRequest request = new PayRequest(act, account, 0, 0, bank);
          request.setFlagged(showPriceList);
          request.message = "Bank charge not support";
          PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
          Logger.e(request.message);
          return;
        }

        // A plain integer is tried first; for example, "15000" gives 15000 directly. Any other
        // text falls back to parsePrice with type as the currency.
        int price = 0;
        try
        {
          price = Integer.parseInt(money);
        }
        catch (Exception e) {
          price = PaymentItem.parsePrice(type, money);
        }
        if (price >= 1) {
          // smsId 0 and pay type "bankcharge" give sign type 0 in createOrder; a null type or bank
          // becomes "".
          createOrder(act, "", account, type == null ? "" : type, bank == null ? "" : bank, "", "", price, 0, 
            "bankcharge", "", showPriceList, 
            callback);
          return;
        }
        // With no valid price and showPriceList false, the method returns without any event.
        if (showPriceList) {
          // Channel 5 is what the dialog sets when the user confirms a price from the list.
          showSmsListDialog(act, callback, account, type, 0, 
            bank, "bankcharge", "", showPriceList, 5);
        }
      }
      catch (Exception ex) {
        // The error request reuses money as an int when it parses, otherwise 0.
        PayRequest request = new PayRequest(act, account, PayUtils.parseIntOrDefault(money, 0), 0, bank);
        request.message = "deal billing error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
      }
    }

    /**
     * money must be a plain integer of at least 50000. A null chargeSupport counts as enabled. The
     * order is created with showPriceList set.
     */
    public void offlinePay(Activity act, String account, String tradeID, String currency, String money, String bank, boolean smsAllow, PayCallback callback)
    {
      // smsAllow takes the place of showPriceList for checkPayable's flag.
      boolean ready = checkPayable(act, account, bank, smsAllow, callback);
      if (!ready) {
        // This toast comes in addition to any event checkPayable has already sent.
        PayUtils.showToast(act, "null parameter");
        return;
      }

      // The request carries the caller's currency so every error event below reports it.
      PayRequest request = new PayRequest(act, account, 0, 0, bank);
      request.setCurrency(currency);
      int price = 0;

      if ((PayConfig.chargeSupport != null) && (!PayConfig.chargeSupport.offlineChargeEnabled)) {
        request.setFlagged(smsAllow);
        request.message = "offline charge not support";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        Logger.e(request.message);
        return;
      }

      try {
        // Unlike the other entry points, there is no parsePrice fallback here, so "1.000" or "50k"
        // fail with "price is error".
        price = Integer.parseInt(money);
        request.setPrice(price);
      } catch (Exception ex) {
        request.message = "price is error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        return;
      }
      // For example, money "49999" is rejected with message 51, while "50000" goes on to
      // createOrder.
      int BILL_MIN_PRICE = 50000;
      if (price < BILL_MIN_PRICE) {
        request.message = MessageCodes.getString((byte) 51);
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
        return;
      }

      // Null phone and remark are allowed because the offline branch of createOrder does not store
      // them.
      createOrder(act, tradeID, account, currency, bank, null, null, price, 0, "offline", "", true, callback);
    }

    public void payWithType(Activity act, String tradeID, String account, String type, String money, String bank, String payType, String scheme, boolean smsPermission, PayCallback callback)
    {
      // smsPermission serves as the showPriceList flag for both the check and the later dialog or
      // order.
      boolean ready = checkPayable(act, account, bank, smsPermission, callback);
      if (!ready) {
        return;
      }
      PayRequest request = new PayRequest(act, account, 0, 0, bank);
      
      try
      {
        int price = 0;
        // A null type throws here; the catch below turns that into event 14 with "parse billing
        // error".
        if (type.equals("TRF")) {
          price = PaymentItem.parsePrice(type, money);
        }
        else
          try {
            // For types other than "TRF", a plain integer is tried first and a TRF-style parse is
            // used as the fallback.
            price = Integer.parseInt(money);
          } catch (Exception ex) {
            price = PaymentItem.parsePrice("TRF", money);
          }

        if (price <= 0) {
          if (smsPermission) {
            // The current channel field is handed on, so the dialog keeps the channel that is
            // already set.
            showSmsListDialog(act, callback, account, type, 0, 
              bank, payType, scheme, smsPermission, channel);
            return;
          }

          request.message = ("price=" + money + " error!");
          PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
          Logger.e(MessageCodes.format(MessageCodes.getString((byte) 31), new Object[] { "price=" + money + " error!" }));

          return;
        }

        // Phone and remark are null. If payType falls through to createOrder's transfer branch,
        // those nulls are stored on the order.
        createOrder(act, tradeID, account, type, bank, null, null, price, 0, payType, scheme, smsPermission, callback);
      } catch (Exception e) {
        e.printStackTrace();
        request.message = "parse billing error";
        PayController.executionListener.onExecuted(14, ResultCode.ERROR, 0, request);
      }
    }

    /**
     * Positive starts the payment with the stored sign type; negative only dismisses, with no
     * event.
     */
    class ConfirmClickListener implements DialogInterface.OnClickListener
    {
      /**
       * The object that is passed back to the listener with event 0 once the user confirms.
       */
      PaymentItem order;
      /**
       * The sign type chosen by createOrder, reported as the event's second value.
       */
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
        // Only the positive and negative buttons are handled; any other button does nothing.
        switch (position) {
        case DialogInterface.BUTTON_POSITIVE:
          PayController.executionListener.onExecuted(0, 
            type, 0, order);
          break;
        case DialogInterface.BUTTON_NEGATIVE:
          di.dismiss();
        }
      }
    }
}
