/*
 * Plain holder for a channel's name, token and sequence number.
 */
package com.quarador.kckpicomet.icomet;

public class Channel {
	public String cname;
	public String token;
	public int seq;
}
