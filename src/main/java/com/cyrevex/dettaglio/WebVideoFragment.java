/*
 * Shows a web page of videos for a match and opens a chosen video in YouTube. onCreateView reads
 * the Match, hooks pull-to-refresh to loadVideos, and finds or creates the WebView with
 * JavaScript, zoom and multiple windows turned on. onViewCreated runs the first load. loadVideos
 * encodes both team names into a query, adds the device language and loads the list page.
 * VideoWebViewClient swaps a failed page for an inline error message and takes over every link,
 * reading an id from the last path segment to open the YouTube app or, failing that, the watch
 * page.
 */
package com.cyrevex.dettaglio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WebVideoFragment extends Fragment implements DettaglioTab {

    private Match detail;

    private WebView webView;
    /**
     * Set in onCreateView; VideoWebViewClient uses it for strings and the error dialog.
     */
    private ActivityDettaglio activity;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.videos, container, false);

        activity = (ActivityDettaglio)getActivity();
        detail = (Match)getArguments().getSerializable("dati_dettaglio");

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadVideos();
                    }
                }
        );

        webView = (WebView)view.findViewById(R.id.element_video);
        // When the layout has no element_video view, a WebView is built on the application context
        // and added to scroll_container.
        if (webView == null) {
            webView = new WebView(getActivity().getApplicationContext());
            NestedScrollView layout = view.findViewById(R.id.scroll_container);
            layout.addView(webView);
        }
        // Set before any load so errors and link taps go through VideoWebViewClient.
        webView.setWebViewClient(new VideoWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadVideos();
    }

    public static WebVideoFragment newInstance(Match dati) {
        WebVideoFragment fragment = new WebVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio", dati);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadVideos() {

        String query = null;

        // Pulling stays enabled during loads, and the spinner is stopped right after loadUrl
        // starts, before the page finishes.
        refreshLayout.setEnabled(true);

        try {
            // URLEncoder turns spaces into plus signs, e.g. "Home FC" and "Away FC" become
            // "Home+FC+Away+FC"; any exception is logged to Crashlytics and query stays null.
            query = URLEncoder.encode(detail.homeStanding.name + " " + detail.awayStanding.name, "UTF-8");
        } catch(Exception ex) {
            Crashlytics.logException(ex);
        }

        if (query != null) {
            // Lowercasing after encoding also lowers percent escapes, e.g. %C3 to %c3, which
            // decode the same; the example above becomes "home+fc+away+fc".
            query = query.toLowerCase();
        }

        // Fills the language placeholder from AppUtils.getDeviceLanguage and the query placeholder
        // from the encoded names.
        String url = "https://video-backend.example/soccerv2/youtube_video_list.jsp?userLang=[USER_LANG]&query=[QUERY]".replace("[USER_LANG]", AppUtils.getDeviceLanguage()).replace("[QUERY]", query);

        Log.d("TEST", "caricaVideo: " + url);

        webView.loadUrl(url);

        refreshLayout.setRefreshing(false);
    }

    // Manage events from webView
    private class VideoWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            String summary = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\"/>" +
                    "<body><p style=\"font:bold 12px/14px Arial, Helvetica, sans-serif; color: #f55600; "  +
                                                            "position:absolute; width:100%; height:100%; " +
                                                            "top:48%; left:0; text-align:center;\">" + activity.getString(R.string.internetErrorVideo) + "</p></body></html>";
            // Loads the HTML straight into the same WebView, replacing the failed page with the
            // internetErrorVideo message.
            view.loadDataWithBaseURL("fake://not/needed", summary, "text/html", "utf-8", "");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.contains("/")) {
                // Only the text after the last slash is parsed, and its id entry names the video.
                int ix = url.lastIndexOf("/");
                String queryString = url.substring(ix+1);
                try {
                    Map<String, String> map = AppUtils.parseQueryString(queryString);
                    String videoId = map.get("id");
                    if (videoId != null && !videoId.equals("")) {

                        // The vnd.youtube scheme targets the YouTube app; when no activity handles
                        // it, ActivityNotFoundException leads to the web watch URL instead.
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                        try {
                            startActivity(appIntent);
                        } catch (ActivityNotFoundException ex) {
                            startActivity(webIntent);
                        }
                    } else {
                        // A missing or empty id shows the internError2 dialog instead of opening
                        // anything.
                        AppUtils.showErrorDialog(activity, activity.getString(R.string.internError2));
                    }
                } catch(UnsupportedEncodingException ex) {

                }
            }
            // Returning true for every URL keeps the WebView on the list page; a URL with no slash
            // does nothing.
            return true;
        }
    }
}
