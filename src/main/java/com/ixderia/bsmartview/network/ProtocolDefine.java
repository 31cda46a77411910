/*
 * Collects the int codes shared by the network classes: magic-code lengths, client and listener
 * states, packet types, command codes, board IDs, bit flags, PTZ command values, and
 * gPredefinedHwspec, a table of Protocol.HWSPEC rows each built from a board ID, five ints, a
 * LIVEBD value, one more int and a name. Every interface field is implicitly public static final,
 * so entries written as plain static int are constants too. Several IDs share values as aliases,
 * so a switch can name only one constant per value. A row's position in the table does not always
 * match its ID: position 20 holds BID_TT16 (21), position 22 holds BID_TX08 (20), and the last row
 * is BID_SNOOPY (50). Some rows pass a tenth int, either HWF_REDIRECT or one of the literals 2, 12
 * or 13.
 */
package com.ixderia.bsmartview.network;

public interface ProtocolDefine {

	// Magic code
	static int MAGICCODE_LENGTH = 67;
	static int MAGICCODE_LENGTH_ORG = 43;
	static int MAGICCODE_LENGTH_EXT1 = 24;
	static int MAGICCODE_LENGTH_EXT2 = 32;

	//
	// General constants
	//

	// 테스트에 쓰일 데이터의 크기
	static int TEST_LENGTH = 1024 * 100;

	// DvrpClient output state
	static final int DVRPC_STAT_INITIAL = 0;
	/**
	 * Client output states take 0 to 3 and the listener states continue from 4 to 8, so a single
	 * int can hold a state from either group without two states sharing a value.
	 */
	static final int DVRPC_STAT_ON_LOGIN = 1;
	static final int DVRPC_STAT_LOGINED = 2;
	static final int DVRPC_STAT_DISCONNECTED = 3;

	// Listener state
	static final int DVRPC_STAT_NSPC_INITIAL = 4;
	static final int DVRPC_STAT_NSPC_CONNECTED = 5;
	static final int DVRPC_STAT_NSPC_ON_DISCONNECT = 6;
	static final int DVRPC_STAT_NSPC_DISCONNECTED = 7;
	static final int DVRPC_STAT_LOGIN_FAILED = 8;

	// Client publishing pattern
	static int PKTYPE_REQUEST = 0x1;
	/**
	 * Packet types 1 to 4 are consecutive, while PKTYPE_NOT_USE sits apart at 10.
	 */
	static int PKTYPE_RESPONSE = 0x2;
	static int PKTYPE_ARBITRARY = 0x3;
	static int PKTYPE_STREAM = 0x4;
	static int PKTYPE_NOT_USE = 10;

	// DVRP Commands
	static final int DVRP_NULL = 278;

	// +-----------------------------------------------------------------------+
	// | Section 1. DVR Publishing Packets
	// +-----------------------------------------------------------------------+

	// Authenticator
	static final int DVRP_LOGIN = 256;
	/**
	 * Together with the stream, download, polling, ping, backup and extension groups below, the
	 * DVRP command codes fill every value from 256 to 283 exactly once, with DVRP_NULL at 278.
	 * They are declared out of numeric order, for example DVRP_MONTHLYDATA (259) before
	 * DVRP_DAILYDATA (260).
	 */
	static final int DVRP_LOGOUT = 257;
	static final int DVRP_ANONYMOUS = 258;
	static final int DVRP_OPTION = 277;
	static final int DVRP_DAILYDATA = 260;
	static final int DVRP_MONTHLYDATA = 259;

	// Stream related
	static final int DVRP_IFRAME_BLOCK = 274;
	static final int DVRP_FRAME_BLOCK = 275; // 일반데이터
	static final int DVRP_TDF_MOVETOINDEX = 261; // 'tdf'
	static final int DVRP_TDF_NEXTFRAME = 262; // 'tfn'
	static final int DVRP_TDF_PREVFRAME = 263; // 'tfp'
	/**
	 * The find-next and find-previous codes (270, 271) are numbered apart from the other
	 * frame-stepping codes, which take 261 to 263.
	 */
	static final int DVRP_TDF_FINDNEXTFRAME = 270; // 'tff'
	static final int DVRP_TDF_FINDPREVFRAME = 271; // 'tfb'
	static final int DVRP_REWIND = 273;
	// stream update (video),
	static final int DVRP_SPEED_TEST = 272;

