/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvatec.lays;

public class Constants {

}
