// Stand-in for AMap (Gaode) com.amap.api.services.district.DistrictResult: the matching areas.
package com.amap.api.services.district;

import java.util.ArrayList;

public class DistrictResult {
    private final ArrayList<DistrictItem> district = new ArrayList<>();

    public ArrayList<DistrictItem> getDistrict() {
        return district;
    }
}
