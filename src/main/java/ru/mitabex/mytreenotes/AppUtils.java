/*
 * Static helpers shared across the app: text-file import, file-name cleanup, media-store lookups
 * between content URIs, file paths and display names, image previews with rotation, checklist and
 * task-state codes, and several app-wide flags. Every field initializer runs when the class is
 * first touched. The two link bitmaps and the SecureData-backed values are loaded at that moment,
 * so MainApplication.getAppContext() and SecureData must already be usable before any method here
 * is called. Most methods swallow exceptions and return an empty string, false or a fallback
 * bitmap rather than throwing. Several also show Toasts through the application context.
 */
package ru.mitabex.mytreenotes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.PatternsCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.mitabex.mytreenotes.ads.BannerAds;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.FileCharsetDetector;
import ru.mitabex.mytreenotes.date.StoragePaths;

public class AppUtils
{
    /**
     * Written only by suspendSync and resumeSync and read through isActive; it starts true, so the
     * app counts as active until suspendSync is first called.
     */
    private static boolean active = true;
    public static int pendingCount = 0;
    public static long lastSyncTime = 0;
    public static boolean syncRequested = false;
    public static boolean flagUnused = false;
    /**
     * The reference time for isCheckIntervalElapsed; it is moved forward only when that method
     * finds the interval has not yet passed.
     */
    public static long lastCheckTime = 0;
    public static CharSequence lastTitle = null;
    public static CharSequence lastText = null;

    // таймаут по умолчанию (20 минут)
    public static long defaultTimeoutMillis = 1200000L;

    // интервал проверки; 0 - проверка отключена
    public static long checkIntervalMillis = 0;

    // принудительное завершение активности
    public static boolean finishOnExit = false;

