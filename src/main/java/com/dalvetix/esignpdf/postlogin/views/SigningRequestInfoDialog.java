/*
 * Shows a non-cancelable bottom sheet that sums up a pending signing request and lets the user
 * confirm or cancel it. The details come from static fields of a shared class plus the current KYC
 * id decrypted from preferences, and they are read when the sheet is shown, not when it is built.
 * Confirming dismisses the sheet and starts ESignGateway with those values and fixed options as
 * extras; cancelling only dismisses.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

public class SigningRequestInfoDialog extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The superclass builds the BottomSheetDialog, and the custom layout becomes its content.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        final View view = View.inflate(getContext(), R.layout.component_signing_request_info, null);
        bottomSheetDialog.setContentView(view);

        // Views are filled inside onShow, so the static request fields are read with the values
        // they hold when the sheet appears.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //Views
                TextView aspName = view.findViewById(R.id.tv_sri_asp_name_result);
                TextView kycID = view.findViewById(R.id.tv_sri_kyc_id_result);
                TextView username = view.findViewById(R.id.tv_sri_username_result);
                TextView txnId = view.findViewById(R.id.tv_sri_txn_id_result);
                MaterialButton btnCancel = view.findViewById(R.id.btn_sri_cancel);
                MaterialButton btnSign = view.findViewById(R.id.btn_sri_sign);

                //Initialize views
                aspName.setText(eMudhraeSign.aspName);
                // Decrypted with the keystore entry named by the package name, from the same
                // preference key that the account screen uses.
                kycID.setText(EsignUtils.decryptWithKeystore(getContext().getPackageName(),PrefsHelper.getString(getContext(), "__CURRENTKYCID__", "")));
                username.setText(eMudhraeSign.userName);
                txnId.setText(eMudhraeSign.txnId);

                //Making bottom-sheet expanded
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                Objects.requireNonNull(bottomSheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully instead of at
                // its peek height.
                behavior.setState(3);

                //UI Listeners
                btnCancel.setOnClickListener(v->dismissDialog(bottomSheetDialog,v));
                btnSign.setOnClickListener(v->startESignGateway(bottomSheetDialog,v));
            }

            // Dismisses first, then starts the gateway. The extras mix the shared request values
            // with constants for this path: one document URL, screen name ASPMobileApp, an empty
            // temporary document path, signingType "2" and pidType "F". signingMode is put as an
            // int, so the receiver must read it as an int, unlike the string extras.
            private void startESignGateway(BottomSheetDialog bottomSheetDialog, View v) {
                bottomSheetDialog.dismiss();
                Intent eSignIntent = new Intent(getActivity(), ESignGateway.class);

                eSignIntent.putExtra("aspId", eMudhraeSign.aspId);
                eSignIntent.putExtra("aspName", eMudhraeSign.aspName);
                eSignIntent.putExtra("txnId", eMudhraeSign.txnId);
                eSignIntent.putExtra("responseURL", eMudhraeSign.responseUrl);
                eSignIntent.putExtra("responseCode", eMudhraeSign.responseCode);
                eSignIntent.putExtra("noOfDocURL", "1");
                eSignIntent.putExtra("initiatedFrom", eMudhraeSign.initiatedFrom);
                eSignIntent.putExtra("screenName", "ASPMobileApp");
                eSignIntent.putExtra("tempDocumentPath", "");
                eSignIntent.putExtra("signingMode", 1);
                eSignIntent.putExtra("signingType", "2");
                eSignIntent.putExtra("pidType", "F");

                startActivity(eSignIntent);
            }

            public void dismissDialog(BottomSheetDialog bottomSheetDialog, View v) {
                bottomSheetDialog.dismiss();
            }
        });

        //Properties
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        return bottomSheetDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
