// Stand-in for pdfviewpager's DownloadFile: only its Listener is used, which hears how a
// RemotePDFViewPager download goes.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
