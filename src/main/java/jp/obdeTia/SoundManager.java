/*
 * Plays music through one looping MediaPlayer per caller id and short effects through one shared
 * SoundPool. The id routes each call: an id with a loaded player counts as music, and any other id
 * is treated as an effect. initialize must run first, because it creates every map and list and
 * reads the saved on/off flags. loadBgm and loadSe then register ids for play, loop, stop and
 * setVolume. pause and resume bracket the app's background time, and the busy flag makes playBgm
 * and stopBgm ignore calls while pause, resume or release walk the players.
 */
package jp.obdeTia;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SoundManager implements MediaPlayer.OnCompletionListener {
	private GameManager game;
	private SoundPool soundPool;

	/**
	 * Players started by playBgm and not stopped since; pause and resume walk this list, and
	 * stopBgm removes a player from it.
	 */
	ArrayList activePlayers;
	/**
	 * Both are keyed by caller id: players holds the MediaPlayer and volumes its remembered volume
	 * in percent, which loadBgm sets to 100.
	 */
	HashMap players;
	HashMap volumes;

	/**
	 * Parallel lists: loopPlaying.get(i) says whether the effect with caller id loopIds.get(i)
	 * should be sounding; loop adds entries and nothing removes them.
	 */
	ArrayList loopIds;
	ArrayList loopPlaying;

	/**
	 * soundIds maps caller id to SoundPool sound id, while streamIds is keyed by that sound id,
	 * not the caller id, and holds its newest stream id.
	 */
	HashMap soundIds;
	HashMap streamIds;

	boolean paused;
	boolean busy = false;

	public boolean bgmEnabled = true;
	public boolean seEnabled = true;

	/**
	 * Unmuting divides the remembered percent by 100, e.g. 80 gives 0.8 on both channels.
	 */
	private void setMuted(boolean muted){
		Set ids = players.keySet();
		Iterator iterator = ids.iterator();
		while(iterator.hasNext()){
			Object id = iterator.next();
			MediaPlayer player = (MediaPlayer)players.get(id);
			if(player != null){
				if(muted){
					player.setVolume(0, 0);
				}else{
					float volume = (Float)volumes.get(id);
					player.setVolume(volume / 100.0f, volume / 100.0f);
				}
			}
		}
	}

	/**
	 * Volume is a percent. A registered loop first stops its previous stream so repeated calls
	 * don't stack, then plays with loop count -1 (endless) and is marked playing; other effects
	 * play once. Either way streamIds keeps only the newest stream, so stop and setVolume reach
	 * just that one.
	 */
	private void playSe(float volume, int id){
		if(seEnabled){
			Integer soundId = (Integer)soundIds.get(id);
			if(soundId != null){
				if(loopIds.contains(id)){
					Integer streamId = (Integer)streamIds.get(soundId);
					if(streamId != null){
						soundPool.stop(streamId);
					}
					streamIds.put(soundId, soundPool.play(soundId, volume / 100.0f, volume / 100.0f, 0, -1, 1));
					loopPlaying.set(loopIds.indexOf(id), true);
				}else{
					streamIds.put(soundId, soundPool.play(soundId, volume / 100.0f, volume / 100.0f, 0, 0, 1));
				}
			}
		}
	}
	/**
	 * Replays at full volume each loop still flagged; pause stopped their streams but left the
	 * flags set.
	 */
	private void resumeLoops(){
		int count = loopIds.size();
		for(int i = 0; i < count; i++){
			if((Boolean)loopPlaying.get(i)){
				playSe(100f, (Integer)loopIds.get(i));
			}
		}
	}

	/**
	 * An active player is stopped first, which rewinds it and keeps it from being listed twice.
	 * With music disabled it still starts, at volume 0, so re-enabling through setMuted makes it
	 * audible.
	 */
	private void playBgm(int id){
		if(!busy){
			MediaPlayer player = (MediaPlayer)players.get(id);
			if(player != null){
				if(activePlayers.contains(player)){
					stopBgm(id);
				}
				if(!bgmEnabled){
					player.setVolume(0, 0);
				}
				player.seekTo((int)(player.getDuration() * 0));
				player.start();
				player.setOnCompletionListener(this);
				activePlayers.add(player);
			}
		}
	}

	/**
	 * A stopped MediaPlayer must be prepared again before it can start, so it is prepared and
	 * rewound here; playBgm can then start it directly.
	 */
	private void stopBgm(int id){
		if(!busy){
			MediaPlayer player = (MediaPlayer)players.get(id);
			if(player != null){
				player.stop();
				player.setOnCompletionListener(null);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				player.seekTo(0);
				activePlayers.remove(player);
			}

		}
	}

	/**
	 * Clearing the loop flag keeps resumeLoops from bringing the effect back after a pause.
	 */
	private void stopSe(int id){
		Integer soundId = (Integer)soundIds.get(id);
		if(soundId != null){
			Integer streamId = (Integer)streamIds.get(soundId);
			if(streamId != null){
				soundPool.stop(streamId);
				streamIds.remove(soundId);
			}
			if(loopIds.contains(id)){
				loopPlaying.set(loopIds.indexOf(id), false);
			}
		}
	}

	public void resume(){
		if(paused){
			// Raised while players restart, so playBgm and stopBgm do nothing meanwhile.
			busy = true;
			MediaPlayer mediaPlayer;
			Iterator iterator = activePlayers.iterator();
			while (iterator.hasNext()){
				mediaPlayer = (MediaPlayer)iterator.next();
				if(mediaPlayer != null){
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(this);
				}
			}

			resumeLoops();


			paused = false;
			busy = false;
		}
	}

	/**
	 * Music volume is remembered even while disabled, so re-enabling applies it; effect volume
	 * only changes the current stream and isn't stored, so getVolume still reports 100.
	 */
	public void setVolume(float volume, int id){
		MediaPlayer player = (MediaPlayer)players.get(id);
		if(player != null){
			if(bgmEnabled){
				player.setVolume(volume / 100.0f, volume / 100.0f);
			}
			volumes.put(id, (float)volume);
		}else{
			Integer soundId = (Integer)soundIds.get(id);
			if(soundId != null){
				Integer streamId = (Integer)streamIds.get(soundId);
				if(streamId != null){
					soundPool.setVolume(streamId, volume / 100.0f, volume / 100.0f);
				}
			}
		}
	}

	public void play(int id){
		if((MediaPlayer)players.get(id) != null){
			playBgm(id);
		}else{
			playSe(100.0f, id);
		}
	}

	// 0:bgm 1:se
	public void setEnabled(int bgmOrSe, boolean enabled){
		// The stored flag is inverted, 0 for on and 1 for off, which initialize reads back with a
		// missing value also meaning on. Disabling effects only blocks later plays; streams
		// already sounding keep going.
		if(bgmOrSe == 0){
			bgmEnabled = enabled;
			setMuted(!bgmEnabled);
			game.dataManager.saveInt("MENU_DATA_SAVE_BGM_ON", enabled ? 0 : 1);
		}else{
			seEnabled = enabled;
			game.dataManager.saveInt("MENU_DATA_SAVE_SE_ON", enabled ? 0 : 1);
		}
	}

	public void loadBgm(String file, int id){
		Application application = game.activity.getApplication();
		int resId = application.getResources().getIdentifier(file, "raw", application.getPackageName());
		// getIdentifier gives 0 when res/raw has no such name, and then the id keeps its current
		// player.
		if(resId != 0){
			MediaPlayer player = (MediaPlayer)players.get(id);
			// The old player for this id is stopped, released and dropped before the new one takes
			// its place.
			if(player != null){
				stopBgm(id);
				player.release();
				players.remove(id);
				player = null;
			}
			try{
				player = MediaPlayer.create(application, resId);
			}catch(Resources.NotFoundException e){
			}

			if(player != null){
				players.put(id, player);
				volumes.put(id, 100f);
				player.setLooping(true);
			}
		}
	}

	public void initialize(GameManager game){
	    this.game = game;
		// At most five effect streams at once, on the music stream.
		this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		paused = false;
		activePlayers = new ArrayList();
		players = new HashMap();
		volumes = new HashMap();

		loopIds = new ArrayList();
		loopPlaying = new ArrayList();

		soundIds = new HashMap();
		streamIds = new HashMap();

		busy = false;

		Number muted = (Number)this.game.dataManager.readNumberFile("MENU_DATA_SAVE_BGM_ON");
		if(muted == null || muted.intValue() == 0){
			bgmEnabled = true;
		}else{
			bgmEnabled = false;
		}

		muted = (Number)this.game.dataManager.readNumberFile("MENU_DATA_SAVE_SE_ON");
		if(muted == null || muted.intValue() == 0){
			seEnabled = true;
		}else{
			seEnabled = false;
		}
	}

	public void pause(){
		// Effect streams are stopped and forgotten rather than paused; loop flags stay set so
		// resume can replay them.
		Collection ids = soundIds.values();
		Iterator iterator = ids.iterator();
		while(iterator.hasNext()){
			Object id = iterator.next();
			Integer streamId = (Integer)streamIds.get(id);
			if(streamId != null){
				soundPool.stop(streamId);
				streamIds.remove(id);
			}
		}
		busy = true;
		MediaPlayer mediaPlayer;
		Iterator player_iterator = activePlayers.iterator();
		while (player_iterator.hasNext()){
			mediaPlayer = (MediaPlayer)player_iterator.next();
			if(mediaPlayer != null){
				try{
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
						mediaPlayer.setOnCompletionListener(null);
					}
				}catch(IllegalStateException e){

				}
			}
		}

		paused = true;
		busy = false;
	}

	// plays the SE as a loop; it keeps looping after a pause until stop(id)
	public void loop(int id){
		// A repeated call adds no second entry; it only restarts the stream through playSe.
		if(!loopIds.contains(id)){
			loopIds.add(id);
			loopPlaying.add(false);
		}
		playSe(100.0f, id);
	}

	public void stop(int id){
		if((MediaPlayer)players.get(id) != null){
			stopBgm(id);
		}else{
			stopSe(id);
		}
	}

	public void loadSe(String file, int id){
		Context context = game.activity.getApplicationContext();
		int resId = context.getResources().getIdentifier(file, "raw", context.getPackageName());
		if(resId != 0){
			try{
				// SoundPool.load decodes in the background, so playing the id right after loading
				// may give no sound yet.
				int soundId = soundPool.load(context, resId, 1);
				soundIds.put(id, soundId);
			}catch(Resources.NotFoundException e){
				DebugLog.log("NotFoundException", e.toString() );
			}
		}
	}

	/**
	 * Releases every player and the pool; the maps keep their entries, so initialize has to run
	 * again before further use.
	 */
	public void release(){
		busy = true;
		MediaPlayer player;
		Iterator iterator = players.values().iterator();
		while (iterator.hasNext()){
			player = (MediaPlayer)iterator.next();
			player.release();
		}
		soundPool.release();
		busy = false;
	}

	/**
	 * The excluded id is skipped in both the effect and the music maps.
	 */
	public void stopAllExcept(int except){
		Object id;
		Set ids = soundIds.keySet();
		Iterator iterator = ids.iterator();
		while(iterator.hasNext()){
			id = iterator.next();
			if(except != (Integer)id){
				stopSe((Integer)id);
			}
		}
		ids = players.keySet();
		iterator = ids.iterator();
		while(iterator.hasNext()){
			id = (Integer)iterator.next();
			if(except != (Integer)id){
				stopBgm((Integer)id);
			}
		}
	}

	/**
	 * Music ids return their remembered percent, loaded effects 100, and unknown ids 0.
	 */
	public float getVolume(int id){
		Float value = (Float)volumes.get(id);
		if(value != null){
			return value;
		}else{
			Integer soundId = (Integer)soundIds.get(id);
			if(soundId != null){
				return 100;
			}
		}
		return 0;
	}

	/**
	 * Only writes a debug log; no state changes.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		DebugLog.log("サウンド再生終了時に呼ばれる");
	}
}
