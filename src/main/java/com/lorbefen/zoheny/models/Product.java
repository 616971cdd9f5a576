package com.lorbefen.zoheny.models;

import java.util.ArrayList;

/**
 * A listing as the shop's API sends it. product_sell_type is "Rent" or "Sell"; delivery_time is
 * "pickup" or the number of the shipping choice; homefeatured and trendinglist are "Yes" or "No";
 * dates are M/D/YYYY.
 */
public class Product {
    public int id;
    public int category;
    public String title;
    public String description;
    public String product_sell_type;
    public float price;
    public float rent_rate;
    public float deposit;
    public float shipping_fee;
    public float weight;
    public String short_description;
    public String delivery_time;
    public String start_date;
    public String end_date;
    public int no_of_items;
    public int item_sold;
    public String dropoff;
    public String dropoff_street;
    public String dropoff_city;
    public String dropoff_zip;
    public String homefeatured;
    public String trendinglist;
    public String username;
    public String email;
    public String thumbnail;
    public ArrayList<String> aryProductImage = new ArrayList<String>();
    public ArrayList<Review> aryReview = new ArrayList<Review>();
}
