/*
 * Drives one streaming connection to an NSP server. connect() opens the socket, runs a
 * version-checked login and then a subsession setup; after that, getCameraInfo() and
 * getAllChannelConfigData() fill the DVRPC channel status array from config_data replies. Replies
 * are parsed through the inherited str, key and cont fields via splitKey(), and the worker
 * thread's recvErrcode uses the same fields. start() launches VideoStreamThread, which sends
 * streaming_realtime for the selected channel flags and then queues length-prefixed video frames
 * into the DataManager encode queue. changeChannel, changeChannelFlags and the playback state
 * steer that loop through flags kept on the DVRPC NSPC object, and stop() clears the run flag so
 * the loop tears the subsession down.
 */
package com.ixderia.bsmartview.network;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;

import com.ixderia.bsmartview.DataManager;
import com.ixderia.bsmartview.DataManagerStructure;
import com.ixderia.bsmartview.Globals;
import com.ixderia.bsmartview.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.Queue;

/**
 * Holds one DVRPC description and at most one VideoStreamThread, which start() creates lazily and
 * then reuses.
 */
public class StreamSocket extends SocketClient implements FrameHeader, Globals {
    private final String CLASS_NAME = "StreamSocket.class";
    /**
     * isConnected() reports true only when this differs from oldImageTimeStamp, and then copies it
     * across, so the next call needs another change.
     */
    private int thisImageTimeStamp;
    private int oldImageTimeStamp;
    private DataManager dataManager = DataManager.getInstance();
    private VideoStreamThread thread;
    /**
     * Scratch buffer that the config parser, nspcAppsData and playback_puase reassign; its initial
     * SOCKET_BUFFER_SIZE allocation is replaced on the first reply.
     */
    private byte[] recvData = new byte[SOCKET_BUFFER_SIZE];
    /**
     * Counts exceptions seen in isConnected(): up to six still report connected, and a timestamp
     * change resets it to zero.
     */
    private int errorCount = 0;
    private Protocol.DVRPC dvrPC;

    /**
     * Wraps an already populated DVRPC; nothing touches the network until connect().
     */
    public StreamSocket(Protocol.DVRPC thisDvrPC) {
        dvrPC = thisDvrPC;
    }

    /**
     * Builds a fresh DVRPC and stores the connection parameters as strings in its param block,
     * where connection() reads them.
     */
    public StreamSocket(String ipaddr, String port, String userid, String passwd) {
        dvrPC = new Protocol.DVRPC();
        dvrPC.getParam().setIpaddr(ipaddr);
        dvrPC.getParam().setPort(port);
        dvrPC.getParam().setUserid(userid);
        dvrPC.getParam().setPasswd(passwd);
    }

    /**
     * Runs the handshake steps in order and returns 0 on success, -1 when login() fails and -2
     * when subsessionSetup() fails. The connected status is set only after both succeed, and the
     * config queries below refuse to run without it.
     */
    public int connect() {
        connection(dvrPC, CONNECTION_STREAM_SOCKET);

        if (login() < 0) {
            return -1;
        } else {
            if (subsessionSetup() < 0) {
                return -2;
            } else {
                dvrPC.getNspcObj().setStat(DVRPC_STAT_NSPC_CONNECTED);
            }
        }

        return 0;
    }

    /**
     * Treats the stream as alive when the image timestamp has moved since the previous call; the
     * catch branch still reports true for up to six consecutive exceptions.
     */
    public boolean isConnected() {
        boolean isConnected = false;
        try {
            if (thisImageTimeStamp != oldImageTimeStamp) {
                errorCount = 0;
                oldImageTimeStamp = thisImageTimeStamp;
                isConnected = true;
            }
        } catch (Exception e) {
            errorCount++;
            e.printStackTrace();

            if (errorCount <= 6) {
                isConnected = true;
            }
        }

        return isConnected;
    }


