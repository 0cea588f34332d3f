/*
 * Sugar ORM record that pairs a status id with a description string.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Status extends SugarRecord<Adds> {

    public String statusId;
    public String statusDscr;
}
