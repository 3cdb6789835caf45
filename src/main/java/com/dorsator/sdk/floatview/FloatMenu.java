/*
 * Builds the floating ball's menu from the server config. Each menu entry becomes one inflated
 * item with an optional remote icon and a red dot shown only for unread entries. Clicking an item
 * opens the entry's link in a web dialog and reports the entry as read to the owning FloatView.
 * calculateWH measures the finished menu so callers can read its size.
 */
package com.dorsator.sdk.floatview;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.jsonobj.floatobj.FloatConfigObj;
import com.dorsator.sdk.jsonobj.floatobj.FloatMenuItemObj;
import com.dorsator.sdk.webdialog.GBFloat;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.webkit.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 浮球menu
 * 
 */
public class FloatMenu extends LinearLayout {

	public int viewWidth;
	public int viewHeight;

	public FloatMenu(Context con) {
		super(con);
	}

	@TargetApi(16)
	public FloatMenu(final Context context, final FloatView floatView, final FloatConfigObj floatConfigObj) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.gb_float_menu, this);
		LinearLayout floatMenuLayout = (LinearLayout) findViewById(R.id.floatMenuLayout);

		floatMenuLayout.setAlpha(100);

		// Without config data the menu keeps only the inflated empty layout and adds no items.
		if (floatConfigObj == null || floatConfigObj.data == null) {
			return;
		}

		// 浮动菜单加载
		LayoutInflater inflater = LayoutInflater.from(context);

		final int menuOffset = FloatUtil.getMenuOffset(context);
		
		// 循环加入menuView
		for (final FloatMenuItemObj item : floatConfigObj.data.menu) {

			// Inflated without a parent, so the item gets explicit layout params below, using the
			// 2dp-derived offset as its left and right margins.
			View view = inflater.inflate(R.layout.gb_float_menu_item, null);
			
			if (!item.icon.equals("")) {
				ImageLoader.getInstance().displayImage(item.icon, (ImageView) view.findViewById(R.id.item_bg),
						FloatUtil.displayImageOptions);
			}
			
			final String key = item.key;
			final String url = item.href;
			
			// 已读的不显示红点
			if(item.read){
				View dot = view.findViewById(R.id.dot);
				dot.setVisibility(View.GONE);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GameBegin.floatDialog = new WebViewDialog(context, url, "GBFloat",GBFloat.class, GameBegin.webViewMargin);
					GameBegin.floatDialog.show();
					// 被点击的要取消红点
					View dot = v.findViewById(R.id.dot);
					dot.setVisibility(View.GONE);
					// The read flag is set after notifying, so later clicks on the same item still
					// open the dialog but do not report it again.
					if(!item.read){
						floatView.readMenuItem(key);
						item.read = true;
					}
				}
			});

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(menuOffset, 0, menuOffset, 0);
			view.setLayoutParams(params);
			floatMenuLayout.addView(view);
			floatMenuLayout.postInvalidate();
		}
	}

	/**
	 * 获取当前FloatMenu宽高
	 */
	public void calculateWH() {
		// Both fields read 0 until this is called; each call measures again with no size limits.
		this.viewWidth = FloatUtil.getViewWidth(this);
		this.viewHeight = FloatUtil.getViewHeight(this);
	}
}
