/*
 * Memberless marker annotation, kept in source only and discarded when compiling.
 */
package com.tornerio.paoke.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {}