	// Cap / Record download
	static int DVRP_CONTINUECAP = 265;
	static int DVRP_DOWNLOAD_FILE = 276;
	static int DVRP_UPLOAD_FILE = 283;

	// Polling methodology
	static int DVRP_STARTCAP = 264;
	static int DVRP_STOPCAP = 266;
	static int DVRP_USERPROC = 267;
	static int DVRP_USERFUNC = 268;

	// PING
	static int DVRP_PING = 269;

	// Durable backup
	static final int BKUP_DATA_REQ = 279;

	// User defined extensible command
	static final int DVRP_USERPROCEX = 280;

	static final int DVRP_LOGIN_RES = 281;
	static final int DVRP_TRANS_REQ = 282;

	// BlackBox Command
	static final int DVRP_BB_CHANGE_PASSWD = 300;
	/**
	 * Black-box commands form their own consecutive block from 300 to 312, above the 256 to 283
	 * range of the DVRP commands, so the two sets never collide.
	 */
	static final int DVRP_BB_GET_CONFIG = 301;
	static final int DVRP_BB_SET_CONFIG = 302;
	static final int DVRP_BB_GET_REC_LIST = 303;
	static final int DVRP_BB_SELECT_REC = 304;
	static final int DVRP_BB_PLAY_REC = 305;

	static final int DVRP_BB_FW_UPDATE = 306;

	static final int DVRP_BB_LOGIN = 307;
	static final int DVRP_BB_REGISTER = 308;
	static final int DVRP_BB_SETUP = 309;

	static final int DVRP_BB_OK = 310;
	static final int DVRP_BB_FAIL = 311;
	static final int DVRP_BB_PLAYBACK_STATUS = 312;

	//
	// MAGIC NUMBERS USED IN NETWORK PROTOCOLS
	//

	// To use in network search.
	static final int SS_DVRP = 0;
	/**
	 * The search selectors are the consecutive values 0, 1 and 2.
	 */
	static final int SS_RTSP = 1;
	static final int SS_NSP = 2;

	// Live board video standard
	static public final int LIVEBD_ABSENT = 0;
	/**
	 * These four values are the ones passed as the seventh argument of every row in
	 * gPredefinedHwspec.
	 */
	static public final int LIVEBD_NTSC = 1;
	static public final int LIVEBD_PAL = 2;
	static public final int LIVEBD_COMMON = 3;

	// HW IDs for Existing sources. NTSC, PAL 을 모두 가진 경우는 ID 가 제각각이므로
	// 이 ID 들 각각의 정체를 정확히 알아둘 것.
	public static final int BID_CS08 = 0; // 1. CD08? CS08? 둘다 나옴.
	/**
	 * The primary HW IDs run from 0 to 39 without gaps. The trailing numbered comments are one
	 * more than each value, and several constants below reuse these same values as aliases.
	 */
	public static final int BID_CD08 = 1; // 2.
	public static final int BID_CS16 = 2; // 3. CD16? CS16? 둘다 나옴.
	public static final int BID_CD16 = 3; // 4.
	public static final int BID_CS04 = 4; // 5. CS04는 이거 하나만...
	public static final int BID_T04 = 5; // 6.
	public static final int BID_LS16 = 6; // 7. LS16, LD16은 PAL/NTSC 값이 다 나옴.
	public static final int BID_LD16 = 7; // 8.
	public static final int BID_LS04 = 8; // 9.
	public static final int BID_LS16_PAL = 9; // 10.
	public static final int BID_LD16_PAL = 10; // 11.
	public static final int BID_LS04_PAL = 11; // 12.
	public static final int BID_LS08 = 12; // 13.
	public static final int BID_LS08_PAL = 13; // 14.
	public static final int BID_T08 = 14; // 15.
	public static final int BID_T12 = 15; // 16.
	public static final int BID_T16 = 16; // 17.
	public static final int BID_LD08 = 17; // 18.
	public static final int BID_LD08_PAL = 18; // 19.
	public static final int BID_TS04 = 19; // 20.
	public static final int BID_TX08 = 20; // 21.
	public static final int BID_TT16 = 21; // 22.
	public static final int BID_TS16 = 22; // 23.
	public static final int BID_LL16 = 23; // 24.
	public static final int BID_TX16 = 24; // 25.
	public static final int BID_TX24 = 25; // 26.
	public static final int BID_TX32 = 26; // 27.
	public static final int BID_LS16A = 27; // 28.
	public static final int BID_LD16A = 28; // 29.
	public static final int BID_XR04 = 29; // 30.
	public static final int BID_XR16 = 30; // 31.
	public static final int BID_XR08 = 31; // 32.
	public static final int BID_CS32X = 32; // 33.
	public static final int BID_SR04 = 33; // 34.
	public static final int BID_SR08 = 34; // 35.
	public static final int BID_SR16 = 35; // 36.
	public static final int BID_LL32 = 36; // 37.
	public static final int BID_CL32 = 37; // 38.
	public static final int BID_CS16M = 38;
	public static final int BID_LH16 = 39;

