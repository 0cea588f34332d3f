/*
 * Sugar ORM record of a team's standing row within a league. The win, loss, pct and run totals are
 * all strings.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Standing extends SugarRecord<Standing> {

    public String teamId;
    public String leagueId;
    public String teamName;
    public String win;
    public String lose;
    public String runs;
    public String pct;
    public String oppRuns;
    public String home;
    public String away;
}
