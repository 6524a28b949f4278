/*
 * Shows a pull-to-refresh list of hot articles and filters it by the search box text. A background
 * task fetches one page of articles from the API and keeps only entries whose fields all parse. On
 * the UI thread it copies them into the articles list that the adapter also holds. Tapping a row
 * opens ArticleFragment with the article's id and user name, and each filter keystroke rebuilds
 * the adapter's list from the full articles list.
 */
package lanlero.pixnet_travel;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment
        implements ArticleAdapter.OnArticleClickListener, SearchView.OnQueryTextListener
{

    private static final String TAG = MainFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ArticleAdapter adapter;
    /**
     * The full, unfiltered list; the adapter starts with this same instance and gets it back after
     * each fetch.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;

    private class ArticleListTask extends AsyncTask<Void, Void, Void> {

        private String baseUrl = System.getProperty("api.host", "https://emma.pixnet.cc") + "/mainpage/blog/categories/hot/";
        private String categoryId = "28";
        private String query = "?format=json&per_page=55";
        /**
         * Fixed category 28 with up to 55 articles per request; the host can be overridden through
         * the api.host system property.
         */
        private String fullUrl = baseUrl + categoryId + query;
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Filled on the background thread; the shared articles list is only touched in
         * onPostExecute on the UI thread.
         */
        private ArrayList<Article> fetched = new ArrayList<>();

        /**
         * Every occurrence of 60 is replaced, so for example a_60.jpg becomes a_360.jpg.
         */
        private String upgradeThumbUrl(String url) {
            // Asks for a larger thumbnail by swapping the size in the url.

            return url.replace("60", "360");
        }


        private void fetchArticles() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .build();

            String json;

            try {
                json = client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed request leaves fetched empty, so onPostExecute empties the list on
                // screen.
                return;
            }

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONObject(json).getJSONArray("articles");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                Article article = new Article();
                JSONObject jsonObject = null;

                try {
                    // A missing field skips only this entry; the other entries are still added.
                    jsonObject = jsonArray.getJSONObject(i);
                    article.id = jsonObject.getString("id");
                    article.userName = jsonObject.getJSONObject("user").getString("name");
                    article.title = jsonObject.getString("title");
                    article.summary = jsonObject.getString("summary") + "...";

                    String thumbUrl = jsonObject.getString("thumb");
                    article.thumbUrl = upgradeThumbUrl(thumbUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                fetched.add(article);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchArticles();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("\tLoading...");
            this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replacing the contents in place keeps the adapter's reference to this list valid.
            articles.clear();
            articles.addAll(fetched);

            // Dismissing the dialog and updating the list happen only once the view and adapter
            // exist.
            if(progressDialog != null &&
                adapter != null &&
                swipeRefresh != null)
            {

                this.progressDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                // Hands the full list back, undoing any search filter that had replaced the
                // adapter's list.
                adapter.setArticles(articles);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches on every start, including each return from an article.
        new ArticleListTask().execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a new fetch; onPostExecute stops the spinner.
                new ArticleListTask().execute();
            }
        });

        this.layoutManager = new LinearLayoutManager(getActivity());
        // Passes this fragment as the click listener, along with the shared articles list.
        adapter = new ArticleAdapter(getActivity(), this, articles);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Link clicks are ignored; navigation happens in onArticleClick, which the adapter calls right
     * after.
     */
    @Override
    public void onLinkClick(String articleLink) {

    }

    @Override
    public void onArticleClick(String id, String userName) {

        // These keys match the ones ArticleFragment.onCreate reads; no url is passed, so it falls
        // back to its default.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("userName", userName);
        ((MainActivity)getActivity()).showFragment(new ArticleFragment(), bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Shows the action bar again when the list is recreated after an article hid it.
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)getActivity()).getSupportActionBar().show();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry on with its default submit handling.
        onQueryTextChange(query);

        return false;
    }

    // Filters the loaded articles by title.
    @Override
    public boolean onQueryTextChange(String newText) {

        // The raw query text is logged as the event name.
        FirebaseAnalytics.getInstance(getContext()).logEvent(newText, null);

        ArrayList<Article> validArticles = new ArrayList<>();

        for (Article article: articles) {
            // Case-insensitive substring match on the title; empty text matches every article and
            // restores the full list.
            if (article.title.toLowerCase().contains(newText.toLowerCase())) {
                validArticles.add(article);
            }
        }

        ((ArticleAdapter) recyclerView.getAdapter()).setArticles(validArticles);
        // Only the adapter's list is replaced and articles keeps everything, so each change
        // filters from the full set.
        recyclerView.getAdapter().notifyDataSetChanged();

        return false;
    }
}