	// NTSC aliases
	public static final int BID_LS16_NTSC = 6;
	/**
	 * Each NTSC alias equals its base ID: BID_LS16_NTSC and BID_LS16 are both 6, so the two names
	 * compare equal.
	 */
	public static final int BID_LD16_NTSC = 7;
	public static final int BID_LS04_NTSC = 8;
	public static final int BID_LS08_NTSC = 12;
	public static final int BID_LD08_NTSC = 17;

	// Model-number aliases of the HW IDs above
	public static final int BID_2008 = 0;
	/**
	 * The model-number names reuse the board IDs. For example, BID_2516_PAL is 9, the same as
	 * BID_LS16_PAL, and BID_2608_NTSC is 17, the same as BID_LD08.
	 */
	public static final int BID_2108 = 1;
	public static final int BID_2016 = 2;
	public static final int BID_2116 = 3;
	public static final int BID_2004 = 4;
	public static final int BID_2516_NTSC = 6;
	public static final int BID_2616_NTSC = 7;
	public static final int BID_2504_NTSC = 8;
	public static final int BID_2516_PAL = 9;
	public static final int BID_2616_PAL = 10;
	public static final int BID_2504_PAL = 11;
	public static final int BID_2508_NTSC = 12;
	public static final int BID_2508_PAL = 13;
	public static final int BID_2608_NTSC = 17;
	public static final int BID_2608_PAL = 18;

	public static final int BID_SNOOPY = 50;
	/**
	 * This block starts at 50, leaving a gap after BID_LH16 (39). Of these values, only BID_SNOOPY
	 * appears in gPredefinedHwspec.
	 */
	public static final int BID_XR04S = 51;
	public static final int BID_XR08S = 52;
	public static final int BID_XR16S = 53;
	public static final int BID_XR16D = 54;
	public static final int BID_XR32D = 55;


	/**
	 * 32 is also the largest second argument given to any HWSPEC row, as in the TX32, CS32X, LL32
	 * and CL32 rows.
	 */
	static int MAX_CHANNEL = 32;

	// Hardware feature flags
	static int HWF_LIVE_DMA = 0x00000001;
	/**
	 * Hardware feature flags are single bits from 0x1 to 0x200, so several can be combined with |
	 * and tested with &. HWF_REDIRECT is the one passed as a tenth argument in the table.
	 */
	static int HWF_LIVE_VIP = 0x00000002;
	static int HWF_CIF_INTERLACE = 0x00000004;
	static int HWF_PAL_HEIGHT = 0x00000008;
	static int HWF_TW_LIVE_CORRECTION = 0x00000010; // TV와 너무 안 맞아서 live
													// 모드가 아닐 때
													// 약간의 보정이 필요함.
	static int HWF_ALOGICS = 0x00000020; // Alogics SDB 를 사용한 DVR
	static int HWF_HYBRID = 0x00000040; // Composite + HDSDI
	static int HWF_TVOUT_OSD = 0x00000080; // NEC VPCD Chip 사용
	static int HWF_LIVE_AUDIO = 0x00000100; // Live audio of DVR is supported.
	static int HWF_REDIRECT = 0x00000200; // Hybrid DVR으로 사용가능

