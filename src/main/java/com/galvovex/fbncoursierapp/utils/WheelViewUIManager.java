package com.galvovex.fbncoursierapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galvovex.fbncoursierapp.R;

/**
 * Wraps a view in a full-width dialog placed at the given edge of the screen (an action sheet).
 */
public class WheelViewUIManager {
	public static Dialog getActionSpSheet(Context context, View content, int gravity) {
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
