package com.dalvetix.esignpdf.prelogin.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet asking the user to touch the fingerprint sensor. The screen that shows it does the
 * listening through FingerprintAuthCallback; the "fromScreen" argument ("EnableFingerprintAuth" or
 * "Login") only picks the text. Closing the sheet leaves that screen as it is, so on Login the App
 * PIN can still be typed.
 */
public class FingerprintDialog extends BottomSheetDialogFragment {
    public String fromScreen = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromScreen = getArguments().getString("fromScreen", "");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.fragment_fingerprint_dialog, null);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialogInterface -> setupViews(view, dialogInterface));
        return dialog;
    }

    private void setupViews(View view, DialogInterface dialogInterface) {
        try {
            AppCompatTextView message = view.findViewById(R.id.tv_fpd_message);
            AppCompatTextView cancelButton = view.findViewById(R.id.tv_fpd_dialog_cancel);
            if (fromScreen.equalsIgnoreCase("Login")) {
                message.setText(R.string.title_fingerprint_login_prompt);
                cancelButton.setText(R.string.title_login_use_app_pin);
            } else {
                message.setText(R.string.title_fingerprint_enable_prompt);
                cancelButton.setText(R.string.title_fingerprint_close);
            }
            cancelButton.setOnClickListener(v -> onCancelClicked(dialogInterface, v));
        } catch (Exception e) {
            EsignUtils.showToast(requireContext(), getResources().getString(R.string.msg_exception));
        }
    }

    private static void onCancelClicked(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
    }
}
