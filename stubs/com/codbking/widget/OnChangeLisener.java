// Stand-in for the codbking date picker's com.codbking.widget.OnChangeLisener: hears each change
// of the date shown.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
