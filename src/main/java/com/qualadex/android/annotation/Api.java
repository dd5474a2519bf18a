package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where a model class is downloaded from: the API path, an optional query string ("a=1&b=2") and
 * the page size (0 or less: no paging parameters).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {

    String path();

    String params() default "";

    int limit() default 100;
}
