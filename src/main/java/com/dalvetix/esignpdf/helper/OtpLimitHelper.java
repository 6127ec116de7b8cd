package com.dalvetix.esignpdf.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Limits the Aadhaar OTPs asked for one Aadhaar number or VID: at most MAX_OTPS within WINDOW_MILLIS.
 * isWithinLimit checks the number an OTP is about to be asked for; recordAttempt counts the OTP sent
 * for the number last checked, once. The counts live as long as the app's process.
 */
public final class OtpLimitHelper {

    private static final int MAX_OTPS = 3;
    private static final long WINDOW_MILLIS = 30 * 60 * 1000L;

    private static final Map<String, List<Long>> sentTimes = new HashMap<>();
    private static String currentId;

    public static synchronized boolean isWithinLimit(String aadhaarOrVid) {
        currentId = aadhaarOrVid;
        return recentTimes(aadhaarOrVid).size() < MAX_OTPS;
    }

    public static synchronized void recordAttempt() {
        if (currentId != null) {
            recentTimes(currentId).add(System.currentTimeMillis());
            currentId = null;
        }
    }

    private static List<Long> recentTimes(String id) {
        List<Long> times = sentTimes.get(id);
        if (times == null) {
            times = new ArrayList<>();
            sentTimes.put(id, times);
        }
        long oldest = System.currentTimeMillis() - WINDOW_MILLIS;
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            if (it.next() < oldest) {
                it.remove();
            }
        }
        return times;
    }
}
