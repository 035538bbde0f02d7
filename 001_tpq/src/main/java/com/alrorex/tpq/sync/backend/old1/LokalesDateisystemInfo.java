package com.alrorex.tpq.sync.backend.old1;

import com.dorbevel.tools.text.Format;

public class LokalesDateisystemInfo {

    /**
     * @return die Größe in der passenden Einheit, z.B. "1,5 MB"
     */
    public static String parseSizeString(double bytes) {
        // The fraction is cut off before formatting, so 1536.9 becomes 1536.
        return Format.formatXBytes((long) bytes);
    }
}
