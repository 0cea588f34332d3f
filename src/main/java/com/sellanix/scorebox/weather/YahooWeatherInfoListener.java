package com.sellanix.scorebox.weather;

/**
 * Receives the weather for a place once it is known; DetailActivity hands it to WeatherAdapter.
 */
public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
