/*
 * Supplies a Channel on demand; handed to the comet client through ICometConf.
 */
package com.quarador.kckpicomet.icomet;

public interface ChannelAllocator {
	public Channel allocate();
}
