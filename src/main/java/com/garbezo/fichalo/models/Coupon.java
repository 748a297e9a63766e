/*
 * Firebase-mapped record of one issued coupon, with every value, counts included, stored as a
 * string. The public fields and empty constructor let DataSnapshot.getValue fill it, and toMap
 * returns the same fields keyed by name. getIntUsed and getIntUnits parse the counts on demand,
 * and hasLastPunchin compares them.
 */
package com.garbezo.fichalo.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Stored keys with no matching field are skipped when a snapshot is mapped.
 */
@IgnoreExtraProperties
public class Coupon {

    public String couponId;
    public String userId;
    public String userName;
    public String userPhotoUrl;
    public String ownerId;
    public String ownerName;
    public String name;
    public String price;
    public String units;
    public String duration;
    public String used;
    public String orderDate;
    public String expirationDate;

    public Coupon() {
        // Default constructor required for calls to DataSnapshot.getValue(Coupon.class)
    }

    public Coupon(String couponId, String userId, String userName, String userPhotoUrl, String ownerId, String ownerName, String name, String price, String units, String duration, String used, String orderDate, String expirationDate) {
        super();
        this.couponId = couponId;
        this.userId = userId;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.name = name;
        this.price = price;
        this.units = units;
        this.duration = duration;
        this.used = used;
        this.orderDate = orderDate;
        this.expirationDate = expirationDate;
    }

    /**
     * Excluded so Firebase does not store toMap as a property; the keys equal the field names, so
     * a map written from here reads back into the same fields.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("couponId", couponId);
        result.put("userId", userId);
        result.put("userName", userName);
        result.put("userPhotoUrl", userPhotoUrl);
        result.put("ownerId", ownerId);
        result.put("ownerName", ownerName);
        result.put("name", name);
        result.put("price", price);
        result.put("units", units);
        result.put("duration", duration);
        result.put("used", used);
        result.put("orderDate", orderDate);
        result.put("expirationDate", expirationDate);

        return result;
    }

    /**
     * Parses used as a decimal integer; a null or non-numeric value throws NumberFormatException.
     */
    public Integer getIntUsed() {
        return Integer.valueOf(used);
    }
    public Integer getIntUnits() {
        return Integer.valueOf(units);
    }

    /**
     * True when exactly one unit is left: with units "5" and used "4" it gives 4 == 5-1. The
     * subtraction unboxes the right side, so the values are compared, not Integer identities.
     */
    public Boolean hasLastPunchin() {
        return this.getIntUsed() == this.getIntUnits()-1;
    }
}
