/*
 * File helpers for size totals, zip archives and file digests. zip checks that the source exists,
 * creates the archive's parent folder, and then walks directories through zipChildren. zipChildren
 * recurses into subfolders and writes each regular file through zipFile under a slash-separated
 * entry name. Only files become entries, so empty folders are left out.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * 文件的大小，目录为其中文件大小之和，只计算depth层以内
     */
    public static long getSize(File file, int depth) {
        // A regular file returns its length whatever depth is, so depth only limits how far the
        // walk descends. For example, getSize(dir, 1) adds the files directly in dir, while each
        // subfolder adds 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null && depth > 0) {
            for (File child : children) {
                size += getSize(child, depth - 1);
            }
        }
        return size;
    }

    /**
     * 把文件或目录压缩到zipFile；keepRootDir为true时目录名也作为条目路径的开头
     */
    public static void zip(File source, File zipFile, boolean keepRootDir) throws IOException {
        if (!source.exists()) {
            throw new IOException(source + " not found");
        }
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create " + parent);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (source.isDirectory()) {
                // With keepRootDir, a source folder saves holding a.txt is stored as saves/a.txt,
                // and without it as a.txt. A single file is always stored under its own name.
                zipChildren(source, keepRootDir ? source.getName() + "/" : "", out);
            } else {
                zipFile(source, source.getName(), out);
            }
        }
    }

    private static void zipChildren(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] children = dir.listFiles();
        // listFiles returns null for a folder it cannot read; that folder is skipped instead of
        // failing the whole archive.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                zipChildren(child, prefix + child.getName() + "/", out);
            } else {
                zipFile(child, prefix + child.getName(), out);
            }
        }
    }

    private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }

    public static byte[] digest(MessageDigest digest, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        // digest() also resets the MessageDigest, so the same instance can hash the next file.
        return digest.digest();
    }
}
