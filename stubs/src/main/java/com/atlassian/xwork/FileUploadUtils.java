/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.xwork;

import com.atlassian.core.filters.ServletContextThreadLocal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/** Reads the file of the current multipart request into a temporary file. */
public class FileUploadUtils {

	public static class FileUploadException extends Exception {
		private static final long serialVersionUID = 1L;

		public FileUploadException(final String message) {
			super(message);
		}
	}

	public static File getSingleFile() throws FileUploadException {
		final HttpServletRequest request = ServletContextThreadLocal.getRequest();
		if (request.getContentType() == null || !request.getContentType().startsWith("multipart/")) {
			return null;
		}
		File file = null;
		try {
			for (final Part part : request.getParts()) {
				if (part.getSubmittedFileName() == null || part.getSubmittedFileName().isEmpty()) {
					continue;
				}
				if (file != null) {
					throw new FileUploadException("More than one file uploaded.");
				}
				file = File.createTempFile("upload", null);
				file.deleteOnExit();
				Files.copy(part.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException | ServletException e) {
			throw new FileUploadException(e.getMessage());
		}
		return file;
	}
}
