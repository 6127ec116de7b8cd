/*
 * Gives the video module int handles for its view ids, each the value of the same-named R.id
 * entry, so a lookup with one of these finds the same view as a lookup with R.id.
 * AdditionalInfoDialog uses three of them to find its container and the two text views of each
 * row.
 */
package com.dalvetix.emvideorecordersdk;

import com.dalvetix.esignpdf.R;

/**
 * View id resources of the video module, read through the app's R under the same names. The
 * fields are compile-time constants, like the R fields they copy.
 */
public class IdResources {
    public static final int btn_preview_record_again = R.id.btn_preview_record_again;
    public static final int btn_preview_upload = R.id.btn_preview_upload;
    public static final int btn_vr_cancel_recording = R.id.btn_vr_cancel_recording;
    public static final int btn_vr_proceed_to_upload = R.id.btn_vr_proceed_to_upload;
    public static final int btn_vr_show_next = R.id.btn_vr_show_next;
    public static final int btn_vr_show_previous = R.id.btn_vr_show_previous;
    public static final int btn_vr_start_recording = R.id.btn_vr_start_recording;
    public static final int chronometer_vv_time = R.id.chronometer_vv_time;
    public static final int img_preview_play_video = R.id.img_preview_play_video;
    public static final int img_vv_blink = R.id.img_vv_blink;
    public static final int img_vv_camera_flash = R.id.img_vv_camera_flash;
    public static final int img_vv_menu = R.id.img_vv_menu;
    public static final int img_vv_switch_camera = R.id.img_vv_switch_camera;
    /**
     * AdditionalInfoDialog adds one inflated row per additional information entry into the view
     * with this id.
     */
    public static final int ll_em_additional_info = R.id.ll_em_additional_info;
    public static final int ll_vr_camera_preview = R.id.ll_vr_camera_preview;
    public static final int toolbar_submit_video_recording = R.id.toolbar_submit_video_recording;
    public static final int tv_alert_msg = R.id.tv_alert_msg;
    /**
     * This id and tv_em_ai_value are looked up inside each inflated row, not in the dialog's root
     * view, so the same ids appear once per row.
     */
    public static final int tv_em_ai_key = R.id.tv_em_ai_key;
    public static final int tv_em_ai_value = R.id.tv_em_ai_value;
    public static final int tv_toolbar_title = R.id.tv_toolbar_title;
    public static final int tv_vr_questionnaires = R.id.tv_vr_questionnaires;
    public static final int videoview_preview = R.id.videoview_preview;
}
