/*
 * Turns broadcast text bytes into Java strings and holds small helpers for number formatting,
 * channel ordering and directory copying. DVBStrConvert reads the first byte of a DVB text field
 * to choose a decoding path: an ISO 8859 part through EncodingUtils, two-byte big-endian code
 * units, or the ISO 6937 path. On the ISO 6937 path it widens the bytes to chars, runs
 * iso6937_2_utf8 to build UTF-8 bytes in a char buffer, then decodes them as UTF-8. binaryInsert
 * and binarySort keep ChannelInfo lists in ascending LCN order, and copy mirrors a directory tree.
 */
package com.obvofen.util;

import com.obvofen.phware.MTEngine;
import com.obvofen.rootview1.ChannelInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * Holds only static members and static lookup tables, so it keeps no per-call state between
 * conversions.
 */
public class Convert {

	/**
	 * Indexed by table number, so entry n is "iso-8859-n"; index 0 and index 12 hold empty
	 * strings, which DVBStrConvert never passes on to a decoder.
	 */
	static String[] iso8859_mapping = {"","iso-8859-1","iso-8859-2","iso-8859-3","iso-8859-4","iso-8859-5","iso-8859-6","iso-8859-7","iso-8859-8","iso-8859-9","iso-8859-10","iso-8859-11","","iso-8859-13","iso-8859-14","iso-8859-15"};
	
	
	/**
	 * Builds a string from big-endian two-byte code units, skipping data[0] and reading data[1] up
	 * to data[iTotalLength]. data must therefore hold at least iTotalLength+1 bytes. For example,
	 * bytes {x, 0x00, 0x41, 0x00, 0x42} with iTotalLength 4 give "AB". An odd iTotalLength drops
	 * its last byte, because the count is iTotalLength/2.
	 */
	public static String ByteConvertToString(int code ,
			  byte[] data, int iTotalLength ,int iPresentlength)
	{
			int[] iStrName = new int[iTotalLength / 2];
			for (int i = 0; i < iTotalLength / 2; i++)
			{
				// Java bytes are signed, so a byte of 0x80 or more reads as negative; adding 256
				// (or 0x100) turns each byte back into 0..255 before the high byte is shifted by
				// multiplying by 256.
				iStrName[i] = data[(i * 2) + 1];
				if (iStrName[i] < 0)
					iStrName[i] += 256;
				iStrName[i] *= 256;
				iStrName[i] += data[(i * 2) + 2] < 0 ? data[(i * 2) + 2] + 0x100
						: data[(i * 2) + 2];
			}
			return new String(iStrName, 0, iTotalLength / 2);
	}

	
	/**
	 * Each table is a run of triples: a base letter followed by the two output bytes written for
	 * that letter. A table is chosen by the accent byte in iso6937_2_utf8, and
	 * get_index_in_iso6937_to_utf8_table only ever matches on the first slot of each triple.
	 */
	static char ISO6937_TO_UTF8_ST_c1[] = {
		'A', 0xc3, 0x80, 'E', 0xc3, 0x88, 'I', 0xc3, 0x8c, 'O', 0xc3, 0x92, 'U', 0xc3, 0x99,
		'a', 0xc3, 0xa0, 'e', 0xc3, 0xa8, 'i', 0xc3, 0xac, 'o', 0xc3, 0xb2, 'u', 0xc3, 0xb9};
	static char ISO6937_TO_UTF8_ST_c2[] = {
		'A', 0xc3, 0x81, 'C', 0xc4, 0x86, 'E', 0xc3, 0x89, 'I', 0xc3, 0x8d, 'L', 0xc4, 0xb9, 'N', 0xc5, 0x83, 'O', 0xc3, 0x93, 'R', 0xc5, 0x94, 'S', 0xc5, 0x9a, 'U', 0xc3, 0x9a, 'Y', 0xc3, 0x9d, 'Z', 0xc5, 0xb9,
		'a', 0xc3, 0xa1, 'c', 0xc4, 0x87, 'e', 0xc3, 0xa9, 'g', 0xc4, 0xa3, 'i', 0xc3, 0xad, 'l', 0xc4, 0xba, 'n', 0xc5, 0x84, 'o', 0xc3, 0xb3, 'r', 0xc5, 0x95, 's', 0xc5, 0x9b, 'u', 0xc3, 0xba, 'y', 0xc3, 0xbd, 'z', 0xc5, 0xba};
	static char ISO6937_TO_UTF8_ST_c3[] = {
		'A', 0xc3, 0x82, 'C', 0xc4, 0x88, 'E', 0xc3, 0x8a, 'G', 0xc4, 0x9c, 'H', 0xc4, 0xa4, 'I', 0xc3, 0x8e, 'J', 0xc4, 0xb4, 'O', 0xc3, 0x94, 'S', 0xc5, 0x9c, 'U', 0xc3, 0x9b, 'W', 0xc5, 0xb4, 'Y', 0xc5, 0xb6,
		'a', 0xc3, 0xa2, 'c', 0xc4, 0x89, 'e', 0xc3, 0xaa, 'g', 0xc4, 0x9d, 'h', 0xc4, 0xa5, 'i', 0xc3, 0xae, 'j', 0xc4, 0xb5, 'o', 0xc3, 0xb4, 's', 0xc5, 0x9d, 'u', 0xc3, 0xbb, 'w', 0xc5, 0xb5, 'y', 0xc5, 0xb7};
	static char ISO6937_TO_UTF8_ST_c4[] = {
		'A', 0xc3, 0x83, 'I', 0xc4, 0xa8, 'N', 0xc3, 0x91, 'O', 0xc3, 0x95, 'U', 0xc5, 0xa8,
		'a', 0xc3, 0xa3, 'i', 0xc4, 0xa9, 'n', 0xc3, 0xb1, 'o', 0xc3, 0xb5, 'u', 0xc5, 0xa9};
	static char ISO6937_TO_UTF8_ST_c5[] = {
		'A', 0xc4, 0x80, 'E', 0xc4, 0x92, 'I', 0xc4, 0xaa, 'O', 0xc5, 0x8c, 'U', 0xc5, 0xaa,
		'a', 0xc4, 0x81, 'e', 0xc4, 0x93, 'i', 0xc4, 0xab, 'o', 0xc5, 0x8d, 'u', 0xc5, 0xab};
	static char ISO6937_TO_UTF8_ST_c6[] = {
		'A', 0xc4, 0x82, 'G', 0xc4, 0x9e, 'U', 0xc5, 0xac,
		'a', 0xc4, 0x83, 'g', 0xc4, 0x9f, 'u', 0xc5, 0xad};
	static char ISO6937_TO_UTF8_ST_c7[] = {
		'C', 0xc4, 0x8a, 'E', 0xc4, 0x96, 'G', 0xc4, 0xa0, 'I', 0xc4, 0xb0, 'Z', 0xc5, 0xbb,
		'c', 0xc4, 0x8b, 'e', 0xc4, 0x97, 'g', 0xc4, 0xa1, 'z', 0xc5, 0xbc};
	static char ISO6937_TO_UTF8_ST_c8[] = {
		'A', 0xc3, 0x84, 'E', 0xc3, 0x8b, 'I', 0xc3, 0x8f, 'O', 0xc3, 0x96, 'U', 0xc3, 0x9c, 'Y', 0xc5, 0xb8,
		'a', 0xc3, 0xa4, 'e', 0xc3, 0xab, 'i', 0xc3, 0xaf, 'o', 0xc3, 0xb6, 'u', 0xc3, 0xbc, 'y', 0xc3, 0xbf};
	static char ISO6937_TO_UTF8_ST_ca[] = {
		'A', 0xc3, 0x85, 'U', 0xc5, 0xae,
		'a', 0xc3, 0xa5, 'u', 0xc5, 0xaf};
	static char ISO6937_TO_UTF8_ST_cb[] = {
		'C', 0xc3, 0x87, 'G', 0xc4, 0xa2, 'K', 0xc4, 0xb6, 'L', 0xc4, 0xbb, 'N', 0xc5, 0x85, 'R', 0xc5, 0x96, 'S', 0xc5, 0x9e, 'T', 0xc5, 0xa2,
		'c', 0xc3, 0xa7, 'g', 0xc4, 0xa3, 'k', 0xc4, 0xb7, 'l', 0xc4, 0xbc, 'n', 0xc5, 0x86, 'r', 0xc5, 0x97, 's', 0xc5, 0x9f, 't', 0xc5, 0xa3};
	static char ISO6937_TO_UTF8_ST_cd[] = {
		'O', 0xc5, 0x90, 'U', 0xc5, 0xb0,
		'o', 0xc5, 0x91, 'u', 0xc5, 0xb1};
	static char ISO6937_TO_UTF8_ST_ce[] = {
		'A', 0xc4, 0x84, 'E', 0xc4, 0x98, 'I', 0xc4, 0xae, 'U', 0xc5, 0xb2,
		'a', 0xc4, 0x85, 'e', 0xc4, 0x99, 'i', 0xc4, 0xaf, 'u', 0xc5, 0xb3};
	static char ISO6937_TO_UTF8_ST_cf[] = {
		'C', 0xc4, 0x8c, 'D', 0xc4, 0x8e, 'E', 0xc4, 0x9a, 'L', 0xc4, 0xbd, 'N', 0xc5, 0x87, 'R', 0xc5, 0x98, 'S', 0xc5, 0xa0, 'T', 0xc5, 0xa4, 'Z', 0xc5, 0xbd,
		'c', 0xc4, 0x8d, 'd', 0xc4, 0x8f, 'e', 0xc4, 0x9b, 'l', 0xc4, 0xbe, 'n', 0xc5, 0x88, 'r', 0xc5, 0x99, 's', 0xc5, 0xa1, 't', 0xc5, 0xa5, 'z', 0xc5, 0xbe};
	
