/*
 * Defines the data types for a network protocol: mutable records for hardware capabilities,
 * channel state, connection parameters, session state, setup values and search results, plus
 * byte-conversion helpers and a fixed two-field packet. All of them are nested in an interface, so
 * each is implicitly public and static and can use inherited constants such as MAX_CHANNEL,
 * CS_VIDEO_PLAYED and gPredefinedHwspec without qualification. DVRPC holds the others together: it
 * owns one DVRPC_PARAM, one HWSPEC, two VERSION_INFO objects, an NSPC_OBJ and a CH_STAT array,
 * which its navigation methods walk by flag. ProtocolUtils copies a table entry into a caller's
 * HWSPEC. MONTHLY_DATA, DAYT_2 and SYNCPK decode raw byte arrays through ByteUtil, and ByteUtil
 * also encodes a SYNCPK back into bytes.
 */
package com.ixderia.bsmartview.network;

/**
 * The nested types below are implicitly static, so each one can be created without a Protocol
 * instance; the unqualified constants they use are inherited through the ProtocolDefine supertype.
 */
public interface Protocol extends ProtocolDefine {

	/**
	 * Mutable state for one channel. DVRPC's next/previous navigation reads only its flags,
	 * testing for the CS_VIDEO_PLAYED bit. n_preset and n_tour are stored separately from the two
	 * arrays, and nothing here checks that they match the array lengths.
	 */
	final class CH_STAT {
        /**
         * Neither constructor takes chid or tourStopEnabled, so they stay 0 and false until their
         * setters are called.
         */
        private int chid;
        private boolean tourStopEnabled;
        private int flags;
        private String name;
        private PRESET_ID[] preset_list;
        private PRESET_ID[] ptour_list;
        private int n_preset;
        private int n_tour;
        /**
         * Leaves every field at its Java default, so name and both preset arrays are null until
         * they are set.
         */
        public CH_STAT(){

        }
        /**
         * The arrays are stored by reference, so later writes by the caller to those arrays show
         * through this object's getters.
         */
        public CH_STAT(int flags, String name, int n_preset, int n_tour, PRESET_ID[] preset_list, PRESET_ID[] ptour_list)
        {
            this.flags = flags;
            this.name = name;
            this.n_preset = n_preset;
            this.n_tour = n_tour;
            this.preset_list = preset_list;
            this.ptour_list = ptour_list;
        }
		public int getChid() {
			return chid;
		}
		public void setChid(int chid) {
			this.chid = chid;
		}
		public int getFlags() {
			return flags;
		}
		public void setFlags(int flags) {
			this.flags = flags;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getN_preset() {
			return n_preset;
		}
		public void setN_preset(int n_preset) {
			this.n_preset = n_preset;
		}
		public int getN_tour() {
			return n_tour;
		}
		public void setN_tour(int n_tour) {
			this.n_tour = n_tour;
		}
		/**
		 * Returns the stored array itself, not a copy, so writing to its elements changes this
		 * channel's state.
		 */
		public PRESET_ID[] getPreset_list() {
			return preset_list;
		}
		public void setPreset_list(PRESET_ID[] preset_list) {
			this.preset_list = preset_list;
		}
		public PRESET_ID[] getPtour_list() {
			return ptour_list;
		}
		public void setPtour_list(PRESET_ID[] ptour_list) {
			this.ptour_list = ptour_list;
		}
		public boolean isTourStopEnabled() {
			return tourStopEnabled;
		}

		public void setTourStopEnabled(boolean tourStop) {
			this.tourStopEnabled = tourStop;
		}
        
	}
	
	/**
	 * Capability record for one board. The three full constructors differ only in whether features
	 * and reserved are given; any that are left out stay 0.
	 */
	final class HWSPEC {
		private int boardId;
		private int maxCameraInput;
		private int maxVideoInput;
		private int maxAudioInput;
		private int maxSensorInput;
		private int maxAlarmOutput;
		private int liveBoardType;
		private int maxTVOutput;		
		private String model_name;
		private long features;
		private long reserved;

		/**
		 * All counts start at 0 and model_name starts as null; an instance like this can be the
		 * destination that ProtocolUtils.makeHWSpec fills.
		 */
		public HWSPEC() {
		}

		public HWSPEC(int boardId, int maxCameraInput, int maxVideoInput,
				int maxAudioInput, int maxSensorInput, int maxAlarmOutput,
				int liveBoardType, int maxTVOutput, String modelName) {
			super();
			this.boardId = boardId;
			this.maxCameraInput = maxCameraInput;
			this.maxVideoInput = maxVideoInput;
			this.maxAudioInput = maxAudioInput;
			this.maxSensorInput = maxSensorInput;
			this.maxAlarmOutput = maxAlarmOutput;
			this.liveBoardType = liveBoardType;
			this.maxTVOutput = maxTVOutput;
			this.model_name = modelName;
		}

		public HWSPEC(int boardId, int maxCameraInput, int maxVideoInput,
				int maxAudioInput, int maxSensorInput, int maxAlarmOutput,
				int liveBoardType, int maxTVOutput, String modelName,
				long features) {
			super();
			this.boardId = boardId;
			this.maxCameraInput = maxCameraInput;
			this.maxVideoInput = maxVideoInput;
			this.maxAudioInput = maxAudioInput;
			this.maxSensorInput = maxSensorInput;
			this.maxAlarmOutput = maxAlarmOutput;
			this.liveBoardType = liveBoardType;
			this.maxTVOutput = maxTVOutput;
			this.model_name = modelName;
			this.features = features;
		}

