/*
 * Plain holder for a saved place: an id, a name, an original city name, and latitude and longitude
 * kept as strings. Values only move through the constructors, getters and setters, with no
 * validation or conversion.
 */
package io.ralralio.android;

public class SavedLocation {
	//private variables
	private String name;
    private String origName;
	private String latitude;
	private String longitude;
	/**
	 * Defaults to 0, including after the four-argument constructor, until setID is called.
	 */
	private int id;
	
	// Empty constructor
	public SavedLocation(){
		
	}
	// constructor
	public SavedLocation(String db_name, String cityName, String db_latitude, String db_longitude){

		this.name = db_name;
        this.origName = cityName;
		this.latitude = db_latitude;
		this.longitude = db_longitude;
	}


	// getting ID
	public Integer getID(){
		// Boxes the int field, so this never returns null.
		return this.id;
	}

	
	// getting name
	public String getName(){
		return this.name;
	}

    // getting origName
    public String getOrigName(){
        return this.origName;
    }
	
	// getting latitude
	public String getLatitude(){
		return this.latitude;
	}
	
	public String getLongitude() { return this.longitude; }


	// setter method
	public void setID(Integer db_id){
		// The argument is unboxed into the int field, so null throws NullPointerException.
		this.id = db_id;
	}
	
	// setting name
	public void setName(String db_name){
		this.name = db_name;
	}

    // setting origName
    public void setOrigName(String cityName) { this.origName = cityName; }

	// setting latitude
	public void setLatitude(String db_latitude){
		this.latitude = db_latitude;
	}
	
	public void setLongitude(String db_longitude) { this.longitude = db_longitude; }


	@Override
	public String toString() {
		// Lists all five fields, printing null for any String that was never set.
		return "SavedLocation [id=" + id + ", name=" + name + ", origName=" + origName +
                ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
	
}
