package com.obvofen.phwarestub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The box description that the stand-in box (Box) reads: the boxes on the network, the box
 * itself and the broadcast it receives. The line format is explained by the comments of
 * stubs/phware/box.txt. Also reads and writes the service list file (chlist.dat) in the same
 * style.
 */
public class Description {
	/** One box found by discovery. */
	public static class Net {
		public String ip;
		public String ssid;
		public char state;
		public char mode;
	}

	/** A multiplex: frequency in Hz, bandwidth (ten times MHz), SNR in dB. */
	public static class Mux {
		public int freq;
		public int bw;
		public int snr;
		public ArrayList<Service> services = new ArrayList<Service>();
	}

	/** An EPG event: start in ms (UTC), duration in s. */
	public static class Event {
		public int id;
		public long start;
		public int duration;
		public byte[] name;
		public byte[] text;
	}

	/** A service as the broadcast carries it, and as an entry of the box's service list. */
	public static class Service {
		public int handle;
		public int freq;
		public int bw;
		public int sid;
		public int net;
		public int ts;
		public int lcn;
		public byte[] name;
		public int mediaType;
		public boolean scrambled;
		public short[] pids;
		public String[] audio;
		public String[] subs;
		public int height;
		public ArrayList<Event> events = new ArrayList<Event>();

		public boolean sameTriplet(Service o) {
			return o.sid == sid && o.net == net && o.ts == ts;
		}

		public Service copy() {
			Service s = new Service();
			s.freq = freq;
			s.bw = bw;
			s.sid = sid;
			s.net = net;
			s.ts = ts;
			s.lcn = lcn;
			s.name = name;
			s.mediaType = mediaType;
			s.scrambled = scrambled;
			s.pids = pids;
			s.audio = audio;
			s.subs = subs;
			s.height = height;
			return s;
		}

		/** The fields of a svc line, as in box.txt. */
		String fields() {
			StringBuilder b = new StringBuilder();
			b.append(sid).append('|').append(net).append('|').append(ts).append('|').append(lcn)
					.append('|').append(escape(name)).append('|')
					.append(mediaType == Box.MEDIA_TV ? "TV" : mediaType == Box.MEDIA_RADIO ? "R"
							: String.valueOf(mediaType))
					.append('|').append(scrambled ? 1 : 0).append('|');
			for (int i = 0; i < pids.length; i++) {
				b.append(i > 0 ? "," : "").append(pids[i]);
			}
			b.append('|').append(join(audio)).append('|').append(join(subs)).append('|')
					.append(height);
			return b.toString();
		}
	}

	/** A file recorded on the box's storage (data 40). */
	public static class RecFile {
		public String path;
		public String channel;
		public String label;
		public int[] date;
		public int[] parm;
	}

	public ArrayList<Net> nets = new ArrayList<Net>();
	public String firmware;
	public int voltage;
	public int battery;
	public boolean storage;
	public int freeMB;
	public int totalMB;
	public int apMask;
	public int apChannel;
	public int apSecurity;
	public String apSsid;
	public String apPassword;
	public int clockOffset;
	public String region;
	/** Per tuner, its SNR less the multiplex's, in dB (FEMGetAllSNR); one tuner by default. */
	public int[] tuners = { 0 };
	public ArrayList<RecFile> files = new ArrayList<RecFile>();
	public ArrayList<Mux> muxes = new ArrayList<Mux>();
	/** The time event starts count from: the reading time, down to the minute. */
	public long now;

	public Mux mux(int freq) {
		for (Mux m : muxes) {
			if (m.freq == freq) {
				return m;
			}
		}
		return null;
	}

	public Net net(String ip) {
		for (Net n : nets) {
			if (n.ip.equals(ip)) {
				return n;
			}
		}
		return null;
	}

	/** Reads a description; a missing file describes an empty network. */
	public static Description read(File f, long nowMillis) {
		Description d = new Description();
		d.now = nowMillis / 60000 * 60000;
		Mux mux = null;
		Service svc = null;
		for (String[] line : lines(f)) {
			String k = line[0];
			if (k.equals("net")) {
				Net n = new Net();
				n.ip = line[1];
				n.ssid = line[2];
				n.state = line[3].charAt(0);
				n.mode = line.length > 4 ? line[4].charAt(0) : 'A';
				d.nets.add(n);
			} else if (k.equals("firmware")) {
				d.firmware = line[1];
			} else if (k.equals("voltage")) {
				d.voltage = num(line[1]);
			} else if (k.equals("battery")) {
				d.battery = num(line[1]);
			} else if (k.equals("storage")) {
				d.storage = num(line[1]) != 0;
				d.freeMB = num(line[2]);
				d.totalMB = num(line[3]);
			} else if (k.equals("hotspot")) {
				d.apMask = num(line[1]);
				d.apChannel = num(line[2]);
				d.apSecurity = num(line[3]);
				d.apSsid = line[4];
				d.apPassword = line[5];
			} else if (k.equals("clock")) {
				d.clockOffset = num(line[1]);
			} else if (k.equals("region")) {
				d.region = line[1];
			} else if (k.equals("tuners")) {
				d.tuners = new int[line.length - 1];
				for (int i = 1; i < line.length; i++) {
					d.tuners[i - 1] = num(line[i]);
				}
			} else if (k.equals("file")) {
				d.files.add(recFile(line));
			} else if (k.equals("mux")) {
				mux = new Mux();
				mux.freq = num(line[1]);
				mux.bw = num(line[2]);
				mux.snr = num(line[3]);
				d.muxes.add(mux);
			} else if (k.equals("svc") && mux != null) {
				svc = service(line, 1);
				svc.freq = mux.freq;
				svc.bw = mux.bw;
				mux.services.add(svc);
			} else if (k.equals("evt") && svc != null) {
				Event e = new Event();
				e.id = svc.events.size() + 1;
				e.start = d.now + num(line[1]) * 60000L;
				e.duration = num(line[2]) * 60;
				e.name = unescape(line[3]);
				e.text = unescape(line.length > 4 ? line[4] : "");
				svc.events.add(e);
			}
		}
		return d;
	}