	/**
	 * Linear scan over the triples that returns the offset of the first base letter equal to c, or
	 * -1. The caller then reads the output bytes at result+1 and result+2. len must be a multiple
	 * of 3 no larger than table.length; every call passes the table's own length.
	 */
	static int get_index_in_iso6937_to_utf8_table(char[] table,int len,char c)
	{
    	int result =-1;
    	// Steps by 3, so the output bytes inside a triple are never compared against c.
    	for(int i=0;i<len;i+=3)
    	{
    		if(table[i] == c)
    		{
    			result = i;
    			break;
    		}
    	}
    	return result;
	}
	
	
	// Writes the UTF-8 bytes of an ISO 6937 string into psz, one byte per char
	public static  char[] iso6937_2_utf8( char[] raw, int len, char[] psz, int ulen)
	{
		
		// i is the read position in raw and j the write position in psz. One input char can
		// produce one to four output chars, so the two move apart, and ulen is never read. psz
		// must hold up to 4*len chars; the only caller here allocates 4*len+2.
		int  i = 0, j = 0;
		
		while (i < len)
		{
		    	// Bytes 0x01..0x7f are copied unchanged because they are already single-byte
		    	// UTF-8.
		    	if(raw[i] >= 1 && raw[i] <= 0x7f)
		    	{
		    	    psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] >= 0x80 && raw[i] <= 0x9f)
		    	{
		    	    	// For input bytes in the 0x80..0xbf ranges that take this path, the output
		    	    	// is the UTF-8 two-byte form of the same value: lead byte 0xc2, then the
		    	    	// input byte as the continuation byte.
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] == 0xa0)
		    	{
		    	    	// These fixed branches replace one input byte with a set sequence of one
		    	    	// to three output bytes and advance i by one.
		    	    	psz[j++] = (char)0x20;
		    	    	i++;
		    	}
		    	else if(raw[i] >= 0xa1 && (raw[i] <= 0xa3))
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] == 0xa4)
		    	{
		    	    	psz[j++] = (char)0x24;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xa5 || raw[i] == 0xa7)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] == 0xa9)
		    	{
		    	    	psz[j++] = (char)0xe2;
		    	    	psz[j++] = (char)0x80;
		    	    	psz[j++] = (char)0x98;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xaa)
		    	{
		    	    	psz[j++] = (char)0xe2;
		    	    	psz[j++] = (char)0x80;
		    	    	psz[j++] = (char)0x9c;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xab)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] >= 0xac && raw[i] <= 0xaf)
		    	{
		    	    	psz[j++] = (char)0xe2;
		    	    	psz[j++] = (char)0x86;
		    	    	// Four neighbouring input bytes map to four consecutive final bytes. For
		    	    	// example, 0xae gives 0x90 + (0xae - 0xac) = 0x92, so the output is e2 86
		    	    	// 92.
		    	    	psz[j++] = (char)(0x90 + (raw[i++]-0xac));
		    	}
		    	else if(raw[i] == 0xb0 || raw[i] == 0xb1 || raw[i] == 0xb2 || raw[i] == 0xb3)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] == 0xb4)
		    	{
		    	    	psz[j++] = (char)0xc3;
		    	    	psz[j++] = (char)0x97;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xb5)
		    	{
		    	    	psz[j++] = (char)0xce;
		    	    	psz[j++] = (char)0xbc;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xb6 || raw[i] == 0xb7)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] == 0xb8)
		    	{
		    	    	psz[j++] = (char)0xc3;
		    	    	psz[j++] = (char)0xb7;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xb9)
		    	{
		    	    	psz[j++] = (char)0xe2;
		    	    	psz[j++] = (char)0x80;
		    	    	psz[j++] = (char)0x99;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xba)
		    	{
		    	    	psz[j++] = (char)0xe2;
		    	    	psz[j++] = (char)0x80;
		    	    	psz[j++] = (char)0x9d;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xbb || raw[i] == 0xbc || raw[i] == 0xbd || raw[i] == 0xbe || raw[i] == 0xbf)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = raw[i++];
		    	}
		    	else if(raw[i] >= 0xc1 && raw[i] <= 0xcf && i + 1 >= len)
		    	{
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc1)
		    	{
		    	    	// The next char is looked up in this accent's table. On a match, the
		    	    	// table's two bytes replace the pair of chars and both are consumed. On no
		    	    	// match, only the accent byte is consumed, and the next pass of the loop
		    	    	// handles the following char on its own.
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c1,ISO6937_TO_UTF8_ST_c1.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c1[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c1[index+2];
			    	    	// This extra increment runs only on a match, so together with the one
			    	    	// below it skips the base letter as well as the accent.
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc2)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c2,ISO6937_TO_UTF8_ST_c2.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c2[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c2[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc3)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c3,ISO6937_TO_UTF8_ST_c3.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c3[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c3[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc4)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c4,ISO6937_TO_UTF8_ST_c4.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c4[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c4[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc5)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c5,ISO6937_TO_UTF8_ST_c5.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c5[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c5[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc6)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c6,ISO6937_TO_UTF8_ST_c6.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c6[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c6[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc7)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c7,ISO6937_TO_UTF8_ST_c7.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c7[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c7[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xc8)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_c8,ISO6937_TO_UTF8_ST_c8.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c8[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_c8[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xca)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_ca,ISO6937_TO_UTF8_ST_ca.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_ca[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_ca[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xcb)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_cb,ISO6937_TO_UTF8_ST_cb.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_cb[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_cb[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xcd)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_cd,ISO6937_TO_UTF8_ST_cd.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_cd[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_cd[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xce)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_ce,ISO6937_TO_UTF8_ST_ce.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_ce[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_ce[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xcf)
		    	{
		    	    	int index = get_index_in_iso6937_to_utf8_table(ISO6937_TO_UTF8_ST_cf,ISO6937_TO_UTF8_ST_cf.length,raw[i+1]);
		    	    	if(index != -1)
		    	    	{
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_cf[index+1];
			    	    	psz[j++] = ISO6937_TO_UTF8_ST_cf[index+2];
			    	    	i++;
		    	    	}
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd0)
		    	{
		    	    	psz[j++] = (char)0xe2;
		    	    	psz[j++] = (char)0x80;
		    	    	psz[j++] = (char)0x94;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd1)
		    	{
		    	    	psz[j++] = (char)0x31;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd2)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = (char)0xae;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd3)
		    	{
		    	    	psz[j++] = (char)0xc2;
		    	    	psz[j++] = (char)0xa9;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd4)
		    	{
		    	    	psz[j++] = (char)0x54;
		    	    	psz[j++] = (char)0x4d;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd5)
		    	{
		    	    	psz[j++] =  (char)0xe2;
		    	    	psz[j++] =  (char)0x99;
		    	    	psz[j++] =  (char)0xaa;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd6)
		    	{
		    	    	psz[j++] =  (char)0xc2;
		    	    	psz[j++] =  (char)0xac ;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xd7)
		    	{
		    	    	psz[j++] =  (char)0xc2;
		    	    	psz[j++] =  (char)0xa6;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xdc)
		    	{
		    	    	// These four codes each emit a digit followed by three fixed bytes. At
		    	    	// four output chars per input byte they are the largest expansion, which
		    	    	// sets the 4*len bound on psz.
		    	    	psz[j++] = (char)0x31;
		    	    	psz[j++] =  (char)0xe2;
		    	    	psz[j++] =  (char)0x81;
		    	    	psz[j++] =  (char)0x84;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xdd)
		    	{
		    	    	psz[j++] = (char)0x33;
		    	    	psz[j++] =  (char)0xe2;
		    	    	psz[j++] =  (char)0x81;
		    	    	psz[j++] =  (char)0x84;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xde)
		    	{
		    	    	psz[j++] = (char)0x35;
		    	    	psz[j++] =  (char)0xe2;
		    	    	psz[j++] =  (char)0x81;
		    	    	psz[j++] =  (char)0x84;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xdf)
		    	{
		    	    	psz[j++] = (char)0x37;
		    	    	psz[j++] =  (char)0xe2;
		    	    	psz[j++] =  (char)0x81;
		    	    	psz[j++] =  (char)0x84;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe0)
		    	{
		    	    	psz[j++] =  (char)0xce;
		    	    	psz[j++] =  (char)0xa9;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe1)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0x86;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe2)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0x90;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe3)
		    	{
		    	    	psz[j++] = (char)0x61;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe4)
		    	{
		    	    	psz[j++] =  (char)0xc4;
		    	    	psz[j++] =  (char)0xa6;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe6)
		    	{
		    	    	psz[j++] =  (char)0x49;
		    	    	psz[j++] =  (char)0x4a;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe7)
		    	{
		    	    	psz[j++] =  (char)0x4c;
		    	    	psz[j++] =  (char)0xc2;
		    	    	psz[j++] =  (char)0xb7;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe8)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0x81;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xe9)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0x98;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xea)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0x92;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xeb)
		    	{
		    	    	psz[j++] = (char)0x6f;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xec)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0x9e;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xed)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0xa6;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xee)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0x8a;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xef)
		    	{
		    	    	psz[j++] =  (char)0xca;
		    	    	psz[j++] =  (char)0xbc;
		    	    	psz[j++] =  (char)0x6e;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf0)
		    	{
		    	    	psz[j++] =  (char)0xc4;
		    	    	psz[j++] =  (char)0xb8;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf1)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0xa6;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf2)
		    	{
		    	    	psz[j++] =  (char)0xc4;
		    	    	psz[j++] =  (char)0x91;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf3)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0xb0;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf4)
		    	{
		    	    	psz[j++] =  (char)0xc4;
		    	    	psz[j++] =  (char)0xa7;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf5)
		    	{
		    	    	psz[j++] =  (char)0xc4;
		    	    	psz[j++] =  (char)0xb1;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf6)
		    	{
		    	    	psz[j++] = (char)0x69;
		    	    	psz[j++] =  (char)0x6a;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf7)
		    	{
		    	    	psz[j++] = (char)0x6c;
		    	    	psz[j++] =  (char)0xc2;
		    	    	psz[j++] =  (char)0xb7;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf8)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0x82;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xf9)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0xb8;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xfa)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0x93;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xfb)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0x9f;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xfc)
		    	{
		    	    	psz[j++] =  (char)0xc3;
		    	    	psz[j++] =  (char)0xbe;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xfd)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0xa7;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xfe)
		    	{
		    	    	psz[j++] =  (char)0xc5;
		    	    	psz[j++] =  (char)0x8b;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0xff)
		    	{
		    	    	psz[j++] =  (char)0xc2;
		    	    	psz[j++] =  (char)0xad;
		    	    	i++;
		    	}
		    	else if(raw[i] == 0)
		    	{
		    	    	// A zero input advances j without writing, so that slot of psz keeps
		    	    	// whatever it held before (zero in a freshly allocated buffer).
		    	    	i++;
		    	    	j++;
		    	}
		    	else
		    	{
		    	    	// Any byte no branch names is dropped without output. This covers 0xc9,
		    	    	// 0xcc, 0xd8..0xdb, 0xe5 and anything above 0xff.
		    	    	i++;
		    	}
		}

		// The filled length j is not returned. Callers get the whole buffer and must deal with
		// unused trailing slots themselves.
		return psz;
	}

	 /**
	  * Copies data from iStartPos to the end into a new array. iStartPos must lie between 0 and
	  * data.length: a larger value makes the array size negative and throws, and data.length gives
	  * an empty array.
	  */
	 public static byte[] SubStr(byte[] data,int iStartPos)
	 {
			byte[] NewData = new byte[data.length - iStartPos];
			for (int i = iStartPos; i < data.length; i++)
			{
				NewData[i - iStartPos] = data[i];
			}
			return NewData;
	 }
	 
	 
	 // The first byte of a DVB text selects its character table
	 public static String DVBStrConvert(byte[] data)
	 {
		 	// Stays empty when the input is null or empty, and also when the ISO 6937 decode below
		 	// throws.
		 	String sTmp = "";
		 	if(data == null || data.length == 0)
		 		return sTmp;
		 	
			// data[0] is a signed byte, so selector values 0x80 and above read as negative here,
			// fail every range test and fall through to the final else branch.
			if ((data[0] >= 0x01) && (data[0] <= 0xb))
			{
				// Selector n picks iso8859_mapping[n+4]. For example, 0x05 gives index 9,
				// "iso-8859-9", and 0x0b gives index 15. Selector 0x08 would land on the empty
				// entry at index 12, so it is handled on its own as iso-8859-1.
				if (data[0] == 0x08)
					sTmp = EncodingUtils.getString(SubStr(data, 1),"iso-8859-1");
				else
					sTmp = EncodingUtils.getString(SubStr(data, 1),iso8859_mapping[data[0]+4]);
			}
			else if ((data[0] >= 0xc) && (data[0] <= 0xf))
			{
				sTmp = EncodingUtils.getString(SubStr(data, 1), "iso-8859-1");
			}
			else if ((data[0] == 0x10) && data.length > 2 && (data[1] == 0x0))
			{
				// Three-byte form 0x10 0x00 t: t indexes the mapping directly and the text starts
				// at offset 3. For example, 0x10 0x00 0x02 decodes with "iso-8859-2". A t that is
				// out of range, or that lands on an empty entry (0 or 12), falls back to
				// iso-8859-1.
				int table = data[2];
				String charset = (table >= 0 && table < iso8859_mapping.length) ? iso8859_mapping[table] : "";
				if (charset.length() == 0)
					charset = "iso-8859-1";
				sTmp = EncodingUtils.getString(SubStr(data, 3), charset);
			}
			else if (data[0] == 0x14)
			{
				// Selector 0x14 means the rest is big-endian two-byte units. The count is
				// (length-1)/2, so a trailing odd byte is ignored. For example, 0x14 0x00 0x41
				// yields one char, 'A'.
				int iTotalLength = data.length - 1;
				int[] iStrName = new int[iTotalLength / 2];
				for (int i = 0; i < iTotalLength / 2; i++)
				{
					iStrName[i] = data[(i * 2) + 1];
					if (iStrName[i] < 0)
						iStrName[i] += 256;
					iStrName[i] *= 256;
					iStrName[i] += data[(i * 2) + 2] < 0 ? data[(i * 2) + 2] + 0x100
							: data[(i * 2) + 2];
				}
				sTmp = new String(iStrName, 0, iStrName.length);
			}
			else
			{		
				// The final branch passes all of data on, because no selector byte was recognised
				// and the first byte is treated as text.
				if(MTEngine.isCurrentLanguageSupportISO6937())
				{
					int srcLength  = data.length;
					// Sized for the four-char worst case per input byte. The spare trailing slots
					// stay zero.
					char[] pUtf8 = new char[srcLength*4+2];
					char[] temp = new char[srcLength];
					for(int i=0;i<srcLength;i++)
					{
						// Masking with 0xFF turns signed bytes into chars 0..255, which are the
						// values iso6937_2_utf8 compares against.
						temp[i] = (char)(data[i]&0xFF);
					}
					Convert.iso6937_2_utf8(temp, srcLength, pUtf8, 0);
					byte[] bytes = new byte[pUtf8.length];
					try
					{
						for(int i=0;i<pUtf8.length;i++)
						{
							// Each char in pUtf8 holds one UTF-8 byte in its low 8 bits, so the
							// cast keeps that byte. Zero slots are left as 0 in bytes, which keeps
							// both arrays the same length and position for position.
							byte b = (byte)pUtf8[i];
							if(b != 0)
								bytes[i] = b;
						}
						// The decoded string still carries the zero chars from the buffer's unused
						// tail. trim() below removes them, since it strips every char at or below
						// U+0020 from both ends.
						sTmp = new String(bytes,"utf-8");
						
					}
					catch(Exception e)
					{
						
					}
						
				}
				else
					sTmp = EncodingUtils.getString(data,"iso-8859-1");
			}
			        
			// Applied on every path, so leading and trailing spaces, control chars and zero chars
			// are removed from all results.
			sTmp = sTmp.trim();
			
			return sTmp;

	 }
	 
	/**
	 * Pads values below 10 to two digits, so 7 becomes "07" while 12 stays "12".
	 */
	public static String ConvertTimetoStr(int iTime)
	{
		   String sTime;
		   if(iTime < 10)
			   sTime = "0" + Integer.toString(iTime);
		   else
			   sTime = Integer.toString(iTime);
		   return sTime;
	}
	 
	/**
	 * Parses the first two chars of bin as one hex byte. bin must have at least two chars, and any
	 * further chars are ignored. For example, "3f" is upper-cased to "3F" and gives 3 and 15, so
	 * the result is (3<<4)|15 = 0x3F.
	 */
	public static  byte  Str0xTobyte(String bin)
	{
		    char[] chs = bin.toUpperCase().toCharArray();
		    byte b1 = 0;
		    byte b2 = 0;
		    // A char above '9' but below 'A' matches neither test and leaves its nibble at 0.
		    if(chs[0] >= '0' && chs[0] <= '9')
		    	b1 = (byte)(chs[0] - 0x30);
		    else if(chs[0] >= 'A')
		    	b1 = (byte)(chs[0] - 'A' + 0x0A);
		    
		    if(chs[1] >= '0' && chs[1] <= '9')
		    	b2 = (byte)(chs[1] - 0x30);
		    else if(chs[1] >= 'A')
		    	b2 = (byte)(chs[1] - 'A' + 0x0A);
		    
		    // Input above 0x7F, such as "FF", wraps to a negative byte through the cast.
		    return (byte)((b1<<4) | b2);
	}

 
 	public static String intToIp(int i) {       
        return (i & 0xFF ) + "." +       
      ((i >> 8 ) & 0xFF) + "." +       
      ((i >> 16 ) & 0xFF) + "." +       
     (i >> 24 & 0xFF) ;
 	} 
	
 	
	/**
	 * Inserts item into a list that must already be sorted ascending by LCN. An item equal to
	 * existing entries goes before them, because a tie moves high down.
	 */
	public static void binaryInsert(ArrayList<ChannelInfo> array,ChannelInfo item)
	{
		int low = 0;
		int high = array.size() - 1;
		while(low <= high)
		{
			// + binds tighter than >>>, so this is (low+high)>>>1. The unsigned shift keeps the
			// midpoint non-negative even if the sum overflows int.
			int mid = low+high>>>1;
			Integer midValue = (int) array.get(mid).getLCN();
			int copInt = midValue.compareTo(Integer.valueOf(item.getLCN()));
			if(copInt < 0)
				low = mid+1;
			else if(copInt >= 0)
				high = mid-1;
			// The insert happens inside the loop, on the pass where the search range empties. low
			// is then the first position whose LCN is not less than the item's. For example,
			// inserting LCN 5 into [2,5,9] places it at index 1.
			if(low > high)
				array.add(low, item);
		}
	}
	
	/**
	 * Binary insertion sort by ascending LCN, done in place with set() only, so the list size
	 * never changes. Equal LCNs keep their original order, because a tie moves low past mid and
	 * inserts after them.
	 */
	public static void binarySort(ArrayList<ChannelInfo> a)
	{
		int len = a.size();
		for (int i = 1; i < len; i++) { // a[0],a[1]... a[i-1]都是已经排好序的
			// a[i]是当前要插入到合适位置的元素
		    ChannelInfo tmp = a.get(i); 
		    // 查找合适的插入位置
		    // 折半查找[low,high]
		    int low = 0; 
		    int high = i - 1;
		    int mid;
		    while (low <= high) { // low <= high等号是必须的，
		        // 因为当i = 1时,初始low = 0 high = 0。
		        mid = (low + high) / 2; 
		        // Only a strictly greater LCN moves the search left. For example, with sorted
		        // [3,7] and tmp 7, low ends at 2 and high at 1, so tmp stays after the existing 7.
		        if (a.get(mid).getLCN() > tmp.getLCN()) {
		         high = mid - 1; // mid变为最高值
		        } else
		         low = mid + 1; // mid变为最低值
		    }
		    // a[i]的插入位置为high+1，我们循环将([old high+1], [..., i-1])区间的元素全部后移来空出high+1处的空间。
		    for (int j = i - 1; j > high; j--)
		        a.set(j + 1, a.get(j));
		    
		    // Position high+1 is free after the shift loop moved every element above high one
		    // place right, overwriting the old slot i that tmp was read from.
		    a.set(high + 1, tmp);
		}
		
	}


	/**
	 * Copies the directory tree at fileFrom into fileTo, creating fileTo if it does not exist.
	 * Plain files are streamed, and subdirectories are copied by a recursive call. It returns
	 * false on the first failure, and anything already copied stays in place.
	 */
	public static boolean copy(String fileFrom, String fileTo) {  
        File in = new File(fileFrom);  
        File out = new File(fileTo);  
        // isDirectory() is also false for a path that does not exist, so both plain files and
        // missing paths end in the false return at the bottom.
        if (in.isDirectory()) // 构建目的地  
        {  
            FileInputStream fis = null;  
            FileOutputStream fos = null;  

            if (!out.exists()) {  
            	out.mkdirs();  
            }  
            File[] file = in.listFiles(); 
           
            // One stream pair is opened and closed per file. A failure to open the output closes
            // the input stream that is already open before returning.
            for (int i = 0; i < file.length; i++) {  
                if (file[i].isFile()) {  
                    try {  
                        fis = new FileInputStream(file[i]);  
                    } catch (FileNotFoundException e1) {  
                        e1.printStackTrace();  
                        return false;  
                    }  
                    try {  
                    	// The target file name is built from the string fileTo with "/", so an
                    	// existing file of that name is overwritten.
                    	File f = new File(fileTo + "/" + file[i].getName());
                        fos = new FileOutputStream(f);  
                    } catch (FileNotFoundException e) {  
                        e.printStackTrace();  
                        try {  
                            fis.close();  
                        } catch (IOException e2) {  
                            e2.printStackTrace();  
                        }  
                        return false;  
                    }  
                    // Copies in 5 KiB chunks. Only count bytes of each read are written, since the
                    // last read can be shorter than the buffer.
                    byte[] buffer = new byte[1024*5];  
                    int count = -1;  
                    try {  
                        while ((count = fis.read(buffer)) != -1) {  
                            fos.write(buffer, 0, count);  
                        }  
                           
                        // Both streams are closed on success. On an IOException the catch closes
                        // them too, then returns false.
                        fis.close();  
                        fos.flush();  
                        fos.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                        try {  
                            fis.close();  
                            fos.close();  
                        } catch (IOException e2) {  
                            e2.printStackTrace();  
                        }  
                        return false;  
                    }  
                } else if (!copy(fileFrom + "/" + file[i].getName(), fileTo + "/" + file[i].getName())) {  
                	// A subdirectory is copied by recursing on the joined paths. Its false result
                	// stops the loop and is passed up to the caller.
                	return false;  
                }  
            }  
            return true;  
        } else {  
            // Reached whenever the source is not an existing directory, without touching fileTo.
            return false;  
        }  
    }  
	
}
