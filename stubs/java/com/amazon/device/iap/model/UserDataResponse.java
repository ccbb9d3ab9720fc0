/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

public class UserDataResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    final RequestStatus mStatus;
    final UserData mUserData;

    public UserDataResponse(RequestId requestId, RequestStatus status, UserData userData)
    {
        mStatus = status;
        mUserData = userData;
    }

    public RequestStatus getRequestStatus() { return mStatus; }

    public UserData getUserData() { return mUserData; }
}
