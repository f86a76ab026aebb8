package net.milavio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.milavio.pqms.vpc.R;

public class MsgManager {

	public static AlertDialog showDialog(Context context, String message) {
		return showDialog(context, message, null);
	}

	public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.show();
	}

	public static AlertDialog showDialogYesNo(Context context, String message,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("Yes", yesListener)
				.setNegativeButton("No", noListener)
				.show();
	}
}