		public HWSPEC(int boardId, int maxCameraInput, int maxVideoInput,
				int maxAudioInput, int maxSensorInput, int maxAlarmOutput,
				int liveBoardType, int maxTVOutput, String modelName,
				long features, long reserved) {
			super();
			this.boardId = boardId;
			this.maxCameraInput = maxCameraInput;
			this.maxVideoInput = maxVideoInput;
			this.maxAudioInput = maxAudioInput;
			this.maxSensorInput = maxSensorInput;
			this.maxAlarmOutput = maxAlarmOutput;
			this.liveBoardType = liveBoardType;
			this.maxTVOutput = maxTVOutput;
			this.model_name = modelName;
			this.features = features;
			this.reserved = reserved;
		}

		// copies this spec into dest
		public void clone(HWSPEC dest){
			// This method takes a destination and returns nothing, so it overloads Object.clone
			// rather than overriding it. It can assign dest's private fields directly because both
			// objects are the same class. model_name is shared as the same String reference. A
			// null dest throws NullPointerException at the first assignment.
			dest.boardId = boardId;
			dest.maxCameraInput = maxCameraInput;
			dest.maxVideoInput = maxVideoInput;
			dest.maxAudioInput = maxAudioInput;
			dest.maxSensorInput = maxSensorInput;
			dest.maxAlarmOutput = maxAlarmOutput;
			dest.liveBoardType = liveBoardType;
			dest.maxTVOutput = maxTVOutput;
			dest.model_name = model_name;
			dest.features = features;
			dest.reserved = reserved;
		}
		
		public int getBoardId() {
			return boardId;
		}

		public void setBoardId(int boardId) {
			this.boardId = boardId;
		}

		public int getMaxCameraInput() {
			return maxCameraInput;
		}

		public void setMaxCameraInput(int maxCameraInput) {
			this.maxCameraInput = maxCameraInput;
		}

		public int getMaxVideoInput() {
			return maxVideoInput;
		}

		public void setMaxVideoInput(int maxVideoInput) {
			this.maxVideoInput = maxVideoInput;
		}

		public int getMaxAudioInput() {
			return maxAudioInput;
		}

		public void setMaxAudioInput(int maxAudioInput) {
			this.maxAudioInput = maxAudioInput;
		}

		public int getMaxSensorInput() {
			return maxSensorInput;
		}

		public void setMaxSensorInput(int maxSensorInput) {
			this.maxSensorInput = maxSensorInput;
		}

		public int getMaxAlarmOutput() {
			return maxAlarmOutput;
		}

		public void setMaxAlarmOutput(int maxAlarmOutput) {
			this.maxAlarmOutput = maxAlarmOutput;
		}

		public int getLiveBoardType() {
			return liveBoardType;
		}

		public void setLiveBoardType(int liveBoardType) {
			this.liveBoardType = liveBoardType;
		}

		public int getMaxTVOutput() {
			return maxTVOutput;
		}

		public void setMaxTVOutput(int maxTVOutput) {
			this.maxTVOutput = maxTVOutput;
		}

		public String getModel_name() {
			return model_name;
		}

		public void setModel_name(String model_name) {
			this.model_name = model_name;
		}

		public long getFeatures() {
			return features;
		}

		public void setFeatures(long features) {
			this.features = features;
		}

		public long getReserved() {
			return reserved;
		}

		public void setReserved(long reserved) {
			this.reserved = reserved;
		}
	}

	/**
	 * Stateless lookups into the inherited gPredefinedHwspec table, matched by boardId.
	 */
	final class ProtocolUtils {
		/**
		 * Scans the table in order, so if two entries share a boardId the first one wins. It
		 * returns 0 after copying the match into hwspec, or -1 if no entry matches, in which case
		 * hwspec is left untouched. hwspec must be non-null whenever a match exists.
		 */
		public static int makeHWSpec(int boardID, HWSPEC hwspec) {
			for (int i = 0; i < Protocol.gPredefinedHwspec.length; i++) {
				if (boardID == Protocol.gPredefinedHwspec[i].boardId) {
					Protocol.gPredefinedHwspec[i].clone(hwspec);
					return 0;
				}
			}
			return -1;
		}

		/**
		 * Uses the same scan as makeHWSpec but returns only the model name; an unknown board gives
		 * null, which callers must handle.
		 */
		public static String getModelName(int boardID) {
			for (int i = 0; i < Protocol.gPredefinedHwspec.length; i++) {
				if (boardID == Protocol.gPredefinedHwspec[i].boardId) {
					return Protocol.gPredefinedHwspec[i].model_name;
				}
			}
			return null;
		}
	}
	
	/**
	 * Connection parameters, stored as given. The port is kept as a String, and the shown code
	 * does no validation or parsing of any field.
	 */
	final class DVRPC_PARAM {
		private int cb_data;
        private String ipaddr;
        private String port;
		private String userid;
		private String passwd; 
        private int timeout;
        
        public DVRPC_PARAM() {
        }
        public DVRPC_PARAM(int cb_data, String ipaddr, String port, String userid, String passwd, int timeout) {
			super();
			this.cb_data = cb_data;
			this.ipaddr = ipaddr;
			this.port = port;
			this.userid = userid;
			this.passwd = passwd;
			this.timeout = timeout;
		}
        
		public int getCb_data() {
			return cb_data;
		}
		public void setCb_data(int cb_data) {
			this.cb_data = cb_data;
		}
		public String getIpaddr() {
			return ipaddr;
		}
		public void setIpaddr(String ipaddr) {
			this.ipaddr = ipaddr;
		}
		public String getPort() {
			return port;
		}
		public void setPort(String port) {
			this.port = port;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public String getPasswd() {
			return passwd;
		}
		public void setPasswd(String passwd) {
			this.passwd = passwd;
		}
		public int getTimeout() {
			return timeout;
		}
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
    };
	
