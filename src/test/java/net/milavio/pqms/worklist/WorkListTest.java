/*
 * Saves two inspections through the AppTestBase flow, then opens the work list once per work type
 * and checks what each list shows. The type C inspection is saved with the server up, and the type
 * F one after the server is stopped. The test checks the row texts and background colours, then
 * the detail dialog opened by clicking the row. Last, it checks the view intent sent by the
 * dialog's print button.
 */
package net.milavio.pqms.worklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.milavio.common.MobizUtils;
import net.milavio.pqms.AppTestBase;
import net.milavio.pqms.InspactionAdapter;
import net.milavio.pqms.MainActivity;
import net.milavio.pqms.vpc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WorkListTest extends AppTestBase {
	static final String VIN_C = "KNDADFS5XR6026023", VIN_F = "5NPE24AFXR0000001";

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The server stops after the VIN is entered but before the items and the save, so only the VIN
	 * step reaches it; nothing here restarts it.
	 */
	private void inspect(String type, String vin, boolean serverUp) throws Exception {
		MainActivity main = openInspection(type);
		InspactionAdapter sheet = enterVin(main, vin);
		if (!serverUp) server.stop();
		inspectTwoItems(main, sheet);
		save(main);
	}

	@Test
	public void listShowsOnlyTheTypesInspectionsAndTheirDetail() throws Exception {
		// The order matters: the F call leaves the server stopped, so it must come last.
		inspect("C", VIN_C, true);
		inspect("F", VIN_F, false);

		WorkListActivity list = Robolectric.buildActivity(WorkListActivity.class, new Intent().putExtra("Type", "C")).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		// A count of 1 shows that the F inspection is left out of the C list.
		assertEquals(1, listView.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so it can be read without laying
		// out the ListView.
		View row = listView.getAdapter().getView(0, null, listView);
		String today = MobizUtils.getTodayYYYYMMDD();
		// Today's yyyyMMdd value is expected as month/day/year, from substrings 4–6, 6–end and
		// 0–4.
		assertEquals(today.substring(4, 6) + "/" + today.substring(6) + "/" + today.substring(0, 4), text(row, R.id.tbx_date));
		assertEquals(VIN_C, text(row, R.id.tbx_vin));
		assertEquals("Retail", text(row, R.id.tbx_delaer));
		assertEquals("Y", text(row, R.id.tbx_defect_yn));
		// The count of 2 matches the two items saved by inspectTwoItems and the two detail rows
		// checked below.
		assertEquals("2", text(row, R.id.tbx_defect_cnt));
		// 0xFFFFFF has alpha 0, so it is fully transparent white. The F row's 0x55FF0000 is red at
		// alpha 0x55, which is 85 of 255, about a third opaque.
		assertEquals(0xFFFFFF, ((ColorDrawable) row.getBackground()).getColor());

		WorkListActivity listF = Robolectric.buildActivity(WorkListActivity.class, new Intent().putExtra("Type", "F")).setup().get();
		ListView listViewF = (ListView) listF.findViewById(R.id.list_view);
		View rowF = listViewF.getAdapter().getView(0, null, listViewF);
		assertEquals(VIN_F, text(rowF, R.id.tbx_vin));
		assertEquals(0x55FF0000, ((ColorDrawable) rowF.getBackground()).getColor());

		listView.performItemClick(row, 0, 0);
		// Idling lets the dialog's fragment transaction commit; without it findFragmentByTag
		// returns null.
		shadowOf(Looper.getMainLooper()).idle();
		WorkListDetailDialog detail = (WorkListDetailDialog) list.getSupportFragmentManager().findFragmentByTag("Detail");
		ListView details = (ListView) detail.getView().findViewById(R.id.listView1);
		assertEquals(2, details.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		HashMap<String, String> first = (HashMap<String, String>) details.getAdapter().getItem(0);
		// The detail map holds "NG" for the item that the list row summarises as "Y".
		assertEquals("NG", first.get("DEFECT_YN"));
		View detailRow = details.getAdapter().getView(0, null, details);
		assertEquals("Exterior", text(detailRow, R.id.tbSection));
		assertEquals("Front bumper", text(detailRow, R.id.tbItemName));
		assertEquals("Paint", text(detailRow, R.id.tbCategory));
		assertEquals("Dent", text(detailRow, R.id.tbIssue));
		assertEquals("Major", text(detailRow, R.id.tbProblem));
		assertEquals("Front door LH", text(detailRow, R.id.tbLocation));
		assertEquals(0xFFFF0000, ((TextView) detailRow.findViewById(R.id.tbDefectyn)).getCurrentTextColor());

		detail.getView().findViewById(R.id.btn_print).performClick();
		// Robolectric records started activities instead of launching them, and
		// getNextStartedActivity takes the oldest one.
		Intent print = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, print.getAction());
		assertEquals(VIN_C, print.getData().getQueryParameter("b"));
		// The d parameter carries the unformatted yyyyMMdd date, not the slash form shown in the
		// list.
		assertEquals(today, print.getData().getQueryParameter("d"));
	}
}
