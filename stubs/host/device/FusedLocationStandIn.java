// Stand-in for Google Play services' location host under Robolectric, where no machine has Play
// services and the fused client's task never completes: this shadow of play-services-location's
// FusedLocationProviderClient answers getLastLocation with Android's LocationManager last known GPS
// fix, null where the device has none. Registered in src/test/resources/robolectric.properties.
package device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class FusedLocationStandIn {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
