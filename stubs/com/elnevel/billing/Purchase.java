/*
 * Stand-in for Google Play billing's record of a purchase. The billing stand-in never makes one.
 */
package com.elnevel.billing;

public class Purchase {
	private String mSku;

	public String getSku() {
		return mSku;
	}
}
