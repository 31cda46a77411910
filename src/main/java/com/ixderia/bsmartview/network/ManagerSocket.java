/*
 * Runs a binary-and-text request protocol over the socket inherited from SocketClient. Each
 * connect variant opens the connection, does a login handshake of sync packets and length-prefixed
 * strings, then a transfer step that parses key=value text and echoes its byte count back. After
 * that, sendRequest, sendString and recvAck carry PTZ and preset commands, pings, recording-list
 * queries, config reads and writes, password changes and firmware upload. Playback runs on the
 * inner PlayBackStreamThread, which selects a recording, requests frames in blocks and queues them
 * into DataManager. The outer fields (frame counters, seek flag, pause and stop flags) are the
 * state shared between callers and that thread.
 */
package com.ixderia.bsmartview.network;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.ixderia.bsmartview.DataManager;
import com.ixderia.bsmartview.DataManagerStructure;
import com.ixderia.bsmartview.Globals;
import com.ixderia.bsmartview.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;

/**
 * The str, key and cont fields and the send, recv and splitKey helpers are not declared here. The
 * parsing loops treat splitKey as taking one key=value pair from str into key and cont, with a
 * negative return ending the loop.
 */
public class ManagerSocket extends SocketClient implements Protocol, Globals {
	/**
	 * Inner thread, so it reads and writes the outer object's socket streams and shared playback
	 * fields directly. It also calls the outer request helpers, such as bb_SelectRecPlay and
	 * sendPingCommand, on the same connection.
	 */
	public class PlayBackStreamThread extends Thread {
		long chFlag;
		String errCode;
		boolean next_i_frame;
		long chErr = 0;
		boolean firstStream = true;
		int videoChFlag = 0;
		int error = 0;
		boolean noVideoChannel = false;
		boolean waitRecv = false;
		/**
		 * The three queues are fetched from the DataManager singleton once, at construction. Of
		 * them, run() clears and fills only AllencodeDataInfos, and clears encodeDataInfos on a
		 * seek.
		 */
		private Queue<DataManagerStructure.DrawImageInfo> drawImageInfos = DataManager
				.getInstance().getDrawImages();
		private Queue<DataManagerStructure.EncodeDataInfo> encodeDataInfos = DataManager
				.getInstance().getEncodeData();
		private Queue<DataManagerStructure.EncodeDataAllInfo> AllencodeDataInfos = DataManager
				.getInstance().getAllEncodeData();
		int skip = 0;

		/**
		 * Stays -1 until a caller sets it; nothing in run() reads it.
		 */
		int channelCheckNumber = -1;

		private DVRPC dvrPC;
		Protocol.CH_STAT[] chStats;

		/**
		 * Keeps the DVRPC whose NSPC object holds the run flag and the selected video-channel
		 * flags that run() polls on every request.
		 */
		public PlayBackStreamThread(DVRPC dvrPC) {
			this.dvrPC = dvrPC;
			this.chStats = dvrPC.getCh_stat();
		}

		// 스레드시작
		public void threadStart() {
			// The flags are set before start() so that run() sees runPbStream true on its first
			// loop check. Setting them after start() could let the new thread find a stale false
			// flag and exit at once.
			stop_thread = false;
			dvrPC.getNspcObj().setRunPbStream(true);
			dvrPC.getNspcObj().setResetVideoChannelSel(true);
			this.start();
		}

		// 스레드 시작 여부
		public boolean isThreadStarted() {
			// True from threadStart until run() clears runPbStream on seeing stop_thread, so this
			// can stay true briefly after threadStop.
			return dvrPC.getNspcObj().isRunPbStream();
		}

		// 스레드 종료
		public void threadStop() {
			// Only raises the flag. run() checks it when it is idle at the end of the recording or
			// when a block is used up, so a thread in the middle of a block keeps receiving until
			// that block ends.
			stop_thread = true;
		}

		public int getChannelCheckNumber() {
			return channelCheckNumber;
		}

		public void setChannelCheckNumber(int channelCheckNumber) {
			this.channelCheckNumber = channelCheckNumber;
		}

		/**
		 * Milliseconds since boot from the monotonic clock, so changes to the wall clock do not
		 * affect differences between two readings.
		 */
		public long get_tick_count() {
			return SystemClock.elapsedRealtime();
		}

		/**
		 * Main loop: select the recording, request frames with RESUME (or GOTO on a seek), then
		 * read one frame per pass until the block count is used up and request the next block. At
		 * the end of the recording it idles with pings until a seek or a stop.
		 */
		public void run() {
			int res;

			// Held true for the whole run. playback_stop polls it to learn when the thread has
			// finished its cleanup.
			isthreadstop = true;
			// Frames left from an earlier session or channel would otherwise be mixed with the new
			// stream.
			AllencodeDataInfos.clear(); // 인코딩 데이터 초기화
			int frame_count = 0;
			first_frame = true; // 첫프레임 여부
			mframe_index = 0; // 프레임번호
			// 3 matches no case of the switch below, so no frame is read until a successful
			// request sets stat to 0.
			int stat = 3;
			// 다음 I-frame 여부
			next_i_frame = false;
			int data_size = 0;
			int recv_frame_block = 0;
			int ping_cmd_count = 0;
			calendar_wait = true;
			changeDateTime = false;
			pause_thread = false;
			videoChFlag = dvrPC.getNspcObj().getVideoChFlags();

			// 다른 채널로 변경되면 버퍼를 지워야함
			int before_ch = 1;

			// fid eid 얻기 위해 검색 수행
			bb_SetStatus(true);
			// Runs after bb_SetStatus(true) has sent rec_stop. The closing bb_SetStatus(false)
			// sends rec_start, so the two bracket the streaming session.
			int position = FRAME_BLOCK;
			// Uses the fid and eid stored earlier by bb_SetRecSelect. A positive reply is the
			// recording's total frame count.
			res = bb_SelectRecList();
			if (res > 0) {
				mtotal_frame = res; // 토탈 프레임 저장
				// The first request is capped at FRAME_BLOCK frames on channel flag 1. With 20
				// frames in total it asks RESUME 20 and the block count is 20; with 100 frames it
				// asks RESUME 30 and the block count is 30.
				if (mtotal_frame < position) {
					bb_SelectRecPlay(2, mtotal_frame, 1);
					recv_frame_block = mtotal_frame;
				} else {
					bb_SelectRecPlay(2, position, 1);
					recv_frame_block += position;
				}

				first_frame = true;
				stat = 0;
			} else {
				// On a failed select, no frames are requested. If mtotal_frame is 0, it equals
				// frame_count and the loop goes straight to the wait-and-ping branch until a seek
				// or a stop.
				msg_update = true;
			}
			// The loop ends only when runPbStream is cleared, which happens in the stop branches
			// below after threadStop.
			while (dvrPC.getNspcObj().isRunPbStream()) {
				// 마지막 프레임까지 받은 상태에서는 대기하면서 주기적으로 ping을 보낸다
				if (mtotal_frame == frame_count && !changeDateTime) {
					// All frames have been received and no seek is pending, so the thread polls
					// every 500 ms instead of reading the socket.
					if (stop_thread) {
						dvrPC.getNspcObj().setRunPbStream(false);
						continue;
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The count is tested before it is incremented, so a ping goes out when it
						// reaches 61, that is on the 62nd pass. At 500 ms per pass this is about
						// every 31 seconds.
						if (ping_cmd_count++ > 60) {
							ping_cmd_count = 0;
							sendPingCommand();

						}
						continue;
					}
				}
				// A seek asked for after the end was reached forces the block count to 0, so the
				// request branch below runs and sends the GOTO.
				if (mtotal_frame == frame_count && changeDateTime) {
					recv_frame_block = 0;
				}
				// The current block is used up. Here the thread stops, pauses, seeks or asks for
				// the next block, in that order of priority.
				if (recv_frame_block <= 0) {
					if (stop_thread) {
						dvrPC.getNspcObj().setRunPbStream(false);
						continue;
					} else if (pause_thread) {
						// Paused by set_playstop(true). It keeps the connection alive with the
						// same ping cadence as the end-of-recording wait.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (ping_cmd_count++ > 60) {
							ping_cmd_count = 0;
							sendPingCommand();

						}
						continue;
					} else if (changeDateTime) {
						// The flag is cleared before the GOTO is sent, so a seek requested during
						// this request is kept for the next pass instead of being lost.
						changeDateTime = false;
						encodeDataInfos.clear();
						// changeTime is a percentage of the recording, set by set_frame_index. For
						// example, 50 with 900 frames in total gives a GOTO to frame 450.
						int pro = changeTime * mtotal_frame / 100;

						// A different channel selection makes the queued frames belong to the
						// wrong channel, so the queue is emptied and the new flags are remembered.
						if (before_ch != dvrPC.getNspcObj().getVideoChFlags()) {
							AllencodeDataInfos.clear();
							before_ch = dvrPC.getNspcObj().getVideoChFlags();
						}
						res = bb_SelectRecPlay(1, pro, dvrPC.getNspcObj()
								.getVideoChFlags());
						// The GOTO reply becomes the current frame position, which the
						// end-of-recording test compares with mtotal_frame.
						frame_count = res;

						// Tells the view thread through DataManager that the position jumped, so
						// its skip count and progress bar are reset.
						dataManager.getViewThread().setSkipCount();
						dataManager.getViewThread().setProgressbar();
						first_frame = true;
						stat = 0;

					} else {
						// Near the end, only the remaining frames are asked for. For example, with
						// 100 in total and frame_count 80, 100 < 110 gives RESUME 20 and a block
						// count of 20.
						if (mtotal_frame < frame_count + position) {
							if (before_ch != dvrPC.getNspcObj()
									.getVideoChFlags()) {
								AllencodeDataInfos.clear();
								before_ch = dvrPC.getNspcObj()
										.getVideoChFlags();
							}
							res = bb_SelectRecPlay(2, mtotal_frame
									- frame_count, dvrPC.getNspcObj()
									.getVideoChFlags());
							recv_frame_block = mtotal_frame - frame_count;
						} else {
							// After a GOTO, the decrement below leaves the block count at -1.
							// Resetting it to 0 makes the following RESUME block count exactly
							// FRAME_BLOCK frames, not 29.
							if (recv_frame_block == -1)
								recv_frame_block = 0;
							if (before_ch != dvrPC.getNspcObj()
									.getVideoChFlags()) {
								AllencodeDataInfos.clear();
								before_ch = dvrPC.getNspcObj()
										.getVideoChFlags();
							}
							res = bb_SelectRecPlay(2, position, dvrPC
									.getNspcObj().getVideoChFlags());
							recv_frame_block += position;
						}
						first_frame = true;
						stat = 0;
					}
				}

				// Any request or frame read restarts the idle ping countdown.
				ping_cmd_count = 0;
				calendar_wait = true;

				// Checked again because the branches above may have just cleared the run flag for
				// a stop.
				if (dvrPC.getNspcObj().isRunPbStream()) {

					// Each pass consumes one frame of the current block, whether or not the reads
					// below succeed.
					recv_frame_block--;
					FrameHeader.CFS_FRAME fh = null;

					// The first frame after a request is read without the 4-byte frame number that
					// comes before each later frame.
					if (first_frame) {
						first_frame = false;
					} else {
						byte[] responseBytes = new byte[4];
						int rtn;

						// The next 4 bytes are the little-endian frame number. On a failed read,
						// 12 more bytes are discarded and a seek is forced, so the next pass
						// re-issues a GOTO using the last changeTime.
						rtn = recvBinary(responseBytes, 4, true);
						if (rtn < 0) {
							byte[] skipBytes;

							skipBytes = new byte[12];
							recvBinary(skipBytes, 12, true);
							changeDateTime = true;
							continue;
						}

						// Becomes both the position shown through get_frame_index and the value
						// compared with mtotal_frame to detect the end of the recording.
						frame_count = Protocol.ByteUtil
								.byte2int(responseBytes, Protocol.ByteUtil.LITTLE_ENDIAN);
						mframe_index = frame_count;
						stat = 0;
					}

					switch (stat) {
					case 0: // header size
					{
						int rtn;
						byte[] headBytes = new byte[CFS_FRAME_SIZE];

						// A fixed CFS_FRAME_SIZE header comes first. Its frame length says how
						// many payload bytes follow.
						rtn = recvBinary(headBytes, CFS_FRAME_SIZE, true);
						if (rtn < 0) {
							continue;
						}

						fh = new FrameHeader.CFS_FRAME(headBytes);
						data_size = fh.getframelength();

						// Lengths of 0 or less, or over 200000 bytes, skip the payload read and go
						// to the next pass.
						if (data_size <= 0 || data_size > 200000) {
							continue;
						}
						byte[] frameBytes = new byte[data_size];
						rtn = recvBinary(frameBytes, data_size, true);
						if (rtn < 0) {
							continue;
						}

						// Only frames whose header frame id is at most 1 are queued, and none
						// while a seek is pending, so stale frames are not shown after a jump.
						if (fh.getframeframeid() <= 1
								&& changeDateTime != true) {
							AllencodeDataInfos.offer(new DataManagerStructure.EncodeDataAllInfo(fh,
									frameBytes));

						}

					}
						break;
					}

				}
			}
			// Sends rec_start to end the session bracket opened by rec_stop.
			bb_SetStatus(false);
			// Discards bytes left from the last block so the next user of the socket starts on a
			// message boundary.
			clearInputStream();
			// Releases playback_stop's wait loop; it must come after the cleanup above so the
			// stopper sees a drained socket.
			isthreadstop = false;
		}

