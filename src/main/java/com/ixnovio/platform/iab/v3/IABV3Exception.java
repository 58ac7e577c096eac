/*
 * Checked exception that keeps a response code and message in its own public fields, not in the
 * superclass.
 */
package com.ixnovio.platform.iab.v3;

public class IABV3Exception extends Exception {
	private static final long serialVersionUID = 5124269356870952682L;

	public int response;
	public String message;

	public IABV3Exception(int res, String mes) {
		response = res;
		message = mes;
	}
}
