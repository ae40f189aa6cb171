// Replacement for codbking PickTime (not served by any registry): called when the date in DatePickDialog changes, written from the app's calls.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
