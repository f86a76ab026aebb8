package net.milavio.pqms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.milavio.pqms.vpc.R;

public class LoadLineActivity extends Activity implements View.OnClickListener{

	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadline_list);
		mContext = this;

		((Button)findViewById(R.id.btnLL1)).setOnClickListener(this);
		((Button)findViewById(R.id.btnLL2)).setOnClickListener(this);
		((Button)findViewById(R.id.btnLL3)).setOnClickListener(this);
		((Button)findViewById(R.id.btnLL4)).setOnClickListener(this);
		((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String type;
		switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				return;
			case R.id.btnLL1:
				type = "L1";
				break;
			case R.id.btnLL2:
				type = "L2";
				break;
			case R.id.btnLL3:
				type = "L3";
				break;
			case R.id.btnLL4:
				type = "L4";
				break;
			default:
				return;
		}
		Intent intent = new Intent(mContext, MenuActivity.class);
		intent.putExtra("Type", type);
		startActivity(intent);
	}
}
