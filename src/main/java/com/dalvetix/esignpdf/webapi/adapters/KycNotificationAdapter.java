/*
 * Shows notifications as RecyclerView rows. For each NotificationListItem it picks a description,
 * icon, status badge and application-ID visibility from the notificationType, type and
 * responseNotificationType codes and from the static isKycExpired flag. Rows with notification
 * type "1" are KYC prompts; all others are DSC prompts, which never read the expired flag. Tapping
 * anywhere on a row calls the listener with the position that row was bound at. Items are added
 * and removed through add, addAll, remove and clear, which send one notification per item.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist.NotificationListItem;

import java.util.ArrayList;
import java.util.List;

public class KycNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve strings and drawables while binding.
     */
    public Context context;
    public String appId;
    public List<NotificationListItem> items;
    /**
     * Receives the row's layout view and the position captured when the row was bound.
     */
    public OnItemClickListener listener;

    public KycNotificationAdapter(Context context, String appId, OnItemClickListener listener) {
        this.context = context;
        this.appId = appId;
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context gives the inflated row the same theme as the list.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflateViewHolder(parent, inflater);
    }

    @NonNull
    public final RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // Every row uses the same notifications layout; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.component_kyc_notifications, parent, false);
        return new ViewHolder(view
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Views are not reset up front, so any branch below that leaves a view unset shows what
        // the recycled row last held.
        final NotificationListItem item = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // Notification type "1" is a KYC notification, anything else a DSC notification
        if (item.getNotificationType().equalsIgnoreCase("1")) {
            // KYC rows hide the application ID; only type "3" turns it back on below.
            KycNotificationAdapter.ViewHolder.getApplicationId(viewHolder).setVisibility(View.GONE);

            // An empty type skips every icon and status choice and only shows the not-available
            // description. A type other than "1" to "4" sets nothing beyond hiding the application
            // ID.
            if (!item.getType().equalsIgnoreCase("")) {

                // Type "1" asks for KYC information. For the badge the expired flag is checked
                // first, then response type "1" gives pending and "2" gives discrepancy; any other
                // response code leaves the badge from the last binding.
                if (item.getType().equalsIgnoreCase("1")) {
                    KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please update your KYC Information.");
                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_pan, null));

                    if (eMudhraeSign.isKycExpired) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_expired));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));
                    } else if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                    } else if (item.getResponseNotificationType().equalsIgnoreCase("2")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_discrepancy));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));
                    }

                } else if (item.getType().equalsIgnoreCase("2") || item.getType().equalsIgnoreCase("4")) {

                    // For types "2" and "4" the text depends on the branch: expired and
                    // discrepancy pick it per type, while pending uses one combined text. E.g.
                    // type "4", flag false, response "2" gives a discrepancy badge on the failed
                    // background and "Please upload Photo".
                    if (eMudhraeSign.isKycExpired) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_expired));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));

                        if (item.getType().equalsIgnoreCase("4")) {
                            KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please upload Photo.");
                        }
                        if (item.getType().equalsIgnoreCase("2")) {
                            KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please upload KYC Documents.");
                        }

                    } else if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                        // Pending uses the combined photo-and-documents text whatever the type, so
                        // types "2" and "4" read the same here.
                        KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please upload Photo and KYC Documents.");
                    } else if (item.getResponseNotificationType().equalsIgnoreCase("2")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_discrepancy));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));

                        if (item.getType().equalsIgnoreCase("4")) {
                            KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please upload Photo.");
                        }
                        if (item.getType().equalsIgnoreCase("2")) {
                            KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please upload KYC Documents.");
                        }
                    }
                    // Set after the status branches, so the upload icon appears even when the
                    // response code is neither "1" nor "2", in which case the description and
                    // badge keep their previous values.
                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_uplaod_docs, null));

                } else if (item.getType().equalsIgnoreCase("3")) {
                    // Type "3" is the only KYC case that shows the application ID, taken from
                    // getDscApplicationID. Its badge follows the same order as type "1".
                    KycNotificationAdapter.ViewHolder.getApplicationId(viewHolder).setText("Application ID : " + item.getDscApplicationID());
                    KycNotificationAdapter.ViewHolder.getApplicationId(viewHolder).setVisibility(View.VISIBLE);
                    KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please complete face authentication / video recording.");
                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_kf_video_recording, null));

                    if (eMudhraeSign.isKycExpired) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_expired));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));
                    } else if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                    } else if (item.getResponseNotificationType().equalsIgnoreCase("2")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_discrepancy));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));
                    }
                }
            } else {
                KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
            }
        } else {
            // DSC rows with a non-empty type always show the application ID. Only response type
            // "1" sets a badge (pending), so any other code keeps the previous badge.
            if (!item.getType().equalsIgnoreCase("")) {
                KycNotificationAdapter.ViewHolder.getApplicationId(viewHolder).setText("Application ID : " + item.getDscApplicationID());
                KycNotificationAdapter.ViewHolder.getApplicationId(viewHolder).setVisibility(View.VISIBLE);

                if (item.getType().equalsIgnoreCase("1")) {
                    KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("Your DSC is ready for download. Kindly follow the instructions to download the DSC.");

                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_pan, null));

                    if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                    }
                } else if (item.getType().equalsIgnoreCase("2")) {
                    // Type "2" uses the same face authentication / video text and icon as KYC type
                    // "3".
                    KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please complete face authentication / video recording.");

                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_kf_video_recording, null));

                    if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                    }
                } else if (item.getType().equalsIgnoreCase("3")) {
                    // Types "3" and "4" set identical text, icon and status.
                    KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please complete eSign verification.");

                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_pan, null));

                    if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                    }

                } else if (item.getType().equalsIgnoreCase("4")) {
                    KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText("You are yet to complete your KYC. Please complete eSign verification.");

                    KycNotificationAdapter.ViewHolder.getIcon(viewHolder).setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_pan, null));

                    if (item.getResponseNotificationType().equalsIgnoreCase("1")) {
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setText(context.getResources().getString(R.string.title_pending));
                        KycNotificationAdapter.ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                    }
                }
            } else {
                // An empty type hides the application ID and leaves the icon and status unchanged.
                KycNotificationAdapter.ViewHolder.getDescription(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
                KycNotificationAdapter.ViewHolder.getApplicationId(viewHolder).setVisibility(View.GONE);
            }
        }

        // The lambda captures this bind's position, so the listener receives that value even if
        // items are inserted or removed before the row is bound again.
        KycNotificationAdapter.ViewHolder.getLayout(viewHolder).setOnClickListener(view -> handleItemClick(position, view));
    }

    private void handleItemClick(int pos, View view) {
        listener.onItemClick(view, pos);
    }

    @Override
    public int getItemCount() {
        // Returns zero if the public items field has been set to null.
        return items == null ? 0 : items.size();
    }

    public void add(NotificationListItem item) {
        items.add(item);
        // Reports the new last index, e.g. a list that holds five items after the add reports
        // position 4.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends in order with one insert notification per item; iterating a null list throws.
     */
    public void addAll(List<NotificationListItem> items) {
        for (NotificationListItem item : items) {
            add(item);
        }
    }

    public void clear() {
        // Removes from index 0 one item at a time, each removal notified separately, until nothing
        // is left.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public final void remove(NotificationListItem item) {
        // Uses equals to find the item; only its first occurrence is removed, and a missing item
        // changes nothing.
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public NotificationListItem getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside zero to size minus one.
        return items.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Finds the row's views once at creation; the static getters hand them to onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView descriptionView, applicationIdView, statusView;
        public AppCompatImageView iconView, optionsView;
        public RelativeLayout layout;

        public ViewHolder(View view) {
            super(view);
            // This RelativeLayout covers the whole row and gets the click handler set during
            // binding.
            layout = view.findViewById(R.id.rl_kyc_notifications);
            iconView = view.findViewById(R.id.iv_kn_item_notification_icon);
            descriptionView = view.findViewById(R.id.tv_kn_item_notification_desc);
            applicationIdView = view.findViewById(R.id.tv_kn_item_notification_application_id);
            statusView = view.findViewById(R.id.tv_kn_item_notification_status);
            optionsView = view.findViewById(R.id.iv_kn_item_options);
        }

        public static AppCompatTextView getDescription(ViewHolder viewHolder) {
            return viewHolder.descriptionView;
        }

        public static AppCompatImageView getIcon(ViewHolder viewHolder) {
            return viewHolder.iconView;
        }

        public static AppCompatTextView getStatus(ViewHolder viewHolder) {
            return viewHolder.statusView;
        }

        public static AppCompatTextView getApplicationId(ViewHolder viewHolder) {
            return viewHolder.applicationIdView;
        }

        public static RelativeLayout getLayout(ViewHolder viewHolder) {
            return viewHolder.layout;
        }
    }
}
