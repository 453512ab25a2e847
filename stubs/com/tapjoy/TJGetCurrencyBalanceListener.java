/* Stand-in for the Tapjoy SDK's balance callback (com.tapjoy.TJGetCurrencyBalanceListener). */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
