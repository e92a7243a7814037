package com.meldator.android.iapclient;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that contains the result of a past purchase.<br>
 * It holds the receipt and the signature of the purchase.
 */
public class IAPPayment {

    public static final String TAG = "IAPPayment";

    /**
     * Identifier of the purchased product.<br>
     */
    private String productId = "";

    /**
     * You purchased quantities, usually it could be set to 1.<br>
     */
    private int quantity = 0;

    /**
     * An ID to keep track of the purchase. e.g) 'GPA.0000-0000-0000-00000'<br>
     */
    private String orderId = "";

    /**
     * PURCHASE_DATE you purchased on. e.g) '1355833449082'<br>
     */
    private String orderDate = "";

    /**
     * developer payload (developer unique id).
     */
    private String developerUniqueId = null;

    /**
     * Receipt is product of important information, it is converted data.
     */
    private String receipt = null;

    /**
     * Signature is the key of the receipt's authentication.
     */
    private String signature = null;

    /**
     * Create a customer purchase. constructor.
     * 
     * @param orderId
     *            An ID to keep track of the purchase.
     * @param orderDate
     *            PURCHASE_DATE you purchased on.
     * @param productId
     *            Identifier of the purchased product.
     * @param quantity
     *            You purchased quantities, usually it could be set to 1.
     */
    public IAPPayment(String orderId, String orderDate, String productId, int quantity) {
        // A null argument keeps the "" default and a non-positive quantity keeps 0, so these four
        // getters never return null. For example, quantity -1 is stored as 0.
        if (orderId != null)
            this.orderId = orderId;
        if (orderDate != null)
            this.orderDate = orderDate;
        if (productId != null)
            this.productId = productId;
        if (quantity > 0)
            this.quantity = quantity;
    }

    /**
     * Generate the object from the JSON.
     * 
     * @return the parsed payment, or null on a JSON error.
     */
    public static IAPPayment parse(String json) {
        // Returns null for malformed text as well as for anything parse(JSONObject) rejects.
        IAPPayment payment = null;
        JSONObject object = null;
        try {
            object = new JSONObject(json);
            payment = IAPPayment.parse(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payment;
    }

    /**
     * A null object gives null. identifier, quantity, order_id and order_date are required.
     * receipt, signature and developer_unique_id are optional.
     */
    public static IAPPayment parse(JSONObject jsonObj) {
        IAPPayment payment = null;
        if (jsonObj != null) {
            try {
                String identifier = jsonObj.getString("identifier");
                int quantity = jsonObj.getInt("quantity");
                String orderId = jsonObj.getString("order_id");
                String orderDate = jsonObj.getString("order_date");

                payment = new IAPPayment(orderId, orderDate, identifier, quantity);

                if (jsonObj.has("receipt")) {
                    String receipt = jsonObj.getString("receipt");
                    payment.setReceipt(receipt);
                }
                if (jsonObj.has("signature")) {
                    String signature = jsonObj.getString("signature");
                    payment.setSignature(signature);
                }
                if (jsonObj.has("developer_unique_id")) {
                    String uniqueId = jsonObj.getString("developer_unique_id");
                    payment.setDeveloperUniqueId(uniqueId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The partly filled payment is dropped, so callers get either a complete object or
                // null.
                payment = null;
            }
        }

        return payment;
    }

    /**
     * Return product-id of this payment instance.
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * You purchased quantities, usually it could be set to 1.<br>
     * 
     * @return The number of purchased object.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * An ID to keep track of the purchase.<br>
     * 
     * @return To the corresponding order's ID.
     */
    public String getOrderId() {
        return this.orderId;
    }

    /**
     * PURCHASE_DATE you purchased on.<br>
     * 
     * @return The date you purchased on.
     */
    public String getOrderDate() {
        return this.orderDate;
    }

    /**
     * 구매 Data. 계산 처리를 위한 중요 정보, 변환 데이터 등이 있습니다.
     */
    public String getReceipt() {
        return this.receipt;
    }

    /**
     * 구매 Data. 계산 처리를 위한 중요 정보, 변환 데이터 등이 저장됩니다.
     */
    public void setReceipt(String newReceipt) {
        this.receipt = newReceipt;
    }

    /**
     * 서명 검사를 처리하기 위한 부분입니다. 구매 결과의 무결성을 확인하기 위해 사용합니다.
     */
    public String getSignature() {
        return this.signature;
    }

    /**
     * 서명 검사를 처리하기 위한 부분입니다. 구매 결과의 무결성을 확인하기 위해 사용합니다.
     */
    public void setSignature(String newSignature) {
        this.signature = newSignature;
    }

    /**
     * developer payload. developer unique id.
     * 
     * @return developer_unique_id 값.
     */
    public String getDeveloperUniqueId() {
        return this.developerUniqueId;
    }

    /**
     * developer payload. developer unique id.
     */
    public void setDeveloperUniqueId(String newUniqueId) {
        this.developerUniqueId = newUniqueId;
    }

    /**
     * Keys mirror parse(JSONObject), so the output parses back into an equal payment. Optional
     * fields are left out while null.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("order_id", orderId);
            jsonObj.put("order_date", orderDate);
            jsonObj.put("identifier", productId);
            jsonObj.put("quantity", quantity);

            if (receipt != null)
                jsonObj.put("receipt", receipt);

            if (signature != null)
                jsonObj.put("signature", signature);

            if (developerUniqueId != null)
                jsonObj.put("developer_unique_id", developerUniqueId);

        } catch (JSONException e) {
            Log.e(TAG, "toJSONObject() : export error.");
            e.printStackTrace();
            // Callers get null rather than a half-written object. toString() turns this into the
            // text "null".
            jsonObj = null;
        }
        return jsonObj;
    }

    @Override
    public String toString() {
        String str = "null";
        JSONObject jsonObj = toJSONObject();
        if (jsonObj != null) {
            str = jsonObj.toString();
        }

        return str;
    }
}
