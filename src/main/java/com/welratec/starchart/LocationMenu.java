/*
 * Drives a location-entry panel whose views are looked up in a given layout, with two modes picked
 * by a pair of radio buttons: searching a sorted list of named places, or typing latitude and
 * longitude. All listeners share the fields mdLatitude and mdLongitude: text edits parse into
 * them, the N/S and E/W buttons flip their sign, and refreshInterface redraws labels, visibility
 * and text from them. Subclasses supply four callbacks for GPS update, GPS cancel, confirmed
 * coordinates and a chosen place. Location updates arrive through OnLocationChanged. Search mode
 * can only be offered after setGPSNodes has been given a non-null node set.
 */
package com.welratec.starchart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welratec.starchart.location.ILocationListener;
import com.welratec.starchart.location.LocationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class LocationMenu  implements ILocationListener{
	private static String TAG = "LocationMenu";

	
	private final Activity mpxActivity;
	private LocationModel mpxLocationModel;
	
	
    /**
     * Orders node maps by their "name" entry; a map with no "name" entry makes compareTo throw
     * NullPointerException.
     */
    static final Comparator<HashMap<String, String>> NAME_ORDER =
        new Comparator<HashMap<String, String>>() {
        @Override
		public int compare(HashMap<String, String> a, HashMap<String, String> b) {
            return a.get("name").compareTo(b.get("name"));
        }
    };
    
    /**
     * Node maps read for the keys "name", "subName" and "keyName".
     */
    private ArrayList<HashMap<String, String>> nodes;
    private SearchItemArrayAdapter nodesAdapter;
	private View mxView;
	
	/**
	 * Set from the sign of the coordinates in refreshButtons; a value of exactly zero counts as
	 * south or west.
	 */
	private boolean north = true;
	private boolean east = true;
	private String nAbbr;
	private String sAbbr;
	private String wAbbr;
	private String eAbbr;

	private RadioButton searchToggle;
	private RadioButton coordinatesToggle;

	private android.widget.TextView latitudeView;
	private android.widget.TextView longitudeView;
	private android.widget.Button updateGPSButton;
	
	private LinearLayout gpsProgressLayout;
	private android.widget.Button cancelGPSSearchButton;
	
	private TextView latitudeTextView;
	private TextView latitudeTextViewStatic;
	private TextView longitudeTextView;
	private TextView longitudeTextViewStatic;
	
	private android.widget.Button latitudeButton;
	private android.widget.Button longitudeButton;

	public AutoCompleteTextView searchField;
	private ListView searchList;
	private android.widget.Button confirmLocationButton;

	
	private double mdLatitude;
	private double mdLongitude;
	
	private GPSNodes mpxCityNodes = null;
	
	/**
	 * Every id looked up here must exist in v, or the listener setup that follows throws
	 * NullPointerException on a null view.
	 */
	public LocationMenu(Activity activity, LocationModel locationModel, View v)
	{
		mpxActivity = activity;
		mpxLocationModel = locationModel;
		mxView = v;

		nAbbr = mpxActivity.getResources().getString(R.string.N_abbr);
		sAbbr = mpxActivity.getResources().getString(R.string.S_abbr);
		wAbbr = mpxActivity.getResources().getString(R.string.W_abbr);
		eAbbr = mpxActivity.getResources().getString(R.string.E_abbr);

	    
		searchToggle = (RadioButton)mxView.findViewById(R.id.searchForCity);
		coordinatesToggle = (RadioButton)mxView.findViewById(R.id.enterCoordinates);
		
	   
	    latitudeView = (android.widget.TextView)mxView.findViewById(R.id.TextViewLat);
	    longitudeView = (android.widget.TextView)mxView.findViewById(R.id.TextViewLon);
	    updateGPSButton = (android.widget.Button)mxView.findViewById(R.id.ButtonUpdateGPS);
	    
	    
	    gpsProgressLayout = (LinearLayout)mxView.findViewById(R.id.gps_progress);
	    cancelGPSSearchButton = (android.widget.Button)mxView.findViewById(R.id.CancelGPSSearch);
	    
	   
	    latitudeTextView = (TextView)mxView.findViewById(R.id.LatText);
	    latitudeTextViewStatic = (TextView)mxView.findViewById(R.id.LatTextStatic);

	    longitudeTextView = (TextView)mxView.findViewById(R.id.LonText);
	    longitudeTextViewStatic = (TextView)mxView.findViewById(R.id.LonTextStatic);

	    latitudeButton = (android.widget.Button)mxView.findViewById(R.id.ButtonLat);
	    longitudeButton = (android.widget.Button)mxView.findViewById(R.id.ButtonLon);
			    
	    searchField = (AutoCompleteTextView) mxView.findViewById(R.id.locationSearchBox);

		searchList = (ListView) mxView.findViewById(R.id.locationSearchList);

	    confirmLocationButton = (android.widget.Button)mxView.findViewById(R.id.ConfirmLocationButton);

		setupListeners();
		
		
		if (Platform.isKindleFire()){ // On the Kindle Fire use decimal number entry for the coordinates.
			latitudeTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			longitudeTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		
		// Set up defaults for fields, radio buttons, etc		
		mdLatitude = 0;
		mdLongitude = 0;
		// With both values zero these start false, so the buttons read S and W until a nonzero
		// coordinate arrives.
		north = mdLatitude > 0;
		east = mdLongitude > 0;
		
		String searchHint = StarChartBase.getContext().getString(R.string.search_city);
		
		searchField.setHint(searchHint + "...");

		// Coordinate entry is the starting mode.
		searchToggle.setChecked(false);
		coordinatesToggle.setChecked(true);
		
		
		
	}
	
	/**
	 * Holds the most recent "GPS not found" dialog; each failed GPS request creates a new one.
	 */
	private Dialog dialog = null;
	
	private void setupListeners(){
		
	    searchToggle.setOnClickListener(new android.widget.Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// This toggles us between the two radio buttons

				searchField.setText("");
				// A click leaves the clicked radio button checked, so the other is set to the
				// opposite, keeping exactly one of the pair checked.
				coordinatesToggle.setChecked(!searchToggle.isChecked());
				refreshInterface();
		    }
	    });
	    
	    coordinatesToggle.setOnClickListener(new android.widget.Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// This toggles us between the two radio buttons

				searchField.setText("");
				searchToggle.setChecked(!coordinatesToggle.isChecked());
				refreshInterface();
		    }
	    });
	    
	    

	    updateGPSButton.setOnClickListener(new android.widget.Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// The subclass returns false when no GPS is available, in which case a cancelable
				// dialog is shown; the interface is refreshed either way.
				boolean isGPSAvailable = OnUpdateGPSButtonPressed();
				if (!isGPSAvailable)
				{
					// There's no GPS, don't start the update.  Show a modal that tells the player.
					dialog = new Dialog(mpxActivity);
					dialog.setCancelable(true);
					dialog.setTitle(R.string.GPS_not_found);
					dialog.show();
				}
				refreshInterface();
		    }
	    });
	    
	    
	    cancelGPSSearchButton.setOnClickListener(new android.widget.Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				OnCancelGPSButtonPressed();
				refreshInterface();
		    }
	    });
	    
	    
	    latitudeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) 
			    {
					// validateInput first clamps the text or rewrites unparseable text from the
					// stored value, so the parse below gets numeric text.
					validateInput();
					mdLatitude = Float.valueOf(latitudeTextView.getText().toString());
			    }
			}
	    });
	    
	    latitudeTextView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				try
				{
					// Runs on every edit; partial text such as "" or "-" cannot be parsed and
					// becomes 0, which refreshButtons then shows as S.
					mdLatitude = Float.valueOf(latitudeTextView.getText().toString());
				}
				catch(NumberFormatException e)
				{
					mdLatitude = 0;
				}
				refreshButtons();
			}
	    });
	   
	    longitudeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) 
			    {
					validateInput();
					mdLongitude = Float.valueOf(longitudeTextView.getText().toString());
			    }
			}
	    });
	    
	    longitudeTextView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				try
				{
					mdLongitude = Float.valueOf(longitudeTextView.getText().toString());
				}
				catch(NumberFormatException e)
				{
					mdLongitude = 0;
				}
				refreshButtons();
			}
	    });
	    
	    
	    latitudeButton.setOnClickListener(new android.widget.Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				validateInput();
				// The typed value is clamped, reread and negated, e.g. "45" becomes -45 and the
				// refresh shows "-45.0" with S.
				mdLatitude = Float.valueOf(latitudeTextView.getText().toString());  // Since N is a positive coordinate and S is negative.
				mdLatitude = mdLatitude * -1;
				refreshInterface();
		    }
	    });
	    
	    longitudeButton.setOnClickListener(new android.widget.Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				validateInput();
				mdLongitude = Float.valueOf(longitudeTextView.getText().toString()); // Since West is a negative coordinate and East is positive.
				mdLongitude = mdLongitude * -1;
				refreshInterface();
		    }
	    });
	    
	    // This listens for the user to press an item in the AutoCompleteTextView dropdown and selects that city.
		searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dropdown and the list share nodesAdapter, so the dropdown position is looked up
			// through searchList.
			SearchItem item = (SearchItem) searchList.getItemAtPosition(position);
			onSelectItem(item);
			
			// Moves the cursor back to the start of the chosen text.
			searchField.setSelection(0);
    	}
    });

	    
	    searchField.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
                SearchItem item;
                String name;
	            boolean handled = false;
	        	
	            // Enter is only acted on while the adapter, after filtering, still has items.
	            if(keyCode == KeyEvent.KEYCODE_ENTER && searchList.getAdapter().getCount() > 0)
	            {
	            	// One press: act as the key goes down, and take its going up too
	            	if(event.getAction() != KeyEvent.ACTION_DOWN) {
	            		return true;
	            	}
		            if(searchList.getAdapter().getCount() == 1) { // if only 1 item in search list, auto select that item
		            	
		                item = (SearchItem) searchList.getAdapter().getItem(0);
		    			onSelectItem(item);
		    		}  else {
		                // With several matches, the first item is chosen only if its name equals
		                // the typed text ignoring case, e.g. typing "Paris" picks a first item
		                // "Paris" but not "Parish".
		                item = (SearchItem) searchList.getAdapter().getItem(0);
		                name =  searchField.getText().toString();
                        if (item.getName().equalsIgnoreCase(name.toLowerCase())) {
                            onSelectItem(item);
                        }
		            }
		            // Enter is consumed even when nothing was selected.
		            handled = true;
	                
	            }
	            return handled;
	        }
	    });

	    
	    // This listens for the user to press an item in the filterable list and selects that city.
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onSelectItem((SearchItem) searchList.getItemAtPosition(position));

    	}
    });

		confirmLocationButton.setOnClickListener(new android.widget.Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				validateInput();
				// Both fields are clamped, reparsed and passed on together.
				mdLatitude = Float.valueOf(latitudeTextView.getText().toString());
				mdLongitude = Float.valueOf(longitudeTextView.getText().toString());
				OnConfirmCoordinates(mdLatitude, mdLongitude);
			}
		});

		
	}
	
	/**
	 * A null argument leaves the adapters untouched, and refreshInterface then keeps the radio
	 * buttons hidden. Each node becomes a SearchItem with its display name, sub-name and keyName
	 * key, in name order.
	 */
	public void setGPSNodes(GPSNodes gpsNodes)
	{
		mpxCityNodes = gpsNodes;
		if (mpxCityNodes != null)
		{
	        nodes = mpxCityNodes.getNodesWithNames();
	        Collections.sort(nodes, NAME_ORDER); //Sort alphabetically by Name
	        SearchItem[] stringArray = new SearchItem[nodes.size()];

	        for (int i = 0; i < nodes.size(); i++)
	        {
	        	stringArray[i] = new SearchItem(nodes.get(i).get("name"), nodes.get(i).get("subName"), 0);
                stringArray[i].setKey(nodes.get(i).get("keyName"));
	        }
	        nodesAdapter = new SearchItemArrayAdapter(mpxActivity, R.layout.searchlistitem, stringArray);
            nodesAdapter.useSubNamesInFilter = false;
	        
			searchList.setAdapter(nodesAdapter);	
			searchField.setAdapter(nodesAdapter);
		}
	}
	
	private void showRadioButtons(boolean show){
			
		searchToggle.setVisibility(show?View.VISIBLE:View.GONE);
		coordinatesToggle.setVisibility(!show?View.GONE:View.VISIBLE);
		
	}
	
	private void showCoordinatesPage(boolean show){
		
		latitudeView.setVisibility(show?View.VISIBLE:View.GONE);
		longitudeView.setVisibility(show?View.VISIBLE:View.GONE);
		
		latitudeTextView.setVisibility(show?View.VISIBLE:View.GONE);
		latitudeButton.setVisibility(show?View.VISIBLE:View.GONE);
		longitudeTextView.setVisibility(show?View.VISIBLE:View.GONE);
		longitudeButton.setVisibility(show?View.VISIBLE:View.GONE);

		// The GPS button is shown only when the coordinates page is shown and the model reports
		// GPS available.
		updateGPSButton.setVisibility(!show ||  !mpxLocationModel.IsGPSAvailable()?View.GONE:View.VISIBLE);
	}
	
	private void showSearchingForGPSPage(boolean isFetching){
		
		gpsProgressLayout.setVisibility(isFetching?View.VISIBLE:View.GONE);
		cancelGPSSearchButton.setVisibility(!isFetching?View.GONE:View.VISIBLE);
		
	}

	private void showCitySelectPage(boolean show){
		
	    searchList.setVisibility(show?View.VISIBLE:View.GONE);
		searchField.setVisibility(!show ?View.GONE:View.VISIBLE);
		
	}
	
	private void refreshLatitudeTextBox()
	{
		// The value is narrowed to float and cut to seven characters, e.g. 51.507351 gives
		// "51.50735", then "51.5073", and the static label "51.5073 N".
		String lsLat = Float.toString((float)mdLatitude);
		if (lsLat.length() > 7)
		{
			lsLat = lsLat.substring(0, 7);
		}
		latitudeTextView.setText(lsLat);
		latitudeTextViewStatic.setText(latitudeTextView.getText() + " " + (north? nAbbr:sAbbr));
	}
	
	private void refreshLongitudeTextBox()
	{
		String lsLon = Float.toString((float)mdLongitude);
		if (lsLon.length() > 7)
		{
			lsLon = lsLon.substring(0, 7);
		}
		longitudeTextView.setText(lsLon);
		
		longitudeTextViewStatic.setText(longitudeTextView.getText() + " " + (east? eAbbr:wAbbr));
	}
	
	private void refreshCoordinateTextBoxes()
	{		
		refreshLatitudeTextBox();
		refreshLongitudeTextBox();
	}

	private void refreshButtons()
	{
		// Recomputes the hemisphere flags that the text-box refresh reads later, so it must run
		// before refreshCoordinateTextBoxes.
		north = mdLatitude > 0;
		east = mdLongitude > 0;

		latitudeButton.setText(north? R.string.N_abbr:R.string.S_abbr);
		longitudeButton.setText(east? R.string.E_abbr:R.string.W_abbr);
	
		boolean gpsAvailable = mpxLocationModel.IsGPSAvailable();
		updateGPSButton.setEnabled(gpsAvailable);

		updateGPSButton.setText(gpsAvailable?R.string.Update_from_GPS:R.string.GPS_not_found);
	}

	
	public void refreshInterface(){
		// This method sets up the elements of the view according to the current Model data and the "mode" of UI that should be displayed.
		
		Log.d(TAG, "Refreshing interface..." + mdLatitude + ", " + mdLongitude);

		// Elements that are displayed no matter the "mode":
		mxView.findViewById(R.id.set_current_location).setVisibility(View.VISIBLE);
		// Mode radio buttons appear only once a non-null node set has been given.
		showRadioButtons(mpxCityNodes != null);
		refreshButtons();

		if (mpxLocationModel.isUpdatingGPS())
		{
			Log.d(TAG, "Model is updating GPS...");
			// While GPS is updating, the progress view shows only in coordinate mode and the
			// coordinates page is hidden; the city page is left as it was.
			showSearchingForGPSPage(!searchToggle.isChecked());
			showCoordinatesPage(false);
		}
		else{
			Log.d(TAG, "Model is NOT updating GPS...");
			showSearchingForGPSPage(false);
			showCitySelectPage(searchToggle.isChecked()); // Only show this if the searchToggle is checked
			showCoordinatesPage(!searchToggle.isChecked());

			// Hidden right after showCitySelectPage, so in search mode only the search field and
			// its dropdown are visible.
			searchList.setVisibility(View.GONE);
			confirmLocationButton.setVisibility(View.VISIBLE);
		}

		refreshCoordinateTextBoxes();
		
		hideKeyboard();

	}

	public void validateInput()
	{
		try
		{
			// Only the text is changed here: above 90 becomes "90", below -90 becomes "-90";
			// unparseable text is rewritten from mdLatitude.
			double latitude = Float.valueOf(latitudeTextView.getText().toString());
		    if (latitude > 90)
		    {
		    	latitudeTextView.setText("90");
		    }
		    else if (latitude < -90)
		    {
		    	latitudeTextView.setText("-90");
		    }
		}
		catch(NumberFormatException nfe)
		{
			refreshLatitudeTextBox();
		}

	    try
	    {
		    // Same clamping for longitude at 180 and -180.
		    double longitude = Float.valueOf(longitudeTextView.getText().toString());
		    if (longitude > 180)
		    {
		    	longitudeTextView.setText("180");
		    }
		    else if (longitude < -180)
		    {
		    	longitudeTextView.setText("-180");
		    }
	    }
	    catch(NumberFormatException nfe)
	    {
	    	refreshLongitudeTextBox();
	    }

	}
	
	public double getLatitude()
	{
		return mdLatitude;
	}
	
	public double getLongitude()
	{ 
		return mdLongitude;
	}
	
	
	private void onSelectItem(SearchItem item){
		
		// The node's keyName, not its display name, is passed to the subclass.
		String name = item.getKey();
		OnCitySelected(name);
		
		InputMethodManager imm = (InputMethodManager)StarChartBase.getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);	
		
	}
	
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)StarChartBase.getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// Both coordinate fields are passed, so the keyboard is hidden whichever of them is
			// focused.
			imm.hideSoftInputFromWindow(latitudeTextView.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(longitudeTextView.getWindowToken(), 0);
		
	}

	/**
	 * Returns false when no GPS is available.
	 */
	public abstract boolean OnUpdateGPSButtonPressed();
	public abstract void OnConfirmCoordinates(double latitude, double longitude);
	public abstract void OnCancelGPSButtonPressed();
	public abstract void OnCitySelected(String city);

	@Override
	public void OnLocationChanged(double latitude, double longitude) {
		Log.d(TAG, "Model changed: Refereshing display: " + latitude + ", " + longitude);
		mdLatitude = latitude;
		mdLongitude = longitude;
		
		// Values strictly between -0.001 and 0.001 become 0.001, e.g. 0.0 or -0.0005 become 0.001,
		// so a location at zero reads as N or E rather than S or W.
		if (mdLatitude > -0.001 && mdLatitude < 0.001){
			mdLatitude = 0.001;  // nudge values near zero away from zero
		}
		if (mdLongitude > -0.001 && mdLongitude < 0.001){
			mdLongitude = 0.001;
		}

		refreshInterface();

	}
}
