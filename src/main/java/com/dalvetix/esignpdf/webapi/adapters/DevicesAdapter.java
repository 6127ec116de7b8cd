/*
 * RecyclerView adapter that lists biometric devices by their SpinnerItem label, one row per entry
 * in devices. addItem appends each item to both devices and devicesBackup and notifies the
 * inserted row, and addAll repeats this for each item in order. A tap on a row goes to the
 * listener with the row's current adapter position.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.postlogin.uimodels.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<SpinnerItem> devices;
    public List<SpinnerItem> devicesBackup;
    public OnDeviceClickListener listener;

    public DevicesAdapter(Context context, OnDeviceClickListener listener) {
        this.context = context;
        this.devices = new ArrayList<>();
        this.devicesBackup = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    public final RecyclerView.ViewHolder createDeviceViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.component_biometric_device, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        SpinnerItem item = devices.get(position);
        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;

        // A null entry in the list is allowed and shows the not-available string instead of a
        // label.
        if (item != null) {
            holder.deviceNameView.setText(item.label);
        } else {
            holder.deviceNameView.setText(context.getResources().getString(R.string.title_not_available));
        }

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createDeviceViewHolder(parent, inflater);
    }

    public void addItem(SpinnerItem item) {
        devices.add(item);
        devicesBackup.add(item);
        // The notified index is the new last index of devices; for example, the first item added
        // notifies position 0.
        notifyItemInserted(devices.size() - 1);
    }

    public void addAll(List<SpinnerItem> items) {
        for (SpinnerItem item : items) {
            addItem(item);
        }
    }

    public SpinnerItem getItem(int position) {
        return devices.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when devices is null, so a null list shows no rows instead of throwing.
        return (devices == null) ? 0 : devices.size();
    }

    public interface OnDeviceClickListener {
        void onItemClick(View view, int position);
    }


    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public AppCompatTextView deviceNameView;

        public DeviceViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.rl_bd_item_main);
            deviceNameView = view.findViewById(R.id.tv_item_device_name);
            // Attached once per holder; because the position is looked up at click time, a
            // recycled holder reports the row it currently shows.
            mainLayout.setOnClickListener(view1 -> onClick(view1));
        }

        private void onClick(View view) {
            // May pass NO_POSITION (-1) when the tapped row is being removed.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

}
