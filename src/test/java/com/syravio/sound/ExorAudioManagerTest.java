/*
 * Drives the audio manager under Robolectric: shared byte buffers kept by id, static and streaming
 * tracks whose data reaches the shadowed AudioTrack through an audio worker, and a MediaPlayer
 * playlist. Before each test the singleton and its static buffer pool are reset, the newest player
 * created is kept in m_player, and every chunk written to any track is recorded, so tests wait on
 * that list rather than on the tracks.
 */
package com.syravio.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Looper;

import com.syravio.Launcher;
import com.syravio.application.ExorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExorAudioManagerTest {
	private static final int MONO = AudioFormat.CHANNEL_OUT_MONO;
	private static final int PCM16 = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Copy-on-write because worker threads add chunks while the test reads them.
	 */
	private final List<byte[]> m_written = new CopyOnWriteArrayList<byte[]>();
	private MediaPlayer m_player;
	private ActivityController<ExorApplication> m_launch;
	private ExorAudioManager m_audio;

	@Before
	public void launch() throws Exception {
		Launcher.clear(ExorAudioManager.class, "instance", null);
		// The pool is static, so buffers from an earlier test would otherwise survive the
		// singleton's reset.
		Launcher.clear(ExorAudioManager.class, "ms_audioBufferPool", new ExorAudioBufferPool());
		// The player answers a call in a wrong state as the device's does.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			m_player = player;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		// Each chunk is cloned because the same array may be written again, as a looped static
		// track does.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> m_written.add(data.clone()));
		m_launch = Launcher.launch();
		m_audio = ExorAudioManager.getInstance();
	}

	private void waitForWrites(int i_count) throws InterruptedException {
		for (int i = 0; i < 500 && m_written.size() < i_count; i++) Thread.sleep(10);
		assertTrue("writes reached the track: " + m_written.size(), m_written.size() >= i_count);
	}

	@Test
	public void sharedBuffersAreCreatedUpdatedAndDeletedById() {
		m_audio.AudioTrackCreateBuffer(0, 8);
		m_audio.AudioTrackCreateBuffer(1, 4);
		m_audio.AudioTrackCreateBuffer(2, 2);
		byte[] l_buffer = m_audio.AudioTrackUpdateBuffer(1);
		assertEquals(4, l_buffer.length);
		// Update hands back the same array each time, and deleting another id leaves it in place.
		assertSame(l_buffer, m_audio.AudioTrackUpdateBuffer(1));
		m_audio.AudioTrackDeleteBuffer(0);
		assertSame(l_buffer, m_audio.AudioTrackUpdateBuffer(1));
		assertEquals(2, m_audio.AudioTrackUpdateBuffer(2).length);
		try {
			// A deleted id has no buffer, so updating it throws NullPointerException; creating the
			// id again gives it a new size.
			m_audio.AudioTrackUpdateBuffer(0);
			fail("buffer 0 was deleted");
		} catch (NullPointerException e) {
		}
		m_audio.AudioTrackCreateBuffer(0, 16);
		assertEquals(16, m_audio.AudioTrackUpdateBuffer(0).length);
		assertSame(l_buffer, m_audio.AudioTrackUpdateBuffer(1));
	}

	@Test
	public void loopedStaticTrackRewritesItsSharedBufferUntilStopped() throws Exception {
		m_audio.AudioTrackCreateBuffer(0, 16);
		byte[] l_sound = m_audio.AudioTrackUpdateBuffer(0);
		for (int i = 0; i < l_sound.length; i++) l_sound[i] = (byte) (i + 1);
		// Track 0 plays the 16 bytes of shared buffer 0 in a loop, so each pass writes the same
		// bytes again.
		assertTrue(m_audio.AudioTrackCreateStatic(0, 22050, MONO, PCM16, 0, 16, true));
		m_audio.AudioTrackStart(0);
		m_audio.AudioTrackSetVolume(0, 0.5f, 0.5f);
		waitForWrites(3);
		assertArrayEquals(l_sound, m_written.get(0));
		assertArrayEquals(l_sound, m_written.get(2));
		// State 1 while the loop plays, 0 after stop.
		assertEquals(1, m_audio.AudioTrackGetState(0));
		m_audio.AudioTrackStop(0);
		assertEquals(0, m_audio.AudioTrackGetState(0));
		m_audio.AudioTrackDestroy(0);
	}

	@Test
	public void staticTrackWithoutLoopEndsAndIdMinusOneCreatesNothing() throws Exception {
		// Track id -1 succeeds but creates nothing.
		assertTrue(m_audio.AudioTrackCreateStatic(-1, 22050, MONO, PCM16, 0, 16, false));
		m_audio.AudioTrackCreateBuffer(0, 2048);
		assertTrue(m_audio.AudioTrackCreateStatic(1, 22050, MONO, PCM16, 0, 2048, false));
		m_audio.AudioTrackStart(1);
		waitForWrites(1);
		assertEquals(2048, m_written.get(0).length);
		// Without loop the track plays its 2048 bytes once and is back in state 0.
		assertEquals(0, m_audio.AudioTrackGetState(1));
		m_audio.AudioTrackDestroy(1);
	}

	@Test
	public void streamTrackWritesBothBuffersThroughTheEngineAndIsDestroyed() throws Exception {
		assertTrue(m_audio.AudioTrackCreateStream(2, 22050, MONO, PCM16, 2048, false));
		m_audio.AudioTrackStart(2);
		// GetBufferPtr gives the buffer to fill next: each write swaps to the other of two, so two
		// writes bring back the first.
		byte[] l_front = m_audio.AudioTrackGetBufferPtr(2);
		l_front[0] = 1;
		m_audio.AudioTrackWrite(2, 2048);
		byte[] l_back = m_audio.AudioTrackGetBufferPtr(2);
		assertNotSame(l_front, l_back);
		l_back[0] = 2;
		m_audio.AudioTrackWrite(2, 2048);
		assertSame(l_front, m_audio.AudioTrackGetBufferPtr(2));
		waitForWrites(2);
		// The track gets the chunks in the order written.
		assertEquals(1, m_written.get(0)[0]);
		assertEquals(2, m_written.get(1)[0]);
		// The engine's callback runs after each write; a worker that dies there never drains.
		Executors.newSingleThreadExecutor().submit(() -> m_audio.AudioTrackDestroy(2)).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void aWriteQueuedJustBeforeTheWorkerWaitsIsStillMade() throws Exception {
		// A source and a worker made directly, outside the manager, so the test controls when the
		// worker starts.
		ExorAudioSourceStream l_source = new ExorAudioSourceStream(m_audio, 3, 22050, MONO, PCM16, 2048);
		l_source.createBuffers(new ExorAudioBufferPool());
		l_source.play();
		ExorAudioWorker l_worker = new ExorAudioWorker("test");
		// Holding the worker's monitor stops it between its check of an empty queue and its wait.
		synchronized (l_worker) {
			l_worker.startWorker();
			while (l_worker.getState() != Thread.State.BLOCKED) Thread.sleep(1);
			// The task is queued while the worker is still blocked before its wait, so the worker
			// must see it when it goes on rather than wait past it.
			l_worker.addTask(0, 2048, l_source);
		}
		waitForWrites(1);
	}

	private void addMusic(String i_path) {
		// Each track lasts 1000 ms and takes 10 ms to prepare, so idling 10 ms starts it and 1000
		// ms more ends it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(i_path), new ShadowMediaPlayer.MediaInfo(1000, 10));
		m_audio.MediaPlayerAdd(i_path);
	}

	private void assertPlaying(String i_path) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// m_player is the newest player created, so this checks whichever player the manager last
		// made.
		assertEquals(DataSource.toDataSource(i_path), shadowOf(m_player).getDataSource());
		assertTrue(m_player.isPlaying());
	}

	@Test
	public void playlistPlaysInOrderWrapsPausesAndStops() {
		addMusic("/music/one.ogg");
		addMusic("/music/two.ogg");
		m_audio.MediaPlayerPlay();
		assertPlaying("/music/one.ogg");
		m_audio.MediaPlayerSetVolume(0.25f);
		assertEquals(0.25f, shadowOf(m_player).getLeftVolume(), 0);
		// The end of the first track starts the second with the volume carried over; the end of
		// the last wraps to the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertPlaying("/music/two.ogg");
		assertEquals(0.25f, shadowOf(m_player).getLeftVolume(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertPlaying("/music/one.ogg");
		m_audio.MediaPlayerPause();
		assertTrue(!m_player.isPlaying());
		m_audio.MediaPlayerPlay();
		assertTrue(m_player.isPlaying());
		// After stop the player is idle, and play alone does not start it again.
		m_audio.MediaPlayerStop();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(m_player).getState());
		m_audio.MediaPlayerPlay();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(m_player).getState());
	}

	@Test
	public void aMissingMusicFileStopsThePlaylistUntilPlayedAgain() {
		addMusic("/music/one.ogg");
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/missing.ogg"), new IOException("missing"));
		// Setting the missing file as source throws, which stops the playlist once one.ogg ends;
		// play again starts at one.ogg.
		m_audio.MediaPlayerAdd("/music/missing.ogg");
		m_audio.MediaPlayerPlay();
		assertPlaying("/music/one.ogg");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(!m_player.isPlaying());
		m_audio.MediaPlayerPlay();
		assertPlaying("/music/one.ogg");
	}

	@Test
	public void musicFollowsWindowFocus() {
		addMusic("/music/one.ogg");
		m_audio.MediaPlayerPlay();
		assertPlaying("/music/one.ogg");
		// Losing window focus pauses the music and regaining it resumes it.
		m_launch.windowFocusChanged(false);
		assertTrue(!m_player.isPlaying());
		m_launch.windowFocusChanged(true);
		assertTrue(m_player.isPlaying());
	}
}
