/*
 * Groups static helpers for file and stream work: closing streams while logging failures,
 * screening path strings, reading whole files or assets into memory, deleting files or directory
 * trees, and extracting zip archives. FileUtil tests a name with FileToolkit.isSafePath, then
 * opens the character-filtered form that FileToolkit.checkFile returns. ZipUtil opens an archive,
 * and dealUnzip walks its entries, resolves each output path through sanitizeFileName against the
 * target directory and writes it while counting files and bytes. No class here keeps mutable
 * state; every limit is a constant.
 */
package com.huawei.hiaction.common.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * StreamUtil
 */
public final class StreamUtil {
    private static final String TAG = "StreamUtil";

    private StreamUtil() {
    }

    /**
     * closeStream
     *
     * @param cloj closeable object.
     */
    public static void closeStream(@Nullable Closeable cloj) {
        // A null argument is ignored, so callers can pass a stream that was never opened, as the
        // finally blocks in this class do.
        if (cloj != null) {
            try {
                cloj.close();
            } catch (IOException ioe) {
                // The IOException is logged and dropped, so the caller cannot tell whether the
                // close succeeded.
                LogX.e(TAG, "closeStream: IOException");
            }
        }
    }

    /**
     * FileToolkit
     */
    public static class FileToolkit {
        /**
         * These are the characters checkFile keeps: ASCII letters, digits, space and the listed
         * punctuation. Any other character, such as a control character or a non-ASCII letter, is
         * dropped rather than replaced.
         */
        private static final String PATH_WHITE_LIST = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                + "1234567890-=[];\\',./ ~!@#$%^&*()_+\"{}|:<>?";

        private static final String TAG = "FileToolkit";
        /**
         * isSafePath uses matches(), so this must fit the whole path: any prefix, then a separator
         * followed by one or two dots, or one or two dots followed by a separator, or "..", and
         * then any suffix. For example "a/.." and "a/../b" fit.
         */
        private static final Pattern PATTERN = Pattern.compile("(.*([/\\\\]{1}"
                + "[\\.\\.]{1,2}|[\\.\\.]{1,2}[/\\\\]{1}|\\.\\.).*)");

        /**
         * checkFile
         *
         * @param files Path to check
         * @return Checked file path, empty if the files is null
         */
        public static Optional<String> checkFile(final String files) {
            if (files == null) {
                return Optional.empty();
            }
            // The 4096 is only the initial capacity; longer paths still make the buffer grow.
            StringBuffer strBuffer = new StringBuffer(4096);
            int fileLength = files.length();
            // Each character is kept or dropped on its own, so a path containing an accented
            // letter loses that letter and may then name a different file.
            for (int chIndex = 0; chIndex < fileLength; ++chIndex) {
                filterLegalPath(files, strBuffer, chIndex);
            }
            // StringBuffer.toString does not return null, so the Optional is empty only for a null
            // input.
            return Optional.ofNullable(strBuffer.toString());
        }

        private static void filterLegalPath(final String files, StringBuffer strBuffer, int chIndex) {
            // The whitelist is scanned once for each input character, and the break stops after
            // the first match, so a character is appended at most once.
            for (int whIndex = 0; whIndex < PATH_WHITE_LIST.length(); ++whIndex) {
                if (files.charAt(chIndex) == PATH_WHITE_LIST.charAt(whIndex)) {
                    strBuffer.append(PATH_WHITE_LIST.charAt(whIndex));
                    break;
                }
            }
        }

        /**
         * isSafePath, check file path is safe or not.
         *
         * @param path file path
         * @return true is legal, false: don't allowed
         */
        public static boolean isSafePath(String path) {
            // Examples: "a/b.txt" is safe, while "a/../b", "./a" and "a/.b" are rejected because
            // each holds a separator next to a dot or holds a double dot.
            boolean isSafe = !PATTERN.matcher(path).matches();
            if (!isSafe) {
                LogX.e(TAG, "Invalid path : {}");
            }
            return isSafe;
        }
    }

    /**
     * FileUtil
     */
    public static final class FileUtil {
        private static final String TAG = "FileUtil";

