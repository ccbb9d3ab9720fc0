/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public class ProductDataResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    final RequestStatus mStatus;
    final Map<String, Product> mProducts;
    final Set<String> mUnavailable;

    public ProductDataResponse(RequestId requestId, RequestStatus status, Map<String, Product> products, Set<String> unavailable)
    {
        mStatus = status;
        mProducts = products;
        mUnavailable = unavailable;
    }

    public RequestStatus getRequestStatus() { return mStatus; }

    public Map<String, Product> getProductData() { return mProducts; }

    public Set<String> getUnavailableSkus() { return mUnavailable; }
}
