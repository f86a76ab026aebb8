package net.milavio.pqms;

import java.util.ArrayList;

import net.milavio.common.photo;

/**
 * A check-sheet item and the defect the user enters for it. The view type says which defect view
 * the row opens: 1 photo, 2 and 4 the four classifications, 3 free text, 0 none.
 */
public class ChildDTO {
	/** Index of each classification in the defect arrays; DBHelper.getDefectList's type is this + 1. */
	public static final int CATEGORY = 0, ISSUE = 1, PROBLEM = 2, LOCATION = 3;

	private long id;
	private String itemCode;
	private String itemName;
	private String checkText;
	private int viewType;
	private int checkType;
	private boolean photoYN;
	private boolean reqYN;
	private boolean foldYN;

	private boolean checkboxSelected = false;
	private String[] defectIds = { "", "", "", "" };
	private String[] defectNames = { "", "", "", "" };
	private String note = "";
	private ArrayList<photo> photoList = new ArrayList<photo>();

	public ChildDTO(long id, String itemCode, String itemName, String checkText, int viewType, int checkType,
			boolean photoYN, boolean reqYN, boolean foldYN) {
		this.id = id;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.checkText = checkText;
		this.viewType = viewType;
		this.checkType = checkType;
		this.photoYN = photoYN;
		this.reqYN = reqYN;
		this.foldYN = foldYN;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getCheckText() {
		return checkText;
	}

	public int getDefectType() {
		return viewType;
	}

	public boolean getPhotoYN() {
		return photoYN;
	}

	public boolean getReqYN() {
		return reqYN;
	}

	public boolean isFold() {
		return foldYN;
	}

	public boolean isCheckboxSelected() {
		return checkboxSelected;
	}

	public void setCheckboxSelected(boolean selected) {
		checkboxSelected = selected;
	}

	/** Sets one classification: its decoded DEFECT_CD and the name shown for it. */
	public void setDefect(int kind, String id, String name) {
		defectIds[kind] = id;
		defectNames[kind] = name;
	}

	public String getDefectName(int kind) {
		return defectNames[kind];
	}

	public String getCategoryID() {
		return defectIds[CATEGORY];
	}

	public String getIssueID() {
		return defectIds[ISSUE];
	}

	public String getProblemID() {
		return defectIds[PROBLEM];
	}

	public String getLocationID() {
		return defectIds[LOCATION];
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public ArrayList<photo> getDefectPhotoList() {
		return photoList;
	}

	public void addDefectPhotoList(photo p) {
		photoList.add(p);
	}

	public int getPhotoCount() {
		return photoList.size();
	}

	/** Clears everything the user entered. */
	public void clear() {
		checkboxSelected = false;
		defectIds = new String[] { "", "", "", "" };
		defectNames = new String[] { "", "", "", "" };
		note = "";
		photoList.clear();
	}
}
