package net.milavio.pqms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.common.MsgManager;
import net.milavio.common.photo;
import net.milavio.pqms.vpc.R;

/**
 * The check sheet: one group row per section and one child row per item. Checking an item marks a
 * defect and opens its defect view; the last row holds the model text and the complete button.
 */
public class InspactionAdapter extends BaseExpandableListAdapter {
	/** Request code of the camera; 2 is the Bluetooth request, so it must differ. */
	public static final int REQUEST_CAMERA = 1;
	private static final int[] COMBO_IDS = { R.id.etComboInspectionCode, R.id.etComboIssue, R.id.etComboProblem,
			R.id.etComboLocation };

	public interface onSelectedChildNumber {
		void onSelectedChildNumber(int GroupNum, int ChildNum);
	}

	/** The pick field last tapped. */
	public View seletedTbx = null;

	private Context mContext;
	private Activity mActivity;
	private ArrayList<GroupDTO> groups;
	private ArrayList<ArrayList<ChildDTO>> children;
	private boolean isGalaxyTab;
	private onSelectedChildNumber listener;
	private boolean isComplete = false;
	private int focusGroup = -1;
	private int focusChild = -1;

	public InspactionAdapter(Context context, Activity activity, ArrayList<GroupDTO> groups,
			ArrayList<ArrayList<ChildDTO>> children, boolean isGalaxyTab) {
		this.mContext = context;
		this.mActivity = activity;
		this.groups = groups;
		this.children = children;
		this.isGalaxyTab = isGalaxyTab;
	}

	public void setOnSelectedChildNumber(onSelectedChildNumber listener) {
		this.listener = listener;
	}

	public boolean getIsComplete() {
		return isComplete;
	}

	public ArrayList<ArrayList<ChildDTO>> getAllList() {
		return children;
	}

	/** Clears every entry and the complete state. */
	public void reFresh() {
		for (ArrayList<ChildDTO> list : children) {
			for (ChildDTO child : list) {
				child.clear();
			}
		}
		isComplete = false;
		seletedTbx = null;
		focusItem(-1, -1);
	}

	/** Marks the row (g, c) and shows it; -1, -1 clears the mark. */
	public void focusItem(int g, int c) {
		focusGroup = g;
		focusChild = c;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public GroupDTO getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public ChildDTO getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.groupName)).setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new row each time: its listeners belong to this item only.
		final View row = LayoutInflater.from(mContext)
				.inflate(isGalaxyTab ? R.layout.child_row : R.layout.child_row_other, parent, false);
		final ChildDTO child = getChild(groupPosition, childPosition);
		row.setBackgroundColor(groupPosition == focusGroup && childPosition == focusChild ? 0xFFFFE082 : 0x00000000);
		((TextView) row.findViewById(R.id.itemList)).setText(child.getItemName());

		CheckBox check = (CheckBox) row.findViewById(R.id.inspectionCheck);
		View complete = row.findViewById(R.id.complete);
		if (groupPosition == groups.size() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
			// the model text row
			check.setVisibility(View.GONE);
			complete.setVisibility(View.VISIBLE);
			complete.setSelected(isComplete);
			complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isComplete = true;
					v.setSelected(true);
				}
			});
			return row;
		}

		check.setChecked(child.isCheckboxSelected());
		showDefectView(row, child);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				child.setCheckboxSelected(isChecked);
				showDefectView(row, child);
			}
		});

		for (int kind = 0; kind < COMBO_IDS.length; kind++) {
			final int defectKind = kind;
			EditText combo = (EditText) row.findViewById(COMBO_IDS[kind]);
			combo.setText(child.getDefectName(kind));
			combo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seletedTbx = v;
					showDefectPicker((EditText) v, groups.get(groupPosition), child, defectKind);
				}
			});
		}

		EditText note = (EditText) row.findViewById(R.id.checkList);
		note.setText(child.getNote());
		note.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				child.setNote(s.toString());
			}
		});

		ImageView[] images = { (ImageView) row.findViewById(R.id.img_view_1), (ImageView) row.findViewById(R.id.img_view_2) };
		for (int i = 0; i < images.length; i++) {
			if (i < child.getPhotoCount()) {
				images[i].setImageBitmap(child.getDefectPhotoList().get(i).bitmap);
			}
		}
		row.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onSelectedChildNumber(groupPosition, childPosition);
				mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		row.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_image_delete_question),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (photo p : child.getDefectPhotoList()) {
									new File(p.photoUri).delete();
								}
								child.getDefectPhotoList().clear();
								notifyDataSetChanged();
							}
						}, null);
			}
		});
		return row;
	}

	/** Opens the defect view of a checked (or folded-open) item: the parts its view type uses. */
	private void showDefectView(View row, ChildDTO child) {
		int type = child.getDefectType();
		boolean open = child.isCheckboxSelected() || child.isFold();
		row.findViewById(R.id.expandedDefectView).setVisibility(open ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.defect_top).setVisibility(type == 2 || type == 4 ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.checkList).setVisibility(type >= 2 ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.photo).setVisibility(type == 1 || child.getPhotoYN() ? View.VISIBLE : View.GONE);
	}

	/** The pick list of one classification, for the section and the codes already chosen. */
	private void showDefectPicker(final EditText field, GroupDTO group, final ChildDTO child, final int kind) {
		final ArrayList<HashMap<String, String>> list = DBHelper.getDefectList(kind + 1, "", mContext,
				group.getSect(), child.getCategoryID(), child.getIssueID());
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).get("DEFECT_NM");
		}
		new AlertDialog.Builder(mContext).setTitle(field.getHint()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				child.setDefect(kind, list.get(which).get("DEFECT_CD"), list.get(which).get("DEFECT_NM"));
				field.setText(list.get(which).get("DEFECT_NM"));
			}
		}).show();
	}
}
