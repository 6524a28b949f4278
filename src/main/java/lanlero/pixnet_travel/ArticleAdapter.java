/*
 * Binds a list of Article objects to RecyclerView rows: each row shows the title and a randomly
 * chosen background image, and a tap on the row reports that article to the listener. The caller
 * owns the list and can swap it with setArticles, then must call notifyDataSetChanged itself.
 * getItemCount always reads whichever list is current.
 */
package lanlero.pixnet_travel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

    private Context context;
    private ArrayList<Article> articles;
    private OnArticleClickListener listener;
    private final ItemBackgroundHelper backgroundHelper;

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbView;
        public LinearLayout container;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            // Each lookup assumes listitem_main holds these ids; a missing view leaves the field
            // null and binding then throws.
            this.container = (LinearLayout) itemView.findViewById(R.id.linearLayout_container);
            this.titleView = (TextView) itemView.findViewById(R.id.textView_title);
            this.thumbView = (ImageView) itemView.findViewById(R.id.imageView_thumb);
        }
    }

    public static interface OnArticleClickListener {
        public void onLinkClick(String articleLink);
        public void onArticleClick(String id, String userName);
    }

    public ArticleAdapter(Context context, OnArticleClickListener listener, ArrayList<Article> articles) {
        super();

        this.articles = articles;
        this.context = context;
        this.listener = listener;
        // One helper per adapter, so its memory of the last pick spans every row of this list.
        this.backgroundHelper = new ItemBackgroundHelper(this.context);
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_main, parent, false);

        ArticleViewHolder viewHolder = new ArticleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {

        final Article article = articles.get(position);
        holder.titleView.setText(article.title);

        // The thumbnail shows a mipmap background picked anew on every bind, so a row scrolled
        // back into view can get a different image.
        Picasso.with(this.context)
                .load(backgroundHelper.getBackgroundResId())
                .fit()
                .into(holder.thumbView);

        // Link callback first, then article callback, both with the values of the article bound at
        // this position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLinkClick(article.url);
                listener.onArticleClick(article.id, article.userName);
            }
        });
    }

    public void setArticles(ArrayList<Article> validArticles) {
        this.articles = validArticles;
    }
}
