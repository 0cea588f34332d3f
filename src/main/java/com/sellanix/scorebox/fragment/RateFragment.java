/*
 * Inflates a prompt with a date line, a message and two buttons, picking its text by whether a
 * promo is current and no premium subscription is active. Taps on either button are passed to the
 * host activity as the Uri "cancel" or "rate" through OnFragmentInteractionListener. The host must
 * implement that interface: onAttach stores it as the listener and throws otherwise, and onDetach
 * clears it.
 */
package com.sellanix.scorebox.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

public class RateFragment extends Fragment implements View.OnClickListener{

    /**
     * The host activity, cast in onAttach and set to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    TextView txtDate, txtMsg;
    Button btnCancel, btnRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false so the fragment machinery, not this call, adds the view to the
        // container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.rate_fragment, container, false);

        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnRate = (Button) view.findViewById(R.id.btnRate);
        btnCancel.setOnClickListener(this);
        btnRate.setOnClickListener(this);

        // Looked up before the branch but only read in the promo case, where its date must have at
        // least eight characters for the substrings.
        UpdateInfo updatePromo = Utils.getUpdateItem("promoApp");

        // The promo text shows only when both hold: a current promo and no premium subscription;
        // any other case falls to the plain rate-us text.
        if ((Utils.getCurrentPromo(MainActivity.mActivity)) && (!Utils.getPremiumSubscription(MainActivity.mActivity))) {

            // Promo date is stored as yyyyMMdd, shown as dd/MM/yyyy
            txtDate.setText(getString(R.string.until) + ": " + updatePromo.date.substring(6, 8) + "/" + updatePromo.date.substring(4, 6) + "/" + updatePromo.date.substring(0, 4));
            txtMsg.setText(getString(R.string.msg_rate));

        } else {

            txtDate.setText(MainActivity.mActivity.getString(R.string.rate_us));
            txtMsg.setText(getString(R.string.msg_review));
        }

        return view;
    }

    /**
     * Forwards a Uri only while a listener is attached; onClick does not go through this method.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no later callback reaches an activity this fragment has left.
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        Uri _uri;

        // Each button maps to a fixed relative Uri whose string is the bare word, which the
        // listener can tell apart.
        switch (v.getId()) {

            case R.id.btnCancel:
                _uri = Uri.parse("cancel");
                mListener.onFragmentInteraction(_uri);
                break;

            case R.id.btnRate:
                _uri = Uri.parse("rate");
                mListener.onFragmentInteraction(_uri);
                break;

            default:
                break;
        }
    }

    /**
     * Implemented by the host activity to receive "cancel" or "rate" taps from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
