/*
 * A concrete list type holding Product items.
 */
package com.lorbefen.zoheny.models;

import java.util.ArrayList;

public class ProductsList extends ArrayList<Product> {
}
