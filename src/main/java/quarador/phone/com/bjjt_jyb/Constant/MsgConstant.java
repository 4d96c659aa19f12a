/*
 * Holds one integer message code that other classes can share as a constant.
 */
package quarador.phone.com.bjjt_jyb.Constant;

public class MsgConstant {
    public static final int FINSHTAKEPHOTO = 0x1101;  //标记判断照相返回
}
