/*
 * Holds the byte array it is given, by reference and undecoded.
 */
package com.obvofen.phware;

/**
 * A service's name as the box sends it: DVB text bytes, decoded by Convert.DVBStrConvert.
 */
public class Label {
	public byte[] labelname;

	public Label(byte[] labelname) {
		this.labelname = labelname;
	}
}
