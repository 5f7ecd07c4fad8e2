package com.alnora.yndl.happytour.utils;

/**
 * Tunable guide parameters; the route simulator file (routeapp.txt: defRadiusKm=, maxSpotNum=) may
 * replace them (DefinitionAdv.getLocationSimulator / setRouteAppParam).
 */
public class DefinitionAdvPara {

	/** Default radius in km of the area around the user in which objects are guided. */
	public static int defRadiusKm = 5;

	/** How many nearest spots the automatic guide keeps in its play list. */
	public static int maxSpotNum = 10;
}
