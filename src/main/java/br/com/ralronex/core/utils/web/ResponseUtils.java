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
		response.getOutputStream().write(arquivo);
		response.setContentLength(arquivo.length);
	}
	
	public static void writePdfToResponse(HttpServletResponse response, byte[] arquivo, String fileName, String mimeType)
			throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName, mimeType);
		response.getOutputStream().write(arquivo);
		response.setContentLength(arquivo.length);
	}

	public static void writePdfToResponse(HttpServletResponse response, InputStream arquivo, String fileName) throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName);
		byte[] byteArray = IOUtils.toByteArray(arquivo);
		response.getOutputStream().write(byteArray);
		response.setContentLength(byteArray.length);
	}
	
}
