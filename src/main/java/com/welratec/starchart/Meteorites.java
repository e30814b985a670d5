/*
 * Acts as a searchable collection over the static list from Meteorite.getNamedObjectArray, which
 * it re-reads on every query. getObjectNamed does a linear, case-insensitive search and returns
 * the first match or null. The single instance and the thumbnail are each created the first time
 * they are requested, then reused.
 */
package com.welratec.starchart;

import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.components2.ISearchableCollection;

import java.util.ArrayList;

public class Meteorites implements ISearchableCollection {

	public boolean alphabeticalSearch;
	private static Texture2D thumbnail;
	private static Meteorites meteorites = null;
	
	
	public ArrayList<Meteorite> getNamedObjectArray() {
		return Meteorite.getNamedObjectArray();
	}
	
	public int getCount() {
		return Meteorite.getNamedObjectArray().size();
	}
	
	public boolean alphabeticalSearch() {
		// Reports that this collection is not searched alphabetically.
		return false;
	}

	public SearchableObject getObjectNamed(String name) {
		String lsMeteorShowerName;
		SearchableObject loRetVal = null;
		Meteorite loMeteoriteShower;

		ArrayList<Meteorite> laNamedObjectArray = Meteorite.getNamedObjectArray();

		for (int i = 0; i < laNamedObjectArray.size(); i++) {
			loMeteoriteShower = laNamedObjectArray.get(i);
			lsMeteorShowerName = loMeteoriteShower.GetName();

			if (lsMeteorShowerName.equalsIgnoreCase(name)) {
				loRetVal = loMeteoriteShower;
				break;
			}
		}

		return loRetVal;
	}
	
	public static Meteorites getInstance() {
		
		// Created on the first call; later calls return the same instance.
		if (meteorites == null)
			meteorites = new Meteorites();
		
		return meteorites;
	}
	
	public static Texture2D getThumbnail() {
		if (thumbnail == null) {
			thumbnail = new Texture2D(R.raw.meteors_thm);
		}
		
		return thumbnail;
	}

	@Override
	public int GetCollectionNameResID()
	{
		return R.string.Meteor_Showers;
	}

	@Override
	public SelectableObject[] GetSearchableList() {
		
		ArrayList<Meteorite> loMeteorites = this.getNamedObjectArray();
		// The array is sized to the list, so toArray fills it in place.
		SelectableObject[] loArray = new SelectableObject[loMeteorites.size()];
		loMeteorites.toArray(loArray);
		
		return loArray;
	}
}
