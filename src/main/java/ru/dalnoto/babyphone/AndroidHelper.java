/*
 * Acts as a static bridge between the game side and the Android activity. Commands arrive as
 * comma-separated strings, are parsed here, and become calls on the babyphone activity for banner
 * placement, billing, sound playback and screen queries. Every method reads the static activity
 * reference set by the constructor, so an instance must be built first, as onCreate does;
 * otherwise the calls fail with a null pointer. Banner moves go through changeMargin2, and banner
 * show and hide go through the handler below. The two music players are held statically so that a
 * new request can stop and release the previous one.
 */
package ru.dalnoto.babyphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.io.IOException;

import org.nfunk.jep.JEP;

public class AndroidHelper
{
    /**
     * Shared by all the static methods and set only by the constructor.
     */
    static babyphone mActivity=null;
    /**
     * Background music player, kept between calls so that stopMusic and the next playBgMusic can
     * reach it.
     */
    static MediaPlayer bgPlayer;
    /**
     * Player for single sound files, replaced on each playSoundFile call.
     */
    static MediaPlayer player;
    /**
     * Values of Message.what that the handler understands.
     */
    public static final int SHOW_ADS=1;
    public static final int HIDE_ADS=0;

    public AndroidHelper(babyphone activity)
    {
        mActivity=activity;
    }

    public static void openUri(String uri){
        Log.d("AndroidHelper::openUri",uri);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        mActivity.startActivity(i);
    }

    /**
     * The default constructor binds this handler to the looper of the thread that initialises the
     * class, and the views are changed on that thread. HIDE_ADS first slides the banner container
     * 500 pixels up through changeMargin2, then removes it from layout. SHOW_ADS only makes it
     * visible again and does not move it. Any exception, such as a null banner, is printed and
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    protected static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("AndroidHelper", "call handleMessage "+msg.what);
            try
            {
                switch (msg.what)
                {
                    case HIDE_ADS:
                        mActivity.changeMargin2(Gravity.TOP,-500,0,0,0,1.0f);
                        mActivity.adView.setVisibility(View.GONE);
                        break;
                    case SHOW_ADS:
                        mActivity.adView.setVisibility(View.VISIBLE);
                        break;
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Expects seven fields: gravity words, top, right, bottom, left, scale and a show flag.
     * Returns silently when the banner container has not been built yet. Show is sent only when
     * the flag is exactly "1" and ads are still enabled, so after hideAdvs every call hides the
     * banner.
     */
    public static void showAdmob(String s)
    {
        Log.d("AndroidHelper::showAdmob", s+" adEnabled:"+mActivity.adEnabled);

        if (mActivity.adView==null) return;

        String[] arr=s.split(",");//"relative:center,0,0,0,0,1,1"
        float scale=Float.parseFloat(arr[5]);

        // Gravity words are split on "|", and "center" means horizontal in the first word and
        // vertical in later ones. For "center|bottom" the result is CENTER_HORIZONTAL | BOTTOM.
        // For "relative:center" only CENTER_HORIZONTAL is set, because contains() ignores the
        // prefix.
        String[] garr=arr[0].toLowerCase().split("\\|");
        int agravity=0;
        for(int i=0;i<garr.length;i++)
        {
            if (garr[i].contains("center")) agravity|=i==0?Gravity.CENTER_HORIZONTAL:Gravity.CENTER_VERTICAL;
            if (garr[i].contains("top")) agravity|=Gravity.TOP;
            if (garr[i].contains("bottom")) agravity|=Gravity.BOTTOM;
            if (garr[i].contains("left")) agravity|=Gravity.LEFT;
            if (garr[i].contains("right")) agravity|=Gravity.RIGHT;
        }

        int msg=arr[6].compareTo("1")==0 && mActivity.adEnabled?SHOW_ADS:HIDE_ADS;

        int top=Integer.parseInt(arr[1]);
        int right=Integer.parseInt(arr[2]);
        int bottom=Integer.parseInt(arr[3]);
        int left=Integer.parseInt(arr[4]);
        mActivity.changeMargin2(agravity,top,right,bottom,left,scale);
        // Margins and animation are posted first, then the visibility message, and both land on
        // the UI thread.
        handler.sendEmptyMessage(msg);
    }

    /**
     * Turns up to two expressions into pixel x and y. Screen-edge words and the banner's width and
     * height are replaced by numbers, then JEP evaluates the text and the result is truncated to
     * int. With an 800x480 screen and a 320x50 banner, "center-width/2,bottom-height" becomes
     * "400-320/2" = 240 and "480-50" = 430. Fields past the second are ignored, and a missing
     * second field leaves y at 0.
     */
    public static CPoint calcCoords(String s)
    {
        Log.d("AndroidHelper::calcCoords %s", s);

        CPoint size=mActivity.getScreenSize();
        CPoint pos=new CPoint();

        String[] arr=s.split(",");
        JEP jep=new JEP();
        for(int i=0;i<arr.length && i<2;i++)
        {
            String s1=arr[i];
            // "center" is replaced before the other words, using half the width for x but half the
            // height for y.
            s1=s1.replace("center",String.format("%d",(i==0?size.x:size.y)/2));
            s1=s1.replace("bottom",String.format("%d",size.y)).replace("top","0").replace("left","0");
            s1=s1.replace("right",String.format("%d", size.x));
            s1=s1.replace("width",String.format("%d",mActivity.advSize.x));
            s1=s1.replace("height",String.format("%d",mActivity.advSize.y));

            jep.parseExpression(s1);
            int res=(int)jep.getValue();
            if (i==0) pos.x=res;else pos.y=res;
        }
        return pos;
    }

