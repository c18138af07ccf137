package com.valrevex.drv6tools.common.utilities;

import com.valrevex.drv6tools.common.drApplicationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class compresses a folder and all it's files into a zip file or decompresses a zip file.
 * The folder compressed is removed from the path name. When decompressing, the modification
 * date and time of each entry is applied to the created file.
 * 
 */
public class drZIPFilesUtility {
	
	/**
	 * Take the folderToZip and zip into the file zipFileName.  The entries in the zip file
	 * are relative to folderToZip.
	 *  
	 * @param zipFileName - name of the zip file
	 * @param folderToZip - base folder to zip
	 * @throws drApplicationException 
	 */
	public static void ZipFolder(String zipFileName, String folderToZip) throws drApplicationException
	{
		// trim off the last slash
		folderToZip = removeLastChar(removeLastChar(folderToZip, "\\"), "/");
		
		// Entries are relative to the folder, using backslash as the path separator.
		ArrayList<String> fileList = new ArrayList<String>();
		File node = new File(folderToZip);
		
		// Populate the fileList with name of files from the folderToZip
		generateFileList(node, fileList, folderToZip);
		
		// Zip the files contained in the fileList
		ZipFiles(zipFileName, fileList, folderToZip);
	}
	
	/**
	 * Remove the last occurrence of a string from the value if the value ends with that string.
	 * 
	 * @param value - value to check for the string
	 * @param stringToRemove - string to remove if it is at the end of the value string
	 * @return new string without the trailing string
	 */
	private static String removeLastChar(String value, String stringToRemove)
	{
		if(value.endsWith(stringToRemove))
		{
			return value.substring(0, value.lastIndexOf(stringToRemove));
		}
		else
		{
			return value;
		}
	}

	/**
	 * Traverse a directory and get all files, 
	 * and add the file into fileList  
	 * 
	 * @param node - file or directory to process
	 * @param fileList - file list to add to
	 * @param topLevelFolder - folder the file paths are made relative to
	 */
	private static void generateFileList(File node, ArrayList<String> fileList, String topLevelFolder) {

		// Add file only
		if (node.isFile()) 
		{
			// The absolute path is cut after the folder plus one separator, so the folder must be
			// given as the same absolute path.
			String zipFilePath = generateZipEntry(node.getAbsoluteFile().toString(), topLevelFolder);
			fileList.add(zipFilePath);
		}

		if (node.isDirectory()) 
		{
			// Process each of the files in the directory
			String[] subNote = node.list();
			// node.list() can return null for a folder that cannot be read.
			for (String filename : subNote) 
			{
				generateFileList(new File(node, filename), fileList, topLevelFolder);
			}
		}
	}

	/**
	 * Format the file path for zip
	 * 
	 * @param file
	 *            file path
	 * @return Formatted file path
	 */
	private static String generateZipEntry(String file, String topLevelFolder) {
		return file.substring(topLevelFolder.length() + 1, file.length());
	}

	/**
	 * Zip the files in the list of files
	 * 
	 * @param zipFileName
	 *            file path
	 */
	public static void ZipFiles(String zipFileName, ArrayList<String> filesToZip, String topLevelFolder) throws drApplicationException 
	{
		byte[] buf = new byte[1024];
		ZipOutputStream zipOutputStream = null;
		FileInputStream fis;
		try 
		{
			// Create the zip file
			zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFileName));

