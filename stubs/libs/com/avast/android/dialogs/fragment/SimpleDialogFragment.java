// Stand-in for the android-styled-dialogs library, which no registry serves: only the members this app calls.
package com.avast.android.dialogs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.avast.android.dialogs.iface.ISimpleDialogListener;

/**
 * A dialog fragment showing a title, a message and a positive button. A tap on the button is
 * reported to the hosting activity when it implements ISimpleDialogListener.
 */
public class SimpleDialogFragment extends DialogFragment {

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_POSITIVE = "positive_button";
    static final String ARG_REQUEST_CODE = "request_code";
    static final String TAG = "simple_dialog";
    static final int DEFAULT_REQUEST_CODE = 0;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int requestCode = args.getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE));
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() instanceof ISimpleDialogListener) {
                        ((ISimpleDialogListener) getActivity()).onPositiveButtonClicked(requestCode);
                    }
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    public static class SimpleDialogBuilder {

        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();

        SimpleDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(String title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(String message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(String text) {
            args.putCharSequence(ARG_POSITIVE, text);
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public void show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, TAG);
        }
    }
}
