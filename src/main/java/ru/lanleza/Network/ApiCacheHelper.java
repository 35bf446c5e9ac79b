/*
 * Keeps a directory of data files that the app reads as JSON or HTML, and seeds it from bundled
 * assets. createInitFilesIfNeeded copies or merges asset files into the cache directory only where
 * the target is missing or empty, so non-empty files later written by saveToCache are left alone
 * by the seed step. Cache names are built from a base name in FileNames, an optional city id
 * appended directly, and an extension. Readers return either the cached text, a file path with a
 * fallback path, or a stream that falls back to an asset when the cache file is absent.
 */
package ru.lanleza.Network;

import android.content.Context;

import com.zenririo.dpanda.cache.DPUtilCache;
import com.zenririo.dpanda.util.DPLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;

import ru.lanleza.Util.Consts;

public class ApiCacheHelper {
    /**
     * Base names for cache files; the name helpers below append a city id and an extension to
     * them.
     */
    public class FileNames {
        public static final String CITIES = "cities";
        public static final String TICKETS = "tickets";
        public static final String BEACONS = "beacons";
        public static final String FAQ = "faq";
        public static final String QUOTES = "quotes";
        public static final String EVENTS = "events";
        public static final String LECTURES = "lectures";
        public static final String PARTNERS = "partners";
        public static final String HOWTO = "howto";
        public static final String ZENRIRIO = "zenririo";
        public static final String WOWMOSCOW = "wowmoscow";
    }

    /**
     * Every path helper goes through here, so the directory is recreated on each lookup if it has
     * gone; the mkdirs result is not checked.
     */
    private static File getCacheDir(Context context) {
        File dir = DPUtilCache.getDiskCacheDir(context, "data");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    static String getCacheFileName(String fileName, String ext) {
        return fileName + "." + ext;
    }

    static String getCacheJsonFileName(String fileName) {
        return getCacheFileName(fileName, "json");
    }

    /**
     * The city id is appended with no separator, e.g. fileName "faq" and cityId "7" give
     * "faq7.json".
     */
    static String getCacheJsonFileName(String fileName, String cityId) {
        return getCacheFileName(fileName + cityId, "json");
    }

    public static String getCacheHtmlFileName(String fileName) {
        return getCacheFileName(fileName, "html");
    }

    /**
     * Same joining as the JSON variant, e.g. "howto" and "7" give "howto7.html"; readers must use
     * the same helper to find the seeded file.
     */
    public static String getCacheHtmlFileName(String fileName, String cityId) {
        return getCacheHtmlFileName(fileName + cityId);
    }

    public static File getCacheFile(Context context, String fileName) {
        return new File(getCacheDir(context), fileName);
    }

    /**
     * An empty file counts as not cached, the same test the seed methods use before writing a
     * target.
     */
    public static boolean isCached(Context mContext, String fileName) {
        File file = getCacheFile(mContext, fileName);
        if (file.exists() && file.length() > 0) return true;
        else return false;
    }

    /**
     * Returns null when the file is absent or cannot be opened or read; otherwise the whole text
     * as produced by read, with line breaks removed.
     */
    static String readFromCache(Context context, String fileName) {
        String jsonString = null;
        File file = getCacheFile(context, fileName);
        if (file.exists()) {
            Reader reader = null;
            try {
                reader = new FileReader(file);
                jsonString = read(reader);
            } catch (FileNotFoundException e) {
                DPLog.e(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        DPLog.e(e);
                    }
                }
            }
        }
        return jsonString;
    }

