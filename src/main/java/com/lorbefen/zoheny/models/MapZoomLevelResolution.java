/*
 * Maps a zoom level from 0 to 19 to a fixed resolution from a table in which each entry is half
 * the one before; any other level gives 1.
 */
package com.lorbefen.zoheny.models;

public class MapZoomLevelResolution {

	public static double getMapZoomLevelResolution(int zoomLevel) {
		double resolution = 1;

		if ((zoomLevel < 0) || (zoomLevel > 19))
			return resolution;

		double resolutions[] = { 20088000.566077, 10044000.2830385,
				5022000.14151925, 2511000.07075963, 1255500.03537981, 627750.01768991,
				313875.00884495, 156937.50442248, 78468.75221124, 39234.37610562,
				19617.18805281, 9808.5940264, 4904.2970132, 2452.1485066,
				1226.0742533, 613.03712665, 306.51856332, 153.25928166, 76.62964083,
				38.31482042 };
		resolution = resolutions[zoomLevel];

		return resolution;
	}
}