        /**
         * 50 MiB, that is 52,428,800 bytes; readFile refuses anything larger.
         */
        private static final int MAX_FILE_SIZE = 50 * 1024 * 1024;
        /**
         * End-of-stream value returned by InputStream.read.
         */
        private static final int INVALID_LENGTH = -1;

        /**
         * check file exist or not
         *
         * @param fileName file name
         * @return if file exist return true, or return false.
         */
        public static boolean checkFileExist(String fileName) {
            // TextUtils.isEmpty covers both null and the empty string.
            if (TextUtils.isEmpty(fileName)) {
                LogX.e(TAG, "empty path.");
                return false;
            }
            // The safety test runs on the raw name before filtering, so characters that checkFile
            // later drops still take part in the pattern match.
            if (FileToolkit.isSafePath(fileName)) {
                String filePath = FileToolkit.checkFile(fileName).orElse(null);
                if (filePath == null) {
                    LogX.e(TAG, "Checked path is null");
                    return false;
                }
                File checkfile = new File(filePath);
                // A directory returns false, because isFile is required as well as exists.
                return checkfile.exists() && checkfile.isFile();
            } else {
                LogX.w(TAG, "fileName not safe ");
                return false;
            }
        }

        /**
         * deleteFolder
         *
         * @param stringPath folder path
         * @return delete result, false if stringPath is null
         */
        public static boolean deleteFolder(String stringPath) {
            if (stringPath == null) {
                LogX.e(TAG, "deleteFolder stringPath is null");
                return false;
            }
            File file = FileUtils.getFile(stringPath);
            // A missing path reports false, the same result as a failed delete.
            if (!file.exists()) {
                return false;
            }
            try {
                // A plain file is removed with File.delete. A directory goes to commons-io
                // deleteDirectory, which removes the whole tree and reports failure by an
                // IOException instead of a return value.
                if (file.isFile()) {
                    return file.delete();
                } else {
                    org.apache.commons.io.FileUtils.deleteDirectory(file);
                    return true;
                }
            } catch (IOException e) {
                LogX.e(TAG, "deleteFolder IOException ");
                return false;
            }
        }

        /**
         * output file data
         *
         * @param context   context
         * @param fileName  file name
         * @return optional String
         */
        public static Optional<String> getFromAssets(Context context, String fileName) {
            if (TextUtils.isEmpty(fileName) || context == null) {
                LogX.e(TAG, "args is null!");
                return Optional.empty();
            }
            InputStream in = null;
            try {
                in = context.getAssets().open(fileName);
                if (in == null) {
                    return Optional.empty();
                }
                // The asset is read with a single read into a buffer sized by available(), so the
                // string holds only the bytes that one call returned. An empty asset gives a
                // zero-length buffer, read then returns 0 rather than -1, and the result is an
                // empty string.
                byte[] buffer = new byte[in.available()];
                return in.read(buffer) != INVALID_LENGTH
                        ? Optional.ofNullable(new String(buffer, StandardCharsets.UTF_8))
                        : Optional.ofNullable(null);
            } catch (IOException e) {
                LogX.e(TAG, "getFromAssets Exception: ");
                LogX.d(TAG, "getFromAssets Exception: " + e.toString());
                return Optional.empty();
            } finally {
                // Runs on every exit path, including the early return, and accepts a null stream.
                IOUtils.closeQuietly(in);
            }
        }

