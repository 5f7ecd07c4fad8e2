/*
 * Callback that receives a server connection result as an untyped Object.
 */
package com.alnora.yndl.total.network;

public interface ServerConnectionReturn2 {
	public void ServerConnectionReturn2(Object ioStatusObject);
}