	// Camera spec flags
	static int CS_VIDEO_ENABLED = 0x01000000;
	// stream 을 디코딩할 수 있는 상태 인가.. 지금은 디퍼드라서 요청해서 스트림이 넘어다니는
	// 채널 할당 옵션..
	static int CS_VIDEO_PLAYED = 0x10000000;
	// 스트림을 넘겨 받아서 디코딩까지 하고 있는 채널 옵션.. 현재 가동중인 채널
	static int CS_PTZ_ENABLED = 0x00000002;
	/**
	 * The camera spec flags each occupy a distinct bit: 0x02 to 0x20 for the PTZ flags, plus
	 * 0x01000000 and 0x10000000 for video. They can therefore be combined in one int.
	 */
	static int CS_PTZ_DIAGONAL = 0x00000004;
	static int CS_PTZ_AUTO = 0x00000008;
	static int CS_PTZ_PRESET = 0x00000010;
	static int CS_PTZ_TOUR = 0x00000020;

	// PTZ commands
	static int PTZ_AUTO_OFF = 83;
	/**
	 * PTZ values are unique but are not declared in numeric order. For example, PTZ_ZOOM_IN is 38
	 * while PTZ_ZOOM_OUT is 37, and PTZ_RIGHT_UP (42) sits below PTZ_LEFT_DOWN (43).
	 */
	static int PTZ_AUTO_ON = 51;
	static int PTZ_DOWN = 34;
	static int PTZ_RIGHT = 35;
	static int PTZ_LEFT = 36;
	static int PTZ_ZOOM_IN = 38;
	static int PTZ_ZOOM_OUT = 37;
	static int PTZ_FOCUS_IN = 39;
	static int PTZ_FOCUS_OUT = 40;
	static int PTZ_LEFT_UP = 41;
	static int PTZ_LEFT_DOWN = 43;
	static int PTZ_RIGHT_UP = 42;
	static int PTZ_RIGHT_DOWN = 44;
	static int PTZ_STOP = 48;
	static int PTZ_PRESET = 128;
	static int PTZ_UP = 33;
	static int PTZ_TOUR = 129;
	static int PTZ_IRIS_OUT = 65;
	static int PTZ_IRIS_IN = 66;
	static int PTZ_TOUR_STOP = 130;

