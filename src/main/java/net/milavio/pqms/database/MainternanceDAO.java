package net.milavio.pqms.database;

/** Tables of the maintenance work list (type "M"), as DBHelper.getWorkList and getWorkListDetail read them. */
public class MainternanceDAO {

	public static String createTableMaintenanceMaster() {
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_MAINTENANCE_MASTER 	");
		sbTable.append("( 										");
		sbTable.append("ID 				TEXT PRIMARY KEY,	");
		sbTable.append("VIN_NO 			TEXT, 				");
		sbTable.append("MODEL_NM 		TEXT, 				");
		sbTable.append("WORK_DATE 		TEXT, 				");
		sbTable.append("DELAER 		    TEXT, 				");
		sbTable.append("SAVE_YN 		TEXT, 				");
		sbTable.append("ENC_YN 	        TEXT 				");
		sbTable.append("); 										");
		return sbTable.toString();
	}

	public static String createTableMaintenanceDetail() {
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("CREATE TABLE TBL_MAINTENANCE_DETAIL 	");
		sbTable.append("( 										");
		sbTable.append("ID 				TEXT,				");
		sbTable.append("DEFECT_YN 		TEXT,				");
		sbTable.append("ITEM_CODE 		TEXT, 				");
		sbTable.append("CATEGORY 		TEXT, 				");
		sbTable.append("INSP_FOUND 		TEXT, 				");
		sbTable.append("INSP_ACTION 	TEXT, 				");
		sbTable.append("LOCATION 		TEXT 				");
		sbTable.append("); 										");
		return sbTable.toString();
	}
}
