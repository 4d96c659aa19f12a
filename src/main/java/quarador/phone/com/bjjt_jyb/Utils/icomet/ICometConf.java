/*
 * Public, mutable settings for an ICOMET connection: host, port held as a string, url, plus the
 * message callback, channel allocator and connection lifecycle callback.
 */
package quarador.phone.com.bjjt_jyb.Utils.icomet;

public class ICometConf {

    /**
     * ICOMET服务器域名地址
     */
    public String host;

    /**
     * ICOMET服务器域名端口号
     */
    public String port;

    /**
     * ICOMET服务器url地址
     */
    public String url;
    /**
     * ICOMET回调
     */
    public ICometCallback iCometCallback;

    /**
     * Channel的生成器
     */
    public ChannelAllocator channelAllocator;

    /**
     * 长链接生命周期回调
     */
    public IConnCallback iConnCallback;


}
