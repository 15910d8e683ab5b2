/*
 * Maps a file extension, or the extension taken from a file name, to a content-type string,
 * falling back to "application/octet-stream" whenever the lookup finds nothing.
 */
package br.com.ralronex.core.utils.web;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * As extensões devem ser informadas sem o ponto. Ex.: doc
 *
 */
public final class MimeTypeUtil {

	/**
	 * Filled only by the static block; keys are lowercase and lookup is case-sensitive, so "PDF"
	 * misses and gets the fallback.
	 */
	private static Map<String, String> fileExtensionMap = new HashMap<String, String>();
	
	static {
		fileExtensionMap.put("csv", "text/csv");
		fileExtensionMap.put("pdf", "application/pdf");
		// Some values hold several types joined by "; " and are returned as that single string.
		fileExtensionMap.put("zip", "application/x-zip; application/zip; application/x-zip-compressed");		
		fileExtensionMap.put("rar", "application/x-rar-compressed; application/octet-stream");				
		fileExtensionMap.put("bmp", "image/bmp");
		fileExtensionMap.put("jpeg", "image/jpeg; image/pjpeg");
		fileExtensionMap.put("jpg", "image/jpeg; image/pjpeg");
		fileExtensionMap.put("png", "image/png");
		fileExtensionMap.put("xml", "application/octet-stream");	
		fileExtensionMap.put("doc", "application/msword");
		fileExtensionMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		fileExtensionMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		fileExtensionMap.put("word", "application/msword; application/octet-stream");	
		fileExtensionMap.put("xls", "application/excel");
		fileExtensionMap.put("json", "application/json; text/json");
		fileExtensionMap.put("txt", "text/plain");
	}
	
	private MimeTypeUtil() {
		
	}
	
	public static String returnMimeTypeByExtension(String extensionFile) {
		String extension = fileExtensionMap.get(extensionFile);
		if (Objects.nonNull(extension)) {
			return extension;
		} else {
			return "application/octet-stream";
		}
	}
	
	public static String returnMimeTypeByNomeArquivo(String nomeArquivo) {
		// The extension is whatever follows the last dot: "relatorio.final.pdf" gives "pdf"; with
		// no dot lastIndexOf returns -1, so the whole name is used; a trailing dot gives "", which
		// maps to the fallback.
		String extension = nomeArquivo.substring(nomeArquivo.lastIndexOf('.') + 1, nomeArquivo.length());
		return returnMimeTypeByExtension(extension);
	}
	
}
