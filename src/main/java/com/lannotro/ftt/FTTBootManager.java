/*
 * Counts consecutive boot attempts in a private app file so that repeated failed starts can be
 * detected. SetContext must be called first. ShouldEnterSafeMode then reads the stored count,
 * increments it, writes it back through SetBootNumber and derives two flags from it. PreventVulkan
 * returns the flag set by the last check.
 */
package com.lannotro.ftt;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FTTBootManager
{

    static Context mContext;
    static final String mBootFile = "BootAttempts";

    static boolean mPreventVulkan = false;

    public static boolean PreventVulkan()
    {
        return mPreventVulkan;
    }

    /**
     * Overwrites the file with the decimal text of bootNum. Any errors, including a missing
     * context, are only printed.
     */
    public static void SetBootNumber(int bootNum)
    {
        Integer dataWrite = bootNum;

        try
        {
            FileOutputStream fOut = mContext.openFileOutput(mBootFile, Context.MODE_PRIVATE);

            if (fOut != null)
            {
                fOut.write(dataWrite.toString().getBytes());
                fOut.close();
            }
        }
        catch(FileNotFoundException fileError)
        {
            fileError.printStackTrace();
        }
        catch (IOException ioError)
        {
            ioError.printStackTrace();
        }
        catch(NullPointerException nullError)
        {
            nullError.printStackTrace();
        }
    }

    public static void SetContext(Context context)
    {
        mContext = context;
    }

    /**
     * A missing file leaves the count at 0 and writes 0 back; empty or non-numeric contents count
     * as 1. Starting with no file, later boots read 0, then 1, 2 and 3, as long as nothing else
     * resets the file. At 3 Vulkan is prevented, and at 4 or more this returns true for safe mode.
     */
    public static boolean ShouldEnterSafeMode()
    {
        Integer dataRead = 0;
        StringBuffer sb = new StringBuffer("");

        try
        {
            FileInputStream fIn = mContext.openFileInput(mBootFile);
            if (fIn != null)
            {
                int ch = 0;
                while ((ch = fIn.read()) != -1)
                {
                    sb.append((char) ch);
                }
                // Closed before parsing, which throws for empty or non-numeric contents.
                fIn.close();

                String dataString = new String(sb);
                dataRead = Integer.parseInt(dataString);
                dataRead++;
            }
        }
        catch(FileNotFoundException fileError)
        {
            fileError.printStackTrace();
        }
        catch (IOException ioError)
        {
            ioError.printStackTrace();
        }
        catch (NumberFormatException numError)
        {
            dataRead = 1;
            numError.printStackTrace();
        }

        SetBootNumber(dataRead);

        mPreventVulkan = (dataRead >= 3);

        return (dataRead >= 4);
    }
}
