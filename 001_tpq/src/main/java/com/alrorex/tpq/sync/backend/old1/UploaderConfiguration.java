/*
 * Keeps the uploader's settings as strings in the inherited propertiesMap: pending upload files,
 * upload date, job id and the remember-login flag. The upload files are serialised into one string
 * of bracketed entries such as "[/docs=a.txt||b.txt]", and getUploadFilesMap parses that string
 * back into a folder-to-files map. Absent keys read as null, 0 or false, depending on the getter.
 * Password remembering is fixed on, whatever is stored.
 */
package com.alrorex.tpq.sync.backend.old1;

import com.dorbevel.tools.collections.CollectionHelper;
import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploaderConfiguration extends AbstractConfiguration {

    public static final String TPQ_UPLOADER_CLIENT_CONFIGURATION_INI = "tpqUploader-clientConfiguration.ini";
    public static final String propertyUploadTime = "uploader.uploaderTime.time";
    public static final String propertyUploadFiles = "uploader.uploadFiles";
    public static final String propertyUploadID = "uploader.auftragId";
    public static final String propertyLoginDatesMerken = "uploader.loginDatesPermanent";

    public UploaderConfiguration(TranslationService ts) {
        super(ts);
    }

    @Override
    public UploaderConfiguration clone() {
        try {
            // If cloning throws CloneNotSupportedException, the stack trace is printed and null is
            // returned, so callers receive null instead of an exception.
            return (UploaderConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isPasswordMerken() {
        // Always true, independent of any stored property.
        return true;
    }

    /**
     * Entries are appended in the map's key order, e.g. {"/docs"=[a.txt, b.txt]} gives
     * "[/docs=a.txt||b.txt]". An empty map stores "" rather than removing the key. Values
     * round-trip only when paths contain no '[', ']', '=' or "||".
     */
    public void setUploadFiles(Map<String, List<File>> fileOrFolderToUploadMap) {
        StringBuilder string = new StringBuilder();
        for (String onlinePath : fileOrFolderToUploadMap.keySet()) {
            string.append("[" + onlinePath + "="
                    + CollectionHelper.join(fileOrFolderToUploadMap.get(onlinePath), "||") + "]");
        }
        setUploadFiles(string.toString());
    }

    public void setUploadFiles(String string) {
        propertiesMap.put(propertyUploadFiles, string);
    }

    public void removeUploadFiles() {
        propertiesMap.remove(propertyUploadFiles);
    }

    public Map<String, List<File>> getUploadFilesMap() {
        // Returns null only when the key was never set or was removed; a stored "" yields an empty
        // map.
        if (getUploadFiles() == null) {
            return null;
        }
        Map<String, List<File>> uploadFiles = new HashMap<String, List<File>>();
        // Each match is one bracketed entry running up to the first ']'.
        Matcher m = Pattern.compile("(\\[[^\\]]+\\])").matcher(getUploadFiles());
        while (m.find()) {
            // "[/docs=a.txt||b.txt]" loses its brackets and splits into ["/docs", "a.txt||b.txt"];
            // the file part then splits on the escaped "||" into two names.
            String[] onlineFolderAndFiles = m.group(0).replaceAll("[\\[\\]]", "").split("=");
            List<String> localFileNamesList = CollectionHelper.asList(onlineFolderAndFiles.length > 1
                    ? onlineFolderAndFiles[1].split("\\|\\|") : new String[0]);
            // An entry with nothing after '=', such as "[/docs]", produces an empty name list and
            // throws.
            if (onlineFolderAndFiles == null || onlineFolderAndFiles.length <= 0 || localFileNamesList.isEmpty()) {
                throw new RuntimeException("BUG: Fehler beim mapping der hochzuladenden Dateien!");
            }
            List<File> localFilesList = new ArrayList<File>();
            for (String filename : localFileNamesList) {
                localFilesList.add(new File(filename));
            }
            // If the same folder appears twice, the later entry replaces the earlier one.
            uploadFiles.put(onlineFolderAndFiles[0], localFilesList);
        }
        return uploadFiles;
    }

    public String getUploadFiles() {
        return propertiesMap.get(propertyUploadFiles);
    }

    public void setUploadDate(Date time) {
        if (time == null) {
            propertiesMap.remove(propertyUploadTime);
        } else {
            // The no-argument SimpleDateFormat uses the default locale's pattern, and
            // getUploadDate parses with the same constructor, so the stored string reads back only
            // under that locale.
            propertiesMap.put(propertyUploadTime, new SimpleDateFormat().format(time));
        }
    }

    public String getUploadDateString() {
        return propertiesMap.get(propertyUploadTime);
    }

    public Date getUploadDate() {
        try {
            String date = getUploadDateString();
            if (date == null || StringHelper.isEmpty(date)) {
                return null;
            }
            return new SimpleDateFormat().parse(date);
        } catch (Exception e) {
            // The exception message carries the stored raw value in front of the parse error.
            throw new RuntimeException(propertiesMap.get(propertyUploadTime) + " -> " + e.getMessage());
        }
    }

    public void setId(long id) {
        // Zero removes the key, and getId turns an absent key back into 0, so 0 round-trips.
        if (id == 0) {
            propertiesMap.remove(propertyUploadID);
        } else {
            propertiesMap.put(propertyUploadID, String.valueOf(id));
        }
    }

    public long getId() {
        try {
            // Long.valueOf(null) throws NumberFormatException, so a missing id, or a non-numeric
            // one stored through setId(String), returns 0.
            return Long.valueOf(propertiesMap.get(propertyUploadID));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getIdString() {
        return propertiesMap.get(propertyUploadID);
    }

    public void setId(String id) {
        propertiesMap.put(propertyUploadID, id);
    }

    public void setLoginDatesMerken(boolean loginDatesMerken) {
        setLoginDatesMerken(String.valueOf(loginDatesMerken));
    }

    public String isLoginDatesMerkenStr() {
        return propertiesMap.get(propertyLoginDatesMerken);
    }

    @Override
    public boolean isLoginDatesMerken() {
        // Boolean.valueOf yields true only for "true" in any case; null or any other text gives
        // false.
        return Boolean.valueOf(isLoginDatesMerkenStr());
    }

    public void setLoginDatesMerken(String loginDatesMerken) {
        propertiesMap.put(propertyLoginDatesMerken, loginDatesMerken);
    }

}
