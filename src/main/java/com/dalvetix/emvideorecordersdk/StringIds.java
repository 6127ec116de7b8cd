/*
 * Gives the video module int handles for its message and title texts, each the value of the
 * same-named R.string entry. A handle names a string, not its text. The text comes only when some
 * Resources resolves it, so the language depends on whose Resources do that, as
 * AdditionalInfoDialog shows when it resolves through a localized context.
 */
package com.dalvetix.emvideorecordersdk;

import com.dalvetix.esignpdf.R;

/**
 * String resources of the video module, read through the app's R under the same names. The
 * fields are compile-time constants, like the R fields they copy.
 */
public class StringIds {
    /**
     * The em_msg_ ids come first, then the em_title_ ids in alphabetical order. A new field must
     * match an existing R.string name, or this class will not compile.
     */
    public static final int em_msg_connect_to_internet = R.string.em_msg_connect_to_internet;
    public static final int em_msg_exception = R.string.em_msg_exception;
    public static final int em_msg_server_unavailable = R.string.em_msg_server_unavailable;
    /**
     * AdditionalInfoDialog reads this title and em_title_close through LocaleUtils's localized
     * Resources, so both appear in the recording's language, not the device's.
     */
    public static final int em_title_additional_info = R.string.em_title_additional_info;
    public static final int em_title_cam_not_available = R.string.em_title_cam_not_available;
    public static final int em_title_cam_service_not_available = R.string.em_title_cam_service_not_available;
    public static final int em_title_cancel = R.string.em_title_cancel;
    public static final int em_title_cancel_recording_msg = R.string.em_title_cancel_recording_msg;
    /**
     * Used as the text of the only button of AdditionalInfoDialog.
     */
    public static final int em_title_close = R.string.em_title_close;
    public static final int em_title_error_preview_msg = R.string.em_title_error_preview_msg;
    public static final int em_title_front_cam_not_available = R.string.em_title_front_cam_not_available;
    public static final int em_title_important_msg = R.string.em_title_important_msg;
    public static final int em_title_important_note = R.string.em_title_important_note;
    public static final int em_title_max_duration_with_value = R.string.em_title_max_duration_with_value;
    public static final int em_title_no_flash_light = R.string.em_title_no_flash_light;
    public static final int em_title_no_flash_light_in_font_cam = R.string.em_title_no_flash_light_in_font_cam;
    public static final int em_title_only_one_cam_available = R.string.em_title_only_one_cam_available;
    public static final int em_title_preview_recording = R.string.em_title_preview_recording;
    public static final int em_title_proceed = R.string.em_title_proceed;
    public static final int em_title_proceed_with_value = R.string.em_title_proceed_with_value;
    public static final int em_title_record_again = R.string.em_title_record_again;
    public static final int em_title_start_recording_msg = R.string.em_title_start_recording_msg;
    public static final int em_title_time_done_with_value = R.string.em_title_time_done_with_value;
    public static final int em_title_video_recording_completed = R.string.em_title_video_recording_completed;
}