	/** Reads a service list file: its region (or null) into region[0], its entries. */
	public static ArrayList<Service> readList(File f, String[] region) {
		ArrayList<Service> list = new ArrayList<Service>();
		for (String[] line : lines(f)) {
			if (line[0].equals("region")) {
				region[0] = line[1];
			} else if (line[0].equals("entry")) {
				Service s = service(line, 3);
				s.freq = num(line[1]);
				s.bw = num(line[2]);
				list.add(s);
			}
		}
		return list;
	}

	/** Writes a service list file; false when it can't be written. */
	public static boolean writeList(File f, String region, ArrayList<Service> list) {
		StringBuilder b = new StringBuilder();
		b.append("# Service list of the phware stand-in: entry frequency|bandwidth|svc fields of box.txt\n");
		if (region != null) {
			b.append("region ").append(region).append('\n');
		}
		for (Service s : list) {
			b.append("entry ").append(s.freq).append('|').append(s.bw).append('|')
					.append(s.fields()).append('\n');
		}
		return write(f, b.toString());
	}

	/** Writes a text file in UTF-8; false when it can't be written. */
	static boolean write(File f, String text) {
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(f);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A file line: path|channel|label|date yyyy-mm-dd hh:mm:ss|size KB|first timestamp|length|program. */
	static RecFile recFile(String[] line) {
		RecFile r = new RecFile();
		r.path = line[1];
		r.channel = line[2];
		r.label = line[3];
		String[] t = line[4].split("[- :]");
		r.date = new int[6];
		for (int i = 0; i < 6; i++) {
			r.date[i] = num(t[i]);
		}
		r.parm = new int[] { num(line[5]), num(line[6]), num(line[7]), num(line[8]) };
		return r;
	}

	private static Service service(String[] line, int i) {
		Service s = new Service();
		s.sid = num(line[i]);
		s.net = num(line[i + 1]);
		s.ts = num(line[i + 2]);
		s.lcn = num(line[i + 3]);
		s.name = unescape(line[i + 4]);
		String type = line[i + 5];
		s.mediaType = type.equals("TV") ? Box.MEDIA_TV : type.equals("R") ? Box.MEDIA_RADIO
				: num(type);
		s.scrambled = num(line[i + 6]) != 0;
		String[] p = split(line[i + 7], ",");
		s.pids = new short[p.length];
		for (int j = 0; j < p.length; j++) {
			s.pids[j] = (short) num(p[j]);
		}
		s.audio = split(line[i + 8], ",");
		s.subs = split(line[i + 9], ",");
		s.height = num(line[i + 10]);
		return s;
	}

	/** The non-comment lines of a file, as keyword and '|'-separated fields. */
	static ArrayList<String[]> lines(File f) {
		ArrayList<String[]> res = new ArrayList<String[]>();
		if (!f.isFile()) {
			return res;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f),
					"UTF-8"));
			String s;
			while ((s = r.readLine()) != null) {
				s = s.trim();
				if (s.length() == 0 || s.startsWith("#")) {
					continue;
				}
				int sp = s.indexOf(' ');
				String k = sp < 0 ? s : s.substring(0, sp);
				String[] v = (sp < 0 ? "" : s.substring(sp + 1)).split("\\|", -1);
				String[] line = new String[v.length + 1];
				line[0] = k;
				for (int i = 0; i < v.length; i++) {
					line[i + 1] = v[i].trim();
				}
				if (k.equals("include")) {
					res.addAll(lines(new File(f.getParentFile(), line[1])));
				} else {
					res.add(line);
				}
			}
			r.close();
		} catch (Exception e) {
			throw new RuntimeException("phware stand-in: can't read " + f, e);
		}
		return res;
	}

	private static int num(String s) {
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	private static String[] split(String s, String sep) {
		return s.length() == 0 ? new String[0] : s.split(sep);
	}

	/** "1,2,3" as {1, 2, 3}. */
	static int[] nums(String s) {
		String[] p = split(s, ",");
		int[] a = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			a[i] = num(p[i]);
		}
		return a;
	}

	static String join(int[] a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			b.append(i > 0 ? "," : "").append(a[i]);
		}
		return b.toString();
	}

	private static String join(String[] a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			b.append(i > 0 ? "," : "").append(a[i]);
		}
		return b.toString();
	}

	/** Text to DVB bytes: Latin-1 characters, \xNN for any byte (DVB character table codes). */
	static byte[] unescape(String s) {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 3 < s.length() && s.charAt(i + 1) == 'x') {
				b.write(Integer.parseInt(s.substring(i + 2, i + 4), 16));
				i += 3;
			} else {
				b.write(c);
			}
		}
		return b.toByteArray();
	}

	static String escape(byte[] a) {
		StringBuilder b = new StringBuilder();
		for (byte x : a) {
			int c = x & 0xff;
			if (c < 0x20 || c > 0x7e || c == '\\' || c == '|') {
				b.append(String.format("\\x%02X", c));
			} else {
				b.append((char) c);
			}
		}
		return b.toString();
	}
}
