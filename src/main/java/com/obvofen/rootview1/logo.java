/*
 * Bean with two string properties, null until they are set; nothing here parses the XML or checks
 * that the drawable exists.
 */
package com.obvofen.rootview1;

/**
 * One entry of assets/channel_logo.xml: a channel key and the name of its drawable.
 */
public class logo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
