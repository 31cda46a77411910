/*
 * Decodes fixed-layout binary frame headers into mutable holder objects, one class per header
 * kind. Each class has a byte[] constructor that walks a running offset, a field-by-field
 * constructor, and getters and setters. The common, text, audio and video headers all start with
 * an 11-byte block, parsed by COMM_FRAME_HDR_MEMBERS or COMM_FRAME_HDR_MEMBERS_2; the outer class
 * hands it the leading 11 bytes and then reads its own fields from offset 11. Multi-byte fields go
 * through ByteUtil with its LITTLE_ENDIAN flag, while single bytes are read straight from the
 * array. CFS_FRAME and FRAME_INFO_2 stand alone with their own layouts, no class here checks the
 * array length first, and nothing is shared between instances.
 */
package com.ixderia.bsmartview.network;

import com.ixderia.bsmartview.network.Protocol.ByteUtil;

/**
 * 모듈로부터 받는 데이터 프레임 관련 구조체
 *
 */
public interface FrameHeader {

    /**
     * Codes for the first header byte. Because the parsers mask that byte with 0xFF, a wire value
     * of 0x90 decodes to 144 and can equal CFT_VIDEO_EXT; a plain signed read would give -112.
     */
    int CFT_VIDEO = 0x10;       // video
    int CFT_AUDIO = 0x20;       // audio
    int CFT_TEXT = 0x30;        // text
    int CFT_VIDEO_2 = 0x40;        // video
    int CFT_AUDIO_2 = 0x50;        // audio
    int CFT_TEXT_2 = 0x60;        // text
    int CFT_VIDEO_EXT = 0x90;        // video extended frame header

    /**
     * Values for the vop byte at offset 2 of the common block. The vop byte is stored without
     * masking, so a raw 0xFF decodes to -1, the same value as VOP_DONTCARE.
     */
    int VOP_I = 0;
    int VOP_P = 1;
    int VOP_P2 = 2;
    int VOP_DONTCARE = -1;

    /**
     * Thin holder around one COMM_FRAME_HDR_MEMBERS. The no-arg and byte[] constructors always
     * create one, so members is null only if null is passed in or set. This differs from
     * COMMON_FRAME_HDR_2, whose no-arg constructor leaves it null.
     */
    final class COMMON_FRAME_HDR {

        private COMM_FRAME_HDR_MEMBERS members;

        public COMMON_FRAME_HDR() {
            this.members = new COMM_FRAME_HDR_MEMBERS();
        }

        /**
         * Passes the whole array on, but the members parser reads only offsets 0 to 10, so
         * anything after the first 11 bytes is ignored.
         */
        public COMMON_FRAME_HDR(byte[] bDatas) {
            this.members = new COMM_FRAME_HDR_MEMBERS(bDatas);
        }

        /**
         * Keeps the given reference rather than a copy, so later setter calls on that members
         * object show through this header as well.
         */
        public COMMON_FRAME_HDR(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }

