// Stand-in for AMap (Gaode) com.amap.api.services.district.DistrictSearch, with no key and no
// service: searchDistrict answers from districts.txt beside it (中国 > provinces > cities >
// districts); the first area whose name starts with the keywords is the result.
package com.amap.api.services.district;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class DistrictSearch {
    private DistrictSearchQuery query;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public DistrictResult searchDistrict() throws IOException {
        DistrictResult result = new DistrictResult();
        DistrictItem hit = find(load(), query.getKeywords());
        if (hit != null) {
            result.getDistrict().add(hit);
        }
        return result;
    }

    private static DistrictItem find(DistrictItem item, String keywords) {
        if (item.getName().startsWith(keywords)) {
            return item;
        }
        for (DistrictItem sub : item.getSubDistrict()) {
            DistrictItem hit = find(sub, keywords);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Each line: province|city|district,district,... */
    private static DistrictItem load() throws IOException {
        DistrictItem country = new DistrictItem("中国");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DistrictSearch.class.getResourceAsStream("districts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.split("\\|");
                if (parts.length < 3) {
                    continue;
                }
                DistrictItem city = new DistrictItem(parts[1]);
                for (String name : parts[2].split(",")) {
                    city.getSubDistrict().add(new DistrictItem(name));
                }
                child(country, parts[0]).getSubDistrict().add(city);
            }
        }
        return country;
    }

    private static DistrictItem child(DistrictItem parent, String name) {
        for (DistrictItem sub : parent.getSubDistrict()) {
            if (sub.getName().equals(name)) {
                return sub;
            }
        }
        DistrictItem item = new DistrictItem(name);
        parent.getSubDistrict().add(item);
        return item;
    }
}
