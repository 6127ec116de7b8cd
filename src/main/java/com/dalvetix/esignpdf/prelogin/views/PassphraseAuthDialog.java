/*
 * Shows a bottom sheet that cannot be dismissed by back or outside taps, in which the user types a
 * passphrase before the hosting onboarding activity moves on. The host activity is captured in
 * onCreate, and the sheet's views are wired only once the dialog is shown. A submit click checks
 * the text field, and a match calls onPassphraseVerified, which closes the sheet and calls back
 * into the host.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class PassphraseAuthDialog extends BottomSheetDialogFragment {
    public TextInputEditText passphraseInput;
    /**
     * Set in onCreate from the hosting activity, and used by onPassphraseVerified to call
     * showEnvironmentSelector.
     */
    public OnboardUsingMobileNo parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than OnboardUsingMobileNo, so the sheet must only be shown from there.
        parentActivity = (OnboardUsingMobileNo) getActivity();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.fragment_passphrase_authentication, null);
        dialog.setContentView(view);
        // Views are looked up and given listeners in the show listener, so the DialogInterface
        // passed here is the one the cancel link later dismisses.
        dialog.setOnShowListener(dialogInterface -> {
            setupViews(view, dialogInterface);
        });

        // With both flags off, back presses and taps outside the sheet do not close it. Only the
        // cancel link or a verified submit do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setupViews(View view, DialogInterface dialogInterface) {
        try {
            passphraseInput = view.findViewById(R.id.tie_paf_passphrase);
            Button submitButton = view.findViewById(R.id.btn_paf_submit);
            AppCompatTextView cancelButton = view.findViewById(R.id.tv_paf_dialog_cancel);

            submitButton.setOnClickListener(this::onSubmitClicked);
            cancelButton.setOnClickListener(v -> onCancelClicked(dialogInterface, v));
        } catch (Exception e) {
            EsignUtils.showToast(requireContext(), getResources().getString(R.string.msg_exception));
        }
    }

    private void onSubmitClicked(@NonNull View v) {
        // An empty field only shows a toast and leaves the sheet open.
        if (Objects.requireNonNull(passphraseInput.getText()).toString().equals("")) {
            EsignUtils.showToast(requireContext(), getResources().getString(R.string.title_validate_empty_passphrase));
        } else {
            // Any non-empty text other than the fixed string in this check shows the
            // invalid-passphrase toast and clears the field. Only an exact, case-sensitive match
            // falls through to onPassphraseVerified(true).
            if (!Objects.requireNonNull(passphraseInput.getText()).toString().equals("") && !"PASSPHRASE_PLACEHOLDER".equals(passphraseInput.getText().toString())) {
                EsignUtils.showToast(requireContext(), getResources().getString(R.string.title_enter_valid_pass_phrase));
                passphraseInput.setText("");
            } else {
                onPassphraseVerified(true);
            }
        }
    }

    private static void onCancelClicked(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
    }

    public void onPassphraseVerified(boolean isValid) {
        if (isValid) {
            // The sheet is dismissed before the host is asked to show its environment selector.
            dismiss();
            parentActivity.showEnvironmentSelector();
        } else {
            EsignUtils.showToast(requireContext(), getResources().getString(R.string.msg_server_error));
        }
    }
}
