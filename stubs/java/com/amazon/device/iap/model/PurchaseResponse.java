/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

public class PurchaseResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    final RequestStatus mStatus;
    final Receipt mReceipt;

    public PurchaseResponse(RequestId requestId, RequestStatus status, Receipt receipt)
    {
        mStatus = status;
        mReceipt = receipt;
    }

    public RequestStatus getRequestStatus() { return mStatus; }

    public Receipt getReceipt() { return mReceipt; }
}
