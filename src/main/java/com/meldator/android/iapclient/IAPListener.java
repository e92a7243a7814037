package com.meldator.android.iapclient;

/**
 * Receives the states of in-app purchasing.
 */
public interface IAPListener {

    // common messages of direct purchase ------------------------------------------

    /**
     * Direct Purchase library and IAP information are ready. <br>
     */
    public void initializationDidFinish();

    // messages of direct purchase -------------------------------------------------

    /**
     * Direct Purchasing information have arrived. <br>
     * 
     * @param products
     *            IAP information
     * @see <ul>
     *      <li>{@link IAPClient#requestProducts(java.util.ArrayList)}</li>
     *      </ul>
     */
    public void productsRequestDidFinish(IAPProduct[] products);

    /**
     * Request of product information failed <br>
     * It is called when failed to receive this information, or an error occurs
     * 
     * @see <ul>
     *      <li>{@link IAPClient#requestProducts(java.util.ArrayList)}</li>
     *      </ul>
     */
    public void productsRequestFailed();

    /**
     * The Purchase has completed<br>
     * 
     * @see <ul>
     *      <li>{@link IAPClient#requestPurchase(IAPPurchase)}</li>
     *      </ul>
     */
    public void purchaseDidComplete(IAPPayment payment);

    /**
     * Purchase restore completed<br>
     * 
     * @see <ul>
     *      <li>{@link IAPClient#restorePurchases()}</li>
     *      </ul>
     */
    public void purchaseDidRestore(IAPPayment payment);

    /**
     * There was a failure while direct purchasing
     */
    public void purchaseDidFail(IAPPurchase purchase);

    /**
     * A purchase was refunded <br>
     */
    public void purchaseDidRefund(IAPPayment payment);

    /**
     * Completed send results of direct purchase to the other party<br>
     * 
     * @see <ul>
     *      <li>{@link IAPClient#finishPayment(IAPPayment)}</li>
     *      </ul>
     */
    public void paymentDidFinish(IAPPayment payment);

    /**
     * There was an error while sending results<br>
     * 
     * @see <ul>
     *      <li>{@link IAPClient#finishPayment(IAPPayment)}</li>
     *      </ul>
     */
    public void paymentFinishDidFail(IAPPayment payment);

}
