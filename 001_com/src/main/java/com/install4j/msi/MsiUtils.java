/*
 * Static helpers for the MSI writer: checking and cleaning text against a Windows code page,
 * buffering a stream into a byte array, deriving repeatable brace-wrapped GUIDs from a seed, and
 * mapping locale codes to Windows language ids. The code-page helpers get the charset through
 * POI's CodePageUtil and walk the string one code point at a time, so a surrogate pair is tested
 * as a unit. The GUID helpers all go through nameUuid, which hashes a fixed per-purpose prefix
 * plus the seed. The same inputs therefore always give the same GUID, while different purposes
 * give different ones.
 */
package com.install4j.msi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.welneria.internal.io.ExcludeMatcher;
import org.apache.poi.util.CodePageUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MsiUtils {
    /**
     * Throws UnencodableException when canEncode finds any code point the code page's charset
     * cannot encode; an empty string always passes.
     */
    static void requireEncodable(int codePage, String str) throws UnsupportedEncodingException, UnencodableException {
        if (!canEncode(codePage, str)) {
            throw new UnencodableException();
        }
    }

    /**
     * Returns false at the first code point the encoder rejects, and true when every code point is
     * encodable or the string is empty. Each step takes a substring of
     * Character.charCount(codePoint) chars, so a supplementary character (two UTF-16 chars) is
     * checked whole rather than as two lone surrogates.
     */
    static boolean canEncode(int codePage, String str) throws UnsupportedEncodingException {
        String charSet = CodePageUtil.codepageToEncoding(codePage);
        CharsetEncoder encoder = Charset.forName(charSet).newEncoder();
        for (int offset = 0, length = str.length(); offset < length; ) {
            int codePoint = str.codePointAt(offset);
            String cp = str.substring(offset, offset + Character.charCount(codePoint));
            if (!encoder.canEncode(cp)) {
                return false;
            }
            offset += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * Builds a copy of str in which each code point the charset cannot encode becomes a single
     * underscore. A surrogate pair counts as one code point, so with code page 1252 the string
     * "a😀b" becomes "a_b", not "a__b".
     */
    static String replaceUnencodable(int codePage, String str) throws UnsupportedEncodingException {
        StringBuilder filtered = new StringBuilder();
        String charSet = CodePageUtil.codepageToEncoding(codePage);
        CharsetEncoder encoder = Charset.forName(charSet).newEncoder();
        for (int offset = 0, length = str.length(); offset < length; ) {
            int codePoint = str.codePointAt(offset);
            String s = str.substring(offset, offset + Character.charCount(codePoint));
            if (!encoder.canEncode(s)) {
                filtered.append("_");
            } else {
                filtered.append(s);
            }
            offset += Character.charCount(codePoint);
        }
        return filtered.toString();
    }

    /**
     * Collects whatever ExcludeMatcher.copy writes from input into an in-memory buffer and returns
     * those bytes.
     */
    static byte[] readAll(InputStream input) throws IOException {
        var byteArrayOutputStream = new ByteArrayOutputStream();
        ExcludeMatcher.copy(input, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * UUID.toString gives lowercase 8-4-4-4-12 hex, which is upper-cased and wrapped in braces,
     * giving the form {58FB0E6C-94EF-4AFB-A067-A6DA6B17E22F}.
     */
    @NotNull
    public static String formatGuid(UUID guid) {
        return "{" + guid.toString().toUpperCase() + "}";
    }

    // This is a GUID
    @NotNull
    static String upgradeCode(String seed, @Nullable String versionString) {
        // When a version is given, the seed gets "_version_" plus that version appended. A null
        // version therefore yields one fixed GUID per seed, while each distinct version yields its
        // own.
        return seedToGuidString(seed + versionSuffix(versionString), "com.install.upgradeCodeSeed");
    }

    /**
     * Empty for null; otherwise "_version_" + version, so "1.2" gives "_version_1.2".
     */
    @NotNull
    private static String versionSuffix(@Nullable String versionString) {
        return (versionString == null) ? "" : "_version_" + versionString;
    }

    /**
     * Uses the same derivation as upgradeCode but with its own prefix and returns a UUID, so for
     * one seed and version the two results differ.
     */
    @NotNull
    public static UUID productCode(String seed, String versionString) {
        return nameUuid(seed + versionSuffix(versionString), "com.install.productCodeSeed");
    }

    // This is a GUID
    @NotNull
    static String componentCode(String seed) {
        // Depends only on the seed, so every call with the same seed returns the same braced GUID
        // whatever the version.
        return seedToGuidString(seed, "com.install.componentSeed");
    }

    @NotNull
    private static String seedToGuidString(String seed, String appendix) {
        UUID uuid = nameUuid(seed, appendix);
        return formatGuid(uuid);
    }

    /**
     * UUID.nameUUIDFromBytes hashes the UTF-8 bytes with MD5 into a version 3 UUID. Putting the
     * appendix first keeps the results for different purposes apart even for the same seed.
     */
    @NotNull
    private static UUID nameUuid(String seed, String appendix) {
        return UUID.nameUUIDFromBytes((appendix + seed).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Resolves a locale code in three steps: exact match, then the part before the first
     * underscore, then 1033, the id the table pairs with "en_US". For example, "de_AT" matches
     * directly to 3079, "pt_XX" falls back to "pt" and returns 22, and "xx" yields 1033. Only '_'
     * splits the code, so a hyphenated tag gets no prefix fallback.
     */
    static int languageId(String ietf) {
        Integer lookup = lookupLocale(ietf);
        if (lookup != null) {
            return lookup;
        }
        int k = ietf.indexOf('_');
        if (k > -1) {
            lookup = lookupLocale(ietf.substring(0, k));
            if (lookup != null) {
                return lookup;
            }
        }
        return 1033;
    }

    /**
     * Scans the flat table for an equal string and returns the element just before it, which is
     * the paired id. Integer elements never equal a String, so a match always sits at an odd index
     * and i - 1 stays in range. For codes listed twice the first entry wins: "ko_KR" gives 1042
     * rather than 2066, and "en" gives 9. Returns null when nothing matches.
     */
    @Nullable
    private static Integer lookupLocale(String ietf) {
        for (int i = 0; i < LOCALE_TABLE.length; i++) {
            if (ietf.equals(LOCALE_TABLE[i])) {
                return (Integer) LOCALE_TABLE[i - 1];
            }
        }
        return null;
    }

    // Pairs of Windows language id and locale code, each code directly after its id.
    private static Object[] LOCALE_TABLE = new Object[]{1, "ar", 2, "bg", 3, "ca", 4, "zh", 5, "cs", 6, "da", 7, "de", 8, "el", 9, "en", 10, "es", 11, "fi", 12, "fr", 13, "iw", 14, "hu", 15, "is", 16, "it", 17, "ja", 18, "ko", 19, "nl", 20, "no", 21, "pl", 22, "pt", 23, "rm", 24, "ro", 25, "ru", 26, "sr", 27, "sk", 28, "sq", 29, "sv", 30, "th", 31, "tr", 32, "ur", 33, "in", 34, "uk", 35, "be", 36, "sl", 37, "et", 38, "lv", 39, "lt", 41, "fa", 42, "vi", 43, "hy", 44, "az", 45, "eu", 47, "mk", 49, "ts", 50, "tn", 52, "xh", 53, "zu", 54, "af", 55, "ka", 56, "fo", 57, "hi", 58, "mt", 60, "gd", 61, "yi", 62, "ms", 63, "kk", 64, "ky", 65, "sw", 67, "uz", 68, "tt", 70, "pa", 71, "gu", 73, "ta", 74, "te", 75, "kn", 78, "mr", 79, "sa", 80, "mn", 86, "gl", 1025, "ar_SA", 1026, "bg_BG", 1027, "ca_ES", 1028, "zh_TW", 1029, "cs_CZ", 1030, "da_DK", 1031, "de_DE", 1032, "el_GR", 1033, "en_US", 1034, "es_ES", 1035, "fi_FI", 1036, "fr_FR", 1037, "iw_IL", 1038, "hu_HU", 1039, "is_IS", 1040, "it_IT", 1041, "ja_JP", 1042, "ko_KR", 1043, "nl_NL", 1044, "no_NO", 1045, "pl_PL", 1046, "pt_BR", 1047, "rm_CH", 1048, "ro_RO", 1049, "ru_RU", 1050, "hr_HR", 1051, "sk_SK", 1052, "sq_AL", 1053, "sv_SE", 1054, "th_TH", 1055, "tr_TR", 1056, "ur_PK", 1057, "in_ID", 1058, "uk_UA", 1059, "be_BY", 1060, "sl_SI", 1061, "et_EE", 1062, "lv_LV", 1063, "lt_LT", 1065, "fa_IR", 1066, "vi_VN", 1067, "hy_AM", 1068, "az_AZ", 1069, "eu_ES", 1071, "mk_MK", 1073, "ts", 1074, "tn_BW", 1076, "xh", 1077, "zu", 1078, "af_ZA", 1079, "ka_GE", 1080, "fo_FO", 1081, "hi_IN", 1082, "mt_MT", 1084, "gd_GB", 1085, "yi", 1086, "ms_MY", 1087, "kk_KZ", 1088, "ky_KG", 1089, "sw_KE", 1091, "uz_UZ", 1092, "tt", 1094, "pa_IN", 1095, "gu_IN", 1097, "ta_IN", 1098, "te_IN", 1099, "kn_IN", 1102, "mr_IN", 1103, "sa_IN", 1104, "mn_MN", 1110, "gl_ES", 2049, "ar_IQ", 2052, "zh_CN", 2055, "de_CH", 2057, "en_GB", 2058, "es_MX", 2060, "fr_BE", 2064, "it_CH", 2066, "ko_KR", 2067, "nl_BE", 2068, "no_NO_NY", 2070, "pt_PT", 2072, "ro_MD", 2073, "ru_MD", 2074, "sr_CS", 2077, "sv_FI", 2092, "az_AZ", 2108, "ga_IE", 2110, "ms_BN", 2115, "uz_UZ", 3073, "ar_EG", 3076, "zh_HK", 3079, "de_AT", 3081, "en_AU", 3082, "es_ES", 3084, "fr_CA", 3098, "sr_CS", 4097, "ar_LY", 4100, "zh_SG", 4103, "de_LU", 4105, "en_CA", 4106, "es_GT", 4108, "fr_CH", 5121, "ar_DZ", 5124, "zh_MO", 5127, "de_LI", 5129, "en_NZ", 5130, "es_CR", 5132, "fr_LU", 6145, "ar_MA", 6153, "en_IE", 6154, "es_PA", 6156, "fr_MC", 7169, "ar_TN", 7177, "en_ZA", 7178, "es_DO", 8193, "ar_OM", 8201, "en_JM", 8202, "es_VE", 9217, "ar_YE", 9225, "en", 9226, "es_CO", 10241, "ar_SY", 10249, "en_BZ", 10250, "es_PE", 11265, "ar_JO", 11273, "en_TT", 11274, "es_AR", 12289, "ar_LB", 12297, "en_ZW", 12298, "es_EC", 13313, "ar_KW", 13321, "en_PH", 13322, "es_CL", 14337, "ar_AE", 14346, "es_UY", 15361, "ar_BH", 15370, "es_PY", 16385, "ar_QA", 16394, "es_BO", 17418, "es_SV", 18442, "es_HN", 19466, "es_NI", 20490, "es_PR"};
}
