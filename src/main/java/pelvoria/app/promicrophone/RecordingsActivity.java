/*
 * Lists the files in the recordings directory, sorted by name, and plays one at a time in an
 * inline player panel. The activity owns the recordings list; the adapter displays that same list,
 * and the rename and delete dialogs edit it in place and then notify the adapter. The player field
 * holds at most one PlayerController, which wraps a MediaPlayer, audio focus and a progress timer.
 * Row taps either create that controller or load a new item into it, and its release() clears the
 * field. The same taps advance a rate-app counter in SharedPreferences, and interstitial ads are
 * shown after playback completes or the panel is closed.
 */
package pelvoria.app.promicrophone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingsActivity extends Activity
{
	RelativeLayout activityLayout=null;
	RelativeLayout playerLayout=null;
	ListView recordingsList=null;
	/**
	 * The adapter is built on this same list object, so any add or remove here shows on screen
	 * after notifyDataSetChanged.
	 */
	ArrayList<RecordingItem> recordings = new ArrayList<RecordingItem>();
	RecordingsAdapter adapter=null;
	Activity activity = null;
	/**
	 * Null while no controller exists. It is set by the row click handlers and cleared by
	 * PlayerController.release(). Rename and delete check it to refuse changes to the file
	 * currently loaded.
	 */
	PlayerController player = null;
	SharedPreferences prefs = null;
	AdView adView = null;
	InterstitialAd interstitialAd = null;
	
	/**
	 * Rebuilds recordings from a fresh listing of MainActivity.recordsDir, with one item per file,
	 * then sorts them by name.
	 */
	private void loadRecordings()
	{
		File f_dir = new File(MainActivity.recordsDir);
		 
        /* List Files of Directory */
        final File[] files = f_dir.listFiles();
        
        // listFiles gives null when the path is not a readable directory. Returning before clear()
        // leaves the current list as it was.
        if(files == null) return;
        
        recordings.clear();
        
        for (int i = 0; i < files.length; i++)
        { 
        	// Integer division truncates the size, so 2047 bytes shows as 1 Kb and any file under
        	// 1024 bytes shows as 0 Kb.
        	int sizeKb = Integer.parseInt(String.valueOf(files[i].length()/1024));
        	RecordingItem newItem = new RecordingItem(files[i].getName(), files[i].getAbsolutePath(), sizeKb); 
        	recordings.add(newItem);
        }
        
        // The sort ignores case, so "a.3gp" and "B.3gp" sort as a, B rather than by character
        // code.
        Collections.sort(recordings, new NameComparator());
	}
	
	/**
	 * Called once from onCreate and again from onAdClosed, so a new interstitial starts loading
	 * each time one is dismissed. Callers show it only after checking isLoaded().
	 */
	private void requestAd()
	{
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice("0DA78C6D9BC2DD2C7047CDC80C189598")
		        .build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * The row click handlers show this dialog once "key.navigate.user.to.rate" reaches 5. Rate
	 * stores 1000, which is neither below 5 nor equal to 5, so the prompt never returns. Cancel
	 * stores 0, so five more taps are needed before it shows again. The dialog cannot be
	 * cancelled, so one of these two buttons must be chosen.
	 */
	public void showRateDialog()
	{
		final SharedPreferences.Editor editor = prefs.edit();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.string_rate_app_dialog_message));
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getResources().getString(R.string.string_rate_app_dialog_rate), new DialogInterface.OnClickListener()
		{
		       public void onClick(DialogInterface dialog, int id)
		       {		    	   
		    	    Intent intent = new Intent(Intent.ACTION_VIEW);
		    	    // This opens the store listing for this package. If no app handles the market
		    	    // scheme, startActivity throws; the exception is only logged, and the counter
		    	    // is still set to 1000.
		    	    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	   
		           try
		    	   {
		    	        startActivity(intent);
		    	   }
		    	   catch (Exception e)
		    	   {
		    		   AppLog.logWithTag("alex","error launch activiy rate app " + e.toString());      
		    	   }
		           editor.putInt("key.navigate.user.to.rate", 1000);
		           editor.commit();
		           dialog.dismiss();
		       }
		});
		
		builder.setNegativeButton(activity.getResources().getString(R.string.string_rate_app_dialog_cancel), new DialogInterface.OnClickListener()
		{
		       public void onClick(DialogInterface dialog, int id)
		       {		    	   
		    	   editor.putInt("key.navigate.user.to.rate", 0);
		    	   editor.commit();
		           dialog.dismiss();
		       }
		});
		
		builder.create().show(); 
	}
	
	/**
	 * Prefills the base name only. The extension is re-added on confirm, so the user cannot change
	 * it through this dialog.
	 */
	public void showRenameDialog(final RecordingItem item)
	{
		 View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
		 final EditText renameTextView = (EditText) dialogView.findViewById(R.id.text_rename);
		 renameTextView.setText(item.getBaseName());
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 
		 builder.setTitle(activity.getResources().getString(R.string.rename_file_dialog_title));
		 builder.setView(dialogView);
		 builder.setCancelable(true);
		 
		//set the first button "Rename"
		builder.setPositiveButton(activity.getResources().getString(R.string.rename_file_dialog_rename), new DialogInterface.OnClickListener()
		{
		       public void onClick(DialogInterface dialog, int id)
		       {		    	   
		    	   // The check compares by path. A file loaded in the player is refused even when
		    	   // paused, because the controller exists until it is released.
		    	   if(player != null)
		    	   {
		    		   if(player.getItem().getPath().equals(item.getPath()))
		    		   {
		    			   Toast.makeText(activity, activity.getResources().getString(R.string.string_file_is_playing), Toast.LENGTH_LONG).show();
		    			   return;
		    		   }
		    	   }
		    		   
		    	   // The name is read back from the dialog's own view, which is the same EditText
		    	   // inflated above.
		    	   String newRecordingName = ((EditText) ((Dialog) dialog).findViewById(R.id.text_rename)).getText().toString();
		    	   
		    	   // Spaces are stripped before the test, so "   " becomes "" and is rejected.
		    	   // Other whitespace such as tabs is not stripped.
		    	   if(newRecordingName.replaceAll(" ", "").equals(""))
		    	   {
		    		   Toast.makeText(activity, activity.getResources().getString(R.string.rename_file_dialog_invalid_name), Toast.LENGTH_SHORT).show();
		    		   return;
		    	   }
		    	   		 
		    	   // recordsDir is joined with no separator here, so it is expected to end with
		    	   // one. The original extension, if any, is kept; the user types only the base name.
		    	   File file = new File(MainActivity.recordsDir + (newRecordingName + (item.getExtension() == null ? "" : "." + item.getExtension())));
		    	   
		    	   // An existing target name is refused, so the rename never overwrites another
		    	   // recording.
		    	   if(file.exists())
		    	   {
		    		   Toast.makeText(activity, activity.getResources().getString(R.string.rename_file_dialog_name_existed), Toast.LENGTH_SHORT).show();
		    		   return;
		    	   }
				   
				   File oldFile = new File(item.getPath());
				   
				   // If the source file has disappeared, the dialog closes with no message and the
				   // list is left unchanged.
				   if(!oldFile.exists()) return;
				   
				   if(!oldFile.renameTo(file))
				   {
					   Toast.makeText(activity, activity.getResources().getString(R.string.rename_file_dialog_failed), Toast.LENGTH_SHORT).show();
					   return;
				   }
				  
				   // The first entry with the old file name is replaced by a new item at index 0,
				   // so the renamed recording jumps to the top. The size is carried over rather
				   // than read again from disk.
				   for(int i=0; i< recordings.size(); i++)
				   {
					   if( (recordings.get(i).getFileName().equals(item.getFileName())))
					   {
						   recordings.remove(i);
						   recordings.add(0, new RecordingItem(file.getName(), file.getAbsolutePath(), item.getSizeKb()));
						   adapter.notifyDataSetChanged();
						   break;
					   }
				   }
		       }
		   
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Confirms deletion by file name. It refuses the file loaded in the player, for the same
	 * reason as rename.
	 */
	public void showDeleteDialog(final RecordingItem item)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 
		 builder.setTitle(activity.getResources().getString(R.string.delete_file_dialog_title));
		 builder.setMessage(activity.getResources().getString(R.string.delete_file_dialog_message) + " " + item.getFileName());	 
		 
		 builder.setCancelable(true);
		 
		//set the first button "Delete"
		builder.setPositiveButton(activity.getResources().getString(R.string.delete_file_dialog_delete), new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int id)
			{		    	   
				if(player != null)
				{
					if(player.getItem().getPath().equals(item.getPath()))
					{
						Toast.makeText(activity, activity.getResources().getString(R.string.string_file_is_playing), Toast.LENGTH_LONG).show();
						return;
					}
				}
		    		   
		    	File file = new File(item.getPath());

		    	// When the file is already gone, deletion is skipped but the entry is still
		    	// removed below, so stale entries can be cleared this way.
		    	if(file.exists())
		    	{
		    		if(!file.delete())
		    		{
		    			Toast.makeText(activity, activity.getResources().getString(R.string.delete_file_dialog_failed), Toast.LENGTH_SHORT).show();
		    			return;
		    		}
		    	}
		    	  
		    	 // Only the first entry whose file name matches is removed.
		    	 for(int i=0; i< recordings.size(); i++)
				 {
					  if( (recordings.get(i).getFileName().equals(item.getFileName())))
					  {
						  recordings.remove(i);
						  adapter.notifyDataSetChanged();
						  break;
					  }
				 }  
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Exit needs two back presses within 3000 ms. The first press time is stored in preferences,
	 * not in a field, so it survives recreation of the activity.
	 */
	@Override 
	public void onBackPressed()
	{	
		long time = prefs.getLong("recordings.player.backpress.time", 0);
		
		Editor editor = prefs.edit();

		// For example, a first press at t stores t. A press at t+2500 is under 3000, so the
		// activity exits. A press at t+3500 shows the hint again and stores t+3500 as the new
		// first press.
		if(new Date().getTime() - time < 3000)
		{				
			// Resetting to 0 means the next visit again needs two presses, even if it comes within
			// 3 s.
			editor.putLong("recordings.player.backpress.time", 0);
			editor.commit();
			super.onBackPressed();
		}
		else
		{
			Toast.makeText(this, this.getResources().getString(R.string.string_press_again_to_exit), Toast.LENGTH_SHORT).show();
			editor.putLong("recordings.player.backpress.time", new Date().getTime());
			editor.commit();
		}	
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        
        activity = this;

        // Default shared preferences hold the back-press time, the repeat option and the rate
        // counter used across this class.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        

		// Look up the AdView as a resource and load a request.
	    adView = (AdView)this.findViewById(R.id.adView_microphoneapp_recordings);
	    
	    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("0DA78C6D9BC2DD2C7047CDC80C189598")
        .build();
		// Start loading the ad in the background.
	    adView.loadAd(adRequest);

	    // The interstitial uses a string resource for its unit id. The listener below reloads it
	    // after each close.
	    interstitialAd = new InterstitialAd(activity);
	    interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_interestial_recordings_listen));
	    // Set the AdListener.
	    interstitialAd.setAdListener(new AdListener()
	    {
		   @Override
		   public void onAdClosed()
		   {
			   AppLog.log("onAdClosed");
			   requestAd();
		   }
	    });

	    requestAd();
	    
        activityLayout = (RelativeLayout) findViewById(R.id.activity_recordings);
        playerLayout = (RelativeLayout) findViewById(R.id.relativelayout_record_player);
    	recordingsList = (ListView) findViewById(R.id.listview_recordings);
        
    	// The list is filled and sorted before the adapter exists, so the first draw already shows
    	// sorted data.
    	loadRecordings();
        
        // The "top" extra names one file to be moved to the head of the sorted list. A missing
        // extra or an unmatched name leaves the sort order as it is.
        String recordedFileName = getIntent().getStringExtra("top");
        
        if(recordedFileName != null)
    	{
    		for(int i=0; i < recordings.size(); i++)
    		{
    			if(recordings.get(i).getFileName().equals(recordedFileName))
    			{
    				RecordingItem item = recordings.get(i);
    				recordings.remove(i);
    				recordings.add(0, item);
    				AppLog.logWithTag("MICROPHONEPRO", "found top record " + recordedFileName);
    				break;
    			}
    		}
    	}
        
		// The adapter receives the activity's list itself. Dialogs and onNewIntent change that
		// list and then call notifyDataSetChanged.
		adapter = new RecordingsAdapter(activity, R.layout.layout_recordings_item, recordings);
		
		//Set empty view for listview
		recordingsList.setEmptyView(findViewById(R.id.tv_empty_list));
		
		recordingsList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy()
    {
        AppLog.log("RecordingsActivity:onDestroy");      
    	// Releasing here frees the MediaPlayer, abandons audio focus and stops the timer thread if
    	// the player was open when the activity ends.
    	if(player != null) player.release();
        super.onDestroy();
    }
    
    /**
     * Orders items by full file name, ignoring case. Extension text takes part in the comparison.
     */
    private class NameComparator implements java.util.Comparator<RecordingItem>
    {
    	   public int compareNames(RecordingItem item1, RecordingItem item2)
    	   {
    	      return item1.getFileName().compareToIgnoreCase(item2.getFileName());
    	   }

    	   @Override
    	   public int compare(RecordingItem item1, RecordingItem item2)
	       {
			   return compareNames(item1, item2);
		   }
    }
    
    /**
     * Holds one file's name, absolute path and size in Kb. The base name and extension are split
     * once, in the constructor.
     */
    class RecordingItem
    {
    	private String fileName=null,  extension=null,  baseName=null, path=null;
    	private int sizeKb=0;
    	
    	public RecordingItem(String fileName, String path, int sizeKb)
    	{
    		// With a null name, every string field stays null and the size stays 0.
    		if(fileName==null) return;
    		
    		this.fileName=fileName;
    		this.path=path;
    		this.sizeKb=sizeKb;
    		
    		// The split uses the last dot, so "rec.1.mp3" gives extension "mp3" and base name
    		// "rec.1". A name without a dot has no extension and is its own base name.
    		int indexLastDot=fileName.lastIndexOf(".");
    		
    		this.extension=(indexLastDot < 0) ? null : fileName.substring(indexLastDot+1, fileName.length());
    		this.baseName=(indexLastDot < 0) ? fileName : fileName.substring(0, indexLastDot);
    		AppLog.log("mFileFormat: " + extension);
    		
    		AppLog.log("Only name: " + baseName);
    	}
    	
    	public String getFileName()
    	{
    		return fileName;
    	}
    	
    	public String getBaseName()
    	{
    		return baseName;
    	}
    	
    	public String getExtension()
    	{
    		return extension;
    	}
    	
    	public String getPath()
    	{
    		return path;
    	}
    	
    	public int getSizeKb()
    	{
    		return sizeKb;
    	}
    }
    
    /**
     * Drives the single player panel. It looks up the panel's views from the activity layout, so
     * only one controller should exist, as the player field keeps it. Construction prepares and,
     * with focus granted, starts playback. loadItem swaps the file in the same MediaPlayer, and
     * release tears everything down.
     */
    class PlayerController
    {
    	RecordingItem item=null;
    	AudioManager audioManager = null;
		AudioManager.OnAudioFocusChangeListener focusListener = null;
    	MediaPlayer mediaPlayer=null;
    	ImageButton playPauseButton=null, exitButton=null;
    	Timer progressTimer=null;
		TimerTask progressTask=null;
    	TextView nameView=null;
    	SeekBar seekBar=null;
    	TextView currentPosView=null, locationView=null, totalLengthView=null;
    	ImageView repeatButton=null;
		Context context=null;
    	/**
    	 * True only while the user drags the seek bar, between start and stop tracking. During
    	 * that time the timer skips its updates and progress changes seek the player.
    	 */
    	private boolean seeking=false;
    	/**
    	 * Set true only as the constructor's last step. A failed prepare returns before it, and
    	 * callers then release the controller.
    	 */
    	private boolean ready=false;
    	
    	public PlayerController(Context context, RecordingItem recording)
    	{
    		this.context=context;
    		ready=false;
    		this.item=recording;
    		playPauseButton=(ImageButton) findViewById(R.id.btn_record_player_play_pause);
    		exitButton=(ImageButton) findViewById(R.id.btn_record_player_exit);
    		nameView=(TextView) findViewById(R.id.tv_record_player_record_name);
    		seekBar=(SeekBar) findViewById(R.id.seekbar_record_player);
    		locationView=(TextView) findViewById(R.id.tv_record_file_location);
    		currentPosView=(TextView) findViewById(R.id.tv_record_player_current_pos);
    		totalLengthView=(TextView) findViewById(R.id.tv_record_player_total_length);
    		repeatButton=(ImageView) findViewById(R.id.imageview_repeat_setting);
    		
    		// This value is read once and used for the initial icon and looping. Later toggles
    		// read the preference again.
    		final boolean repeatOption = prefs.getBoolean("repeat.option.key", false);
    		
    		// Only the "on" icon is set here. When repeat is off, the image view keeps whatever
    		// drawable it already has.
    		if(repeatOption)
    		{
    			repeatButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_repeat_ok, null));
    		}
    		
    		repeatButton.setOnClickListener(new OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					Editor editor = prefs.edit();
					
		    		// The toggle reads the stored value rather than repeatOption, so each click
		    		// flips the current setting even after earlier clicks.
		    		if(!prefs.getBoolean("repeat.option.key", false))
		    		{
		    			editor.putBoolean("repeat.option.key", true);
		    			editor.commit();	
		    			
		    			repeatButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_repeat_ok, null));
		    			
		    			try
		    			{	
		    				// Looping is applied to the live player immediately. Any exception
		    				// from the player is logged, and the preference change still stands.
		    				mediaPlayer.setLooping(true);
		    			}
		    			catch (Exception e)
		    			{
		    				AppLog.logWithTag("MICROPHONEPRO", e.toString());
		    			}
		    		}
		    		else
		    		{	
		    			editor.putBoolean("repeat.option.key", false);
		    			editor.commit();
		    	    		
		    			repeatButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_repeat_not, null));
			    		
		    			try
		    			{	
		    				mediaPlayer.setLooping(false);
		    			}
		    			catch (Exception e)
		    			{
		    				AppLog.logWithTag("MICROPHONEPRO", e.toString());
		    			}
		    		}
				}		
    		});
			
    		nameView.setText(this.item.getFileName());    		
    		// The displayed location uses a fixed prefix plus the file name; it is not built from
    		// MainActivity.recordsDir.
    		locationView.setText("/MicrophonePro/records/" + this.item.getFileName());
    		
    		try
			{     			
				// Focus is requested on STREAM_MUSIC before any start, both here and in the play
				// handler.
				audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);		
				focusListener =  new AudioManager.OnAudioFocusChangeListener()
				{
					@Override
					public void onAudioFocusChange(int focusChange)
					{			
						// All three loss kinds pause playback and show the play icon. A later
						// AUDIOFOCUS_GAIN only logs, so playback is not resumed by itself.
						switch (focusChange)
						{
							case AudioManager.AUDIOFOCUS_LOSS:
							{
								AppLog.log("onAudioFocusChange:AUDIOFOCUS_LOSS");
						    	try
						    	{
						    		mediaPlayer.pause();
									playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));
								}
						   		catch (Exception e)
						   		{
						   			AppLog.log(e.toString());
						   		}
							}
							break;
							
							case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							{
								AppLog.log("onAudioFocusChange:AUDIOFOCUS_LOSS_TRANSIENT");
						    	try
						    	{
						    		mediaPlayer.pause();
									playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));
								}
						   		catch (Exception e)
						   		{
						   			AppLog.log(e.toString());
						   		}
							}
							break;
							
							case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							{
								AppLog.log("onAudioFocusChange:AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
						    	try
						    	{
						    		mediaPlayer.pause();
									playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));
								}
						   		catch (Exception e)
						   		{
						   			AppLog.log(e.toString());
						   		}
							}
							break;
							
							case AudioManager.AUDIOFOCUS_GAIN:
							{
								AppLog.log("onAudioFocusChange:AUDIOFOCUS_GAIN");
							}
							break;
						}
					}	
				};
				
			    mediaPlayer = new MediaPlayer();
			    // setDataSource and prepare run inside the same try block, so an unreadable or
			    // unsupported file ends in the catch block below.
			    mediaPlayer.setDataSource(this.item.getPath());
			    mediaPlayer.setLooping(repeatOption);
			    
			    mediaPlayer.setOnCompletionListener(new OnCompletionListener()
			    {

					@Override
					public void onCompletion(MediaPlayer mp)
					{
						AppLog.log("onCompletion");
						boolean repeatOpt = prefs.getBoolean("repeat.option.key", false);
						
						// With repeat off, the player pauses and rewinds to 0, so the next play
						// tap starts from the beginning. The progress timer keeps running and
						// shows 00:00.
						if(!repeatOpt)
						{
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
							playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play, null));
						}
						 
						// The ad is shown only when one has loaded and the activity window has
						// focus. Both conditions must hold.
						if 
						(
								interstitialAd.isLoaded() 
								&& activity.hasWindowFocus()
						)
						{
					   		interstitialAd.show();
						}
					}
			    });
			    
			    // prepare() is synchronous, so getDuration below is valid once it returns.
			    mediaPlayer.prepare();
			}
			catch (Exception e)
			{
				// Returning here leaves ready false and skips the listener setup. The row click
				// handler sees isReady() false and releases this controller.
				AppLog.logWithTag("MICROPHONEPRO", e.toString());
				Toast.makeText(activity, activity.getResources().getString(R.string.record_player_not_support_format), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// getDuration is in milliseconds. For example, 125400 ms / 1000 gives 125 s, which
			// formatElapsedTime shows as "02:05".
			long totalLengthS = mediaPlayer.getDuration()/1000;
			
			totalLengthView.setText(DateUtils.formatElapsedTime(totalLengthS));
			
			playPauseButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Starting playback always requests focus first. Pausing needs no focus call.
					if(!mediaPlayer.isPlaying())
					{
						// Without an AudioManager, the play tap does nothing.
						if(audioManager == null) return;
						if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
								!= AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
						{
							playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));
							return;
						}
					   	
						try
						{						
							// Any previous timer is cancelled before a new one is made, so
							// repeated play taps never leave two timers updating the views.
							if(progressTimer != null && progressTask != null)
							{
								progressTask.cancel();
						        progressTimer.cancel();
						          
						        progressTask=null;
						        progressTimer=null;
							}
							    							    			
							// Timer runs its tasks on its own thread, so each tick posts the view
							// updates to the UI thread. Ticks come every 100 ms with no initial
							// delay.
							progressTimer = new Timer();					   
							progressTask = new TimerTask()
							{				
								@Override
								public void run()
								{	 
									 runOnUiThread(new Runnable()
								     {
										@Override
										public void run()
										{
											// Ticks are skipped while dragging, so the timer does
											// not pull the thumb back during the user's drag.
											if(!seeking)
											{
												try
												{
													long lengthS=mediaPlayer.getCurrentPosition()/1000;
													currentPosView.setText(DateUtils.formatElapsedTime(lengthS));
													// Progress is set in milliseconds, the same unit as
													// the seek bar's max.
													seekBar.setProgress(mediaPlayer.getCurrentPosition());
												}
												catch (Exception e)
												{
													e.printStackTrace();
													AppLog.log(e.toString());
												}
											}
										}	
								     });
								}
							};
							
							mediaPlayer.start();
							progressTimer.scheduleAtFixedRate(progressTask, 0, 100);
							playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_pause));
						}
						catch (Exception e)
						{
							AppLog.log(e.toString());
						}						
					}
					else
					{
						try
						{
							mediaPlayer.pause();
							playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));	
						}
						catch (Exception e)
						{
							AppLog.log(e.toString());
						}
					}
				}
			});	
		
			// Closing releases the player and hides the panel, then shows an interstitial if one
			// has loaded.
			exitButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					release();
					playerLayout.setVisibility(View.GONE);   
					
					if(interstitialAd.isLoaded())
					{
						interstitialAd.show();
					}
				}
			});

			// Max is the duration in ms, so each progress step is one millisecond of audio.
			seekBar.setMax(mediaPlayer.getDuration()); //in millisecond
			seeking=false;

			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{			
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{			
					// Only progress changes made while dragging seek the player. Timer updates
					// happen while seeking is false, so they never cause a seek back into the
					// player.
					if(seeking)
					{
						mediaPlayer.seekTo(progress);
						// For example, progress 125400 becomes 125 s and is shown as "02:05".
						long lengthS=progress/1000;
						currentPosView.setText(DateUtils.formatElapsedTime(lengthS));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					seeking=true;
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					seeking=false;
				}				
			});
			
    		// Playback starts automatically when the controller is built, if focus is granted.
    		// Otherwise the panel opens paused with the play icon.
    		if (audioManager != null)
    		{
	    		if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) 
	    				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
	    		{
	    			try
	    			{
		    			if(progressTimer != null && progressTask != null)
						{
							progressTask.cancel();
					        progressTimer.cancel();
					          
					        progressTask=null;
					        progressTimer=null;
						}
					    							    			
						progressTimer = new Timer();					   
						progressTask = new TimerTask()
						{				
							@Override
							public void run()
							{	 
								 activity.runOnUiThread(new Runnable()
							     {
										@Override
										public void run()
										{
											if(!seeking)
											{
												try
												{
													long lengthS=mediaPlayer.getCurrentPosition()/1000;
													currentPosView.setText(DateUtils.formatElapsedTime(lengthS));
													seekBar.setProgress(mediaPlayer.getCurrentPosition());
												}
												catch (Exception e)
												{
													e.printStackTrace();
													AppLog.log(e.toString());
												}
											}
										}	
							     });
							}
						};
						
						mediaPlayer.start();
						progressTimer.scheduleAtFixedRate(progressTask, 0, 100);
						playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_pause));
	    			}
	    			catch (Exception e)
	    			{
	    				AppLog.log(e.toString());
	    			}
	            }
	    		else
	    		{
	    			playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));
	    		}
    		}
    		
    		// Reached only when prepare succeeded, even if focus was denied.
    		ready=true;
    	}
    	
    	/**
    	 * Reuses the existing MediaPlayer for another recording and starts it if focus is granted.
    	 * A recording that fails to prepare releases the controller.
    	 */
    	public void loadItem(RecordingItem recording)
    	{
    		// The item is replaced before preparing, so getItem reports the new recording even if
    		// the load then fails.
    		this.item=recording;
    		
    		try
    		{
    			final boolean repeatOption = prefs.getBoolean("repeat.option.key", false);
				// reset() returns the player to its idle state, which setDataSource requires
				// before a new source can be set.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(recording.getPath());
	    		// The repeat preference is read again for each load, so a toggle made while
	    		// another file played carries over.
	    		mediaPlayer.setLooping(repeatOption);
				mediaPlayer.setOnCompletionListener(new OnCompletionListener()
			    {

					@Override
					public void onCompletion(MediaPlayer mp)
					{
						AppLog.log("onCompletion");
						boolean repeatOpt = prefs.getBoolean("repeat.option.key", false);
						
						if(!repeatOpt)
						{
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
							playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play, null));
						}
						
						if 
						(
								interstitialAd.isLoaded() 
								&& activity.hasWindowFocus()
						)
						{
			    			interstitialAd.show();
						}
					}
			    });
				mediaPlayer.prepare();
				// The duration label, seek bar max and name labels are all refreshed for the new
				// file. The current-position text is left for the timer's next tick.
				long totalLengthS = mediaPlayer.getDuration()/1000;
				totalLengthView.setText(DateUtils.formatElapsedTime(totalLengthS));
				seekBar.setMax(mediaPlayer.getDuration()); //in millisecond
				nameView.setText(recording.getFileName());
				
				locationView.setText("/MicrophonePro/records/" + recording.getFileName());
			}
    		catch (Exception e)
    		{
				e.printStackTrace();
				// As when a new controller fails to prepare: the player is released and the
				// panel closes.
				Toast.makeText(activity, activity.getResources().getString(R.string.record_player_not_support_format), Toast.LENGTH_SHORT).show();
				release();
				return;
			}			
			
    		// This block repeats the constructor's start sequence: request focus, restart the
    		// timer, start, then show the pause icon.
    		if(audioManager != null  )
    		{
    			if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) 
    					== AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    			{
    				try
    				{
		    			if(progressTimer != null && progressTask != null)
						{
							progressTask.cancel();
					        progressTimer.cancel();  
					        progressTask=null;
					        progressTimer=null;
						}
							    			
						progressTimer = new Timer();					   
						progressTask = new TimerTask()
						{				
							@Override
							public void run()
							{	 
								 activity.runOnUiThread(new Runnable()
							     {
									@Override
									public void run()
									{
										if(!seeking)
										{
											try
											{
												long lengthS=mediaPlayer.getCurrentPosition()/1000;
												currentPosView.setText(DateUtils.formatElapsedTime(lengthS));
												seekBar.setProgress(mediaPlayer.getCurrentPosition());
											}
											catch (Exception e)
											{
												e.printStackTrace();
												AppLog.log(e.toString());
											}
										}
									}	
							     });
							}
						};
						
						mediaPlayer.start();
						progressTimer.scheduleAtFixedRate(progressTask, 0, 100);
						playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_pause));
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					AppLog.log(e.toString());
    				}
                }
    			else
    			{
    				playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_player_play));
    			}
    		}
    	}
    	
    	/**
    	 * Callers check this right after construction to tell whether prepare succeeded.
    	 */
    	public boolean isReady()
    	{
    		return ready;
    	}
    	
    	/**
    	 * Frees the MediaPlayer, gives up audio focus, clears the activity's player field and
    	 * stops the progress timer. All steps share one try block.
    	 */
    	public void release()
    	{
    		try
    		{
				mediaPlayer.release();
				
				if(audioManager != null)
				{
					audioManager.abandonAudioFocus(focusListener);
				}
				
				// With the field cleared, the next row tap builds a new controller, and rename or
				// delete are no longer refused for this file.
				player = null;

	    		if(progressTask != null && progressTimer != null)
		    	{
			    	progressTask.cancel();
			        progressTimer.cancel();
			          
			        progressTask=null;
			        progressTimer=null;
		    	}
				
	    		AppLog.logWithTag("MICROPHONEPRO", "release player resource");
			}
    		catch (Exception e)
    		{
				e.printStackTrace();
			}
    	}
    	
    	public RecordingItem getItem()
    	{
    		return item;
    	}
    }
    
    /**
     * Binds each row of the shared recordings list. Each row has three tap targets that open the
     * player and a long press that renames.
     */
    private class RecordingsAdapter extends ArrayAdapter<RecordingItem>
    {

		public RecordingsAdapter(Context context, int resource, ArrayList<RecordingItem> items)
		{
			super(context, resource, items);
		}
		
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent)
    	{    		
    		// Recycled rows are reused. Listeners are set again on every bind, so each one
    		// captures the row's current position.
    		if (convertView == null)
    		{
    			convertView = activity.getLayoutInflater().inflate(R.layout.layout_recordings_item, parent, false);
    		}
    		
    		TextView nameView=(TextView) convertView.findViewById(R.id.tv_recording_name);
    		TextView sizeView=(TextView) convertView.findViewById(R.id.tv_recording_size);
    		ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete_recorded);
    		ImageView playIcon = (ImageView) convertView.findViewById(R.id.imageivew_recorded_item_play_icon);
    		
    		nameView.setText(recordings.get(position).getFileName());
    		sizeView.setText(recordings.get(position).getSizeKb() + " Kb");
    		 
    		nameView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		    		Editor editor = prefs.edit();
		    		// The counter goes up by one per tap while below 5. Taps 1 to 5 raise it from
		    		// 0 to 5, and the sixth tap finds 5 and shows the rate dialog. At 1000, after
		    		// Rate, nothing happens.
		    		int navigate_user_to_rate = prefs.getInt("key.navigate.user.to.rate", 0);
		    		
		    		if( navigate_user_to_rate < 5)
		    		{
		    			navigate_user_to_rate++;
		    			editor.putInt("key.navigate.user.to.rate", navigate_user_to_rate);
		    			editor.commit();
		    		}
		    		else if(navigate_user_to_rate == 5)
		    		{
		    			showRateDialog();
		    		}
		    		
		    		// An existing controller swaps in the new file. Otherwise a new controller is
		    		// built, and a failed one is released at once.
		    		if(player != null)
		    		{
			    		player.loadItem(recordings.get(position));
		    		}
		    		else
		    		{
		    			player = new PlayerController(activity, recordings.get(position));
		    			
		    			// A controller whose file failed to prepare is released, clearing player; the panel stays hidden.
		    			if(!player.isReady()) { player.release(); return; }
		    		}
		    		// If loadItem failed, release() has set player to null, so the panel is
		    		// hidden. Otherwise the panel is shown.
		    		playerLayout.setVisibility((player != null) ? View.VISIBLE : View.GONE);   
				}
    		});
			
    		// A long press on the name opens the rename dialog and consumes the event, so the
    		// click handler does not also run.
    		nameView.setOnLongClickListener(new OnLongClickListener()
    		{
    			@Override
    			public boolean onLongClick(View v)
    			{ 				
    				showRenameDialog(recordings.get(position));
    				return true;
    			}
    		});
			
    		deleteButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDeleteDialog(recordings.get(position));
				}
    		});
    		
    		// A tap anywhere on the row does the same as a tap on the name, including advancing
    		// the rate counter.
    		convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		    		Editor editor = prefs.edit();
		    		int navigate_user_to_rate = prefs.getInt("key.navigate.user.to.rate", 0);
		    		
		    		if( navigate_user_to_rate < 5)
		    		{
		    			navigate_user_to_rate++;
		    			editor.putInt("key.navigate.user.to.rate", navigate_user_to_rate);
		    			editor.commit();
		    		}
		    		else if(navigate_user_to_rate == 5)
		    		{
		    			showRateDialog();
		    		}
		    		
		    		if(player != null)
		    		{
			    		player.loadItem(recordings.get(position));
		    		}
		    		else
		    		{
		    			player = new PlayerController(activity, recordings.get(position));
		    			
		    			if(!player.isReady()) { player.release(); return; }
		    		}
		    		playerLayout.setVisibility((player != null) ? View.VISIBLE : View.GONE);   
				}
    		});
    		
    		// The play icon repeats the same counter and player logic as the row and name taps.
    		playIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		    		Editor editor = prefs.edit();
		    		int navigate_user_to_rate = prefs.getInt("key.navigate.user.to.rate", 0);
		    		
		    		if( navigate_user_to_rate < 5)
		    		{
		    			navigate_user_to_rate++;
		    			editor.putInt("key.navigate.user.to.rate", navigate_user_to_rate);
		    			editor.commit();
		    		}
		    		else if(navigate_user_to_rate == 5)
		    		{
		    			showRateDialog();
		    		}
		    		
		    		if(player != null)
		    		{
			    		player.loadItem(recordings.get(position));
		    		}
		    		else
		    		{
		    			player = new PlayerController(activity, recordings.get(position));
		    			
		    			if(!player.isReady()) { player.release(); return; }
		    		}
		    		playerLayout.setVisibility((player != null) ? View.VISIBLE : View.GONE);   
				}
    		});
    		
    		return convertView;
  		}
    }

    
	/**
	 * Reloads the list from disk when the activity is brought back with a new intent. The list is
	 * re-sorted by name, and the "top" extra is not applied here.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		AppLog.log("onNewIntent");
		// A null adapter means onCreate has not finished building the list, so there is nothing to
		// refresh yet.
		if( (adapter != null) )			
		{
			loadRecordings();
			adapter.notifyDataSetChanged();
		}
	}       
}
