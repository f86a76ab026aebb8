/*
 * Holds the app's local SQLite store. On first open it creates the defect, sheet, port, VIN,
 * inspection and maintenance tables and seeds three ports. It also writes inspection master,
 * detail and photo rows and reads lists back for the screens. Most text values go through
 * Base64Util.encode on the way in, so lookups compare against encoded literals, and readers pass
 * only the columns known to be stored that way through Base64Util.decode. The instance insert and
 * transaction methods all use the static mDb that open() sets. Each static reader makes its own
 * DBHelper, opens a writable handle (some store it in mDb, others in a local of the same name) and
 * closes the helper before returning.
 */
package net.milavio.common;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.milavio.pqms.ChildDTO;
import net.milavio.pqms.GroupDTO;
import net.milavio.pqms.database.MainternanceDAO;

/**
 * SQLiteOpenHelper calls onCreate only when the database file named by DB_NAME does not exist yet,
 * so the schema below is built once per install.
 */
public class DBHelper extends SQLiteOpenHelper  {
	/**
	 * One handle shared by every instance and static method. open() sets it, and so do
	 * getDefectList, the three VIN model readers and getTBLcount. The instance inserts, beginTran,
	 * endTran, rollBack, executeQuery and updateQuery all run against whatever it holds last.
	 */
	private static SQLiteDatabase mDb;
	/**
	 * File name handed to SQLiteOpenHelper. Pointing it at another name opens a different file,
	 * which runs onCreate again and starts from empty tables.
	 */
	private static String DB_NAME = "PQMSDB_VPC";
	/**
	 * When this value is greater than the version stored in the file, SQLiteOpenHelper calls
	 * onUpgrade. onUpgrade only logs, so raising it changes no table.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Building the helper does not open the file; that waits until getWritableDatabase is called
	 * here or in open().
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);	
	}
	
	/**
	 * Must run before any Insert method or beginTran. Until then mDb stays null, and those calls
	 * throw NullPointerException. On the first run this call also triggers onCreate.
	 */
	public void open() throws SQLiteException{
		mDb = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		Log.d("GSSHIN", " DBHelper onCreate(SQLiteDatabase db) ...");
		db.execSQL(createTableCommon());
		db.execSQL(createTableSheet());	
		db.execSQL(createTablePort());
		db.execSQL(createTableVin());
		db.execSQL(createTableInspectionMaster());
		db.execSQL(createTableInspectionDetail());
		db.execSQL(createTableInspectionPhoto());
		db.execSQL(createMaintenanceTableSheet());
		// The two maintenance tables take their DDL from MainternanceDAO. getWorkList and
		// getWorkListDetail read them through type "M".
		db.execSQL(MainternanceDAO.createTableMaintenanceMaster());
		db.execSQL(MainternanceDAO.createTableMaintenanceDetail());
		InsertInitPort(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration happens here, so the tables stay as onCreate made them whatever the two
		// version numbers are.
		Log.d("GSSHIN", "DBHelper onUpgrade : " + String.valueOf(oldVersion) + " / " + String.valueOf(newVersion));
	}
	
	/**
	 * PORT_ID is the primary key, so running these three inserts again on the same table would
	 * throw a constraint error; onCreate is the only caller. The values are written plain, which
	 * is why getPortInfo returns them without decoding.
	 */
	private void InsertInitPort(SQLiteDatabase db){		
		db.execSQL("INSERT INTO TBL_PORT VALUES('SV','Savannah, GA')");
		db.execSQL("INSERT INTO TBL_PORT VALUES('MA','Montgomery, AL')");
		db.execSQL("INSERT INTO TBL_PORT VALUES('WP','WestPoint, GA')");
	}
	
	/**
	 * TBL_VIN has no key, so the same model can appear on many rows. The readers group by
	 * MODEL_ID, MODEL_CD and MODEL_NM to return one row per model, and getChoiceMaintenance
	 * matches VIN_MODEL by prefix.
	 */
	private String createTableVin() {
		StringBuilder sbTable = new StringBuilder();
		
		// The tabs and spaces padding each fragment are only whitespace to SQLite. They also keep
		// the concatenated fragments from running together.
		sbTable.append("CREATE TABLE TBL_VIN 		");
		sbTable.append("(							");
		sbTable.append("VIN_MODEL TEXT,				");
		sbTable.append("MODEL_ID  TEXT,				");
		sbTable.append("MODEL_CD  TEXT,				");
		sbTable.append("MODEL_NM  TEXT,				");
		sbTable.append("COMP_CD   TEXT, 			");
		sbTable.append("SHEET_CD  TEXT,				");
		sbTable.append("PIO_YN  TEXT,				");
		sbTable.append("MAINTENANCE_DAY  TEXT		");
		sbTable.append(");							");
		
		return sbTable.toString();
	}
	
	/**
	 * Codes and names are stored unencoded here, unlike most other tables.
	 */
	private String createTablePort() {
		StringBuilder sbTable = new StringBuilder();
		
		sbTable.append("CREATE TABLE TBL_PORT 		");
		sbTable.append("(							");
		sbTable.append("PORT_ID   TEXT PRIMARY KEY,	");
		sbTable.append("PORT_NM TEXT				");
		sbTable.append(");							");
		
		return sbTable.toString();
	}
	
	/**
	 * (SHEET_CD, ITEM_CD) is the composite key, so one item code may repeat across sheets.
	 * MAINTENANCE_DAY holds a comma-separated list that getMaintenanceSheet splits to choose a
	 * sheet, and getAMSheetCD filters on DELAER.
	 */
	private String createMaintenanceTableSheet() {
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_MAIN_SHEET 		");
		sbTable.append("(									");
		sbTable.append("MODEL_ID TEXT,						");
		sbTable.append("ITEM_CD TEXT,						");
		sbTable.append("ITEM_NM TEXT,						");
		sbTable.append("CHECK_NM TEXT,						");
		sbTable.append("VIEW_TYPE TEXT,						");
		sbTable.append("DELAER TEXT,                    	");
		sbTable.append("SHEET_CD TEXT,                  	");
		sbTable.append("COMP_CD TEXT,                   	");
		sbTable.append("ODR TEXT,                       	");
		sbTable.append("MAINTENANCE_DAY TEXT,				");
		sbTable.append("PRIMARY KEY (SHEET_CD,ITEM_CD)		");
		sbTable.append(");									");
		
		return sbTable.toString();
	}
	
	/**
	 * InsertInspectionMaseter supplies all 21 values by position without a column list. Any column
	 * added, removed or moved here must be matched there.
	 */
	private String createTableInspectionMaster(){
		// TBL_INSPECTION_MASTER
 		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_INSPECTION_MASTER 		");
		sbTable.append("( 											");
		sbTable.append("ID 				TEXT PRIMARY KEY,		");
		sbTable.append("COMP_CD 		TEXT, 					");
		sbTable.append("MODEL_ID 		TEXT, 					");
		sbTable.append("MODEL_NM 		TEXT, 					");
		sbTable.append("VIN_NO 			TEXT, 					");
		sbTable.append("WORK_START_TM 	TEXT, 					");
		sbTable.append("WORK_END_TM 	TEXT, 					");
		sbTable.append("NOTE 			TEXT, 					");
		sbTable.append("LOGIN_USER 		TEXT, 					");
		sbTable.append("WORK_DATE 		TEXT, 					");
		sbTable.append("DELAER 		    TEXT, 					");
		sbTable.append("WORK_PORT 		TEXT, 					");
		sbTable.append("SHEET_CD 		TEXT, 					");
		sbTable.append("REPAIR 			TEXT, 					");
		sbTable.append("MILEAGE 		TEXT, 					");
		sbTable.append("SAVE_YN 		TEXT, 					");
		sbTable.append("UPLOAD_DATE 	TEXT, 					");
		sbTable.append("ENC_YN 	        TEXT, 					");
		sbTable.append("SHIFT 			TEXT, 					");
		sbTable.append("LINE			TEXT, 					");
		sbTable.append("WORK_TYPE 		TEXT 					");
		sbTable.append("); 											");

		return sbTable.toString();
	}
	
	/**
	 * Writes one master row and returns its generated ID, which the caller passes as master_id to
	 * InsertInspectionDetail and InsertInspectionPhoto. A duplicate ID violates the ID primary key
	 * and surfaces as SQLiteException.
	 */
	public String InsertInspectionMaseter(
											String sheet_id, 
											String comp_cd, 
											String model_id, 
											String vin, 
											String workStartTime, 
											String workEndTime, 
											String note, 
											String user_id, 
											String delaer,
											String port, 
											String work_date,
											String repair, 
											String mileage, 
											String shift, 
											String line,
											String workType)
	throws SQLiteException {
		// The ID is vin followed by the current millisecond count, encoded. For vin "ABC" at 12345
		// ms the input is "ABC12345". The same VIN saved twice within one millisecond therefore
		// gives the same ID. A null vin becomes the text "null".
		String id = Base64Util.encode(String.valueOf(vin) + String.valueOf(System.currentTimeMillis()));
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("INSERT INTO  TBL_INSPECTION_MASTER  \t               ");
		sbQuery.append("     VALUES (                       \t               ");
		sbQuery.append("     '" + id + "',                      ");
		sbQuery.append("     '" + Base64Util.encode(comp_cd) + "',                 ");
		sbQuery.append("     '" + Base64Util.encode(model_id) + "',                ");
		// MODEL_NM is written empty; only the model ID is kept on the master row.
		sbQuery.append("     '',              									");
		sbQuery.append("     '" + Base64Util.encode(vin) + "',                     ");
		sbQuery.append("     '" + Base64Util.encode(workStartTime) + "',           ");
		sbQuery.append("     '" + Base64Util.encode(workEndTime) + "',             ");
		sbQuery.append("     '" + Base64Util.encode(note) + "', ");
		sbQuery.append("     '" + Base64Util.encode(user_id) + "', \t\t\t\t   ");
		sbQuery.append("     '" + Base64Util.encode(work_date) + "', \t\t\t   ");
		sbQuery.append("     '" + Base64Util.encode(delaer) + "', 				   		");
		sbQuery.append("     '" + Base64Util.encode(port) + "', 				   ");
		sbQuery.append("     '" + Base64Util.encode(sheet_id) + "',                ");
		sbQuery.append("     '" + Base64Util.encode(repair) + "',                  ");
		sbQuery.append("     '" + Base64Util.encode(mileage) + "',                 ");
		// SAVE_YN starts as 'N' (getWorkList returns it as UP_YN) and UPLOAD_DATE starts empty.
		// ENC_YN 'Y' tells getWorkList to decode the first five columns of this row.
		sbQuery.append("     'N', 															");
		sbQuery.append("     '',  															");
		sbQuery.append("     'Y',	 														");
		// SHIFT, LINE and WORK_TYPE are bound rather than inlined. WORK_TYPE is the one value
		// stored unencoded, because getWorkList filters it with WORK_TYPE = ? using the caller's
		// raw type.
		sbQuery.append("		 ?,														");
		sbQuery.append("		 ?, 													");
		sbQuery.append("		 ?														");
		sbQuery.append("     ); 														");
		Log.i("getSheetGroup", sbQuery.toString());
		// Bind arguments fill the three ? in order. String.valueOf turns a null workType into the
		// text "null".
		mDb.execSQL(sbQuery.toString(), new Object[] { Base64Util.encode(shift), Base64Util.encode(line), String.valueOf(workType) });
		return id;
	}
	
	/**
	 * ID carries the master row's ID, so detail rows join to their master by it, with no key of
	 * their own. The INSERT in InsertInspectionDetail fills these 18 columns by position.
	 */
	private String createTableInspectionDetail(){
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_INSPECTION_DETAIL 		");
		sbTable.append("( 											");
		sbTable.append("ID 				TEXT,					");
		sbTable.append("DEFECT_YN 		TEXT,					");
		sbTable.append("VIN				TEXT,					");
		sbTable.append("MODEL_ID		TEXT,					");
		sbTable.append("COMP_CD			TEXT,					");
		sbTable.append("SECTION_CODE 	TEXT, 					");
		sbTable.append("ITEM_CODE 		TEXT, 					");
		sbTable.append("CATEGORY 		TEXT, 					");
		sbTable.append("ISSUE 			TEXT, 					");
		sbTable.append("PROBLEM 		TEXT, 					");
		sbTable.append("LOCATION 		TEXT, 					");
		sbTable.append("PREE_TEXT 		TEXT, 					");
		sbTable.append("LOGIN_USER 		TEXT, 					");
		sbTable.append("DELAER 		    TEXT, 					");
		sbTable.append("WORK_PORT 		TEXT, 					");
		sbTable.append("WORK_DATE 		TEXT, 					");
		sbTable.append("SHEET_CD 		TEXT, 					");
		sbTable.append("SAVE_YN 		TEXT 					");
		sbTable.append(") 											");
		return sbTable.toString();
	}
	
	/**
	 * master_id is inserted as given, because InsertInspectionMaseter already returns it encoded.
	 * defect_yn is also stored plain, so the DEFECT_YN = 'Y' count in getWorkList and the NG/OK
	 * mapping in getWorkListDetail compare it directly.
	 */
	public void InsertInspectionDetail(
			String master_id,
			String vin, 
			String section_cd, 
			String item_cd, 
			String cate, 
			String issu, 
			String prbl, 
			String note,
			String user_id,
			String delaer,
			String port,
			String work_date,
			String model_id,
			String comp_cd,
			String defect_yn,
			String sheet_cd,
			String loca)
	throws SQLiteException {
		Log.d("YHKIM", "master_id : " + master_id);
		Log.d("YHKIM", "defect_yn : " + defect_yn);
		Log.d("YHKIM", "vin : " + vin);
		Log.d("YHKIM", "model_id : " + model_id);
		Log.d("YHKIM", "comp_cd : " + comp_cd);
		Log.d("YHKIM", "section_cd : " + section_cd);
		Log.d("YHKIM", "item_cd : " + item_cd);
		Log.d("YHKIM", "cate : " + cate);
		Log.d("YHKIM", "issu : " + issu);
		Log.d("YHKIM", "prbl : " + prbl);
		Log.d("YHKIM", "note : " + note);
		Log.d("YHKIM", "user_id : " + user_id);
		Log.d("YHKIM", "delaer : " + delaer);
		Log.d("YHKIM", "port : " + port);
		Log.d("YHKIM", "work_date : " + work_date);
		Log.d("YHKIM", "sheet_cd : " + sheet_cd);
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("INSERT INTO  TBL_INSPECTION_DETAIL 			  ");
		sbQuery.append("     VALUES (                      			  ");
		sbQuery.append("     '" + master_id + "',                                 ");
		sbQuery.append("     '" + defect_yn + "',                                 ");
		sbQuery.append("     '" + Base64Util.encode(vin) + "',                	  ");
		sbQuery.append("     '" + Base64Util.encode(model_id) + "',               ");
		sbQuery.append("     '" + Base64Util.encode(comp_cd) + "',                ");
		sbQuery.append("     '" + Base64Util.encode(section_cd) + "', 	          ");
		sbQuery.append("     '" + Base64Util.encode(item_cd) + "',                ");
		sbQuery.append("     '" + Base64Util.encode(cate) + "',              	  ");
		sbQuery.append("     '" + Base64Util.encode(issu) + "',                	  ");
		sbQuery.append("     '" + Base64Util.encode(prbl) + "',                	  ");
		// The argument order differs from the column order: loca, the last parameter, fills
		// LOCATION here, before note.
		sbQuery.append("     '" + Base64Util.encode(loca) + "',  				  ");
		// note lands in the PREE_TEXT column.
		sbQuery.append("     '" + Base64Util.encode(note) + "', ");
		sbQuery.append("     '" + Base64Util.encode(user_id) + "', 				  ");
		sbQuery.append("     '" + Base64Util.encode(delaer) + "', 				  ");
		sbQuery.append("     '" + Base64Util.encode(port) + "', 				  ");
		sbQuery.append("     '" + Base64Util.encode(work_date) + "', 			  ");
		sbQuery.append("     '" + Base64Util.encode(sheet_cd) + "', 	          ");
		sbQuery.append("     'N'); 												  ");
		
		Log.i("getSheetGroup", sbQuery.toString());
		mDb.execSQL(sbQuery.toString());
	}
	
	/**
	 * Photo rows link to their inspection through ID, which holds the master ID; the table has no
	 * key, so repeated rows are kept.
	 */
	private String createTableInspectionPhoto(){
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_INSPECTION_PHOTO  ");
		sbTable.append("(                                  ");
		sbTable.append("ID 				TEXT,	           ");
		sbTable.append("GROUP_ID 		TEXT,	           ");
		sbTable.append("ITEM_ID 		TEXT,	           ");
		sbTable.append("IMG_PATH 		TEXT, 		       ");
		sbTable.append("SAVE_YN 		TEXT 		       ");
		sbTable.append(")                                  ");
		return sbTable.toString();
	}
	/**
	 * master_id goes in as given, already encoded by InsertInspectionMaseter. The group, item and
	 * image path are encoded, and SAVE_YN starts at 'N'.
	 */
	public void InsertInspectionPhoto(String master_id, String group_id, String item_id, String img_path)
	throws SQLiteException {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("INSERT INTO  TBL_INSPECTION_PHOTO 			");
		sbQuery.append("     VALUES (                      			");
		sbQuery.append("     '" + master_id + "',                       ");
		sbQuery.append("     '" + Base64Util.encode(group_id) + "', 	");
		sbQuery.append("     '" + Base64Util.encode(item_id) + "',      ");
		sbQuery.append("     '" + Base64Util.encode(img_path) + "',     ");
		sbQuery.append("     'N'); 										");
		Log.i("getSheetGroup", sbQuery.toString());
		mDb.execSQL(sbQuery.toString());
	}
	
	/**
	 * TBL_DEFECT is the shared code table. The readers treat DEFECT_CD as stored encoded
	 * (getDefectList decodes it, getSheetGroup compares encoded literals) and P_DEFECT_CD and
	 * DEFECT_NM as plain. REF_DEF_CD holds comma-separated references matched with LIKE in
	 * getDefectList.
	 */
	private String createTableCommon() {
		StringBuilder sbTable = new StringBuilder();
		
		sbTable.append("CREATE TABLE TBL_DEFECT 		");
		sbTable.append("(								");
		sbTable.append("DEFECT_CD TEXT PRIMARY KEY,		");
		sbTable.append("DEFECT_NM TEXT,					");
		sbTable.append("P_DEFECT_CD  TEXT,				");
		sbTable.append("SECT  TEXT,						");
		sbTable.append("REF_TXT  TEXT,					");
		sbTable.append("REF_DEF_CD TEXT					");
		sbTable.append(");								");
		
		return sbTable.toString();
	}
	
	/**
	 * getSheetChild decodes every column it reads from here. getSheetCD compares COMP_CD, MODEL_ID
	 * and SHEET_CD against encoded values, and ODR is cast to an integer for ordering.
	 */
	private String createTableSheet() {
		StringBuilder sbTable = new StringBuilder();
		
		sbTable.append("CREATE TABLE TBL_SHEET 			");
		sbTable.append("(								");
		sbTable.append("MODEL_ID TEXT,					");
		sbTable.append("ITEM_CD TEXT,					");
		sbTable.append("ITEM_NM TEXT,					");
		sbTable.append("CHECK_CD TEXT,					");
		sbTable.append("CHECK_NM TEXT,					");
		sbTable.append("VIEW_TYPE TEXT,					");
		sbTable.append("CHECK_TYPE TEXT,				");
		sbTable.append("PHOTO_YN TEXT,					");
		sbTable.append("REQ_YN TEXT,					");
		sbTable.append("FOLD_YN TEXT,					");
		sbTable.append("DELAER TEXT,                    ");
		sbTable.append("SHEET_CD TEXT,                  ");
		sbTable.append("COMP_CD TEXT,                   ");
		sbTable.append("ODR TEXT,                       ");
		sbTable.append("PRIMARY KEY (SHEET_CD,ITEM_CD)	");
		sbTable.append(");								");
		
		return sbTable.toString();
	}
	
	/**
	 * Runs on the shared mDb, so open() or an earlier reader must have set it. The caller owns the
	 * returned Cursor and has to close it.
	 */
	public static Cursor executeQuery(String query){
		return mDb.rawQuery(query ,null);
    }  
	
	/**
	 * Runs any single statement on the shared mDb and returns nothing. Any failure surfaces as an
	 * unchecked SQLException.
	 */
	public static void updateQuery(String query){
		mDb.execSQL(query);
    }  
	
	/**
	 * defectType picks the P_DEFECT_CD prefix and optional filters: 1 gives "IC" with no extra
	 * filter, 2 gives "IS", 3 gives "DC0" and 4 gives "LC". Any other value leaves the prefix
	 * empty, so LIKE '%' accepts every non-null parent code. If the reference filter finds
	 * nothing, the query runs again without it. Each returned map holds DEFECT_CD (decoded) and
	 * DEFECT_NM.
	 */
	public static ArrayList<HashMap<String,String>> getDefectList(int defectType, String strSearchText, Context context, String sect, String refDefCd_IC, String refDefCd_IS) {
		String defectTypeStr = "";
		String addWhere = "";
		String addWhere_ref = "";
		ArrayList<String> refArgs = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		switch(defectType)
		{
		case 1:
			defectTypeStr = "IC";
			break;
		case 2:
			defectTypeStr = "IS";
			// A row passes when SECT is exactly 'A' or contains sect anywhere. String.valueOf
			// turns a null sect into "null", which is then searched for as text.
			addWhere = " AND (SECT = 'A' OR SECT LIKE '%' || ? || '%')";
			whereArgs.add(String.valueOf(sect));
			addWhere_ref = " AND REF_DEF_CD LIKE '%' || ? || '%' ";
			refArgs.add(String.valueOf(refDefCd_IC));
			break;
		case 3:
			defectTypeStr = "DC0";
			addWhere = " AND (SECT = 'A' OR SECT LIKE '%' || ? || '%')";
			whereArgs.add(String.valueOf(sect));
			// REF_DEF_CD must contain refDefCd_IS followed by a comma, end with it, or be exactly
			// 'A'. For REF_DEF_CD "K1,K2", the value "K1" matches the first pattern and "K2"
			// matches the second.
			addWhere_ref = " AND (REF_DEF_CD LIKE '%' || ? || ',%' or REF_DEF_CD LIKE '%' || ? or REF_DEF_CD = 'A' ) ";
			refArgs.add(String.valueOf(refDefCd_IS));
			refArgs.add(String.valueOf(refDefCd_IS));
			break;
		case 4:
			defectTypeStr = "LC";
			// Same reference matching as type 3 but without the 'A' row, and with no section
			// filter.
			addWhere_ref = " AND (REF_DEF_CD LIKE '%' || ? || ',%' or REF_DEF_CD LIKE '%' || ? ) ";
			refArgs.add(String.valueOf(refDefCd_IS));
			refArgs.add(String.valueOf(refDefCd_IS));
			break;
		}
		
		ArrayList<HashMap<String, String>> defectList = new ArrayList<HashMap<String, String>>();
		DBHelper helper = null;
		try {
			helper = new DBHelper(context);
			mDb = helper.getWritableDatabase();
			// Doubling single quotes keeps the search text inside its literal: O'Neil becomes
			// O''Neil. An empty search makes the pattern '%%' and matches every name.
			String query = "SELECT DEFECT_CD, DEFECT_NM " +
						   "  FROM TBL_DEFECT " +
						   " WHERE P_DEFECT_CD LIKE '"+defectTypeStr+"%' " +
						   "   AND DEFECT_NM LIKE '%" + String.valueOf(strSearchText).replace("'", "''") + "%' ";
			// Without matching reference codes, fall back to the query that ignores REF_DEF_CD
			String query_No_RefDefCd = query;
			// The reference clause is appended before the section clause. The placeholders bind in
			// the order they appear, which matches queryArgs being refArgs followed by whereArgs.
			query += addWhere_ref;
			query += addWhere;				
			query += " ORDER BY DEFECT_NM";
			query_No_RefDefCd += addWhere;				
			query_No_RefDefCd += " ORDER BY DEFECT_NM";
			Log.i("QEY", addWhere);
			Log.d("vtran", "defect list: " + query);
			ArrayList<String> queryArgs = new ArrayList<String>(refArgs);
			queryArgs.addAll(whereArgs);
			Cursor cursor = mDb.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
			// Checking getCount first means moveToFirst and the do-while only run when at least
			// one row exists.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					HashMap<String, String> newrow = new HashMap<String, String>();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (i == 0) {
							// Only column 0, DEFECT_CD, is decoded; DEFECT_NM is returned as
							// stored.
							newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
						} else {
							newrow.put(cursor.getColumnName(i), cursor.getString(i));
						}
					}
					defectList.add(newrow);
				} while (cursor.moveToNext());
			} else {
				// The fallback text carries only the section placeholder, so only whereArgs is
				// bound. For type 1 both clauses are empty, so the fallback repeats the first
				// query and again returns nothing. For type 4 it lists every "LC" row whose name
				// matches.
				Log.i("QEY2", addWhere);
				Log.d("vtran", "defect list2 for all: " + query_No_RefDefCd);
				Cursor cursor2 = mDb.rawQuery(query_No_RefDefCd, whereArgs.toArray(new String[whereArgs.size()]));
				if (cursor2.getCount() > 0) {
					cursor2.moveToFirst();
					do {
						HashMap<String, String> newrow = new HashMap<String, String>();
						for (int i = 0; i < cursor2.getColumnCount(); i++) {
							if (i == 0) {
								newrow.put(cursor2.getColumnName(i), Base64Util.decode(cursor2.getString(i)));
							} else {
								newrow.put(cursor2.getColumnName(i), cursor2.getString(i));
							}
						}
						defectList.add(newrow);
					} while (cursor2.moveToNext());
				}
				cursor2.close();				
			}
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getDefectList", e.getMessage());
		}
		return defectList;
	}
	
	
	/**
	 * Returns one row per model with no filter. Within each group SQLite takes the non-grouped
	 * columns from one of its rows. Columns 0, 2 and 4 (VIN_MODEL, MODEL_CD, COMP_CD) are returned
	 * as stored, and the rest are decoded.
	 */
	public static ArrayList<HashMap<String, String>> getVinModelList(Context context) {
		ArrayList<HashMap<String, String>> modelList = new ArrayList<HashMap<String, String>>();
		DBHelper helper = null;
		
		try {
			helper = new DBHelper(context);
			mDb = helper.getWritableDatabase();
			StringBuffer query = new StringBuffer();
			
			query.append("SELECT VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY ");
			query.append("  FROM TBL_VIN ");
			query.append(" GROUP BY MODEL_ID,MODEL_CD,MODEL_NM");
			
			Log.e("ISYI", " --- getVinModelList query [" +  query.toString() + "]");
			
			Cursor cursor = mDb.rawQuery(query.toString(), null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {			
					HashMap<String, String> newrow = new HashMap<String, String>();
						
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						// VIN_MODEL, MODEL_CD and COMP_CD are skipped by decode. That is also why
						// the search overloads can match VIN_MODEL and MODEL_CD with plain-text
						// LIKE.
						if (i != 0 && i != 2 && i != 4){
							newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));	
						}else{
							newrow.put(cursor.getColumnName(i), cursor.getString(i));	
						}						
					}					
					Log.e("GSSHIN", "[VinRow] : " + newrow.toString());
					modelList.add(newrow);	
				} while (cursor.moveToNext());
				
			}	
			cursor.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("getVinModelList", e.getMessage());
		}
		return modelList;
	}
	
	/**
	 * An empty vin or search skips that filter. A null is not empty, so it adds a LIKE '%null%'
	 * clause instead of skipping.
	 */
	public static ArrayList<HashMap<String, String>> getVinModelList(String vin, String search, Context context) {
		ArrayList<HashMap<String, String>> modelList = new ArrayList<HashMap<String, String>>();
		DBHelper helper = null;
		
		try {
			helper = new DBHelper(context);
			mDb = helper.getWritableDatabase();
			StringBuffer query = new StringBuffer();
			
			query.append("SELECT VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY ");
			query.append("  FROM TBL_VIN ");
			// "1 = 1" lets each optional filter start with AND whether or not an earlier one was
			// added.
			query.append(" WHERE 1 = 1 ");
			
			if(!"".equals(vin)){
				query.append("   AND VIN_MODEL LIKE '%" + String.valueOf(vin).replace("'", "''") +"%'");
			}
			if(!"".equals(search)){
				query.append("   AND MODEL_CD LIKE '%" + String.valueOf(search).replace("'", "''") +"%'");
			}
			
			query.append(" GROUP BY MODEL_ID,MODEL_CD,MODEL_NM");
			
			Log.e("ISYI", " --- getVinModelList query [" +  query.toString() + "]");
			
			Cursor cursor = mDb.rawQuery(query.toString(), null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {			
					HashMap<String, String> newrow = new HashMap<String, String>();
						
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (i != 0 && i != 2 && i != 4){
							newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));	
						}else{
							newrow.put(cursor.getColumnName(i), cursor.getString(i));	
						}						
					}					
					Log.e("GSSHIN", "[VinRow] : " + newrow.toString());
					modelList.add(newrow);	
				} while (cursor.moveToNext());
				
			}	
			cursor.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("getVinModelList", e.getMessage());
		}
		return modelList;
	}
	
	/**
	 * Same as the search overload, but only models whose MAINTENANCE_DAY holds more than blanks
	 * are returned.
	 */
	public static ArrayList<HashMap<String, String>> getMaintenanceVinModelList(String vin, String search, Context context) {
		ArrayList<HashMap<String, String>> modelList = new ArrayList<HashMap<String, String>>();
		DBHelper helper = null;
		
		try {
			helper = new DBHelper(context);
			mDb = helper.getWritableDatabase();
			StringBuffer query = new StringBuffer();
			
			query.append("SELECT VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY ");
			query.append("  FROM TBL_VIN ");
			query.append(" WHERE 1 = 1 ");
			
			if(!"".equals(vin)){
				query.append("   AND VIN_MODEL LIKE '%" + String.valueOf(vin).replace("'", "''") +"%'");
			}
			if(!"".equals(search)){
				query.append("   AND MODEL_CD LIKE '%" + String.valueOf(search).replace("'", "''") +"%'");
			}
			
			// TRIM of NULL is NULL, so this drops NULL days. The next line drops days that are
			// empty or only spaces.
			query.append("   AND TRIM(MAINTENANCE_DAY) IS NOT NULL ");
			query.append("   AND TRIM(MAINTENANCE_DAY) != '' ");
			
			query.append(" GROUP BY MODEL_ID,MODEL_CD,MODEL_NM");
			
			Cursor cursor = mDb.rawQuery(query.toString(), null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {			
					HashMap<String, String> newrow = new HashMap<String, String>();
						
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (i != 0 && i != 2 && i != 4){
							newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));	
						}else{
							newrow.put(cursor.getColumnName(i), cursor.getString(i));	
						}						
					}					
					Log.e("GSSHIN", "[VinRow] : " + newrow.toString());
					modelList.add(newrow);	
				} while (cursor.moveToNext());
				
			}	
			cursor.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("getVinModelList", e.getMessage());
		}
		return modelList;
	}
	
	/**
	 * Returns the highest SHEET_CD among TBL_SHEET rows for this company and model, in its stored
	 * encoded form. An aggregate always yields one row, and IFNULL turns "no match" into an empty
	 * string rather than null.
	 */
	public static String getSheetCD(String modelid,String compCd, Context context){
		DBHelper helper = null;
		String resultCD = "";
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			sbQuery = new StringBuilder();
			sbQuery.append("SELECT IFNULL(MAX(SHEET_CD),'') AS SHEET_CD    ");
			sbQuery.append("  FROM TBL_SHEET 	");
			sbQuery.append("WHERE COMP_CD = '" + Base64Util.encode(compCd) + "'");
			sbQuery.append("  AND MODEL_ID = ?");
			Log.i("ISYI", "" + sbQuery.toString());
			cursor = mDb.rawQuery(sbQuery.toString(), new String[] { Base64Util.encode(modelid) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultCD = cursor.getString(0);
			}
			if(resultCD != null)
				Log.i("ISYI", " --- result SheetCD [" +  Base64Util.decode(resultCD) + "]");
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getSheetCD", e.getMessage());
		}		
		
		return resultCD;
	}
	
	/**
	 * Same lookup on TBL_MAIN_SHEET, also keyed by DELAER. The parameter order (compCd, modelid)
	 * is the reverse of getSheetCD's (modelid, compCd), so callers must not swap them.
	 */
	public static String getAMSheetCD(String compCd, String modelid, String delaer, Context context){
		DBHelper helper = null;
		String resultCD = "";
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			sbQuery = new StringBuilder();
			sbQuery.append("SELECT IFNULL(MAX(SHEET_CD),'') AS SHEET_CD    ");
			sbQuery.append("  FROM TBL_MAIN_SHEET 					");					
			String selectPart = sbQuery.toString();
			
			// The query uses encoded values; the log shows the plain ones
			sbQuery.append(" WHERE MODEL_ID = '" + Base64Util.encode(modelid) + "'	");
			String modelPart = " WHERE MODEL_ID = '" + modelid + "'	";
			sbQuery.append("   AND COMP_CD = '" + Base64Util.encode(compCd) + "' ");
			String compPart = "   AND COMP_CD = '" + compCd + "' ";
			sbQuery.append("   AND DELAER = '" + Base64Util.encode(delaer) + "'	");
			String delaerPart = "   AND DELAER = '" + delaer + "'	";
			
			Log.i("ISYI", selectPart + modelPart + compPart + delaerPart);
			
			cursor = mDb.rawQuery(sbQuery.toString(), null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultCD = cursor.getString(0);
			}
			Log.i("ISYI", " --- sheed cd [" +  resultCD + "]");
			if(resultCD != null)
				Log.i("ISYI", " --- result SheetCD [" +  Base64Util.decode(resultCD) + "]");
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getSheetCD", e.getMessage());
		}
		return resultCD;
	}
	
	/**
	 * Builds the section groups shown for a sheet: distinct CHECK_CD values from TBL_SHEET that
	 * join to a TBL_DEFECT row whose P_DEFECT_CD is 'SECT'. sheet_cd is compared as plain text and
	 * only chooses which section codes to exclude or require; the join covers TBL_SHEET rows of
	 * every sheet.
	 */
	public static ArrayList<GroupDTO> getSheetGroup(String sheet_cd, Context context, String pioYn){
		DBHelper helper = null;
		ArrayList<GroupDTO> group = new ArrayList<GroupDTO>();
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			sbQuery = new StringBuilder();			
			
			sbQuery.append("SELECT DISTINCT                                          ");
			sbQuery.append("       A.CHECK_CD,                                       ");
			sbQuery.append("       B.DEFECT_NM,                                      ");
			sbQuery.append("       B.SECT                                            ");
			sbQuery.append("  FROM TBL_SHEET A                                       ");
			sbQuery.append("  JOIN TBL_DEFECT B                                      ");
			sbQuery.append("    ON B.P_DEFECT_CD = 'SECT'                            ");
			sbQuery.append("   AND A.CHECK_CD = B.DEFECT_CD                          ");			
			// SH0003 and SH0005 drop the fourteen section codes that SH0006 through SH0019 each
			// require one of. SH0020 to SH0024 share one code, and a null or any other sheet code
			// adds no condition. The codes are encoded before comparing because DEFECT_CD is
			// stored encoded.
			if(sheet_cd != null && (sheet_cd.equals("SH0003") || sheet_cd.equals("SH0005"))){
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT91")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT92")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT93")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT94")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT95")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT96")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT97")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT99")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT100")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT101")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT102")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT103")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT104")+"'                         ");
				sbQuery.append("   AND B.DEFECT_CD != '"+Base64Util.encode("SECT105")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0006")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT91")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0007")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT92")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0008")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT93")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0009")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT94")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0010")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT95")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0011")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT96")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0012")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT97")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0013")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT99")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0014")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT100")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0015")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT101")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0016")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT102")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0017")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT103")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0018")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT104")+"'                         ");
			}else if(sheet_cd != null && sheet_cd.equals("SH0019")){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT105")+"'                         ");
			}else if(sheet_cd != null && (
					sheet_cd.equals("SH0020") ||
					sheet_cd.equals("SH0021") ||
					sheet_cd.equals("SH0022") ||
					sheet_cd.equals("SH0023") ||
					sheet_cd.equals("SH0024") )){
				sbQuery.append("   AND B.DEFECT_CD = '"+Base64Util.encode("SECT107")+"'                         ");
			}
			Log.i("getSheetGroup", sbQuery.toString());
			cursor = mDb.rawQuery(sbQuery.toString(), null);
			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				do { 	
					GroupDTO g = new GroupDTO();
					// The id is CHECK_CD exactly as stored, not decoded. getSheetChild compares it
					// back against CHECK_CD unchanged, so the two methods agree without another
					// encode.
					g.setId(cursor.getString(0));
					g.setName(cursor.getString(1));
					g.setSect(cursor.getString(2));
					group.add(g);	
				} while (cursor.moveToNext());
			}			
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getSheetGroup", e.getMessage());
		}	
		return group;
	}
	
	/**
	 * With type "M" it lists every maintenance master; any other type lists inspection masters
	 * whose WORK_TYPE equals type. CNT counts each master's detail rows with DEFECT_YN 'Y'. COUNT
	 * never yields NULL, so a master with no defects gets 0.
	 */
	public static ArrayList<HashMap<String, String>> getWorkList(Context context, String type){
		DBHelper helper = null;
		ArrayList<HashMap<String, String>> worklist = new ArrayList<HashMap<String, String>>();
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			sbQuery = new StringBuilder();
			
			if(type.equals("M")){
				sbQuery.append("SELECT M.ID,						 ");
				sbQuery.append("       M.WORK_DATE AS DATE,          ");
				sbQuery.append("       M.DELAER,                     ");
				sbQuery.append("       M.VIN_NO AS VIN,              ");
				sbQuery.append("       M.MODEL_NM AS MODEL,          ");
				// The subquery matches detail ID to master ID directly, since both tables store
				// the same ID text.
				sbQuery.append("       (SELECT IFNULL(COUNT(*),'0')  FROM TBL_MAINTENANCE_DETAIL WHERE ID=M.ID AND DEFECT_YN='Y') AS CNT,");
				sbQuery.append("       M.SAVE_YN AS UP_YN,            ");
				sbQuery.append("       M.ENC_YN                       ");
				sbQuery.append("  FROM      TBL_MAINTENANCE_MASTER M  ");
			}else{
				sbQuery.append("SELECT M.ID,						 ");
				sbQuery.append("       M.WORK_DATE AS DATE,          ");
				sbQuery.append("       M.DELAER,                     ");
				sbQuery.append("       M.VIN_NO AS VIN,              ");
				sbQuery.append("       M.MODEL_NM AS MODEL,          ");
				sbQuery.append("       (SELECT IFNULL(COUNT(*),'0')  FROM TBL_INSPECTION_DETAIL WHERE ID=M.ID AND DEFECT_YN='Y') AS CNT,");
				sbQuery.append("       M.SAVE_YN AS UP_YN,            ");
				sbQuery.append("       M.ENC_YN                       ");
				sbQuery.append("  FROM      TBL_INSPECTION_MASTER M  ");
				sbQuery.append("  WHERE WORK_TYPE = ?	 ");
			}
			Log.e("GSSHIN", sbQuery.toString());
			// The maintenance query has no placeholder, so it gets no arguments. The inspection
			// query binds type to its single WORK_TYPE = ?.
			cursor = mDb.rawQuery(sbQuery.toString(), type.equals("M") ? null : new String[] { type });
			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				do {
					HashMap<String, String> newrow = new HashMap<String, String>();
					int len = cursor.getColumnCount();
					boolean isEnc = false;
					// Column 7 is ENC_YN. Rows with any value other than 'Y' are returned exactly
					// as stored.
					if(len > 6 && "Y".equals(cursor.getString(7))){
						isEnc = true;
					}
					for(int i=0;i<len;i++){
						Log.i("GSSHIN", cursor.getColumnName(i) + " : " + cursor.getString(i));
						if(isEnc){
							Log.e("GSSHIN", "" + i);
							// Encoded rows keep only the first five columns in Base64
							if(i > 4)
								newrow.put(cursor.getColumnName(i), cursor.getString(i));
							else							
								newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
						}else{
							newrow.put(cursor.getColumnName(i), cursor.getString(i));
						}
						Log.e("GSSHIN", i + " / END");
					}
	
					Log.e("GSSHIN", "ㅋㅋㅋㅋㅋ" + newrow.toString());
					worklist.add(newrow);
					Log.e("GSSHIN", "ㅋㅋㅋㅋㅋ 2");
				} while (cursor.moveToNext());
			}	
			Log.e("GSSHIN", "????");
			cursor.close();			
			helper.close();
		} catch (Exception e) {
			Log.e("getWorkList", e.getMessage());
		}	
		return worklist;
	}
	
	/**
	 * id is encoded before matching, so callers pass the ID as getWorkList returns it for an
	 * encoded row, that is, decoded. Type "M" reads maintenance details and anything else reads
	 * inspection details. In both, DEFECT_YN becomes the label NG or OK.
	 */
	public static ArrayList<HashMap<String, String>> getWorkListDetail(Context context, String id, String type){
		DBHelper helper = null;
		ArrayList<HashMap<String, String>> worklist = new ArrayList<HashMap<String, String>>();
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			
			sbQuery = new StringBuilder();
			if(type.equals("M")){
				sbQuery.append("SELECT CASE WHEN DEFECT_YN = 'Y' THEN 'NG' ELSE 'OK' END AS DEFECT_YN,						");
				sbQuery.append("       'Maintenance' AS SECTION,  													");
				// Each code is looked up against the code table in its stored form. IFNULL returns
				// an empty string when a code has no match.
				sbQuery.append("       IFNULL((SELECT ITEM_NM FROM TBL_SHEET WHERE ITEM_CD = D.ITEM_CODE),'') AS ITEM_NM,    	");
				sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.CATEGORY),'') AS CATEGORY,   ");
				sbQuery.append("       IFNULL(INSP_FOUND,'') AS ISSUE,    				 ");
				sbQuery.append("       IFNULL(INSP_ACTION,'') AS PROBLEM,    			 ");
				sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.LOCATION),'') AS LOCATION    ");
				sbQuery.append("  FROM      TBL_MAINTENANCE_DETAIL D	  					");
				sbQuery.append("  WHERE ID = '"+Base64Util.encode(id)+"' 	  				");
				cursor = mDb.rawQuery(sbQuery.toString(), null);
				if (cursor.getCount() > 0) {				
					cursor.moveToFirst();
					do {
						HashMap<String, String> newrow = new HashMap<String, String>();
						int len = cursor.getColumnCount();	
						for(int i=0;i<len;i++){
							// Columns 2, 4 and 5 (ITEM_NM, ISSUE, PROBLEM) are decoded. CATEGORY
							// and LOCATION come from DEFECT_NM, which is stored plain.
							if(i == 2 || i == 4 || i == 5){
								newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
							}else{								
								newrow.put(cursor.getColumnName(i), cursor.getString(i));
							}
						}
						worklist.add(newrow);					
					} while (cursor.moveToNext());
				}
				cursor.close();
				helper.close();
			}else{
				sbQuery.append("SELECT CASE WHEN DEFECT_YN = 'Y' THEN 'NG' ELSE 'OK' END AS DEFECT_YN,						");
				// Without IFNULL, SECTION is null when the section code has no TBL_DEFECT row.
				sbQuery.append("       (SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.SECTION_CODE) AS SECTION,  ");
				sbQuery.append("       IFNULL((SELECT ITEM_NM FROM TBL_SHEET WHERE ITEM_CD = D.ITEM_CODE),'') AS ITEM_NM,    	");
				sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.CATEGORY),'') AS CATEGORY,   ");
				sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.ISSUE),'') AS ISSUE,    	");
				sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.PROBLEM),'') AS PROBLEM,    ");
				sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.LOCATION),'') AS LOCATION,   ");
				// VIN and WORK_DATE are returned in their stored encoded form; only column 2,
				// ITEM_NM, is decoded.
				sbQuery.append(" VIN, WORK_DATE ");
				sbQuery.append("  FROM      TBL_INSPECTION_DETAIL D	  					");
				sbQuery.append("  WHERE ID = '"+Base64Util.encode(id)+"' 	  				");
				cursor = mDb.rawQuery(sbQuery.toString(), null);
				if (cursor.getCount() > 0) {				
					cursor.moveToFirst();
					do {
						HashMap<String, String> newrow = new HashMap<String, String>();
						int len = cursor.getColumnCount();	
						for(int i=0;i<len;i++){
							if(i == 2){
								newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
							}else{								
								newrow.put(cursor.getColumnName(i), cursor.getString(i));
							}
						}
						worklist.add(newrow);					
					} while (cursor.moveToNext());
				}
				cursor.close();
				helper.close();
			}
		} catch (Exception e) {
			Log.e("getWorkListDetail", e.getMessage());
		}	
		return worklist;
	}
	
	/**
	 * Returns the maintenance-day choices for the model: rows whose VIN_MODEL begins with vinNo
	 * and whose MODEL_ID matches. Every matching row overwrites result, so the last one wins. With
	 * no match the method returns null.
	 */
	public static String[] getChoiceMaintenance(String vinNo, String selModelID, Context context){
		DBHelper helper = null;
		String[] result = null;
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			sbQuery = new StringBuilder();
			
			sbQuery.append("SELECT REPLACE(MAINTENANCE_DAY, ' ', '') MAINTENANCE_DAY	");
			sbQuery.append(" FROM TBL_VIN 			");
			sbQuery.append(" WHERE VIN_MODEL LIKE ? || '%'");
			sbQuery.append(" AND MODEL_ID = '" + Base64Util.encode(selModelID) + "'");
			
			Log.e("GSSHIN", sbQuery.toString());
			cursor = mDb.rawQuery(sbQuery.toString(), new String[] { String.valueOf(vinNo) });
			Log.e("GSSHIN", "Cursor getCount()... " + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String tempString = Base64Util.decode(cursor.getString(0));
					Log.e("GSSHIN", tempString);
					if(tempString != null){
						// After decoding, spaces are stripped and the text is split on commas, so
						// "7, 14,30" gives ["7","14","30"].
						result = tempString.replaceAll(" ", "").split(",");
						Log.e("GSSHIN", "" + result.length);
					}
				} while (cursor.moveToNext());
			}			
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getChoiceMaintenance", e.getMessage());
		}	
		return result;
	}
	
	/**
	 * Finds the maintenance sheet for a company and model whose day list contains selectDay, then
	 * returns its items ordered by ODR. It returns null when the model has no rows in
	 * TBL_MAIN_SHEET, and an empty list when rows exist but no day matches.
	 */
	public static ArrayList<HashMap<String, String>> getMaintenanceSheet(Context context, String modelID, String selectDay, String compCode){
		DBHelper helper = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			ArrayList<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>();
			
			Log.e("GSSHIN", compCode);
			
			sbQuery = new StringBuilder();
			// DISTINCT returns each sheet and day-list pair once. IFNULL keeps a NULL day list
			// from reaching split as null.
			sbQuery.append("SELECT DISTINCT SHEET_CD, IFNULL(MAINTENANCE_DAY, '') MAINTENANCE_DAY		");
			sbQuery.append(" FROM TBL_MAIN_SHEET										");
			sbQuery.append(" WHERE COMP_CD = '" + Base64Util.encode(compCode) + "'					");
			sbQuery.append(" AND MODEL_ID = '" + Base64Util.encode(modelID) + "'					");
			
		
			Log.e("GSSHIN", sbQuery.toString());
			cursor = mDb.rawQuery(sbQuery.toString(), null);
			Log.e("GSSHIN", "커서 수 : " + cursor.getCount());
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				int iColumnCount = cursor.getColumnCount();
				
				do {
					HashMap<String, String> row = new HashMap<String, String>();

					for (int i = 0; i < iColumnCount; i++) {
						row.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
					}
					tempArray.add(row);
				} while (cursor.moveToNext());
			}		
			
			Log.e("GSSHIN", "대상 차종에 대한 시트 : " + tempArray.size());

			if (tempArray.size() != 0) {
				String targetSheetCode = "";
				String temp[];
				HashMap<String, String> row;

				// Pick the sheet whose maintenance days include the selected day
				for (Iterator<HashMap<String, String>> iterator = tempArray.iterator(); iterator.hasNext();) {
					row = iterator.next();
					// The split does not trim, so each entry must equal selectDay exactly. With
					// "7, 14", the second entry is " 14" and does not match "14".
					temp = row.get("MAINTENANCE_DAY").split(",");

					for (int i = 0; i < temp.length; i++) {
						Log.e("GSSHIN", selectDay + " / " + temp[i]);
						if (temp[i].equals(selectDay)) {
							targetSheetCode = row.get("SHEET_CD");
							// The break leaves only the inner loop. The outer loop goes on, so
							// when several sheets list the day, the last one found is used.
							break;
						}
					}
				}
				Log.e("ISYI", "대상 시트 코드 : " + targetSheetCode);
				if (!targetSheetCode.equals("")) {
					String sheetPart = "WHERE SHEET_CD =  '" + Base64Util.encode(targetSheetCode) + "' 	";
					String modelPart = "AND MODEL_ID = '" + Base64Util.encode(modelID) + "'			";			
					
					cursor.close();
					// The SQL fragments are joined without separators; the trailing whitespace
					// inside sheetPart and modelPart keeps AND and ORDER BY apart. IS_CHECKED,
					// FOUND and ACTION are constant columns that give each item a starting state.
					cursor = mDb.rawQuery("SELECT 									"
											+"									ITEM_CD 									, ITEM_NM 									, CHECK_NM									, VIEW_TYPE 									, 'N' IS_CHECKED								, '' FOUND									, '' ACTION									"
											+"								FROM TBL_MAIN_SHEET 									"
											+ sheetPart + modelPart
											+"ORDER BY CAST(IFNULL(ODR,'999') AS INTEGER)  									", null);
					
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						int iColumnCount = cursor.getColumnCount();
						
						do {
							row = new HashMap<String, String>();

							for (int i = 0; i < iColumnCount; i++) {
								// Columns 4 to 6 are the constant columns and are never encoded;
								// the rest are decoded.
								if (i == 4 || i == 5 || i == 6)
									row.put(cursor.getColumnName(i), cursor.getString(i));
								else
									row.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
							}
							// SHEET_CD is added back in encoded form, matching how it is stored,
							// while the other fields in the row are decoded.
							row.put("SHEET_CD", Base64Util.encode(targetSheetCode));
							
							list.add(row);
						} while (cursor.moveToNext());
					}	
				}			
				cursor.close();
				helper.close();
			}else{
				cursor.close();
				helper.close();
				// Returning null instead of the empty list lets callers tell "no sheet for this
				// model" apart from "no sheet for this day".
				list = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("getMaintenanceSheet", e.getMessage());
		}	
		return list;
	}
	
	/**
	 * Returns every port as stored, unencoded. A new cursor sits before its first row, so the
	 * while loop's first moveToNext lands on row one.
	 */
	public static ArrayList<HashMap<String, String>> getPortInfo(Context context){
		DBHelper helper = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			sbQuery = new StringBuilder();
			
			sbQuery.append("SELECT DISTINCT	");
			sbQuery.append("	*			");
			sbQuery.append("FROM TBL_PORT  ");

			cursor = mDb.rawQuery(sbQuery.toString(), null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HashMap<String, String> row = new HashMap<String, String>();

					for (int i = 0; i < cursor.getColumnCount(); i++) {
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
					list.add(row);
				}
			}	
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getPortInfo", e.getMessage());
		}	
		return list;
	}
	
	/**
	 * Runs one query per group and returns a list parallel to groups: child.get(g) holds the items
	 * of groups.get(g), and is empty when none match. The id counter runs on across groups, so ids
	 * are unique within one call. If group 0 has three items, group 1 starts at 3.
	 */
	public static ArrayList<ArrayList<ChildDTO>> getSheetChild(String sheet_cd, ArrayList<GroupDTO> groups, Context context, String pioYn){
		DBHelper helper = null;
		ArrayList<ArrayList<ChildDTO>> child = new ArrayList<ArrayList<ChildDTO>>();
		StringBuilder sbQuery = null;
		Cursor cursor = null;
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();
			int i=0;
			for(int g=0;g<groups.size();g++){	
				sbQuery = new StringBuilder();
				
				sbQuery.append("SELECT 								");
				sbQuery.append("	CHECK_CD,						");
				sbQuery.append("	ITEM_CD,						");
				sbQuery.append("	ITEM_NM,						");
				sbQuery.append("	CHECK_NM,						");
				sbQuery.append("	VIEW_TYPE,						");
				sbQuery.append("	CHECK_TYPE,						");
				sbQuery.append("	PHOTO_YN,						");
				sbQuery.append("	REQ_YN,						    ");
				sbQuery.append("	FOLD_YN							");
				sbQuery.append("FROM TBL_SHEET 						");
				if(pioYn.equals("Y")){
					String pioSheet = Base64Util.encode("PIOSHEET");					
					// With pioYn "Y", items from the encoded "PIOSHEET" sheet are included as
					// well. sqlEscapeString wraps each value in single quotes and doubles any
					// quote inside it.
					sbQuery.append("WHERE SHEET_CD IN  (" + DatabaseUtils.sqlEscapeString(Base64Util.encode(String.valueOf(sheet_cd))) + ", " + DatabaseUtils.sqlEscapeString(pioSheet) + ") ");
				}else{
					sbQuery.append("WHERE SHEET_CD =  " + DatabaseUtils.sqlEscapeString(Base64Util.encode(String.valueOf(sheet_cd))) + " 	");
				}				
				// The group id is already in its stored form (see getSheetGroup), so it is
				// compared without encoding.
				sbQuery.append("  AND CHECK_CD =  " + DatabaseUtils.sqlEscapeString(String.valueOf(groups.get(g).getId())) + " 	");
				sbQuery.append("ORDER BY CAST(IFNULL(ODR,'999') AS INTEGER)  					");	
				
				cursor = mDb.rawQuery(sbQuery.toString(), null);				
				
				ArrayList<ChildDTO> list = new ArrayList<ChildDTO>();			
				if (cursor.getCount() > 0) {				
					cursor.moveToFirst();
					do {
						long id = i++;
						String itemcode = Base64Util.decode(cursor.getString(1));
						String itemname = Base64Util.decode(cursor.getString(2));
						String checktext = Base64Util.decode(cursor.getString(3));
						// If the decoded view or check type is not an integer,
						// NumberFormatException stops the loop. The outer catch then logs it and
						// returns only the groups finished so far.
						int viewtype = Integer.parseInt(Base64Util.decode(cursor.getString(4)));
						int checktype = Integer.parseInt(Base64Util.decode(cursor.getString(5)));				
						boolean photoyn = ("Y".equals(Base64Util.decode(cursor.getString(6))));
						boolean reqyn = ("Y".equals(Base64Util.decode(cursor.getString(7))));
						boolean foldyn = ("Y".equals(Base64Util.decode(cursor.getString(8))));
						ChildDTO m = new ChildDTO(id,itemcode,itemname,checktext,viewtype,checktype,photoyn,reqyn,foldyn);
						list.add(m);
						
					} while (cursor.moveToNext());
				}
				
				cursor.close();
				child.add(list);			
			}
			helper.close();
		} catch (Exception e) {
			Log.e("getSheetChild", e.getMessage());
		}	
		return child;			
	}
		
	/**
	 * Matches DEFECT_NM exactly as given and returns the first row's DEFECT_CD in stored form, not
	 * decoded. It returns an empty string when nothing matches.
	 */
	public static String getCommonCode(String commName, Context context){	 
		DBHelper helper = null;
		String result = "";
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();			
			String query = "SELECT DEFECT_CD FROM TBL_DEFECT WHERE DEFECT_NM = ?";
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(commName) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();					
				result = cursor.getString(0);
			} 
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getCommonCode", e.getMessage());
		}		
		return result;	
	}
	
	/**
	 * tbl_name and strWhere are placed into the SQL verbatim, so the caller writes any quoting and
	 * encoded literals itself. An empty strWhere counts every row. The result stays 0 when the
	 * query fails.
	 */
	public static int getTBLcount(String tbl_name, String strWhere, Context context){	 
		DBHelper helper = null;
		int result = 0;
		try {
			helper = new DBHelper(context);
			mDb = helper.getWritableDatabase();
			String query = "SELECT COUNT(*) " +
			               "  FROM "+tbl_name ;
			if(!strWhere.equals("")) query += " WHERE " + strWhere;
			
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();					
				result = cursor.getInt(0);
			} 
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getTBLcount", e.getMessage());
		}		
		return result;	
	}
	
	/**
	 * Compares ITEM_NM exactly against itemName as passed and returns the first matching ITEM_CD
	 * as stored. It returns an empty string when nothing matches.
	 */
	public static String getItemCode(String itemName, Context context){	 
		DBHelper helper = null;
		String result = "";
		try {
			helper = new DBHelper(context);
			SQLiteDatabase mDb = helper.getWritableDatabase();			
			String query = "SELECT DISTINCT ITEM_CD FROM TBL_SHEET WHERE ITEM_NM = ?";
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(itemName) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();					
				result = cursor.getString(0);
			} 
			cursor.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getItemCode", e.getMessage());
		}		
		return result;	
	}
	
	/**
	 * Starts a transaction on the shared mDb, so open() must have run. Every call must be paired
	 * with endTran or rollBack.
	 */
	public void beginTran() {
		mDb.beginTransaction();
	}
	
	public void endTran() {
		// Marking the transaction successful before ending it commits the statements run since
		// beginTran.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	public void rollBack() {
		// Ends without marking success, so SQLite discards everything run since beginTran.
		mDb.endTransaction();
	}
}
