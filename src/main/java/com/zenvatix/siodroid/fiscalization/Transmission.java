package com.zenvatix.siodroid.fiscalization;

/**
 * A transmission of a paid ticket to the fiscal service (Belgium engine) and how it went: OK and
 * WARNING (accepted with a remark) count as done, ERROR as not sent.
 */
public class Transmission {

	public enum Status { OK, WARNING, ERROR }
}
