// Stand-in for Paper 1.21.1 (org.bukkit.Vibration).
package org.bukkit;

/**
 * Has no getters, unlike Paper's getDestination and getArrivalTime.
 */
public class Vibration {
    private final Destination destination;
    private final int arrivalTime;

    public Vibration(Destination destination, int arrivalTime) {
        this.destination = destination;
        this.arrivalTime = arrivalTime;
    }

    public interface Destination {
        class LocationDestination implements Destination {
            private final Location location;

            public LocationDestination(Location location) { this.location = location; }

            public Location getLocation() { return location; }
        }
    }
}
