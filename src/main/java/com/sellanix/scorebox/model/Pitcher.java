/*
 * Sugar ORM record of a pitcher's line for one team and season. Unlike the string-based Hitter
 * record, counts here are ints and rates are floats, so Sugar ORM stores them as numeric columns.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Pitcher extends SugarRecord<Pitcher> {
    public String playerId;
    public String teamId;
    public String playerName;
    public int w;
    public int l;
    public float era;
    public int so;
    public float soIp;
    public float ip;
    public int r;
    public int bb;
    public int wp;
    public int orderPitcher;
    public int year;
    public boolean stats;
    public int h;
    public float rIp;
    public float bbIp;
    public float hIp;
    public int hr;
    public String season;
    public String seasonId;
    public float avg;
    public float whip;
    public String lastUpdate;
}
