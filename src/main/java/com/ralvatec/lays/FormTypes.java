package com.ralvatec.lays;

/**
 * ATFSDK FormTypes
 * Extra Enumerator Defining Type of Form or Element of Interest
 */

public class FormTypes {

    /**
     * Zero, the same as an unset int field.
     */
    public static final int solo = 0;
}
