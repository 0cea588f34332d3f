/*
 * Checks two Utils flags against rows saved through Sugar ORM. getCurrentPromo is expected to be
 * true only while the "promoApp" UpdateInfo row has status true and a yyyyMMdd date of today or
 * later. getPremiumSubscription is expected to be true when a "premiumPromoApp" row has status
 * true, or when any Subscription row exists. Each test starts with neither row and flips one field
 * at a time, saving after each change so that the next Utils call reads it.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellanix.scorebox.model.Subscription;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The promo and premium rules the drawer and the rate prompt rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves before returning, so the caller can change a field and save again to update the same
     * row.
     */
    static UpdateInfo row(String id, String date, boolean status) {
        UpdateInfo row = new UpdateInfo();
        row.updateId = id;
        row.date = date;
        row.status = status;
        row.save();
        return row;
    }

    @Test
    public void promoIsCurrentWhileSwitchedOnUntilItsLastDay() {
        assertFalse(Utils.getCurrentPromo(context));
        UpdateInfo promo = row("promoApp", Utils.getCurrentDateStamp(), false);
        assertFalse(Utils.getCurrentPromo(context));
        promo.status = true;
        promo.save();
        assertTrue(Utils.getCurrentPromo(context));
        promo.date = Utils.getDateFuture();
        promo.save();
        assertTrue(Utils.getCurrentPromo(context));
        // Yesterday's stamp is now minus 86,400,000 ms (one day), so the promo has passed its last
        // day.
        promo.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        promo.save();
        assertFalse(Utils.getCurrentPromo(context));
    }

    @Test
    public void premiumIsAPaidSubscriptionOrATakenPromo() {
        assertFalse(Utils.getPremiumSubscription(context));
        UpdateInfo taken = row("premiumPromoApp", "", false);
        assertFalse(Utils.getPremiumSubscription(context));
        taken.status = true;
        taken.save();
        assertTrue(Utils.getPremiumSubscription(context));
        // The taken promo is deleted first, so the last assertion shows that a Subscription row
        // alone is enough.
        taken.delete();
        new Subscription().save();
        assertTrue(Utils.getPremiumSubscription(context));
    }
}