		/**
		 * Returns 1 and stores the new minute when any field differs from the stored search time,
		 * and 0 when all match. The return value lets a caller count changes.
		 */
		private int check_playback_time(int pyear, int pmonth, int pday,
				int phour, int pminute) {
			int ret = 0;
			if (mYear != pyear || mMonth != pmonth || mDay != pday
					|| mHour != phour || mMinute != pminute) {
				ret++;
				mYear = pyear;
				mMonth = pmonth;
				mDay = pday;
				mHour = phour;
				mMinute = pminute;
			}
			return ret;
		}

		/**
		 * Same change test as check_playback_time, down to the second. A change also raises
		 * time_update so the UI can redraw the clock.
		 */
		private int playback_playtime(int pyear, int pmonth, int pday,
				int phour, int pminute, int second) {
			int ret = 0;

			if (mplayyear != pyear || mplaymonth != pmonth || mplayday != pday
					|| mplayhour != phour || mplayminute != pminute
					|| mplaysecond != second) {
				mplayyear = pyear;
				mplaymonth = pmonth;
				mplayday = pday;
				mplayhour = phour;
				mplayminute = pminute;
				mplaysecond = second;
				time_update = true;
				ret++;
			}
			return ret;
		}

		private int recvErrcode() {
			int errcode = 0;
			int cnt = 0;
			// Reads up to 512 characters of reply text; -1 is returned when nothing arrives.
			str = recvText(512);
			if (str == null || str.length() <= 0)
				return -1;

			while (str.length() < 0) {
				if (splitKey() < 0)
					break;

				if (key.equalsIgnoreCase("errcode")) {
					errcode = Integer.parseInt(cont);
					cnt++;
				}
			}
			return errcode;
		}

