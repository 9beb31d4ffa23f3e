/*
 * Plays sound effects and music through the com.samsung.util AudioClip API, and runs vibration,
 * each gated by support checks and Res on/off settings. Effects are indices into the paired
 * s_files and s_length tables. checkSound is fed an elapsed amount; it stops an effect once its
 * listed length has accumulated and restarts the menu music on a long counter.
 */
import com.samsung.util.AudioClip;
import com.samsung.util.Vibration;

import java.io.IOException;

public class SV {
	public static AudioClip audioClip;
	public static AudioClip musicClip;
	public static int count = 0;
	public static int m_count = -1;
	public static final String[] s_files = 
	{"/sounds/dante_murder_1.mmf",
	  "/sounds/dante_murder_2.mmf",
	  "/sounds/hero_walk.mmf",
	  "/sounds/menu_notice.mmf",
	  "/sounds/monster_murder.mmf",
	  "/sounds/riddle_correct.mmf",
	  "/sounds/riddle_notice.mmf",
	  "/sounds/win_all.mmf",
	  "/sounds/win_notice.mmf",};

	/**
	 * Play length of each effect, at the same index as in s_files, in the units that checkSound
	 * adds.
	 */
	public static final int[] s_length =
	{2520,
	 1920,
	  600,
	  240,
	  840,
	  720,
	  600,
	 8160,
	 1080};
	/**
	 * Index of the effect still playing, -1 when none is.
	 */
	public static int s_index = -1;

	/**
	 * Loads the file as MMF and plays it at volume 250 with the given loop count, resetting the
	 * music counter; load errors are ignored.
	 */
	public static void playMusic (String file, int loop){
		if((AudioClip.isSupported()) && (Res.MusicOn)) {
			try {
				musicClip = new AudioClip(AudioClip.TYPE_MMF, file);
			} catch (IllegalArgumentException e) {} catch (NullPointerException e) { } catch (IOException e) { }
			musicClip.play(250, loop);
			m_count = 0;
		}
	}

	/**
	 * Loads effect n, resets its elapsed count and records n so that checkSound can stop it later.
	 */
	public static void playSound (int n, int volume, int loop){
		if((AudioClip.isSupported()) && (Res.SoundOn)) {
			try {
				audioClip = new AudioClip(AudioClip.TYPE_MMF, s_files[n]);
				count = 0;
			} catch (IllegalArgumentException e) {} catch (NullPointerException e) { } catch (IOException e) { }
			audioClip.play(volume, loop);
			s_index = n;
		}
	}

	public static void stopSound(){
		if((AudioClip.isSupported()) && (Res.SoundOn)) {
			audioClip.stop();
		} 
	}

	/**
	 * e.g. after playSound(2, ...) with length 100, count reaches 600 after six calls and the
	 * seventh call stops the effect. The music restarts when m_count equals exactly 3500000.
	 */
	public static void checkSound(int length) {
		if ((AudioClip.isSupported()) && (Res.SoundOn)) {
			if ((s_index >= 0) && (count < s_length[s_index])) {
				count += length;
			} else {
				if (s_index >= 0) {
					stopSound();
					count = 0;
					s_index = -1;
				}
			}
		}
		if ((AudioClip.isSupported()) && (Res.MusicOn)) {
			if (m_count == 3500000) {
				playMusic("/sounds/MenuMusic.mmf", 3);
				m_count = 0;
			}
			else {
				m_count += length;
			}
			System.out.println("1");
		}
	}

	public static void stopMusic() {
		if((AudioClip.isSupported()) && (Res.MusicOn)) {
		    musicClip.stop();
		}
	}

	public static void pauseMusic() {
		if((AudioClip.isSupported()) && (Res.MusicOn)) {
			musicClip.pause();
		}
	}

	public static void resumeMusic() {
		if((AudioClip.isSupported()) && (Res.MusicOn)) {
			musicClip.resume();
		}
	}

	/**
	 * Starts vibration with both arguments passed through unchanged, but only when it is supported
	 * and enabled.
	 */
	public static void startVibration(int i, int j) {
		if(Vibration.isSupported() && (Res.VibrationOn)) {
			Vibration.start(i,j);
			System.out.println("Vibration started");
		}
	}
	
	public static void stopVibration()
	{
		if(Res.VibrationOn)
		{
			Vibration.stop();
			System.out.println("Vibration stopped");
		}
	}
}