    /**
     * Allocates a fresh CH_STAT array sized to the hardware camera input count, which drops any
     * earlier entries, then runs the four queries in order: 0 status, 1 names, 2 presets, 3 tours.
     * Their return codes are ignored, so this returns 0 whenever the status check passes, -1 when
     * there is no DVRPC and -2 when not connected.
     */
    public int getCameraInfo() {
        if (dvrPC == null) {
            return -1;
        }

        // 현재 접속 상태 체크 필요함..
        if (dvrPC.getNspcObj().getStat() != DVRPC_STAT_NSPC_CONNECTED) {
            return -2;
        } else {
            dvrPC.setCh_stat(new Protocol.CH_STAT[dvrPC.getHwspec().getMaxCameraInput()]);
            getAllChannelConfigData(0);
            getAllChannelConfigData(1);
            getAllChannelConfigData(2);
            getAllChannelConfigData(3);
        }

        return 0;
    }


    /**
     * Sends one config_data request chosen by cfgType and merges the reply into dvrPC's CH_STAT
     * array, creating entries on demand. The error code tells which branch failed: -3/-4 status,
     * -5/-6 names, -7/-8 presets, -9/-10 tours. A cfgType outside 0..3 does nothing and returns 0.
     * The array must already exist, which getCameraInfo ensures.
     */
    public int getAllChannelConfigData(int cfgType) {
        int i, chid, index;
        Protocol.CH_STAT thisStat = null;
        byte[] respData = null;
        String sendMsg;
        Protocol.PRESET_ID[] presetIdList = null;

        if (dvrPC == null) {
            return -1;
        }

        // 현재 접속 상태 체크 필요함..
        if (dvrPC.getNspcObj().getStat() != DVRPC_STAT_NSPC_CONNECTED) {
            return -2;
        }

        if (cfgType == 0) {
            sendMsg = "ch_status=all\0";
            try {
                // Waits one second before sending, so the whole getCameraInfo sequence takes at
                // least that long.
                Thread.sleep(1000 * 1);
            } catch (Exception e) {
            }

            respData = nspcAppsData(sendMsg);
            if (respData == null) {
                return -3;
            }

            // Decoded with the platform default charset; the other three queries decode as UTF-8.
            str = new String(respData);
            while (str != null && str.length() > 0) {
                if (splitKey() < 0) {
                    break;
                }

                chid = Integer.parseInt(key);
                // A channel number outside 0..maxCameraInput-1 aborts the parse with -4, and
                // channels already parsed keep their updates.
                if (chid < 0 || chid >= dvrPC.getHwspec().getMaxCameraInput()) {
                    return -4;
                }

                i = 0;
                if (dvrPC.getCh_stat()[chid] == null) {
                    thisStat = new Protocol.CH_STAT();
                    dvrPC.getCh_stat()[chid] = thisStat;
                } else {
                    thisStat = dvrPC.getCh_stat()[chid];
                }

                // The value is checked byte by byte from index 0. Flags are only ORed in, so bits
                // set by an earlier parse are never cleared here.
                recvData = cont.getBytes();
                thisStat.setChid(chid);
                if (recvData[i++] == 'I') {
                    thisStat.setFlags(thisStat.getFlags() | CS_VIDEO_ENABLED);
                }

                if (recvData[i++] == 'I') {
                    thisStat.setFlags(thisStat.getFlags() | CS_PTZ_ENABLED);
                }
                if (recvData[i++] == 'I') {
                    thisStat.setFlags(thisStat.getFlags() | CS_PTZ_PRESET);
                }
                if (recvData[i++] == 'I') {
                    thisStat.setFlags(thisStat.getFlags() | CS_PTZ_TOUR);
                }
                if (recvData[i++] == 'I') {
                    thisStat.setFlags(thisStat.getFlags() | CS_PTZ_AUTO);
                }
                if (recvData[i++] == 'I') {
                    thisStat.setFlags(thisStat.getFlags() | CS_PTZ_DIAGONAL);
                }
            }
        } else {
            if (cfgType == 1) {
                // The names reply pairs each channel number with its display name, which is stored
                // as received.
                sendMsg = "ch_name=all\0";

                respData = nspcAppsData(sendMsg);
                if (respData == null || respData.length < 0) {
                    return -5;
                }

                try {

                    str = new String(respData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                while (str != null && str.length() > 0) {
                    if (splitKey() < 0) {
                        break;
                    }

                    chid = Integer.parseInt(key);
                    // Same range check as the status branch, reported as -6.
                    if (chid < 0 || chid >= dvrPC.getHwspec().getMaxCameraInput()) {
                        return -6; /* cam # out of range */
                    }

                    if (dvrPC.getCh_stat()[chid] == null) {
                        thisStat = new Protocol.CH_STAT();
                        dvrPC.getCh_stat()[chid] = thisStat;
                    } else {
                        thisStat = dvrPC.getCh_stat()[chid];
                    }
                    thisStat.setName(cont);
                }
            } else {
                // The preset reply runs per channel. A chid pair switches the target CH_STAT and
                // clears its list. A num_preset pair sizes a new PRESET_ID array and reads that
                // many lines with splitLine(). Any other pair is taken as an id and name that fill
                // the current array.
                if (cfgType == 2) {
                    String temp;
                    presetIdList = null;

                    sendMsg = "preset=all\0";

                    respData = nspcAppsData(sendMsg);
                    if (respData == null || respData.length < 0) {
                        return -7; /* CFG_CH : no data */
                    }

                    try {

                        str = new String(respData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // thisStat starts at channel 0, so a num_preset that arrives before any chid
                    // lands on channel 0.
                    thisStat = dvrPC.getCh_stat()[0];
                    index = 0;
                    while (str != null && str.length() > 0) {
                        if (splitKey() < 0) {
                            break;
                        }

                        if (key.equalsIgnoreCase("chid")) {
                            chid = Integer.parseInt(cont);
                            if (dvrPC.getCh_stat()[chid] == null) {
                                thisStat = new Protocol.CH_STAT();
                                dvrPC.getCh_stat()[chid] = thisStat;
                            } else {
                                thisStat = dvrPC.getCh_stat()[chid];
                            }
                            thisStat.setPreset_list(null);
                            thisStat.setN_preset(0);
                        } else {
                            if (key.equalsIgnoreCase("num_preset")) {
                                thisStat.setN_preset(Integer.parseInt(cont));
                                if (thisStat.getN_preset() > 0) {
                                    // The array is attached to the channel before it is filled, so
                                    // the loop below updates the stored entries in place.
                                    presetIdList = new Protocol.PRESET_ID[thisStat.getN_preset()];

                                    thisStat.setPreset_list(presetIdList);

                                    for (int j = 0; j < thisStat.getN_preset(); j++) {
                                        presetIdList[j] = new Protocol.PRESET_ID();
                                        if (presetIdList[j] == null) {
                                            return -8; /* CFG_CH : preset_list alloc fault */
                                        }

                                        // The id is parsed from what Utilities.getCharacterLeft
                                        // returns and the name from getCharacterRight, with (null)
                                        // when the latter is null; a line rejected by
                                        // checkNextLine leaves that entry at its defaults.
                                        temp = splitLine();
                                        if (temp != null && checkNextLine(temp)) {
                                            String preset_name_str = Utilities.getCharacterRight(temp, "=");
                                            String preset_id_str = Utilities.getCharacterLeft(temp, "=");

                                            presetIdList[j].setName(preset_name_str != null ? preset_name_str : "(null)");
                                            presetIdList[j].setId(Integer.parseInt(preset_id_str));
                                        }
                                    }
                                }
                            } else {
                                // index starts at 0 once per call and only advances here; if no
                                // array exists yet, the parse stops at the first such pair.
                                if (presetIdList != null) {
                                    presetIdList[index].setId(Integer.parseInt(key));
                                    presetIdList[index].setName(cont);
                                    index++;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // The tour reply uses the preset layout with num_tour as the count key; tours
                    // are stored as PRESET_ID entries in the tour list fields.
                    if (cfgType == 3) {
                        String temp;
                        presetIdList = null;
                        sendMsg = "tour=all\0";

                        respData = nspcAppsData(sendMsg);
                        if (respData == null || respData.length < 0) {
                            return -9; /* CFG_CH : no data */
                        }

                        try {

                            str = new String(respData, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        thisStat = dvrPC.getCh_stat()[0];
                        index = 0;
                        while (str != null && str.length() > 0) {
                            if (splitKey() < 0) {
                                break;
                            }

                            if (key.equalsIgnoreCase("chid")) {
                                chid = Integer.parseInt(cont);
                                if (dvrPC.getCh_stat()[chid] == null) {
                                    thisStat = new Protocol.CH_STAT();
                                    dvrPC.getCh_stat()[chid] = thisStat;
                                } else {
                                    thisStat = dvrPC.getCh_stat()[chid];
                                }

                                thisStat.setPtour_list(null);
                                thisStat.setN_tour(0);
                            } else {
                                if (key.equalsIgnoreCase("num_tour")) {
                                    thisStat.setN_tour(Integer.parseInt(cont));
                                    if (thisStat.getN_tour() > 0) {
                                        presetIdList = new Protocol.PRESET_ID[thisStat.getN_tour()];
                                        thisStat.setPtour_list(presetIdList);
                                        for (int j = 0; j < thisStat.getN_tour(); j++) {
                                            presetIdList[j] = new Protocol.PRESET_ID();

                                            if (presetIdList[j] == null) {
                                                return -10; /* CFG_CH : preset_list alloc fault */
                                            }

                                            temp = splitLine();

                                            if (temp != null && checkNextLine(temp)) {

                                                String preset_name_str = Utilities.getCharacterRight(temp, "=");
                                                String preset_id_str = Utilities.getCharacterLeft(temp, "=");

                                                presetIdList[j].setName(preset_name_str != null ? preset_name_str : "(null)");
                                                presetIdList[j].setId(Integer.parseInt(preset_id_str));
                                            }
                                        }
                                    }
                                } else {
                                    if (presetIdList != null) {
                                        presetIdList[index].setId(Integer.parseInt(key));
                                        presetIdList[index].setName(cont);
                                        index++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return 0;
    }


    /**
     * Sends a config_data header, then the query itself including its NUL. The text reply must
     * carry errcode and length, and the body of that length is read into a new array, which is
     * returned. Returns null on any send or receive failure, or when fewer than two key matches
     * are found.
     */
    private byte[] nspcAppsData(String value) {
        int cnt = 0;
        int responseLen = 0;

        String sendMessage = "config_data\n";

        byte[] responseData = null;

        // length counts the characters minus one for the NUL: ch_name=all plus NUL is 12
        // characters, so length=11 is sent.
        sendMessage += "length=" + Integer.toString(value.length() - 1) + '\0';

        if (sendBinary(sendMessage.getBytes()) < 0) {
            return responseData;
        }

        if (sendBinary(value.getBytes()) < 0) {
            return responseData;
        }

        // receive message
        str = recvText(512);

        if (str == null || str.length() <= 0) {
            return responseData;
        }

        while (str != null && str.length() > 0) {
            if (splitKey() < 0) {
                break;
            }

            if (key.equalsIgnoreCase("errcode")) {
                // errCode is stored on the inherited field but not compared; only the match count
                // gates the body read.
                errCode = Integer.parseInt(cont);
                cnt++;
                continue;
            }

            if (key.equalsIgnoreCase("length")) {
                responseLen = Integer.parseInt(cont);
                cnt++;
                continue;
            }
        }

        // cnt counts matches rather than distinct keys, so two errcode pairs also reach 2.
        if (cnt < 2) {
            return responseData;
        }

        // Each reply gets a new array, so an array returned earlier is not overwritten by a later
        // read.
        recvData = new byte[responseLen];

        if (recvBinary(recvData, responseLen, true) < 0) {
            return responseData;
        }

        responseData = recvData;
        return responseData;
    }

    /**
     * Sends config_data with the #REDIRECT body, then reads the reply body and discards it.
     * Returns -1 or -2 when a send fails, -3 for an empty reply, -4 for a missing errcode or
     * length and -5 when the body read fails. The header length is 8, from the 9-character
     * #REDIRECT minus one.
     */
    public int playback_puase() {

        String sndData = "#REDIRECT";

        int cnt = 0;
        int length = 0;

        String sndMessage = "config_data\n";

        sndMessage += "length=" + Integer.toString(sndData.length() - 1) + '\0';

        if (sendBinary(sndMessage.getBytes()) < 0) {
            return -1;
        }
        if (sendBinary(sndData.getBytes()) < 0) {
            return -2;
        }
        // receive message
        str = recvText(512);

        if (str == null || str.length() <= 0) {
            return -3;
        }

        while (str != null && str.length() > 0) {
            if (splitKey() < 0) {
                break;
            }

            if (key.equalsIgnoreCase("errcode")) {
                errCode = Integer.parseInt(cont);
                cnt++;
                continue;
            }

            if (key.equalsIgnoreCase("length")) {
                length = Integer.parseInt(cont);
                cnt++;
                continue;
            }
        }

        if (cnt < 2) {
            return -4;
        }

        recvData = new byte[length];

        if (recvBinary(recvData, length, true) < 0) {
            return -5;
        }
        return 0;
    }


    /**
     * Creates the worker once and calls threadStart on it; a Thread object can be started only
     * once, so a second start() on the same StreamSocket throws IllegalThreadStateException.
     */
    public int start() {
        if (thread == null) {
            thread = new VideoStreamThread(dvrPC);
        }

        thread.threadStart();
        return 0;
    }

    /**
     * Needs start() to have run first, since thread is dereferenced directly. Sends
     * streaming_stop, drains the input until it stays empty, then clears the draw queue. Returns
     * -1 if the stop cannot be sent and -2 if draining fails.
     */
    public int stop_realtimevideo() {

        if (thread.cprocStreamingStop() < 0) {
            return -1;
        } else {
            try {
                if (thread.clearInputStream() < 0) {
                    return -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            thread.drawImageInfos.clear();
        }
        return 0;

    }

    /**
     * Drops queued encoded frames; does nothing before start().
     */
    public void clearrecvframe() {
        if (thread != null) {
            thread.recvframereset();
        }
    }

    public boolean isStarted() {
        return thread == null ? false : thread.isThreadStarted();
    }

    /**
     * Returns -1 when the NSPC object exists but is not connected and -2 when no thread was
     * created. Otherwise it only clears the run flag, and the worker finishes its current step
     * before tearing down.
     */
    public int stop() {

        // 현재 접속 상태 체크 필요함..
        if (dvrPC.getNspcObj() != null && dvrPC.getNspcObj().getStat() != DVRPC_STAT_NSPC_CONNECTED) {
            return -1;
        }

        if (thread != null) {
            thread.threadStop();
        } else {
            return -2;
        }

        return 0;
    }

    /**
     * Reads a greeting of the form name major.minor, for example NSP 1.0, and accepts only NSP (in
     * any case) at version 1.0; another name gives -3 and another version -4. It then sends a
     * NUL-terminated id and pw, and the reply must match errcode, key or timeout at least twice.
     * key becomes the session key that subsessionSetup sends. -1 covers I/O failures and a short
     * reply.
     */
    private int login() {
        int beginIndex = 0;
        int endIndex;

        String serverName = "";

        int majorVer = -1;
        int minorVer = -1;

        String recvText = recvText(512);

        if (recvText == null) {
            return -1;
        }

        endIndex = recvText.indexOf(' ');
        serverName = recvText.substring(beginIndex, endIndex);
        beginIndex = endIndex + 1;

        // indexOf('.') searches from the start of the greeting, so the name part must not contain
        // a dot.
        endIndex = recvText.indexOf('.');
        majorVer = Integer.parseInt(recvText.substring(beginIndex, endIndex));
        beginIndex = endIndex + 1;

        endIndex = recvText.length();
        minorVer = Integer.parseInt(recvText.substring(beginIndex, endIndex));

        if (serverName.equalsIgnoreCase("NSP") == false) {
            return -3;
        } else {
            if (majorVer != 1 || minorVer != 0) {
                return -4;
            }
        }

        String sendMessage = "login\n";
        sendMessage += "id=" + dvrPC.getParam().getUserid() + '\n';
        sendMessage += "pw=" + dvrPC.getParam().getPasswd() + '\0';

        if (sendBinary(sendMessage.getBytes()) < 0) return -1;

        recvText = recvText(512);
        if (recvText == null) return -1;

        int cnt = 0;
        str = recvText;

        while (str != null && str.length() > 0) {
            if (splitKey() < 0) {
                break;
            }

            if (key.equalsIgnoreCase("errcode")) {
                errCode = Integer.parseInt(cont);
                cnt++;
                continue;
            }

            if (key.equalsIgnoreCase("key")) {
                dvrPC.getNspcObj().setSessKey(cont);
                cnt++;
                continue;
            }

            if (key.equalsIgnoreCase("timeout")) {
                dvrPC.getParam().setTimeout(Integer.parseInt(cont));
                cnt++;
                continue;
            }
        }

        // Two matches are enough, whichever keys they are.
        if (cnt < 2) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns -2 when the session key is the text 0. Otherwise it sends subsession_setup with that
     * key, and the reply needs an errcode or timeout, with timeout also updating the connection
     * parameters. -1 covers send failures and replies with neither key.
     */
    private int subsessionSetup() {
        String sendMessage;

        if (dvrPC.getNspcObj().getSessKey().equals("0")) {
            return -2;
        }

        sendMessage = "subsession_setup\nkey=" + dvrPC.getNspcObj().getSessKey() + '\0';

        if (sendBinary(sendMessage.getBytes()) < 0) return -1;

        String recvText = recvText(512);

        if (recvText == null || recvText.length() <= 0) return -1;

        int cnt = 0;
        str = recvText;
        while (str != null && str.length() > 0) {
            if (splitKey() < 0) {
                break;
            }

            if (key.equalsIgnoreCase("errcode")) {
                errCode = Integer.parseInt(cont);
                cnt++;
                continue;
            }

            if (key.equalsIgnoreCase("timeout")) {
                dvrPC.getParam().setTimeout(Integer.parseInt(cont));
                cnt++;
            }
        }

        if (cnt < 1) {
            return -1;
        }

        return 0;
    }

    @SuppressLint("ParserError")
    public class VideoStreamThread extends Thread {
        private Protocol.DVRPC dvrPC;
        /**
         * Set when run() begins and cleared once the loop exits, before teardown.
         */
        boolean rundecoderthread;
        private boolean isWait = false;
        Protocol.CH_STAT[] chStats;
        long chFlag;
        String errCode;
        long chErr = 0;
        /**
         * Lets the first reset skip streaming_stop, since no stream is running yet.
         */
        boolean firstStream = true;
        int videoChFlag = 0;
        int error = 0;

        boolean noVideoChannel = false;

        long g_test = 0;
        long g_test1 = 0;
        int g_frame_count = 0;
        /**
         * Queues taken from the DataManager singleton when the thread is built; run() fills
         * AllencodeDataInfos, and both queues are cleared on every channel reset.
         */
        private Queue<DataManagerStructure.DrawImageInfo> drawImageInfos = DataManager.getInstance().getDrawImages();
        private Queue<DataManagerStructure.EncodeDataAllInfo> AllencodeDataInfos = DataManager.getInstance().getAllEncodeData();
        int skip = 0;
        int channelCheckNumber = -1;

        public VideoStreamThread(Protocol.DVRPC dvrPC) {
            this.dvrPC = dvrPC;
            this.chStats = dvrPC.getCh_stat();
        }

        /**
         * Sets the reset flag before starting, so the first pass with channel flags sends a
         * streaming request instead of reading frames.
         */
        public void threadStart() {
            dvrPC.getNspcObj().setRunThdStream(true);
            dvrPC.getNspcObj().setResetVideoChannelSel(true);
            this.start();
        }

        public boolean isThreadStarted() {
            return dvrPC.getNspcObj().isRunThdStream();
        }

        /**
         * Only clears the flag; run() sees it at the top of its next pass.
         */
        public void threadStop() {
            dvrPC.getNspcObj().setRunThdStream(false);
        }

        public int getChannelCheckNumber() {
            return channelCheckNumber;
        }

        public void setChannelCheckNumber(int channelCheckNumber) {
            this.channelCheckNumber = channelCheckNumber;
        }

        /**
         * Each pass does one step: pause while playback is reported, idle while no channel flags
         * are set, restart streaming when the reset flag is set, otherwise read one frame. A frame
         * arrives as a 4-byte big-endian length followed by that many bytes. When the run flag
         * clears, the loop sends subsession_teardown, closes both streams and marks the DVRPC as
         * disconnecting.
         */
        @Override
        public void run() {
            boolean first_stop = true;

            int len = 0;
            g_test1 = get_tick_count();
            AllencodeDataInfos.clear();

            rundecoderthread = true;

            while (dvrPC.getNspcObj().isRunThdStream()) {
                // While get_is_playback() returns 1, the live stream is stopped once on entry and
                // the loop polls every 100 ms; first_stop is set again when playback ends.
                if (dataManager.getManagerSocket().get_is_playback() == 1) {
                    if (first_stop == true) {
                        cprocStreamingStop();
                        first_stop = false;
                    }

                    try {
                        Thread.sleep(100);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } else {
                    first_stop = true;
                }


                // With no channel flags set, the loop polls every 10 ms until a selection arrives.
                if (dvrPC.getNspcObj().getVideoChFlags() == 0x00) {
                    try {
                        Thread.sleep(10);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A reset stops any current stream, drains stale bytes, clears both queues and
                // requests the new channel set. If the request fails, the reset flag is still
                // cleared and the loop waits a second, so later passes read frames instead of
                // retrying.
                if (dvrPC.getNspcObj().isResetVideoChannelSel()) {

                    if (!firstStream) {
                        if (cprocStreamingStop() < 0) {
                            Log.e(CLASS_NAME, "cprocStreamStop ERROR");
                            continue;
                        }
                    }
                    try {
                        clearInputStream();

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    dataManager.isMultiCamera();

                    AllencodeDataInfos.clear();
                    drawImageInfos.clear();

                    videoChFlag = dvrPC.getNspcObj().getVideoChFlags();

                    // On BID_SNOOPY boards any nonzero selection is reduced to 0x1.
                    if (dvrPC.getHwspec().getBoardId() == BID_SNOOPY && videoChFlag != 0) {
                        videoChFlag = 1;
                    }

                    if (cprocStreamingRealtime(videoChFlag) < 0) {
                        dvrPC.getNspcObj().setResetVideoChannelSel(false);

                        try {
                            Thread.sleep(1 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        dvrPC.getNspcObj().setResetVideoChannelSel(false);
                    }

                    firstStream = false;
                } else {
                    if (noVideoChannel)
                        continue;

                    byte[] buf = new byte[4];

                    if (recvBinary(buf, 4, true) < 0) {
                        continue;
                    }

                    len = Protocol.ByteUtil.byte2int(buf, Protocol.ByteUtil.BIG_ENDIAN);
                    // A length outside 1..200000 means the reader is out of step, so it stops
                    // streaming, discards everything available in five passes 100 ms apart and
                    // requests the same flags again. Example: bytes 00 03 0D 40 give 200000 and
                    // are accepted; 00 03 0D 41 give 200001 and trigger this resync.
                    if ((len <= 0) || (len > 200000)) {
                        try {
                            cprocStreamingStop();

                            for (int i = 0; i < 5; i++) {
                                while (true) {
                                    // Keeps skipping until available() reports nothing.
                                    int avalLen = inputStream.available();
                                    inputStream.skip(avalLen);
                                    if (avalLen <= 0) break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                            }

                            cprocStreamingRealtime(videoChFlag);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Allocated per frame, so each queued entry owns its own bytes.
                    byte[] tempData = new byte[len];

                    /* frame 길이(len) 만큼 메모리 할당 받은 후 읽는다. */
                    if (recvBinary(tempData, len, true) < 0) {
                        continue;
                    }

                    // Only the common header's frame type decides routing, and non-video frames
                    // are dropped.
                    byte frameType = (byte) new COMMON_FRAME_HDR(tempData).getMembers().getFrameType();

                    switch (frameType) {
                        case CFT_VIDEO:
                        case (byte) CFT_VIDEO_EXT:
                            // get_frame_rate packs two caps: the hundreds part applies to frames
                            // 1920 wide and the remainder below 100 to other widths. Example: 1530
                            // gives 15 for 1920-wide frames and 30 otherwise. Frames arriving
                            // while the queue is at the cap are dropped, not waited for.
                            int _frame_rate = new VIDEO_FRAME_HDR(tempData).getWidth() == 1920 ? dataManager.get_frame_rate() / 100 : dataManager.get_frame_rate() % 100;

                            if (AllencodeDataInfos.size() < _frame_rate) {
                                AllencodeDataInfos.offer(new DataManagerStructure.EncodeDataAllInfo(len, tempData));
                            }
                            break;
                        default:
                            continue;

                    }
                }
            }

            rundecoderthread = false;
            try {
                cprocSubsessionTeardown();
                inputStream.close();
                outputStream.close();

            } catch (Exception e) {
            }

            dvrPC.setStat(DVRPC_STAT_NSPC_ON_DISCONNECT);
        }

        /**
         * Returns the last errcode in one text reply, 0 when none is present, or -1 when no text
         * arrives; run() treats only negative results of the realtime request as failure.
         */
        private int recvErrcode() {
            int errcode = 0;
            int cnt = 0;
            str = recvText(512);

            if (str == null || str.length() <= 0) {
                return -1;
            }

            while (str != null && str.length() > 0) {
                if (splitKey() < 0) {
                    break;
                }

                if (key.equalsIgnoreCase("errcode")) {
                    errcode = Integer.parseInt(cont);
                    cnt++;
                }
            }

            return errcode;
        }

        /**
         * Skips whatever is available and returns only after five consecutive empty polls 100 ms
         * apart, so about half a second of silence is needed; a stream that never goes quiet keeps
         * it looping. Returns -1 if the stream throws.
         */
        private int clearInputStream() {
            int avalLen;
            int streamEmpty = 0;

            try {
                while (true) {
                    avalLen = inputStream.available();
                    if (avalLen == 0) {
                        streamEmpty++;
                        Thread.sleep(100);
                    } else {
                        inputStream.skip(avalLen);
                        streamEmpty = 0;
                    }

                    if ((avalLen == 0) && (streamEmpty >= 5)) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }

        /**
         * Sends the teardown command without reading a reply; run() calls it just before closing
         * the streams.
         */
        private int cprocSubsessionTeardown() {
            String sendTemp = "subsession_teardown\0";

            return sendText(sendTemp);
        }

        /**
         * Puts the channel bitmask in hexadecimal after b0x, followed by a fixed t-field; flags 5
         * give chflags=b0x5. Returns -1 if sending fails, otherwise the errcode from the reply.
         */
        private int cprocStreamingRealtime(int videoChFlag) {
            String sendData = "streaming_realtime\n";

            sendData += "chflags=b0x" + Integer.toHexString(videoChFlag) + ",t0x28ffac80000" + Integer.toHexString(65535) + '\0';

            byte[] byteSendData = sendData.getBytes();

            if (sendBinary(byteSendData) < 0) {
                return -1;
            }

            return recvErrcode();
        }

        public void recvframereset() {
            AllencodeDataInfos.clear();
        }

        /**
         * Does not read any reply; callers drain the input afterwards when they need a clean
         * stream.
         */
        public int cprocStreamingStop() {
            if (sendText("streaming_stop\0") < 0) {
                return -1;
            }

            return 0;
        }

        /**
         * Repeating the current flags does nothing, so no restart is triggered.
         */
        public void select_channel(int _channel) {
            if (dvrPC.getNspcObj().getVideoChFlags() != _channel) { //체널변경시 스레드를 재시작하여야 한다.
                dvrPC.getNspcObj().setVideoChFlags(_channel);
                dvrPC.getNspcObj().setResetVideoChannelSel(true);
            }
        }
    }

    /**
     * Clears pending images and the view's previous image, marks a channel change in DataManager
     * and forces a stream reset. It stores a channel id but leaves the channel flags alone, so the
     * reset requests the current flags again.
     */
    public int changeChannel(int channel) {
        dataManager.getDrawImages().clear();
        dataManager.getViewThread().setBeforeImage(null);
        dataManager.setChangeChannel(true);
        dvrPC.getNspcObj().setResetVideoChannelSel(true);
        dvrPC.getNspcObj().setSelectedChId(channel);
        return 0;
    }

    /**
     * Same preparation as changeChannel, but it sets the bitmask that the streaming request uses.
     * Unlike select_channel, it forces the reset even when the flags are unchanged.
     */
    public int changeChannelFlags(int flags) {
        dataManager.getDrawImages().clear();
        dataManager.getViewThread().setBeforeImage(null);
        dataManager.setChangeChannel(true);
        dvrPC.getNspcObj().setResetVideoChannelSel(true);
        dvrPC.getNspcObj().setVideoChFlags(flags);
        return 0;
    }

    public Protocol.DVRPC getDVRPC() {
        return dvrPC;
    }

    /**
     * Milliseconds since boot, including deep sleep, from SystemClock.elapsedRealtime; run()
     * records it once when it starts.
     */
    public long get_tick_count() {
        return SystemClock.elapsedRealtime();
    }

}
