/*
 * Static file helpers: copying by deleting and rewriting the destination, moving as a copy
 * followed by a recursive delete, recursive deletion, an external storage check, and reading a
 * text file into a string. Failures are reported in different ways: copyFile throws, moveFile
 * returns false, and readFile returns null.
 */
package app.utils.filehelper;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils
{
    /**
     * Throws a plain Exception with no message when src is not a regular file or dst exists but is
     * not a file; an existing dst file is deleted and recreated, then filled in 1 KiB chunks.
     */
    static void copyFile(File src, File dst) throws Exception
    {

        if(!src.isFile())
        {
            throw new Exception();
        }


        //if destination exists and is not a file, throw an exception; otherwise delete it.
        if(dst.exists())
        {
            if(!dst.isFile())
            {
                throw new Exception();
            }
            else
            {
                dst.delete();
            }
        }
        dst.createNewFile();


        if(src.exists())
        {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out = null;
            try
            {
                out  = new FileOutputStream(dst); // replace is alwasy true.
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                }
            }
            catch(FileNotFoundException e)
            {
                throw e;
            }
            catch(IOException ioe)
            {
                in.close();
                out.close();
                throw ioe;
            }
            in.close();
            out.close();
        }

    }

    /*
     * try to move a 'file' to a desitination 'dir' with 'filename'
     * return true if success
     * return false if fail
     *
     * exception will be asummed as false if thrown.
     */
    public static boolean moveFile(File src, File desitination_dir, String new_file_name)
    {
        try
        {
            // The source is deleted only after the copy completes without throwing, so a failed
            // copy leaves it in place; a failed delete is not reported because delete returns
            // nothing.
            copyFile(src, new File(desitination_dir,new_file_name));
            FileUtils.delete(src);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return  true;
    }

    public static boolean moveFileToDir(File src, File desitination_dir)
    {

        return moveFile(src,desitination_dir,src.getName());
    }

    /**
     * Children are deleted first because File.delete won't remove a directory that still has
     * entries; a path that doesn't exist is ignored.
     */
    static void deleteRecursive(File file)
    {
        if(file.exists())
        {
            if(file.isDirectory())
            {
                File[] child_files=file.listFiles();

                for(File child : child_files)
                {
                    deleteRecursive(child);
                }
            }
            file.delete();
        }
    }

    static public void delete(File to_delete)
    {
        deleteRecursive(to_delete);
    }

    /**
     * Returns true when storage is mounted, or when it is not removable whatever its state.
     */
    static public boolean isExternalStorageAvailable()
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            return true;
        } else
        {
            // Not mounted; non-removable storage is still treated as available
            if (!Environment.isExternalStorageRemovable())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends "\n" after every line, so line endings become "\n" and the result ends with one;
     * uses the default charset and returns null when the file is missing or a read fails.
     */
    static public String readFile(File file)
    {
        try
        {
            FileInputStream myInput = new FileInputStream(file);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(myInput));

            StringBuilder sb= new StringBuilder();
            String strLine;

            while ((strLine = myReader.readLine()) != null)
            {
                sb.append(strLine);
                sb.append("\n");
            }

            myReader.close();

            myInput.close();

            return sb.toString();

        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e2)
        {
            e2.printStackTrace();
        }

        return null;

    }
}
