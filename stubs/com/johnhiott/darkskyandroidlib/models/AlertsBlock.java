// Stand-in for com.johnhiott.darkskyandroidlib.models.AlertsBlock: one weather alert of a Dark Sky forecast.
package com.johnhiott.darkskyandroidlib.models;

public class AlertsBlock {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
