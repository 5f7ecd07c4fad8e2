/*
 * Callback that receives the IOStatusObject result of a server connection.
 */
package com.alnora.yndl.total.network;

public interface ServerConnectionReturn {
	public void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
