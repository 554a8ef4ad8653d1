// Stand-in for CityPickerView's (com.lljjcoder.citypickerview) area model, read by Gson from the app's
// assets/area.json, which has this shape (names only, provinces -> cities -> districts):
// {"dataList": [
//   {"name": "广东省", "cityList": [
//     {"name": "广州市", "districtList": [{"name": "天河区"}, {"name": "越秀区"}]}
//   ]}
// ]}
// A city without districts has an empty (or no) districtList.
package com.lljjcoder.citypickerview.model;

import java.util.ArrayList;
import java.util.List;

public class JsonArea {
    public List<Province> dataList = new ArrayList<>();

    public static class Province {
        public String name;
        public List<City> cityList = new ArrayList<>();
    }

    public static class City {
        public String name;
        public List<District> districtList = new ArrayList<>();
    }

    public static class District {
        public String name;
    }
}
