package com.galnodex.datamobile.common.helpers;

/** Helper object the older terminals create; they call nothing on it. */
public class Functions {
}
