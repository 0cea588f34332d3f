/*
 * Sugar ORM record for one past game of a team, with opponent, scores and pitchers kept as
 * strings. The integer orderLg is its only numeric field.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class LastGames extends SugarRecord<LastGames> {

    public String teamId;
    public int orderLg;
    public String date;
    public String result;
    public String score;
    public String gameId;
    public String opponentTeamId;
    public String opponentScore;
    public String pitcherId;
    public String opponentPitcher;
    public String imgName;


}
