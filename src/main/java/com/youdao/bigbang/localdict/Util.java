/*
 * Helpers for an offline dictionary lookup: they parse raw definition strings into
 * YDLocalDictEntity objects, rewrite coded phonetic letters into display symbols, and handle side
 * tasks such as MD5 hashing, AES hex-string encryption, JSON merging, date comparison, unit
 * conversion and storage or intent checks. parseDefinition drives the flow: it cuts a definition
 * into items and offers each one first to parseEnglishPhonetic, then to parseChinesePhonetic, and
 * otherwise files it as a translation or synonym. Both phonetic parsers, parseNewPhonetic and
 * formatPhonetic all pass text through formatPhonetic2. encrypt(String) and decrypt(String) wrap
 * the byte-array versions, using the static ENCRYPT_KEY and ENCRYPT_IV fields that every caller
 * shares.
 */
package com.youdao.bigbang.localdict;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{

    public static final String DEVICE_DPI_STR = "device-dpi";
    public static final String HIGH_DPI_STR = "high-dpi";
    public static final String MEDIUM_DPI_STR = "medium-dpi";

    private static final String MIME_TYPE = "text/html";
    /**
     * Header name whose value isGZipStream compares against "gzip".
     */
    private static final String GZIP_STREAM_TOKEN = "Content-Encoding";
    private static final String ENCODING = "utf-8";

    private static final char PHONETIC_SEPARATOR = '/';
    /**
     * A backslash followed by 'n', not a real newline, so parseDefinition only splits definitions
     * that carry this escaped two-character pair between items.
     */
    private static final String ITEM_SEPARATOR = "\\n";
    /**
     * An item made of this single character switches parseDefinition into synonym mode for every
     * item after it.
     */
    private static final char SYNONYM_TOKEN = '*';

    private static DisplayMetrics deviceDM = null;
    private static String dpiStr = "";
    final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Key and IV bytes come from getBytes() in the default charset, so AES needs 16, 24 or 32
     * bytes for the key and exactly 16 for the IV, or encrypt and decrypt return null. Both fields
     * are public and non-final, so a reassignment affects every later encrypt(String) and
     * decrypt(String) call.
     */
    public static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    public static String ENCRYPT_IV = "YOUR_ENCRYPT_IV_";

    /**
     * Returns true at the first header named exactly "Content-Encoding" whose value is exactly
     * "gzip". Matching is case-sensitive, so "content-encoding" or "GZIP" gives false.
     */
    public static boolean isGZipStream(HttpResponse response)
    {
        Header[] headers = response.getAllHeaders();
        boolean isGZip = false;
        for (int i = 0; i < headers.length; i++)
        {
            if (headers[i].getName().equals(GZIP_STREAM_TOKEN)
                    && headers[i].getValue().equals("gzip"))
            {
                isGZip = true;
                break;
            }
        }

        return isGZip;
    }

    /**
     * True if any character falls in the CJK ideograph range U+4E00 to U+9FA5. The pattern is
     * compiled again on each call, and a null txt throws.
     */
    public static boolean hasChineseCharacter(String txt)
    {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(txt);
        return m.find();
    }

    /**
     * Streams the file through an MD5 digest in 1024-byte chunks and returns 32 lowercase hex
     * digits. It returns null for a null path, a path that is not a regular file, or any open or
     * read error.
     */
    public static String getFileMD5(String filePath)
    {
        String md5 = null;
        byte[] buffer = new byte[1024];
        MessageDigest digest;
        if (filePath != null)
        {
            File file = new File(filePath);
            if (file.isFile())
            {
                FileInputStream in;
                try
                {
                    digest = MessageDigest.getInstance("MD5");
                    in = new FileInputStream(file);
                }
                catch (Exception e)
                {
                    return md5;
                }

                try
                {
                    int len;
                    while ((len = in.read(buffer, 0, 1024)) != -1)
                    {
                        digest.update(buffer, 0, len);
                    }
                    in.close();
                }
                catch (Exception e)
                {
                    return md5;
                }
                // Signum 1 keeps the digest positive, but toString(16) drops leading zeros; a
                // digest starting with byte 0x0a gives 31 digits, and the loop puts the "0" back.
                md5 = new BigInteger(1, digest.digest()).toString(16);
                while (md5.length() < 32)
                {
                    md5 = "0" + md5;
                }
            }
        }
        return md5;
    }

    /**
     * Hashes value.getBytes() in the default charset and writes 32 hex digits, two per digest
     * byte. If MD5 is unavailable, the input string comes back unchanged.
     */
    public static String convertStringToMD5Format(String value)
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            byte[] messageDigest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            value = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        return value;
    }

    /**
     * Converts the codes through formatPhonetic2, then adds '[' or ']' only where the original
     * string lacks one: "ab" becomes "[ab]" and "[ab]" stays as it is. An empty string throws at
     * charAt(0).
     */
    public static String formatPhonetic(String phonetic)
    {
        StringBuffer formatPhonetic = new StringBuffer(formatPhonetic2(phonetic));
        if (phonetic.charAt(0) != '[')
        {
            formatPhonetic.insert(0, '[');
        }
        if (phonetic.charAt(phonetic.length() - 1) != ']')
        {
            formatPhonetic.append(']');
        }
        return formatPhonetic.toString();
    }

    /**
     * Maps each code character to a display character on its own, so the output is always as long
     * as the input. Any character not listed passes through unchanged; for example '.' becomes
     * ',', '`' becomes an apostrophe, and the script g U+0261 becomes ASCII 'g'. 'Y' and 'E' map
     * to the same character.
     */
    public static String formatPhonetic2(String phonetic)
    {
        StringBuffer formatPhonetic = new StringBuffer(phonetic.length());
        for (int i = 0; i < phonetic.length(); i++)
        {
            switch (phonetic.charAt(i))
            {
            case '.':
                formatPhonetic.append(',');
                break;
            case 'B':
                formatPhonetic.append('\u0251');
                break;
            case 'A':
                formatPhonetic.append('\u00E6');
                break;
            case 'Z':
                formatPhonetic.append('\u03B8');
                break;
            case 'J':
                formatPhonetic.append('\u028A');
                break;
            case 'Y':
                formatPhonetic.append('\u0259');
                break;
            case 'G':
                formatPhonetic.append('\u0292');
                break;
            case 'X':
                formatPhonetic.append('\u0454');
                break;
            case 'R':
                formatPhonetic.append('\u028C');
                break;
            case 'N':
                formatPhonetic.append('\u014B');
                break;
            case 'O':
                formatPhonetic.append('\u0254');
                break;
            case 'E':
                formatPhonetic.append('\u0259');
                break;
            case 'F':
                formatPhonetic.append('\u0283');
                break;
            case 'T':
                formatPhonetic.append('\u00f0');
                break;
            case '`':
                formatPhonetic.append('\'');
                break;
            case '\u0261':
                formatPhonetic.append('g');
                break;
            default:
                formatPhonetic.append(phonetic.charAt(i));
            }
        }
        return formatPhonetic.toString();
    }

    /**
     * Parses into a scratch entity. A plain phonetic is returned as is; otherwise the UK value
     * gets one fixed label, the US value gets another, or both appear in UK-then-US order. A
     * failed parse returns "". State 1 sets only UK, so its result is the UK label plus that
     * value.
     */
    public static String parseNewPhonetic(String phonetic)
    {
        YDLocalDictEntity entity = new YDLocalDictEntity();

        return parseNewPhonetic(phonetic, entity) ? (entity.phonetic != null ? entity.phonetic
                : entity.phoneticUS == null ? "\u82F1" + entity.phoneticUK
                        : entity.phoneticUK == null ? "\u7F8E" + entity.phoneticUS
                                : "\u82F1" + entity.phoneticUK + "\u7F8E" + entity.phoneticUS) : "";
    }

    /**
     * URL-decodes as UTF-8, so '+' becomes a space and %XX escapes become bytes. If decoding
     * throws, for example on a malformed "%zz", the raw text comes back.
     */
    public static String decodeQuery(CharSequence word)
    {
        String s;
        try
        {
            s = URLDecoder.decode(word.toString(), ENCODING);
        }
        catch (Exception e)
        {
            s = word.toString();
        }
        return s;
    }

    /**
     * True only when every char is below 256. An empty string counts as English; null does not.
     */
    public static boolean isEnglishQuery(String word)
    {
        boolean result = false;
        if (word != null)
        {
            for (int i = 0; i < word.length(); i++)
            {
                if (word.charAt(i) >= 256)
                {
                    return result;
                }
            }
            return true;
        }
        return result;
    }

    /**
     * Runs only when the entry word is null, empty, or starts after trimming with a char at or
     * above 256. It accepts "[0]/text/", storing text; "[0]" with nothing usable after it, leaving
     * phonetic unchanged; or "/text/". Any exception, such as a whitespace-only word making charAt
     * fail, yields false.
     */
    private static boolean parseChinesePhonetic(String phonetic, YDLocalDictEntity entity)
    {
        boolean parsed = false;
        try
        {
            if (entity.word == null || TextUtils.isEmpty(entity.word)
                    || entity.word.trim().charAt(0) >= 256)
            {
                if (phonetic.length() >= 3 && phonetic.charAt(0) == '['
                        && phonetic.charAt(1) == '0' && phonetic.charAt(2) == ']')
                {
                    if (phonetic.length() >= 5 && phonetic.charAt(3) == PHONETIC_SEPARATOR
                            && phonetic.charAt(phonetic.length() - 1) == PHONETIC_SEPARATOR)
                    {
                        // For "[0]/abc/" of length 8, substring(4, 7) gives "abc".
                        entity.phonetic = phonetic.substring(4, phonetic.length() - 1);
                    }

                    entity.pronoucer = false;

                    parsed = true;
                }
                else if (phonetic.length() >= 3 && phonetic.charAt(0) == PHONETIC_SEPARATOR
                        && phonetic.charAt(phonetic.length() - 1) == PHONETIC_SEPARATOR)
                {
                    entity.phonetic = phonetic.substring(1, phonetic.length() - 1);

                    entity.pronoucer = false;

                    parsed = true;
                }
            }
        }
        catch (Exception e)
        {
        }

        return parsed;
    }

    /**
     * Runs only when the word is null, empty or starts with a char below 256. The item must open
     * with a one- or two-character bracketed type such as "[3]" or "[3x]". Its first digit picks
     * which fields get filled; the text after the bracket and one separator goes through
     * formatPhonetic2 and is cut at the next '/'.
     */
    private static boolean parseEnglishPhonetic(String phonetic, YDLocalDictEntity entity)
    {
        boolean parsed = false;
        int firstSeperator;
        try
        {
            if (entity.word == null || TextUtils.isEmpty(entity.word)
                    || entity.word.trim().charAt(0) < 256)
            {
                if (phonetic.length() >= 3 && phonetic.charAt(0) == '['
                        && phonetic.charAt(2) == ']')
                {
                    // firstSeperator is the index of the separator after ']', so the phonetic text
                    // starts one position later.
                    firstSeperator = 3;
                    entity.phoneticType = phonetic.substring(1, 2);
                }
                else if (phonetic.length() >= 4 && phonetic.charAt(0) == '['
                        && phonetic.charAt(3) == ']')
                {
                    firstSeperator = 4;
                    entity.phoneticType = phonetic.substring(1, 3);
                }
                else
                {
                    return parsed;
                }

                // The fields are cleared before the digit is read, so a non-digit type
                // (NumberFormatException, caught below) or a state above 3 leaves all three null
                // and returns false. parseDefinition then offers the item to the Chinese parser
                // and the translation list.
                entity.phonetic = null;
                entity.phoneticUK = null;
                entity.phoneticUS = null;

                char stateChar = phonetic.charAt(1);
                int state = Integer.parseInt(String.valueOf(stateChar));
                String p1 = "";

                // index stays -1 when nothing follows the separator or no closing '/' exists, and
                // p1 then stays "".
                int index = -1;
                if (phonetic.length() > firstSeperator + 1)
                {
                    phonetic = formatPhonetic2(phonetic.substring(firstSeperator + 1));
                    index = phonetic.indexOf(PHONETIC_SEPARATOR);

                    if (index != -1)
                    {
                        p1 = phonetic.substring(0, index);
                    }
                }

                if (state == 0)
                {
                    p1 = p1.length() > 0 ? p1 : "";
                    entity.phonetic = p1;
                }
                else if (state == 1)
                {
                    p1 = p1.length() > 0 ? p1 : "";
                    entity.phoneticUK = p1;
                }
                else if (state == 2)
                {
                    p1 = p1.length() > 0 ? p1 : "";
                    entity.phoneticUS = p1;
                }
                else if (state == 3)
                {
                    p1 = p1.length() > 0 ? p1 : "";
                    entity.phoneticUK = p1;
                    entity.phoneticUS = "";

                    // Trace "[3]/ab/cd/": the text "ab/cd/" has '/' at 2, so p1 is "ab". index
                    // becomes 3, and 3 < 5 gives US = substring(3, 5) = "cd". The final character
                    // is assumed to be the closing '/' and is dropped.
                    if (index != -1 && ++index < phonetic.length() - 1)
                    {
                        entity.phoneticUS = phonetic.substring(index, phonetic.length() - 1);
                    }
                }
                else
                {
                    return parsed;
                }

                parsed = true;
            }
        }
        catch (Exception e)
        {
        }
        return parsed;
    }

    /**
     * Unlike parseEnglishPhonetic, this ignores the word and assumes a fixed four-character prefix
     * such as "[1]/" before the text. It wraps each value in brackets. A missing '/' makes
     * substring(0, -1) throw, which is caught and returns false.
     */
    public static boolean parseNewPhonetic(String phonetic, YDLocalDictEntity entity)
    {
        boolean parsed = false;
        String p1;
        try
        {
            entity.phonetic = null;
            entity.phoneticUK = null;
            entity.phoneticUS = null;

            char stateChar = phonetic.charAt(1);
            int state = Integer.parseInt(String.valueOf(stateChar));
            String s = formatPhonetic2(phonetic.substring(4));
            int index = s.indexOf(PHONETIC_SEPARATOR);
            p1 = s.substring(0, index);

            if (state == 0)
            {
                // "[0]/abc/" gives s = "abc/" and index 3, so phonetic becomes "[abc]"; an empty
                // p1 gives "".
                entity.phonetic = p1.length() > 0 ? "[" + p1 + "]" : "";
            }
            else if (state == 1)
            {
                entity.phoneticUK = p1.length() > 0 ? "[" + p1 + "]" : "";
            }
            else if (state == 2)
            {
                entity.phoneticUS = p1.length() > 0 ? "[" + p1 + "]" : "";
            }
            else if (state == 3)
            {
                entity.phoneticUK = p1.length() > 0 ? "[" + p1 + "]" : "";
                // "[3]/ab/cd/": s = "ab/cd/", index goes from 2 to 3, 3 != 5, so US is "[cd]".
                // "[3]/ab//": s = "ab//", index becomes 3, which equals 3, so US is "".
                if (++index != s.length() - 1)
                {
                    entity.phoneticUS = "[" + s.substring(index, s.length() - 1) + "]";
                }
                else
                {
                    entity.phoneticUS = "";
                }
            }
            else
            {
                return parsed;
            }
            parsed = true;
        }
        catch (Exception e)
        {
        }
        return parsed;
    }

    /**
     * Removes every bracket, then wraps the result once: "[ab]", "ab" and "[a]b]" all become
     * "[ab]". Null in gives null out.
     */
    public static String getPhoneticWithBracket(String phonetic)
    {
        String result = null;
        if (phonetic != null)
        {
            result = "[" + phonetic.replace("[", "").replace("]", "") + "]";
        }
        return result;
    }

    /**
     * True if any ASCII letter appears; null or empty gives false.
     */
    public static boolean hasCharacter(String word)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(word))
        {
            String regEx = "[a-zA-Z]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(word);
            if (m.find())
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Adds 0.5 before the int cast to round half up: 3dp at density 1.5 gives 4.5 + 0.5 = 5. The
     * cast truncates toward zero, so this rounding only holds for non-negative values.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Passes word as the selection string to the dictionary content provider and returns column 1
     * of the first row. It returns "" when there is no cursor or no rows, and closes the cursor in
     * both cases.
     */
    public static String querySimpleTrans(Context ct, String word)
    {
        Cursor c = ct.getContentResolver().query(
                Uri.parse("content://com.youdao.provider.dict/words"), null, word, null, null);
        String result = "";
        if (c != null && c.getCount() != 0)
        {
            c.moveToFirst();
            result = c.getString(1);
        }
        if (c != null)
        {
            c.close();
        }
        return result;
    }

    /**
     * True when no non-letter character is found, so an empty string is also true and a null txt
     * throws.
     */
    public static boolean isEnglishWord(String txt)
    {
        String regEx = "[^a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(txt);

        return !m.find();
    }

    public static boolean isAlpha(char ch)
    {
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
    }

    /**
     * Inflating with a null root means the XML root's layout params are not applied.
     */
    private static View inflateView(Context ct, int resource)
    {
        return ((LayoutInflater) ct.getSystemService(ct.LAYOUT_INFLATER_SERVICE)).inflate(
                resource, null);
    }

    public static boolean hasSDCard()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * fileSize is in kilobytes. Available blocks times block size is computed as a long, so large
     * storage does not overflow int before dividing by 1024.
     */
    public static boolean SDSpaceEnough(int fileSize)
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getAbsolutePath());

        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();

        long availableSpareKB = blocks * blockSize / 1024;

        return availableSpareKB >= fileSize;

    }

    /**
     * Null sorts before non-null, and two nulls are equal. Otherwise both strings are parsed as
     * yyyy-MM-dd and compared as Dates, giving a negative, zero or positive result. A parse
     * failure leaves 0, so unparseable dates compare as equal.
     */
    public static int compareDate(String date1, String date2)
    {
        int result = 0;
        if (date1 != null || date2 != null)
        {
            if (date1 == null)
            {
                result = -1;
            }
            else if (date2 == null)
            {
                result = 1;
            }
            else
            {
                try
                {
                    Date dateA = SDF.parse(date1);
                    Date dateB = SDF.parse(date2);
                    result = dateA.compareTo(dateB);
                }
                catch (Exception e)
                {
                }
            }
        }
        return result;
    }

    /**
     * Hashes each signing certificate's char string with String.hashCode, formats the hash in hex,
     * and checks it against two accepted values. If none matches, the signature list is empty, or
     * the lookup throws, the current process is killed.
     */
    public static void checkSignature(Context context)
    {
        boolean isSigned = false;
        try
        {
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0)
            {
                isSigned = false;
            }
            else
            {
                for (Signature signature : signatures)
                {
                    String myHash = Integer.toHexString(signature.toCharsString().hashCode());
                    if ("c4cc0464".equalsIgnoreCase(myHash)
                            || "a98827cd".equalsIgnoreCase(myHash))
                    {
                        isSigned = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        if (!isSigned)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Splits definition at each literal separator. Each item is tried as an English phonetic, then
     * as a Chinese phonetic; failing both, a lone '*' turns on synonym mode, and other items go to
     * translations before it or synonyms after it. For items "[1]/ab/", "*", "x" on an English
     * word, the UK phonetic is "ab" and "x" is a synonym. Two adjacent separators add an empty
     * string as an item. The entity's synonyms and translations lists must be non-null.
     */
    public static YDLocalDictEntity parseDefinition(String word, String definition)
    {
        YDLocalDictEntity entity = new YDLocalDictEntity();
        int pos;
        entity.word = word;
        if (definition != null && definition.length() > 0)
        {
            boolean isSynonym = false;

            while (definition.length() > 0)
            {
                pos = definition.indexOf(ITEM_SEPARATOR);

                if (pos == -1)
                {
                    pos = definition.length();
                }

                String current = definition.substring(0, pos);

                if (!parseEnglishPhonetic(current, entity)
                        && !parseChinesePhonetic(current, entity))
                {
                    if (current.length() == 1 && current.charAt(0) == SYNONYM_TOKEN)
                    {
                        isSynonym = true;
                    }
                    else
                    {
                        if (isSynonym)
                        {
                            entity.synonyms.add(current);
                        }
                        else
                        {
                            entity.translations.add(current);
                        }
                    }
                }

                // The two-character separator is skipped only when one was found. On the last item
                // pos equals the length, so substring yields "" and the loop ends.
                if (pos < definition.length())
                {
                    pos += ITEM_SEPARATOR.length();
                }
                definition = definition.substring(pos);
            }
        }

        return entity;
    }

    /**
     * AES/CBC with no padding: input that is not a multiple of 16 bytes is zero-filled to the next
     * block, so 20 bytes become 32. Any failure, including a bad key or IV length, returns null.
     */
    public static byte[] encrypt(byte[] bytes, byte[] key, byte[] iv)
    {
        byte[] bs = null;
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] pbytes;
            if (bytes.length % 16 == 0)
            {
                pbytes = bytes;
            }
            else
            {
                pbytes = new byte[bytes.length + (16 - bytes.length % 16)];
                System.arraycopy(bytes, 0, pbytes, 0, bytes.length);
            }
            bs = cipher.doFinal(pbytes);
        }
        catch (Exception e)
        {
        }
        return bs;

    }

    /**
     * Decrypts, then strips every trailing zero byte to undo encrypt's zero fill; plaintext that
     * itself ends in zero bytes loses them too. Input whose length is not a multiple of 16 makes
     * doFinal throw, giving null.
     */
    public static byte[] decrypt(byte[] bytes, byte[] key, byte[] iv)
    {
        byte[] decrBytes;
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            if (bytes.length % 16 != 0)
            {
                byte[] pbytes = new byte[bytes.length + (16 - bytes.length % 16)];
                System.arraycopy(bytes, 0, pbytes, 0, bytes.length);
            }
            byte[] decrBuffer = cipher.doFinal(bytes);
            int blank = 0;
            for (int i = decrBuffer.length - 1; i >= 0; i--)
            {
                if (decrBuffer[i] == 0)
                {
                    blank++;
                }
                else
                {
                    break;
                }
            }
            decrBytes = new byte[decrBuffer.length - blank];
            System.arraycopy(decrBuffer, 0, decrBytes, 0, decrBytes.length);
        }
        catch (Exception e)
        {
            decrBytes = null;
        }

        return decrBytes;
    }

    /**
     * Odd-length input gets a leading "0", so "abc" becomes the bytes 0x0a and 0xbc. A non-hex
     * character throws NumberFormatException.
     */
    private static byte[] fromHex(String hexString)
    {
        if (hexString.length() % 2 == 1)
            hexString = "0" + hexString;
        byte[] raw = new byte[hexString.length() / 2];
        for (int i = 0; i < raw.length; i++)
        {
            raw[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return raw;
    }

    /**
     * Encrypts the default-charset bytes of msg with the static key and IV, then hex-encodes them
     * two digits per byte. An empty msg gives an empty ciphertext, so the result is null, as on
     * any failure.
     */
    public static String encrypt(String msg)
    {
        try
        {
            byte[] bytes = encrypt(msg.getBytes(), ENCRYPT_KEY.getBytes(), ENCRYPT_IV.getBytes());
            if (bytes != null && bytes.length > 0)
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++)
                {
                    // toHexString sign-extends negative bytes: -1 gives "ffffffff", so only the
                    // last two digits are kept. 5 gives "5", which is padded to "05".
                    String x16 = Integer.toHexString(bytes[i]);
                    if (x16.length() < 2)
                    {
                        sb.append("0" + x16);
                    }
                    else if (x16.length() > 2)
                    {
                        sb.append(x16.substring(x16.length() - 2));
                    }
                    else
                    {
                        sb.append(x16);
                    }
                }
                return sb.toString();

            }
        }
        catch (Exception e)
        {
        }

        return null;

    }

    /**
     * Reverses encrypt(String): hex to bytes, AES decrypt, then a default-charset String. It
     * returns null on any failure, including a null result from the byte decrypt.
     */
    public static String decrypt(String encrypted)
    {
        String s = null;
        try
        {
            byte[] bytes = fromHex(encrypted);
            byte[] data = decrypt(bytes, ENCRYPT_KEY.getBytes(), ENCRYPT_IV.getBytes());
            s = new String(data);
        }
        catch (Exception e)
        {
        }
        return s;
    }

    /**
     * Copies every key of offline into webResult, so offline values replace web values under the
     * same key. webResult itself is changed and returned, or created if null; if both are null,
     * null is returned.
     */
    public static JSONObject MergeJSON(final JSONObject offline, JSONObject webResult)
    {
        if (webResult == null && offline == null)
        {
            return webResult;
        }
        if (webResult == null)
        {
            webResult = new JSONObject();
        }
        if (offline != null)
        {
            Iterator<String> iterator = offline.keys();
            while (iterator.hasNext())
            {
                String dictId = iterator.next();
                try
                {
                    webResult.put(dictId, offline.opt(dictId));
                }
                catch (JSONException e)
                {
                }
            }
        }

        return webResult;
    }

    /**
     * True when at least one activity can handle the speech recognition intent; any PackageManager
     * exception gives false.
     */
    public static boolean isVoiceRecognizeAvaliable(final Context context)
    {
        boolean result = false;
        try
        {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                    "android.speech.action.RECOGNIZE_SPEECH"), 0);
            if (activities.size() != 0)
            {
                result = true; // 存在
            }
        }
        catch (Exception exp)
        {
        }
        return result;
    }
    
    /**
     * Splits on single spaces, drops empty pieces and rejoins them with one space, so "a  b "
     * becomes "a b". Only the space character splits; tabs inside a piece stay, though trim
     * removes them at piece edges. Null or empty input comes back as is.
     */
    public static String deleteRedundantSpace(String word){
        
        if(!TextUtils.isEmpty(word)){   
            
           
            StringBuffer buffer = new StringBuffer();
            
            String[] lists = word.split(" ");
            if(lists!=null){
                for(String s:lists){
                    if(!TextUtils.isEmpty(s)){
                        buffer.append(s.trim()+" ");
                    }
                }
                word = buffer.toString().trim();
            }
        }
        return word;
    }
    
    /**
     * 打开浏览器，显示url
     * 
     * @param context
     * @param url
     */
    public static void viewUrl(Context context, String url)
    {
        // Failures such as no activity able to open the URL are caught and ignored, so the caller
        // gets no signal.
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }
}
