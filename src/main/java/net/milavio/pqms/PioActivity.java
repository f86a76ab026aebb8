/*
 * Shows thirteen buttons, and each opens MenuActivity with a "Type" extra from "P1" to "P13" that
 * matches its number. SheetActivity opens this screen from its PIO button. The on-screen Back
 * button and the system back key both go through onBackPressed to back(), which runs the default
 * back handling and closes this screen.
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

public class PioActivity extends Activity implements View.OnClickListener{

	Context mContext;
	MobizPrefUtils prefs;

	Button btnLogView;
	/**
	 * The last four buttons are named btnPI10 to btnPI13, matching their view ids.
	 */
	Button btnPIO1, btnPIO2, btnPIO3, btnPIO4, btnPIO5, btnPIO6, btnPIO7, btnPIO8, btnPIO9, btnPI10 , btnPI11, btnPI12, btnPI13;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The model is read only for the log; unlike LoginActivity, this screen uses one layout on
		// every device.
		String deviceModel = DeviceUtils.getDeviceInfo(DeviceUtils.DEVICE_MODEL);
		Log.e("vtran", deviceModel);
		
		setContentView(R.layout.activity_pio_list);
		Log.e("vtran", "PioActivity");
		
		mContext = this;
		prefs = new MobizPrefUtils(mContext);
	   	
		// Each of these thirteen views has to exist in activity_pio_list, because the cast result
		// is used at once; the Back view is wired without keeping a field.
		btnPIO1 = (Button)findViewById(R.id.btnPIO1);
		btnPIO1.setOnClickListener(this);
		btnPIO2 = (Button)findViewById(R.id.btnPIO2);
		btnPIO2.setOnClickListener(this);
		btnPIO3 = (Button)findViewById(R.id.btnPIO3);
		btnPIO3.setOnClickListener(this);		
		btnPIO4 = (Button)findViewById(R.id.btnPIO4);
		btnPIO4.setOnClickListener(this);		
		btnPIO5 = (Button)findViewById(R.id.btnPIO5);
		btnPIO5.setOnClickListener(this);
		btnPIO6 = (Button)findViewById(R.id.btnPIO6);
		btnPIO6.setOnClickListener(this);
		btnPIO7 = (Button)findViewById(R.id.btnPIO7);
		btnPIO7.setOnClickListener(this);
		btnPIO8 = (Button)findViewById(R.id.btnPIO8);
		btnPIO8.setOnClickListener(this);		
		btnPIO9 = (Button)findViewById(R.id.btnPIO9);
		btnPIO9.setOnClickListener(this);
		btnPI10 = (Button)findViewById(R.id.btnPI10);
		btnPI10.setOnClickListener(this);
		btnPI11 = (Button)findViewById(R.id.btnPI11);
		btnPI11.setOnClickListener(this);
		btnPI12 = (Button)findViewById(R.id.btnPI12);
		btnPI12.setOnClickListener(this);
		btnPI13 = (Button)findViewById(R.id.btnPI13);
		btnPI13.setOnClickListener(this);
		
    	((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
    	   	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Routing is by view id, and each case builds a fresh intent, so MenuActivity gets only
		// the Type code to tell the thirteen choices apart.
		switch (v.getId()) {	
			case R.id.btnBack:
				// Going through onBackPressed gives the Back button and the back key the same
				// path.
				onBackPressed();
				break;
			
			case R.id.btnPIO1:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P1");
				startActivity(intent);
				break;
				
			case R.id.btnPIO2:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P2");
				startActivity(intent);
				break;
			case R.id.btnPIO3:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P3");
				startActivity(intent);
				break;
			case R.id.btnPIO4:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P4");
				startActivity(intent);
				break;
			case R.id.btnPIO5:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P5");
				startActivity(intent);
				break;
			case R.id.btnPIO6:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P6");
				startActivity(intent);
				break;
			case R.id.btnPIO7:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P7");
				startActivity(intent);
				break;
			case R.id.btnPIO8:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P8");
				startActivity(intent);
				break;
			case R.id.btnPIO9:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P9");
				startActivity(intent);
				break;
				
			case R.id.btnPI10:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P10");
				startActivity(intent);
				break;
			case R.id.btnPI11:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P11");
				startActivity(intent);
				break;
			case R.id.btnPI12:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P12");
				startActivity(intent);
				break;
				
			case R.id.btnPI13:
				intent = new Intent(mContext, MenuActivity.class);
				intent.putExtra("Type", "P13");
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
		// The superclass is Activity, whose default back handling finishes this screen.
		super.onBackPressed();
	}
	

}
