// Replacement for com.dream.library (not served by any registry): marks a view field filled by ViewUtils.inject, written from the app's calls.
package com.dream.library.utils.annotation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
