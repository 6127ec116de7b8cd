package com.dalvetix.esignpdf.postlogin.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Dialog that takes a voucher code. Activate hands the id of the tapped button and the code, as
 * typed and trimmed, to the hosting activity's VoucherListener and closes the dialog; the host
 * checks and redeems the code. Cancel only closes it.
 */
public class VoucherDialogHelper extends DialogFragment {

    public TextInputEditText voucherCodeInput;
    /**
     * The activity the dialog is attached to, when it implements VoucherListener.
     */
    public VoucherListener listener;

    public static VoucherDialogHelper getInstance() {
        return new VoucherDialogHelper();
    }

    public interface VoucherListener {
        void onVoucherActivate(int viewId, String voucherCode);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof VoucherListener) {
            listener = (VoucherListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_voucher_validation, container, false);
        try {
            voucherCodeInput = view.findViewById(R.id.tie_fdvv_vc_voucher_code);
            Button activateButton = view.findViewById(R.id.btn_fdvv_vc_activate);
            Button cancelButton = view.findViewById(R.id.btn_fdvv_vc_cancel);

            activateButton.setOnClickListener(this::onActivateClicked);
            cancelButton.setOnClickListener(v -> dismiss());
        } catch (Exception e) {
            EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_exception));
        }
        return view;
    }

    private void onActivateClicked(View view) {
        String voucherCode = voucherCodeInput.getText() == null ? "" : voucherCodeInput.getText().toString().trim();
        dismiss();
        if (listener != null) {
            listener.onVoucherActivate(view.getId(), voucherCode);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
