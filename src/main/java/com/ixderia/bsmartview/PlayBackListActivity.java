/*
 * Shows a paged list of recordings read through the manager socket and opens the playback screen
 * for the one tapped. ScanThread fetches a page of up to 50 records off the UI thread and builds a
 * new item list from a snapshot. It reports progress through listHandler, which drives the
 * progress dialog and toasts, then swaps the items into arbbList on the UI thread, where
 * BbListAdapter reads them. A 500 ms timer on mTimerHandler counts idle ticks, sends a ping every
 * 60 ticks while no scan runs, and closes the screen once the count passes 600. The move_page and
 * is_pblist flags, shared across the lifecycle callbacks, tell this screen's own navigation apart
 * from other pauses, which close it and set the initialize flag in DataManager.
 */
package com.ixderia.bsmartview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PlayBackListActivity extends Activity{
	private Context context;
	private ListView BbList;
	private BbListAdapter BbAdapter;
	ArrayList<BbItem> arbbList;
	ScanThread scanthread;
	PingThread pingthread;
	private ListView pbList;
	boolean run_scanthread;
	boolean run_pingthread;
	boolean is_pblist;
	/**
	 * Number of extra pages requested through the more entry; page k starts at socket record index
	 * k*50, so 0 means the first page.
	 */
	private int madd_count;
	private ProgressDialog listDialog;
	private Handler listHandler;
	private final int LIST_FINISH = 1;
	private final int LIST_START = 2;
	private final int LIST_ERROR = 3;
	private final int LIST_END = 4;
	/**
	 * Idle ticks of mTimerHandler, one per 500 ms; an item tap, onRestart and onResume reset it to
	 * 0.
	 */
	private int disconnect_count;
	/**
	 * True while this screen leaves by its own action (playback or back), so onPause does not
	 * treat the pause as the app being left.
	 */
	private boolean move_page;
	/**
	 * Set by ScanThread after a page is posted; the next timer tick clears it and refreshes the
	 * adapter once more.
	 */
	boolean m_list_update = false; 
	
	private DataManager dataManager = DataManager.getInstance();
	
	/**
	 * Created with the activity on the UI thread, so ticks run there; each tick re-posts itself
	 * until finish removes the what-0 messages.
	 */
	Handler mTimerHandler = new Handler(){
		public void handleMessage(Message msg){
			if(m_list_update){
				m_list_update = false;
				list_update();
			}
			disconnect_count ++;
			
			// Every listed modulus is a multiple of 60, so this holds for any count divisible by
			// 60 (60, 120, 180...), giving a ping about every 30 s while no scan runs and the list
			// is showing.
			if( ((disconnect_count % 60) == 0 || (disconnect_count % 120) == 0 || (disconnect_count % 180) == 0 ||
				(disconnect_count % 240) == 0 || (disconnect_count % 300) == 0 || (disconnect_count % 360) == 0 ||
				(disconnect_count % 420) == 0 || (disconnect_count % 480) == 0 || (disconnect_count % 540) == 0 ) && 
				false == run_scanthread && true == is_pblist ) {
				pingthread = new PingThread();//핑쓰레드 
				pingthread.start();
			}
			// At 500 ms a tick, passing 600 ticks is about 300 s without a reset; onResume also
			// checks the flag set here.
			if(disconnect_count > 600){
				dataManager.set_auto_disconnect(true);
				finish();
			} else {
				mTimerHandler.sendEmptyMessageDelayed(0, 500); //next		
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbacklistactivity);
		context = this;
		run_scanthread = false;
		run_pingthread = false;
		is_pblist = true;
		move_page = false;
		arbbList = new ArrayList<BbItem>();
		madd_count = 0;
		scanthread = new ScanThread();
	
		// The adapter holds arbbList itself, not a copy, so changes made to that list on the UI
		// thread show after notifyDataSetChanged.
		BbAdapter = new BbListAdapter(this,R.layout.playbacklistadapter, arbbList); 
		BbList = (ListView) findViewById(R.id.playbacklist);
	
		BbList.setAdapter(BbAdapter);
		
		// listHandler must exist before the scan starts, because ScanThread posts to it at once.
		initlist();
		
		scanthread.start();
		
		disconnect_count = 0;
		// The first tick runs right away and raises the count to 1.
		mTimerHandler.sendEmptyMessage(0);
		// Same view id as BbList, so the click listener sits on the list the adapter fills.
		pbList = (ListView)findViewById(R.id.playbacklist);
		pbList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String dataText;
				disconnect_count = 0;		
				BbItem bbitem;
				bbitem = arbbList.get(position);
				// The no-data entry (-2, -2) is only placed as the sole row, and tapping it does
				// nothing.
				if( arbbList.size() == 1 && bbitem.fid == -2 && bbitem.eid == -2 ){
					//No Data
				} else if(bbitem.fid == -1 && bbitem.eid == -1){
					//More		
					if(!run_scanthread){
						// Setting the flag before start keeps a quick second tap from launching
						// another scan before the thread sets it itself.
						run_scanthread = true;
						madd_count++;
						scanthread = new ScanThread();
						scanthread.start();
					}
				}
				else
				{	
					// Marks the pause that startActivity causes as expected, so onPause keeps this
					// screen alive.
					move_page = true;
					//Start play back page(intent)
					dataManager.getManagerSocket().bb_SetRecSelect(bbitem.fid,bbitem.eid,bbitem.maxch);
					// A record's list position equals its socket index, because pages are appended
					// in order and the more entry is removed before the next page is added.
					dataText = getEventText(position);
					dataManager.setPlayBackTitle(dataText);
					startActivity(new Intent(context, PlayBackActivity.class));
				}				
			}			
		});
	}
	
	protected void list_update(){
		BbAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// Back is also this screen's own navigation, so onPause must not set the initialize flag;
		// the shared playback and view state is reset before closing.
		move_page = true;
		is_pblist = false;
		dataManager.getManagerSocket().set_is_playback(0);
		dataManager.getDvrPC().getNspcObj().setResetVideoChannelSel(true);
		dataManager.setBeforeImage(null);
		dataManager.getViewThread().resumeThread();
		finish();
	}
	
	@Override
	protected void onRestart() {
		is_pblist = true;
		move_page = false;
		super.onRestart();
		disconnect_count = 0;
	}
	
	@Override
	protected void onResume() {
		is_pblist = true;
		move_page = false;
		super.onResume();
		disconnect_count = 0;
		// Either flag, set by onPause after the screen was left or by the idle timer, closes the
		// screen as soon as it comes back to the front.
		if(dataManager.get_InitailizeActivity()){
			finish();
		} else if(dataManager.get_auto_disconnect()){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_pblist = false;
		// Dismissing here keeps the dialog from outliving its window.
		if(listDialog != null)
			listDialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		is_pblist = false;
		super.onPause();
		// Any pause not caused by this screen's own navigation sets the initialize flag and closes
		// it.
		if(!move_page){
			dataManager.set_InitailizeActivity(true);
			finish();
		}	
	}
	
	@Override
	protected void onStop() {
		is_pblist = false;
		super.onStop();
		if(listDialog != null)
			listDialog.dismiss();
	}
	
	@Override
	public void finish() {
		is_pblist = false;
		// Dropping queued ticks ends the timer loop.
		mTimerHandler.removeMessages(0, null);
		super.finish();	
	}
	
	/**
	 * One list row; fid and eid pick the record for bb_SetRecSelect, with -1/-1 marking the more
	 * entry and -2/-2 the no-data entry.
	 */
	class BbItem{
		int Pic;
		String Info;
		int fid,eid,maxch;
		BbItem(int aPic,String aInfo, int afid, int aeid){
			Pic = aPic;
			Info = aInfo;
			fid = afid;
			eid = aeid;
			maxch = 1;
		}
		BbItem(int aPic,String aInfo, int afid, int aeid, int amaxch){
			Pic = aPic;
			Info = aInfo;
			fid = afid;
			eid = aeid;
			maxch = amaxch;
		}
	}
	
	class BbListAdapter extends BaseAdapter{
		Context adaptercontext;
		LayoutInflater Inflater;
		ArrayList<BbItem> arSrc; 
		int layout; 
		
		public BbListAdapter(Context context,int alayout, ArrayList<BbItem> aarSrc){ 
			adaptercontext = context;
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		} 

		public int getCount() { 
			return arSrc.size(); 
		}

		public String getItem(int position) { 
			return arSrc.get(position).Info;
		}		
		public long getItemId(int position) { 
			return position; 
		}
		
		/**
		 * Reuses convertView when the list offers one and sets only the text of R.id.pbtext.
		 */
		public View getView(int position, View convertView, ViewGroup parent) { 
			if(convertView == null) 
				convertView = Inflater.inflate(layout,parent,false); 
		
			TextView txt = (TextView)convertView.findViewById(R.id.pbtext); 
			txt.setText(arSrc.get(position).Info); 
			return convertView; 
		}
	}
	
	/**
	 * Fetches one page per start: the loop ends after one pass because run_scanthread is cleared
	 * at its end, and while set that flag also holds back the timer's pings.
	 */
	class ScanThread extends Thread{
		public void run(){ 
			run_scanthread = true;
			int scantime = 0;
			Message msg;
			// Works on a copy so this thread never changes the list the adapter reads; the copy
			// replaces arbbList at the end.
			final ArrayList<BbItem> items = new ArrayList<BbItem>(arbbList);
			while(run_scanthread){
				
				ArrayList<Integer> channelPics = new ArrayList<Integer>(); 
				channelPics.add(R.drawable.ch1);
				channelPics.add(R.drawable.ch2);
				channelPics.add(R.drawable.ch3);
				channelPics.add(R.drawable.ch4);
				channelPics.add(R.drawable.ch5);
  				msg = listHandler.obtainMessage();
				msg.arg1 = LIST_START;
				listHandler.sendMessage(msg);
				// a "more" request drops the trailing "more" entry before fetching the next page
				if(madd_count==0)
					scantime = dataManager.getManagerSocket().bb_GetFirstRecList();
				else {
					// The last item is the more entry that was tapped, so it is removed before the
					// new rows go after it.
					items.remove(items.size()-1);
					scantime = dataManager.getManagerSocket().bb_GetNextRecList();
				}
				
				// A negative count is an error: on the first page the list becomes only the
				// no-data entry, on later pages the earlier rows stay without a more entry.
				if(scantime<0) {
					if(madd_count==0) {
						items.clear();
						BbItem bi = new BbItem(0, getText(R.string.Search_List_NoData).toString(), -2, -2);
						items.add(bi);
					}
					
					msg = listHandler.obtainMessage();
					msg.arg1 = LIST_ERROR;
					listHandler.sendMessage(msg);
				}else if (scantime != 0){
					
					// Indices continue from earlier pages: with madd_count 2 and scantime 30 this
					// reads records 100 to 129, and icons cycle through the five channel drawables
					// by i%5.
					for (int i=0+madd_count*50; i<madd_count*50+scantime ;i++){
						String dataText = getEventText(i);
						BbItem bi = new BbItem(channelPics.get(i%5), dataText, 
									dataManager.getManagerSocket().bb_GetRecfid(i),
									dataManager.getManagerSocket().bb_GetReceid(i), 
									dataManager.getManagerSocket().bb_GetRecmaxch(i) );
						items.add(bi);
					}
					
					// Only a full page of 50 adds a more entry; a shorter page ends the list.
					if(scantime == 50){
						BbItem bi = new BbItem(0, getText(R.string.Search_List_More).toString(), -1, -1);
						items.add(bi);
					}
					msg = listHandler.obtainMessage();
					msg.arg1 = LIST_FINISH;
					listHandler.sendMessage(msg);
					
				}else{
					msg = listHandler.obtainMessage();
					msg.arg1 = LIST_END;
					listHandler.sendMessage(msg);
				}
				// The shared list is replaced on the UI thread, where the adapter reads it.
				runOnUiThread(new Runnable() {
					public void run() {
						arbbList.clear();
						arbbList.addAll(items);
						BbAdapter.notifyDataSetChanged();
					}
				});
				m_list_update = true;
				// Clearing the flag ends the loop and lets a later more tap or ping go ahead.
				run_scanthread = false;
			}	
		}
	}
	
	/**
	 * Sends one ping off the UI thread so a timer tick never waits on the socket.
	 */
	class PingThread extends Thread{
		public void run(){
			run_pingthread = true;
			dataManager.getManagerSocket().sendPingCommand();
			run_pingthread = false;
		}
	}
	
	/**
	 * Builds row text as the record's data, three spaces and a localized label picked by the event
	 * id, e.g. id 2 gives the data then the impact label; an id outside -1 to 12 returns null.
	 */
	private String getEventText(int index){
		String dataText = null;
		switch(dataManager.getManagerSocket().bb_GetRecEventId(index)){	
			case 0:		
				 dataText = dataManager.getManagerSocket().bb_GetRecData(index)+ "   " + getText(R.string.Event_Normal);
				 break;				
			case 1: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) +	"   " + getText(R.string.Event_Emergency);
				break;
			case 2: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index)+	"   " + getText(R.string.Event_Impact);
				break;
			case 3: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index)+	"   " + getText(R.string.Event_OverSpeed);
				break;
			case 4: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + 	"   " + getText(R.string.Event_SuddenStop);
				break;
			case 5: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index)+	"   " + getText(R.string.Event_AccelateFast);
				break;
			case 6: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_ParkingModeEnter);
				break;
			case 7: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_ParkingModeLeave);
				break;
			case 8: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index)  + "   " + getText(R.string.Event_Motion);
				break;
			case 9: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_Parking);
				break;	
			case -1: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_Unknown);
				break;		
			case 10: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_WifiStart);
				break;
			case 11: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_WifiConnection);
				break;
			case 12: 
				dataText = dataManager.getManagerSocket().bb_GetRecData(index) + "   " + getText(R.string.Event_WifiEnd);
				break;
		}
		return dataText;
	}
	
	private void initlist(){
		listDialog = new ProgressDialog(context);
		listDialog.setMessage(getText(R.string.Search_List_Start));
		listDialog.setCancelable(true);
		
		// Created on the UI thread in onCreate, so the dialog and toast work for ScanThread's
		// messages runs there; msg.arg1 carries the state.
		listHandler = new Handler(new Handler.Callback(){
	        @Override
	        public boolean handleMessage(Message msg){
	        	switch(msg.arg1){
	        	case LIST_FINISH:
	        		if(listDialog != null){
		    			// dismiss can throw IllegalArgumentException once the dialog's window is
		    			// gone; that case is ignored.
		    			try{
		    			listDialog.dismiss();
		    			} catch(IllegalArgumentException e){}
		    		}	 
	        		break;
	        	case LIST_START:
	        		listDialog.show();
	        		break;
	        	case LIST_ERROR:
	        		if(listDialog != null){
		    			try{
		    			listDialog.dismiss();
		    			} catch(IllegalArgumentException e){}
		    		}
	        		Toast.makeText(context,R.string.Search_List_Error ,Toast.LENGTH_LONG).show();
	        		break;
	        	case LIST_END:
	        		if(listDialog != null){
		    			try{
		    			listDialog.dismiss();
		    			} catch(IllegalArgumentException e){}
		    		}
	        		Toast.makeText(context,R.string.Search_List_End ,Toast.LENGTH_LONG).show();
	        		break;
	        	}
	            // Returning false lets the Handler's own handleMessage run too, which does nothing
	            // here.
	            return false;
	        }
	    });
	}
}
