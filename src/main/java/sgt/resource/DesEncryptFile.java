/*
 * Collects the names of .plist files and the relative paths of .png files, either from the APK
 * assets or from a directory on disk, into static lists. It then hands them, with a file count, to
 * a native routine in slices of at most 256 PNG paths. All scan state is static, so setContext
 * must come first, and each readAllFile call resets the shared lists and count.
 */
package sgt.resource;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DesEncryptFile
{	
	private static ArrayList<String> plistNames;
	private static ArrayList<String> pngPaths;
	private static int fileCount;
	private static boolean fromAssets =true;
	
	private static String rootPrefix = "";
	private static Context appContext;
	private static AssetManager assetManager;
	private static String basePath = "/data/data/sgt.test.fruitbar/files";
	public static void setContext(Context context)
	{
		appContext = context;
	}
	
	public static native void getAllDesNumAndPlist(int len,ArrayList<String> list,ArrayList<String> names); 
		
	/**
	 * An asset entry that lists no children is treated as a file, and every such leaf adds to
	 * fileCount whatever its extension. At the asset root, the images, sounds, sound and webkit
	 * folders are skipped. After the whole tree is walked, the root call passes the results on and
	 * resets the count.
	 */
	private static void scanAssets(String filePath)
	{
		try
		{
			String[] tmp = assetManager.list(filePath);
			if(tmp.length >0)
			{
				for(String file:tmp)
				{
					if(filePath.length() >0)
					{
						String childPath = filePath + "/" + file;
						scanAssets(childPath);
						// back to the parent path of the child
						filePath = childPath.substring(0, childPath.lastIndexOf('/'));
					}
					else if(!file.equals("images") && !file.equals("sounds") && !file.equals("webkit") && !file.equals("sound"))
					{
						scanAssets(file);
					}
				}
				
				if(filePath.length() ==0)
				{
					processInBatches(fileCount, plistNames, pngPaths);
					fileCount =0;
				}
			}
			else
			{
				fileCount++;
				if(filePath.endsWith(".plist"))
				{
					// Keeps only the base name without the 6-character ".plist" suffix; for
					// example, "ui/menu.plist" gives "menu".
					plistNames.add(filePath.substring((filePath.lastIndexOf("/")+1), filePath.length()-6));
				}
				else if(filePath.endsWith(".png"))
				{
					// rootPrefix is empty in asset mode, so the full asset path is kept.
					pngPaths.add(filePath.substring(rootPrefix.length(), filePath.length()));
				}
			}
		}
		catch (IOException e)
		{
				e.printStackTrace();
		}
	}
	
	/**
	 * The same walk over the file system, except that only .png files add to fileCount. Processing
	 * fires after the loop of any directory whose path ends with rootPrefix.
	 */
	private static void scanFiles(String filePath)
	{
		File dataFile = new File(filePath);
		if(dataFile.isDirectory())
		{
			for(String file:dataFile.list())
			{
				if(filePath.length() >0)
				{
					String childPath = filePath + "/" + file;
					scanFiles(childPath);
					// back to the parent path of the child
					filePath = childPath.substring(0, childPath.lastIndexOf('/'));
				}
				else
				{
					scanFiles(file);
				}
			}
			if(filePath.endsWith(rootPrefix))
			{
				processInBatches(fileCount, plistNames, pngPaths);
				fileCount =0;
			}
		}
		else if(dataFile.exists())
		{
			if(filePath.endsWith(".plist"))
			{
				plistNames.add(filePath.substring((filePath.lastIndexOf("/")+1), filePath.length()-6));
			}
			else if(filePath.endsWith(".png"))
			{
				fileCount++;
				// Drops the root and its separator; for example, root "/a/res" and file
				// "/a/res/img/x.png" give "img/x.png".
				pngPaths.add(filePath.substring(rootPrefix.length()+1, filePath.length()));
			}
		}
	}
	
	/**
	 * An empty path scans the APK assets, and any other path is scanned as a directory on disk. If
	 * fromAssets is false, the newly emptied lists are processed at once.
	 */
	public static void readAllFile(String filePath)
	{	
		fileCount =0;
		plistNames =null;
		plistNames =new  ArrayList<String>();
		
		pngPaths =null;
		pngPaths = new ArrayList<String>();
		
		if(fromAssets)
		{
			if(filePath.equals(""))
			{
				assetManager =appContext.getResources().getAssets();	
				rootPrefix = "";
				scanAssets(filePath);
			}
			else
			{
				basePath = appContext.getFilesDir().getAbsolutePath();
				rootPrefix = filePath;
				scanFiles(filePath);
			}
		}
		else
		{
			processInBatches(fileCount, plistNames, pngPaths);
		}
	}
	
	/**
	 * Only names is sliced; len and list go whole to every native call. Example: 600 PNG paths
	 * give calls with 256, 256 and 88 entries, the last size trimmed by the check below. Fewer
	 * than 256 paths go in one call with the list itself, while slices are copied.
	 */
	public static void processInBatches(int len,ArrayList<String> list,ArrayList<String> names)
	{
		int processSize = 256;
		if(names.size() >= processSize)
		{
			int processed = 0;
			while(processed < names.size())
			{
				if((processed+processSize) > names.size())
				{
					processSize = names.size() - processed;
				}
				getAllDesNumAndPlist(len,list, new ArrayList<String>(names.subList(processed, processed+processSize)));
				processed +=processSize;
			}
		}
		else
		{
			getAllDesNumAndPlist(len, list, names);
		}
	}
}
