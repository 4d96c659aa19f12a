/*
 * Holds shared string constants: keys for a video's path and title, plus an action string.
 */
package weex;

public class WeexVideoValue {

    //视频路径
    public static final String VIDEO_URL_KEY    = "videoUrlKey";
    //视频标题
    public static final String VIDEO_TITLE_KEY  = "videoTitleKey";

    public static final String VIDEO_ACTION     = "com.quarador.weex.stander.videoActivity";
}
