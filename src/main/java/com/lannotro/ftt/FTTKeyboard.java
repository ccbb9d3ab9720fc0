/*
 * Manages native edit fields laid over the activity and addressed by integer handles. AddTextfield
 * creates a container at once and builds its view on the UI thread. The other methods find the
 * container by handle and post their view work to the UI thread. Static state is shared by every
 * field: the handle list, which is locked on each read or change, plus the focused handle, the
 * keyboard-visible flag, the text colour and the character limit. Initialise must run first,
 * because each method posts through or reads the stored activity.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

public class FTTKeyboard
{
	/**
	 * Set by Initialise, and used for every post to the UI thread and every resource lookup.
	 */
	private static FTTMainActivity	mActivity;
    /**
     * Stays -1 while no field has focus; the focus listener installed by AddTextfield keeps it up
     * to date.
     */
    static private int miCurrentTextHandle = -1;
	/**
	 * Only ever incremented, so a handle is never reused after its field is removed.
	 */
	private static int miNextHandle = 0;
	/**
	 * Applied when a field is created and again each time it is enabled, so a change reaches
	 * existing fields only when they are next enabled.
	 */
	private static int miTextColour = Color.WHITE;
	
	private static class EditTextContainer
	{
		int mHandle;
		CustomEditText mEditText;
		/**
		 * Starts at -1, so the first EnableTextfield call on a field never hits the early return.
		 * After that it holds 1 for enabled and 0 for disabled.
		 */
		int mEnableState = -1;
		/**
		 * Kept so that enabling a field can restore the hint that disabling cleared.
		 */
		String msPlaceholder;
		/**
		 * Returned by GetText while mEditText is still null because the UI thread has not yet
		 * built the view.
		 */
		String msUserSetText;
		
		/**
		 * Set per field by AddTextfield and read by this field's own CustomEditText.
		 */
		boolean mAllowUnicode;

		EditTextContainer(int iHandle, boolean bAllowUnicode)
		{
			mHandle = iHandle;
			mAllowUnicode = bAllowUnicode;
		}
		
		// Unless unicode is allowed, committed text is filtered down to spaces, digits and
		// latin letters, so new-lines can't be entered (typed or pasted).
		// See 'CustomInputConnection.commitText' below.
        private class CustomEditText extends androidx.appcompat.widget.AppCompatEditText
        {
            public CustomEditText(Context context)
            {
                // Passing the theme's editTextStyle attribute gives the field the standard
                // edit-text styling.
                super(context, null, R.attr.editTextStyle);
            }

            @Override
            public InputConnection onCreateInputConnection(final EditorInfo outAttrs)
            {
                // Wraps the platform connection so that every commit from the soft keyboard goes
                // through the filter below.
                return new CustomInputConnection(super.onCreateInputConnection(outAttrs), true);
            }

            private class CustomInputConnection extends InputConnectionWrapper
            {
                public CustomInputConnection(InputConnection target, boolean mutable)
                {
                    super(target, mutable);
                }

                @Override
                public boolean commitText(CharSequence text, int newCursorPosition)
                {
                    // Fields that allow unicode commit the text unchanged.
                    if (mAllowUnicode)
                    {
                        return super.commitText(text, newCursorPosition);
                    }

                    StringBuilder stringBuilder = new StringBuilder();

                    // Keeps only ASCII letters, digits and spaces. For example, "a-b\n1" is
                    // committed as "ab1".
                    for (int i = 0; i < text.length(); ++i)
                    {
                        char ch = text.charAt(i);
                        if (ch == ' ' ||
                                (ch >= '0' && ch <= '9') ||
                                (ch >= 'A' && ch <= 'Z') ||
                                (ch >= 'a' && ch <= 'z'))
                            stringBuilder.append(ch);
                    }

                    // If nothing survives the filter, for example a pasted "\n", nothing is
                    // committed and false is returned.
                    if (stringBuilder.length() > 0)
                    {
                        return super.commitText(stringBuilder, newCursorPosition);
                    }
                    return false;
                }

                @Override
                public boolean sendKeyEvent(KeyEvent event)
                {
                    return super.sendKeyEvent(event);
                }

                @Override
                public boolean deleteSurroundingText(int beforeLength, int afterLength)
                {
                    // A one-character delete before the cursor is replayed as DEL key down and up,
                    // so it acts like a hardware backspace. The result is true only if both events
                    // are accepted.
                    if (beforeLength == 1 && afterLength == 0)
                    {
                        // backspace
                        return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                                && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    }

                    // Any other delete range goes to the wrapped connection unchanged.
                    return super.deleteSurroundingText(beforeLength, afterLength);
                }
            }
        }
	};
	
	/**
	 * Read from the caller's thread and changed from both threads, so every access synchronizes on
	 * the list itself.
	 */
	private static ArrayList<EditTextContainer> mEditTextArray = new ArrayList<EditTextContainer>();
	
	private static float pxFromDp(final float dp, Context context)
	{
	    // Scales by display density. For example, 10 dp at density 2.0 gives 20 px.
	    return dp * context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Linear search by handle. Returns null for unknown or removed handles. It is called both from
	 * the caller's thread and from the UI thread, so the list is locked while it is read or changed.
	 */
	private static EditTextContainer GetTextfield(int iTextFieldHandle)
	{
		synchronized (mEditTextArray)
		{
			for (int i=0; i<mEditTextArray.size(); ++i)
			{
				EditTextContainer editTextContainer = mEditTextArray.get(i);
				if (editTextContainer.mHandle == iTextFieldHandle)
				{
					return editTextContainer;
				}
			}
		}
		
		return null;
	}
	
	public static void Initialise(FTTMainActivity activity)
	{
		mActivity = activity;
	}
	
	public static void SetTextColour(int iColour)
	{
		miTextColour = iColour;
	}
	
	/**
	 * Returns the handle before the view exists, unless it is called on the UI thread, where the
	 * runnable runs at once. Until the view is built, mEditText is null, and GetText falls back to
	 * msUserSetText.
	 */
	public static int AddTextfield(boolean bAllowUnicode)
	{
		final EditTextContainer editTextContainer = new EditTextContainer(miNextHandle, bAllowUnicode);
		
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
                editTextContainer.mEditText = editTextContainer.new CustomEditText(mActivity);

				editTextContainer.mEditText.setGravity(Gravity.CENTER);
	            editTextContainer.mEditText.setSingleLine();
	            editTextContainer.mEditText.setTextColor(miTextColour);
	            editTextContainer.mEditText.setPadding(0, 0, 0, 0);
	            editTextContainer.mEditText.setBackgroundColor(Color.TRANSPARENT);
				// Shows a Done action and stops the editor from taking over the whole screen in
				// landscape.
				editTextContainer.mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
	    		editTextContainer.mEditText.setVisibility(View.VISIBLE);
	    		
	    		// Zero size until SetTextFieldPosition sets it in pixels
	    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
	    		
	    		// The view starts at zero size and gets its real size from SetTextFieldPosition.
	    		mActivity.addContentView(editTextContainer.mEditText, params);
	    		
	    		// Set the default text size to 20 dp, converted to pixels
	            {
	            	int iTextSize = 20;
	            	float fZoom = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
    				// The size is 20 times the density. For example, at density 3.0 the text is 60
    				// px.
    				editTextContainer.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize * fZoom);
	            }

	            // Called when focus is gained/abandoned;
	            // tracks the handle of the focused text field
	            editTextContainer.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
	                public void onFocusChange(View v, boolean hasFocus)
	                {
	                   if (hasFocus)
	                   {
	                	   miCurrentTextHandle = editTextContainer.mHandle;
	                   }
	                   else
	                   {
	                	   // Any loss of focus resets the shared handle to -1.
	                	   miCurrentTextHandle = -1;
	                   }
	                }
					}
	            );
	        }
		});
		
		// The container is listed right after the view work is posted, so lookups can find it
		// before its view exists.
		synchronized (mEditTextArray)
		{
			mEditTextArray.add(editTextContainer);
		}
		
		++miNextHandle;
				
		return editTextContainer.mHandle;
	}
	
	/**
	 * mEnableState records the last requested state and is updated on the caller's thread before
	 * the view work runs. A repeated enable or disable without removal returns early; a removal
	 * always goes ahead.
	 */
	public static void EnableTextfield(final int iTextFieldHandle, final boolean bEnable, final boolean bRemove)
	{
		final EditTextContainer editTextContainer = GetTextfield(iTextFieldHandle);
		
		if (editTextContainer != null)
		{
			// For example, enabling an enabled field twice returns here the second time, but
			// enabling it with bRemove true still removes it.
			if ((bEnable && (editTextContainer.mEnableState == 1) && (bRemove == false)) || 
				(!bEnable && (editTextContainer.mEnableState == 0) && (bRemove == false)))
			{
				return;
			}
			editTextContainer.mEnableState = bEnable ? 1 : 0;
			
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (bEnable == true)
					{
						editTextContainer.mEditText.setVisibility(View.VISIBLE);
						editTextContainer.mEditText.setTextColor(miTextColour);
			    		// Making the view focusable in touch mode also makes it focusable again,
			    		// which undoes the setFocusable(false) from disabling.
			    		editTextContainer.mEditText.setFocusableInTouchMode(true);
			    		editTextContainer.mEditText.setHint(editTextContainer.msPlaceholder);
					}
					else
					{
						editTextContainer.mEditText.setVisibility(View.GONE);
						editTextContainer.mEditText.setTextColor(Color.TRANSPARENT);
						editTextContainer.mEditText.setFocusable(false);
						editTextContainer.mEditText.setHint("");
					}
					
					// Removal drops the container from the list and its view from the content view.
					if (bRemove == true)
					{
						((ViewGroup)editTextContainer.mEditText.getParent()).removeView(editTextContainer.mEditText);

						// Note; this will mess-up any layouts that are dependent on clean array indices
						synchronized (mEditTextArray)
						{
							// Handles are unique, so the loop stops at the first match. From then
							// on, lookups for this handle return null and later calls on it do
							// nothing.
							for (int i=0; i<mEditTextArray.size(); ++i)
							{
								if (mEditTextArray.get(i).mHandle == iTextFieldHandle)
								{
									// Remove it
									mEditTextArray.remove(i);
									break;
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * x, y, width and height are in viewport units and are scaled to screen pixels. For example, a
	 * 1080 px wide screen with a viewport 540 wide gives a scale of 2, so x=100 becomes 200 px and
	 * width=300 becomes 600 px. The handle is looked up on the UI thread, when the runnable runs.
	 */
	public static void SetTextFieldPosition(final int iTextFieldHandle, final int x, final int y, final int width, final int height)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				EditTextContainer editTextContainer = GetTextfield(iTextFieldHandle);
				
				if (editTextContainer != null)
				{
					ViewGroup.LayoutParams layParams = editTextContainer.mEditText.getLayoutParams();
					DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
					
					// Write to the debug log some of the metrics
					Log.d("FTTKeyboard", "dm.widthPixels = " + dm.widthPixels);
					Log.d("FTTKeyboard", "dm.heightPixels = " + dm.heightPixels);
					Log.d("FTTKeyboard", "GetViewportWidth() = " + FTTMainActivity.GetViewportWidth());
					Log.d("FTTKeyboard", "GetViewportHeight() = " + FTTMainActivity.GetViewportHeight());
					
					// The division is done in float so that fractional ratios are kept.
					float fXScalar = (float)dm.widthPixels / FTTMainActivity.GetViewportWidth();
					float fYScalar = (float)dm.heightPixels / FTTMainActivity.GetViewportHeight();
					
					float fX = x * fXScalar;
					float fY = y * fYScalar;
					
					editTextContainer.mEditText.setX(fX);
					editTextContainer.mEditText.setY(fY);
					
					// Scaled sizes are truncated to whole pixels.
					layParams.width = (int)(width * fXScalar);
					layParams.height = (int)(height * fYScalar);
					
					editTextContainer.mEditText.setLayoutParams(layParams);
				}
			}
		});
	}
	
	/**
	 * Hides the soft keyboard, then clears focus, which makes the focus listener reset the active
	 * handle to -1. The field is then made invisible and the keyboard flag is set to false.
	 */
	public static void HideKeyboard(final int iTextFieldHandle)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				EditTextContainer editTextContainer = GetTextfield(iTextFieldHandle);
				
				if (editTextContainer != null)
				{
					InputMethodManager mgr = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editTextContainer.mEditText.getWindowToken(), 0);
					editTextContainer.mEditText.clearFocus();
					// INVISIBLE keeps the field's layout space, unlike the GONE used when a field
					// is disabled.
					editTextContainer.mEditText.setVisibility(View.INVISIBLE);
					mKeyboardVisible = false;
				}
			}
		});
	}
	
	/**
	 * The field is made visible and focused before showSoftInput, because the soft keyboard is
	 * shown for the view that holds focus.
	 */
	public static void ShowKeyboard(final int iTextFieldHandle)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				EditTextContainer editTextContainer = GetTextfield(iTextFieldHandle);
				
				if (editTextContainer != null)
				{
					InputMethodManager mgr = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					editTextContainer.mEditText.setVisibility(View.VISIBLE);
					editTextContainer.mEditText.requestFocus();
					
					mgr.showSoftInput(editTextContainer.mEditText, InputMethodManager.SHOW_IMPLICIT);
					mKeyboardVisible = true;
				}
			}
		});
	}

    /**
     * The flag is read on the calling thread. It changes only when a posted show or hide runs, or
     * when Visible measures the window again.
     */
    static public void ToggleKeyboard(int iTextFieldHandle)
    {
		if (mKeyboardVisible == true)
		{
			HideKeyboard(iTextFieldHandle);
		}
		else
	    {
	    	ShowKeyboard(iTextFieldHandle);
	    }
    }
    
    static private boolean mKeyboardVisible = false;
    /**
     * Measures the window's visible frame and treats the keyboard as showing when the frame's
     * bottom is more than 100 px above the activity's default height. For example, with a default
     * height of 1920, a bottom of 1100 gives true and a bottom of 1900 gives false. Each call also
     * posts a re-application of immersive mode.
     */
    static public boolean Visible()
    {
    	Rect r = new Rect();
    	mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
    	
    	if (r.bottom < mActivity.GetDefaultHeight() - 100)
    	{
    		mKeyboardVisible = true;
    	}
    	else
    	{
    		mKeyboardVisible = false;
    	}
    	
		// Re-apply immersive mode on the UI thread
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mActivity.SetImmersiveMode();
			}		
		});
    	
    	return mKeyboardVisible;
    }

    /**
     * iSize is in dp and is converted to pixels the same way as the default size in AddTextfield.
     */
    static public void SetFontSize(final int iTextFieldHandle, final int iSize)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				EditTextContainer editTextContainer = GetTextfield(iTextFieldHandle);

				if (editTextContainer != null)
				{
					float fZoom = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
					editTextContainer.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSize * fZoom);
				}
			}
		});
	}

	public static int GetActiveTextfieldHandle()
	{
		// Returns -1 when no field has focus.
		return miCurrentTextHandle;
	}
	
    public static void SetPlaceHolderText(final int textField, final String sText)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				EditTextContainer editTextContainer = GetTextfield(textField);
				
				if (editTextContainer != null)
				{
					// Stored so that EnableTextfield can restore the hint after a disable.
					editTextContainer.msPlaceholder = sText;
					editTextContainer.mEditText.setHint(editTextContainer.msPlaceholder);
					editTextContainer.mEditText.setHintTextColor(Color.GRAY);
				}
			}
		});
	}
	
	/**
	 * msUserSetText is stored on the caller's thread first, so GetText can return it before the
	 * view exists. The view update then puts the cursor at the end of the new text.
	 */
	public static void SetText(final int textField, final String sText)
	{
		final EditTextContainer editTextContainer = GetTextfield(textField);
		
		if (editTextContainer != null)
		{
			editTextContainer.msUserSetText = sText;
			
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					editTextContainer.mEditText.setText(sText, TextView.BufferType.NORMAL);
					editTextContainer.mEditText.setSelection(editTextContainer.mEditText.getText().length());
				}
			});
		}
	}
	
	/**
	 * Returns null for an unknown or removed handle. Otherwise it reads the live view's text from
	 * the calling thread, or returns the last SetText value if the view has not been built.
	 */
	public static String GetText(int textField)
	{
		EditTextContainer editTextContainer = GetTextfield(textField);
		if (editTextContainer != null)
		{
			if (editTextContainer.mEditText == null)
			{
				return editTextContainer.msUserSetText;
			} 
			else
			{
				return editTextContainer.mEditText.getText().toString();
			}
		}
		else 
		{
			return null;
		}
	}
	
	public static int GetTextLength(int textField)
	{
		// An unknown handle, or a field with no text yet, gives a length of 0.
		String sText = GetText(textField);
		if (sText != null)
		{
			return sText.length();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * One value is shared by all fields and starts at 512. SetMaximumCharacters updates it for
	 * every field but applies the length filter only to the field it names.
	 */
	private static int miMaxChars = 512;
	public static int GetMaximumCharacters()
	{
		return miMaxChars;
	}
	public static void SetMaximumCharacters(final int textField, final int iMax)
	{
		miMaxChars = iMax;
		
        mActivity.runOnUiThread(new Runnable()
        {
        	public void run()
        	{
		        InputFilter[] FilterArray = new InputFilter[1]; 
		        FilterArray[0] = new InputFilter.LengthFilter(iMax);

		        EditTextContainer editTextContainer = GetTextfield(textField);
		        if (editTextContainer != null)
		        {
		        	// setFilters replaces the field's whole filter array with this one length
		        	// limit.
		        	editTextContainer.mEditText.setFilters(FilterArray);
		        }
        	}
        });
	}
}
