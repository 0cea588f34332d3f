/*
 * Sugar ORM record for one feed item tied to a team, with title, link, text, image URL and an
 * integer order.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class RSS_Team extends SugarRecord<RSS_Team> {

    public String title;
    public String link;
    public String description;
    public String content;
    public String date;
    public String rssId;
    public String teamId;
    public String urlImg;
    public String lastUpdate;
    public int orderRss;
}
