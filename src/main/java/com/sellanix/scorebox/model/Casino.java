/*
 * Sugar ORM record that stores one casino's integer id and its name.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Casino extends SugarRecord<Casino> {

    public int casinoId;
    public String casinoName;
}
