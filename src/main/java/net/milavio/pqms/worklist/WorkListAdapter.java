/*
 * Binds work-list rows, each a map from column name to string value, to row views in a ListView.
 * setData swaps the whole list and refreshes the view. A selected position is kept apart from the
 * list; setSelectedItem writes it and getSelectedItem or getSelectedPosition read it back.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.vpc.R;

public class WorkListAdapter extends BaseAdapter {
	public int listCount = 0;
	LayoutInflater inflater;
	/**
	 * -1 means nothing is selected, and getSelectedItem throws until setSelectedItem stores an
	 * index inside the list.
	 */
	int selectedPosition = -1;

	boolean selectAble = true;
	
	ArrayList<HashMap<String, String>> datatable;
	
	public void setData( ArrayList<HashMap<String, String>> data ){
		datatable = data;
		notifyDataSetChanged( );
	}
	
	@Override
	public int getCount( ) {
		return datatable.size( );
	}

	@Override
	public HashMap<String, String> getItem( int position ) {
		return datatable.get(position);
	}

	public HashMap<String, String> getSelectedItem( ) {
		return datatable.get(selectedPosition);
	}

	public int getSelectedPosition( ) {
		return selectedPosition;
	}

	/**
	 * Ids are only positions, so a row's id changes when setData reorders the list.
	 */
	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	public void setSelectedItem( int positon ){
		this.selectedPosition = positon;
	}
	
	public WorkListAdapter( ArrayList<HashMap<String, String>> data, Context context ){
		datatable = data;

		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );	
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
	
		// A recycled view keeps the previous row's content, so each text field and the background
		// below is set on every call. DATE needs at least six characters or substring throws.
		// DELAER "R" shows Retail and any other value shows Other. Only a CNT of "0" shows N, so a
		// CNT of "3" shows Y with count 3.
		if ( convertView == null ) {
			convertView = inflater.inflate( R.layout.table_row_work_list, parent, false );
			
		}
		
		// DATE is yyyyMMdd, shown as MM/dd/yyyy
		String strDate = datatable.get(position).get("DATE");
		((TextView)convertView.findViewById( R.id.tbx_date ) ).setText(strDate.substring(4, 6) + "/" + strDate.substring(6) + "/" + strDate.substring(0, 4));
		((TextView)convertView.findViewById( R.id.tbx_delaer ) ).setText( datatable.get(position).get("DELAER").equals("R")? "Retail" : "Other" );
		((TextView)convertView.findViewById( R.id.tbx_vin ) ).setText( datatable.get(position).get("VIN") );
		((TextView)convertView.findViewById( R.id.tbx_model ) ).setText( datatable.get(position).get("MODEL") );
		((TextView)convertView.findViewById( R.id.tbx_defect_yn ) ).setText( datatable.get(position).get("CNT").equals("0") ? "N" : "Y");
		((TextView)convertView.findViewById( R.id.tbx_defect_cnt ) ).setText( datatable.get(position).get("CNT") );
		
		// rows not yet uploaded are tinted red
		if(datatable.get(position).get("UP_YN").equals("Y"))
			convertView.setBackgroundColor(0xFFFFFF);
		else
			convertView.setBackgroundColor(0x55FF0000);
			
		// 0xFFFFFF has a zero alpha byte, so uploaded rows get a transparent background, while
		// other rows get red at alpha 0x55.
		return convertView;
	}
	
}