		/**
		 * Drains the input until five consecutive 100 ms polls find nothing, about half a second
		 * of silence. Any data read resets that count. It returns -1 if the stream throws.
		 */
		private int clearInputStream() {
			try {
				int readCount = 0;
				int wait = 0;
				do {
					readCount = inputStream.available();
					if (readCount == 0) {
						wait++;
						Thread.sleep(100);
					} else {
						// skip() discards the bytes that available() reported, so no buffer is
						// needed to empty the stream.
						inputStream.skip(readCount);
						wait = 0;
					}
				} while (readCount != 0 || wait < 5);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		/**
		 * Commands are sent as NUL-terminated text through sendText.
		 */
		private int cprocSubsessionTeardown() {
			return sendText("subsession_teardown\0");
		}

		private int cprocStreamingStop() {
			if (sendText("streaming_stop\0") < 0)
				return -1;
			return 0;
		}
	}

	/**
	 * Recording selection stored by bb_SetRecSelect and sent by bb_SelectRecList.
	 */
	private int bbfid;
	private int bbeid;
	private int bbmaxch;
	private final String CLASS_NAME = "ManagerSocket.class";

	/**
	 * Number of frames asked for in each RESUME request during playback.
	 */
	private final int FRAME_BLOCK = 30;

	/**
	 * Search date and time. find_next_record scans forward from mHour and mMinute and can move
	 * them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Last playback timestamp stored by playback_playtime and exposed through the get_play
	 * getters.
	 */
	private int mplayyear;
	private int mplaymonth;
	private int mplayday;
	private int mplayhour;
	private int mplayminute;
	private int mplaysecond;
	/**
	 * Per-minute channel bitmask table consulted by find_next_record; it is not assigned in this
	 * class.
	 */
	private Protocol.DAYT_2 timetable;
	private int is_playback;
	/**
	 * Seek target as a percentage of total frames, read by the playback thread when changeDateTime
	 * is set.
	 */
	private int changeTime;
	/**
	 * Seek request shared with the playback thread. set_frame_index raises it and run() clears it
	 * after sending the GOTO.
	 */
	private boolean changeDateTime;
	private boolean time_update;
	private boolean msg_update;
	int before_channel;

	/**
	 * When true, the next frame read skips the 4-byte frame number. run() sets it after every
	 * block request.
	 */
	boolean first_frame;
	private int mframe_index;
	private int mtotal_frame;

	private PlayBackStreamThread pbthread;

	/**
	 * Pause, running and stop flags shared between callers and the playback thread through plain
	 * field reads.
	 */
	boolean pause_thread;
	boolean isthreadstop;

	boolean stop_thread;

	private DataManager dataManager;

	private boolean calendar_wait;

	/**
	 * Receive buffer for sync packets. The transfer methods replace it with a 4-byte array.
	 */
	private byte[] recvData;
	/**
	 * Event filter text appended to every list and select request; it is set through
	 * setGetListEvent.
	 */
	private String normal_event;

	/**
	 * Recording list filled by bb_GetFirstRecList and extended by bb_GetNextRecList. The bb_GetRec
	 * getters index into it.
	 */
	ArrayList<Protocol.BBRecList> arbrl;

	private Protocol.DVRPC dvrPC;
	/**
	 * Last preset and channel, kept so setTourStop can send its stop command to the same channel.
	 */
	private int thisPreset, thisPresetChannel;

	/**
	 * Wraps an existing DVRPC, so connection parameters and channel state are shared with whoever
	 * created it.
	 */
	public ManagerSocket(DVRPC dvrPC) {
		this.dataManager = DataManager.getInstance();
		recvData = new byte[SOCKET_BUFFER_SIZE];

		is_playback = 0;
		changeDateTime = false;
		time_update = false;
		msg_update = false;
		before_channel = -1;
		calendar_wait = false;
		arbrl = new ArrayList<Protocol.BBRecList>();
		thisPreset = thisPresetChannel = 0;

		this.dvrPC = dvrPC;
	}

	public int get_is_playback() {
		return is_playback;
	}

	public void set_is_playback(int playback) {
		is_playback = playback;
	}

	public void set_year(int year) {
		mYear = year;
	}

	public void set_month(int month) {
		mMonth = month;
	}

	public void set_day(int day) {
		mDay = day;
	}

	public void set_hour(int hour) {
		mHour = hour;
	}

	public void set_minute(int minute) {
		mMinute = minute;
	}

	/**
	 * Only a true argument has an effect, resetting before_channel to -1. It does not touch
	 * changeDateTime, which get_chagetime reports.
	 */
	public void set_chagetime(boolean change) {
		if (change == true) {
			before_channel = -1;
		}
	}

	/**
	 * Reports the pending-seek flag used by the playback thread.
	 */
	public boolean get_chagetime() {
		return changeDateTime;
	}

	public void set_timeupdate(boolean update) {
		time_update = update;
	}

	public int get_year() {
		return mYear;
	}

	public int get_month() {
		return mMonth;
	}

	public int get_day() {
		return mDay;
	}

	public int get_hour() {
		return mHour;
	}

	public int get_minute() {
		return mMinute;
	}

	public int get_playyear() {
		return mplayyear;
	}

	public int get_playmonth() {
		return mplaymonth;
	}

	public int get_playday() {
		return mplayday;
	}

	public int get_playhour() {
		return mplayhour;
	}

	public int get_playminute() {
		return mplayminute;
	}

	public int get_playsecond() {
		return mplaysecond;
	}

	public boolean get_timeupdate() {
		return time_update;
	}

	public boolean get_msgupdate() {
		return msg_update;
	}

	public void set_msgupdate(boolean update) {
		msg_update = update;
	}

	/**
	 * Pauses or resumes the stream. The thread honours it only when a block is used up, so frames
	 * already requested still arrive.
	 */
	public void set_playstop(boolean playstop) {
		pause_thread = playstop;
	}

	/**
	 * The event filter stored here is appended to the select and list requests.
	 */
	public void setGetListEvent(String event) {
		normal_event = event;
	}

	/**
	 * Builds a fresh DVRPC holding the connection parameters that connection() and login() later
	 * read.
	 */
	public ManagerSocket(String ip, String port, String id, String passwd) {
		this.dataManager = DataManager.getInstance();
		recvData = new byte[SOCKET_BUFFER_SIZE];

		is_playback = 0;

		changeDateTime = false;

		time_update = false;

		msg_update = false;

		before_channel = -1;

		calendar_wait = false;

		arbrl = new ArrayList<Protocol.BBRecList>();

		thisPreset = thisPresetChannel = 0;

		this.dvrPC = new DVRPC();

		dvrPC.getParam().setIpaddr(ip);
		dvrPC.getParam().setPort(port);
		dvrPC.getParam().setUserid(id);
		dvrPC.getParam().setPasswd(passwd);
	}

	/**
	 * Return codes: -1 socket failure, -6 no input stream, -2 for login -3, -30 passed through
	 * unchanged, -4 for other login failures, -5 for a transfer failure. Only on 0 is the status
	 * marked logged in.
	 */
	public int connect() {
		// 소켓 연결 실패
		if (connection(dvrPC, CONNECTION_MANAGER_SOCKET) < 0) {
			Log.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		/* is streaming started? */
		if (inputStream == null) {
			// A connection without an input stream cannot run the handshake, so it fails before
			// any read.
			return -6;
		}

		int loginValue = login();
		if (loginValue < 0) {
			Log.e(CLASS_NAME,
					"connect return -4 (loginValue : "
							+ Integer.toString(loginValue) + ")");
			// Login -3 (the second sync read) maps to -2 and -30 passes through, so callers can
			// tell these outcomes from a general login failure (-4).
			return (loginValue == -3) ? -2
					: (loginValue == -30) ? -30 : -4;
		}
		int transferValue = transfer();
		if (transferValue < 0) {
			Log.e(CLASS_NAME,
					"connect return -5 (transferValue : "
							+ Integer.toString(transferValue) + ")");
			return -5;
		}
		// PTZ and preset senders check a different status, DVRPC_STAT_NSPC_CONNECTED, so this
		// value alone does not enable them.
		dvrPC.getNspcObj().setStat(DVRPC_STAT_LOGINED);
		return 0;
	}

	/**
	 * Firmware upload: connect, log in with the update code, then stream the file. Socket and
	 * input failures give -1 and -2, login failures -4, and any transfer failure -5.
	 */
	public int connectupdate(String pass, Protocol.BBUPDATE bbupdate) {

		if (connection(dvrPC, CONNECTION_MANAGER_SOCKET) < 0) {
			Log.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		// This check returns -2 here rather than the -6 used by connect.
		if (inputStream == null) {
			return -2;
		}
		int loginValue = loginupdate(pass);

		if (loginValue < 0) {
			Log.e(CLASS_NAME,
					"connect return -4 (loginValue : "
							+ Integer.toString(loginValue) + ")");
			return -4;
		}

		int transferValue = transferupdate(bbupdate);
		if (transferValue < 0) {
			Log.e(CLASS_NAME,
					"connect return -5 (transferValue : "
							+ Integer.toString(transferValue) + ")");
			return -5;
		}

		return 0;
	}

	/**
	 * Handshake: read the device's sync packet, answer with the DVRP_BB_FW_UPDATE response code,
	 * send the id and password strings, then wait for a second sync packet. Returns -1, -2 or -3
	 * for the step that failed.
	 */
	private int loginupdate(String pass) {
		int loginValue = recvBinary(recvData,
				SYNCPK.getSize(), true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -1 (" + Integer.toString(loginValue)
					+ ")");
			return -1;
		}

		if (sendResponseCode(DVRP_BB_FW_UPDATE) < 0) {
			Log.e(CLASS_NAME, "login return -1");
			return -2;
		}

		String id = "admin";
		String passwd = pass;

		// CONFIG id & passwd
		sendString(id);
		// The two sendString calls report no failure, so a broken link shows up only at the
		// following read.
		sendString(passwd);

		loginValue = recvBinary(recvData, SYNCPK.getSize(),
				true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}

	/**
	 * Sends file metadata as key=value text, reads a 4-byte status, streams the file as a 4-byte
	 * length plus its bytes, and then checks the length the device echoes back.
	 */
	private int transferupdate(Protocol.BBUPDATE bbupdate) {
		// Replaces the shared recvData with a 4-byte array for the length replies below.
		recvData = new byte[4];
		String sendtemp;

		// Newline-separated key=value lines in the same form the parsing loops read.
		sendtemp = "version=" + bbupdate.getVersion() + "\nfilename="
				+ bbupdate.getFilename() + "\nmodel=" + bbupdate.getModel();
		sendString(sendtemp);

		int rtn;
		int len;
		int file_len;
		byte[] sendbuf;
		byte[] buf_byte;

		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			return -1;
		}
		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);

		// A negative status from the device stops the upload before the file is opened.
		if (len < 0)
			return -2;

		// 파일불러오기

		String updatepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/runz_fw_20130219.arm";
		// The file is read from a fixed name under the external storage DCIM folder; a missing
		// file returns -8.
		File updatefileobj = new File(updatepath);
		FileInputStream updatefilestream = null;
		try {
			updatefilestream = new FileInputStream(updatefileobj);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -8;
		}

		// File length cast to int. The whole file is held in one array, so its size sets the
		// memory used.
		file_len = (int) updatefileobj.length();
		sendbuf = new byte[file_len];

		try {
			// A single read() call fills sendbuf; an IOException returns -8 and the stream is
			// closed in finally either way.
			updatefilestream.read(sendbuf);
		} catch (IOException e) {
			e.printStackTrace();
			return -8;
		} finally {
			try {
				updatefilestream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The length goes first, as 4 little-endian bytes, so the device knows how many file bytes
		// follow.
		buf_byte = Protocol.ByteUtil.int2byte(file_len, Protocol.ByteUtil.LITTLE_ENDIAN);

		if (sendBinary(buf_byte) < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -3;
		}

		if (sendBinary(sendbuf) < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -4;
		}

		// The device replies with the byte count it received. It is compared with file_len to
		// accept or reject the upload.
		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			return -5;
		}
		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);

		if (len < 0)
			return -6;

		// On a mismatch the device is told DVRP_BB_FAIL and -6 is returned; if that send fails, -5
		// is returned instead.
		if (file_len != len) {
			if (sendResponseCode(DVRP_BB_FAIL) < 0) {
				return -5;
			}
			return -6;
		}

		if (sendResponseCode(DVRP_BB_OK) < 0) {
			return -7;
		}

		return 0;
	}

	/**
	 * Connects and logs in for the recording list, then fills bsl through transferlist. Returns
	 * -1, -2, -4 or -5 by stage.
	 */
	public int connectlist(BBSEARCHLIST bsl) {
		// 소켓 연결 실패
		if (connection(dvrPC, CONNECTION_MANAGER_SOCKET) < 0) {
			Log.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		/* is streaming started? */
		if (inputStream == null)
			return -2;

		int loginValue = loginlist();

		if (loginValue < 0) {
			Log.e(CLASS_NAME,
					"connect return -4 (loginValue : "
							+ Integer.toString(loginValue) + ")");
			return -4;
		}

		int transferValue = transferlist(bsl);
		if (transferValue < 0) {
			Log.e(CLASS_NAME,
					"connect return -5 (transferValue : "
							+ Integer.toString(transferValue) + ")");
			return -5;
		}

		return 0;
	}

	/**
	 * Connects with the setup login, then loads the device settings into DataManager through
	 * getsetup. A login -3 is passed through; other login failures give -4 and parse failures -5.
	 */
	public int connectsetup(String pass) {
		int loginValue, setupValue;
		if (connection(dvrPC, CONNECTION_MANAGER_SOCKET) < 0) {
			Log.e(CLASS_NAME, "connect return -1");
			return -1;

		}
		if (inputStream == null)
			return -6;

		// loginsetup returns -3 when the reply to the credentials fails to arrive, which the
		// caller gets unchanged.
		loginValue = loginsetup(pass);
		if (loginValue < 0) {
			if (loginValue == -3)
				return -3;

			Log.e(CLASS_NAME,
					"connect return -4 (loginValue : "
							+ Integer.toString(loginValue) + ")");
			return -4;
		}

		setupValue = getsetup();
		if (setupValue < 0) {
			Log.e(CLASS_NAME, "connect return -5 (passValue : "
					+ Integer.toString(setupValue) + ")");
			return -5;
		}

		return 0;
	}

	private int loginsetup(String pass) {

		int loginValue = recvBinary(recvData,
				SYNCPK.getSize(), true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -1 (" + Integer.toString(loginValue)
					+ ")");
			return -1;
		}

		// The same handshake as loginupdate, but answering with DVRP_BB_SETUP so the device enters
		// setup mode.
		if (sendResponseCode(DVRP_BB_SETUP) < 0) {
			Log.e(CLASS_NAME, "login return -1");
			return -2;
		}

		String id = "admin";
		String passwd = pass;

		// CONFIG id & passwd
		sendString(id);
		sendString(passwd);

		loginValue = recvBinary(recvData, SYNCPK.getSize(),
				true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}

	/**
	 * Reads a 4-byte length and that much text, parses it into a new BBSETUP, stores it with the
	 * rear-camera index in DataManager, and echoes the length as the acknowledgement.
	 */
	private int getsetup() {
		int len;
		int rtn;
		int rear = 0;
		BBSETUP bsetup = new Protocol.BBSETUP();
		// 버퍼
		recvData = new byte[4];
		// The length must be positive; zero or negative returns -3 before any text read.
		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			Log.e(CLASS_NAME, "transfer return -1");
			return -1;
		}
		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);
		if (len <= 0)
			return -3;

		str = recvText(len);
		if (str == null || str.length() <= 0)
			return -1;

		// Each pass tests every key, so unknown keys are ignored and a repeated key keeps its last
		// value.
		while (str != null && str.length() > 0) {
			if (splitKey() < 0)
				break;
			if (key.equalsIgnoreCase("ch0_resolution")) {
				bsetup.set_resolution(0, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch1_resolution")) {
				bsetup.set_resolution(1, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch0_normal_frame")) {
				bsetup.set_normal_frame(0, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch1_normal_frame")) {
				bsetup.set_normal_frame(1, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch0_event_frame")) {
				bsetup.set_event_frame(0, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch1_event_frame")) {
				bsetup.set_event_frame(1, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch0_adjust_brightness")) {
				bsetup.set_brightness(0, Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("ch1_adjust_brightness")) {
				bsetup.set_brightness(1, Integer.parseInt(cont));
			}

			if (key.equalsIgnoreCase("audio_input")) {
				bsetup.set_audio_input(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("recycle")) {
				bsetup.set_recycle(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("gmt")) {
				bsetup.set_gmt(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("auto_reboot")) {
				bsetup.set_auto_reboot(cont);
			}
			if (key.equalsIgnoreCase("speaker")) {
				bsetup.set_speaker(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("event_filter_emergency")) {
				bsetup.set_eventfilter_emergency(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("event_filter_impact")) {
				bsetup.set_eventfilter_impact(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("event_filter_parking")) {
				bsetup.set_eventfilter_parking(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("event_filter_motion")) {
				bsetup.set_eventfilter_motion(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("post_alarm")) {
				bsetup.set_post_alarm(Integer.parseInt(cont));
			}
			// Sensitivities are stored with 0 and 2 swapped, so device 0 becomes 2, 2 becomes 0
			// and 1 is unchanged. setsetup swaps them back before sending.
			if (key.equalsIgnoreCase("parking_sensitivity")) {

				int temp = Integer.parseInt(cont);
				if (temp == 0)
					temp = 2;
				else if (temp == 2)
					temp = 0;
				bsetup.set_parking_sensitivity(temp);

			}
			if (key.equalsIgnoreCase("gsensor_sensitivity")) {

				int temp = Integer.parseInt(cont);
				if (temp == 0)
					temp = 2;
				else if (temp == 2)
					temp = 0;

				bsetup.set_gsensor_sensitivity(temp);
			}
			if (key.equalsIgnoreCase("event_capacity")) {
				bsetup.set_event_capacity(Integer.parseInt(cont));
			}
			if (key.equalsIgnoreCase("car_info")) {
				bsetup.set_car_info(cont);
			}
			if (key.equalsIgnoreCase("driver_info")) {
				bsetup.set_driver_info(cont);
			}
			if (key.equalsIgnoreCase("serial_info")) {
				bsetup.set_serial_info(cont);
			}
			if (key.equalsIgnoreCase("user_time_set")) {
				bsetup.set_user_time_set(cont);
			}
			// A channel count of 1 or 2 becomes rear-camera index 0 or 1; any other value becomes
			// 0.
			if (key.equalsIgnoreCase("max_ch")) {
				rear = Integer.parseInt(cont);
				// For example, max_ch=2 gives 1, and max_ch=4 gives 0.
				rear = ((rear == 1) || (rear == 2)) ? rear - 1 : 0;

			}
			if (key.equalsIgnoreCase("ver")) {
				dataManager.setVersion(cont);
			}
			if (key.equalsIgnoreCase("use_summertime")) {
				bsetup.set_use_summertime(Integer.parseInt(cont));
			}
		}
		// Written after the loop, so if no max_ch key arrives, rear keeps its initial 0.
		dataManager.set_rear_camera(rear);
		dataManager.setBBSetup(bsetup);

		// Echoing the received length back is how the device learns the text arrived.
		if (sendBinary(Protocol.ByteUtil.int2byte(len, Protocol.ByteUtil.LITTLE_ENDIAN)) < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -2;
		}
		return 0;
	}

	/**
	 * Sends the settings in bsetup as key=value text under DVRP_BB_SET_CONFIG and acknowledges the
	 * reply with DVRP_BB_OK. Returns -1, -3 or -4 by the step that failed.
	 */
	public int setsetup(BBSETUP bsetup, int max_ch) {

		// Reverses the 0-to-2 swap applied by getsetup, so the device gets its own value back. For
		// example, UI value 2 is sent as 0.
		int parking = bsetup.get_parking_sensitivity();
		if (parking == 0)
			parking = 2;
		else if (parking == 2)
			parking = 0;

		int gsensor = bsetup.get_gsensor_sensitivity();
		if (gsensor == 0)
			gsensor = 2;
		else if (gsensor == 2)
			gsensor = 0;
		String sendbuf;

		// With one channel only the ch0 keys are sent; any other max_ch value sends both the ch0
		// and ch1 keys.
		if (max_ch == 1) {
			sendbuf = "ch0_resolution=" + bsetup.get_resolution(0) + "\n"
					+ "ch0_normal_frame=" + bsetup.get_normal_frame(0) + "\n"
					+ "ch0_event_frame=" + bsetup.get_event_frame(0) + "\n"
					+ "ch0_adjust_brightness=" + bsetup.get_brightness(0)
					+ "\n" + "audio_input=" + bsetup.get_audio_input() + "\n"
					+ "recycle=" + bsetup.get_recycle() + "\n" + "gmt="
					+ bsetup.get_gmt() + "\n" + "auto_reboot="
					+ bsetup.get_auto_reboot() + "\n" + "speaker="
					+ bsetup.get_speaker() + "\n"
					+ "event_filter_emergency="
					+ bsetup.get_eventfilter_emergency() + "\n"
					+ "event_filter_impact=" + bsetup.get_eventfilter_impact()
					+ "\n" + "event_filter_parking="
					+ bsetup.get_eventfilter_parking() + "\n"
					+ "event_filter_motion=" + bsetup.get_eventfilter_motion()
					+ "\n" + "post_alarm=" + bsetup.get_post_alarm() + "\n"
					+ "parking_sensitivity=" + parking + "\n"
					+ "gsensor_sensitivity=" + gsensor + "\n"
					+ "event_capacity=" + bsetup.get_event_capacity() + "\n"
					+ "car_info=" + bsetup.get_car_info() + "\n"
					+ "driver_info=" + bsetup.get_driver_info() + "\n"
					+ "serial_info=" + bsetup.get_serial_info() + "\n"
					+ "user_time_set=" + bsetup.get_user_time_set() + "\n"
					+ "use_summertime=" + bsetup.get_use_summertime();

		} else {
			sendbuf = "ch0_resolution=" + bsetup.get_resolution(0) + "\n"
					+ "ch1_resolution=" + bsetup.get_resolution(1) + "\n"
					+ "ch0_normal_frame=" + bsetup.get_normal_frame(0) + "\n"
					+ "ch1_normal_frame=" + bsetup.get_normal_frame(1) + "\n"
					+ "ch0_event_frame=" + bsetup.get_event_frame(0) + "\n"
					+ "ch1_event_frame=" + bsetup.get_event_frame(1) + "\n"
					+ "ch0_adjust_brightness=" + bsetup.get_brightness(0)
					+ "\n" + "ch1_adjust_brightness="
					+ bsetup.get_brightness(1) + "\n" + "audio_input="
					+ bsetup.get_audio_input() + "\n" + "recycle="
					+ bsetup.get_recycle() + "\n" + "gmt=" + bsetup.get_gmt()
					+ "\n" + "auto_reboot=" + bsetup.get_auto_reboot() + "\n"
					+ "speaker=" + bsetup.get_speaker() + "\n"
					+ "event_filter_emergency="
					+ bsetup.get_eventfilter_emergency() + "\n"
					+ "event_filter_impact=" + bsetup.get_eventfilter_impact()
					+ "\n" + "event_filter_parking="
					+ bsetup.get_eventfilter_parking() + "\n"
					+ "event_filter_motion=" + bsetup.get_eventfilter_motion()
					+ "\n" + "post_alarm=" + bsetup.get_post_alarm() + "\n"
					+ "parking_sensitivity=" + parking + "\n"
					+ "gsensor_sensitivity=" + gsensor + "\n"
					+ "event_capacity=" + bsetup.get_event_capacity() + "\n"
					+ "car_info=" + bsetup.get_car_info() + "\n"
					+ "driver_info=" + bsetup.get_driver_info() + "\n"
					+ "serial_info=" + bsetup.get_serial_info() + "\n"
					+ "user_time_set=" + bsetup.get_user_time_set() + "\n"
					+ "use_summertime=" + bsetup.get_use_summertime();

		}

		// The request must be exchanged before the text, because the device reads the text as the
		// body of that request.
		if (sendRequest(DVRP_BB_SET_CONFIG, 0) < 0)
			return -1;
		sendString(sendbuf);
		byte[] buf = new byte[4];

		// The 4-byte reply is read to keep the stream aligned; its value is not checked.
		if (recvBinary(buf, 4, true) < 0)
			return -3;

		int len = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);

		if (sendResponseCode(DVRP_BB_OK) < 0)
			return -4;
		return 0;
	}

	/**
	 * Connects, logs in with the current password and sends the new one through changepass. Login
	 * -3 is passed through; other login failures give -4 and a failed change -5.
	 */
	public int connectpass(int old_pass_change, String old_pass, String pass) {
		int loginValue, setupValue;
		if (connection(dvrPC, CONNECTION_MANAGER_SOCKET) < 0) {
			Log.e(CLASS_NAME, "connect return -1");
			return -1;

		}
		if (inputStream == null)
			return -6;

		loginValue = loginpass(old_pass_change, old_pass);
		if (loginValue < 0) {
			if (loginValue == -3)
				return -3;

			Log.e(CLASS_NAME,
					"connect return -4 (loginValue : "
							+ Integer.toString(loginValue) + ")");
			return -4;
		}

		setupValue = changepass(pass);
		if (setupValue < 0) {
			Log.e(CLASS_NAME, "connect return -5 (passValue : "
					+ Integer.toString(setupValue) + ")");
			return -5;
		}

		return 0;
	}

	/**
	 * Sends the change request, then the new password as a length-prefixed string, waits for a
	 * sync packet and confirms with DVRP_BB_OK.
	 */
	private int changepass(String pass) {
		int res;
		res = sendRequest(DVRP_BB_CHANGE_PASSWD, 0);
		if (res < 0) {
			return -1;
		}

		// Sent as one length-prefixed string, like every other credential in this class.
		sendString(pass);

		int recvValue = recvBinary(recvData, SYNCPK.getSize(),
				true);
		if (recvValue < 0) {
			Log.e(CLASS_NAME, "login return -3");
			return -3;
		}

		if (sendResponseCode(DVRP_BB_OK) < 0) {
			return -4;
		}

		return 0;
	}

	/**
	 * Handshake answering with DVRP_BB_REGISTER, sending the id and the chosen old password, then
	 * reading the confirming sync packet.
	 */
	private int loginpass(int old_pass_change, String old_pass) {
		int loginValue = recvBinary(recvData,
				SYNCPK.getSize(), true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -1 (" + Integer.toString(loginValue)
					+ ")");
			return -1;
		}

		if (sendResponseCode(DVRP_BB_REGISTER) < 0) {
			Log.e(CLASS_NAME, "login return -1");
			return -2;
		}

		String id = "admin";
		String passwd = "1619";
		// old_pass_change가 0이면 초기 비밀번호 1619를 사용한다.
		if (old_pass_change == 0)
			passwd = "1619";
		else
			passwd = old_pass;

		// CONFIG id & passwd
		sendString(id);
		sendString(passwd);

		loginValue = recvBinary(recvData, SYNCPK.getSize(),
				true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}

	/**
	 * Same shape as transfer(): read a length and text, take the rear-camera index from maxch,
	 * store it in DataManager and echo the length.
	 */
	private int transferpass() {
		int len;
		int rtn;
		int rear = 0;

		// 버퍼
		recvData = new byte[4];
		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			Log.e(CLASS_NAME, "transfer return -1");
			return -1;
		}
		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);

		str = recvText(len);
		if (str == null || str.length() <= 0)
			return -1;

		while (str != null && str.length() > 0) {
			if (splitKey() < 0)
				break;
			if (key.equalsIgnoreCase("model")) {
			}
			if (key.equalsIgnoreCase("ver")) {
			}
			if (key.equalsIgnoreCase("maxch")) {
				rear = Integer.parseInt(cont);
				rear = ((rear == 1) || (rear == 2)) ? rear - 1 : 0;

			}
		}
		dataManager.set_rear_camera(rear);

		if (sendBinary(Protocol.ByteUtil.int2byte(len, Protocol.ByteUtil.LITTLE_ENDIAN)) < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -2;
		}

		return 0;
	}

	/**
	 * Handshake for list mode. It answers with DVRP_BB_LOGIN and sends a fixed id and password
	 * pair.
	 */
	private int loginlist() {
		int loginValue = recvBinary(recvData,
				SYNCPK.getSize(), true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -1 (" + Integer.toString(loginValue)
					+ ")");
			return -1;
		}

		if (sendResponseCode(DVRP_BB_LOGIN) < 0) {
			Log.e(CLASS_NAME, "login return -1");
			return -2;
		}
		String id = "TibetList";
		String passwd = "000000";

		// CONFIG id & passwd
		sendString(id);
		sendString(passwd);

		loginValue = recvBinary(recvData, SYNCPK.getSize(),
				true);
		if (loginValue < 0) {
			Log.e(CLASS_NAME, "login return -3");
			return -3;

		}

		return 0;
	}

	/**
	 * Parses model, version, maxch and changepwd into bbsl, echoes the length, and sends the
	 * frame-rate word for versions from 1.0.3 up. It then reads a length-prefixed binary block and
	 * echoes its length.
	 */
	private int transferlist(BBSEARCHLIST bbsl) {
		int len;
		int rtn;
		boolean recv_frame = false;
		int rear = 0;

		// 버퍼
		recvData = new byte[4];
		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			Log.e(CLASS_NAME, "transfer return -1");
			return -1;
		}
		// Default used when no ver key arrives. At this value the gate below enables the
		// frame-rate send.
		String ver = "1.0.3.0";

		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);
		str = recvText(len);

		if (str == null || str.length() <= 0)
			return -1;

		while (str != null && str.length() > 0) {
			if (splitKey() < 0)
				break;

			if (key.equalsIgnoreCase("model")) {
				bbsl.setModel(cont);
			}
			if (key.equalsIgnoreCase("ver")) {
				bbsl.setVer(cont);
				ver = cont;
			}
			if (key.equalsIgnoreCase("maxch")) {
				rear = Integer.parseInt(cont);
				rear = ((rear == 1) || (rear == 2)) ? rear - 1 : 0;

			}
			if (key.equalsIgnoreCase("changepwd")) {
				bbsl.setChangepwd(Integer.parseInt(cont));
			}

			// 1.0.3 이상 버전이면 프레임 레이트를 전송한다
			if (ver != null && ver.length() > 0) {
				// The version must contain at least three dots, as in a.b.c.d; each of the first
				// three parts is parsed as a decimal number.
				int major, minor, patch;
				int index = 0, des = 0, next_index;
				des = ver.indexOf('.');
				major = Integer.parseInt(ver.substring(index, des));

				next_index = des + 1;
				des = ver.indexOf('.', next_index);
				minor = Integer.parseInt(ver.substring(next_index, des));

				next_index = des + 1;
				des = ver.indexOf('.', next_index);
				patch = Integer.parseInt(ver.substring(next_index, des));

				// Runs on every key pass, so the decision follows the ver value seen so far,
				// ending with the last one.
				if (major > 1) {
					recv_frame = true;
				} else if (major == 1 && minor > 0) {
					recv_frame = true;
				} else if (major == 1 && minor == 0 && patch > 3) {
					recv_frame = true;
				} else if (major == 1 && minor == 0 && patch == 3) {
					recv_frame = true;
				} else {
					recv_frame = false;
				}
			}

		}
		// The rear index is stored before the acknowledgement, so DataManager has it even if the
		// send fails.
		dataManager.set_rear_camera(rear);
		if (sendBinary(Protocol.ByteUtil.int2byte(len, Protocol.ByteUtil.LITTLE_ENDIAN)) < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -2;
		}

		if (recv_frame) {
			int frame;
			int frontc, rearc;

			frame = dataManager.get_frame_rate();
			// With a rear camera, the rate word holds front*100 + rear. Each part is capped: for
			// example, 3025 splits into 30 and 25, is clamped to 25 and 20, and is sent as 2520.
			if (rear == 1) {
				frontc = frame / 100;
				rearc = frame % 100;
				if (frontc > 25)
					frontc = 25;
				if (rearc > 20)
					rearc = 20;
				frame = frontc * 100 + rearc;
			}
			rtn = sendBinary(Protocol.ByteUtil.int2byte(frame, Protocol.ByteUtil.LITTLE_ENDIAN));
			if (rtn < 0) {
				Log.e(CLASS_NAME, "transfer return -2");
				return -2;
			}
		}

		// A second length-prefixed binary block follows. Its bytes are read and discarded, and its
		// length is echoed as the acknowledgement.
		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			Log.e(CLASS_NAME, "transfer return -1");
			return -3;
		}
		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);
		// The array is sized from the received length, so the device's value sets the allocation.
		byte[] picBytes = new byte[len];
		rtn = recvBinary(picBytes, len, true);
		if (rtn < 0)
			return -4;
		rtn = sendBinary(Protocol.ByteUtil.int2byte(len, Protocol.ByteUtil.LITTLE_ENDIAN));
		if (rtn < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -5;
		}
		return 0;
	}

	/**
	 * Reads the device's sync packet and answers with that packet's own function code, then sends
	 * the stored user id and password. A reply packet whose param is -30 is returned unchanged for
	 * connect to pass on.
	 */
	private int login() {
		int recvValue = recvBinary(recvData,
				SYNCPK.getSize(), true);
		if (recvValue < 0) {
			Log.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue)
					+ ")");
			return -1;
		}

		SYNCPK sync = new SYNCPK(recvData);

		// Echoing getFunc() lets one login path serve whatever mode the device announced.
		if (sendResponseCode(sync.getFunc()) < 0) {
			Log.e(CLASS_NAME, "login return -1");
			return -2;
		}

		String id = dvrPC.getParam().getUserid();
		String passwd = dvrPC.getParam().getPasswd();

		// A missing password is sent as an empty string, a zero length followed by no bytes.
		if (passwd == null) {
			passwd = "";
		}

		// CONFIG id & passwd
		sendString(id);
		sendString(passwd);

		recvValue = recvBinary(recvData,
				SYNCPK.getSize(), true);
		sync = new SYNCPK(recvData);
		// The param is checked before recvValue, so -30 wins even if the read reported a failure.
		if (sync.getParam() == -30) {
			return sync.getParam();
		} else if (recvValue < 0) {
			Log.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}

	public DVRPC getDvrPC() {
		return dvrPC;
	}

	/**
	 * Reads the device's key=value text, records the event-folder flag and version in DataManager,
	 * echoes the length, sends the frame-rate word when the version allows it, and stores the
	 * rear-camera index.
	 */
	private int transfer() {
		int len;
		int rtn;

		// 버퍼
		recvData = new byte[4];
		rtn = recvBinary(recvData, 4, true);
		if (rtn < 0) {
			Log.e(CLASS_NAME, "transfer return -1");
			return -1;
		}

		len = Protocol.ByteUtil.byte2int(recvData, Protocol.ByteUtil.LITTLE_ENDIAN);

		// len comes straight from the wire; a text reply that is null or empty returns -1.
		str = recvText(len);

		String ver = "0.0.0.0";
		// Starts at 1, so a reply without maxch is treated as having a rear camera, unlike
		// getsetup, which defaults to 0.
		int rear = 1;
		boolean recv_frame = false;
		int event_folder = 0;
		if (str == null || str.length() <= 0)
			return -1;

		while (str != null && str.length() > 0) {
			if (splitKey() < 0)
				break;

			if (key.equalsIgnoreCase("model")) {
			}
			if (key.equalsIgnoreCase("ver")) {
				ver = cont;
			}
			if (key.equalsIgnoreCase("maxch")) {
				rear = Integer.parseInt(cont);
				rear = ((rear == 1) || (rear == 2)) ? rear - 1 : 0;

			}
			// Any non-zero event_folder value is normalized to 1.
			if (key.equalsIgnoreCase("event_folder")) {
				event_folder = Integer.parseInt(cont);
				event_folder = event_folder == 0 ? 0 : 1;
			}
			// These run on every key pass, so DataManager ends up with the values current after
			// the last pair.
			dataManager.setEventFolder(event_folder);
			dataManager.setVersion(ver);
			// compVersion(1, 0, 3) decides whether the device expects the frame-rate word after
			// the acknowledgement.
			recv_frame = dataManager.compVersion(1, 0, 3);
		}

		// The frame-rate word must follow the length echo; sending them in the other order would
		// misalign the device's reads.
		if (sendBinary(Protocol.ByteUtil.int2byte(len, Protocol.ByteUtil.LITTLE_ENDIAN)) < 0) {
			Log.e(CLASS_NAME, "transfer return -2");
			return -2;
		}
		if (recv_frame) {
			int frame;
			int frontc, rearc;

			frame = dataManager.get_frame_rate();
			if (rear == 1) {
				frontc = frame / 100;
				rearc = frame % 100;
				if (frontc > 25)
					frontc = 25;
				if (rearc > 20)
					rearc = 20;
				frame = frontc * 100 + rearc;
			}
			rtn = sendBinary(Protocol.ByteUtil.int2byte(frame, Protocol.ByteUtil.LITTLE_ENDIAN));
			if (rtn < 0) {
				Log.e(CLASS_NAME, "transfer return -2");
				return -2;
			}
		}
		// Stored only after all sends succeed, so a transfer failure leaves the previous
		// rear-camera value in place.
		dataManager.set_rear_camera(rear);
		return 0;
	}

	/**
	 * Parses the version banner: a 19-byte prefix, 24 hex characters with kernel and driver
	 * versions plus a rights word, and optionally three more 8-character hex words. Returns 0 for
	 * the older streaming protocol, 1 for the newer ones, and negative values for errors.
	 */
	private int getMagicCode(DVRPC obj, byte[] buf, int len) {
		int length = len;
		// Only the first 19 bytes are compared, so the OEM form must fit its id into that same
		// prefix length.
		String recvDataPrefix = new String(Protocol.ByteUtil.divideByteArray(
				buf, 0, 19));
		if (len < "DVRVERSIONMAGICCODE".length()) {
			Log.e(CLASS_NAME, "getMagicCode return -1");
			return -1;
		} else {
			// With the OEM prefix, characters 6 and 7 are parsed as a hexadecimal OEM id. The
			// plain prefix sets OEM id 0, and any other prefix returns -3.
			if (recvDataPrefix
					.startsWith("DVROEM")) {
				int oem_id = Integer.parseInt(recvDataPrefix.substring(6, 8),
						16);
				dvrPC.setOem_id(oem_id);
			} else if (recvDataPrefix
					.startsWith("DVRVERSIONMAGICCODE")) {
				dvrPC.setOem_id(0);
			} else {
				Log.e(CLASS_NAME, "getMagicCode return -3");
				return -3;
			}
		}
		// length counts what is left after the prefix and the 24 fixed characters. Anything more
		// than 19 + 24 = 43 bytes means the optional words are present.
		length -= "DVRVERSIONMAGICCODE".length();

		String p = new String(Protocol.ByteUtil.divideByteArray(buf,
				19, 24));
		int[] n = new int[15];
		// data 에서 version 정보를 뽑아온다
		for (int i = 0; i < 8; i++) {
			// Eight two-character hex fields: kernel major, minor, patch and ext, then the same
			// four for the driver.
			n[i] = Integer.parseInt(p.substring(i * 2, (i + 1) * 2), 16);
		}
		{
			// Parsed as a long, then narrowed, so an 8-digit hex value with the top bit set still
			// fits in the int.
			n[8] = (int) Long.parseLong(p.substring(16, 24), 16);
		}
		length -= 24;

		// The three optional words are read from offset 43 onward, 8 characters each, into n[9] to
		// n[11].
		if (length > 0) {
			p = new String(Protocol.ByteUtil.divideByteArray(buf,
					43, len - 43));
			String numString;
			for (int i = 0; i < 3; i++) {
				numString = p.substring(i * 8, (i + 1) * 8);
				n[i + 9] = Utilities.HexNumbericStringToInteger(numString);
			}
			length -= 24;
		} else {
			// 버전 코드 3.5 미만인 경우이다.
			n[9] = 0x0000ffff;
			// Without the optional words, fixed defaults fill n[9] to n[11] so the code below
			// works the same way.
			n[10] = 0x00000000;
			n[11] = 0xff000000;
		}

		dvrPC.getVer_kernel().setMajor(n[0]);
		dvrPC.getVer_kernel().setMinor(n[1]);
		dvrPC.getVer_kernel().setPatch(n[2]);
		dvrPC.getVer_kernel().setExt(n[3]);
		dvrPC.getVer_driver().setMajor(n[4]);
		dvrPC.getVer_driver().setMinor(n[5]);
		dvrPC.getVer_driver().setPatch(n[6]);
		dvrPC.getVer_driver().setExt(n[7]);
		dvrPC.setVideo_rights(n[8]);
		dvrPC.setAudio_rights(n[9]);

		// 버전 코드 3.5 버전을 기준으로 스트리밍 프로토콜을 구분한다.
		if ((dvrPC.getVer_kernel().getExt() == 0 && versionCmp(
				dvrPC.getVer_kernel(), "<", 3, 5))) {
			// Kernel versions below 3.5 with ext 0 use protocol 0 and also take their hardware
			// spec from n[10]; an unknown spec returns -4.
			dvrPC.setStreaming_protocol(0);
			if (Protocol.ProtocolUtils.makeHWSpec(n[10], dvrPC.getHwspec()) < 0) {
				Log.e(CLASS_NAME, "getMagicCode return -4");
				return -4; // ///< Unknown HW specification
			}
			return 0;
		}

		// Newer devices choose protocol 2 only when n[11] equals this exact value; otherwise
		// protocol 1.
		if (n[11] == 0xff020000)
			dvrPC.setStreaming_protocol(2);
		else
			dvrPC.setStreaming_protocol(1);

		return 1;
	}

	/**
	 * Parses ten two-character hex fields from the start of buf into the hardware spec of obj,
	 * then derives the model name from the board id. Buffers under 32 bytes return -1.
	 */
	private int getMagicCodeExt(DVRPC obj, byte[] buf, int len) {
		String strBuf;
		int[] n = new int[10];
		if (len < 32) {
			Log.e(CLASS_NAME, "getMagicCodeExt return -1");
			return -1;
		}

		// data 에서 HW 정보를 뽑아온다

		strBuf = new String(buf);
		// Only the first 20 characters are used, even though 32 are required.
		for (int i = 0; i < 10; i++) {
			n[i] = Integer.parseInt(
					strBuf.substring(i * 2, (i + 1) * 2), 16);
		}
		obj.getHwspec().setBoardId(n[0]);
		obj.getHwspec().setMaxCameraInput(n[1]);
		obj.getHwspec().setMaxVideoInput(n[2]);
		obj.getHwspec().setMaxAudioInput(n[3]);
		obj.getHwspec().setMaxSensorInput(n[4]);
		obj.getHwspec().setMaxAlarmOutput(n[5]);
		obj.getHwspec().setLiveBoardType(n[6]);
		obj.getHwspec().setMaxTVOutput(n[7]);
		obj.getHwspec().setFeatures(n[8]);
		obj.getHwspec().setReserved(n[9]);
		obj.getHwspec().setModel_name(
				Protocol.ProtocolUtils.getModelName(obj.getHwspec()
						.getBoardId()));

		return 0;
	}

	/**
	 * Each pan, tilt, zoom, iris, focus and auto method only chooses the command type for
	 * sendPTZCommand; the checks and return codes are all there.
	 */
	public int setPanTiltLeft(int channel, int speed) {
		return sendPTZCommand(PTZ_LEFT, channel, speed);
	}

	public int setPanTiltRight(int channel, int speed) {
		return sendPTZCommand(PTZ_RIGHT, channel, speed);
	}

	public int setPanTiltUp(int channel, int speed) {
		return sendPTZCommand(PTZ_UP, channel, speed);
	}

	public int setPanTiltDown(int channel, int speed) {
		return sendPTZCommand(PTZ_DOWN, channel, speed);
	}

	public int setPanTiltLeftUp(int channel, int speed) {
		return sendPTZCommand(PTZ_LEFT_UP, channel, speed);
	}

	public int setPanTiltLeftDown(int channel, int speed) {
		return sendPTZCommand(PTZ_LEFT_DOWN, channel, speed);
	}

	public int setPanTiltRightUp(int channel, int speed) {
		return sendPTZCommand(PTZ_RIGHT_UP, channel, speed);
	}

	public int setPanTiltRightDown(int channel, int speed) {
		return sendPTZCommand(PTZ_RIGHT_DOWN, channel, speed);
	}

	public int setPanTiltZoomIn(int channel, int speed) {
		return sendPTZCommand(PTZ_ZOOM_IN, channel, speed);
	}

	public int setPanTiltZoomOut(int channel, int speed) {
		return sendPTZCommand(PTZ_ZOOM_OUT, channel, speed);
	}

	public int setPanTiltIrisIn(int channel, int speed) {
		return sendPTZCommand(PTZ_IRIS_IN, channel, speed);
	}

	public int setPanTiltIrisOut(int channel, int speed) {
		return sendPTZCommand(PTZ_IRIS_OUT, channel, speed);
	}

	public int setPanTiltFocusIn(int channel, int speed) {
		return sendPTZCommand(PTZ_FOCUS_IN, channel, speed);
	}

	public int setPanTiltFocusOut(int channel, int speed) {
		return sendPTZCommand(PTZ_FOCUS_OUT, channel, speed);
	}

	public int setPanTiltAutoOn(int channel, int speed) {
		return sendPTZCommand(PTZ_AUTO_ON, channel, speed);
	}

	public int setPanTiltAutoOff(int channel, int speed) {
		return sendPTZCommand(PTZ_AUTO_OFF, channel, speed);
	}

	public int setPanTiltStop(int channel, int speed) {
		return sendPTZCommand(PTZ_STOP, channel, speed);
	}

	/**
	 * Remembers the preset and channel so that setTourStop can later send its stop command to the
	 * same channel.
	 */
	public int setPresetStart(int channel, int preset) {
		thisPreset = preset;
		thisPresetChannel = channel;
		return sendPresetCommand(PTZ_PRESET, preset, channel);
	}

	public int setTourStart(int channel, int preset) {
		thisPreset = preset;
		thisPresetChannel = channel;
		return sendPresetCommand(PTZ_TOUR, preset, channel);
	}

	/**
	 * Uses the channel remembered by the last preset or tour start; before any start, both are 0.
	 */
	public int setTourStop() {
		return sendPresetCommand(PTZ_TOUR_STOP, thisPreset, thisPresetChannel);
	}

	/**
	 * Checks, in order, for a missing DVRPC (-1), a status that is not connected (-2), a channel
	 * beyond the camera count (-3), and video or PTZ not enabled on the channel (-4). It then
	 * sends the command as text through dvrPCRequest.
	 */
	private int sendPTZCommand(int type, int channel, int speed) {
		synchronized (this) {
			if (dvrPC == null) {
				Log.e(CLASS_NAME, "sendPTZCommand return -1");
				return -1;
			}

			// Requires DVRPC_STAT_NSPC_CONNECTED, which connect() does not set, so this status
			// must come from elsewhere.
			if (dvrPC.getNspcObj().getStat() != DVRPC_STAT_NSPC_CONNECTED) {
				Log.e(CLASS_NAME, "sendPTZCommand return -2");
				return -2;
			}
			// Negative channels pass this test and then fail on the array index below.
			if (channel >= dvrPC.getHwspec().getMaxCameraInput()) {
				Log.e(CLASS_NAME, "sendPTZCommand return -3");
				return -3;
			}
			// Both flag bits must be set; a camera with video but no PTZ is refused.
			CH_STAT thisState = dvrPC.getCh_stat()[channel];
			if ((thisState.getFlags() & CS_VIDEO_ENABLED) != CS_VIDEO_ENABLED
					|| (thisState.getFlags() & CS_PTZ_ENABLED) != CS_PTZ_ENABLED) {
				Log.e(CLASS_NAME, "sendPTZCommand return -4");
				return -4;
			}

			// The text is hex 24 ("18") followed by three zero-padded 8-digit hex fields: type,
			// channel and speed. For example, channel 1 and speed 5 give "00000001" and
			// "00000005", with a trailing NUL.
			String sendText = Integer.toHexString(24)
					+ Utilities.String2PadString(Integer.toHexString(type),
							'0', 8, Utilities.PADDING_STYLE_PREFIX)
					+ Utilities.String2PadString(Integer.toHexString(channel),
							'0', 8, Utilities.PADDING_STYLE_PREFIX)
					+ Utilities.String2PadString(Integer.toHexString(speed),
							'0', 8, Utilities.PADDING_STYLE_PREFIX) + "\0";

			// A failed request or missing ack is reported as -1, the same code as a missing DVRPC.
			if (dvrPCRequest(sendText) < 0) {
				Log.e(CLASS_NAME, "sendPTZCommand return -1 (down)");
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Same checks as sendPTZCommand, plus the preset capability bit. The code is a base value plus
	 * the preset number; the tour-stop code is sent without a preset.
	 */
	private synchronized int sendPresetCommand(int type, int preset, int channel) {
		int addCommandType = 0;
		// A type that matches none of these leaves the base at 0, so the preset number alone is
		// sent.
		if (type == PTZ_PRESET) {
			addCommandType = 30001;
		} else if (type == PTZ_TOUR) {
			addCommandType = 32001;
		} else if (type == PTZ_TOUR_STOP) {
			addCommandType = 34000;
		}
		if (dvrPC == null) {
			Log.e(CLASS_NAME, "sendPresetCommand return -1");
			return -1;
		}

		if (dvrPC.getNspcObj().getStat() != DVRPC_STAT_NSPC_CONNECTED) {
			Log.e(CLASS_NAME, "sendPresetCommand return -2");
			return -2;
		}
		if (channel >= dvrPC.getHwspec().getMaxCameraInput()) {
			Log.e(CLASS_NAME, "sendPresetCommand return -3");
			return -3;
		}
		CH_STAT thisState = dvrPC.getCh_stat()[channel];
		if ((thisState.getFlags() & CS_VIDEO_ENABLED) != CS_VIDEO_ENABLED
				|| (thisState.getFlags() & CS_PTZ_ENABLED) != CS_PTZ_ENABLED
				|| (thisState.getFlags() & CS_PTZ_PRESET)
						!= CS_PTZ_PRESET) {
			Log.e(CLASS_NAME, "sendPresetCommand return -4");
			return -4;
		}
		// For example, base 30001 with preset 2 gives 30003, sent as hex 7533 padded to
		// "00007533"; the leading field is hex 23 ("17").
		String sendText = Integer.toHexString(23)
				+ Utilities.String2PadString(Integer
						.toHexString((addCommandType != 34000) ? addCommandType
								+ preset : addCommandType), '0', 8,
						Utilities.PADDING_STYLE_PREFIX)
				+ Utilities.String2PadString(Integer.toHexString(channel), '0',
						8, Utilities.PADDING_STYLE_PREFIX) + "\0";

		if (dvrPCRequest(sendText) < 0) {
			Log.e(CLASS_NAME, "sendPresetCommand return -1 (down)");
			return -1;
		}
		return 0;
	}

	/**
	 * Sends a DVRP_PING request with an empty string body and waits for a 1-byte ack. The block
	 * shares the object's monitor with the PTZ and preset senders, so their exchanges don't
	 * interleave.
	 */
	public int sendPingCommand() {
		synchronized (this) {
			if (dvrPC == null) {
				Log.e(CLASS_NAME, "sendPingCommand return -1");
				return -1;
			}

			if (sendRequest(DVRP_PING, 0) < 0) {
				Log.e(CLASS_NAME, "sendPingCommand return -2");
				return -2;
			}
			// An empty string still sends its 4-byte zero length, which the device reads as the
			// request body.
			sendString("");

			if (recvAck() < 0) {
				Log.e(CLASS_NAME, "sendPingCommand return -3");
				return -3;
			}
		}
		return 0;
	}

	/**
	 * Every user command is a DVRP_USERPROC request, then the command text, then a 1-byte ack.
	 */
	private int dvrPCRequest(String target) {
		int param;
		param = sendRequest(DVRP_USERPROC, 0);
		if (param < 0) {
			Log.e(CLASS_NAME, "dvrPCRequest return -1");
			return -1;
		}
		sendString(target);
		if (recvAck() < 0) {
			Log.e(CLASS_NAME, "dvrPCRequest return -4");
			return -4;
		}
		return 0;
	}

	/**
	 * Sends a sync packet of the given type, reads the reply packet and returns its param. I/O
	 * failures give -1 or -2, and a negative param is also treated as failure by callers.
	 */
	private int sendRequest(int type, int code) {
		// send sync pack
		SYNCPK pk = new SYNCPK(type, code);
		byte[] recvData = new byte[SYNCPK.getSize()];
		if (sendBinary(pk.getByte()) < 0) {
			return -1;
		}
		// receive sync pack
		if (recvBinary(recvData, SYNCPK.getSize(), true) < 0) {
			return -2;
		}
		pk = new SYNCPK(recvData);
		// The reply param carries the result, such as the -30 that login() looks for.
		return pk.getParam();
	}

	/**
	 * Only the arrival of one byte is checked; its value is ignored.
	 */
	private int recvAck() {
		byte[] buf = new byte[1];

		if (recvBinary(buf, 1, true) < 0) {
			Log.e(CLASS_NAME, "recvAck return -1");
			return -1;
		}
		return 0;
	}

	/**
	 * Compares major.minor pairs only; patch and ext play no part. An unknown operator string
	 * returns false.
	 */
	private boolean versionCmp(VERSION_INFO target, String op, int major,
			int minor) {
		boolean ret = false;

		// Packs the version as major<<16 | minor. For example, 3.4 is 0x30004 and 3.5 is 0x30005,
		// so 3.4 "<" 3.5 is true.
		long kernelVer = (long) (target.getMajor() << 16) | target.getMinor();
		long defineVer = (long) (major << 16) | minor;

		if (op.compareTo("<") == 0) {
			ret = (kernelVer >= defineVer) ? false : true;
		} else if (op.compareTo(">") == 0) {
			ret = (kernelVer <= defineVer) ? false : true;
		} else if (op.compareTo("==") == 0) {
			ret = (kernelVer != defineVer) ? false : true;
		} else if (op.compareTo(">=") == 0) {
			ret = (kernelVer < defineVer) ? false : true;
		} else if (op.compareTo("<=") == 0) {
			ret = (kernelVer > defineVer) ? false : true;
		} else if (op.compareTo("!=") == 0) {
			ret = (kernelVer == defineVer) ? false : true;
		}
		return ret;
	}

	/**
	 * Frames a string as a 4-byte little-endian byte count followed by the bytes. Every
	 * credential, command and settings text in this class goes through it.
	 */
	public void sendString(String target) {
		try {
			// getBytes() uses the platform default charset, so the count is bytes, not characters.
			byte[] bytes = target.getBytes();
			outputStream.write(Protocol.ByteUtil.int2byte(bytes.length, Protocol.ByteUtil.LITTLE_ENDIAN));
			outputStream.write(bytes);
			outputStream.flush();
		} catch (Exception e) {
			// Write errors are printed and swallowed, so callers get no failure signal and learn
			// of a broken link only at their next read.
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the code in a PKTYPE_RESPONSE sync packet; the handshakes use it to answer the
	 * device's first packet.
	 */
	public int sendResponseCode(int code) {
		int sendSize = sendBinary(new SYNCPK(PKTYPE_RESPONSE, code).getByte());
		if (sendSize < 0) {
			Log.e(CLASS_NAME, "sendResponseCode return -1");
			return -1;
		}
		return 0;
	}

	/**
	 * Unlike sendResponseCode, this puts DVRP_BB_OK in the packet's type slot with code 0.
	 */
	public int sendOKCode() {
		int sendSize = sendBinary(new SYNCPK(DVRP_BB_OK, 0).getByte());
		if (sendSize < 0) {
			Log.e(CLASS_NAME, "sendResponseCode return -1");
			return -1;
		}
		return 0;
	}

	/**
	 * Asks the thread to stop and waits up to 100 × 30 ms = 3 s for isthreadstop to clear. It then
	 * drops the reference whether or not the thread has finished.
	 */
	public int playback_stop() {
		int wait = 100;
		if (pbthread != null) {
			pbthread.threadStop();
			// The thread notices the stop only between blocks, so a long block can use up the
			// whole wait.
			while (wait > 0 && isthreadstop) {
				wait--;
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clearing the reference lets playback_start create a fresh thread even if the old one
			// is still winding down.
			pbthread = null;
		}
		is_playback = 0;
		return 0;
	}

	/**
	 * A new thread is created only when none exists or the old one has ended, so repeated calls do
	 * not start a second stream.
	 */
	public int playback_start() {
		is_playback = 1;
		// A Thread cannot be restarted, so an ended thread is replaced rather than started again.
		if (pbthread == null || !pbthread.isAlive()) {
			pbthread = new PlayBackStreamThread(dvrPC);
			pbthread.threadStart();
		}
		return 0;
	}

	// 스레드 시작 여부
	public boolean isStarted() {
		// Without a thread, playback counts as not started.
		if (pbthread == null)
			return false;
		return pbthread.isThreadStarted();
	}

	/**
	 * The playback thread reads channel flags only when it requests a block, so a change takes
	 * effect at the next RESUME or GOTO.
	 */
	public int changeChannel(int channel) {
		dvrPC.getNspcObj().setResetVideoChannelSel(true);
		dvrPC.getNspcObj().setSelectedChId(channel);
		return 0;
	}

	/**
	 * New flags that differ from the last request's flags make the thread clear its queued frames
	 * before its next request.
	 */
	public int changeChannelFlags(int flags) {
		dvrPC.getNspcObj().setResetVideoChannelSel(true);
		dvrPC.getNspcObj().setVideoChFlags(flags);
		return 0;
	}

	/**
	 * Scans the timetable minute by minute from mHour:mMinute, including that minute, up to 23:59.
	 * It returns 0 at the first minute recorded for the requested channels, -1 when starting at
	 * 23:59 and -2 when nothing is found.
	 */
	private int find_next_record(int videochflag, boolean change) {
		// change가 true이면 mHour과 mMinute값을 변경한다.
		// 처음 호출할때 mHour과 mMinute값은 현재 재생중인 레코드의 시간을 나타낸다.
		// -2인 경우는 없는 레코드를 찾으려 하는 경우이다.
		int hour = mHour;
		int minute = mMinute;

		// 23:59 is treated as the last minute of the day, with nothing after it to search.
		if (hour == 23 && minute == 59)
			return -1;

		while (hour < 24) {
			// Minute 60 rolls over to the next hour; passing hour 23 ends the search with -2.
			if (minute >= 60) {
				minute = 0;
				hour++;
				if (hour >= 24)
					return -2;
			}

			// flag is a bitmask with one bit per channel for that minute.
			int flag = timetable.get_dayt_2(hour, minute);
			switch (videochflag) {
			// The four group masks (15, 240, 3840, 61440) each cover four bits and match when any
			// one of them is set. For example, videochflag 240 matches a flag of 0x20.
			case 15:
				if ((1 & flag) == 1) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((2 & flag) == 2) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((4 & flag) == 4) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((8 & flag) == 8) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				break;
			case 240:
				if ((16 & flag) == 16) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((32 & flag) == 32) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((64 & flag) == 64) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((128 & flag) == 128) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				break;
			case 3840:
				if ((256 & flag) == 256) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((512 & flag) == 512) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((1024 & flag) == 1024) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((2048 & flag) == 2048) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				break;
			case 61440:
				if ((4096 & flag) == 4096) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((8192 & flag) == 8192) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((16384 & flag) == 16384) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				if ((32768 & flag) == 32768) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				break;
			default:
				// Any other mask needs all its bits present. For example, videochflag 3 matches
				// flag 7 but not flag 1.
				if ((videochflag & flag) == videochflag) {
					if (change) {
						mHour = hour;
						mMinute = minute;
					}
					return 0;
				}
				break;
			}
			// Moves to the next minute; the rollover check at the top of the loop handles the hour
			// change.
			minute++;
		}
		return -2;
	}

	/**
	 * Clears the list and requests the first page of records. It reads a count, then each record
	 * as a length (46 or 49) plus fixed-position decimal fields. It returns the count, or -9 to
	 * -14 for the step that failed.
	 */
	public int bb_GetFirstRecList() {

		int res = 0;

		int fid, eid;
		int eventid, year, month, day, hour, minute, sec;
		byte[] buf = new byte[4];
		int len;
		String stringlist;
		int maxch;
		arbrl.clear(); // 레코드리스트 지우기

		res = sendRequest(DVRP_BB_GET_REC_LIST, 0);
		if (res < 0) {
			return -9;
		}

		// "-1,-1" asks for the start of the list; the 50 and the event filter are sent as given.
		stringlist = "-1,-1,R,50," + normal_event;
		sendString(stringlist);

		if (recvBinary(buf, 4, true) < 0) {
			return -10;
		}

		// A count of 0 or less leaves the list empty and is returned as is.
		res = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN); // 리스트 개수

		if (res > 0) {
			for (int i = 0; i < res; i++) {
				if (recvBinary(buf, 4, true) < 0) {
					return -11; // 리스트 길이 받기
				}
				len = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);
				// Any other record length returns -12 and leaves the records added so far in the
				// list.
				if (len != 46 && len != 49) {
					return -12;
				}
				if (len == 46) {
					byte[] buf_byte1 = new byte[47];
					if (recvBinary(buf_byte1, 46, true) < 0) {
						return -13; // 리스트 인덱스들 받기
					}
					// Fields: fid is 8 bytes at 0, eid 8 at 9, event 4 at 18, year 4 at 23, then
					// two-byte month, day, hour, minute and second at 28, 31, 34, 37 and 40.
					String fid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 0, 8));
					String eid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 9, 8));
					String eventid_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 18, 4));
					String year_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 23, 4));

					String month_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 28, 2));

					String day_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 31, 2));

					String hour_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 34, 2));

					String minute_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 37, 2));

					String sec_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 40, 2));

