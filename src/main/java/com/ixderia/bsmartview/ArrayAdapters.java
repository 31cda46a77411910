/*
 * Groups the device-list record and the adapters and records for list views inside an interface
 * used as a namespace. BBListInfo is the serializable device entry, which AddActivity passes
 * through a Bundle and stores in the shared list. BBListAdapterBehavior records the item being
 * drawn on each getView call, and the device-list adapters delegate to it. SavedImageInfo derives
 * a short date label from its file name when it is built.
 */
package com.ixderia.bsmartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.Serializable;
import java.util.ArrayList;

public interface ArrayAdapters {
	public static final int DVR_LIST_TYPE_NORMAL = 0;
	public static final int DVR_LIST_TYPE_DEL = 1;
	public static final int DVR_LIST_TYPE_MODIFY = 2;
	
	final class BBListInfo implements Serializable{
		/**
		 * Changing this value makes BBListInfo objects serialized under the old value fail to
		 * deserialize.
		 */
		private static final long serialVersionUID = 8216940409029367298L;
		public String bbName;
		public String bbSerial;
		public String bbPassword;
		public String bbSSID; 
		public int bbOem;
		public boolean backCamera;
		/**
		 * AddActivity treats the value 1 as the device requiring its current password before a
		 * change.
		 */
		public int changepwd;
		public String bbNickname;
		/**
		 * The nickname is not a constructor argument; it starts empty and is set through
		 * setNickName.
		 */
		public BBListInfo(String bbName, String bbSerial, String bbPassword, int bbOem, boolean backCamera,String bbSSID, int changepwd ) {
			super();
			this.bbName = bbName;
			this.bbSerial = bbSerial;
			this.bbPassword = bbPassword;
			this.bbOem = bbOem;
			this.backCamera = backCamera;
			this.bbSSID = bbSSID;
			this.changepwd = changepwd;
			this.bbNickname = "";
		}
		@Override
		public String toString() {
			// ArrayAdapter uses toString for the default row text, so rows show the device name.
			return bbName;
		}
		
		public String getDvrName(){ return bbName; }
		public void setBbName(String s){ bbName = s; }
		public String getBbSerial() {
			return bbSerial;
		}
		public void setBbSerial(String bbSerial) {
			this.bbSerial = bbSerial;
		}
		
		public String getBbPassword(){ return bbPassword; }
		public String getBbSSID(){ return bbSSID; }
		public void setBbPassword(String s){ bbPassword = s; }
		public int getBbOem(){ return bbOem; }
		public void setBbOem(int n){ bbOem = n; }
		public boolean getBackCamera(){ return backCamera; }
		public void setBackCamera(boolean tf){ backCamera = tf; }
		public void setSSID(String SSID){bbSSID = SSID;}
		public void setChangepwd(int changepwd){ this.changepwd=changepwd; }
		public int getChangepwd(){return changepwd;}
		
		public void setNickName(String NickName){this.bbNickname = NickName;}
		public String getNickName(){return bbNickname;}
		
	}

	class BBListAdapterBehavior extends ArrayAdapter<BBListInfo>{

		private final String CLASS_NAME = "BBListAdapterBehavior.class";
		private Context context;
		private ArrayList<BBListInfo> thisArrayList;
		private BBListInfo thisBBListInfo;

		/**
		 * Holds the item of the most recent getView call, so subclasses should read it only right
		 * after calling super.getView for the same position.
		 */
		protected BBListInfo getThisBBListInfo(){
			return thisBBListInfo;
		}
		public BBListAdapterBehavior(Context context, int textViewResourceId, ArrayList<BBListInfo> objects){
			super(context, textViewResourceId, objects);
			thisArrayList = objects;
			this.context = context;
		}
		
		/**
		 * Hands back the recycled row view that the list passed in.
		 */
		private View getInflaterView(View view) {
			View v = view;
			if(v == null){
				LayoutInflater systemService = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			return v;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getInflaterView(convertView);
			// Records the item for this position so subclass code can reach it through
			// getThisBBListInfo.
			thisBBListInfo = this.getItem(position);
			return v;
		}
	}
	
	
	final class BBListAdapter extends BBListAdapterBehavior{

		private final String CLASS_NAME = "BBListAdapter.class";
		public BBListAdapter(Context context, int textViewResourceId, ArrayList<BBListInfo> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			return v;
		}
	}
	
	final class ModiryBBListAdapter extends BBListAdapterBehavior{

		private final String CLASS_NAME = "ModifyBBListAdapter.class";
		public ModiryBBListAdapter(Context context, int textViewResourceId, ArrayList<BBListInfo> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			return v;
		}
	}

	final class DeleteBBListAdapter extends BBListAdapterBehavior{
		private final String CLASS_NAME = "DeleteBBListAdapter.class";
		private CheckBox checkBox = null;
		
		public DeleteBBListAdapter(Context context, int textViewResourceId, ArrayList<BBListInfo> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			return v;
		}
	}
	
	final class SavedImageAdapter extends ArrayAdapter<SavedImageInfo> {
		private final String CLASS_NAME = "SavedImageAdapter.class";
		private Context context;

		public SavedImageAdapter(Context context, int textViewResourceId,
				ArrayList<SavedImageInfo> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			return v;
		}
	}
	
	final class SavedImageInfo {
		private Bitmap image;
		private String fileName;
		private String dateName;
		public SavedImageInfo(Bitmap image, String fileName) {
			this.image = image;
			this.fileName = fileName;
			// Takes the text after the first comma, splits it on spaces and joins the third and
			// fourth words with a comma. For example, "cam,a b c d" gives ["a","b","c","d"] and
			// the label "c,d". A name with no comma or with fewer than four words after it throws
			// ArrayIndexOutOfBoundsException, and text after a second comma is dropped.
			String[] msg = fileName.split(",")[1].split(" ");
			this.dateName = msg[2] + "," + msg[3];			
		}
		
		@Override
		public String toString() {
			return fileName;
		}
		
		public Bitmap getImage() {
			return image;
		}
		public void setImage(Bitmap image) {
			this.image = image;
		}
		public String getFileName(){ return fileName; }
		public void setFileName(String f){ fileName = f; }
		public String getDateName(){ return dateName; }
		public void setDateName(String f){ dateName = f; }
	}
	
	final class SelectImageInfo {
		private Bitmap image;
		private String fileName;
		public SelectImageInfo(Bitmap image, String fileName) {
			this.image = image;
			this.fileName = fileName;
		}
		
		@Override
		public String toString() {
			return fileName;
		}
		
		public Bitmap getImage() {
			return image;
		}
		public void setImage(Bitmap image) {
			this.image = image;
		}
		public String getFileName(){ return fileName; }
		public void setFileName(String f){ fileName = f; }
	}
	
	/**
	 * Whenever a checkbox changes, the only action is to have the parent adapter redraw its rows.
	 */
	class OnDelBBListCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		private BBListAdapterBehavior parent;
		private BBListInfo thisBBListInfo;
		private int position;
		public OnDelBBListCheckedChangeListener(BBListAdapterBehavior parent, BBListInfo thisBBListInfo, int position){
			this.parent = parent;
			this.thisBBListInfo = thisBBListInfo;
			this.position = position;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			parent.notifyDataSetChanged();
		}
	}
}