	//
	// Hardware spec. information and structure
	//
	public final static Protocol.HWSPEC[] gPredefinedHwspec = {
			new Protocol.HWSPEC(BID_CS08, 8, 4, 4, 16, 8, LIVEBD_ABSENT, 1, "CS08"),
			new Protocol.HWSPEC(BID_CD08, 8, 8, 8, 16, 8, LIVEBD_ABSENT, 2, "CD08"),
			new Protocol.HWSPEC(BID_CS16, 16, 4, 4, 16, 8, LIVEBD_ABSENT, 1, "CS16"),
			new Protocol.HWSPEC(BID_CD16, 16, 8, 8, 16, 8, LIVEBD_ABSENT, 2, "CD16"),
			new Protocol.HWSPEC(BID_CS04, 4, 4, 4, 4, 4, LIVEBD_ABSENT, 1, "CS04"),
			new Protocol.HWSPEC(BID_T04, 4, 1, 1, 4, 2, LIVEBD_ABSENT, 1, "T04"),
			new Protocol.HWSPEC(BID_LS16, 16, 4, 4, 16, 8, LIVEBD_NTSC, 1, "LS16", 2),
			new Protocol.HWSPEC(BID_LD16, 16, 8, 8, 16, 8, LIVEBD_NTSC, 2, "LD16", 2),
			new Protocol.HWSPEC(BID_LS04, 4, 4, 4, 4, 4, LIVEBD_NTSC, 1, "LS04", 2),
			new Protocol.HWSPEC(BID_LS16_PAL, 16, 4, 4, 16, 8, LIVEBD_PAL, 1, "LS16", 2),
			new Protocol.HWSPEC(BID_LD16_PAL, 16, 8, 8, 16, 8, LIVEBD_PAL, 2, "LD16", 2),
			new Protocol.HWSPEC(BID_LS04_PAL, 4, 4, 4, 4, 4, LIVEBD_PAL, 1, "LS04", 2),
			new Protocol.HWSPEC(BID_LS08, 8, 4, 4, 16, 8, LIVEBD_NTSC, 1, "LS08", 2),
			new Protocol.HWSPEC(BID_LS08_PAL, 8, 4, 4, 16, 8, LIVEBD_PAL, 1, "LS08", 2),
			new Protocol.HWSPEC(BID_T08, 8, 2, 2, 8, 4, LIVEBD_ABSENT, 2, "T08"),
			new Protocol.HWSPEC(BID_T12, 12, 3, 3, 12, 6, LIVEBD_ABSENT, 3, "T12"),
			new Protocol.HWSPEC(BID_T16, 16, 4, 4, 16, 8, LIVEBD_ABSENT, 4, "T16"),
			new Protocol.HWSPEC(BID_LD08, 8, 8, 8, 16, 8, LIVEBD_NTSC, 2, "LD08", 2),
			new Protocol.HWSPEC(BID_LD08_PAL, 8, 8, 8, 16, 8, LIVEBD_PAL, 2, "LD08", 2),
			new Protocol.HWSPEC(BID_TS04, 4, 2, 2, 4, 2, LIVEBD_ABSENT, 1, "TS04"),
			new Protocol.HWSPEC(BID_TT16, 16, 1, 1, 4, 2, LIVEBD_ABSENT, 1, "TT16"),
			new Protocol.HWSPEC(BID_TS16, 16, 2, 2, 4, 2, LIVEBD_ABSENT, 1, "TS16"),
			new Protocol.HWSPEC(BID_TX08, 8, 2, 2, 4, 4, LIVEBD_ABSENT, 1, "TX08"),
			new Protocol.HWSPEC(BID_TX16, 16, 4, 4, 8, 8, LIVEBD_ABSENT, 2, "TX16"),
			new Protocol.HWSPEC(BID_TX24, 24, 6, 6, 12, 12, LIVEBD_ABSENT, 3, "TX24"),
			new Protocol.HWSPEC(BID_TX32, 32, 8, 8, 16, 16, LIVEBD_ABSENT, 4, "TX32"),
			new Protocol.HWSPEC(BID_LL16, 16, 4, 16, 16, 8, LIVEBD_COMMON, 1, "LL16", 13),
			new Protocol.HWSPEC(BID_LS16A, 16, 1, 16, 16, 8, LIVEBD_COMMON, 1, "LS16", 13),
			new Protocol.HWSPEC(BID_LD16A, 16, 2, 16, 16, 8, LIVEBD_COMMON, 1, "LD16", 13),
			new Protocol.HWSPEC(BID_CS32X, 32, 4, 0, 0, 0, LIVEBD_ABSENT, 2, "CS32X"),
			new Protocol.HWSPEC(BID_XR04, 4, 4, 4, 4, 4, LIVEBD_COMMON, 1, "XR04"),
			new Protocol.HWSPEC(BID_XR16, 16, 16, 16, 16, 8, LIVEBD_COMMON, 1, "XR16"),
			new Protocol.HWSPEC(BID_XR08, 8, 8, 8, 8, 4, LIVEBD_COMMON, 1, "XR08"),
			new Protocol.HWSPEC(BID_SR04, 4, 4, 1, 4, 1, LIVEBD_COMMON, 1, "SR04", HWF_REDIRECT),
			new Protocol.HWSPEC(BID_SR08, 8, 8, 4, 8, 4, LIVEBD_COMMON, 1, "SR08", HWF_REDIRECT),
			new Protocol.HWSPEC(BID_SR16, 16, 16, 4, 16, 4, LIVEBD_COMMON, 1, "SR16", HWF_REDIRECT),
			new Protocol.HWSPEC(BID_LL32, 32, 4, 16, 16, 8, LIVEBD_COMMON, 1, "LL32", 13),
			new Protocol.HWSPEC(BID_CL32, 32, 4, 16, 16, 8, LIVEBD_ABSENT, 1, "CL32", 12),
			new Protocol.HWSPEC(BID_CS16M, 16, 4, 8, 16, 8, LIVEBD_ABSENT, 1, "CS16"),
			new Protocol.HWSPEC(BID_SNOOPY, 4, 4, 1, 4, 1, LIVEBD_COMMON, 1, "SNOOPY", HWF_REDIRECT),

	};

}
