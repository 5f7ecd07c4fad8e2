package com.alnora.yndl.newmodule.objects;

import java.util.List;

/** A continent of the voice list (tour/RmHome "voicelist") with its countries/cities. */
public class ContinentJSONObject {

	public String name;
	public int complex_id;
	public int object_type_id;
	public List<CityOrCountryVoiceJSONObject> sub;
}
