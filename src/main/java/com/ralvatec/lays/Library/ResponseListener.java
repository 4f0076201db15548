/*
 * Callback base with empty overloads; subclasses override only the one their caller invokes.
 */
package com.ralvatec.lays.Library;

import android.location.Location;

public class ResponseListener {
    public void Response() { }
    public void Response(String data) { }
    public void Response(boolean response) { }
    public void Response(Location location){}
}
