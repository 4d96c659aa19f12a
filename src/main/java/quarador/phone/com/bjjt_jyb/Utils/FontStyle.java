/*
 * Returns the typeface chosen by the global font setting: 1 gives the kaiTi field, 2 gives the
 * Song typeface, and any other value gives null.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;
import android.graphics.Typeface;

import com.quarador.android.Global;

/**
 * 字体样式
 * 
 */

public class FontStyle {
	private Context context;
	public FontStyle(Context context) {
		this.context=context;
	}
	private Typeface kaiTi;
	private Typeface songTi;
	
	
	public Typeface getKaiTiSytleInstance(){
	return kaiTi;
		
	}

	public Typeface getTypeface() {
		int val= Global.getInstance().getFontType();
		if (val == 1) {
		    return getKaiTiSytleInstance();
		}else if(val == 2){
			return getSongTiSytleInstance();
		}
		return null;	
	}
	
	
	
	/**
	 * Loads the font from assets on the first call and caches it for this FontStyle instance.
	 */
	public Typeface getSongTiSytleInstance(){
		if (songTi == null) {
			songTi = Typeface.createFromAsset(context.getAssets(), "fonts/ZHONGSONG.TTF");
		}
		
		return songTi;
	}
}
