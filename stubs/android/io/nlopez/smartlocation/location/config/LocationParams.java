// Stand-in for io.nlopez.smartlocation (its artifact is served by no registry here): the settings
// of a location request.
package io.nlopez.smartlocation.location.config;

public class LocationParams {

    public static final LocationParams NAVIGATION = new Builder().setAccuracy(LocationAccuracy.HIGH).build();

    private final LocationAccuracy accuracy;

    private LocationParams(LocationAccuracy accuracy) {
        this.accuracy = accuracy;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    public static class Builder {
        private LocationAccuracy accuracy = LocationAccuracy.MEDIUM;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(accuracy);
        }
    }
}
