/*
 * Connection lifecycle callbacks; onReconnect returns a boolean, and both reconnect methods
 * receive the retry count.
 */
package com.quarador.kckpicomet.icomet;

public interface IConnCallback {

	public void onSuccess();
	
	public void onStop();
	
	public boolean onReconnect(int retry);
	
	public void onFail(String ex);
	
	public void onDisconnect();
	
	public void onReconnectSuccess(int retry);
}
