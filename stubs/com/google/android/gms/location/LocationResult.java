// Stand-in for Google Play services' LocationResult: a list of locations, the newest last.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

	private final List<Location> locations;

	private LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	public static LocationResult create(List<Location> locations) {
		List<Location> copy = locations == null ? new ArrayList<Location>() : new ArrayList<>(locations);
		return new LocationResult(Collections.unmodifiableList(copy));
	}

	/** The last location of the list, or null when it is empty. */
	public Location getLastLocation() {
		return locations.isEmpty() ? null : locations.get(locations.size() - 1);
	}

	public List<Location> getLocations() {
		return locations;
	}
}
