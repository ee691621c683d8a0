/*
 * Classifies and splits license key strings. The constructor trims the input, checks its shape for
 * the type letter, splits it into prefix and payload, and stores a status code. A, L and S keys
 * need LicenseType.detect to report two or three segments, W keys three or four, and E and T keys
 * four or five; E and T keys also carry a date that gives the days left. getLicenseId and
 * getFeatures split the payload again at its first '#'.
 */
package com.welneria.internal.license;

import java.util.Calendar;
import java.util.Date;

/** Provides information about a license key. Well formed keys are checked immediately. */
public class LicenseKey
{
    private String rawKey;
    /** A prefix consists of the license type indicator and the further leading segments of the key. */
    private String prefix = "";
    /** The rest of the key. */
    private String payload = "";

    private static final char SEPARATOR = '-';

    // days until expiry for eval keys, -1 for permanent keys, -2 for expired and -3 for malformed keys
    private int status;

    public LicenseKey(String rawKey)
    {
        // A null key stays null; checkWellFormed then fails, so the status becomes -3.
        this.rawKey = rawKey == null?null:rawKey.trim();
        if (!checkWellFormed())
            status = -3;
        else if (rawKey != null)
        {
            switch (this.rawKey.charAt(0))
            {
                case 'A':
                case 'L':
                case 'S':
                case 'W':
                    status = -1;
                    break;
                case 'E':
                case 'T':
                    // For E and T keys the value is the remaining whole days, -2 once the date has
                    // passed, or -3 when the detected type is not 4 or 5.
                    status = daysUntilExpiry(this.rawKey);
                    break;
                default:
                    status = -3;
            }
        }
    }

    // assumes well-formed key
    protected int daysUntilExpiry(String licenseKey)
    {
        int type = LicenseType.detect(licenseKey);
        if (type < 4 || type > 5)
            return -3;

        Date date = parseDate(licenseKey, type);
        Date now = new Date();
        if (now.compareTo(date) > 0)
            return -2;

        // Integer division truncates: an expiry 36 hours away gives 1, and less than 24 hours
        // gives 0, which is still a valid, unexpired status.
        return (int)((date.getTime() - now.getTime()) / (1000l * 60l * 60l * 24l));
    }

    private static Date parseDate(String key, int type)
    {
        // Skips the type letter's segment, one more segment for type 5, then one more, and reads
        // year.month.day up to the next separator. Example for type 4: "E-a-2030.1.15-z" gives
        // year 2030, month 1, day 15. Non-numeric parts throw NumberFormatException out to the
        // caller.
        int idx = key.indexOf(SEPARATOR) + 1;
        if (type > 4)
            idx = key.indexOf(SEPARATOR, idx) + 1;
        idx = key.indexOf(SEPARATOR, idx) + 1;

        int end = key.indexOf('.', idx);
        int year = Integer.parseInt(key.substring(idx, end));
        idx = end + 1;
        end = key.indexOf('.', idx);
        int month = Integer.parseInt(key.substring(idx, end));
        idx = end + 1;
        end = key.indexOf(SEPARATOR, idx);
        int day = Integer.parseInt(key.substring(idx, end));

        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, hence month - 1. Hour and minute are set to 0, while
        // seconds and milliseconds keep the current time's values.
        c.set(year, month - 1, day, 0, 0);
        return c.getTime();
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getPayload()
    {
        return payload;
    }

    public String getRawKey()
    {
        return rawKey;
    }

    /**
     * Each byte of the payload, encoded with the platform charset, is raised by 2 (wrapping within
     * the byte range) and decoded back, e.g. "ab" becomes "cd".
     */
    public String shift()
    {
        byte[] s = payload.getBytes();
        for (int i = 0; i < s.length; i++)
        {
            s[i] += 2;
        }
        return new String(s);
    }

    private boolean checkWellFormed()
    {
        // Every well-formed key has at least three characters with the separator at index 1.
        if (rawKey == null || rawKey.length() < 3 || rawKey.charAt(1) != SEPARATOR)
            return false;
        boolean ret;
        switch (rawKey.charAt(0))
        {
            case 'A':
            case 'L':
            case 'S':
                ret = checkSimple();
                break;
            case 'E':
            case 'T':
                ret = checkEval();
                break;
            case 'W':
                ret = checkWeb();
                break;
            default:
                ret = false;
        }
        return ret;
    }

    private boolean checkSegments(int segments)
    {
        int type = LicenseType.detect(rawKey);
        if (type < segments || type > segments + 1)
            return false;

        // idx points just past the type-th separator, e.g. type 2 on "A-x-PAY" gives prefix "A-x-"
        // and payload "PAY". A key is rejected when a further separator follows with at least one
        // character after it.
        int idx = findSegmentEnd(rawKey, 0, type);
        if (idx == -1)
        {
            return false;
        }
        if (findSegmentEnd(rawKey, idx, 1) > -1)
        {
            return false;
        }
        prefix = rawKey.substring(0, idx);
        payload = rawKey.substring(idx);
        return true;
    }

    private boolean checkEval()
    {
        return checkSegments(4);
    }

    private boolean checkSimple()
    {
        return checkSegments(2);
    }

    private boolean checkWeb()
    {
        return checkSegments(3);
    }

    public int getStatus()
    {
        return status;
    }

    public String getLicenseId()
    {
        // Example: payload "123#ab" gives id "123" and features "ab"; without '#' the id is the
        // whole payload and getFeatures returns null.
        int ix = payload.indexOf('#');
        if (ix > -1) return payload.substring(0, ix);
        return payload;
    }

    public String getFeatures()
    {
        int ix = payload.indexOf('#');
        if (ix > -1) return payload.substring(ix + 1);
        return null;
    }

    private static int findSegmentEnd(String license, int startIndex, int segmentNumber)
    {
        int ret = startIndex;
        for (int i = 0; i < segmentNumber; i++)
        {
            ret = license.indexOf(SEPARATOR, ret);
            if (ret == -1)
                return -1;
            ret++;
            // A separator at the very end of the string counts as not found.
            if (license.length() <= ret)
                return -1;
        }
        return ret;
    }
}