	/**
	 * Four-part version number with plain accessors. There is no comparison or formatting here, so
	 * ordering versions is left to callers.
	 */
	final class VERSION_INFO {
		private int major;
		private int minor;
		private int patch;
        private int ext;
		public VERSION_INFO() {
		}
		public VERSION_INFO(int major, int minor, int patch, int ext) {
			super();
			this.major = major;
			this.minor = minor;
			this.patch = patch;
			this.ext = ext;
		}
		public int getMajor() {
			return major;
		}
		public void setMajor(int major) {
			this.major = major;
		}
		public int getMinor() {
			return minor;
		}
		public void setMinor(int minor) {
			this.minor = minor;
		}
		public int getPatch() {
			return patch;
		}
		public void setPatch(int patch) {
			this.patch = patch;
		}
		public int getExt() {
			return ext;
		}
		public void setExt(int ext) {
			this.ext = ext;
		}
	};
	
	/**
	 * Identifier-and-name pair used as an element of CH_STAT's preset and tour arrays.
	 */
	final class PRESET_ID {
        private int id;
        private String name;
        
        public PRESET_ID(){
        }
        public PRESET_ID(int id, String name)
        {
            this.id = id;
            this.name = name;
        }
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
    }
	
	/**
	 * Per-session state. videoChFlags is a bit mask that setSelectedChId overwrites. The full
	 * constructor takes neither runPbStream nor selectedChId, so they start as false and 0.
	 */
	final class NSPC_OBJ {
		private int cb_data;
		private String sessKey;
        private int timeout;
        private boolean runThdStream;
        private boolean runPbStream;
        private boolean resetVideoChannelSel;
        private int videoChFlags;
        private int stat;
        
		private int selectedChId;
		
        public NSPC_OBJ() {
        }
        
        public NSPC_OBJ(int cb_data, String sessKey, int timeout,
				boolean runThdStream, boolean resetVideoChannelSel,
				int videoChFlags, int stat) {
			super();
			this.cb_data = cb_data;
			this.sessKey = sessKey;
			this.timeout = timeout;
			this.runThdStream = runThdStream;
			this.resetVideoChannelSel = resetVideoChannelSel;
			this.videoChFlags = videoChFlags;
			this.stat = stat;
		}
        
        public int getSelectedChId() {
			return selectedChId;
		}

		public void setSelectedChId(int selectedChId) {
			this.selectedChId = selectedChId;
			// Replaces the whole mask with a single bit, clearing any others. For example, channel
			// 3 gives 1 << 3 = 8 (binary 1000). Java masks int shift counts to 0–31, so channel 32
			// gives 1 again and -1 gives Integer.MIN_VALUE. Calling setVideoChFlags later does not
			// update selectedChId, so the two values can disagree.
			this.setVideoChFlags(1 << selectedChId);
		}
		
		public int getCb_data() {
			return cb_data;
		}
		public void setCb_data(int cb_data) {
			this.cb_data = cb_data;
		}
		public String getSessKey() {
			return sessKey;
		}
		public void setSessKey(String sessKey) {
			this.sessKey = sessKey;
		}
		public int getTimeout() {
			return timeout;
		}
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		public boolean isRunThdStream() {
			return runThdStream;
		}
		public boolean isRunPbStream() {
			return runPbStream;
		}
		public void setRunThdStream(boolean runThdStream) {
			this.runThdStream = runThdStream;
		}
		public void setRunPbStream(boolean runPbStream) {
			this.runPbStream = runPbStream;
		}
		public boolean isResetVideoChannelSel() {
			return resetVideoChannelSel;
		}
		public void setResetVideoChannelSel(boolean resetVideoChannelSel) {
			this.resetVideoChannelSel = resetVideoChannelSel;
		}
		public int getVideoChFlags() {
			return videoChFlags;
		}
		public void setVideoChFlags(int videoChFlags) {
			this.videoChFlags = videoChFlags;
		}
		public int getStat() {
			return stat;
		}
		public void setStat(int stat) {
			this.stat = stat;
		}
		
    }

	//	-> Session Object
	final class DVRPC {
        /**
         * Session object that owns its parameters, hardware spec, versions, per-channel states and
         * session sub-state; each is replaced only through its setter.
         */
        private int		stat;
		private DVRPC_PARAM	param;
		private HWSPEC   	hwspec;
		
        // server information     
		private VERSION_INFO	ver_kernel;
		private VERSION_INFO	ver_driver;
		private int		video_rights;
		private int		audio_rights;
        private int     enabled_chflags;
		private CH_STAT		ch_stat[];
		private int		oem_id;			// OEM ID Check

        private int     streaming_protocol;
		
		private  NSPC_OBJ nspcObj;
		private boolean search_mode;
		/**
		 * Creates empty sub-objects so that no getter returns null right after default
		 * construction. The ch_stat array gets MAX_CHANNEL slots, but every slot is null. The
		 * navigation methods call getFlags on each element they visit, so every slot must hold a
		 * CH_STAT before they are used.
		 */
		public DVRPC() {
			this.param = new DVRPC_PARAM();
			this.hwspec = new HWSPEC();
			this.ver_kernel = new VERSION_INFO();
			this.ver_driver = new VERSION_INFO();
			this.nspcObj = new NSPC_OBJ();
			this.ch_stat = new CH_STAT[MAX_CHANNEL];
		}
		
		public DVRPC(int stat, DVRPC_PARAM param, HWSPEC hwspec,
				VERSION_INFO ver_kernel, VERSION_INFO ver_driver,
				int video_rights, int audio_rights, int enabled_chflags,
				CH_STAT[] ch_stat, int oem_id, int streaming_protocol,
				NSPC_OBJ nspcObj) {
			// this() runs first and allocates the defaults, and then every argument replaces them.
			// A null argument therefore leaves that field null instead of keeping the default.
			// search_mode is not a parameter and stays false.
			this();
			this.stat = stat;
			this.param = param;
			this.hwspec = hwspec;
			this.ver_kernel = ver_kernel;
			this.ver_driver = ver_driver;
			this.video_rights = video_rights;
			this.audio_rights = audio_rights;
			this.enabled_chflags = enabled_chflags;
			this.ch_stat = ch_stat;
			this.oem_id = oem_id;
			this.streaming_protocol = streaming_protocol;
			this.nspcObj = nspcObj;
		}

