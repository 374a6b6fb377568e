/*
 * Shows the first-launch agreement dialog, whose body text has two coloured, tappable ranges: one
 * opens WebActivity with the user-rules URL and the string_fuwu title, the other with the privacy
 * URL and the string_yinsi title. onCreate inflates the layout and blocks back-key and
 * outside-touch dismissal before initView wires the views, so the two buttons are the way out.
 * Which character ranges are styled depends on whether ProjectUtil reports the current language as
 * "zh". Button taps go to PrivateRulesDialogListener with this dialog and an agreed flag, and
 * onClick itself does not dismiss the dialog.
 */
package com.solnero.oneclickvideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solnero.baselibrary.Constant;
import com.solnero.baselibrary.util.ProjectUtil;
import com.solnero.oneclickvideo.R;
import com.solnero.oneclickvideo.activity.webactivity.WebActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 首次进入应用协议弹框<br>
 *
 */
public class PrivateRulesDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for string and colour lookups and for starting WebActivity from the clickable spans.
     */
    private Context mContext;
    /**
     * Only the three-argument constructor sets this, and onClick calls it without a null check.
     */
    private PrivateRulesDialogListener privateRulesDialogListener;
    private TextView contentText;
    /**
     * Their ids are the two cases onClick tells apart: disAgreenView reports false, agreenView
     * reports true.
     */
    private View disAgreenView, agreenView;

    /**
     * Takes no listener; the three-argument constructor is the one that supplies the callback
     * onClick relies on.
     */
    public PrivateRulesDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The theme goes straight to Dialog; the listener receives every agree or disagree tap.
     */
    public PrivateRulesDialog(Context context, int theme, PrivateRulesDialogListener privateRulesDialogListener) {
        super(context, theme);
        this.mContext = context;
        this.privateRulesDialogListener = privateRulesDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_rules_layout);
        // Both flags together mean neither an outside tap nor the back key can close the dialog,
        // so the user has to pick a button.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated.
        initView();
    }

    private void initView() {

        contentText = findViewById(R.id.contentText);

        disAgreenView = findViewById(R.id.disAgreenView);
        agreenView = findViewById(R.id.agreenView);

        disAgreenView.setOnClickListener(this);
        agreenView.setOnClickListener(this);

        // Only an exact "zh" takes this branch; every other language uses the other offsets.
        if (TextUtils.equals(ProjectUtil.INSTANCE.getCurrentLanguage(), "zh")) {

            // Offsets are half-open character indices into string_private6, so [20,24) covers
            // characters 20 to 23; if the resource text changes, these numbers must change with
            // it, and an end beyond the text length makes setSpan throw IndexOutOfBoundsException.
            SpannableString spannableString = new SpannableString(mContext.getString(R.string.string_private6));

            // The INCLUSIVE_EXCLUSIVE and EXCLUSIVE_EXCLUSIVE flags only differ when text is
            // inserted at a span edge, which a SpannableString never allows, so here they behave
            // the same.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_bule)), 20, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_bule)), 27, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Opens the user-rules page; trackViewOnClick reports the tap to the Sensors analytics
            // SDK after the activity is started.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", Constant.INSTANCE.getUserRulesURL());
                    intent.putExtra("web_title", mContext.getResources().getString(R.string.string_fuwu));
                    mContext.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            };


            // Same as above but for the privacy page, with the privacy title and URL.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("web_title", mContext.getResources().getString(R.string.string_yinsi));
                    intent.putExtra("url", Constant.INSTANCE.getPrivateURL());
                    mContext.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            };

            // Each clickable span covers exactly the range coloured above, so the blue text is the
            // tappable text.
            spannableString.setSpan(clickableSpan, 20, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan1, 27, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView does not route taps to
            // ClickableSpan.onClick, and the links would only be coloured.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spannableString);

        } else {
            // Same resource and same two spans, but at ranges [43,59) and [65,83) for the non-"zh"
            // text.
            SpannableString spannableString = new SpannableString(mContext.getString(R.string.string_private6));

            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_bule)), 43, 59, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_bule)), 65, 83, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", Constant.INSTANCE.getUserRulesURL());
                    intent.putExtra("web_title", mContext.getResources().getString(R.string.string_fuwu));
                    mContext.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            };


            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("web_title", mContext.getResources().getString(R.string.string_yinsi));
                    intent.putExtra("url", Constant.INSTANCE.getPrivateURL());
                    mContext.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            };

            spannableString.setSpan(clickableSpan, 43, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan1, 65, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spannableString);
        }

    }


    /**
     * agreed carries which button was tapped; the dialog is passed so the receiver can close it.
     */
    public interface PrivateRulesDialogListener {
        // agreed false 不同意  true 同意
        void onConfirmClick(Dialog dialog, boolean agreed);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Any other view id skips the listener and is only tracked below.
        switch (view.getId()) {
            case R.id.disAgreenView:
                privateRulesDialogListener.onConfirmClick(this, false);
                break;
            case R.id.agreenView:
                privateRulesDialogListener.onConfirmClick(this, true);
                break;
        }
        // Runs after the switch for every click, whichever button it was.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
