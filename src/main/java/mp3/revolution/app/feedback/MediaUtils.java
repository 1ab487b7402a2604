/*
 * Static helpers for media files: a bit-rate estimate snapped to common values, readable size and
 * duration text, download paths built from app settings, title cleanup, and file copy, move and
 * rename. Title cleanup runs a fixed chain of regular expressions whose Matcher objects are static
 * fields, reset onto the current text on each call. moveFile tries File.renameTo first and falls
 * back to copyFile, which opens the source and passes it through copyStreamToFile to copyStream,
 * where both streams are closed.
 */
package mp3.revolution.app.feedback;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mp3.revolution.app.R;

public class MediaUtils {

    /**
     * Pattern sources come from Base64Util.decodeString when the class loads. cleanTitle applies
     * this one repeatedly, replacing each match with a space, until it no longer matches.
     */
    static final Pattern tagPattern = Pattern.compile(
            Base64Util.decodeString("2VzN0Y1d5aGRXMTU3WGx4YlhpaGRLajliS1Z4ZGZWMD0="));
    /**
     * Not final because cleanTitle reassigns it to the result of reset, which is this same
     * matcher.
     */
    static Matcher tagMatcher = tagPattern.matcher("");
    static final Pattern featPattern = Pattern.compile(
            Base64Util.decodeString("EVXpCYU5HRXlWalpTV0U1T1ltcEdhVlJIYXpWWk1XaEhaRE5TVUdKRVJtcFhhMmg2WlVWNFJWTnFiRmhsVkZJeVYwVmFORmt3ZUZWalIxSk1Va1ZWTVZwclVrcGtNSFJYWXpOa1RWWkhlR3RXTTNCQ1pFVTVWMDFVYUV4U1JWVXhXbXRTU21Rd2RGZGpNMlJOVmtkNGExWXpjRUprUlRsWFRWUm9XVkl4U1ROVVZrNHpaVmRhVjJNelZrMU5XR2hxVjBWTmQwNXNhRmRsUjNSc1pXdFdlbFJYTkhkaU1XUTFUa2hhV1ZKdWFHcFVSbEozV2tkYVJHRXpRVDA9"));
    static final Matcher featMatcher = featPattern.matcher("");
    /**
     * DOTALL lets . span line breaks. Matches become a space before the HTML-entity replacements.
     */
    static final Pattern remixPattern = Pattern.compile(
            Base64Util.decodeString("DUzBRNWVrdFRhRzlrU0ZKM1prZG9NR1JJUW5wbVIxb3dZMGg0TTJRelpEaGtNa1ozWmtoYWNtSXlOVEJaVjNRd1dsaDRNbUY1YTI5UGFUaDJaa1ozZFV0V2RHaE1XSEJDVEZadmQweFViR05NVmpGalZYbDBPRmhITkQwPQ=="),
            Pattern.DOTALL);
    static final Matcher remixMatcher = remixPattern.matcher("");
    /**
     * Matches are deleted outright, after the feat, remix and ft passes.
     */
    static final Pattern junkPattern = Pattern.compile(
            Base64Util.decodeString("2S0Q5ektWdGNYVnhiWEZ4OEtDazhQaUk2THo4OUtpc2xYc0t5NHBtczRwbUE0cG1DNHBxaTRwcWo0cHFrNHBxbDRwcW40b0NpNG9DajRvR0Q0b0dNNG9HTjRvaVo0cGVKNHBlWTRwZW00cGlaNHAybDRwMm40cWErNHFhLzRiMm80cGllNHBtcTRwbXI0YlNXNGJTVzRwbWx6YUxpaHBMaWhwdmlocVBpaHFiaWhxcmlocXppaHJUaWhybmloNFRpaDRiaWg2WGloN2JpaDdqaWg3dmlqWWppbnBUaW5wbmlucHZpbnB6aW5wM2lucDdpbnAvaW5xRGlucUhpbnFMaW5xUGlucVRpbnFYaW5xYmlucWZpbnFqaW5xbmlucXJpbnF2aW5xemlucTNpbnE3aW5xL2luckhpbnJMaW5yUGluclhpbnJqaW5ycmlucnZpbnJ6aW5yM2lucjdpbjdiaW43emlwSkhpcEpUaXBKWGlwSnJpcEo3aXBLRGlwWUxpcFlQaXBZVGlwWVhpcFlmaXBiSGlwYkxpcGJUaXBiWGlwYmppcGJuaXJJN2lySS9pcllQaXJZVGlyWWZpcllqaXJZenZ2NnZodlkvaHZaRGh2WkhDcnVLWWhlS2NxK0tjcmVLY3J1S2N0T0tjdHVLY3QrS2N1T0tjdWNLdTRvU2k0cGFNNHBhZzRwdWU0cHUrNHFldjQ0bUk0NG1KNDRtSzQ0bUw0NG1NNDRtTjQ0bU80NG1QNzcrdDRiMlQ0bzZGNHBhaDRwYWk0cGFqNHBlcjRwZXc0cGV4NHBleTRwZXo0cDJQNHAyUTRwMlI0cDJTNHArazRwK2w0cCttNHArbjRxZXU0NENhNDRDYjRiMlQ0cG1MNHBtVTRwbXI0cGljNHBhQjRwYUM0cGFENHBhRTRwYUY0cGFHNHBhSDJhRGJzTitBNEtXbTRLZW00S21tNEt1bTRLMm00SyttNExHbTRMRzQ0TE9tNExXbTRMbVE0THVRNEx5ZzRZR0E0WUtRNForZzRhQ1E0YVdHNGFlUTRhcUE0YXFRNGEyUTRhNnc0YkdBNGJHUTRvR3c0b0tBNHBPcTRwTy82cGlnNnFPUTZxT2c2cVNBNnFlUTZxbVE2cSt3Nzd5UTRieVE0YnlRNFlPbXdyZk9oK0tUcStLWGorS1hsdUtYbCtLYWlPS2FpZUthcStLbnJlS25zOHVaeklmTWlNMllYUT09"),
            Pattern.DOTALL);
    static final Matcher junkMatcher = junkPattern.matcher("");
    /**
     * Case-insensitive with Unicode case folding. Every match is rewritten to the single form "
     * ft. ".
     */
    static final Pattern ftPattern = Pattern.compile(
            Base64Util.decodeString("8Vm0weGQxTnRVWGxXYTJSWVYwZDRWRmxVU205V01XeFZVMnBTV0ZKdGVEQlVWbEpUWVZVeFYyTkVSbHBOUm5CeVdWUkdZV1JXUm5WaVJtaG9UV3hLU1ZkV1dtRlRNbEpJVm10a2FsSnRVbGhaYkZWM1pVWmFjVkp0UmxOTlJGWjZWako0VjFadFNrZFRhemxYWVd0d2NWcEVSbXRYUjFaSVpFWmFUbFpYZHpGV2JGcHZaREZaZUZkclZsSldSM001"),
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    static final Matcher ftMatcher = ftPattern.matcher("");
    /**
     * Last pass: matches become a space, then the result is trimmed.
     */
    static final Pattern parenPattern = Pattern.compile(
            Base64Util.decodeString("EVjBWb1QwNHdNWEJsUkdzOQ=="),
            Pattern.DOTALL);
    static final Matcher parenMatcher = parenPattern.matcher("");

    /**
     * Computes 8 * size / duration with integer division, then snaps the result up to the next
     * listed rate. For example, size 4,000,000 and duration 250,000 give 128, which stays 128,
     * while 130 would become 144.
     */
    public static int estimateBitrate(long size, long duration) {
        // Kept when size or duration is zero or negative; 7 then falls through to the -99 branch.
        int bitRateInKilobits = 7;
        if (size > 0 && duration > 0) {
            bitRateInKilobits = (int) ((8 * size) / duration);
        }
        // Round up to the next common bit rate; values above 320 are kept as they are
        if (bitRateInKilobits <= 320) {
            if (bitRateInKilobits > 256) {
                bitRateInKilobits = 320;
            } else if (bitRateInKilobits > 224) {
                bitRateInKilobits = 256;
            } else if (bitRateInKilobits > 192) {
                bitRateInKilobits = 224;
            } else if (bitRateInKilobits > 160) {
                bitRateInKilobits = 192;
            } else if (bitRateInKilobits > 144) {
                bitRateInKilobits = 160;
            } else if (bitRateInKilobits > 128) {
                bitRateInKilobits = 144;
            } else if (bitRateInKilobits > 96) {
                bitRateInKilobits = 128;
            } else if (bitRateInKilobits > 80) {
                bitRateInKilobits = 96;
            } else if (bitRateInKilobits > 64) {
                bitRateInKilobits = 80;
            } else if (bitRateInKilobits > 56) {
                bitRateInKilobits = 64;
            } else if (bitRateInKilobits > 48) {
                bitRateInKilobits = 56;
            } else if (bitRateInKilobits > 40) {
                bitRateInKilobits = 48;
            } else if (bitRateInKilobits > 32) {
                bitRateInKilobits = 40;
            } else if (bitRateInKilobits > 24) {
                bitRateInKilobits = 32;
            } else if (bitRateInKilobits > 16) {
                bitRateInKilobits = 24;
            } else if (bitRateInKilobits > 8) {
                bitRateInKilobits = 16;
            } else {
                // Any estimate of 8 or less, the fallback 7 included, ends as -99.
                bitRateInKilobits = -99;
            }
        }
        return bitRateInKilobits;
    }

    /**
     * Picks the unit by floor(log base 1024 of size). For example, 1536 gives 1, so 1536 / 1024
     * prints as "1.5 KB", and 1023 gives 0 and "1,023 B" with the default locale's separators.
     * Zero or negative sizes return "0".
     */
    public static String formatFileSize(long sizeInBytes) {
        String fileSizeText = "0";
        if (sizeInBytes > 0) {
            try {
                String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                // Sizes of 1024^5 bytes or more give index 5, past the unit array; that exception
                // is caught and "0" is returned.
                int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
                fileSizeText = new DecimalFormat("#,##0.##").format(
                        sizeInBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileSizeText;
    }

    /**
     * Builds the external storage root, then the download folder setting (default: the musicFolder
     * string resource), then the optional name. Only the path is built; no directory is created.
     */
    public static String getMusicFilePath(Context context, String musicFileName) {
        String musicPath = null;
        try {
            File musicDir;
            // A null name or the artist subfolder setting off gives the music folder itself; any exception
            // returns null.
            if (musicFileName != null && AppSettings.getInstance().getBoolean(AppSettings.createArtistSubfolderLabel, true)) {
                musicDir = new File(Environment.getExternalStorageDirectory() + "/" + AppSettings.getInstance()
                        .getString(AppSettings.downloadFolderLabel, context.getString(R.string.musicFolder)) + "/" + musicFileName);
            } else {
                musicDir = new File(Environment.getExternalStorageDirectory() + "/" + AppSettings.getInstance()
                        .getString(AppSettings.downloadFolderLabel, context.getString(R.string.musicFolder)));
            }
            musicPath = musicDir.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicPath;
    }

    /**
     * Returns the lower-cased text after the last dot: "Song.MP3" gives "mp3" and "a.tar.gz" gives
     * "gz". A name with no dot, or one ending in a dot, gives "".
     */
    public static String getFileExtension(File file) {
        String ext = null;
        String s = file.getName().toLowerCase();
        int i = s.lastIndexOf(".");
        if (i == -1) {
            ext = "";
        } else {
            ext = s.substring(i + 1);
        }
        return ext;
    }

    /**
     * If a step throws IllegalArgumentException or IndexOutOfBoundsException, the value last
     * assigned to result is returned. That is the untouched title when the failure happens in the
     * tag loop. Inner runs of spaces left by replacements are kept; only the ends are trimmed.
     */
    public static String cleanTitle(String title) {
        String result = title;
        try {
            String stripped = title;
            // Repeats until find fails on the current text, so matches that only appear after an
            // earlier replacement are removed too.
            while (true) {
                tagMatcher = tagMatcher.reset(stripped);
                if (!tagMatcher.find()) {
                    break;
                } else {
                    stripped = tagMatcher.replaceAll(" ");
                }
            }

            result = featMatcher.reset(stripped)
                    .replaceAll(" ");
            // Order matters: "&amp;" becomes "&" before any leftover "amp;" is blanked, and every
            // "&" then becomes " and ", so "Tom &amp; Jerry" ends as "Tom  and  Jerry".
            result = remixMatcher.reset(result)
                    .replaceAll(" ")
                    .replaceAll("&#39;", "'")
                    .replaceAll("&amp;", "&")
                    .replaceAll("amp;", " ")
                    .replaceAll("&", " and ");
            result = ftMatcher.reset(result)
                    .replaceAll(" ft. ");
            result = junkMatcher.reset(result)
                    .replaceAll("");
            result = parenMatcher.reset(result)
                    .replaceAll(" ")
                    .trim();
        } catch (IllegalArgumentException e) {
            // Ignore
        } catch (IndexOutOfBoundsException e) {
            // Ignore
        }
        return result;
    }

    /**
     * Concatenating with "" turns a null title or artist into the text "null": ("Song", null,
     * "mp3") gives "null - Song.mp3".
     */
    public static String buildTrackFileName(String title, String artist, String fileExt) {
        title = "" + title;
        artist = "" + artist;
        return artist + " - " + title + "." + fileExt;
    }

    /**
     * Creates missing parent folders, then writes src into dst, replacing any content dst had.
     */
    public static void copyFile(File src, File dst) throws IOException {
        File dstParent = dst.getParentFile();
        if (dstParent != null) {
            // exists() is checked again after a failed mkdirs, so a folder made elsewhere in the
            // meantime is not reported as an error.
            if (!dstParent.exists() && !dstParent.mkdirs() && !dstParent.exists()) {
                throw new IOException("Cannot create directory " + dstParent);
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(src);
        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    // Ignore
                }
            }
            throw e;
        }
        // copyStreamToFile takes over in and closes it whether or not the copy succeeds.
        copyStreamToFile(in, dst);
    }

    /**
     * Renames the file within its folder to prefix_N_name, using the first N counting up from 1
     * whose name is free. With prefix "old", "a.mp3" becomes "old_1_a.mp3", or "old_2_a.mp3" if
     * that name is taken.
     */
    public static void renameWithPrefix(File file, String prefix)
            throws IOException {
        // The assert runs only when assertions are enabled; otherwise a null prefix is appended as
        // the text "null".
        assert prefix != null : "Prefix cannot be null.";
        int index = 0;
        StringBuffer buf = new StringBuffer();
        String parent = file.getParent();
        File newFile = null;
        do {
            index++;
            buf.delete(0, buf.length());
            if (parent != null) {
                buf.append(parent).append(File.separatorChar);
            }
            buf.append(prefix).append("_")
                    .append(index).append("_")
                    .append(file.getName());
            newFile = new File(buf.toString());
        } while (newFile.exists());
        // A failed rename throws IOException naming both absolute paths.
        if (!file.renameTo(newFile)) {
            throw new IOException("Cannot rename " + file.getAbsolutePath() +
                    " to " + newFile.getAbsolutePath());
        }
    }

    /**
     * If dst cannot be opened, in is closed before the error is rethrown, so the caller never has
     * to close it.
     */
    public static void copyStreamToFile(InputStream in, File dst)
            throws FileNotFoundException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // Ignore
                }
            }
            throw e;
        }
        copyStream(in, out);
    }


