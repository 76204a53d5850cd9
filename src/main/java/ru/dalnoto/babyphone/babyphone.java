/*
 * Runs a Cocos2d-x game activity that loads the native "game" library and reads a remote JSON
 * config to set up an AdMob banner and interstitial. It also runs in-app billing for one premium
 * item that turns the ads off. In onCreate a worker thread reads the config and, if ads are
 * enabled, builds the banner on the UI thread. At the same time billing setup runs, and once it
 * succeeds an inventory query marks an owned premium item and calls hideAdvs. AndroidHelper drives
 * the rest from the game side: it positions the banner through changeMargin2, reads screen and
 * banner sizes, and asks for the interstitial or the purchase flow. The banner container adView is
 * null until showAdMob runs, so the code that touches it checks for null or catches the error.
 */
package ru.dalnoto.babyphone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.babyphone.util.IabHelper;
import ru.dalnoto.babyphone.util.IabResult;
import ru.dalnoto.babyphone.util.Inventory;
import ru.dalnoto.babyphone.util.Purchase;

public class babyphone extends Cocos2dxActivity
{
    static final String APPNAME="BABYPHONE";
    /**
     * Becomes true once the inventory query or a purchase finds the premium item; it suppresses
     * the interstitial.
     */
    boolean mIsPremium = false;
    IabHelper myHelper;// The helper object
    static final String SKU_PREMIUM = "premium";
    /**
     * Passed to the purchase flow and matched by the helper in onActivityResult.
     */
    static final int RC_REQUEST = 1001;// (arbitrary) request code for the purchase flow
    public AndroidHelper mHelper;
    public String adMobId;
    public String adMobId2;
    /**
     * Banner flag, cleared by hideAdvs and read by showAdmob, changeMargin2 and getAdvStatus.
     */
    public boolean adEnabled=true;
    /**
     * Full-screen container that wraps the banner; it is null until showAdMob builds it.
     */
    public RelativeLayout adView;
    public AdView adView2;
    private InterstitialAd interstitial;
    /**
     * Holds the banner width and height taken from the smart-banner size; showAdMob fills it and
     * calcCoords reads it.
     */
    public CPoint advSize=new CPoint();
    /**
     * Interstitial switch, taken from the config's enableAdInterstitial key with true as the
     * default.
     */
    public boolean adEnabled2=true;

