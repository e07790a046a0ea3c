/*
 * Shows a list of strings as rows of white text, filling each row's branchtext view from
 * R.layout.branchadapter. A boolean array sized to the list at construction is kept alongside the
 * rows and handed out by GetList.
 */
package com.valvoto.ublpledgesystem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BranchAdapter extends ArrayAdapter<String> {
	Context context;
	private ArrayList<String> items;
	private LayoutInflater vi;
	boolean[] checkBoxState;
	
	public BranchAdapter(Context context,ArrayList<String> items) {
		super(context,0, 0, items);
		this.context=context;
		this.items = items;
		// Sized once from the list passed in, with every entry false; its length does not follow
		// later changes to the list.
		checkBoxState = new boolean[items.size()];
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.out.println("ODA constructor");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}
	
	 @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
		 System.out.println("ODA View");
	   
	        String i = items.get(position);
	        final View v;
	       
	       
	            // A new row is inflated on each call, and convertView is not reused.
	            v = vi.inflate(R.layout.branchadapter, null);
	            ViewHolder holder = new ViewHolder();
	            holder.sectionView = (TextView)v.findViewById(R.id.branchtext);
	            
	            holder.sectionView.setText(i);
	            holder.sectionView.setTextColor(Color.WHITE);
	            
	           
	         
	      
	        return v;
	    }
	 
	 public boolean[] GetList(){
		 return checkBoxState;
		 
	 }
	 
	 private class ViewHolder {
	        TextView sectionView;
	    
	        }

}
