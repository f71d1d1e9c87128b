/*
 * A full-screen translucent dialog for choosing one of three stream qualities, "h", "hh" or "hhh",
 * for the activity's currentFragment24. show() first calls super.show(), which builds the views,
 * then highlights the button matching currentFragment24.streamQuality and hides the fragment's
 * maskLayout. onStop restores that mask. A pick highlights its button and forwards the string to
 * currentFragment24.switchQuality, and the dialog closes only on a root layout tap.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;

public class LiveDefinitionDialog extends Dialog implements View.OnClickListener {
    public LiveGroupActivity activity;
    Button hButton;
    Button hhButton;
    Button hhhButton;

    public LinearLayout rootLayout;


    public LiveDefinitionDialog(LiveGroupActivity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_definition);
        initViews();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.rootview);
        rootLayout.setOnClickListener(this);

        hButton = (Button) findViewById(R.id.definition_h);
        hButton.setOnClickListener(this);
        hhButton = (Button) findViewById(R.id.definition_hh);
        hhButton.setOnClickListener(this);
        // Overwritten by show(), which clears every button and highlights from streamQuality.
        hhButton.setSelected(true);
        hhhButton = (Button) findViewById(R.id.definition_hhh);
        hhhButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Must precede the button calls below, because on the first show super.show() runs
        // onCreate and assigns the buttons. A streamQuality outside the three strings, or null,
        // leaves every button unselected.
        super.show();

        hButton.setSelected(false);
        hhButton.setSelected(false);
        hhhButton.setSelected(false);
        if ("h".equals(activity.currentFragment24.streamQuality)) {
            hButton.setSelected(true);
        } else if ("hh".equals(activity.currentFragment24.streamQuality)) {
            hhButton.setSelected(true);
        } else if ("hhh".equals(activity.currentFragment24.streamQuality)) {
            hhhButton.setSelected(true);
        }

        if (activity.currentFragment24.maskLayout.getVisibility() == View.VISIBLE) {
            activity.currentFragment24.maskLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a mask still INVISIBLE, as show() left it, is shown again; one set to GONE
        // meanwhile is left as it is.
        if (activity.currentFragment24.maskLayout.getVisibility() == View.INVISIBLE) {
            activity.currentFragment24.maskLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                dismiss();
                break;
            case R.id.definition_h:
                setDefinition("h");
                break;
            case R.id.definition_hh:
                setDefinition("hh");
                break;
            case R.id.definition_hhh:
                setDefinition("hhh");
                break;
            default:
                break;
        }

    }

    /**
     * Moves the highlight before the fragment switches. An unrecognised string clears all three
     * buttons yet is still passed to switchQuality.
     */
    public void setDefinition(String quality) {
        hButton.setSelected(false);
        hhButton.setSelected(false);
        hhhButton.setSelected(false);
        if ("h".equals(quality)) {
            hButton.setSelected(true);
        } else if ("hh".equals(quality)) {
            hhButton.setSelected(true);
        } else if ("hhh".equals(quality)) {
            hhhButton.setSelected(true);
        }
        activity.currentFragment24.switchQuality(quality);
    }

}
