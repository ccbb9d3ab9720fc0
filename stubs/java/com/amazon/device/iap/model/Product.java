/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

public class Product
{
    final String mSku;
    final String mPrice;
    final String mTitle;
    final String mDescription;

    public Product(String sku, String price, String title, String description)
    {
        mSku = sku;
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    public ProductType getProductType() { return ProductType.CONSUMABLE; }

    public String getPrice() { return mPrice; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }
}