    static {
        // Loads the native library that implements makeNativeCall, once, when the class is loaded.
        System.loadLibrary("game");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(APPNAME,"call onCreate");


        super.onCreate(savedInstanceState);

        // With a permit-all thread policy, StrictMode raises no checks on the UI thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Sets the static activity reference that every AndroidHelper method uses.
        mHelper=new AndroidHelper(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // The second call replaces the first flag, leaving the system bars in low-profile
            // mode.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }


        // Banner id from resources, replaced by the config's adMobID once that loads.
        adMobId = getString(R.string.admob_publisher_id);
        // The config is read on a worker thread because getExtraConfig blocks on the network. Only
        // showAdMob is sent back to the UI thread, because it creates views. If the download
        // fails, getExtraConfig returns an empty string, the JSONObject constructor throws, and no
        // ads are built. Missing adMobID or interstitialID keys throw here with the same result.
        // enableAdMob set to false skips the ads without an error.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    JSONObject jo = new JSONObject(getExtraConfig());
                    adEnabled2 =jo.optBoolean("enableAdInterstitial", true);

                    if (jo.optBoolean("enableAdMob",true))
                    {
                        adMobId=jo.getString("adMobID");
                        adMobId2=jo.getString("interstitialID");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAdMob();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        String base64EncodedPublicKey = getString(R.string.pubKey);
        Log.d(APPNAME, "Creating IAB helper.");
        // Setup is asynchronous, and the inventory query is chained inside its callback so it
        // never runs before billing is ready.
        myHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        myHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(APPNAME, "Starting setup.");
        myHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(APPNAME, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (myHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(APPNAME, "Setup successful. Querying inventory.");
                myHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Rejects failed or empty results. For a premium purchase it thanks the user, sets
        // mIsPremium and hides the ads with the native call made. Other SKUs succeed with no
        // effect.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(APPNAME, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (myHelper == null) return;

            if (result.isFailure() || purchase == null) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(APPNAME, "Purchase successful.");
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                Log.d(APPNAME, "Purchase is premium upgrade. Congratulating user.");
                alert(getString(R.string.msgThanks));
                mIsPremium = true;
                AndroidHelper.hideAdvs(true);
            }
        }
    };


    /**
     * Launches the purchase UI for the premium SKU with a fixed payload. Billing setup must have
     * finished first. The result returns through onActivityResult to mPurchaseFinishedListener.
     */
    public void onBuyButtonClicked(View view) {
        Log.d(APPNAME, "Buy button clicked.");

        // launch the premium purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        String payload = "test";

        myHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,mPurchaseFinishedListener, payload);
    }


    /**
     * The purchase flow's result arrives here and must go to the helper, or the purchase callback
     * is never called. Only results the helper does not claim go on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(APPNAME, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (myHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!myHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...

            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(APPNAME, "onActivityResult handled by IABUtil.");
        }
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // An owned premium item restores premium at startup and hides the ads without the native
        // call.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(APPNAME, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (myHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(APPNAME, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            if (mIsPremium) AndroidHelper.hideAdvs(false);
            Log.d(APPNAME, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
        }
    };


    // Verifies the developer payload of a purchase.
    // The payload is not actually checked; every purchase is accepted.
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }


    /**
     * Only logs; the user sees nothing.
     */
    void complain(String message) {
        Log.e(APPNAME, "**** TrivialDrive Error: " + message);
    }

    /**
     * Shows a one-button dialog with the given message.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(APPNAME, "Showing alert dialog: " + message);
        bld.create().show();
    }


    // Listener that's called when we finish consuming a purchase
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(APPNAME, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (myHelper == null) return;

            if (result.isSuccess()) {
                Log.d(APPNAME, "Consumption successful. Provisioning.");
            } else {
                complain("Error while consuming: " + result);
            }
            Log.d(APPNAME, "End consumption flow.");
        }
    };

    /**
     * Implemented in the native game library; hideAdvs sends "test1".
     */
    public native String makeNativeCall(String parametr);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(APPNAME,String.format("call onKeyDown keyCode:%d",keyCode));

        // Back ends the whole process at once, so the superclass never sees this key; other keys
        // fall through to it.
        if (keyCode==KeyEvent.KEYCODE_BACK)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Downloads the text at the extra_config resource URL and joins its lines without separators.
     * Any failure is printed, and what was read so far is returned, often an empty string. Blocks
     * the calling thread.
     */
    public String getExtraConfig ()
    {
        Log.d(APPNAME,"call getExtraConfig");

        String str = "";
        StringBuffer result = new StringBuffer();
        try
        {
            URL jsonUrl = new URL(getString(R.string.extra_config));
            InputStreamReader isr = new InputStreamReader(jsonUrl.openStream());
            BufferedReader in =new BufferedReader(isr);
            while (true)
            {
                str=in.readLine();
                if (str==null) break;
                result.append(str);
            }
            in.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Creates a fresh interstitial and starts loading it; showing it is left to
     * displayInterstitial. When the config disables it, interstitial stays null and
     * displayInterstitial does nothing.
     */
    public void showInterstitialAd()
    {
        Log.d(APPNAME,"call showInterstitialAd");

        if (adEnabled2)
        {
            interstitial = new InterstitialAd(babyphone.this);
            interstitial.setAdUnitId(adMobId2);
            interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    Log.d(APPNAME,"call interstitial.onAdLoaded");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

    }

    /**
     * Shows the interstitial only for non-premium users and only once loading has finished;
     * otherwise the request is dropped.
     */
    public void displayInterstitial() {
        Log.d(APPNAME,"call displayInterstitial");
        if (!mIsPremium && interstitial!=null)
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    /**
     * Builds a smart banner inside a full-screen RelativeLayout whose gravity places it, at the
     * bottom centre by default. The container is added over the game view, and the banner loads
     * asynchronously.
     */
    public void showAdMob()
    {
        Log.d(APPNAME,"call showAdMob");

        if (adMobId != null)
        {
            showInterstitialAd();
            getScreenSize();
            AdSize sz = AdSize.SMART_BANNER;

            adView2 = new AdView(this);
            adView2.setAdSize(sz);
            adView2.setAdUnitId(adMobId);

            // On load, the banner is made visible and the container is laid out again on the UI
            // thread.
            adView2.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d(APPNAME, "adView2.onAdLoaded");
                    super.onAdLoaded();
                    adView2.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.requestLayout();
                        }
                    });
                }

            });


            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            adView = new RelativeLayout(this);
            adView.setGravity(Gravity.CENTER);
            adView.addView(adView2);
            adView.setLayoutParams(adParams);
            // Replaces the centre gravity set above; changeMargin2 later overrides it again.
            adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            adView2.loadAd(new AdRequest.Builder().build());

            addContentView(adView, adParams);
            advSize.x=sz.getWidth();
            advSize.y=sz.getHeight();
        }
    }

    /**
     * Moves the banner on the UI thread, and a scale of -1 keeps the current scale. Margins are
     * reset to zero, so the position comes from gravity plus a 500 ms translate animation to
     * (left, top). The animation starts from (0, 0), or from (0, -500) when ads are disabled.
     * Right and bottom are only logged, and fill-after keeps the end offset. For HIDE_ADS, top is
     * -500, so the banner slides 500 pixels up. Any error, including a null adView, is swallowed.
     */
    @SuppressLint("NewApi")
    public void changeMargin2(final int gravity,final int top,final int right,final int bottom,final int left,final float scale){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Log.d(APPNAME,"changeMargin2: "+String.format("%d,%d,%d,%d",top,right,bottom,left));

                    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB && scale!=-1.0f)
                    {
                        adView.setScaleX(scale);
                        adView.setScaleY(scale);
                    }
                    adView.setGravity(gravity);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)adView.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                    adView.setLayoutParams(mlp);

                    AnimationSet set = new AnimationSet(true);
                    Animation animationFadeIn = AnimationUtils.loadAnimation(babyphone.this,R.anim.fadein);
                    set.addAnimation(animationFadeIn);
                    TranslateAnimation animation = new TranslateAnimation(0, left, adEnabled?0:-500, top);
                    animation.setRepeatMode(0);
                    animation.setDuration(500);
                    set.addAnimation(animation);

                    set.setFillAfter(true);
                    adView.startAnimation(set);
                }
                catch (Exception e){}
            }
        });

    }

    @SuppressLint("NewApi")
    public CPoint getScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();

        CPoint p=new CPoint();
        // getSize exists from API 13; older devices and any failure fall back to the deprecated
        // getters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            try {
                display.getSize(size);
                p.x = size.x;
                p.y = size.y;
            } catch (Exception e) {
                p.x = display.getWidth();
                p.y = display.getHeight();
            }
        } else
        {
            p.x=display.getWidth();  // deprecated
            p.y=display.getHeight();  // deprecated
        }
        Log.d(APPNAME,"SCREEN_SIZE:"+p.x+"x"+p.y);
        return p;
    }

    /**
     * Returns the same object as the advSize field.
     */
    public CPoint advSize()
    {
        return advSize;
    }
}
