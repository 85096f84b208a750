package com.obvidor.membermanagementsystem.network;

/**
 * Constants for link
 */
public interface Constants {

    /**
     * Base for request paths; paths are appended without a leading slash, so the trailing slash must stay.
     */
    public static final String HOST = "https://api.memberapp.example/";    //请求地址
    public static final String NEWHOST = "https://website.api.memberapp.example/";    //请求地址


    //SlidingUp
    public static final int SLIDABLE_DISABLE = 0;
    public static final int SLIDABLE_EDGE = 1;
    public static final int SLIDABLE_FULL = 2;
}
