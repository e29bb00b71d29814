/*
 * Finds the device position once, during construction, and looks up an address for it.
 * updateLocation reads the last known network fix and then the GPS fix, and each fix overwrites
 * latitude, longitude and altitude. When a fix has no altitude, it asks the Google Maps Elevation
 * service instead. It then reverse-geocodes the coordinates through the Google Maps Geocoding
 * service into adres. Both providers are registered with this object as listener until
 * stopUpdates. The callbacks are empty, so the fields change only inside updateLocation.
 */
package com.evtarix;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class LocationHelper implements LocationListener {
    protected LocationManager locationManager;
    /**
     * These fields keep the outcome of the last updateLocation. The coordinates stay 0.0 when no
     * fix was found.
     */
    public boolean isGPSEnabled;
    boolean isNetworkEnabled;
    boolean canGetLocation;
    Location location;
    double latitude;
    double longitude;
    /**
     * Empty until a geocode lookup succeeds, and reset to empty when one fails.
     */
    public String adres;
    final Context context;
	double altitude;

    public LocationHelper(Context context) {
        isGPSEnabled = false;
        isNetworkEnabled = false;
        canGetLocation = false;
        adres = "";
        this.context = context;
        altitude = 0.0D;
        // The whole lookup, HTTP calls included, runs before the constructor returns.
        updateLocation();
    }

    /**
     * Returns the text of the first elevation element in the service's XML reply as a double. A
     * non-200 reply or any exception gives 0.0, so 0.0 means either sea level or no answer.
     */
    private static double fetchElevation(Double lon, Double lat) {
        double d = 0.0D;
        try {

            // The parameters arrive as (lon, lat), but the query puts latitude first.
            String url = "http://maps.googleapis.com/maps/api/elevation/xml?locations=" + lat + "," + lon + "&sensor=true";
            String elevation = "0";
            URL elevationUrl = new URL(url);
            HttpURLConnection elevationConnection = (HttpURLConnection) elevationUrl.openConnection();
            if (elevationConnection.getResponseCode() == 200) {
                InputStream responseBody = elevationConnection.getInputStream();
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document elevationDoc = docBuilder.parse(responseBody);
                Element rootElement = elevationDoc.getDocumentElement();
                NodeList elevationElements = rootElement.getElementsByTagName("elevation");
                if (elevationElements != null && elevationElements.getLength() > 0) {
                    Element elevationElement = (Element) elevationElements.item(0);
                    elevation = elevationElement.getTextContent();
                }
            }
            elevationConnection.disconnect();
            // When no elevation element was found, "0" is parsed, giving 0.0.
            d = Double.parseDouble(elevation);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Returns the last fix it read, or null when neither provider is on or the last provider read
     * has no last known location.
     */
    private Location updateLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.v("isGPSEnabled", "=" + isGPSEnabled);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.v("isNetworkEnabled", "=" + isNetworkEnabled);

            // canGetLocation only records that a provider is enabled, even if neither yields a
            // fix.
            if (isGPSEnabled || isNetworkEnabled) {
                canGetLocation = true;
                if (isNetworkEnabled) {
                    location = null;
                    // Registers this object with a 1 ms and 1 m minimum; it stays registered until
                    // stopUpdates.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1L, 1.0F, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            if (location.hasAltitude())
                                altitude = location.getAltitude();
                            else {
                                altitude = fetchElevation(longitude, latitude);
                            }
                        }
                    }
                }
                // GPS is read after the network provider, so when both give a fix the GPS values
                // win. If GPS has no last fix, location becomes null while the network coordinates
                // remain in the fields.
                if (isGPSEnabled) {
                    location = null;
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1L, 1.0F, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                if (location.hasAltitude())
                                    altitude = location.getAltitude();
                                else {
                                    altitude = fetchElevation(longitude, latitude);
                                }
                            }
                        }
                    }
                }
            }

            // Runs even with no fix, in which case it queries the coordinates 0.0,0.0.
            if (locationManager != null) {
                try {

                    String url = "https://maps.googleapis.com/maps/api/geocode/xml?latlng=" + String.valueOf(latitude) + "," + String.valueOf(longitude);
                    String address = "";
                    URL geocodeUrl = new URL(url);
                    HttpURLConnection geocodeConnection = (HttpURLConnection) geocodeUrl.openConnection();
                    if (geocodeConnection.getResponseCode() == 200) {
                        InputStream responseBody = geocodeConnection.getInputStream();
                        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                        docBuilderFactory.setExpandEntityReferences(false);
                        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                        Document geocoderDoc = docBuilder.parse(responseBody);
                        Element rootElement = geocoderDoc.getDocumentElement();
                        // Only the first formatted_address is kept; if there is none, adres
                        // becomes an empty string.
                        NodeList formattedAddressElements = rootElement.getElementsByTagName("formatted_address");
                        if (formattedAddressElements != null && formattedAddressElements.getLength() > 0) {
                            Element formattedAddressElement = (Element) formattedAddressElements.item(0);
                            address = formattedAddressElement.getTextContent();
                        }
                    }
                    geocodeConnection.disconnect();
                    adres = address;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    adres = "";
                }
            }
        }
        catch (Exception e) {
            // A failure in the provider calls skips the rest, and the method still returns
            // whatever location held.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Nothing else in this class removes the updates registered in updateLocation.
     */
    public final void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public final void showSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new GpsSettingsListener(this));
        alertDialog.setNegativeButton("Cancel", new GpsCancelListener(this));
        alertDialog.show();
    }

	public final void onLocationChanged(Location location) {}

	public final void onProviderDisabled(String provider) {}
	public final void onProviderEnabled(String provider) {}
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
