package com.jni.gps;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the camera maker's native GPS library (libgps, class com.jni.gps.GPSAnalysis), which
 * no registry serves. The camera records one NMEA {@code $GPRMC} sentence a second into the video
 * file (the stand-in camera's sample videos keep them in a box of the MP4/MOV); this reads them from
 * the file's bytes, whatever the container ({@code videoType} 1 MP4, 0 MOV, 2 other), and writes the
 * track to the text file, one {@code lat,lng} line (decimal degrees) per second of video. A second
 * whose fix is void repeats the nearest valid point, so line n stays the position at n seconds.
 */
public class GPSAnalysis {

	private static final Pattern RMC = Pattern.compile(
			"\\$GPRMC,(\\d{6})[^,]*,([AV]),(\\d*\\.?\\d*),([NS]?),(\\d*\\.?\\d*),([EW]?)");

	public int StartVideoAnalysis(byte[] videoPath, byte[] txtPath, int videoType) {
		ArrayList<String> points = new ArrayList<String>();
		HashSet<String> seconds = new HashSet<String>();
		String last = null;
		try {
			String data = new String(Files.readAllBytes(Paths.get(new String(videoPath))), StandardCharsets.ISO_8859_1);
			Matcher m = RMC.matcher(data);
			while (m.find()) {
				if (!seconds.add(m.group(1))) continue; // one point per second of the UTC clock
				String point = "A".equals(m.group(2)) && m.group(3).length() > 4 && m.group(5).length() > 5 ? degrees(m.group(3), m.group(4), 2) + "," + degrees(m.group(5), m.group(6), 3) : null;
				if (point != null && last == null) {
					for (int i = 0; i < points.size(); i++) points.set(i, point);
				}
				last = point != null ? point : last;
				points.add(last);
			}
			FileOutputStream out = new FileOutputStream(new String(txtPath));
			for (String p : points) {
				if (p != null) out.write((p + "\n").getBytes(StandardCharsets.US_ASCII));
			}
			out.close();
		} catch (IOException | RuntimeException e) {
			return -1;
		}
		return points.size();
	}

	/** NMEA "ddmm.mmmm"/"dddmm.mmmm" with its hemisphere to signed decimal degrees. */
	private static String degrees(String value, String hemisphere, int degreeDigits) {
		double d = Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60;
		return String.format(Locale.US, "%.6f", "S".equals(hemisphere) || "W".equals(hemisphere) ? -d : d);
	}
}
