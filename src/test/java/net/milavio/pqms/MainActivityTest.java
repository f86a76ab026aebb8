/*
 * End-to-end tests of the inspection screen against the test server and the app's SQLite database.
 * They cover saving and uploading a whole inspection, each validation message that stops a save,
 * an upload that fails, the questions asked before reset and back, deleting photos, and finding
 * the model for a VIN both online and offline. The checks read the local tables directly through
 * saveFlags and through queries that decode the Base64 columns, and they read the files the server
 * wrote into the uploads folder.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.pqms.vpc.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
	/**
	 * ScannerTest reuses this VIN as well.
	 */
	static final String VIN = "KNDADFS5XR6026023";

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** SAVE_YN of every local master, detail and photo row. */
	private String saveFlags() {
		// A new helper is opened for each call and closed before returning.
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		StringBuilder flags = new StringBuilder();
		// The tables are read in this order, with a '/' after each. "Y/YY/Y/" therefore means one
		// master row, two detail rows and one photo row, all sent. "///" means all three tables
		// are empty.
		for (String table : new String[] { "TBL_INSPECTION_MASTER", "TBL_INSPECTION_DETAIL", "TBL_INSPECTION_PHOTO" }) {
			// SAVE_YN is compared as raw text, with no Base64 decoding, unlike the columns read
			// further down.
			Cursor c = db.rawQuery("SELECT SAVE_YN FROM " + table, null);
			while (c.moveToNext()) flags.append(c.getString(0));
			c.close();
			flags.append('/');
		}
		helper.close();
		return flags.toString();
	}

	@Test
	public void wholeInspectionIsStoredAndUploaded() throws Exception {
		MainActivity main = openInspection("C");
		InspactionAdapter sheet = enterVin(main, VIN);
		// The model for this VIN has a sheet with two groups.
		assertEquals(2, sheet.getGroupCount());
		inspectTwoItems(main, sheet);
		// The photo taken in inspectTwoItems belongs to I001, which is child 0 of group 0.
		assertEquals(1, sheet.getChild(0, 0).getPhotoCount());

		main.findViewById(R.id.btnSave).performClick();
		// Both checked items count as defects in the question.
		assertEquals("2 defects found. Save this inspection?", latestMessage());
		confirm();
		runTasks();
		assertTrue(latestMessage().startsWith("Saved. Defects: 2, work time: "));
		// The upload succeeded, so every stored row is flagged Y.
		assertEquals("Y/YY/Y/", saveFlags());
		// After a save the form is reset, so the VIN field is empty and the sheet is no longer
		// marked complete.
		assertEquals("", text(main, R.id.etVinNo));
		assertFalse(sheet.getIsComplete());

		// The server makes one folder for each upload.
		File[] folders = uploads.listFiles();
		assertEquals(1, folders.length);
		// The limit of -1 keeps trailing empty fields, so the line splits into exactly 17 fields.
		// Fields 0, 2, 4, 6 and 16 hold the VIN, model, work port, sheet code and work type.
		String[] master = Files.readString(new File(folders[0], "master.txt").toPath()).trim().split("●", -1);
		assertEquals(17, master.length);
		assertEquals(VIN, master[0]);
		assertEquals("M001", master[2]);
		assertEquals("SV", master[4]);
		assertEquals("SH0001", master[6]);
		assertEquals("C", master[16]);
		List<String> detail = Files.readAllLines(new File(folders[0], "detail.txt").toPath());
		assertEquals(2, detail.size());
		// The detail line repeats master field 1. It also holds the first code chosen in each of
		// the four pick lists, then Y and the note, and ends with two empty fields.
		assertEquals(VIN + "●" + master[1] + "●I001●●SV●M001●●SH0001●SECT01●IC01●IS02●DC002●LC01●Y●Dent near the plate●●",
				detail.get(0));
		assertTrue(detail.get(1).contains("●I004●") && detail.get(1).contains("●Y●Cracked●"));
		// Photo files are named with the VIN and the item code first.
		String[] photos = folders[0].list((dir, name) -> name.startsWith(VIN + "_I001_"));
		assertEquals(1, photos.length);

		// ITEM_CODE is stored Base64-encoded, so the query argument is encoded and the values read
		// back are decoded.
		Cursor row = new DBHelper(context).getReadableDatabase().rawQuery(
				"SELECT CATEGORY, LOCATION, PREE_TEXT FROM TBL_INSPECTION_DETAIL WHERE ITEM_CODE = ?",
				new String[] { Base64Util.encode("I001") });
		assertTrue(row.moveToFirst());
		assertEquals("IC01", Base64Util.decode(row.getString(0)));
		assertEquals("LC01", Base64Util.decode(row.getString(1)));
		assertEquals("Dent near the plate", Base64Util.decode(row.getString(2)));
		row.close();
	}

	@Test
	public void saveStopsWithTheMessageOfEachMissingEntry() {
		// The messages are checked in this order: first with no sheet drawn, then with no Complete
		// press, then for each item in turn.
		MainActivity main = openInspection("C");
		main.findViewById(R.id.btnSave).performClick();
		assertEquals(context.getString(R.string.msg_not_found_checksheet), latestMessage());

		InspactionAdapter sheet = enterVin(main, VIN);
		main.findViewById(R.id.btnSave).performClick();
		assertEquals(context.getString(R.string.msg_save_complete_button), latestMessage());
		complete(sheet);

		// Each case checks one item alone and then unchecks it, so each message comes from that
		// one item's missing entry.
		String[][] cases = { { "I001", "msg_expand_defect_all_check" }, { "I002", "msg_expand_defect_all_check" },
				{ "I003", "msg_photo_check" }, { "I004", "msg_free_text_check" } };
		for (String[] item : cases) {
			CheckBox check = (CheckBox) row(sheet, item[0]).findViewById(R.id.inspectionCheck);
			check.setChecked(true);
			main.findViewById(R.id.btnSave).performClick();
			// The resource name is turned into a string id at run time.
			int message = context.getResources().getIdentifier(item[1], "string", context.getPackageName());
			assertEquals(item[0], context.getString(message), latestMessage());
			check.setChecked(false);
		}
		// Every save stopped at validation, so nothing was stored.
		assertEquals("///", saveFlags());
	}

	@Test
	public void failedUploadKeepsRowsUnsentAndStillResetsTheForm() throws Exception {
		MainActivity main = openInspection("C");
		InspactionAdapter sheet = enterVin(main, VIN);
		inspectTwoItems(main, sheet);
		// With the server stopped, the upload fails.
		server.stop();
		save(main);

		assertTrue(latestMessage().startsWith("Saved. Defects: 2"));
		// The rows are still stored locally but stay flagged N.
		assertEquals("N/NN/N/", saveFlags());
		assertEquals("", text(main, R.id.etVinNo));
		assertFalse(sheet.getIsComplete());
		// The form is reset even after the failure, and the first item's check is cleared.
		assertFalse(sheet.getChild(0, 0).isCheckboxSelected());
	}

	@Test
	public void resetAndBackAskFirstWhileASheetIsDrawn() {
		MainActivity main = openInspection("C");
		// The VIN field is still empty here.
		main.findViewById(R.id.btnSheetDisplay).performClick();
		assertEquals(context.getString(R.string.msg_invalid_vin_number), latestMessage());

		((EditText) main.findViewById(R.id.etVinNo)).setText("5NPE24AF");
		// No runTasks follows, so this shorter VIN is expected to draw the sheet during the click
		// itself.
		main.findViewById(R.id.btnSheetDisplay).performClick();
		InspactionAdapter sheet = sheet(main);
		assertEquals(2, sheet.getGroupCount());
		((CheckBox) row(sheet, "I004").findViewById(R.id.inspectionCheck)).setChecked(true);

		main.findViewById(R.id.btnInit).performClick();
		assertEquals(context.getString(R.string.msg_init_inspection), latestMessage());
		confirm();
		// Confirming the reset hides the item's defect panel and clears its check.
		assertFalse(row(sheet, "I004").findViewById(R.id.expandedDefectView).isShown());
		assertFalse(sheet.getChild(1, 0).isCheckboxSelected());

		enterVin(main, VIN);
		// Back only asks while a sheet is drawn, and the activity keeps running until Yes is
		// pressed.
		main.onBackPressed();
		assertEquals(context.getString(R.string.msg_exit_inspection), latestMessage());
		assertFalse(main.isFinishing());
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void deletingPhotosAsksFirstThenRemovesThem() {
		MainActivity main = openInspection("C");
		InspactionAdapter sheet = enterVin(main, VIN);
		// I003 is the third child of group 0.
		takePhoto(main, row(sheet, "I003"));
		ChildDTO underbody = sheet.getChild(0, 2);
		assertEquals(1, underbody.getPhotoCount());
		// photoUri holds a file path, which is used here to check the file on disk.
		File file = new File(underbody.getDefectPhotoList().get(0).photoUri);
		assertTrue(file.getName().startsWith(VIN + "_I003_") && file.exists());

		// Delete asks first and removes nothing until Yes is pressed.
		row(sheet, "I003").findViewById(R.id.btnDelete).performClick();
		assertEquals(context.getString(R.string.msg_image_delete_question), latestMessage());
		confirm();
		assertEquals(0, underbody.getPhotoCount());
		assertFalse(file.exists());
	}

	@Test
	public void vinPicksItsOwnModelOnlineAndOfflineAndAnUnknownVinDrawsNoSheet() {
		MainActivity main = openInspection("C");
		// An unknown VIN draws no adapter at all, so enterVin returns null.
		assertEquals(null, enterVin(main, "ZZZ00000000000000"));
		assertEquals(context.getString(R.string.msg_not_found_data), latestMessage());
		enterVin(main, "5NPE24AFXR0000001");
		// mModelId follows the model found for the VIN.
		assertEquals("M003", main.mModelId);
		// While a sheet is drawn, a new VIN asks a question first. Once it is confirmed and looked
		// up, the unknown VIN leaves no sheet, so Save reports that none was found.
		enterVin(main, "ZZZ00000000000000");
		confirm();
		runTasks();
		assertEquals(context.getString(R.string.msg_not_found_data), latestMessage());
		main.findViewById(R.id.btnSave).performClick();
		assertEquals(context.getString(R.string.msg_not_found_checksheet), latestMessage());
		// The sheet for M003 has three items in its first group.
		assertEquals(3, enterVin(main, "5NPE24AFXR0000001").getChildrenCount(0));

		// With no active network the lookup is done offline, and it still asks before the new VIN
		// replaces the sheet.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		enterVin(main, "KNDPMCACXR0000001");
		confirm();
		assertEquals("M002", main.mModelId);
		enterVin(main, "ZZZ00000000000000");
		confirm();
		assertEquals(context.getString(R.string.msg_not_found_data), latestMessage());
	}

	@Test
	public void masterRowKeepsItsDealerShiftAndLineAndSheetCodeFollowsTheModel() {
		DBHelper helper = new DBHelper(context);
		helper.open();
		// The returned id is the master row's ID, and it is used as the query argument below.
		String id = helper.InsertInspectionMaseter("SH0001", "K", "M001", VIN, "1", "2", "", "inspector1", "O", "SV",
				"20261216", "", "", "A", "L2", "C");
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor row = db.rawQuery("SELECT DELAER, SHIFT, LINE FROM TBL_INSPECTION_MASTER WHERE ID = ?", new String[] { id });
		assertTrue(row.moveToFirst());
		// The dealer, shift and line arguments are stored in DELAER, SHIFT and LINE as Base64, and
		// they decode back to "O", "A" and "L2".
		assertEquals("O/A/L2", Base64Util.decode(row.getString(0)) + "/" + Base64Util.decode(row.getString(1)) + "/"
				+ Base64Util.decode(row.getString(2)));
		row.close();

		// Two sheet rows share the same item and company code but have different models.
		for (String[] sheet : new String[][] { { "M001", "SH0001" }, { "M002", "SH0009" } }) {
			db.execSQL("INSERT INTO TBL_SHEET (MODEL_ID, ITEM_CD, SHEET_CD, COMP_CD) VALUES (?, ?, ?, ?)", new Object[] {
					Base64Util.encode(sheet[0]), Base64Util.encode("I001"), Base64Util.encode(sheet[1]), Base64Util.encode("K") });
		}
		helper.close();
		// getSheetCD returns the encoded code for the model it is asked for, so M002 gives SH0009,
		// not M001's SH0001.
		assertEquals("SH0009", Base64Util.decode(DBHelper.getSheetCD("M002", "K", context)));
	}
}
