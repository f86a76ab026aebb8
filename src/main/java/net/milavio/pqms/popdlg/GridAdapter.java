package net.milavio.pqms.popdlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.vpc.R;

/** Vehicle model rows (DBHelper.getVinModelList), each showing MODEL_CD and MODEL_NM. */
public class GridAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> datatable;
	private LayoutInflater inflater;

	public GridAdapter(ArrayList<HashMap<String, String>> data, Context context) {
		datatable = data;
		inflater = LayoutInflater.from(context);
	}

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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.table_row_vin_model, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tbx_model_cd)).setText(getItem(position).get("MODEL_CD"));
		((TextView) convertView.findViewById(R.id.tbx_model_nm)).setText(getItem(position).get("MODEL_NM"));
		return convertView;
	}
}
