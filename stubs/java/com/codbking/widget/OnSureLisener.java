// Replacement for codbking PickTime (not served by any registry): called with the chosen date when 确定 is pressed, written from the app's calls.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
