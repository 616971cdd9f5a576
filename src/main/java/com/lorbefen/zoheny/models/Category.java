/*
 * A category from the API: its id and name.
 */
package com.lorbefen.zoheny.models;

public class Category {
    public int id;
    public String name;
}
