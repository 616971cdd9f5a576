// Stand-in for the Google Maps LatLngBounds model class, written for this app: a south-west/north-east box
// (a box whose east edge is west of its west edge crosses the 180th meridian).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Longitude span in degrees, east of the west edge. */
    double lngSpan() {
        double span = northeast.longitude - southwest.longitude;
        return span < 0 ? span + 360 : span;
    }

    public LatLng getCenter() {
        double lng = southwest.longitude + lngSpan() / 2;
        if (lng > 180) lng -= 360;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false;
        double d = point.longitude - southwest.longitude;
        if (d < 0) d += 360;
        return d <= lngSpan();
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds)) return false;
        LatLngBounds b = (LatLngBounds) o;
        return southwest.equals(b.southwest) && northeast.equals(b.northeast);
    }

    @Override public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
