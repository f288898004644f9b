/*
 * Watches one TextView and relays its input to native code. Text appended since the last change
 * goes to nativeInsertText, and editor actions from that view go to nativeOnAction.
 * beforeTextChanged records the text as it was and afterTextChanged compares the new text against
 * it, so both callbacks must reach the same instance.
 */
package com.android.gbox3;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

class GBoxTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {

	private String mText;
	private TextView mTextView;
	private Context mContext;

	public GBoxTextInputWraper(Context context, TextView textView) {
		this.mContext = context;
		this.mTextView = textView;
	}

	public void setOriginText(String originText) {
		this.mText = originText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only growth is forwarded, as the characters past the old length: "ab" becoming "abcd"
		// sends "cd". A shorter or equal-length result sends nothing.
		final int nModified = s.length() - mText.length();
		if (nModified > 0) {
			final String insertText = s.subSequence(mText.length(), s.length()).toString();
			nativeInsertText(insertText);
		}

		mText = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence pCharSequence, int start, int count, int after) {
		mText = pCharSequence.toString();
	}

	@Override
	public void onTextChanged(CharSequence pCharSequence, int start, int before, int count) {

	}

	@Override
	public boolean onEditorAction(TextView pTextView, int pActionID, KeyEvent pKeyEvent) {
		Log.e("gbox3", "onEditorAction " + pActionID);
		if (this.mTextView == pTextView) {
			try {
				nativeOnAction();
			} catch (Exception e) {
				Log.e("gbox3", "nativeUpdateText Exception");
			}
		}
		// Returns true for any view, so the action counts as handled even when no native call was
		// made.
		return true;
	}

	public static native void nativeOnKeyDown(int keyCode);

	public static native void nativeOnKeyUp(int keyCode);

	private native static void nativeOnAction();

	private native static void nativeUpdateText(String msg);

	public native static void nativePopSoftKey();

	public native static void nativeOnSysImeClosed();

	private native static void nativeInsertText(String txt);

	public native static void nativeDeleteBackward();
}
