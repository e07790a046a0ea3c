/*
 * Feeds a list view one text row per string in the given list. getCount follows the list size, and
 * getView inflates a fresh outboxlist row for each position, sizing its text from the display
 * width. getItem and getItemId return fixed values rather than list entries.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class outboxAdapter extends BaseAdapter {

	Activity context;
	ArrayList<String> value = new ArrayList<String>();

	public outboxAdapter(Activity context, ArrayList<String> date) {
		this.context = context;
		// Stores the caller's list itself, not a copy.
		this.value = date;
		System.out.println("Enter outbox Adapter " + value.size());
	}

	@Override
	public int getCount() {
		return this.value.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		View rowView = context.getLayoutInflater().inflate(
				R.layout.outboxlist, null);

		final ViewHolder holder = new ViewHolder();

		holder.outboxvalue = (TextView) rowView.findViewById(R.id.outboxtxt);

		// On a 720-pixel-wide display the text is 612 pixels wide with a 21-pixel left margin.
		int txtwidth = getWindowWidth() * 85 / 100;

		int txtleft = getWindowWidth() * 3 / 100;

		RelativeLayout.LayoutParams outtxtparams = new RelativeLayout.LayoutParams(
				txtwidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		outtxtparams.addRule(RelativeLayout.CENTER_VERTICAL);
		outtxtparams.setMargins(txtleft, 0, 0, 0);
		holder.outboxvalue.setLayoutParams(outtxtparams);
		holder.outboxvalue.setTextSize(14);
		holder.outboxvalue.setText(value.get(position));
		rowView.setTag(holder);

		return rowView;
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

	private class ViewHolder {

		TextView outboxvalue;
	}

}