        /**
         * read file data
         *
         * @param fileName  file name
         * @return optional file data
         */
        public static Optional<byte[]> readFile(String fileName) {
            // checkFileExist applies the empty, safety and regular-file tests, so past this point
            // the filtered path names an existing regular file.
            if (!checkFileExist(fileName)) {
                LogX.d(TAG, "fileName not exit ");
                return Optional.empty();
            }
            LogX.d(TAG, "fileName is " + fileName);
            // The same filtering is applied again to get the path that is actually opened, which
            // matches the one checkFileExist tested.
            String checkedFileName = FileToolkit.checkFile(fileName).orElse(null);
            if (checkedFileName == null) {
                LogX.e(TAG, "checked FileName is null");
                return Optional.empty();
            }
            byte[] buffer = null;
            File checkFile = new File(checkedFileName);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(checkFile);
                LogX.d(TAG, "fileInputStream is " + fileInputStream);
                // available() is taken as the file size, and the whole file is then read by one
                // read call into a buffer of that length.
                int length = fileInputStream.available();
                LogX.d(TAG, "fileInputStream length is " + length);
                // Example: a 60 MiB file gives 62,914,560, which is more than 52,428,800, so the
                // method returns an empty result without reading.
                if (length > MAX_FILE_SIZE) {
                    LogX.d(TAG, "length is over limit. don't readFile!");
                    return Optional.ofNullable(null);
                }
                buffer = new byte[length];
                int readResult = fileInputStream.read(buffer);
                LogX.d(TAG, "file length is " + length + " and actural read " + readResult);
            } catch (IOException e) {
                LogX.e(TAG, " IOException");
            } finally {
                // The stream is closed before any return, including the early return for the size
                // limit.
                closeStream(fileInputStream);
            }
            // Empty when opening or sizing the file failed before the buffer was allocated.
            return Optional.ofNullable(buffer);
        }
    }

    /**
     * Util to deal with zip file
     */
    public static final class ZipUtil {
        private static final String TAG = ZipUtil.class.getSimpleName();

        /**
         * Copy chunk in bytes.
         */
        private static final int BUFFER = 4096;

        /**
         * Largest number of non-directory entries allowed in one archive; dealUnzip throws once a
         * 21st file has been written.
         */
        private static final int TOO_MANY_FILES = 20;

        /**
         * 10 MiB, or 10,485,760 bytes, is the cap on uncompressed bytes summed over all entries.
         */
        private static final int TOO_BIG = 10 * 1024 * 1024;

        /**
         * End-of-stream result of ZipInputStream.read.
         */
        private static final int INVALID_RESULT = -1;

        /**
         * unZip
         *
         * @param zipFile   the path of the zip file
         * @param targetDir the target directory
         */
        public static void unZip(String zipFile, final String targetDir) {
            if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(targetDir)) {
                LogX.e(TAG, "unZip, zipFile or targetDir is null");
                return;
            }
            BufferedInputStream bufInputStream = null;
            ZipInputStream zipInStream = null;
            try {
                File file = FileUtils.getFile(zipFile);
                // Canonicalising resolves "." and ".." segments, and symbolic links where the file
                // system allows, before the existence and directory checks.
                File canonicalFile = file.getCanonicalFile();
                if (!canonicalFile.exists() || canonicalFile.isDirectory()) {
                    LogX.w(TAG, "unZip, canonicalFile is invalid");
                    return;
                }
                bufInputStream = new BufferedInputStream(new FileInputStream(canonicalFile));
                // Entry names are decoded as GBK instead of the stream's default UTF-8.
                zipInStream = new ZipInputStream(bufInputStream, Charset.forName("GBK"));
                // Both counters start at zero, so the limits apply to each call of unZip
                // separately.
                dealUnzip(targetDir, zipInStream, 0, 0);
            } catch (IOException ioe) {
                LogX.e(TAG, "unZip, catch IOException!");
            } finally {
                StreamUtil.closeStream(bufInputStream);
                StreamUtil.closeStream(zipInStream);
            }
        }

        /**
         * checkEntryDir
         *
         * @param entryDir is entry directory
         */
        private static void checkEntryDir(File entryDir) {
            if (entryDir == null) {
                LogX.e(TAG, "checkEntryDir entryDir is null");
                return;
            }
            if (entryDir.exists()) {
                return;
            }
            // mkdirs creates every missing level. A failure is only logged, and the later open of
            // the output file decides whether the entry can be written.
            if (!entryDir.mkdirs()) {
                LogX.e(TAG, "entryDir mkdir fail");
                return;
            }
        }

        /**
         * dealUnzip
         *
         * @param targetDir    target directory
         * @param zipInStream  zip InputStream
         * @param fileCount    the count of the file in zip file
         * @param theUnZipSize un zip size
         * @throws IOException Signals that an I/O exception of some sort has occurred.
         */
        private static void dealUnzip(
                final String targetDir, ZipInputStream zipInStream, int fileCount, int theUnZipSize)
                throws IOException {
            ZipEntry entry;
            int unZipSize = theUnZipSize;
            // getNextEntry sits outside the per-entry try, so an IOException while moving to the
            // next entry ends the loop and goes up to unZip.
            while ((entry = zipInStream.getNextEntry()) != null) {
                // Declared inside the loop so that each entry gets fresh streams, which the
                // finally block closes before the next entry.
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream boutStream = null;
                try {
                    LogX.d(TAG, "Unzip = " + entry);
                    // Directory entries are skipped
                    if (entry.isDirectory()) {
                        LogX.d(TAG, "don't support unzip Directory : " + entry);
                        // Both streams are still null at this point, so these closes do nothing.
                        closeStream(fileOutputStream);
                        closeStream(boutStream);
                        continue;
                    }
                    if (TextUtils.isEmpty(entry.getName())) {
                        LogX.w(TAG, "entryName is null");
                        closeStream(fileOutputStream);
                        closeStream(boutStream);
                        continue;
                    }
                    // Returns the absolute canonical destination. An entry such as "../x" throws
                    // IllegalStateException, which the catch below does not handle, so no later
                    // entries are extracted.
                    final String entryName = sanitizeFileName(entry.getName(), targetDir);
                    File file = FileUtils.getFile(entryName);
                    if (file.getParent() != null) {
                        checkEntryDir(new File(file.getParent()));
                    }
                    fileOutputStream = FileUtils.openOutputStream(FileUtils.getFile(entryName));
                    // Wraps the file stream in a 4096-byte buffer; data reaches the file on flush
                    // or close.
                    boutStream = IOUtils.buffer(fileOutputStream, BUFFER);
                    byte[] buf = new byte[BUFFER];
                    int readByte = INVALID_RESULT;
                    // copy the entry while tracking the total unzip size; the copy stops once the
                    // total is past the limit, so the size check below fires
                    while (unZipSize <= TOO_BIG && (readByte = zipInStream.read(buf, 0, BUFFER)) != INVALID_RESULT) {
                        boutStream.write(buf, 0, readByte);
                        unZipSize = unZipSize + readByte;
                    }
                    boutStream.flush();
                    // The count rises only after the entry is fully written, so the file that
                    // breaks the limit stays on disk.
                    fileCount = fileCount + 1;
                    if (fileCount > TOO_MANY_FILES) {
                        throw new IllegalStateException("count is " + fileCount + ", Too many files to unzip.");
                    }
                    // Example: with exactly 10,485,760 bytes already written, the loop still reads
                    // one more chunk of up to 4096 bytes, giving at most 10,489,856 before this
                    // throws. The file count is checked first, so a 21st file reports the count
                    // even when the size is also over.
                    if (unZipSize > TOO_BIG) {
                        throw new IllegalStateException("total size is " + unZipSize + ", Too big file to unzip.");
                    }
                } catch (IOException | SecurityException exception) {
                    // pass next entry
                    LogX.e(TAG, "unZip, catch IOException or SecurityException!");
                } finally {
                    // The buffered stream closes first and flushes into fileOutputStream; the
                    // second close, on a stream that is already closed, has no further effect.
                    StreamUtil.closeStream(boutStream);
                    StreamUtil.closeStream(fileOutputStream);
                }
            }
        }

        /**
         * sanitizeFileName
         *
         * @param entryName is the entry name
         * @param targetDir target directory
         * @throws IOException if a canonical path cannot be resolved
         * @return string
         */
        private static String sanitizeFileName(String entryName, String targetDir) throws IOException {
            File file = FileUtils.getFile(targetDir);
            String canonicalPath = file.getCanonicalPath();
            File destinationFile = new File(file, entryName);
            String canonicalDestinationPath = destinationFile.getCanonicalPath();
            // The separator is appended so that a sibling such as "/data/out2/x" does not count as
            // inside "/data/out". Example: target "/data/out" with entry "a/../b" gives
            // "/data/out/b" and passes, while entry "../out2/x" gives "/data/out2/x" and throws.
            if (!canonicalDestinationPath.startsWith(canonicalPath + File.separator)) {
                throw new IllegalStateException("File is outside extraction target directory.");
            }
            return canonicalDestinationPath;
        }
    }
}
