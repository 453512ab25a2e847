/* Stand-in for the Tapjoy SDK's purchase/reward request (com.tapjoy.TJActionRequest). */
package com.tapjoy;

public interface TJActionRequest {
}
