package com.milalia.metronow;

/**
 * Translates between raw Metro station codes and station names.
 */
public class StationLookup {
	/**
	 * stationCodes and stationNames are parallel arrays: index i of one pairs with index i of the
	 * other, so both must keep the same length and order. Transfer stations appear twice under one
	 * name, e.g. "Metro Center" for both A01 and C01.
	 */
	private static final String[] stationCodes = {"G03", "F06", "F02", "C06", "K04", "G01", "A09",
			"C12", "F11", "B05", "G02", "D05", "D11", "K02", "A05", "E09", "E04", "F07", "K01",
			"C09", "D10", "K07", "A03", "K05", "D06", "C14", "A02", "C03", "D04", "D01", "C04",
			"B09", "B06", "E06", "J03", "A08", "B01", "F01", "E05", "B11", "E10", "N03", "A11",
			"C15", "B02", "C13", "D12", "G05", "D03", "F03", "N01", "C02", "A10", "A01", "C01",
			"D09", "G04", "E01", "C10", "F05", "F09", "D13", "B35", "C07", "C08", "D07", "E08",
			"B04", "A14", "C05", "A15", "E02", "B08", "D02", "F08", "N04", "D08", "F10", "B07",
			"A07", "A13", "N02", "E03", "B03", "J02", "A06", "K08", "K03", "F04", "K06", "E07",
			"B10", "A12", "N06", "A04"};
	private static final String[] stationNames = {"Addison Road", "Anacostia",
			"Archives-Navy Memorial", "Arlington Cemetery", "Ballston-MU", "Benning Road",
			"Bethesda", "Braddock Road", "Branch Avenue", "Brookland", "Capitol Heights",
			"Capitol South", "Cheverly", "Clarendon", "Cleveland Park", "College Park-U of MD",
			"Columbia Heights", "Congress Heights", "Court House", "Crystal City", "Deanwood",
			"Dunn Loring", "Dupont Circle", "East Falls Church", "Eastern Market",
			"Eisenhower Avenue", "Farragut North", "Farragut West", "Federal Center SW",
			"Federal Triangle", "Foggy Bottom-GWU", "Forest Glen", "Fort Totten", "Fort Totten",
			"Franconia-Springfield", "Friendship Heights", "Gallery Place-Chinatown",
			"Gallery Place-Chinatown", "Georgia Avenue", "Glenmont", "Greenbelt", "Greensboro",
			"Grosvenor", "Huntington", "Judiciary Square", "King St-Old Town", "Landover",
			"Largo Town Center", "L'Enfant Plaza", "L'Enfant Plaza", "McLean", "McPherson Square",
			"Medical Center", "Metro Center", "Metro Center", "Minnesota Avenue", "Morgan Boulevard",
			"Mount Vernon Square", "National Airport", "Navy Yard-Ballpark", "Naylor Road",
			"New Carrollton", "NoMa-Galludet U", "Pentagon", "Pentagon City", "Potomac Avenue",
			"Prince George's Plaza", "Rhode Island Avenue", "Rockville", "Rosslyn", "Shady Grove",
			"Shaw", "Silver Spring", "Smithsonian", "Southern Ave", "Spring Hill", "Stadium-Armory",
			"Suitland", "Takoma", "Tenleytown", "Twinbrook", "Tyson's Corner", "U Street",
			"Union Station", "Van Dorn Street", "Van Ness-UDC", "Vienna", "Virginia Square-GMU",
			"Waterfront", "West Falls Church", "West Hyattsville", "Wheaton", "White Flint",
			"Wiehle-Reston East", "Woodley Park Zoo"};
	/**
	 * toString returns this field as is, so an unset label gives null.
	 */
	String label;

	/**
	 * Given a station code, returns the matching station name; given a station name, returns its code.
	 * @param stationCode The station code or station name to look up.
	 * @return The translated value, or an empty String if nothing matches.
	 */
	public static String translateStation(String stationCode) {
		// A null or unmatched argument matches nothing in either direction and returns "".
		String result = "";
		for(int i = 0; i < stationCodes.length; i++) {
			if (stationCodes[i].equals(stationCode)) {
				result = stationNames[i];
				break;
			}
		}
		// This final condition allows translateStation() to be used as a two-way lookup method.
		if (result.equals(""))
			for (int i = 0; i < stationNames.length; i++)
				if (stationNames[i].equals(stationCode))
					return stationCodes[i];
		return result;
	}

	/**
	 * Returns the label of this object.
	 * @return The aforementioned text.
	 */
	@Override
	public String toString() {
		return this.label;
	}
}