					// Integer.valueOf throws NumberFormatException on non-digit text, which would
					// escape this method.
					fid = Integer.valueOf(fid_str);
					eid = Integer.valueOf(eid_str);
					eventid = Integer.valueOf(eventid_str);
					year = Integer.valueOf(year_str);
					month = Integer.valueOf(month_str);
					day = Integer.valueOf(day_str);
					hour = Integer.valueOf(hour_str);
					minute = Integer.valueOf(minute_str);
					sec = Integer.valueOf(sec_str);

					BBRecList bbrl = new BBRecList(fid, eid, eventid, year,
							month, day, hour, minute, sec);

					arbrl.add(bbrl);
				} else { // len==49 일 경우
					byte[] buf_byte1 = new byte[50];
					if (recvBinary(buf_byte1, 49, true) < 0) {
						return -14; // 리스트 인덱스들 받기
					}
					String fid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 0, 8));

					String eid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 9, 8));

					String eventid_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 18, 4));

					String year_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 23, 4));

					String month_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 28, 2));

					String day_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 31, 2));

					String hour_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 34, 2));

					String minute_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 37, 2));

					String sec_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 40, 2));

					// The longer record adds a two-digit channel count at offset 47.
					String maxch_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 47, 2));

					fid = Integer.valueOf(fid_str);
					eid = Integer.valueOf(eid_str);
					eventid = Integer.valueOf(eventid_str);
					year = Integer.valueOf(year_str);
					month = Integer.valueOf(month_str);
					day = Integer.valueOf(day_str);
					hour = Integer.valueOf(hour_str);
					minute = Integer.valueOf(minute_str);
					sec = Integer.valueOf(sec_str);
					maxch = Integer.valueOf(maxch_str);

					BBRecList bbrl = new BBRecList(fid, eid, eventid, year,
							month, day, hour, minute, sec, maxch);

					arbrl.add(bbrl);

				}
			}
		}
		return res;
	}

	/**
	 * Continues the list from the last stored record's fid and eid. The device sends that record
	 * again first, so index 0 is skipped and the returned count is one less than it sent.
	 */
	public int bb_GetNextRecList() {

		int res = 0;

		int fid, eid;
		int eventid, year, month, day, hour, minute, sec;
		byte[] buf = new byte[4];
		int len;
		String stringlist;
		int maxch;
		int i;

		res = sendRequest(DVRP_BB_GET_REC_LIST, 0);
		if (res < 0) {
			return -9;
		}

		// The list must hold at least one record; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		int maxindex = arbrl.size();
		BBRecList lastbrl = arbrl.get(maxindex - 1);

		// 마지막으로 받은 레코드의 fid, eid 이후 리스트를 요청한다
		stringlist = lastbrl.getFid() + "," + lastbrl.getEid()
				+ ",R,51," + normal_event;

		sendString(stringlist);

		if (recvBinary(buf, 4, true) < 0) {
			return -10;
		}

		res = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN); // 리스트 개수

		if (res > 0) {
			for (i = 0; i < res; i++) {

				if (recvBinary(buf, 4, true) < 0) {
					return -11; // 리스트 길이 받기
				}
				len = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);
				if (len != 46 && len != 49) {
					return -12;
				}

				if (len == 46) {
					byte[] buf_byte1 = new byte[47];
					if (recvBinary(buf_byte1, 46, true) < 0) {
						return -13; // 리스트 인덱스들 받기
					}

					String fid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 0, 8));
					String eid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 9, 8));
					String eventid_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 18, 4));
					String year_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 23, 4));
					String month_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 28, 2));
					String day_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 31, 2));
					String hour_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 34, 2));
					String minute_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 37, 2));
					String sec_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 40, 2));

					// Every record is fully read even when it is skipped, which keeps the stream
					// aligned for the next one.
					fid = Integer.valueOf(fid_str);
					eid = Integer.valueOf(eid_str);
					eventid = Integer.valueOf(eventid_str);
					year = Integer.valueOf(year_str);
					month = Integer.valueOf(month_str);
					day = Integer.valueOf(day_str);
					hour = Integer.valueOf(hour_str);
					minute = Integer.valueOf(minute_str);
					sec = Integer.valueOf(sec_str);

					if (i != 0) // 기록리스트에 이미 저장되었던 리스트는 빼가지고 와야함
					{
						BBRecList bbrl = new BBRecList(fid, eid, eventid, year,
								month, day, hour, minute, sec);

						arbrl.add(bbrl);

					}
				}
				// len==49 일 경우
				else {
					byte[] buf_byte1 = new byte[50];
					if (recvBinary(buf_byte1, 49, true) < 0) {
						return -14; // 리스트 인덱스들 받기
					}

					String fid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 0, 8));
					String eid_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 9, 8));
					String eventid_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 18, 4));
					String year_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 23, 4));
					String month_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 28, 2));
					String day_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 31, 2));
					String hour_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 34, 2));
					String minute_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 37, 2));
					String sec_str = new String(Protocol.ByteUtil.divideByteArray(
							buf_byte1, 40, 2));
					String maxch_str = new String(Protocol.ByteUtil
							.divideByteArray(buf_byte1, 47, 2));

					fid = Integer.valueOf(fid_str);
					eid = Integer.valueOf(eid_str);
					eventid = Integer.valueOf(eventid_str);
					year = Integer.valueOf(year_str);
					month = Integer.valueOf(month_str);
					day = Integer.valueOf(day_str);
					hour = Integer.valueOf(hour_str);
					minute = Integer.valueOf(minute_str);
					sec = Integer.valueOf(sec_str);
					maxch = Integer.valueOf(maxch_str);

					if (i != 0) {
						BBRecList bbrl = new BBRecList(fid, eid, eventid, year,
								month, day, hour, minute, sec, maxch);

						arbrl.add(bbrl);

					}
				}
			}
			// For example, a reply of 5 records adds 4 and returns 4.
			if (res != 0)
				res--;
		}
		return res;
	}

	/**
	 * The index getters read arbrl directly and throw IndexOutOfBoundsException outside 0 to
	 * size-1.
	 */
	public String bb_GetRecData(int index) {

		return arbrl.get(index).getData();

	}

	public int bb_GetRecEventId(int index) {

		return arbrl.get(index).getEvent();

	}

	public int bb_GetRecfid(int index) {

		return arbrl.get(index).getFid();

	}

	public int bb_GetReceid(int index) {

		return arbrl.get(index).getEid();

	}

	public int bb_GetRecmaxch(int index) {

		return arbrl.get(index).getMaxch();

	}

	/**
	 * Without a channel count the selection defaults to 1 channel.
	 */
	public void bb_SetRecSelect(int fid, int eid) {

		bbfid = fid;
		bbeid = eid;
		bbmaxch = 1;

	}

	/**
	 * Stores the record that bb_SelectRecList will send and the channel count that callers read
	 * back.
	 */
	public void bb_SetRecSelect(int fid, int eid, int maxch) {

		bbfid = fid;
		bbeid = eid;
		bbmaxch = maxch;

	}

	public int bb_GetRecMaxCh() {

		return bbmaxch;
	}

	/**
	 * Delegates to the SocketClient helper of the same purpose.
	 */
	public int get_inputstream_data_size() {
		return getInputstreamDataSize();

	}

	/**
	 * Sends "fid,eid,event" for the stored selection and returns the device's total frame count;
	 * -10 or -11 means the request or reply failed.
	 */
	public int bb_SelectRecList() {

		int res = 0;
		String stringlist;
		byte buf[] = new byte[4];

		res = sendRequest(DVRP_BB_SELECT_REC, 0);
		if (res < 0)
			return -10;

		stringlist = bbfid + "," + bbeid + "," + normal_event;
		sendString(stringlist);

		if (recvBinary(buf, 4, true) < 0)
			return -11;
		// 선택한 레코드의 전체 프레임 수
		res = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);

		return res;

	}

	/**
	 * Mode 1 sends GOTO to jump to a frame, mode 2 sends RESUME to ask for a number of frames;
	 * both add a CH line with the channel flags. Returns the device's 4-byte reply, or -10 to -12.
	 */
	public int bb_SelectRecPlay(int mode, int frame, int ch) {

		int res = 0;
		String stringlist;
		byte buf[] = new byte[4];

		res = sendRequest(DVRP_BB_PLAY_REC, 0);
		if (res < 0)
			return -10;

		// For example, mode 2 with frame 30 and channel 1 sends "RESUME 30\nCH 1".
		if (mode == 1)
			stringlist = "GOTO " + frame + "\nCH " + ch;
		else if (mode == 2)
			stringlist = "RESUME " + frame + "\nCH " + ch;
		else
			return -11;

		sendString(stringlist);

		if (recvBinary(buf, 4, true) < 0)
			return -12;

		// For GOTO the playback thread uses this reply as the new frame position.
		res = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);

		return res;
	}

	/**
	 * Requests the config data, reads its length and bytes, and returns only the length; the bytes
	 * are discarded.
	 */
	public int bb_GetConfig() {

		int len;
		String stringlist;
		byte buf[] = new byte[4];

		len = sendRequest(DVRP_BB_GET_CONFIG, 0);
		if (len < 0)
			return -10;

		stringlist = "ConfigData";
		sendString(stringlist);

		if (recvBinary(buf, 4, true) < 0)
			return -12;

		len = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);

		// The allocation size comes from the received length.
		byte buf_byte[] = new byte[len];

		if (recvBinary(buf_byte, len, true) < 0)
			return -13;

		return len;
	}

	/**
	 * true sends "rec_stop" and false sends "rec_start". The 4-byte reply is read only to keep the
	 * stream aligned, and failures return silently.
	 */
	public void bb_SetStatus(boolean stop) {
		if (sendRequest(DVRP_BB_PLAYBACK_STATUS, 0) < 0)
			return;
		String stringlist;
		byte buf[] = new byte[4];
		if (stop)
			stringlist = "rec_stop";
		else
			stringlist = "rec_start";
		sendString(stringlist);
		if (recvBinary(buf, 4, true) < 0)
			return;
		return;

	}

	/**
	 * Same GOTO and RESUME text as bb_SelectRecPlay, without a CH line, sent under
	 * DVRP_BB_SET_CONFIG.
	 */
	public int bb_SetConfig(int mode, int frame) {

		int res = 0;
		String stringlist;
		byte buf[] = new byte[4];

		res = sendRequest(DVRP_BB_SET_CONFIG, 0);
		if (res < 0)
			return -10;

		if (mode == 1)
			stringlist = "GOTO " + frame;
		else if (mode == 2)
			stringlist = "RESUME " + frame;
		else
			return -11;

		sendString(stringlist);

		if (recvBinary(buf, 4, true) < 0)
			return -12;

		res = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.LITTLE_ENDIAN);

		return res;

	}

	/**
	 * Updated from the frame numbers the playback thread reads, so it trails the frame being
	 * received.
	 */
	public int get_frame_index() {
		return mframe_index;
	}

	public int get_total_frame() {
		return mtotal_frame;
	}

	/**
	 * Does not set mframe_index. It records a seek percentage for the playback thread; for
	 * example, 25 with 400 total frames later becomes GOTO 100.
	 */
	public void set_frame_index(int index) {
		changeDateTime = true;
		changeTime = index;
	}
}