        public COMM_FRAME_HDR_MEMBERS getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }
    }

    /**
     * The 11-byte block at the start of the first-layout headers: frame type at 0, channel at 1,
     * vop at 2, time stamp at 3 to 6 and length at 7 to 10.
     */
    final class COMM_FRAME_HDR_MEMBERS {

        /**
         * Held as 0 to 255 because the parser masks it.
         */
        private int frameType;          // u8
        private int chid;               // u8
        private int vop;                // u8
        /**
         * Marked u32 on the wire, but a Java int cannot hold values above 2147483647 as positive
         * numbers.
         */
        private int timeStamp;          // u32
        private int length;             // u32

        /**
         * Leaves every field at 0.
         */
        public COMM_FRAME_HDR_MEMBERS() {
        }

        /**
         * Indexes the array directly from offset 0. An array shorter than 3 bytes throws
         * ArrayIndexOutOfBoundsException at the single-byte reads.
         */
        public COMM_FRAME_HDR_MEMBERS(byte[] bDatas) {
            // The mask turns the signed Java byte into 0..255; for example, byte -112 becomes 144
            // (0x90).
            this.frameType = bDatas[0] & 0xFF;
            // No mask is applied here or on vop, so a byte of 0xC8 decodes as -56 rather than 200.
            this.chid = bDatas[1];
            this.vop = bDatas[2];
            // Offset 3 follows the three one-byte fields; bytes 3 to 6 go to ByteUtil with the
            // LITTLE_ENDIAN flag.
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(bDatas, 3, 4), ByteUtil.LITTLE_ENDIAN);
            // Offset 7 is 3 + 4, right after the time stamp, so length spans bytes 7 to 10.
            this.length = ByteUtil.byte2int(ByteUtil.divideByteArray(bDatas, 7, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public COMM_FRAME_HDR_MEMBERS(int frameType, int chid, int vop, int timeStamp,
                                      int length) {
            this.frameType = frameType;
            this.chid = chid;
            this.vop = vop;
            this.timeStamp = timeStamp;
            this.length = length;
        }

        /**
         * 1 + 1 + 1 + 4 + 4 = 11. Outer headers use this value both as the slice length for this
         * block and as the offset of their own first field.
         */
        public static int getSize() {
            return 1 + 1 + 1 + 4 + 4;
        }

        public int getFrameType() {
            return frameType;
        }

        public void setFrameType(int frameType) {
            this.frameType = frameType;
        }

        public int getChid() {
            return chid;
        }

        public void setChid(int chid) {
            this.chid = chid;
        }

        public int getVop() {
            return vop;
        }

        public void setVop(int vop) {
            this.vop = vop;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    /**
     * Common block in the _2 layout followed by a separate 4-byte time stamp, 15 bytes in all. The
     * no-arg constructor leaves members null and timeStamp 0.
     */
    final class COMMON_FRAME_HDR_2 {

        private COMM_FRAME_HDR_MEMBERS_2 members;
        /**
         * Declared long, but the byte[] constructor fills it from a byte2int result, so after
         * parsing it holds only int-range values.
         */
        private long timeStamp;

        public COMMON_FRAME_HDR_2() {
        }

        /**
         * Splits the array: bytes 0 to 10 go to the _2 members parser, and bytes 11 to 14 become
         * the time stamp.
         */
        public COMMON_FRAME_HDR_2(byte[] bData) {
            int size = 0;

            // size is 11 here; it is used first as the slice length and then as the start of the
            // time stamp.
            size = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(bData, 0, size));
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, size, 4), ByteUtil.LITTLE_ENDIAN);
        }

        /**
         * Keeps the given members reference rather than copying it.
         */
        public COMMON_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, long timeStamp) {
            this.members = members;
            this.timeStamp = timeStamp;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Same 11-byte layout as COMM_FRAME_HDR_MEMBERS, but bytes 3 to 6 are kept as flags instead of
     * a time stamp. That is why the _2 headers each read a time stamp further into the frame.
     */
    final class COMM_FRAME_HDR_MEMBERS_2 {

        private int frameType;          // u8
        private int chid;               // u8
        private int vop;                // u8
        private int flags;              // u32
        private int length;             // u32

        public COMM_FRAME_HDR_MEMBERS_2() {
        }

        /**
         * Reads offsets 0 to 10 in place. As in the first block, chid and vop are stored unmasked,
         * so bytes above 0x7F come out negative.
         */
        public COMM_FRAME_HDR_MEMBERS_2(byte[] bDatas) {
            this.frameType = bDatas[0] & 0xFF;
            this.chid = bDatas[1];
            this.vop = bDatas[2];
            // Bytes 3 to 6 are decoded with the LITTLE_ENDIAN flag into flags.
            this.flags = ByteUtil.byte2int(ByteUtil.divideByteArray(bDatas, 3, 4), ByteUtil.LITTLE_ENDIAN);
            this.length = ByteUtil.byte2int(ByteUtil.divideByteArray(bDatas, 7, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public COMM_FRAME_HDR_MEMBERS_2(int frameType, int chid, int vop, int flags, int length) {
            this.frameType = frameType;
            this.chid = chid;
            this.vop = vop;
            this.flags = flags;
            this.length = length;
        }

        /**
         * Also 11. Every _2 header takes this as the slice length for its common block and as the
         * offset of its next field.
         */
        public static final int getSize() {
            return 1 + 1 + 1 + 4 + 4;
        }

        public int getFrameType() {
            return frameType;
        }

        public void setFrameType(int frameType) {
            this.frameType = frameType;
        }

        public int getChid() {
            return chid;
        }

        public void setChid(int chid) {
            this.chid = chid;
        }

        public int getVop() {
            return vop;
        }

        public void setVop(int vop) {
            this.vop = vop;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    /**
     * Video header of 21 bytes: the first-layout common block, then 2-byte id and refId, one-byte
     * codecId and encoding, and 2-byte width and height.
     */
    final class VIDEO_FRAME_HDR {

        private COMM_FRAME_HDR_MEMBERS members;      // 11 byte
        private int id;                     // 2 byte
        private int refId;                  // 2 byte
        private int codecId;                // 1 byte
        private int encoding;               // 1 byte
        private int width;                  // 2 byte
        private int height;                 // 2 byte

        /**
         * Creates an empty common block, so getMembers() is non-null on a default instance.
         */
        public VIDEO_FRAME_HDR() {
            this.members = new COMM_FRAME_HDR_MEMBERS();
            this.id = 0;
            this.refId = 0;
            this.codecId = 0;
            this.encoding = 0;
            this.width = 0;
            this.height = 0;
        }

        /**
         * byteIdx walks the layout: id at 11, refId at 13, codecId at 15, encoding at 16, width at
         * 17 and height at 19. The array therefore needs at least 21 bytes.
         */
        public VIDEO_FRAME_HDR(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            // Only the first 11 bytes are sliced off for the common block parser; the remaining
            // fields are read from the full array by offset.
            this.members = new COMM_FRAME_HDR_MEMBERS(ByteUtil.divideByteArray(bData, 0, COMM_FRAME_HDR_MEMBERS.getSize()));
            byteIdx += COMM_FRAME_HDR_MEMBERS.getSize();
            // The two-byte fields go through byte2short and are stored widened into int.
            this.id = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
            this.refId = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
            // Single bytes are read unmasked, so a codecId byte of 0x90 reads as -112.
            this.codecId = bData[byteIdx];          // byte
            byteIdx += 1;
            this.encoding = bData[byteIdx];         // byte
            byteIdx += 1;
            this.width = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
            this.height = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
        }

        public VIDEO_FRAME_HDR(COMM_FRAME_HDR_MEMBERS members, int id, int refId, int codecId,
                               int encoding, int width, int height) {
            this.members = members;
            this.id = id;
            this.refId = refId;
            this.codecId = codecId;
            this.encoding = encoding;
            this.width = width;
            this.height = height;
        }

        /**
         * 11 + 2 + 2 + 1 + 1 + 2 + 2 = 21. It has to change together with the byte[] constructor
         * if a field is added or resized.
         */
        public static int getSize() {
            return COMM_FRAME_HDR_MEMBERS.getSize() + 2 + 2 + 1 + 1 + 2 + 2;
        }

        public COMM_FRAME_HDR_MEMBERS getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRefId() {
            return refId;
        }

        public void setRefId(int refId) {
            this.refId = refId;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getEncoding() {
            return encoding;
        }

        public void setEncoding(int encoding) {
            this.encoding = encoding;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Video header in the _2 layout, 33 bytes: the _2 common block, 4-byte id and refId, one-byte
     * codecId and encoding, then 4-byte timeStamp, width and height. Unlike VIDEO_FRAME_HDR, it
     * has no getSize().
     */
    final class VIDEO_FRAME_HDR_2 {

        private COMM_FRAME_HDR_MEMBERS_2 members;      // 11 byte
        private int id;                     // 4 byte
        private int refId;                  // 4 byte
        private int codecId;                // 1 byte
        private int encoding;               // 1 byte
        /**
         * Its own time stamp, needed because the _2 common block carries flags where the first
         * layout has a time stamp.
         */
        private int timeStamp;              // 4 byte
        private int width;                  // 4 byte
        private int height;                 // 4 byte

        public VIDEO_FRAME_HDR_2() {
            this.members = new COMM_FRAME_HDR_MEMBERS_2();
            this.id = 0;
            this.refId = 0;
            this.codecId = 0;
            this.encoding = 0;
            this.timeStamp = 0;
            this.width = 0;
            this.height = 0;
        }

        /**
         * Offsets: id at 11, refId at 15, codecId at 19, encoding at 20, timeStamp at 21, width at
         * 25 and height at 29. The last read ends at byte 32, so 33 bytes are needed.
         */
        public VIDEO_FRAME_HDR_2(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            // Seeds byteIdx with the common block size (11), so the same value is the slice length
            // and the offset of id.
            byteIdx = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(bData, 0, byteIdx));
            this.id = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.refId = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            // Read unmasked, as in VIDEO_FRAME_HDR, so values above 127 come out negative.
            this.codecId = bData[byteIdx];          // byte
            byteIdx += 1;
            this.encoding = bData[byteIdx];         // byte
            byteIdx += 1;
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.width = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.height = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public VIDEO_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, int id, int refId, int codecId,
                                 int encoding, int timeStamp, int width, int height) {
            this.members = members;
            this.id = id;
            this.refId = refId;
            this.codecId = codecId;
            this.encoding = encoding;
            this.timeStamp = timeStamp;
            this.width = width;
            this.height = height;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRefId() {
            return refId;
        }

        public void setRefId(int refId) {
            this.refId = refId;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getEncoding() {
            return encoding;
        }

        public void setEncoding(int encoding) {
            this.encoding = encoding;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Text header with no fields beyond the 11-byte first-layout common block.
     */
    final class TEXT_FRAME_HDR {

        private COMM_FRAME_HDR_MEMBERS members;      // 11 byte

        public TEXT_FRAME_HDR() {
            this.members = new COMM_FRAME_HDR_MEMBERS();
        }

        /**
         * The whole array is passed, but only bytes 0 to 10 are read.
         */
        public TEXT_FRAME_HDR(byte[] bData) {
            this.members = new COMM_FRAME_HDR_MEMBERS(bData);
        }

        public TEXT_FRAME_HDR(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }

        public COMM_FRAME_HDR_MEMBERS getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }
    }

    /**
     * Text header in the _2 layout: the 11-byte common block, then a time stamp at bytes 11 to 14.
     * The no-arg constructor leaves members null.
     */
    final class TEXT_FRAME_HDR_2 {

        private COMM_FRAME_HDR_MEMBERS_2 members;      // 11 byte
        private int timeStamp;

        public TEXT_FRAME_HDR_2() {
        }

        public TEXT_FRAME_HDR_2(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            byteIdx = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(bData, 0, byteIdx));
            // byteIdx is 11 here, so the time stamp starts right after the common block.
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public TEXT_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, int timeStamp) {
            this.members = members;
            this.timeStamp = timeStamp;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        /**
         * Returns the int field widened to long, while the setter takes an int.
         */
        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Audio header of 23 bytes: the first-layout common block, then 4-byte id, codecId and
     * samplePerSec at offsets 11, 15 and 19.
     */
    final class AUDIO_FRAME_HDR {

        private COMM_FRAME_HDR_MEMBERS member;       // 11 byte
        private int id;         // 4 byte
        private int codecId;    // 4 byte
        private int samplePerSec;  // 4 byte

        public AUDIO_FRAME_HDR() {
            this.member = new COMM_FRAME_HDR_MEMBERS();
            this.samplePerSec = 0;
            this.codecId = 0;
            this.id = 0;
        }

        /**
         * byteIdx starts at 11 and moves 4 per field, so the array must hold at least 23 bytes.
         */
        public AUDIO_FRAME_HDR(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            byteIdx = COMM_FRAME_HDR_MEMBERS.getSize();
            this.member = new COMM_FRAME_HDR_MEMBERS(ByteUtil.divideByteArray(bData, 0, byteIdx));
            this.id = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.codecId = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.samplePerSec = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public AUDIO_FRAME_HDR(COMM_FRAME_HDR_MEMBERS member, int id, int codecId, int samplePerSec) {
            this.member = member;
            this.id = id;
            this.codecId = codecId;
            this.samplePerSec = samplePerSec;
        }

        /**
         * 11 + 4 + 4 + 4 = 23, matching the offsets walked by the byte[] constructor.
         */
        public static final int getSize() {
            return COMM_FRAME_HDR_MEMBERS.getSize() + 4 + 4 + 4;
        }

        public COMM_FRAME_HDR_MEMBERS getMember() {
            return member;
        }

        public void setMember(COMM_FRAME_HDR_MEMBERS member) {
            this.member = member;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getSamplePerSec() {
            return samplePerSec;
        }

        public void setSamplePerSec(int samplePerSec) {
            this.samplePerSec = samplePerSec;
        }
    }

    /**
     * Audio header in the _2 layout: id, codecId and samplePerSec sit at the same offsets as in
     * AUDIO_FRAME_HDR. A time stamp follows at bytes 23 to 26, making 27 bytes in all, and there
     * is no getSize().
     */
    final class AUDIO_FRAME_HDR_2 {

        private COMM_FRAME_HDR_MEMBERS_2 members;
        private int id;         // 4 byte
        private int codecId;    // 4 byte
        private int samplePerSec;  // 4 byte
        private int timeStamp;

        public AUDIO_FRAME_HDR_2() {
            this.members = new COMM_FRAME_HDR_MEMBERS_2();
            this.timeStamp = 0;
            this.samplePerSec = 0;
            this.codecId = 0;
            this.id = 0;
        }

        /**
         * Offsets 11, 15, 19 and 23, each read as 4 bytes with the LITTLE_ENDIAN flag.
         */
        public AUDIO_FRAME_HDR_2(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            byteIdx = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(bData, 0, byteIdx));
            this.id = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.codecId = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.samplePerSec = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public AUDIO_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, int id, int codecId,
                                 int samplePerSec, int timeStamp) {
            this.members = members;
            this.id = id;
            this.codecId = codecId;
            this.samplePerSec = samplePerSec;
            this.timeStamp = timeStamp;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getSamplePerSec() {
            return samplePerSec;
        }

        public void setSamplePerSec(int samplePerSec) {
            this.samplePerSec = samplePerSec;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    /**
     * cfs 스트리밍  관련 헤더 정보
     *
     */
    final class CFS_FRAME {
        /**
         * Ten 4-byte fields laid back to back from offset 0, 40 bytes in all, with no common
         * block. There are no setters, so only the byte[] constructor fills them; the no-arg
         * constructor leaves them all 0.
         */
        private int chid;
        private int frame_id;
        private int ndirect;
        private int len;
        private int width;
        private int height;
        private int night;
        private int frame_idx;
        private int event_idx;
        private int msec;

        public CFS_FRAME() {
        }

        /**
         * Each field advances byteIdx by 4: chid at 0, frame_id at 4, ndirect at 8, len at 12,
         * width at 16, height at 20, night at 24, frame_idx at 28, event_idx at 32 and msec at 36.
         */
        public CFS_FRAME(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            this.chid = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.frame_id = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.ndirect = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.len = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.width = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.height = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.night = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.frame_idx = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            this.event_idx = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            // msec at bytes 36 to 39 is the last read, so the array must hold at least 40 bytes.
            this.msec = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
        }

        public int getframechannel() {
            return chid;
        }

        public int getframeframeid() {
            return frame_id;
        }

        public int getframendirect() {
            return ndirect;
        }

        public int getframelength() {
            return len;
        }

        public int getframewidth() {
            return width;
        }

        public int getframeheight() {
            return height;
        }

        public int getframenight() {
            return night;
        }

        public int getframeframe_idx() {
            return frame_idx;
        }

        public int getframeevent_idx() {
            return event_idx;
        }

        public int getmsec() {
            return msec;
        }


    }

    /**
     * 인코딩 데이터 + 부가정보 공용 구조체
     *
     */
    final class FRAME_INFO_2 {

        private int frame_id;                // 1byte
        private int ifid;                     // 1byte
        private byte[] y;
        private byte[] u;
        private byte[] v;
        private int len;                // 4byte
        private int msec;                // 4byte
        private int width;                // 2byte
        private int height;                // 2byte
        private int sample_per_sec;
        private int qid;                    // 1byte
        private byte[] pdata;
        private int chid;
        private int codec_id;
        private int encoding;
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;

        public FRAME_INFO_2() {
        }

        /**
         * Reads a 36-byte record: frame_id at 0, ifid at 1, chid at 2, codec_id at 3, len at 4 to
         * 7 and msec at 8 to 11. Twelve bytes are left unread, then come width at 24, height at
         * 26, qid at 28, encoding at 29, year at 30 to 31 and month, day, hour and minute at 32 to
         * 35. Single bytes are stored unmasked.
         */
        public FRAME_INFO_2(byte[] bData) {
            int byteIdx = 0;    // 바이트 인덱스 위치 값

            this.frame_id = bData[byteIdx];
            byteIdx++;
            this.ifid = bData[byteIdx];
            byteIdx++;

            // Post-increment reads the byte at the current offset and then advances, the same
            // effect as the separate byteIdx++ steps above.
            this.chid = bData[byteIdx++];
            this.codec_id = bData[byteIdx++];
            this.len = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 4;
            // byteIdx is still 8 after this read, because it is not advanced past msec here.
            this.msec = ByteUtil.byte2int(ByteUtil.divideByteArray(bData, byteIdx, 4), ByteUtil.LITTLE_ENDIAN);

            // msec 뒤의 12바이트는 건너뜀
            byteIdx += 16;
            // byteIdx reaches 24 because the preceding += 16 covers msec's own 4 bytes plus the 12
            // skipped ones: 8 + 16 = 24.
            this.width = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
            this.height = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
            this.qid = bData[byteIdx];
            byteIdx++;

            this.encoding = bData[byteIdx];
            byteIdx++;
            // The year takes two bytes at 30 and 31, while month, day, hour and minute take one
            // byte each.
            this.year = ByteUtil.byte2short(ByteUtil.divideByteArray(bData, byteIdx, 2), ByteUtil.LITTLE_ENDIAN);
            byteIdx += 2;
            this.month = bData[byteIdx];
            byteIdx++;
            this.day = bData[byteIdx];
            byteIdx++;
            this.hour = bData[byteIdx];
            byteIdx++;
            // minute at offset 35 is the last byte read, which is why getSize() returns 36.
            this.minute = bData[byteIdx];
        }

        /**
         * 멤버 변수 중 주목할 만한 데이터의 바이트 배열 포멧의 사이즈
         *
         */
        public static int getSize() {
            // Equals the offset just past minute (35 + 1), the span the byte[] constructor reads.
            return 36;
        }

        /**
         * 프레임 데이터 복사
         *
         */
        public void setFrameData(byte[] frame_data, int frame_size) {
            // Allocates a fresh array of exactly frame_size bytes and copies the first frame_size
            // bytes of frame_data, so later changes to the caller's buffer do not reach pdata. A
            // frame_size above frame_data.length throws ArrayIndexOutOfBoundsException, a negative
            // one throws NegativeArraySizeException, and 0 yields an empty array.
            this.pdata = new byte[frame_size];
            for (int i = 0; i < frame_size; i++) {
                this.pdata[i] = frame_data[i];
            }
        }

        /**
         * len from bytes 4 to 7.
         */
        public int getframelength() {
            return len;
        }

        public int getframechannel() {
            return chid;
        }

        /**
         * frame_id from offset 0.
         */
        public int getframeframeid() {
            return frame_id;
        }

        public int getframewidth() {
            return width;
        }

        public int getframeheight() {
            return height;
        }

        /**
         * msec from bytes 8 to 11.
         */
        public int getmsec() {
            return msec;
        }

        public int getyear() {
            return year;
        }

        public int getmonth() {
            return month;
        }

        public int getday() {
            return day;
        }

        public int gethour() {
            return hour;
        }

        public int getminute() {
            return minute;
        }

        /**
         * Returns ifid, the byte read from offset 1; the class has no separate frame type field.
         */
        public int get_frameType() {
            return ifid;
        }

        /**
         * codec_id from offset 3, read unmasked.
         */
        public int get_codec_id() {
            return codec_id;
        }

    }

}
