/*
 * Firebase-mapped record of one punch-in on a coupon, holding the ids and display names of the
 * user, owner and coupon, plus the punch-in time and the used count after it. The public fields
 * and empty constructor let DataSnapshot.getValue build it. toMap returns the same values keyed by
 * field name.
 */
package com.garbezo.fichalo.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot keys without a matching field are ignored on read.
 */
@IgnoreExtraProperties
public class Punchin {

    public String punchinId;
    public String type;
    public String userId;
    public String ownerId;
    public String couponId;
    public String couponName;
    public String ownerName;
    public String userName;
    public String userPhotoUrl;
    public String punchinTime;
    public String usedAfterPunchin;

    public Punchin() {
        // Default constructor required for calls to DataSnapshot.getValue(Punchin.class)
    }

    public Punchin(String punchinId, String type, String userId, String ownerId, String couponId, String couponName, String ownerName, String userName, String userPhotoUrl, String punchinTime, String usedAfterPunchin) {
        super();
        this.punchinId = punchinId;
        this.type = type;
        this.userId = userId;
        this.ownerId = ownerId;
        this.couponId = couponId;
        this.couponName = couponName;
        this.ownerName = ownerName;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.punchinTime = punchinTime;
        this.usedAfterPunchin = usedAfterPunchin;
    }

    /**
     * Excluded so it is not stored as a property; every field goes in under its own name, and
     * HashMap keeps null values too.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("punchinId", punchinId);
        result.put("type", type);
        result.put("userId", userId);
        result.put("ownerId", ownerId);
        result.put("couponId", couponId);
        result.put("couponName", couponName);
        result.put("ownerName", ownerName);
        result.put("userName", userName);
        result.put("userPhotoUrl", userPhotoUrl);
        result.put("punchinTime", punchinTime);
        result.put("usedAfterPunchin", usedAfterPunchin);
        return result;
    }

}
