package com.valrevex.drv6tools;

/**
 * A file an activity hands back to the caller (for download or display): its name, where it is,
 * its content type (an extension such as "pdf" or "xlsx"; the web result prefixes
 * "application/") and whether it is shown inline. It also records the objects it came from.
 */
public class drReturnFile {

	private String fileName;
	private String filePath;
	private String contentType;
	private boolean inline;
	/**
	 * The object IDs start as "" rather than null.
	 */
	private String businessObjectID = "";
	private String versionObjectID = "";
	private String fileSourceObjectID = "";
	private boolean derivedOutput = false;
	private String originalFileName;

	public drReturnFile(String fileName, String filePath, String contentType) {
		// Files made without the inline flag are shown inline.
		this(fileName, filePath, contentType, true);
	}

	public drReturnFile(String fileName, String filePath, String contentType, boolean inline) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.contentType = contentType;
		this.inline = inline;
		// Until setOriginalFileName is called, the original name is the given file name.
		this.originalFileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isInline() {
		return inline;
	}

	/**
	 * The extension of the file name, without the dot ("pdf"); "" when it has none.
	 */
	public String getFileExtension() {
		// Unlike drUsefulFunctions.getFileExtension, this ignores folders and leading dots.
		// ".profile" gives "profile" and "report.v2.pdf" gives "pdf".
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	public String getBusinessObjectID() {
		return businessObjectID;
	}

	public void setBusinessObjectID(String businessObjectID) {
		this.businessObjectID = businessObjectID;
	}

	public String getVersionObjectID() {
		return versionObjectID;
	}

	public void setVersionObjectID(String versionObjectID) {
		this.versionObjectID = versionObjectID;
	}

	/**
	 * The object the file was taken from, when that is not the business object itself (a derived
	 * output).
	 */
	public String getFileSourceObjectID() {
		return fileSourceObjectID;
	}

	public void setFileSourceObjectID(String fileSourceObjectID) {
		this.fileSourceObjectID = fileSourceObjectID;
	}

	public boolean isDerivedOutput() {
		return derivedOutput;
	}

	public void setDerivedOutput(boolean derivedOutput) {
		this.derivedOutput = derivedOutput;
	}

	/**
	 * The name of the file as stored on its source object; the file name unless set.
	 */
	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}
}
