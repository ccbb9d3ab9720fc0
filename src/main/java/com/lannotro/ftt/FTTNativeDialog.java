/*
 * Shows a dialog built from a layout resource on the UI thread and tells the engine which of its
 * three buttons was pressed. The static ShowNativeDialog needs m_Act set beforehand and takes
 * every view by resource id from the caller. Each press both notifies the engine and dismisses the
 * dialog, and nothing else closes it.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A native dialog with a title, a scrolling message and three buttons. A press sends the button's
 * number (1 to 3) to the engine and closes the dialog.
 */
public class FTTNativeDialog
{
    /**
     * Activity that inflates and owns the dialogs; it is null until set, and the static call uses
     * it without a check.
     */
    public static Activity m_Act = null;

    public void ShowNativeDialog( String title, String message, String button1Text, String button2Text, String button3Text )
    {
    }

    public static void ShowNativeDialog( final String title, final String message,
                                         final String button1Text, final String button2Text, final String button3Text,
                                         final int layoutID, final int textViewID,
                                         final int button1ID, final int button2ID, final int button3ID )
    {
        // Views may be created and shown only on the UI thread, so callers on any thread go
        // through it.
        m_Act.runOnUiThread( new Runnable()
        {
            public void run()
            {
                View layout = m_Act.getLayoutInflater().inflate( layoutID, null );
                ( (TextView) layout.findViewById( textViewID ) ).setText( message );

                // Not cancelable, so a back press or an outside tap can't close it without the
                // engine hearing a button.
                final AlertDialog dialog = new AlertDialog.Builder( m_Act )
                        .setTitle( title )
                        .setView( layout )
                        .setCancelable( false )
                        .create();

                int[] buttonIDs = { button1ID, button2ID, button3ID };
                String[] buttonTexts = { button1Text, button2Text, button3Text };
                for ( int i = 0; i < buttonIDs.length; i++ )
                {
                    // Copied on each pass so every listener keeps its own number: index 0 reports
                    // 1 and index 2 reports 3.
                    final int buttonNumber = i + 1;
                    Button button = layout.findViewById( buttonIDs[i] );
                    button.setText( buttonTexts[i] );
                    button.setOnClickListener( new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            FTTJNI.NativeDialogButton( buttonNumber );
                            dialog.dismiss();
                        }
                    } );
                }

                dialog.show();
            }
        } );
    }
}
