package com.garretro.roadgid.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a video's GPS track, the text file GPSAnalysis writes under FileUtil.GPS_FILE_PATH: one
 * "lat,lng" line (decimal degrees) per second of video, so point n is the position at n seconds.
 */
public class CoordinateUtil {

	/**
	 * The track of the named file ("name.txt") as a polyline; empty if the file is missing or
	 * empty. A line that does not hold two numbers is left out.
	 */
	public static PolylineOptions getPointsFromFile(String fileName) {
		PolylineOptions options = new PolylineOptions();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(FileUtil.GPS_FILE_PATH + fileName));
			try {
				// Line n is the position at n seconds, so the point order follows the line order.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] latLng = line.split(",");
					try {
						// Catching RuntimeException covers a field that is not a number
						// (NumberFormatException) and a line with no comma, which splits into one
						// field (ArrayIndexOutOfBoundsException).
						options.add(new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
					} catch (RuntimeException e) {
						LuLog.d("CoordinateUtil", "skipped line: " + line);
					}
				}
			} finally {
				// Closed in finally so the file is released even when readLine throws.
				reader.close();
			}
		} catch (IOException e) {
			// A missing file (FileNotFoundException) ends here too, and the points read so far are
			// returned.
			LuLog.d("CoordinateUtil", "no track: " + e.getMessage());
		}
		return options;
	}

	/**
	 * The smallest bounds that hold every point of the track.
	 */
	public static LatLngBounds getLatLngBounds(PolylineOptions options) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : options.getPoints()) {
			builder.include(point);
		}
		// Needs at least one point: build() throws IllegalStateException when nothing was
		// included.
		return builder.build();
	}
}
