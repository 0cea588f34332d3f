package com.sellanix.scorebox.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.model.Subscription;
import com.sellanix.scorebox.model.UpdateInfo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by activities, adapters and services. Dates are handled as yyyyMMdd text,
 * the form stored in UpdateInfo.date and Game.dateTime.
 */
public class Utils {

    static String TAG = "Utils";

    /**
     * Counter service: "get/" + key reads a counter and "hit/" + key increments it. Both answer
     * {"Value": n}.
     */
    static String URL_COUNTER = "http://counter.sellanix.com/";
    static String URL_MARKET = "market://details?id=";
    static String URL_STORE = "https://play.google.com/store/apps/details?id=";

    static String PREFS_NAME = "scorebox";
    static String PREF_FIRST_START = "first_start";
    static String CHANNEL_GAMES = "games";
    static int NOTIFICATION_ID = 1;

    /**
     * Answer of isFirstStart for this process, so every caller of the first run gets true.
     */
    static Boolean firstStart;

    /**
     * First UpdateInfo row with this update_id, or null when there is none.
     */
    public static UpdateInfo getUpdateItem(String updateId) {
        List<UpdateInfo> list = UpdateInfo.find(UpdateInfo.class, "update_id = ?", updateId);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * First UpdateInfo row with this update_id and date, or null when there is none. Writers keep
     * the second key (a yyyyMMdd date or a game id) in the date column.
     */
    public static UpdateInfo getUpdateItem(String updateId, String date) {
        List<UpdateInfo> list = UpdateInfo.find(UpdateInfo.class, "update_id = ? and date = ?", updateId, date);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * First Game row with this game_id, or null when there is none.
     */
    public static Game getGameItem(String gameId) {
        List<Game> list = Game.find(Game.class, "game_id = ?", gameId);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Uses the application context, so it works from worker threads and before any activity
     * exists.
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppController.getInstance(), colorRes);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Today as yyyyMMdd. Locale.US keeps the digits ASCII in every device language.
     */
    public static String getCurrentDateStamp() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Tomorrow as yyyyMMdd.
     */
    public static String getDateFuture() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /**
     * The date the user picked, as stored in the "selectDate" record (yyyyMMdd).
     */
    public static String getSelectDate(Context context) {
        return getUpdateItem("selectDate").date;
    }

    public static boolean isToday(Context context) {
        return getSelectDate(context).equals(getCurrentDateStamp());
    }

    /**
     * Parses dd/MM/yyyy, e.g. "01/01/2026". Returns null when the text does not parse.
     */
    public static Date getDateFromString(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "getDateFromString: " + date);
            return null;
        }
    }

