/*
 * Zips files and folders and unzips archives through zip4j, reading and writing entry names as
 * UTF-8. zipFiles derives the archive path from its first source via resolveZipPath, which may
 * create the target directory through ensureDirectory. It then adds each source with DEFLATE at
 * the fast level and, when a password is given, standard ZIP encryption. unzipFile extracts
 * everything to a directory and returns File objects for the non-directory entries. zipFiles logs
 * zip errors and returns null, while the unzip methods throw ZipException.
 */
package com.elrirel.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.text.Charsets;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipUtils {
    public static String resolveZipPath(File file, String zipPath) {
        // With no target given, the archive sits next to the source: /a/b/docs becomes
        // /a/b/docs.zip and /a/b/note.txt becomes /a/b/note.zip. The name is cut at its last dot,
        // so a file name without a dot makes substring throw.
        if (TextUtils.isEmpty(zipPath)) {
            if (file.isDirectory()) {
                return file.getParent() + File.separator
                        + file.getName() + ".zip";
            } else {
                String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                return file.getParent() + File.separator
                        + name + ".zip";
            }
        } else {
            ensureDirectory(zipPath);
            // A target that does not end in the separator is taken as the full archive path. A
            // target that ends in it is treated as a directory, so /out/ with note.txt gives
            // /out/note.zip.
            if (!zipPath.endsWith(File.separator)) {
                return zipPath;
            } else {
                String name;
                if (file.isDirectory()) {
                    name = file.getName();
                } else {
                    name = file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                return zipPath + name + ".zip";
            }
        }
    }

    public static void ensureDirectory(String zipPath) {
        File dir;
        // For /out/ the directory is the path itself; for /out/a.zip it is /out. A path with no
        // separator at all makes substring throw.
        if (zipPath.endsWith(File.separator)) {
            dir = new File(zipPath);
        } else {
            dir = new File(zipPath.substring(0, zipPath.lastIndexOf(File.separator)));
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 解压zip文件到指定目录
     *
     * @param zipFile 要解压的zip文件对象
     * @param descDir 要解压到的目录
     * @return 被解压的文件列表
     */
    @SuppressWarnings("rawtypes")
    public static File[] unzipFile(File zipFile, String descDir, String password) throws ZipException {
        ZipFile zFile = new ZipFile(zipFile);
        zFile.setCharset(Charsets.UTF_8);
        File pathFile = new File(descDir);
        if (pathFile.isDirectory() && !pathFile.exists()) {
            pathFile.mkdir();
        }
        // The password is applied only to encrypted archives, so a null password is accepted for
        // plain ones.
        if (zFile.isEncrypted()) {
            zFile.setPassword(password.toCharArray());
        }
        zFile.extractAll(descDir);
        // The returned array is built from the archive's headers, not by scanning descDir: each
        // non-directory entry name is resolved against descDir, in header order.
        List<FileHeader> headerList = zFile.getFileHeaders();
        List<File> extractedFileList = new ArrayList<File>();
        for (FileHeader fileHeader : headerList) {
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(pathFile, fileHeader.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);
        return extractedFiles;
    }


    /**
     * 解压zip到指定的路径
     *
     * @param zipFileString ZIP的名称
     * @param outPathString 要解压缩路径
     * @throws Exception
     */
    public static File[] unzipPath(String zipFileString, String outPathString, String password) throws ZipException {
        return unzipFile(new File(zipFileString), outPathString, password);
    }

    public static String zipFile(String filedir, String zipFilename, boolean keepRootFolder, String password) {
        // Single-source form of zipFiles; the archive name comes from filedir.
        return zipFiles(ListUtils.asList(filedir), zipFilename, keepRootFolder, password);
    }

    /**
     * 压缩文件和文件夹
     *
     * @param srcFiles 压缩哪个文件夹或文件
     * @param zipPath  压缩文件保存的路径
     */
    public static String zipFiles(List<String> srcFiles, String zipPath, boolean keepRootFolder, String password) {
        // An empty source list is rejected, and the first source alone decides the archive name.
        if (srcFiles.size() < 1) {
            throw new IllegalArgumentException("src size < 1");
        }

        File src = new File(srcFiles.get(0));
        String zipFile = resolveZipPath(src, zipPath);

        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.FAST);
        boolean encrypt;
        // encrypt is true when the password is empty. Only a non-empty password turns on
        // ZIP_STANDARD encryption and is set on the ZipFile below.
        if (!(encrypt = TextUtils.isEmpty(password))) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        try {
            ZipFile zFile = new ZipFile(zipFile);
            zFile.setCharset(Charsets.UTF_8);
            if (!encrypt) {
                zFile.setPassword(password.toCharArray());
            }
            for (String srcFile : srcFiles) {
                File file = new File(srcFile);
                if (file.isDirectory()) {
                    // With keepRootFolder set, the whole folder is added through addFolder;
                    // otherwise its direct children from listFiles are passed to addFiles.
                    if (!keepRootFolder) {
                        File[] fs = file.listFiles();
                        List<File> files = new ArrayList<>();
                        Collections.addAll(files, fs);
                        zFile.addFiles(files, zipParameters);
                        return zipFile;
                    } else {
                        zFile.addFolder(file, zipParameters);
                    }

                } else {
                    zFile.addFile(file, zipParameters);
                }
            }
        } catch (ZipException e) {
            // A ZipException is logged and yields null instead of the archive path.
            AppLog.errorWithThrowable("zip", e);
            return null;
        }
        return zipFile;
    }
}
