/*
 * Declares three no-argument operations, to start, stop and clear, for implementing classes to
 * supply.
 */
package com.alnora.yndl.service;

public interface LocationInterface {
	public void startLocation();
	public void stopLocation();
	public void clearLocation();
}
