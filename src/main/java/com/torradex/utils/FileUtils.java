/*
 * Static helpers for the app's file work: copying a bundled asset or a file to disk, extracting a
 * zip archive, building timestamped PNG paths under a fixed app data directory, deleting directory
 * trees, appending audio files into one target, finding a file by name and shrinking images. Each
 * method opens and closes its own streams and shares no state with the others. Most methods catch
 * their own exceptions, so callers see a failure only as a false, null or empty-string return, as
 * a Toast, or not at all.
 */
package com.torradex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import app.net.async.http.ClientUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * Opens the asset at path through the AssetManager and streams it into the file at saveTo,
     * replacing any existing content; an IOException leaves a partial or absent file and is not
     * passed to the caller. Each stream is closed in its own try, so a failing close of one still
     * lets the other close.
     */
    public static void copyAssets(Context context,String path,String saveTo){
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(path);
            File outFile = new File(saveTo);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
        } catch(IOException e) {
            e.toString();
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
     * keeps ownership of both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
    /**
     * Extracts every entry under targetDirectory and returns true only when all entries were
     * handled; an exception, or any entry resolving outside the target, returns false and leaves
     * the files already written in place.
     */
    public static boolean unzip(File zipFile, File targetDirectory) {
        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            // The canonical form resolves ".." and symlinks, so the prefix test below compares
            // real locations.
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                File file = new File(targetDirectory, fileName);
                String filePath = file.getCanonicalPath();
                // reject entries that resolve outside the target directory
                if (filePath.equals(targetPath) || filePath.startsWith(targetPath + File.separator)) {
                    // Parents are created for both file and directory entries, since an archive
                    // need not list a directory before the files inside it.
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    if (!ze.isDirectory()) {
                        byte[] buffer = new byte[1024];
                        FileOutputStream fout = new FileOutputStream(file);
                        BufferedOutputStream bufferOut = new BufferedOutputStream(fout, 1024);
                        try {
                            int size;
                            // Reading from zis yields only the current entry's bytes and returns -1 at
                            // that entry's end.
                            while ((size = zis.read(buffer, 0, 1024)) != -1) {
                                bufferOut.write(buffer, 0, size);
                            }

                            bufferOut.flush();
                        } finally {
                            bufferOut.close();
                        }
                    } else if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    return false;
                }
            }
            zis.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            ClientUtils.closeQuietly(zis);
        }
    }
    /**
     * Builds the path IMG_ plus a yyyyMMdd_HHmmss stamp plus .png in the app data directory
     * without creating the file, so two calls within the same second return the same path. Returns
     * null only when the directory is missing and cannot be created.
     */
    public static File getOutputMediaFile(){
        File mediaStorageDir =  new File("/data/data/com.torradex.english");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".png");

        return mediaFile;
    }
    /**
     * Copies srcFile byte for byte to destFile, then shows one short Toast and broadcasts a
     * media-scanner request so the copy shows up in media apps; any exception shows the other
     * Toast instead and skips the broadcast.
     */
    public static void copyFile(Context context,File srcFile, File destFile) {
        try {
            FileInputStream is = new FileInputStream(srcFile);
            try {
                FileOutputStream os = new FileOutputStream(destFile);
                try {
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = is.read(buff)) > 0) {
                        os.write(buff, 0, len);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            Toast.makeText(context, "\u30a2\u30eb\u30d0\u30e0\u306b\u4fdd\u5b58\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        }catch (Exception ex){
            Toast.makeText(context, "\u30a2\u30eb\u30d0\u30e0\u3078\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory.
     * If listFiles returns null, the exception is caught and path itself is left in place; other
     * failed deletes are ignored.
     */
    public static void deleteTempFile(File path){
        try{
            if (path.isDirectory()){
                File[] files = path.listFiles();
                for (File file : files) {
                    deleteTempFile(file);
                }
            }
            path.delete();
        }catch (Exception ex) {
        }
    }

    /**
     * Truncates target, then appends the raw bytes of each file in list order, skipping files that
     * do not exist; no header or container handling is done. An IOException inside the loop ends
     * the merge with whatever was written so far and is passed on to the caller.
     */
    public static void mergeAudioFiles(ArrayList<File> files, String target) throws IOException {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(target);
            fis = new FileInputStream(target);

            ListIterator<File> li = files.listIterator();
            while( li.hasNext() ){
                File file = li.next();
                if( !file.exists() )
                    continue;

                FileInputStream fisTemp = new FileInputStream(file);
                SequenceInputStream sis = new SequenceInputStream(fis, fisTemp);

                byte[] buf = new byte[1024];
                int n;
                try {
                    // Only fisTemp is read here, so each file's bytes go straight onto the end of
                    // fos.
                    while ((n = fisTemp.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                    }
                } finally {
                    fisTemp.close();
                    sis.close();
                }
            }
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            throw ex;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fis != null)
                    fis.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Searches only the direct children of path, without recursion, for an exact, case-sensitive
     * name match. Returns the empty string when path is not a listable directory, nothing matches,
     * or an exception such as a null filename occurs.
     */
    public static String findFile(String path, String filename){
        try{
            File f = new File(path);
            File[] list = f.listFiles();
            if (list != null){
                for (File file:list){
                    if (filename.equals(file.getName())){
                        return file.getAbsolutePath();
                    }
                }
            }
        }catch (Exception ex){
        }
        return "";
    }

    /**
     * A null path throws inside the try and yields false, the same as a missing file.
     */
    public static boolean checkFileExist(String path){
        try{
            File file = new File(path);
            if (file.exists()){
                return true;
            }else{
                return false;
            }
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * A bitmap wider than 600 pixels is scaled to exactly 600x600 without filtering, whatever its
     * height: 1200x800 becomes 600x600. A bitmap 600 or fewer pixels wide, such as 500x900, is
     * returned as the same object.
     */
    public static Bitmap resize(Bitmap bitmap){
        int d = 600;
        if (bitmap.getWidth() > d ) {
            return Bitmap.createScaledBitmap(bitmap,d, d,false);
        } else{
            return bitmap;
        }
    }

    /**
     * Decodes the image at input, shrinks it with resize and writes it as PNG into the Cache
     * folder under the app data directory, named by the current second like getOutputMediaFile.
     * The File is returned whether or not the write succeeded.
     */
    public static File resizeImage(String input){
        Bitmap decoded = BitmapFactory.decodeFile(input);
        Bitmap bitmap = decoded == null ? null : FileUtils.resize(decoded);
        File dir = new File("/data/data/com.torradex.english/Cache");
        if (!dir.exists()){
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(dir, File.separator + "IMG_"+ timeStamp + ".png");
        try {
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + input);
            }
            FileOutputStream fos = new FileOutputStream(mediaFile);
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaFile;
    }
}
