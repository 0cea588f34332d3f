/*
 * Sugar ORM record that stores a message and a show flag for each game id.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class GameNotifications extends SugarRecord<GameNotifications> {

    public String gameId;
    public boolean show;
    public String msg;
}
