/*
 * Receiver for subscribed ICOMET messages, with one callback per kind: a Message, a format error
 * with no payload, an error Message, or a raw string.
 */
package quarador.phone.com.bjjt_jyb.Utils.icomet;

import com.quarador.kckpicomet.icomet.message.Message;

public interface ICometCallback {
    public void onMsgArrived(Message message);

    /**
     * 订阅下来的消息以audio/info格式的错误消息, 此时message格式错误.
     */
    public void onMsgFormatError();

    /**
     * 订阅下来的消息以audio/error格式的error消息
     */
    public void onErrorMsgArrived(Message message);

    /**
     * 订阅下来的消息以非audio/info, 非'audio/error'等为前缀的消息
     */
    public void onDataMsgArrived(String msg);
}
