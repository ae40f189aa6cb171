// Replacement for com.dream.library (not served by any registry): marks a method wired as click listener by ViewUtils.inject, written from the app's calls.
package com.dream.library.utils.annotation.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
