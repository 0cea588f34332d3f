/*
 * Sugar ORM record holding an update id, a date, a status flag and a count.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class UpdateInfo extends SugarRecord<UpdateInfo> {

    public String updateId;
    public String date;
    public boolean status;
    public int number;
}
