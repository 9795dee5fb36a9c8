/*
 * Checks Convert's DVB text decoding, where text without a selector byte is read by a table that
 * depends on the default locale, and where selector bytes pick other tables. It also checks
 * Convert's two-byte text and that a folder copy reports failure. Tests change the default locale,
 * so it is saved when the test instance is made and restored after each test.
 */
package com.obvofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// DVB text as the channel list and EPG decode it (Convert.DVBStrConvert); Convert's
// two-byte text and folder copy.
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the locale in force when that test
	 * starts.
	 */
	private final Locale saved = Locale.getDefault();

	// "Přîma: Zprávy, Můj svět" in ISO 6937: caron, circumflex, acute and ring before the base letter
	private static final byte[] ISO6937 = bytes('P', 0xcf, 'r', 0xc3, 'i', 'm', 'a', ':', ' ',
			'Z', 'p', 'r', 0xc2, 'a', 'v', 'y', ',', ' ', 'M', 0xca, 'u', 'j', ' ', 's', 'v', 0xcf, 'e', 't');

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	@Test
	public void defaultTableFollowsLanguage() {
		Locale.setDefault(new Locale("cs", "CZ"));
		assertEquals("Přîma: Zprávy, Můj svět", Convert.DVBStrConvert(ISO6937));

		Locale.setDefault(Locale.ENGLISH);
		// Under English the bytes map one to one onto code points, so each diacritic byte stays a
		// separate character ahead of its letter.
		assertEquals("P\u00cfr\u00c3ima: Zpr\u00c2avy, M\u00cauj sv\u00cfet", Convert.DVBStrConvert(ISO6937));
	}

	@Test
	public void iso6937SpecialBytes() {
		Locale.setDefault(new Locale("cs", "CZ"));
		// a diacritic before a byte that isn't a letter is dropped; 0xB8 is the division sign
		assertEquals("Na\u2019s Kanal",
				Convert.DVBStrConvert(bytes('N', 'a', 0xc1, 0xb9, 's', ' ', 'K', 'a', 'n', 'a', 'l')));
		assertEquals("Preis \u00f7 2", Convert.DVBStrConvert(bytes('P', 'r', 'e', 'i', 's', ' ', 0xb8, ' ', '2')));
	}

	@Test
	public void selectorBytePicksTable() {
		Locale.setDefault(new Locale("cs", "CZ"));
		// 0x01-0x0B: ISO 8859-5 ... 8859-15 (0x0B: 0xA4 is the euro sign)
		assertEquals("5 \u20ac", Convert.DVBStrConvert(bytes(0x0b, '5', ' ', 0xa4)));
		// 0x10 0x00 nn: ISO 8859-nn (2: Latin-2)
		assertEquals("\u010cT1 \u0160", Convert.DVBStrConvert(bytes(0x10, 0x00, 0x02, 0xc8, 'T', '1', ' ', 0xa9)));
		// 0x14: two-byte big-endian code points
		assertEquals("Nov\u00e1", Convert.DVBStrConvert(bytes(0x14, 0x00, 'N', 0x00, 'o', 0x00, 'v', 0x00, 0xe1)));
	}

	@Test
	public void twoByteTextKeepsItsLastCharacter() {
		// Five bytes: 0x11, which is also passed first, then two big-endian pairs. Both characters
		// come out, the last one included.
		assertEquals("AB", Convert.ByteConvertToString(0x11, bytes(0x11, 0x00, 'A', 0x00, 'B'), 5, 5));
	}

	@Test
	public void copyIntoADestinationThatCantBeMadeFails() throws Exception {
		File from = Files.createTempDirectory("from").toFile();
		new FileOutputStream(new File(from, "a.ts")).close();
		File blocker = File.createTempFile("blocker", ".txt");
		// The destination's parent is an ordinary file, so no folder can be made there, and copy
		// returns false without throwing.
		assertFalse(Convert.copy(from.getPath(), new File(blocker, "to").getPath()));
	}

	/**
	 * Takes ints so values above 0x7F need no cast at each call; the cast keeps the low eight
	 * bits.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}
}
