/*
 * An EditText that collects soft-keyboard and key input for native code. openIMEKeyboard clears
 * the text, picks an input type, attaches a GBoxTextInputWraper as text watcher and shows the
 * keyboard. closeIMEKeyboard detaches the watcher, hides the keyboard, tells native code and
 * clears the text. The same wrapper serves as editor action listener from construction on, and
 * each key press and release is passed to native code by key code.
 */
package com.android.gbox3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class GEditText extends EditText 
{
	private GBoxTextInputWraper mTextWatcher = null;
	private Context mContext = null;
	
	protected void onDraw2(Canvas canvas) {
		Log.e("gbox3", "onDraw GEditText");
	}

	public GEditText(Context context) {
		super(context);
		mContext = context;
		mTextWatcher = new GBoxTextInputWraper(context, this);
		
		// Only the action listener is attached here; text changes are not watched until
		// openIMEKeyboard adds the wrapper.
		setOnEditorActionListener(mTextWatcher);
		setBackgroundColor(0x4);
		
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layout);
	}
	
	public void closeIMEKeyboard()
	{
		// The watcher is removed before setText("") so the wrapper does not see the field being
		// cleared.
		removeTextChangedListener(mTextWatcher);
		InputMethodManager imm =
			    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			
		GBoxTextInputWraper.nativeOnSysImeClosed();
		setText("");
	}
	
	/**
	 * True when the device has no hardware keys or its hardware keyboard is hidden;
	 * openIMEKeyboard calls nativePopSoftKey only in that case.
	 */
	public boolean onEvaluateInputViewShown()
	{
        Configuration config = getResources().getConfiguration();
        return config.keyboard == Configuration.KEYBOARD_NOKEYS
            || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
	}
	
	public void openIMEKeyboard( int inputmode, int inputFlag )
	{
		requestFocus();
		// Origin and text are reset, and the watcher is added only after setText, so the reset is
		// not forwarded and the first typed characters are measured from empty.
		mTextWatcher.setOriginText("");
		setText("");
		setSingleLine();
		// Raw InputType values chosen by input mode
		int nInputType;
		// Same mode-to-type table as GBoxEditBoxDialog; unlisted modes get the default.
		switch (inputmode) {
		case 1:
			nInputType = 97;
			break;
		case 2:
			nInputType = 98;
			break;
		case 3:
			nInputType = 17;
			break;
		case 4:
			nInputType = 2;
			break;
		case 5:
			nInputType = 193;
			break;
		case 6:
			nInputType = 97;
			break;
		case 7:
			nInputType = 32;
			break;
		case 8:
			nInputType = 8194;
			break;
		case 9:
			nInputType = 1;
			break;
		case 10:
			nInputType = 1;
			break;
		default:
			nInputType = 1;
			break;
		}
		
		// Any positive flag replaces the variation with the password one of the type's class, as in
		// GBoxEditBoxDialog.
		if( inputFlag > 0 )
			nInputType = (nInputType & ~InputType.TYPE_MASK_VARIATION) | ((nInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		setInputType(nInputType);
		
		// 加监听
		addTextChangedListener(mTextWatcher);
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		if (onEvaluateInputViewShown()) {
			GBoxTextInputWraper.nativePopSoftKey();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class still handles the key, so the text is edited before native code gets the
        // key code. True is returned for every key, so all keys are reported as handled.
        super.onKeyDown(keyCode, event);
        GBoxTextInputWraper.nativeOnKeyDown(keyCode);
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
        	requestFocus();
        }
		return true;
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        GBoxTextInputWraper.nativeOnKeyUp(keyCode);
		return true;
    }	
}