    // битмап для ссылок
    public static final Bitmap defaultLinkBitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.ic_action_imagelnk);
    /**
     * Both bitmaps are decoded once, during class initialization, from app resources. The preview
     * loaders return defaultLinkBitmap when a note has neither a URI nor a file name. They return
     * brokenLinkBitmap when the file is missing or loading fails.
     */
    public static final Bitmap brokenLinkBitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.ic_action_imagelnk_broken);

    // регулярные выражения и паттерны
    public static final Pattern noteUuidPattern =  Pattern.compile("\\bmtn:[0-9A-Fa-f\\-]{36}\\b");
    /**
     * The note pattern needs the literal prefix "mtn:" followed by exactly 36 hex digits or
     * hyphens, bounded by word boundaries. The phone pattern is a '+' followed by 8 to 22 digits,
     * spaces, hyphens or parentheses, with no boundary anchors. For example, "+7 (999) 123-45-67"
     * matches because 17 characters follow the '+'.
     */
    public static final Pattern phonePattern =  Pattern.compile("\\+[0-9 \\-\\(\\)]{8,22}");

    // данные сохраненные в SecureData
    public static final int storedIntA = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot21, 0);
    /**
     * Like storedIntA, each of these finals is read from SecureData once, at class initialization,
     * and never refreshed. The casts throw ClassCastException if a slot holds an object of another
     * type, and that would fail the whole class initialization.
     */
    public static final int storedIntB = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot22, 0);
    public static final int storedIntC = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot23, 0);
    public static final int storedIntD = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot24, 0);

    public static final String storedStringA = (String) SecureData.getInstance().getOrDefault(SecureData.slot25, "");
    public static final String storedStringB = (String) SecureData.getInstance().getOrDefault(SecureData.slot26, "");
    public static final String storedStringC = (String) SecureData.getInstance().getOrDefault(SecureData.slot27, "");
    public static final String storedStringD = (String) SecureData.getInstance().getOrDefault(SecureData.slot28, "");
    public static final String storedStringE = (String) SecureData.getInstance().getOrDefault(SecureData.slot29, "");

    public static final int storedIntE = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot35, 0);

    public static final String storedStringF = (String) SecureData.getInstance().getOrDefault(SecureData.slot20, "");

    /**
     * Unlike the fields above it, this one is not final, so it can be replaced at runtime after
     * its initial load from SecureData.
     */
    public static String storedToken = (String) SecureData.getInstance().getOrDefault(SecureData.slot9, "");

    /**
     * Joins brand, model and serial with underscores and passes the result through
     * sanitizeFileName, so spaces and dots become single underscores. For example, brand "abc",
     * model "X 1" and serial "123" give "abc_X_1_123", or "/abc_X_1_123" with a separator. Any
     * exception leaves the result empty.
     */
    @SuppressWarnings("WeakerAccess")
    public static String deviceFolderName(boolean needSeparator)
    {
        String res = "";
        try
        {
            res = sanitizeFileName(Build.BRAND + "_" + Build.MODEL + "_" + Build.SERIAL).trim();
        }
        catch (Exception ex)
        {
        }
        // The separator is added only to a non-empty name, so appending the result to a base path
        // never produces a trailing or doubled separator.
        if (needSeparator && !res.isEmpty()) res = File.separator + res;
        return res;
    }

    @SuppressWarnings("WeakerAccess")
    public static String stripControlChars(String s)
    {
        // пропускаем суррогатные пары и служебные символы
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if (!Character.isHighSurrogate(ch))
            {
                if (ch != 0x01
                        && ch != 0xFEFF
                        && ch != 0x1b
                        && ch != 0x0c)
                    result.append(ch);
            }
            else
            {
                // Skips the low surrogate that follows a high surrogate, so the whole pair is
                // removed. If the high surrogate is the last character, this simply ends the loop.
                i++;
            }
        }
        return result.toString();
    }

    /**
     * Expects "language,country", e.g. "ru,RU" gives Locale("ru", "RU") and "en" gives
     * Locale("en", ""). Null, empty input or any exception falls back to the current default
     * locale.
     */
    @SuppressWarnings("WeakerAccess")
    public static Locale parseLocale(String langCountry)
    {
        Locale tmpLocale = Locale.getDefault();
        try
        {
            if (langCountry != null && langCountry.length() > 0)
            {
                // String.split drops trailing empty strings, so an input of just "," yields a
                // zero-length array and therefore Locale("", "").
                String[] tokens = langCountry.split(","); //$NON-NLS-1$
                String language = tokens.length > 0 ? tokens[0] : "";
                String country = tokens.length > 1 ? tokens[1] : "";

                tmpLocale = new Locale(language, country);
            }
        }
        catch (Exception ignored)
        {
        }


        return tmpLocale;
    }

    /**
     * Encodes the string's bytes in the platform default charset. Base64.DEFAULT wraps lines and
     * ends with a newline, so the output can contain line breaks. A null argument is caught and
     * gives an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String base64Encode(String s)
    {
        String result = "";
        try
        {
            result = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
        }
        catch (Exception ignored)
        {
        }
        return result;
    }

    /**
     * Only the byte-to-string conversion is guarded. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException to the caller, and the bytes are always read as UTF-8.
     */
    @SuppressWarnings("WeakerAccess")
    public static String base64Decode(String ds)
    {
        byte[] decodedBytes = Base64.decode(ds, Base64.DEFAULT);
        String result = "";
        try
        {
            result = new String(decodedBytes, "UTF-8");
        }
        catch (Exception ignored)
        {
        }
        return result;
    }

    /**
     * A "file" URI yields its path directly. Any other scheme is resolved by querying the content
     * resolver for the DATA column and taking the first row. A URI without a scheme throws inside
     * the try and returns an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getPathFromUri(Context context, Uri uri)
    {
        // получаем путь до файла из uri
        String path = "";
        try
        {
            if (uri.getScheme().equals("file"))
            {
                path = uri.getPath();
            }
            else
            {
                path = "";
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return path;
    }

    /**
     * The length check sits outside the try, so the uri must not be null. An empty uri skips the
     * query and returns an empty string. A null column value or any query failure also gives an
     * empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getDisplayName(String uri)
    {
        // получаем имя файла
        String attachmentName = "";
        if (uri.length() > 0)
        {
            ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();
            String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};

            try
            {
                Cursor cursor = contentResolver.query(Uri.parse(uri), projection, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        attachmentName = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            catch (Exception ignored)
            {
                attachmentName = "";
            }
        }
        return (attachmentName == null) ? "" : attachmentName;
    }

    /**
     * Same flow as getDisplayName, but it reads the DATA column, so the result is a file-system
     * path or an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getFilePathFromUri(String uri)
    {
        // получаем путь до файла из uri
        String attachmentPath = "";
        if (uri.length() > 0)
        {
            ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();
            String[] projection = {MediaStore.Images.Media.DATA};

            try
            {
                Cursor cursor = contentResolver.query(Uri.parse(uri), projection, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        attachmentPath = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            catch (Exception ex)
            {
                attachmentPath = "";
            }
        }
        return (attachmentPath == null) ? "" : attachmentPath;
    }

    /**
     * Shows Toasts, so it must run on a thread with a Looper. Files that are missing, empty or
     * larger than 900000 bytes return an empty string without being read, and only missing or
     * oversized files raise a Toast.
     */
    @SuppressWarnings("WeakerAccess")
    public static String readTextFile(String fileName)
    {
        File file = new File(fileName);

        if (!file.exists())
        {
            Toast.makeText(MainApplication.getAppContext(), R.string.toast_text_not_found, Toast.LENGTH_LONG).show();
            return "";
        }

        if (file.length() == 0)
        {
            return "";
        }
        else if (file.length() > 900000)
        {
            // не делаем импорт текста из txt файла размером большим чем 900КБ
            Toast.makeText(MainApplication.getAppContext(), R.string.toast_text_import_txt_limit, Toast.LENGTH_LONG).show();
            return "";
        }

        try
        {
            //Load the file
            FileInputStream stream = new FileInputStream(file);
            StringBuilder result = new StringBuilder();
            // The charset detector examines the file on its own, independently of the stream
            // opened just above.
            Charset charset = new FileCharsetDetector().detectCharset(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, charset));
            try
            {
                String line;
                boolean first = true;
                // Lines are re-joined with "\n" and no trailing newline is kept. For example,
                // "a\r\nb\n" becomes "a\nb", so CRLF and CR line endings are normalized to LF.
                while ((line = bufferedReader.readLine()) != null)
                {
                    if (first)
                    {
                        first = false;
                        result.append(line);
                    }
                    else
                    {
                        result.append("\n");
                        result.append(line);
                    }
                }
                //Close the file
                bufferedReader.close();
            }
            catch (IOException e)
            {
                // A read failure discards any partial text, so the method returns an empty string,
                // and the stream is still closed below.
                result = new StringBuilder();
                e.printStackTrace();
            }
            stream.close();

            String value = "";
            if (result.length() > 0)
            {
                value = result.toString();
            }

            value = stripControlChars(value);

            return value;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each forbidden character (space, backslash, |, ?, *, <, ", :, >, +, [, ], /, apostrophe and
     * dot) becomes an underscore, and so does each line break. Runs of underscores then collapse
     * to one. Because dots are replaced, "my note.txt" becomes "my_note_txt", so any extension
     * must be added after sanitizing. Null gives an empty string.
     */
    public static String sanitizeFileName(String fileName)
    {
        if (fileName == null) return "";

        String replace = "[ \\\\|?*<\":>+\\[\\]/'.]";  // убираем запрещенные символы
        String replaceRN = "\\r\\n|\\r|\\n";  // убираем переносы строк
        String replaceUS = "_+";           // убираем двойные подчеркивания
        String result = fileName.replaceAll(replace, "_").replaceAll(replaceRN, "_").replaceAll(replaceUS, "_");

        return result;
    }

    /**
     * The four match helpers never return null. A null input gives a matcher over an empty string,
     * which finds nothing, so callers can loop on find() without a null check.
     */
    @SuppressWarnings("WeakerAccess")
    public static Matcher matchPhone(String phone)
    {
        try
        {
            if (phone != null) return phonePattern.matcher(phone);
        }
        catch (Exception ignored)
        {
        }
        return phonePattern.matcher("");
    }

    /**
     * AUTOLINK_WEB_URL is marked restricted in the support library, hence the lint suppression.
     */
    @SuppressWarnings("WeakerAccess")
    @SuppressLint("RestrictedApi")
    public static Matcher matchUrl(String url)
    {
        try
        {
            if (url != null) return PatternsCompat.AUTOLINK_WEB_URL.matcher(url);
        }
        catch (Exception ignored)
        {
        }
        return PatternsCompat.AUTOLINK_WEB_URL.matcher("");
    }

    /**
     * Word boundaries on both ends mean a match cannot be glued to a following letter, digit or
     * underscore.
     */
    @SuppressWarnings("WeakerAccess")
    public static Matcher matchNoteUuid(String uuid)
    {
        try
        {
            if (uuid != null) return noteUuidPattern.matcher(uuid);
        }
        catch (Exception ignored)
        {
        }
        return noteUuidPattern.matcher("");
    }

    /**
     * Uses the support library's e-mail pattern, and null input gets the same empty-matcher
     * treatment as the other helpers.
     */
    @SuppressWarnings("WeakerAccess")
    public static Matcher matchEmail(String email)
    {
        try
        {
            if (email != null) return PatternsCompat.EMAIL_ADDRESS.matcher(email);
        }
        catch (Exception ignored)
        {
        }
        return PatternsCompat.EMAIL_ADDRESS.matcher("");
    }

    /**
     * A null view does nothing, and any failure from the input method service is ignored.
     */
    @SuppressWarnings("WeakerAccess")
    public static void setKeyboardVisible(View view, boolean visibility)
    {
        if (view == null) return;
        try
        {
            if (visibility)
            {
                // The view is focused first because the soft keyboard is shown for the focused
                // view; hiding uses only the view's window token.
                view.requestFocus();
                InputMethodManager mgr = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
            else
            {
                InputMethodManager mgr = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Returns true only after an activity has been started. An explicit imageUri takes precedence
     * over imageName. A null argument, or a failure such as no activity to handle the intent,
     * shows a Toast and returns false.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean openFile(Context context, String imageUri, String imageName)
    {
        boolean result = false;
        try
        {
            Intent intent;
            if (imageUri.length() > 0)
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUri));
            }
            else if (imageName.length() > 0)
            {

                String fullImageName = StoragePaths.getPicturesPath() + File.separator + imageName;
                File file = new File(fullImageName);

                if (!file.exists()) return false;

                // A file in the pictures folder must be opened through its media-store content
                // URI, so the file path is first mapped with getMediaUriByPath.
                String mediaImageName = getMediaUriByPath(context, fullImageName);

                // If the file is not yet indexed, a media scan of it is requested and false is
                // returned. A later call can succeed once the scanner has added the file.
                if (mediaImageName.length() <= 0)
                {
                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    i.setData(Uri.fromFile(file));
                    MainApplication.getAppContext().sendBroadcast(i);
                    return false;
                }
                else
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaImageName));
                }
            }
            else return false;

            context.startActivity(intent);

            result = true;
        }
        catch (Exception ex)
        {
            Toast.makeText(context, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Scales by densityDpi / 160 and rounds. For example, 16 dp is 48 px at 480 dpi and 24 px at
     * 240 dpi.
     */
    public static int dpToPx(int dp)
    {
        return Math.round(dp * (MainApplication.getAppContext().getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Looks up the fixed package name. "?" means the package was not found, and the returned
     * versionName can itself be null.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getAppVersion(Activity activity)
    {
        PackageInfo pInfo;
        try
        {
            pInfo = activity.getPackageManager().getPackageInfo("ru.mitabex.mytreenotes", PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "?";
        }
        return pInfo.versionName;
    }

    /**
     * Reads the DATA path for the given URI and maps it back through getMediaUriByPath. The result
     * is therefore a media-store content URI string, not a file path. Failures inside the lookup
     * are caught here and give an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getMediaPathFromUri(Context context, String uri)
    {
        // получаем uri медиафайла по пути, взятому из uri
        String attachmentPath = "";
        if (uri.length() > 0)
        {
            ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();
            String[] projection = {MediaStore.Images.Media.DATA};

            try
            {
                Cursor cursor = contentResolver.query(Uri.parse(uri), projection, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        attachmentPath = getMediaUriByPath(context, cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            catch (Exception ignored)
            {
                attachmentPath = "";
            }
        }
        return (attachmentPath == null) ? "" : attachmentPath;
    }

    /**
     * While finishOnExit is set, the activity is finished unless it is already finishing, and true
     * tells the caller to stop its own work. The flag is not cleared here, so every activity that
     * calls this is finished until something resets it.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean finishIfFlagged(Activity activity)
    {
        if (finishOnExit)
        {
            if (!activity.isFinishing()) activity.finish();
            return true;
        }
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getMediaUriByPath(Context context, String path)
    {
        String value = "";

        ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();
        String[] projection = {"_id"};
        String selection = "_data";
        String[] selectionArgs = new String[]{path};
        Cursor cursor = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection + " = ?", selectionArgs, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // The first matching row wins. File.separator serves as the URI path
                    // separator, which is "/" on Android.
                    value = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + File.separator + cursor.getString(0);
                }
                cursor.close();
            }
        }

        // The internal store is searched whenever the external search was skipped for lack of
        // permission or found nothing.
        if (value.length() == 0)
        {
            cursor = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, selection + " = ?", selectionArgs, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    value = MediaStore.Images.Media.INTERNAL_CONTENT_URI + File.separator + cursor.getString(0);
                }
                cursor.close();
            }
        }

        return (value == null) ? "" : value;
    }

    /**
     * Same two-step lookup as getMediaUriByPath but keyed on "_display_name". When several images
     * share a name, only the first row returned is used.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getMediaUriByDisplayName(Context context, String name)
    {
        String value = "";

        ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();
        String[] projection = {"_id"};
        String selection = "_display_name";
        String[] selectionArgs = new String[]{name};
        Cursor cursor = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection + " = ?", selectionArgs, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    value = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + File.separator + cursor.getString(0);
                }
                cursor.close();
            }
        }

        if (value.length() == 0)
        {
            cursor = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, selection + " = ?", selectionArgs, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    value = MediaStore.Images.Media.INTERNAL_CONTENT_URI + File.separator + cursor.getString(0);
                }
                cursor.close();
            }
        }

        return (value == null) ? "" : value;
    }

    /**
     * A zero or negative timestamp gives an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String formatDate(long referenceDate, int formatStyle)
    {

        if (referenceDate <= 0) return "";

        // The locale's date pattern for the requested style is taken from the default DateFormat
        // and inserted into a DateTemplate template. The cast requires that DateFormat returns a
        // SimpleDateFormat.
        return DateTemplate.applyTemplate("<{D1}{" + ((SimpleDateFormat) DateFormat.getDateInstance(formatStyle, Locale.getDefault())).toPattern() + "(E)}>", 1, DateUtils.toDate(referenceDate));
    }

    /**
     * Returns a bit mask: 1 means completed, 2 means not completed and 3 means mixed. A task-list
     * folder ORs its children recursively, and an empty one counts as 2. For example, children
     * returning 1 and 2 combine to 3.
     */
    @SuppressWarnings("WeakerAccess")
    public static int combineNoteStates(MyNote note)
    {

        if (note.isFolderListOfTasks())
        {
            if (note.getChildCount() != 0)
            {
                int result = 0;

                for (MyNote child : note.getChildren())
                {
                    result |= combineNoteStates(child);
                    // Once both bits are set, no further child can change the result, so the rest
                    // of the tree is skipped.
                    if (result == 3) return 3;
                }

                return result;
            }

            // An empty task-list folder counts as not completed rather than completed.
            return 2;
        }

        if (note.isTaskCompleted()) return 1;

        return 2;
    }

    /**
     * Uses the same codes as combineNoteStates, plus 0 for a null note or one whose text is not a
     * list.
     */
    @SuppressWarnings("WeakerAccess")
    public static int checklistState(MyNote note)
    {
        if (note == null) return 0;
        if (!note.isTextAsList()) return 0;
        // Each non-empty line of the note text is one item.
        String[] tmpList = note.getValue().split("\n");

        int itemsCount = 0;
        int completedItemsCount = 0;
        for (String item : tmpList)
        {
            if (item.isEmpty()) continue;
            itemsCount++;
            // An item counts as completed when it starts with "[+]" or "{+}". For example,
            // "[+]a\n[ ]b" has 2 items with 1 completed, which gives 3.
            if (item.startsWith("[+]") || item.startsWith("{+}")) completedItemsCount++;
        }

        // A list with no items, or none completed, reports 2. All completed reports 1, and
        // anything in between falls through to 3.
        if (itemsCount == 0) return 2;
        if (itemsCount > 0 && completedItemsCount == 0) return 2;
        if (itemsCount == completedItemsCount) return 1;

        return 3;
    }

    /**
     * Always returns a bitmap, never null. An empty URI and file name give the default link icon,
     * and a missing file or any failure gives the broken-link icon. The image is stretched to
     * exactly size by size, so its aspect ratio is not kept.
     */
    @SuppressWarnings("WeakerAccess")
    public static Bitmap loadScaledPreview(String linkUri, String linkFileName, int size)
    {
        // находим preview заданного размера
        Bitmap scaledBitmap = null;
        try
        {
            if (linkUri.length() > 0)
            {
                Uri imageUri = Uri.parse(linkUri);

                // The last path segment of the URI is parsed as the media-store image id. A
                // non-numeric segment, or a null thumbnail, throws and ends in the broken-link
                // icon.
                Bitmap bitmap = Bitmap.createScaledBitmap(MediaStore.Images.Thumbnails.getThumbnail(MainApplication.getAppContext().getContentResolver(), Long.parseLong(imageUri.getLastPathSegment()), MediaStore.Images.Thumbnails.MICRO_KIND, null), size, size, false);

                // учитываем поворот картинки
                Cursor cursor = MainApplication.getAppContext().getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        int orientation = cursor.getInt(0);

                        // The media-store ORIENTATION column holds degrees, so it is passed
                        // straight to postRotate.
                        if (orientation > 0)
                        {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(orientation);
                            // The scaled bitmap is already size by size, so the rotated copy
                            // covers the whole image.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size, matrix, true);
                        }
                    }
                    cursor.close();
                }
                scaledBitmap = bitmap;
            }
            else if (linkFileName.length() > 0)
            {
                String source = StoragePaths.getPicturesPath() + File.separator + linkFileName;
                // Relative file names are resolved against the app's pictures folder.
                if (!new File(source).exists()) return brokenLinkBitmap;

                Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(source), size, size, false);

                // учитываем поворот картинки
                ExifInterface exif = null;
                try
                {
                    exif = new ExifInterface(source);
                }
                catch (IOException e)
                {
                    exif = null;
                }

                if (exif != null)
                {
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                    if (orientation > 0)
                    {
                        Matrix matrix = new Matrix();
                        // EXIF orientation 6, 3 and 8 map to 90, 180 and 270 degree rotations.
                        // Other values, including the mirrored ones, leave the bitmap as decoded.
                        if (orientation == 6)
                        {
                            matrix.postRotate(90);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size, matrix, true);
                        }
                        else if (orientation == 3)
                        {
                            matrix.postRotate(180);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size, matrix, true);
                        }
                        else if (orientation == 8)
                        {
                            matrix.postRotate(270);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size, matrix, true);
                        }
                    }
                }
                scaledBitmap = bitmap;
            }
            else return defaultLinkBitmap;
        }
        catch (Exception ignored)
        {
        }

        if (scaledBitmap == null) return brokenLinkBitmap;
        return scaledBitmap;
    }

    /**
     * Unlike loadScaledPreview, it keeps the thumbnail or file at its own size. It uses the larger
     * MINI_KIND thumbnail, and rotation keeps the source width and height.
     */
    @SuppressWarnings("WeakerAccess")
    public static Bitmap loadPreview(String linkUri, String linkFileName)
    {
        // находим preview
        Bitmap tmpImageBitmap = null;
        try
        {
            if (linkUri.length() > 0)
            {
                Uri imageUri = Uri.parse(linkUri);

                tmpImageBitmap = MediaStore.Images.Thumbnails.getThumbnail(MainApplication.getAppContext().getContentResolver(), Long.parseLong(imageUri.getLastPathSegment()), MediaStore.Images.Thumbnails.MINI_KIND, null);

                // учитываем поворот картинки
                Cursor cursor = MainApplication.getAppContext().getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        int orientation = cursor.getInt(0);

                        if (orientation > 0)
                        {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(orientation);
                            // A null thumbnail throws here, which leads to the broken-link icon
                            // below.
                            tmpImageBitmap = Bitmap.createBitmap(tmpImageBitmap, 0, 0, tmpImageBitmap.getWidth(), tmpImageBitmap.getHeight(), matrix, true);
                        }
                    }
                    cursor.close();
                }
            }
            else if (linkFileName.length() > 0)
            {
                String source = StoragePaths.getPicturesPath() + File.separator + linkFileName;
                if (!new File(source).exists()) return brokenLinkBitmap;

                tmpImageBitmap = BitmapFactory.decodeFile(source);

                // учитываем поворот картинки
                ExifInterface exif = null;
                try
                {
                    exif = new ExifInterface(source);
                }
                catch (IOException e)
                {
                    exif = null;
                }

                if (exif != null)
                {
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                    if (orientation > 0)
                    {
                        Matrix matrix = new Matrix();
                        if (orientation == 6)
                        {
                            matrix.postRotate(90);
                        }
                        else if (orientation == 3)
                        {
                            matrix.postRotate(180);
                        }
                        else if (orientation == 8)
                        {
                            matrix.postRotate(270);
                        }
                        // For EXIF values other than 6, 3 or 8, the matrix stays identity, so this
                        // copy is not rotated.
                        tmpImageBitmap = Bitmap.createBitmap(tmpImageBitmap, 0, 0, tmpImageBitmap.getWidth(), tmpImageBitmap.getHeight(), matrix, true);
                    }
                }
            }
            else tmpImageBitmap = defaultLinkBitmap;
        }
        catch (Exception ignored)
        {
        }

        // Null here means decoding failed or an exception was swallowed.
        if (tmpImageBitmap == null) return brokenLinkBitmap;
        return tmpImageBitmap;
    }

    /**
     * With a URI, the attachment exists only if the content resolver returns a row and the file at
     * its DATA path exists on disk. Without a URI, the file name is checked in the pictures
     * folder. Empty inputs, a null path column or any exception give false.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean attachmentExists(String linkUri, String linkFileName)
    {
        boolean result = false;
        try
        {
            if (linkUri.length() > 0)
            {
                // проверяем существование файла по uri

                result = true;

                ContentResolver cr = MainApplication.getAppContext().getContentResolver();
                String[] projection = {MediaStore.Images.Media.DATA};

                Cursor attachmentCursor = cr.query(Uri.parse(linkUri), projection, null, null, null);
                if (attachmentCursor != null)
                {
                    if (attachmentCursor.moveToFirst())
                    {
                        String s = attachmentCursor.getString(0);
                        // The URI alone is not enough, because the media-store row can outlive the
                        // file it points to.
                        if (!new File(s).exists()) result = false;
                    }
                    else result = false;

                    attachmentCursor.close();
                }
                else result = false;
            }
            else
            {
                // проверяем существование файла в папке картинок

                if (linkFileName.length() > 0)
                {
                    String source = StoragePaths.getPicturesPath() + File.separator + linkFileName;
                    if (new File(source).exists()) result = true;
                }
            }
        }
        catch (Exception ignored)
        {
            result = false;
        }
        return result;
    }

    /**
     * Formats serial, brand and model as "serial#brand#model". "Error!!!" is returned only if
     * building that string throws.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getDeviceInfo()
    {
        String result = "Error!!!";
        try
        {
            result = Build.SERIAL.toString() + "#" + Build.BRAND.toString() + "#" + Build.MODEL.toString();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Besides clearing the active flag, this destroys the current banner ad if a BannerAds
     * instance exists.
     */
    @SuppressWarnings("WeakerAccess")
    public static void suspendSync()
    {
        active = false;
        BannerAds bannerAds = BannerAds.getInstance();
        if (bannerAds != null)
        {
            bannerAds.destroyAd();
        }
    }

    /**
     * Only the flag is restored; nothing here recreates the banner ad destroyed by suspendSync.
     */
    @SuppressWarnings("WeakerAccess")
    public static void resumeSync()
    {
        active = true;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isActive()
    {
        return active;
    }

    /**
     * Returns false when checkIntervalMillis is 0 or no note is current. Otherwise it reports
     * whether more than the interval has passed since lastCheckTime. A call within the interval
     * moves lastCheckTime up to now, so the gap is measured from the latest such call.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isCheckIntervalElapsed()
    {
        if (checkIntervalMillis == 0) return false;

        if (MainApplication.getCurrentNote() == null) return false;

        long currTime = System.currentTimeMillis();
        // For example, with a 60000 ms interval and lastCheckTime at 1000, a call at 50000 gives a
        // gap of 49000, stores 50000 and returns false. A call at 120000 then gives a gap of 70000
        // and returns true without updating lastCheckTime, so later calls keep returning true.
        if ((currTime - lastCheckTime) <= checkIntervalMillis)
        {
            lastCheckTime = currTime;
            return false;
        }

        return true;
    }

    /**
     * Digests the app's signing certificate with MD5 and returns 32 lowercase hex characters. Any
     * failure, including a missing signature array, gives an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getSignatureHash(PackageManager pckgman)
    {
        String result = "";
        try
        {
            PackageInfo info = pckgman.getPackageInfo(
                    "ru.mitabex.mytreenotes",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                result = toHex(md.digest());
                // Only the first signature is hashed.
                break; // only the first signature is used
            }
        }
        catch (Exception ex)
        {
        }
        return result;
    }

    /**
     * Writes two lowercase hex digits per byte, so the output is always twice the input length.
     */
    private static String toHex(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns negative bytes into 0 to 255. Values below 16 get a leading
            // zero, so -1 becomes "ff" and 10 becomes "0a".
            if ((bytes[i] & 0xFF) < 0x10) hex.append("0");
            hex.append(Long.toString((bytes[i] & 0xFF), 16));
        }

        return hex.toString();
    }
}
