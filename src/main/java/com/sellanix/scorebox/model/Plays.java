/*
 * Sugar ORM record for one play in a game, holding paired Ing and Esp description and event texts
 * plus a num string.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Plays extends SugarRecord<Plays> {

    public String gameId;
    public String playerId;
    public String inning;
    public String inningState;
    public String descIng;
    public String descEsp;
    public String eventIng;
    public String eventEsp;
    public String num;
}