		// next channel with CS_VIDEO_PLAYED set; wraps to the start when circle is true
		public CH_STAT getNextChStat(int chid, boolean circle) {
			// The first pass starts at chid + 1, so chid itself is never returned by it, and any
			// chid at or beyond the array length skips that pass. Example: with four slots where
			// only 1 and 3 are played, chid 3 finds nothing in the first pass; with circle set,
			// the second pass returns slot 1, and without it the method returns null. If only chid
			// is played, the wrapped pass returns chid itself.
			CH_STAT chStat = null;
			if(ch_stat != null){
				for (int i = chid + 1; i < ch_stat.length; i++) {
					if ((ch_stat[i].getFlags() & CS_VIDEO_PLAYED) == CS_VIDEO_PLAYED) {
						chStat = ch_stat[i];
						return chStat;
					} else {
						continue;
					}
				}
				// The wrapped pass rescans from index 0 across the whole array, including slots
				// already checked. It returns the first played slot, or null if no slot is played.
				if(circle){
					for (int i = 0; i < ch_stat.length; i++) {
						if ((ch_stat[i].getFlags() & CS_VIDEO_PLAYED) == CS_VIDEO_PLAYED) {
							chStat = ch_stat[i];
							return chStat;
						} else {
							continue;
						}
					}
				}
			}
			return chStat;
		}

		// previous channel with CS_VIDEO_PLAYED set; wraps to the end when circle is true
		public CH_STAT getPrevChStat(int chid, boolean circle) {
			// Mirrors getNextChStat, moving downward. Example: with slots 1 and 3 played, chid 1
			// checks only slot 0 in the first pass; with circle set, the second pass starts at the
			// last index and returns slot 3. A chid of 0 or less skips the first pass.
			CH_STAT chStat = null;
			if(ch_stat != null){
				for (int i = chid - 1; i >= 0; i--) {
					if ((ch_stat[i].getFlags() & CS_VIDEO_PLAYED) == CS_VIDEO_PLAYED) {
						chStat = ch_stat[i];
						return chStat;
					} else {
						continue;
					}
				}
				if(circle){
					for (int i = ch_stat.length - 1; i >= 0; i--) {
						if ((ch_stat[i].getFlags() & CS_VIDEO_PLAYED) == CS_VIDEO_PLAYED) {
							chStat = ch_stat[i];
							return chStat;
						} else {
							continue;
						}
					}
				}
			}
			return chStat;
		}

        /**
         * Indexes the array directly, with no flag test. An out-of-range chid throws
         * ArrayIndexOutOfBoundsException, and an unfilled slot returns null.
         */
        public CH_STAT getChState(int chid) {
			return ch_stat[chid];
		}        
        
        public CH_STAT getNextChStat(int chid) {
			return this.getNextChStat(chid, false);
		}

        public CH_STAT getPrevChStat(int chid) {
            return this.getPrevChStat(chid, false);
        }
        /**
         * Passing the array length makes the first pass start past the end and do nothing, so the
         * wrapped pass from index 0 returns the lowest-numbered played channel, or null. ch_stat
         * must be non-null, because its length is read here before the callee's null check.
         */
        public CH_STAT getFirstChStat(){
			return getNextChStat(ch_stat.length, true);
		}
		/**
		 * Passing 0 makes the first pass start at -1 and do nothing, so the wrapped pass from the
		 * last index returns the highest-numbered played channel, or null.
		 */
		public CH_STAT getLastChStat() {
			return getPrevChStat(0, true);
		}
		
		public int getStat() {
			return stat;
		}
		public void setStat(int stat) {
			this.stat = stat;
		}
		public DVRPC_PARAM getParam() {
			return param;
		}
		public void setParam(DVRPC_PARAM param) {
			this.param = param;
		}
		public HWSPEC getHwspec() {
			return hwspec;
		}
		public void setHwspec(HWSPEC hwspec) {
			this.hwspec = hwspec;
		}
		public VERSION_INFO getVer_kernel() {
			return ver_kernel;
		}
		public void setVer_kernel(VERSION_INFO ver_kernel) {
			this.ver_kernel = ver_kernel;
		}
		public VERSION_INFO getVer_driver() {
			return ver_driver;
		}
		public void setVer_driver(VERSION_INFO ver_driver) {
			this.ver_driver = ver_driver;
		}
		public int getVideo_rights() {
			return video_rights;
		}
		public void setVideo_rights(int video_rights) {
			this.video_rights = video_rights;
		}
		public int getAudio_rights() {
			return audio_rights;
		}
		public void setAudio_rights(int audio_rights) {
			this.audio_rights = audio_rights;
		}
		public int getEnabled_chflags() {
			return enabled_chflags;
		}
		public void setEnabled_chflags(int enabled_chflags) {
			this.enabled_chflags = enabled_chflags;
		}
		public CH_STAT[] getCh_stat() {
			return ch_stat;
		}
		/**
		 * Accepts an array of any length; the navigation methods use its actual length, not
		 * MAX_CHANNEL.
		 */
		public void setCh_stat(CH_STAT[] ch_stat) {
			this.ch_stat = ch_stat;
		}
		public int getOem_id() {
			return oem_id;
		}
		public void setOem_id(int oem_id) {
			this.oem_id = oem_id;
		}
		public int getStreaming_protocol() {
			return streaming_protocol;
		}
		public void setStreaming_protocol(int streaming_protocol) {
			this.streaming_protocol = streaming_protocol;
		}
		public NSPC_OBJ getNspcObj() {
			return nspcObj;
		}
		public void setNspcObj(NSPC_OBJ nspcObj) {
			this.nspcObj = nspcObj;
		}
		public boolean get_search_mode() {
			return search_mode;
		}
		public void set_search_mode(boolean search_mode) {
			this.search_mode = search_mode;
		}
    };
	
