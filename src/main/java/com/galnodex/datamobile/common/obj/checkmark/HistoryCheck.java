package com.galnodex.datamobile.common.obj.checkmark;

/** One holder of a checked mark, as the check service reports it (Gson reads the fields by name). */
public class HistoryCheck {
    public String Company;
    public String INN;
    public String Date;
}
