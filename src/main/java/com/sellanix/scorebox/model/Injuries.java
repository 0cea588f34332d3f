/*
 * Sugar ORM record of one player's injury entry, made of text fields keyed by player and team ids.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Injuries extends SugarRecord<Injuries> {

    public String playerName;
    public String playerPosition;
    public String injuryDesc;
    public String injuryStatus;
    public String injuryUpdate;
    public String dueDate;
    public String playerId;
    public String teamId;
}
