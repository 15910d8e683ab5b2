/*
 * Sets the content type and an inline Content-Disposition header with a file name on a servlet
 * response, so a browser displays the file rather than saving it. The one-argument form defaults
 * to application/pdf.
 */
package br.com.ralronex.core.utils.web;

import javax.servlet.http.HttpServletResponse;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public final class HeaderUtil {

    private HeaderUtil() {
    }

    public static void addPdfHeadersToResponse(HttpServletResponse response, String fileName) {
        addPdfHeadersToResponse(response, fileName, MediaType.APPLICATION_PDF_VALUE);
    }

    public static void addPdfHeadersToResponse(HttpServletResponse response, String fileName, String mimeType) {
        response.setContentType(mimeType);
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                ContentDisposition.inline().filename(fileName).build().toString());
    }
}
