package quarador.phone.com.bjjt_jyb.Utils.icomet;

/**
 * Connection lifecycle hooks held in ICometConf.iConnCallback. Only onReconnect returns a value.
 */
public interface IConnCallback {
    /**
     * 当开始建立长链接时，调用
     */
    public void onSuccess();

    /**
     * 当建立长链接出错时, 调用
     */
    public void onFail(String msg);

    /**
     * 当建立链接成功, 断开链接时, 调用
     */
    public void onDisconnect();

    /**
     * 当正常结束链接时, 调用
     */
    public void onStop();

    /**
     * 当出现异常重新连接时, 调用
     *
     * @param reconnectCount 当前已经尝试重连次数
     */
    public boolean onReconnect(int reconnectCount);

    /**
     * 当重连成功时, 调用
     *
     * @param reconnectCount 当前已经尝试重连次数
     */
    public void onReconnectSuccess(int reconnectCount);
}
