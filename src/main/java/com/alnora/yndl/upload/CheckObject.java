package com.alnora.yndl.upload;

/** One entry of the upload check answer [{"name":"..."}]: a file the server already has (Gson). */
public class CheckObject {

	private String name;

	public String getName() {
		return name;
	}
}
