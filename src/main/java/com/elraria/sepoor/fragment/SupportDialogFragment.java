package com.elraria.sepoor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elraria.sepoor.R;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Prefs;

/**
 * Asks the user to support the app. Only its positive button turns "ask_support" off, after
 * opening the app's store page; the negative button just closes it, so it asks again later.
 */
public class SupportDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.support_message)
                .setPositiveButton("Dukung", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Prefs.putBoolean(getActivity(), Constant.ASK_SUPPORT, false);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton("Nanti", null)
                .create();
    }
}
