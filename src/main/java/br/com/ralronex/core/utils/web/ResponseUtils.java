/*
 * Writes a whole file body to a servlet response: headers through HeaderUtil first, then the exact
 * byte count as Content-Length, then the bytes in one write.
 */
package br.com.ralronex.core.utils.web;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public final class ResponseUtils {
	
	private ResponseUtils() {
		
	}

	public static void writePdfToResponse(HttpServletResponse response, byte[] arquivo, String fileName) throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName);
		response.setContentLength(arquivo.length);
		response.getOutputStream().write(arquivo);
	}
	
	public static void writePdfToResponse(HttpServletResponse response, byte[] arquivo, String fileName, String mimeType)
			throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName, mimeType);
		response.setContentLength(arquivo.length);
		response.getOutputStream().write(arquivo);
	}

	public static void writePdfToResponse(HttpServletResponse response, InputStream arquivo, String fileName) throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName);
		// The stream is read fully into memory so its length is known before Content-Length is
		// set; it is not closed here.
		byte[] byteArray = IOUtils.toByteArray(arquivo);
		response.setContentLength(byteArray.length);
		response.getOutputStream().write(byteArray);
	}
	
}
