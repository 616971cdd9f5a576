// Stand-in for the Google Maps Circle, written for this app: a circle the map keeps (nothing is drawn).
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private double radius;
    private final float strokeWidth;
    private int strokeColor;
    private final int fillColor;

    /**
     * Unlike the Maps SDK Circle, this one cannot change its center, stroke width or fill colour
     * after creation.
     */
    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
}
