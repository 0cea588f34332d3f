/*
 * Builds the navigation drawer list as a RecyclerView adapter that has one title row, one row per
 * navigation entry, and one about row at the end. getItemViewType picks the row kind from the
 * position, and onCreateViewHolder inflates the matching layout. The ViewHolder constructor looks
 * up the widgets for that kind, and onBindViewHolder fills them and attaches touch handlers.
 * Tapping an entry opens the standings screen, applies a premium promo and opens the store
 * listing, or shares the app. The about row shows today's user count and the app version, and
 * opens the about screen. Titles, icons and user data are static, so each new instance replaces
 * them for all instances.
 */
package com.sellanix.scorebox.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.AboutActivity;
import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.StandingActivity;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.util.Locale;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

	/**
	 * Entry i in mNavTitles pairs with entry i in mIcons, so both arrays need the same length.
	 */
	private static String[] mNavTitles;
	private static int[] mIcons;

	private static String name;
	private static String email;
	private static int profile;

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_ABOUT = 2;

	public MenuAdapter(String Titles[], int Icons[], String Name,
			String Email, int Profile) {
		mNavTitles = Titles;
		mIcons = Icons;
		name = Name;
		email = Email;
		profile = Profile;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		ImageView imageView;
		RelativeLayout lay;
		/**
		 * Holds the view type, 0, 1 or 2, so binding can tell the row kind without asking the
		 * adapter again.
		 */
		int Holderid;

		TextView userText;
        TextView txtVersion;
        LinearLayout lin_lay;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);

			// Each branch finds only the widgets that its own layout inflates, so the fields of
			// the other kinds stay null.
			if (ViewType == TYPE_ITEM) {
				textView = (TextView) itemView.findViewById(R.id.rowText);
				imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
				lay = (RelativeLayout) itemView.findViewById(R.id.lay);
				Holderid = 1;
			} else if (ViewType == TYPE_TITLE) {
				Holderid = 0;
			} else if (ViewType == TYPE_ABOUT) {
				Holderid = 2;
				userText = (TextView) itemView.findViewById(R.id.userText);
                txtVersion = (TextView) itemView.findViewById(R.id.txtVersion);
				lin_lay = (LinearLayout) itemView.findViewById(R.id.lay);
			}
		}
	}

	@Override
	public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		MenuAdapter.ViewHolder viewHolder;
		if (viewType == TYPE_ITEM) {
			View v = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.item_row, parent, false); // Inflating
																// the layout

			viewHolder = new ViewHolder(v, viewType);

			return viewHolder;

		} else if (viewType == TYPE_TITLE) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.title_divider, parent, false);

			viewHolder = new ViewHolder(v, viewType);

			return viewHolder;
		} else if (viewType == TYPE_ABOUT) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.about_divider, parent, false);

			viewHolder = new ViewHolder(v, viewType);

			return viewHolder;
		}

		// Reached only for a view type other than the three constants.
		return null;

	}

	@Override
	public void onBindViewHolder(MenuAdapter.ViewHolder holder, final int position) {

		// Positions are shifted by one for the title row: with three titles, positions 1 to 3 read
		// entries 0 to 2.
		if (holder.Holderid == 1) {
			holder.textView.setText(mNavTitles[position - 1]); // setting the text
															// to textview view
															// objects.
			holder.imageView.setImageResource(mIcons[position - 1]);// settings the image 

			// The entry index decides the action: 0 opens standings, 1 is the promo and store, 2
			// is share.
			final int pos = position - 1;
			holder.lay.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Acts only when the finger lifts, so a press that starts a scroll does not
					// trigger navigation.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if(pos == 1){
							// Only a user who is not premium and has a current promo gets it: the
							// promo flag is saved, premium is turned on, and any open detail
							// screen and its three adapters re-check their premium content.
							if (!MatchesAdapter.premium && Utils.getCurrentPromo(MainActivity.mActivity)) {
								UpdateInfo updatePremiumPromo = Utils
										.getUpdateItem("premiumPromoApp");
								updatePremiumPromo.status = true;
								updatePremiumPromo.save();
								MatchesAdapter.premium = true;

								if(MatchesAdapter.inDetail){
									DetailActivity.mActivity.checkPremium();
									PickAdapter.mPickAdapter.checkPremium();
									OddsAdapter.mOddsAdapter.checkPremium();
									WeatherAdapter.mWeatherAdapter.checkPremium();
								}
							}
						// Opens the store whether or not the promo was applied.
						Utils.openOnGoogleMarket(MainActivity.mActivity);
						}else if(pos == 2){
							Intent myIntent = new Intent();
							myIntent.setAction(Intent.ACTION_SEND);
							// Spanish share text is used when the default locale's language code
							// is "es".
							if(Locale.getDefault().getLanguage().equals("es")){
								myIntent.putExtra(Intent.EXTRA_TEXT, "Resultados en vivo, información y estadísticas de los equipos de la MLB!  ScoreBox - Baseball & Stats "+Utils.getShareUrl());
								myIntent.setType("text/plain");
								MainActivity.mActivity.startActivity(Intent.createChooser(myIntent, "Compartir"));
							}else{
								myIntent.putExtra(Intent.EXTRA_TEXT, "Live scores, information and stats of MLB teams! ScoreBox - Baseball & Stats "+Utils.getShareUrl());
								myIntent.setType("text/plain");
								MainActivity.mActivity.startActivity(Intent.createChooser(myIntent, "Share via"));
							}
						}else if(pos == 0){
							Intent intent = new Intent(v.getContext(), StandingActivity.class);

							// Standings open with "0" for league, home and away.
							intent.putExtra("league","0");
							intent.putExtra("home","0");
							intent.putExtra("away","0");
							v.getContext().startActivity(intent);
						}
					}
					
					// Returning false leaves the touch unconsumed, so the view's normal touch
					// handling still runs.
					return false;
				}
			});
			
		} else if (holder.Holderid == 2) {

			try {
				// Copies the count already shown on the matches screen, and any exception while
				// reading it leaves the text empty.
				holder.userText.setText(MatchesAdapter.txtUsersToday.getText());
			} catch (Exception e) {
				holder.userText.setText("");
			}

            try{
                PackageInfo pInfo = MainActivity.mActivity
                        .getPackageManager().getPackageInfo(
                                MainActivity.mActivity.getPackageName(), 0);
                // Shows the version name from the package manager, for example "V. " followed by
                // the manifest version name.
                holder.txtVersion.setText("V. "+pInfo.versionName);
            }catch (PackageManager.NameNotFoundException e) {
                holder.txtVersion.setText("");
            }

			holder.lin_lay.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(v.getContext(),
								AboutActivity.class);

						intent.putExtra("title", v.getContext().getString(R.string.about));
						intent.putExtra("url", "https://about.example");
						v.getContext().startActivity(intent);
					}

					return false;
				}
			});

		}
	}

	@Override
	public int getItemCount() {
		// Three titles give five rows: position 0 is the title, 1 to 3 are entries, and 4 is the
		// about row.
		return mNavTitles.length + 2; // the titles plus the title row and the about row
	}

	@Override
	public int getItemViewType(int position) {

		if (isPositionHeader(position))
			return TYPE_TITLE;
		else if (isAboutHeader(position))
			return TYPE_ABOUT;

		return TYPE_ITEM;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	private boolean isAboutHeader(int position) {
		// The about row is the last position, one past the final entry.
		return position == mNavTitles.length + 1;
	}

}
