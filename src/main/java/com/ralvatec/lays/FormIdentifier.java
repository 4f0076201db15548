/*
 * Holds an integer form type set at construction and a completion flag that starts false.
 */
package com.ralvatec.lays;

public class FormIdentifier {

    public int type;
    public boolean complete = false;

    public FormIdentifier(int TYPE) {
        type = TYPE;
    }
}