    /**
     * Lenient parse of a stat text such as ".300". Null, empty, unparseable, NaN and infinite
     * values all give 0.
     */
    public static float getFloat(String value) {
        if (value == null)
            return 0f;
        try {
            float f = Float.valueOf(value);
            if (Float.isNaN(f) || Float.isInfinite(f))
                return 0f;
            return f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * A Hitter holding the unweighted per-field means of the list, as text cut to five characters
     * like the "total" row of HitAdapter.orderPlayer. An empty list gives "0" in every field.
     */
    public static Hitter getAvgHitters(List<Hitter> hitters) {
        float hr, avg, rbi, h, slg, obp, sb;
        hr = avg = rbi = h = slg = obp = sb = 0;

        for (int i = 0; i < hitters.size(); i++) {
            hr += getFloat(hitters.get(i).hr);
            avg += getFloat(hitters.get(i).avg);
            rbi += getFloat(hitters.get(i).rbi);
            h += getFloat(hitters.get(i).h);
            slg += getFloat(hitters.get(i).slg);
            obp += getFloat(hitters.get(i).obp);
            sb += getFloat(hitters.get(i).sb);
        }

        Hitter hitter = new Hitter();
        if (hitters.size() == 0) {
            hitter.hr = hitter.avg = hitter.rbi = hitter.h = hitter.slg = hitter.obp = hitter.sb = "0";
            return hitter;
        }

        int n = hitters.size();
        hitter.hr = getAvgText(hr / n);
        hitter.avg = getAvgText(avg / n);
        hitter.rbi = getAvgText(rbi / n);
        hitter.h = getAvgText(h / n);
        hitter.slg = getAvgText(slg / n);
        hitter.obp = getAvgText(obp / n);
        hitter.sb = getAvgText(sb / n);
        return hitter;
    }

    /**
     * Truncates (does not round) to five characters: 0.2666667 gives "0.266". The plain decimal
     * form avoids exponent text like "1.0E-4", whose cut would not parse.
     */
    private static String getAvgText(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value))
            return "0";
        String text = new BigDecimal(String.valueOf(value)).toPlainString();
        if (text.length() > 5)
            text = text.substring(0, 5);
        return text;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * versionName of the installed package, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Teams.imgName already holds the decimal drawable id, which is returned as is. A team file
     * code (e.g. "nya") is mapped to its logo id through MainActivity.arrTeams/arrImg.
     */
    public static String getCodeModLogo(String imgName) {
        try {
            Integer.parseInt(imgName);
            return imgName;
        } catch (NumberFormatException e) {
            for (int i = 0; i < MainActivity.arrTeams.length; i++) {
                if (MainActivity.arrTeams[i].split(",")[0].toLowerCase().equals(imgName.toLowerCase()))
                    return String.valueOf(MainActivity.arrImg[i]);
            }
            return imgName;
        }
    }

    /**
     * URL of the counter named key: mode 0 reads it, mode 1 increments it.
     */
    public static String getCounterUrl(String key, int mode) {
        return URL_COUNTER + (mode == 1 ? "hit/" : "get/") + key;
    }

    /**
     * The app's store page on the web, for the share text.
     */
    public static String getShareUrl() {
        return URL_STORE + AppController.getInstance().getPackageName();
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app handles
     * market:// links.
     */
    public static void openOnGoogleMarket(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_MARKET + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_STORE + packageName)));
        }
    }

    /**
     * Posts a notification that opens MainActivity. Called from the service's worker thread.
     */
    public static void displayNotification(String title, String text, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_GAMES,
                    context.getString(R.string.channel_games), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_GAMES)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * True during the app's first run only. The stored flag is written on the first call, and the
     * answer is kept for the rest of the process.
     */
    public static boolean isFirstStart(Context context) {
        if (firstStart == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            firstStart = prefs.getBoolean(PREF_FIRST_START, true);
            if (firstStart)
                prefs.edit().putBoolean(PREF_FIRST_START, false).commit();
        }
        return firstStart;
    }

    /**
     * Shows the subscription dialog over the open detail screen. Its buttons report requestCode to
     * DetailActivity's ISimpleDialogListener. kind is not used.
     */
    public static void showDialogSubscription(String title, String msg, int requestCode, int kind) {
        SimpleDialogFragment.createBuilder(DetailActivity.mActivity, DetailActivity.sfManager)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButtonText(Locale.getDefault().getLanguage().equals("es") ? "Suscribirse" : "Subscribe")
                .setRequestCode(requestCode)
                .show();
    }

    /**
     * A promo is current while "promoApp" is set and today (yyyyMMdd) is not after its date.
     */
    public static boolean getCurrentPromo(Context context) {
        UpdateInfo updatePromo = getUpdateItem("promoApp");
        if (updatePromo == null || !updatePromo.status || updatePromo.date == null)
            return false;
        return getCurrentDateStamp().compareTo(updatePromo.date) <= 0;
    }

    /**
     * Whether the user has premium: a stored Subscription row, or the "premiumPromoApp" flag the
     * drawer saves when a promo is taken. A fresh install has neither.
     */
    public static boolean getPremiumSubscription(Context context) {
        if (Subscription.listAll(Subscription.class).size() > 0)
            return true;
        UpdateInfo updatePremiumPromo = getUpdateItem("premiumPromoApp");
        return updatePremiumPromo != null && updatePremiumPromo.status;
    }
}
