/*
 * Comet server host and receive port, both strings, that ICometManager copies into its config.
 */
package com.quarador.kckpicomet;

public class URLConstant 
{
	public static final String HOST = "icomet-server.example";
	public static final String REC_PORT = "9100";
	
}
