/*
 * Builds a tree of named places as country, state and city nodes. Each child links to its parent
 * and is stored in its parent's map under its name.
 */
package com.welratec.starchart;

import java.util.HashMap;

public class GPSnode
{

	private String name;
	private String fullName;
	private int population;
	private float latitude;
	private float longitude;
	private LocationType type;
	private HashMap<String,GPSnode> subLocations;
	private GPSnode parent;

	public enum LocationType
	{
		COUNTRY,
		STATE,
		CITY
	}

	public GPSnode(String name, LocationType type)
	{
		this(name, type, null);
	}

	public GPSnode(String name, LocationType type, GPSnode parent)
	{
		this.name = name;
		this.type = type;
		this.parent = parent;
		// Only non-city nodes get a child map. City nodes are leaves, and getSubLocations returns
		// null for them.
		if(type != LocationType.CITY)
		{
			subLocations = new HashMap<>();
		}
	}

	public GPSnode addSubLocation(String name, LocationType type)
	{
		GPSnode l = new GPSnode(name, type, this);
		// Adding a second child with the same name replaces the first in the map.
		subLocations.put(name,l);
		return l;
	}

	/**
	 * Only this overload sets population and coordinates; the other overload leaves them at 0.
	 */
	public GPSnode addSubLocation(String name, LocationType type,int population,float latitude,float longitude)
	{
		GPSnode l = new GPSnode(name, type, this);
		l.population = population;
		l.latitude = latitude;
		l.longitude = longitude;
		subLocations.put(name,l);
		return l;
	}

	/**
	 * Returns the node's own map, so changes to it change the tree.
	 */
	public HashMap<String,GPSnode> getSubLocations()
	{
		return subLocations;
	}

	public float getLongitude()
	{
		return longitude;
	}

	public float getLatitude()
	{
		return latitude;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullname)
	{
		this.fullName = fullname;
	}

	public int getPopulation()
	{
		return population;
	}

	public LocationType getLocationType()
	{
		return type;
	}

	public GPSnode getParent()
	{
		return parent;
	}
}
