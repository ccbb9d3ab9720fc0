/*
 * Drives FTTKeyboard's handle-based text fields against the EditText views it adds to the
 * activity's content. Each call from the engine side is posted to the UI thread, so the tests idle
 * the main looper before reading the views. The checks cover text round trips, maximum length,
 * hint, viewport scaling of position and size, show, toggle and disable, and the Latin-only input
 * filter.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lannotro.ftt.FTTKeyboard;
import com.lannotro.ftt.FTTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
	/**
	 * Assumes a new field is appended as the content view's last child, so call it right after
	 * idling following AddTextfield.
	 */
	static EditText lastField(MainActivity a)
	{
		ViewGroup content = a.findViewById(android.R.id.content);
		return (EditText) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void fieldsKeepTextPositionSizeAndVisibility()
	{
		MainActivity a = GameHost.start().get();
		int handle = FTTKeyboard.AddTextfield(true);

		// Before the UI thread has made the view, the text set is what is read back.
		FTTKeyboard.SetText(handle, "early");
		assertEquals("early", FTTKeyboard.GetText(handle));
		// Idling runs the posted work that creates the EditText.
		GameHost.idle();
		EditText field = lastField(a);
		assertEquals("early", field.getText().toString());

		FTTKeyboard.SetText(handle, "later text");
		GameHost.idle();
		assertEquals(10, FTTKeyboard.GetTextLength(handle));

		FTTKeyboard.SetMaximumCharacters(handle, 4);
		FTTKeyboard.SetPlaceHolderText(handle, "Name");
		FTTMainActivity.SetViewport(a.getResources().getDisplayMetrics().widthPixels / 2, a.getResources().getDisplayMetrics().heightPixels / 2);
		// The viewport is half the display, so positions and sizes scale by 2: x 10 becomes 20 and
		// width 100 becomes 200.
		FTTKeyboard.SetTextFieldPosition(handle, 10, 20, 100, 30);
		GameHost.idle();
		// Eight characters are typed into a field limited to four, so only "abcd" reaches the
		// engine.
		field.setText("abcdefgh");
		assertEquals("abcd", FTTKeyboard.GetText(handle));
		assertEquals("Name", field.getHint().toString());
		assertEquals(20f, field.getX(), 0.01);
		assertEquals(200, field.getLayoutParams().width);

		FTTKeyboard.ShowKeyboard(handle);
		GameHost.idle();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(field.hasFocus());
		assertEquals(handle, FTTKeyboard.GetActiveTextfieldHandle());
		FTTKeyboard.ToggleKeyboard(handle);
		GameHost.idle();
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertFalse(field.hasFocus());

		// After the field is disabled the view is GONE and the handle no longer yields text.
		FTTKeyboard.EnableTextfield(handle, false, true);
		GameHost.idle();
		assertEquals(View.GONE, field.getVisibility());
		assertNull(FTTKeyboard.GetText(handle));
	}

	@Test
	public void latinOnlyFieldDropsOtherCharacters()
	{
		MainActivity a = GameHost.start().get();
		int handle = FTTKeyboard.AddTextfield(false);
		GameHost.idle();
		EditText field = lastField(a);
		// A unicode field added later keeps its own choice and leaves this one filtered.
		int unicode = FTTKeyboard.AddTextfield(true);
		GameHost.idle();
		// Text is committed through the input connection, the path an IME takes.
		lastField(a).onCreateInputConnection(new EditorInfo()).commitText("Ça va?", 1);
		assertEquals("Ça va?", FTTKeyboard.GetText(unicode));

		// In the Latin-only field, é and ! are dropped while the space and the digit stay.
		field.onCreateInputConnection(new EditorInfo()).commitText("Hé! llo 7", 1);
		assertEquals("H llo 7", FTTKeyboard.GetText(handle));
		// When every character is filtered out, commitText returns false.
		assertFalse(field.onCreateInputConnection(new EditorInfo()).commitText("!?", 1));
	}
}
