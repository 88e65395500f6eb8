/*
 * Extracts zip archives to disk, pulls a single named entry out of an archive, deletes directory
 * trees recursively and writes a string to a file. Full extraction streams the archive entry by
 * entry and skips any entry whose resolved path falls outside the target directory. Single-entry
 * extraction opens the archive with ZipFile and copies only the first entry matching the name.
 * Extraction and writing report failure as false, while getZipOneFile throws its IO errors to the
 * caller.
 */
package com.welnemex.sdk.frame.util;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 解压压缩包
 */
public class ZipFileUtil {

    /**
     * 解压zip包
     *
     * @param zipFile Zip文件
     * @param descDir 解压目标文件夹
     * @return 是否解压成功
     */
    public static boolean decompressionWholeZipFile(File zipFile, File descDir) {
        // The elapsed time is printed to standard output, not to BlackLog.
        long startTime = System.currentTimeMillis();
        boolean result = false;
        ZipInputStream zipInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            // Entry bytes are read through this buffer; ZipInputStream reports end of data at the
            // end of each entry, and getNextEntry then moves to the next one.
            bufferedInputStream = new BufferedInputStream(zipInputStream);
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Directory entries are skipped, so directories are created only as parents of
                // files and empty ones are not recreated.
                if (entry.isDirectory()) {
                    continue;
                }
                File file = new File(descDir, entry.getName());
                String destinationPath = file.getCanonicalPath();
                // 比较时带上分隔符，避免同名前缀的兄弟目录通过校验
                String parentPath = descDir.getCanonicalPath() + File.separator;
                // For example, with descDir /data/out the entry "a/b.txt" resolves to
                // /data/out/a/b.txt and is written, while "../x" resolves to /data/x and is
                // skipped.
                if (!destinationPath.startsWith(parentPath)) {
                    BlackLog.showLogW("Unzip file specification path exception");
                    continue;
                }

                // Parent directories are made only when the file is new; an existing file is
                // overwritten by the stream below.
                if (!file.exists()) {
                    File pDir = new File(file.getParent());
                    pDir.mkdirs();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                try {
                    int byt = 0;
                    while ((byt = bufferedInputStream.read()) != -1) {
                        bufferedOutputStream.write(byt);
                    }
                } finally {
                    bufferedOutputStream.close();
                    fileOutputStream.close();
                }
            }
            // Closing here, before result is set, means a failure while closing still returns
            // false.
            bufferedInputStream.close();
            zipInputStream.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(bufferedInputStream);
            StreamUtils.closeStream(zipInputStream);
        }
        long endTime = System.currentTimeMillis();
        System.out.println("耗费时间： " + (endTime - startTime) + " ms");
        return result;
    }


    /**
     * 删除解压文件夹以及文件
     *
     * @param zip 要删除的文件或文件夹
     * @return 是否删除成功
     */
    public static boolean deleteZipDir(File zip) {
        // Removes children depth-first and stops at the first failed deletion, leaving the rest of
        // the tree in place.
        if (zip.isDirectory()) {
            String[] list = zip.list();
            for (int idx = 0; idx < list.length; ++idx) {
                boolean success = deleteZipDir(new File(zip, list[idx]));
                if (!success) {
                    return false;
                }
            }
        }
        // A path that does not exist makes delete return false.
        return zip.delete();
    }

    /**
     * 删除解压文件夹以及文件
     *
     * @param zipDirectory 要删除的文件或文件夹路径
     * @return 是否删除成功
     */
    public static boolean deleteZipDir(String zipDirectory) {
        return deleteZipDir(new File(zipDirectory));
    }

    /**
     * 从ZIP中获取指定文件
     *
     * @param zip        zip文件
     * @param fileName   要获取的文件名称
     * @param zipOutDir 输出的文件夹
     * @return 目标文件
     * @throws ZipException zip异常
     * @throws IOException  IO异常
     */
    public static File getZipOneFile(File zip, String fileName, File zipOutDir) throws ZipException, IOException {
        File outFile = null;
        // The output directory is created even when the archive is null or missing.
        if (!zipOutDir.exists()) {
            zipOutDir.mkdirs();
        }
        // outFile stays null only when the archive is null or missing; otherwise it is returned
        // even if no entry matched, so callers must check that it exists.
        if (null != zip && zip.exists()) {
            outFile = new File(zipOutDir, fileName);
            ZipFile zipFile = new ZipFile(zip);
            try {
                Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
                while (zipEnum.hasMoreElements()) {
                    ZipEntry zipEntry = zipEnum.nextElement();
                    String zipEntryName = zipEntry.getName();
                    // 整个名称相同，或在某个目录下同名
                    if (zipEntryName.equals(fileName) || zipEntryName.endsWith("/" + fileName)) {
                        BlackLog.showLogI("ZipEntry Name = " + zipEntryName + " =?= " + fileName);
                        //获取zip文件中的输入流（关闭zipFile时一并关闭）
                        InputStream input = zipFile.getInputStream(zipEntry);
                        //获取原有文件
                        if (outFile.exists()) {
                            // An old copy is removed only when a matching entry is found; with no
                            // match it is left in place and still returned.
                            outFile.delete();
                        }
                        //输出文件对象
                        OutputStream output = new FileOutputStream(outFile);
                        //输出到文件
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = input.read(buffer)) > 0) {
                                output.write(buffer, 0, len);
                            }
                        } finally {
                            input.close();
                            output.close();
                        }
                        // Only the first match in the archive's entry order is extracted.
                        break;
                    }
                }
            } finally {
                // The archive is closed on every path, while the IO errors themselves still reach
                // the caller.
                zipFile.close();
            }
        }
        return outFile;
    }

    /**
     * Replaces the file at path with content using FileWriter's default charset, and returns false
     * on any IOException.
     */
    public static boolean write(String content, String path) {
        boolean result = true;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(content);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            StreamUtils.closeStream(bw);
        }
        return result;
    }


}
