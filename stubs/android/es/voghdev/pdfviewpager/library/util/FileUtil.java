package es.voghdev.pdfviewpager.library.util;

/**
 * Stand-in for PdfViewPager's FileUtil (es.voghdev.pdfviewpager, not served by any registry).
 */
public class FileUtil {

    /** The last path segment of the URL: the name a download is cached under. */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
