/*
 * Binds the detail rows of one work-list entry to inflated item views, with one text field for
 * each column. The defect flag is colored by its value. It has the same setData and
 * selection-position pattern as WorkListAdapter, and the type passed in by WorkListDetailDialog is
 * stored with the data.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.vpc.R;

public class WorkListDetailAdapter extends BaseAdapter {
	public int listCount = 0;
	LayoutInflater inflater;
	/**
	 * -1 means nothing is selected, and getSelectedItem throws until setSelectedItem stores an
	 * index inside the list.
	 */
	int selectedPosition = -1;

	boolean selectAble = true;
	String mType  = "";

	ArrayList<HashMap<String, String>> datatable;

	public void setData(ArrayList<HashMap<String, String>> data) {
		datatable = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datatable.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return datatable.get(position);
	}

	public HashMap<String, String> getSelectedItem() {
		return datatable.get(selectedPosition);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedItem(int positon) {
		this.selectedPosition = positon;
	}

	public WorkListDetailAdapter(ArrayList<HashMap<String, String>> data,
			Context context, String type) {
		datatable = data;
		mType = type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a missing view is inflated, and a recycled view is refilled below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_worklist_detail, parent, false);
		}

		// Every row must carry DEFECT_YN, because toString and equals are called on that value
		// directly.
		HashMap<String, String> row = datatable.get(position);
		
		((TextView) convertView.findViewById(R.id.tbDefectyn)).setText(row.get( "DEFECT_YN" ));
		((TextView) convertView.findViewById(R.id.tbSection)).setText(row.get( "SECTION" ));
		((TextView) convertView.findViewById(R.id.tbItemName)).setText(row.get( "ITEM_NM" ));
		((TextView) convertView.findViewById(R.id.tbCategory)).setText(row.get( "CATEGORY" ));
		((TextView) convertView.findViewById(R.id.tbIssue)).setText(row.get( "ISSUE" ));
		((TextView) convertView.findViewById(R.id.tbProblem)).setText(row.get( "PROBLEM" ));
		((TextView) convertView.findViewById(R.id.tbLocation)).setText(row.get( "LOCATION" ));
		
		Log.e("DEVTAG",row.get( "DEFECT_YN" ).toString());
		
		// Both branches set a color because a recycled view keeps the previous row's color. "NG"
		// shows opaque red and any other value shows opaque black.
		if(row.get( "DEFECT_YN" ).equals("NG")){
			((TextView) convertView.findViewById(R.id.tbDefectyn)).setTextColor(0xFFFF0000);
		}else{
			((TextView) convertView.findViewById(R.id.tbDefectyn)).setTextColor(0xFF000000);
		}
		
		
		return convertView;
	}

}
