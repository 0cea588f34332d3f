/*
 * Sugar ORM record describing a team: its code, city, name, an odds id, and an image name and id.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Teams extends SugarRecord<Teams> {

    public String teamId;
    public String teamCode;
    public String teamCity;
    public String teamName;
    public String oddId;
    public String imgName;
    public int imgId;
    public String dif;
    public String difPitcher;
}
