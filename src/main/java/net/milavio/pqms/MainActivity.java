/*
 * Runs a vehicle inspection screen: a VIN typed in, entered by an Enter/search key, or read from a
 * paired Bluetooth scanner starts a model lookup, from the server when a connection exists and
 * from the local model table otherwise. The chosen model's sheet code builds a check sheet of
 * groups and items from the local database, shown as an always-expanded list where the user marks
 * defects, writes notes and adds camera photos. Saving goes checkSaveSheet-free path btnSave →
 * makeUpLoadData (validation and row building) → confirmation → saveInspectionSheet, which writes
 * master, detail and photo rows in one local transaction and then uploads them in the background.
 * Sheet state, timing, Bluetooth objects and model-search state survive a configuration change
 * through the map returned by onRetainNonConfigurationInstance and read back in onCreate.
 */
package net.milavio.pqms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mypidion.BI300SDK.BI300Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.HttpData;
import net.milavio.common.HttpRequest;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MobizUtils;
import net.milavio.common.MsgManager;
import net.milavio.common.photo;
import net.milavio.pqms.popdlg.GridAdapter;
import net.milavio.pqms.popdlg.SelectModelDialog;
import net.milavio.pqms.vpc.R;

/**
 * The activity is itself the listener for the save, init and logout buttons, the model dialog's
 * item clicks, the adapter's child-selection callback, the model picker callback and location
 * updates, so each onClick overload routes by argument type.
 */
