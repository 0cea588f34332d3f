package com.sellanix.scorebox.weather;

/**
 * Current conditions at a game's place, as read by WeatherAdapter. currentCode indexes the
 * adapter's 48-entry icon table; codes of 48 and above show the default icon.
 */
public class WeatherInfo {

    private int currentCode;
    private int currentTempC;
    private int currentTempF;
    private String currentText;

    public WeatherInfo(int currentCode, int currentTempC, int currentTempF, String currentText) {
        this.currentCode = currentCode;
        this.currentTempC = currentTempC;
        this.currentTempF = currentTempF;
        this.currentText = currentText;
    }

    public int getCurrentCode() {
        return currentCode;
    }

    public int getCurrentTempC() {
        return currentTempC;
    }

    public int getCurrentTempF() {
        return currentTempF;
    }

    public String getCurrentText() {
        return currentText;
    }
}
