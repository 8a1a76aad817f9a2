package com.brinera.massagemat.protocol;

import java.io.Serializable;

/**
 * One point of a turnover chart as the server sends it (gson field names = JSON keys): its label
 * on the x axis, its value and the chart type whose suffix picks the legend of ChartShowActivity.
 * Passed to ChartShowActivity in the "list_info" extra.
 */
public class ChartDetailData implements Serializable {
    private String point_x;
    private String point_y;
    private String type;

    public String getPoint_x() {
        return point_x;
    }

    public String getPoint_y() {
        return point_y;
    }

    public String getType() {
        return type;
    }
}
