/*
 * Holds a country's code, name and coordinates and loads the bundled country list from the
 * countries.json asset. The JSON array is read into a string, each object is mapped through
 * CountryByCodeLambda into a list, and any failure is logged and passed to an optional callback,
 * leaving the result null.
 */
package com.dorderio.app.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.dorderio.app.utilities.UtilsKt;
import com.google.gson.annotations.SerializedName;


import app.search.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import com.dorderio.core.util.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Country {

    /**
     * Gson fills these fields from the JSON keys named in the annotations.
     */
    @SerializedName("code")
    private final String code;
    @SerializedName("name")
    private final String name;
    @SerializedName("lat")
    private final double lat;
    @SerializedName("lon")
    private final double lon;

    /**
     * Coordinates are 0.0 for a country built this way.
     */
    public Country(String code, String name) {
        this.code = code;
        this.name = name;
        this.lat = 0.0;
        this.lon = 0.0;
    }

    public final String getCode() {
        return code;
    }

    public final double getLat() {
        return lat;
    }

    public final double getLon() {
        return lon;
    }


    public final String getName() {
        return name;
    }

    /**
     * The countries of the bundled list; the mask's bit 4 drops the error callback.
     */
    public static ArrayList<Country> getAll(Context context, Function1<? super Throwable, Unit> onError, int mask) {
        // Forwards all three arguments unchanged, so the result may be null as well.
        return Companion.getAll$default(context, onError, mask);
    }

    public static final class Companion {

        /**
         * Returns null when the context is null, when the asset is missing, or when parsing fails.
         * Bit 4 of mask is a default-argument mask that sets the error callback to null.
         */
        public static ArrayList getAll$default(Context context, Function1 onError, int mask) {

            ArrayList countries = null;
            if ((mask & 4) != 0) {
                onError = null;
            }
            if (context != null) {
                try {
                    AssetManager assets = context.getAssets();
                    if (assets != null) {
                        // A missing asset makes open throw, which the catch below turns into a
                        // null result.
                        InputStream inputStream = assets.open("countries.json");
                        if (inputStream != null) {
                            JSONArray countriesJson = new JSONArray(AppUtils.readStream(inputStream, true));
                            ArrayList countryArrayList = new ArrayList<>();
                            CountryByCodeLambda toCountry = new CountryByCodeLambda(countryArrayList, false);
                            UtilsKt.mapObjectsTo(countriesJson, countryArrayList, toCountry);
                            // The list is assigned only after mapping finishes, so a failure
                            // partway returns null rather than a partial list.
                            countries = countryArrayList;
                        }
                    }
                } catch (Throwable th) {
                    // Every Throwable, errors included, is logged first and then reported to the
                    // callback if one remains after masking.
                    Logger2.logException(th);
                    if (onError != null) {
                        onError.invoke(th);
                    }
                }
            }
            return countries;
        }
    }

    static {
        new Companion();
    }
}
