/*
 * Robolectric tests of the menu screens. Each button must start the right activity and pass on the
 * work type code in the "Type" extra. Opening MenuActivity syncs the master data for its type into
 * the local tables. A failed sync must leave the rows and the SHEET_CD preference of the previous
 * sync unchanged. Queued sync tasks are finished with runTasks before the tests read preferences,
 * dialogs or DBHelper queries.
 */
package net.milavio.pqms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.vpc.R;
import net.milavio.pqms.worklist.WorkListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

	/**
	 * The type may be null, as it is for the sheet screen.
	 */
	private static <T extends Activity> T start(Class<T> cls, String type) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("Type", type)).setup().get();
	}

	/**
	 * This checks both the class of the started activity and the Type extra passed to it.
	 */
	private static void assertOpens(Activity activity, int button, Class<?> expected, String type) {
		activity.findViewById(button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getStringExtra("Type"));
	}

	@Test
	public void eachButtonOpensItsScreenWithItsType() {
		SheetActivity sheet = start(SheetActivity.class, null);
		assertOpens(sheet, R.id.btnCursory, MenuActivity.class, "C");
		assertOpens(sheet, R.id.btnFunction, MenuActivity.class, "F");
		assertOpens(sheet, R.id.btnAged, MenuActivity.class, "A");
		assertOpens(sheet, R.id.btnPDI, MenuActivity.class, "D");
		assertOpens(sheet, R.id.btnPIO, PioActivity.class, "P");
		assertOpens(sheet, R.id.btnLoadLine, LoadLineActivity.class, "L");

		PioActivity pio = start(PioActivity.class, "P");
		int[] pioButtons = { R.id.btnPIO1, R.id.btnPIO2, R.id.btnPIO3, R.id.btnPIO4, R.id.btnPIO5, R.id.btnPIO6,
				R.id.btnPIO7, R.id.btnPIO8, R.id.btnPIO9, R.id.btnPI10, R.id.btnPI11, R.id.btnPI12, R.id.btnPI13 };
		for (int i = 0; i < pioButtons.length; i++) {
			// With i + 1, the first button sends "P1" and the thirteenth sends "P13".
			assertOpens(pio, pioButtons[i], MenuActivity.class, "P" + (i + 1));
		}

		LoadLineActivity loadLine = start(LoadLineActivity.class, "L");
		int[] lineButtons = { R.id.btnLL1, R.id.btnLL2, R.id.btnLL3, R.id.btnLL4 };
		for (int i = 0; i < lineButtons.length; i++) {
			assertOpens(loadLine, lineButtons[i], MenuActivity.class, "L" + (i + 1));
		}
		// Back only finishes this screen.
		loadLine.findViewById(R.id.btnBack).performClick();
		assertTrue(loadLine.isFinishing());

		MenuActivity menu = start(MenuActivity.class, "P7");
		// MenuActivity passes its own type on to both the inspection screen and the work list.
		assertOpens(menu, R.id.btnInpection, MainActivity.class, "P7");
		assertOpens(menu, R.id.btnLogView, WorkListActivity.class, "P7");
	}

	@Test
	public void syncWhenMenuOpensFillsTablesForTheType() {
		// Starting the menu queues the sync, and runTasks lets it finish.
		start(MenuActivity.class, "P3");
		runTasks();
		assertEquals("Data sync complete.", latestMessage());
		// The sync stores the sheet code for type P3.
		assertEquals("SH0006", prefs.getString("SHEET_CD", ""));

		ArrayList<GroupDTO> groups = DBHelper.getSheetGroup("SH0006", context, "N");
		assertEquals(1, groups.size());
		assertEquals("PIO Accessories", groups.get(0).getName());
		ArrayList<ArrayList<ChildDTO>> items = DBHelper.getSheetChild("SH0006", groups, context, "N");
		assertEquals(2, items.get(0).size());
		assertEquals("Floor mats", items.get(0).get(0).getItemName());
		// The first item has defect type 2, and the defect list queried below uses the same 2.
		assertEquals(2, items.get(0).get(0).getDefectType());
		assertEquals("P002", items.get(0).get(1).getItemCode());

		// Filtering by type "P" and the code "IC02" leaves a single issue row.
		ArrayList<HashMap<String, String>> issues = DBHelper.getDefectList(2, "", context, "P", "IC02", "");
		assertEquals(1, issues.size());
		assertEquals("IS03", issues.get(0).get("DEFECT_CD"));
		assertEquals("Loose part", issues.get(0).get("DEFECT_NM"));

		ArrayList<HashMap<String, String>> models = DBHelper.getVinModelList(context);
		// The synced VIN model rows include each model's VIN prefix, name and maintenance days,
		// and the days are a comma-separated string.
		assertEquals(3, models.size());
		assertEquals("KNDADFS5", models.get(0).get("VIN_MODEL"));
		assertEquals("Sorento", models.get(0).get("MODEL_NM"));
		assertEquals("30,60", models.get(0).get("MAINTENANCE_DAY"));
	}

	@Test
	public void failedSyncKeepsTheOldRows() {
		// This successful sync for L2 sets the baseline that the failures below must keep.
		MenuActivity menu = start(MenuActivity.class, "L2");
		runTasks();
		assertEquals("SH0020", prefs.getString("SHEET_CD", ""));

		// An unknown type gets the server's own message and changes nothing stored.
		start(MenuActivity.class, "X9");
		runTasks();
		assertEquals("No check sheet for work type X9", latestMessage());
		// With the server stopped, a manual sync fails with a message that starts with "Data
		// NULL".
		server.stop();
		menu.findViewById(R.id.btnSync).performClick();
		runTasks();
		assertTrue(latestMessage().startsWith("Data NULL"));

		// The sheet code, the groups, the items and the 15 defect rows from the L2 sync are all
		// still there.
		assertEquals("SH0020", prefs.getString("SHEET_CD", ""));
		ArrayList<GroupDTO> groups = DBHelper.getSheetGroup("SH0020", context, "N");
		assertEquals("Load Line", groups.get(0).getName());
		assertEquals(2, DBHelper.getSheetChild("SH0020", groups, context, "N").get(0).size());
		assertEquals(15, DBHelper.getTBLcount("TBL_DEFECT", "", context));
	}
}
