/*
 * Collects the app's shared constants: ids for side menu entries, PTZ control types and PTZ action
 * indices, pixel sizes for screen parts, socket and buffer sizes, key strings for DVR and config
 * data, and storage paths. Every field of an interface is implicitly public, static and final, so
 * classes read them directly as Globals.NAME.
 */
package com.ixderia.bsmartview;

public interface Globals {

	//Side menu item
	public int SIDE_MENU_NONE = -1;
	/**
	 * Side menu ids are not in display order, but together they cover every value from 0 to 9;
	 * SIDE_MENU_NONE (-1) sits outside that range as the no-selection marker.
	 */
	public int SIDE_MENU_PTZ = 1;
	public int SIDE_MENU_PRESET = 2;
	public int SIDE_MENU_TOUR = 3;
	public int SIDE_MENU_MULTI1 = 4;
	public int SIDE_MENU_MULTI4 = 9;
	public int SIDE_MENU_CHANNEL = 0;
	public int SIDE_MENU_ZOOM = 5;
	public int SIDE_MENU_IRIS = 6;
	public int SIDE_MENU_FOCUS = 7;
	public int SIDE_MENU_SPEED = 8;
	
	//PTZ control type
	public int PTZ_CONTROL_TYPE_NONE = -1;
	public int PTZ_CONTROL_TYPE_PRESET = 4;
	public int PTZ_CONTROL_TYPE_TOUR = 5;
	
	
	public int PTZ_CONTROL_TYPE_ZOOM = 0;
	public int PTZ_CONTROL_TYPE_IRIS = 1;
	public int PTZ_CONTROL_TYPE_FOCUS = 2;
	public int PTZ_CONTROL_TYPE_SPEED = 3;
	public int PTZ_CONTROL_TYPE_CHANNEL = 6;
	
	//PTZ index
	public int PTZ_Action_Left = 0;
	public int PTZ_Action_Up = 1;
	public int PTZ_Action_Right = 2;
	public int PTZ_Action_Down = 3;
	public int PTZ_Action_ZoomPlus = 4;
	public int PTZ_Action_ZoomMinus = 5;
	public int PTZ_Action_IRISPlus = 6;
	public int PTZ_Action_IRISMinus = 7;
	public int PTZ_Action_FOCUSPlus = 8;
	public int PTZ_Action_FOCUSMinus = 9;
	public int PTZ_Action_Stop = 10;
	
	public int SWING_SENSITIVITY = 50;
	
	public int DEVICE_SIZE_WIDTH = 480;
	public int DEVICE_SIZE_HEIGHT = 360;
	
	public int STATUS_SIZE_WIDTH = 480;
	public int STATUS_SIZE_HEIGHT = 48;
	
	public int PLAYER_WIDTH = 480;
	public int PLAYER_HEIGHT = 272;
	
	public int LIST_ELEMENTS_HEIGHT_SIZE = 40;
	public int LIST_IMAGE_ELEMENTS_HEIGHT_SIZE = 60;
	
	public int BANNER_SIZE_WIDTH = 480;
	public int BANNER_SIZE_HEIGHT = 40;
	
	public int PLAYER_SIDE_MENU_WIDTH = 63;
	public int PLAYER_SIDE_MENU_HEIGHT = 54;
	
	
	public int SOCKET_TIMEOUT = 5000;
	
	
	public String DVR_INFO = "DVR-INFO";
	public String DVR_INFO_NAME = "DVR-NAME";
	public String DVR_INFO_IP = "DVR-IP";
	public String DVR_INFO_ID = "DVR-ID";
	public String DVR_INFO_PASSWORD = "DVR-PASSWORD";
	public String DVR_INFO_PORT = "DVR-PORT";
	public String DVR_INFO_PTZ_SPEED = "DVR-PTZSPEED";
	
	/**
	 * The default port is a String because ListActivity passes it straight to setPort.
	 */
	public String DEFAULT_DVR_PORT ="9091";
	// the black box's address on its own Wi-Fi; the system property bsmartview.dvr.ip points it elsewhere
	public String DVR_IP = System.getProperty("bsmartview.dvr.ip", "192.168.1.100");
	
	//config file
	public String CONFIG_DATA = "CONFIG-DATA";
	public String CONFIG_FILE_NAME = "config.dat";
	public String CONFIG_FILE_PATH = "file:///store/home/user/bSmartView/";
	
	
	public int SOCKET_BUFFER_SIZE = 8012;
	
	public int VIEW_THREAD_DRAW_SLEEP = 10;
	
	/**
	 * 4 * 9 evaluates to 36.
	 */
	public int FRAME_INFO_2_SIZE = 4 * 9;
	public int CFS_FRAME_SIZE = 44;
	
	public int DAY_BUF_SIZE = 48960;
	public int MONTH_BUF_SIZE = 36;
	public int DAY2_BUF_SIZE = 103680;

	
	public String SAVE_IMAGE_PATH = "file:///store/home/user/pictures/bSmartView/";
	public String ACTIVITY_COMMUNICATION_SELECTED_IMAGE = "ACTIVITY_CUMMUNICATION_SELECTED_IMAGE";
	
	
	public int NETWORK_PING_TIME = 30000;
	public int PLAYER_UI_UPDATE = 0;
	
	
}
