package com.android.vending.billing;

/**
 * Stand-in for Google Play's billing service interface. Only the type of a field of RunTheLand.
 */
public interface IInAppBillingService {
}
