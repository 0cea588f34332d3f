/*
 * Builds a weather panel for a game place from the static mWeatherInfo, which this class only
 * reads. getView binds the views and calls setView, which polls every second until that info
 * exists. Then, on the UI thread, it picks an icon from the condition code and shows the
 * temperature in Celsius or Fahrenheit by locale, plus the description. It also wires the
 * subscription button and calls setWeather to show either the weather row or the premium prompt.
 * The constructor publishes the newest instance in mWeatherAdapter, and the context and place are
 * static, so the last one built wins.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.util.Utils;
import com.sellanix.scorebox.weather.WeatherInfo;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherAdapter {

    static Activity context;
    static String gamePlace;
    /**
     * Read by setView on both the UI thread and Timer threads; while it is null, the panel keeps
     * polling.
     */
    public static WeatherInfo mWeatherInfo;
    /**
     * Points to the most recently constructed adapter.
     */
    public static WeatherAdapter mWeatherAdapter;
    // Weather condition code -> icon index (w0..w10)
    static int[] iconByCode = { 1, 1, 1, 1, 1, 2, 2, 3, 2, 4, 2, 4, 4, 2, 2, 2, 5, 3, 4, 10, 0, 0, 0, 0, 10, 5, 0,
            0, 0, 0, 0, 7, 7, 10, 10, 3, 7, 1, 1, 1, 4, 5, 5, 5, 0, 1, 2, 0 } ;

    TextView txtGamePlace, txtWeather, txtInfo, txtScale;
    ImageView imgWeather;
    View rowView;
    RelativeLayout rlay_no_premium;
    TableRow rowWeather;
    Button btnGetWeather;

    public WeatherAdapter(Activity context, String gamePlace) {
        WeatherAdapter.context = context;
        WeatherAdapter.gamePlace = gamePlace;
        mWeatherAdapter = this;
    }

    public View getView() {
        LayoutInflater inflater = context.getLayoutInflater();
        rowView = inflater.inflate(R.layout.weather_layout, null, true);

        imgWeather = (ImageView) rowView.findViewById(R.id.imgWeather);
        txtGamePlace = (TextView) rowView.findViewById(R.id.txtGamePlace);
        txtWeather = (TextView) rowView.findViewById(R.id.txtWeather);
        txtInfo = (TextView) rowView.findViewById(R.id.txtInfo);
        txtScale = (TextView) rowView.findViewById(R.id.txtScale);
        rlay_no_premium = (RelativeLayout) rowView.findViewById(R.id.rlay_no_premium);
        rowWeather = (TableRow) rowView.findViewById(R.id.rowWeather);
        btnGetWeather = (Button) rowView.findViewById(R.id.btnGetWeather);

        setView();

        return rowView;
    }

    /**
     * Called from getView on the UI thread or from a Timer thread; view updates go through
     * runOnUiThread, which runs them at once when already on the UI thread.
     */
    public void setView(){

        // While no data is present, a one-shot Timer calls setView again after 1000 ms. Each retry
        // schedules the next, so polling continues until the data is set or the screen is
        // finishing.
        if(mWeatherInfo != null) {

            context.runOnUiThread(new Runnable() {
                public void run() {

                    String currentLanguage = Locale.getDefault().getLanguage();

                    // The table has 48 entries, so codes 0 to 47 index it and any higher code
                    // falls back to w6; for example, code 5 reads entry 2 and shows w2.
                    if(mWeatherInfo.getCurrentCode() < 48) {
                        switch (iconByCode[mWeatherInfo.getCurrentCode()]) {
                            case 0:
                                imgWeather.setImageResource(R.drawable.w0);
                                break;
                            case 1:
                                imgWeather.setImageResource(R.drawable.w1);
                                break;
                            case 2:
                                imgWeather.setImageResource(R.drawable.w2);
                                break;
                            case 3:
                                imgWeather.setImageResource(R.drawable.w3);
                                break;
                            case 4:
                                imgWeather.setImageResource(R.drawable.w4);
                                break;
                            case 5:
                                imgWeather.setImageResource(R.drawable.w5);
                                break;
                            case 6:
                                imgWeather.setImageResource(R.drawable.w6);
                                break;
                            case 7:
                                imgWeather.setImageResource(R.drawable.w7);
                                break;
                            case 8:
                                imgWeather.setImageResource(R.drawable.w8);
                                break;
                            case 9:
                                imgWeather.setImageResource(R.drawable.w9);
                                break;
                            case 10:
                                imgWeather.setImageResource(R.drawable.w10);
                                break;
                            default:
                                break;
                        }
                    }else{
                        imgWeather.setImageResource(R.drawable.w6);
                    }

                    txtGamePlace.setText(gamePlace);

                    // A Spanish default locale (language code "es") gets Celsius; every other
                    // language gets Fahrenheit.
                    if(currentLanguage.equals("es")) {
                        txtWeather.setText(mWeatherInfo.getCurrentTempC() + "º");
                        txtScale.setText("C");
                    }else{
                        txtWeather.setText(mWeatherInfo.getCurrentTempF() + "º");
                        txtScale.setText("F");
                    }

                    txtInfo.setText(mWeatherInfo.getCurrentText());

                    // The listener is set again on every data pass; it opens the subscription
                    // dialog in Spanish or English by the same locale test, using
                    // MainActivity.REQUEST_SUBSCRIPTION.
                    btnGetWeather.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String currentLanguage = Locale.getDefault().getLanguage();
                            if(!currentLanguage.equals("es")) {
                                Utils.showDialogSubscription("Subscription",
                                        "Get all picks evaluating team stats and get the current weather in game place.\n\nNew Users: Get 7 days FREE Trial.",
                                        MainActivity.REQUEST_SUBSCRIPTION, 2);
                            }else{
                                Utils.showDialogSubscription("Subscripción",
                                        "Obtén todos los pronósticos evaluando las estadísticas de los equipos y el clima en el lugar del juego.\n\nUsuarios Nuevos: 7 días GRATIS de prueba.",
                                        MainActivity.REQUEST_SUBSCRIPTION, 2);
                            }
                        }
                    });

                    // setWeather changes view visibility, so it runs here inside the posted
                    // Runnable.
                    setWeather();
                }
            });
        }else if(!context.isFinishing()){

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // check the condition
                    setView();
                }
            };

            // Each retry builds a new Timer, whose background thread runs the next setView.
            new Timer().schedule(timerTask, 1000);
        }
    }

    /**
     * Shows the premium prompt in place of the weather only for a non-premium user viewing today's
     * games, reading the static flags of MatchesAdapter; on other days the weather row always
     * shows. Must run on the UI thread.
     */
    public void setWeather() {

        if (!MatchesAdapter.premium && MatchesAdapter.today) {
            rowWeather.setVisibility(View.INVISIBLE);
            rlay_no_premium.setVisibility(View.VISIBLE);
        } else {
            rlay_no_premium.setVisibility(View.INVISIBLE);
            rowWeather.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-applies the premium gate only for today's games; on other days setWeather already shows
     * the weather row whatever the premium flag.
     */
    public void checkPremium() {
        if(MatchesAdapter.today) {
            setWeather();
        }
    }
}
