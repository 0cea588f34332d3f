/*
 * Sugar ORM record of one player's batting line, tied to a player, team and game id. Every stat,
 * including plain counts, is stored as a string.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Hitter extends SugarRecord<Hitter> {
    public String playerName;
    public String hr;
    public String ab;
    public String h;
    public String rbi;
    public String avg;
    public String sb;
    public String obp;
    public String slg;
    public String ops;
    public String playerId;
    public String playerTeamId;
    public String gameId;
    public String lastUpdate;
    public String season;
}