    /**
     * Opens an asset file, prepares it synchronously and returns its duration in milliseconds; any
     * failure is printed and gives 0. The player is released on both paths so no native player is
     * left behind.
     */
    public static int getMp3Duration(String filename)
    {
        Log.d("AndroidHelper::getMp3Duration %s", filename);

        int duration=0;

        MediaPlayer  mediaPlayer= new MediaPlayer();
        try
        {
            AssetFileDescriptor afd = mActivity.getAssets().openFd(filename);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            duration=mediaPlayer.getDuration();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * Returns the screen size as "WIDTHxHEIGHT", for example "800x480".
     */
    public static String getScreenSize()
    {
        Log.d("AndroidHelper::getScreenSize", "");
        CPoint size=mActivity.getScreenSize();
        return String.format("%dx%d",size.x,size.y);
    }

    /**
     * Takes "asset,volume,flag". Any earlier background player is stopped and released first, so
     * only one plays at a time. Looping, volume and start are applied in the prepared listener.
     * Only IOException is caught, so a malformed number or a missing field throws to the caller.
     */
    public static void playBgMusic(String s)
    {
        Log.d("AndroidHelper::playBgMusic", s);
        String[] arr=s.split(",");

        final float vol=Float.parseFloat(arr[1]);
        final boolean looping=Integer.parseInt(arr[2])!=1;
        try {
            if (bgPlayer!=null)
            {
                if (bgPlayer.isPlaying()) bgPlayer.stop();
                bgPlayer.release();
                bgPlayer=null;
            }
            AssetFileDescriptor descriptor = mActivity.getAssets().openFd(arr[0]);
            bgPlayer = new MediaPlayer();

            bgPlayer.setOnErrorListener(new OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("onError","");
                    return false;
                }
            });
            bgPlayer.setOnPreparedListener(new OnPreparedListener() {
                public  void onPrepared(MediaPlayer mp) {
                    Log.d("onPrepared","");
                    mp.setLooping(looping);
                    mp.setVolume(vol,vol);
                    mp.start();
                }
            });
            bgPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            bgPlayer.prepare();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the same sequence as playBgMusic but on the separate player, so a sound can play over
     * the background music. A new sound cuts off the previous one.
     */
    public static void playSoundFile(String s)
    {
        Log.d("AndroidHelper::playSoundFile", s);

        String[] arr=s.split(",");

        final float vol=Float.parseFloat(arr[1]);
        final boolean looping=Integer.parseInt(arr[2])!=1;

        try {
            if (player!=null)
            {
                if (player.isPlaying()) player.stop();
                player.release();
                player=null;
            }
            AssetFileDescriptor descriptor = mActivity.getAssets().openFd(arr[0]);
            player = new MediaPlayer();

            player.setOnErrorListener(new OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("onError","");
                    return false;
                }
            });
            player.setOnPreparedListener(new OnPreparedListener() {
                public  void onPrepared(MediaPlayer mp) {
                    Log.d("onPrepared","");
                    mp.setLooping(looping);
                    mp.setVolume(vol,vol);
                    mp.start();
                }
            });
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.prepare();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Clearing adEnabled makes later showAdmob calls send HIDE_ADS and makes changeMargin2 start
     * its slide from 500 pixels up. The native call is made only when the argument is true, which
     * the purchase callback passes and the startup inventory check does not.
     */
    public static void hideAdvs(boolean callNative)
    {
        Log.d("AndroidHelper", "call hideAdvs");

        mActivity.adEnabled=false;
        if (callNative)
            mActivity.makeNativeCall("test1");
    }

    /**
     * Dispatches on the first comma field, ignoring case. Returns the input string unchanged,
     * except for getAdvStatus, which returns "1" or "0". A string with only one field is compared
     * whole.
     */
    public static String execCommand(String s)
    {
        Log.d("AndroidHelper::execCommand",s);

        String res=s;
        String[] arr=s.split(",");
        if (arr.length>1) s=arr[0];

        if (s.compareToIgnoreCase("stopMusic")==0)
        {
            // Stops without releasing the player; the next playBgMusic releases it.
            if (bgPlayer!=null) bgPlayer.stop();
        }

        if (s.compareToIgnoreCase("playMusic")==0)
        {
            // Rebuilds "playMusic,asset,volume,flag" into the playBgMusic format; fewer than four
            // fields throws ArrayIndexOutOfBoundsException.
            playBgMusic(arr[1]+","+arr[2]+","+arr[3]);
        }
        if (s.compareToIgnoreCase("stopadv")==0)
        {
            // Starts the premium purchase flow; the view argument is unused there, so null is
            // passed.
            mActivity.onBuyButtonClicked(null);
        }
        if (s.compareToIgnoreCase("getAdvStatus")==0)
        {
            res=mActivity.adEnabled?"1":"0";
        }
        if (s.compareToIgnoreCase("showInterstitial")==0)
        {
            // Display is posted to the UI thread rather than run on the calling thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.displayInterstitial();
                }
            });
        }


        return res;
    }
}
