/*
 * Keeps the system clipboard service, which onStart obtains, in static fields and reads or writes
 * text through it. onStart must run first, because every other method dereferences mClipboard.
 */
package com.lannotro.ftt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;

public class FTTClipboardMngr 
{
	private static ClipboardManager mClipboard;
	private static Context mContext;
	
	public static void onStart( Context cContext )
	{
		mContext = cContext;
		mClipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public static boolean haveText()
	{
		return mClipboard.hasText();
	}
	
	/**
	 * Returns null unless the primary clip is described as plain text; only the first item is
	 * read, and it is coerced to text with the stored context.
	 */
	public static String getText()
	{
		String szResult = null;
		if( mClipboard.hasPrimaryClip() && mClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) )
		{
			ClipData.Item i = mClipboard.getPrimaryClip().getItemAt(0);
			CharSequence cText = i.coerceToText(mContext);
			if( cText != null )
			{
				szResult = cText.toString();
			}
		}
		return szResult;
	}
	
	/**
	 * Returns the string form of the primary clip's description, not its contents, or null when
	 * there is no primary clip.
	 */
	public static String getPngData()
	{
		String szResult = null;
		if( mClipboard.hasPrimaryClip() )
		{
			ClipDescription cd = mClipboard.getPrimaryClipDescription();
			
			ContentResolver cr = mContext.getContentResolver();
						
			ClipData cdt = mClipboard.getPrimaryClip();
			
			ClipData.Item clipItem = cdt.getItemAt(0);

			szResult = cd.toString();
		}
		return szResult;
	}
	
	
	public static void setText( String szText )
	{
		mClipboard.setText(szText);
	}
}
