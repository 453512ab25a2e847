/* Stand-in for the Tapjoy SDK's error value (com.tapjoy.TJError). */
package com.tapjoy;

public class TJError {
}
