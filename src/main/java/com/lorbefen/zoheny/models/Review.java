/*
 * A product review, holding only its points.
 */
package com.lorbefen.zoheny.models;

public class Review {
    public int review_points;
}
