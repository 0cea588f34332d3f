/*
 * Sugar ORM record that stores one content string per game id.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Preview extends SugarRecord<Preview> {

    public String gameId;
    public String content;
}
