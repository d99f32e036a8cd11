/*
 * Builds nested lists of region names and entries from the JSON assets province.json, city.json
 * and, in three-level mode, county.json, all inside the constructor. Provinces are parsed first,
 * then each province's code is looked up in the city JSON in province order, and in three-level
 * mode each city's code is looked up in the county JSON. Index i of provinces therefore lines up
 * with cities.get(i), and cities.get(i).get(j) lines up with counties.get(i).get(j). Any exception
 * ends only the parse step in progress and is printed, leaving the lists filled up to that point.
 */
package com.yl.database.util;

import android.content.Context;

import com.yl.database.R;
import com.yl.database.entity.CityEntry;
import com.yl.database.entity.CountyEntry;
import com.yl.database.entity.Province;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionLoader {
    private Context context;
    /**
     * Passed to the constructor as level; any value other than these two loads nothing and leaves
     * every list empty.
     */
    public static int MODE_TWO_LEVEL = 2;
    public static int MODE_THREE_LEVEL = 3;
    /**
     * Filled together with provinces, so index i names the same province in both lists.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<Province> provinces = new ArrayList<>();
    /**
     * Outer index is the province index; each inner list holds that province's city names in JSON
     * order.
     */
    private ArrayList<List<String>> cityNames = new ArrayList<>();
    private ArrayList<List<CityEntry>> cities = new ArrayList<>();
    /**
     * Indexed as [province][city][county], matching the entries in counties.
     */
    private ArrayList<List<List<String>>> countyNames = new ArrayList<>();
    private ArrayList<List<List<CountyEntry>>> counties = new ArrayList<>();

    public RegionLoader(Context context, int level) {
        this.context = context;
        if (level == MODE_THREE_LEVEL) {
            loadThreeLevels();
        } else if (level == MODE_TWO_LEVEL) {
            loadTwoLevels();
        }
    }

    /**
     * Returns the field itself, so callers that change the list change this loader's state.
     */
    public ArrayList<String> getProvinceNames() {
        return this.provinceNames;
    }

    public ArrayList<List<String>> getCityNames() {
        return this.cityNames;
    }

    public ArrayList<List<List<String>>> getCountyNames() {
        return this.countyNames;
    }

    public ArrayList<List<List<CountyEntry>>> getCounties() {
        return this.counties;
    }

    public ArrayList<List<CityEntry>> getCities() {
        return this.cities;
    }

    public ArrayList<Province> getProvinces() {
        return this.provinces;
    }

    /**
     * Each city list here starts with an unlimited entry, so real cities begin at index 1 and no
     * county data is read.
     */
    private void loadTwoLevels() {
        String jsonProvince = AssetReader.readAsset(this.context, "province.json");
        parseProvinces(jsonProvince);
        String jsonCities = AssetReader.readAsset(this.context, "city.json");
        parseCities(jsonCities);
    }

    /**
     * The order matters because parseCities and parseCounties loop over the lists built by the
     * step before. Cities get no unlimited entry here, so every county lookup uses a code taken
     * from city.json.
     */
    private void loadThreeLevels() {
        String jsonProvince = AssetReader.readAsset(this.context, "province.json");
        parseProvinces(jsonProvince);
        String jsonCities = AssetReader.readAsset(this.context, "city.json");
        parseCitiesWithoutAll(jsonCities);
        String jsonCounties = AssetReader.readAsset(this.context, "county.json");
        parseCounties(jsonCounties);
    }

    /**
     * Expects a JSON array of objects that each have name and code keys. A missing key or a
     * non-object element throws, which stops the loop, so later provinces are dropped and earlier
     * ones are kept.
     */
    private void parseProvinces(String jsonString) {
        try {
            JSONArray provinceArray = new JSONArray(jsonString);
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject object = provinceArray.optJSONObject(i);
                String provinceName = object.getString("name");
                String provinceCode = object.getString("code");
                this.provinceNames.add(provinceName);
                this.provinces.add(new Province(provinceCode, provinceName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object that maps each province code to an array of objects with name and
     * code. For example, a first province mapped to two cities gives cityNames.get(0) =
     * [unlimited, first, second]. If a province code is absent, getJSONArray throws and every
     * later province gets no city list.
     */
    private void parseCities(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            for (int j = 0; j < this.provinces.size(); j++) {
                JSONArray cityArray = object.getJSONArray(this.provinces.get(j).getCode());
                List<CityEntry> cityEntries = new ArrayList<>();
                List<String> cityNameList = new ArrayList<>();
                String provinceCode = this.provinces.get(j).getCode();
                // Leading "unlimited" entry carries the province's own code
                cityEntries.add(new CityEntry(provinceCode, this.context.getResources().getString(R.string.unlimited)));
                cityNameList.add(this.context.getResources().getString(R.string.unlimited));
                for (int i = 0; i < cityArray.length(); i++) {
                    JSONObject cityObj = cityArray.optJSONObject(i);
                    String cityName = cityObj.getString("name");
                    String cityCode = cityObj.getString("code");
                    cityEntries.add(new CityEntry(cityCode, cityName));
                    cityNameList.add(cityName);
                }
                this.cities.add(cityEntries);
                this.cityNames.add(cityNameList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as parseCities without the leading unlimited entry. A province mapped to an
     * empty array gets an empty list, which later yields no county lists for it.
     */
    private void parseCitiesWithoutAll(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            for (int j = 0; j < this.provinces.size(); j++) {
                JSONArray cityArray = object.getJSONArray(this.provinces.get(j).getCode());
                List<CityEntry> cityEntries = new ArrayList<>();
                List<String> cityNameList = new ArrayList<>();
                for (int i = 0; i < cityArray.length(); i++) {
                    JSONObject cityObj = cityArray.optJSONObject(i);
                    String cityName = cityObj.getString("name");
                    String cityCode = cityObj.getString("code");
                    cityEntries.add(new CityEntry(cityCode, cityName));
                    cityNameList.add(cityName);
                }
                this.cities.add(cityEntries);
                this.cityNames.add(cityNameList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, if a province's first city maps to three counties, counties.get(i).get(0) holds
     * four entries, and entry 0 is unlimited with that city's code.
     */
    private void parseCounties(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            for (int i = 0; i < this.cities.size(); i++) {
                List<List<CountyEntry>> countyEntryLists = new ArrayList<>();
                List<List<String>> countyNameLists = new ArrayList<>();
                for (int j = 0; j < this.cities.get(i).size(); j++) {
                    List<CountyEntry> countyEntries = new ArrayList<>();
                    List<String> countyNameList = new ArrayList<>();
                    String cityCode = this.cities.get(i).get(j).getCode();
                    // Leading "unlimited" entry carries the city's own code
                    countyEntries.add(new CountyEntry(cityCode, this.context.getResources().getString(R.string.unlimited)));
                    countyNameList.add(this.context.getResources().getString(R.string.unlimited));
                    // A missing city code throws here and ends the whole county parse, so the
                    // current province gets no county list.
                    JSONArray countyArray = object.getJSONArray(cityCode);
                    for (int k = 0; k < countyArray.length(); k++) {
                        // Uses getJSONObject, so a non-object element throws and ends the parse.
                        JSONObject countyObj = countyArray.getJSONObject(k);
                        String countyName = countyObj.getString("name");
                        String countyCode = countyObj.getString("code");
                        countyEntries.add(new CountyEntry(countyCode, countyName));
                        countyNameList.add(countyName);
                    }
                    countyEntryLists.add(countyEntries);
                    countyNameLists.add(countyNameList);
                }
                // Appended only after all of the province's cities are done, so the outer lists
                // never hold a half-built province.
                this.counties.add(countyEntryLists);
                this.countyNames.add(countyNameLists);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
