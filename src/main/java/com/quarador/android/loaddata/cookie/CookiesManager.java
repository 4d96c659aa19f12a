/*
 * Keeps OkHttp cookies in a PersistentCookieStore built on the application context and hands them
 * back for each request URL. After each response that carries cookies, it also flattens every
 * stored cookie for that URL into one "name=value;" string. That string is kept in memory and in
 * the shared-preferences file named by LoadDataManagerFather.SP_NAME, so getCookieString can
 * return it even after a restart.
 */
package com.quarador.android.loaddata.cookie;

import android.content.Context;

import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.PreferenceUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookiesManager implements CookieJar {
   private String cookieString;
   private PersistentCookieStore cookieStore;
   private Context context;
   private static final String COOKIE_STRING_KEY = "cookieKey";
   public CookiesManager(Context context) {
        // With a null context no store is created, so saveFromResponse does nothing and
        // loadForRequest returns null.
        if( context != null ) {
            this.context = context.getApplicationContext() ;
            cookieStore = new PersistentCookieStore(context.getApplicationContext());
        }
   }
   @Override
     public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
         if(cookieStore!=null && cookies!=null && cookies.size()>0) {
             StringBuilder cookieStr = new StringBuilder() ;
               for (Cookie item : cookies) {
                 cookieStore.add(url, item);
               }
               // Rebuilds the string from everything the store holds for the URL, not just the new
               // cookies: stored a=1 plus new b=2 gives "a=1;b=2;".
               for (Cookie item : cookieStore.get(url)) {
                 cookieStr.append(item.name()).append("=").append(item.value()+";") ;
               }
             cookieString = cookieStr.toString()  ;
             if(cookieString!=null && !cookieString.isEmpty() && context!=null) {
                 PreferenceUtils.setPrefString(LoadDataManagerFather.SP_NAME,Context.MODE_PRIVATE, context,COOKIE_STRING_KEY,cookieString);
             }
         }
     }

     @Override
     public List<Cookie> loadForRequest(HttpUrl url) {
         return cookieStore == null?null :cookieStore.get(url);
     }

     /**
      * Prefers the in-memory string and otherwise falls back to the saved one, caching it in the
      * field; returns null when neither exists.
      */
     public String getCookieString() {
         String result = null ;
         if(cookieString!=null && !cookieString.isEmpty()) {
             result = cookieString ;
         } else if (context != null) {
             cookieString  = PreferenceUtils.getPrefString(LoadDataManagerFather.SP_NAME,Context.MODE_PRIVATE, context,COOKIE_STRING_KEY,null) ;
             result = cookieString ;
         }
         return result ;
     }
}
