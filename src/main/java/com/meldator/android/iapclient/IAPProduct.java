package com.meldator.android.iapclient;

import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the product information from the store.
 */
public class IAPProduct {

    private static final String TAG = "IAPProduct";

    /**
     * Unique value that is used to identify the product in the store. e.g.) 'com.example.product_1'<br>
     **/
    private String productId = "";

    /**
     * The name of the product.e.g.) '[Video] 자동차_상세'<br>
     */
    private String title = "";

    /**
     * The description of the product.e.g.) 'html5 contents'<br>
     */
    private String description = "";

    /**
     * A formatted string including the price of the product with the currency symbol.<br>
     * e.g.) $ 12.00<br>
     */
    private String formattedPrice = "";

    /**
     * Digital price of the product.
     */
    private double price = 0.0;

    /**
     * The locale for this currency.
     */
    private Locale currencyLocale = null;

    /**
     * The id is stored as given. Unlike the title and description setters, null is not replaced by
     * "".
     */
    public IAPProduct(String newId) {
        this.productId = newId;
    }

    /**
     * Generate the object from the JSON.
     * 
     * @return the parsed product, or null on a JSON error.
     */
    public static IAPProduct parse(String json) {
        IAPProduct product = null;

        JSONObject object = null;
        try {
            object = new JSONObject(json);
            product = IAPProduct.parse(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return product;
    }

    /**
     * Only the four string fields are read. The price and currency locale are derived from
     * formatted_price through setFormattedPrice.
     */
    public static IAPProduct parse(JSONObject jsonObj) {
        IAPProduct product = null;

        if (jsonObj != null) {
            try {
                String identifier = jsonObj.getString("identifier");
                String title = jsonObj.getString("title");
                String description = jsonObj.getString("description");
                String formattedPrice = jsonObj.getString("formatted_price");

                product = new IAPProduct(identifier);
                product.setTitle(title);
                product.setDescription(description);
                product.setFormattedPrice(formattedPrice);

            } catch (JSONException e) {
                e.printStackTrace();
                product = null;
            }
        }

        return product;
    }

    /**
     * The identifier of the product.
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * The identifier of the product.
     */
    public String getIdentifier() {
        return this.getProductId();
    }

    /**
     * Product name.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Product name.
     */
    public void setTitle(String newTitle) {
        // Null becomes "", so getTitle() never returns null once this has run.
        this.title = (newTitle == null) ? "" : newTitle;
    }

    /**
     * Description of the product.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Description of the product.
     */
    public void setDescription(String newDesc) {
        this.description = (newDesc == null) ? "" : newDesc;
    }

    /**
     * The string of price, ex) USD 1.00
     * 
     * @return Formatted price.
     */
    public String getFormattedPrice() {
        return this.formattedPrice;
    }

    /**
     * Set formatted price by long type and locale to do formatting.
     */
    public void setPrice(long newPrice, Locale newLocale) {
        // With a null locale the formatted price, price and locale stay unchanged, and only a
        // warning is logged.
        if (newLocale == null) {
            Log.w(TAG, "setPrice() : failed to format price. Given locale is null.");

        } else {
            // Formats in the locale's currency. For example, setPrice(1200L, Locale.US) gives
            // "$1,200.00", and the price is stored as 1200.0.
            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(newLocale);
            this.formattedPrice = currencyFormatter.format(newPrice);

            this.price = newPrice;
            this.currencyLocale = newLocale;
        }
    }

    /**
     * Set formatted price by double type and locale to do formatting.
     */
    public void setPrice(double newPrice, Locale newLocale) {
        if (newLocale == null) {
            Log.w(TAG, "setPrice() : failed to format price. Given locale is null.");

        } else {
            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(newLocale);
            this.formattedPrice = currencyFormatter.format(newPrice);

            this.price = newPrice;
            this.currencyLocale = newLocale;
        }
    }

    /**
     * Set formatted price and try to parsing the price to number and locale.<br>
     * Try to parse the formatted price and set price and locale.
     */
    public void setFormattedPrice(String newPrice) {
        // Stored before the lookup, so the text is kept even when no locale matches or parsing
        // fails.
        this.formattedPrice = newPrice;

        // try to find an appropriate locale from this given formatted price.
        Locale locale = findLocale(this.formattedPrice);
        // When no currency symbol matches, the locale is cleared and the price becomes 0.0.
        if (locale != null) {
            // if new locale is found...
            this.currencyLocale = locale;

            try {
                // try to parse formatted price and change to number type.
                NumberFormat format = NumberFormat.getCurrencyInstance(this.currencyLocale);
                // Parsing uses the pattern of the first matching locale. Several locales can share
                // a symbol, so the result depends on the order of Locale.getAvailableLocales().
                Number numberObj = format.parse(this.formattedPrice);

                this.price = numberObj.doubleValue();

            } catch (ParseException e) {
                Log.w(TAG, "setFormattedPrice() : can't parse formatted price. locale : "
                        + this.currencyLocale);
                // The price falls back to 0.0, but the matched locale is kept.
                this.price = 0.0;
                e.printStackTrace();
            }

        } else {
            this.currencyLocale = null;
            this.price = 0.0;
        }
    }

    /**
     * Digital price of the product.
     */
    public double getPrice() {
        return this.price;
    }

    /**
     * The locale of the currency, or null if unknown.
     */
    public Locale getCurrencyLocale() {
        return this.currencyLocale;
    }

    /**
     * Returns the currency code as defined in ISO 4217.
     */
    public String getCurrencyCode() {
        // A locale given to setPrice must have a country with a currency, or Currency.getInstance
        // throws IllegalArgumentException here.
        return (this.currencyLocale != null) ? Currency.getInstance(this.currencyLocale).getCurrencyCode() : "";
    }

    /**
     * returns a local symbol for the currency.
     */
    public String getCurrencySymbol() {
        return (this.currencyLocale != null) ? Currency.getInstance(this.currencyLocale).getSymbol() : "";
    }

    /**
     * Try to find an appropriate locale from the given formatted price.
     * 
     * @param formattedPrice
     *            : formatted price. e.g.) $9000, 9000원
     * @return first matched locale.
     */
    private static Locale findLocale(String formattedPrice) {
        Locale appropriateLocale = null;

        // Locales without a supported country make Currency.getInstance throw. The catch below
        // skips them. A null price text also lands there for every locale, so the result is null.
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);
                String symbol = currency.getSymbol();

                // The symbol may be a prefix or a suffix. For example, "$9000" matches the first
                // locale whose symbol is "$".
                if (formattedPrice.endsWith(symbol) || formattedPrice.startsWith(symbol)) {
                    appropriateLocale = locale;
                    break;
                }

            } catch (Exception e) {}
        }

        return appropriateLocale;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject();
            jsonObj.put("identifier", this.productId);
            jsonObj.put("title", this.title);
            jsonObj.put("description", this.description);
            jsonObj.put("formatted_price", this.formattedPrice);

            // Currency fields are written only when a locale is known. "price" is always written
            // and is 0.0 when the price is unknown.
            if (this.getCurrencyLocale() != null) {
                jsonObj.put("currency_code", this.getCurrencyCode());
                jsonObj.put("currency_symbol", this.getCurrencySymbol());
                jsonObj.put("currency_language", this.currencyLocale.getLanguage());
                jsonObj.put("currency_country", this.currencyLocale.getCountry());
                jsonObj.put("currency_locale", this.currencyLocale.toString());
            }

            jsonObj.put("price", this.price);

        } catch (JSONException e) {
            Log.e(TAG, "toJSONObject() : export error.");
            jsonObj = null;
            e.printStackTrace();
        }

        return jsonObj;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = this.toJSONObject();
        String str = "null";
        if (jsonObject != null) {
            str = jsonObject.toString();
        }

        return str;
    }
}
