package com.dalvetix.emvideorecordersdk;

import com.dalvetix.esignpdf.R;

/**
 * Layout resources of the video module, read through the app's R under the same names. The
 * fields are compile-time constants, like the R fields they copy.
 */
public class LayoutIds {
    public static final int activity_em_initialize_video_recording = R.layout.activity_em_initialize_video_recording;
    public static final int activity_em_submit_video_recording = R.layout.activity_em_submit_video_recording;
    public static final int activity_em_video_recording = R.layout.activity_em_video_recording;
    public static final int component_em_additional_info = R.layout.component_em_additional_info;
    public static final int component_em_additional_info_item = R.layout.component_em_additional_info_item;
    public static final int component_em_alert_message = R.layout.component_em_alert_message;
    public static final int component_em_camera_view = R.layout.component_em_camera_view;
    public static final int component_em_instructions = R.layout.component_em_instructions;
}
