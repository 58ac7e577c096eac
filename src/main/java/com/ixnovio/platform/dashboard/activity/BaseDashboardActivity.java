/*
 * Builds the dashboard's frame in code, with no layout file. onCreate measures the screen and
 * works out a width and a height scale against the design. It then builds a radio group of five
 * tabs and stacks it over an empty weighted view that takes the rest of the height. Subclasses
 * check a tab with setChecked and size their own views with the scale and orientation getters, all
 * of which hold values only after onCreate has run.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The dashboard's frame: a bar of five tabs (home, forum, community, games, toolset) over the
 * page area, which the pages fill, and this screen's scales against the 1334x750 design.
 */
public class BaseDashboardActivity extends Activity {

    private static final String[] TABS = { "k9_dashboard_tab_home", "k9_dashboard_tab_forum",
            "k9_dashboard_tab_community", "k9_dashboard_tab_games", "k9_dashboard_tab_toolset" };

    private RadioGroup tabs;
    private boolean isLandscape;
    private float scale_w;
    private float scale_h;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The test is strict, so a square screen counts as portrait.
        isLandscape = dm.heightPixels < dm.widthPixels;
        // The design is 1334 wide by 750 high in landscape and the other way round in portrait;
        // e.g. a 1920x1080 landscape screen gives scale_w 1920/1334 ≈ 1.44 and scale_h 1080/750 =
        // 1.44.
        scale_w = isLandscape ? dm.widthPixels / 1334.0f : dm.widthPixels / 750.0f;
        scale_h = isLandscape ? dm.heightPixels / 750.0f : dm.heightPixels / 1334.0f;

        tabs = new RadioGroup(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TABS.length; i++) {
            RadioButton tab = new RadioButton(this);
            // Ids run from 1 to 5, so tab index i has id i + 1; setChecked relies on this mapping.
            tab.setId(i + 1);
            // With the radio circle removed, each tab shows only its background block.
            tab.setButtonDrawable(null);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(UIUtils.BG_GREEN));
            // The empty state set matches every state, and a StateListDrawable uses the first
            // entry that matches, so this entry must come after the checked one.
            background.addState(new int[0], new ColorDrawable(UIUtils.BUTTON_SOLID_COLOR));
            tab.setBackground(background);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            // Raw pixels: 27 design pixels times scale_h, e.g. 27 × 1.44 ≈ 38.9 px.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_27 * scale_h);
            tab.setText(KNPlatformResource.getInstance().getString(this, TABS[i]));
            // Width 0 with weight 1 splits the bar into five equal tabs; the height is 96 design
            // pixels scaled and truncated to int.
            tabs.addView(tab, new RadioGroup.LayoutParams(0, (int) (96 * scale_h), 1));
        }

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(KNInitConfiguration.bgColor);
        screen.addView(tabs);
        // Weight 1 with height 0 gives this view all the height left below the tab bar.
        screen.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(screen);
    }

    /** Checks the tab (0 to 4). */
    public void setChecked(int tab) {
        // Index 0 to 4 becomes id 1 to 5; tabs is null until onCreate has run.
        tabs.check(tab + 1);
    }

    public float getWidthScale() {
        return scale_w;
    }

    public float getHeightScale() {
        return scale_h;
    }

    public boolean isLandscape() {
        return isLandscape;
    }
}
