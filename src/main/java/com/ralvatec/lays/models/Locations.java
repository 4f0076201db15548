/*
 * Holds points drawn on the map as plain mutable values: each Locations.Data keeps a latitude, a
 * longitude, a numeric id and an integer status, with no checks on any of them.
 */
package com.ralvatec.lays.models;

public class Locations {

    /**
     * One point drawn on the map.
     */
    public static class Data {
        private double latitude;
        private double longitude;
        private long id;
        /**
         * Stored and returned unchanged; any meaning of its values is up to the callers.
         */
        private int status;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
