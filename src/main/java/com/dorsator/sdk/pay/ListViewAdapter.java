/*
 * Adapts a list of Beans to list rows, each built as a white LinearLayout holding a title TextView
 * and a description TextView. getView reads the name, value and pkid of the Bean at the given
 * position and passes them to createLayout. createLayout also fills a ViewHolder with the two
 * views and the sku.
 */
package com.dorsator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows come from a raw List whose items must be Beans, or reading one in getView throws. getCount
 * requires the list to be non-null.
 */
public class ListViewAdapter extends BaseAdapter{

	List<Bean> list = null;
	private Context context = null;
	private LayoutInflater mInflater = null;
	
	public ListViewAdapter( Context context, List list){
		
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		// This view is returned unchanged when the bean is null or an exception is caught.
		View view = convertView;
		try{
			
			Bean bean = list.get(position);
			if(null != bean){
				
				if(view == null){
					ViewHolder holder = new ViewHolder();
					
					
					view = createLayout(holder, bean.getName(),bean.getValue(),bean.getPkid());
					
					
					view.setTag(holder);
					
				}else{
					
					// A recycled view only supplies its holder; a new layout is still built, and
					// that holder is refilled with the new views.
					ViewHolder holder = (ViewHolder)view.getTag();
					
					
					view = createLayout(holder, bean.getName(),bean.getValue(),bean.getPkid());
	

					view.setTag(holder);
					
				}
				
			
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	
	public View createLayout(ViewHolder holder, String title, String desc, String sku){
		
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		// The setPadding values are in pixels, while setTextSize(16) below uses the default
		// scaled-pixel unit.
		ll.setPadding(20, 20, 20, 20);
		
		
		TextView titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setPadding(20, 20, 100, 20);
		titleTv.setTextSize(16);
		
		holder.title = titleTv;
		ll.addView(titleTv);
		
		TextView descTv = new TextView(context);
		descTv.setText(desc);
		descTv.setTextColor(Color.BLACK);
		descTv.setTextSize(16);
		descTv.setPadding(20, 20, 20, 20);
		ll.addView(descTv);
		
		holder.desc = descTv;
		// sku receives the Bean's pkid, which getView passes in this argument position.
		holder.sku = sku;
		
		return ll;
		
	}
	
	 public final class ViewHolder{
		 
		 	public TextView title;
			public TextView desc;
			public String  sku;
		
		}


}
