/*
 * A ListView adapter whose rows are either section headers or items showing a title, an optional
 * "Action:" comment and a pin icon. The callers fill it with addItem and addSectionHeaderItem.
 * Both append to three parallel lists and call notifyDataSetChanged. sectionHeader records which
 * indices are headers. getItemViewType reads that set, and getView uses the result to inflate and
 * fill the matching layout.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class PreviewAdapter extends BaseAdapter {

	/**
	 * mData, commenttxt and pinstate are parallel, so index i of each describes row i. getView
	 * reads all three at one position, so every add must append to each of them.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
	 private ArrayList<String> commenttxt = new ArrayList<String>();
	ArrayList<String> obtitle;
	 ArrayList<String> obcomment;
	private LayoutInflater mInflater;
	Activity context;
	ArrayList<Boolean> pinstate = new ArrayList<Boolean>();
	int previewpos = 0;
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private static final int TYPE_ITEM = 0;
	 private static final int TYPE_SEPARATOR = 1;

	public PreviewAdapter(Activity context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getWindowHeight() {

			int windowheight = context.getWindowManager()
				.getDefaultDisplay().getHeight();

		return windowheight;
	}

	public int getWindowWidth() {
	
			int windowwidth = context.getWindowManager()
				.getDefaultDisplay().getWidth();

		return windowwidth;
	}

	/**
	 * com1 should not be null, because getView calls matches on it. An empty string marks an item
	 * with no comment.
	 */
	public void addItem(final String item, String com1 ,boolean pin) {
		System.out.println("title "+item+" comment "+com1);
		pinstate.add(pin);
		mData.add(item);	
        commenttxt.add(com1);
        notifyDataSetChanged();
	}
	
	public void addSectionHeaderItem(final String item) {
		System.out.println("Section Item Header "+item);
        mData.add(item);
        commenttxt.add("");
        pinstate.add(false);
        // Rows are only appended, so the new header's index is the last one. For example, a header
        // added after three items gets index 3.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }
	
	@Override
	public int getItemViewType(int position) {
	    return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	/**
	 * With two types, ListView only hands getView a recycled view of the same type. That keeps the
	 * ViewHolder taken from the tag consistent with the row's layout.
	 */
	@Override
    public int getViewTypeCount() {
        return 2;
    }


	public int getCount() {
		return mData.size();
	}

	public String getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views so findViewById runs once per inflated row. Separator rows set only
	 * textView, leaving prl, comment and pinimage null.
	 */
	private class ViewHolder {
		 RelativeLayout prl;
		public TextView textView;
		public TextView comment;
		public ImageView pinimage;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 int rowType = getItemViewType(position);
		 if (convertView == null) {
		 holder = new ViewHolder();
		 switch(rowType)
		 {
		 case TYPE_ITEM:
		 convertView = mInflater.inflate(R.layout.previewlist, null);
		 holder.prl = (RelativeLayout)convertView.findViewById(R.id.previewlistrl);
		 holder.textView = (TextView) convertView
		 .findViewById(R.id.obdename);

		holder.textView.setTextSize(13);
		holder.comment = (TextView) convertView
		 .findViewById(R.id.obdecomment);
		holder.comment.setTextSize(12);
		holder.pinimage = (ImageView) convertView.findViewById(R.id.pinimage);
		 break;
		 
		 case TYPE_SEPARATOR:
		 convertView = mInflater.inflate(R.layout.snippet_item2, null);
		 holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
		 break;
		 
		 
		 }
		 convertView.setTag(holder);
		} else {
		 holder = (ViewHolder) convertView.getTag();
		}

		 // Plain title first. Item rows with a comment replace it with a bold span below.
		 holder.textView.setText(mData.get(position));
		

		// A null comment field means a separator row, so background, comment and pin are left
		// alone.
		if( holder.comment == null || commenttxt == null)
		 {
		
		 }
		 else
		
		 {
		 // matches("") is true only for the empty string, so any non-empty comment gets the
		 // striped, styled treatment.
		 if(!commenttxt.get(position).matches(""))
		 {
		// Stripes follow the absolute position, headers included. Position 4 gives 0 and the
		// lighter gray 128; position 5 gives 1 and the darker 85.
		int pos = position % 2;
		 System.out.println("position "+position +" pos "+pos);
		 if(pos==0)
		 {
		 holder.prl.setBackgroundColor(Color.rgb(128,128,128));
		 }
		 else
		 {
		 holder.prl.setBackgroundColor(Color.rgb(85,85,85));
		 }
		 
		 
		 SpannableString spanString1 = new
		 SpannableString(mData.get(position));
		 spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0,
		 spanString1.length(), 0);
		 
		 SpannableString spanString2 = new
				 SpannableString("Action: "+commenttxt.get(position));
				 spanString2.setSpan(new StyleSpan(Typeface.ITALIC), 0,
				 spanString2.length(), 0);
		 
		 holder.textView.setText(spanString1);
		 holder.comment.setText(spanString2);
		 }
		 else
		 {
		 // Reset explicitly, because a recycled view may still carry the previous row's stripe and
		 // comment.
		 holder.prl.setBackgroundColor(Color.TRANSPARENT);
		 holder.comment.setText("");
		 }
		 
		 
		
		 
		 
		 

		 // Visibility is set in both cases, since a recycled row may have had the other state.
		 if(!pinstate.get(position))
		 {
		 holder.pinimage.setVisibility(View.GONE);
		 }
		 else
		 {
		 holder.pinimage.setVisibility(View.VISIBLE);
		 }
		 
		 
		 
		 
		 }

		 
		 
		 
		 return convertView;
		}


}
