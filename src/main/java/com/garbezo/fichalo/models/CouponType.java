/*
 * Firebase-mapped record describing a kind of coupon: its owner, name, price, units and duration,
 * all as strings, with toMap mirroring the fields by name.
 */
package com.garbezo.fichalo.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class CouponType {

    public String counponTypeId;
    public String ownerId;
    public String owner;
    public String name;
    public String price;
    public String units;
    public String duration;

    public CouponType() {
        // Default constructor required for calls to DataSnapshot.getValue(CouponType.class)
    }

    /**
     * The couponTypeId argument goes into counponTypeId, whose spelling is also the database
     * property name.
     */
    public CouponType(String couponTypeId, String ownerId, String owner, String name, String price, String units, String duration) {
        super();
        this.counponTypeId = couponTypeId;
        this.ownerId = ownerId;
        this.owner = owner;
        this.name = name;
        this.price = price;
        this.units = units;
        this.duration = duration;
    }

    /**
     * Keys repeat the field names, counponTypeId included, so data written from this map reads
     * back into the same fields through getValue.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("counponTypeId", counponTypeId);
        result.put("ownerId", ownerId);
        result.put("owner", owner);
        result.put("name", name);
        result.put("price", price);
        result.put("units", units);
        result.put("duration", duration);

        return result;
    }
}
