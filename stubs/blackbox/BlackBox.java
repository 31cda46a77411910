/*
 * Stand-in for the car black box (dash camera) that bSmartView reaches over the box's Wi-Fi.
 * It is not the device: a small server on this machine's loopback, written from the app's side of
 * the protocol (network/ManagerSocket.java, StreamSocket.java), so that the app's jobs can run here.
 *
 * Manager port 9091 (login, search list, password change, setup, ping, recordings), stream port 9092
 * (live video). The box's state lives in the folder it is given: box.properties (model, firmware,
 * channels, password, settings; written when a client changes them), its cameras front.h264 and
 * rear.h264 (played at 15 frames a second), and its recordings (played at 30) in recordings/ named
 * YYYYMMDD-HHMMSS_<event id>_<channels>.h264, the rear channel beside it as <same name>.rear.h264.
 *
 * Run: java stubs/blackbox/BlackBox.java <state folder>
 */
package blackbox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlackBox implements Closeable {
	public static final int MANAGER_PORT = 9091;
	public static final int STREAM_PORT = MANAGER_PORT + 1;
	static final int WIDTH = 1280, HEIGHT = 720, FPS = 15, RECORDING_FPS = 30, CODEC_H264 = 6;
	static final int LOGIN = 256, SEARCH_LIST = 307, PASSWORD = 308, SETUP = 309;
	static final String[] SETUP_KEYS = { "ch0_resolution", "ch1_resolution", "ch0_normal_frame", "ch1_normal_frame",
			"ch0_event_frame", "ch1_event_frame", "ch0_adjust_brightness", "ch1_adjust_brightness", "audio_input",
			"recycle", "gmt", "auto_reboot", "speaker", "event_filter_emergency", "event_filter_impact",
			"event_filter_parking", "event_filter_motion", "post_alarm", "parking_sensitivity", "gsensor_sensitivity",
			"event_capacity", "car_info", "driver_info", "serial_info", "user_time_set", "use_summertime" };
	static final String[] FIRST_VALUES = { "model=Runz View", "ver=1.0.9.0", "maxch=2", "password=1619", "changepwd=0",
			"event_folder=1", "ch0_resolution=1", "ch1_resolution=0", "ch0_normal_frame=2", "ch1_normal_frame=2",
			"ch0_event_frame=2", "ch1_event_frame=2", "ch0_adjust_brightness=1", "ch1_adjust_brightness=1",
			"audio_input=1", "recycle=1", "gmt=15", "auto_reboot=disable", "speaker=1", "event_filter_emergency=1",
			"event_filter_impact=1", "event_filter_parking=0", "event_filter_motion=0", "post_alarm=10",
			"parking_sensitivity=1", "gsensor_sensitivity=0", "event_capacity=30", "car_info=", "driver_info=",
			"serial_info=BB0001", "user_time_set=disable", "use_summertime=0" };
	static final Pattern RECORDING = Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)-(\\d\\d)(\\d\\d)(\\d\\d)_(-?\\d+)_(\\d)\\.h264");

	final File folder;
	final Properties state = new Properties();
	final ServerSocket manager, stream;
	final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	final List<Thread> acceptors = new ArrayList<>();
	volatile Socket live;

	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
		System.out.println("black box stand-in on 127.0.0.1:" + MANAGER_PORT + " and " + STREAM_PORT);
		Thread.currentThread().join();
	}

	public static BlackBox start(File folder) throws IOException {
		return new BlackBox(folder);
	}

	BlackBox(File folder) throws IOException {
		this.folder = folder;
		for (String line : FIRST_VALUES)
			state.setProperty(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		File file = new File(folder, "box.properties");
		if (file.exists())
			try (InputStream in = new FileInputStream(file)) {
				state.load(in);
			}
		manager = listen(MANAGER_PORT, true);
		try {
			stream = listen(STREAM_PORT, false);
		} catch (IOException e) {
			manager.close();
			throw e;
		}
	}

	public String get(String key) {
		return state.getProperty(key);
	}

	@Override
	public void close() throws IOException {
		manager.close();
		stream.close();
		for (Socket s : clients)
			s.close();
		try {
			for (Thread t : acceptors)
				t.join(); // a closed server socket lets go of its port when its accept returns
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	synchronized void save() throws IOException {
		try (OutputStream out = new FileOutputStream(new File(folder, "box.properties"))) {
			state.store(out, "black box stand-in state");
		}
	}

	private ServerSocket listen(int port, boolean managerPort) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptors.add(daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					clients.add(s);
					daemon(() -> {
						try {
							if (managerPort)
								new ManagerSession(s).run();
							else
								new StreamSession(s).run();
						} catch (IOException | InterruptedException e) {
							// the client went away
						} finally {
							clients.remove(s);
							try {
								s.close();
							} catch (IOException e) {
							}
						}
					});
				} catch (IOException e) {
					// closed
				}
			}
		}));
		return server;
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	boolean atLeast(int major, int minor, int patch) {
		String[] v = get("ver").split("\\.");
		int[] have = { Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]) };
		return Arrays.compare(have, new int[] { major, minor, patch }) >= 0;
	}

	boolean password(String id, String pw) {
		return "admin".equals(id) && get("password").equals(pw);
	}

	/** One coded picture of a clip: the NAL units of one access unit, with their start codes. */
	public static final class Picture {
		public final byte[] data;
		public final boolean key;

		Picture(byte[] data, boolean key) {
			this.data = data;
			this.key = key;
		}
	}

	/** Splits an H.264 Annex B stream into its pictures (one slice a picture, as the clips are made). */
	public static List<Picture> pictures(File file) throws IOException {
		byte[] b = Files.readAllBytes(file.toPath());
		List<Integer> starts = new ArrayList<>();
		for (int i = 0; i + 3 <= b.length; i++)
			if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
				starts.add(i > 0 && b[i - 1] == 0 ? i - 1 : i);
				i += 2;
			}
		starts.add(b.length);
		List<Picture> pictures = new ArrayList<>();
		int begin = starts.get(0);
		boolean slice = false, key = false;
		for (int n = 0; n + 1 < starts.size(); n++) {
			int at = starts.get(n);
			int type = b[at + (b[at + 2] == 1 ? 3 : 4)] & 0x1f;
			if (slice) {
				pictures.add(new Picture(Arrays.copyOfRange(b, begin, at), key));
				begin = at;
				slice = key = false;
			}
			if (type == 1 || type == 5) {
				slice = true;
				key = type == 5;
			}
		}
		if (slice)
			pictures.add(new Picture(Arrays.copyOfRange(b, begin, b.length), key));
		return pictures;
	}

	static void writeIntLE(DataOutputStream out, int v) throws IOException {
		out.writeInt(Integer.reverseBytes(v));
	}

	static void writeShortLE(DataOutputStream out, int v) throws IOException {
		out.writeShort(Short.reverseBytes((short) v));
	}

	/** The manager port: a SYNCPK login, then what the chosen mode does. */
	final class ManagerSession {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		List<Recording> listed = Collections.emptyList();
		Recording playing;
		final List<List<Picture>> clips = new ArrayList<>(); // the selected recording's channels
		int cursor;

		ManagerSession(Socket s) throws IOException {
			socket = s;
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}

		int readIntLE() throws IOException {
			return Integer.reverseBytes(in.readInt());
		}

		String readString() throws IOException {
			byte[] b = new byte[readIntLE()];
			in.readFully(b);
			return new String(b);
		}

		void sync(int func, int param) throws IOException {
			out.writeInt(func);
			out.writeInt(param);
			out.flush();
		}

		void text(String text) throws IOException {
			byte[] b = (text + "\0").getBytes();
			writeIntLE(out, b.length);
			out.write(b);
			out.flush();
		}

		void run() throws IOException, InterruptedException {
			sync(LOGIN, 0);
			in.readInt();
			int mode = in.readInt();
			String id = readString(), pw = readString();
			boolean ok = mode == SEARCH_LIST ? "TibetList".equals(id) && "000000".equals(pw) : password(id, pw);
			if (!ok) {
				while (in.read() >= 0)
					; // a wrong login gets no answer
				return;
			}
			if (mode == LOGIN && live != null) {
				sync(LOGIN, -30);
				return;
			}
			sync(LOGIN, 0);
			if (mode == SEARCH_LIST) {
				text("model=" + get("model") + "\nver=" + get("ver") + "\nmaxch=" + get("maxch") + "\nchangepwd=" + get("changepwd"));
				readIntLE();
				if (atLeast(1, 0, 3))
					readIntLE(); // frame rate
				byte[] picture = pictures(new File(folder, "front.h264")).get(0).data;
				writeIntLE(out, picture.length);
				out.write(picture);
				out.flush();
				readIntLE();
				return;
			}
			if (mode == SETUP) {
				StringBuilder setup = new StringBuilder();
				for (String key : SETUP_KEYS)
					setup.append(key).append('=').append(get(key)).append('\n');
				text(setup + "max_ch=" + get("maxch") + "\nver=" + get("ver"));
				readIntLE();
			} else if (mode == LOGIN) {
				text("model=" + get("model") + "\nver=" + get("ver") + "\nmaxch=" + get("maxch") + "\nevent_folder=" + get("event_folder"));
				readIntLE();
				if (atLeast(1, 0, 3))
					readIntLE(); // frame rate
			} else if (mode != PASSWORD) {
				return;
			}
			if (mode == LOGIN)
				live = socket;
			try {
				requests();
			} finally {
				if (mode == LOGIN)
					live = null;
			}
		}

		/** Requests on an open connection: SYNCPK(type, 0), its echo, then a string. */
		void requests() throws IOException, InterruptedException {
			while (true) {
				int type = in.readInt();
				in.readInt();
				if (type == 2)
					continue; // a client's response code
				sync(type, 0);
				String arg = readString();
				switch (type) {
				case 269: // ping
					out.write(0);
					break;
				case 300: // new password
					state.setProperty("password", arg);
					state.setProperty("changepwd", "1");
					save();
					sync(type, 0);
					break;
				case 302: // settings
					for (String line : arg.split("\n")) {
						int eq = line.indexOf('=');
						if (eq > 0 && Arrays.asList(SETUP_KEYS).contains(line.substring(0, eq)))
							state.setProperty(line.substring(0, eq), line.substring(eq + 1));
					}
					save();
					writeIntLE(out, 0);
					break;
				case 303:
					list(arg.split(","));
					break;
				case 304:
					select(Integer.parseInt(arg.split(",")[0]));
					break;
				case 305:
					play(arg);
					break;
				case 312: // rec_stop / rec_start
					writeIntLE(out, 0);
					break;
				}
				out.flush();
			}
		}

		void list(String[] a) throws IOException {
			listed = recordings(a[4]);
			int from = 0;
			if (!a[0].equals("-1"))
				for (int i = 0; i < listed.size(); i++)
					if (listed.get(i).fid == Integer.parseInt(a[0]))
						from = i;
			int n = Math.max(0, Math.min(Integer.parseInt(a[3]), listed.size() - from));
			writeIntLE(out, n);
			for (int i = from; i < from + n; i++) {
				Recording r = listed.get(i);
				String entry = String.format("%08d,%08d,%04d,%s,000,%02d", r.fid, r.eid, r.event, r.date, r.channels);
				writeIntLE(out, entry.length());
				out.write(entry.getBytes());
			}
		}

		void select(int fid) throws IOException {
			playing = null;
			clips.clear();
			for (Recording r : listed)
				if (r.fid == fid)
					playing = r;
			for (int ch = 0; playing != null && ch < playing.channels; ch++)
				clips.add(pictures(playing.file(ch)));
			cursor = 0;
			writeIntLE(out, playing == null ? 0 : clips.get(0).size());
		}

		/** RESUME n sends the next n frames, GOTO p the key frame at or before p; CH picks the channel. */
		void play(String arg) throws IOException, InterruptedException {
			String[] lines = arg.split("\n");
			int n = Integer.parseInt(lines[0].split(" ")[1]);
			int channel = lines.length > 1 && lines[1].trim().equals("CH 2") && playing.channels > 1 ? 1 : 0;
			List<Picture> frames = clips.get(channel);
			if (lines[0].startsWith("GOTO")) {
				int k = Math.max(0, Math.min(n, frames.size() - 1));
				while (k > 0 && !frames.get(k).key)
					k--;
				writeIntLE(out, k + 1);
				frame(frames, k, channel);
				cursor = k + 1;
				return;
			}
			int count = Math.max(0, Math.min(n, frames.size() - cursor));
			writeIntLE(out, count);
			for (int i = 0; i < count; i++) {
				if (i > 0)
					writeIntLE(out, cursor + i + 1); // frame number
				frame(frames, cursor + i, channel);
				out.flush();
				Thread.sleep(1000 / RECORDING_FPS);
			}
			cursor += count;
		}

		void frame(List<Picture> frames, int index, int channel) throws IOException {
			Picture p = frames.get(index);
			int[] header = { channel, p.key ? 0 : 1, 0, p.data.length, WIDTH, HEIGHT, 0, index, 0, index * 1000 / RECORDING_FPS, 0 };
			for (int v : header)
				writeIntLE(out, v);
			out.write(p.data);
		}
	}

	/** A recording in the recordings folder. */
	final class Recording {
		final String name, date;
		final int fid, eid, event, channels;

		Recording(String name, Matcher m, int fid, int eid) {
			this.name = name;
			this.date = m.group(1) + "/" + m.group(2) + "/" + m.group(3) + " " + m.group(4) + ":" + m.group(5) + ":" + m.group(6);
			this.event = Integer.parseInt(m.group(7));
			this.channels = Integer.parseInt(m.group(8));
			this.fid = fid;
			this.eid = eid;
		}

		File file(int channel) {
			return new File(new File(folder, "recordings"), channel == 0 ? name : name.replace(".h264", ".rear.h264"));
		}
	}

	/** The recordings of one kind, normal (event id 0) or event, newest first. */
	List<Recording> recordings(String filter) {
		String[] names = new File(folder, "recordings").list();
		List<String> sorted = new ArrayList<>(names == null ? List.of() : Arrays.asList(names));
		sorted.sort(Collections.reverseOrder());
		List<Recording> result = new ArrayList<>();
		int fid = 0;
		for (String name : sorted) {
			Matcher m = RECORDING.matcher(name);
			if (!m.matches())
				continue;
			fid++;
			boolean normal = Integer.parseInt(m.group(7)) == 0;
			if (normal == filter.equals("normal"))
				result.add(new Recording(name, m, fid, result.size() + 1));
		}
		return result;
	}

	/** The stream port: NUL-terminated text commands; live frames while streaming. */
	final class StreamSession {
		final InputStream in;
		final DataOutputStream out;
		volatile Thread sender;

		StreamSession(Socket s) throws IOException {
			in = new BufferedInputStream(s.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}

		String read() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c = in.read(); c != 0; c = in.read()) {
				if (c < 0)
					return null;
				b.write(c);
			}
			return b.toString();
		}

		void reply(String text) throws IOException {
			synchronized (out) {
				out.write((text + "\0").getBytes());
				out.flush();
			}
		}

		void run() throws IOException, InterruptedException {
			reply("NSP 1.0");
			try {
				for (String command = read(); command != null; command = read()) {
					String[] lines = command.split("\n");
					if (lines[0].equals("login")) {
						boolean ok = password(lines[1].substring(3), lines.length > 2 ? lines[2].substring(3) : "");
						reply(ok ? "errcode=0\nkey=" + Long.toHexString(System.nanoTime()) + "\ntimeout=30" : "errcode=1");
					} else if (lines[0].equals("subsession_setup")) {
						reply("errcode=0\ntimeout=30");
					} else if (lines[0].equals("streaming_realtime")) {
						stopStreaming();
						String flags = lines[1].substring(lines[1].indexOf("b0x") + 3, lines[1].indexOf(','));
						reply("errcode=0");
						int chflags = Integer.parseInt(flags, 16);
						sender = new Thread(() -> stream(chflags));
						sender.setDaemon(true);
						sender.start();
					} else if (lines[0].equals("streaming_stop")) {
						stopStreaming();
					} else if (lines[0].equals("subsession_teardown")) {
						break;
					}
				}
			} finally {
				stopStreaming();
			}
		}

		void stopStreaming() throws InterruptedException {
			Thread t = sender;
			sender = null;
			if (t != null)
				t.join();
		}

		/** Sends the cameras' clips, looped at their frame rate, front (bit 0) and rear (bit 1). */
		void stream(int chflags) {
			try {
				List<List<Picture>> cameras = List.of(pictures(new File(folder, "front.h264")), pictures(new File(folder, "rear.h264")));
				int[] ids = new int[2];
				for (int i = 0; sender == Thread.currentThread(); i++) {
					for (int ch = 0; ch < Integer.parseInt(get("maxch")); ch++) {
						if ((chflags & (1 << ch)) == 0)
							continue;
						List<Picture> clip = cameras.get(ch);
						Picture p = clip.get(i % clip.size());
						int id = ++ids[ch] & 0xffff;
						synchronized (out) {
							out.writeInt(21 + p.data.length);
							out.write(new byte[] { 0x10, (byte) ch, (byte) (p.key ? 0 : 1) });
							writeIntLE(out, Math.max(1, (int) (LocalTime.now().toNanoOfDay() / 1000000))); // the box's clock: time of day in ms
							writeIntLE(out, p.data.length);
							writeShortLE(out, id);
							writeShortLE(out, p.key ? id : (id - 1) & 0xffff);
							out.write(new byte[] { CODEC_H264, 0 });
							writeShortLE(out, WIDTH);
							writeShortLE(out, HEIGHT);
							out.write(p.data);
							out.flush();
						}
					}
					Thread.sleep(1000 / FPS);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		}
	}
}
