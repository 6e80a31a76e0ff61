/*
 * Groups the layout numbers and color resources used to draw challenge-level bar charts. The
 * layout fields start at zero, and the two color tables are fixed per level.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.R;

/**
 * describe: 勋章柱状图布局以及配色。
 */

public class HealthChallengeColors {
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int barWidth;
    public int rowCount;
    public int columnCount;
    public int barSpacing;
    public float barRatio;

    // 配色列表
    public int[][] histogramColors = new int[][] {
            {R.color.tortavia_healthchallenge_beginner_histogramstartcolor,
                    R.color.tortavia_healthchallenge_beginner_histogramendcolor},
            {R.color.tortavia_healthchallenge_normal_histogramstartcolor
                    , R.color.tortavia_healthchallenge_normal_histogramendcolor},
            {R.color.tortavia_healthchallenge_active_histogramstartcolor,
                    R.color.tortavia_healthchallenge_active_histogramendcolor},
            {R.color.tortavia_healthchallenge_hardcore_histogramstartcolor,
                    R.color.tortavia_healthchallenge_hardcore_histogramendcolor}
    };

    /**
     * Both arrays hold R.color resource ids, not color values, in the same level order: beginner,
     * normal, active, hardcore. Row i of histogramColors holds the gradient start and end colors,
     * and pageEndColors[i] holds the page end color for the same level, so the arrays must keep
     * matching lengths.
     */
    public int[] pageEndColors = new int[] {
            R.color.tortavia_healthchallenge_beginner_pageendcolor,
            R.color.tortavia_healthchallenge_normal_pageendcolor,
            R.color.tortavia_healthchallenge_active_pageendcolor,
            R.color.tortavia_healthchallenge_hardcore_pageendcolor
    };
}
