/*
 * Single-method contract whose implementations return a Channel on each call.
 */
package quarador.phone.com.bjjt_jyb.Utils.icomet;

public interface ChannelAllocator {
    /**
     * Channel分配的实现接口，开发者必须实现.
     * 分配的Channel必须为合法的Channel, 即已经在ICOMET后台已经入库.
     */
    public Channel allocate();
}
