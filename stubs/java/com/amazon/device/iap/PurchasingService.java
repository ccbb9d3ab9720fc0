/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Each request returns a new RequestId at once and answers the one registered listener from the
 * main looper. Unlike Amazon's service, this stub gives a fixed local user and reads products from
 * the catalogue.json resource. It also reports no receipts and fails every purchase with a null
 * receipt.
 */
public class PurchasingService
{
    static PurchasingListener sListener;

    public static void registerListener(Context context, PurchasingListener listener) { sListener = listener; }

    public static RequestId getUserData()
    {
        final RequestId id = new RequestId();
        post(new Runnable()
        {
            public void run()
            {
                sListener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, new UserData("amzn1.local.user", "US")));
            }
        });
        return id;
    }

    public static RequestId getProductData(final Set<String> skus)
    {
        final RequestId id = new RequestId();
        post(new Runnable()
        {
            public void run()
            {
                Map<String, Product> products = new HashMap<String, Product>();
                Set<String> unavailable = new HashSet<String>(skus);
                JSONArray catalogue = Catalogue();
                for (int i = 0; i < catalogue.length(); i++)
                {
                    JSONObject item = catalogue.optJSONObject(i);
                    String sku = item.optString("productId");
                    if (unavailable.remove(sku))
                    {
                        products.put(sku, new Product(sku, item.optString("price"), item.optString("title"), item.optString("description")));
                    }
                }
                sListener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset)
    {
        final RequestId id = new RequestId();
        post(new Runnable()
        {
            public void run()
            {
                sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(), false));
            }
        });
        return id;
    }

    /** Nothing is paid here: every purchase fails. */
    public static RequestId purchase(String sku)
    {
        final RequestId id = new RequestId();
        post(new Runnable()
        {
            public void run()
            {
                sListener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
        return id;
    }

    static JSONArray Catalogue()
    {
        try (InputStream in = PurchasingService.class.getResourceAsStream("/catalogue.json"))
        {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Catalogue unavailable: " + e);
        }
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
