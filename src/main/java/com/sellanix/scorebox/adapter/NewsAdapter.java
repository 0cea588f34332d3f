package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.RSS_Team;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * ListView adapter for a team's news items. A row tap opens the item's link in the browser.
 */
public class NewsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<RSS_Team> listRSS;

    public NewsAdapter(Activity activity, List<RSS_Team> listRSS) {
        this.activity = activity;
        this.listRSS = listRSS;
    }

    /**
     * Replaces the list without notifying. The caller must call notifyDataSetChanged.
     */
    public void setListRSS(List<RSS_Team> listRSS) {
        this.listRSS = listRSS;
    }

    @Override public int getCount() {
        return listRSS.size();
    }

    @Override public Object getItem(int location) {
        return listRSS.get(location);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, so every field and the image are set on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.news_row, null);

        ImageView imgNews = (ImageView) convertView.findViewById(R.id.imgNews);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);

        final RSS_Team rss = listRSS.get(position);
        txtTitle.setText(rss.title);
        txtDate.setText(rss.date);
        // Feed descriptions may carry HTML markup, which is rendered rather than shown as tags.
        if (rss.description != null)
            txtContent.setText(Html.fromHtml(rss.description));
        else
            txtContent.setText("");

        // urlImg is "" until RSS_Service finds an image for the item; the image is hidden then.
        if (rss.urlImg != null && !rss.urlImg.equals("")) {
            imgNews.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(rss.urlImg, imgNews);
        } else {
            imgNews.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rss.link));
                activity.startActivity(intent);
            }
        });

        return convertView;
    }
}
