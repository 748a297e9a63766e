package com.garbezo.fichalo.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garbezo.fichalo.R;

/**
 * Single-choice dialog of user types from R.array.user_types. The chosen string goes back to the
 * host activity.
 */
public class UserTypeDialogFragment extends DialogFragment {

    private String selectedItem;

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface UserTypeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, String item);
    }

    // Use this instance of the interface to deliver action events
    private UserTypeDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the UserTypeDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface
        mListener = (UserTypeDialogListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use string-array from resources
        final String[] userTypes = getResources().getStringArray(R.array.user_types);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_type_user)
            .setSingleChoiceItems(userTypes, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position of the selected item
                        selectedItem = userTypes[which];
                    }
                })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Verify if an item has been selected
                    selectedItem = (selectedItem != null) ? selectedItem : userTypes[0];

                    // Send the positive button event back to the host activity
                    mListener.onDialogPositiveClick(UserTypeDialogFragment.this, selectedItem);
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
