/*
 * Settings handed to ICometClient.prepare: server host, port, stream path, both callback sets and
 * the channel allocator.
 */
package com.quarador.kckpicomet.icomet;

public class ICometConf {
	public String host;
	public String port;
	public String url;
	
	public IConnCallback iConnCallback;
	public ICometCallback iCometCallback;
	public ChannelAllocator channelAllocator;
}
