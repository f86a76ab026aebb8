package net.milavio.pqms.popdlg;

import java.util.HashMap;

/** Choosing a vehicle model; MainActivity takes the chosen TBL_VIN row through onSelectModel. */
public class SelectModelDialog {

	public interface onSelectModel {
		void selectModel(HashMap<String, String> selRow);
	}
}
