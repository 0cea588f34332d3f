/*
 * Sugar ORM record holding the away and home strings for one numbered inning of a game.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Inning extends SugarRecord<Inning> {
    public String gameId;
    public String away;
    public String home;
    public int inningId;

}
