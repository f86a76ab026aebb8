/*
 * Shows, full screen, the detail rows of one work-list entry, loaded by DBHelper.getWorkListDetail
 * from the ID and TYPE arguments set by WorkListActivity. The first row's VIN and WORK_DATE are
 * decoded with Base64Util and kept for the print button. The print button opens a report page in a
 * viewer through an ACTION_VIEW intent, with those two values as query parameters. The close
 * button hides the soft keyboard, and both buttons dismiss the dialog.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.vpc.R;

public class WorkListDetailDialog extends DialogFragment implements View.OnClickListener {
	Context mContext;

	private ListView listview = null;
	private WorkListDetailAdapter adapter = null;
	
	/**
	 * These stay empty when no detail rows are found, and print then sends empty parameters.
	 */
	String mBodyNo = "";
	String mInspDt = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mContext is ready for the database query and the
		// adapter there.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_worklist, container);

		getDialog().setTitle("Detail");

		getDialog().getWindow().setGravity(Gravity.CENTER);

		// A MATCH_PARENT width and height make the dialog window fill the screen instead of
		// wrapping its content.
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(p);

		getDialog().setCanceledOnTouchOutside(true);

		
		((Button) rootView.findViewById(R.id.btn_print)).setOnClickListener( this );
		((Button) rootView.findViewById(R.id.btn_close)).setOnClickListener( this );
		
		listview = (ListView) rootView.findViewById(R.id.listView1);
		Bundle bundle = getArguments();
		// Without arguments no adapter is set, so the list stays empty.
		if( bundle == null)
			Log.e("DEVTAG","Bundle Is Null");
		else
		{
			Log.e("DEVTAG","Bundle Is Not Null");
			final ArrayList<HashMap<String, String>> al = DBHelper.getWorkListDetail(mContext, bundle.getString("ID"), bundle.getString("TYPE"));
				
			if(!al.isEmpty()){
				// Only the first detail row supplies the body number and inspection date.
				mBodyNo = Base64Util.decode( al.get(0).get("VIN") );
				mInspDt = Base64Util.decode( al.get(0).get("WORK_DATE"));
			}
			
			adapter = new WorkListDetailAdapter(al,	mContext, bundle.getString("TYPE"));
			
			listview.setAdapter(adapter);
		}
				
		return rootView;
	}
	
	
	@Override
	public void onClick( View v ) {
		new MobizPrefUtils( getActivity() );

		switch ( v.getId( ) ) {
		case R.id.btn_close:
			// Hides the soft keyboard for the pressed button's window before the dialog closes.
			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			dismiss( );
			break;
		case R.id.btn_print:
			// Uri.encode escapes the decoded values so spaces or ampersands cannot break the b and
			// d query parameters.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reports.example/jsp/QM/QM003_PRINT_SV.jsp" + "?b=" + Uri.encode(mBodyNo) + "&d=" + Uri.encode(mInspDt)));
			startActivity(browserIntent);
			// The dialog closes as soon as the viewer is launched.
			dismiss( );
			break;
		}
	}
	
	private void openSite() {
		Log.d("PRINTTAG", "print2");
		Uri uri = Uri.parse("http://www.google.com");
		Log.d("PRINTTAG", "print3");
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		Log.d("PRINTTAG", "print4");
		startActivity( intent );
		Log.d("PRINTTAG", "print5");
	}
}
