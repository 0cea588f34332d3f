/*
 * Sugar ORM record of a team's season offensive totals, keeping rates as floats and counts as
 * ints.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class TeamStats extends SugarRecord<TeamStats> {

    @Ignore
    public final static transient String TABLE_NAME = "TeamStats";

    public String teamId;
    public String season;
    public String fullName;
    public String lastUpdate;
    public int yearStats;
    public float avg;
    public float obp;
    public float slg;
    public float ops;
    public int sb;
    public int r;
    public int h;
    public int hr;
    public int rbi;
    public int ra;
}