	/**
	 * Search result entry. model and ver start as empty strings rather than null, and changepwd
	 * starts at 0; setData replaces both strings together.
	 */
	final class BBSEARCHLIST {
		private String model = "";
		private String ver = "";
		private int changepwd = 0;
		public void setData(String model, String ver){
			this.model = model;
			this.ver = ver;
		}
		public void setModel(String model) {
			this.model = model;
		}
		public void setVer(String ver) {
			this.ver = ver;
		}
		public String getModel() {
			return model;
		}
		public String getVer() {
			return ver;
		}
		
		public void setChangepwd( int temp ){
			changepwd = temp;
		}
		public int getChangepwd(){
			return changepwd;
		}
		
	};
	
	/**
	 * Fixed triple of version, file name and model, set once in the constructor; there are no
	 * setters.
	 */
	final class BBUPDATE {
		private String version;
		private String filename;
		private String model;
		
		public BBUPDATE(String version, String filename, String model) {
			this.version = version;
			this.filename = filename;
			this.model = model;
		}
		
		public String getVersion(){
			return version;
		}
		public String getFilename(){
			return filename;
		}
		public String getModel(){
			return model;
		}
	};
	
	/**
	 * Setup values. The paired fields ending in 1 and 2 are reached through accessors that take a
	 * cam argument: cam 0 selects the first field, and any other value (1, 2 or even -1) selects
	 * the second.
	 */
	final class BBSETUP {
		private int resolution1;
		private int resolution2;
		private int normal_frame1;
		private int normal_frame2;
		private int event_frame1;
		private int event_frame2;
		private int brightness1;
		private int brightness2;
		private int audio_input;
		private int recycle;
		private int gmt;
		private String auto_reboot;
		private int speaker;
		private int eventfilter_emergency;
		private int eventfilter_impact;
		private int eventfilter_parking;
		private int eventfilter_motion;
		private int post_alarm;
		private int parking_sensitivity;
		private int gsensor_sensitivity;
		private int event_capacity;
		private String car_info;
		private String driver_info;
		private String serial_info;
		private String user_time_set;
		private int use_summertime;
		
		/**
		 * Every int starts at 0 and every String at null, except post_alarm, which starts at 2.
		 */
		public BBSETUP(){
			resolution1 = 0;
			resolution2 = 0;
			normal_frame1 = 0;
			normal_frame2 = 0;
			event_frame1 = 0;
			event_frame2 = 0;
			brightness1 = 0;
			brightness2 = 0;
			audio_input = 0;
			recycle = 0;
			gmt = 0;
			auto_reboot = null;
			speaker = 0;
			eventfilter_emergency = 0;
			eventfilter_impact = 0;
			eventfilter_parking = 0;
			eventfilter_motion = 0;
			post_alarm = 2;
			parking_sensitivity = 0;
			gsensor_sensitivity = 0;
			event_capacity = 0;
			car_info = null;
			driver_info = null;
			serial_info = null;
			user_time_set = null;
			use_summertime = 0;			
		}
		
		public int get_resolution( int cam ){
			// Only cam == 0 is tested, so out-of-range camera numbers silently map to the second
			// field instead of failing. The frame and brightness accessors follow the same rule.
			return cam == 0 ? resolution1 : resolution2;
		}
		public void set_resolution( int cam, int data ){			
			if( cam == 0 )
				resolution1 = data;
			else
				resolution2 = data;
		}
		
		public int get_normal_frame( int cam ){
			return cam == 0 ? normal_frame1 : normal_frame2;
		}
		public void set_normal_frame( int cam, int data ){			
			if( cam == 0 )
				normal_frame1 = data;
			else
				normal_frame2 = data;
		}
		
		public int get_event_frame( int cam ){
			return cam == 0 ? event_frame1 : event_frame2;
		}
		public void set_event_frame( int cam, int data ){			
			if( cam == 0 )
				event_frame1 = data;
			else
				event_frame2 = data;
		}
		
		public int get_brightness( int cam ){
			return cam == 0 ? brightness1 : brightness2;
		}
		public void set_brightness( int cam, int data ){			
			if( cam == 0 )
				brightness1 = data;
			else
				brightness2 = data;
		}
		
		public int get_audio_input(){
			return audio_input;
		}
		public void set_audio_input( int data ){
			audio_input = data;
		}
		
		public int get_recycle(){
			return recycle;
		}
		public void set_recycle( int data ){
			recycle = data;
		}
		
		public int get_gmt(){
			return gmt;
		}
		public void set_gmt( int data ){
			gmt = data;
		}
		
		public String get_auto_reboot(){
			return auto_reboot;
		}
		public void set_auto_reboot( String data ){
			auto_reboot = data;
		}
		public int get_speaker(){
			return speaker;
		}
		public void set_speaker( int data ){
			speaker = data;
		}
		public int get_eventfilter_emergency(){
			return eventfilter_emergency;
		}
		public void set_eventfilter_emergency( int data ){
			eventfilter_emergency = data;
		}
		public int get_eventfilter_impact(){
			return eventfilter_impact;
		}
		public void set_eventfilter_impact( int data ){
			eventfilter_impact = data;
		}
		public int get_eventfilter_parking(){
			return eventfilter_parking;
		}
		public void set_eventfilter_parking( int data ){
			eventfilter_parking = data;
		}
		public int get_eventfilter_motion(){
			return eventfilter_motion;
		}
		public void set_eventfilter_motion( int data ){
			eventfilter_motion = data;
		}
		public int get_post_alarm(){
			return post_alarm;
		}
		public void set_post_alarm( int data ){
			post_alarm = data;
		}
		public int get_parking_sensitivity(){
			return parking_sensitivity;
		}
		public void set_parking_sensitivity( int data ){
			parking_sensitivity = data;
		}
		public int get_gsensor_sensitivity(){
			return gsensor_sensitivity;
		}
		public void set_gsensor_sensitivity( int data ){
			gsensor_sensitivity = data;
		}
		public int get_event_capacity(){
			return event_capacity;
		}
		public void set_event_capacity( int data ){
			event_capacity = data;
		}
		public String get_car_info(){
			return car_info;
		}
		public void set_car_info( String data ){
			car_info = data;
		}
		public String get_driver_info(){
			return driver_info;
		}
		public void set_driver_info( String data ){
			driver_info = data;
		}
		public String get_serial_info(){
			return serial_info;
		}
		public void set_serial_info( String data ){
			serial_info = data;
		}		
		public String get_user_time_set(){
			return user_time_set;
		}
		public void set_user_time_set( String data ){
			user_time_set = data;
		}
		public int get_use_summertime(){
			return use_summertime;
		}
		public void set_use_summertime( int data ){
			use_summertime = data;
		}
		
	}
		
