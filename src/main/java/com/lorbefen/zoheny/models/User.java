package com.lorbefen.zoheny.models;

/**
 * A user's profile; country is an ISO country code and dob is M/D/YYYY.
 */
public class User {
    public int id;
    public String username;
    public String email;
    public String first_name;
    public String last_name;
    public String dob;
    public String zip;
    public String phone;
    public String country;
    public String state;
    public String city;
    public String address;
}