			// Add each of the files in the list of files to zip
			for (String fileToZip : filesToZip) 
			{
				try
				{
					String fileToZipPath = drUsefulFunctions.combineFilePaths(topLevelFolder, fileToZip);

					File fileObj = new File(fileToZipPath);
					// The zip being written is skipped if it lies inside the folder, so it is not
					// read into itself.
					if (fileToZipPath.equals(zipFileName))
					{
						// Do not zip the same file as the one being processed
					}
					else if(fileObj.exists())
					{
						// Add only files which exists
						fis = new FileInputStream(fileToZipPath);
						try
						{
							// Get just the portion of the path that needs to be added to the
							// zip file.
							fileToZip = trimFilePath(topLevelFolder, fileToZipPath);

							// Add to the zip
							zipOutputStream.putNextEntry(new ZipEntry(fileToZip));
							int len;
							while ((len = fis.read(buf)) > 0) 
							{
								zipOutputStream.write(buf, 0, len);
							}
							zipOutputStream.closeEntry();
						}
						catch(Exception e)
						{
							// Rethrown so the finally block closes the input stream before the
							// error is wrapped below.
							throw e;
						}
						finally
						{
							fis.close();
						}
					}
				}
				catch(Exception ex)
				{
					// Each failure is reported with the file's relative name.
					throw new drApplicationException("Problem occured adding file " + fileToZip + " to zip file " + zipFileName + ": " + ex.getMessage(), ex);
				}
			}

		} 
		catch (drApplicationException ex) 
		{
			// Already wrapped errors pass through unchanged.
			throw ex;
		}
		catch(Exception ex)
		{
			throw new drApplicationException("Problem occured creating zip file " + zipFileName + ": " + ex.getMessage(), ex);
		}
		finally
		{
			if(zipOutputStream != null)
			{
				try 
				{
					zipOutputStream.close();
				}
				catch(IOException ex)
				{
					// A close failure replaces any earlier exception thrown from the try block.
					throw new drApplicationException("Problem occured creating zip file " + zipFileName + ": " + ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Find the top root folder and remove it to get the proper relative directory for adding
	 * files to a zip.
	 * 
	 * @param topLevelFolder - folder the entries are made relative to
	 * @param fileToZip - file (could include full path) to zip
	 */
	private static String trimFilePath(String topLevelFolder, String fileToZip) 
	{
		// The prefix match ignores case, for Windows style paths.
		if(fileToZip.toLowerCase().startsWith(topLevelFolder.toLowerCase()))
		{
			// Remove the root temp folder and leave the rest.
			fileToZip = fileToZip.substring(topLevelFolder.length());

			// if the remainder starts with a path separator, remove it
			if(fileToZip.startsWith("\\") || fileToZip.startsWith("/"))
			{
				fileToZip = fileToZip.substring(1);
			}
		}
		return fileToZip;
	}
	
	/**
	 * Unzip the zip file into the outputFolder path.  It will
	 * set the date/time of the file to the same date/time as set with the zip file.
	 * 
	 * @param zipFileName - name of the zip file
	 * @param outputFolder - path to zip folder to
	 * @throws drApplicationException 
	 */
	public static void UnZipFiles(String zipFileName, String outputFolder) throws drApplicationException
	{	

		byte[] buffer = new byte[1024];

		try 
		{
			// Create the output folder for the unzipped files
			File folder = new File(outputFolder);
			if (!folder.exists()) 
			{
				folder.mkdir();
			}
			// The trailing separator stops a sibling folder with the same prefix from passing the
			// check below.
			String outputCanonicalPath = folder.getCanonicalPath() + File.separator;

			// Open the zip file for processing
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName));

			// Get each of the entries in the zip file and unzip it
			ZipEntry zentry = zis.getNextEntry();
			while (zentry != null) 
			{
				String fileName = zentry.getName();
				File newFile = new File(outputFolder + File.separator + fileName);

				// Skip entries that would be written outside the output folder
				if (!newFile.getCanonicalPath().startsWith(outputCanonicalPath))
				{
					// Such entries are skipped rather than written.
					zentry = zis.getNextEntry();
					continue;
				}

				if (zentry.isDirectory()) 
				{
					System.out.println("directory unzip : "+ newFile.getAbsoluteFile());

					// The loop stops at the first folder that cannot be created and does not
					// already exist, and later entries are not extracted.
					if (!newFile.isDirectory() && !newFile.mkdirs()) 
					{
						break;
					}
				} 
				else 
				{
					System.out.println("file unzip : "+ newFile.getAbsoluteFile());

					// New file path considering the parent directory exists
					File fileLocationObject = new File (newFile.getParent()); 
					// Parent folders are created because file entries can come before their folder
					// entries.
					fileLocationObject.mkdirs(); 

					// Write the new file to the disk
					FileOutputStream fos = new FileOutputStream(newFile); 

					int len;
					while ((len = zis.read(buffer)) > 0) 
					{
						fos.write(buffer, 0, len);
					}

					fos.close();   
				}

				// Set the date/time of the file to the same values as set in the zip
				newFile.setLastModified(zentry.getLastModifiedTime().toMillis());
				zentry = zis.getNextEntry();
			}

			zis.closeEntry();
			zis.close();

		}
		catch(IOException ex)
		{
			throw new drApplicationException("Problem occured creating zip file " + zipFileName + ": " + ex.getMessage(), ex);
		}

	}
}