    /**
     * Wraps streams in buffers unless they are already buffered, copies byte by byte, flushes,
     * then closes output before input. An exception thrown from the finally block replaces any
     * exception from the copy loop. Every throwable leaves through rethrow, so an IOException
     * escapes although none is declared.
     */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            IOException inCloseError = null;
            InputStream bufIn = null;
            OutputStream bufOut = null;
            try {
                if (in instanceof BufferedInputStream) {
                    bufIn = in;
                } else {
                    bufIn = new BufferedInputStream(in);
                }
                if (out instanceof BufferedOutputStream) {
                    bufOut = out;
                } else {
                    bufOut = new BufferedOutputStream(out);
                }
                int b;
                while ((b = bufIn.read()) != -1) {
                    bufOut.write(b);
                }
                bufOut.flush();
            } finally {
                IOException outCloseError = null;
                if (bufOut != null) {
                    try {
                        bufOut.close();
                    } catch (IOException ex) {
                        outCloseError = ex;
                    } catch (Throwable t) {
                        if (bufIn != null) {
                            try {
                                bufIn.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                        throw t;
                    }
                }
                if (bufIn != null) {
                    try {
                        bufIn.close();
                    } catch (IOException e) {
                        inCloseError = e;
                    }
                }
                // When both closes fail, the output's error is thrown and the input's is dropped.
                if (outCloseError != null && inCloseError != null) {
                    throw outCloseError;
                }
                if (outCloseError != null) {
                    throw outCloseError;
                }
                if (inCloseError != null) {
                    throw inCloseError;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Hours appear only when nonzero, and only seconds get a leading zero: 3,725,000 gives
     * "1h:2m:05s" and 65,000 gives "1m:05s".
     */
    public static String formatDuration(long millis) {
        String duration = "";
        try {
            int hours = (int) (millis / (1000 * 60 * 60));
            int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
            int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

            if (hours > 0) {
                duration = hours + "h:";
            }
            duration += minutes + "m:" + (seconds < 10 ? "0" + seconds : "" + seconds) + "s";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Returns quietly when src is missing. An existing dst is first renamed aside to old_N_name in
     * its own folder, so it is kept, not overwritten. When renameTo fails, the file is copied
     * instead.
     */
    public static void moveFile(File src, File dst) throws IOException {
        if (!src.exists()) {
            return;
        }
        if (dst.exists()) {
            renameWithPrefix(dst, "old");
        }
        File dstParent = dst.getParentFile();
        if (dstParent != null) {
            if (!dstParent.exists() && !dstParent.mkdirs() && !dstParent.exists()) {
                throw new IOException("Cannot create directory " + dstParent);
            }
        }
        if (!src.renameTo(dst)) {
            copyFile(src, dst);
            // If src cannot be deleted after the copy, the copy is removed so the file exists in
            // only one place, and an IOException is thrown.
            if (!src.delete()) {
                dst.delete();
                throw new IOException("Cannot delete already copied file " + src);
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast leaves the throwable unchanged. copyStream's call infers T as
        // RuntimeException, and the RuntimeException return type lets that call be written as
        // throw rethrow(t).
        throw (T) thrown;
    }
}
