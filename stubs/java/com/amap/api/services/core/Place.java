// Stand-in data behind the AMap search and location stand-ins: the places file, system property ebuy.places (default stubs/places.json), else places.json on the class path.
package com.amap.api.services.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class Place {
	/** farthest place still taken as the point's city, in metres */
	private static final double CITY_RANGE = 100000;

	public String name, address, road, district, city, citycode, adcode, province;
	public double lat, lng;

	public static List<Place> all() {
		File f = new File(System.getProperty("ebuy.places", "stubs/places.json"));
		try {
			InputStream in = f.isFile() ? new FileInputStream(f) : Place.class.getResourceAsStream("/places.json");
			if (in == null)
				throw new FileNotFoundException(f.getPath());
			Reader r = new InputStreamReader(in, "UTF-8");
			try {
				return new Gson().fromJson(r, new TypeToken<List<Place>>() {
				}.getType());
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** nearest place within CITY_RANGE, or null */
	public static Place nearest(double lat, double lng) {
		Place best = null;
		double bd = CITY_RANGE;
		for (Place p : all()) {
			double d = p.distance(lat, lng);
			if (d <= bd) {
				bd = d;
				best = p;
			}
		}
		return best;
	}

	public double distance(double lat, double lng) {
		double x = Math.toRadians(lng - this.lng) * Math.cos(Math.toRadians((lat + this.lat) / 2));
		double y = Math.toRadians(lat - this.lat);
		return Math.sqrt(x * x + y * y) * 6371000;
	}
}