	//	Monthly Time Search
	final class MONTHLY_DATA {
		/**
		 * Day list for one month. It holds a count from the header and a fixed 31-byte table, and
		 * only the first nday entries are meaningful.
		 */
		private int nday;
		private byte[] day = new byte[31];
		
		public MONTHLY_DATA(byte[] data){
			// Expects at least 35 bytes: bytes 0–3 are a little-endian count, and bytes 4–34 are
			// copied into day[0..30]. A shorter array throws ArrayIndexOutOfBoundsException. The
			// count is not checked against 31.
			this.nday = ByteUtil.byte2int(ByteUtil.divideByteArray(data, 0, 4), ByteUtil.LITTLE_ENDIAN);
			
			for(int i=0; i<31; i++){
				this.day[i] = data[i+4];
			}
		}
		
		public int get_nday(){
			return nday;
		}
		
		public boolean search_day( int data ) {
			// Scans only the first nday entries. For example, with nday 3 and days {5, 12, 20, …},
			// searching for 12 returns true, but searching for a value stored at index 5 returns
			// false. An nday of 0 or less returns false. An nday above 31 throws once the scan
			// passes index 30 without a match.
			boolean ret = false;
			for( int i=0; i<nday; i++ ){
				if( day[i] == data ){
					ret = true;
					break;
				}
			}
			return ret;
		}
		
		/**
		 * Reads the raw table at index 0–30 without regard to nday, so entries past the count
		 * return whatever bytes were copied in.
		 */
		public byte get_day( int index ){
			return day[index];
		}

	}
	
	/**
	 * Fields and constructors are package-private, so only code in this package can create entries
	 * or read the fields directly.
	 */
	final class BBRecList {
		int fid;
		int eid;
		int eventid;
		int year;
		int month;
		int day;
        int hour;
        int minute;
        int sec;
		int maxch;
		BBRecList(int fid, int eid, int eventid, int year, int month, int day, int h, int min, int s) {
			this.fid = fid;
			this.eid = eid;
			this.eventid = eventid;
			this.year = year;
			this.month = month;
			this.day = day;
			this.hour = h;
			this.minute = min;
			this.sec = s;
			// The shorter constructor assumes a single channel; the other one takes maxch
			// explicitly.
			this.maxch = 1; // 1 channel
		}
		BBRecList(int fid, int eid, int eventid, int year, int month, int day, int h, int min, int s, int maxch) {
			this.fid = fid;
			this.eid = eid;
			this.eventid = eventid;
			this.year = year;
			this.month = month;
			this.day = day;
			this.hour = h;
			this.minute = min;
			this.sec = s;
			this.maxch = maxch;
		}
		
		public String getData(){
			// Pads the year to four digits and every other part to two. Values that need more
			// digits print in full rather than being cut off.
			return String.format("%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, sec);
		}
		public int getFid() {
			return fid;
		}
		public int getEid() {
			return eid;
		}
		public int getEvent() {
			return eventid;
		}
		public int getMaxch() {
			return maxch;
		}
	}
	
	//	DayT in Montly Time Search
	final class DAYT_2 {
		/**
		 * Twenty-four arrays, one per hour, each indexed by minute 0–59 and filled from the raw
		 * buffer by the constructor.
		 */
		private int[] hour0 = new int[60];
		private int[] hour1 = new int[60];
		private int[] hour2 = new int[60];
		private int[] hour3 = new int[60];
		private int[] hour4 = new int[60];
		private int[] hour5 = new int[60];
		private int[] hour6 = new int[60];
		private int[] hour7 = new int[60];
		private int[] hour8 = new int[60];
		private int[] hour9 = new int[60];
		private int[] hour10 = new int[60];
		private int[] hour11 = new int[60];
		private int[] hour12 = new int[60];
		private int[] hour13 = new int[60];
		private int[] hour14 = new int[60];
		private int[] hour15 = new int[60];
		private int[] hour16 = new int[60];
		private int[] hour17 = new int[60];
		private int[] hour18 = new int[60];
		private int[] hour19 = new int[60];
		private int[] hour20 = new int[60];
		private int[] hour21 = new int[60];
		private int[] hour22 = new int[60];
		private int[] hour23 = new int[60];
		
