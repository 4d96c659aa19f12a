/*
 * Hands out one Otto Bus, created at class load, so every caller posts and subscribes on the same
 * instance.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import com.squareup.otto.Bus;

/*
 * 提供消息处理广播单例
 */
public class BusInstance {

    static Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
