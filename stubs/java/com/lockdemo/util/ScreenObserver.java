// Replacement for the gesture-lock demo module's ScreenObserver (never published): the app only declares a field of this type.
package com.lockdemo.util;

public class ScreenObserver {
}
