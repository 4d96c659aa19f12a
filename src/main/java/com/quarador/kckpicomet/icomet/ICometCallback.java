/*
 * Callbacks for comet stream events: any arrived message, data payloads, error messages and format
 * errors.
 */
package com.quarador.kckpicomet.icomet;

import com.quarador.kckpicomet.icomet.message.Message;

public interface ICometCallback{

	public void onMsgArrived(Message msg);

	public void onDataMsgArrived(String data);

	public void onErrorMsgArrived(Message msg);
	public void onMsgFormatError();
}
