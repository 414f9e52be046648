/*
 * Shows a loading popup that cannot be cancelled, whose icon steps through the letters of a title
 * string. The constructor first switches the app resources to Italian, French or English based on
 * the game settings, so the loading text comes out in that language. It then inflates and sizes
 * the views and starts a timer. The timer thread fires advanceLetter every 500 ms, which posts the
 * letter change to the UI thread. dismiss stops the timer before closing.
 */
package com.garnera.share;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog
{
    private BaseGameActivity	activity			= null;
    private String				title				= "HANGMAN";
    private TextView			iconView			= null;
    private int					letterIndex			= 0;
    private Timer				animationTimer		= null;
    
    public LoadingDialog(BaseGameActivity context)
    {
        super(context);

        activity = context;
        
        Resources res = activity.getResources();

        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = res.getConfiguration();

        // Only "it" and "fr" are honoured, in any letter case; every other setting falls back to
        // English. updateConfiguration changes the activity's shared Resources, so strings loaded
        // elsewhere afterward also use this language.
        if (activity.gameSettings.getLocaleLanguage().equalsIgnoreCase("it"))
        {
            conf.locale = new Locale("it");
        }
        else if (activity.gameSettings.getLocaleLanguage().equalsIgnoreCase("fr"))
        {
            conf.locale = new Locale("fr");
        }
        else
        {
            conf.locale = new Locale("en");
        }

        res.updateConfiguration(conf, dm);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);
        getWindow().setBackgroundDrawableResource(R.xml.loadingroundedcorners); 
        // Not cancelable, so back does not close it; only dismiss does.
        setCancelable(false);

        LinearLayout loadingContainer = (LinearLayout) findViewById(R.id.llLoadingContainer);
        loadingContainer.setPadding(activity.scaleWidth(10), activity.scaleHeight(10), activity.scaleWidth(10), activity.scaleHeight(10));

        iconView = (TextView)findViewById(R.id.ivLoadingIcon);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(activity.scaleWidth(50), activity.scaleWidth(50));

        iconParams.setMargins(0, 0, activity.scaleWidth(10), 0);
        iconView.setLayoutParams(iconParams);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(34));
        // The icon starts on the title's first letter, index 0.
        iconView.setText(String.valueOf(title.charAt(letterIndex)));
        animationTimer = new Timer();

        TextView loadingText = (TextView) findViewById(R.id.tvLoadingTxt1);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(17));
        loadingText.setText(R.string.loading);
        TextView pleaseWaitText = (TextView) findViewById(R.id.tvLoadingTxt2);
        LinearLayout.LayoutParams pleaseWaitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        pleaseWaitParams.setMargins(0, activity.scaleWidth(5), 0, 0);
        pleaseWaitText.setLayoutParams(pleaseWaitParams);
        pleaseWaitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(12));

        startAnimation();
        
    }

    // Shows the next letter of the title, wrapping back to the first after the last one.
    private void advanceLetter()
    {
        // The Thread object is used only as a Runnable: it is never started, and its run method
        // executes on the UI thread.
        activity.runOnUiThread(new Thread() {
            @Override
            public void run()
            {
                // Increment first, then check. With the seven-letter title, index 6 shows the last
                // letter and is reset to -1, so the next tick increments to 0. Trace: 0 H, 1 A, up
                // to 6 N, then H again.
                iconView.setText(String.valueOf(title.charAt(++letterIndex)));

                if (letterIndex == 6)
                {
                    letterIndex = -1;
                }
            };
        });
    }

    private void startAnimation()
    {
        // The first tick comes after 500 ms and then one every 500 ms on the timer's own thread,
        // until dismiss cancels it.
        animationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run()
            {
                advanceLetter();
            }
        }, 500, 500);
    }

    

    @Override
    public void dismiss()
    {
        // Cancelling before super.dismiss stops further letter posts; the field is then nulled, so
        // this instance never restarts the animation.
        animationTimer.cancel();
        animationTimer = null;
        super.dismiss();
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
    }
}
