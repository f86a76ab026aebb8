package net.milavio.pqms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MsgManager;
import net.milavio.pqms.worklist.WorkListActivity;
import net.milavio.pqms.vpc.R;

/** The menu of one work type: master-data sync, inspection and work list. */
public class MenuActivity extends Activity implements View.OnClickListener{

	/** The synced tables, and for each the columns kept plain (all others are stored Base64-encoded). */
	private static final String[] SYNC_TABLES = { "TBL_DEFECT", "TBL_SHEET", "TBL_VIN" };
	private static final int[][] PLAIN_COLUMNS = { { 1, 2, 3, 4, 5 }, { 13 }, { 0, 2, 4 } };
	private static final int[] COLUMN_COUNTS = { 6, 14, 8 };
	private static final int SHEET_CD_COLUMN = 11;

	Context mContext;
	String mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mContext = this;
		mType = getIntent().getStringExtra("Type");

		((Button)findViewById(R.id.btnSync)).setOnClickListener(this);
		((Button)findViewById(R.id.btnInpection)).setOnClickListener(this);
		((Button)findViewById(R.id.btnLogView)).setOnClickListener(this);

		syncMasterData();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnSync:
				syncMasterData();
				break;
			case R.id.btnInpection:
				intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("Type", mType);
				startActivity(intent);
				break;
			case R.id.btnLogView:
				intent = new Intent(mContext, WorkListActivity.class);
				intent.putExtra("Type", mType);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/** Replaces TBL_DEFECT, TBL_SHEET and TBL_VIN with the server's rows for this work type. */
	private void syncMasterData() {
		new AsyncTask<Void, String, Boolean>(){
			ProgressDialog dlg = null;
			String resultMsg = "";

			@Override
			protected void onProgressUpdate(String... values) {
				dlg.setMessage(values[0]);
			}

			@Override
			protected void onPreExecute() {
				dlg = ProgressDialog.show(mContext, "", "Data Sync Start", true, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dlg.dismiss();
				MsgManager.showDialog(mContext, result ? "Data sync complete." : resultMsg, null);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				publishProgress("Check Network");
				if (!MobizHttpRequest.IsConnection(mContext)){
					resultMsg = mContext.getString(R.string.msg_error_wifi_status);
					return false;
				}

				ArrayList<ArrayList<String[]>> tables = new ArrayList<ArrayList<String[]>>();
				for (int t = 0; t < SYNC_TABLES.length; t++) {
					publishProgress(SYNC_TABLES[t] + " Download...");
					String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/VpcMasterSync.jsp", new String[]{"up_string," + SYNC_TABLES[t] + "●" + mType}, mContext);
					Log.i("GSSHIN", "[RESPONSE] : " + strResponse);

					if (strResponse.length() == 0){
						resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
						return false;
					}else if(strResponse.substring(0, 3).equals("200")){
						resultMsg = strResponse.substring(4,strResponse.length()-1).split("◈")[0].split("●")[0];
						return false;
					}
					String body = strResponse.substring(4, strResponse.length() - 1);
					ArrayList<String[]> rows = new ArrayList<String[]>();
					for (String record : body.isEmpty() ? new String[0] : body.split("◈")) {
						String[] fields = record.split("●", -1);
						if (fields.length != COLUMN_COUNTS[t]) {
							resultMsg = SYNC_TABLES[t] + " : receive data is not complete";
							return false;
						}
						rows.add(fields);
					}
					tables.add(rows);
				}

				publishProgress("Data Save...");
				DBHelper helper = new DBHelper(mContext);
				boolean saved = false;
				try {
					helper.open();
					SQLiteDatabase db = helper.getWritableDatabase();
					helper.beginTran();
					for (int t = 0; t < SYNC_TABLES.length; t++) {
						db.delete(SYNC_TABLES[t], null, null);
						StringBuilder marks = new StringBuilder("?");
						for (int i = 1; i < COLUMN_COUNTS[t]; i++) marks.append(",?");
						for (String[] fields : tables.get(t)) {
							db.execSQL("INSERT INTO " + SYNC_TABLES[t] + " VALUES (" + marks + ")", storedValues(t, fields));
						}
					}
					helper.endTran();
					saved = true;
				} catch (SQLException e) {
					Log.e("syncMasterData", "" + e.getMessage());
					helper.rollBack();
				} finally {
					helper.close();
				}
				if (!saved) {
					resultMsg = "Data save failed !!!";
					return false;
				}

				if (!tables.get(1).isEmpty()) {
					new MobizPrefUtils(mContext).putString("SHEET_CD", tables.get(1).get(0)[SHEET_CD_COLUMN]);
				}
				return true;
			}
		}.execute();
	}

	/** The row as stored: Base64-encoded but for the table's plain columns. */
	private static Object[] storedValues(int table, String[] fields) {
		Object[] values = new Object[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = Base64Util.encode(fields[i]);
		}
		for (int plain : PLAIN_COLUMNS[table]) {
			values[plain] = fields[plain];
		}
		return values;
	}
}
