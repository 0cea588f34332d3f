/*
 * Sugar ORM record of home, away and over/under values for a game on a date, all stored as
 * strings.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Odds extends SugarRecord<Odds> {
    public String oddId;
    public String mlHome;
    public String mlAway;
    public String rlHome;
    public String rlAway;
    public String over;
    public String under;
    public String date;
    public String gameId;
}
