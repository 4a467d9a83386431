/*
 * Holds one blocked user's id, name and location; BlockedPeopleListAdapter reads these
 * package-private fields directly.
 */
package com.velsavia.adapter;

public class BlockedPeopleListDataClass{
    String FBUserId;
    String name;
    String location;

    public BlockedPeopleListDataClass(String FBUserId, String name, String location){
        this.FBUserId = FBUserId;
        this.name = name;
        this.location = location;
    }
}
