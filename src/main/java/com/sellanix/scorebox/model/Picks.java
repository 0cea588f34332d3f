/*
 * Sugar ORM record linking a team id to a game id and a date.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Picks extends SugarRecord<Picks> {
    public String teamId;
    public String date;
    public String gameId;
}
