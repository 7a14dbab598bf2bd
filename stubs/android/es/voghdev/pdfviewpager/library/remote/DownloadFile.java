package es.voghdev.pdfviewpager.library.remote;

/**
 * Stand-in for PdfViewPager's DownloadFile (es.voghdev.pdfviewpager, not served by any registry):
 * its Listener, which RemotePDFViewPager reports a download to on the main thread.
 */
public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
