package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's parsed server answer: only the response code.
 */
public class ResponseData {
	public int responseCode;
}
