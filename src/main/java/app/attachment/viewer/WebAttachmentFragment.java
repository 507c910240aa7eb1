package app.attachment.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import app.util.SnackbarFactory;
import zalnovel.callback.ConnectionMonitor;
import zalnovel.model.Attachment;
import zalnovel.zema.R;

/**
 * Shows an attachment in a WebView. The document is loaded again whenever connectivity comes back.
 */
public class WebAttachmentFragment extends AttachmentBaseFragment implements ConnectionMonitor.Listener {

    private WebView webView;
    private Snackbar snackbar;
    private ConnectionMonitor connectionListener;

    @NonNull
    public static WebAttachmentFragment newInstance(@NonNull final Attachment attachment) {

        final Bundle arguments = new Bundle();
        arguments.putParcelable("zalnovel.extras.ATTACHMENT", attachment);
        final WebAttachmentFragment pdfFragment = new WebAttachmentFragment();
        pdfFragment.setArguments(arguments);

        return pdfFragment;

    }

    // Shows the document through the Google Docs viewer
    private void loadDocument() {

        // Uses the argument key written by newInstance. It needs webView, so it must only run
        // after onCreateView.
        final Attachment pdfAttachment = getArguments().getParcelable("zalnovel.extras.ATTACHMENT");
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" +
                Uri.encode(pdfAttachment.getUrl()), RequestHeaders.create(getContext()));

    }

    /**
     * When connected is false, an indefinite no-connection snackbar is shown. When it is true, that
     * snackbar is dismissed and the document reloads. Nothing happens once the activity is gone or
     * finishing, or while the view is gone (onViewCreated loads the document again).
     */
    @Override
    public void onConnectionChanged(boolean connected) {

        if (getActivity() != null && !getActivity().isFinishing() && getView() != null) {

            if (!connected) {

                // Only one offline snackbar at a time. A new one is made only when none is shown
                // or queued.
                if (snackbar == null || !snackbar.isShownOrQueued()) {

                    snackbar = SnackbarFactory.make(getView(), R.string.noConnection);
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();

                }

            } else {

                if (snackbar != null && snackbar.isShownOrQueued())
                    snackbar.dismiss();

                // Reloading after reconnecting fetches again a page that failed while offline.
                loadDocument();

            }

        }

    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_webview_attachment, container, false);
        webView = view.findViewById(R.id.pdf_web_view);

        return view;
    }

    @Override
    public void onDestroy() {

        // The monitor is registered in onViewCreated and kept across view recreation, so it is
        // released only here.
        if (connectionListener != null)
            connectionListener.unregister(getContext());

        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // On a load error of the page itself, it is replaced with an empty document so the failed
        // content is not left on screen.
        webView.setWebViewClient(new WebErrorClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        loadDocument();
        // The null check stops a recreated view from registering a second listener.
        if (connectionListener == null)
            connectionListener = ConnectionMonitor.register(this, getContext());
    }

    class WebErrorClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(webView, request, error);

            // a failed image or script leaves the document shown
            if (!request.isForMainFrame())
                return;

            webView.loadUrl("about:blank");
            webView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "UTF-8", null);
            webView.invalidate();

        }

    }

}
