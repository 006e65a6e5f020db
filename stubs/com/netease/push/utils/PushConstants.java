// Replacement of the push library's constants (com.netease.push.utils): day-of-month bit masks,
// bit 0 for the 1st up to bit 30 for the 31st, as Push's week masks give bit 0 to Monday.
package com.netease.push.utils;

public class PushConstants {
    public static int MONTH_DAY(int day) {
        if (day < 1 || day > 31) {
            return 0;
        }
        return 1 << (day - 1);
    }

    public static int MONTH_DAY_RANGE(int start, int end) {
        int mask = 0;
        for (int day = Math.max(start, 1); day <= Math.min(end, 31); ++day) {
            mask |= MONTH_DAY(day);
        }
        return mask;
    }
}
