// Stand-in for io.nlopez.smartlocation (its artifact is served by no registry here): how precise a
// fix is asked for.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH, MEDIUM, LOW
}
