/*
 * Holds a from and to Date pair; the constructor overwrites the default current-time initializers.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import java.util.Date;

public class TimeSchedule {
    public TimeSchedule(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date from = new Date();
    public Date to = new Date();
}
