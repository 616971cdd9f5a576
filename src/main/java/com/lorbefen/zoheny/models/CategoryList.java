/*
 * A concrete list type holding Category items.
 */
package com.lorbefen.zoheny.models;

import java.util.ArrayList;

public class CategoryList extends ArrayList<Category> {
}
