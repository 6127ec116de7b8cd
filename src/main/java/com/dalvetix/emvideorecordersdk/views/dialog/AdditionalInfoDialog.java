/*
 * Builds the dialog's view each time onCreateDialog runs, from the fragment's arguments. It adds
 * one key and value row per entry to a container, then wraps the view in an AlertDialog with a
 * localized title and a Close button.
 */
package com.dalvetix.emvideorecordersdk.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import com.dalvetix.emvideorecordersdk.IdResources;
import com.dalvetix.emvideorecordersdk.LayoutIds;
import com.dalvetix.emvideorecordersdk.StringIds;
import com.dalvetix.emvideorecordersdk.helper.LocaleUtils;
import com.dalvetix.emvideorecordersdk.models.EmAdditionalInfo;

import java.util.ArrayList;

/**
 * Shows the additional information of the recording request as key and value pairs. The
 * arguments are "additionalInfo", the list of EmAdditionalInfo, and "languageCode", the language
 * of the dialog's own texts.
 */
public class AdditionalInfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the arguments are missing, both values stay null.
        ArrayList<EmAdditionalInfo> additionalInfoList = null;
        String languageCode = null;
        if (getArguments() != null) {
            additionalInfoList = getArguments().getParcelableArrayList("additionalInfo");
            languageCode = getArguments().getString("languageCode");
        }

        // Only the title and the button text come from these localized resources. The keys and
        // values are shown exactly as they arrive.
        Resources localizedResources = LocaleUtils.getLocalizedContext(requireContext(), languageCode).getResources();

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated without a parent, because the builder's setView attaches it to the dialog.
        View view = inflater.inflate(LayoutIds.component_em_additional_info, null);
        LinearLayoutCompat infoLayout = view.findViewById(IdResources.ll_em_additional_info);

        // A missing list leaves the container empty, and the dialog still shows its title and
        // Close button.
        if (additionalInfoList != null) {
            for (EmAdditionalInfo info : additionalInfoList) {
                // attachToRoot is false, so infoLayout supplies the layout params while addView
                // below adds the rows in list order.
                View row = inflater.inflate(LayoutIds.component_em_additional_info_item, infoLayout, false);
                ((AppCompatTextView) row.findViewById(IdResources.tv_em_ai_key)).setText(info.getKey());
                ((AppCompatTextView) row.findViewById(IdResources.tv_em_ai_value)).setText(info.getValue());
                infoLayout.addView(row);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(localizedResources.getString(StringIds.em_title_additional_info));
        builder.setView(view);
        // Close only dismisses the dialog; nothing is passed back to the caller.
        builder.setNegativeButton(localizedResources.getString(StringIds.em_title_close), (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
