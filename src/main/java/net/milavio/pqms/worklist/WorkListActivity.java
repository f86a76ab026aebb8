/*
 * Lists the work-list entries of the type named by the "Type" intent extra, read through
 * DBHelper.getWorkList, in a ListView backed by WorkListAdapter. Tapping a row opens a
 * WorkListDetailDialog. That dialog is handed the row's ID and the same type, which it uses to
 * load the detail rows.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.vpc.R;

public class WorkListActivity extends FragmentActivity {
	private Context mContext;
	private ListView listview = null;
	private WorkListAdapter adapter = null;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		mContext = this;
		
		listview = (ListView)findViewById(R.id.list_view);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		// The extra must be present, because equals is called on it directly.
		String type = getIntent().getStringExtra("Type");
		if( type.equals("I")){
		}
		
		if( type.equals("A")){
		}
		
		if( type.equals("M")){
		}
		
		adapter = new WorkListAdapter(DBHelper.getWorkList(this, type), this);
		listview.setAdapter(adapter);
		
		// The title is fixed text, whatever the type.
		tvTitle.setText("Cursory Inspection");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				HashMap<String, String> row = (HashMap<String, String> )parent.getItemAtPosition(position);
				
				WorkListDetailDialog dlg = new WorkListDetailDialog();
				
				Bundle bundle = new Bundle();
				// The keys "ID" and "TYPE" must match the ones WorkListDetailDialog reads from
				// getArguments.
				bundle.putString("ID", row.get("ID").toString());
				bundle.putString("TYPE", type);
				
				dlg.setArguments(bundle);				
				
				dlg.show(getSupportFragmentManager(), "Detail");
			}	
		});
	}	
}
