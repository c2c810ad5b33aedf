/*
 * One-method callback carrying three amount strings plus a flag saying which case produced them.
 */
package com.teltetix.inventivehr.listener;

/** Reports the claim totals after a row edit (fromEdit true) or a removed row's own amounts (false). */
public interface AmountUpdateListener {
    void onAmountsChanged(String total, String claim, String contribution, boolean fromEdit);
}
