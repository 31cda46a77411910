/*
 * Checks two value readers on their own, with no box or screen: the frame type in both common
 * frame header classes, and the conversion of a camera flag bit mask into an array of camera
 * numbers.
 */
package com.ixderia.bsmartview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixderia.bsmartview.network.FrameHeader;

import org.junit.Test;

/** Values read off the box's frames and camera flags. */
public class FrameValuesTest {

	@Test
	public void frameTypeIsAnUnsignedByte() {
		// Casting to byte turns any constant above 127 into a negative byte, so the equalities
		// below hold only if the frame type is read back unsigned.
		byte[] header = { (byte) FrameHeader.CFT_VIDEO_EXT, 0, 0, 1, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
		assertEquals(FrameHeader.CFT_VIDEO_EXT, new FrameHeader.COMMON_FRAME_HDR(header).getMembers().getFrameType());
		assertEquals(FrameHeader.CFT_VIDEO_EXT, new FrameHeader.COMMON_FRAME_HDR_2(header).getMembers().getFrameType());
	}

	@Test
	public void cameraFlagsGiveTheNumbersOfTheSetBitsOnly() {
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, Utilities.convCameraFlagToNumber(2));
		// 5 is binary 101, with bits 0 and 2 set, so 0 and 2 fill the first two slots and every
		// other slot stays 0.
		assertArrayEquals(new int[] { 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, Utilities.convCameraFlagToNumber16(5));
	}
}
