/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    final RequestStatus mStatus;
    final List<Receipt> mReceipts;
    final boolean mHasMore;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, List<Receipt> receipts, boolean hasMore)
    {
        mStatus = status;
        mReceipts = receipts;
        mHasMore = hasMore;
    }

    public RequestStatus getRequestStatus() { return mStatus; }

    public List<Receipt> getReceipts() { return mReceipts; }

    public boolean hasMore() { return mHasMore; }
}
