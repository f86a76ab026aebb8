/*
 * Lets the user edit the connection and scanner preferences. onCreateView reads each saved value,
 * using a default when none is stored, into the text fields and radio buttons. It also fills the
 * spinner from the port rows that DBHelper returns and selects the row that matches the saved work
 * port. onClick writes the fields back only for the Save button, and both buttons dismiss the
 * dialog. The ports list is shared by both methods, so a spinner position can be mapped back to a
 * PORT_ID.
 */
package net.milavio.pqms.popdlg;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.vpc.R;

/** Server address, port and protocol, the work port and the scanner mode. */
public class SettingDialog extends DialogFragment implements View.OnClickListener {
	private MobizPrefUtils prefs;
	private EditText tbxAddr;
	private EditText tbxPort;
	private RadioButton rbHttps;
	private RadioButton rbFocused;
	private Spinner cbxPort;
	/**
	 * Holds the port rows in the same order as the spinner labels. onClick finds the work port by
	 * indexing this list with the selected position, so the list must keep its order once the
	 * adapter is built.
	 */
	private ArrayList<HashMap<String, String>> ports;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		getDialog().setTitle("Setting");
		prefs = new MobizPrefUtils(getActivity());

		tbxAddr = (EditText) rootView.findViewById(R.id.tbx_addr);
		tbxPort = (EditText) rootView.findViewById(R.id.tbx_port);
		rbHttps = (RadioButton) rootView.findViewById(R.id.rb_https);
		rbFocused = (RadioButton) rootView.findViewById(R.id.rb_focused);
		cbxPort = (Spinner) rootView.findViewById(R.id.cbx_port);

		tbxAddr.setText(prefs.getString("SERVER_ADDR", "localhost"));
		tbxPort.setText(prefs.getString("SERVER_PORT", "8080"));
		// Only a stored value of exactly "https" checks the HTTPS button. A missing value defaults
		// to "http", and any other value checks the HTTP button.
		boolean https = "https".equals(prefs.getString("PROTOCOL", "http"));
		((RadioButton) rootView.findViewById(https ? R.id.rb_https : R.id.rb_http)).setChecked(true);
		// The default is true, so the focused-field button is checked unless false was saved.
		boolean keystroke = prefs.getBoolean("BARCODE_KEYSTROKE", true);
		((RadioButton) rootView.findViewById(keystroke ? R.id.rb_focused : R.id.rb_vin)).setChecked(true);

		ports = DBHelper.getPortInfo(getActivity());
		ArrayList<String> names = new ArrayList<String>();
		// With the empty default no row matches in the loop below, so the spinner stays on its
		// first entry when there are rows.
		String workPort = prefs.getString("WORK_PORT", "");
		for (int i = 0; i < ports.size(); i++) {
			// Each label is the id and the name, for example "SV - " followed by the port name.
			names.add(ports.get(i).get("PORT_ID") + " - " + ports.get(i).get("PORT_NM"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbxPort.setAdapter(adapter);
		// Each match calls setSelection again, so if several rows share the saved PORT_ID, the
		// last one stays selected.
		for (int i = 0; i < ports.size(); i++) {
			if (ports.get(i).get("PORT_ID").equals(workPort)) cbxPort.setSelection(i);
		}

		rootView.findViewById(R.id.btn_save).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Any other click, such as Close, skips every write below but still dismisses.
		if (v.getId() == R.id.btn_save) {
			// The address and port are stored after trimming, with no check of their form or
			// range.
			prefs.putString("SERVER_ADDR", tbxAddr.getText().toString().trim());
			prefs.putString("SERVER_PORT", tbxPort.getText().toString().trim());
			prefs.putString("PROTOCOL", rbHttps.isChecked() ? "https" : "http");
			// With no port rows the position is -1, and WORK_PORT then keeps its earlier value.
			if (cbxPort.getSelectedItemPosition() >= 0) {
				prefs.putString("WORK_PORT", ports.get(cbxPort.getSelectedItemPosition()).get("PORT_ID"));
			}
			// This stores false when the other scanner button is checked, and the next
			// MainActivity reads that as scan-to-VIN mode.
			prefs.putBoolean("BARCODE_KEYSTROKE", rbFocused.isChecked());
		}
		dismiss();
	}
}
