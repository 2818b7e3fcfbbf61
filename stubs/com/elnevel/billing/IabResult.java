/*
 * Stand-in for Google Play billing's result of a billing call: a response code and a message.
 */
package com.elnevel.billing;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isFailure() {
		return mResponse != 0;
	}

	@Override
	public String toString() {
		return mMessage + " (response: " + mResponse + ")";
	}
}
