// Replacement for codbking PickTime (not served by any registry): the picker type the app asks for (year-month-day), written from the app's calls.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD
}
