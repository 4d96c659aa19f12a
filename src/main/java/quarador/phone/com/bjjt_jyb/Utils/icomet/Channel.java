/*
 * Plain holder for one ICOMET channel; all three fields are public and mutable, with no checks.
 */
package quarador.phone.com.bjjt_jyb.Utils.icomet;

public class Channel {
    /**
     * ICOMET后台分配的唯一channel标示
     */
    public int seq;
    /**
     * ICOMET后台分配的channel名称
     */
    public String cname;
    /**
     * ICOMET后台校验channel的权限的token
     */
    public String token;
}
