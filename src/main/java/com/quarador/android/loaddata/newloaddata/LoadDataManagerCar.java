package com.quarador.android.loaddata.newloaddata;

import android.content.Context;

/**
 * A second request manager with the same calls as {@link LoadDataManager4}, for the photo,
 * video, voice and OCR traffic of the accident screens: its own session-retry count and cookie
 * id, the shared settings.
 */
public class LoadDataManagerCar extends LoadDataManager4 {

    private static LoadDataManagerCar loadDataManagerCar = null;

    public static LoadDataManagerCar getInstance(Context context) {
        if (loadDataManagerCar == null) {
            synchronized (LoadDataManagerCar.class) {
                loadDataManagerCar = new LoadDataManagerCar(context.getApplicationContext());
            }
        }
        return loadDataManagerCar;
    }

    public LoadDataManagerCar(Context context) {
        super(context);
    }
}
