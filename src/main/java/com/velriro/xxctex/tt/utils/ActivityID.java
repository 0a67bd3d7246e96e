/*
 * Enumerates three identifiers, OPEN_AD, GDT_AD and APP, with no fields or behaviour.
 */
package com.velriro.xxctex.tt.utils;

public enum ActivityID {
    OPEN_AD,
    GDT_AD,
    APP


}