    /**
     * Joins lines without their terminators, so "[1,\n2]" comes back as "[1,2]"; JSON still
     * parses, but newline-sensitive text is altered. Closes the reader it is given, also on
     * failure, and returns null after logging if reading throws.
     */
    static String read(Reader reader) {
        String jsonString;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                builder.append(nextLine);
            }
            jsonString = builder.toString();
        } catch (IOException e) {
            DPLog.e(e);
            jsonString = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    DPLog.e(e);
                }
            }
        }
        return jsonString;
    }

    /**
     * Replaces the file's contents, since append is false. A write error is logged and leaves
     * whatever was written so far; errors from flush or close are dropped.
     */
    static void saveToCache(Context context, String fileName, String data) {
        File file = getCacheFile(context, fileName);
        Writer writer = null;
        try {
            writer = new FileWriter(file, false);
            writer.write(data);
        } catch (IOException e) {
            DPLog.e(e);
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static void saveToCache(Context context, String fileName, JSONArray data) {
        saveToCache(context, fileName, data.toString());
    }

    /**
     * Seeds one cache file from the assets json folder under a different target name.
     */
    private static void initJsonFromAssets(Context context, String assetsFileName, String destFileName) {
        initCacheFileFromAssets(context, "json", assetsFileName, destFileName);
    }

    /**
     * Asset paths are case-sensitive, so this reads from the "HTML" folder, not "html".
     */
    private static void initHtmlFromAssets(Context context, String assetsFileName, String destFileName) {
        initCacheFileFromAssets(context, "HTML", assetsFileName, destFileName);
    }

    /**
     * fileName is the full cache name including extension; a missing or empty cache file yields
     * defaultPath unchanged.
     */
    public static String getHtmlPath(Context context, String fileName, String defaultPath) {
        File htmlFile = getCacheFile(context, fileName);
        return htmlFile.exists() && htmlFile.length() > 0 ? htmlFile.getAbsolutePath() : defaultPath;
    }

    /**
     * fileName is a base name and ".json" is added here. Unlike isCached, an existing but empty
     * cache file is still returned. If the asset at defaultPath cannot be opened, the IOException
     * reaches the caller, who owns and must close the returned stream.
     */
    public static InputStream getJsonInputStream(Context context, String fileName, String defaultPath) throws IOException {
        File jsonFile = getCacheFile(context, getCacheJsonFileName(fileName));
        InputStream inputStream;
        if (jsonFile.exists()) {
            try {
                inputStream = new FileInputStream(jsonFile);
                DPLog.d("Json file [%s] got from cache [%s]", fileName, jsonFile.getAbsolutePath());
                return inputStream;
            } catch (FileNotFoundException e) {
                // fall back to assets
            }
        }
        inputStream = context.getAssets().open(defaultPath);
        return inputStream;
    }

    /**
     * Keeps the asset's own name in the cache, e.g. "json/cities.json" becomes "cities.json".
     */
    private static void copyCacheFileFromAssets(Context context, String assetsFolder, String fileName) {
        initCacheFileFromAssets(context, assetsFolder, fileName, fileName);
    }

    /**
     * Copies assets/<assetsFolder>/<assetsFileName> to the cache only when the target is missing
     * or empty. The asset is opened before the output file, so a missing asset creates no empty
     * file and a later call tries again. Any IOException from open, copy or close is logged and
     * swallowed.
     */
    private static void initCacheFileFromAssets(Context context, String assetsFolder, String assetsFileName, String destFileName) {
        File file = getCacheFile(context, destFileName);
        if (!file.exists() || file.length() <= 0) {
            InputStream aInputStream = null;
            OutputStream aOutputStream = null;
            try {
                try {
                    // 32 KB buffer; read returns -1 at end of stream, which ends the loop, and a
                    // zero-length read writes nothing.
                    byte[] bucket = new byte[32*1024];
                    aInputStream = new BufferedInputStream(context.getAssets().open(assetsFolder + "/" + assetsFileName));
                    aOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    int result = 0;
                    while (result != -1) {
                        result = aInputStream.read(bucket);
                        if(result > 0) {
                            aOutputStream.write(bucket, 0, result);
                        }
                    }
                } finally {
                    // Closing the buffered output flushes its last partial buffer to the file; the
                    // success log below runs only when nothing threw.
                    if (aInputStream != null) aInputStream.close();
                    if (aOutputStream != null) aOutputStream.close();
                }
                DPLog.d("Copied [%s] to [%s]", assetsFileName, file.getAbsolutePath());
            } catch (IOException e) {
                DPLog.e(e);
            }
        } else {
            DPLog.v("Cache file for [%s] is already exist", assetsFileName);
        }
    }

    /**
     * Builds one JSON array from several assets/json files, appending each file's elements in
     * argument order, e.g. files holding 2 and 3 objects give 5 objects in that order. Runs only
     * when the target is missing or empty.
     */
    private static void mergeJsonCacheFiles(Context context, String destFileName, String... assetsFileNames) {
        File destFile = getCacheFile(context, destFileName);
        if (!destFile.exists() || destFile.length() <= 0) {
            JSONArray destJsonArray = new JSONArray();
            for (String assetsFileName : assetsFileNames) {
                try {
                    String jsonCacheFileData = read(new InputStreamReader(context.getAssets().open("json/" + assetsFileName)));
                    try {
                        JSONArray jsonCacheFileArray = new JSONArray(jsonCacheFileData);
                        for (int i = 0; i < jsonCacheFileArray.length(); i++) {
                            // Putting at the current length appends. getJSONObject throws if an
                            // element is not an object, which ends that file's loop while elements
                            // already added stay.
                            destJsonArray.put(destJsonArray.length(), jsonCacheFileArray.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        DPLog.e(e);
                    }
                } catch (IOException e) {
                    DPLog.e(e);
                }
            }
            // Saved even if every asset failed, as "[]", which is non-empty, so later calls skip
            // this target.
            saveToCache(context, destFileName, destJsonArray);
        } else {
            DPLog.v("Cache file for [%s] is already exist", destFileName);
        }
    }

    /**
     * Call before reading cached data so each expected file exists; every step skips a target that
     * already has content, so repeat calls leave existing files alone.
     */
    public static void createInitFilesIfNeeded(Context context) {
        copyCacheFileFromAssets(context, "json", "cities.json");
        copyCacheFileFromAssets(context, "json", "beacons.json");
        copyCacheFileFromAssets(context, "json", "tickets.json");

        // Lecture and event lists for each city are each merged from two asset files into one
        // cache file, such as "lectures" plus the city id plus ".json".
        mergeJsonCacheFiles(context, getCacheJsonFileName(FileNames.LECTURES, Consts.Cities.MOSCOW),
                "18-mainstage.json", "18-lectors.json");
        mergeJsonCacheFiles(context, getCacheJsonFileName(FileNames.LECTURES, Consts.Cities.SPB),
                "20-mainstage.json", "20-lectors.json");
        mergeJsonCacheFiles(context, getCacheJsonFileName(FileNames.EVENTS, Consts.Cities.MOSCOW),
                "18-posts.json", "18-picnic.json");
        mergeJsonCacheFiles(context, getCacheJsonFileName(FileNames.EVENTS, Consts.Cities.SPB),
                "20-posts.json", "20-picnic.json");

        // Single-file seeds under a per-city name, e.g. the asset 18-faq.json becomes "faq" plus
        // the MOSCOW city id plus ".json".
        initJsonFromAssets(context, "18-faq.json", getCacheJsonFileName(FileNames.FAQ, Consts.Cities.MOSCOW));
        initJsonFromAssets(context, "20-faq.json", getCacheJsonFileName(FileNames.FAQ, Consts.Cities.SPB));

        initJsonFromAssets(context, "18-partners.json", getCacheJsonFileName(FileNames.PARTNERS, Consts.Cities.MOSCOW));
        initJsonFromAssets(context, "20-partners.json", getCacheJsonFileName(FileNames.PARTNERS, Consts.Cities.SPB));

        initJsonFromAssets(context, "18-quotes.json", getCacheJsonFileName(FileNames.QUOTES, Consts.Cities.MOSCOW));
        initJsonFromAssets(context, "20-quotes.json", getCacheJsonFileName(FileNames.QUOTES, Consts.Cities.SPB));

        initHtmlFromAssets(context, "howto_msk.html", getCacheHtmlFileName(FileNames.HOWTO, Consts.Cities.MOSCOW));
        initHtmlFromAssets(context, "howto_spb.html", getCacheHtmlFileName(FileNames.HOWTO, Consts.Cities.SPB));
        // Images keep their own names and land in the same cache directory as the HTML files.
        copyCacheFileFromAssets(context, "HTML", "dp_map_msk.png");
        copyCacheFileFromAssets(context, "HTML", "dp_map_spb.png");

        initHtmlFromAssets(context, "wowmoscow.html", getCacheHtmlFileName(FileNames.WOWMOSCOW));
        initJsonFromAssets(context, "wowmoscow.json", getCacheHtmlFileName(FileNames.WOWMOSCOW));
        copyCacheFileFromAssets(context, "HTML", "wowmoscow_info.jpg");

        initHtmlFromAssets(context, "zenririo_msk.html", getCacheHtmlFileName(FileNames.ZENRIRIO, Consts.Cities.MOSCOW));
        initHtmlFromAssets(context, "zenririo_spb.html", getCacheHtmlFileName(FileNames.ZENRIRIO, Consts.Cities.SPB));
        copyCacheFileFromAssets(context, "HTML", "dp_apple_watch.png");
        copyCacheFileFromAssets(context, "HTML", "dp_ibeacon.png");
        copyCacheFileFromAssets(context, "HTML", "dp_itrace.png");
        copyCacheFileFromAssets(context, "HTML", "dp_logo_zenririo.png");
    }
}
