/*
 * Shows the framework's native dialog with up to three buttons, passing in this app's
 * terms-of-service layout and its scroll-text and button view ids.
 */
package com.lannotro.dls3;

import com.lannotro.ftt.FTTNativeDialog;

public class NativeDialog extends FTTNativeDialog
{
	@Override
	public void ShowNativeDialog(String title, String message, String button1Text, String button2Text, String button3Text) {
		FTTNativeDialog.ShowNativeDialog(title, message, button1Text, button2Text, button3Text,
				R.layout.terms_of_service,
				R.id.textViewWithScroll,
				R.id.TOSbutton1,
				R.id.TOSbutton2,
				R.id.TOSbutton3);
	}
}
