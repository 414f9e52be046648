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

    /**
     * The context must be a BaseGameActivity because the scale helpers, fonts and click sound all
     * come from it.
     */
    public CustomDialog(BaseGameActivity context, String text)
    {
        super(context);
        activity = context;
        // This has to run before setContentView. Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        getWindow().setBackgroundDrawableResource(R.xml.tooltip_black_rounded);
        setCancelable(true);

        RelativeLayout customContainer = (RelativeLayout) findViewById(R.id.rlCustomDialogContainer);
        // Layout params from the inflated layout are changed in place. This only holds because the
        // container declares params of its own.
        customContainer.getLayoutParams().width = activity.scaleWidth(256);
        customContainer.setPadding(activity.scaleWidth(8), activity.scaleHeight(8), activity.scaleWidth(8), activity.scaleHeight(8));

        TextView template2Txt1 = (TextView) findViewById(R.id.tvCustomDialogHeaderTxt);
        // The scale helper returns pixels, so the unit is PX to avoid scaling twice.
        template2Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(15));
        // When storage or fonts are missing, the text keeps the typeface from the layout.
        if (activity.appStorage != null && activity.appStorage.getFonts() != null)
        {
            template2Txt1.setTypeface(activity.appStorage.getFonts().semiboldFont);
        }
        
        TextView template2Txt2 = (TextView) findViewById(R.id.tvBodySubTxt);
        template2Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleTextSize(12));
        if (activity.appStorage != null && activity.appStorage.getFonts() != null)
        {
            template2Txt2.setTypeface(activity.appStorage.getFonts().regularFont);
        }
        template2Txt2.setText(text);

        ImageView template2CloseImage = (ImageView) findViewById(R.id.ivCancelBtn);
        template2CloseImage.getLayoutParams().width = activity.scaleWidth(25);
        template2CloseImage.getLayoutParams().height = activity.scaleWidth(25);
        template2CloseImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the close image is registered, so every click plays the sound and then closes the
        // dialog.
        activity.gameSettings.playSound(GameConstants.clickSound);
        dismiss();
    }
}
