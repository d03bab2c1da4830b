/*
 * Carries optional user targeting data (gender, age, pay, coordinates and a custom string) and
 * converts it to and from a JSON string. An unset field is null, or -1000 for a coordinate. toJson
 * writes only the fields that are set, and fromJson restores missing coordinates to -1000, so
 * round trips keep unset values unset. equals and hashCode cover the same five fields.
 */
package com.mobvista.msdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobVistaUser {

    /**
     * Gender, age and pay are boxed so that null can mean never set, and toJson leaves null fields
     * out. The setters take int, so once a value is set it cannot be cleared back to null.
     */
    private Integer gender;

    private Integer age;

    private Integer pay;

    /**
     * Stays null until setLat, setLng or fromJson creates it, so toJson writes no gps object for a
     * user that never had a coordinate.
     */
    private Gps gps;

    private String custom;

    public MobVistaUser() {
    }

    /**
     * Returns null for a null user. Otherwise it adds each set field to a JSONObject. org.json
     * rejects NaN or infinite doubles with a JSONException; that exception is printed, and the
     * fields added before it are kept.
     */
    public static String toJson(MobVistaUser user) {
        if (user == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            if (user.gender != null) {
                json.put("gender", user.gender);
            }
            if (user.age != null) {
                json.put("age", user.age);
            }
            if (user.pay != null) {
                json.put("pay", user.pay);
            }
            // A Gps whose two coordinates are both -1000 still adds an empty object. For example,
            // after setLat(-1000) alone the result is {"gps":{}}.
            if (user.gps != null) {
                JSONObject gps = new JSONObject();
                // -1000 marks a coordinate that was never set
                if (user.gps.getLatitude() != -1000) {
                    gps.put("lat", user.gps.getLatitude());
                }
                if (user.gps.getLongitude() != -1000) {
                    gps.put("lng", user.gps.getLongitude());
                }
                json.put("gps", gps);
            }
            if (!TextUtils.isEmpty(user.custom)) {
                json.put("custom", user.custom);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An object with nothing in it returns null rather than "{}", so a user with no fields set
        // serializes the same way as a null user.
        if (json.length() == 0) {
            return null;
        }
        return json.toString();
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Creates the Gps on first use with both coordinates at -1000. Setting only the longitude
     * therefore leaves the latitude at the sentinel, and toJson writes just "lng".
     */
    public void setLng(double lng) {
        if (gps == null) {
            gps = new Gps();
        }
        this.gps.setLongitude(lng);
    }

    public void setLat(double lat) {
        if (gps == null) {
            gps = new Gps();
        }
        this.gps.setLatitude(lat);
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    /**
     * Returns null for a null or empty string. Malformed JSON throws in the JSONObject constructor
     * before the user is created, so that also returns null. Otherwise only keys present in the
     * input are copied, through optInt and optString; a non-numeric age such as "abc" becomes 0.
     */
    public static MobVistaUser fromJson(String json) {
        MobVistaUser mobVistaUser = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                mobVistaUser = new MobVistaUser();
                if (jsonObject.has("age")) {
                    mobVistaUser.setAge(jsonObject.optInt("age"));
                }
                if (jsonObject.has("gender")) {
                    mobVistaUser.setGender(jsonObject.optInt("gender"));
                }
                if (jsonObject.has("pay")) {
                    mobVistaUser.setPay(jsonObject.optInt("pay"));
                }
                if (jsonObject.has("custom")) {
                    mobVistaUser.setCustom(jsonObject.optString("custom"));
                }

                // A missing lat or lng defaults to -1000, the same sentinel toJson skips, so an
                // absent coordinate stays absent after a round trip.
                JSONObject gpsObject = jsonObject.optJSONObject("gps");
                if (gpsObject != null) {
                    Gps gps =new Gps();
                    gps.setLatitude(gpsObject.optDouble("lat", -1000.0));
                    gps.setLongitude(gpsObject.optDouble("lng", -1000.0));
                    mobVistaUser.gps=gps;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mobVistaUser;
    }

    public static final class Gps {
        private double latitude = -1000;
        private double longitude = -1000;

        public Gps() {
        }

        public final double getLatitude() {
            return latitude;
        }

        public final void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public final double getLongitude() {
            return longitude;
        }

        public final void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. That matches
         * hashCode, which hashes the raw bits, so equal objects get equal hashes.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Gps gps = (Gps) o;

            if (Double.compare(gps.latitude, latitude) != 0) return false;
            return Double.compare(gps.longitude, longitude) == 0;

        }

        @Override
        public final int hashCode() {
            int result;
            long temp;
            // Each 64-bit double is folded into 32 bits by XORing its high and low halves, and the
            // two results are combined with the usual multiplier of 31.
            temp = Double.doubleToLongBits(latitude);
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public final String toString() {
            return "GPS{" +
                    "lat=" + latitude +
                    ", lng=" + longitude +
                    '}';
        }
    }

    /**
     * Compares the five fields in a null-aware way: two users are equal when the same fields are
     * set to equal values. hashCode uses the same fields, so it stays consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobVistaUser entries = (MobVistaUser) o;

        if (gender != null ? !gender.equals(entries.gender) : entries.gender != null) return false;
        if (age != null ? !age.equals(entries.age) : entries.age != null) return false;
        if (pay != null ? !pay.equals(entries.pay) : entries.pay != null) return false;
        if (gps != null ? !gps.equals(entries.gps) : entries.gps != null) return false;
        return custom != null ? custom.equals(entries.custom) : entries.custom == null;

    }

    @Override
    public int hashCode() {
        int result = gender != null ? gender.hashCode() : 0;
        result = 31 * result + (age != null ? age.hashCode() : 0);
        result = 31 * result + (pay != null ? pay.hashCode() : 0);
        result = 31 * result + (gps != null ? gps.hashCode() : 0);
        result = 31 * result + (custom != null ? custom.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MobVistaUser{" +
                "gender=" + gender +
                ", age=" + age +
                ", pay=" + pay +
                ", gps=" + gps +
                ", custom='" + custom + '\'' +
                '}';
    }
}
