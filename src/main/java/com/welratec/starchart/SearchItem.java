/*
 * Holds one search result: its display name, secondary text, image resource id, an optional key
 * and free-form string extras. toString returns the name, so anything that prints the item shows
 * only that name.
 */
package com.welratec.starchart;

import java.util.HashMap;

/**
 * <p>Stores information about a search item
 * </p>
 *
 */
public class SearchItem {

    /**
     * No constructor sets this, so it stays null until setKey is called.
     */
    private String key;
    private String name;
    private String subName;
    private int resId;
    private HashMap<String,String> extraValues;


    public SearchItem(String itemName, int imgResId) {
        this(itemName, "", imgResId);
    }

    public SearchItem(String itemName, String infoString, int imgResId) {
        name = itemName;
        subName = infoString;
        // A null info string is stored as "", so getSubName never returns null.
        if (subName==null)
        {
            subName = "";
        }

        resId = imgResId;
        extraValues = new HashMap<String,String>();
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString()
    {
        return name;
    }


    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public int getResId() {
        return resId;
    }


    public String getValue(String key){
        // Returns null when the key was never stored. putValue with an existing key replaces the
        // earlier value.
        return extraValues.get(key);
    }

    public void putValue(String key, String stringValue)
    {
        extraValues.put(key, stringValue);
    }
}
