package com.zenvatix.siocloud.commons.structs;

/**
 * Error of a cloud reply, read by Gson from its "data" object: {"data":{"error":"..."}}.
 */
public class cRestError {

    public String error;
}
