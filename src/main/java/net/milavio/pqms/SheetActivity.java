/*
 * Main menu opened by LoginActivity after a successful sign-in. Four buttons open MenuActivity
 * with a one-letter "Type" code, and PIO and LoadLine open their own activities. Logout and the
 * back key both finish this screen and return to the sign-in form, which gotoMenu cleared.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import net.milavio.common.DeviceUtils;
import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.vpc.R;

public class SheetActivity extends Activity implements View.OnClickListener{

	Context mContext;
	MobizPrefUtils prefs;

	Button btnCursory, btnFunction, btnPIO, btnAged, btnLoadLine, btnPDI;
	Button btnLogView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String deviceModel = DeviceUtils.getDeviceInfo(DeviceUtils.DEVICE_MODEL);
		Log.e("vtran", deviceModel);
		
		// One layout is used on every device; the model is read only for the log.
		setContentView(R.layout.activity_sheet);
		Log.e("vtran", "SheetActivity");
		
		mContext = this;
		prefs = new MobizPrefUtils(mContext);
	   	
		btnCursory = (Button) findViewById(R.id.btnCursory);
        btnCursory.setOnClickListener(this);
        
        btnFunction = (Button)findViewById(R.id.btnFunction);
        btnFunction.setOnClickListener(this);
		
		btnPIO = (Button)findViewById(R.id.btnPIO);
		btnPIO.setOnClickListener(this);
		
		btnAged = (Button)findViewById(R.id.btnAged);
		btnAged.setOnClickListener(this);
		
		btnLoadLine = (Button)findViewById(R.id.btnLoadLine);
		btnLoadLine.setOnClickListener(this);		

		btnPDI = (Button)findViewById(R.id.btnPDI);
		btnPDI.setOnClickListener(this);
		
    	((Button)findViewById(R.id.btnLogout)).setOnClickListener(this);
    	   	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {	
			// Logout only leaves this screen; the values saved to preferences at sign-in are not
			// cleared here.
			case R.id.btnLogout:
				onBackPressed();
				break;
			
			case R.id.btnCursory:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "C");
				startActivity(intent);
				break;
				
			case R.id.btnFunction:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "F");
				startActivity(intent);
				break;
			// PioActivity then sends its own code from "P1" to "P13" to MenuActivity rather than
			// passing on the "P" sent here.
			case R.id.btnPIO:
				intent = new Intent(mContext, PioActivity.class);
				intent.putExtra("Type", "P");
				startActivity(intent);
				break;
			case R.id.btnAged:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "A");
				startActivity(intent);
				break;
			case R.id.btnLoadLine:
				intent = new Intent(mContext, LoadLineActivity.class);
				intent.putExtra("Type", "L");
				startActivity(intent);
				break;
			case R.id.btnPDI:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "D");
				startActivity(intent);
				break;
				
				
		    
			default:
				break;
		}
	}

	@Override
	public void onBackPressed(){
		back();
	}

	public void back()
	{
		super.onBackPressed();
	}
	
}