@SuppressLint("SimpleDateFormat")
public class MainActivity extends Activity implements View.OnClickListener,
		InspactionAdapter.onSelectedChildNumber, SelectModelDialog.onSelectModel,
		DialogInterface.OnClickListener, LocationListener {

	/**
	 * Handler message codes; the handler built in connectBluetooth reacts only to MESSAGE_READ.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	Context mContext;
	ExpandableListView lv;
	EditText etNote;
	EditText etVinNo;
	EditText etCustomer;
	EditText etInspectionDate;
	LinearLayout fieldMileage;
	RadioButton rbRetail = null;
	RadioButton rbFleet = null;
	Button btnSave;
	Button btnInit;
	Button btnLogout;
	Button btnSheetDisplay;

	private static final int gpsMinTime = -1;
	private static final int gpsMinDistance = -1;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it from the launching
	 * intent's "Type" extra, and it becomes entry 16 of the master row.
	 */
	private static String WORK_TYPE = "";

	/**
	 * Set true once createCheckSheet has run; it gates saving and decides whether init, logout and
	 * a new VIN ask for confirmation first.
	 */
	boolean isDrawCheckSheet = false;
	boolean isRetail = true;
	String strModeltext = "";
	/**
	 * Group and child position last reported by the adapter; onActivityResult attaches a camera
	 * photo to that child, and both stay -1 until a child is selected.
	 */
	int selectedGroupnum = -1;
	int selectedChildnum = -1;
	ArrayList<GroupDTO> groups;
	ArrayList<ArrayList<ChildDTO>> childList;
	InspactionAdapter adapter;
	MobizPrefUtils prefs;

	private BluetoothAdapter mBtAdapter;
	private LocationManager mLocationManager;
	private Location mLocation;
	public BI300Service mBI300Service = null;
	/**
	 * Set true when a paired device name matches the second scanner pattern; no service object is
	 * created for that case here.
	 */
	public boolean isCS3070Scanner = false;
	/**
	 * Re-entry guard for the hardware Enter path of the VIN field.
	 */
	public boolean isCheckSaveSheetCalled = false;

	private GridAdapter modelAdapter = null;
	private AlertDialog.Builder builder = null;
	String mYear = "";
	String mModelId = "";
	String mBodyNo = "";
	/**
	 * Filled from the customer field in setModelInfo, not from the model data, and written into
	 * every master and detail row.
	 */
	String mCompCD = "";
	String mSheetCD = "";
	/**
	 * Either empty or a 14-character server timestamp in the dateFmtFull pattern, set by the model
	 * lookup task and cleared after makeUpLoadData uses it.
	 */
	String serverTime = "";

	/**
	 * dateFmtHHMM compares times to the minute, dateFmt gives the work date and dateFmtFull parses
	 * serverTime.
	 */
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat dateFmtHHMM = new SimpleDateFormat("yyyyMMddHHmm");
	SimpleDateFormat dateFmtFull = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Epoch milliseconds: startWork is set when a sheet is created and endWork at save;
	 * initInputField resets both to 0.
	 */
	long startWork = 0;
	long endWork = 0;
	private String vinModel = "";
	private String searchText = "";
	private boolean isModelSearch = false;
	
	private boolean isSupervisorInpector = false;
	private boolean isGalaxyTab = false;
	private boolean isBP30 = false;
	/**
	 * Created in connectBluetooth for scanner messages; closeAlert reuses it, or creates a plain
	 * one if Bluetooth setup never ran.
	 */
	private Handler mHandler = null;
	/**
	 * Model flag from the lookup, passed to both sheet queries so the groups and items depend on
	 * it.
	 */
	private String mPioYn = "";

	/*
	 * (Acitivity Life cycle Callback) onCreate(Bundle)
	 */
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// The layout is chosen by device model: two specific model strings use activity_main and
		// every other device uses activity_main_other.
		String product = DeviceUtils.getDeviceInfo(DeviceUtils.DEVICE_MODEL);
		Log.e("GSSHIN", product);
		if (product.equals("GT-P3113")) {
			isGalaxyTab = true;
		} else {
			if (product.equals("SM-T210R")) {
				isGalaxyTab = true;
			}
		}

		if (isGalaxyTab)
			setContentView(R.layout.activity_main);
		else
			setContentView(R.layout.activity_main_other);

		Log.i("onCreate", "" + mModelId);
		
		// Non-null only when the activity is recreated after a configuration change; it is the map
		// built by onRetainNonConfigurationInstance.
		Object data = getLastNonConfigurationInstance();
		mContext = MainActivity.this;
		prefs = new MobizPrefUtils(mContext);
		mSheetCD = prefs.getString("SHEET_CD", "");
		Log.i("vtran", "sheet: " + mSheetCD);
		WORK_TYPE = getIntent().getStringExtra("Type");
		Log.e("GSSHIN", "[Work Type] : " + WORK_TYPE);

		lv = (ExpandableListView) findViewById(R.id.expandableListView1);
		etVinNo = (EditText) findViewById(R.id.etVinNo);
		etInspectionDate = (EditText) findViewById(R.id.etInspectionDate);
		etInspectionDate.setText(MobizUtils.getToday());
		etNote = (EditText) findViewById(R.id.etNote);

		EditText etInspector = (EditText) findViewById(R.id.etInspector);
		etInspector.setText(prefs.getString("USER_NM", ""));		

		etCustomer = (EditText) findViewById(R.id.etCustomer);

		fieldMileage = (LinearLayout) findViewById(R.id.linear_mileage);
		// The mileage row is hidden but still occupies its space in the layout.
		fieldMileage.setVisibility(View.INVISIBLE);

		// Two entry paths start a lookup: the soft keyboard's search action, which arrives with a
		// null event, and a hardware Enter key-down once the trimmed VIN has at least 2
		// characters. Other key-downs are still consumed, while key-ups return false.
		etVinNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(event == null) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		        			Log.d("vtran", "getmodelinfo01");
		        			
		        			checkSaveSheet(etVinNo.getText().toString().toUpperCase(Locale.US));
		        			
		        			Log.d("vtran", "getmodelinfo02");	        			
						}
					}
					else if (event.getAction() == KeyEvent.ACTION_DOWN) {
		        		String vin = "";
		        		try {
		        			vin = etVinNo.getText().toString().toUpperCase(Locale.US).trim();
		        		} catch(Exception ex) {
		        		}
		        		
		        		// The 2-character minimum matches the check in checkSaveSheet, so short
		        		// scans are dropped here without a dialog.
		        		if(vin.length() >=2 && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
		        			Log.i("vtran", "vin input [" + vin + "]");
		        			
		        			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        			
		        			Log.d("vtran", "getmodelinfo1");
		        			// checkSaveSheet returns as soon as it has shown a dialog or started
		        			// the lookup task, so the flag only blocks re-entry during that
		        			// synchronous call.
		        			if(isCheckSaveSheetCalled == false) {
		        				isCheckSaveSheetCalled = true;
		        				
		        				Log.d("vtran", "getmodelinfo2");
		        				checkSaveSheet(vin);
		        				isCheckSaveSheetCalled = false;
		        				Log.d("vtran", "getmodelinfo3");
		        			}
		        		}
		        		Log.d("vtran", "getmodelinfo3");
	        		}
					else {
						return false;
					}
				return true;
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnInit = (Button) findViewById(R.id.btnInit);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnSheetDisplay = (Button) findViewById(R.id.btnSheetDisplay);
		btnSave.setOnClickListener(this);
		btnInit.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnSheetDisplay.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	try {
	        		String vin = etVinNo.getText().toString().toUpperCase(Locale.US).trim();
	        		if(vin.length() >=2) {
	        			Log.i("onClick", "vin input [" + vin + "]");
	        			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        			getModelInfomation("");
	        		} else {
						MsgManager
						.showDialog(
								mContext,
								mContext.getString(R.string.msg_invalid_vin_number), null);
	        		}	        		
	        	} catch(Exception ex) {
	        		
	        	}
			}
		});
		
		/**********************************************************************
		 * onCreate : onRetainNonConfigurationInstance()에서 save 한 정보를 Load 함.
		 **********************************************************************/
		if (data != null) {
			Log.i("onCreate", "log1");
			// Each value is cast and unboxed without a null check, which relies on
			// onRetainNonConfigurationInstance putting every key read here.
			HashMap<String, Object> map = (HashMap<String, Object>) data;
			Log.i("onCreate", "log2");
			isDrawCheckSheet = (Boolean) map.get("isDrawCheckSheet");
			if (isDrawCheckSheet) {
				Log.i("onCreate", "log2.1");
				childList = (ArrayList<ArrayList<ChildDTO>>) map.get("childList");
				groups = (ArrayList<GroupDTO>) map.get("groups");
				adapter = (InspactionAdapter) map.get("adapter");
				// The retained adapter still points its selection callback at the old instance
				// until it is re-registered here.
				adapter.setOnSelectedChildNumber(this);
				lv.setAdapter(adapter);
				// Returning true consumes group clicks, so groups cannot be collapsed and stay
				// expanded.
				lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

				// Re-clicks the adapter's remembered seletedTbx view, if any, after rebuilding the
				// list.
				if(adapter.seletedTbx != null) {
					adapter.seletedTbx.performClick();
				}
			}

			Log.i("onCreate", "log3");

			mModelId = (String) map.get("mModelId");
			mBodyNo = (String) map.get("mBodyNo");
			startWork = (Long) map.get("startWork");
			endWork = (Long) map.get("endWork");
			mCompCD = (String) map.get("mCompCD");
			
			mSheetCD = (String) map.get("mSheetCD");
			Log.d("COMP_CD", "COMP_CD : " + mCompCD);
			mBtAdapter = (BluetoothAdapter) map.get("mBtAdapter");
			mBI300Service = (BI300Service) map.get("mBI300Service");
			selectedGroupnum = (Integer) map.get("selectedGroupnum");
			selectedChildnum = (Integer) map.get("selectedChildnum");
			Log.i("onCreate", "log2");
			modelAdapter = (GridAdapter)map.get("modelAdapter");
			vinModel = (String)map.get("vinModel");
			searchText = (String) map.get("searchText");

			isModelSearch = (Boolean) map.get("isModelSearch");
			isRetail = (Boolean) map.get("isRetail");

			// The model dialog was open when the configuration changed, so it is shown again with
			// the retained adapter and search text.
			if (isModelSearch) {
				showModelDialog();
			}
			
			// Bluetooth objects came from the map, so connectBluetooth keeps the existing service
			// and only hands it the new handler.
			connectBluetooth();
		} else {
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase mDB = dbHelper.getWritableDatabase();
			// If the database cannot be opened, setup stops here and Bluetooth is never
			// initialised.
			if (mDB == null) {
				Log.d("GSSHIN", "SQL DB NULL");
				return;
			} else {
				Log.d("GSSHIN", "SQL DB NOT NULL");
			}

			lv.setGroupIndicator(null);
						
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBtAdapter == null) {
				// Without a Bluetooth adapter the method returns, so connectBluetooth is never
				// called and mHandler stays null.
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_available_bluetooth), null);
						
				return;
			}

			// Check the Bluetooth radio is on
			if (mBtAdapter.isEnabled() == false) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 2 is handled in onActivityResult, which connects the scanner once
				// the user has turned Bluetooth on.
				startActivityForResult(enableIntent, 2);
				Log.i("GSSHIN", "Bluetooth is off");
			} else {
				connectBluetooth();
			}	

		}
	}

	/*
	 * (Acitivity Life cycle Callback) onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Every key put here is read back in onCreate; a new retained field needs both a put here
		// and a get there, or the restore will fail on unboxing.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("childList", childList);
		map.put("groups", groups);
		map.put("adapter", adapter);
		map.put("isDrawCheckSheet", isDrawCheckSheet);

		Log.d("COMP_CD", "COMP_CD : " + mCompCD);
		map.put("mModelId", mModelId);
		map.put("mBodyNo", mBodyNo);
		map.put("mCompCD", mCompCD);
		map.put("mSheetCD", mSheetCD);
		map.put("startWork", startWork);
		map.put("endWork", endWork);
		map.put("mBtAdapter", mBtAdapter);
		map.put("mBI300Service", mBI300Service);
		map.put("selectedGroupnum", selectedGroupnum);
		map.put("selectedChildnum", selectedChildnum);
		map.put("modelAdapter", modelAdapter);
		map.put("searchText", searchText);
		map.put("vinModel", vinModel);
		map.put("isModelSearch", isModelSearch);
		map.put("isRetail", isRetail);
		return map;
	}

	/*
	 * Inspection에 필요한 각종 변수들을 Reset 함.
	 */
	private void initCheckSheet() {
		// Without an adapter the flag is left unchanged; the keyboard hide throws
		// NullPointerException when no view has focus, which is caught.
		if (adapter != null) {
			Log.i("BUTTON", "adapter is not null");
			adapter.reFresh();
			isDrawCheckSheet = false;
		}

		try {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);					
		} catch (NullPointerException e) {
		}
	}

	/*
	 * Cancel시 사용한 Photo들을 Local Image File에서 삭제 함.
	 */
	private void deleteAllphoto() {
		// Walks every group and child of the adapter's lists and deletes each photo file that
		// still exists on disk; it needs groups and adapter set, which holds when a sheet is
		// drawn.
		int groupSize = groups.size();
		int subSize;
		ChildDTO target;

		ArrayList<ArrayList<ChildDTO>> list = adapter.getAllList();
		for (int i = 0; i < groupSize; i++) {
			subSize = list.get(i).size();

			ArrayList<ChildDTO> subList = list.get(i);
			String sectionName = groups.get(i).getName();
			for (int j = 0; j < subSize; j++) {
				target = subList.get(j);
				if (target.getPhotoCount() > 0) {
					ArrayList<photo> photos = target.getDefectPhotoList();
					for (int k=0; k<photos.size(); k++ ) {
						File file = new File(photos.get(k).photoUri);
						if(file.exists()){
							Log.i("WJKIM", "file delete");
							file.delete();
						}
					}
				}
			}
		}
	}

	/*
	 * 모델 정보로 Sheet Group, Item을 Select 하여 Check sheet 생성.
	 */
	private void createCheckSheet() {
		try {
			Log.i("createCheckSheet", mModelId);
			// Groups and children are queried by sheet code and the model flag, then one extra
			// child carrying the model's FREE_TEXT is appended to the last group.
			groups = DBHelper.getSheetGroup(mSheetCD, mContext, mPioYn);
			childList = DBHelper.getSheetChild(mSheetCD, groups, mContext, mPioYn);
			childList.get(groups.size() - 1).add(
					new ChildDTO(0, "", strModeltext, "", 0, 0, true, true,
							true));
			Log.i("createCheckSheet", "group count : " + String.valueOf(groups.size()));
			Log.i("createCheckSheet","child count : " + String.valueOf(childList.size()));
			
			// A new adapter replaces any earlier one; this activity is passed in and also
			// registered for child-selection callbacks.
			adapter = new InspactionAdapter(mContext, this, groups, childList, isGalaxyTab);
			adapter.setOnSelectedChildNumber(this);
			lv.setAdapter(adapter);

			int iGroupCount = groups.size();

			// Every group is expanded, and the click listener below keeps them that way.
			for (int i = 0; i < iGroupCount; i++) {
				lv.expandGroup(i);
			}

			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
			

		} catch (Exception ex) {
			Log.d("GSSHIN", "[createCheckSheet] : " + ex.getMessage());
		}
		// Runs after the catch, so the flag and the start time are set even when building the
		// sheet threw.
		isDrawCheckSheet = true;

		startWork = System.currentTimeMillis();
	}

	/*
	 * Save Process.
	 * 1. Value Check
	 * 2. Make Save Data (Master, Detail, Photo)
	 * 3. Confirm and Save
	 */
	private void makeUpLoadData() {
		
		// Counts checked defects only; it drives the confirmation text and the result dialog.
		int iCheckCnt = 0;
		String vinNo = etVinNo.getText().toString();
		String note = etNote.getText().toString();
		String workDate = MobizUtils.getTodayYYYYMMDD();		
		String workPort = prefs.getString("WORK_PORT", "HU");
		String userID = prefs.getString("USER_CD", "");
		String customNo = etCustomer.getText().toString();

		final ArrayList<String> saveMasterArray = new ArrayList<String>();
		final ArrayList<ArrayList<String>> saveDetailArray = new ArrayList<ArrayList<String>>();
		final ArrayList<ArrayList<HashMap<String, String>>> savePhotoArray = new ArrayList<ArrayList<HashMap<String, String>>>();
		
		ArrayList<ArrayList<ChildDTO>> list = adapter.getAllList();
		int groupSize = groups.size();
		int subSize;
		ArrayList<ChildDTO> subList;
		ChildDTO target;
		for (int i = 0; i < groupSize; i++) {
			subSize = list.get(i).size();

			subList = list.get(i);
			String sectionName = groups.get(i).getName();
			for (int j = 0; j < subSize; j++) {
				target = subList.get(j);
				// Items that are neither checked nor folded open are skipped without validation or
				// any row.
				if (!target.isCheckboxSelected() && !target.isFold())
					continue;

				Log.d("GSSHIN", sectionName + "] (" + String.valueOf(j) + ")  Checked Item");
				
				String strCategory = target.getCategoryID();
				String strIssue = target.getIssueID();
				String strProblem = target.getProblemID();
				String strLocation = target.getLocationID();
				int defectType = target.getDefectType();
				// 필수값이나 필수 Photo가 없으면 메세지를 보여주고 저장을 중단함.
				if (defectType == 2 || defectType == 4) {
					if( (target.isCheckboxSelected() && strCategory != null && strCategory.length() > 0
							&& strIssue != null && strIssue.length() > 0 && strProblem != null 
							&& strProblem.length() > 0 && strLocation != null && strLocation.length() > 0) == false ) {
						
						if( target.isCheckboxSelected() ) {
							MsgManager
								.showDialog(
										mContext,
										mContext.getString(R.string.msg_expand_defect_all_check), null);
							adapter.focusItem(i, j);
							lv.setSelectedChild(i, j, true);
							return;
						}
					}
					if (target.getPhotoYN() && target.getReqYN() && target.getPhotoCount() < 1) {
						MsgManager
						.showDialog(
								mContext,
								mContext.getString(R.string.msg_photo_check), null);
						adapter.focusItem(i, j);
						lv.setSelectedChild(i, j, true);
						return;
					}

				}

				// 필수 FREE TEXT를 입력하지 않은 경우 저장을 중단함.
				if (defectType == 3 && target.getReqYN()) {
					if (target.getNote().equals("")) {
						MsgManager
								.showDialog(
										mContext,
										mContext.getString(R.string.msg_free_text_check), null);
						adapter.focusItem(i, j);
						lv.setSelectedChild(i, j, true);
						return;
					}
				}

				// 필수 Photo가 없는 경우 저장을 중단함.
				if (defectType == 1) {
					if(target.getPhotoYN() && target.getReqYN() && target.getPhotoCount() < 1){
						MsgManager
						.showDialog(
								mContext,
								mContext.getString(R.string.msg_photo_check), null);
						adapter.focusItem(i, j);
						lv.setSelectedChild(i, j, true);
						return;
					}
				}

				Log.d("GSSHIN", "==== INSERT DATA CREATE ====");
				
				// If the minute of startWork differs from the server's minute, the work date is
				// taken from the server timestamp; parse errors leave the local date in place.
				if(serverTime.isEmpty() == false) {
					try {
						if(dateFmtHHMM.format(new Date(startWork)).equals(dateFmtHHMM.format(dateFmtFull.parse(serverTime))) == false) {
							workDate = dateFmt.format(dateFmtFull.parse(serverTime));
						}
					} catch (Exception ex){						
					}
				}				
				
				// A row is produced only when the item is checked or has any classification, note
				// text or photo.
				if (target.isCheckboxSelected() || !strCategory.equals("")
						|| !strIssue.equals("") || !strProblem.equals("")
						|| !strLocation.equals("") || !target.getNote().equals("")
						|| target.getPhotoCount()>0
						) {
					
					// The field order must match the sixteen reads in saveInspectionSheet. The
					// trailing empty entry is not read there, but it is still passed to
					// MobizUtils.getMakeMastersParams.
					ArrayList<String> detailrow = new ArrayList<String>();

					detailrow.add(vinNo);
					detailrow.add(workDate);
					detailrow.add(target.getItemCode());
					detailrow.add(mCompCD);
					detailrow.add(workPort);
					detailrow.add(mModelId);
					detailrow.add("");
					detailrow.add(mSheetCD);
					// The group ID is kept Base64-encoded in the sheet and decoded before it is
					// stored.
					detailrow.add(Base64Util.decode(groups.get(i).getId()));

					// Issue Classification
					detailrow.add(strCategory);
					detailrow.add(strIssue);
					detailrow.add(strProblem);
					detailrow.add(strLocation);
					detailrow.add(target.isCheckboxSelected() == true ? "Y"
							: "N");
					// The ● character is removed from the note; the model lookup response uses the
					// same character as its field separator.
					detailrow.add(target.getNote()
							.replaceAll("●", ""));

					detailrow.add(userID);
					detailrow.add("");
					saveDetailArray.add(detailrow);

					// Add Photo
					ArrayList<HashMap<String, String>> tempPhotoArray = new ArrayList<HashMap<String, String>>();
					for (int k = 0; k < target.getPhotoCount(); k++) {
						HashMap<String, String> newrow = new HashMap<String, String>();
						newrow.put("GROUP_ID",
								Base64Util.decode(groups.get(i)
										.getId()));

						newrow.put("ITEM_ID", target.getItemCode());
						newrow.put("IMG_URI",
								target.getDefectPhotoList().get(k).photoUri);
														
						tempPhotoArray.add(newrow);
					}
					savePhotoArray.add(tempPhotoArray);
					
					Log.d("GSSHIN", "[PHOTO ARRAY COUNT] : " + String.valueOf(target.getPhotoCount()) );
					Log.d("GSSHIN", "[SAVE PHOTO COUNT] : " + String.valueOf(savePhotoArray.size()) );
					
					if (target.isCheckboxSelected()) {
						iCheckCnt++;
					}
					Log.d("WJKIM",
							"[Count of Defect] : " + String.valueOf(iCheckCnt));
				}
			}
		}

		// Final copies, because the confirmation callbacks read them later.
		final String problemCnt = String.valueOf(iCheckCnt);
		
		endWork = System.currentTimeMillis();

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		Log.d("vtran", "local startWork: " + startWork + " -- endWork: " + endWork);
		
		// When a server time is known and its minute differs from the local start minute, the work
		// is rebased onto the server clock while keeping the local duration. For example, a 300000
		// ms local duration gives endWork = parsed server time + 300000. serverTime is cleared so
		// a later save does not reuse it.
		if(serverTime.isEmpty() == false) {
			String tWorkDate = workDate;
			long tStartWork = startWork;
			long tEndWork = endWork;

			try {
				if(dateFmtHHMM.format(new Date(startWork)).equals(dateFmtHHMM.format(dateFmtFull.parse(serverTime))) == false) {					
					workDate = dateFmt.format(dateFmtFull.parse(serverTime));
					
					startWork = dateFmtFull.parse(serverTime).getTime();
					endWork = startWork + (tEndWork - tStartWork);
					
					Log.d("vtran", "assign NEW startWork: " + startWork + " -- endWork: " + endWork);
					
					serverTime = "";
					
					// A negative duration, such as when startWork is still 0 after a reset,
					// restores the local values.
					if(endWork < startWork) {
						workDate = tWorkDate;
						startWork = tStartWork;
						endWork = tEndWork;
						Log.d("vtran", "endWork<startWork");
					}
				}
			} catch (Exception ex){
				// Any parse failure restores the local date and times and drops the server time.
				workDate = tWorkDate;
				startWork = tStartWork;
				endWork = tEndWork;
				serverTime = "";
			}
		}
					
		final String workStartTime = df.format(new Date(startWork));
		final String workEndTime = df.format(new Date(endWork));
		
		// saveInspectionSheet reads these entries by position: 0 is the VIN, 4 the port, 6 the
		// sheet, 7 and 8 the start and end, and 16 the work type. Inserting an entry shifts every
		// later field.
		saveMasterArray.add(0, vinNo);
		saveMasterArray.add(1, workDate);
		saveMasterArray.add(2, mModelId);
		saveMasterArray.add(3, mCompCD);
		saveMasterArray.add(4, workPort);
		saveMasterArray.add(5, "R");
		saveMasterArray.add(6, mSheetCD);
		saveMasterArray.add(7, workStartTime);
		saveMasterArray.add(8, workEndTime);
		saveMasterArray.add(9, note.replaceAll("●", ""));
		saveMasterArray.add(10, userID);
		saveMasterArray.add(11, "");
		saveMasterArray.add(12, "N");
		saveMasterArray.add(13, "");
		saveMasterArray.add(14, "");
		saveMasterArray.add(15, "");
		saveMasterArray.add(16, WORK_TYPE);
					
		// log master data
		for(int i=0; i<saveMasterArray.size(); i++){
			Log.i("saveMasterArray [" + String.valueOf(i) + "]", " " + saveMasterArray.get(i));
		}						
		
		// Elapsed milliseconds are cast to int and then divided into whole seconds.
		int totsec = (int) (endWork-startWork)/1000;
		
		// Set totsec value to hr:min:sec format
		int hou = 0;
		int min = totsec/60;
		int sec = totsec%60;
		
		// Example: 3725 seconds gives min 62 and sec 5, then hou 1 and min 2, so workTime is
		// "1:02:05".
		if(min >= 60)
		{
			hou = min/60;
			min = min%60;
		}
		
		String workTime = String.format("%d:%02d:%02d", hou, min, sec);
		
		final int problemCnt1 = iCheckCnt;
		
		// Both branches save only after the user answers yes; they differ only in the message,
		// which shows the defect count when there is one.
		if (iCheckCnt == 0) {
			MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_save_not_found_issue), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					saveInspectionSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt1, workTime);
				}
			}, null);
		}
		else {
			MsgManager.showDialogYesNo(mContext, String.format(mContext.getString(R.string.msg_save_found_issue), problemCnt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {					
					saveInspectionSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt1, workTime);
				}
			}, null);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Saving needs a drawn sheet and the adapter's completion state; after makeUpLoadData
			// shows its dialog, focus goes back to the VIN field.
			if (!isDrawCheckSheet) {
				MsgManager.showDialog(mContext,
						mContext.getString(R.string.msg_not_found_checksheet), null);
				return;
			} else {
				if (!adapter.getIsComplete()) {
					MsgManager
							.showDialog(
									mContext,
									mContext.getString(R.string.msg_save_complete_button), null);
					return;
				}
				
				makeUpLoadData();				
				etVinNo.requestFocus();

			}
			break;
		case R.id.btnInit:
			if (isDrawCheckSheet) {
				// With a sheet drawn, a confirmed reset first deletes the photo files, then clears
				// the fields and the sheet.
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_init_inspection), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								deleteAllphoto();
								initInputField();
								initCheckSheet();
								etVinNo.requestFocus();
							}
						}, null);
			} else {
				initInputField();
				etVinNo.requestFocus();
			}
			break;
		case R.id.btnLogout:
			// Leaving with a sheet drawn asks first; goMenu runs the default back handling.
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_exit_inspection), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								goMenu();
							}
						}, null);
			} else {
				goMenu();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("GSSHIN", "========= onActivityResult [STR] =========");
		// Request code 2 is the Bluetooth enable request; every other request code is treated as a
		// camera result.
		if(requestCode == 2){ 
			if(resultCode == RESULT_OK){
				Log.i("onActivityResult", "connect bluetooth");
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				connectBluetooth();
			}
			else{
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_connect_bluetooth), null);
			}    		
        }
		else{
			if (resultCode == RESULT_OK) {
				
				try {
					// The thumbnail bitmap comes from the "data" extra and the photo is attached
					// to the last selected child; any failure, including a missing extra or no
					// selection, is only logged.
					Bitmap bitmapPhoto = (Bitmap) data.getExtras().get("data");
					ChildDTO model = adapter.getChild(selectedGroupnum, selectedChildnum);
					String imageFilePath = uriToPath(data, bitmapPhoto);
					File form = new File(imageFilePath);
					
					if(form.exists()) {
						ExifInterface exif = new ExifInterface(form.getAbsolutePath());
						int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);								
						
						switch(exifOrientation){
						case ExifInterface.ORIENTATION_NORMAL:
							break;
						default:
							break;
						}		
						
						// The file is renamed in its own folder to VIN_itemCode_originalName; for
						// example "IMG.jpg" with VIN "ABC" and item "I1" becomes "ABC_I1_IMG.jpg".
						// If the rename fails, the original path is kept.
						String fileName = form.getPath().substring(0, form.getPath().indexOf(form.getName())) + etVinNo.getText().toString() + "_" + model.getItemCode() + "_" + form.getName();
						File to = new File(fileName);
						if (!form.renameTo(to))
							fileName = form.getPath();
						
						Log.i("FILE PATH", fileName);

						model.addDefectPhotoList(new photo(fileName, bitmapPhoto));
						adapter.focusItem(-1,-1);
					}

					Log.i("GSSHIN", String.valueOf(model.getDefectPhotoList().size()));
					
				} catch (Exception e) {
					Log.e("WJKIM", e.getMessage());
				}
			}

			Log.i("GSSHIN", "========= onActivityResult [END] =========");
		}
	}

	/*
	 * Camera App 호출 후, ActivityResult
	 * 결과값을 File로 변환 함.
	 */
	private String uriToPath(Intent data, Bitmap bitmapPhoto) {
		// First asks the content resolver for the image's MediaStore DATA path; on any exception
		// it writes the bitmap as a JPEG at quality 90 under DCIM/Camera with a unique date-based
		// name. It returns "" if that write also fails, and the caller's exists() check then skips
		// the photo.
		String imgPath = "";
		String photo = "";
		Cursor cursor = null;

		try {
			cursor = getContentResolver().query(data.getData(), null,
					null, null, null);
			cursor.moveToNext();

			photo = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));

			Uri uri = Uri.fromFile(new File(photo));

			cursor.close();
			imgPath = uri.getPath();
		} catch (Exception e) {
			// No path from the content resolver: save the returned bitmap as a file
			if (cursor != null)
				cursor.close();

			imgPath = Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/" + MobizUtils.getUniqueDateString()
					+ ".jpeg";
			try {
				FileOutputStream out = new FileOutputStream(imgPath);
				bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
		    } catch (Exception e1) {
				Log.e("uriToPath", "" + e1.getMessage());
				imgPath = "";
		    }
		}
		
		return imgPath;
	}

	/*
	 * Barcode Scanner 초기화.
	 */
	private void connectBluetooth() {
		// Needs mBtAdapter to be non-null; the onCreate paths that reach this call return early
		// when it is null.
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// A new handler is built on each call and passed to the scanner service, so scans are
		// delivered to the current activity instance.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_READ:
					byte[] readBuf = (byte[]) msg.obj;
					String readMessage = "";
					try {
						// Only the first arg1 bytes are decoded as UTF-8, and NUL characters are
						// removed.
						readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");
						readMessage = readMessage.replaceAll("\0", "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// remove line feed
					readMessage = readMessage.substring(0, readMessage.length() - 1);
					// With BARCODE_KEYSTROKE on (the default), the scan text replaces the VIN or
					// note field when one of them has focus and is ignored otherwise; with it off,
					// the scan starts the VIN lookup directly.
					if (prefs.getBoolean("BARCODE_KEYSTROKE", true)) {
						View view = getWindow().getCurrentFocus();
						if (view != null) switch (view.getId()) {
						case R.id.etVinNo:
							view = getWindow().getCurrentFocus();
							((EditText) view).setText(readMessage);
							break;
						case R.id.etNote:
							view = getWindow().getCurrentFocus();
							((EditText) view).setText(readMessage);
							break;
						default:
						}
					} else {
						checkSaveSheet(readMessage);
					}
					
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (getWindow().getCurrentFocus() != null)
						inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);					
										
					break;					
				}
			}
		};
			
		// Bonded devices are matched by name pattern. For the first pattern the service is created
		// and connected once, and later calls only swap its handler. When no bonded device
		// matches, the user is offered the Bluetooth settings, and accepting leaves this screen
		// first. No prompt appears when nothing is paired at all.
		if (pairedDevices.size() > 0) {
			boolean result = false;
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				// Show bluetooth device name and address in a paired
				Log.i("BluetoothDevice",
						bluetoothDevice.getName() + ":"
								+ bluetoothDevice.getAddress());
				String deviceName = bluetoothDevice.getName();
				String deviceAddress = bluetoothDevice.getAddress();
				if (deviceName == null)
					continue;

				if (deviceName.matches(".*BI-300.*")) {
					result = true;
					isCS3070Scanner = false;
					
					if (mBI300Service == null) {
						mBI300Service = new BI300Service(this, mHandler);
						BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
						mBI300Service.connect(device);
					} else {
						mBI300Service.SetHandler(mHandler);
					}
				} else if (deviceName.matches(".*CS3070.*")) {
					result = true;
					isCS3070Scanner = true;
				}
			}
			
			if (result == false) {
				MsgManager.showDialogYesNo(mContext, "Scanner is not paired. Go to bluetooth setting page?", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								goMenu();
								Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(intent);
							}
						}, null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The scanner service is stopped only when the activity is really finishing; on a
		// configuration change it stays alive through the retained map.
		if (isFinishing() && mBI300Service != null) {
			mBI300Service.biSetScanDataLengthDefault();
			mBI300Service.stop();
			mBI300Service = null;
		}
		super.onDestroy();
	}

	/*
	 * Checked Vehicle Info. from Local DB.
	 */
	private void getModelInfomation(String vinNo) {
		Log.i("getModelInfomation", "START");

		// Clears the current sheet before the local lookup.
		initCheckSheet();

		etVinNo.setText(etVinNo.getText().toString().toUpperCase(Locale.US));
		ArrayList<HashMap<String, String>> datalist;

		// Local model rows are checked in list order, so the first matching VIN_MODEL prefix wins;
		// when nothing matches, setModelInfo(null) shows the not-found message.
		datalist = DBHelper.getVinModelList(mContext);

		// An empty VIN takes the first model; a VIN takes the model whose VIN_MODEL it starts with.
		for (int i = 0; i < datalist.size(); i++) {
			if (vinNo.equals("") || vinNo.startsWith(datalist.get(i).get("VIN_MODEL"))) {
				setModelInfo(datalist.get(i));
				return;
			}
		}
		setModelInfo(null);
	}

	/*
	 * 입력된 VIN을 확인 한 후,
	 * 새로 초기화 하고 VIN정보로 Search를 하게 됨.
	 */
	private void checkSaveSheet(final String vinNo) {
		Log.d("vtran", "checkSaveSheet1");
		// Inputs shorter than 2 characters are rejected with a dialog.
		if( vinNo.length() < 2 ) {
			MsgManager.showDialog(mContext, "Not available barcode", null);
			return;
		}
		
		Log.d("vtran", "checkSaveSheet2");
		// An open sheet is replaced only after the user confirms; otherwise the lookup starts at
		// once.
		if (isDrawCheckSheet) {
			Log.d("vtran", "checkSaveSheet3");
			Log.i("vtran", "calling modelInfoFromNet vin [" + vinNo + "]");
			MsgManager.showDialogYesNo(mContext,
					mContext.getString(R.string.msg_change_inspection),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							getModelInfomationFromNet(vinNo);
						}
					}, null);
		} else {
			Log.d("vtran", "checkSaveSheet4");
			getModelInfomationFromNet(vinNo);
		}
		Log.d("vtran", "checkSaveSheet5");
	}

	private void getModelInfomationFromNet(final String vinNo) {
		Log.d("vtran", "getModelInfomationFromNet1");
		// Clears the fields, which also resets the work times, and then puts the uppercased VIN
		// back.
		initInputField();
		Log.d("vtran", "getModelInfomationFromNet1-2");
		etVinNo.setText(vinNo.toUpperCase(Locale.US));		
		Log.d("vtran", "getModelInfomationFromNet2");
		// With a connection the lookup runs on the server in a background task; without one it
		// falls back to the local model table.
		if (MobizHttpRequest.IsConnection(mContext)) {

			new AsyncTask<Void, String, Boolean>() {
				ProgressDialog dlg = null;
				HashMap<String, String> target = null;

				@Override
				protected void onProgressUpdate(String... values) {
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					// The progress dialog is indeterminate and cannot be cancelled, so the screen
					// is blocked until onPostExecute dismisses it.
					dlg = ProgressDialog.show(mContext, "", "Data Search...",
							true, false);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dlg.dismiss();

					if (result) {
						setModelInfo(target);
						
						etVinNo.requestFocus();
					} else {
						setModelInfo(null);
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					String strResponse = "";
					String[] strArray;
					String[] dataCol;
					String[] strData = null;

					// The server time is reset and then fetched again; only a 14-character reply
					// is kept, which matches the dateFmtFull pattern used by makeUpLoadData.
					serverTime = "";
					
					if(MobizHttpRequest.IsConnection(mContext)) { 
						strResponse= MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/ServerTime.jsp",
								new String[]{ "up_string,"+prefs.getString("WORK_PORT", "HU")}, mContext, 10000);
						Log.i("vtran", "[RESPONSE] : Server Time: " + strResponse + " -- port: " + prefs.getString("WORK_PORT", "HU"));
						Log.i("vtran", "Local time: " + System.currentTimeMillis());
						if( strResponse.length() == 0 ) {
							serverTime = "";							
						} else if(strResponse.length() == 14){
							serverTime = strResponse;
						}
					}
					
					strResponse = MobizHttpRequest.GetHttpPostResponse(
							"/jsp/tablet/VpcInspModelSearch.jsp",
							new String[] { "up_string," + vinNo }, mContext, 10000);

					Log.i("vtran", "[RESPONSE] : " + strResponse);
					// An empty reply or a "200" prefix counts as no result. Otherwise the text
					// after the 4-character prefix, minus its last character, is split into
					// records on ◈.
					if (strResponse.length() == 0) {
						return false;
					} else if (!strResponse.substring(0, 3).equals("200")) {
						
						strArray = strResponse.substring(4, strResponse.length() - 1).split("◈");
						dataCol = new String[] { "MODEL_ID", "MODEL_NM", "MODEL_YEAR", "SHEET_CD", "DEALER", "COMP_CD", "MODEL_CD", 
								"FREE_TEXT", "PIO_YN"};
						
						for (int i = 0; i < strArray.length; i++) {
							// The split limit is the separator count plus one, so trailing empty
							// fields are kept; for example "a●b●" gives three fields: "a", "b" and
							// "".
							strData = strArray[i].split("●", MobizUtils.getStringCount(strArray[i], '●') + 1);
						}

						// A model is accepted only with exactly the nine named fields; SHEET_CD,
						// DEALER and COMP_CD (indices 3 to 5) are stored Base64-encoded.
						if (dataCol.length == strData.length) {
							target = new HashMap<String, String>();
							for (int i = 0; i < dataCol.length; i++) {
								Log.d("YHKIM", "[" + i + "] : " + strData[i]);
								if(i == 3 || i == 4 || i == 5) {
									target.put(dataCol[i], Base64Util.encode(strData[i]));
								}
								else {
									target.put(dataCol[i], strData[i]);
								}
							}
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			}.execute();
		} else {
			Log.d("vtran", "getModelInfomationFromNet3");
			getModelInfomation(vinNo.toUpperCase(Locale.US));
		}
		Log.d("vtran", "getModelInfomationFromNet4");
	}

	private void showModelDialog() {
		// Needs modelAdapter to be set. Each edit re-queries the local models filtered by vinModel
		// and the typed text, and keeps the text in searchText so it survives a configuration
		// change.
		View customView = getLayoutInflater().inflate(R.layout.alert_custom_view, null);
		EditText etSearch = (EditText) customView.findViewById(R.id.etSearchText);	
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = s.toString();
				modelAdapter.setData(DBHelper.getVinModelList(vinModel, s.toString(),
						mContext));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		builder = new AlertDialog.Builder(
				mContext);
						
		builder.setAdapter(modelAdapter, this);
		builder.setTitle("Please choose one vehicle");
		builder.setView(customView);
		builder.create();
		builder.show();
		
		// Setting the text after the dialog is shown fires the watcher, which refills the list
		// from the restored search text.
		etSearch.setText(searchText);
	}

	/*
	 * Inspection 정보를 Local DB에 저장 한 후, 서버로 Upload 함.
	 */
	private void saveInspectionSheet(ArrayList<String> master, ArrayList<ArrayList<String>> detail,
			ArrayList<ArrayList<HashMap<String, String>>> photo, final int problemCnt, final String workTime) {
		// The local transaction comes first; the upload runs only when it fully committed, and it
		// sends the encoded master and detail parameters together with the photo files.
		final int detailSize = detail.size();
		final String strMasterParams = MobizUtils.getMakeMasterParams(master);
		final String strDetailParams = MobizUtils.getMakeMastersParams(detail);
		final ArrayList<File> files = MobizUtils.getMakePhotoParams(photo);
		// Index 4 of the master row is the work port, sent as the port_cd query parameter.
		final String workedPort = master.get(4);

		Log.d("GSSHIN", "[MASTER] : " + strMasterParams);
		Log.d("GSSHIN", "[DETAIL] : " + strDetailParams);

		String masterId = "";
		DBHelper helper = new DBHelper(mContext);
		boolean localSave = false;
		try {
			helper.open();
			helper.beginTran();
			// The insert takes the master entries in a different order from their positions in the
			// array, so any change to that array must be matched in this argument list.
			masterId = helper.InsertInspectionMaseter(master.get(6), master.get(3), master.get(2), master.get(0),
					master.get(7), master.get(8), master.get(9), master.get(10), master.get(5), master.get(4),
					master.get(1), master.get(12), master.get(13), master.get(14), master.get(15), master.get(16));

			// Photo rows are inserted before the detail rows; both are keyed by the new master ID.
			for (int i = 0; i < photo.size(); i++) {
				ArrayList<HashMap<String, String>> tempArray = photo.get(i);
				for (int j = 0; j < tempArray.size(); j++) {
					helper.InsertInspectionPhoto(masterId, tempArray.get(j).get("GROUP_ID"),
							tempArray.get(j).get("ITEM_ID"), tempArray.get(j).get("IMG_URI"));
				}
			}

			for (int i = 0; i < detail.size(); i++) {
				ArrayList<String> detailrow = detail.get(i);
				int j = 0;
				String vin = detailrow.get(j++);
				String workDate = detailrow.get(j++);
				String itemCd = detailrow.get(j++);
				String compCd = detailrow.get(j++);
				String port = detailrow.get(j++);
				String modelId = detailrow.get(j++);
				String dealer = detailrow.get(j++);
				String sheetCd = detailrow.get(j++);
				String sectionCd = detailrow.get(j++);
				String cate = detailrow.get(j++);
				String issu = detailrow.get(j++);
				String prbl = detailrow.get(j++);
				String loca = detailrow.get(j++);
				String defectYn = detailrow.get(j++);
				String note = detailrow.get(j++);
				String userId = detailrow.get(j++);
				helper.InsertInspectionDetail(masterId, vin, sectionCd, itemCd, cate, issu, prbl, note, userId,
						dealer, port, workDate, modelId, compCd, defectYn, sheetCd, loca);
			}
			helper.endTran();
			// Reached only if every insert and the commit succeeded.
			localSave = true;
		} catch (SQLException e) {
			Log.d("JWKIM", "" + e.getMessage());
			helper.rollBack();
		} catch (Exception e) {
			Log.d("JWKIM", "" + e.getMessage());
		} finally {
			helper.close();
		}

		if (!localSave) {
			MsgManager.showDialog(mContext, "Data save failed !!!", null);
		} else {
			final String MASTERID = masterId;
			new AsyncTask<Void, String, Boolean>() {
				ProgressDialog dlg = null;
				String resultMsg = "";

				@Override
				protected void onProgressUpdate(String... values) {
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					dlg = ProgressDialog.show(mContext, "", "Data Upload...",
							true, false);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dlg.dismiss();

					// After a successful upload, the master, detail and photo rows for this master
					// ID are marked SAVE_YN='Y' in one transaction, and the master row also gets
					// today's upload date.
					if (result) {
						DBHelper helper = new DBHelper(mContext);
						try {
							helper.open();
							helper.beginTran();

							DBHelper.updateQuery("UPDATE TBL_INSPECTION_MASTER SET SAVE_YN='Y', UPLOAD_DATE='"
											+ MobizUtils.getTodayYYYYMMDD() + "' WHERE ID='" + MASTERID +"'");
							DBHelper.updateQuery("UPDATE TBL_INSPECTION_DETAIL SET SAVE_YN='Y' WHERE ID='" + MASTERID +"'");
							DBHelper.updateQuery("UPDATE TBL_INSPECTION_PHOTO SET SAVE_YN='Y' WHERE ID='" + MASTERID +"'");

							helper.endTran();
						} catch (SQLException es) {
							Log.d("JWKIM", "" + es.getMessage());
							helper.rollBack();
						} catch (Exception ex) {
							Log.d("JWKIM", "" + ex.getMessage());
						} finally {
							helper.close();
						}
					}

					// The sheet and fields are reset and the result dialog is shown whether or not
					// the upload succeeded, because the data is already stored locally.
					initCheckSheet();
					initInputField();
					AlertDialog alert = MsgManager.showDialog(mContext,
							String.format(
									mContext.getString(R.string.msg_save_success_result),
									String.valueOf(problemCnt), workTime));
					// Auto-dismisses the result dialog after 2 seconds.
					closeAlert(alert, 2000);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					Hashtable<String, String> ht = new Hashtable<String, String>();
					Log.i("port_cd", workedPort);
					// The detail count and detail string are sent only when there are detail rows.
					if (detailSize == 0) {
						ht.put("ms_string", strMasterParams);
					} else {
						ht.put("ms_string", strMasterParams);
						ht.put("de_cnt", String.valueOf(detailSize));
						ht.put("de_string", strDetailParams);
					}

					if (!MobizHttpRequest.IsConnection(mContext)) {
						return false;
					}

					HttpData data = HttpRequest.post(MobizHttpRequest.getHTTPURL(mContext)
							+ "/jsp/tablet/SaveVpcInspectSheetPhoto.jsp?port_cd=" + workedPort, ht, files);
					Log.i("return data", data.content);
					if (data.content.length() == 0) {
						return false;
					}
					// The upload counts as successful only when the reply starts with "100".
					return data.content.substring(0, 3).equals("100");
				}
			}.execute();
		}
	}

	// ================================================================

	private void initInputField() {
		// Resets the VIN, note, retail flag and work times but leaves the drawn sheet in place.
		etVinNo.setText("");
		mYear = "";
		isRetail = true;
		etNote.setText("");
		startWork = 0;
		endWork = 0;
	}

	private void setModelInfo(HashMap<String, String> modelInfo) {
		if (modelInfo != null) {
			Log.i("setModelInfo", modelInfo.get("MODEL_ID"));
			mModelId = modelInfo.get("MODEL_ID");		
			
			// The company code is copied from whatever is in the customer field at this moment.
			mCompCD = etCustomer.getText().toString();
			
			strModeltext = modelInfo.get("FREE_TEXT");
			initCheckSheet();
			mPioYn = modelInfo.get("PIO_YN");
			
			Log.e("GSSHIN" , "[PIO] : " + modelInfo.get("PIO_YN"));
			Log.e("GSSHIN" , "[MAINTENANCE_DAY] : " + modelInfo.get("MAINTENANCE_DAY"));		
			
			// initCheckSheet runs first so the old adapter is refreshed before a new one replaces
			// it.
			createCheckSheet();
		} else {
			mModelId = "";
			strModeltext = "";
			initCheckSheet();

			MsgManager
					.showDialog(mContext, mContext.getString(R.string.msg_not_found_data), null);

		}
	}

	@Override
	public void onSelectedChildNumber(int GroupNum, int ChildNum) {
		// Records the adapter's current selection for the next camera result.
		selectedGroupnum = GroupNum;
		selectedChildnum = ChildNum;
	}

	@Override
	public void selectModel(HashMap<String, String> selRow) {
		// Same path as a lookup result: a null row shows the not-found message.
		setModelInfo(selRow);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The 'which' argument contains the index position
		// of the selected item
		Log.i("onClick", String.valueOf(which));
		// Applies the chosen model and then clears the search state, so a later configuration
		// change does not reopen the dialog.
		setModelInfo(modelAdapter.getItem(which));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		isModelSearch = false;
		modelAdapter = null;
		searchText = "";
		vinModel = "";
		builder = null;
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the logout button handling, so a drawn sheet asks for
		// confirmation first.
		onClick(btnLogout);
	}

	private void goMenu() {
		// Calls the superclass directly so it does not loop back through the overridden
		// onBackPressed.
		super.onBackPressed();
	}

	private void closeAlert(final AlertDialog dlg, int milliSec) {
		
		if(mHandler == null)
			mHandler = new Handler();
		
		// Posts the dismissal on mHandler, so the dialog closes after the given delay in
		// milliseconds.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dlg.dismiss();
			}
		}, milliSec);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the latest fix is stored.
		mLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	@SuppressWarnings("unused")
	private void startGPS() {
		// The best enabled provider for a fine, high-power fix gives the last known location, and
		// updates are then requested from both the GPS and network providers with this activity as
		// listener.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);

		String bestProvider = mLocationManager.getBestProvider(criteria, true);
		Log.i("GSSHIN", "bestProvider : " + bestProvider);

		mLocation = mLocationManager.getLastKnownLocation(bestProvider);
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, this);
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, gpsMinTime, gpsMinDistance,
				this);
	}

}
