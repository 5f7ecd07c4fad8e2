package com.alnora.yndl.newmodule.objects;

import java.util.List;

/** A country or city of the voice list (tour/RmHome "voicelist"), with its own sub list. */
public class CityOrCountryVoiceJSONObject {

	public String name;
	public String name_en;
	public int score_value;
	public String thumb_md5;
	public int complex_id;
	public int object_type_id;
	public List<CityOrCountryVoiceJSONObject> sub;
}
