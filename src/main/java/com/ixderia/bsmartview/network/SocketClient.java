/*
 * Wraps one TCP connection with buffered data streams, opened by connection() to either the
 * configured port or the port after it. Sends write and flush at once. Each receive polls
 * available() every 100 ms and gives up after 60 empty polls, about six seconds. Text replies are
 * parsed through the shared str buffer: splitLine takes the first line off it, splitKey splits
 * that line at '=' into key and cont, and checkNextLine can push a line back. connection() must
 * succeed before any send or receive, since the streams are null until then.
 */
package com.ixderia.bsmartview.network;

import com.ixderia.bsmartview.DataManager;
import com.ixderia.bsmartview.Globals;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketClient implements Protocol, Globals {

	public final int CONNECTION_MANAGER_SOCKET = 0;
	public final int CONNECTION_STREAM_SOCKET = 1;

	
	protected Socket socket = null;
	protected DataInputStream inputStream = null;
	protected DataOutputStream outputStream = null;
	protected String str = null;
	protected String key = null;
	protected String cont = null;	
	protected int errCode = 0;
	

	// The stream socket listens on the port right after the manager port.
	protected int connection(DVRPC dvrpc, int type) {	
		if(type == CONNECTION_MANAGER_SOCKET) {
			return connect(dvrpc.getParam().getIpaddr(), Integer.parseInt(dvrpc.getParam().getPort()));
		} else {
			// Example: port "9000" connects to 9001. Integer.parseInt runs outside connect's try
			// block, so a non-numeric port throws to the caller instead of returning -1.
			return connect(dvrpc.getParam().getIpaddr(), Integer.parseInt(dvrpc.getParam().getPort()) + 1);
		}
	}
	
	
	private int connect(String ipaddr, int port) {
		int rc = 0;
		
		try {
			socket =  new Socket();
    		// The connect waits at most 10,000 ms; the read timeout is set separately right after.
    		socket.connect(new InetSocketAddress(ipaddr, port), 10000);    		
    		setTimeOut(SOCKET_TIMEOUT);
    		
    		outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    		inputStream  = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        } catch (Exception e) {
        	e.printStackTrace();
        	rc = -1;
        }
		
        return rc;
	}


	/**
	 * Waits 100 ms before sending the single byte. An interrupt is only printed, and the byte is
	 * still sent.
	 */
	protected int sendBinary(byte buffer) {
		int rc = 0;
		byte[] sendBuffer = new byte[1];
		
		sendBuffer[0] = buffer;

		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		rc = sendBinary(sendBuffer);
		
		return rc;
	}
	
	protected int sendBinary(byte[] buffer) {
		int rc = 0;
		
		try {
			outputStream.write(buffer);			
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			rc = -1;
		}

		return rc; 
	}
	
	/**
	 * Returns 0 once recvDataSize bytes fill recvBuffer from index 0, -9 after 60 empty polls
	 * within one gap, and -1 on an exception. waitCount resets after each chunk, so the limit
	 * applies to each gap rather than to the whole read.
	 */
	protected int recvBinary(byte[] recvBuffer, int recvDataSize, boolean checkLiveTimeoutOn){
		int error = 0;
		int size = 0;
		int doReadSize = 0; 
		int offset=0;
		int waitCount=0;
		
		
		doReadSize = recvDataSize;
		ByteUtil.clearByteArray(recvBuffer);

		try {
			while (doReadSize > 0) {
				size = inputStream.available();
				waitCount = 0;
				while(true) {					
					if(size <= 0) {
						size = inputStream.available();
						waitCount++;
						// A pending channel change ends the read early with 0 and a partly filled,
						// zero-padded buffer. Clearing the flag means only one read is cut short.
						if(DataManager.getInstance().isChangeChannel()){
							DataManager.getInstance().setChangeChannel(false);
							return error;
						}
						
						Thread.sleep(100);
						if(waitCount >= 60){
							error = -9;
							break;
						}
					} else {
						// read may return fewer bytes than asked. Asking for 1000 and getting 600
						// leaves the next read asking for 400 at offset 600.
						int readSize = inputStream.read(recvBuffer, offset, doReadSize);
						if(offset < 0){
							offset = 0;
						} else {
							offset += readSize;
							doReadSize -= readSize;
						}
						break;
					}
				}
				if(error != 0){
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			error = -1;
		}

		return error;
	}
	
	public void disconnection() {
		try {
			if(inputStream != null) inputStream.close();
			if(outputStream != null) outputStream.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Returns -1 for an empty buffer and -2 for a line without '='. The split is at the first '=',
	 * so "a=b=c" gives key "a" and cont "b=c".
	 */
	protected int splitKey() {
		int rc = 0;
		
		if (str.length() <= 0) {
			rc = -1;
		} else {
			String line = splitLine();
			int index = line.indexOf('=');
			if (index < 0) {
				rc = -2;
			} else {
				key = line.substring(0, index);
				cont = line.substring(index + 1, line.length());
			}
		}

		return rc;
	}
	
	protected String splitLine() {
		String line = null;
		int index = 0;
		
		if (str.length() <= 0) {	
			return line;
		}
		index = str.indexOf('\n');
		
		if (index == -1) {
			line = str;
			str = null;
		} else if (index != -1) {
			line = str.substring(0, index);
			str = str.substring(index + 1, str.length());
		}

		return line;
	}
	
	/**
	 * compareTo compares the whole line, so "chid=1" is greater than "chid" and gets pushed back,
	 * while "addr=1" is smaller and returns true.
	 */
	protected boolean checkNextLine(String line) {
		boolean check = true;

		if (line.compareTo("chid") > 0) {
			str = line + '\n' + str;
			check = false;
		}

		return check;
	}
	
	protected int sendText(String text) {
		int error = 0;

		error = sendBinary(text.getBytes());

		return error;
	}
	
	/**
	 * Reads single bytes up to a NUL and returns them without it. It returns null on timeout, on
	 * an exception, or when size bytes arrive with no NUL: with size 4, "abc" comes back but
	 * "abcd" gives null.
	 */
	protected String recvText(int size) {
		String recvString = null;
		int recvSize = 0;
		int recvData = 0;
		byte[] recvDatas = new byte[size];
		int recvByte = 0;
		
		try {
			do {
				recvSize = inputStream.available();
				int waitCount = 0;
				while(true) {					
					if(recvSize <= 0) {
						recvSize = inputStream.available();
						waitCount++;
						Thread.sleep(100);
						if(waitCount >= 60){
							recvData = -1;
							break;
						}
					} else {
						recvData = inputStream.read();
						break;
					}
				}
				if(recvByte >= size || recvData == -1){
					return recvString;
				}
				if(((char) recvData) == '\0') {
					break;
				}
				recvDatas[recvByte] = (byte) recvData;
				recvByte++;
			} while (true);
			recvString = new String(ByteUtil.divideByteArray(recvDatas, 0, recvByte));
		} catch(Exception e) {
			e.printStackTrace();
		}

		return recvString;
	}
	
	/**
	 * Returns the count of bytes before a NUL, -3 on timeout, or -1 on an exception. It stores up
	 * to index size, so returnValue needs size + 1 elements; with size 2 and input "abc", it
	 * stores three bytes and returns 2.
	 */
	protected int recvByte(byte[] returnValue, int size) {
		int recvSize = 0;
		int recvData = 0;
		int recvByte = 0;
		
		do {
			try {
				recvSize = inputStream.available();
				int waitCount = 0;
				while(true) {
					if(recvSize <= 0) {
						recvSize = inputStream.available();
						waitCount++;
						Thread.sleep(100);
						if(waitCount >= 60){
							recvData = -1;
							break;
						}
					} else {
						recvData = inputStream.read();
						break;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				return -1;
			}
			if(recvByte > size){
				recvByte = -2;
				break;
			}
			if(recvData == -1){
				recvByte = -3;
				break;
			}
			if(((char) recvData) == '\0') {
				break;
			}
			returnValue[recvByte] = (byte) recvData;
			if(recvByte == size){
				break;
			}
			recvByte++;
		} while (true);

		return recvByte;
	}
	
	protected int getInputstreamDataSize() {
		int size = -1;
		
		try {
			size = inputStream.available();
		} catch (Exception e) {
			// size stays -1
		}
		
		return size;
	}
	
	protected void setTimeOut(int timeOut) throws SocketException {
		socket.setSoTimeout(timeOut);
	}
	
	protected int getTimeOut() throws SocketException {
		return socket.getSoTimeout();
	}
	
}
