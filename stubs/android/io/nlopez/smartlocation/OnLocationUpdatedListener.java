// Stand-in for io.nlopez.smartlocation (its artifact is served by no registry here): the listener
// that receives each location fix.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
