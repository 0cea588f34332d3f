/*
 * Sugar ORM record that pairs a game id with a date-time string.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class FavoriteGame extends SugarRecord<FavoriteGame> {

    public String dateTime;
    public String gameId;
}
