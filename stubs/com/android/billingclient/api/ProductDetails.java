// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing Library), not served here.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            // Fixed for every product; the library returns the product's store price.
            return "$2.99";
        }
    }
}