		// each hour block holds 60 minute items; old format reads 2-byte values, new format 4-byte values
		public DAYT_2(byte[] data, boolean bold){

            // Each hour block is 60 items long: 2040 = 60 × 34 in the old format and 4320 = 60 ×
            // 72 in the new one. Only the leading 2 or 4 bytes of each item are read, and the rest
            // of the item is skipped. The last read ends at byte 48928 in the old format and byte
            // 103612 in the new one, so data must be at least that long.
            int hourSize;
            int itemSize;

            if(bold){
				hourSize = 2040;
				itemSize = 34;
			}else{
                hourSize = 4320;
                itemSize = 72;
			}

			for( int i=0; i<60; i++ ){
				// Offset = hourSize × hour + itemSize × minute. For example, in the new format
				// hour 2, minute 5 reads 4 bytes at 8640 + 360 = 9000. Every following loop
				// repeats this with the next hour multiplier.
				int pos = hourSize*0+itemSize*i;
				if(bold){
					// byte2short returns an unsigned 0–65535 value, so old-format entries are
					// never negative. The new-format byte2int values can be negative.
					this.hour0[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour0[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*1+itemSize*i;
				if(bold){
					this.hour1[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour1[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*2+itemSize*i;
				if(bold){
					this.hour2[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour2[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*3+itemSize*i;
				if(bold){
					this.hour3[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour3[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*4+itemSize*i;
				if(bold){
					this.hour4[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour4[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*5+itemSize*i;
				if(bold){
					this.hour5[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour5[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*6+itemSize*i;
				if(bold){
					this.hour6[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour6[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*7+itemSize*i;
				if(bold){
					this.hour7[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour7[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*8+itemSize*i;
				if(bold){
					this.hour8[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour8[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*9+itemSize*i;
				if(bold){
					this.hour9[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour9[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*10+itemSize*i;
				if(bold){
					this.hour10[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour10[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*11+itemSize*i;
				if(bold){
					this.hour11[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour11[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*12+itemSize*i;
				if(bold){
					this.hour12[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour12[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*13+itemSize*i;
				if(bold){
					this.hour13[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour13[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*14+itemSize*i;
				if(bold){
					this.hour14[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour14[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*15+itemSize*i;
				if(bold){
					this.hour15[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour15[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*16+itemSize*i;
				if(bold){
					this.hour16[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour16[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*17+itemSize*i;
				if(bold){
					this.hour17[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour17[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*18+itemSize*i;
				if(bold){
					this.hour18[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour18[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*19+itemSize*i;
				if(bold){
					this.hour19[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour19[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*20+itemSize*i;
				if(bold){
					this.hour20[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour20[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*21+itemSize*i;
				if(bold){
					this.hour21[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour21[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*22+itemSize*i;
				if(bold){
					this.hour22[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour22[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
			for( int i=0; i<60; i++ ){
				int pos = hourSize*23+itemSize*i;
				if(bold){
					this.hour23[i] = ByteUtil.byte2short(ByteUtil.divideByteArray(data, pos, 2), ByteUtil.LITTLE_ENDIAN);
				}else{
					this.hour23[i] = ByteUtil.byte2int(ByteUtil.divideByteArray(data, pos, 4), ByteUtil.LITTLE_ENDIAN);
				}
			}
		}
		
		public int get_dayt_2(int hour, int minute) {
			// An hour outside 0–23 matches no case and returns 0. A minute outside 0–59 throws
			// ArrayIndexOutOfBoundsException for any valid hour.
			int ret = 0;

			switch (hour) {
			case 0:
				ret = hour0[minute];
				break;
			case 1:
				ret = hour1[minute];
				break;
			case 2:
				ret = hour2[minute];
				break;
			case 3:
				ret = hour3[minute];
				break;
			case 4:
				ret = hour4[minute];
				break;
			case 5:
				ret = hour5[minute];
				break;
			case 6:
				ret = hour6[minute];
				break;
			case 7:
				ret = hour7[minute];
				break;
			case 8:
				ret = hour8[minute];
				break;
			case 9:
				ret = hour9[minute];
				break;
			case 10:
				ret = hour10[minute];
				break;
			case 11:
				ret = hour11[minute];
				break;
			case 12:
				ret = hour12[minute];
				break;
			case 13:
				ret = hour13[minute];
				break;
			case 14:
				ret = hour14[minute];
				break;
			case 15:
				ret = hour15[minute];
				break;
			case 16:
				ret = hour16[minute];
				break;
			case 17:
				ret = hour17[minute];
				break;
			case 18:
				ret = hour18[minute];
				break;
			case 19:
				ret = hour19[minute];
				break;
			case 20:
				ret = hour20[minute];
				break;
			case 21:
				ret = hour21[minute];
				break;
			case 22:
				ret = hour22[minute];
				break;
			case 23:
				ret = hour23[minute];
				break;
			}
			
			return ret;
		}
	}
	
	/**
	 * Endian selectors. Any value other than these two makes int2byte return four zero bytes and
	 * makes the byte2 readers return 0.
	 */
	final class ByteUtil {
		public static final int LITTLE_ENDIAN = 0;
		public static final int BIG_ENDIAN = 1;

		/**
		 * Big-endian writes the most significant byte first, and little-endian writes the least
		 * significant byte first. Example: 0x12345678 becomes 12 34 56 78 or 78 56 34 12.
		 */
		public static byte[] int2byte(int jvalue, int endianType)

		{
			byte[] byte_value = new byte[4];

			if (endianType == BIG_ENDIAN) {
				for (int i = 0; i < 4; i++) {
					byte_value[i] = (byte) ((jvalue >> (3 - i) * 8) & 0xFF);
				}
			} else if (endianType == LITTLE_ENDIAN) {
				for (int i = 0; i < 4; i++) {
					byte_value[i] = (byte) ((jvalue >> i * 8) & 0xFF);
				}
			}
			return byte_value;
		}
		
		public static long byte2long(byte[] data, int endianType)
		{
			long result = 0;

			if (endianType == BIG_ENDIAN) {
				for(int i=0; i<8; i++){
					// The cast to long must come before the shift: an int shift by 32 or more
					// would wrap, because Java masks int shift counts to 0–31. Only the first 8
					// bytes are read, so data needs at least 8.
					result = result | ((long)(data[i]&0xFF) << ((7-i)*8));
				}
			} else if (endianType == LITTLE_ENDIAN) {
				for(int i=0; i<8; i++){
					result = result | ((long)(data[i]&0xFF) << (i*8));
				}
			}
			
			return result;

		}

		public static int byte2int(byte[] data, int endianType)
		{
			int result = 0;

			if (endianType == BIG_ENDIAN) {
				for(int i=0; i<4; i++){
					// The & 0xFF stops sign extension; without it, byte 0xFF would widen to -1 and
					// OR ones into every higher bit. Example, little-endian: {0x01, 0x02, 0, 0}
					// gives 0x0201 = 513.
					result = result | ((data[i]&0xFF) << ((3-i)*8));
				}
			} else if (endianType == LITTLE_ENDIAN) {
				for(int i=0; i<4; i++){
					result = result | ((data[i]&0xFF) << (i*8));
				}
			}
			
			return result;

		}

		public static int byte2short(byte[] data, int endianType)
		{
			// Builds the value in an int without sign extension, so {0xFF, 0xFF} gives 65535, not
			// -1. Only two bytes are read.
			int result = 0;

			if (endianType == BIG_ENDIAN) {
				for(int i=0; i<2; i++){
					result = result | ((data[i]&0xFF) << ((1-i)*8));
				}
			} else if (endianType == LITTLE_ENDIAN) {
				for(int i=0; i<2; i++){
					result = result | ((data[i]&0xFF) << (i*8));
				}
			}
			
			return result;

		}
		/**
		 * Returns a new array holding arr1 followed by arr2; neither input changes, and a null
		 * input throws NullPointerException.
		 */
		public static byte[] addByteArray(byte[] arr1, byte[] arr2) {
			byte[] result = null;
			int arr_size1 = arr1.length;
			int arr_size2 = arr2.length;
			int index = 0;

			result = new byte[arr_size1 + arr_size2];

			for (int i = 0; i < arr_size1; i++) {
				result[index] = arr1[i];
				index++;
			}

			for (int j = 0; j < arr_size2; j++) {
				result[index] = arr2[j];
				index++;
			}
			
			return result;
		}

		/**
		 * Copies data[start .. start + length - 1] into a new array. A range past the end of data
		 * throws ArrayIndexOutOfBoundsException, and a negative length throws
		 * NegativeArraySizeException.
		 */
		public static byte[] divideByteArray(byte[] data, int start, int length)
		{
			byte[] result = new byte[length];
			for(int i=0; i<length; i++){
			  result[i] = data[start+i];
			}
			
			return result;
		}

		/**
		 * The (byte) cast keeps only the low 8 bits of each char, so chars above 0xFF lose their
		 * high bits.
		 */
		public static byte[] charArrayToByteArray(char[] char_data)
		{
			byte[] result = null;

			int size = char_data.length;
			result = new byte[size];
			for (int i = 0; i < size; i++) {
				result[i] = (byte) char_data[i];
			}
			
			return result;
		}

		public static char[] byteArrayToCharArray(byte[] byte_data) {
			char[] result = null;

			int size = byte_data.length;
			result = new char[size];
			for (int i = 0; i < size; i++) {
				result[i] = (char) byte_data[i];
			}
			
			return result;
		}

		public static boolean clone(byte[] source, byte[] destination)
		{
			boolean result = false;
			// Copies into the start of destination only when source fits; otherwise it returns
			// false and leaves destination untouched. Bytes past source.length keep their old
			// values.
			if (source.length <= destination.length) {
			    for (int i = 0; i < source.length; i++) {
			      destination[i] = source[i];
			    }
			    result = true;
			}

			return result;
		}
		
		public static int appendByteArray(byte[] destination, int current_size, byte[] source)
		{
			// 0xFFFFFFFF is -1 as an int, returned when source does not fit. Example: a
			// destination of length 10 with current_size 4 takes a 3-byte source at 4–6 and
			// returns 7, while a 7-byte source returns -1 and writes nothing.
			int result = 0xFFFFFFFF;
			int source_size = source.length;

			if (destination.length >= current_size + source_size) {
			    for (int i = 0; i < source_size; i++) {
			      destination[current_size + i] = source[i];
			    }
			    result = current_size + source_size;
			  }

			return result;
		}

		public static int clearByteArray(byte[] data)
		{
			// Zeroes every element in place, and the return value is always 0.
			for (int i = 0; i < data.length; i++) {
				data[i] = 0;
			}

			return 0;
		}
		
	}

	/**
	 * Eight-byte packet made of two big-endian ints, func followed by param. getSize matches the
	 * length that getByte produces.
	 */
	final class SYNCPK {
		private static final int ENDIAN_TYPE = ByteUtil.BIG_ENDIAN;
		private int func;
		private int param;

		public SYNCPK() {
			func = 0;
			param = 0;
		}

		public static int getSize() {
			return 8;
		}

		public SYNCPK(int func, int param) {
			this.func = func;
			this.param = param;
		}

		public SYNCPK(byte[] data) {
			// Reads func from bytes 0–3 and param from bytes 4–7, so data must be at least 8
			// bytes; any extra bytes are ignored.
			func = ByteUtil.byte2int(ByteUtil.divideByteArray(data, 0, 4), ENDIAN_TYPE);
			param = ByteUtil.byte2int(ByteUtil.divideByteArray(data, 4, 4), ENDIAN_TYPE);
		}

		public int getFunc() {
			return func;
		}

		public void setFunc(int func) {
			this.func = func;
		}

		public int getParam() {
			return param;
		}

		public void setParam(int param) {
			this.param = param;
		}

		public byte[] getByte() {
			// Example: func 1 and param 2 encode as 00 00 00 01 00 00 00 02. Passing this array to
			// the byte constructor gives back the same two values.
			return ByteUtil.addByteArray(ByteUtil.int2byte(func, ENDIAN_TYPE), ByteUtil.int2byte(param, ENDIAN_TYPE));
		}
	}

}
