/*
 * Shows a cancelable popup with no title that displays a given message. Its container, text and
 * close icon are sized through the activity's scale helpers. The constructor must set the content
 * view before any findViewById lookup, and only then applies sizes and fonts. The close icon is
 * the only view wired to onClick, which plays the click sound and dismisses.
 */
package com.garnera.share;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.constants.GameConstants;
import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;

public class CustomDialog extends Dialog implements View.OnClickListener
{
    private BaseGameActivity activity = null;

    public CustomDialog(BaseGameActivity context, String text)
    {
        super(context);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        getWindow().setBackgroundDrawableResource(R.xml.tooltip_black_rounded);
        setCancelable(true);

        RelativeLayout customContainer = (RelativeLayout) findViewById(R.id.rlCustomDialogContainer);
        // Width and padding go through scaleWidth and scaleHeight, so the popup follows the
        // activity's screen scaling rather than fixed pixels.
        customContainer.getLayoutParams().width = activity.scaleWidth(256);
        customContainer.setPadding(activity.scaleWidth(8), activity.scaleHeight(8), activity.scaleWidth(8), activity.scaleHeight(8));

        TextView headerText = (TextView) findViewById(R.id.tvCustomDialogHeaderTxt);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(15));
        // Fonts are applied only when storage and its font set exist; otherwise the header and
        // body keep the typeface from the layout.
        if (activity.appStorage != null && activity.appStorage.getFonts() != null)
        {
            headerText.setTypeface(activity.appStorage.getFonts().semiboldFont);
        }
        
        TextView bodyText = (TextView) findViewById(R.id.tvBodySubTxt);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(12));
        if (activity.appStorage != null && activity.appStorage.getFonts() != null)
        {
            bodyText.setTypeface(activity.appStorage.getFonts().regularFont);
        }
        bodyText.setText(text);

        ImageView closeImage = (ImageView) findViewById(R.id.ivCancelBtn);
        closeImage.getLayoutParams().width = activity.scaleWidth(25);
        // Height also uses scaleWidth, so the close icon stays square on any screen.
        closeImage.getLayoutParams().height = activity.scaleWidth(25);
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Closing with back also works because the dialog is cancelable, but only this click plays
        // the sound.
        activity.gameSettings.playSound(GameConstants.clickSound);
        dismiss();
    }
}
