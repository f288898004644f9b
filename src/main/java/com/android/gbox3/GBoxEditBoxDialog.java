/*
 * Shows a full-screen translucent dialog with a title and one text field, set up from the
 * constructor's arguments, and hands the entered text to native code. The constructor only stores
 * the settings. onCreate builds the views and turns input mode, flag, return type and maximum
 * length into EditText settings. 200 ms later it focuses the field and opens the soft keyboard.
 * When the editor reports a submitting action, the text goes to OnEditDown with the stored
 * callback string, then the keyboard is hidden and the dialog dismissed.
 */
package com.android.gbox3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GBoxEditBoxDialog extends Dialog {

	/**
	 * Opaque string passed back unchanged to OnEditDown alongside the submitted text.
	 */
	private String mCallBack = null;
	private String mTitle = null;
	private String mMessage = null;
	private int mInputMode = 0;
	private int mInputFlag = 0;
	private int mReturnType = 0;
	/**
	 * Zero or negative leaves the field without a length filter.
	 */
	private int mMaxLength = 0;

	private TextView mTextViewTitle = null;
	private EditText mInputEditText = null;

	/**
	 * EditBox InputMode Enums;
	 */
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2;
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;

	/**
	 * EditBox InputFlag Enums;
	 */
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

	/**
	 * EditBox KeyboardReturnType Enums;
	 */
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;

	/**
	 * Native receiver of the callback string and the field's text when the user submits.
	 */
	private static native int OnEditDown(String pCallBack, String pText);

	/**
	 * Only stores the arguments; no views exist until onCreate runs, which is where these values
	 * are applied.
	 */
	public GBoxEditBoxDialog(Context pContext, String pCallBack,
			String pTitle, String pMessage, int pInputMode, int pInputFlag,
			int pReturnType, int pMaxLength) {
		super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mCallBack = pCallBack;
		mTitle = pTitle;
		mMessage = pMessage;
		mInputMode = pInputMode;
		mInputFlag = pInputFlag;
		mReturnType = pReturnType;
		mMaxLength = pMaxLength;
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Init window background
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x80000000));
		// Init this plane layer
		final LinearLayout mainLayout = new LinearLayout(this.getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout.LayoutParams mainLayoutLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Init Message View
		mTextViewTitle = new TextView(this.getContext());
		final LinearLayout.LayoutParams textViewTitleLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are set in pixels, so the 10 dp are first scaled by screen density.
		textViewTitleLayoutParam.leftMargin = textViewTitleLayoutParam.rightMargin = convertDipsToPixels(10);
		mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		mainLayout.addView(mTextViewTitle, textViewTitleLayoutParam);
		// Init InputField
		mInputEditText = new EditText(this.getContext());
		final LinearLayout.LayoutParams inputEditTextLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputEditTextLayoutParam.leftMargin = inputEditTextLayoutParam.rightMargin = convertDipsToPixels(10);
		mainLayout.addView(mInputEditText, inputEditTextLayoutParam);
		// Assign layer to this Dialog
		this.setContentView(mainLayout, mainLayoutLayoutParam);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set UI text;
		mTextViewTitle.setText(mTitle);
		mInputEditText.setText(mMessage);
		// Init input method
		int imeOption = mInputEditText.getImeOptions();
		// A landscape keyboard does not replace the dialog with its own extracted editor.
		mInputEditText.setImeOptions(imeOption | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		// Set EditBox mode and return keyboard type
		imeOption = mInputEditText.getImeOptions();
		// Raw InputType values chosen by input mode
		int nInputType;
		// Mode values 1 to 10 each pick a type. 0, negative values and anything above 10 fall to
		// the default, which is the same value modes 9 and 10 use.
		switch (mInputMode) {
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

		// Any positive flag replaces the variation with the password one of the type's class, so the
		// kEditBoxInputFlag values above 0 are not told apart here and flag 0 gives no masking.
		if (mInputFlag > 0) {
			nInputType = (nInputType & ~InputType.TYPE_MASK_VARIATION) | ((nInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		mInputEditText.setInputType(nInputType);

		// Return types 0 to 4 OR the matching IME action onto the options re-read after
		// IME_FLAG_NO_FULLSCREEN was added, so that flag is kept. Any other value acts like 0.
		switch (mReturnType) {
		case kKeyboardReturnTypeDefault:
			mInputEditText.setImeOptions(imeOption
					| EditorInfo.IME_ACTION_NONE);
			break;
		case kKeyboardReturnTypeDone:
			mInputEditText.setImeOptions(imeOption
					| EditorInfo.IME_ACTION_DONE);
			break;
		case kKeyboardReturnTypeSend:
			mInputEditText.setImeOptions(imeOption
					| EditorInfo.IME_ACTION_SEND);
			break;
		case kKeyboardReturnTypeSearch:
			mInputEditText.setImeOptions(imeOption
					| EditorInfo.IME_ACTION_SEARCH);
			break;
		case kKeyboardReturnTypeGo:
			mInputEditText.setImeOptions(imeOption
					| EditorInfo.IME_ACTION_GO);
			break;
		default:
			mInputEditText.setImeOptions(imeOption
					| EditorInfo.IME_ACTION_NONE);
			break;
		}

		// 设置文字最大长度
		if (mMaxLength > 0) {
			mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					mMaxLength) });
		}
		// Focus the input field and show the keyboard after a short delay
		final Handler initHandler = new Handler();
		// The Handler is bound to the thread running onCreate, so the runnable runs there 200 ms
		// after onCreate returns. It puts the cursor after the preset message before asking for
		// the keyboard.
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputEditText.requestFocus();
				mInputEditText.setSelection(mInputEditText.length()); 
				openKeyboard();
			}
		}, 200);
		
		// Any action other than IME_NULL, such as Done or Send, submits at once. IME_NULL, which
		// comes from the Enter key, submits only on its key-down event, so the matching key-up
		// returns false and cannot submit a second time.
		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView textView, int actionID,
					KeyEvent keyEvent) {
				boolean bEnter = false;
				if( actionID == EditorInfo.IME_NULL )
				{
					if( actionID == EditorInfo.IME_NULL && keyEvent != null )
					{
						if ( keyEvent.getAction() == KeyEvent.ACTION_DOWN)
						{
							bEnter = true;
						}
					}
				}

				if( bEnter || actionID != EditorInfo.IME_NULL )
				{
					// closeKeyboard runs before dismiss because it hides the keyboard through the
					// field's window token, which belongs to the dialog's window.
					OnEditDown( mCallBack, mInputEditText.getText().toString() );
					closeKeyboard();
					dismiss();
					return true;
				}
				
				return false;
			}
		});
	}

	/**
	 * Scales a dp value by display density and rounds to the nearest pixel: with density 1.5, 10
	 * dp gives 15 px; with density 2 it gives 20 px.
	 */
	private int convertDipsToPixels(float pDIPs) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return Math.round(pDIPs*scale);
	}

	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0);
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes through the field's window token, so it takes effect only while the field is
		// attached to the dialog window.
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}
}
