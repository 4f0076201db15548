package com.ralvatec.lays;

/**
 * ATFSDK FormObjectTypes
 * Values to match FormObject TYPE to their respective values, Simplifying Function Definition!
 */

public class FormObjectTypes {

    /**
     * FormObject switches on these codes. multiSelect has no case there, so Ready returns false
     * and Clear logs it as unknown.
     */
    public static final int input = 1;
    public static final int spinner = 10;
    public static final int valueSelector = 11;
    public static final int multiSelect = 12;
    public static final int choice = 20;
    public static final int image = 100;
    public static final int shelves = 200;
}
