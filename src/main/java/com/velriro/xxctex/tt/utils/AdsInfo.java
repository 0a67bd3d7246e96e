/*
 * Declares the same three constants as ActivityID, OPEN_AD, GDT_AD and APP, as a separate type.
 */
package com.velriro.xxctex.tt.utils;

public enum AdsInfo {
    OPEN_AD,
    GDT_AD,
    APP

}
