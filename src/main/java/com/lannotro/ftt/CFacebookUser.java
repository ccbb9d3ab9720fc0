package com.lannotro.ftt;

/**
 * A Facebook friend, or an entry of the friend scores list.
 */
public class CFacebookUser
{
    public String sID;
    public String sName;
    public String sFirstName;
    public String sLastName;
    public String sPictureURL;
    public int iScore;
    public int iPosition;
}
