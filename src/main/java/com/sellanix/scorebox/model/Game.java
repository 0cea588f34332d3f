/*
 * Sugar ORM record holding one game's persisted state: team codes and names, scores, images,
 * status flags, the current at-bat and pitching lines, the count and the base flags. Each public
 * field without @Ignore maps to a column, so adding, renaming or retyping a field changes the
 * stored table. Values that look numeric, such as scores, averages, outs and hits, are kept as
 * strings rather than parsed numbers.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Game extends SugarRecord<Game> {

    @Ignore
    public final static String TABLE_NAME = "Game";

    public String gameId;
    public String dateTime;
    public String awayCode;
    public String homeCode;
    public String time;
    public int orderGames;
    public String idHome;
    public String idAway;
    public String resultHome;
    public String resultAway;
    public String thumbnailHome;
    public String thumbnailAway;
    public int imgHomeId;
    public int imgAwayId;
    public String imgHomeName;
    public String imgAwayName;
    public String location;
    public String homeTeam;
    public String awayTeam;
    /**
     * These boolean flags and the status strings further down are separate fields, and nothing in
     * this class keeps them consistent with each other.
     */
    public boolean postponed;
    public boolean canceled;
    public boolean favorite;
    public boolean pregame;
    public boolean fin;
    public boolean inPlay;

    public String status;
    public String status_ind;
    public String inning_state;
    public String infoGame;
    public String linkPreview;
    public String inning;
    public int origPos;
    public boolean notFound;

    public String onBatName;
    public String onBatId;
    public String onBatAvg;
    public String onBatAb;
    public String onBatObp;
    public String onBatHits;
    public String onBatRbi;
    public String pitcherHomeName;
    public String pitcherAwayName;
    public String pitcherHomeEra;
    public String pitcherAwayEra;

    public String out;
    public String strike;
    public String ball;

    public boolean base1;
    public boolean base2;
    public boolean base3;
    public String hitsAway;
    public String errorAway;
    public String hitsHome;
    public String errorHome;

    public String pitcherHomeCode;
    public String pitcherAwayCode;
    public String pitcherHomeStat;
    public String pitcherAwayStat;
    public String hrHome;
    public String hrAway;
}
