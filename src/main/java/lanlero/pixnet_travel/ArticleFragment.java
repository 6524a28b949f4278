/*
 * Shows one blog article in a WebView along with a banner ad. onCreate reads the id and user name
 * from the arguments and starts a background task that fetches the article JSON and pulls out its
 * HTML body. When the task finishes it widens every image to the screen width minus 30 dp and
 * loads the result into the WebView. The task relies on onViewCreated having set webView before
 * onPostExecute runs.
 */
package lanlero.pixnet_travel;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ArticleFragment extends Fragment {

    private WebView webView;
    private String articleId, userName, url;

    private class ArticleLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is constructed, after onCreate has set articleId and userName; the
         * host comes from the api.host system property if set. For id 7 and user u the full URL
         * ends in /blog/articles/7?user=u&format=json.
         */
        private String apiUrl = System.getProperty("api.host", "https://emma.pixnet.cc") + "/blog/articles/" + articleId;
        private String userQuery = "?user=" + userName;
        private String formatParam = "&format=json";
        private String fullUrl = apiUrl + userQuery + formatParam;

        /**
         * Stays empty if the fetch or parsing fails, so an empty page is loaded.
         */
        private String body = "";

        private ProgressDialog progressDialog = new ProgressDialog(getContext());

        // Fits the article's images to the screen width.
        private void resizeImages() {

            // Example: a screen 1080 px wide at density 3 is 360 dp, so every img gets a width
            // attribute of 330.0.
            float maxWidth = ScreenUtils.getScreenWidthDp(getContext());
            Document doc = Jsoup.parse(body);
            Elements imgs = doc.select("img");
            imgs.attr("width", String.valueOf(maxWidth-30));

            // Serializes the whole parsed document back into body, so the WebView gets full html
            // markup rather than the raw fragment.
            body = doc.html();
        }

        private void fetchArticle() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .build();

            String json = "";

            try {
                Response response = client.newCall(request).execute();

                json = response.body().string();
                JSONObject jsonObject = new JSONObject(json);
                // Network and JSON errors are only printed; body then keeps its previous value,
                // which is empty on the first run.
                body = jsonObject.getJSONObject("article").getString("body");

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        protected Void doInBackground(Void... voids) {
            fetchArticle();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void v) {

            // Runs on the UI thread after the background fetch, so Jsoup parsing happens before
            // display.
            resizeImages();

            webView.loadData(body, "text/html; charset=UTF-8", null);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    private void setupAds(View v) {

        // Initializes the ads SDK with the app id, then loads a banner into the layout's adView
        // using a plain request.
        MobileAds.initialize(getContext(), "YOUR_ADMOB_APP_ID");

        AdView adView = (AdView) v.findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_webview, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.url = getArguments().getString("url", "https://www.pixnet.net/");
        this.articleId = getArguments().getString("id", "");
        this.userName = getArguments().getString("userName", "");

        // Without both an id and a user name, a toast is shown and no task starts, so the WebView
        // stays blank.
        if(this.articleId.isEmpty() || this.userName.isEmpty()) {
            Toast.makeText(getContext(), "找不到該文章", Toast.LENGTH_SHORT).show();
            return;
        }

        ArticleLoadTask articleLoadTask = new ArticleLoadTask();
        articleLoadTask.execute();
    }

    /**
     * Hides the action bar while the article is shown; MainActivity.onBackPressed and MainFragment
     * show it again. The cast requires the host to be MainActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((MainActivity)getActivity()).getSupportActionBar().hide();

        setupAds(view);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest (final WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Every link loads inside this same WebView; returning true keeps the system from
            // opening it elsewhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
