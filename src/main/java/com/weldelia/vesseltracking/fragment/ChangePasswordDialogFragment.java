/*
 * Shows a dialog in which the signed-in user changes their password. newInstance stores the
 * encoded email in the arguments, onCreate reads it back and keeps the activity, and
 * onCreateDialog builds an alert with fields for the old, new and confirmation passwords. The
 * positive button runs doChangePassword, which checks the fields locally and then asks Firebase to
 * change the password. The Firebase result arrives asynchronously and is only logged or shown as a
 * toast.
 */
package com.weldelia.vesseltracking.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weldelia.vesseltracking.R;
import com.weldelia.vesseltracking.utils.Utils;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

public class ChangePasswordDialogFragment extends DialogFragment {

    private String LOG_TAG = ChangePasswordDialogFragment.class.getSimpleName();
    String mEncodedEmail;
    Context ctx;
    EditText mEditTextOldPassword;
    EditText mEditTextNewPassword;
    EditText mEditTextConfirmPassword;
    String email;
    String oldPassword;
    String newPassword;
    String confirmPassword;

    /**
     * Passing the email through the arguments bundle lets it survive when the framework recreates
     * the fragment, because it does so through the no-argument constructor.
     */
    public static ChangePasswordDialogFragment newInstance(String encodedEmail) {
        ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
        Bundle bundle = newInstanceHelper(encodedEmail);
        changePasswordDialogFragment.setArguments(bundle);
        return changePasswordDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance. Without arguments, getArguments()
        // returns null and this line throws.
        mEncodedEmail = getArguments().getString(Constants.KEY_ENCODED_EMAIL);
        // Held so that the result's toast still has a Context once the dialog has closed.
        ctx = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateDialog");
        return createDialogHelper();
    }

    protected static Bundle newInstanceHelper(String email) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_ENCODED_EMAIL, email);
        return bundle;
    }

    /**
     * The layout is inflated with a null parent because the dialog supplies the frame. The three
     * EditText references are kept in fields so that doChangePassword can read them when the
     * button is pressed.
     */
    private Dialog createDialogHelper() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomTheme_Dialog);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);

        mEditTextOldPassword = rootView.findViewById(R.id.edit_text_old_password);
        mEditTextNewPassword = rootView.findViewById(R.id.edit_text_new_password);
        mEditTextConfirmPassword = rootView.findViewById(R.id.edit_text_confirm_password);

        builder.setView(rootView)
               .setPositiveButton(R.string.positive_button_edit_vessel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog dismisses itself after a default button click, so a failed
                        // check below closes the dialog with only a toast.
                        doChangePassword();
                    }
                });

        return builder.create();
    }

    private void doChangePassword() {
        // The encoded form comes from the arguments and is turned back into the plain address that
        // changePassword takes.
        email = Utils.decodeEmail(mEncodedEmail);
        oldPassword = mEditTextOldPassword.getText().toString();
        newPassword = mEditTextNewPassword.getText().toString();
        confirmPassword = mEditTextConfirmPassword.getText().toString();

        Log.d(LOG_TAG, "Email: " + email);

        // Only exactly empty text is rejected, with no trimming, so a field holding "  " counts as
        // filled.
        if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
            Toast.makeText(getActivity(), R.string.fill_all_field, Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact and case-sensitive. The old password is never compared with the
        // new one, so reusing it still reaches the server.
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(getActivity(), R.string.passwords_not_matched, Toast.LENGTH_SHORT).show();
            return;
        }

        Firebase ref = new Firebase(Constants.FIREBASE_URL);
        // The call returns at once and the handlers run later, possibly after the dialog has
        // closed. A success is only logged.
        ref.changePassword(email, oldPassword, newPassword, new Firebase.ResultHandler() {
            @Override
            public void onSuccess() {
                // password changed
                Log.d(LOG_TAG, "Password changed");
            }

            @Override
            public void onError(FirebaseError firebaseError) {
                Log.d(LOG_TAG, firebaseError + "Code: " + firebaseError.getCode());
                // A wrong old password (INVALID_PASSWORD, code -16) is only logged and shows no
                // toast; every other error's message is shown to the user.
                if (firebaseError.getCode() == FirebaseError.INVALID_PASSWORD) {
                    Log.d(LOG_TAG, firebaseError + "CodeInIf: -16");
                } else {
                    showToastMessage(firebaseError.getMessage());
                }
            }
        });
    }

    /**
     * This uses ctx rather than getActivity(), because the error handler can run after the
     * fragment has lost its activity.
     */
    private void showToastMessage(String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

}
