/*
 * Sugar ORM record that persists an integer id and a code string.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Adds extends SugarRecord<Adds> {

    public int addId;
    public String addCode;
}
