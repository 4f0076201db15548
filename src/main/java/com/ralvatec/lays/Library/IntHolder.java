/*
 * Mutable int wrapper; code holding the same instance sees each change to value.
 */
package com.ralvatec.lays.Library;

public class IntHolder {
    public int value = 0;
    public IntHolder(int value){
        this.value = value;
    }
}
