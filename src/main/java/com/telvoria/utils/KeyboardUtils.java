/*
 * Hides or shows the soft keyboard for a given EditText, activity or dialog, using the input
 * method service.
 */
package com.telvoria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telvoria.application.CommonApplication;

public class KeyboardUtils {

	/**
	 * Uses the application context, so any view with a window token works. Any exception, such as
	 * one from a null editText, is printed and not rethrown.
	 */
	public static void hideSoftKeyboard(EditText editText) {

		try {
			InputMethodManager imm = (InputMethodManager) CommonApplication
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no view has focus, because the focused view supplies the window token.
	 * HIDE_NOT_ALWAYS does not close a keyboard the user opened explicitly.
	 */
	public static void hideSoftkeyboard(Activity activity){
		if (activity.getCurrentFocus() != null) {
		    // Hide the keyboard.
		    InputMethodManager imm;
		    imm = (InputMethodManager) activity.getSystemService(
		            Activity.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
		            InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Sets the dialog window's input mode so the keyboard is visible when the window gets focus.
	 */
	public static void showSoftKeyboardForDialog(Dialog dialog) {
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public static void showSoftkeyboardForEditText(Activity activity){
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles only while an input method is active, showing the keyboard implicitly if it is
		// hidden.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

}
