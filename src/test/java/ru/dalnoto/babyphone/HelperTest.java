/*
 * Checks AndroidHelper's screen maths, its media helpers and its intents on a started app. The
 * media info provider is set before start, so every data source reports a 1500 ms duration and
 * prepares with no delay.
 */
package ru.dalnoto.babyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

public class HelperTest extends AppTest
{
    @Before
    public void startWithMediaInfo() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        start(CONFIG);
    }

    @Test
    public void calcCoordsUsesScreenAndBannerSize()
    {
        // With the 320x470 screen and AdSize.SMART_BANNER's 320x50: 320 - 320/4 = 240 and 470 -
        // 50*2 = 370, so "height" here is the banner's.
        CPoint p = AndroidHelper.calcCoords("right-width/4,bottom-height*2");
        assertEquals(240, p.x);
        assertEquals(370, p.y);
    }

    @Test
    public void getScreenSizeAnswersWidthByHeight()
    {
        assertEquals("320x470", AndroidHelper.getScreenSize());
    }

    @Test
    public void backgroundMusicPlaysAndStops()
    {
        AndroidHelper.playBgMusic("beep.mp3,0.5,0");
        idle();
        assertTrue(AndroidHelper.bgPlayer.isPlaying());
        AndroidHelper.execCommand("stopMusic");
        assertFalse(AndroidHelper.bgPlayer.isPlaying());
        MediaPlayer stopped = AndroidHelper.bgPlayer;
        AndroidHelper.execCommand("playMusic,beep.mp3,1,1");
        idle();
        assertTrue(AndroidHelper.bgPlayer.isPlaying());
        // The player stopped by stopMusic must be released (END) once playMusic makes a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    @Test
    public void soundEffectPlays()
    {
        AndroidHelper.playSoundFile("beep.mp3,1,1");
        idle();
        assertTrue(AndroidHelper.player.isPlaying());
        MediaPlayer first = AndroidHelper.player;
        // Two seconds pass the 1500 ms duration, so the sound has completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(first.isPlaying());
        AndroidHelper.playSoundFile("beep.mp3,1,1");
        // Starting a new sound releases the previous player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void mp3DurationIsThePlayersDuration()
    {
        // The duration is the one the media info provider reports.
        assertEquals(1500, AndroidHelper.getMp3Duration("beep.mp3"));
    }

    @Test
    public void openUriStartsAView()
    {
        AndroidHelper.openUri("market://details?id=ru.dalnoto.babyphone");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=ru.dalnoto.babyphone", view.getDataString());
    }

    @Test
    public void backKeyEndsTheProcess()
    {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
