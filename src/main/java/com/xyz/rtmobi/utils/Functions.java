/*
 * Static helpers. DownloadFile copies a remote file to a local path and, only when the copy
 * completes, hands it to setNotification. setNotification registers the file in MediaStore and
 * makes it the default ringtone, notification or alarm sound. getPreferences opens
 * SecurePreferences with a key from getKey, which MACs a fixed app id under a key built from a
 * device-derived id cached in sEncryptionKey. The remaining helpers format relative times and
 * grouped numbers, share text, toggle the soft keyboard, strip HTML and highlight touched views.
 */
package com.xyz.rtmobi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xyz.rtmobi.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.jsoup.Jsoup;

public class Functions
{
    /**
     * Greys a view while it is pressed and restores white on release or cancel.
     */
    public static View.OnTouchListener onLayoutTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    view.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's click and other listeners
            // still receive it.
            return false;
        }
    };

    @SuppressLint("SimpleDateFormat")
    public static boolean DownloadFile(Context context, String fileURL, String filename, String toneType) {

        try {
            URL url = new URL(fileURL);
            URLConnection ucon = url.openConnection();
            int lengthOfFile = ucon.getContentLength();
            DataInputStream is = new DataInputStream(ucon.getInputStream());
            long total = 0;
            try {
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(filename));
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // getContentLength is -1 when the server sends no length. In that case the
                    // loop runs until end of stream; otherwise it stops once total reaches the
                    // declared length.
                    while ((lengthOfFile < 0 || total < lengthOfFile) && (count = is.read(buffer)) != -1) {
                        // Trims a chunk that would overshoot the declared length: with length
                        // 10000, the first read writes 8192 and a second full read is cut to 1808.
                        if (lengthOfFile >= 0 && total + count > lengthOfFile) {
                            count = (int) (lengthOfFile - total);
                        }
                        fos.write(buffer, 0, count);
                        total += count;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
            // A stream that ended before the declared length counts as a failed download, and the
            // file is not registered.
            if (lengthOfFile >= 0 && total < lengthOfFile) {
                return false;
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        return setNotification(filename, context, toneType);
    }
    /**
     * Registers the file in MediaStore with flags matching toneType and sets it as the system
     * default for that type. Any exception, including a null toneType, is caught and gives false.
     */
    public static boolean setNotification(String folderAndName, Context context, String toneType) {

        try
        {
            File file = new File(folderAndName);

            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

            values.put(MediaStore.MediaColumns.TITLE, file.getName());

            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            int ringtoneType = 0;

            // The match ignores case, so "ringtone" and "RINGTONE" both select the ringtone
            // branch.
            if(toneType.equalsIgnoreCase("RingTone"))
            {
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
            }
            else if(toneType.equalsIgnoreCase("MessageTone"))
            {
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
            }
            else if(toneType.equalsIgnoreCase("AlarmTone"))
            {
                ringtoneType = RingtoneManager.TYPE_ALARM;
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
            }

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Removes any existing row for the same path before inserting. Downloading to the same
            // file again therefore replaces the entry instead of adding a duplicate.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri newUri = context.getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newUri);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into text such as "2 hrs ago". If s cannot be
     * parsed, past stays null and the subtraction throws; the outer catch then returns an empty
     * string.
     */
    public static String TimeAgo(String s)
    {
        try
        {
            // Formatting now and parsing it back with the same pattern drops milliseconds and
            // keeps both dates in the same default time zone.
            String nowTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
            Date past = null;
            Date now = null;

            try
            {
                past = format.parse(s);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                now = format.parse(nowTime);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // A timestamp later than now gives a negative difference, which falls into the seconds
            // branch.
            long diff =  now.getTime() - past.getTime();

            long duration;
            String res = "";

            // seconds; a month counts as 30 days and a year as 360 days
            duration = diff / 1000;
            // Each branch divides by its unit and picks the singular form for exactly 1. For
            // example, 7200 s gives "2 hrs ago", 90 s gives "1 min ago", 40 days (3,456,000 s)
            // gives "1 month ago" and 400 days gives "1 year ago".
            if(duration < 60L)
            {
                res = duration+  (duration == 1 ? " sec": " secs") +" ago";
            }
            else if (duration >= 60L && duration < 3600L)
            {
                res = duration / 60+ (duration / 60 == 1 ?  " min" : " mins") +" ago";
            }
            else if(duration >= 3600L && duration < 86400L)
            {
                res = duration / 3600+ (duration / 3600 == 1 ?  " hr" : " hrs") +" ago";
            }
            else if(duration >= 86400L && duration < 2592000L)
            {
                res = duration / 86400+ (duration / 86400 ==1? " day" : " days") +" ago";
            }
            else if(duration >= 2592000L&& duration < 31104000L)
            {
                res = duration / 2592000L+ (duration /2592000L == 1 ? " month" : " months") +" ago";
            }
            else
            {
                res =duration / 31104000L+ (duration /31104000L == 1? " year" : " years") +" ago";
            }
            return res;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    public static String DecimalFormat(int number)
    {
        // Java's DecimalFormat uses only the interval after the last grouping separator, so this
        // groups by threshes of three: 1234567 formats as "1,234,567", with the default locale's
        // separator.
        java.text.DecimalFormat formatter = new java.text.DecimalFormat("#,##,###");
        return formatter.format(number);
    }

    /**
     * The HMAC-SHA512 key is the prefix joined to the device key, turned into bytes with the
     * platform charset. The MAC is taken over the app id string. The 64-byte digest is
     * Base64-encoded into 88 characters. The result stays the same on one device, so the same
     * preferences can be reopened.
     */
    public static String getKey(Context context) throws GeneralSecurityException, UnsupportedEncodingException
    {
        String key = "YOUR_HMAC_KEY_PREFIX";
        String encKey = getEncryptionKey(context);
        byte[] keyBytes = (key + encKey).getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA512");
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(signingKey);

        String appId = "com.xyz.rtmobile";

        byte[] b = mac.doFinal(appId.getBytes());
        return new String(Base64.encodeBase64(b)).trim();
    }

    /**
     * Computed at most once per process by getEncryptionKey and reused after that.
     */
    static String sEncryptionKey = null;

    private static String getEncryptionKey(Context context)
    {
        if (sEncryptionKey == null)
        {
            final String tmDevice, androidId;
            // Concatenating with an empty string turns a null device id or Android id into the
            // text "null", so hashCode never sees null.
            tmDevice = "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // The Android id hash forms the most significant bits. The device id hash is shifted
            // into the upper half of the least significant bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32));
            sEncryptionKey = deviceUuid.toString();
        }

        return sEncryptionKey;
    }

    /**
     * Returns null when key derivation or SecurePreferences construction throws one of the caught
     * exceptions, so callers must check for null.
     */
    public static SecurePreferences getPreferences(Context context)
    {
        SecurePreferences securePreferences = null;

        try
        {
            securePreferences = new SecurePreferences(context, Config.getPrefName, Functions.getKey(context), true);
        }
        catch (SecurePreferences.SecurePreferencesException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }

        return securePreferences;
    }

    public static void shareUrl(Activity activity, String url){

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        // Wraps the send intent in a chooser titled with the share_via string, so the user picks
        // the target app each time.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_via)));
    }

    public static void OpenSoftKeyboard(Context context){

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so the result depends on whether the keyboard
        // is already visible.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void HideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    public static String html2text(String html)
    {
        // Jsoup parses the markup and returns only its text, with whitespace normalized.
        return Jsoup.parse(html).text();
    }
}
